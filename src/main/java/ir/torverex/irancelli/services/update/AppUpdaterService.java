/*
 * Hosts one UpdateHandler that serves both started and bound clients: onStartCommand queues a
 * check carrying the start id and intent extras, while onBind exposes a Messenger over the same
 * handler so clients can send it messages. The handler gets stopSelf as its completion callback
 * and is unbound on destroy.
 */
package ir.torverex.irancelli.services.update;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;

import ir.torverex.irancelli.interfaces.Provider;
import ir.torverex.irancelli.helpers.ServiceHelper;

public class AppUpdaterService extends Service {
    private UpdateHandler updateHandler;
    private Messenger messenger;

    @Override
    public void onCreate() {
        updateHandler = new UpdateHandler(getApplicationContext(), (Provider<Integer>) this::stopSelf);
        messenger = new Messenger(updateHandler);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent still triggers a check, only without extras.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            updateHandler.sendCheckMessage(startId, bundle);
        } else {
            updateHandler.sendCheckMessage(startId, null);
        }
        ServiceHelper.onServiceStarted(this);
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        updateHandler.postUnbind();
    }
}
