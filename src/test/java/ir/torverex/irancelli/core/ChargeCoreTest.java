/*
 * Exercises the charge core directly on a TimedCallbackActivity host: how ActivityResultHandler
 * routes results by request code, the USSD strings UssdCharge and UssdHelper dial for one fixed
 * order, and PaymentController's card and second-password checks. Before each test, the static
 * chargeHistory of ChargeRepository is emptied through Statics.clear, CALL_PHONE is granted, the
 * VoLTE and language flags are set, and a fresh host is built. Each test builds its own order with
 * irancellTopUp, so changes one test makes to an order cannot reach another.
 */
package ir.torverex.irancelli.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.chip.Chip;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.Statics;
import ir.torverex.irancelli.activities.dialogs.ChargeSuccessDialog;
import ir.torverex.irancelli.charges.ChargeRepository;
import ir.torverex.irancelli.config.ActivityResultHandler;
import ir.torverex.irancelli.model.ChargeOrder;
import ir.torverex.irancelli.model.Operator2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChargeCoreTest {
    private TimedCallbackActivity activity;

    @Before
    public void host() {
        // Statics.clear resets the static field by name; without it, history kept by an earlier
        // test could be what getFirst returns below.
        Statics.clear(ChargeRepository.class, "chargeHistory");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        AppSettings.setVolteTurnedOff(true);
        AppSettings.setLanguageSet(true);
        // setup() takes the host through create, start and resume, so its views and its result
        // handler exist before any test uses them.
        activity = Robolectric.buildActivity(TimedCallbackActivity.class).setup().get();
    }

    /**
     * This is the fixed order behind every expected dial string in this file: phone number, type
     * Direct_Normal, amount "20000" and the card number; changing any of them changes those
     * strings.
     */
    private static ChargeOrder irancellTopUp() {
        ChargeOrder order = new ChargeOrder(Operator2.Irancell, "09121234567", ChargeOrder.ChargeType.Direct_Normal, "20000");
        order.setBankCardId("6037991234567890");
        return order;
    }

    /**
     * Each call removes one intent from the shadow queue, so the calls must follow the order in
     * which the code started activities.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void resultsGoOnlyToTheRequestOfTheirCode() {
        List<String> seen = new ArrayList<>();
        // register accepts several requests and returns the handler, which allows the chained
        // call.
        ActivityResultHandler handler = new ActivityResultHandler(activity)
                .register(new ActivityResultHandler.ResultRequest(7, (a, code, data) -> seen.add("first " + code)),
                        new ActivityResultHandler.ResultRequest(8, (a, code, data) -> seen.add("eight " + code)));
        // A second request for code 7 takes the place of the first, so only "second 1" is
        // recorded; code 9 has no request, so handleActivityResult returns false and calls
        // nothing.
        handler.register(new ActivityResultHandler.ResultRequest(7, (a, code, data) -> seen.add("second " + code)));

        assertTrue(handler.handleActivityResult(7, 1, null));
        assertFalse(handler.handleActivityResult(9, 1, null));
        assertEquals(List.of("second 1"), seen);
    }

    @Test
    public void offlineGatewayDialsTheOrderAndKeepsTheConfirmedCharge() {
        new UssdCharge(irancellTopUp()).charge(activity, activity::startActivityForResult, activity.getResultHandler(),
                SimpleFormTheme.Irancell, R.color.Dark, null);

        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:*788*79*1294501200000200091212345670000000000000*1*6037991234567890%23", dial.getDataString());

        // Advancing the main looper by two seconds lets the delayed callback start the success
        // question; without it, nextStarted would find nothing.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        Intent question = nextStarted();
        assertEquals(ChargeSuccessDialog.class.getName(), question.getComponent().getClassName());
        // Answering the question with result code 1 stores the order; the stored copy keeps the
        // phone number but has its bank card id cleared, as the asserts check.
        shadowOf(activity).receiveResult(question, 1, null);

        ChargeOrder kept = ChargeRepository.getHistory().getFirst();
        assertEquals("09121234567", kept.getPhoneNumber());
        assertNull(kept.getBankCardId());
    }

    @Test
    public void supportGatewayDialsTheOrderBehindTheSupportCode() {
        // dialOrRun dials the same order behind another prefix, with the plain phone number and
        // amount as fields instead of the single encoded field the offline gateway uses.
        UssdHelper.dialOrRun(activity, activity::startActivityForResult, activity.getResultHandler(),
                SimpleFormTheme.Irancell, irancellTopUp(), R.color.Dark);
        assertEquals("tel:*789*6667*1*09121234567*1*20000*6037991234567890%23", nextStarted().getDataString());

        // chargeWithDefaultSuffix dials the same string as charge, with "*1" appended before the
        // encoded # (%23).
        new UssdCharge(irancellTopUp()).chargeWithDefaultSuffix(activity, activity::startActivityForResult,
                activity.getResultHandler(), SimpleFormTheme.Irancell, R.color.Dark);
        assertEquals("tel:*788*79*1294501200000200091212345670000000000000*1*6037991234567890*1%23",
                nextStarted().getDataString());
    }

    @Test
    public void paymentFormChecksTheCardAndTheSecondPassword() {
        // The section is inflated without a parent, so root is the section alone, and
        // PaymentController finds its views in it by id.
        ViewGroup root = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.layout_payment_section, null);
        // This stub Tracker gives no charge status, ignores refresh and messages, and supplies
        // only the theme the controller reads.
        Tracker session = new Tracker() {
            public UssdCharge getStatus() { return null; }
            public void refresh() { }
            public void setMessage(String message) { }
            public SimpleFormTheme getSettings() { return SimpleFormTheme.Irancell; }
        };
        PaymentController form = new PaymentController(root, activity, activity::startActivityForResult,
                activity.getResultHandler(), true, true, true, PaymentController.GatewayType.ONLINE, session);
        form.bindViews();
        EditText card = root.findViewById(R.id.card_number);
        // With the ONLINE gateway, a 12-digit card number with spaces raises no error; the
        // stricter card check applies once the offline chip is chosen.
        card.setText("6037 9912 3456");
        assertNull(form.getValidationErrorOrNull());

        ((Chip) root.findViewById(R.id.offline_gateway_chip)).setChecked(true);
        // With OFFLINE chosen, the 12-digit card is rejected and the full 16 digits pass, after
        // which the second password is checked: "123" (three digits) fails and "1234" passes, so
        // four digits is the minimum.
        assertEquals(PaymentController.GatewayType.OFFLINE, form.getSelectedGateway());
        assertEquals("شماره کارت بانکی صحیح نمی باشد، لطفا آن را اصلاح یا کامل نمایید.", form.getValidationErrorOrNull());
        card.setText("6037991234567890");
        assertEquals("لطفا رمز دوم را وارد نمایید.", form.getValidationErrorOrNull());
        EditText secondPass = root.findViewById(R.id.second_pass_txte);
        secondPass.setText("123");
        assertEquals("رمز دوم باید ۴ رقم یا بیشتر باشد.", form.getValidationErrorOrNull());
        secondPass.setText("1234");
        assertNull(form.getValidationErrorOrNull());
    }
}
