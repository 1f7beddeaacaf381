/*
 * Main screen. On creation it places a MainFragment in the fragment container, sets up the
 * startup-animation checkbox and a navigation drawer locked closed, and handles any notification
 * intent, both at launch and later in onNewIntent. Each drawer menu click closes the drawer, logs
 * an analytics event and runs the matching action 200 ms later on the drawer's handler. Key
 * presses go to the MainFragment first, and handleExit decides between finishing and first
 * offering the rating dialog.
 */
package ir.torverex.irancelli.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import ir.torverex.irancelli.App;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.activities.dialogs.RankDialog;
import ir.torverex.irancelli.charges.NotificationStore;
import ir.torverex.irancelli.config.AppUtil;
import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.core.AppSettings;
import ir.torverex.irancelli.core.DialogLauncher;
import ir.torverex.irancelli.core.ScreenLauncher;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.model.Operator2;
import ir.torverex.irancelli.fragments.MainFragment;
import ir.torverex.irancelli.model.entity.NotifMessage;
import ir.torverex.irancelli.services.FirebaseNotificationHandlerService;

public class MainActivity extends TimedCallbackActivity {

    private FrameLayout fragmentContainer;
    private CheckBox animCheckBox;
    private DrawerLayout drawerLayout;
    /**
     * Set by showScreen. onKeyDown calls into it without a null check, so it must be set before
     * the first key press arrives.
     */
    private MainFragment mainFragment;

    /**
     * Matches the OnCheckedChangeListener signature so initViews can pass it as a method
     * reference; the button argument is not used. It stores the choice in AppSettings, records it
     * as a user property and logs the click.
     */
    private static void setAnimationEnabled(CompoundButton chkAnim, boolean enabled) {
        AppSettings.setStartupAnim(enabled);
        Analytics.setUserProperty(Analytics.UserPropertyName.LikesAnimation,
                enabled ? Analytics.PropertyValue.LikesAnimation_True : Analytics.PropertyValue.LikesAnimation_False);
        Analytics.logEvent(Analytics.Event.NM_EnableAnimation_Click);
    }

    private void initViews(Screen screen) {
        animCheckBox = findViewById(R.id.startup_anim_enabled_chk);
        // The saved state is applied before the listener is attached, so showing the stored value
        // neither writes it back nor logs a click.
        animCheckBox.setChecked(AppSettings.getStartupAnim());
        animCheckBox.setOnCheckedChangeListener(MainActivity::setAnimationEnabled);
        fragmentContainer = findViewById(R.id.fragment_container);
        drawerLayout = findViewById(R.id.drawer_layout);
        // Locked closed, the drawer cannot be swiped open by the user; here it opens through
        // onClick_OpenNavDrawer, which calls openDrawer directly.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        showScreen(screen);
    }

    private void handleIntent(Intent intent) {
        // Intents that NotificationStore rejects are ignored. For accepted ones the message list
        // opens even when no message could be read, in which case nothing is logged.
        if (NotificationStore.isValidIntent(intent)) {
            // A message the notification service showed is already stored, so it is only read
            // here; either way the click is logged once.
            NotifMessage notifMessage = intent.getBooleanExtra(FirebaseNotificationHandlerService.handledByService, false)
                    ? NotificationStore.parseIntent(intent) : NotificationStore.addFromIntent(this, intent);
            if (notifMessage != null) {
                final Analytics.Params params = new Analytics.Params()
                        .putLong(Analytics.EventParam.Notif_FireBaseMsg_Seq, notifMessage.getSeq());
                Analytics.logEventWithParams(Analytics.Event.Notif_FireBaseMsg_Click, params);
            }
            AppUtil.openActivity(this, NotifMessagesActivity.class);
        }
    }

    public void showScreen(Screen screen) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Only MainMenu exists; any other value would leave the container unchanged.
        if (screen == Screen.MainMenu) {
            // After a configuration change the fragment manager restores the earlier fragment into
            // the container, so it is reused instead of adding a second one.
            mainFragment = (MainFragment) fragmentManager.findFragmentById(R.id.fragment_container);
            if (mainFragment == null) {
                mainFragment = new MainFragment();
                fragmentManager.beginTransaction()
                        .replace(R.id.fragment_container, mainFragment)
                        .commit();
            }
        }
    }

    /**
     * Every drawer item handler follows this pattern: close the drawer, post the action with a 200
     * ms delay so the drawer has time to close before the next screen or dialog opens, and log the
     * click right away.
     */
    public void onClick_AboutUs(View v) {
        drawerLayout.closeDrawers();
        drawerLayout.postDelayed(this::showAboutUs, 200);
        Analytics.logEvent(Analytics.Event.NM_About_Click);
    }

    public void onClick_EditMyPhoneNo(View v) {
        drawerLayout.closeDrawers();
        drawerLayout.postDelayed(this::editPhoneNo, 200);
        Analytics.logEvent(Analytics.Event.NM_OffersAndCritics_Click);
    }

    public void onClick_FastChargeConfig(View v) {
        drawerLayout.closeDrawers();
        drawerLayout.postDelayed(this::showFastChargeConfig, 200);
        Analytics.logEvent(Analytics.Event.NM_FastChargeConfig_Click);
    }

    public void onClick_Help(View v) {
        drawerLayout.closeDrawers();
        drawerLayout.postDelayed(this::showHelp, 200);
        Analytics.logEvent(Analytics.Event.MM_Help_Click);
    }

    public void onClick_Rank(View v) {
        drawerLayout.closeDrawers();
        drawerLayout.postDelayed(this::showRank, 200);
        Analytics.logEvent(Analytics.Event.MM_Rank_Click);
    }

    public void onClick_Share(View v) {
        drawerLayout.closeDrawers();
        drawerLayout.postDelayed(this::showShare, 200);
        Analytics.logEvent(Analytics.Event.MM_Share_Click);
    }

    public void onClick_ShowMsgList(View v) {
        drawerLayout.closeDrawers();
        drawerLayout.postDelayed(this::showMsgList, 200);
        Analytics.logEvent(Analytics.Event.NM_MsgList_Click);
    }

    public void onClick_Suggestion(View v) {
        drawerLayout.closeDrawers();
        drawerLayout.postDelayed(this::showSuggestion, 200);
        Analytics.logEvent(Analytics.Event.NM_OffersAndCritics_Click);
    }

    public void onClick_Support(View v) {
        drawerLayout.closeDrawers();
        drawerLayout.postDelayed(this::showSupport, 200);
        Analytics.logEvent(Analytics.Event.MM_Support_Click);
    }

    public void onClick_bankingCardManagement(View v) {
        drawerLayout.closeDrawers();
        drawerLayout.postDelayed(this::showCardManagement, 200);
        Analytics.logEvent(Analytics.Event.NM_CreditCardMng_Click);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tells App that the main activity exists; onDestroy reports the matching destruction
        // before calling super.onDestroy.
        App.onMainActivityCreated();
        setContentView(R.layout.activity_main);

        // The launching intent is handled before the views are set up; if it came from a
        // notification, the message list opens over this screen.
        handleIntent(getIntent());
        initViews(Screen.MainMenu);

        // Registers handling on the inherited resultHandler for the rating dialog and for the
        // result built by DialogLauncher.buildSimSelectionResult, so their activity results are
        // routed back here.
        RankDialog.register(resultHandler, this::startActivityForResult);
        resultHandler.register(DialogLauncher.buildSimSelectionResult());
    }

    @Override
    protected void onDestroy() {
        App.onMainActivityDestroyed();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment gets the first chance at each key; when it returns true the key is consumed
        // and the activity's default handling is skipped.
        if (mainFragment.handleKeyDown(keyCode, event))
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Intents delivered to an instance that is already running go through the same handling as
        // the launching intent.
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * A positive action finishes at once. Otherwise, when AppSettings says the rating prompt is
     * due, the rating dialog is started with its flag set to true instead of finishing; if it is
     * not due, the activity finishes.
     */
    public void handleExit(boolean positiveAction) {
        if (positiveAction)
            finish();
        else {
            if (AppSettings.shouldShowRate())
                RankDialog.start(this, this::startActivityForResult, true);
            else
                finish();
        }
    }

    private void showHelp() {
        HelpActivity.launch(this, this::startActivity, HelpActivity.Category.Main);
    }

    /**
     * From the menu the rating dialog is started with false, unlike the exit path in handleExit,
     * which passes true.
     */
    private void showRank() {
        RankDialog.start(this, this::startActivityForResult, false);
    }

    private void showShare() {
        AppUtil.openActivity(this, ShareActivity.class);
    }

    private void showMsgList() {
        AppUtil.openActivity(this, NotifMessagesActivity.class);
    }

    private void showSuggestion() {
        SupportActivity.launch(this, SupportActivity.ProblemType.OffersAndCritics);
    }

    private void showSupport() {
        SupportActivity.launch(this, null);
    }

    private void showCardManagement() {
        AppUtil.openActivity(this, CreditCardManagerActivity.class);
    }

    private void showAboutUs() {
        startActivity(new Intent(this, AboutUsActivity.class));
    }

    private void editPhoneNo() {
        DialogLauncher.showLineNumberChoice(this, this::startActivityForResult);
    }

    private void showFastChargeConfig() {
        // Starts the fast-charge flow fixed to Irancell, using the shared resultHandler for its
        // results.
        ScreenLauncher.startFastChargeFlow(this, resultHandler, this::startActivityForResult, Operator2.Irancell);
    }

    public void onClick_AnimationEnabled(View v) {
        // Toggling the checkbox fires its change listener, so saving and logging happen just as
        // for a direct tap on the box.
        animCheckBox.setChecked(!animCheckBox.isChecked());
    }

    public void onClick_OpenNavDrawer(View view) {
        drawerLayout.openDrawer(Gravity.RIGHT);
    }

    /**
     * showScreen acts only on MainMenu.
     */
    public enum Screen {
        MainMenu,
    }

    /**
     * These views are exposed for other code to use after initViews has run; before that they are
     * null.
     */
    public FrameLayout getFragmentContainer() {
        return fragmentContainer;
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public CheckBox getAnimCheckBox() {
        return animCheckBox;
    }
}
