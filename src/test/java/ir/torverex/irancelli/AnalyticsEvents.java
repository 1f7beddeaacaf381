package ir.torverex.irancelli;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the events the app sends to Firebase Analytics. One shadow serves every test that
 * reads them, since the analytics instance, and the shadow bound to it, outlive a test.
 */
@Implements(FirebaseAnalytics.class)
public class AnalyticsEvents {
    /** Every event's name. */
    public static final List<String> names = new ArrayList<>();
    /** The message clicks (events with a "Seq"), as name:Seq. */
    public static final List<String> clicks = new ArrayList<>();

    public static void clear() {
        names.clear();
        clicks.clear();
    }

    @Implementation
    protected void logEvent(String name, Bundle params) {
        names.add(name);
        if (params.containsKey("Seq"))
            clicks.add(name + ":" + params.get("Seq"));
    }
}
