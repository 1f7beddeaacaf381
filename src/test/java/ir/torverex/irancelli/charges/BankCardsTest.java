/*
 * Tests the card lookup and the card store. BankRegistry maps the first six digits of a card
 * number to a bank. CardRepository.addCard, editCard and removeCard keep a list of cards that is
 * saved to a file. Each test starts with an empty in-memory list by clearing the static cards
 * field. Clearing it again partway through makes getCards read back what was written to the file.
 */
package ir.torverex.irancelli.charges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import ir.torverex.irancelli.Statics;
import ir.torverex.irancelli.exception.CardLimitException;
import ir.torverex.irancelli.exception.DuplicateCardException;
import ir.torverex.irancelli.model.BankCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BankCardsTest {
    /**
     * Robolectric's application is the Context the repository needs to reach its file.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void emptyStore() {
        // Without this reset, cards from an earlier test would stay in the static field and
        // trigger the duplicate and limit checks.
        Statics.clear(CardRepository.class, "cards");
    }

    @Test
    public void bankIsKnownByTheFirstSixDigits() {
        assertEquals("بانک سامان", BankRegistry.getInstance().getBank("6219861234567890").getRegion());
        assertEquals("Unknown", BankRegistry.getInstance().getBank("1111111234567890").getLabel());
        // Five digits are fewer than the six-digit prefix, so the lookup throws instead of falling
        // back to the unknown bank.
        assertThrows(IllegalArgumentException.class, () -> BankRegistry.getInstance().getBank("62198"));
    }

    @Test
    public void storeRefusesDuplicatesAndMoreThanFifteenCards() {
        CardRepository.addCard(context, new BankCard("a", "6219861234567890"));
        assertThrows(DuplicateCardException.class,
                () -> CardRepository.addCard(context, new BankCard("b", "6219861234567890")));
        // With card "a" this makes exactly fifteen cards, since i runs from 1 to 14. The %08d
        // padding keeps each number at sixteen distinct digits, e.g. 6104337800000001.
        for (int i = 1; i < 15; i++)
            CardRepository.addCard(context, new BankCard("c" + i, String.format("61043378%08d", i)));
        assertThrows(CardLimitException.class,
                () -> CardRepository.addCard(context, new BankCard("x", "6037991234567890")));
    }

    @Test
    public void editsAndDeletesAreSavedToTheFile() {
        CardRepository.addCard(context, new BankCard("a", "6219861234567890"));
        CardRepository.addCard(context, new BankCard("b", "6104331234567890"));
        // Giving card b the number card a already holds counts as a duplicate, even though the
        // edit targets another card.
        assertThrows(DuplicateCardException.class, () -> CardRepository.editCard(context, "6104331234567890",
                new BankCard("b", "6219861234567890")));
        CardRepository.editCard(context, "6219861234567890", new BankCard("a2", "6037991234567890"));
        CardRepository.removeCard(context, new BankCard("b", "6104331234567890"));

        // Dropping the cached list forces getCards to reload, so the checks below see the file's
        // contents and not memory.
        Statics.clear(CardRepository.class, "cards");
        ArrayList<BankCard> cards = new ArrayList<>(CardRepository.getCards().values());
        assertEquals(1, cards.size());
        assertEquals("a2", cards.get(0).getLabel());
        assertEquals("6037991234567890", cards.get(0).getNumber());
    }
}
