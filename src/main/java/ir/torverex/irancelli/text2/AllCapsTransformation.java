/*
 * Displays text in upper case without changing the underlying text, using the locale taken from
 * the context's configuration when the object is created. Focus changes need no handling.
 */
package ir.torverex.irancelli.text2;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

public class AllCapsTransformation implements TransformationMethod {
    private Locale locale;

    public AllCapsTransformation(Context context) {
        super();
        // The locale is captured once, so a later configuration change is not reflected until a
        // new instance is created.
        locale = context.getResources().getConfiguration().locale;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        // A null source returns null; other text is flattened to a String, so any spans are
        // dropped.
        return (source != null) ? source.toString().toUpperCase(locale) : null;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
        // here is nothing to do!
    }
}
