/*
 * inflate builds the charge_fragment layout, adds it to a parent when asked, and passes the root
 * to bind. bind looks up each required child by ID in a fixed order and builds the binding only
 * when all eleven are found. The views sit in final fields set once by the private constructor, so
 * they never change afterwards. A missing child stops bind at the first absent ID with a
 * NullPointerException naming that ID.
 */
package ir.torverex.irancelli.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.binding.ViewBindings;

/**
 * Holds the views of the charge form layout (charge_fragment) that NewChargeFragment uses.
 */
public final class ChargeFragmentBinding {

    public final ChipGroup amountChipGroup;

    public final EditText amountEdit;

    public final TextView amountHeader;

    public final TextInputLayout amountInputLayout;

    public final ChipGroup chargeTypeChipGroup;

    public final Chip customAmountChip;

    public final Chip defaultAmountChip;

    public final Chip directAmountChip;

    public final TextView formHeader;

    public final Chip nonWonderfulAmountChip;

    public final Chip wonderfulChargeChip;

    /**
     * The layout's top view, returned by getRoot; it is the inflated view, not the parent it may
     * have been added to.
     */
    private final LinearLayout rootView;

    /**
     * Private, so instances come only from bind, after every required view has been found.
     */
    private ChargeFragmentBinding(
            LinearLayout rootView,
            ChipGroup amountChipGroup,
            EditText amountEdit,
            TextView amountHeader,
            TextInputLayout amountInputLayout,
            ChipGroup chargeTypeChipGroup,
            Chip customAmountChip,
            Chip defaultAmountChip,
            Chip directAmountChip,
            TextView formHeader,
            Chip nonWonderfulAmountChip,
            Chip wonderfulChargeChip) {
        this.rootView = rootView;
        this.amountChipGroup = amountChipGroup;
        this.amountEdit = amountEdit;
        this.amountHeader = amountHeader;
        this.amountInputLayout = amountInputLayout;
        this.chargeTypeChipGroup = chargeTypeChipGroup;
        this.customAmountChip = customAmountChip;
        this.defaultAmountChip = defaultAmountChip;
        this.directAmountChip = directAmountChip;
        this.formHeader = formHeader;
        this.nonWonderfulAmountChip = nonWonderfulAmountChip;
        this.wonderfulChargeChip = wonderfulChargeChip;
    }

    /**
     * Returns the same view that was passed to bind, whether or not it was attached to a parent.
     */
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root gets no layout params from its layout attributes until a container
     * adds it.
     */
    public static ChargeFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true needs a non-null parent, since parent.addView would otherwise throw a
     * NullPointerException.
     */
    public static ChargeFragmentBinding inflate(LayoutInflater inflater,
                                                ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false and adding by hand makes inflate return the layout's root,
        // which bind needs, rather than the parent; a given parent still supplies the root's
        // layout params.
        View root = inflater.inflate(R.layout.charge_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Even the freshly inflated layout goes through bind, so a layout lacking an ID fails here
        // with the same NullPointerException.
        return bind(root);
    }

    /**
     * Throws a NullPointerException naming the first required child that is not found. rootView
     * must be a LinearLayout.
     */
    public static ChargeFragmentBinding bind(View rootView) {
        // Declared outside the labeled block so the code after it knows which lookup failed.
        int id;
        // Any failed lookup breaks out of this block, skipping the return and reaching the throw
        // below; lookups run in order, so only the first missing ID is named.
        missingId: {
            id = R.id.amount_chip_group;
            // The cast fails with ClassCastException if a view with this ID exists but is of
            // another type; the same holds for each lookup below.
            ChipGroup amountChipGroup = (ChipGroup) ViewBindings.findChildViewById(rootView, id);
            if (amountChipGroup == null) {
                break missingId;
            }

            id = R.id.amount_etxt;
            EditText amountEdit = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (amountEdit == null) {
                break missingId;
            }

            id = R.id.amount_header_txtv;
            TextView amountHeader = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (amountHeader == null) {
                break missingId;
            }

            id = R.id.amount_input_layout;
            TextInputLayout amountInputLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
            if (amountInputLayout == null) {
                break missingId;
            }

            id = R.id.charge_type_chip_group;
            ChipGroup chargeTypeChipGroup = (ChipGroup) ViewBindings.findChildViewById(rootView, id);
            if (chargeTypeChipGroup == null) {
                break missingId;
            }

            // The custom amount chip shows the amount field.
            id = R.id.charge_amount_ideal_chip;
            Chip customAmountChip = (Chip) ViewBindings.findChildViewById(rootView, id);
            if (customAmountChip == null) {
                break missingId;
            }

            // The chip checked at start; the form falls back to it when a checked chip is hidden.
            id = R.id.charge_amount_2_chip;
            Chip defaultAmountChip = (Chip) ViewBindings.findChildViewById(rootView, id);
            if (defaultAmountChip == null) {
                break missingId;
            }

            // An amount offered for direct charges only.
            id = R.id.charge_amount_1_chip;
            Chip directAmountChip = (Chip) ViewBindings.findChildViewById(rootView, id);
            if (directAmountChip == null) {
                break missingId;
            }

            id = R.id.form_header_txtv;
            TextView formHeader = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (formHeader == null) {
                break missingId;
            }

            // An amount not offered for Irancell wonderful charges.
            id = R.id.charge_amount_5_chip;
            Chip nonWonderfulAmountChip = (Chip) ViewBindings.findChildViewById(rootView, id);
            if (nonWonderfulAmountChip == null) {
                break missingId;
            }

            id = R.id.wonderful_charge_type_chip;
            Chip wonderfulChargeChip = (Chip) ViewBindings.findChildViewById(rootView, id);
            if (wonderfulChargeChip == null) {
                break missingId;
            }

            // The root is cast last, so a missing child is reported before a root that isn't a
            // LinearLayout.
            return new ChargeFragmentBinding((LinearLayout) rootView, amountChipGroup, amountEdit,
                    amountHeader, amountInputLayout, chargeTypeChipGroup, customAmountChip,
                    defaultAmountChip, directAmountChip, formHeader, nonWonderfulAmountChip,
                    wonderfulChargeChip);
        }
        // getResourceName gives the full package:type/entry name, for example one ending in
        // id/amount_etxt when the edit field is missing, so the message names the exact view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
