/*
 * Checks ChargeOrder through its several constructors: the USSD body each kind of order builds,
 * the sixteen-digit rule for bank cards, rebuilding an order from its stored JSON, and the
 * per-operator amount checks. Each test compares built strings or getter results with fixed
 * values.
 */
package ir.torverex.irancelli.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import ir.torverex.irancelli.model.ChargeOrder.ChargeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChargeOrderTest {

    @Test
    public void ussdBodyFollowsTheOperatorAndType() {
        // With two ints the body holds no phone number; the ints 3 and 2 appear in that order
        // after *2*1.
        assertEquals("*2*1*3*2", new ChargeOrder(Operator2.Irancell, "09351234567", 3, 2).buildUssdCode());
        assertEquals("*1*09351234567*1*20000",
                new ChargeOrder(Operator2.Irancell, "09351234567", ChargeType.Direct_Normal, "20000").buildUssdCode());
        // For Direct_Wonderful the int argument goes into the body as given, after the type digit
        // 2.
        assertEquals("*1*09351234567*2*5",
                new ChargeOrder(Operator2.Irancell, ChargeType.Direct_Wonderful, "09351234567", 5).buildUssdCode());
        // HamrahAval sends the card index instead of the value.
        ChargeOrder mci = new ChargeOrder(Operator2.HamrahAval, ChargeType.Direct_Normal, "09121234567", 2);
        // The index 2 still resolves to an amount for HamrahAval, here 100000, through getValue.
        assertEquals("100000", mci.getValue());
        mci.setBankCardId("6104337812345678");
        assertEquals("*1*09121234567*2*6104337812345678", mci.buildUssdCode());
    }

    @Test
    public void bankCardMustBeSixteenDigits() {
        ChargeOrder order = new ChargeOrder(Operator2.Rightel, "09201234567", ChargeType.Direct_Normal, "50000");
        // The setter accepts only sixteen digits, so a dashed number throws, while null is allowed
        // and clears the card.
        assertThrows(IllegalArgumentException.class, () -> order.setBankCardId("6104-3378-1234-5678"));
        order.setBankCardId(null);
        assertNull(order.getBankCardId());
    }

    @Test
    public void storedWonderfulChargesGetTheirCardIdBack() throws Exception {
        // SharjCardID -1 makes the constructor derive the index from Value: 50000 gives 5 for
        // Irancell. The dashed card in stored JSON is reduced to its digits instead of throwing.
        ChargeOrder irancell = new ChargeOrder("{\"Operator\":\"Irancell\",\"SharjType\":\"Direct_Wonderful\","
                + "\"Value\":\"50000\",\"SharjCardID\":-1,\"CardCount\":-1,\"BankCardID\":\"6104-3378-1234-5678\"}");
        assertEquals(5, irancell.getCardId());
        assertEquals("6104337812345678", irancell.getBankCardId());
        ChargeOrder mismatched = new ChargeOrder("{\"Operator\":\"Irancell\",\"SharjType\":\"Direct_Wonderful\","
                + "\"Value\":\"200000\",\"SharjCardID\":5,\"CardCount\":-1}");
        // A stored index that disagrees with Value is not kept: 5 with 200000 gives -1.
        assertEquals(-1, mismatched.getCardId());
        ChargeOrder rightel = new ChargeOrder("{\"Operator\":\"Rightel\",\"SharjType\":\"Direct_Wonderful\","
                + "\"Value\":\"100000\",\"SharjCardID\":-1,\"CardCount\":-1,\"Date\":1000}");
        assertEquals(3, rightel.getCardId());
        assertEquals(1000, rightel.getDate().getTime());
        // A round trip through toJson must keep everything the USSD body depends on.
        ChargeOrder copy = new ChargeOrder(rightel.toJson());
        assertEquals(rightel.buildUssdCode(), copy.buildUssdCode());
    }

    @Test
    public void amountsStayWithinTheOperatorRange() {
        assertTrue(Operator2.Irancell.isValidAmount(10000));
        assertFalse(Operator2.HamrahAval.isValidAmount(10000));
        assertFalse(Operator2.Rightel.isValidAmount(1000000));
        // Rightel has no amount at index 6, and 30000 is not an Irancell amount, so both lookups
        // report absence.
        assertNull(ChargeOrder.amountForIndex(Operator2.Rightel, 6));
        assertEquals(-1, ChargeOrder.irancellAmountToCount("30000"));
    }
}
