package ir.torverex.irancelli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.torverex.irancelli.activities.MainActivity;
import ir.torverex.irancelli.core.AppSettings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Drives the app from its start the way a user does: launcher, menu tiles, next screens. */
public final class AppDriver {

    /** Starts the activity of the manifest's launcher intent, as Android does, and lets its intro run. */
    public static MainActivity launch() {
        // Cleared before any activity is built, so a snackbar left by an earlier test cannot hold
        // back this one's.
        forgetSnackbars();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving the launcher intent through the package manager checks that the manifest still
        // names MainActivity as the launcher, rather than assuming it.
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        assertEquals(MainActivity.class.getName(), name);
        // setup() runs create, start, post-create, resume and visible, so the activity is on
        // screen when it is returned.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Twelve seconds of main-looper time let work posted during start-up, such as the intro,
        // run before the caller taps anything.
        idle(12);
        return activity;
    }

    /** A start with no change log and no intro. */
    public static MainActivity launchQuietly() {
        // Both flags are set before launch, so neither the change log nor the start-up animation
        // appears.
        AppSettings.setChangeLogShown(true);
        AppSettings.setStartupAnim(false);
        return launch();
    }

    /**
     * Material's snackbar queue is a static singleton whose timeouts die with a test's looper; a
     * snackbar left showing by an earlier test would hold back every later one.
     */
    private static void forgetSnackbars() {
        try {
            // The field is cleared by name; if the class is not on the test classpath, the lookup
            // fails and the test stops with an AssertionError.
            Statics.clear(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager");
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The USSD code or number the activity called, as the tel: address of its call. */
    public static String dialed(Activity activity) {
        // getNextStartedActivity takes the intent off the queue: a second call returns the start
        // after it, or null.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing dialled", call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The data string keeps the URI's encoding, so a '#' in the code reads as %23.
        return call.getDataString();
    }

    /** Installs a browser that opens http and https pages, such as the payment gateway's. */
    public static void installBrowser() {
        // An ACTION_VIEW intent for a web page resolves only if some activity matches it; this
        // component is the one added for that.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        // CATEGORY_DEFAULT is needed for the filter to match intents resolved with
        // MATCH_DEFAULT_ONLY, as startActivity resolves them.
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        // addActivityIfNotPresent keeps a second call in the same test from adding the component
        // twice.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
    }

    /**
     * Advances Robolectric's paused main looper by this many seconds and runs every task that
     * falls due in that time.
     */
    public static void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /**
     * Whether the activity shows this text within three seconds. A message found is then let go:
     * Material holds a snackbar queued behind a showing one only weakly, so the next step starts
     * with none showing.
     */
    public static boolean shows(Activity activity, String text) {
        // Thirty polls of 100 ms give the three seconds promised above.
        for (int i = 0; i < 30; i++) {
            if (find(activity.getWindow().getDecorView(), text) != null) {
                // The four seconds idled after a hit let the shown message time out before the
                // caller's next step.
                idle(4);
                return true;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return false;
    }

    /** The visible view showing exactly this text, or null. */
    public static View find(View root, String text) {
        // A view that is not visible is skipped together with its whole subtree, so hidden texts
        // never match.
        if (root.getVisibility() != View.VISIBLE)
            return null;
        // The match is exact over the characters, not a substring; contentEquals also accepts
        // styled text.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
            return root;
        // The walk is depth-first in child order, and the first match wins.
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Taps the visible view with this text in the activity's window and lets it run. */
    public static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // The text itself is the failure message, so a failed tap names what was missing.
        assertNotNull(text, view);
        view.performClick();
        // Three seconds let what the click posted run, including a started screen or a shown
        // message.
        idle(3);
    }

    /** The next activity the given one started, checked to be of the given class. */
    public static Intent nextStarted(Activity activity, Class<?> expected) {
        // This consumes the intent, so a later call sees the start that follows it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        // The component's class name is compared, so only an explicit intent passes.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Builds and shows the activity an intent of the app starts. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // The controller is dropped; use start where the screen must be recreated later.
        return start(screen, intent).get();
    }

    /** As open, keeping the controller that can build the screen again, as turning it does. */
    public static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        // Each new screen gets the same snackbar reset as launch.
        forgetSnackbars();
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // One second lets work posted during setup run before the caller reads the screen.
        idle(1);
        return controller;
    }
}
