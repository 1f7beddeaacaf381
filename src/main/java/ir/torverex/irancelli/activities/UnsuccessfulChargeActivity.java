/*
 * Shows the screen that follows a failed charge, with a button that opens the VoLTE dialog and one
 * that closes the screen; when started with the IsChRMode extra set to true, it hides the first
 * hint's title and details.
 */
package ir.torverex.irancelli.activities;

import android.os.Bundle;
import android.view.View;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.activities.dialogs.VoLTESDialog;
import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.core.SimpleFormTheme;
import ir.torverex.irancelli.core.TimedCallbackActivity;

public class UnsuccessfulChargeActivity extends TimedCallbackActivity {
    private boolean isChRMode;

    @SuppressWarnings("unused")
    public void onClick_VoLTEBtn(View view) {
        // The dialog gets this activity's startActivityForResult and the inherited resultHandler,
        // in the orange theme; the event is logged after the dialog starts.
        VoLTESDialog.start(this, this::startActivityForResult, SimpleFormTheme.Orange,
                resultHandler, false, null);
        Analytics.logEvent(Analytics.Event.Sharj_VoLTE_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unsuccessful_charge);
        isChRMode = getIntent().getBooleanExtra("IsChRMode", false);
        if (isChRMode) {
            findViewById(R.id.first_hint_title).setVisibility(View.GONE);
            findViewById(R.id.first_hint_details).setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("unused")
    public void onClick_Back(View view) {
        finish();
    }
}
