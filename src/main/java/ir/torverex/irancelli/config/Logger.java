package ir.torverex.irancelli.config;

import android.util.Log;

import ir.torverex.irancelli.core.Analytics;

/**
 * The app's log. Errors and exceptions are the app's faults and are also reported as crashes;
 * warnings, failures and info are not (a failure is an expected one, such as a network that
 * can't be reached).
 */
public class Logger {
    /**
     * Kept per thread, so a report running on one thread does not silence reports on another.
     */
    private static final ThreadLocal<Boolean> reporting = ThreadLocal.withInitial(() -> false);

    /** The throwable may be null when there is only a message. */
    public static void logError(String tag, Throwable e, String message) {
        Log.e(tag, message, e);
        // Without a throwable, an Exception built as "tag: message" is reported in its place.
        report(e != null ? e : new Exception(tag + ": " + message));
    }

    public static void logException(String tag, Throwable e) {
        // getMessage may be null; String.valueOf turns that into "null".
        Log.e(tag, String.valueOf(e.getMessage()), e);
        report(e);
    }

    /** A failure to report, which Analytics logs here, is not reported again. */
    private static void report(Throwable e) {
        if (reporting.get())
            return;
        reporting.set(true);
        try {
            Analytics.reportCrash(e);
        } finally {
            // Cleared in finally, so a reportCrash that throws does not silence every later report
            // on this thread.
            reporting.set(false);
        }
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logWarning(String tag, Throwable e) {
        Log.w(tag, e);
    }

    public static void logFailure(String tag, String message, Throwable e) {
        Log.w(tag, message, e);
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }
}
