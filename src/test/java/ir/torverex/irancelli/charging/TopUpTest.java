/*
 * End-to-end tests of buying a top-up, both from the charge form and through EasyCharge, against a
 * local StubServer set up by PaymentGatewayStub. The USSD path checks the dialled number. The
 * online path waits for the payment page to open and has the stub pay or cancel it. It then
 * resolves the redirect through the package manager to ChROnlinePurchaseResultActivity and checks
 * what the history and AppSettings kept. setUp clears the history and starts the gateway, and
 * tearDown stops it.
 */
package ir.torverex.irancelli.charging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import ir.torverex.irancelli.AppDriver;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.Statics;
import ir.torverex.irancelli.activities.ChROnlinePurchaseResultActivity;
import ir.torverex.irancelli.activities.MainActivity;
import ir.torverex.irancelli.activities.NewChargeActivity;
import ir.torverex.irancelli.activities.PinChargeActivity;
import ir.torverex.irancelli.activities.dialogs.ChargeSuccessDialog;
import ir.torverex.irancelli.charges.ChargeRepository;
import ir.torverex.irancelli.core.AppSettings;
import ir.torverex.irancelli.core.EasyCharge;
import ir.torverex.irancelli.model.ChargeOrder;
import ir.torverex.irancelli.model.Operator2;
import ir.torverex.irancelli.stubs.PaymentGatewayStub;
import ir.torverex.irancelli.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TopUpTest {
    /**
     * A new gateway is made for each test; one test stops it early to simulate an unreachable
     * server.
     */
    private StubServer gateway;

    @Before
    public void setUp() throws Exception {
        // Clearing the static history ensures the checks that it starts empty hold.
        Statics.clear(ChargeRepository.class, "chargeHistory");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        AppSettings.setVolteTurnedOff(true);
        AppSettings.setLanguageSet(true);
        AppSettings.setUserPhoneNo(Operator2.Irancell, "09361234567");
        gateway = new StubServer();
        PaymentGatewayStub.register(gateway);
        gateway.start();
        AppDriver.installBrowser();
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    /** The Irancell charge form, reached from the main menu, with a custom amount and a bank card. */
    private static NewChargeActivity irancellForm(String phone, String amount) {
        return irancellForm(phone, amount, false);
    }

    /** The same form, built again from its saved state first where the screen was turned. */
    private static NewChargeActivity irancellForm(String phone, String amount, boolean turned) {
        MainActivity main = AppDriver.launchQuietly();
        AppDriver.tap(main, "خرید شارژ");
        AppDriver.tap(main, "ایرانسل");
        ActivityController<NewChargeActivity> opened = AppDriver.start(NewChargeActivity.class,
                AppDriver.nextStarted(main, NewChargeActivity.class));
        // recreate() builds a new activity from the saved state, so when turned is true, the
        // rebuilt form is the one that gets filled in and submitted.
        NewChargeActivity form = (turned ? opened.recreate() : opened).get();
        AppDriver.idle(1);
        ((EditText) form.findViewById(R.id.phone_etxt)).setText(phone);
        AppDriver.tap(form, "مبلغ دلخواه");
        ((EditText) form.findViewById(R.id.amount_etxt)).setText(amount);
        return form;
    }

    /** Taps the buy button after dropping what the form opened on its own (the contacts
     * permission for the number, the offer to save a new card). */
    private static void buy(NewChargeActivity form) {
        while (shadowOf(form).getNextStartedActivity() != null) ;
        AppDriver.tap(form, "خرید");
    }

    /** The next activity the given one starts, waiting for the gateway's answer. */
    private static Intent awaitStart(Activity activity) throws InterruptedException {
        // Polls up to 200 times with a 25 ms sleep, about five seconds in all. The main looper
        // runs on each pass so the gateway's background reply can reach the UI. It returns null on
        // timeout and leaves the failure to the caller.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null)
                return started;
            Thread.sleep(25);
        }
        return null;
    }

    /** The screen Android opens for the gateway's redirect, as the manifest routes it. */
    private static ChROnlinePurchaseResultActivity openRedirect(String redirect) {
        // Resolving with MATCH_DEFAULT_ONLY only finds activities whose filters include
        // CATEGORY_DEFAULT. So this checks that the manifest routes the redirect, not just that
        // the class exists.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(redirect));
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
        assertNotNull("nothing handles " + redirect, target);
        assertEquals(ChROnlinePurchaseResultActivity.class.getName(), target.activityInfo.name);
        return AppDriver.open(ChROnlinePurchaseResultActivity.class, view);
    }

    private static String awaitPaymentPage(Activity activity) throws InterruptedException {
        Intent page = awaitStart(activity);
        assertNotNull("no payment page opened", page);
        // The payment page must open as ACTION_VIEW, outside the app, and its URL is what the stub
        // is given to pay or cancel.
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        return page.getDataString();
    }

    @Test
    public void ussdGatewayDialsTheTopUpEnteredInTheForm() {
        NewChargeActivity form = irancellForm("", "20000", true);
        ((EditText) form.findViewById(R.id.card_number)).setText("6037991234567890");
        ((EditText) form.findViewById(R.id.second_pass_txte)).setText("1234");
        buy(form);
        // The phone field is empty, so this buy is refused and nothing is started.
        assertNull(shadowOf(form).getNextStartedActivity());

        ((EditText) form.findViewById(R.id.phone_etxt)).setText("09351234567");
        buy(form);
        // the latest start asks whether the charge went through; the dial came before it
        AppDriver.nextStarted(form, ChargeSuccessDialog.class);
        // 20000 / 10 = 2000, padded to six digits as 002000. The number follows without its
        // leading zero, then the card, and finally the second password "1234".
        assertEquals("tel:*788*79*12945012000002000" + "9351234567" + "0000000000000*1*6037991234567890*1234%23",
                AppDriver.dialed(form));
    }

    @Test
    public void onlineGatewayOpensItsPaymentPageAndThePaidTopUpLandsInHistory() throws Exception {
        NewChargeActivity form = irancellForm("09351234567", "20000");
        AppDriver.tap(form, "آنلاین");
        buy(form);
        String page = awaitPaymentPage(form);
        // The page address comes from the stub, which shows the app asked the gateway for it.
        // Nothing is in the history until payment is made.
        assertTrue(page, page.startsWith(gateway.baseUrl() + "/pay/"));
        assertTrue(ChargeRepository.getHistory().isEmpty());

        // Paying returns the redirect URL; the result screen reached from it shows success and the
        // number, and stores the order.
        ChROnlinePurchaseResultActivity result = openRedirect(PaymentGatewayStub.pay(page));
        assertNotNull(AppDriver.find(result.getWindow().getDecorView(), "خرید موفق"));
        assertNotNull(AppDriver.find(result.getWindow().getDecorView(), "09351234567"));
        ChargeOrder kept = ChargeRepository.getHistory().getFirst();
        assertEquals(Operator2.Irancell, kept.getOperator());
        assertEquals(ChargeOrder.ChargeType.Direct_Normal, kept.getType());
        assertEquals("09351234567", kept.getPhoneNumber());
        assertEquals("20000", kept.getValue());
    }

    @Test
    public void unreachableGatewayShowsAnErrorAndGivesTheFormBack() throws InterruptedException {
        NewChargeActivity form = irancellForm("09351234567", "20000");
        // Nothing listens on port 1 of localhost, so pointing the irancelli.server property there
        // makes the request fail.
        gateway.stop();
        System.setProperty("irancelli.server", "http://127.0.0.1:1");
        AppDriver.tap(form, "آنلاین");
        buy(form);
        String error = "فرایند با خطا مواجه شد. لطفا مجددا تلاش فرمایید یا از درگاه های آفلاین خرید بفرمایید.";
        // Waits up to 200 × 25 ms for the error text to appear.
        for (int i = 0; i < 200 && AppDriver.find(form.getWindow().getDecorView(), error) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertNotNull(AppDriver.find(form.getWindow().getDecorView(), error));
        // The ok button and the absence of any new start show that the form stays open and usable
        // after the error.
        assertEquals(View.VISIBLE, form.findViewById(R.id.ok_btn).getVisibility());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void resultScreenKeepsWhatEachPaymentBought() throws Exception {
        Activity host = AppDriver.launchQuietly();
        while (shadowOf(host).getNextStartedActivity() != null) ;

        // a cancelled payment is shown as failed and kept nowhere
        EasyCharge.directCharge(host, "2000", EasyCharge.OperatorPlan.Irancell_Wonderful, "09351234567").subscribe();
        ChROnlinePurchaseResultActivity failed = openRedirect(PaymentGatewayStub.cancel(awaitPaymentPage(host)));
        assertNotNull(AppDriver.find(failed.getWindow().getDecorView(), "خرید ناموفق"));
        assertNotNull(AppDriver.find(failed.getWindow().getDecorView(), "پرداخت توسط کاربر لغو شد."));
        assertTrue(ChargeRepository.getHistory().isEmpty());

        // a charge card: its PIN is kept and can be applied on the PIN screen
        EasyCharge.chargeCard(host, "CC-MCI-2000", "09121234567").subscribe();
        ChROnlinePurchaseResultActivity card = openRedirect(PaymentGatewayStub.pay(awaitPaymentPage(host)));
        ChargeOrder kept = ChargeRepository.getHistory().getFirst();
        assertEquals(Operator2.HamrahAval, kept.getOperator());
        assertEquals(ChargeOrder.ChargeType.Charge_Card, kept.getType());
        assertEquals("20000", kept.getValue());
        // The bought PIN is kept in the order's bank card id field and shown on the result screen.
        String pin = kept.getBankCardId();
        assertNotNull(AppDriver.find(card.getWindow().getDecorView(), pin));
        AppDriver.tap(card, "اعمال کد شارژ");
        PinChargeActivity apply = AppDriver.open(PinChargeActivity.class, AppDriver.nextStarted(card, PinChargeActivity.class));
        // No PIN is typed here, yet the dial holds the kept one, so the PIN screen opens already
        // filled from the result screen.
        AppDriver.tap(apply, "اعمال شارژ");
        assertEquals("tel:*140*%23" + pin + "%23", shadowOf(apply).getNextStartedActivity().getDataString());

        // a bill is marked paid
        EasyCharge.billCharge(host, "1234567890123", "45600123", "09121234567").subscribe();
        openRedirect(PaymentGatewayStub.pay(awaitPaymentPage(host)));
        assertTrue(AppSettings.hasPaidBill("1234567890123", "45600123"));
        // A paid bill is stored in the history with the bill and payment ids in the phone number
        // field.
        assertEquals("#*2 1234567890123 45600123", ChargeRepository.getHistory().getFirst().getPhoneNumber());
    }
}
