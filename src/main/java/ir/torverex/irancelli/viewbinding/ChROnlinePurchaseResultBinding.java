/*
 * Binds the views of the online purchase result layout, whose root is a ScrollView, to public
 * fields. inflate creates the layout and passes its root to bind. bind looks up eighteen children
 * by ID and throws on the first one missing, and builds the binding only after every lookup
 * succeeds.
 */
package ir.torverex.irancelli.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.binding.ViewBindings;

public final class ChROnlinePurchaseResultBinding {

    /**
     * Found under apply_pin_btn; like every public field here, it is non-null once bind returns.
     */
    public final Button applyPinBtn;

    public final LinearLayout buttonsLayout;

    public final Button copyPinBtn;

    /**
     * Typed as an androidx ConstraintLayout, so the view with ID details_lay must be one, or the
     * cast in bind fails.
     */
    public final ConstraintLayout detailsLay;

    public final TextView hintTxtv;

    /**
     * Kept as a plain View, so any view type with ID horizontal_line is accepted without a cast.
     */
    public final View horizontalLine;

    public final TextView paymentResTxtv;

    /**
     * Label and value TextViews come in pairs for product name, price, details and reference ID,
     * and each is looked up by its own ID.
     */
    public final TextView productDetailsLblTxtv;

    public final TextView productDetailsTxtv;

    public final TextView productNameLblTxtv;

    public final TextView productNameTxtv;

    public final TextView productPriceLblTxtv;

    public final TextView productPriceTxtv;

    public final TextView refidLblTxtv;

    public final TextView refidTxtv;

    /**
     * This is the root itself rather than a child, so this field and getRoot return the same
     * object.
     */
    public final ScrollView scrollView;

    public final TextView statusSubtitleTxtv;

    public final TextView textView14;

    public final TextView titleTxtv;

    private final ScrollView rootView;

    /**
     * Private, so instances come only from bind after every lookup succeeded; the constructor
     * stores the references without checking them.
     */
    private ChROnlinePurchaseResultBinding(
            ScrollView rootView,
            Button applyPinBtn,
            LinearLayout buttonsLayout,
            Button copyPinBtn,
            ConstraintLayout detailsLay,
            TextView hintTxtv,
            View horizontalLine,
            TextView paymentResTxtv,
            TextView productDetailsLblTxtv,
            TextView productDetailsTxtv,
            TextView productNameLblTxtv,
            TextView productNameTxtv,
            TextView productPriceLblTxtv,
            TextView productPriceTxtv,
            TextView refidLblTxtv,
            TextView refidTxtv,
            ScrollView scrollView,
            TextView statusSubtitleTxtv,
            TextView textView14,
            TextView titleTxtv) {
        this.rootView = rootView;
        this.applyPinBtn = applyPinBtn;
        this.buttonsLayout = buttonsLayout;
        this.copyPinBtn = copyPinBtn;
        this.detailsLay = detailsLay;
        this.hintTxtv = hintTxtv;
        this.horizontalLine = horizontalLine;
        this.paymentResTxtv = paymentResTxtv;
        this.productDetailsLblTxtv = productDetailsLblTxtv;
        this.productDetailsTxtv = productDetailsTxtv;
        this.productNameLblTxtv = productNameLblTxtv;
        this.productNameTxtv = productNameTxtv;
        this.productPriceLblTxtv = productPriceLblTxtv;
        this.productPriceTxtv = productPriceTxtv;
        this.refidLblTxtv = refidLblTxtv;
        this.refidTxtv = refidTxtv;
        this.scrollView = scrollView;
        this.statusSubtitleTxtv = statusSubtitleTxtv;
        this.textView14 = textView14;
        this.titleTxtv = titleTxtv;
    }

    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates detached, the same as passing a null parent and false.
     */
    public static ChROnlinePurchaseResultBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ChROnlinePurchaseResultBinding inflate(LayoutInflater inflater,
                                                         ViewGroup parent, boolean attachToParent) {
        // Always inflated without attaching, so the returned root is the ScrollView itself rather
        // than the parent. Attaching happens afterward through addView, which needs a non-null
        // parent when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_chr_online_purchase_result, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ChROnlinePurchaseResultBinding bind(View rootView) {
        int id;
        // id is set before each lookup, so a break leaves it holding the first missing ID in this
        // order, and later views are not checked.
        missingId: {
            id = R.id.apply_pin_btn;
            Button applyPinBtn = (Button) ViewBindings.findChildViewById(rootView, id);
            if (applyPinBtn == null) {
                break missingId;
            }

            id = R.id.buttons_layout;
            LinearLayout buttonsLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (buttonsLayout == null) {
                break missingId;
            }

            id = R.id.copy_pin_btn;
            Button copyPinBtn = (Button) ViewBindings.findChildViewById(rootView, id);
            if (copyPinBtn == null) {
                break missingId;
            }

            id = R.id.details_lay;
            ConstraintLayout detailsLay = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (detailsLay == null) {
                break missingId;
            }

            id = R.id.hint_txtv;
            TextView hintTxtv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (hintTxtv == null) {
                break missingId;
            }

            id = R.id.horizontal_line;
            // No cast is needed here because the field type is View.
            View horizontalLine = ViewBindings.findChildViewById(rootView, id);
            if (horizontalLine == null) {
                break missingId;
            }

            id = R.id.payment_res_txtv;
            TextView paymentResTxtv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (paymentResTxtv == null) {
                break missingId;
            }

            id = R.id.product_details_lbl_txtv;
            TextView productDetailsLblTxtv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (productDetailsLblTxtv == null) {
                break missingId;
            }

            id = R.id.product_details_txtv;
            TextView productDetailsTxtv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (productDetailsTxtv == null) {
                break missingId;
            }

            id = R.id.product_name_lbl_txtv;
            TextView productNameLblTxtv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (productNameLblTxtv == null) {
                break missingId;
            }

            id = R.id.product_name_txtv;
            TextView productNameTxtv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (productNameTxtv == null) {
                break missingId;
            }

            id = R.id.product_price_lbl_txtv;
            TextView productPriceLblTxtv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (productPriceLblTxtv == null) {
                break missingId;
            }

            id = R.id.product_price_txtv;
            TextView productPriceTxtv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (productPriceTxtv == null) {
                break missingId;
            }

            id = R.id.refid_lbl_txtv;
            TextView refidLblTxtv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (refidLblTxtv == null) {
                break missingId;
            }

            id = R.id.refid_txtv;
            TextView refidTxtv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (refidTxtv == null) {
                break missingId;
            }

            // This is a cast rather than a lookup. A root that is not a ScrollView throws
            // ClassCastException partway through, after the earlier IDs were already checked.
            ScrollView scrollView = (ScrollView) rootView;

            id = R.id.status_subtitle_txtv;
            TextView statusSubtitleTxtv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (statusSubtitleTxtv == null) {
                break missingId;
            }

            id = R.id.textView14;
            TextView textView14 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (textView14 == null) {
                break missingId;
            }

            id = R.id.title_txtv;
            TextView titleTxtv = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleTxtv == null) {
                break missingId;
            }

            // rootView and scrollView receive the same object.
            return new ChROnlinePurchaseResultBinding((ScrollView) rootView, applyPinBtn, buttonsLayout,
                    copyPinBtn, detailsLay, hintTxtv, horizontalLine, paymentResTxtv,
                    productDetailsLblTxtv, productDetailsTxtv, productNameLblTxtv,
                    productNameTxtv, productPriceLblTxtv, productPriceTxtv, refidLblTxtv,
                    refidTxtv, scrollView, statusSubtitleTxtv, textView14, titleTxtv);
        }
        // Converts the numeric ID to its resource name so the NullPointerException names the view
        // the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }


}
