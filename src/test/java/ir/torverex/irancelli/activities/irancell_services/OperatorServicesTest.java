/*
 * Follows each operator service from its main menu tile to the intent it ends in. That intent is
 * either an ACTION_CALL whose tel: data holds a USSD code, read with AppDriver.dialed, or an
 * ACTION_SENDTO SMS draft, read with assertSms. Screens are opened from the intent their host
 * queued, and dialogs are answered through choose. Tabbed screens are entered through tab, which
 * returns the selected page's view so presses stay inside that page. In the expected tel: strings,
 * %23 is the encoded # that ends a code.
 */
package ir.torverex.irancelli.activities.irancell_services;

import static ir.torverex.irancelli.AppDriver.dialed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;

import ir.torverex.irancelli.AppDriver;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.activities.MainActivity;
import ir.torverex.irancelli.activities.MobileBankingActivity;
import ir.torverex.irancelli.activities.dialogs.SingleChoiceListDialog;
import ir.torverex.irancelli.core.AppSettings;
import ir.torverex.irancelli.fragments2.BoomPacksFragment;
import ir.torverex.irancelli.fragments2.CallPacksFragment;
import ir.torverex.irancelli.fragments2.EncourageSharedPacksFragment;
import ir.torverex.irancelli.fragments2.EncourageTenTimesFragment;
import ir.torverex.irancelli.fragments2.PishvazMsgFragment;
import ir.torverex.irancelli.fragments2.PishvazMusicFragment;
import ir.torverex.irancelli.fragments2.VisitCardFragment;
import ir.torverex.irancelli.misc.ui.SimpleDialog;
import ir.torverex.irancelli.misc.ui.SimpleTabbedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The operator-service screens from the main menu to the dial intent or SMS draft they build. */
@RunWith(RobolectricTestRunner.class)
public class OperatorServicesTest {
    /**
     * An Irancell number typed into the forms; it appears unchanged inside the dialled codes.
     */
    private static final String IRANCELL_NO = "09351234567";
    private MainActivity main;

    @Before
    public void start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CONTACTS);
        // Both settings are written before the launch below, so main starts with them already in
        // place.
        AppSettings.setVolteTurnedOff(true);
        AppSettings.setLanguageSet(true);
        main = AppDriver.launchQuietly();
    }

    // ---- helpers ----

    /** Clicks the view showing this text, or its nearest ancestor that takes clicks (list rows, tabs). */
    static void press(View root, String text) {
        View view = AppDriver.find(root, text);
        assertNotNull(text, view);
        // The climb ends at a view that has a listener or the clickable flag; three seconds of
        // idling let the click's screen or dialog start before the caller checks.
        while (!view.hasOnClickListeners() && !view.isClickable())
            view = (View) view.getParent();
        view.performClick();
        AppDriver.idle(3);
    }

    static void press(Activity activity, String text) {
        press(activity.getWindow().getDecorView(), text);
    }

    /** The code the activity dialled last (ACTION_CALL), "#" still encoded. */
    static void typePhone(Activity activity, String number) {
        ((EditText) activity.findViewById(R.id.phone_etxt)).setText(number);
    }

    /** Opens the dialog the host started, picks the label and hands its result back to the host. */
    static void choose(Activity host, Intent dialog, Class<? extends Activity> type, String label) {
        // The dialog's result code and intent are copied back to the host by hand, the step
        // Robolectric leaves to the test.
        Activity shown = AppDriver.open(type, dialog);
        press(shown, label);
        shadowOf(host).receiveResult(dialog, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        AppDriver.idle(1);
    }

    <T extends Activity> T openFromMenu(String tile, Class<T> screen) {
        // Fails unless the next screen main queued is of the requested class.
        press(main, tile);
        return AppDriver.open(screen, AppDriver.nextStarted(main, screen));
    }

    /** The view of the tab's fragment, after selecting its tab. */
    static View tab(FragmentActivity tabs, String title, Class<? extends Fragment> type) {
        // Searching only the TabLayout keeps the press on the tab when a page also shows the
        // title's text. The first fragment of the requested type gives the page view; if none is
        // found, an AssertionError names the title.
        press(tabs.<TabLayout>findViewById(R.id.tab_layout), title);
        for (Fragment f : tabs.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return f.getView();
        throw new AssertionError(title);
    }

    // ---- one test per job, from the start ----

    @Test
    public void serviceListsDialTheirCodesAndOpenTheirForms() {
        press(main, "خدمات تماس");
        Intent calls = AppDriver.nextStarted(main, ServicesSListActivity.class);
        // Calls, internet and other services share ServicesSListActivity, and the serviceName
        // extra, 1 here, picks the list.
        assertEquals(1, calls.getIntExtra("serviceName", 0));
        ServicesSListActivity list = AppDriver.open(ServicesSListActivity.class, calls);
        press(list, "اطلاع از هزینه تماس");
        // Picking the deactivate choice in the SimpleDialog makes the list dial the matching code.
        choose(list, AppDriver.nextStarted(list, SimpleDialog.class), SimpleDialog.class, "غیر فعالسازی");
        assertEquals("tel:*555*4*6*2%23", dialed(list));

        press(list, "اعلام بازگشت به شبکه");
        ReturnToNetworkActivity back = AppDriver.open(ReturnToNetworkActivity.class,
                AppDriver.nextStarted(list, ReturnToNetworkActivity.class));
        typePhone(back, IRANCELL_NO);
        press(back, "ارسال درخواست");
        // The typed number sits between the service code and the closing %23.
        assertEquals("tel:*155*09351234567%23", dialed(back));

        list = openFromMenu("خدمات اینترنت", ServicesSListActivity.class);
        press(list, "بازیابی شماره اینترنت ثابت (TD-LTE)");
        TdlteNoRecoveryActivity tdlte = AppDriver.open(TdlteNoRecoveryActivity.class,
                AppDriver.nextStarted(list, TdlteNoRecoveryActivity.class));
        typePhone(tdlte, IRANCELL_NO);
        press(tdlte, "بازیابی شماره");
        // This entry starts nothing; the screen shows a notice that the code is unavailable
        // instead.
        assertNull(shadowOf(tdlte).getNextStartedActivity());
        assertNotNull(AppDriver.find(tdlte.getWindow().getDecorView(), "این کد دستوری در دسترس نیست"));

        list = openFromMenu("سایر خدمات", ServicesSListActivity.class);
        press(list, "تغییر زبان کد دستوری");
        choose(list, AppDriver.nextStarted(list, SimpleDialog.class), SimpleDialog.class, "انگلیسی");
        assertEquals("tel:*555*4*3*2%23", dialed(list));
    }

    @Test
    public void chargeTransferDialsNumberAmountAndPassword() {
        ChargeTransferActivity transfer = openFromMenu("انتقال شارژ", ChargeTransferActivity.class);
        typePhone(transfer, IRANCELL_NO);
        // The comma in 10,000 is dropped, so the amount dials as 10000, between the number and the
        // password.
        transfer.<EditText>findViewById(R.id.sharj_amount_etxt).setText("10,000");
        transfer.<EditText>findViewById(R.id.pass_etxt).setText("1234");
        press(transfer, "انتقال شارژ");
        assertEquals("tel:*142*09351234567*10000*1234%23", dialed(transfer));
    }

    @Test
    public void callMeRequestsBySmsOrByCall() {
        CallMeActivity callMe = openFromMenu("تماس بگیرید", CallMeActivity.class);
        typePhone(callMe, IRANCELL_NO);
        press(callMe, "ارسال درخواست");
        // By default the request dials *150*; after choosing the call option, the same number goes
        // to *704*.
        assertEquals("tel:*150*09351234567%23", dialed(callMe));

        press(callMe, "درخواست با تماس");
        press(callMe, "ارسال درخواست");
        assertEquals("tel:*704*09351234567%23", dialed(callMe));
    }

    @Test
    public void mobileBankingDialsTheChosenBank() {
        MobileBankingActivity banking = openFromMenu("همراه بانک", MobileBankingActivity.class);
        press(banking, "بانک ملی");
        assertEquals("tel:*737*60%23", dialed(banking));
    }

    @Test
    public void sharedInternetAccountDialsItsSteps() {
        // Opens the internet pack submenu, where the shared account tile is found.
        press(main, "بسته اینترنت");
        SharedInternetAccountActivity shared = openFromMenu("اینترنت اشتراکی", SharedInternetAccountActivity.class);
        // Each step header is pressed first so that its section's button becomes visible, since
        // AppDriver.find skips views that are not visible.
        press(shared, "مرحله ۳: خرید بسته");
        press(shared, "خرید بسته");
        assertEquals("tel:*400*1*1*1%23", dialed(shared));
        press(shared, "مرحله ۴: سهمیه اعضا");
        press(shared, "مدیریت سهمیه");
        assertEquals("tel:*400*1*3*1%23", dialed(shared));
    }

    @Test
    public void incentivePackTabsDialTheirPacks() {
        SimpleTabbedActivity tabs = openFromMenu("بسته های تشویقی", SimpleTabbedActivity.class);
        // Presses are made inside the selected page's view because the tabs share step labels,
        // such as the buy-pack step.
        View shared = tab(tabs, "چند کاربره", EncourageSharedPacksFragment.class);
        press(shared, "مرحله ۱: فعال‌سازی حساب چند کاربره");
        press(shared, "فعال‌سازی");
        assertEquals("tel:*400*3%23", dialed(tabs));

        View boom = tab(tabs, "بوم و بوم+", BoomPacksFragment.class);
        press(boom, "مرحله ۳: خرید بسته");
        press(boom, "خرید بسته بوم+");
        assertEquals("tel:*555*5*5*2%23", dialed(tabs));

        View call = tab(tabs, "مکالمه", CallPacksFragment.class);
        press(call, "مرحله ۱: انتخاب بسته مکالمه");
        press(call, "مشاهده و انتخاب بسته");
        assertEquals("tel:*555*55%23", dialed(tabs));

        View tenTimes = tab(tabs, "ده برابری", EncourageTenTimesFragment.class);
        press(tenTimes, "مرحله ۳: خرید بسته");
        press(tenTimes, "خرید بسته");
        assertEquals("tel:*4444*1%23", dialed(tabs));
    }

    @Test
    public void ringbackTabsDialOrDraftTheirSms() {
        SimpleTabbedActivity tabs = openFromMenu("آهنگ پیشواز", SimpleTabbedActivity.class);
        View music = tab(tabs, "آهنگ پیشواز", PishvazMusicFragment.class);
        press(music, "مرحله ۳: تغییر آهنگ پیشواز");
        press(music, "انتخاب و تغییر آهنگ");
        assertEquals("tel:*777%23", dialed(tabs));
        press(music, "مرحله ۲: فعال‌سازی و غیرفعال‌سازی");
        press(music, "غیرفعال‌سازی");
        // Deactivation is an SMS draft rather than a USSD call: ENS to 7575.
        assertSms(tabs, "smsto:7575", "ENS");

        View msg = tab(tabs, "پیام پیشواز", PishvazMsgFragment.class);
        press(msg, "مرحله ۳: نوشتن پیام پیشواز");
        // The spaces around the text are trimmed, and a # is put before it in the SMS body.
        msg.<EditText>findViewById(R.id.payam_pishvaz_edit_txt).setText(" سلام ");
        press(msg, "ارسال متن");
        assertSms(tabs, "smsto:8585", "#سلام");

        View card = tab(tabs, "کارت ویزیت", VisitCardFragment.class);
        press(card, "مرحله ۲: فعال‌سازی و غیرفعال‌سازی");
        press(card, "فعال‌سازی");
        assertSms(tabs, "smsto:9595", "1");
    }

    static void assertSms(Activity activity, String to, String body) {
        // getNextStartedActivity consumes the intent, so each draft is checked once.
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no SMS draft", sms);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(to, sms.getDataString());
        assertEquals(body, sms.getStringExtra("sms_body"));
    }

    @Test
    public void balanceAndInternetCreditChoicesDialTheirCodes() {
        press(main, "مانده اعتبار");
        // Each choice in the list dialog maps to its own code, as the two cases here show.
        choose(main, AppDriver.nextStarted(main, SingleChoiceListDialog.class), SingleChoiceListDialog.class, "ریز کارکرد");
        assertEquals("tel:*555*1*16%23", dialed(main));

        press(main, "اعتبار اینترنت");
        choose(main, AppDriver.nextStarted(main, SingleChoiceListDialog.class), SingleChoiceListDialog.class, "با جزئیات");
        assertEquals("tel:*555*1*4*10%23", dialed(main));
    }
}
