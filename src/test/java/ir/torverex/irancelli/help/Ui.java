package ir.torverex.irancelli.help;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.torverex.irancelli.AppDriver;

import org.robolectric.RuntimeEnvironment;

/** Test steps: press what a user presses, hand results back, install handler apps. */
final class Ui {

    /** Presses the clickable view (or clickable row) that shows this text, then runs the looper 1 s. */
    static void press(Activity activity, String text) {
        // The search covers the whole window, not only the content view.
        View view = clickable(activity.getWindow().getDecorView(), text, null);
        // Fails with the text as message when no clickable view shows it.
        assertNotNull(text, view);
        view.performClick();
        AppDriver.idle(1);
    }

    /**
     * Depth-first, first match wins. A text view matches only if it or an ancestor is clickable,
     * and the nearest clickable one is returned. A view that is not VISIBLE hides its whole
     * subtree.
     */
    private static View clickable(View view, String text, View clickableParent) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        View target = view.isClickable() ? view : clickableParent;
        // contentEquals needs the whole text to match, so a label that merely contains it is
        // passed over.
        if (target != null && view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return target;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i), text, target);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Hands a finished dialog's result to the activity that started it, as Android does. */
    static void returnResult(Activity caller, Intent started, Activity dialog) {
        // Uses the result code and intent the dialog holds at this moment.
        shadowOf(caller).receiveResult(started, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        AppDriver.idle(1);
    }

    /** Installs an app that handles intents like this one. */
    static void installHandler(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // InfoDialogsTest removes the handler again by this package name.
        info.activityInfo.packageName = "com.example.handler";
        info.activityInfo.name = "com.example.handler.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
