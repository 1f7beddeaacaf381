/*
 * Tests the PIN charge screen opened from the main menu. For each operator radio and charge type,
 * the entered PIN becomes a tel: USSD URI dialled with ACTION_CALL, or the form refuses it and
 * starts nothing. The submit helper taps the apply button and takes the next started intent, so
 * each check sees only what that tap caused. Choices persist between submits, so each step builds
 * on the operator, type and PIN left by the one before. The last test covers the damaged-PIN form,
 * which takes a serial and a partly masked PIN.
 */
package ir.torverex.irancelli.charging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import ir.torverex.irancelli.AppDriver;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.activities.MainActivity;
import ir.torverex.irancelli.activities.PinChargeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PinChargeTest {
    private PinChargeActivity screen;

    @Before
    public void grantCalls() {
        // With CALL_PHONE granted, the dial is started as an ACTION_CALL intent that submit can
        // read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    private void open() {
        MainActivity main = AppDriver.launchQuietly();
        // what the start asked for on its own (e.g. the contacts permission of the fast charge)
        while (shadowOf(main).getNextStartedActivity() != null) ;
        AppDriver.tap(main, "پین شارژ");
        // Every test must call open() first, because the helpers below use this field.
        screen = AppDriver.open(PinChargeActivity.class, AppDriver.nextStarted(main, PinChargeActivity.class));
    }

    private void type(int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Submits the form and returns the dialled number, or null when the form refused it. */
    private String submit() {
        AppDriver.tap(screen, "اعمال شارژ");
        Intent dial = shadowOf(screen).getNextStartedActivity();
        // No start means the form rejected the input.
        if (dial == null)
            return null;
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // In the data string, each # of the USSD code is encoded as %23.
        return dial.getDataString();
    }

    @Test
    public void pinFromTheMenuIsDialled() {
        open();
        type(R.id.pin_code_edit_txt, "1234567890123456");
        assertEquals("tel:*141*1234567890123456%23", submit());
    }

    @Test
    public void eachOperatorAndTypeDialsItsOwnCode() {
        open();
        assertTrue(((RadioButton) screen.findViewById(R.id.irancell_operator_radio)).isChecked());
        // On the default operator, fifteen digits are refused and sixteen are accepted.
        type(R.id.pin_code_edit_txt, "123456789012345");
        assertNull(submit());

        type(R.id.pin_code_edit_txt, "1234567890123456");
        // The type is chosen by clicking its container, and the PIN typed above is still in the
        // field.
        screen.findViewById(R.id.wonderful_shj_type_container).performClick();
        assertEquals("tel:*555*1*1*2*1*1234567890123456%23", submit());
        AppDriver.tap(screen, "اینترنت مستقیم");
        assertEquals("tel:*555*1*1*4*1234567890123456%23", submit());

        // Hamrah-e Aval PINs have 15 digits; direct data falls back to a normal charge
        AppDriver.tap(screen, "همراه اول");
        assertEquals(View.GONE, screen.findViewById(R.id.direct_data_shj_type_container).getVisibility());
        // The dialled PIN is the first fifteen of the sixteen digits typed earlier.
        assertEquals("tel:*140*%23123456789012345%23", submit());
        screen.findViewById(R.id.wonderful_shj_type_container).performClick();
        assertEquals("tel:*142*%23123456789012345%23", submit());

        AppDriver.tap(screen, "رایتل");
        // Nothing is dialled until sixteen digits are typed again, consistent with the field
        // having been cut to fifteen.
        assertNull(submit());
        type(R.id.pin_code_edit_txt, "1234567890123456");
        assertEquals("tel:*145*1234567890123456%23", submit());

        AppDriver.tap(screen, "ایرانسل");
        // Switching back brings the separator and the damaged-PIN checkbox into view.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.seperator_line).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.is_pin_code_ruined_chk_container).getVisibility());
    }

    @Test
    public void damagedIrancellPinIsRecoveredWithItsSerial() {
        open();
        // Ticking the damaged-PIN option swaps the normal PIN field for the serial and masked-PIN
        // fields.
        AppDriver.tap(screen, "پین کد مخدوش شده است");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pin_code_recovery_container).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pin_code_container).getVisibility());

        // Trace of the cases: a nine-digit serial is refused; a ten-digit serial with no masked
        // digits is refused; nine masked digits are refused. Eight masked digits in a
        // sixteen-character PIN are dialled.
        type(R.id.ruined_serial_edit_txt, "123456789");
        type(R.id.ruined_pin_code_edit_txt, "1234****90123456");
        assertNull(submit());
        type(R.id.ruined_serial_edit_txt, "1234567890");
        type(R.id.ruined_pin_code_edit_txt, "1234567890123456");
        assertNull(submit());
        type(R.id.ruined_pin_code_edit_txt, "1*********123456");
        assertNull(submit());
        type(R.id.ruined_pin_code_edit_txt, "1********0123456");
        assertEquals("tel:*555*1*1*3*1*1*1234567890*1********0123456%23", submit());

        screen.findViewById(R.id.wonderful_shj_type_container).performClick();
        // The wonderful type changes only one field of the recovery code.
        assertEquals("tel:*555*1*1*3*2*1*1234567890*1********0123456%23", submit());
    }
}
