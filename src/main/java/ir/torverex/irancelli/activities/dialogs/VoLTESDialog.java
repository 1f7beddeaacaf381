/*
 * Tells the user that an offline purchase needs VoLTE turned off, helps them reach a system
 * settings screen, and returns through request code 1524. start registers the result listener and
 * launches the dialog with the caller's theme and a "continue" flag. The left button opens the
 * data roaming settings, and one second later showVolteNotice either reveals the right button with
 * follow-up text or, when "continue" is false, records VoLTE as off and finishes. The right button
 * records the same flag through AppSettings before finishing.
 */
package ir.torverex.irancelli.activities.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import ir.torverex.irancelli.config.ActivityResultHandler;
import ir.torverex.irancelli.config.AppUtil;
import ir.torverex.irancelli.core.AppSettings;
import ir.torverex.irancelli.core.SimpleFormTheme;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.interfaces.ActivityLauncher;
import ir.torverex.irancelli.interfaces.Callback;
import ir.torverex.irancelli.ui.UiUtils;
import ir.torverex.irancelli.misc.ui.SimpleDialog;

public class VoLTESDialog extends SimpleDialog {

    @Override
    protected String getTitleText() {
        return "VoLTE";
    }

    @Override
    protected String getLeftBtnText() {
        return "غیرفعالسازی VoLTE";
    }

    @Override
    protected String getRightBtnText() {
        return "ادامه خرید";
    }

    @Override
    protected int getTextGravity() {return Gravity.CENTER;}

    @Override
    protected int getBodyTextSize() {return 14;}

    @Override
    protected int getBodyTextStyle() {
        return 1;
    }

    @Override
    protected int getButtonCount() {
        return 2;
    }

    @Override
    protected String getBodyText() {
        // The body text depends on AppUtil's device check, so the instructions shown can differ
        // per device.
        if (AppUtil.isXiaomi())
            return "\u062e\u0631\u06cc\u062f \u0628\u0647 \u0635\u0648\u0631\u062a \u0622\u0641\u0644\u0627\u06cc\u0646 \u0646\u06cc\u0627\u0632\u0645\u0646\u062f \u063a\u06cc\u0631\u0641\u0639\u0627\u0644\u0633\u0627\u0632\u06cc VoLTE \u0627\u0633\u062a. \u0644\u0637\u0641\u0627 \u06a9\u0644\u06cc\u062f \u063a\u06cc\u0631 \u0641\u0639\u0627\u0644\u0633\u0627\u0632\u06cc \u0631\u0627 \u0628\u0641\u0634\u0627\u0631\u06cc\u062f " +
                    "\u0648 \u062f\u0631 \u0635\u0641\u062d\u0647 \u0628\u0639\u062f\u06cc \u0627\u06af\u0631 \u06af\u0632\u06cc\u0646\u0647 VoLTE \u0631\u0627 \u062f\u06cc\u062f\u06cc\u062f \u062e\u0627\u0645\u0648\u0634 \u0646\u0645\u0627\u06cc\u06cc\u062f. \u0627\u06af\u0631 \u0646\u06cc\u0627\u0641\u062a\u06cc\u062f\u060c \u062f\u0631 \u0647\u0645\u0627\u0646 \u0635\u0641\u062d\u0647 \u0631\u0648\u06cc " +
                    "\u0633\u06cc\u0645\u06a9\u0627\u0631\u062a \u0647\u0627\u06cc\u062a\u0627\u0646 \u0628\u0632\u0646\u06cc\u062f \u0648 \u062f\u0631 \u0635\u0641\u062d\u0647 \u0628\u0639\u062f\u06cc \u0645\u062c\u062f\u062f\u0627 \u062f\u0646\u0628\u0627\u0644 \u06af\u0632\u06cc\u0646\u0647 VoLTE \u0628\u06af\u0631\u062f\u06cc\u062f " +
                    "\u0627\u06af\u0631 \u0646\u06cc\u0627\u0641\u062a\u06cc\u062f \u0646\u06cc\u0627\u0632 \u0646\u06cc\u0633\u062a \u0627\u0642\u062f\u0627\u0645\u06cc \u0627\u0646\u062c\u0627\u0645 \u062f\u0647\u06cc\u062f." +
                    "\n\n\u062f\u0631 \u0635\u0648\u0631\u062a \u0639\u062f\u0645 \u062a\u0645\u0627\u06cc\u0644 \u0628\u0627\u06cc\u0633\u062a\u06cc \u0627\u0632 \u062f\u0631\u06af\u0627\u0647 \u0622\u0646\u0644\u0627\u06cc\u0646 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0646\u0645\u0627\u06cc\u06cc\u062f.";
        else
            return "خرید به صورت آفلاین نیازمند غیرفعالسازی VoLTE است. لطفا کلید غیر فعالسازی را بفشارید " +
                    "و در صفحه بعدی اگر گزینه VoLTE را دیدید خاموش نمایید. اگر نیافتید، نیاز نیست اقدامی انجام دهید." +
                    "\n\nدر صورت عدم تمایل بایستی از درگاه آنلاین استفاده نمایید.";
    }

    private static void onResult(Callback onDone, TimedCallbackActivity activity, Integer res, Intent data) {
        // Only result code 1 runs onDone; other codes do nothing, and a null onDone is skipped.
        if (res == 1 && onDone != null) onDone.invoke();
    }

    public static void start(Context activity, ActivityLauncher activityLauncher,
                             SimpleFormTheme theme, ActivityResultHandler resultHandler,
                             boolean actionBuy, Callback onDone) {
        // 1524 is both the registered request code and the launch code below; the two must stay
        // equal for the result to reach onResult.
        resultHandler.register(new ActivityResultHandler.ResultRequest(1524,
                (caller, result, data) -> onResult(onDone, caller, result, data)));
        Intent i = new Intent(activity, VoLTESDialog.class);
        // Unlike the language dialog, this one passes the caller's theme name straight through as
        // "ircTheme".
        i.putExtra("ircTheme", theme.name());
        i.putExtra("continue", actionBuy);
        activityLauncher.startForResult(i, 1524);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The right button stays hidden until showVolteNotice reveals it.
        rightBtn.setVisibility(View.GONE);
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void finishWithLeft() {
        // The intent is first pinned to the com.android.phone package. If nothing there handles
        // it, the package is cleared and any app handling the action is tried. A toast is shown
        // only when neither resolves.
        Intent i = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
        i.setPackage("com.android.phone");
        if (i.resolveActivity(getPackageManager())!= null) {
            startActivity(i);
        } else {
            i.setPackage(null);
            if (i.resolveActivity(getPackageManager())!= null) {
                startActivity(i);
            } else {
                UiUtils.showToastWithDuration(this, "برنامه قادر به پیدا کردن صفحه مورد نظر نیست.", Toast.LENGTH_LONG);
            }
        }

        // The notice is scheduled even when no settings page opened, so the user still gets the
        // continue option 1000 ms later. new Handler() uses the current thread's looper.
        VoLTESDialog context = this;
        new Handler().postDelayed(context::showVolteNotice, 1000);
    }

    @Override
    protected void finishWithRight() {
        // The flag is stored before the parent's right-button finish runs.
        AppSettings.setVolteTurnedOff(true);
        super.finishWithRight();
    }

    private void showVolteNotice() {
        // A missing "continue" extra counts as true. When it is false, the flag is set here and
        // the parent's finishWithRight is called directly, bypassing this class's override, which
        // would otherwise set the same flag.
        if (getIntent().getBooleanExtra("continue", true)) {
            rightBtn.setVisibility(View.VISIBLE);
            bodyTxt.setText("\u062d\u0627\u0644 \u0627\u06af\u0631 VoLTE \u0631\u0627 \u062e\u0627\u0645\u0648\u0634 \u06a9\u0631\u062f\u06cc\u062f \u06cc\u0627 \u0622\u0646 \u0631\u0627 \u0646\u06cc\u0627\u0641\u062a\u06cc\u062f\u060c \u062c\u0647\u062a \u062a\u06a9\u0645\u06cc\u0644 \u062e\u0631\u06cc\u062f \u06a9\u0644\u06cc\u062f '\u0627\u062f\u0627\u0645\u0647 \u062e\u0631\u06cc\u062f' \u0631\u0627 \u0628\u0641\u0634\u0627\u0631\u06cc\u062f "
                    + "\u062f\u0631 \u063a\u06cc\u0631 \u0627\u06cc\u0646 \u0635\u0648\u0631\u062a \u0645\u062c\u062f\u062f\u0627 '\u063a\u06cc\u0631\u0641\u0639\u0627\u0644\u0633\u0627\u0632\u06cc VoLTE' \u0631\u0627 \u0628\u0641\u0634\u0627\u0631\u06cc\u062f.");
        } else {
            AppSettings.setVolteTurnedOff(true);
            super.finishWithRight();
        }
    }
}
