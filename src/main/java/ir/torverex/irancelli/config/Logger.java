package ir.torverex.irancelli.config;

import android.util.Log;

/**
 * The app's log. Errors and exceptions are the app's faults; warnings, failures and info are not
 * (a failure is an expected one, such as a network that can't be reached).
 */
public class Logger {

    /** The throwable may be null when there is only a message. */
    public static void logError(String tag, Throwable e, String message) {
        Log.e(tag, message, e);
    }

    public static void logException(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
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
