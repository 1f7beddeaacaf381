/*
 * Checks InternetPack's price arithmetic and its constructor's rejection of malformed fields with
 * ProductsProtocolException.
 */
package ir.torverex.irancelli.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import ir.torverex.irancelli.exceptions.ProductsProtocolException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InternetPackTest {

    /**
     * Only the price, the total, day and night volumes and the USSD code vary; the other fields
     * are fixed or empty.
     */
    private static InternetPack pack(String price, String total, String day, String night, String ussd) {
        return new InternetPack("1", "بسته", price, "ایرانسل", "معمولی اعتباری", "ماهانه", "30 روزه", "گیگ",
                total, day, "", night, "", "", ussd);
    }

    @Test
    public void pricePerGigCountsTaxFreePriceOverUsableVolume() {
        InternetPack pack = pack("10900", "10", "2", "4", "5");
        // 10900 splits into a 10000 base and 900 tax. Per-gig prices use the base, so 2500 means 4
        // usable GB at factor 0, and 10000/6 means 6 GB at factor 0.5.
        assertEquals(10000, pack.getBasePrice(), 0.001);
        assertEquals(900, pack.getTaxAmount(), 0.001);
        assertEquals(2500, pack.pricePerGig(0), 0.001);
        assertEquals(10000 / 6.0, pack.pricePerGig(0.5f), 0.001);
        // A zero total gives this text in place of a number.
        assertEquals("نامناسب", pack("10900", "0", "", "", "5").formatPricePerGig(0));
    }

    @Test
    public void malformedPacksAreRejected() {
        // A comma in the price, * or # in the USSD code, and an empty volume unit each fail at
        // construction.
        assertThrows(ProductsProtocolException.class, () -> pack("10,900", "10", "", "", "5"));
        assertThrows(ProductsProtocolException.class, () -> pack("10900", "10", "", "", "*5#"));
        assertThrows(ProductsProtocolException.class, () -> new InternetPack("1", "بسته", "1000", "ایرانسل",
                "معمولی اعتباری", "ماهانه", "30 روزه", "", "10", "", "", "", "", "", "5"));
    }
}
