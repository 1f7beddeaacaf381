/*
 * Exercises sign-in against a StubServer that SignInStub sets up fresh for each test. The tests
 * type the code that SignInStub reports as issued and poll with await, which sleeps so the
 * server's replies can arrive and then runs the main looper so their callbacks reach the views.
 * Results between screens are handed back by hand with receiveResult, since Robolectric does not
 * return them on its own. The last test checks the shape and persistence of SessionToken's value.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ir.torverex.irancelli.AppDriver;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.core.AppSettings;
import ir.torverex.irancelli.device.SessionToken;
import ir.torverex.irancelli.stubs.SignInStub;
import ir.torverex.irancelli.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The eleven-digit form the login screens pass on; the fines test types it with a country
     * prefix and spaces and expects this form in the intent.
     */
    private static final String PHONE = "09121234567";
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        SignInStub.register(server);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while the requests go to the stand-in. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // 1200 rounds of 25 ms allow about 30 seconds before the final assertion fails; the
        // condition is checked before each sleep, so a condition that already holds costs no wait.
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Whether a text view anywhere in the window shows text matching this (a snackbar, say). */
    static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /**
     * Unlike AppDriver.find, this ignores visibility and matches the whole text as a regular
     * expression, so callers can pass a pattern such as one with [0-9]+ for a countdown.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().matches(text))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    /**
     * The request screen is left open, so a test can press it again after the code screen is
     * opened from its queued intent.
     */
    private static LoginActivity requestCode(LoginReqCodeActivity screen, String phone) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.phone_etxt)).setText(phone);
        AppDriver.tap(screen, "ادامه");
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return AppDriver.open(LoginActivity.class, AppDriver.nextStarted(screen, LoginActivity.class));
    }

    @Test
    public void finesOnlineAsksForALoginAndOpensTheFinesPageWithTheToken() throws Exception {
        MainActivity main = AppDriver.launchQuietly();
        AppDriver.tap(main, "خلافی خودرو");
        AppDriver.tap(main, "استعلام آنلاین");
        Intent ask = AppDriver.nextStarted(main, LoginReqCodeActivity.class);
        assertEquals("khalafi", ask.getStringExtra("LoginRequiredAction"));

        LoginReqCodeActivity reqCode = AppDriver.open(LoginReqCodeActivity.class, ask);
        ((EditText) reqCode.findViewById(R.id.phone_etxt)).setText("+98 912 123 4567");
        AppDriver.tap(reqCode, "ادامه");
        await(() -> shadowOf(reqCode).peekNextStartedActivity() != null);
        Intent codeIntent = AppDriver.nextStarted(reqCode, LoginActivity.class);
        assertEquals(PHONE, codeIntent.getStringExtra("phoneNo"));

        LoginActivity login = AppDriver.open(LoginActivity.class, codeIntent);
        ((EditText) login.findViewById(R.id.token_etxt)).setText(SignInStub.issuedCode(PHONE));
        AppDriver.tap(login, "ورود");
        await(login::isFinishing);
        assertEquals(2, shadowOf(login).getResultCode());
        assertNotNull(AppSettings.getGhabzinoToken());
        assertNotNull(RuntimeEnvironment.getApplication().getSharedPreferences("AppSettings", 0).getString("DevUUID", null));

        // Each hop repeats what Android would do: the code screen gets the login's result code 2
        // and finishes, then main gets the code screen's result and, after a second, starts the
        // fines page.
        shadowOf(reqCode).receiveResult(codeIntent, 2, shadowOf(login).getResultIntent());
        assertTrue(reqCode.isFinishing());
        shadowOf(main).receiveResult(ask, 2, shadowOf(reqCode).getResultIntent());
        AppDriver.idle(1);
        AppDriver.nextStarted(main, GhabzinoActivity.class);
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        LoginActivity login = requestCode(AppDriver.open(LoginReqCodeActivity.class, new Intent()), PHONE);
        EditText code = login.findViewById(R.id.token_etxt);
        String issued = SignInStub.issuedCode(PHONE);

        // Four digits are refused on the phone, so the message shows without a server round trip
        // and no await is needed.
        code.setText("1234");
        AppDriver.tap(login, "ورود");
        assertTrue(AppDriver.shows(login, "کد وارد شده صحیح نمیباشد."));

        // A five-digit code that surely differs from the issued one: if the server issued 11111
        // this sends 22222, otherwise 11111.
        code.setText(issued.equals("11111") ? "22222" : "11111");
        AppDriver.tap(login, "ورود");
        await(() -> shows(login, "کد فعالسازی اشتباه است."));
        assertFalse(login.isFinishing());
        assertNull(AppSettings.getGhabzinoToken());

        code.setText(issued);
        AppDriver.tap(login, "ورود");
        await(login::isFinishing);
        assertNotNull(AppSettings.getGhabzinoToken());
    }

    @Test
    public void codeRequestsAreLimitedAndAMalformedNumberIsRefusedByTheServer() throws Exception {
        LoginReqCodeActivity reqCode = AppDriver.open(LoginReqCodeActivity.class, new Intent());
        LoginActivity login = requestCode(reqCode, PHONE);

        // The same number again within a minute is held back on the phone.
        AppDriver.tap(reqCode, "ادامه");
        // A second request for the same number within the minute starts no screen and shows a
        // countdown instead.
        assertNull(shadowOf(reqCode).peekNextStartedActivity());
        assertTrue(shows(reqCode, "لطفا [0-9]+ ثانیه دیگر صبر نمایید. سپس تلاش نمایید."));

        // Resend opens after a minute; the server issues a new code each time until its limit.
        Button resend = login.findViewById(R.id.resend_btn);
        assertFalse(resend.isEnabled());
        Set<String> codes = new HashSet<>();
        codes.add(SignInStub.issuedCode(PHONE));
        // Two resends, each after 61 seconds so the one-minute lock has passed; each disables the
        // button again, which is what await waits for. With the first request, that makes three
        // codes.
        for (int i = 1; i < 3; i++) {
            AppDriver.idle(61);
            AppDriver.tap(login, "درخواست مجدد");
            await(() -> !resend.isEnabled());
            codes.add(SignInStub.issuedCode(PHONE));
        }
        // The fourth request passes the server's limit, so the refusal shows and the button stays
        // enabled, with no new countdown.
        AppDriver.idle(61);
        AppDriver.tap(login, "درخواست مجدد");
        await(() -> shows(login, "تعداد درخواست شما از حد مجاز عبور کرده است. فردا میتوانید مجددا تلاش نمایید."));
        assertTrue(resend.isEnabled());
        // At least two of the three codes must differ, so the server is not just reissuing one
        // code.
        assertTrue(codes.size() >= 2);

        // A number the server doesn't take closes the code screen with a message.
        LoginActivity malformed = AppDriver.open(LoginActivity.class, new Intent().putExtra("phoneNo", "0912123"));
        // The code screen is opened directly with a seven-digit number; only the server's refusal
        // after a resend finishes it, with the message shown as a toast.
        AppDriver.idle(61);
        AppDriver.tap(malformed, "درخواست مجدد");
        await(malformed::isFinishing);
        assertEquals("شماره موبایل وارد شده نامعتبر است.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theGtokenIsAMaskedUuidMadeOnceAndKept() {
        Set<String> tokens = new HashSet<>();
        // Each round clears the stored token so that getToken makes a new one; 50 rounds must give
        // 50 distinct tokens.
        for (int n = 0; n < 50; n++) {
            AppSettings.setGtoken(null);
            String token = SessionToken.getToken();
            assertTrue(token, token.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
            // Ten fixed positions must hold even hex digits; for example, index 0 may be 4 but not
            // 5.
            for (int i : new int[]{0, 7, 9, 12, 14, 17, 19, 22, 24, 35})
                assertEquals(token, 0, Character.digit(token.charAt(i), 16) % 2);
            // Every other hex position must not hold a digit whose value mod 3 is 1, so 1, 4, 7, a
            // and d are barred there; the dashes at 8, 13, 18 and 23 are skipped.
            for (int i = 0; i < 36; i++)
                if (token.charAt(i) != '-' && ",0,7,9,12,14,17,19,22,24,35,".indexOf("," + i + ",") < 0)
                    assertTrue(token, Character.digit(token.charAt(i), 16) % 3 != 1);
            assertEquals(token, SessionToken.getToken());
            tokens.add(token);
        }
        assertEquals(50, tokens.size());
        assertEquals(SessionToken.getToken(), RuntimeEnvironment.getApplication()
                .getSharedPreferences("AppSettings", 0).getString("gtoken", null));
    }
}
