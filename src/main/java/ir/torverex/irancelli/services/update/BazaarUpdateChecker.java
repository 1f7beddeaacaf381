/*
 * Asks the Bazaar update-check service for the newest version code of this package and shows an
 * update notification when it is above 420 and above the last notified build, or when the check is
 * forced. check() returns early, still invoking the end callback, unless the app is the cafebazaar
 * market build and 5 h have passed since the last query. The connection, context, callback and
 * force flag sit in static fields that check() sets and the connection reads. Every path ends in
 * unbindAndFinish, which unbinds and invokes the callback once.
 */
package ir.torverex.irancelli.services.update;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import ir.torverex.irancelli.App;
import ir.torverex.irancelli.bazaar.UpdateCheckService;
import ir.torverex.irancelli.interfaces.Callback;
import ir.torverex.irancelli.config.Logger;
import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.core.Notifier;

import java.util.Date;

public class BazaarUpdateChecker {
    private static BazaarServiceConnection connection;
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    private static Callback callback;
    private static boolean forceCheck;

    static void check(Context context, boolean force, Callback endCallback) {
        if (!App.isMarket(App.Market.cafebazaar)) {
            if (endCallback != null) endCallback.invoke();
            return;
        }
        Date lastCheck = UpdateHandler.UpdatePrefs.getBazaarLastUpdateCheck();
        // 1000*60*60*5 = 18,000,000 ms (5 h); e.g. a check 4 h after the last bind is skipped and
        // one 6 h after proceeds, and abs() makes a clock set back by less than 5 h also skip.
        if (Math.abs(System.currentTimeMillis() - lastCheck.getTime()) < (int) 1000 * 60 * 60 * 5) {
            if (endCallback != null) endCallback.invoke();
            return;
        }
        appContext = context;
        callback = endCallback;
        forceCheck = force;
        connection = new BazaarServiceConnection();

        Intent bazaarIntent = new Intent("com.farsitel.bazaar.service.UpdateCheckService.BIND");
        bazaarIntent.setPackage("com.farsitel.bazaar"); //To sure that only bazaar will receive this intent

        try {
            if (context.bindService(bazaarIntent, connection, Context.BIND_AUTO_CREATE)) {
                UpdateHandler.UpdatePrefs.setBazaarLastUpdateCheck(new Date()); //Keeps the service from being queried again too soon.
                Analytics.logEvent(Analytics.Event.UpdateServ_Check_ByBazaar);
            } else {
                // bindService returned false, so there is nothing to unbind; clearing connection
                // first means only the callback runs.
                connection = null;
                unbindAndFinish();
            }
        } catch (Exception e) {
            Logger.logError("BazaarUpdateChecker", e, "Cannot Start bazaar update checker service when trying to bind to its service.");
            connection = null;
            unbindAndFinish();
        }
    }

    /**
     * The callback runs in finally so it fires even if unbinding throws, and it is nulled
     * afterwards so a second call doesn't invoke it again.
     */
    private static void unbindAndFinish() {
        try {
            if (appContext != null && connection != null)
                appContext.unbindService(connection);
            connection = null;
            appContext = null;
        } catch (Exception e) {
            Logger.logError("BazaarUpdateChecker", e, "Can't Unbind bazaar update checker service.");
        } finally {
            if (callback != null) {
                try {
                    callback.invoke();
                } catch (Exception e) {
                    Logger.logError("BazaarUpdateChecker", e, "An Error has occurred on calling BazaarUpdateCheckerService->EndAction");
                }
                callback = null;
            }
        }
    }

    static void onVersionChecked() {
        notifyBazaarUpdate();
    }

    static void endCheck() {
        unbindAndFinish();
    }

    private static void notifyBazaarUpdate() {
        Notifier.getInstance().showUpdateNotification(UpdateHandler.UpdateVia.Bazaar, null);
    }

    private static class BazaarServiceConnection implements ServiceConnection {
        UpdateCheckService service;

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                service = UpdateCheckService.Stub.asInterface(binder);
                long serviceUpdateVersion = service.getVersionCode("ir.torverex.irancelli");
                // E.g. the service reports 430 and the last notified build is 425: notify and
                // store 430; a later check still seeing 430 stays silent unless forced.
                if (serviceUpdateVersion > 420) {
                    if (forceCheck || serviceUpdateVersion > UpdateHandler.UpdatePrefs.getLastNotifiedUpdateBuild()) {
                        UpdateHandler.UpdatePrefs.setLastNotifiedUpdateBuild(serviceUpdateVersion);
                        onVersionChecked();
                    }
                }
            } catch (Exception e) {
                Logger.logException("BazaarUpdateChecker", e);
            } finally {
                // Ends the check after every outcome, including an exception from the remote call.
                endCheck();
            }
        }

        @Override
        public void onNullBinding(ComponentName name) {
            service = null;
            endCheck();
        }

        @Override
        public void onBindingDied(ComponentName name) {
            service = null;
            endCheck();
        }
    }
}
