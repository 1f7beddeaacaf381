/*
 * Provides an activity base that dials USSD codes through a CallDialer permission request. Through
 * a Provider<Boolean>, it can report whether the activity stayed in front during a short wait
 * after dialing. scheduleCallback arms a 1500 ms timer. onPause stops delivery, and onResume
 * either reports false, when more than 600 ms have passed since the wait began, or restarts the
 * timer. Every onActivityResult is forwarded to the ActivityResultHandler created in onCreate.
 */
package ir.torverex.irancelli.core;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import ir.torverex.irancelli.ui.BaseActivity;
import ir.torverex.irancelli.config.ActivityResultHandler;
import ir.torverex.irancelli.config.CallDialer;
import ir.torverex.irancelli.interfaces.Callback;
import ir.torverex.irancelli.interfaces.Provider;
import ir.torverex.irancelli.permissions.PermissionHelper;

@SuppressLint("Registered")
public class TimedCallbackActivity extends BaseActivity {
    protected ActivityResultHandler resultHandler;

    /**
     * Non-null only while a wait is open; it is cleared once the wait has been answered with true
     * or false.
     */
    private Provider<Boolean> pendingCallback = null;
    /**
     * False between onPause and onResume, so a timer that fires while paused delivers nothing and
     * leaves the wait open.
     */
    private boolean callbackActive = true;
    private long pendingTime = -1;
    private Runnable timeoutRunnable = null;
    private Handler handler;

    @Override
    @SuppressWarnings("deprecation")
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        resultHandler.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resultHandler = new ActivityResultHandler(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (pendingCallback != null)
            callbackActive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (pendingCallback != null) {
            callbackActive = true;
            long now = System.currentTimeMillis();
            final int lagTime = 600;
            // Example: the wait starts at t=0, the activity pauses at 100 and resumes at 5000;
            // since 5000 > 600, the result is false. If it resumes at 400 instead, the 1500 ms
            // timer restarts from 400.
            if (now - pendingTime > lagTime) {
                pendingCallback.accept(false);
                pendingCallback = null;
                pendingTime = -1;

                // handler is non-null here, because scheduleCallback set it together with
                // pendingCallback.
                handler.removeCallbacks(timeoutRunnable);
                timeoutRunnable = null;
            } else {
                handler.removeCallbacks(timeoutRunnable);
                pendingTime = System.currentTimeMillis();
                handler.postDelayed(timeoutRunnable, 1500);
            }
        }
    }

    public ActivityResultHandler getResultHandler() {
        return resultHandler;
    }

    public void sendUssd(String code) {
        this.sendUssdWithId(code, null);
    }

    public void sendUssdWithId(String code, Integer requestCode) {
        this.sendUssdCode(code, requestCode, null, null, null);
    }

    private void invokePendingCallback() {
        if (pendingCallback != null && callbackActive) {
            pendingCallback.accept(true);
            pendingCallback = null;

            // Clearing the runnable makes the next scheduleCallback build a new Handler and
            // runnable.
            timeoutRunnable = null;
            pendingTime = -1;
        }
    }

    private void scheduleCallback(Callback onConfirm, Provider<Boolean> newProvider) {
        if (onConfirm != null)
            onConfirm.invoke();

        // Scheduling again replaces any earlier wait: its timer is removed and pendingCallback is
        // overwritten without being answered.
        if (timeoutRunnable != null && handler != null)
            handler.removeCallbacks(timeoutRunnable);
        else {
            // Handler() binds to the calling thread's Looper, so this must run on a thread that
            // has one.
            handler = new Handler();
            timeoutRunnable = () -> invokePendingCallback();
        }

        pendingCallback = newProvider;
        callbackActive = true;
        pendingTime = System.currentTimeMillis();
        handler.postDelayed(timeoutRunnable, 1500);
    }

    // with onResult set, onConfirm also starts the wait for the user's return
    public void sendUssdCode(String code, Integer requestCode, Callback onConfirm,
                             Callback onSend, Provider<Boolean> onResult) {
        if (onResult != null) {
            Callback oldOnConfirm = onConfirm;
            onConfirm = () -> scheduleCallback(oldOnConfirm, onResult);
        }

        PermissionHelper request = CallDialer.requestCallPermission(this, code,
                requestCode, onConfirm, onSend);

        // permissionRequest is inherited and is set only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            permissionRequest = request;

        request.requestPermission();
    }
}
