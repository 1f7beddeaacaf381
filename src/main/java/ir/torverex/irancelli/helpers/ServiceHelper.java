package ir.torverex.irancelli.helpers;

import android.app.Service;

import ir.torverex.irancelli.config.Logger;

/** Bookkeeping shared by the app's background services. */
public class ServiceHelper {

    /** Notes in the app's log that a service was started. */
    public static void onServiceStarted(Service service) {
        // Logs the concrete runtime class's simple name, not the declared type.
        Logger.logInfo("ServiceHelper", service.getClass().getSimpleName() + " started.");
    }
}
