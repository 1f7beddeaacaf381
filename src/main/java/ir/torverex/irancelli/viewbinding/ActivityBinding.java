/*
 * Looks up the views of the phone-number layout by ID and holds them in public fields, with the
 * nested phone input bound through PhoneInputBinding. inflate creates the layout and passes its
 * root to bind. bind checks each required child in turn and throws on the first one missing,
 * naming its resource.
 */
package ir.torverex.irancelli.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.binding.ViewBindings;

public final class ActivityBinding {

    public final TextView hintTxtv;

    public final Button noNumberBtn;

    /**
     * This is the root view itself rather than a separate child, obtained by cast instead of by
     * ID.
     */
    public final LinearLayout contentLayout;

    public final Button saveBtn;

    public final TextView textView5;

    /**
     * Bound from the view with ID phone_no_input_include, so that layout's own required children
     * must be present as well.
     */
    public final PhoneInputBinding phoneInputInclude;

    public final TextView titleTxtv;

    private final LinearLayout rootView;

    private ActivityBinding(
            LinearLayout rootView,
            TextView hintTxtv,
            Button noNumberBtn,
            PhoneInputBinding phoneInputInclude,
            LinearLayout contentLayout,
            Button saveBtn,
            TextView textView5,
            TextView titleTxtv) {
        this.rootView = rootView;
        this.hintTxtv = hintTxtv;
        this.noNumberBtn = noNumberBtn;
        this.contentLayout = contentLayout;
        this.phoneInputInclude = phoneInputInclude;
        this.saveBtn = saveBtn;
        this.textView5 = textView5;
        this.titleTxtv = titleTxtv;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates detached, the same as passing a null parent and false.
     */
    public static ActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityBinding inflate(LayoutInflater inflater,
                                          ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches the view; attaching is done by addView below, so bind always
        // receives the layout's own root. attachToParent set to true requires a non-null parent.
        View root = inflater.inflate(R.layout.activity_user_phone_no, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityBinding bind(View rootView) {
        int id;
        // Each lookup stores its ID in id before searching, so a break leaves id naming the first
        // missing view in this order, and later views go unchecked.
        missingId: {
            id = R.id.hint_txtv;
            TextView hintTxtv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (hintTxtv == null) {
                break missingId;
            }

            id = R.id.noNumber_btn;
            Button noNumberBtn = (Button) ViewBindings.findChildViewById(rootView, id);
            if (noNumberBtn == null) {
                break missingId;
            }

            id = R.id.phone_no_input_include;
            View view = ViewBindings.findChildViewById(rootView, id);
            if (view == null) {
                break missingId;
            }
            // A missing child of the included layout throws from PhoneInputBinding.bind instead of
            // breaking out here.
            PhoneInputBinding phoneInputInclude = PhoneInputBinding.bind(view);
            // Assumes the root is a LinearLayout; any other root type causes a ClassCastException
            // here.
            LinearLayout contentLayout = (LinearLayout) rootView;

            id = R.id.save_btn;
            Button saveBtn = (Button) ViewBindings.findChildViewById(rootView, id);
            if (saveBtn == null) {
                break missingId;
            }

            id = R.id.textView5;
            TextView textView5 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (textView5 == null) {
                break missingId;
            }

            id = R.id.title_txtv;
            TextView titleTxtv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleTxtv == null) {
                break missingId;
            }

            return new ActivityBinding((LinearLayout) rootView, hintTxtv, noNumberBtn, phoneInputInclude,
                    contentLayout, saveBtn, textView5, titleTxtv);
        }
        // getResourceName turns the numeric ID into its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
