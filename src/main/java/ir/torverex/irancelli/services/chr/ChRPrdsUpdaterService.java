/*
 * Started service that runs the same ChrProductRepository update as the job, tagged with its start
 * id, and stops itself for that id once the update emits.
 */
package ir.torverex.irancelli.services.chr;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ir.torverex.irancelli.charges.ChrProductRepository;
import ir.torverex.irancelli.config.Logger;

public class ChRPrdsUpdaterService extends Service {
    private static final String TAG = "ChRPrdsUpdaterService";

    @Override
    public void onCreate() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            ChrProductRepository.startUpdate(this, startId)
                .subscribe(opId -> onOperationEnded(startId, opId));
        } catch (Exception e) {
            Logger.logError(TAG, e, "An error was occurred when trying to start ChRPrds updater Service.");
        }
        // If killed before stopSelf runs, the system restarts the service with the last intent.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void onOperationEnded(int operationId, Integer opId) {
        // stopSelf(startId) does nothing while a newer start request is pending, so overlapping
        // runs keep the service alive.
        stopSelf(operationId);
    }

    @Override
    public void onDestroy() {
    }
}
