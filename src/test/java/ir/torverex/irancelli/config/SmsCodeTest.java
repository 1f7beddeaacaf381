/*
 * Drives a charge purchase from the main screen, through the phone-number screen, to the charge
 * screen under Robolectric. It then fakes the SMS consent exchange and checks that the dynamic
 * password from the SMS text lands in the second-password field. The nested shadow replaces
 * SmsRetriever.getClient, so the app's start calls for the retriever and the user-consent API
 * succeed at once without Play services. The steps depend on order: the saved number goes back to
 * the main screen as an activity result before the charge screen is opened, and the consent result
 * is delivered only after the broadcast has started the consent activity.
 */
package ir.torverex.irancelli.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import ir.torverex.irancelli.AppDriver;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.activities.MainActivity;
import ir.torverex.irancelli.activities.NewChargeActivity;
import ir.torverex.irancelli.activities.UserPhoneNoActivity;
import ir.torverex.irancelli.core.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The shadows attribute installs PlayServices, and instrumentedPackages makes Robolectric
 * instrument the phone auth package so its static getClient can be shadowed at all.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SmsCodeTest.PlayServices.class, instrumentedPackages = "com.google.android.gms.auth.api.phone")
public class SmsCodeTest {

    /**
     * The phone's Play services, which the host lacks: they take the SMS User Consent request and
     * then send SMS_RETRIEVED when an SMS comes (the test sends it).
     */
    @Implements(SmsRetriever.class)
    public static class PlayServices {
        /**
         * Returns an anonymous client whose two start methods hand back tasks already completed
         * with a null result, so listeners the app attaches run straight away; no SMS comes from
         * here, the test broadcasts it itself.
         */
        @Implementation
        protected static SmsRetrieverClient getClient(Context context) {
            return new SmsRetrieverClient(context) {
                @Override
                public Task<Void> startSmsRetriever() {
                    return Tasks.forResult(null);
                }

                @Override
                public Task<Void> startSmsUserConsent(String senderPhoneNumber) {
                    return Tasks.forResult(null);
                }
            };
        }
    }

    @Test
    public void theBanksSmsFillsTheDynamicPasswordOfTheChargePayment() {
        // CALL_PHONE is granted up front so the dynamic-password step can start its call intent,
        // which is asserted below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                SmsRetriever.SEND_PERMISSION);
        // Both flags are set so that no prompt is started before the call intent that the
        // assertion at the dynamic-password step expects to be next.
        AppSettings.setVolteTurnedOff(true);
        AppSettings.setLanguageSet(true);
        MainActivity main = AppDriver.launchQuietly();
        AppDriver.tap(main, "خرید شارژ");
        AppDriver.tap(main, "ایرانسل");
        // The request intent is kept as ask because receiveResult must be given the same intent
        // that main started.
        Intent ask = AppDriver.nextStarted(main, UserPhoneNoActivity.class);
        UserPhoneNoActivity myNumber = AppDriver.open(UserPhoneNoActivity.class, ask);
        ((EditText) myNumber.findViewById(R.id.phone_etxt)).setText("09351234567");
        AppDriver.tap(myNumber, "ذخیره");
        // Hands the number screen's result code back to main, as the system would when it
        // finishes; main then starts the charge screen read on the next line.
        shadowOf(main).receiveResult(ask, shadowOf(myNumber).getResultCode(), null);

        NewChargeActivity buy = AppDriver.open(NewChargeActivity.class, AppDriver.nextStarted(main, NewChargeActivity.class));
        // The own-number button fills phone_etxt with the number saved on the earlier screen,
        // which the assertion checks.
        buy.findViewById(R.id.user_phone_no_btn).performClick();
        assertEquals("09351234567", ((EditText) buy.findViewById(R.id.phone_etxt)).getText().toString());
        ((EditText) buy.findViewById(R.id.card_number)).setText("6037991234567890");
        AppDriver.tap(buy, "رمز پویا");
        // Asking for the dynamic password starts a phone call intent, and this reads it off the
        // queue before the SMS arrives.
        assertEquals(Intent.ACTION_CALL, shadowOf(buy).getNextStartedActivity().getAction());

        // Play services: an SMS came; the app asks the user's consent, who allows it.
        Intent consent = new Intent("com.google.android.gms.auth.api.phone.ACTION_USER_CONSENT");
        // The broadcast carries what Play services would send on an incoming SMS: a SUCCESS status
        // and the consent intent the app is expected to start.
        buy.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent));
        // Lets work the receiver posted run, so the consent intent is on the started queue before
        // it is read.
        AppDriver.idle(1);
        Intent asked = shadowOf(buy).getNextStartedActivity();
        // Other intents may have been started before the consent one, so the loop drains the queue
        // until an intent with the consent action turns up, or null if none does.
        while (asked != null && !consent.getAction().equals(asked.getAction()))
            asked = shadowOf(buy).getNextStartedActivity();
        assertNotNull(asked);
        // RESULT_OK with EXTRA_SMS_MESSAGE is how consent returns an allowed SMS; the text holds
        // several lines, and only the six digits after the password label, 482913, may reach the
        // field, not the amount 200,000.
        shadowOf(buy).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE,
                "بانک ملت\nرمز پویا: 482913\nمبلغ: 200,000 ریال"));
        AppDriver.idle(1);
        assertEquals("482913", ((EditText) buy.findViewById(R.id.second_pass_txte)).getText().toString());
    }
}
