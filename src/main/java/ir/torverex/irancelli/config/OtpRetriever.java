/*
 * Reads a one-time code from an incoming SMS through the Play Services SMS User Consent flow,
 * exposed as a Single. Subscribing registers an SmsReceiver for the retrieval broadcast, registers
 * a result handler for request code 2, and starts the consent request. The receiver then launches
 * the consent screen through the launcher, and its result reaches onSmsResult, which matches the
 * message against the given pattern. stopListening unregisters the receiver once the caller is
 * done.
 */
package ir.torverex.irancelli.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.google.android.gms.auth.api.phone.SmsRetriever;

import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.interfaces.ActivityLauncher;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;

public class OtpRetriever {

    private final String pattern;
    private final Context context;
    /**
     * Holds the receiver from the most recent subscription; stopListening only unregisters that
     * one.
     */
    private BroadcastReceiver receiver;
    /**
     * Package-private so SmsReceiver can launch the consent intent through it.
     */
    final ActivityLauncher launcher;

    private final ActivityResultHandler activityResultHandler;

    public OtpRetriever(Context context, ActivityResultHandler activityResultHandler,
                        ActivityLauncher activityLauncher, String otpPattern) {
        this.context = context;

        this.activityResultHandler = activityResultHandler;
        this.launcher = activityLauncher;
        this.pattern = otpPattern;
    }



    private void onSmsResult(SingleEmitter<String> emitter, TimedCallbackActivity activity, Integer resultCode, Intent data) {
        try {
            // -1 is Activity.RESULT_OK, meaning the user allowed the app to read the message.
            if (resultCode == -1) {
                String msg = data.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
                String otp = extractOtp(msg);
                // When the pattern finds nothing, the whole message is emitted with a "1#" prefix
                // instead of a code, or "1#null" if the extra is missing.
                if (otp != null) {
                    new StringBuilder().append("the extracted OTP Code is:").append(otp);
                    emitter.onSuccess(otp);
                } else
                    emitter.onSuccess("1#" + (msg == null ? "null":msg));
            }
            else
                emitter.onSuccess(null);
        }
        catch (Exception e) {
            emitter.onError(e);
        }
    }

    private void startSmsRetriever(final SingleEmitter<String> emitter) {
        try {
            receiver = new SmsReceiver(this, emitter);

            IntentFilter intentFilter =
                    new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
            // The permission argument limits senders to holders of the Play Services SEND
            // permission. From API 33 the receiver must be marked exported, since Play Services
            // sends the broadcast from another app.
            if (Build.VERSION.SDK_INT >= 33)
                context.registerReceiver(receiver, intentFilter, "com.google.android.gms.auth.api.phone.permission.SEND",
                        null, Context.RECEIVER_EXPORTED);
            else
                context.registerReceiver(receiver, intentFilter, "com.google.android.gms.auth.api.phone.permission.SEND",
                        null);

            // Request code 2 must match the one SmsReceiver passes to startForResult, or the
            // consent result never reaches onSmsResult.
            activityResultHandler.register(new ActivityResultHandler.ResultRequest(
                    2,(activity, resultCode, data) -> onSmsResult(emitter, activity, resultCode, data)));

            // Ask the system to wait for an incoming SMS and request the user's consent
            SmsRetriever.getClient(context).startSmsUserConsent(null)
                    .addOnFailureListener(emitter::onError);

        }
        catch (Exception e) {
            emitter.onError(e);
        }
    }

    public void stopListening() {
        if (receiver != null)
            context.unregisterReceiver(receiver);
    }

    private String extractOtp(String message) {
        return NumberFormatter.firstMatch(pattern, message);
    }

    public Single<String> retrieveOtp() {
        // Nothing is registered until the Single is subscribed; each subscription registers a
        // fresh receiver.
        return Single.create(this::startSmsRetriever);
    }


}
