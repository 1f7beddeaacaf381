/*
 * Tests the dialog-style activities: the one-time change log, the VoLTE and USSD-language dialogs
 * that pause a USSD purchase, the pack-gateway help and the APK install guide. Each dialog is
 * opened from the intent its caller started and pressed through Ui by label. Its result goes back
 * to the caller with Ui.returnResult, and the caller then carries on, which is shown by the number
 * it dials (read with dialed). Before each test, CALL_PHONE is granted and a fresh
 * TimedCallbackActivity host is built.
 */
package ir.torverex.irancelli.help;

import static ir.torverex.irancelli.AppDriver.dialed;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import ir.torverex.irancelli.AppDriver;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.activities.*;
import ir.torverex.irancelli.activities.dialogs.*;
import ir.torverex.irancelli.core.AppSettings;
import ir.torverex.irancelli.core.DialogLauncher;
import ir.torverex.irancelli.core.SimpleFormTheme;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.core.UssdCharge;
import ir.torverex.irancelli.model.ChargeOrder;
import ir.torverex.irancelli.model.Operator2;
import ir.torverex.irancelli.services.update.AppUpdaterServiceClient;
import ir.torverex.irancelli.services.update.UpdateHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InfoDialogsTest {
    private TimedCallbackActivity host;

    @Before
    public void host() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        host = Robolectric.buildActivity(TimedCallbackActivity.class).setup().get();
    }

    private static boolean boldBody(Activity dialog) {
        Typeface typeface = ((TextView) dialog.findViewById(R.id.body_txt)).getTypeface();
        // Boldness is read from the style bits of body_txt's typeface, and a null typeface counts
        // as not bold.
        return typeface != null && (typeface.getStyle() & Typeface.BOLD) != 0;
    }

    private static boolean shown(Activity activity, String text) {
        // AppDriver.find searches the window's view tree for the text, and a non-null match counts
        // as shown.
        return AppDriver.find(activity.getWindow().getDecorView(), text) != null;
    }

    @Test
    public void changeLogShowsOnceAtTheStartInFullOrShort() {
        // The first launch starts the full change log with no right button; after it is closed, a
        // second launch starts nothing.
        MainActivity main = AppDriver.launch();
        ChangeLogSDialog log = AppDriver.open(ChangeLogSDialog.class, AppDriver.nextStarted(main, ChangeLogSDialog.class));
        assertEquals("تغییرات نسخه 4.2.0c", Ui.text(log, R.id.title_txtv));
        assertTrue(Ui.text(log, R.id.body_txt).startsWith("- طراحی مجدد برنامه"));
        assertEquals(View.GONE, log.findViewById(R.id.right_btn).getVisibility());
        Ui.press(log, "باشه");
        assertTrue(log.isFinishing());

        MainActivity next = AppDriver.launch();
        assertNull(shadowOf(next).getNextStartedActivity());

        // Who saw an earlier change log gets the short one.
        main.getSharedPreferences("AppSettings", Context.MODE_PRIVATE).edit().putBoolean("ChangeLogShown_v402", true).commit();
        log = AppDriver.open(ChangeLogSDialog.class, new Intent(main, ChangeLogSDialog.class));
        assertTrue(Ui.text(log, R.id.body_txt).startsWith("- تغییر و بهبود ظاهر منوی خرید شارژ"));
    }

    @Test
    public void ussdDialogsLetTheUssdPurchaseGoOnAfterTheirStep() {
        ChargeOrder order = new ChargeOrder(Operator2.Irancell, "09121234567", ChargeOrder.ChargeType.Direct_Normal, "20000");
        order.setBankCardId("6037991234567890");
        // The VoLTE flag is not set in this test, so charge starts VoLTESDialog instead of
        // dialing, and its continue button is not shown until the settings button has been
        // pressed.
        new UssdCharge(order).charge(host, host::startActivityForResult, host.getResultHandler(),
                SimpleFormTheme.Irancell, R.color.Dark, null);
        Intent started = AppDriver.nextStarted(host, VoLTESDialog.class);
        VoLTESDialog volte = AppDriver.open(VoLTESDialog.class, started);
        assertTrue(boldBody(volte));
        assertFalse(shown(volte, "ادامه خرید"));
        // The dialog targets ACTION_DATA_ROAMING_SETTINGS in com.android.phone; installing a
        // handler lets it resolve, and filterEquals compares action, data, type, package,
        // component and categories.
        Intent settings = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS).setPackage("com.android.phone");
        Ui.installHandler(settings);

        Ui.press(volte, "غیرفعالسازی VoLTE");
        assertTrue(settings.filterEquals(shadowOf(volte).getNextStartedActivity()));
        AppDriver.idle(1);
        Ui.press(volte, "ادامه خرید");
        // Continue ends the dialog with result 1 and marks VoLTE off; once that result reaches the
        // host, the host dials the order.
        assertEquals(1, shadowOf(volte).getResultCode());
        assertTrue(AppSettings.getVolteTurnedOff());
        Ui.returnResult(host, started, volte);
        assertEquals("tel:*788*79*1294501200000200091212345670000000000000*1*6037991234567890%23", dialed(host));

        // From the failed-charge help nothing is bought: no settings page is said, then it closes.
        AppSettings.setVolteTurnedOff(false);
        // From the failed-charge help the dialog is started with "continue" false; with the
        // settings handler removed, the press shows a toast, and after idling the dialog finishes
        // with result 1 and VoLTE marked off.
        Robolectric.buildActivity(UnsuccessfulChargeActivity.class).setup().get().onClick_VoLTEBtn(null);
        started = AppDriver.nextStarted(host, VoLTESDialog.class);
        assertFalse(started.getBooleanExtra("continue", true));
        volte = AppDriver.open(VoLTESDialog.class, started);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeResolveInfosForIntent(settings, "com.example.handler");

        Ui.press(volte, "غیرفعالسازی VoLTE");
        assertEquals("برنامه قادر به پیدا کردن صفحه مورد نظر نیست.", ShadowToast.getTextOfLatestToast());
        AppDriver.idle(1);
        assertTrue(volte.isFinishing());
        assertEquals(1, shadowOf(volte).getResultCode());
        assertTrue(AppSettings.getVolteTurnedOff());

        // The offline gateway 2 dialog dials, and asks for the USSD menu language before the order.
        DialogLauncher.showBuyInternetOfflineGateway(host, host::startActivityForResult, SimpleFormTheme.Irancell);
        BuyInternetOfflineGatewaySDialog gateway = AppDriver.open(BuyInternetOfflineGatewaySDialog.class,
                AppDriver.nextStarted(host, BuyInternetOfflineGatewaySDialog.class));
        // The dynamic-password button dials the gateway code alone; completing the order while the
        // language is not set starts the language dialog first.
        Ui.press(gateway, "ورود رمز پویا");
        assertEquals("tel:*789*6667%23", dialed(gateway));

        Ui.press(gateway, "تکمیل سفارش");
        started = AppDriver.nextStarted(gateway, RaMUssdLangSetterSDialog.class);
        RaMUssdLangSetterSDialog language = AppDriver.open(RaMUssdLangSetterSDialog.class, started);
        assertTrue(boldBody(language));
        Ui.press(language, "تنظیم زبان");
        assertEquals("tel:*789*6667*12*2*1%23", dialed(language));
        AppDriver.idle(1);
        Ui.press(language, "ادامه خرید");
        // Continue returns 1 and marks the language set; once that result is handed back, the
        // gateway dials the order code and stays open.
        assertEquals(1, shadowOf(language).getResultCode());
        assertTrue(AppSettings.getLanguageSet());
        Ui.returnResult(gateway, started, language);
        assertEquals("tel:*789*6667*4%23", dialed(gateway));
        assertFalse(gateway.isFinishing());
    }

    @Test
    public void packHelpAndInstallGuideButtonsDoTheirActions() throws Exception {
        DialogLauncher.showPackGatewayHelp(host, host::startActivityForResult, SimpleFormTheme.Irancell, Operator2.Rightel);
        InternetPackGatewayHelpSDialog help = AppDriver.open(InternetPackGatewayHelpSDialog.class,
                AppDriver.nextStarted(host, InternetPackGatewayHelpSDialog.class));
        assertTrue(boldBody(help));

        Ui.press(help, "پشتیبان");
        // The support button dials only after a delay, so nothing is started until the looper has
        // idled.
        assertNull(shadowOf(help).getNextStartedActivity());
        AppDriver.idle(4);
        assertEquals("tel:*142*1*1%23", dialed(help));
        Ui.press(help, "افزایش اعتبار");
        // The credit button opens the charge screen with the dialog's operator name in the
        // "Operator" extra, and the back button ends with RESULT_FIRST_USER.
        assertEquals("Rightel", AppDriver.nextStarted(help, NewChargeActivity.class).getStringExtra("Operator"));
        Ui.press(help, "بازگشت");
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(help).getResultCode());

        // The updater's guide installs the downloaded file.
        // FileProvider keeps the roots it read first, an earlier test's files folder among them.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // FileProvider's static sCache is emptied by reflection, so the roots are read again and
        // match this test's files folder.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // With installs not allowed, installUpdate starts the Oreo guide instead of installing
        // straight away.
        shadowOf(host.getPackageManager()).setCanRequestPackageInstalls(false);
        File apk = new File(host.getExternalFilesDir(null), "update.apk");
        // An empty file is written so the update path exists when the content URI is built.
        new FileOutputStream(apk).close();
        AppUpdaterServiceClient.installUpdate(host, UpdateHandler.UpdateVia.AppServer, apk.getPath(), false, host::startActivity);
        InstallApkGuideOnOreoSDialog guide = AppDriver.open(InstallApkGuideOnOreoSDialog.class,
                AppDriver.nextStarted(host, InstallApkGuideOnOreoSDialog.class));

        Ui.press(guide, "نصب");
        // The install intent is started from the application context, so it is read from the
        // application's queue; the guide then finishes with RESULT_OK.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE + " content://ir.torverex.irancelli.provider/update_files/update.apk",
                install.getAction() + " " + install.getDataString());
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
    }
}
