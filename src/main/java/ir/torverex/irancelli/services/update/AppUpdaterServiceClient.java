/*
 * Static client for AppUpdaterService, plus helpers for acting on a stored update. bind() connects
 * with a reply Messenger and a random non-negative client id; once connected it sends a register
 * message (what 1) and then a check request (what 3), ReplyHandler saves the returned via, file
 * path and build into AppSettings, and unbind() sends what 2 and releases everything.
 * getPendingUpdate, isUpdateUsable, tryPendingUpdate and installUpdate read those settings back to
 * decide whether to show an update dialog and how to install. All connection state is static and
 * shared, so it describes one binding at a time.
 */
package ir.torverex.irancelli.services.update;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import ir.torverex.irancelli.interfaces.ActivityLauncher;
import ir.torverex.irancelli.callbacks.IntentLauncher;
import ir.torverex.irancelli.config.AppConfig;
import ir.torverex.irancelli.config.AppUtil;
import ir.torverex.irancelli.config.Logger;
import ir.torverex.irancelli.config.TimeUtils;
import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.core.AppSettings;
import ir.torverex.irancelli.core.DialogLauncher;
import ir.torverex.irancelli.core.Notifier;
import ir.torverex.irancelli.core.TimedCallbackActivity;

import java.io.File;

public class AppUpdaterServiceClient {
    /**
     * Sent as arg2 of every message to the service so this client's messages can be told apart.
     */
    private static int clientId;
    private static Messenger serviceMessenger;
    private static Messenger replyMessenger;
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    private static UpdaterServiceConnection serviceConnection;
    /**
     * Set after bindService returns and cleared by unbind(); it keeps bind() from stacking
     * connections and unbind() from releasing an unbound one.
     */
    private static boolean bound;

    private static void generateClientId() {
        clientId = AppUtil.getRandom().nextInt();
        // Math.abs(Integer.MIN_VALUE) stays negative, so that value is nudged first; e.g. -5
        // becomes 5, and MIN_VALUE becomes MAX_VALUE.
        if (clientId == Integer.MIN_VALUE) ++clientId;
        clientId = Math.abs(clientId);
    }

    /**
     * Returns the stored update route if it is still worth offering; otherwise it clears the
     * stored build and path and returns null.
     */
    public static UpdateHandler.UpdateVia getPendingUpdate() {
        int downloadedBuild = AppSettings.getUpdateBuild();
        String downloadedAPKPath = AppSettings.getUpdateFilePath();
        UpdateHandler.UpdateVia updateVia = AppSettings.getUpdateVia();

        // Builds of 420 or below take the download branch; e.g. build -1 with no path returns null
        // untouched, while build 300 with a path falls through and gets cleared.
        boolean downloadApproach = downloadedBuild <= 420;

        if (downloadApproach) {
            boolean appDownloaded = downloadedAPKPath != null || downloadedBuild > 0;
            if (!appDownloaded) {
                //Nothing has been stored, so there is nothing to clear.
                return null;
            }
        } else {
            // Newer builds are kept when via.isAvailable() is true or a file path is stored.
            if (updateVia.isAvailable() || downloadedAPKPath != null) {
                return updateVia;
            }
        }

        //The stored update is stale or unusable, so it is cleared.
        AppSettings.setUpdateBuild(-1);
        AppSettings.setUpdateFilePath(null);
        return null;
    }

    /**
     * Any exception from the File check counts as missing, so only a non-null path to an existing
     * file yields true.
     */
    public static boolean updateFileExists(String downloadFilePath) {
        try {
            if (downloadFilePath != null && new File(downloadFilePath).exists()) {
                return true;
            }
        } catch (Exception e) {
            //The file is treated as missing.
        }
        return false;
    }

    /**
     * When via.isAvailable() is true, usability depends on whether AppConfig can open the matching
     * store; otherwise the server must not be disabled and the downloaded file must exist.
     */
    public static boolean isUpdateUsable(UpdateHandler.UpdateVia via, String downloadFilePath) {
        boolean isServApproach = via.isAvailable();
        if (isServApproach) {
            switch (via) {
                case Market:
                case AppServer_Market:
                    return AppConfig.getInstance().canOpenMarket(true);

                case PlayStore:
                case AppServer_PlayStore:
                    return AppConfig.getInstance().playStorePref.canOpen();

                case Bazaar:
                    return AppConfig.getInstance().bazaarPref.canOpen();

                case Myket:
                    return AppConfig.getInstance().myketPref.canOpen();

                // A route that isAvailable accepts but that has no store mapping here counts as
                // unusable.
                default:
                    return false;
            }
        } else if (UpdateHandler.UpdateVia.isServerDisabled()) {
            return false;
        } else {
            return updateFileExists(downloadFilePath);
        }
    }

    /**
     * Returns true only when a dialog was actually shown; false covers no pending update, an
     * unusable route (logged to Analytics) and a store dialog held back by the time gates.
     */
    public static boolean tryPendingUpdate(TimedCallbackActivity activity, ActivityLauncher launcher) {
        UpdateHandler.UpdateVia via = getPendingUpdate();
        if (via != null) {
            String downloadFilePath = AppSettings.getUpdateFilePath();
            boolean isUsable = isUpdateUsable(via, downloadFilePath);
            if (isUsable) {
                boolean alreadyShown = false;
                //Show update dialog to notice about the new update.
                if (!via.isAvailable()) {
                    //A downloaded file update.
                    DialogLauncher.showUpdateDialog(activity, launcher, via);
                    alreadyShown = true;
                } else {
                    //Shown at most once a day and not within 6 hours of the last time.
                    Long currentTime = System.currentTimeMillis();
                    Long lastAppUpdateReadyShowTime = AppSettings.getLastAppUpdateReadyShowTime();
                    Long oneDayInMs = TimeUtils.daysToMillis(1L);
                    // Both gates must pass: more than 21,600,000 ms (6 h) since the last show, and
                    // a different day index; e.g. last shown at 22:00, at 03:00 the next day the
                    // day differs but only 5 h passed, so nothing shows, while at 09:00 both gates
                    // pass.
                    if ((Math.abs(currentTime - lastAppUpdateReadyShowTime) > 21600000L) && currentTime / oneDayInMs != lastAppUpdateReadyShowTime / oneDayInMs) {
                        AppSettings.setLastAppUpdateReadyShowTime(currentTime);
                        DialogLauncher.showUpdateDialog(activity, launcher, via);
                        alreadyShown = true;
                    }
                }
                if (alreadyShown) return true;
            } else {
                Analytics.logEventWithParams(Analytics.Event.UpdateClient_ApproachNotAvail, new Analytics.Params()
                        .putString(Analytics.EventParam.UpdateClient_Approach, via.name()));
            }
        }
        return false;
    }

    /**
     * Store routes open the matching store through AppConfig; a downloaded file is installed
     * directly, unless Android 8+ lacks permission to install packages, in which case a guide
     * dialog is shown instead.
     */
    public static void installUpdate(Context context, UpdateHandler.UpdateVia via, String downloadFilePath, boolean note, IntentLauncher launcher) {
        if (via.isAvailable()) {
            switch (via) {
                case Market:
                case AppServer_Market:
                    AppConfig.getInstance().openMarket(true);
                    break;

                case PlayStore:
                case AppServer_PlayStore:
                    AppConfig.getInstance().playStorePref.open();
                    break;

                case Bazaar:
                    AppConfig.getInstance().bazaarPref.open();
                    break;

                case Myket:
                    AppConfig.getInstance().myketPref.open();
                    break;

                default:
                    break;
            }
        } else if (downloadFilePath != null) {
            if (Build.VERSION.SDK_INT >= 26 && !context.getPackageManager().canRequestPackageInstalls()) {
                //Users are guided to grant the permission to install packages.
                DialogLauncher.showInstallApkGuide(context, downloadFilePath, note, launcher);
            } else if (updateFileExists(downloadFilePath)) {
                Notifier.getInstance().cancelNotification(11);
                AppUtil.installApk(context, downloadFilePath);
            }
        }
    }

    /**
     * Any earlier binding is dropped first, and each bind draws a new client id.
     */
    public static void bind(Context context) {
        if (bound) {
            unbind();
        }
        appContext = context;
        serviceConnection = new UpdaterServiceConnection();
        replyMessenger = new Messenger(new ReplyHandler());

        Intent intent = new Intent(appContext, AppUpdaterService.class);

        generateClientId();

        try {
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            // bound becomes true as soon as bindService returns without throwing; the messages go
            // out later, from onServiceConnected.
            bound = true;
        } catch (Exception e) {
            unbind();
            Logger.logError("AppUpdaterServiceClient", e, "Can't bind to main update checker service because of an error.");
        }
    }

    /**
     * Tells the service this client is leaving (what 2) before unbinding, then resets all static
     * state even when not bound or when sending fails.
     */
    public static void unbind() {
        if (bound) {
            try {
                if (serviceMessenger != null) {
                    Message msg = Message.obtain(null, 2, 0, clientId);
                    serviceMessenger.send(msg);
                    serviceMessenger = null;
                }
                if (appContext != null) {
                    appContext.unbindService(serviceConnection);
                }
            } catch (Exception e) {
                Logger.logError("AppUpdaterServiceClient", e, "Can't Unbind main update checker service.");
            }
        }
        bound = false;
        replyMessenger = null;
        serviceConnection = null;
        appContext = null;
    }

    private static class UpdaterServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The register message carries replyTo, so it goes first; if registering fails, the
            // client unbinds and the check is never sent.
            serviceMessenger = new Messenger(service);
            //Send an update check message
            if (registerClient()) sendCheckUpdate();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceMessenger = null;
        }

        @Override
        public void onNullBinding(ComponentName name) {
            // A null or dead binding tears the client down completely rather than waiting for a
            // reconnect.
            unbind();
        }

        @Override
        public void onBindingDied(ComponentName name) {
            unbind();
        }

        private boolean registerClient() {
            try {
                Message msg = Message.obtain(null, 1, 0, clientId);
                //The service replies through this messenger.
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);

                return true;
            } catch (RemoteException e) {
                serviceMessenger = null;
                Logger.logError("AppUpdaterServiceClient", e, "Can't setup outgoing messager of app updater service client or send register message to" +
                        "updater service because of an error.");
                unbind();
            }
            return false;
        }

        private void sendCheckUpdate() {
            try {
                Message msg = Message.obtain(null, 3, 0, clientId);

                Bundle bundle = new Bundle();
                bundle.putBoolean("param_called_by_broadcast_receiver", true);
                msg.setData(bundle);

                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                Logger.logError("AppUpdaterServiceClient", e, "Can't send checkupdate message from client to appUpdater service because of an error.");
                unbind();
            }
        }
    }

    private static class ReplyHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Reads via, path and build (-1 if absent) from the reply and stores them for
                // getPendingUpdate; valueOf throws if the via name is missing or unknown.
                case 100: //Update info returned by the service
                    String filePath = message.getData().getString("UpdateFilePath");
                    int build = message.getData().getInt("Build", -1);
                    UpdateHandler.UpdateVia via = UpdateHandler.UpdateVia.valueOf(message.getData().getString("via"));
                    AppSettings.setUpdateVia(via);
                    AppSettings.setUpdateFilePath(filePath);
                    AppSettings.setUpdateBuild(build);
                    unbind(); //All duty is done, so unbind now.
                    break;
                case 101: //End of operation
                    unbind();
                    break;
                default:
                    break;
            }
        }
    }
}
