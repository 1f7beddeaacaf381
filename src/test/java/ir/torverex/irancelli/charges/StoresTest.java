/*
 * Tests the charge history store and the notification store. Each keeps a static in-memory list
 * backed by a JSON file. History keeps at most fifty orders, newest first. Messages built from
 * push intents are ordered by descending seq and capped at twenty. Clearing the static fields
 * before each test, and again before reading back, makes the checks reflect what reached disk. The
 * last test shows that a truncated file reads as empty or null rather than throwing.
 */
package ir.torverex.irancelli.charges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import ir.torverex.irancelli.Statics;
import ir.torverex.irancelli.config.FileStore;
import ir.torverex.irancelli.model.ChargeOrder;
import ir.torverex.irancelli.model.Operator2;
import ir.torverex.irancelli.model.entity.NotifMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedList;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void emptyStores() {
        Statics.clear(ChargeRepository.class, "chargeHistory");
        Statics.clear(NotificationStore.class, "messages");
    }

    @Test
    public void historyKeepsTheNewestFiftyAndDropsStaleWonderfulCharges() {
        // The numbers run from 09351234000 to 09351234050, since "0935123" is followed by 4000 +
        // i.
        for (int i = 0; i < 51; i++)
            ChargeRepository.addToHistory(context,
                    new ChargeOrder(Operator2.Irancell, "0935123" + (4000 + i), ChargeOrder.ChargeType.Direct_Normal, "10000"));
        ChargeRepository.addToHistory(context, new ChargeOrder(Operator2.Irancell, "09351230000",
                null, null, ChargeOrder.ChargeType.Direct_Wonderful, "30000", -1, -1));

        // Trace: 52 orders are added, and the fifty-entry cap drops 4000 and 4001. The stale
        // wonderful charge is also left out, which leaves 4002 to 4050: 49 orders, newest first.
        Statics.clear(ChargeRepository.class, "chargeHistory");
        LinkedList<ChargeOrder> history = ChargeRepository.getHistory();
        assertEquals(49, history.size());
        assertEquals("09351234050", history.getFirst().getPhoneNumber());
        assertEquals("09351234002", history.getLast().getPhoneNumber());
    }

    /**
     * The body parts are split across extras. The expected body below shows them joined with a
     * space, "#n" turned into a newline, and FB_BODY4 left out when FB_BODY3 is absent.
     */
    private static Intent push(String seq, String title) {
        return new Intent().putExtra("FB_SEQ", seq).putExtra("FB_TITLE", title)
                .putExtra("FB_BODY1", "a#nb").putExtra("FB_BODY2", "c").putExtra("FB_BODY4", "skipped");
    }

    @Test
    public void messagesAreReadFromTheIntentAndKeptInSeqOrder() {
        // A seq that is not a number makes the intent invalid, so nothing should be stored from
        // it.
        assertFalse(NotificationStore.isValidIntent(push("x", "t")));
        assertTrue(NotificationStore.isValidIntent(push("3", "t")));
        NotifMessage first = NotificationStore.addFromIntent(context, push("3", "one"));
        assertEquals("a\nb c", first.getBody());
        // A second message with seq 3 plus the twenty with seq 10 to 29 come to at least 21. The
        // cap of twenty keeps only 10 to 29, highest seq first, so both seq 3 messages are pushed
        // out either way.
        NotificationStore.addFromIntent(context, push("3", "two"));
        for (int i = 10; i < 30; i++)
            NotificationStore.addFromIntent(context, push(String.valueOf(i), "n" + i));

        Statics.clear(NotificationStore.class, "messages");
        ArrayList<NotifMessage> kept = new ArrayList<>(NotificationStore.getMessages());
        assertEquals(20, kept.size());
        assertEquals(29, kept.get(0).getSeq());
        assertEquals(10, kept.get(19).getSeq());
    }

    @Test
    public void unreadableFilesReadAsEmpty() throws Exception {
        // The JSON ends after a key with no value, so it cannot be parsed.
        FileStore.writeFile(context, "NotifMessages.json", 0, "[{\"seq\":");
        assertTrue(NotificationStore.getMessages().isEmpty());
        FileStore.writeFile(context, "FastChargeConfig_v2.json", 0, "{");
        // A charge file that cannot be parsed yields null rather than an exception.
        assertNull(ChargeRepository.loadCharge(context, "FastChargeConfig_v2.json"));
    }
}
