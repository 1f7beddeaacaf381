/*
 * Shows the about screen: inflates its layout, puts a fixed version label into the version text
 * view, and paints the navigation and status bars with the Dark color.
 */
package ir.torverex.irancelli.activities;

import android.os.Bundle;
import android.widget.TextView;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.core.TimedCallbackActivity;

public class AboutUsActivity extends TimedCallbackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        ((TextView)findViewById(R.id.version_txt)).setText("نسخه:  4.2.0c");

        getWindow().setNavigationBarColor(getResources().getColor(R.color.Dark));
        getWindow().setStatusBarColor(getResources().getColor(R.color.Dark));
    }
}
