/*
 * Shows one internet pack, decoded from a JSON intent extra, and lets the user buy it for a phone
 * number through one of three paths: online through EasyCharge, offline through a USSD charge
 * request, or a support gateway dialog. onCreate decodes the pack, takes the operator, SIM type
 * and theme from it, fills the views, then builds the phone input and payment controllers that the
 * pay flow later reads. The pay button validates input and then routes by the selected gateway.
 * The online path hides the controls and shows a spinner until its success or error callback
 * brings them back. The lifecycle methods store the phone number in preferences under a key per
 * operator and SIM type, and store card state between start and stop.
 */
package ir.torverex.irancelli.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.snackbar.Snackbar;

import ir.torverex.irancelli.App;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.config.Logger;
import ir.torverex.irancelli.config.NumberFormatter;
import ir.torverex.irancelli.config.SimOperators;
import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.core.DialogLauncher;
import ir.torverex.irancelli.core.EasyCharge;
import ir.torverex.irancelli.core.PaymentController;
import ir.torverex.irancelli.core.PhoneNoInputController;
import ir.torverex.irancelli.core.SimpleFormTheme;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.core.Tracker;
import ir.torverex.irancelli.core.UssdCharge;
import ir.torverex.irancelli.device.NetUtil;
import ir.torverex.irancelli.model.InternetPack;
import ir.torverex.irancelli.errors.ServerException;
import ir.torverex.irancelli.ui.UiUtils;

import java.io.IOException;
import java.nio.channels.NotYetConnectedException;

public class InternetPackDetailsActivity extends TimedCallbackActivity implements Tracker {

    /**
     * Assigned once in onCreate from the intent JSON; every later method assumes it is non-null,
     * since onCreate finishes the activity when decoding fails.
     */
    private InternetPack chrPack;
    private SimpleFormTheme theme;
    /**
     * Copied from the pack in onCreate along with simType; together they pick the phone input
     * theme and form the preferences key for the saved phone number.
     */
    private InternetPack.Operator operator;
    private InternetPack.SimType simType;
    private TextView packSubtitle;
    private TextView phoneSubtitle;
    private PhoneNoInputController phoneNoInput;
    private PaymentController payController;
    private Button payButton;
    private Button helpButton;
    private LinearLayout buttonsLayout;
    private CircularProgressIndicator progressIndicator;
    /**
     * Set in onDestroy so that online purchase callbacks arriving after the activity is gone
     * return before touching any views.
     */
    private boolean destroyed = false;
    private ScrollView rootScroll;

    /**
     * Runs in onCreate before payController exists, so the null check skips it there; onCreate
     * calls applyColors itself once the controller is built.
     */
    @SuppressLint("RestrictedApi")
    private void applyTheme() {
        rootScroll.setBackgroundResource(theme.getBackgroundColorRes());
        phoneSubtitle.setBackgroundResource(theme.getFormHeaderColorRes());
        packSubtitle.setBackgroundResource(theme.getFormHeaderColorRes());
        phoneSubtitle.setTextColor(theme.getTextColor());
        packSubtitle.setTextColor(theme.getTextColor());
        payButton.setTextColor(theme.getTextColor());
        helpButton.setTextColor(theme.getTextColor());
        progressIndicator.setIndicatorColor(theme.getPrimaryDarkColor());
        //Apply border color and padding for primary Button Views
        int pad = payButton.getPaddingBottom();
        // The left padding is used for both horizontal sides of both buttons.
        int padH = payButton.getPaddingLeft();
        payButton.setBackground(theme.getButtonDrawable());
        payButton.setPadding(padH, pad, padH, pad);
        helpButton.setBackground(theme.getButtonDrawable());
        helpButton.setPadding(padH, pad, padH, pad);
        if (payController != null) payController.applyColors(theme);
    }

    /**
     * Maps the pack's operator to a phone input theme, starting from IRANCELL; for example mtn
     * with TdLte gives IRANCELLTDLTE, mtn with any other SIM type stays IRANCELL, and operators
     * not listed also keep IRANCELL.
     */
    private void setupPhoneInput() {
        LinearLayout phoneLay = findViewById(R.id.phone_no_input_include);
        SimOperators.Operator phoneNoTheme = SimOperators.Operator.IRANCELL;
        switch (operator) {
            case mtn -> {
                if (simType == InternetPack.SimType.TdLte) phoneNoTheme = SimOperators.Operator.IRANCELLTDLTE;
            }
            case mci -> phoneNoTheme = SimOperators.Operator.HAMRAHAVAL;
            case rtl -> phoneNoTheme = SimOperators.Operator.RIGHTEL;
        }
        phoneNoInput = new PhoneNoInputController(phoneLay, this, 0, true,
                true, phoneNoTheme, theme, this::startActivityForResult);
    }

    /**
     * An empty volume hides the whole row. Otherwise the text is built as volume, unit and an
     * optional note in parentheses, e.g. volume "5" with note "2-8" gives "5 <unit> (2-8)"; an
     * empty note drops the parentheses.
     */
    private void bindPackRow(String volume, String note, ConstraintLayout layout, TextView text, String unit) {
        if (!volume.isEmpty()) {
            layout.setVisibility(View.VISIBLE);
            text.setText(volume + " " + unit + (!note.isEmpty() ? " (" + note + ")" : ""));
        } else layout.setVisibility(View.GONE);
    }

    /**
     * Reverses what payOnline hid and shows the help button again only for prices under 10000, the
     * same rule onCreate applies; then logs the buy click with gateway "Online".
     */
    private void onPaymentSuccess() {
        if (destroyed) return;
        buttonsLayout.setVisibility(View.VISIBLE);
        if (chrPack.getPriceValue() < 10000) helpButton.setVisibility(View.VISIBLE);
        payController.setRootVisibility(View.VISIBLE);
        progressIndicator.setVisibility(View.GONE);
        logBuyClick("Online");
    }

    /**
     * Brings the controls back the same way as a success, then picks a message: a connection
     * message if the error is NotYetConnectedException or the device has no network; the server's
     * own text for a ServerException that carries a message; otherwise a generic failure message.
     */
    private void onPaymentError(Throwable throwable) {
        if (destroyed) return;
        payController.setRootVisibility(View.VISIBLE);
        buttonsLayout.setVisibility(View.VISIBLE);
        if (chrPack.getPriceValue() < 10000) helpButton.setVisibility(View.VISIBLE);
        progressIndicator.setVisibility(View.GONE);
        if (throwable instanceof NotYetConnectedException || !NetUtil.isNetworkConnected(App.getContext()))
            UiUtils.showColoredMessage(rootScroll, "لطفا ابتدا به اینترنت متصل شوید.", theme);
        else {
            if (throwable instanceof ServerException && throwable.getMessage() != null) {
                String msg = throwable.getMessage();
                UiUtils.showColoredMessageWithDuration(rootScroll, msg, theme, 4000);
                Analytics.logEventWithParams(Analytics.Event.Pay_Online_StepOne_NewErrorMsg,
                        new Analytics.Params().putString(Analytics.EventParam.Err_Desc, msg.substring(0, Math.min(msg.length(), 99))));
                Logger.logError("InternetPackDetails", throwable, "a new ChR error returned when online internet pack buying. " +
                        "this error msg was shown directly to the user! check it and add it to the app if is possible! you can see all such errors in Desc parameter of Pay_Online_StepOne_NewErrorMsg event.");
            } else {
                UiUtils.showColoredMessageWithDuration(rootScroll, "فرایند با خطا مواجه شد. لطفا مجددا تلاش فرمایید یا از درگاه های آفلاین خرید بفرمایید.", theme, 4000);
                Logger.logError("InternetPackDetails", throwable, "Couldn't connect to the ChR web service in order to buy internet pack because of an error.");
            }
        }
    }

    /**
     * Validates without checking the OTP and returns the charge request only when the phone and
     * payment fields pass; on failure validateInput has already shown the error and null is
     * returned.
     */
    @Override
    public UssdCharge getStatus() {
        return validateInput(false) ? buildPaymentRequest() : null;
    }

    /**
     * Combines the pack's USSD code, the normalized phone number and the card digits entered in
     * the payment controller.
     */
    private UssdCharge buildPaymentRequest() {
        return new UssdCharge(UssdCharge.ChargeType.InternetPack, chrPack.getUssdCode(), phoneNoInput.getNormalizedPhoneNo(),
                payController.getCardNumberDigits());
    }

    /**
     * Does no validation itself; onClick_PayBtn validates with the OTP check before calling it.
     * The OTP text comes from the payment controller.
     */
    private void payOffline() {
        buildPaymentRequest().charge(this, this::startActivityForResult, resultHandler, theme, R.color.Dark, payController.getOtpText());
        logBuyClick("Offline");
    }

    /**
     * Hides the buttons, help button and payment form and shows the spinner, so the user cannot
     * start a second purchase; onPaymentSuccess and onPaymentError undo this.
     */
    private void payOnline() {
        buttonsLayout.setVisibility(View.GONE);
        helpButton.setVisibility(View.GONE);
        payController.setRootVisibility(View.GONE);
        progressIndicator.setVisibility(View.VISIBLE);

        EasyCharge.internetPack(this, chrPack.getId(), phoneNoInput.getNormalizedPhoneNo())
                .subscribe(this::onPaymentSuccess, this::onPaymentError);
    }

    /**
     * Opens the offline-gateway dialog for internet packs and logs the click with gateway
     * "Support".
     */
    private void openSupport() {
        DialogLauncher.showBuyInternetOfflineGateway(this, this::startActivityForResult, theme);
        logBuyClick("Support");
    }

    /**
     * The SIM type parameter joins the carrier name and the SIM type name with an underscore, e.g.
     * carrier X with TdLte gives "X_TdLte"; the price is sent twice, as Value and as the pack
     * price. Any exception is caught and logged, so an analytics failure never stops a purchase
     * path.
     */
    private void logBuyClick(String gateway) {
        try {
            String operator = chrPack.getOperatorKind().getCarrier().name();
            Analytics.logEventWithParams(Analytics.Event.InternetP_BuyBtn_Click,
                    new Analytics.Params().putString(Analytics.EventParam.InternetP_Buy_Operator, operator)
                            .putString(Analytics.EventParam.InternetP_Buy_SimType, operator + "_" + chrPack.getSimTypeKind().name())
                            .putString(Analytics.EventParam.InternetP_Buy_Category, chrPack.getCategory())
                            .putDouble(Analytics.EventParam.Value, chrPack.getPriceValue())
                            .putDouble(Analytics.EventParam.InternetP_Buy_Price, chrPack.getPriceValue())
                            .putString(Analytics.EventParam.Gateway, gateway));
        } catch (Exception e) {
            Logger.logError("InternetPackDetails", e, "Couldn't log InternetP_BuyBtn_Click Event because of an error.");
        }
    }

    /**
     * Hides the keyboard, then checks the phone number and then the payment fields; a non-null
     * string from either check is an error message that is shown, and the method returns false at
     * the first one. checkOtp is passed through, so getStatus checks less than the pay button
     * does.
     */
    public boolean validateInput(boolean checkOtp) {
        UiUtils.hideKeyboard(this, rootScroll);
        String phError = phoneNoInput.getFormattedPhoneNo();
        if (phError != null) {
            UiUtils.showColoredMessage(rootScroll, phError, theme);
            return false;
        }
        String otpError = payController.getValidationError(checkOtp);
        if (otpError != null) {
            UiUtils.showColoredMessage(rootScroll, otpError, theme);
            return false;
        }
        return true;
    }

    /**
     * The message argument is not used. In clipboard OTP mode a 7-second snackbar tells the user
     * to paste the copied code; otherwise a 1.7-second note says the code was received and filled
     * in.
     */
    @Override
    public void setMessage(String message) {
        if (App.isClipboardOtpMode()) {
            Snackbar snackbar = Snackbar.make(rootScroll, "رمز پویا در حافظه کپی شد، کلید پرداخت را بزنید سپس رمز را جای\u200cگذاری(Paste) کنید.", 7000);
            snackbar.setAction("باشه", view -> dismissSnackbar(snackbar, view));
            snackbar.setActionTextColor(theme.getHintBackgroundColor());
            snackbar.getView().setBackgroundColor(theme.getPrimaryDarkColor());
            snackbar.show();
        } else
            UiUtils.showColoredMessageWithDuration(rootScroll, "رمز پویا دریافت و جای\u200cگذاری شد.", theme, 1700);
    }

    /**
     * Only records an analytics event for a request for a one-time password.
     */
    @Override
    public void refresh() {
        Analytics.logEvent(Analytics.Event.InternetP_ReqPuyaPass);
    }

    /**
     * Opens the gateway help dialog for the pack's carrier, passing its theme and the carrier
     * itself.
     */
    public void onClick_HelpBtn(View view) {
        DialogLauncher.showPackGatewayHelp(this, this::startActivityForResult, operator.getCarrier().getOperatorId(),
                operator.getCarrier());
        Analytics.logEvent(Analytics.Event.InternetP_Help);
    }

    /**
     * Validates with the OTP check and cancels any pending OTP before paying. ONLINE and OFFLINE
     * go to their paths, and any other gateway value opens the support dialog.
     */
    @SuppressLint("RtlHardcoded")
    public void onClick_PayBtn(View _view) {
        if (validateInput(true)) {
            payController.cancelPendingOtp();
            PaymentController.GatewayType gw = payController.getSelectedGateway();
            if (gw == PaymentController.GatewayType.ONLINE) payOnline();
            else if (gw == PaymentController.GatewayType.OFFLINE) payOffline();
            else openSupport();
        }
    }

    /**
     * Order matters: the pack must be decoded first because the theme comes from its carrier, and
     * setTheme must run before setContentView for the style to take effect. A missing extra or a
     * failed decode shows a toast, finishes the activity and returns before any view is set up.
     */
    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("ChRInternetPackJsonStr"))
            try {
                chrPack = App.getObjectMapper().readValue(intent.getStringExtra("ChRInternetPackJsonStr"), InternetPack.class);
            } catch (IOException e) {
                Logger.logError("InternetPackDetails", e, "there is some problem in deserialize json string to ChrInternetPack ");
                UiUtils.showToast(this,
                        "برنامه قادر به نمایش بسته مورد نظر نمی\u200cباشد، لطفا بسته دیگری را انتخاب کنید.");
                finish();
                return;
            }
        else {
            Logger.logWarning("InternetPackDetails", "intent extra with 'CHR_INTERNET_PACK_JSON_STRING_EXTRA' id is null");
            UiUtils.showToast(this,
                    "برنامه قادر به نمایش بسته مورد نظر نمی\u200cباشد، لطفا بسته دیگری را انتخاب کنید.");
            finish();
            return;
        }
        operator = chrPack.getOperatorKind();
        simType = chrPack.getSimTypeKind();
        theme = operator.getCarrier().getOperatorId();
        setTheme(theme.getStyleRes()); //dynamically change activity theme
        setContentView(R.layout.activity_internet_pack_details);
        //Views
        ConstraintLayout nightVolLayout = findViewById(R.id.night_vol_lay);
        ConstraintLayout normalVolLayout = findViewById(R.id.normal_vol_lay);
        ConstraintLayout captionVolLayout = findViewById(R.id.caption_vol_lay);
        payButton = findViewById(R.id.pay_btn);
        helpButton = findViewById(R.id.help_btn);
        TextView title = findViewById(R.id.title_txtv);
        TextView simType = findViewById(R.id.sim_type_txtv);
        TextView duration = findViewById(R.id.pack_duration_txt);
        TextView normalVolume = findViewById(R.id.pack_normal_vol_txt);
        TextView nightVolume = findViewById(R.id.pack_night_vol_txt);
        TextView caption = findViewById(R.id.product_name_txtv);
        TextView priceTxt = findViewById(R.id.pack_price_txt);
        TextView taxTxt = findViewById(R.id.pack_tax_txt);
        TextView totalPrice = findViewById(R.id.pack_total_price_txt);
        packSubtitle = findViewById(R.id.pack_det_subtitle_txt);
        phoneSubtitle = findViewById(R.id.phone_number_subtitle_txt);
        rootScroll = findViewById(R.id.internet_pack_details_root_layout);
        buttonsLayout = findViewById(R.id.buttons_layout);
        progressIndicator = findViewById(R.id.circle_progress);
        // The phone input is built before its listeners are set and before the TD-LTE hint is
        // applied.
        setupPhoneInput();
        applyTheme();
        phoneNoInput.setupListeners();
        if (chrPack.getSimTypeKind() == InternetPack.SimType.TdLte) {
            phoneSubtitle.setText("شماره TD-LTE");
            phoneNoInput.setPhoneHint("شماره TD-LTE");
        }
        title.setText("بسته اینترنت " + chrPack.getOperatorKind().getPersianName());
        simType.setText(chrPack.getSimTypeKind().getShortName());
        duration.setText(chrPack.getDuration());
        String ValidUnit = chrPack.getVolumeUnitKind().getPersianName();
        // Day and night rows share one unit, and either row is hidden when its volume is empty.
        bindPackRow(chrPack.getDayVolume(), chrPack.getDayUsageRange(), normalVolLayout, normalVolume, ValidUnit);
        bindPackRow(chrPack.getNightVolume(), chrPack.getNightUsageRange(), nightVolLayout, nightVolume, ValidUnit);
        if (!chrPack.getOther().isEmpty()) {
            captionVolLayout.setVisibility(View.VISIBLE);
            caption.setText(chrPack.getOther());
        } else captionVolLayout.setVisibility(View.GONE);
        priceTxt.setText(NumberFormatter.formatNumber(chrPack.getBasePrice()) + " تومان");
        taxTxt.setText(NumberFormatter.formatNumber(chrPack.getTaxAmount()) + " تومان");
        totalPrice.setText(NumberFormatter.formatNumber(chrPack.getPriceValue()) + " تومان");
        // The help button is hidden from a price of 10000 up: 9500 keeps it, 10000 hides it.
        if (chrPack.getPriceValue() >= 10000) helpButton.setVisibility(View.GONE);
        // The phone input's permission request is registered with resultHandler before the payment
        // controller is created.
        resultHandler.register(phoneNoInput.buildPermissionRequest());
        // Built last, after all views exist, with OFFLINE passed as its gateway argument;
        // bindViews must come before applyColors.
        payController = new PaymentController(rootScroll, this, this::startActivityForResult, resultHandler, true, true, false, PaymentController.GatewayType.OFFLINE, this);
        payController.bindViews();
        payController.applyColors(theme);
    }

    /**
     * The null check covers an onCreate that finished early, before the payment controller was
     * built.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (payController != null) payController.cancelPendingOtp();
    }

    /**
     * Stores the phone number under a key per operator and SIM type, e.g. mtn with TdLte gives
     * "InternetPackDetails_PhoneNo_mtn_TdLte", so each combination remembers its own number.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        phoneNoInput.saveState("InternetPackDetails_PhoneNo_" + operator.name() + "_" + simType.name(), editor);
        editor.apply();
    }

    /**
     * Reads back the same key that onPause writes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        phoneNoInput.restoreState("InternetPackDetails_PhoneNo_" + operator.name() + "_" + simType.name(), prefs, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The saved card is restored while the activity is started and saved again in onStop.
        payController.restoreSavedCard();
    }

    /**
     * The counterpart of restoreSavedCard in onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        payController.saveCardState();
    }

    /**
     * Action handler for the setMessage snackbar; it closes the snackbar.
     */
    private static void dismissSnackbar(Snackbar snackbar, View view) {
        snackbar.dismiss();
    }

    /**
     * Returns the theme chosen from the pack's carrier in onCreate.
     */
    @Override
    public SimpleFormTheme getSettings() {
        return theme;
    }
}
