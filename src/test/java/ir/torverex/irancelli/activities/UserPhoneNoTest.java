/*
 * Checks the screen that saves the user's own number for each operator line. The screen is reached
 * from the main menu's my-numbers item through a SingleChoiceListDialog, or opened directly with
 * an Operator extra holding the enum's name. Saved values are read back through
 * AppSettings.getUserPhoneNo, and the result code the screen sets tells how it was left.
 */
package ir.torverex.irancelli.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import ir.torverex.irancelli.AppDriver;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.activities.dialogs.SingleChoiceListDialog;
import ir.torverex.irancelli.core.AppSettings;
import ir.torverex.irancelli.model.Operator2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserPhoneNoTest {

    /** Taps the clickable row that holds this text. */
    static void tapRow(Activity activity, String text) {
        View view = AppDriver.find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        // Climbs from the label to the first ancestor with a click listener, since list rows take
        // the click rather than their labels.
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
        AppDriver.idle(1);
    }

    private static int logo(Activity screen) {
        // The resource id the logo's drawable was made from, which tells which operator logo is
        // showing.
        return shadowOf(((ImageView) screen.findViewById(R.id.operator_logo)).getDrawable()).getCreatedFromResId();
    }

    private static UserPhoneNoActivity open(Operator2 operator) {
        return AppDriver.open(UserPhoneNoActivity.class, new Intent().putExtra("Operator", operator.name()));
    }

    @Test
    public void myNumbersItemSavesTheNumberOfThePickedLine() {
        MainActivity main = AppDriver.launchQuietly();
        main.onClick_EditMyPhoneNo(null);
        AppDriver.idle(1);
        Intent choice = AppDriver.nextStarted(main, SingleChoiceListDialog.class);
        SingleChoiceListDialog lines = AppDriver.open(SingleChoiceListDialog.class, choice);
        assertTrue(AppDriver.find(lines.getWindow().getDecorView(), "شماره خط خودم") != null
                && AppDriver.find(lines.getWindow().getDecorView(), "ایرانسل") != null
                && AppDriver.find(lines.getWindow().getDecorView(), "رایتل") != null);
        tapRow(lines, "همراه اول");
        assertTrue(lines.isFinishing());
        // The dialog's result code is handed back to main by hand; main then starts the number
        // screen for the picked line.
        shadowOf(main).receiveResult(choice, shadowOf(lines).getResultCode(), null);

        Intent ask = AppDriver.nextStarted(main, UserPhoneNoActivity.class);
        UserPhoneNoActivity screen = AppDriver.open(UserPhoneNoActivity.class, ask);
        EditText phone = screen.findViewById(R.id.phone_etxt);
        phone.setText("09351234567");
        // The logo follows the typed prefix, not the line the screen was opened for: a 0935 number
        // shows the Irancell logo, and saving it for this line is refused.
        assertEquals(R.drawable.logo_irancell_30dp, logo(screen));
        AppDriver.tap(screen, "ذخیره");
        assertTrue(LoginTest.shows(screen, "شماره وارد شده باید همراه اولی باشد."));
        assertFalse(screen.isFinishing());
        assertNull(AppSettings.getUserPhoneNo(Operator2.HamrahAval));

        // Spaces are stripped before saving, so 0912 765 4321 is stored as 09127654321, and the
        // screen finishes with RESULT_FIRST_USER.
        phone.setText("0912 765 4321");
        assertEquals(R.drawable.logo_hamrahe_aval_30dp, logo(screen));
        AppDriver.tap(screen, "ذخیره");
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(screen).getResultCode());
        assertEquals("09127654321", AppSettings.getUserPhoneNo(Operator2.HamrahAval));

        // The same item edits a saved number.
        main.onClick_EditMyPhoneNo(null);
        AppDriver.idle(1);
        // Result code 2 from the list dialog reopens the number screen, now filled with the saved
        // number.
        shadowOf(main).receiveResult(AppDriver.nextStarted(main, SingleChoiceListDialog.class), 2, null);
        UserPhoneNoActivity edit = AppDriver.open(UserPhoneNoActivity.class, AppDriver.nextStarted(main, UserPhoneNoActivity.class));
        assertEquals("09127654321", ((EditText) edit.findViewById(R.id.phone_etxt)).getText().toString());
    }

    @Test
    public void numbersAreCheckedForTheLineAndSkippingIsOfferedButForIrancell() {
        UserPhoneNoActivity irancell = open(Operator2.Irancell);
        EditText phone = irancell.findViewById(R.id.phone_etxt);
        // The no-number button is hidden for Irancell; the Rightel screen below offers it.
        assertEquals(View.GONE, irancell.findViewById(R.id.noNumber_btn).getVisibility());
        // Each pair holds a number and the message its save shows: empty, ten digits, and eleven
        // digits with a prefix outside the line. None of them is saved.
        String[][] refused = {
                {"", "لطفا شماره موبایل را وارد نمایید."},
                {"0935123456", "شماره موبایل وارد شده بایستی ۱۱ رقمی و با صفر شروع شود."},
                {"09201234567", "شماره وارد شده باید ایرانسلی باشد."}};
        for (String[] number : refused) {
            phone.setText(number[0]);
            AppDriver.tap(irancell, "ذخیره");
            assertTrue(number[1], AppDriver.shows(irancell, number[1]));
            assertFalse(irancell.isFinishing());
        }
        assertNull(AppSettings.getUserPhoneNo(Operator2.Irancell));
        phone.setText("0903 123 4567");
        AppDriver.tap(irancell, "ذخیره");
        assertEquals("09031234567", AppSettings.getUserPhoneNo(Operator2.Irancell));

        // Opening it again shows the saved number; leaving by back keeps it.
        UserPhoneNoActivity again = open(Operator2.Irancell);
        assertEquals("09031234567", ((EditText) again.findViewById(R.id.phone_etxt)).getText().toString());
        // Back with a saved number sets RESULT_OK and keeps the number.
        again.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());

        UserPhoneNoActivity rightel = open(Operator2.Rightel);
        AppDriver.tap(rightel, "خط رایتل ندارم");
        // Choosing no line gives RESULT_FIRST_USER + 1 and stores an empty string, where an unset
        // line reads null, as above.
        assertEquals(Activity.RESULT_FIRST_USER + 1, shadowOf(rightel).getResultCode());
        assertEquals("", AppSettings.getUserPhoneNo(Operator2.Rightel));
    }
}
