/*
 * Turns the result of the charge confirmation dialog into follow-up actions and analytics.
 * showChargeDialog builds the dialog intent and starts it with request code 230, either at once or
 * after 700 ms. registerResultHandler registers a callback under that same code 230. The callback,
 * handleChargeResult, branches on the result code to log analytics, open the failure screen, store
 * the order in history, or resend the USSD code. isChRMode picks the gateway type reported in
 * analytics and the way the USSD code is resent.
 */
package ir.torverex.irancelli.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import ir.torverex.irancelli.activities.UnsuccessfulChargeActivity;
import ir.torverex.irancelli.activities.dialogs.ChargeSuccessDialog;
import ir.torverex.irancelli.charges.BankRegistry;
import ir.torverex.irancelli.charges.ChargeRepository;
import ir.torverex.irancelli.config.ActivityResultHandler;
import ir.torverex.irancelli.config.Logger;
import ir.torverex.irancelli.model.ChargeOrder;
import ir.torverex.irancelli.interfaces.ActivityLauncher;

public class ChargeResultHandler {
    /**
     * Logs a charge event whose parameters come from the order. The value string is parsed as a
     * long; if it is not numeric, the exception is logged and the value is reported as 0, so a
     * value of "abc" still produces an event with price 0.
     */
    private static void showChargeSuccess(ChargeOrder order, boolean isChRMode) {
        Analytics.Params builder = new Analytics.Params();
        String bankCardId = order.getBankCardId();
        long chargeValue;
        try {
            chargeValue = Long.parseLong(order.getValue());
        } catch (NumberFormatException e) {
            Logger.logException("ChargeSuccess", e);
            chargeValue = 0;
        }
        // The gateway parameter is OFFLINE when isChRMode is true and SUPPORT otherwise. The bank
        // region is looked up from the order's bank card id.
        builder.putString(Analytics.EventParam.Sharj_Operator, order.getOperator().name())
                .putString(Analytics.EventParam.Sharj_Type, order.getType().name())
                .putString(Analytics.EventParam.Sharj_Bank, BankRegistry.getInstance().getBank(bankCardId).getRegion())
                .putString(Analytics.EventParam.Sharj_PriceCat, Analytics.priceCategory(chargeValue))
                .putDouble(Analytics.EventParam.Sharj_Value, (double) chargeValue)
                .putString(Analytics.EventParam.Gateway, (isChRMode ? PaymentController.GatewayType.OFFLINE : PaymentController.GatewayType.SUPPORT).name());
        Analytics.logEventWithParams(Analytics.Event.Sharj_Success_Cancel, builder);
    }

    /**
     * Logs the order against the gateway chosen by isChRMode, then clears its bank card id before
     * adding it to history, so the stored order carries no card id.
     */
    private static void retryCharge(Context context, ChargeOrder order, boolean isChRMode) {
        Analytics.logCharge(order, (isChRMode ? PaymentController.GatewayType.OFFLINE : PaymentController.GatewayType.SUPPORT));
        order.setBankCardId(null);
        ChargeRepository.addToHistory(context, order);
    }

    public static void registerResultHandler(ActivityResultHandler resultHandler, ActivityLauncher activityLauncher,
                                             ChargeOrder order, boolean isChRMode, String ussdCode, Integer payloadSerial) {
        // The lambda captures the order, mode, launcher, USSD code and serial, so a later result
        // is handled with the values given when it was registered.
        resultHandler.register(new ActivityResultHandler.ResultRequest(230,
                (context, resultCode, data) ->
                        handleChargeResult(order, isChRMode, activityLauncher, ussdCode, payloadSerial, context, resultCode, data)));
    }

    private static void handleChargeResult(ChargeOrder order, boolean isChRMode, ActivityLauncher activityLauncher,
                                           String ussdCode, Integer payloadSerial, TimedCallbackActivity context, Integer resultCode, Intent data) {
        // A null order leaves nothing to report, so every result code is ignored.
        if (order == null)
            return;
        // Code 2 opens the failure screen and also logs the same success-event parameters that
        // codes -1 and 0 log. Code 1 goes to retryCharge instead. Codes -1 and 0 are the Android
        // RESULT_OK and RESULT_CANCELED values.
        if (resultCode == 2) {
            showUnsuccessfulCharge(context, isChRMode, activityLauncher);
            showChargeSuccess(order, isChRMode);
            Analytics.logEvent(Analytics.Event.Sharj_Success_ErrBtn);
        } else if (resultCode == -1) {
            showChargeSuccess(order, isChRMode);
            Analytics.logEvent(Analytics.Event.Sharj_Success_No);
        } else if (resultCode == 1) {
            retryCharge(context, order, isChRMode);
            Analytics.logEvent(Analytics.Event.Sharj_Success_Yes);
        } else if (resultCode == 0) {
            showChargeSuccess(order, isChRMode);
        } else if (resultCode == 3) {
            // Code 3 resends the USSD code: in isChRMode through the activity's own sendUssdCode,
            // otherwise through UssdHelper. Both paths log the same event in their callback. Any
            // code not listed here does nothing.
            if (isChRMode) {
                context.sendUssdCode(ussdCode, payloadSerial, null,
                        ChargeResultHandler::enterCopiedPuyaNow, null);
            } else {
                UssdHelper.dialUssdAsync(context, ussdCode, payloadSerial, null,
                        ChargeResultHandler::enterCopiedPuyaLater, null);
            }
        }
    }

    private static void enterCopiedPuyaNow() {
        Analytics.logEvent(Analytics.Event.Sharj_Success_EnterCopiedPuya);
    }

    private static void enterCopiedPuyaLater() {
        Analytics.logEvent(Analytics.Event.Sharj_Success_EnterCopiedPuya);
    }

    public static void showChargeDialog(Context context, ChargeOrder.ChargeType type,
                                        boolean isChRMode, SimpleFormTheme theme,
                                        String ussdCode, boolean secondPassAttached, boolean immediate,
                                        ActivityLauncher activityLauncher) {
        Intent showDialogIntent = new Intent(context, ChargeSuccessDialog.class);
        showDialogIntent.putExtra("ircTheme", theme.name());
        showDialogIntent.putExtra("USSD", ussdCode);
        showDialogIntent.putExtra("IsChRMode", isChRMode);
        showDialogIntent.putExtra("SecondPassAttached", secondPassAttached);
        // Charge cards and isChRMode share one pair of question texts, picked by
        // secondPassAttached. Every other charge type gets a third text.
        if (type == ChargeOrder.ChargeType.Charge_Card || isChRMode) {
            if (secondPassAttached) {
                showDialogIntent.putExtra("QuestionText", "اگر پیام موفقیت خرید را مشاهده کردید کلید 'بله' را بزنید، در غیر این صورت کلید 'رفع خطا' یا 'خیر' را بفشارید.");
            } else {
                showDialogIntent.putExtra("QuestionText", "اگر رمز پویا درخواست کرده اید، پس از دریافت پیامک، کلید 'ورود رمز پویا' بفشارید و رمز را وارد نمایید.\n\nاگر پس از ورود رمز دوم، پیام موفقیت خرید را مشاهده کردید کلید 'بله' را بزنید، در غیر این صورت کلید 'رفع خطا' را بفشارید.");
            }
        } else {
            showDialogIntent.putExtra("QuestionText", "اگر رمز پویا درخواست کرده اید، کلید 'ورود رمز پویا' بفشارید و رمز را وارد نمایید.\n\nاگر پس از ورود رمز، پیام \"درخواست شما ثبت گردید\" را مشاهده کردید، کلید 'بله' را بزنید، در غیر این صورت کلید 'رفع خطا' را بفشارید.");
        }
        // When not immediate, the launch is posted 700 ms later on a Handler bound to the calling
        // thread's Looper. This must therefore be called from a thread that has one, such as the
        // main thread.
        if (immediate)
            activityLauncher.startForResult(showDialogIntent, 230);
        else
            new Handler().postDelayed(() -> launchIntent(activityLauncher, showDialogIntent), 700);
    }

    private static void launchIntent(ActivityLauncher activityLauncher, Intent intent) {
        activityLauncher.startForResult(intent, 230);
    }

    /**
     * Started with request code 240, not the dialog's 230, and carries isChRMode as an extra.
     */
    private static void showUnsuccessfulCharge(Context context, boolean isChRMode, ActivityLauncher activityLauncher) {
        Intent simpleFormIntent = new Intent(context, UnsuccessfulChargeActivity.class);
        simpleFormIntent.putExtra("IsChRMode", isChRMode);
        activityLauncher.startForResult(simpleFormIntent, 240);
    }
}
