/*
 * Lets a dissatisfied user either leave or send a complaint email, and both choices return
 * RESULT_OK with the askForQuit flag the dialog was started with. The static listener for request
 * code 1512 reads that flag back and, when it is set, asks MainActivity to exit.
 */
package ir.torverex.irancelli.activities.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.activities.MainActivity;
import ir.torverex.irancelli.config.ActivityResultHandler;
import ir.torverex.irancelli.config.AppUtil;
import ir.torverex.irancelli.core.TimedCallbackActivity;

public class DissatisfiedDialog extends TimedCallbackActivity {

    public void onClick_Btn(View v) {
        Intent intent = new Intent();
        // For handling the exit action.
        intent.putExtra("askForQuit", getIntent().getBooleanExtra("askForQuit", false));
        switch (v.getId()) {
            case R.id.exit_btn:
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.send_email_btn:
                setResult(RESULT_OK, intent);
                // The result is set before the email app is opened, so the caller gets the flag
                // even though the email step comes last.
                AppUtil.sendEmail(this, new String[]{getResources().getString(R.string.app_email)}, "نارضایتی از برنامه");
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dissatisfied);
    }

    private static void handleActivityResult(TimedCallbackActivity activity, Integer resultCode, Intent data) {
        // Assumes the registering activity is a MainActivity, or the cast throws
        // ClassCastException; a result with null data never triggers the exit.
        if (data != null && data.getBooleanExtra("askForQuit", false))
            ((MainActivity)activity).handleExit(true);
    }

    public static ActivityResultHandler.ResultRequest createResultListener() {
        return new ActivityResultHandler.ResultRequest(1512, DissatisfiedDialog::handleActivityResult);
    }
}
