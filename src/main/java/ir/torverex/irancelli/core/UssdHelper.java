/*
 * Turns a ChargeOrder into a USSD dial on a TimedCallbackActivity. dialOrRun goes through
 * dialIfAllowed, which runs its callback at once when a language is set and otherwise passes it to
 * the language dialog. That callback reaches handleUssdRequest, which builds the code and
 * registers the charge result handler. It then dials with the "*789*6667" prefix, passing a send
 * callback that logs an analytics event. When the timed wait ends, it shows the charge dialog with
 * the true or false outcome.
 */
package ir.torverex.irancelli.core;

import ir.torverex.irancelli.activities.dialogs.RaMUssdLangSetterSDialog;
import ir.torverex.irancelli.config.ActivityResultHandler;
import ir.torverex.irancelli.interfaces.ActivityLauncher;
import ir.torverex.irancelli.interfaces.Callback;
import ir.torverex.irancelli.interfaces.Provider;
import ir.torverex.irancelli.model.ChargeOrder;

public class UssdHelper {
    /**
     * Opens the charge dialog for the order's type, with callResult carrying the timed-wait
     * outcome from TimedCallbackActivity.
     */
    private static void runUssd(final TimedCallbackActivity activity, final ChargeOrder order,
                                final SimpleFormTheme theme, final String code,
                                final ActivityLauncher launcher, Boolean callResult) {
        ChargeResultHandler.showChargeDialog(activity, order.getType(), false, theme,
                code, false, callResult, launcher);
    }

    // call it only after language is set.
    public static void handleUssdRequest(final TimedCallbackActivity activity, final ActivityLauncher launcher,
                                         final ActivityResultHandler resultHandler, final SimpleFormTheme theme,
                                         final ChargeOrder order, final Integer requestId) {
        final String code = order.buildUssdCode();

        // Registered before dialing, with the same code and requestId that the dial uses.
        ChargeResultHandler.registerResultHandler(resultHandler, launcher, order, false, code, requestId);

        // There is no onConfirm here, but because onResult is given, sendUssdCode still wraps the
        // null onConfirm so the timed wait starts.
        dialUssdAsync(activity, code, requestId, null, new Callback() {
            @Override
            public void invoke() {
                logBuyingCalled();
            }
        }, new Provider<Boolean>() {
            @Override
            public void accept(Boolean callResult) {
                runUssd(activity, order, theme, code, launcher, callResult);
            }
        });
    }

    public static void dialIfAllowed(final TimedCallbackActivity activity, ActivityLauncher launcher,
                                     ActivityResultHandler resultHandler, SimpleFormTheme theme,
                                     final Callback callback) {
        // The callback runs directly only when a language is already set; otherwise it is handed
        // to the dialog's start method.
        if (!AppSettings.getLanguageSet())
            RaMUssdLangSetterSDialog.start(activity, launcher, theme, resultHandler, true, callback);
        else
            callback.invoke();
    }

    public static void dialOrRun(final TimedCallbackActivity activity, ActivityLauncher launcher,
                                 ActivityResultHandler resultHandler, final SimpleFormTheme theme,
                                 final ChargeOrder order, final Integer requestId) {
        dialIfAllowed(activity, launcher, resultHandler, theme, new Callback() {
            @Override
            public void invoke() {
                runAfterCheck(activity, launcher, resultHandler, theme, order, requestId);
            }
        });
    }

    private static void runAfterCheck(TimedCallbackActivity activity, ActivityLauncher launcher,
                                      ActivityResultHandler resultHandler, SimpleFormTheme theme,
                                      ChargeOrder order, Integer requestId) {
        handleUssdRequest(activity, launcher, resultHandler, theme, order, requestId);
    }

    private static void logBuyingCalled() {
        Analytics.logEvent(Analytics.Event.Sharj_BuyingUssdCalled);
    }

    /**
     * Uses the same prefix as dialUssdAsync but passes no callbacks, so no timed wait or result
     * dialog follows.
     */
    public static void dialUssd(TimedCallbackActivity activity, String ussdCode, Integer requestCode) {
        activity.sendUssdWithId("*789*6667" + ussdCode, requestCode);
    }

    public static void dialUssdAsync(TimedCallbackActivity activity, String ussdCode, Integer requestCode,
                                     Callback onConfirm, Callback onSend, Provider<Boolean> onResult) {
        activity.sendUssdCode("*789*6667" + ussdCode, requestCode, onConfirm, onSend, onResult);
    }
}
