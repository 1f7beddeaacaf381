/*
 * Drives the fast charge panel on the main screen through the UI under Robolectric. The first test
 * saves a phone number and card on the settings screen. It then drags the panel's button upward to
 * pick an amount and releases it, which makes the app dial a USSD request and then start the
 * success dialog. The second test shows that a plain tap opens the settings screen, and that a
 * drag with no saved card opens the first-run dialog without any call intent. Setup presets
 * AppSettings flags and a phone number, and the controller singleton is cleared around each test.
 */
package ir.torverex.irancelli.charging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ir.torverex.irancelli.AppDriver;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.Statics;
import ir.torverex.irancelli.activities.FastChargeConfigActivity;
import ir.torverex.irancelli.activities.MainActivity;
import ir.torverex.irancelli.activities.dialogs.ChargeSuccessDialog;
import ir.torverex.irancelli.activities.dialogs.FastChargeFirstRunDialog;
import ir.torverex.irancelli.core.AppSettings;
import ir.torverex.irancelli.core.FastChargeController;
import ir.torverex.irancelli.model.Operator2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FastChargeTest {

    @Before
    public void setUp() {
        // Clearing the singleton stops the settings loaded by a previous test from carrying over.
        Statics.clear(FastChargeController.class, "instance");
        // Granting CALL_PHONE up front lets the dial be started without a runtime permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        AppSettings.setVolteTurnedOff(true);
        AppSettings.setLanguageSet(true);
        AppSettings.setFastChargeIntroduced(true);
        AppSettings.setUserPhoneNo(Operator2.Irancell, "09361234567");
    }

    @After
    public void forgetTheSavedSettings() {
        Statics.clear(FastChargeController.class, "instance");
    }

    /**
     * Builds one event at the horizontal centre of the view and the given y, then dispatches it
     * straight to the view. Recycling returns the event to the pool after each use.
     */
    private static void touch(View view, int action, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void savedSettingsBuyFromTheFastChargePanel() {
        MainActivity main = AppDriver.launchQuietly();
        AppDriver.tap(main, "منو");
        AppDriver.tap(main, "تنظیمات شارژ سریع");
        FastChargeConfigActivity settings = AppDriver.open(FastChargeConfigActivity.class,
                AppDriver.nextStarted(main, FastChargeConfigActivity.class));
        ((EditText) settings.findViewById(R.id.phone_etxt)).setText("09351234567");
        ((EditText) settings.findViewById(R.id.card_number)).setText("6037991234567890");
        AppDriver.tap(settings, "ذخیره");
        // Saving closes the settings screen, which hands control back to the main activity's
        // panel.
        assertTrue(settings.isFinishing());

        // the panel shows the saved charge; dragging the button up picks the amount
        View root = main.findViewById(R.id.fragment_container);
        assertEquals("شماره: 09351234567", ((TextView) main.findViewById(R.id.fast_sharj_number)).getText().toString());
        // the panel asks for the contacts permission to name the number
        while (shadowOf(main).getNextStartedActivity() != null) ;
        View button = main.findViewById(R.id.fast_sharj_btn);
        int bottom = root.getHeight();
        touch(button, MotionEvent.ACTION_DOWN, bottom);
        // Moves upward in 10-pixel steps from the container's bottom to its middle. How far the
        // button travels decides the amount shown.
        for (int y = bottom; y > bottom / 2; y -= 10)
            touch(button, MotionEvent.ACTION_MOVE, y);
        // The label is read before release and its thousands separators are removed, e.g. "20,000"
        // becomes "20000".
        String amount = ((TextView) main.findViewById(R.id.fast_sharj_amount_txtv)).getText().toString().replace(",", "");
        touch(button, MotionEvent.ACTION_UP, bottom / 2);
        // the panel confirms by itself, dials, then asks whether the charge went through
        AppDriver.idle(10);

        AppDriver.nextStarted(main, ChargeSuccessDialog.class);
        // Worked example: an amount of 20000 gives toman "2000", and "000000".substring(4) adds
        // "00", so the dial carries 002000 and then the number without its leading zero.
        String toman = String.valueOf(Integer.parseInt(amount) / 10);
        assertEquals("tel:*788*79*12945012000" + "000000".substring(toman.length()) + toman
                + "9351234567" + "0000000000000*1*6037991234567890%23", AppDriver.dialed(main));
    }

    @Test
    public void aTapOpensTheSettingsAndAPanelWithoutACardAsksForOne() {
        MainActivity main = AppDriver.launchQuietly();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        View button = main.findViewById(R.id.fast_sharj_btn);
        int bottom = main.findViewById(R.id.fragment_container).getHeight();
        touch(button, MotionEvent.ACTION_DOWN, bottom);
        touch(button, MotionEvent.ACTION_UP, bottom);
        // A tap with no drag opens the settings screen instead of buying.
        AppDriver.nextStarted(main, FastChargeConfigActivity.class);

        touch(button, MotionEvent.ACTION_DOWN, bottom);
        for (int y = bottom; y > bottom / 2; y -= 10)
            touch(button, MotionEvent.ACTION_MOVE, y);
        touch(button, MotionEvent.ACTION_UP, bottom / 2);
        AppDriver.idle(10);
        // With no card saved, releasing the drag opens the first-run dialog.
        AppDriver.nextStarted(main, FastChargeFirstRunDialog.class);
        // None of the remaining starts may be a call, so no charge was dialled without a card.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; )
            assertNotEquals(Intent.ACTION_CALL, started.getAction());
    }
}
