/*
 * Robolectric tests that drive the operator-service screens through their buttons and check one of
 * two outcomes: a refusal message with nothing started, or the exact USSD or SMS URI that was
 * started. Each test opens a screen, fills fields with the typing helpers shared with
 * OperatorServicesTest, presses a button by its label, and reads what the shadow recorded. Dialog
 * answers are replayed with receiveResult on the same started intent, so several result codes can
 * be checked against one dialog. The permission grant and settings in the @Before method apply to
 * every test.
 */
package ir.torverex.irancelli.activities.irancell_services;

import static ir.torverex.irancelli.AppDriver.dialed;
import static ir.torverex.irancelli.activities.irancell_services.OperatorServicesTest.press;
import static ir.torverex.irancelli.activities.irancell_services.OperatorServicesTest.tab;
import static ir.torverex.irancelli.activities.irancell_services.OperatorServicesTest.typePhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import ir.torverex.irancelli.AppDriver;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.activities.dialogs.SingleChoiceListDialog;
import ir.torverex.irancelli.core.AppSettings;
import ir.torverex.irancelli.core.DialogLauncher;
import ir.torverex.irancelli.core.ScreenLauncher;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.fragments2.PishvazMsgFragment;
import ir.torverex.irancelli.fragments2.VisitCardFragment;
import ir.torverex.irancelli.misc.ui.SimpleDialog;
import ir.torverex.irancelli.misc.ui.SimpleTabbedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules behind the operator-service screens: number checks, amount limits, the codes built. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {
    /**
     * A valid Irancell number; the transfer case shows the "+98" form of it dialled as this same
     * 0-prefixed number.
     */
    private static final String IRANCELL_NO = "09351234567";

    @Before
    public void permissions() {
        // The grant runs before every test, because the assertions read dial intents straight from
        // the shadow's started-activity queue.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CONTACTS);
        // Both settings are stored before any screen opens, so each test starts from the same
        // settings.
        AppSettings.setVolteTurnedOff(true);
        AppSettings.setLanguageSet(true);
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // Builds an explicit intent for the class and returns the opened activity already typed as
        // T.
        return AppDriver.open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The button was refused with this message and nothing was dialled. */
    private static void assertRefused(Activity activity, String button, String message) {
        AppDriver.idle(1); // lets the last message (2.75 s and its exit) end before the next one
        press(activity, button);
        // getNextStartedActivity removes the intent it returns, so a refusal must leave the queue
        // empty; the message doubles as the failure text.
        assertNull(message, shadowOf(activity).getNextStartedActivity());
        // The refusal text must also be on screen somewhere under the decor view.
        assertNotNull(message, AppDriver.find(activity.getWindow().getDecorView(), message));
    }

    private static void fillTransfer(Activity activity, String phone, String amount, String pass) {
        // All three fields are rewritten on each call, so every refusal case below replaces the
        // previous case's input instead of adding to it.
        typePhone(activity, phone);
        activity.<EditText>findViewById(R.id.sharj_amount_etxt).setText(amount);
        activity.<EditText>findViewById(R.id.pass_etxt).setText(pass);
    }

    @Test
    public void chargeTransferChecksNumberPasswordAndAmount() {
        ChargeTransferActivity transfer = open(ChargeTransferActivity.class);
        fillTransfer(transfer, "", "10000", "1234");
        assertRefused(transfer, "انتقال شارژ", "لطفا شماره موبایل را وارد نمایید.");
        // Each refusal case changes one field from a passing set, so the message identifies which
        // check fired: number missing, non-Irancell, a three-character password, then amount
        // checks.
        fillTransfer(transfer, "09121234567", "10000", "1234");
        assertRefused(transfer, "انتقال شارژ", "شماره وارد شده باید ایرانسلی باشد.");
        fillTransfer(transfer, IRANCELL_NO, "10000", "123");
        assertRefused(transfer, "انتقال شارژ", "رمز باید بین ۴ تا ۸ حرف باشد");
        fillTransfer(transfer, IRANCELL_NO, "999", "1234");
        assertRefused(transfer, "انتقال شارژ", "مبلغ وارد شده صحیح نمی باشد.لطفا بررسی نمایید(حداقل ۴ و حداکثر ۵ رقم)");
        // "10.5" with an eight-character password gets the decimal message, which shows eight
        // characters passes the password-length check.
        fillTransfer(transfer, IRANCELL_NO, "10.5", "12345678");
        assertRefused(transfer, "انتقال شارژ", "مبلغ باید حداقل ۴ رقم و فاقد اعشار باشد");
        // Six digits is past the upper limit and gets the same digit-count message as "999".
        fillTransfer(transfer, IRANCELL_NO, "123456", "1234");
        assertRefused(transfer, "انتقال شارژ", "مبلغ وارد شده صحیح نمی باشد.لطفا بررسی نمایید(حداقل ۴ و حداکثر ۵ رقم)");

        fillTransfer(transfer, "+989351234567", "99,999", "12345678");
        press(transfer, "انتقال شارژ");
        // Trace: "+989351234567" becomes 09351234567, "99,999" loses its comma to 99999, and the
        // '#' ending the code is URL-encoded as %23.
        assertEquals("tel:*142*09351234567*99999*12345678%23", dialed(transfer));
        press(transfer, "ثبت رمز انتقال");
        // These two buttons dial fixed codes that need no form input.
        assertEquals("tel:*555*1*3*5%23", dialed(transfer));
        press(transfer, "سایر امکانات");
        assertEquals("tel:*555*1*3%23", dialed(transfer));
    }

    @Test
    public void numberFormsRefuseMalformedNumbers() {
        CallMeActivity callMe = open(CallMeActivity.class);
        // A seven-digit number is refused before any operator check.
        typePhone(callMe, "0935123");
        assertRefused(callMe, "ارسال درخواست", "شماره موبایل مخاطب اشتباه وارد شده است؛ لطفا اصلاح فرمایید.");
        // Any operator's mobile number may be asked to call back.
        typePhone(callMe, "+989121234567");
        press(callMe, "ارسال درخواست");
        assertEquals("tel:*150*09121234567%23", dialed(callMe));

        ReturnToNetworkActivity back = open(ReturnToNetworkActivity.class);
        // The fresh screen's number field is still empty here, hence the missing-number message.
        assertRefused(back, "ارسال درخواست", "لطفا شماره موبایل را وارد نمایید.");
        typePhone(back, "09121234567");
        // Unlike call-me, this screen accepts only Irancell numbers.
        assertRefused(back, "ارسال درخواست", "شماره وارد شده باید ایرانسلی باشد.");

        TdlteNoRecoveryActivity tdlte = open(TdlteNoRecoveryActivity.class);
        typePhone(tdlte, "0935");
        // A four-digit entry fails the length and leading-zero rule.
        assertRefused(tdlte, "بازیابی شماره", "شماره موبایل وارد شده بایستی ۱۱ رقمی و با صفر شروع شود.");
    }

    @Test
    public void serviceDialogButtonsRunTheirOptions() {
        ServicesSListActivity list = AppDriver.open(ServicesSListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ServicesSListActivity.class).putExtra("serviceName", 1));
        press(list, "پیام گیر صوتی");
        Intent voiceMail = AppDriver.nextStarted(list, SimpleDialog.class);
        // This dialog offers three buttons, and its body carries no paid-service notice.
        assertEquals(3, voiceMail.getIntExtra("ButtonCount", 0));
        assertFalse(voiceMail.getStringExtra("BodyText").contains("غیر رایگان"));
        // Result codes map to actions: RESULT_FIRST_USER (1) and 2 dial two USSD codes, RESULT_OK
        // dials 710, and RESULT_CANCELED starts nothing.
        shadowOf(list).receiveResult(voiceMail, Activity.RESULT_FIRST_USER, null);
        assertEquals("tel:*555*4*5*1%23", dialed(list));
        shadowOf(list).receiveResult(voiceMail, 2, null);
        assertEquals("tel:*555*4*5*3%23", dialed(list));
        shadowOf(list).receiveResult(voiceMail, Activity.RESULT_OK, null);
        assertEquals("tel:710", dialed(list));
        shadowOf(list).receiveResult(voiceMail, Activity.RESULT_CANCELED, null);
        // A cancelled dialog must leave the started-activity queue empty.
        assertNull(shadowOf(list).getNextStartedActivity());

        // A paid service that is not free says so in its dialog; its one option is the left button.
        press(list, "ارسال یا شنیدن پیامک صوتی");
        Intent voiceSms = AppDriver.nextStarted(list, SimpleDialog.class);
        assertTrue(voiceSms.getStringExtra("BodyText").contains("این سرویس غیر رایگان است"));
        assertEquals("ارسال یا شنیدن پیام", voiceSms.getStringExtra("LeftBtnText"));
        // RESULT_OK is the answer for the single left-button option, dialling 719.
        shadowOf(list).receiveResult(voiceSms, Activity.RESULT_OK, null);
        assertEquals("tel:719", dialed(list));
    }

    @Test
    public void balanceAndInternetCreditResultsPickTheirCodes() {
        // A TimedCallbackActivity hosts the choice dialogs, and the result builders must be
        // registered with its handler before the dialog's result arrives.
        TimedCallbackActivity host = Robolectric.buildActivity(TimedCallbackActivity.class).setup().get();
        host.getResultHandler().register(DialogLauncher.buildBalanceResult(), DialogLauncher.buildSubscriptionResult());
        // The launcher is handed the host's startActivityForResult, so the dialog is started from
        // the host and its result comes back to the host.
        DialogLauncher.showBalanceChoice(host, host::startActivityForResult);
        Intent balance = AppDriver.nextStarted(host, SingleChoiceListDialog.class);
        // Pairs of result code and expected URI; codes 1 and 2 both give the same code.
        String[][] cases = {{"1", "tel:*555*1*2%23"}, {"2", "tel:*555*1*2%23"}, {"4", "tel:*141*4444%23"},
                {"8", "tel:*400*1*4*2%23"}};
        for (String[] c : cases) {
            shadowOf(host).receiveResult(balance, Integer.parseInt(c[0]), null);
            // c[0] is the failure message, so a mismatch names the result code that failed.
            assertEquals(c[0], c[1], dialed(host));
        }
        shadowOf(host).receiveResult(balance, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(host).getNextStartedActivity());

        DialogLauncher.showInternetValidityChoice(host, host::startActivityForResult);
        Intent internet = AppDriver.nextStarted(host, SingleChoiceListDialog.class);
        // In the internet-validity dialog, result 3 dials a code next to the one balance result 8
        // dials.
        shadowOf(host).receiveResult(internet, 3, null);
        assertEquals("tel:*400*1*4*1%23", dialed(host));
        shadowOf(host).receiveResult(internet, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void ringbackTextsMustNotBeBlank() {
        TimedCallbackActivity host = Robolectric.buildActivity(TimedCallbackActivity.class).setup().get();
        ScreenLauncher.openRingbackServices(host);
        // The ringback screen is the tabbed activity the launcher started, opened with that same
        // intent.
        SimpleTabbedActivity tabs = AppDriver.open(SimpleTabbedActivity.class, AppDriver.nextStarted(host, SimpleTabbedActivity.class));
        String blank = "ابتدا متن مورد نظر خود را در کادر مشخص شده بنویسید.";

        // tab switches to the titled tab and returns its fragment view, where the buttons are
        // looked up.
        View msg = tab(tabs, "پیام پیشواز", PishvazMsgFragment.class);
        press(msg, "مرحله ۳: نوشتن پیام پیشواز");
        // Three spaces count as blank, so the text is trimmed before the empty check.
        msg.<EditText>findViewById(R.id.payam_pishvaz_edit_txt).setText("   ");
        press(msg, "ارسال متن");
        assertNull(shadowOf(tabs).getNextStartedActivity());
        // The blank-text message is shown in the tabbed activity's window, not only inside the
        // fragment.
        assertNotNull(AppDriver.find(tabs.getWindow().getDecorView(), blank));

        View card = tab(tabs, "کارت ویزیت", VisitCardFragment.class);
        press(card, "مرحله ۳: نوشتن متن کارت ویزیت");
        // The business-card field is untouched here, so the empty field is refused as well.
        press(card, "ارسال متن");
        assertNull(shadowOf(tabs).getNextStartedActivity());
        card.<EditText>findViewById(R.id.business_card_edit_txt).setText("علی رضایی");
        press(card, "ارسال متن");
        // The text goes out as an SMS to 9595 with a '#' put before it.
        OperatorServicesTest.assertSms(tabs, "smsto:9595", "#علی رضایی");
    }
}
