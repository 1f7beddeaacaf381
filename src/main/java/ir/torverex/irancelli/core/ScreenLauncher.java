/*
 * Static entry points that open app screens. Three methods open SimpleTabbedActivity with a title,
 * a theme name, parallel arrays of tab titles and fragment class names, a tab mode and sometimes a
 * start tab. Features that need the user's phone number go through startPhoneNoFlowOrCallback:
 * with no stored number for the operator it registers a result handler under request code 3503 and
 * launches UserPhoneNoActivity, running the continuation only on a positive result; otherwise the
 * continuation runs at once.
 */
package ir.torverex.irancelli.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import ir.torverex.irancelli.activities.FastChargeConfigActivity;
import ir.torverex.irancelli.activities.NewChargeActivity;
import ir.torverex.irancelli.activities.UserPhoneNoActivity;
import ir.torverex.irancelli.config.ActivityResultHandler;
import ir.torverex.irancelli.config.AppUtil;
import ir.torverex.irancelli.fragments2.EncourageTenTimesFragment;
import ir.torverex.irancelli.fragments2.EncourageSharedPacksFragment;
import ir.torverex.irancelli.fragments2.BoomPacksFragment;
import ir.torverex.irancelli.fragments2.CallPacksFragment;
import ir.torverex.irancelli.fragments2.IrancellBillFragment;
import ir.torverex.irancelli.fragments2.PishvazMsgFragment;
import ir.torverex.irancelli.fragments2.PishvazMusicFragment;
import ir.torverex.irancelli.fragments2.ServiceBillFragment;
import ir.torverex.irancelli.fragments2.VisitCardFragment;
import ir.torverex.irancelli.interfaces.Callback;
import ir.torverex.irancelli.callbacks.IntentLauncher;
import ir.torverex.irancelli.interfaces.ActivityLauncher;
import ir.torverex.irancelli.model.Operator2;
import ir.torverex.irancelli.misc.ui.SimpleTabbedActivity;

public class ScreenLauncher {

    /**
     * The operator is passed by its enum name so the receiving screen can turn it back into a
     * constant.
     */
    private static void startNewCharge(Context context, IntentLauncher starter, Operator2 operator) {
        Intent intent = new Intent(context, NewChargeActivity.class);
        intent.putExtra("Operator", operator.name());
        starter.start(intent);
    }

    public static void openIncentivePackages(Activity host) {
        Intent i = new Intent(host, SimpleTabbedActivity.class);
        i.putExtra("Title", "بسته های تشویقی");
        i.putExtra("IrcTheme", SimpleFormTheme.Blue.name());
        i.putExtra("TabTitles", new String[]{"چند کاربره", "بوم و بوم+", "مکالمه", "ده برابری"});
        // Must have the same length and order as TabTitles, since title i labels fragment i.
        i.putExtra("TabFrags", new String[]{EncourageSharedPacksFragment.class.getName(), BoomPacksFragment.class.getName(),
                CallPacksFragment.class.getName(), EncourageTenTimesFragment.class.getName()});
        i.putExtra("TabMode", 0);
        host.startActivity(i);
    }

    public static void openPrepaidTabs(Activity host, int index) {
        Intent i = new Intent(host, SimpleTabbedActivity.class);
        i.putExtra("Title", "پرداخت قبض");
        i.putExtra("IrcTheme", SimpleFormTheme.Orange.name());
        i.putExtra("TabTitles", new String[]{"قبض دائمی ایرانسل", "قبوض خدماتی"});
        i.putExtra("TabFrags", new String[]{IrancellBillFragment.class.getName(), ServiceBillFragment.class.getName()});
        i.putExtra("TabMode", 1);
        // Picks the tab to open; following the arrays above, 0 is the Irancell bill and 1 the
        // service bill.
        i.putExtra("CurrTabIndex", index);
        host.startActivity(i);
    }

    public static void openRingbackServices(Activity host) {
        Intent i = new Intent(host, SimpleTabbedActivity.class);
        i.putExtra("Title", "سرویس های پیشواز");
        i.putExtra("IrcTheme", SimpleFormTheme.Yellow.name());
        i.putExtra("TabTitles", new String[]{"کارت ویزیت", "پیام پیشواز", "آهنگ پیشواز"});
        i.putExtra("TabFrags", new String[]{VisitCardFragment.class.getName(), PishvazMsgFragment.class.getName(),
                PishvazMusicFragment.class.getName()});
        i.putExtra("TabMode", 1);
        host.startActivity(i);
    }

    /**
     * Starts UserPhoneNoActivity to get the user's phone No
     *
     * @param callback A callback to be called if the phone no. is fetched successfully
     */
    public static void startUserPhoneNoFlow(Context context, ActivityResultHandler arHandler, ActivityLauncher starter,
                                            Operator2 op, Callback callback) {
        // Register intent callback from UserPhoneNoActivity
        arHandler.register(new ActivityResultHandler.ResultRequest(3503,
                (w, req, result) -> onUserPhoneNoResult(callback, w, req, result)));

        // Ask for the user phone number
        Intent intent = new Intent(context, UserPhoneNoActivity.class);
        intent.putExtra("Operator", op.name());
        // The request code must match the 3503 registered above, so the result reaches
        // onUserPhoneNoResult.
        starter.startForResult(intent, 3503);
    }

    public static void startPhoneNoFlowOrCallback(Context context, ActivityResultHandler arHandler, ActivityLauncher starter,
                                                  Operator2 op, Callback callback) {
        // With a stored number and a null callback, nothing happens.
        if (AppSettings.hasNoPhoneNo(op))
            startUserPhoneNoFlow(context, arHandler, starter, op, callback);
        else if (callback != null)
            callback.invoke();
    }

    private static void runNewChargeStart(Context ctx, IntentLauncher starter, Operator2 op) {
        startNewCharge(ctx, starter, op);
    }

    private static void startFastChargeConfig(Context ctx) {
        AppUtil.openActivity(ctx, FastChargeConfigActivity.class);
    }

    private static void onUserPhoneNoResult(Callback callback, TimedCallbackActivity activity, Integer req, Intent i) {
        // Continues only with a non-null callback and a positive value in the second argument;
        // zero or negative values end the flow silently.
        if (callback != null && req > 0) {
            // Continue with the feature flow
            callback.invoke();
        }
    }

    /**
     * Starts the new charge/1-Touch functionality
     *
     * @param op     The operator to charge the codes from
     */
    public static void startNewChargeFlow(Context context, ActivityResultHandler arHandler, IntentLauncher arStarter,
                                    ActivityLauncher starter, Operator2 op) {
        // The phone-number step uses starter, while the charge screen itself is launched later
        // through arStarter.
        startPhoneNoFlowOrCallback(context, arHandler, starter, op, () -> runNewChargeStart(context, arStarter, op));
    }

    /**
     * Opens the fast charge configuration, asking for the user's phone No first if needed
     *
     * @param op     The operator whose phone No is needed
     */
    public static void startFastChargeFlow(Context context, ActivityResultHandler arHandler, ActivityLauncher starter, Operator2 op) {
        // After a stored or newly entered number, the fast charge configuration screen opens.
        startPhoneNoFlowOrCallback(context, arHandler, starter, op, () -> startFastChargeConfig(context));
    }

}
