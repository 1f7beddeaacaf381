/*
 * Collects a mobile top-up order for one operator: the user picks a charge type chip and an amount
 * chip (or types a custom amount) and enters a phone number through a PhoneNoInputController. Chip
 * listeners keep the visible amount chips consistent with the chosen type and operator, and they
 * record the selected ids in chargeTypeId and amountId. validateInput checks the phone number and
 * any custom amount, and buildRequest turns the recorded ids into a ChargeOrder. The operator
 * comes from the constructor or, after recreation, from saved state, and it must be set before
 * onCreateView, because view setup, theming and phone persistence all read it.
 */
package ir.torverex.irancelli.fragments2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.chip.ChipGroup;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.interfaces.Callback;
import ir.torverex.irancelli.config.ActivityResultHandler;
import ir.torverex.irancelli.config.Logger;
import ir.torverex.irancelli.core.PhoneNoInputController;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.viewbinding.ChargeFragmentBinding;
import ir.torverex.irancelli.model.ChargeOrder;
import ir.torverex.irancelli.model.Operator2;
import ir.torverex.irancelli.ui.PhoneTextWatcher;
import ir.torverex.irancelli.ui.UiUtils;

import java.util.List;
import java.util.Locale;

public class NewChargeFragment extends BaseChargeFragment {

    /**
     * Created in onCreateView and used by every chip handler, by validation and by request
     * building, so none of these can run before the view exists.
     */
    ChargeFragmentBinding binding;
    /**
     * Optional hook fired on every amount text edit; it stays null when the fragment is created
     * through the no-argument constructor and is not restored from saved state.
     */
    private Callback changeNotifier;

    /**
     * Resource ids of the currently checked type and amount chips; onCreateView seeds them with
     * the normal type and the second amount chip, and buildRequest maps them to order fields.
     */
    private int chargeTypeId, amountId;
    private Operator2 operator;
    private ActivityResultHandler resultRouter;
    private PhoneNoInputController paymentHelper;

    private static final String STATE_OPERATOR = "operator";

    public NewChargeFragment() {
    }

    /**
     * Only this constructor supplies the operator and notifier; a system recreation uses the empty
     * one and relies on onCreate to get the operator back.
     */
    public NewChargeFragment(Operator2 operator, Callback changeNotifier) {
        this.operator = operator;
        this.changeNotifier = changeNotifier;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the operator from the bundle only when no constructor value exists, which is
        // the case after the system recreates the fragment.
        if (operator == null && savedInstanceState != null)
            operator = (Operator2) savedInstanceState.getSerializable(STATE_OPERATOR);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Operator2 is stored as a Serializable so that onCreate can read it back after
        // recreation.
        outState.putSerializable(STATE_OPERATOR, operator);
    }

    /**
     * Receives the checked ids collected by the listener and uses only the first one; the
     * typed-amount field is shown only for charge_amount_ideal_chip and is hidden for every other
     * chip.
     */
    private void onAmountChipChanged(ChipGroup group, List<Integer> list) {
        int checkedId = list.get(0);
        if (checkedId == R.id.charge_amount_ideal_chip)
            binding.amountInputLayout.setVisibility(View.VISIBLE);
        else
            binding.amountInputLayout.setVisibility(View.GONE);
        amountId = checkedId;
    }

    /**
     * Reconciles amount chips with the new charge type. If a chip that is about to be hidden is
     * checked, defaultAmountChip is checked first, so the selection never rests on an invisible
     * chip; that check also fires onAmountChipChanged and updates amountId.
     */
    private void onChargeTypeChanged(ChipGroup group, List<Integer> list) {
        int checkedId = list.get(0);

        // For Irancell, the direct chip is offered only with the normal type and the non-wonderful
        // chip is dropped for the wonderful type; for example, choosing wonderful hides both of
        // them.
        if (operator == Operator2.Irancell) {
            if (checkedId != R.id.normal_charge_type_chip) {
                if (binding.directAmountChip.isChecked()) binding.defaultAmountChip.setChecked(true);
                binding.directAmountChip.setVisibility(View.GONE);
            } else
                binding.directAmountChip.setVisibility(View.VISIBLE);

            if (checkedId == R.id.wonderful_charge_type_chip) {
                if (binding.nonWonderfulAmountChip.isChecked()) binding.defaultAmountChip.setChecked(true);
                binding.nonWonderfulAmountChip.setVisibility(View.GONE);
            } else
                binding.nonWonderfulAmountChip.setVisibility(View.VISIBLE);
        }

        else { // NOT irancell operator
            // For other operators, only the charge-card type removes the direct amount chip.
            if (checkedId == R.id.chargecard_type_chip) {
                if (binding.directAmountChip.isChecked()) binding.defaultAmountChip.setChecked(true);
                binding.directAmountChip.setVisibility(View.GONE);
            } else
                binding.directAmountChip.setVisibility(View.VISIBLE);
        }


        // A custom amount is offered only for the normal type and never for HamrahAval; the input
        // field reappears only if the custom chip was already checked.
        if (checkedId == R.id.normal_charge_type_chip && operator != Operator2.HamrahAval) {
            binding.customAmountChip.setVisibility(View.VISIBLE);
            if (binding.customAmountChip.isChecked())
                binding.amountInputLayout.setVisibility(View.VISIBLE);
        } else {
            // Switching away from the normal type moves a checked custom chip back to the default
            // chip and hides both the chip and its input field.
            if (binding.customAmountChip.isChecked()) binding.defaultAmountChip.setChecked(true);
            binding.amountInputLayout.setVisibility(View.GONE);
            binding.customAmountChip.setVisibility(View.GONE);
        }

        chargeTypeId = checkedId;
    }

    /* Applies the operator's colours and hides the options it does not offer. */

    private void applyOperatorTheme() {
        binding.getRoot().setBackgroundColor(operator.getOperatorId().getBackgroundColor());

        binding.formHeader.setBackgroundColor(operator.getOperatorId().getFormHeaderColor());
        binding.formHeader.setTextColor(operator.getOperatorId().getTextColor());

        binding.amountHeader.setBackgroundColor(operator.getOperatorId().getFormHeaderColor());
        binding.amountHeader.setTextColor(operator.getOperatorId().getTextColor());

        // HamrahAval loses the non-wonderful, custom and wonderful options entirely, and Rightel
        // keeps the wonderful type under a different label.
        switch (operator) {
            case HamrahAval:
                binding.nonWonderfulAmountChip.setVisibility(View.GONE);
                binding.customAmountChip.setVisibility(View.GONE);
                binding.amountInputLayout.setVisibility(View.GONE);
                binding.wonderfulChargeChip.setVisibility(View.GONE);
                break;
            case Rightel:
                binding.wonderfulChargeChip.setText("شورانگیز");
                break;
            default:
        }
    }

    private void setupChipListeners() {
        // Both listeners ignore the single checkedId and pass the group's full checked list to the
        // handlers.
        binding.amountChipGroup.setOnCheckedChangeListener((group, checkedId) -> onAmountChipChanged(group, group.getCheckedChipIds()));
        binding.chargeTypeChipGroup.setOnCheckedChangeListener((group, checkedId) -> onChargeTypeChanged(group, group.getCheckedChipIds()));
    }

    @Override
    public void onPause() {
        super.onPause();
        // The phone input is kept in the activity's private preferences; adding the operator name
        // to the key keeps a separate saved number for each operator.
        SharedPreferences.Editor editor = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
        paymentHelper.saveState("PhonePerf_" + operator.name(), editor);
        editor.apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        // A failing restore is logged rather than thrown, so a bad saved value cannot stop the
        // fragment from resuming.
        try {
            paymentHelper.restoreState("PhonePerf_" + operator.name(), preferences, operator);
        } catch (Exception xx) {
            Logger.logException("NewChargeFragment", xx);
        }
    }

    @Override
    public boolean validateInput() {
        // The keyboard is hidden first so the error message shown below is not covered.
        UiUtils.hideKeyboard(getActivity(), binding.getRoot());

        String error;

        // getFormattedPhoneNo returns an error text, or null when the number is acceptable; a
        // non-null value aborts with that text.
        error = paymentHelper.getFormattedPhoneNo();
        if (error != null) {
            UiUtils.showColoredMessage(binding.getRoot(), error, operator.getOperatorId());
            return false;
        }

        // The amount text is checked only when the custom chip is selected, because preset chips
        // carry their own amounts.
        if (binding.customAmountChip.isChecked()) {
            int amount;
            try {
                // Commas are stripped before parsing, so grouped input such as 50,000 parses as
                // 50000; empty or non-numeric text falls into the catch and marks the field.
                amount = Integer.parseInt(binding.amountEdit.getText().toString().replace(",", ""));
            } catch (Exception x) {
                UiUtils.showColoredMessage(binding.getRoot(), "مبلغ وارد شده اشتباه می\u200cباشد.", operator.getOperatorId());
                binding.amountInputLayout.setError("مبلغ اشتباه است.");
                return false;
            }
            // The operator decides the allowed range; with Locale.US, %,d prints the limits with
            // comma grouping, for example 10,000.
            if (!operator.isValidAmount(amount)) {
                UiUtils.showColoredMessage(binding.getRoot(),
                        String.format(Locale.US, "مبلغ باید عددی بین %,d تا %,d ریال باشد.",
                                operator.getMinValue(), operator.getMaxValue()), operator.getOperatorId());
                binding.amountInputLayout.setError(String.format(Locale.US, "حداقل %,d و حداکثر %,d ریال",
                        operator.getMinValue(), operator.getMaxValue()));
                return false;
            }
        }
        return true;
    }

    /**
     * The lint suppression is for switching on R.id values, which are not compile-time constants
     * in library modules.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public ChargeOrder buildRequest() {

        // requireActivity throws IllegalStateException when the fragment is detached, so no order
        // is built without a host.
        requireActivity();

        String no = paymentHelper.getNormalizedPhoneNo();
        ChargeOrder.ChargeType cType;
        String amount;

        // Any type id other than the charge-card and wonderful chips becomes a direct normal
        // charge.
        switch (chargeTypeId) {
            case R.id.chargecard_type_chip:
                cType = ChargeOrder.ChargeType.Charge_Card;
                break;
            case R.id.wonderful_charge_type_chip:
                cType = ChargeOrder.ChargeType.Direct_Wonderful;
                break;
            default:
                cType = ChargeOrder.ChargeType.Direct_Normal;
        }

        if (cType == ChargeOrder.ChargeType.Direct_Normal) {
            if (binding.customAmountChip.isChecked())
                amount = binding.amountEdit.getText().toString().replace(",", "");
            else {// chip charge
                // A preset amount chip carries its amount as a String tag, which is read from the
                // chip that amountId names.
                View amountChip = binding.amountChipGroup.findViewById(amountId);
                amount = (String) amountChip.getTag();
            }
            // HamrahAval orders take an index derived from the amount through hamrahAmountToIndex,
            // while other operators take the amount string itself.
            if (operator == Operator2.HamrahAval) {
                int index = ChargeOrder.hamrahAmountToIndex(amount);
                return new ChargeOrder(operator, cType, no, index);
            }
            else
                return new ChargeOrder(operator, no, cType, amount);
        }
        else if (cType == ChargeOrder.ChargeType.Direct_Wonderful){
            int amountInt;
            // Wonderful amounts depend on the operator: chips 2, 3 and 4 give 5, 10 and 20 for
            // Irancell and 2, 3 and 4 otherwise; an unmatched id gives 0.
            switch (amountId) {
                case R.id.charge_amount_1_chip:
                    amountInt = 1;
                    break;
                case R.id.charge_amount_2_chip:
                    amountInt = operator == Operator2.Irancell ? 5 : 2;
                    break;
                case R.id.charge_amount_3_chip:
                    amountInt = operator == Operator2.Irancell ? 10 : 3;
                    break;
                case R.id.charge_amount_4_chip:
                    amountInt = operator == Operator2.Irancell ? 20 : 4;
                    break;
                case R.id.charge_amount_5_chip:
                    amountInt = 5;
                    break;
                default:
                    amountInt = 0;
            }
            return new ChargeOrder(operator, cType, no, amountInt);
        }
        else { // chargecard type
            int amountIndex;
            // Charge-card chips 1 to 5 map to indices 2 to 6, and any other id maps to 1.
            switch (amountId) {
                case R.id.charge_amount_1_chip:
                    amountIndex = 2;
                    break;
                case R.id.charge_amount_2_chip:
                    amountIndex = 3;
                    break;
                case R.id.charge_amount_3_chip:
                    amountIndex = 4;
                    break;
                case R.id.charge_amount_4_chip:
                    amountIndex = 5;
                    break;
                case R.id.charge_amount_5_chip:
                    amountIndex = 6;
                    break;
                default:
                    amountIndex = 1;
            }
            // Rightel indices are shifted down by one; for example, chip 3 gives 4 and then 3.
            if (operator == Operator2.Rightel)
                amountIndex--;
            return new ChargeOrder(operator, no, amountIndex, 1);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded so that the permission request registered by the phone controller
        // can complete.
        resultRouter.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The binding is inflated without a parent container, and the listeners are attached
        // before the default ids are set.
        binding = ChargeFragmentBinding.inflate(getLayoutInflater());
        setupChipListeners();
        chargeTypeId = R.id.normal_charge_type_chip;
        amountId = R.id.charge_amount_2_chip;

        binding.amountInputLayout.setVisibility(View.GONE);

        // Two watchers share the amount field; the first is PhoneTextWatcher, and the second
        // notifies the owner and clears any earlier validation error after each edit.
        binding.amountEdit.addTextChangedListener(new PhoneTextWatcher(binding.amountEdit));
        binding.amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (changeNotifier != null) changeNotifier.invoke();
                binding.amountInputLayout.setError(null);
            }
        });

        // operator is dereferenced here, so it must already be set by the constructor or by
        // onCreate.
        paymentHelper = new PhoneNoInputController(binding.getRoot(), (TimedCallbackActivity) getActivity(), 0,
                true, true, operator.getLogo(), operator.getOperatorId(), this::startActivityForResult);
        paymentHelper.setupListeners();
        // Theming runs after the controller is built, so operator-specific hiding applies on top
        // of the default layout.
        applyOperatorTheme();
        // The controller's permission request is registered so that onActivityResult can route its
        // results.
        resultRouter = new ActivityResultHandler((TimedCallbackActivity) getActivity()).register(paymentHelper.buildPermissionRequest());
        return binding.getRoot();
    }
}
