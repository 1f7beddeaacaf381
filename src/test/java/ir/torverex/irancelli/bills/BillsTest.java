/*
 * Drives the bill flow through real screens under Robolectric. chooseBillType walks the main menu
 * tile, the bill type dialog and the phone number screen, handing each screen's result back to
 * MainActivity. The tests then fill the bill form, read the started BillDetailsActivity and check
 * the tel: URI that each offline payment dials. Other tests skip the menu with openTabsDirectly or
 * openBill, feed barcodes to the scanner, or pay online against a local StubServer. BILL_ID and
 * PAY_ID are the valid pair most tests reuse, and the other ids each break one check.
 */
package ir.torverex.irancelli.bills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import ir.torverex.irancelli.AnalyticsEvents;
import ir.torverex.irancelli.AppDriver;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.activities.BarcodeScannerActivity;
import ir.torverex.irancelli.activities.BillDetailsActivity;
import ir.torverex.irancelli.activities.MainActivity;
import ir.torverex.irancelli.activities.UserPhoneNoActivity;
import ir.torverex.irancelli.activities.dialogs.SingleChoiceListDialog;
import ir.torverex.irancelli.core.AppSettings;
import ir.torverex.irancelli.core.ScreenLauncher;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.model.Operator2;
import ir.torverex.irancelli.stubs.PaymentGatewayStub;
import ir.torverex.irancelli.stubs.StubServer;
import ir.torverex.irancelli.misc.ui.SimpleTabbedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Bill payment from the main menu: the bill form, its barcode scan and the bill's payment. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {
    // Electricity bill (type digit 2) of 12,500,000 rials; both check digits hold.
    private static final String BILL_ID = "1111111111120";
    /**
     * The payment id that goes with BILL_ID. The amounts these tests expect equal its digits
     * before the last five, times 1000: 12500 gives 12,500,000, and 3000 from the gas bill's
     * 300012306 gives 3,000,000.
     */
    private static final String PAY_ID = "1250012383";

    @Before
    public void grants() {
        // Both permissions are granted before each test, so dialing a payment code (CALL_PHONE)
        // and opening the scanner (CAMERA) find them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.CAMERA);
        AppSettings.setVolteTurnedOff(true);
        AppSettings.setLanguageSet(true);
    }

    /** Main menu tile, bill type choice, the user's number, then the service-bill tab. */
    private static SimpleTabbedActivity openServiceBillForm() {
        // Item 2 picks the service bill, whose tab holds the bill id, payment id and phone fields
        // that enter fills.
        return AppDriver.open(SimpleTabbedActivity.class, chooseBillType(2));
    }

    /** Main menu tile, the bill type item picked (1 the operator's, 2 a service bill), the user's number. */
    private static Intent chooseBillType(int item) {
        // Each step's started intent is read from the main screen, and its result is handed back
        // with receiveResult, so the flow never needs a real activity stack.
        MainActivity main = AppDriver.launchQuietly();
        AppDriver.tap(main, "پرداخت قبض");
        Intent choice = AppDriver.nextStarted(main, SingleChoiceListDialog.class);
        // The result code carries the picked item itself (1 or 2), with no data intent.
        shadowOf(main).receiveResult(choice, item, null);
        // Idling lets MainActivity act on the result before the next started screen is read.
        AppDriver.idle(1);

        Intent phoneStep = AppDriver.nextStarted(main, UserPhoneNoActivity.class);
        UserPhoneNoActivity phone = AppDriver.open(UserPhoneNoActivity.class, phoneStep);
        ((EditText) phone.findViewById(R.id.phone_etxt)).setText("09351234567");
        AppDriver.tap(phone, "ذخیره");
        // The phone screen's own result code, set when the save button stores the number, is
        // relayed to the main screen as if that screen had finished.
        shadowOf(main).receiveResult(phoneStep, shadowOf(phone).getResultCode(), null);
        AppDriver.idle(1);

        // The tabs' intent is returned unopened, so a caller can read its extras (as the operator
        // test does with CurrTabIndex) or open it.
        return AppDriver.nextStarted(main, SimpleTabbedActivity.class);
    }

    /**
     * The Firebase package must be instrumented for the AnalyticsEvents shadow to replace
     * logEvent. The events are cleared first because the shadow's lists are static and carry over
     * between tests.
     */
    @Test
    @Config(shadows = AnalyticsEvents.class, instrumentedPackages = "com.google.firebase.analytics")
    public void operatorBillOpensItsTabAndIsCountedAsAnOperatorBill() {
        AnalyticsEvents.clear();
        Intent tabs = chooseBillType(1);
        // Item 1 opens the tabs on tab 0. A value of -1 would mean the extra was never set.
        assertEquals(0, tabs.getIntExtra("CurrTabIndex", -1));
        assertTrue(AnalyticsEvents.names.contains("BillPayingType_IrancellDaemi"));
        assertFalse(AnalyticsEvents.names.contains("BillPayingType_Khadamati"));
    }

    /**
     * Fills both ids on the shown form and taps continue. The caller reads the outcome afterwards,
     * either an error text or a started BillDetailsActivity.
     */
    private static void enter(SimpleTabbedActivity tabs, String billId, String payId) {
        ((EditText) tabs.findViewById(R.id.bill_id_etxt)).setText(billId);
        ((EditText) tabs.findViewById(R.id.pay_id_etxt)).setText(payId);
        AppDriver.find(tabs.getWindow().getDecorView(), "ادامه").performClick();
    }


    @Test
    public void billsFromTheMenuAreCheckedShownAndPaidByUssd() {
        SimpleTabbedActivity tabs = openServiceBillForm();
        // The number saved on the phone screen comes back prefilled. Spaces are stripped because
        // the field may show the number grouped.
        assertEquals("09351234567", ((EditText) tabs.findViewById(R.id.phone_etxt)).getText().toString()
                .replace(" ", ""));

        // This payment id is one more than PAY_ID and fails a check, so only the error shows and
        // no details screen starts.
        enter(tabs, BILL_ID, "1250012384");
        assertTrue("اطلاعات قبض نامعتبر است", AppDriver.shows(tabs, "اطلاعات قبض نامعتبر است"));
        assertNull(shadowOf(tabs).getNextStartedActivity());

        enter(tabs, BILL_ID, PAY_ID);
        // The phone number reaches the details screen as the phone_no extra.
        Intent details = AppDriver.nextStarted(tabs, BillDetailsActivity.class);
        assertEquals("09351234567", details.getStringExtra("phone_no"));
        BillDetailsActivity bill = AppDriver.open(BillDetailsActivity.class, details);
        assertEquals("شرکت توانیر", ((TextView) bill.findViewById(R.id.service_type_txtv)).getText().toString());
        assertEquals("12,500,000", ((TextView) bill.findViewById(R.id.bill_cost_txtV)).getText().toString());

        // Offline 2 dials the bill id, the payment id and the card as separate fields between
        // stars, with the closing # encoded as %23.
        AppDriver.tap(bill, "آفلاین ۲");
        ((EditText) bill.findViewById(R.id.card_number)).setText("6037991234567890");
        AppDriver.tap(bill, "پرداخت");
        assertEquals("tel:*789*6667*6*" + BILL_ID + "*" + PAY_ID + "*1*6037991234567890%23", AppDriver.dialed(bill));

        // The other offline code packs both ids into one run of digits: the 13-digit bill id, then
        // the payment id left-padded with zeros to 13 digits (000 + 1250012383), then seven zeros.
        AppDriver.tap(bill, "آفلاین");
        AppDriver.tap(bill, "پرداخت");
        assertEquals("tel:*788*79*1294503" + BILL_ID + "000" + PAY_ID + "0000000*1*6037991234567890%23", AppDriver.dialed(bill));

        // another bill of the same form dials its own code; a card left empty is refused first
        enter(tabs, "5555555000430", "300012306");
        // Gas bill: its 9-digit payment id 300012306 is padded with four zeros to 0000300012306 in
        // the code dialed below.
        BillDetailsActivity gas = AppDriver.open(BillDetailsActivity.class, AppDriver.nextStarted(tabs, BillDetailsActivity.class));
        AppDriver.tap(gas, "آفلاین");
        ((EditText) gas.findViewById(R.id.card_number)).setText("");
        AppDriver.tap(gas, "پرداخت");
        assertTrue(AppDriver.shows(gas, "شماره کارت بانکی صحیح نمی باشد، لطفا آن را اصلاح یا کامل نمایید."));
        // Drains every started intent, so a call started behind the error text would still be
        // caught.
        for (Intent started; (started = shadowOf(gas).getNextStartedActivity()) != null; )
            assertNotEquals(Intent.ACTION_CALL, started.getAction());
        ((EditText) gas.findViewById(R.id.card_number)).setText("6219861234567891");
        AppDriver.tap(gas, "پرداخت");
        assertEquals("tel:*788*79*12945035555555000430" + "0000300012306" + "0000000*1*6219861234567891%23", AppDriver.dialed(gas));
    }

    @Test
    public void scannedBarcodeFillsTheBillForm() {
        SimpleTabbedActivity tabs = openServiceBillForm();
        // Scanning starts BarcodeScannerActivity for a result. Its handleResult is then called
        // directly with zxing results built here, in place of a camera frame.
        AppDriver.tap(tabs, "اسکن بارکد");
        Intent scan = AppDriver.nextStarted(tabs, BarcodeScannerActivity.class);
        BarcodeScannerActivity scanner = AppDriver.open(BarcodeScannerActivity.class, scan);

        // A barcode of another kind or length is refused and the scanner stays open.
        scanner.handleResult(new Result(BILL_ID + "0001250012383", null, null, BarcodeFormat.QR_CODE));
        // Both this 25-digit CODE_128 (13 + 12) and the QR code above are refused. The barcode
        // accepted below is CODE_128 with 26 digits, 13 + 13.
        scanner.handleResult(new Result(BILL_ID + "001250012383", null, null, BarcodeFormat.CODE_128));
        assertFalse(scanner.isFinishing());

        scanner.handleResult(new Result(BILL_ID + "0001250012383", null, null, BarcodeFormat.CODE_128));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // The scanner's result intent is relayed to the tabs by hand.
        shadowOf(tabs).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        AppDriver.idle(1);

        assertEquals(BILL_ID, ((EditText) tabs.findViewById(R.id.bill_id_etxt)).getText().toString());
        // The payment id arrives without the three zeros that padded it in the barcode.
        assertEquals(PAY_ID, ((EditText) tabs.findViewById(R.id.pay_id_etxt)).getText().toString());
    }

    /** The bill tabs as the bill type choice opens them, for a user whose number is known. */
    private static SimpleTabbedActivity openTabsDirectly() {
        // With the user's number already saved for Irancell, the phone screen step is not needed.
        AppSettings.setUserPhoneNo(Operator2.Irancell, "09351234567");
        // A bare host activity is enough for ScreenLauncher to start the tabs from, and its next
        // started intent is the tabs.
        TimedCallbackActivity host = Robolectric.buildActivity(TimedCallbackActivity.class).setup().get();
        ScreenLauncher.openPrepaidTabs(host, 1);
        return AppDriver.open(SimpleTabbedActivity.class, AppDriver.nextStarted(host, SimpleTabbedActivity.class));
    }

    private static BillDetailsActivity openBill(String billId, String payId) {
        // Carries the same three extras the form sets, but skips the form and its checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillDetailsActivity.class)
                .putExtra("bill_id", billId).putExtra("payment_id", payId).putExtra("phone_no", "09351234567");
        return AppDriver.open(BillDetailsActivity.class, intent);
    }

    @Test
    public void billFormRefusesMissingShortAndMisCheckedIds() {
        SimpleTabbedActivity tabs = openTabsDirectly();
        enter(tabs, "", PAY_ID);
        assertTrue("لطفا شناسه قبض را وارد نمایید.", AppDriver.shows(tabs, "لطفا شناسه قبض را وارد نمایید."));
        enter(tabs, "12345", PAY_ID);
        assertTrue("'شناسه قبض' ناقص است. لطفا شناسه را کامل وارد نمایید.", AppDriver.shows(tabs, "'شناسه قبض' ناقص است. لطفا شناسه را کامل وارد نمایید."));
        enter(tabs, BILL_ID, "12345");
        assertTrue("'شناسه پرداخت' ناقص است. لطفا شناسه را کامل وارد نمایید.", AppDriver.shows(tabs, "'شناسه پرداخت' ناقص است. لطفا شناسه را کامل وارد نمایید."));
        // The bill id's own check digit, the payment id's own one, and the one over both ids.
        for (String[] wrong : new String[][]{{"1111111111121", PAY_ID}, {BILL_ID, "1250012373"}, {BILL_ID, "1250012384"}}) {
            enter(tabs, wrong[0], wrong[1]);
            assertTrue(wrong[0] + "/" + wrong[1], AppDriver.shows(tabs, "اطلاعات قبض نامعتبر است"));
        }
        // None of the refused pairs started the details screen.
        assertNull(shadowOf(tabs).getNextStartedActivity());

        // A check digit from a remainder of 1 is 0; zeros before a payment id don't count.
        enter(tabs, "5555555000430", "300012306");
        // The gas pair passes, and its payment id is forwarded exactly as typed.
        assertEquals("300012306", AppDriver.nextStarted(tabs, BillDetailsActivity.class).getStringExtra("payment_id"));
        // Three leading zeros make this payment id 13 digits long, yet it still passes. A started
        // details screen is all that is checked.
        enter(tabs, BILL_ID, "0001250012383");
        AppDriver.nextStarted(tabs, BillDetailsActivity.class);
    }

    @Test
    public void billShowsTheCompanyOfItsTypeDigitAndTheAmountOfItsPaymentId() {
        // Type digit 3, the one before the last in 5555555000430, names the gas company.
        BillDetailsActivity gas = openBill("5555555000430", "300012306");
        assertEquals("شرکت ملی گاز", ((TextView) gas.findViewById(R.id.service_type_txtv)).getText().toString());
        assertEquals("3,000,000", ((TextView) gas.findViewById(R.id.bill_cost_txtV)).getText().toString());

        // Type digit 8 matches no company, so the unknown label shows. The zero-padded payment id
        // still gives 12,500,000.
        BillDetailsActivity unknown = openBill("4444444444487", "0001250012383");
        assertEquals("نامشخص", ((TextView) unknown.findViewById(R.id.service_type_txtv)).getText().toString());
        assertEquals("12,500,000", ((TextView) unknown.findViewById(R.id.bill_cost_txtV)).getText().toString());
    }

    @Test
    public void onlinePaymentOpensTheGatewayPageOfTheBill() throws Exception {
        // The stub gateway is served locally only for this test, and the finally block stops it
        // even when an assertion fails.
        StubServer server = new StubServer();
        PaymentGatewayStub.register(server);
        server.start();
        try {
            AppDriver.installBrowser();

            BillDetailsActivity bill = openBill(BILL_ID, PAY_ID);
            AppDriver.tap(bill, "پرداخت");
            Intent page = null;
            // The gateway page is not started at once. The loop polls up to 100 times, 50 ms apart
            // (about 5 seconds), and idles the main looper each round so a posted start can run.
            for (int i = 0; i < 100 && page == null; i++) {
                Thread.sleep(50);
                AppDriver.idle(1);
                page = shadowOf(bill).getNextStartedActivity();
            }
            assertNotNull("no gateway page opened", page);
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertTrue(page.getDataString(), page.getDataString().startsWith(server.baseUrl() + "/pay/"));

            // The stub's pay step returns a redirect whose data parameter is Base64-encoded JSON.
            // The two ids inside it show the page was made for this bill.
            String redirect = PaymentGatewayStub.pay(page.getDataString());
            String data = new String(Base64.getDecoder().decode(Uri.parse(redirect).getQueryParameter("data")), StandardCharsets.UTF_8);
            assertTrue(data, data.contains("\"billId\":\"" + BILL_ID + "\"") && data.contains("\"paymentId\":\"" + PAY_ID + "\""));
        } finally {
            server.stop();
        }
    }
}
