/*
 * Maps the NotifID extra of the update notification's broadcasts to analytics events. For the two
 * tap cases it also cancels notification 11 and passes the intent's via and UpdateFilePath extras
 * to AppUpdaterServiceClient.installUpdate.
 */
package ir.torverex.irancelli.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import ir.torverex.irancelli.config.Logger;
import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.services.update.AppUpdaterServiceClient;
import ir.torverex.irancelli.services.update.UpdateHandler;

/**
 * Receives the taps and dismissals of the update notification (id 11): a tap starts the update
 * install (the downloaded file or the store), a dismissal is only counted.
 */
public class Notifications_BroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String notifId = intent.getStringExtra("NotifID");
        // Broadcasts without a NotifID extra are dropped before any event is logged.
        if (notifId == null)
            return;

        switch (notifId) {
            // Both tap cases take the same install path; only the logged event tells the
            // server-download variant from the store one.
            case "UpdateAppByAppServerClick":
                Analytics.logEvent(Analytics.Event.Notif_UpdateAppByAppServer_Click);
                installUpdate(context, intent);
                break;
            case "UpdateAppClick":
                Analytics.logEvent(Analytics.Event.Notif_UpdateApp_Click);
                installUpdate(context, intent);
                break;
            case "UpdateAppByAppServerCancel":
                Analytics.logEvent(Analytics.Event.Notif_UpdateAppByAppServer_Cancel);
                break;
            case "UpdateAppCancel":
                Analytics.logEvent(Analytics.Event.Notif_UpdateApp_Cancel);
                break;
            // Any other NotifID is ignored without logging.
            default:
                break;
        }
    }

    private static void installUpdate(Context context, Intent intent) {
        // The notification is cancelled first, so it disappears even when the install below fails.
        NotificationManagerCompat.from(context).cancel(11);
        try {
            // Enum.valueOf throws IllegalArgumentException for an unknown name and
            // NullPointerException when the via extra is missing; the catch below turns either
            // into a logged error.
            UpdateHandler.UpdateVia via = UpdateHandler.UpdateVia.valueOf(intent.getStringExtra("via"));
            // A receiver's context is no activity: activities it starts need a new task.
            AppUpdaterServiceClient.installUpdate(context, via, intent.getStringExtra("UpdateFilePath"), true,
                    i -> context.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
        } catch (Exception e) {
            // Logger.logError also reports the failure as a crash, so a broken notification intent
            // shows up in crash reports.
            Logger.logError("Notifications_BroadcastReceiver", e, "Couldn't start the update install from the notification.");
        }
    }
}
