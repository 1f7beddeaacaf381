/*
 * Runs the first fast-charge purchase. launch first passes through the phone-number flow, then
 * opens this form for result under request code 1516 and registers a listener for that same code.
 * The form puts BasePaymentController and PhoneNoInputController on one root layout, and both send
 * their results through the activity's resultHandler. Pressing ok returns the card digits and the
 * normalized phone number; the static listener copies them into the ChargeOrder, stores a cleared
 * copy as the fast-charge config, and starts the payment through the configured gateway.
 */
package ir.torverex.irancelli.activities.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.config.ActivityResultHandler;
import ir.torverex.irancelli.config.AppUtil;
import ir.torverex.irancelli.config.Logger;
import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.core.AppSettings;
import ir.torverex.irancelli.core.BasePaymentController;
import ir.torverex.irancelli.core.FastChargeController;
import ir.torverex.irancelli.core.PaymentController;
import ir.torverex.irancelli.core.PhoneNoInputController;
import ir.torverex.irancelli.core.ScreenLauncher;
import ir.torverex.irancelli.core.SimpleFormTheme;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.interfaces.ActivityLauncher;
import ir.torverex.irancelli.interfaces.Callback;
import ir.torverex.irancelli.ui.UiUtils;
import ir.torverex.irancelli.model.ChargeOrder;
import ir.torverex.irancelli.model.Operator2;

/**
 * First-run form for fast charge that collects a phone number and a bank card, then records the
 * order as the fast-charge config and starts the payment.
 */
public class FastChargeFirstRunDialog extends TimedCallbackActivity {
    private BasePaymentController paymentController;
    private PhoneNoInputController phoneNoController;
    private Operator2 operator;
    private LinearLayout rootLayout;


    /**
     * The phone-number step always uses Operator2.Irancell, whatever operator is being charged,
     * and the charge form opens only when that step calls back.
     */
    public static void launch(Context context, ViewGroup rootLayout, ActivityResultHandler activityResultHandler,
                              ActivityLauncher activityLauncher, Operator2 operator, ChargeOrder chargeOrder) {
        Operator2 phoneNoOperator = Operator2.Irancell;
        Callback onGatewaySet = () -> startChargeFlow(context, operator, activityLauncher, activityResultHandler, rootLayout, chargeOrder);
        ScreenLauncher.startPhoneNoFlowOrCallback(context, activityResultHandler, activityLauncher, phoneNoOperator, onGatewaySet);
    }

    private static void startChargeFlow(Context context, Operator2 operator, ActivityLauncher activityLauncher,
                                        ActivityResultHandler activityResultHandler, ViewGroup rootLayout, ChargeOrder chargeOrder) {
        Intent i = new Intent(context, FastChargeFirstRunDialog.class);
        // The operator travels as its enum name and is turned back into the constant with valueOf
        // in onCreate.
        i.putExtra("operator", operator.name());
        activityLauncher.startForResult(i, 1516);
        // Registered right after the launch under the same code, the listener holds rootLayout,
        // the order and the operator's theme, so the result can be handled by static code.
        activityResultHandler.register(
                createResultListener(rootLayout, activityLauncher, activityResultHandler, operator.getOperatorId(), chargeOrder));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fast_charge_first_run);

        // valueOf throws if the extra is missing or names no Operator2 constant.
        operator = Operator2.valueOf(getIntent().getStringExtra("operator"));
        rootLayout = findViewById(R.id.root_layout);
        // Both controllers launch through this activity's startActivityForResult, so their results
        // come back to resultHandler, where their handlers are registered at the end of onCreate.
        paymentController = new BasePaymentController(rootLayout, this, this::startActivityForResult, false, false);
        paymentController.bindListeners();
        phoneNoController = new PhoneNoInputController(rootLayout, this, 0, true, true,
                operator.getLogo(), operator.getOperatorId(), this::startActivityForResult);
        phoneNoController.setupListeners();

        // The stored Irancell number prefills the field, which matches the operator launch uses
        // for the phone step; a null or empty value leaves the field as it is.
        String phoneNo = AppSettings.getUserPhoneNo(Operator2.Irancell);
        // prefill
        if (phoneNo != null && !phoneNo.isEmpty())
            phoneNoController.setPhoneNo(phoneNo);

        applyTheme(operator.getOperatorId());

        resultHandler.register(phoneNoController.buildPermissionRequest());
        paymentController.registerResultHandlers(resultHandler);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Card state is restored on each start and saved on each stop, so a card typed before
        // visiting another screen survives the round trip.
        paymentController.restoreSavedCard();
    }

    @Override
    protected void onStop() {
        super.onStop();
        paymentController.saveCardState();
    }

    /**
     * Prepares views' colors.
     */
    private void applyTheme(SimpleFormTheme theme) {
        TextView title = findViewById(R.id.title_txtv);
        Button okBtn = findViewById(R.id.ok_btn);
        title.setBackgroundResource(theme.getRibbonColorRes());
        okBtn.setBackgroundResource(theme.getFloatingButtonDrawableRes());
        // The embedded payment views take the same theme.
        paymentController.applyTheme(theme);
    }

    /**
     * Validates user inputs.
     * @return <code>true</code> if phone no and bank card No are correct, <code>false</code> otherwise.
     */
    public boolean validateInput() {
        UiUtils.hideKeyboard(this, rootLayout);

        // A non-null return is an error text to show, not a number; null means the phone field
        // passed.
        String phoneNoStr = phoneNoController.getFormattedPhoneNo();
        if (phoneNoStr != null) {
            UiUtils.showColoredMessage(rootLayout, phoneNoStr, operator.getOperatorId());
            return false;
        }

        // The phone is checked first, so at most one message appears per press.
        if (!paymentController.isCardNumberValid()) {
            UiUtils.showColoredMessage(rootLayout, "شماره کارت بانکی صحیح نمی باشد، لطفا آن را اصلاح یا کامل نمایید.",
                    operator.getOperatorId());
            return false;
        }

        return true;
    }

    /**
     * "Ok" button click handler.
     * @param v the button that was clicked.
     */
    public void onClick_OkBtn(View v) {
        if (validateInput()) {
            Intent resultIntent = new Intent();
            // The keys cardId and phoneNo must match the ones handleActivityResult reads.
            resultIntent.putExtra("cardId", paymentController.getCardNumberDigits());
            resultIntent.putExtra("phoneNo", phoneNoController.getNormalizedPhoneNo());
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    private static void handleActivityResult(ChargeOrder chargeOrder, ViewGroup rootLayout, SimpleFormTheme theme,
                                             ActivityLauncher activityLauncher, ActivityResultHandler activityResultHandler,
                                             TimedCallbackActivity activity, Integer resultCode, Intent data) {
        // Any other result code, cancel included, leaves the order untouched and starts nothing.
        if (resultCode == RESULT_OK) {
            // read user input: cardId & phoneNo
            chargeOrder.setBankCardId(data.getStringExtra("cardId"));
            chargeOrder.setPhoneNumber(data.getStringExtra("phoneNo"));
            // The saved fast-charge config is a copy with its value, card id and date cleared, so
            // it keeps the phone and card choice but not this purchase.
            ChargeOrder chargeOrder2 = chargeOrder.clone();
            chargeOrder2.setValue("-1");
            chargeOrder2.setCardId(-1);
            chargeOrder2.setDate(null);
            FastChargeController.getStore().saveConfig(activity, chargeOrder2);

            // Non-online gateways are blocked while airplane mode is on; the config has already
            // been saved at this point.
            if (AppSettings.getFastChargeGateway() != PaymentController.GatewayType.ONLINE &&
                    AppUtil.isAirplaneModeOn(activity)) {
                UiUtils.showColoredMessage(rootLayout, "لطفا حالت هواپیما را خاموش کنید.", theme);
                return;
            }

            // start fast-charging
            PaymentController.startPayment(activity, rootLayout, chargeOrder, AppSettings.getFastChargeGateway(),
                    null, false, theme,
                    null, activityLauncher, activityResultHandler,
                    () -> showConnectingMessage(activity), null);

            // Analytics runs after startPayment. parseDouble throws on a non-numeric order value,
            // and the catch only logs, so the purchase already under way is unaffected; Value and
            // Sharj_Price receive the same number.
            try {
                Analytics.logEventWithParams(Analytics.Event.FC_Buy, new Analytics.Params()
                        .putDouble(Analytics.EventParam.Value, Double.parseDouble(chargeOrder.getValue()))
                        .putDouble(Analytics.EventParam.Sharj_Price, Double.parseDouble(chargeOrder.getValue()))
                        .putString(Analytics.EventParam.Sharj_Operator, chargeOrder.getOperator().name())
                        .putString(Analytics.EventParam.Gateway, AppSettings.getFastChargeGateway().name()));
            } catch (Exception e) {
                Logger.logException("FastChargeFirstRunDlg", e);
            }
        }
    }

    /**
     * Passed to startPayment as a callback, so the payment flow decides when this toast appears.
     */
    private static void showConnectingMessage(TimedCallbackActivity activity) {
        UiUtils.showToast(activity, "در حال اتصال به سرور...");
    }

    /**
     * Captures the launch-time arguments in a listener for request code 1516, the code
     * startChargeFlow launches with; callers pass the operator's id as the theme.
     */
    private static ActivityResultHandler.ResultRequest createResultListener(ViewGroup rootLayout, ActivityLauncher activityLauncher,
                                                                            ActivityResultHandler activityResultHandler, SimpleFormTheme theme,
                                                                            ChargeOrder chargeOrder) {
        return new ActivityResultHandler.ResultRequest(1516, (activity, resultCode, data) ->
                handleActivityResult(chargeOrder, rootLayout, theme, activityLauncher, activityResultHandler,
                        activity, resultCode, data));
    }
}
