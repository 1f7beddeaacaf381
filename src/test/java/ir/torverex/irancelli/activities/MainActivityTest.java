package ir.torverex.irancelli.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.torverex.irancelli.App;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.activities.dialogs.ChangeLogSDialog;
import ir.torverex.irancelli.activities.dialogs.SingleChoiceListDialog;
import ir.torverex.irancelli.core.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        assertEquals(MainActivity.class.getName(), name);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        return activity;
    }

    /** A quiet start: no change log, no intro. */
    static MainActivity launchQuietly() {
        AppSettings.setChangeLogShown(true);
        AppSettings.setStartupAnim(false);
        return launch();
    }

    static View find(View root, String text) {
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView && text.contentEquals(((TextView) root).getText()))
            return root;
        if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    static void tap(MainActivity activity, String text) {
        View tile = find(activity.findViewById(R.id.fragment_container), text);
        assertTrue(text, tile != null);
        tile.performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    @Test
    public void launcherStartsWithAppAndShowsTheMenuAfterItsIntro() {
        MainActivity activity = launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertEquals(ChangeLogSDialog.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        for (String tile : new String[]{"خرید شارژ", "مانده اعتبار", "پرداخت قبض", "آهنگ پیشواز"})
            assertTrue(tile, find(activity.findViewById(R.id.fragment_container), tile) != null);
    }

    @Test
    public void drawerAndMenuItemsOpenTheirScreens() {
        MainActivity activity = launchQuietly();
        activity.onClick_Help(null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        tap(activity, "پرداخت قبض");
        assertEquals(SingleChoiceListDialog.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(activity, "خرید شارژ");
        tap(activity, "ایرانسل");
        assertEquals(UserPhoneNoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backLeavesTheSubMenuThenExits() {
        MainActivity activity = launchQuietly();
        tap(activity, "خرید شارژ");
        assertTrue(find(activity.findViewById(R.id.fragment_container), "رایتل") != null);

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(find(activity.findViewById(R.id.fragment_container), "مانده اعتبار") != null);
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
