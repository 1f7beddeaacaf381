package ir.torverex.irancelli.config;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeUtils {

    public static long daysToMillis(long days) {
        // For example, 2 days gives 172,800,000 ms; TimeUnit caps the result at Long.MAX_VALUE
        // instead of overflowing.
        return TimeUnit.DAYS.toMillis(days);
    }

    /**
     * A date counts as set when it is after the epoch, which is what an unset stored time reads
     * back as.
     */
    public static boolean isValidDate(Date date) {
        return date != null && date.getTime() > 0;
    }
}
