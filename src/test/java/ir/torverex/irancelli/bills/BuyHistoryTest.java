/*
 * Robolectric tests of the offline purchase-history screen, reached by tapping two main-menu
 * items. ChargeRepository keeps the history in a static field named "chargeHistory"; clearing it
 * with Statics.clear makes the next getHistory or screen open read the history back from storage,
 * which is how the tests show that adds and deletes were persisted. Entries are added through
 * ChargeRepository.addToHistory, the screen lists the newest first, and deletion goes through a
 * SimpleDialog whose result is delivered by hand.
 */
package ir.torverex.irancelli.bills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ir.torverex.irancelli.AppDriver;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.Statics;
import ir.torverex.irancelli.activities.BuyHistoryOfflineActivity;
import ir.torverex.irancelli.activities.MainActivity;
import ir.torverex.irancelli.charges.ChargeRepository;
import ir.torverex.irancelli.core.AppSettings;
import ir.torverex.irancelli.misc.ui.SimpleDialog;
import ir.torverex.irancelli.model.ChargeOrder;
import ir.torverex.irancelli.model.Operator2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** Purchase history from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class BuyHistoryTest {
    /**
     * The text the screen shows when no purchase is stored.
     */
    private static final String EMPTY = "سابقه خریدی ثبت نشده است.";

    @Before
    public void freshHistory() {
        // Drops the cached history so no test sees entries held in memory by another.
        Statics.clear(ChargeRepository.class, "chargeHistory");
    }

    private static BuyHistoryOfflineActivity openHistory() {
        return startHistory().get();
    }

    private static ActivityController<BuyHistoryOfflineActivity> startHistory() {
        // The history screen is started the way a user reaches it: the main menu's
        // purchase-history item, then its offline item.
        MainActivity main = AppDriver.launchQuietly();
        AppDriver.tap(main, "سوابق خرید");
        AppDriver.tap(main, "سوابق خرید آفلاین");
        // Returns the controller rather than the activity, so a test can recreate the screen.
        return AppDriver.start(BuyHistoryOfflineActivity.class, AppDriver.nextStarted(main, BuyHistoryOfflineActivity.class));
    }

    @Test
    public void historyListsTheChargesStoredEarlier() {
        // A USSD top-up of the user's own line and a charge card bought online, stored as their
        // flows store them (the online card has no phone number).
        AppSettings.setUserPhoneNo(Operator2.Irancell, "09351234567");
        ChargeOrder topUp = new ChargeOrder(Operator2.Irancell, "09351234567", ChargeOrder.ChargeType.Direct_Normal, "20000");
        topUp.setDate(new Date());
        ChargeOrder card = new ChargeOrder(Operator2.HamrahAval, null, "4815162342108", new Date(),
                ChargeOrder.ChargeType.Charge_Card, "50000", -1, 1);
        ChargeRepository.addToHistory(RuntimeEnvironment.getApplication(), topUp);
        ChargeRepository.addToHistory(RuntimeEnvironment.getApplication(), card);
        // A new run reads the history from its file.
        Statics.clear(ChargeRepository.class, "chargeHistory");

        BuyHistoryOfflineActivity screen = openHistory();
        RecyclerView list = screen.findViewById(R.id.sharj_list);
        // Two rows: the card added second is row 0, since the list shows the newest first.
        assertEquals(2, list.getChildCount());
        View newest = list.getChildAt(0), older = list.getChildAt(1);
        assertNotNull(AppDriver.find(newest, "4815162342108"));
        // Amounts are shown with thousands separators, here 50000 as "50,000".
        assertNotNull(AppDriver.find(newest, "50,000 ریالی"));
        assertNotNull(AppDriver.find(older, "09351234567"));
        // The top-up's number matches the one stored as the user's own at the start of the test,
        // so the row also carries the "my number" label.
        assertNotNull(AppDriver.find(older, "شماره خودم"));
        assertNotNull(AppDriver.find(older, "20,000 ریال"));
        // Compared with the empty case, where the list has zero height.
        assertTrue(list.getHeight() > 0);
    }

    @Test
    public void aDeletionConfirmedAfterTheScreenTurnedRemovesItsEntry() {
        ChargeOrder kept = new ChargeOrder(Operator2.Irancell, "09351234567", ChargeOrder.ChargeType.Direct_Normal, "20000");
        kept.setDate(new Date());
        ChargeOrder deleted = new ChargeOrder(Operator2.Rightel, "09211234567", ChargeOrder.ChargeType.Direct_Normal, "50000");
        deleted.setDate(new Date());
        ChargeRepository.addToHistory(RuntimeEnvironment.getApplication(), kept);
        ChargeRepository.addToHistory(RuntimeEnvironment.getApplication(), deleted);

        ActivityController<BuyHistoryOfflineActivity> controller = startHistory();
        BuyHistoryOfflineActivity screen = controller.get();
        ((RecyclerView) screen.findViewById(R.id.sharj_list)).getChildAt(0).findViewById(R.id.delete_btn).performClick();
        // The request code is read with peek before nextStarted removes the intent, because the
        // recreated screen needs it to accept the result.
        int request = shadowOf(screen).peekNextStartedActivityForResult().requestCode;
        SimpleDialog confirm = AppDriver.open(SimpleDialog.class, AppDriver.nextStarted(screen, SimpleDialog.class));
        // The screen is rebuilt while the dialog is open, so the result must reach the new
        // instance.
        screen = controller.recreate().get();
        confirm.findViewById(R.id.left_btn).performClick();
        // The dialog's result is passed to the new instance by hand, with the code it was started
        // for.
        shadowOf(screen).callOnActivityResult(request, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());

        // Clearing the cache makes getHistory read from storage, so the remaining count proves the
        // deletion was written, not just shown.
        Statics.clear(ChargeRepository.class, "chargeHistory");
        assertEquals(1, ChargeRepository.getHistory().size());
        assertEquals("09351234567", ChargeRepository.getHistory().getFirst().getPhoneNumber());
    }

    @Test
    public void emptyHistorySaysSo() {
        BuyHistoryOfflineActivity screen = openHistory();
        RecyclerView list = screen.findViewById(R.id.sharj_list);
        assertEquals(0, list.getChildCount());
        // An empty list takes no height, leaving room for the empty-history text.
        assertEquals(0, list.getHeight());
        assertNotNull(AppDriver.find(screen.getWindow().getDecorView(), EMPTY));
    }
}
