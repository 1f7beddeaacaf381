/*
 * Handles the Play Services SMS_RETRIEVED broadcast for one OtpRetriever subscription. On success
 * it starts the consent intent through the retriever's launcher with request code 2, and
 * OtpRetriever handles the result. On timeout it fails the Single with a TimeoutException.
 */
package ir.torverex.irancelli.config;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import io.reactivex.rxjava3.core.SingleEmitter;

import java.util.concurrent.TimeoutException;

class SmsReceiver extends BroadcastReceiver {

    final SingleEmitter<String> emitter;
    final OtpRetriever otpRetriever;

    SmsReceiver(OtpRetriever otpRetriever, SingleEmitter<String> emitter) {
        this.otpRetriever = otpRetriever;
        this.emitter = emitter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                // A missing extra or any other failure here is caught below and sent to the
                // emitter as an error.
                Status status = (Status) extras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS");

                // Status codes other than SUCCESS and TIMEOUT are ignored and emit nothing.
                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        // Get the consent intent
                        Intent messageIntent = extras.getParcelable("com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT");

                        // Start activity to show consent dialog to user

                        try {
                            // Request code 2 must match the handler that OtpRetriever registers.
                            otpRetriever.launcher.startForResult(messageIntent, 2);
                        } catch (ActivityNotFoundException e) {
                            // If no activity can show the consent screen, the Single fails with
                            // this exception.
                            emitter.onError(e);
                        }

                        break;
                    case CommonStatusCodes.TIMEOUT:

                        emitter.onError(new TimeoutException());
                        break;
                }
            }
        } catch (Exception e) {
            emitter.onError(e);
        }
    }
}
