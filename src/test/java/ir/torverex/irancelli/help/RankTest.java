/*
 * Drives the rating prompt through Robolectric: the drawer's rank action, and the back key on a
 * later run, both start RankDialog with an askForQuit extra saying whether leaving should follow.
 * Tests press dialog buttons by their text and hand each dialog's result back to MainActivity with
 * Ui.returnResult. Only after that does MainActivity decide whether to finish. The run counter set
 * before launch picks which path a test sees.
 */
package ir.torverex.irancelli.help;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import ir.torverex.irancelli.AppDriver;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.activities.MainActivity;
import ir.torverex.irancelli.activities.dialogs.DissatisfiedDialog;
import ir.torverex.irancelli.activities.dialogs.RankDialog;
import ir.torverex.irancelli.core.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RankTest {

    /**
     * Sends the back key through onKeyDown rather than onBackPressed, so the activity's own key
     * handling chooses between prompting and finishing; the one-second idle lets a posted dialog
     * start go through.
     */
    private static void pressBack(MainActivity main) {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppDriver.idle(1);
    }

    /**
     * A run counter of 2 makes the launch count as a later run, which the back-key tests need
     * before the exit prompt appears.
     */
    private static MainActivity launchOnALaterRun() {
        AppSettings.setRunCounter(2);
        return AppDriver.launchQuietly();
    }

    @Test
    public void drawerRankOpensTheStorePage() {
        MainActivity main = AppDriver.launchQuietly();
        main.onClick_Rank(null);
        AppDriver.idle(1);
        Intent started = AppDriver.nextStarted(main, RankDialog.class);
        // The default of true makes a missing extra fail the check, so the drawer path must send
        // false explicitly.
        assertFalse(started.getBooleanExtra("askForQuit", true));
        RankDialog rank = AppDriver.open(RankDialog.class, started);
        assertEquals("نظر در گوگل پلی", Ui.text(rank, R.id.title_txtv));
        assertTrue(Ui.text(rank, R.id.body_txtv).contains("در گوگل پلی از ما"));

        Ui.press(rank, "ثبت نظر و پنج ستاره");
        Intent store = shadowOf(rank).getNextStartedActivity();
        // filterEquals compares action, data, package and the like but ignores extras, so this
        // pins only the store details URI and the store package.
        assertTrue(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ir.torverex.irancelli"))
                .setPackage("com.android.vending").filterEquals(store));
        assertTrue(rank.isFinishing());
        // With askForQuit false, handing the dialog's result back must leave MainActivity running.
        Ui.returnResult(main, started, rank);
        assertFalse(main.isFinishing());
    }

    @Test
    public void exitPromptLeadsADissatisfiedUserToMailThenExits() {
        MainActivity main = launchOnALaterRun();
        pressBack(main);
        assertFalse(main.isFinishing());
        Intent started = AppDriver.nextStarted(main, RankDialog.class);
        assertTrue(started.getBooleanExtra("askForQuit", false));
        RankDialog rank = AppDriver.open(RankDialog.class, started);

        Ui.press(rank, "راضی نیستم");
        Ui.returnResult(main, started, rank);
        Intent dissatisfiedIntent = AppDriver.nextStarted(main, DissatisfiedDialog.class);
        assertTrue(dissatisfiedIntent.getBooleanExtra("askForQuit", false));
        assertFalse(main.isFinishing());
        DissatisfiedDialog dissatisfied = AppDriver.open(DissatisfiedDialog.class, dissatisfiedIntent);
        // Registers a handler for mailto intents so the dialog's send action has an activity to
        // resolve to.
        Ui.installHandler(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));

        Ui.press(dissatisfied, "ارسال ایمیل");
        Intent mail = shadowOf(dissatisfied).getNextStartedActivity();
        assertEquals("mailto:", mail.getDataString());
        assertEquals("نارضایتی از برنامه", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Ui.returnResult(main, dissatisfiedIntent, dissatisfied);
        // The dissatisfied dialog was started with askForQuit true, so once its result comes back
        // MainActivity finishes.
        assertTrue(main.isFinishing());
        // A rated app is not asked again.
        assertFalse(AppSettings.shouldShowRate());
    }

    @Test
    public void exitPromptOnlyOnALaterRunAndBackOnItLeavesTheApp() {
        MainActivity firstRun = AppDriver.launchQuietly();
        pressBack(firstRun);
        assertTrue(firstRun.isFinishing());
        // On the first run the back key finishes at once and starts no dialog.
        assertNull(shadowOf(firstRun).getNextStartedActivity());

        MainActivity main = launchOnALaterRun();
        pressBack(main);
        Intent started = AppDriver.nextStarted(main, RankDialog.class);
        RankDialog rank = AppDriver.open(RankDialog.class, started);
        rank.onBackPressed();
        // Backing out of the dialog leaves RESULT_CANCELED, which still lets MainActivity finish
        // when the result arrives.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(rank).getResultCode());
        Ui.returnResult(main, started, rank);
        assertTrue(main.isFinishing());
    }

    @Test
    public void fiveStarsWithoutTheStoreAppAsksToInstallIt() {
        MainActivity main = AppDriver.launchQuietly();
        main.onClick_Rank(null);
        AppDriver.idle(1);
        RankDialog rank = AppDriver.open(RankDialog.class, AppDriver.nextStarted(main, RankDialog.class));
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // that no installed activity handles, so the store intent fails and the dialog takes its
        // toast path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        Ui.press(rank, "ثبت نظر و پنج ستاره");
        assertNull(shadowOf(rank).getNextStartedActivity());
        assertEquals("برنامه 'گوگل پلی' یافت نشد. جهت ثبت نظر و امتیاز لطفا این برنامه را نصب نمایید.",
                ShadowToast.getTextOfLatestToast());
        assertTrue(rank.isFinishing());
    }
}
