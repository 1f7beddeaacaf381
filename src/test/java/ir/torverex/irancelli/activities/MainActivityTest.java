/*
 * Starts the app through AppDriver and checks the main menu. A plain launch, with the change log
 * unseen, starts ChangeLogSDialog, while launchQuietly skips both that and the intro. Taps on
 * tiles and calls to drawer handlers queue the next screens, which the tests read off the shadow
 * without opening them.
 */
package ir.torverex.irancelli.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;

import ir.torverex.irancelli.App;
import ir.torverex.irancelli.AppDriver;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.activities.dialogs.ChangeLogSDialog;
import ir.torverex.irancelli.activities.dialogs.SingleChoiceListDialog;
import ir.torverex.irancelli.core.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherStartsWithAppAndShowsTheMenuAfterItsIntro() {
        MainActivity activity = AppDriver.launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // The change log has not been marked shown in a fresh test, so the launch starts its
        // dialog first.
        assertEquals(ChangeLogSDialog.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        for (String tile : new String[]{"خرید شارژ", "مانده اعتبار", "پرداخت قبض", "آهنگ پیشواز"})
            assertTrue(tile, AppDriver.find(activity.findViewById(R.id.fragment_container), tile) != null);
    }

    @Test
    public void drawerAndMenuItemsOpenTheirScreens() {
        MainActivity activity = AppDriver.launchQuietly();
        // The drawer's handler is called directly with a null view, without opening the drawer.
        activity.onClick_Help(null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Bill payment first asks for a choice in a list dialog.
        AppDriver.tap(activity, "پرداخت قبض");
        assertEquals(SingleChoiceListDialog.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        AppDriver.tap(activity, "خرید شارژ");
        // The second tap picks the operator in the charge submenu, which leads to the number
        // screen.
        AppDriver.tap(activity, "ایرانسل");
        assertEquals(UserPhoneNoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backLeavesTheSubMenuThenExits() {
        MainActivity activity = AppDriver.launchQuietly();
        AppDriver.tap(activity, "خرید شارژ");
        assertTrue(AppDriver.find(activity.findViewById(R.id.fragment_container), "رایتل") != null);

        // The first back returns from the charge submenu to the top menu, whose balance tile shows
        // again, and keeps the activity; a second back on the top menu finishes it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(AppDriver.find(activity.findViewById(R.id.fragment_container), "مانده اعتبار") != null);
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
