/*
 * Binds the children of the phone number input layout, which ActivityBinding binds from its
 * phone_no_input_include view. No inflate methods are defined here, so callers pass an already
 * inflated view to bind. bind checks each required child by ID and throws on the first one
 * missing, and that exception propagates out of ActivityBinding.bind.
 */
package ir.torverex.irancelli.viewbinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.binding.ViewBindings;

public final class PhoneInputBinding {

    public final TextView contactNameTxt;

    public final ImageView operatorLogo;

    /**
     * This is the root itself, the same object getRoot returns, obtained by cast rather than by
     * ID.
     */
    public final LinearLayout phoneNoLayout;

    /**
     * Typed as EditText, so the view found under phone_etxt must be one, or bind fails with
     * ClassCastException.
     */
    public final EditText phoneEtxt;

    public final ImageButton selectContact;

    /**
     * A plain View found under seperator_line; no cast is applied.
     */
    public final View seperatorLine;

    public final ImageButton tdlteRestoreNoBtn;

    public final ImageButton userPhoneNoBtn;

    private final LinearLayout rootView;

    /**
     * Only bind constructs instances, after all seven lookups have succeeded.
     */
    private PhoneInputBinding(
            LinearLayout rootView,
            TextView contactNameTxt,
            ImageView operatorLogo,
            LinearLayout phoneNoLayout,
            EditText phoneEtxt,
            ImageButton selectContact,
            View seperatorLine,
            ImageButton tdlteRestoreNoBtn,
            ImageButton userPhoneNoBtn) {
        this.rootView = rootView;
        this.contactNameTxt = contactNameTxt;
        this.operatorLogo = operatorLogo;
        this.phoneNoLayout = phoneNoLayout;
        this.phoneEtxt = phoneEtxt;
        this.selectContact = selectContact;
        this.seperatorLine = seperatorLine;
        this.tdlteRestoreNoBtn = tdlteRestoreNoBtn;
        this.userPhoneNoBtn = userPhoneNoBtn;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static PhoneInputBinding bind(View rootView) {
        int id;
        // Each ID is stored before its lookup, so on a break id names the first missing view in
        // this order.
        missingId: {
            id = R.id.contact_name_txt;
            TextView contactNameTxt = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (contactNameTxt == null) {
                break missingId;
            }

            id = R.id.operator_logo;
            ImageView operatorLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (operatorLogo == null) {
                break missingId;
            }

            // Requires the root to be a LinearLayout; otherwise a ClassCastException occurs after
            // the first two lookups.
            LinearLayout phoneNoLayout = (LinearLayout) rootView;

            id = R.id.phone_etxt;
            EditText phoneEtxt = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (phoneEtxt == null) {
                break missingId;
            }

            id = R.id.select_contact;
            ImageButton selectContact = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (selectContact == null) {
                break missingId;
            }

            id = R.id.seperator_line;
            View seperatorLine = ViewBindings.findChildViewById(rootView, id);
            if (seperatorLine == null) {
                break missingId;
            }

            id = R.id.tdlte_restore_no_btn;
            ImageButton tdlteRestoreNoBtn = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (tdlteRestoreNoBtn == null) {
                break missingId;
            }

            id = R.id.user_phone_no_btn;
            ImageButton userPhoneNoBtn = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (userPhoneNoBtn == null) {
                break missingId;
            }

            return new PhoneInputBinding((LinearLayout) rootView, contactNameTxt, operatorLogo, phoneNoLayout,
                    phoneEtxt, selectContact, seperatorLine, tdlteRestoreNoBtn,
                    userPhoneNoBtn);
        }
        // The message carries the resource name of the missing ID rather than its number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
