/*
 * Asks the user to rate the app in the store that AppConfig names, and routes the choice back
 * through request code 1511. start launches the dialog with an "askForQuit" flag. onClick_Btn
 * records the choice in AppSettings and Analytics, sets a result and finishes. onRankResult, wired
 * up by register, exits MainActivity when the user asked to quit, or opens DissatisfiedDialog
 * under code 1512 after a dislike, passing the quit flag along.
 */
package ir.torverex.irancelli.activities.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.activities.MainActivity;
import ir.torverex.irancelli.config.ActivityResultHandler;
import ir.torverex.irancelli.config.AppConfig;
import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.core.AppSettings;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.interfaces.ActivityLauncher;
import ir.torverex.irancelli.ui.UiUtils;

public class RankDialog extends TimedCallbackActivity {

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rank);
        TextView bodyText = findViewById(R.id.body_txtv);
        ((TextView) findViewById(R.id.title_txtv)).setText("نظر در " + AppConfig.getInstance().getStoreName());
        // The store name replaces that literal word in the layout's body text, so the wording
        // follows whichever store AppConfig returns.
        bodyText.setText(bodyText.getText().toString().replace("بازار", AppConfig.getInstance().getStoreName()));
        Intent intent = new Intent();
        intent.putExtra("askForQuit", getIntent().getBooleanExtra("askForQuit", false));
        // A default result of 0 that carries the quit flag is set up front. Leaving by the back
        // button therefore still reports RESULT_CANCELED with askForQuit, and onRankResult treats
        // that like the exit button.
        setResult(0, intent);
    }

    public static void register(ActivityResultHandler rh, ActivityLauncher l) {
        // Registers the listener for code 1511 together with the listener built by
        // DissatisfiedDialog.createResultListener, in a single call.
        rh.register(
                new ActivityResultHandler.ResultRequest(1511,
                        (this_, result, data) ->
                                onRankResult(l, this_, result, data)
                ),
                DissatisfiedDialog.createResultListener()
        );
    }

    private static void onRankResult(ActivityLauncher l, TimedCallbackActivity this_, Integer result,
                                     Intent data) {
        // RESULT_OK is -1 and RESULT_CANCELED is 0. The result 1 set by the five-star button
        // matches neither branch, so it leads to no follow-up here.
        if (result == RESULT_OK || result == RESULT_CANCELED) {
            // The cast requires the calling activity to be a MainActivity.
            if (data != null && data.getBooleanExtra("askForQuit", false)) {
                ((MainActivity) this_).handleExit(true);
            }
        } else if (result == DISSATISFIED_RESULT) {
            Intent intent = new Intent(this_, DissatisfiedDialog.class);
            // A null data intent is treated as askForQuit being false.
            boolean askForQuit = data != null && data.getBooleanExtra("askForQuit", false);
            intent.putExtra("askForQuit", askForQuit);
            l.startForResult(intent, 1512);
        }
    }

    public static void start(Context context, ActivityLauncher activityLauncher, boolean askForQuit) {
        Intent intent = new Intent(context, RankDialog.class);
        intent.putExtra("askForQuit", askForQuit);
        activityLauncher.startForResult(intent, 1511);
    }


    /**
     * -2 lies outside RESULT_OK (-1) and RESULT_CANCELED (0), so onRankResult can tell a dislike
     * apart from an exit or a back press.
     */
    private static final int DISSATISFIED_RESULT = -2;
    /**
     * Every branch sets its result and then falls through to finish(). A view id that matches no
     * case finishes with the default result set in onCreate.
     */
    public void onClick_Btn(View view) {
        Intent resultIntent = new Intent();
        boolean askForQuit = getIntent().getBooleanExtra("askForQuit", false);
        switch (view.getId()) {
            case R.id.dissatisfied_btn:
                resultIntent.putExtra("askForQuit", askForQuit);
                setResult(DISSATISFIED_RESULT, resultIntent);
                AppSettings.markRankedDissatisfied(true);
                logRankEvent("DisLike");
                Analytics.setUserProperty(Analytics.UserPropertyName.Rank, Analytics.PropertyValue.Rank_DisLike);
                break;
            case R.id.five_star_btn:
                AppSettings.markRankedDissatisfied(false);
                setResult(1);
                // The boolean from openRatingPage only decides whether the like is logged as done
                // or as store-not-installed; in both cases the activity result stays 1.
                if (AppConfig.getInstance().openRatingPage(this)) {
                    Analytics.setUserProperty(Analytics.UserPropertyName.Rank, Analytics.PropertyValue.Rank_Like);
                    logRankEvent("Like");
                } else {
                    UiUtils.showToast(this, "برنامه '" + AppConfig.getInstance().getStoreName() + "' یافت نشد. جهت ثبت نظر و امتیاز " +
                            "لطفا این برنامه را نصب نمایید.");
                    Analytics.setUserProperty(Analytics.UserPropertyName.Rank, Analytics.PropertyValue.Rank_Like_NotInstalled);
                    logRankEvent("LikeButNotInstalled");
                }
                break;
            case R.id.exit_btn:
                resultIntent.putExtra("askForQuit", askForQuit);
                setResult(RESULT_OK, resultIntent);
                logRankEvent("Exit");
                break;
            default:
                break;
        }
        finish();
    }

    private void logRankEvent(String selection) {
        // Each selection is logged as a Rank_OpDone event, with the given label as its
        // Rank_Selection parameter.
        Analytics.Params params = new Analytics.Params().putString(Analytics.EventParam.Rank_Selection, selection);
        Analytics.logEventWithParams(Analytics.Event.Rank_OpDone, params);
    }
}
