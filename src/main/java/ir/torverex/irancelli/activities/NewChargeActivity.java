/*
 * Charge purchase screen themed for the operator named in the launching intent. The charge inputs
 * live in a NewChargeFragment, and the card, gateway and one-time password inputs live in a
 * PaymentController; buildCharge combines both into a ChargeOrder. The buy button validates the
 * order, blocks gateways other than ONLINE in airplane mode, logs the purchase and hands the order
 * to PaymentController with callbacks that show and hide a progress indicator. As a Tracker it
 * supplies the current order, reports a received password and returns the theme.
 */
package ir.torverex.irancelli.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.snackbar.Snackbar;

import ir.torverex.irancelli.App;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.interfaces.Callback;
import ir.torverex.irancelli.config.AppUtil;
import ir.torverex.irancelli.core.PaymentController;
import ir.torverex.irancelli.core.SimpleFormTheme;
import ir.torverex.irancelli.core.Tracker;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.core.UssdCharge;
import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.model.ChargeOrder;
import ir.torverex.irancelli.model.Operator2;
import ir.torverex.irancelli.fragments2.BaseChargeFragment;
import ir.torverex.irancelli.fragments2.NewChargeFragment;
import ir.torverex.irancelli.ui.UiUtils;

import java.util.Calendar;

public class NewChargeActivity extends TimedCallbackActivity implements Tracker {

    private SimpleFormTheme theme;
    private Button okButton;
    private TextView titleView;
    private ScrollView scrollView;
    private FrameLayout operatorContainer;
    private PaymentController paymentController;
    private CircularProgressIndicator progressIndicator;

    /**
     * Set only in onDestroy and never reset.
     */
    private boolean destroyed = false;

    /**
     * The buy button and payment form are hidden while the indicator shows, so the button cannot
     * be pressed again while a payment runs.
     */
    private void showLoading() {
        okButton.setVisibility(View.GONE);
        paymentController.setRootVisibility(View.GONE);
        progressIndicator.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        // the payment may finish after the activity is gone
        if (destroyed)
            return;

        okButton.setVisibility(View.VISIBLE);
        paymentController.setRootVisibility(View.VISIBLE);
        progressIndicator.setVisibility(View.GONE);
    }

    private void submitCharge() {
        ChargeOrder charge = buildCharge(true);
        // A null order means buildCharge found invalid input, and the purchase stops there.
        if (charge == null)
            return;

        // Only gateways other than ONLINE are blocked in airplane mode; an ONLINE payment goes
        // ahead.
        if (paymentController.getSelectedGateway() != PaymentController.GatewayType.ONLINE && AppUtil.isAirplaneModeOn(this)) {
            UiUtils.showColoredMessage(scrollView, "لطفا حالت هواپیما را خاموش کنید.", theme);
            return;
        }

        Analytics.Params eventParams = new Analytics.Params()
                .putString(Analytics.EventParam.Gateway, paymentController.getSelectedGateway().name());
        Analytics.logEventWithParams(Analytics.Event.Sharj_BuyBtn_Click, eventParams);

        paymentController.resetOtpButton();

        // Passes the selected gateway, the typed one-time password, and showLoading and
        // hideLoading as start and end callbacks; results of activities it launches come back
        // through resultHandler.
        PaymentController.startPaymentWithDefaults(this, scrollView, charge, paymentController.getSelectedGateway(),
                paymentController.getOtpText(), true, R.color.Dark, this::startActivityForResult, resultHandler,
                this::showLoading, this::hideLoading);
    }

    @Override
    public UssdCharge getStatus() {
        // Built with showErrors false because this is a status query rather than a button press;
        // null means the inputs are not valid yet.
        ChargeOrder chargeOrder = buildCharge(false);
        if (chargeOrder == null)
            return null;

        return new UssdCharge(chargeOrder);
    }

    @Override
    public void setMessage(String message) {
        // The message argument is not shown. In clipboard mode a 7000 ms snackbar says the
        // password was copied and should be pasted after pressing pay, with an action that only
        // dismisses it; otherwise a 1700 ms colored note says it was received and filled in.
        if(App.isClipboardOtpMode()) {
            final Snackbar snackbar = Snackbar.make(scrollView, "رمز پویا در حافظه کپی شد، کلید پرداخت را بزنید سپس رمز را جای\u200cگذاری(Paste) کنید.", 7000);
            snackbar.setAction("باشه", v -> dismissSnackbar(snackbar, v));
            snackbar.setActionTextColor(theme.getRibbonColor());
            snackbar.getView().setBackgroundColor(theme.getPrimaryDarkColor());
            snackbar.show();
        } else {
            UiUtils.showColoredMessageWithDuration(scrollView, "رمز پویا دریافت و جای\u200cگذاری شد.", theme, 1700);
        }
    }

    public void onClick_BuyBtn(View v) {
        // Moving focus to the scroll view first takes it off any input field before the form is
        // read.
        scrollView.requestFocus();
        submitCharge();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing or unknown "Operator" extra makes valueOf throw, so callers must pass an
        // Operator2 constant name.
        final Operator2 operator = Operator2.valueOf(getIntent().getStringExtra("Operator"));
        theme = operator.getOperatorId();

        // The style is applied before super.onCreate and setContentView so the inflated views pick
        // it up.
        setTheme(theme.getStyleRes());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_charge);
        scrollView = findViewById(R.id.main_layout);
        titleView = findViewById(R.id.new_sharj_title_txt);
        okButton = findViewById(R.id.ok_btn);
        progressIndicator = findViewById(R.id.circle_progress);
        operatorContainer = findViewById(R.id.new_sharj_operator_fragment);
        operatorContainer.setVisibility(View.VISIBLE);

        // The fragment calls this back when its amount changes; see reloadOperator.
        final Callback callback = this::reloadOperator;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.new_sharj_operator_fragment, new NewChargeFragment(operator, callback))
                .commit();

        // Starts with the OFFLINE gateway selected; bindViews runs after setContentView, once
        // scrollView exists.
        paymentController = new PaymentController(scrollView, this, this::startActivityForResult, resultHandler,
                true, true, true, PaymentController.GatewayType.OFFLINE, this);
        paymentController.bindViews();

        // applyOperator uses paymentController and the looked-up views, so it runs last.
        applyOperator(operator);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        paymentController.clearOtp();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restores the card state that onStop saved, so a card typed in before leaving the screen
        // comes back.
        paymentController.restoreSavedCard();
    }

    @Override
    protected void onStop() {
        super.onStop();
        paymentController.saveCardState();
    }

    /**
     * Only the title uses the operator; the colors come from the theme chosen in onCreate.
     */
    @SuppressLint("SetTextI18n")
    public void applyOperator(Operator2 operator) {
        titleView.setText("خرید شارژ " + operator.getDisplayName());
        scrollView.setBackgroundResource(theme.getBackgroundColorRes());
        okButton.setTextColor(theme.getTextColor());
        okButton.setBackgroundResource(theme.getButtonDrawableRes());
        paymentController.applyColors(theme);
        progressIndicator.setIndicatorColor(theme.getPrimaryDarkColor());
    }

    public ChargeOrder buildCharge(boolean showErrors) {
        // The container must hold a BaseChargeFragment; onCreate puts a NewChargeFragment there.
        BaseChargeFragment fragment = (BaseChargeFragment) getSupportFragmentManager().findFragmentById(R.id.new_sharj_operator_fragment);

        if (!fragment.validateInput())
            return null;

        // showErrors is only passed on; any error text returned is shown either way.
        final String paymentError = paymentController.getValidationError(showErrors);
        if (paymentError != null) {
            UiUtils.showColoredMessage(scrollView, paymentError, theme);
            return null;
        }

        ChargeOrder chargeOrder = fragment.buildRequest();
        // The order is stamped with the current time each time it is built.
        chargeOrder.setDate(Calendar.getInstance().getTime());
        // The card number digits are attached only for gateways other than ONLINE.
        if (paymentController.getSelectedGateway() != PaymentController.GatewayType.ONLINE)
            chargeOrder.setBankCardId(paymentController.getCardNumberDigits());

        return chargeOrder;
    }

    /**
     * Called by the operator fragment when the amount changes, so an OTP entered for the old
     * amount is cleared.
     */
    private void reloadOperator() {
        paymentController.clearOtpInput();
    }

    private static void dismissSnackbar(Snackbar snackbar, View v) {
        snackbar.dismiss();
    }

    @Override
    public void refresh() {
        // Only logs an analytics event.
        Analytics.logEvent(Analytics.Event.Sharj_ReqPuyaPass);
    }

    @Override
    public SimpleFormTheme getSettings() {
        return theme;
    }

}
