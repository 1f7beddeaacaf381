/*
 * Shows a two-button prompt that asks the user to pick a language over USSD before a first
 * purchase, and reports back to the launcher through request code 1508. start registers a result
 * listener and then launches the dialog with a "continue" extra. onCreate hides the right button.
 * The left button dials the USSD code, and scheduleNotice posts showLanguageNotice one second
 * later. That notice either reveals the right button with new text, or, when "continue" is false,
 * records the language as set and finishes at once.
 */
package ir.torverex.irancelli.activities.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.config.ActivityResultHandler;
import ir.torverex.irancelli.core.AppSettings;
import ir.torverex.irancelli.core.SimpleFormTheme;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.core.UssdHelper;
import ir.torverex.irancelli.interfaces.ActivityLauncher;
import ir.torverex.irancelli.interfaces.Callback;
import ir.torverex.irancelli.misc.ui.SimpleDialog;

public class RaMUssdLangSetterSDialog extends SimpleDialog {

    @Override
    protected SimpleFormTheme getIrcTheme() {
        return SimpleFormTheme.White;
    }

    @Override
    protected String getTitleText() {
        return "تنظیم زبان";
    }

    @Override
    protected String getLeftBtnText() {
        return "تنظیم زبان";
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
        return "قبل از اولین خرید، لطفا در صفحه بعدی زبان مورد نظرتان را انتخاب و رقم آن را ارسال نمایید.\n\n" +
               "پس از ارسال، صفحه را ببندید(لغو کنید).";
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The right button stays hidden until showLanguageNotice reveals it, so the user has to go
        // through the dial step before finishing this way.
        rightBtn.setVisibility(View.GONE);
    }

    @Override
    protected void finishWithLeft() {
        // Unlike finishWithRight, this method never finishes the dialog itself; the dialog stays
        // open so the follow-up notice can appear in it.
        UssdHelper.dialUssdAsync(this, "*12*2*1", R.color.Dark, null,
                this::scheduleNotice,
                null);
    }

    @Override
    protected void finishWithRight() {
        // The flag is stored before the parent's right-button finish runs.
        AppSettings.setLanguageSet(true);
        super.finishWithRight();
    }

    // Shows the follow-up prompt a second after the USSD request was sent
    private void scheduleNotice() {
        RaMUssdLangSetterSDialog context = RaMUssdLangSetterSDialog.this;
        // new Handler() binds to the calling thread's looper, so scheduleNotice must run on a
        // thread that has one; the notice follows after 1000 ms.
        new Handler().postDelayed(context::showLanguageNotice, 1000);
    }

    private void showLanguageNotice() {
        // A missing "continue" extra counts as true. When it is false, super.finishWithRight is
        // called directly and bypasses this class's override, which is why the language flag is
        // set here by hand.
        if (getIntent().getBooleanExtra("continue", true)) {
            rightBtn.setVisibility(View.VISIBLE);
            bodyTxt.setText("\u062d\u0627\u0644 \u0627\u06af\u0631 \u0632\u0628\u0627\u0646 \u0631\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0631\u062f\u06cc\u062f \u062c\u0647\u062a \u062a\u06a9\u0645\u06cc\u0644 \u062e\u0631\u06cc\u062f \u0648 \u0648\u0631\u0648\u062f \u0631\u0645\u0632 \u062f\u0648\u0645 \u06a9\u0627\u0631\u062a \u06a9\u0644\u06cc\u062f '\u0627\u062f\u0627\u0645\u0647 \u062e\u0631\u06cc\u062f' \u0631\u0627 \u0628\u0641\u0634\u0627\u0631\u06cc\u062f "
                    + "\u062f\u0631 \u063a\u06cc\u0631 \u0627\u06cc\u0646 \u0635\u0648\u0631\u062a \u0645\u062c\u062f\u062f\u0627 '\u062a\u0646\u0638\u06cc\u0645 \u0632\u0628\u0627\u0646' \u0631\u0627 \u0628\u0641\u0634\u0627\u0631\u06cc\u062f.");
        } else {
            AppSettings.setLanguageSet(true);
            super.finishWithRight();
        }
    }

    private static void onLangResult(Callback onDone, TimedCallbackActivity activity, Integer res, Intent data) {
        // Only result code 1 runs onDone; any other code does nothing, and a null onDone is
        // skipped.
        if (res == 1 && onDone != null) onDone.invoke();
    }

    public static void start(Context activity, ActivityLauncher activityLauncher,
                             SimpleFormTheme theme, ActivityResultHandler resultHandler,
                             boolean actionBuy, Callback onDone) {
        // Request code 1508 registered here must match the code passed to startForResult below, or
        // the result will not reach onLangResult.
        resultHandler.register(new ActivityResultHandler.ResultRequest(1508,
                (caller, result, data) ->
                        onLangResult(onDone, caller, result, data)));
        Intent intent = new Intent(activity, RaMUssdLangSetterSDialog.class);
        // The caller's theme sets only the title colour; the "ircTheme" extra is always White,
        // which matches getIrcTheme.
        intent.putExtra("titleColor", theme.getRibbonColorRes());
        intent.putExtra("ircTheme", SimpleFormTheme.White.name());
        intent.putExtra("continue", actionBuy);
        activityLauncher.startForResult(intent, 1508);
    }
}
