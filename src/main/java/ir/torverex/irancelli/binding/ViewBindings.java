package ir.torverex.irancelli.binding;

import android.view.View;
import android.view.ViewGroup;

/**
 * Lookup used by the view bindings: searches the children of the root, not the root itself.
 */
public class ViewBindings {

    public static View findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup))
            return null;
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            // findViewById also matches the child itself, so only the root is left out; the first
            // match in child order wins.
            View view = group.getChildAt(i).findViewById(id);
            if (view != null)
                return view;
        }
        return null;
    }
}
