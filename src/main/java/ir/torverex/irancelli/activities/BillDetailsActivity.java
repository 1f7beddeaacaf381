/*
 * Shows one bill's details from intent extras and lets the user pay it through a gateway chosen in
 * a PaymentController form. onCreate reads bill_id, payment_id and phone_no. It takes the utility
 * type from the bill id and the amount from the payment id, then builds the controller. onStart
 * and onStop restore and save the card state. onDestroy cancels a pending OTP and sets the
 * destroyed flag. The pay button validates the form, then starts an online charge, a USSD charge,
 * or a support dial. The asynchronous online callbacks check destroyed first and put the form back
 * on screen.
 */
package ir.torverex.irancelli.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import ir.torverex.irancelli.App;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.errors.ServerException;
import ir.torverex.irancelli.charges.UtilityRegistry;
import ir.torverex.irancelli.config.Logger;
import ir.torverex.irancelli.config.NumberFormatter;
import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.core.EasyCharge;
import ir.torverex.irancelli.core.PaymentController;
import ir.torverex.irancelli.core.SimpleFormTheme;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.core.UssdCharge;
import ir.torverex.irancelli.core.UssdHelper;
import ir.torverex.irancelli.device.NetUtil;
import ir.torverex.irancelli.model.CompanyService;
import ir.torverex.irancelli.ui.UiUtils;

import java.nio.channels.NotYetConnectedException;

public class BillDetailsActivity extends TimedCallbackActivity {

    private static final SimpleFormTheme messageColor = SimpleFormTheme.Orange;
    private String billId;
    private String paymentId;
    private String phoneNo;
    private ViewGroup rootLayout;
    private PaymentController payController;
    private CircularProgressIndicator progressIndicator;
    private Button payButton;
    /**
     * Set in onDestroy; both payment callbacks return early when it is true, so they never touch
     * the views of a finished screen.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_bill_details);

        TextView txt_BillId = (TextView) findViewById(R.id.bill_id_txtV);
        TextView txt_PayId = (TextView) findViewById(R.id.pay_id_txtV);
        TextView txt_Price = (TextView) findViewById(R.id.bill_cost_txtV);
        TextView chargeType = (TextView) findViewById(R.id.service_type_txtv);
        ImageView chargeIcon = (ImageView) findViewById(R.id.service_type_imgv);
        payButton = (Button) findViewById(R.id.pay_btn);
        rootLayout = (ViewGroup) findViewById(R.id.root_layout);
        progressIndicator = (CircularProgressIndicator) findViewById(R.id.circle_progress);

        //initializing data
        if (getIntent() != null) {
            //The second-to-last digit of the bill id determines the bill type (electricity, gas, ...)
            billId = getIntent().getStringExtra("bill_id");
            paymentId = getIntent().getStringExtra("payment_id");
            phoneNo = getIntent().getStringExtra("phone_no");

            // Example: a bill id ending in "52" yields the character '5', which becomes the int 5.
            // A null bill_id, or one shorter than two characters, throws here.
            String billTypeDigits = String.valueOf(billId.charAt(billId.length() - 2));
            int intBillTypeDigits = Character.getNumericValue(billTypeDigits.charAt(0));

            // The utility found for that digit supplies the service name and the icon resource
            // shown in the type row.
            CompanyService o = UtilityRegistry.getInstance().getUtility(intBillTypeDigits);

            // The amount is derived from the payment id alone; see parseAmount.
            long fPrice = parseAmount();

            // Initializing UI
            chargeType.setText(o.getName());
            chargeIcon.setImageResource(o.getCode());
            txt_BillId.setText(billId);
            txt_PayId.setText(paymentId);
            txt_Price.setText(NumberFormatter.formatLong(fPrice));
        } else {
            // Without an intent there are no bill values, so the user sees an error toast and the
            // activity finishes.
            UiUtils.showToast(this, "خطایی در برنامه رخ داد. لطفا مجددا تلاش نمایید.");
            this.finish();
        }

        // Built after the views are found so it can bind into rootLayout. Activity results it
        // starts come back through this activity's startActivityForResult and resultHandler.
        payController = new PaymentController(rootLayout, this,
                this::startActivityForResult, this.resultHandler,
                true, true,
                true, PaymentController.GatewayType.ONLINE,
                null);
        payController.bindViews();
        // The section shows the offline chip itself; support is switched on here.
        payController.setSupportEnabled(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restores the card details saved in onStop, so entered card data survives the activity
        // going to the background.
        payController.restoreSavedCard();
    }

    @Override
    protected void onStop() {
        super.onStop();
        payController.saveCardState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending OTP work tied to this screen before the destroyed flag is set.
        payController.cancelPendingOtp();
        destroyed = true;
    }

    /**
     * The card state is saved before validation, so entered data is kept even if validation fails.
     * A non-null validation error is shown as a message and nothing is paid.
     */
    public void onClick_PayBtn(View v) {
        UiUtils.hideKeyboard(this, rootLayout);

        payController.saveCardState();
        String errorMessage = payController.getValidationErrorOrNull();
        if (errorMessage == null) {
            PaymentController.GatewayType selectedGateway = payController.getSelectedGateway();
            switch (selectedGateway) {
                case ONLINE:
                    startOnlinePayment(billId, paymentId, phoneNo);
                    break;
                // Builds a USSD bill charge from the bill id, payment id and card digits, and
                // hands it this activity's result plumbing and colors.
                case OFFLINE:
                    // No second password: the bill screen has no session, so none is appended.
                    new UssdCharge(UssdCharge.ChargeType.PayingBill, billId, paymentId, payController.getCardNumberDigits())
                            .charge(this, this::startActivityForResult, resultHandler, messageColor, R.color.Dark, null);
                    logPayEvent("Offline");
                    break;
                case SUPPORT:
                    BillDetailsActivity activity = this;
                    // Goes through UssdHelper.dialIfAllowed with payOffline as the callback. The
                    // local variable only holds this activity for the lambda.
                    UssdHelper.dialIfAllowed(this, this::startActivityForResult, resultHandler, messageColor, () -> activity.payOffline());
                    break;
            }
        }
        else
            UiUtils.showColoredMessage(rootLayout, errorMessage, messageColor);
    }

    /**
     * Unlike the OFFLINE case, this dials the assembled USSD string directly rather than going
     * through UssdCharge.
     */
    private void payOffline() {
        // The USSD code is built as *6*billId*paymentId*1*cardNumber.
        UssdHelper.dialUssd(this, "*6*" + billId + "*" + paymentId + "*1*" + payController.getCardNumberDigits(), R.color.Dark);
        logPayEvent("Offline");
    }

    /**
     * Undoes the hiding done in startOnlinePayment: the pay button and form come back and the
     * spinner goes away.
     */
    private void onOnlinePaymentSuccess() {
        if (destroyed) return;

        payButton.setVisibility(Button.VISIBLE);
        payController.setRootVisibility(Button.VISIBLE);
        progressIndicator.setVisibility(CircularProgressIndicator.GONE);

        logPayEvent("Online");
    }

    private void onPaymentError(Throwable e) {
        if (destroyed) return;

        payButton.setVisibility(Button.VISIBLE);
        payController.setRootVisibility(Button.VISIBLE);
        progressIndicator.setVisibility(CircularProgressIndicator.GONE);

        // Checks run in order: first no network, then a server error with a message, and anything
        // else gets the generic retry-or-offline text.
        if ((e instanceof NotYetConnectedException) || !NetUtil.isNetworkConnected(App.getContext()))
            UiUtils.showColoredMessage(rootLayout, "لطفا ابتدا به اینترنت متصل شوید.", messageColor);
        else if (e instanceof ServerException && e.getMessage() != null){
            // A server message containing the already-paid phrase is replaced by a fixed notice.
            // Any other server message is shown to the user as it is.
            if (e.getMessage().contains("پرداخت شده"))
                UiUtils.showColoredMessageWithDuration(rootLayout, "این قبض قبلا پرداخت شده است.", messageColor, 4000);
            else {
                String errMsg = e.getMessage();
                UiUtils.showColoredMessageWithDuration(rootLayout, errMsg, messageColor, 4000);
                // The message is cut to at most 99 characters for the analytics parameter; a
                // 150-character message logs only its first 99.
                Analytics.logEventWithParams(Analytics.Event.Pay_Online_StepOne_NewErrorMsg, new Analytics.Params().putString(Analytics.EventParam.Err_Desc, errMsg.substring(0, Math.min(errMsg.length(), 99))));
                Logger.logError("BillDetailsActivity", e, "a new ChR error returned when bill payment. this error msg was shown directly to the user! check it and add it to the app if is possible! you can see all such errors in Desc parameter of Pay_Online_StepOne_NewErrorMsg event.");
            }
        } else {
            UiUtils.showColoredMessageWithDuration(rootLayout, "فرایند با خطا مواجه شد. لطفا مجددا تلاش فرمایید یا از درگاه آفلاین خرید بفرمایید.", messageColor, 4000);
            Logger.logError("BillDetailsActivity", e, "Couldn't connect to the ChR web service in order to pay Bill because of an error.");
        }
    }

    /**
     * Hides the button and form and shows the spinner while the charge runs. Exactly one of the
     * two subscribed callbacks restores the UI.
     */
    private void startOnlinePayment(String billId, String paymentId, String phoneNo) {
        //Preparing UI
        payButton.setVisibility(Button.GONE);
        payController.setRootVisibility(Button.GONE);
        progressIndicator.setVisibility(CircularProgressIndicator.VISIBLE);

        EasyCharge.billCharge(this, billId, paymentId, phoneNo)
                .subscribe(this::onOnlinePaymentSuccess,
                   this::onPaymentError);
    }

    private long parseAmount(){
        // Drops the last five characters and reads the rest as a number. Example: payment id
        // "1230012345" keeps "12300", which gives 12,300,000. A payment id of five or fewer
        // characters throws.
        String punish = paymentId.substring(0, paymentId.length() - 5);
        return 1000L * Long.parseLong(punish);
    }

    private void logPayEvent(String gateway) {
        // Any analytics failure is caught and logged, so it cannot interrupt the payment flow.
        try {
            Analytics.logEventWithParams(Analytics.Event.Bill_Khadamati_PayBtn_Click, new Analytics.Params().putString(Analytics.EventParam.Gateway, gateway));
        } catch (Exception e) {
            Logger.logError("BillDetailsActivity", e, "Couldn't log InternetP_BuyBtn_Click Event because of an error.");
        }
    }

}
