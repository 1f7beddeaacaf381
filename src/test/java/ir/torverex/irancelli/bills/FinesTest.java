/*
 * Robolectric tests of the traffic-fines features opened from the main menu. The SMS inquiry
 * screen takes a VIN, checks that it is present, 17 characters long and starts with IR, and then
 * drafts an SMS to a fixed number carrying the VIN as its body. The online inquiry first sends the
 * user to the login screen, and only once a Ghabzino token is stored does it open a web page whose
 * URL ends with that token.
 */
package ir.torverex.irancelli.bills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import ir.torverex.irancelli.AppDriver;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.activities.GhabzinoActivity;
import ir.torverex.irancelli.activities.KhalafiOfflineActivity;
import ir.torverex.irancelli.activities.LoginReqCodeActivity;
import ir.torverex.irancelli.activities.MainActivity;
import ir.torverex.irancelli.core.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Traffic fines from the main menu: the SMS inquiry and the Ghabzino web page. */
@RunWith(RobolectricTestRunner.class)
public class FinesTest {
    /**
     * Seventeen characters beginning with IR, which passes every VIN check.
     */
    private static final String VIN = "IRPC123456789A012";

    private static KhalafiOfflineActivity openSmsInquiry() {
        MainActivity main = AppDriver.launchQuietly();
        AppDriver.tap(main, "خلافی خودرو");
        AppDriver.tap(main, "استعلام پیامکی");
        return AppDriver.open(KhalafiOfflineActivity.class, AppDriver.nextStarted(main, KhalafiOfflineActivity.class));
    }

    private static void query(KhalafiOfflineActivity screen, String vin) {
        ((EditText) screen.findViewById(R.id.vin_edit_txt)).setText(vin);
        screen.findViewById(R.id.query_btn).performClick();
    }

    /**
     * True only if the message is shown and nothing was started; the check also removes any intent
     * from the queue.
     */
    private static boolean refuses(KhalafiOfflineActivity screen, String vin, String message) {
        query(screen, vin);
        return AppDriver.shows(screen, message) && shadowOf(screen).getNextStartedActivity() == null;
    }

    @Test
    public void smsInquiryDraftsTheVinToTheFinesNumber() {
        KhalafiOfflineActivity screen = openSmsInquiry();
        query(screen, VIN);
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:1101202020", sms.getDataString());
        assertEquals(VIN, sms.getStringExtra("sms_body"));
    }

    @Test
    public void smsInquiryRefusesAVinThatIsMissingShortOrNotIranian() {
        KhalafiOfflineActivity screen = openSmsInquiry();
        assertTrue(refuses(screen, "", "شماره هفده رقمی پشت کارت خودرو را وارد کنید."));
        assertTrue(refuses(screen, "IRPC123456789A01", "شماره VIN باید هفده رقم باشد."));
        assertTrue(refuses(screen, "NAPC123456789A012", "شماره VIN باید با IR شروع شود."));
        // None of the three refusals started anything.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // A lower-case first letter still passes the IR check.
        query(screen, "iRPC123456789A012");
        assertEquals("smsto:1101202020", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void onlineInquiryAsksForTheLoginThenOpensTheFinesPageWithTheToken() {
        MainActivity main = AppDriver.launchQuietly();
        AppDriver.tap(main, "خلافی خودرو");
        AppDriver.tap(main, "استعلام آنلاین");
        // With no Ghabzino token stored, the online item opens the login screen.
        AppDriver.nextStarted(main, LoginReqCodeActivity.class);

        AppSettings.setGhabzinoToken("tk-5521");
        // The same tap, with a token now stored, opens the fines web page.
        AppDriver.tap(main, "استعلام آنلاین");
        Intent page = AppDriver.nextStarted(main, GhabzinoActivity.class);
        ActivityController<GhabzinoActivity> controller = Robolectric.buildActivity(GhabzinoActivity.class, page).setup();
        try {
            WebView web = controller.get().findViewById(R.id.webview);
            // The URL ends with the stored token as its last path segment.
            assertEquals("https://irancelli.ghabzino.com/inquiry/traffic/tk-5521", shadowOf(web).getLastLoadedUrl());
        } finally {
            // Stops the page's load watchdog.
            controller.pause().stop().destroy();
        }
    }
}
