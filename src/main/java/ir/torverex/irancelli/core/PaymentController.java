/*
 * Runs a payment form in which the user picks one of three gateways (ONLINE, OFFLINE, SUPPORT)
 * from a chip group and then pays. The constructor only looks up views and stores settings, so
 * bindViews must be called afterwards to attach the chip listener, check the starting chip and,
 * when a Tracker session exists, wire the OTP button and the card-number store. Each chip change
 * updates selectedGateway, the card section, the hint and the OTP views, and pushes the gateway
 * into a PublishSubject. The OTP button hands the session's UssdCharge to sendPayment and starts a
 * 130-second cooldown whose start time is stored per card number in shared preferences. It also
 * listens for an SMS whose code fills the second-password field or the overlay. The static
 * startPayment sends an order down the online, USSD or confirm-then-dial path, depending on the
 * gateway.
 */
package ir.torverex.irancelli.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

import ir.torverex.irancelli.App;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.config.ActivityResultHandler;
import ir.torverex.irancelli.config.AppUtil;
import ir.torverex.irancelli.config.Logger;
import ir.torverex.irancelli.config.OtpRetriever;
import ir.torverex.irancelli.charges.BankRegistry;
import ir.torverex.irancelli.device.NetUtil;
import ir.torverex.irancelli.interfaces.ActivityLauncher;
import ir.torverex.irancelli.interfaces.Callback;
import ir.torverex.irancelli.disposable.SmsReaderSubscription;
import ir.torverex.irancelli.ui.UiUtils;
import ir.torverex.irancelli.model.BankInfo;
import ir.torverex.irancelli.model.ChargeOrder;
import ir.torverex.irancelli.errors.ServerException;

import java.nio.channels.NotYetConnectedException;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

public class PaymentController extends BasePaymentController {
    private final LinearLayout rootLayout;
    private final TextView hintText;
    private final Chip onlineChip;
    private final Chip offlineChip;
    private final Chip supportChip;
    private final ChipGroup gatewayChipGroup;
    private final boolean offlineEnabled;
    private final boolean supportEnabled;
    private final GatewayType initialGateway;
    /**
     * Starts as initialGateway and is overwritten by onGatewayChecked on every chip change.
     */
    private GatewayType selectedGateway;
    private final Tracker paymentSession;
    /**
     * Because it is a PublishSubject, a subscriber receives only the selections made after it
     * subscribes.
     */
    private final Subject<GatewayType> gatewaySubject;
    private final ActivityResultHandler chargeRequest;
    private OtpRetriever otpRetriever;
    private SmsReaderSubscription smsReaderSubscription;
    /**
     * True only when an SMS code was written into the overlay, so that clearOtpInput knows to
     * clear the overlay instead of the input field.
     */
    private boolean otpAutoFilled = false;
    /**
     * Null whenever no countdown is running, because cancelCountdown and onFinish both reset it.
     */
    private CountDownTimer otpCountDownTimer;
    /**
     * One count per chip. disableGateway lowers it once per chip it disables, and at 1 the chip
     * group is hidden.
     */
    private int remainingGateways = 3;

    public PaymentController(
            ViewGroup rootView,
            TimedCallbackActivity host,
            ActivityLauncher launcher,
            ActivityResultHandler request,
            boolean offlineEnabled,
            boolean ffmEnabled,
            boolean supportEnabled,
            GatewayType initialGateway,
            Tracker paymentSession
    ) {
        // ffmEnabled is passed only to the base class and is not kept here.
        super(rootView, host, launcher, offlineEnabled, ffmEnabled);

        this.rootLayout = rootView.findViewById(R.id.payment_root_layout);
        this.hintText = rootView.findViewById(R.id.hint_txtv);
        this.onlineChip = rootView.findViewById(R.id.online_gateway_chip);
        this.offlineChip = rootView.findViewById(R.id.offline_gateway_chip);
        this.supportChip = rootView.findViewById(R.id.support_gateway_chip);
        this.gatewayChipGroup = rootView.findViewById(R.id.gateway_chip_group);
        this.offlineEnabled = offlineEnabled;
        this.supportEnabled = supportEnabled;
        this.initialGateway = initialGateway;
        this.selectedGateway = initialGateway;
        this.paymentSession = paymentSession;
        // No chip listener is attached yet, so nothing is emitted until bindViews runs.
        this.gatewaySubject = PublishSubject.create();
        this.chargeRequest = request;
    }

    public static void startPayment(
            TimedCallbackActivity host,
            ViewGroup rootView,
            ChargeOrder order,
            GatewayType gateway,
            String newlyEnteredOtp,
            boolean showConfirm,
            SimpleFormTheme theme,
            Integer ussdRequestCode,
            ActivityLauncher launcher,
            ActivityResultHandler request,
            Callback onPurchaseStarted,
            Callback onPurchaseDone
    ) {
        // A null gateway makes this enum switch throw a NullPointerException.
        switch (gateway) {
            case ONLINE:
                // Only the ONLINE path runs onPurchaseStarted, and it does so before the charge is
                // subscribed.
                if (onPurchaseStarted != null)
                    onPurchaseStarted.invoke();
                // The success and error handlers both run onPurchaseDone before they report
                // anything.
                EasyCharge.charge(host, order)
                        .subscribe(
                                () -> onOnlineChargeSuccess(onPurchaseDone),
                                t -> onOnlineChargeError(onPurchaseDone, host, rootView, theme, t)
                        );
                break;
            case OFFLINE:
                // The confirm flag is not used for this gateway.
                new UssdCharge(order).charge(host, launcher, request, theme, ussdRequestCode, newlyEnteredOtp);
                break;
            default:
                // Reached by SUPPORT, the enum's remaining value. The dial step is wrapped in a
                // Callback so it can run at once or after the user confirms in the dialog.
                Callback c = () -> startOfflineTransaction(host, launcher, request, theme, order, ussdRequestCode);
                if (showConfirm) {
                    DialogLauncher.showGatewayDialog(host, launcher, request, theme, c);
                } else {
                    c.invoke();
                }
                break;
        }
    }

    public static void startPaymentWithDefaults(
            TimedCallbackActivity host,
            ViewGroup rootView,
            ChargeOrder order,
            GatewayType gateway,
            String newlyEnteredOtp,
            boolean showConfirm,
            Integer ussdRequestCode,
            ActivityLauncher launcher,
            ActivityResultHandler request,
            Callback onPurchaseStarted,
            Callback onPurchaseDone) {
        // Forwards every argument unchanged, except that the theme argument is whatever the
        // order's operator returns from getOperatorId.
        startPayment(host, rootView, order, gateway, newlyEnteredOtp, showConfirm,
                order.getOperator().getOperatorId(), ussdRequestCode, launcher, request, onPurchaseStarted, onPurchaseDone);
    }

    /**
     * Hides OTP-related views (OTP button and OTP layout if exists)
     */
    private void hideOtpViews() {
        // submitButton is hidden unconditionally, while secondPassLayout is null-checked because
        // some layouts do not have one.
        submitButton.setVisibility(View.GONE);
        if (secondPassLayout != null)
            secondPassLayout.setVisibility(View.GONE);
    }

    /**
     * Validates the OTP input and returns an error message if invalid, or null if valid.
     */
    private String validateOtp() {
        // OTP is valid if the OTP layout is not used or otp layout is not visible
        if (secondPassLayout == null || secondPassLayout.getVisibility() == View.GONE)
            return null;

        // Reached only when the OTP layout exists and is shown.
        String otp = secondPassInput.getText().toString();

        if (otp.isEmpty())
            return "لطفا رمز دوم را وارد نمایید.";

        // Accepts lengths 4 through 16 inclusive, so "123" is rejected and "12345" passes.
        if (otp.length() < 4 || otp.length() > 16)
            return "رمز دوم باید ۴ رقم یا بیشتر باشد.";

        return null;
    }

    private static void onOnlineChargeSuccess(Callback onPurchaseDone) {
        if (onPurchaseDone != null)
            onPurchaseDone.invoke();
        // Analytics is logged only after the caller's callback has run.
        Analytics.logEvent(Analytics.Event.Pay_Online_StepOne_Success);
    }

    private static void onOnlineChargeError(Callback onPurchaseDone, TimedCallbackActivity host, ViewGroup rootView, SimpleFormTheme theme, Throwable t) {
        if (onPurchaseDone != null)
            onPurchaseDone.invoke();

        // Without a connection, only ask the user to connect
        if (t instanceof NotYetConnectedException || !NetUtil.isNetworkConnected(host))
            UiUtils.showColoredMessage(rootView, "لطفا ابتدا به اینترنت متصل شوید.", theme);
        else if (t instanceof ServerException && t.getMessage() != null) {
            // Matches only when the server message contains both substrings. That case gets its
            // own message and its own analytics event.
            if (t.getMessage().contains("مستقیم") && t.getMessage().contains("دسترس")) {
                UiUtils.showColoredMessageWithDuration(rootView, "موقتا شارژ مستقیم در دسترس نیست، فعلا کارت شارژ تهیه کنید، یا درگاه آفلاین ۲ را نیز امتحان نمایید.", theme, 4000);
                Analytics.logEvent(Analytics.Event.Pay_Online_StepOne_DirectChargeShortage);
            } else {
                String errorMsg = t.getMessage();
                UiUtils.showColoredMessageWithDuration(rootView, errorMsg, theme, 4000);

                // For a 50-character message the logged text is the first 49 characters. For a
                // 200-character message it is the first 99.
                Analytics.logEventWithParams(Analytics.Event.Pay_Online_StepOne_NewErrorMsg,
                        new Analytics.Params().putString(Analytics.EventParam.Err_Desc,
                                errorMsg.substring(0, Math.min(errorMsg.length() - 1, 99))));

                Logger.logError("PaymentController", t, "a new ChR error returned when online charge buying. this error msg was shown directly to the user! check it and add it to the app if is possible! you can see all such errors in Desc parameter of Pay_Online_StepOne_NewErrorMsg event.");
            }
        } else {
            // Show a warning to the user so they know something went wrong.
            Analytics.logEvent(Analytics.Event.Pay_Online_StepOne_Failure);
            // Covers every error that is neither a connectivity failure nor a ServerException with
            // a message, including a ServerException whose message is null.
            UiUtils.showColoredMessageWithDuration(rootView, "فرایند با خطا مواجه شد. لطفا مجددا تلاش فرمایید یا از درگاه های آفلاین خرید بفرمایید.", theme, 4000);
            Logger.logError("PaymentController", t, "Couldn't connect to the ChR web service in order to buy charge because of an error.");
        }
    }

    /**
     * Starts the transaction through the support gateway with a copy of the order.
     */
    private static void startOfflineTransaction(TimedCallbackActivity host, ActivityLauncher launcher, ActivityResultHandler request, SimpleFormTheme theme, ChargeOrder order, Integer ussdRequestCode) {
        // The dial path receives a clone of the order, not the caller's instance.
        UssdHelper.dialOrRun(host, launcher, request, theme, order.clone(), ussdRequestCode);
    }

    /**
     * An SMS result has three outcomes: null logs the deny event, a "1#" prefix means no code was
     * found, and any other text is treated as the code itself.
     */
    private void onSmsReceived(String creditCardNumber, String smsTxt) {
        if (smsTxt == null)
            Analytics.logEvent(Analytics.Event.Pay_Puya_SMSReadDenyByUser);
        else if (smsTxt.startsWith("1#")) {
            // The bank is looked up only to label the analytics event and the log line.
            // substring(2) removes the "1#" prefix from the logged SMS.
            BankInfo bankInfo = BankRegistry.getInstance().getBank(creditCardNumber);
            Analytics.logEventWithParams(Analytics.Event.Pay_Puya_CantFindCode, new Analytics.Params().putString(Analytics.EventParam.Credit_Card_Bank, bankInfo.getRegion()));
            Logger.logInfo("PaymentController", "can't find the Puya code from sms. bank of credit card is: " + bankInfo.getRegion() + " and sms is: \n" + smsTxt.substring(2));
        } else {
            Analytics.logEvent(Analytics.Event.Pay_Puya_SMSReadSucceed);
            paymentSession.setMessage(smsTxt);
            // In overlay mode the code goes to the overlay and otpAutoFilled is set, so a later
            // clear empties the overlay. Otherwise it goes into the input field.
            if (App.isOverlayMode()) {
                AppUtil.setOverlayText(activity, smsTxt);
                otpAutoFilled = true;
            } else
                secondPassInput.setText(smsTxt);
        }
    }

    private static void onOtpListenError(Throwable throwable) {
        // A TimeoutException is dropped without logging, and every other error is logged.
        if (!(throwable instanceof TimeoutException))
            Logger.logError("PaymentController", throwable, "Could not listen for Puya OTP SMS because of an error.");
    }

    private void onGatewayChecked(ChipGroup g, int checkedId) {
        // The group reports its one checked id. Case order inside a switch does not change
        // matching, so the support chip still reaches its own case. Any id other than the online
        // and support chips takes the offline branch.
        switch (checkedId) {
            case R.id.online_gateway_chip:
                // The chained assignment sets both the local variable emitted below and the
                // selectedGateway field.
                GatewayType gateway = selectedGateway = GatewayType.ONLINE;
                // The online path hides the card section and the OTP views and shows the hint in
                // red.
                cardSection.setVisibility(View.GONE);
                hintText.setText("جهت پرداخت آنلاین نباید به VPN های خارجی متصل باشید.");
                hintText.setTextColor(activity.getResources().getColor(R.color.Red));
                hideOtpViews();
                gatewaySubject.onNext(gateway);

                break;
            default:
                gateway = selectedGateway = GatewayType.OFFLINE;
                cardSection.setVisibility(View.VISIBLE);
                hintText.setText("در صورت بروز خطا هنگام پرداخت، درگاه های دیگر را نیز امتحان کنید.");

                hintText.setTextColor(activity.getResources().getColor(R.color.Blue));
                // The OTP button appears only when offline payment is enabled and a session
                // exists. The second-password layout is also skipped in overlay mode.
                if (offlineEnabled && paymentSession != null) {
                    submitButton.setVisibility(View.VISIBLE);
                    if (!App.isOverlayMode())
                        secondPassLayout.setVisibility(View.VISIBLE);
                }
                gatewaySubject.onNext(gateway);
                break;
            // OTP views are always hidden here, and the card section follows the supportEnabled
            // value fixed at construction.
            case R.id.support_gateway_chip:
                gateway = selectedGateway = GatewayType.SUPPORT;
                hintText.setText("در صورت بروز خطا هنگام پرداخت، درگاه های دیگر را نیز امتحان کنید.");
                hintText.setTextColor(activity.getResources().getColor(R.color.Blue));
                hideOtpViews();
                if (supportEnabled)
                    cardSection.setVisibility(View.VISIBLE);
                else
                    cardSection.setVisibility(View.GONE);
                gatewaySubject.onNext(gateway);
        }
    }

    private void onOtpRequestClicked(View v) {
        // In airplane mode the method returns before touching the button or the session.
        if (AppUtil.isAirplaneModeOn(activity)) {
            UiUtils.showToast(activity, "لطفا حالت هواپیما را خاموش کنید.");
            return;
        }

        // Cancels any running countdown first, so the countdown started below is the only live
        // timer.
        resetOtpButton();

        // When getStatus returns null, only the button reset above takes effect. paymentSession
        // itself is non-null here, because bindViews attaches this listener only when a session
        // exists.
        UssdCharge charge = paymentSession.getStatus();
        if (charge != null) {
            // Disable the otp button for the cooldown period
            startOtpCountdown(130000);

            // Remember when the Puya request was sent for this card
            saveLastPuyaRequestTime(getCardNumber());
            // The session's settings are passed as the theme argument. The send happens after the
            // request time is saved, so the cooldown covers it.
            sendPayment(activity, charge, chargeRequest, launcher, paymentSession.getSettings());
            paymentSession.refresh();

            // Listen for the incoming Puya SMS
            if (!App.isOverlayMode())
                requestPuyaOtp(getCardNumber());
        }
    }

    private void onSessionChanged(String newSession) {
        // The emitted value is not read. Clearing also stops any pending SMS listening, and the
        // cooldown is then re-checked for the card number returned by getCardNumber.
        clearOtpInput();

        checkOtpCooldown();
    }

    private void requestPuyaOtp(String creditCardNumber) {
        // Release the previous retriever, if any
        if (otpRetriever != null)
            otpRetriever.stopListening();

        // Wait for an incoming sms that contains the Puya code
        smsReaderSubscription = new SmsReaderSubscription((otpRetriever = new OtpRetriever(activity, chargeRequest, launcher, "(?is)(?:رمز|code|puya|pooya|pass|رمزپویا|پویا|کد)[^آ-یa-zA-Z].*?(\\d{5,10})"))
                .retrieveOtp()
                .subscribe(
                        str -> onSmsReceived(creditCardNumber, str),
                        PaymentController::onOtpListenError
                ));
    }

    /**
     * Returns the timestamp (milliseconds since epoch) of the last time a Puya request was sent
     * for a specified credit card number. Returns 0 if no timestamp is stored.
     *
     * @param creditCardNumber The credit card number used as the key for the timestamp.
     * @return The timestamp of the most recent Puya request, or 0 if not found.
     */
    private long getLastPuyaRequestTime(String creditCardNumber) {
        // Reads the value that saveLastPuyaRequestTime stores under the same preference file and
        // card-number key.
        return activity.getSharedPreferences("LastPuyaReqTimeRepo", Context.MODE_PRIVATE).getLong(creditCardNumber, 0);
    }

    /**
     * Checks whether the OTP cooldown period has passed for the current credit card.
     * If the cooldown has expired, resets the OTP button UI.
     * If still in cooldown, cancels any previous countdown and starts a new one
     * with the remaining time.
     */
    private void checkOtpCooldown() {
        long lastRequestTime = getLastPuyaRequestTime(getCardNumber());
        // abs keeps elapsed non-negative if the stored time is ahead of the clock. With the
        // default of 0, elapsed is the whole epoch time, far past the cooldown.
        long elapsed = Math.abs(System.currentTimeMillis() - lastRequestTime);

        // Exactly 130000 ms goes to the else branch. A request saved 30000 ms ago gives a 100000
        // ms countdown that first shows "100".
        if (elapsed > 130_000) // If 130 seconds have passed
            resetOtpButton();
        else {
            cancelCountdown();
            startOtpCountdown(130_000 - elapsed);
        }
    }

    public void resetOtpButton() {
        // Stops any live timer so that it cannot later overwrite the restored label.
        cancelCountdown();
        submitButton.setEnabled(true);
        submitButton.setText("رمز پویا");
    }

    private void startOtpCountdown(long millis) {
        submitButton.setEnabled(false);
        // The label shows whole seconds, truncated, so 130000 shows "130". Locale.US keeps the
        // digits ASCII.
        submitButton.setText(String.format(Locale.US, "%d", millis / 1000));

        // This does not cancel an earlier timer itself. Callers run resetOtpButton or
        // cancelCountdown first, and the field is kept so that cancelCountdown can stop this one.
        otpCountDownTimer = new CountDownTimer(millis, 1000) {
            public void onTick(long millisUntilFinished) {
                submitButton.setText(String.format(Locale.US, "%d", millisUntilFinished / 1000));
            }

            public void onFinish() {
                // The field is cleared before resetOtpButton, so cancelCountdown there does
                // nothing on the finished timer.
                otpCountDownTimer = null;
                resetOtpButton();
            }
        }.start();
    }

    private void cancelCountdown() {
        if (otpCountDownTimer != null) {
            otpCountDownTimer.cancel();
            otpCountDownTimer = null;
        }
    }

    private void saveLastPuyaRequestTime(String creditCardNumber) {
        // Keyed by card number. SharedPreferences.apply writes to disk asynchronously.
        activity
                .getSharedPreferences("LastPuyaReqTimeRepo", Context.MODE_PRIVATE)
                .edit()
                .putLong(creditCardNumber, System.currentTimeMillis())
                .apply();
    }

    @SuppressLint("SetTextI18n")
    public void bindViews() {
        super.bindListeners();
        super.registerResultHandlers(chargeRequest);

        // The listener is attached before any chip is checked, so the checks below run
        // onGatewayChecked and set up the views and selectedGateway.
        gatewayChipGroup.setOnCheckedChangeListener(this::onGatewayChecked);

        // Online is checked first in every case. For OFFLINE or SUPPORT the listener then fires a
        // second time, so a subscriber already present would see ONLINE before the real starting
        // gateway.
        onlineChip.setChecked(true);
        switch (initialGateway) {
            case ONLINE:
                onlineChip.setChecked(true);
                break;
            case OFFLINE:
                offlineChip.setChecked(true);
                break;
            case SUPPORT:
                supportChip.setChecked(true);
                break;
            default:
                break;
        }

        if (paymentSession != null) {
            // The OTP click handler and the card-number subscription are both bound only when a
            // session exists.
            submitButton.setOnClickListener(this::onOtpRequestClicked);
            // The card number store is observed only with a session, matching the OTP button
            // binding above.
            getNumberStore().subscribe(this::onSessionChanged);
        }
    }

    public String getValidationError(boolean isOtpValidationNeeded) {
        // The card number is checked only while the card section is visible. If it is valid, or
        // the section is hidden, the flag decides whether validateOtp runs.
        if (this.isHintVisible() && !super.isCardNumberValid())
            return "شماره کارت بانکی صحیح نمی باشد، لطفا آن را اصلاح یا کامل نمایید.";
        else if (isOtpValidationNeeded)
            return validateOtp();

        return null;
    }

    /**
     * Clears the OTP input field.
     */
    public void clearOtpInput() {
        // Listening stops first, so a code that arrives later is not written into the cleared
        // field.
        cancelPendingOtp();
        // In overlay mode without an auto-filled code, nothing is cleared.
        if (otpAutoFilled) {
            AppUtil.setOverlayText(activity, "");
            otpAutoFilled = false;
        } else if (!App.isOverlayMode())
            secondPassInput.setText("");
    }

    public void disableGateway(GatewayType gateway) {
        switch (gateway) {
            case ONLINE:
                // The isEnabled guard counts each chip only once. A support chip already disabled
                // through setSupportEnabled(false) is skipped and does not lower the count.
                if (onlineChip.isEnabled()) {
                    onlineChip.setEnabled(false);
                    onlineChip.setVisibility(View.GONE);
                    remainingGateways -= 1;
                }
                break;
            case OFFLINE:
                if (offlineChip.isEnabled()) {
                    offlineChip.setEnabled(false);
                    offlineChip.setVisibility(View.GONE);
                    remainingGateways -= 1;
                }
                break;
            case SUPPORT:
                if (supportChip.isEnabled()) {
                    supportChip.setEnabled(false);
                    supportChip.setVisibility(View.GONE);
                    remainingGateways -= 1;
                }
        }
        // For example, disabling ONLINE and then OFFLINE takes the count from 3 to 2 to 1, which
        // hides the chip group and its hint.
        if (remainingGateways == 1) {
            rootLayout.findViewById(R.id.gateway_chip_group).setVisibility(View.GONE);
            rootLayout.findViewById(R.id.gateway_hint_txtv).setVisibility(View.GONE);
        }
    }

    public String getOtpText() {
        // Returns null when the layout has no second-password input.
        return secondPassInput != null ? secondPassInput.getText().toString() : null;
    }

    public enum GatewayType {
        ONLINE,
        OFFLINE,
        SUPPORT
    }

    public void applyColors(SimpleFormTheme theme) {
        super.applyTheme(theme);

        // A ColorStateList uses the first state set that matches, and the empty set matches
        // everything. Enabled checked or selected chips get the accent background, and every other
        // state gets the theme background.
        ColorStateList bgColorStateList = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
                new int[]{android.R.attr.state_enabled, android.R.attr.state_selected},
                new int[]{}
        }, new int[]{
                theme.getAccentColor(),
                theme.getAccentColor(),
                theme.getBackgroundColor()
        });

        // Stroke: every enabled chip gets the accent, checked or not, and disabled chips get gray.
        ColorStateList strokeColorStateList = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
                new int[]{android.R.attr.state_enabled, android.R.attr.state_selected},
                new int[]{android.R.attr.state_enabled},
                new int[]{}
        }, new int[]{
                theme.getAccentColor(),
                theme.getAccentColor(),
                theme.getAccentColor(),
                ContextCompat.getColor(activity, R.color.Gray)
        });

        // Text: enabled checked or selected chips use the theme text color, other enabled chips
        // use text_dark, and disabled chips use gray.
        ColorStateList textColorStateList = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
                new int[]{android.R.attr.state_enabled, android.R.attr.state_selected},
                new int[]{android.R.attr.state_enabled},
                new int[]{}
        }, new int[]{
                theme.getTextColor(),
                theme.getTextColor(),
                ContextCompat.getColor(activity, R.color.text_dark),
                ContextCompat.getColor(activity, R.color.Gray)
        });

        onlineChip.setChipBackgroundColor(bgColorStateList);
        supportChip.setChipBackgroundColor(bgColorStateList);
        offlineChip.setChipBackgroundColor(bgColorStateList);
        onlineChip.setChipStrokeColor(strokeColorStateList);
        supportChip.setChipStrokeColor(strokeColorStateList);
        offlineChip.setChipStrokeColor(strokeColorStateList);
        onlineChip.setTextColor(textColorStateList);
        supportChip.setTextColor(textColorStateList);
        offlineChip.setTextColor(textColorStateList);
    }

    public void setSupportEnabled(boolean supportEnabled) {
        // Selection moves to offline before the support chip is disabled, so a disabled chip is
        // not left checked. This runs the offline branch of onGatewayChecked. The supportEnabled
        // field and remainingGateways are not changed.
        if (!supportEnabled && supportChip.isChecked())
            offlineChip.setChecked(true);
        supportChip.setEnabled(supportEnabled);
    }

    public void cancelPendingOtp() {
        // Both references are nulled, so repeated calls do nothing.
        if (otpRetriever != null) {
            otpRetriever.stopListening();
            otpRetriever = null;
        }

        if (smsReaderSubscription != null) {
            smsReaderSubscription.dispose();
            smsReaderSubscription = null;
        }
    }

    public static void sendPayment(TimedCallbackActivity host, UssdCharge charge, ActivityResultHandler request, ActivityLauncher launcher, SimpleFormTheme theme) {
        // R.color.Dark is passed as an extra color resource id.
        charge.chargeWithDefaultSuffix(host, launcher, request, theme, R.color.Dark);
    }

    public String getValidationErrorOrNull() {
        // Always includes OTP validation.
        return getValidationError(true);
    }

    public Observable<GatewayType> getGatewaySubject() {
        // Exposed as an Observable. A subscriber added after bindViews misses the starting
        // selection.
        return gatewaySubject;
    }

    public GatewayType getSelectedGateway() {
        return this.selectedGateway;
    }

    public boolean isHintVisible() {
        // Reports whether cardSection is VISIBLE. INVISIBLE and GONE both give false.
        return this.cardSection.getVisibility() == View.VISIBLE;
    }

    public void clearOtp() {
        clearOtpInput();
    }

    public void setRootVisibility(int visible) {
        // Expects a View visibility constant such as View.VISIBLE or View.GONE.
        this.rootLayout.setVisibility(visible);
    }
}
