/*
 * Builds the main menu from label, event and action tiles laid into two columns, and swaps it with
 * a sub-menu whose tiles are built the same way. The swap is animated by Animations, and the
 * MenuCallback methods mark when a swap runs. On the first layout it sizes the grid, creates the
 * animations, and either plays the startup intro or finishes it at once; onIntroDone, which runs
 * once, clears the first-run flag and hands the page to FastChargeController. Activity results
 * reach an ActivityResultHandler filled in onCreate, including the login that precedes the fines
 * page. handleKeyDown gives Back to the first of the fast-charge panel, the intro, a running swap,
 * the sub-menu or exit that wants it.
 */
package ir.torverex.irancelli.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.getkeepsafe.taptargetview.TapTargetView;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.activities.BuyHistoryOfflineActivity;
import ir.torverex.irancelli.activities.GhabzinoActivity;
import ir.torverex.irancelli.activities.InternetPackPurchaseActivity;
import ir.torverex.irancelli.activities.InternetPackSearchActivity;
import ir.torverex.irancelli.activities.KhalafiOfflineActivity;
import ir.torverex.irancelli.activities.LoginReqCodeActivity;
import ir.torverex.irancelli.activities.MainActivity;
import ir.torverex.irancelli.activities.MobileBankingActivity;
import ir.torverex.irancelli.activities.OnlineChargeActivity;
import ir.torverex.irancelli.activities.PinChargeActivity;
import ir.torverex.irancelli.activities.irancell_services.CallMeActivity;
import ir.torverex.irancelli.activities.irancell_services.ChargeTransferActivity;
import ir.torverex.irancelli.activities.irancell_services.ServicesSListActivity;
import ir.torverex.irancelli.activities.irancell_services.SharedInternetAccountActivity;
import ir.torverex.irancelli.activities.dialogs.ChangeLogSDialog;
import ir.torverex.irancelli.config.ActivityResultHandler;
import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.core.AppSettings;
import ir.torverex.irancelli.core.DialogLauncher;
import ir.torverex.irancelli.core.DisplayLayout;
import ir.torverex.irancelli.core.FastChargeController;
import ir.torverex.irancelli.core.ScreenLauncher;
import ir.torverex.irancelli.core.SimpleFormTheme;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.helper.animation.Animations;
import ir.torverex.irancelli.model.InternetPack;
import ir.torverex.irancelli.model.Operator2;
import ir.torverex.irancelli.services.update.AppUpdaterServiceClient;
import ir.torverex.irancelli.ui.AnimationState;
import ir.torverex.irancelli.ui.MenuCallback;
import ir.torverex.irancelli.ui.MenuScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main menu MainActivity hosts: tiles that log their event and open a screen, dialog or
 * sub-menu, the startup intro, and the fast-charge slider.
 */
public class MainFragment extends Fragment implements MenuCallback {
    // The zig-zag grid of the menu items, in levels and dp.
    private static final int MENU_LEVELS = 7;
    private static final int NON_ITEMS_TOP_OFFSET = 0;
    private static final int TOP_MARGIN = 8;
    private static final float SPACING = 0F;
    /**
     * Request code of the login that openGhabzino starts; onCreate pairs it with onLoginResult.
     */
    private static final int REQUEST_CODE_LOGIN = 3501;

    /** One tile: its label, the event it logs and what it opens. */
    private static class MenuItem {
        final String label;
        final Analytics.Event event;
        final Runnable action;

        MenuItem(String label, Analytics.Event event, Runnable action) {
            this.label = label;
            this.event = event;
            this.action = action;
        }
    }

    private RelativeLayout rootLayout;
    private RelativeLayout itemsWrapper;
    private LinearLayout mainLeftColumn, mainRightColumn, subLeftColumn, subRightColumn;
    /**
     * The main menu's buttons, filled once in onCreateView; swapMenus shrinks and slides them.
     */
    private final List<View> mainTiles = new ArrayList<>();
    private ActivityResultHandler activityResultHelper;
    private Animations menuAnimations;
    /**
     * Null until the first layout pass, which onResume uses to tell whether the page has been laid
     * out yet.
     */
    private DisplayLayout layoutSizes;
    private FastChargeController fastChargeController;
    /**
     * Set only when the startup animation plays; when it doesn't, it stays null and isIntroRunning
     * reports false.
     */
    private AnimationState introState;
    /**
     * Guards onIntroDone, which can be reached from the animation's finish, from skipIntro and
     * directly from onLayoutReady.
     */
    private boolean introDone;
    /**
     * The menu shown, or being swapped in; it changes before the swap starts, not when it ends.
     */
    private MenuScreen currentScreen = MenuScreen.MainMenu;
    // True from the start of a menu swap to its end; taps and back wait for it.
    private boolean transitioning;
    // The main tile that opened the current sub-menu; the sub-menu shrinks back into it.
    private View subMenuTile;

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public MainFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // By onCreate the fragment is attached, so the handler gets the host activity; results
        // reach it through onActivityResult below.
        activityResultHelper = new ActivityResultHandler(getMainActivity());
        // Each request is keyed by its request code. The login entry pairs REQUEST_CODE_LOGIN with
        // onLoginResult, while DialogLauncher builds the others.
        activityResultHelper.register(
                DialogLauncher.buildDialCodeResult(),
                DialogLauncher.buildBalanceResult(),
                DialogLauncher.buildSubscriptionResult(),
                DialogLauncher.buildBillTypeResult(activityResultHelper, this::startActivityForResult),
                DialogLauncher.buildUpdateResult(this::startActivity),
                new ActivityResultHandler.ResultRequest(REQUEST_CODE_LOGIN, this::onLoginResult));
        // The controller is created here, attached to the view in onViewCreated and detached in
        // onDestroy.
        fastChargeController = new FastChargeController();
    }

    /**
     * Sixteen tiles in display order. Four open a sub-menu, the three services tiles pass 1, 2 or
     * 3 as serviceName, and the rest open a dialog or a screen.
     */
    private List<MenuItem> mainMenuItems() {
        return Arrays.asList(
                new MenuItem("خرید شارژ", Analytics.Event.MM_kharidSharj_Click, () -> openSubMenu(MenuScreen.SharjMenu)),
                new MenuItem("مانده اعتبار", Analytics.Event.MM_MandeEtebar_Click,
                        () -> DialogLauncher.showBalanceChoice(getMainActivity(), this::startActivityForResult)),
                new MenuItem("اعتبار اینترنت", Analytics.Event.MM_EtebareInternet_Click,
                        () -> DialogLauncher.showInternetValidityChoice(getMainActivity(), this::startActivityForResult)),
                new MenuItem("پرداخت قبض", Analytics.Event.MM_PardakhtGhabz_Click,
                        () -> DialogLauncher.showBillTypeChoice(getMainActivity(), this::startActivityForResult)),
                new MenuItem("بسته های تشویقی", Analytics.Event.MM_EncouragePacks_Click,
                        () -> ScreenLauncher.openIncentivePackages(getMainActivity())),
                new MenuItem("آهنگ پیشواز", Analytics.Event.MM_Pishvaz_Click,
                        () -> ScreenLauncher.openRingbackServices(getMainActivity())),
                new MenuItem("بسته اینترنت", Analytics.Event.MM_BasteInternet_Click, () -> openSubMenu(MenuScreen.InternetPackMenu)),
                new MenuItem("پین شارژ", Analytics.Event.MM_PinCharge_Click, () -> open(PinChargeActivity.class)),
                new MenuItem("خلافی خودرو", Analytics.Event.MM_Khalafi_Click, () -> openSubMenu(MenuScreen.KhalafiMenu)),
                new MenuItem("سوابق خرید", Analytics.Event.MM_SavabegheSharj_Click, () -> openSubMenu(MenuScreen.HistoryMenu)),
                new MenuItem("خدمات تماس", Analytics.Event.MM_CallServices_Click, () -> openServices(1)),
                new MenuItem("خدمات اینترنت", Analytics.Event.MM_InternetServices_Click, () -> openServices(2)),
                new MenuItem("سایر خدمات", Analytics.Event.MM_OtherServices_Click, () -> openServices(3)),
                new MenuItem("انتقال شارژ", Analytics.Event.MM_KhatBeKhat_Click, () -> open(ChargeTransferActivity.class)),
                new MenuItem("تماس بگیرید", Analytics.Event.MM_TamasBegirid_Click, () -> open(CallMeActivity.class)),
                new MenuItem("همراه بانک", Analytics.Event.MM_MobileBanking_Click, () -> open(MobileBankingActivity.class)));
    }

    /**
     * Sub-menus have five, five, two and one tiles; MainMenu falls to the default case and gets an
     * empty list.
     */
    private List<MenuItem> subMenuItems(MenuScreen screen) {
        switch (screen) {
            case SharjMenu:
                return Arrays.asList(
                        new MenuItem("ایرانسل", Analytics.Event.NS_Irancell_Click, () -> startNewCharge(Operator2.Irancell)),
                        new MenuItem("همراه اول", Analytics.Event.NS_HamrahAval_Click, () -> startNewCharge(Operator2.HamrahAval)),
                        new MenuItem("رایتل", Analytics.Event.NS_Rightel_Click, () -> startNewCharge(Operator2.Rightel)),
                        new MenuItem("شارژ اضطراری", Analytics.Event.NS_EmergencyCharge_Click,
                                () -> DialogLauncher.showEmergencyCreditDialog(getMainActivity(), this::startActivityForResult)),
                        new MenuItem("شارژ آنلاین", Analytics.Event.NS_OnlineCharge_Click, () -> open(OnlineChargeActivity.class)));
            case InternetPackMenu:
                return Arrays.asList(
                        new MenuItem("ایرانسل", Analytics.Event.InternetPMenu_Irancell, () -> openInternetPacks(InternetPack.Operator.mtn)),
                        new MenuItem("همراه اول", Analytics.Event.InternetPMenu_HamrahAval, () -> openInternetPacks(InternetPack.Operator.mci)),
                        new MenuItem("رایتل", Analytics.Event.InternetPMenu_Rightel, () -> openInternetPacks(InternetPack.Operator.rtl)),
                        new MenuItem("بسته یاب", Analytics.Event.InternetPMenu_Finder, () -> open(InternetPackSearchActivity.class)),
                        new MenuItem("اینترنت اشتراکی", Analytics.Event.InternetPMenu_MultiUser, () -> open(SharedInternetAccountActivity.class)));
            case KhalafiMenu:
                return Arrays.asList(
                        new MenuItem("استعلام پیامکی", Analytics.Event.KhalafiWay_Offline, () -> open(KhalafiOfflineActivity.class)),
                        new MenuItem("استعلام آنلاین", Analytics.Event.KhalafiWay_Ghabzino, this::openGhabzino));
            case HistoryMenu:
                return Arrays.asList(
                        new MenuItem("سوابق خرید آفلاین", Analytics.Event.History_Offline, () -> open(BuyHistoryOfflineActivity.class)));
            default:
                return new ArrayList<>();
        }
    }

    private void open(Class<?> screen) {
        // The host activity is the intent's context, so this needs the fragment to be attached.
        startActivity(new Intent(getMainActivity(), screen));
    }

    private void openServices(int serviceName) {
        startActivity(new Intent(getMainActivity(), ServicesSListActivity.class).putExtra("serviceName", serviceName));
    }

    private void openInternetPacks(InternetPack.Operator operator) {
        // The operator is passed as its enum name (mtn, mci or rtl) under SelectedOperator.
        startActivity(new Intent(getMainActivity(), InternetPackPurchaseActivity.class).putExtra("SelectedOperator", operator.name()));
    }

    /**
     * The fines web page needs the Ghabzino token of a login; without one the login comes first
     * and the page opens when it succeeds.
     */
    private void openGhabzino() {
        // The login carries LoginRequiredAction "khalafi" so its result can say which page to open
        // afterwards.
        if (AppSettings.getGhabzinoToken() == null)
            startActivityForResult(new Intent(getMainActivity(), LoginReqCodeActivity.class)
                    .putExtra("LoginRequiredAction", "khalafi"), REQUEST_CODE_LOGIN);
        else
            startActivity(new Intent(getMainActivity(), GhabzinoActivity.class).putExtra("subMenu", "khalafi"));
    }

    private void onLoginResult(TimedCallbackActivity activity, Integer resultCode, Intent data) {
        // Only result code 2 with the same khalafi tag goes on; a cancel or any other result
        // leaves the menu as it is. openGhabzino checks the token again, so without a stored token
        // it starts the login once more.
        if (resultCode == 2 && data != null && "khalafi".equals(data.getStringExtra("LoginRequiredAction")))
            openGhabzino();
    }

    private void startNewCharge(Operator2 operator) {
        // The charge flow gets this fragment's result handler and launchers, so its results come
        // back through onActivityResult here.
        ScreenLauncher.startNewChargeFlow(getMainActivity(), activityResultHelper, this::startActivity,
                this::startActivityForResult, operator);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_main, container, false);
        itemsWrapper = rootLayout.findViewById(R.id.menu_items_wrapper);
        mainLeftColumn = rootLayout.findViewById(R.id.main_menu_left_col);
        mainRightColumn = rootLayout.findViewById(R.id.main_menu_right_col);
        subLeftColumn = rootLayout.findViewById(R.id.sub_menu_left_col);
        subRightColumn = rootLayout.findViewById(R.id.sub_menu_right_col);
        // Only the main tiles are built here; sub-menu tiles are rebuilt each time a sub-menu
        // opens.
        addTiles(mainMenuItems(), mainLeftColumn, mainRightColumn, mainTiles);
        return rootLayout;
    }

    /**
     * The tiles alternate between the two columns, starting on the right as Persian reads.
     */
    private void addTiles(List<MenuItem> items, LinearLayout left, LinearLayout right, List<View> tiles) {
        // Clearing first lets the same sub-menu columns be reused: the previous sub-menu's tiles
        // go before the new ones are added.
        left.removeAllViews();
        right.removeAllViews();
        tiles.clear();
        // Even indexes go right and odd ones left. For example, the five charge tiles put indexes
        // 0, 2 and 4 on the right and 1 and 3 on the left.
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = items.get(i);
            Button tile = new Button(requireContext());
            tile.setText(item.label);
            tile.setTextColor(SimpleFormTheme.Irancell.getTextColor());
            tile.setBackgroundResource(SimpleFormTheme.Irancell.getButtonDrawableRes());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.menu_tile_height));
            int margin = getResources().getDimensionPixelSize(R.dimen.menu_tile_margin);
            params.setMargins(margin, margin, margin, margin);
            // Each listener captures its own item, so a tap runs that tile's event and action.
            tile.setOnClickListener(v -> onTileClick(v, item));
            (i % 2 == 0 ? right : left).addView(tile, params);
            tiles.add(tile);
        }
    }

    private void onTileClick(View tile, MenuItem item) {
        // Taps are ignored while the menu moves, so one tap can't start two transitions.
        if (transitioning || getActivity() == null)
            return;
        // On the main menu, the tapped tile becomes the one the sub-menu grows from and shrinks
        // back into; taps inside a sub-menu keep the earlier tile.
        subMenuTile = currentScreen == MenuScreen.MainMenu ? tile : subMenuTile;
        // The event is logged before the action runs, so it is counted even if the action throws.
        Analytics.logEvent(item.event);
        item.action.run();
    }

    private void openSubMenu(MenuScreen screen) {
        // Set before the swap, so Back and tile taps during the swap already see the new screen.
        currentScreen = screen;
        List<View> subTiles = new ArrayList<>();
        addTiles(subMenuItems(screen), subLeftColumn, subRightColumn, subTiles);
        swapMenus(false);
    }

    private void backToMainMenu() {
        currentScreen = MenuScreen.MainMenu;
        // The same swap runs with back true, shrinking the sub-menu into subMenuTile.
        swapMenus(true);
    }

    /**
     * The main tiles shrink into the tapped one and slide out while the sub-menu slides in; back
     * runs the same swap the other way.
     */
    private void swapMenus(boolean back) {
        // Uses menuAnimations, which only onLayoutReady creates. This fragment is the
        // MenuCallback, so onTransitionStart and onTransitionEnd bracket the swap.
        menuAnimations.animateMenuOut(subMenuTile, mainTiles.toArray(new View[0]),
                new View[]{mainLeftColumn}, new View[]{mainRightColumn},
                new View[]{subLeftColumn}, new View[]{subRightColumn}, back, this, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The controller is attached here rather than in onCreate because it works with this
        // fragment's views.
        fastChargeController.attach(this);
        fastChargeController.checkPermissions();
        // The intro hides the menu until it brings it in; a touch skips it.
        if (AppSettings.getStartupAnim()) {
            hideMenuForIntro();
            // onIntroDone removes this listener, so touches stop skipping once the intro is over.
            rootLayout.setOnTouchListener(this::onIntroTouch);
        }
        // The sizes are read once the views have been laid out.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener on its first call makes onLayoutReady run once per view,
                // not on every later layout pass.
                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                onLayoutReady();
            }
        });
        // The start-up dialogs start right away and don't wait for the intro to finish.
        showStartupDialogs();
    }

    private void onLayoutReady() {
        // The layout callback can arrive after the fragment has been detached; then nothing is set
        // up.
        if (getActivity() == null)
            return;
        // The grid sizes come from itemsWrapper, which now has its laid-out size.
        layoutSizes = new DisplayLayout(getActivity(), itemsWrapper, MENU_LEVELS, NON_ITEMS_TOP_OFFSET, TOP_MARGIN, SPACING);
        FrameLayout fragmentContainer = getActivity().findViewById(R.id.fragment_container);
        // Bottom slides move the views past the bottom of this screen.
        menuAnimations = new Animations(fragmentContainer, rootLayout.getWidth(), rootLayout.getHeight());
        fastChargeController.adjustLayout();
        // onIntroDone is handed over as the animation's finish callback; without the startup
        // animation it runs at once below.
        if (AppSettings.getStartupAnim())
            introState = menuAnimations.animateCardFlip(rootLayout.findViewById(R.id.intro_word_txtv),
                    rootLayout.findViewById(R.id.menu_logo_imgv), new View[]{rootLayout.findViewById(R.id.menu_title_txtv)},
                    new View[]{mainRightColumn}, new View[]{mainLeftColumn},
                    rootLayout.findViewById(R.id.intro_hint_txtv), this::onIntroDone);
        else
            onIntroDone();
    }

    private void hideMenuForIntro() {
        rootLayout.findViewById(R.id.menu_logo_imgv).setVisibility(View.INVISIBLE);
        rootLayout.findViewById(R.id.menu_title_txtv).setVisibility(View.INVISIBLE);
        mainLeftColumn.setVisibility(View.INVISIBLE);
        mainRightColumn.setVisibility(View.INVISIBLE);
    }

    private boolean onIntroTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && isIntroRunning())
            skipIntro();
        // Returning false leaves the touch unconsumed, so the view still gets it.
        return false;
    }

    private void skipIntro() {
        // The animation's own finish step runs first; the lines after it force the views into
        // their end state.
        introState.getOnFinish().run();
        View word = rootLayout.findViewById(R.id.intro_word_txtv);
        if (word != null)
            word.setVisibility(View.GONE);
        rootLayout.findViewById(R.id.intro_hint_txtv).setVisibility(View.GONE);
        // Clears any rotation, scale or slide the flip may have left partway, and makes the views
        // visible.
        for (View view : new View[]{rootLayout.findViewById(R.id.menu_title_txtv), mainLeftColumn, mainRightColumn}) {
            view.setRotation(0);
            view.setScaleX(1);
            view.setScaleY(1);
            view.setTranslationX(0);
            view.setVisibility(View.VISIBLE);
        }
        // onIntroDone returns at once if the finish step above already ran it.
        onIntroDone();
    }

    /** The intro runs until its side views start sliding in (step 5). */
    private boolean isIntroRunning() {
        // For example, at step 4 with introDone false, Back or a touch still skips the intro; from
        // step 5 on, neither does.
        return introState != null && !introDone && introState.getStep() < 5;
    }

    private void onIntroDone() {
        // Runs once per fragment, however many paths reach it.
        if (introDone)
            return;
        introDone = true;
        rootLayout.setOnTouchListener(null);
        // The first run ends when the intro does, not when the app starts.
        if (AppSettings.getFirstRun())
            AppSettings.setFirstRun(false);
        // The fast-charge controller is told the page is shown (true here, false after a swap
        // back) and may then introduce itself.
        fastChargeController.onPageShown(true);
        fastChargeController.showIntroduction();
    }

    /**
     * At most one start-up dialog: the change log of this version, else the question about the
     * startup animation on a later run; then a downloaded update is offered.
     */
    private void showStartupDialogs() {
        // The flag is saved before the dialog starts, so the change log shows once even if the
        // dialog is closed early.
        if (!AppSettings.getChangeLogShown()) {
            AppSettings.setChangeLogShown(true);
            startActivity(new Intent(getMainActivity(), ChangeLogSDialog.class));
        } else if (AppSettings.getStartupAnim() && !AppSettings.getAnsweredAboutShowStartupAnim()
                && AppSettings.getRunCounter() > 1) {
            // The animation dialog is started through the host activity, so its request goes on
            // the host's handler, not on this fragment's.
            getMainActivity().getResultHandler().register(
                    DialogLauncher.buildTermsResult(((MainActivity) getMainActivity()).getAnimCheckBox()));
            DialogLauncher.showAnimationDisableDialog(getMainActivity(), getMainActivity()::startActivityForResult);
        }
        // A pending update is offered on every view creation, whichever start-up dialog showed.
        AppUpdaterServiceClient.tryPendingUpdate(getMainActivity(), this::startActivityForResult);
    }

    @Override
    public void onResume() {
        // layoutSizes is null before the first layout, so the first resume shows no hint; later
        // returns from other screens do.
        super.onResume();
        // Back on the menu from another screen, the fast-charge button may show its hint again.
        if (layoutSizes != null)
            fastChargeController.showHintIfNeeded();
    }

    @Override
    public void onDestroy() {
        // The controller is detached before the fragment finishes being destroyed.
        fastChargeController.detach();
        super.onDestroy();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The handler's false return for an unregistered code is ignored, so such results are
        // dropped.
        activityResultHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back closes an open fast-charge panel, skips a running intro, leaves a sub-menu, and on the
     * main menu asks MainActivity to exit. Any other key is not used here.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Only Back is handled; any other key returns false.
        if (keyCode != KeyEvent.KEYCODE_BACK)
            return false;
        // The steps go in order: an open fast-charge panel, then a running intro, then a swap in
        // progress, then a sub-menu, and only then exit.
        if (fastChargeController.onBackPressed())
            return true;
        if (isIntroRunning()) {
            skipIntro();
            return true;
        }
        // Back is swallowed during a swap, so it can't start a second swap over the first.
        if (transitioning)
            return true;
        if (currentScreen != MenuScreen.MainMenu) {
            backToMainMenu();
            return true;
        }
        ((MainActivity) getMainActivity()).handleExit(false);
        // Back always counts as handled here, including when exit is requested.
        return true;
    }

    @Override
    public void onTransitionStart() {
        // Tile taps and Back are blocked from here until onTransitionEnd.
        transitioning = true;
    }

    @Override
    public void onTransitionEnd(MenuScreen menuScreen) {
        transitioning = false;
        // Only a return to the main menu tells the fast-charge controller the page is shown again,
        // with false rather than the intro's true.
        if (menuScreen == MenuScreen.MainMenu)
            fastChargeController.onPageShown(false);
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    public TimedCallbackActivity getMainActivity() {
        // The host must be a TimedCallbackActivity or the cast throws; the result is null when the
        // fragment is detached.
        return (TimedCallbackActivity) getActivity();
    }

    public ActivityResultHandler getActivityResultHelper() {
        return activityResultHelper;
    }

    public Animations getMenuAnimations() {
        return menuAnimations;
    }

    public DisplayLayout getLayoutSizes() {
        return layoutSizes;
    }

    public DrawerLayout getDrawer() {
        // Returns null when detached, so callers must check before using the drawer.
        if (getActivity() == null)
            return null;
        return getActivity().findViewById(R.id.drawer_layout);
    }

    /** The menu shows no feature-discovery overlay of its own, so there is none to dismiss. */
    public TapTargetView getIntroOverlay() {
        return null;
    }
}
