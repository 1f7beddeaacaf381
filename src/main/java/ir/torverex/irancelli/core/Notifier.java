/*
 * Posts the app's notifications: prompts to install or download an update, and messages that
 * arrive as push messages. init must run before anything else. It stores the context in a single
 * shared instance that getInstance returns, and on Android O and later it registers the channels.
 * Both show methods build their Notification on the "news" channel and pass it to
 * showNotification, which checks the permission and logs any failure instead of throwing. Update
 * prompts always use id 11, so a newer prompt replaces the one already shown. Push messages get
 * random ids, so they appear side by side.
 */
package ir.torverex.irancelli.core;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.RemoteMessage;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.broadcastreceivers.Notifications_BroadcastReceiver;
import ir.torverex.irancelli.config.AppUtil;
import ir.torverex.irancelli.config.Logger;
import ir.torverex.irancelli.services.update.UpdateHandler;

import java.util.Arrays;

public class Notifier {
    /**
     * Stays null until init runs, so getInstance called before init returns null.
     */
    private static Notifier instance;
    /**
     * Every later notify, cancel and resource lookup goes through this context.
     */
    private final Context appContext;

    private Notifier(Context context) {
        appContext = context;
    }

    public static void init(Context context) {
        // Only the first call creates the instance. Later calls keep the first context but still
        // register the channels again, with the new context.
        if (instance == null) instance = new Notifier(context);
        createNotificationChannels2(context);
    }


    /**
     * Channels exist only from API 26, so older versions skip this and the builders' channel id is
     * not used there. The low-importance downloader channel is hidden from the lock screen by
     * VISIBILITY_SECRET.
     */
    private static void createNotificationChannels2(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel newsChannel;

            newsChannel = new NotificationChannel("news", "Important News", NotificationManager.IMPORTANCE_HIGH);


            NotificationChannel fileDownloaderChannel = new NotificationChannel("file_downloader_svc", "FD Service", NotificationManager.IMPORTANCE_LOW);
            fileDownloaderChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

            NotificationManager notifyMgr
                    = context.getSystemService(NotificationManager.class);
            notifyMgr.createNotificationChannels(Arrays.asList(newsChannel, fileDownloaderChannel));
        }
    }


    private void showNotification(int notifID, Notification notification) {
        try {
            // From API 33, posting needs the POST_NOTIFICATIONS runtime permission. Without it the
            // notification is dropped with no log entry. Older versions post it directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    NotificationManagerCompat.from(appContext).notify(notifID, notification);
                }
            } else {
                NotificationManagerCompat.from(appContext).notify(notifID, notification);
            }
        } catch (Exception ex) {
            Logger.logError("Notifier", ex, "Couldn't show the notification because of an error.");
        }
    }

    public void cancelNotification(int notifId) {
        try {
            NotificationManagerCompat.from(appContext).cancel(notifId);
        } catch (Exception ex) {
            Logger.logError("Notifier", ex, "Couldn't cancel(unShow) the notification with id " + notifId + '.');
        }
    }

    /**
     * The "NotifID" extra is what lets the receiver tell clicks apart from dismissals and the two
     * update paths apart. When via is not available, the click intent also carries the update file
     * path, and the text differs.
     */
    public void showUpdateNotification(UpdateHandler.UpdateVia via, String updateFilePath) {
        Bitmap largeIconBmp = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.app_icon_24dp);

        String text;
        Intent intentLaunch;
        Intent intentCancel;

        if (!via.isAvailable()) {
            intentLaunch = new Intent(appContext, Notifications_BroadcastReceiver.class);
            intentLaunch.putExtra("NotifID", "UpdateAppByAppServerClick");
            intentLaunch.putExtra("UpdateFilePath", updateFilePath);
            intentLaunch.putExtra("via", via.name());

            intentCancel = new Intent(appContext, Notifications_BroadcastReceiver.class);
            intentCancel.putExtra("NotifID", "UpdateAppByAppServerCancel");
            text = "نسخه جدید ایرانسلی رسید! جهت نصب اینجا را لمس نمایید.";
        } else {
            intentLaunch = new Intent(appContext, Notifications_BroadcastReceiver.class);
            intentLaunch.putExtra("NotifID", "UpdateAppClick");
            intentLaunch.putExtra("via", via.name());
            intentCancel = new Intent(appContext, Notifications_BroadcastReceiver.class);
            intentCancel.putExtra("NotifID", "UpdateAppCancel");
            text = "نسخه جدید ایرانسلی رسید! جهت دانلود اینجا را لمس نمایید.";
        }

        // FLAG_UPDATE_CURRENT refreshes the extras, such as the file path, of a PendingIntent that
        // already exists with the same request code. From API 23 the intents are also marked
        // immutable.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // The request code is the hash of the NotifID string. Each action string therefore keeps
        // its own PendingIntent, and the click and dismiss intents do not overwrite each other.
        PendingIntent resultIntentLaunch = PendingIntent.getBroadcast(appContext, intentLaunch.getStringExtra("NotifID").hashCode(), intentLaunch, flags);
        PendingIntent resultIntentCancel = PendingIntent.getBroadcast(appContext, intentCancel.getStringExtra("NotifID").hashCode(), intentCancel, flags);
        Notification notification = new NotificationCompat.Builder(appContext, "news")
                .setAutoCancel(true)
                .setContentTitle("نسخه جدید ایرانسلی").setContentText(text).setSmallIcon(R.mipmap.app_icon_notif_small)
                .setLargeIcon(largeIconBmp).setTicker("ایرانسلی").setContentIntent(resultIntentLaunch).setDeleteIntent(resultIntentCancel)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .build();
        showNotification(11, notification);
        // The analytics event follows the same availability test as the branch above.
        Analytics.logEvent(via.isAvailable() ? Analytics.Event.Notif_UpdateApp_Show : Analytics.Event.Notif_UpdateAppByAppServer_Show);
    }


    /**
     * msg.getNotification() must be non-null, because its title and body are read without a check.
     * A random request code gives each message's tap intent its own PendingIntent, so older
     * notifications keep their own target.
     */
    public void showPushNotification(RemoteMessage msg, Intent intent) {
        Bitmap largeIconBmp = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.app_icon_24dp);
        int flags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        Notification notification = new NotificationCompat.Builder(appContext, "news")
                .setAutoCancel(true)
                .setContentTitle(msg.getNotification().getTitle()).setContentText(msg.getNotification().getBody()).setSmallIcon(R.mipmap.app_icon_notif_small)
                .setLargeIcon(largeIconBmp).setTicker(msg.getNotification().getTitle())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg.getNotification().getBody()))
                .setContentIntent(PendingIntent.getActivity(appContext, AppUtil.getRandom().nextInt(), intent, flags))
                .build();
        // The default notification sound is set only when the message names a sound.
        if (msg.getNotification().getSound() != null) {
            notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        // Random ids keep each push notification separate instead of replacing the previous one.
        showNotification(AppUtil.getRandom().nextInt(), notification);
    }

    public static Notifier getInstance() {
        return instance;
    }
}
