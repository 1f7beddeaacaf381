/*
 * Checks a VIN typed by the user and, if it passes, opens the device's SMS composer addressed to a
 * fixed number with the VIN as the message body, then logs an analytics event. A failed check
 * shows a yellow coloured message on the root layout instead.
 */
package ir.torverex.irancelli.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.core.SimpleFormTheme;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.ui.UiUtils;

public class KhalafiOfflineActivity extends TimedCallbackActivity {
    private EditText vinEditText;

    /**
     * The checks run in order and the first failure is reported. The length check comes before
     * substring, so substring(0,2) cannot go out of range.
     */
    private boolean isVinValid() {
        String vinTxt=getVinText();
        if(vinTxt.isEmpty()){
            showMessage("شماره هفده رقمی پشت کارت خودرو را وارد کنید.");
            return false;
        }
        if (vinTxt.length() != 17) {
            showMessage("شماره VIN باید هفده رقم باشد.");
            return false;
        }
        if(!vinTxt.substring(0,2).matches("([iI][rR])")){
            showMessage("شماره VIN باید با IR شروع شود.");
            return false;
        }
        return true;
    }

    private void onQueryClick(View view) {
        if(isVinValid()){
            // ACTION_SENDTO with an smsto URI and the sms_body extra pre-fills a message for the
            // user to send.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:1101202020"));
            intent.putExtra("sms_body", getVinText());
            startActivity(intent);
            Analytics.logEvent(Analytics.Event.Khalafi_Offline_DoneOP);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_khalafi_offline);
        vinEditText=findViewById(R.id.vin_edit_txt);
        findViewById(R.id.query_btn).setOnClickListener(this::onQueryClick);
    }

    private String getVinText() {
        return getVinEditText().getText().toString();
    }

    private void showMessage(String msg) {
        View layout=findViewById(R.id.offline_khalafi_root);
        UiUtils.showColoredMessage(layout,msg,SimpleFormTheme.Yellow);
    }

    public EditText getVinEditText() {
        return vinEditText;
    }
}
