/*
 * Handles incoming Firebase Cloud Messaging messages that carry a notification payload: it copies
 * the data payload into an intent for MainActivity, records it in NotificationStore when the store
 * accepts the intent, and hands message and intent to Notifier to show the push notification.
 * Messages without a notification payload do nothing here.
 */
package ir.torverex.irancelli.services;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ir.torverex.irancelli.activities.MainActivity;
import ir.torverex.irancelli.charges.NotificationStore;
import ir.torverex.irancelli.core.Notifier;

import java.util.Map;

public class FirebaseNotificationHandlerService extends FirebaseMessagingService {
    public static String handledByService = "FB_HandledByService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Context context = getApplicationContext();
        if (remoteMessage.getNotification() != null) {
            Intent in = new Intent(context, MainActivity.class);
            if (remoteMessage.getData().size() > 0) {
                for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                    in.putExtra(entry.getKey(), entry.getValue());
                }
            }
            if (NotificationStore.isValidIntent(in)) {
                NotificationStore.addFromIntent(context, in);
                // Marks the intent so its receiver can tell that the store already recorded this
                // notification.
                in.putExtra(FirebaseNotificationHandlerService.handledByService, true);
            }
            Notifier.getInstance().showPushNotification(remoteMessage, in);
        }
    }
}
