/*
 * Collects a phone number and a bill amount and validates them together with the payment gateway
 * and bank card held by PaymentController, then starts payment through
 * PaymentController.startPayment. onCreateView creates the helpers in a fixed order: first
 * PhoneNoInputController, then an ActivityResultHandler registered with its permission request,
 * then the PaymentController, which receives that handler and this fragment as its Tracker.
 * Pressing pay runs startPayment, which calls buildBillRequest, which calls validateInput; any
 * failure shows a themed message and stops the chain. Lifecycle callbacks save and restore the
 * phone number, restore the saved card, and cancel or clear the one-time password.
 */
package ir.torverex.irancelli.fragments2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.snackbar.Snackbar;

import ir.torverex.irancelli.App;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.config.ActivityResultHandler;
import ir.torverex.irancelli.config.AppUtil;
import ir.torverex.irancelli.config.Logger;
import ir.torverex.irancelli.config.SimOperators;
import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.core.AppSettings;
import ir.torverex.irancelli.core.PaymentController;
import ir.torverex.irancelli.core.PhoneNoInputController;
import ir.torverex.irancelli.core.SimpleFormTheme;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.core.Tracker;
import ir.torverex.irancelli.core.UssdCharge;
import ir.torverex.irancelli.ui.PhoneTextWatcher;
import ir.torverex.irancelli.ui.UiUtils;
import ir.torverex.irancelli.model.ChargeOrder;
import ir.torverex.irancelli.model.Operator2;

import java.util.Calendar;

public class IrancellBillFragment extends Fragment implements Tracker {

    /**
     * Set in onCreateView from getActivity and used by every later callback and check in this
     * fragment.
     */
    private TimedCallbackActivity hostActivity;
    /**
     * Receives each result forwarded from onActivityResult. It is shared by the phone input, the
     * payment controller and each payment started here.
     */
    private ActivityResultHandler paymentResultHandler;

    private PhoneNoInputController phoneNoHelper;
    private EditText amountInput;

    private ScrollView scrollRoot;
    private Button payButton;
    private CircularProgressIndicator progressIndicator;

    private PaymentController payController;

    /**
     * A fixed theme that colours every message, the snackbar and the progress indicator;
     * getSettings returns it.
     */
    private final SimpleFormTheme themeColor = SimpleFormTheme.Orange;
    /**
     * Set in onDestroy so that a later hideProgress, passed to payment code as its end callback,
     * leaves the views untouched.
     */
    private boolean destroyed = false;

    /**
     * Passed to startPayment as the start callback: it hides the pay button and the card section
     * and shows the spinner until hideProgress reverses this.
     */
    private void showProgress() {
        payButton.setVisibility(View.GONE);
        payController.setRootVisibility(View.GONE);
        progressIndicator.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        if (destroyed)
            return;

        payButton.setVisibility(View.VISIBLE);
        payController.setRootVisibility(View.VISIBLE);
        progressIndicator.setVisibility(View.GONE);
    }

    private void startPayment() {
        ChargeOrder request = buildBillRequest(true);

        if (request == null)
            return;

        // The airplane-mode check depends on the fast charge gateway from AppSettings, not on the
        // gateway selected in this form; when that setting is ONLINE, the check is skipped.
        if (AppSettings.getFastChargeGateway() != PaymentController.GatewayType.ONLINE && AppUtil.isAirplaneModeOn(hostActivity)) {
            UiUtils.showColoredMessage(scrollRoot, "لطفا حالت هواپیما را خاموش کنید.", themeColor);
            return;
        }
        // Any pending one-time password wait is cancelled before a new payment starts.
        payController.cancelPendingOtp();

        PaymentController.startPayment(hostActivity, scrollRoot, request, payController.getSelectedGateway(), payController.getOtpText(), true, themeColor, R.color.Dark, this::startActivityForResult, paymentResultHandler, this::showProgress, this::hideProgress);

        // The same params, holding the selected gateway's enum name, go with both events, so each
        // attempt that passes validation is counted under the general event and the bill event.
        Analytics.Params params = new Analytics.Params().putString(Analytics.EventParam.Gateway, payController.getSelectedGateway().name());
        Analytics.logEventWithParams(Analytics.Event.Sharj_BuyBtn_Click, params);
        Analytics.logEventWithParams(Analytics.Event.Bill_Irc_PayBtn_Click, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        payController.clearOtp();
    }

    /**
     * Saves the phone number under a fixed key in the activity's private preferences; onResume
     * restores it from the same key.
     */
    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = hostActivity.getPreferences(Context.MODE_PRIVATE).edit();
        phoneNoHelper.saveState("irancellBillPhoneNo", editor);
        editor.apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences pref = hostActivity.getPreferences(Context.MODE_PRIVATE);
        // A failure to restore the saved phone number is logged and swallowed, so a bad stored
        // value cannot stop the fragment from resuming.
        try {
            phoneNoHelper.restoreState("irancellBillPhoneNo", pref, null);
        } catch (Exception e) {
            Logger.logException("IrancellBillFragment", e);
        }
    }

    /**
     * The saved bank card is restored in onStart; SMS listening for a one-time password stops in
     * onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        payController.restoreSavedCard();
    }

    @Override
    public void onStop() {
        super.onStop();
        payController.cancelPendingOtp();
    }

    /**
     * The checks run in a fixed order: phone, empty amount, parse, minimum, maximum, gateway
     * limit, then card and gateway. They stop at the first failure, show its message in the theme
     * colour and return false. The keyboard is hidden first in every case.
     */
    public boolean validateInput(boolean showErrors) {
        UiUtils.hideKeyboard(hostActivity, scrollRoot);
        String msg = phoneNoHelper.getFormattedPhoneNo();
        // A non-null result from getFormattedPhoneNo is treated as the phone number's error
        // message.
        if (msg != null) {
            UiUtils.showColoredMessage(scrollRoot, msg, themeColor);
            return false;
        }

        String chrgStr = amountInput.getText().toString().trim();

        if (chrgStr.isEmpty()) {
            UiUtils.showColoredMessage(scrollRoot, "لطفا مبلغ قبض را وارد کنید.", themeColor);
            return false;
        }

        int chrg;

        try {
            // Commas are removed before parsing, so "1,200,000" becomes 1200000. Text that is
            // still not an integer, or that is beyond int range, lands in the catch.
            chrg = Integer.parseInt(chrgStr.replace(",", ""));
        } catch (Exception e) {
            UiUtils.showColoredMessage(scrollRoot, "مبلغ وارد شده اشتباه می‌باشد.", themeColor);
            return false;
        }

        // The accepted range is 10000 to 2500000, with both ends included.
        if (chrg < 10000) {
            UiUtils.showColoredMessage(scrollRoot, "مبلغ نباید کمتر از ۱۰,۰۰۰ ریال باشد.", themeColor);
            return false;
        }

        if (chrg > 2_500_000) {
            UiUtils.showColoredMessage(scrollRoot, "مبلغ نباید بیش از ۲,۵۰۰,۰۰۰ ریال باشد. مبالغ بالاتر را طی چند مرحله پرداخت نمایید.", themeColor);
            return false;
        }

        // Amounts above 1000000 pass only with the SUPPORT gateway. For example, 1200000 with
        // OFFLINE is rejected here, while 1000000 itself is allowed on any gateway.
        if (chrg > 1_000_000 && payController.getSelectedGateway() != PaymentController.GatewayType.SUPPORT) {
            UiUtils.showColoredMessage(scrollRoot, "برای مبالغ بالاتر از ۱۰۰ هزار تومان لطفا فقط از درگاه آفلاین ۲ استفاده نمایید.", themeColor);
            return false;
        }

        // showErrors reaches only this call; the phone and amount checks above show their messages
        // either way.
        msg = payController.getValidationError(showErrors);

        if (msg != null) {
            UiUtils.showColoredMessage(scrollRoot, msg, themeColor);
            return false;
        }

        return true;
    }

    /**
     * Returns null whenever validateInput fails, so callers must check for null. Otherwise the
     * order holds the normalized phone number and the amount text with its commas removed.
     */
    public ChargeOrder buildBillRequest(boolean showErrors) {

        if (!validateInput(showErrors))
            return null;

        // The SUPPORT gateway makes the order a Direct_Bill; every other gateway gives
        // Direct_Normal.
        ChargeOrder request = new ChargeOrder(
                Operator2.Irancell,
                phoneNoHelper.getNormalizedPhoneNo(),
                payController.getSelectedGateway() == PaymentController.GatewayType.SUPPORT ? ChargeOrder.ChargeType.Direct_Bill : ChargeOrder.ChargeType.Direct_Normal,
                amountInput.getText().toString().replace(",", ""));

        // Stamps the order with the device's current time.
        request.setDate(Calendar.getInstance().getTime());

        // The bank card number is stored on the order only for gateways that are not ONLINE.
        if (payController.getSelectedGateway() != PaymentController.GatewayType.ONLINE)
            request.setBankCardId(payController.getCardNumberDigits());

        return request;
    }

    /**
     * Builds the request with showErrors false and wraps it in a UssdCharge, or returns null when
     * validation fails.
     */
    @Override
    public UssdCharge getStatus() {
        ChargeOrder request = buildBillRequest(false);
        return request != null ? new UssdCharge(request) : null;
    }

    @Override
    public void setMessage(String password) {
        // In clipboard OTP mode, a 7000 ms snackbar tells the user to press pay and then paste the
        // copied password; its action only dismisses it. Otherwise a 1700 ms themed message
        // reports that the password was received and filled in.
        if (App.isClipboardOtpMode()) {
            Snackbar snackbar = Snackbar.make(scrollRoot, "رمز پویا در حافظه کپی شد، کلید پرداخت را بزنید سپس رمز را جای‌گذاری(Paste) کنید.", 7000);
            snackbar.setAction("باشه", v -> dismissSnackbar(snackbar, v));
            snackbar.setActionTextColor(themeColor.getRibbonColor());
            snackbar.getView().setBackgroundColor(themeColor.getPrimaryDarkColor());
            snackbar.show();
        } else
            UiUtils.showColoredMessageWithDuration(scrollRoot, "رمز پویا دریافت و جای‌گذاری شد.", themeColor, 1700);
    }

    /**
     * Focus moves to the card section, away from the input fields, before startPayment builds and
     * checks the request.
     */
    public void onClick_PayBtn(View v) {
        payController.focusSection();
        startPayment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes on to paymentResultHandler, so the flows started through this
        // fragment's startActivityForResult receive their answers there.
        super.onActivityResult(requestCode, resultCode, data);
        paymentResultHandler.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bill_irancell, container, false);

        hostActivity = (TimedCallbackActivity) getActivity();

        amountInput = rootView.findViewById(R.id.editText);
        scrollRoot = rootView.findViewById(R.id.ghabz_irancell_root_layout);
        payButton = rootView.findViewById(R.id.pay_btn);
        progressIndicator = rootView.findViewById(R.id.circle_progress);
        // The spinner takes the theme's primary dark colour, the same colour used for the snackbar
        // background.
        progressIndicator.setIndicatorColor(themeColor.getPrimaryDarkColor());

        phoneNoHelper = new PhoneNoInputController(scrollRoot, hostActivity, 0, true, true,
                SimOperators.Operator.IRANCELL, themeColor, this::startActivityForResult
        );
        phoneNoHelper.setupListeners();

        // A PhoneTextWatcher is attached to the amount field; validateInput and buildBillRequest
        // strip commas from its text before using it.
        amountInput.addTextChangedListener(new PhoneTextWatcher(amountInput));

        // Clears the entered OTP whenever the amount changes
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // payController is created further down in onCreateView; this callback runs only
                // on later edits, by which time it exists.
                payController.clearOtpInput();
            }
        });

        rootView.findViewById(R.id.pay_btn).setOnClickListener(this::onClick_PayBtn);

        // The handler is registered with the phone helper's permission request. It must exist
        // before the PaymentController, which takes it as an argument.
        paymentResultHandler = new ActivityResultHandler(hostActivity).register(phoneNoHelper.buildPermissionRequest());
        // The gateway starts as OFFLINE. This fragment is passed as the Tracker, through which the
        // controller can reach the overridden getStatus, setMessage, refresh and getSettings.
        payController = new PaymentController(scrollRoot, hostActivity, this::startActivityForResult, paymentResultHandler, true, true, true, PaymentController.GatewayType.OFFLINE, this);
        // bindViews runs only after construction, and everything it needs from this fragment is
        // already set by then.
        payController.bindViews();

        return rootView;
    }

    private static void dismissSnackbar(Snackbar snackbar, View v) {
        snackbar.dismiss();
    }

    /**
     * Logs only an analytics event; no form state is reloaded.
     */
    @Override
    public void refresh() {
        Analytics.logEvent(Analytics.Event.Sharj_ReqPuyaPass);
    }

    @Override
    public SimpleFormTheme getSettings() {
        return themeColor;
    }

}
