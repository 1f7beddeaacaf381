package ir.torverex.irancelli.notification;

/** The reminder after days of not using the app: how many days count as inactive by default. */
public class InactivityNotifier {
    /**
     * A count of days, not milliseconds; convert it before comparing with timestamps.
     */
    public static final long DEFAULT_INACTIVE_DAYS = 7;
}
