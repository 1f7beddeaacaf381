/*
 * Drives a home-screen "fast charge" control: the user drags a button upward, the drag distance
 * picks a charge amount, and releasing it either cancels, opens the settings flow, or expands a
 * confirmation panel that starts payment. The saved order lives in the static FastChargeStore, an
 * Observable singleton; the controller registers as an observer, so saving a new order refreshes
 * the panel's colours, texts and card line. attach must run first, because it looks up every view;
 * the other public methods use those views and any exception they raise is logged. onTouch moves
 * the shared state field from 0 (idle) to 1 (sliding) to 2 (details shown), and closePanel,
 * cancelPanel and onBackPressed return it to 0. Handler timers confirm and then close the expanded
 * panel automatically unless closePanel removes them first.
 */
package ir.torverex.irancelli.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import ir.torverex.irancelli.App;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.activities.dialogs.FastChargeFirstRunDialog;
import ir.torverex.irancelli.interfaces.Callback;
import ir.torverex.irancelli.charges.BankRegistry;
import ir.torverex.irancelli.charges.CardRepository;
import ir.torverex.irancelli.charges.ChargeRepository;
import ir.torverex.irancelli.config.AppUtil;
import ir.torverex.irancelli.config.Logger;
import ir.torverex.irancelli.config.NumberFormatter;
import ir.torverex.irancelli.fragments.MainFragment;
import ir.torverex.irancelli.helper.animation.Animations;
import ir.torverex.irancelli.model.BankCard;
import ir.torverex.irancelli.model.ChargeOrder;
import ir.torverex.irancelli.model.ChargeOrder.ChargeType;
import ir.torverex.irancelli.model.Operator2;
import ir.torverex.irancelli.ui.Direction;
import ir.torverex.irancelli.ui.UiUtils;

import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;

/**
 * Receives touch events for the slide button and owns the views and timers of the fast-charge
 * panel.
 */
public class FastChargeController implements View.OnTouchListener {
    /**
     * Lazily created by getStore() and shared by every controller, so all of them see the same
     * saved order.
     */
    private static FastChargeStore instance;
    private Button confirmBtn;
    private TextView totalCostTxtv;
    private ImageView fastSharjBtn;
    private LinearLayout container;
    private TextView opTypeTxtv;
    private TextView numberTxtv;
    private TextView amountTxtv;
    private TextView rialTxtv;
    private TextView hintTxtv;
    private ImageView backgroundShadow;
    private LinearLayout amountRow;
    private View semiTransparentBackground;
    private LinearLayout titleLayout;
    private View line;
    private TextView helpHintTxtv;
    private Button settingsBtn;
    /**
     * Root layout height, captured on each ACTION_DOWN and used to turn raw touch Y values into
     * bottom margins.
     */
    private int screenHeight;
    private int buttonHeight;
    /**
     * Top position of the button at rest, screenHeight minus buttonHeight, which the drag
     * arithmetic treats as the zero point.
     */
    private int maxSlide;
    private Button laterBtn;
    /**
     * Rial amounts for one operator's normal charge; it is not final because the constructor
     * replaces it with a midpoint-expanded copy, so its 13 entries become 25.
     */
    private int[] irancellSteps = {0, 20000, 30000, 40000, 60000, 80000, 100000, 150000, 200000, 300000, 400000, 500000, 1000000};
    /**
     * Kept unexpanded, so the slider offers only these four amounts for the Direct_Wonderful type.
     */
    private final int[] irancellWonderfulSteps = {0, 50000, 100000, 200000};
    private final int[] hamrahAvalSteps = {0, 50000, 100000, 200000, 500000, 1000000};
    /**
     * Also expanded in the constructor, from 12 entries to 23.
     */
    private int[] rightelSteps = {0, 20000, 30000, 40000, 60000, 80000, 100000, 150000, 200000, 300000, 400000, 500000};
    private TextView contactNameTxtv;
    private View column;
    private MainFragment fragment;
    private TextView introduceTitleTxtv;
    private TextView introduceHintTxtv;
    /**
     * Container height, captured on ACTION_DOWN and used to compute minTop.
     */
    private int containerHeight;
    // 0: idle, 1: sliding, 2: details shown
    private int state;
    /**
     * Set by animateSlideTo and cleared only in attach; while it is set, further slide animations
     * are ignored.
     */
    private boolean busy;
    private Handler handler;
    /**
     * Timer that calls closePanel 4 seconds after the panel finishes expanding; closePanel removes
     * it so a manual close doesn't run it again.
     */
    private Runnable finishRunnable;
    /**
     * Timer that runs the confirm callback 2.5 seconds after expansion if the user hasn't tapped
     * confirm.
     */
    private Runnable delayedHideRunnable;
    private TextView creditCardTxtv;
    private TextView bankCardLabelTxtv;
    /**
     * Guards the confirm callback so that the confirm button and delayedHideRunnable together
     * invoke it at most once for each expansion.
     */
    private boolean slideDone;

    /**
     * Subscribes to the shared store and prepares the step tables. new Handler() binds to the
     * calling thread's Looper, so the constructor is meant for the main thread; any failure here
     * is logged rather than thrown.
     */
    public FastChargeController() {
        try {
            chargeConfig = getStore().getConfig();
            // The method reference is stored in a field because detach must pass this same object
            // to deleteObserver.
            observer = this::onConfigChanged;
            getStore().addObserver(observer);
            irancellSteps = expandSteps(irancellSteps);
            rightelSteps = expandSteps(rightelSteps);
            handler = new Handler();
        } catch (Exception e) {
            Logger.logException("FastChargeController", e);
        }
    }

    /**
     * Maps a slide offset to an array index by proportion, dividing by total + 1 so that index ==
     * total stays below size. Example: index 50, total 99, size 25 gives 50/100*25 = 12.5,
     * truncated to 12. A negative offset such as -5 gives -1.25, which casts to -1 and clamps to
     * 0, and anything at or past total + 1 clamps to size - 1.
     */
    private int indexFor(int index, int total, int size) {
        int result = (int) ((float) index / (total + 1) * size);
        if (result >= size)
            return size - 1;
        else
            return Math.max(result, 0);
    }

    /**
     * Picks the step table for the order's operator and formats the chosen amount for display; the
     * result is later parsed back by submitCharge after removing commas.
     */
    private String priceFor(int index, int total) {
        int[] arr;
        switch (chargeConfig.getOperator()) {
            case Irancell:
                // For this operator the Direct_Wonderful type uses its own short table.
                if (chargeConfig.getType() == ChargeType.Direct_Wonderful)
                    arr = irancellWonderfulSteps;
                else
                    arr = irancellSteps;
                break;
            case HamrahAval:
                arr = hamrahAvalSteps;
                break;
            // Any operator not named above uses the last table.
            default:
                arr = rightelSteps;
        }
        return NumberFormatter.formatLong(arr[indexFor(index, total, arr.length)]);
    }

    // Inserts the midpoint between each pair of neighbouring steps.
    private int[] expandSteps(int[] steps) {
        // An array of n steps becomes 2n - 1 values: the even slots copy the originals and the odd
        // slots hold integer midpoints. Example: {0, 20000, 30000} becomes {0, 10000, 20000,
        // 25000, 30000}.
        int length = steps.length * 2 - 1;
        int[] result = new int[length];
        for (int index = 0; index < length; index += 2) {
            result[index] = steps[index / 2];
        }
        for (int index = 1; index < length; index += 2) {
            int half = index / 2;
            result[index] = (steps[half] + steps[half + 1]) / 2;
        }
        return result;
    }

    /**
     * The same object the store returns from getConfig, so the setters in submitCharge change the
     * store's order in place until a new order is saved.
     */
    private ChargeOrder chargeConfig;
    /**
     * Holds the persisted fast-charge order and notifies registered observers, such as
     * onConfigChanged, when a different order object is saved.
     */
    public static class FastChargeStore extends Observable {
        private ChargeOrder config;

        /**
         * Reads the saved order from its JSON file and falls back to a default normal-charge order
         * with an empty phone number when nothing was loaded.
         */
        public FastChargeStore(Context context) {
            config = ChargeRepository.loadCharge(context, "FastChargeConfig_v2.json");
            if (config == null)
                config = new ChargeOrder(Operator2.Irancell, "", ChargeType.Direct_Normal, "-1");
        }

        /**
         * Compares by reference, so saving the instance already held writes the file but notifies
         * no observer. setChanged must precede notifyObservers, or Observable sends nothing.
         */
        private void updateConfig(ChargeOrder chargeConfig) {
            if (config == chargeConfig)
                return;
            config = chargeConfig;
            setChanged();
            notifyObservers(config);
        }

        /**
         * Persists first and then notifies, so observers see an order that is already on disk.
         */
        public void saveConfig(Context context, ChargeOrder order) {
            ChargeRepository.saveCharge(order, context, "FastChargeConfig_v2.json");
            updateConfig(order);
        }

        public ChargeOrder getConfig() {
            return config;
        }
    }

    /**
     * Creates the store on first use from the application context, so it reads the JSON file only
     * once per process.
     */
    public static FastChargeStore getStore() {
        if (instance == null)
            instance = new FastChargeStore(App.getContext());
        return instance;
    }

    private Observer observer;

    @SuppressLint("SetTextI18n")
    private void submitCharge(String amount) {
        // Removes the grouping commas added by NumberFormatter, for example turning "1,000,000"
        // into "1000000".
        amount = amount.replace(",", "");
        chargeConfig.setValue(amount);
        // Some operators need a card id derived from the amount, so this one gets an index and the
        // Direct_Wonderful type gets a count.
        if (chargeConfig.getOperator() == Operator2.HamrahAval)
            chargeConfig.setCardId(ChargeOrder.hamrahAmountToIndex(amount));
        else if (chargeConfig.getOperator() == Operator2.Irancell && chargeConfig.getType() == ChargeType.Direct_Wonderful)
            chargeConfig.setCardId(ChargeOrder.irancellAmountToCount(amount));
        chargeConfig.setDate(Calendar.getInstance().getTime());
        SimpleFormTheme info = chargeConfig.getOperator().getOperatorId();
        // closePanel sets these three colours back to text_light.
        contactNameTxtv.setTextColor(info.getTextColor());
        numberTxtv.setTextColor(info.getTextColor());
        opTypeTxtv.setTextColor(info.getTextColor());
        expandPanel(this::onChargeClick);
    }

    /**
     * True while the first-run introduction is on screen; onChargeClick and collapsePanel branch
     * on it, and cancelPanel and closePanel clear it.
     */
    private boolean introduceShown = false;

    /**
     * Turns the sliding layout into the centred confirmation panel. The background view is sized
     * to enclose the container and the details plus a 30 dp margin, the details are placed
     * directly under where the container will land, and the container is animated to the top of
     * that combined block.
     */
    private void expandPanel(Callback callback) {
        fastSharjBtn.setEnabled(false);
        confirmBtn.setEnabled(false);
        if (fragment.getIntroOverlay() != null)
            fragment.getIntroOverlay().dismiss(false);
        hintTxtv.setVisibility(View.VISIBLE);
        line.setVisibility(View.INVISIBLE);
        fragment.getMenuAnimations().fadeOut(fastSharjBtn, 1_000, 0, false, null);
        // hideButtons runs when this fade ends and makes the slide button and column invisible.
        fragment.getMenuAnimations().fadeOut(column, 1000, 0, false, this::hideButtons);
        DisplayLayout metrics = fragment.getLayoutSizes();
        int width = Math.max(container.getWidth(), detailsLayout.getWidth());
        int height = container.getHeight() + detailsLayout.getHeight();
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) layoutBackground.getLayoutParams();
        // Example: a container 600x300 and details 500x400 give a background of 600 + 30dp by 700
        // + 30dp pixels.
        layoutParams.width = width + metrics.dpToPxX(30.0F);
        layoutParams.height = height + metrics.dpToPxY(30.0F);
        layoutBackground.requestLayout();
        LayoutParams detailsLayoutParams = (RelativeLayout.LayoutParams) detailsLayout.getLayoutParams();
        // Centres the details horizontally. Their top is half the screen minus half the combined
        // height, plus the container height, so they sit just below the container's target y.
        detailsLayoutParams.leftMargin = metrics.getCenterX() - detailsLayout.getWidth() / 2;
        detailsLayoutParams.topMargin = metrics.getHalfHeight() - height / 2 + container.getHeight();

        detailsLayout.requestLayout();
        // Cleared here so that only a settings tap made during the expand animation makes
        // onAnimationEnd close the panel again.
        settingsPending = false;
        // The same helper with the flag true animates the background, details and hint from the
        // zero alpha set in showDetails, after a 400 ms delay.
        fragment.getMenuAnimations().fadeOut(layoutBackground, 700, 400, true, null);
        fragment.getMenuAnimations().fadeOut(detailsLayout, 700, 400, true, null);
        fragment.getMenuAnimations().fadeOut(hintTxtv, 700, 400, true, null);
        // The container moves from its slide position to the panel's top-centre over 1 second
        // after 200 ms; the listener switches to a hardware layer only while it runs.
        container.animate().x(metrics.getCenterX() - container.getWidth() / 2).y(metrics.getHalfHeight() - height / 2).setStartDelay(200).setDuration(1_000).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                container.setLayerType(View.LAYER_TYPE_NONE, null);
                // Marks the details as shown, which enables onBackPressed, closePanel and the
                // delayed callback.
                state = 2;
                if (!AppSettings.getFastChargeIntroduced())
                    AppSettings.setFastChargeIntroduced(true);
                // Lock the drawer closed while the details are shown
                fragment.getDrawer().setDrawerLockMode(1);
                // A settings tap during the animation wins, so no confirm timer is scheduled.
                if (settingsPending) {
                    closePanel();
                    return;
                }
                slideDone = false;
                confirmBtn.setOnClickListener(v -> finishSlide(callback,v));
                // Runs the callback automatically after 2.5 s, but only if the panel is still open
                // and confirm hasn't already triggered it.
                delayedHideRunnable = () -> {
                    if (state == 2) {
                        if (!slideDone) {
                            slideDone = true;
                            callback.invoke();
                        }
                    }
                };
                finishRunnable = FastChargeController.this::closePanel;
                // The callback fires at 2.5 s and the panel closes at 4 s, which gives the payment
                // 1.5 s to start before the views reset.
                handler.postDelayed(delayedHideRunnable, 2500);
                handler.postDelayed(finishRunnable, 4000);
                confirmBtn.setEnabled(true);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                container.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        }).start();
    }

    /**
     * Handler for the confirm button; slideDone makes it share a single invocation with
     * delayedHideRunnable.
     */
    private void finishSlide(Callback callback, View view) {
            if (!slideDone) {
                slideDone = true;
                callback.invoke();
            }
    }

    /**
     * Handles a release before the details appeared (state 0): the button and column are put back
     * at rest, and outside the introduction a short vibration opens the fast-charge settings flow.
     */
    private void collapsePanel() {
        if (fragment.getIntroOverlay() != null)
            fragment.getIntroOverlay().dismiss(false);
        ((RelativeLayout.LayoutParams) fastSharjBtn.getLayoutParams()).bottomMargin = 0;
        fastSharjBtn.requestLayout();
        column.setVisibility(View.INVISIBLE);
        ((RelativeLayout.LayoutParams) column.getLayoutParams()).height = 0;
        column.requestLayout();
        if (!introduceShown) {
            Vibrator vibrator = (Vibrator) fragment.getMainActivity().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(35);
            ScreenLauncher.startFastChargeFlow(fragment.getMainActivity(), fragment.getActivityResultHelper(), fragment::startActivityForResult, Operator2.Irancell);
        }
    }

    /**
     * Cancels a slide that was released at amount "0", or the introduction through its later
     * button. Views fade over 500 ms, and resetLayout then restores alpha and margins and brings
     * the button back.
     */
    private void cancelPanel() {
        if (fragment.getIntroOverlay() != null)
            fragment.getIntroOverlay().dismiss(false);
        state = 0;
        if (introduceShown) {
            introduceHintTxtv.setVisibility(View.GONE);
            introduceTitleTxtv.setVisibility(View.GONE);
            laterBtn.setVisibility(View.GONE);
            introduceShown = false;
        }
        // Kept disabled until resetLayout's slide-in finishes and enableButton runs.
        fastSharjBtn.setEnabled(false);
        settingsBtn.setEnabled(false);
        line.setVisibility(View.INVISIBLE);
        fragment.getMenuAnimations().fadeOut(semiTransparentBackground, 500, 0, false, null);
        fragment.getMenuAnimations().fadeOut(container, 500, 0, false, null);
        fragment.getMenuAnimations().fadeOut(fastSharjBtn, 500, 0, false, null);
        fragment.getMenuAnimations().fadeOut(titleLayout, 500, 0, false, null);
        fragment.getMenuAnimations().fadeOut(column, 500, 0, false, this::resetLayout);
    }

    /**
     * True only in state 2, when the confirmation panel is fully expanded.
     */
    private boolean isOpen() {
        return state == 2;
    }

    private void hideButtons() {
        fastSharjBtn.setVisibility(View.INVISIBLE);
        column.setVisibility(View.INVISIBLE);
    }

    /**
     * Starts the payment for the confirmed order. If the fragment has no activity, nothing
     * happens.
     */
    private void onChargeClick() {
        if (fragment.getActivity() == null)
            return;
        if (introduceShown) {
            DialogLauncher.showQuickBuyDialog(fragment.getMainActivity(), fragment::startActivityForResult);
            introduceShown = false;
            return;
        }
        if (chargeConfig.getBankCardId() == null && AppSettings.getFastChargeGateway() != PaymentController.GatewayType.ONLINE) {
            FastChargeFirstRunDialog.launch(fragment.getMainActivity(), fragment.getRootLayout(), fragment.getActivityResultHelper(), fragment::startActivityForResult, chargeConfig.getOperator(), chargeConfig.clone());
        } else {
            // Gateways other than ONLINE are refused in airplane mode, with a toast and no
            // payment.
            if (AppSettings.getFastChargeGateway() != PaymentController.GatewayType.ONLINE) {
                if (AppUtil.isAirplaneModeOn(fragment.getMainActivity())) {
                    UiUtils.showToast(fragment.getMainActivity(), "لطفا حالت هواپیما را خاموش کنید.");
                    return;
                }
            }
            // Payment starts with the shared order; showConnectingError and onHidden are handed
            // over as callbacks.
            PaymentController.startPaymentWithDefaults(fragment.getMainActivity(), fragment.getRootLayout(), chargeConfig, AppSettings.getFastChargeGateway(), null,
                    false, null, fragment::startActivityForResult, fragment.getActivityResultHelper(), this::showConnectingError, this::onHidden);
            // The analytics block has its own catch, so a value that fails Double.parseDouble only
            // logs and does not undo the payment that has already started.
            try {
                Analytics.logEventWithParams(Analytics.Event.FC_Buy, new Analytics.Params()
                        .putDouble(Analytics.EventParam.Value, Double.parseDouble(chargeConfig.getValue()))
                        .putDouble(Analytics.EventParam.Sharj_Price, Double.parseDouble(chargeConfig.getValue()))
                        .putString(Analytics.EventParam.Sharj_Operator, chargeConfig.getOperator().name())
                        .putString(Analytics.EventParam.Gateway, AppSettings.getFastChargeGateway().name()));
            } catch (Exception e) {
                Logger.logException("FastChargeController", e);
            }
        }
    }

    private void showConnectingError() {
        UiUtils.showToast(fragment.getActivity(), "در حال اتصال به سرور...");
    }


    private LinearLayout detailsLayout;
    private View layoutBackground;
    /**
     * Final step of cancelPanel: hides every panel view, restores alpha to 1 after the fades,
     * zeroes the margins and column height changed during the drag, and then slides the button and
     * shadow in from the bottom before enabling it.
     */
    private void resetLayout() {
        fastSharjBtn.setVisibility(View.INVISIBLE);
        column.setVisibility(View.INVISIBLE);
        titleLayout.setVisibility(View.INVISIBLE);
        semiTransparentBackground.setVisibility(View.INVISIBLE);
        container.setVisibility(View.INVISIBLE);
        fastSharjBtn.setAlpha(1.0F);
        column.setAlpha(1.0F);
        semiTransparentBackground.setAlpha(1.0F);
        container.setAlpha(1.0F);
        titleLayout.setAlpha(1.0F);
        backgroundShadow.setAlpha(1.0F);
        settingsBtn.setEnabled(true);
        ((LayoutParams) container.getLayoutParams()).bottomMargin = 0;
        container.requestLayout();
        ((LayoutParams) fastSharjBtn.getLayoutParams()).bottomMargin = 0;
        fastSharjBtn.requestLayout();
        ((LayoutParams) column.getLayoutParams()).height = 0;
        column.requestLayout();
        ((LayoutParams) line.getLayoutParams()).bottomMargin = 0;
        line.requestLayout();
        fragment.getMenuAnimations().slideViews(new ImageView[]{fastSharjBtn, backgroundShadow}, Direction.Bottom,
                false, 0, 500, () -> enableButton());
    }

    private void onHidden() {
    }

    /**
     * Runs when resetLayout's slide-in finishes.
     */
    private void enableButton() {
        fastSharjBtn.setEnabled(true);
    }
    /**
     * Smallest top position the button may reach while dragging, computed on ACTION_DOWN so the
     * amount row stays below the title layout.
     */
    private int minTop;
    /**
     * Runs when the introduction fade-in finishes: the button becomes usable and the shadow stays
     * hidden.
     */
    private void onIntroHidden() {
        fastSharjBtn.setEnabled(true);
        backgroundShadow.setVisibility(View.INVISIBLE);
    }

    /**
     * Observer callback from FastChargeStore; the value is the newly saved ChargeOrder, which
     * replaces the local reference before the UI is refreshed.
     */
    private void onConfigChanged(Observable observable, Object value) {
        chargeConfig = (ChargeOrder) value;
        refreshUi();
    }

    private void onLaterClick(View view) {
        cancelPanel();
    }

    /**
     * Set by onSettingsClick; read and cleared by expandPanel's animation.
     */
    private boolean settingsPending;

    /**
     * Opens the settings flow and closes the panel if it is open. If the panel is still expanding,
     * the pending flag makes onAnimationEnd close it instead.
     */
    private void onSettingsClick(View view) {
        ScreenLauncher.startFastChargeFlow(fragment.getMainActivity(), fragment.getActivityResultHelper(), fragment::startActivityForResult, Operator2.Irancell);
            settingsPending = true;
            if (state == 2)
                closePanel();

    }

    /**
     * Completion of animateSlideTo: re-enables the button and then runs the optional follow-up,
     * such as showHintIfNeeded.
     */
    private void onSlideFinished(Runnable onFinish) {
        fastSharjBtn.setEnabled(true);
        if (onFinish != null)
            onFinish.run();
    }

    /**
     * Runs once when the drag first passes snapThreshold. It makes the panel views visible and
     * sets their z-order: each bringToFront moves a view above the earlier ones, so the container
     * and line end up on top and the details and background start at alpha 0 for expandPanel.
     */
    private void showDetails() {
        if (fragment.getIntroOverlay() != null)
            fragment.getIntroOverlay().dismiss(false);
        if (introduceShown) {
            introduceHintTxtv.setVisibility(View.GONE);
            introduceTitleTxtv.setVisibility(View.GONE);
            laterBtn.setVisibility(View.GONE);
        }
        semiTransparentBackground.setVisibility(View.VISIBLE);
        semiTransparentBackground.bringToFront();
        titleLayout.setVisibility(View.VISIBLE);
        titleLayout.bringToFront();
        layoutBackground.setAlpha(0.0F);
        layoutBackground.setVisibility(View.VISIBLE);
        layoutBackground.bringToFront();
        hintTxtv.setAlpha(0.0F);
        hintTxtv.setVisibility(View.INVISIBLE);
        hintTxtv.bringToFront();
        column.bringToFront();
        fastSharjBtn.bringToFront();
        detailsLayout.setAlpha(0.0F);
        detailsLayout.setVisibility(View.VISIBLE);
        detailsLayout.bringToFront();
        container.setVisibility(View.VISIBLE);
        container.bringToFront();
        line.setVisibility(View.VISIBLE);
        line.bringToFront();
        backgroundShadow.setVisibility(View.INVISIBLE);
    }

    /**
     * One third of the button height: the drag distance before details appear, and the dead zone
     * at the bottom once they have.
     */
    private int snapThreshold;
    private int touchStartY;
    /**
     * Last displayed amount, so the TextViews are rewritten only when the picked step changes.
     */
    private String lastAmountText;
    private int amountRowHeight;

    @SuppressLint("SetTextI18n")
    private void updatePrice(int bottomMargin) {
        // The slide range runs from snapThreshold up to the highest allowed margin. Example:
        // button 150, screen 1800, container 400, amount row 100, title 80 give snapThreshold 50,
        // maxSlide 1650 and minTop 355. The total is then 1245, and the top margin of 1295 maps to
        // offset 1245, which is the last step.
        String newText = priceFor(bottomMargin - snapThreshold, maxSlide - minTop - snapThreshold);
        boolean needsUpdate = !newText.equals(lastAmountText);
        if (needsUpdate) {
            lastAmountText = newText;
            amountTxtv.setText(newText);
            // A 9% tax rate is applied only for the SUPPORT gateway; the other gateways pass a
            // zero rate.
            totalCostTxtv.setText("قیمت با ٪۹ مالیات: " + NumberFormatter.formatChargeCost(newText, AppSettings.getFastChargeGateway()
                    == PaymentController.GatewayType.SUPPORT ? 0.09F : 0, true));
        }
    }

    /**
     * Animates the button and shadow to the offset s over 1 second; calls that arrive while busy
     * is set are ignored.
     */
    private void animateSlideTo(int s, Runnable onFinish) {
        if (busy)
            return;
        busy = true;
        fastSharjBtn.setEnabled(false);
        fragment.getMenuAnimations().slideViews(new ImageView[]{fastSharjBtn, backgroundShadow}, Direction.Bottom,
                false, s, 1_000, () -> onSlideFinished(onFinish));
    }

    @SuppressLint("SetTextI18n")
    private void refreshUi() {
        try {
            TimedCallbackActivity activity = fragment.getMainActivity();
            if (activity == null)
                return;
            SimpleFormTheme info = chargeConfig.getOperator().getOperatorId();
            int buttonIcon, bgIcon, layoutIcon, rb;
            switch (chargeConfig.getOperator()) {
                case HamrahAval:
                    buttonIcon = R.drawable.btn_fast_charge_hamrah_aval;
                    bgIcon = R.drawable.fast_charge_price_backg_hamrah_aval;
                    layoutIcon = R.drawable.fast_charge_layout_backg_hamrah_aval;
                    rb = R.drawable.rbtn_hamrah_aval;
                    break;
                case Irancell:
                    buttonIcon = R.drawable.btn_fast_charge_irancell;
                    bgIcon = R.drawable.fast_charge_price_backg_irancell;
                    layoutIcon = R.drawable.fast_charge_layout_backg_irancell;
                    rb = R.drawable.rbtn_irancell;
                    break;
                default:
                    buttonIcon = R.drawable.btn_fast_charge_rightel;
                    bgIcon = R.drawable.fast_charge_price_backg_rightel;
                    layoutIcon = R.drawable.fast_charge_layout_backg_rightel;
                    rb = R.drawable.rbtn_rightel;
            }
            fastSharjBtn.setImageResource(buttonIcon);
            column.setBackgroundResource(info.getAccentColorRes());
            line.setBackgroundResource(info.getAccentColorRes());
            amountRow.setBackgroundResource(bgIcon);
            layoutBackground.setBackgroundResource(layoutIcon);
            confirmBtn.setBackgroundResource(rb);
            laterBtn.setBackgroundResource(info.getButtonDrawableRes());
            amountTxtv.setTextColor(info.getTextColor());
            rialTxtv.setTextColor(info.getTextColor());
            helpHintTxtv.setTextColor(info.getRibbonColor());
            settingsBtn.setTextColor(info.getRibbonColor());
            introduceHintTxtv.setTextColor(info.getRibbonColor());
            laterBtn.setTextColor(info.getTextColor());
            confirmBtn.setTextColor(info.getTextColor());
            totalCostTxtv.setTextColor(info.getTextColor());
            creditCardTxtv.setTextColor(info.getTextColor());
            bankCardLabelTxtv.setTextColor(info.getTextColor());
            String number = chargeConfig.getPhoneNumber();
            contactNameTxtv.setVisibility(View.GONE);
            // An empty number or "1" is shown as this SIM. A number that AppSettings treats as the
            // main operator's gets the own-number label, and any other number asks for contacts
            // permission and fills the name through showContactName.
            if (number.isEmpty() || number.equals("1")) {
                number = "همین سیمکارت";
            } else if (AppSettings.isMainOperator(number)) {
                contactNameTxtv.setText("شماره خودم");
                contactNameTxtv.setVisibility(View.VISIBLE);
            } else {
                AppUtil.requestContactsPermission(activity, number, null, this::showContactName);
            }
            if (chargeConfig.getOperator() == Operator2.Irancell)
                opTypeTxtv.setText("شارژ " + chargeConfig.getTitle(true) + " " + chargeConfig.getOperatorName());
            else
                opTypeTxtv.setText("شارژ عادی " + chargeConfig.getOperatorName());
            numberTxtv.setText("شماره: " + number);
            if (chargeConfig.getBankCardId() == null) {
                creditCardTxtv.setText("..........");
            } else {
                String bankCard = chargeConfig.getBankCardId();
                BankCard card = CardRepository.getCard(bankCard);
                // Shows the last four characters of the card id followed by the saved card's label
                // or, for unknown cards, the region of the bank registry entry for that id. An id
                // shorter than four characters throws here, and the catch below logs it.
                String name = bankCard.substring(bankCard.length() - 4) + " - ";
               if (card != null)
                    name += card.getLabel();
                else
                    name += BankRegistry.getInstance().getBank(bankCard).getRegion();
                creditCardTxtv.setText(name);
            }

        } catch (Exception e) {
            Logger.logException("FastChargeController", e);
        }
    }

    /**
     * Callback from the contacts-permission request: shows the contact's name, a not-registered
     * text, or a permission-denied text. It returns Void only to satisfy the callback type.
     */
    private Void showContactName(Boolean granted, String name) {
        contactNameTxtv.setVisibility(View.VISIBLE);
        if (granted) {
            if (name != null)
                contactNameTxtv.setText("نام مخاطب: " + name);
            else
                contactNameTxtv.setText("نام مخاطب: ثبت نشده است");
        } else {
            contactNameTxtv.setText("نام مخاطب: مجوز داده نشد!");
        }
        return null;
    }

    /**
     * Idle means the state is 0 and the button is resting at bottom margin 0; showHintIfNeeded
     * relies on this.
     */
    public boolean isClosed() {
        return state == 0 && ((LayoutParams) fastSharjBtn.getLayoutParams()).bottomMargin == 0;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void attach(MainFragment fragment) {
        try {
            this.fragment = fragment;
            RelativeLayout root = fragment.getRootLayout();
            semiTransparentBackground = root.findViewById(R.id.semi_transparent_background);
            fastSharjBtn = root.findViewById(R.id.fast_sharj_btn);
            settingsBtn = root.findViewById(R.id.fast_sharj_settings_btn);
            container = root.findViewById(R.id.fast_sharj_container);
            opTypeTxtv = root.findViewById(R.id.fast_sharj_op_type);
            numberTxtv = root.findViewById(R.id.fast_sharj_number);
            contactNameTxtv = root.findViewById(R.id.fast_sharj_contact_name);
            amountTxtv = root.findViewById(R.id.fast_sharj_amount_txtv);
            helpHintTxtv = root.findViewById(R.id.fast_charge_help_hint_txtv);
            amountRow = root.findViewById(R.id.fast_sharj_amount_row);
            backgroundShadow = root.findViewById(R.id.fast_sharj_background_shadow);
            rialTxtv = root.findViewById(R.id.fast_sharj_rial_txtv);
            hintTxtv = root.findViewById(R.id.fast_sharj_hint_txtv);
            introduceTitleTxtv = root.findViewById(R.id.fast_sharj_introduce_title_txtv);
            introduceHintTxtv = root.findViewById(R.id.fast_sharj_introduce_hint_txtv);
            laterBtn = root.findViewById(R.id.fast_charge_later_btn);
            line = root.findViewById(R.id.fast_sharj_line);
            column = root.findViewById(R.id.fast_sharj_column);
            titleLayout = root.findViewById(R.id.fast_sharj_title_layout);
            LayoutInflater.from(fragment.getMainActivity()).inflate(R.layout.layout_fast_charge_details, fragment.getRootLayout());
            layoutBackground = new View(fragment.getMainActivity());
            detailsLayout = root.findViewById(R.id.details_layout);
            totalCostTxtv = detailsLayout.findViewById(R.id.total_taxed_cost_txtv);
            creditCardTxtv = detailsLayout.findViewById(R.id.credit_card_txtv);
            confirmBtn = detailsLayout.findViewById(R.id.fast_charge_confirm_btn);
            bankCardLabelTxtv = detailsLayout.findViewById(R.id.bank_card_lbl_txtv);
            detailsLayout.setVisibility(View.INVISIBLE);
            detailsLayout.setAlpha(0.0F);
            layoutBackground.setId(R.id.fast_charge_layout_background_v);
            layoutBackground.setVisibility(View.INVISIBLE);
            layoutBackground.setAlpha(0.0F);
            fragment.getRootLayout().addView(layoutBackground);
            semiTransparentBackground.setClickable(true);
            line.setVisibility(View.INVISIBLE);
            container.setVisibility(View.INVISIBLE);
            backgroundShadow.setVisibility(View.INVISIBLE);
            fastSharjBtn.setVisibility(View.INVISIBLE);
            fastSharjBtn.setOnTouchListener(this);
            totalCostTxtv.setSelected(true);
            contactNameTxtv.setSelected(true);
            opTypeTxtv.setSelected(true);
            numberTxtv.setSelected(true);
            titleLayout.setVisibility(View.INVISIBLE);
            hintTxtv.setVisibility(View.INVISIBLE);
            hintTxtv.setAlpha(0.0F);

            if (AppSettings.getFastChargeIntroduced()) {
                root.removeView(introduceHintTxtv);
                root.removeView(introduceTitleTxtv);
                root.removeView(laterBtn);
            } else {
                introduceTitleTxtv.setVisibility(View.INVISIBLE);
                introduceHintTxtv.setVisibility(View.INVISIBLE);
                laterBtn.setVisibility(View.INVISIBLE);
                laterBtn.setEnabled(false);
                laterBtn.setOnClickListener(this::onLaterClick);
            }
            settingsBtn.setOnClickListener(this::onSettingsClick);
            busy = false;
            refreshUi();
        } catch (Exception e) {
            Logger.logException("FastChargeController", e);
        }

    }

    private boolean destroyed;

    /**
     * Unsubscribes from the shared store using the same observer instance registered in the
     * constructor.
     */
    public void detach() {
        destroyed = true;
        try {
            getStore().deleteObserver(observer);
        } catch (Exception e) {
            Logger.logException("FastChargeController", e);
        }
    }

    /**
     * Needs measured sizes, so it is meant to run after layout. The background is sized to the
     * container plus 30 dp and centred (-1 is RelativeLayout.TRUE), and the hint is placed under
     * it. Once introduced, the button slides to 100 and then may show the nudge hint.
     */
    public void adjustLayout() {
        try {
            if (AppSettings.getFastChargeIntroduced())
                animateSlideTo(100, this::showHintIfNeeded);
            DisplayLayout metrics = fragment.getLayoutSizes();
            LayoutParams layoutParams = new LayoutParams(container.getWidth() + metrics.dpToPxX(30.0F),
                    container.getHeight() + metrics.dpToPxY(30.0F));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            layoutBackground.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams params = new LayoutParams(hintTxtv.getLayoutParams());
            params.addRule(RelativeLayout.BELOW, layoutBackground.getId());
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            hintTxtv.setLayoutParams(params);
        } catch (Exception e) {
            Logger.logException("FastChargeController", e);
        }

    }

    /**
     * Registers the quick-buy result handler with the fragment's result helper.
     */
    public void checkPermissions() {
        try {
            fragment.getActivityResultHelper().register(DialogLauncher.buildQuickBuyResult(fragment::startActivityForResult, fragment.getActivityResultHelper()));
        } catch (Exception e) {
            Logger.logException("FastChargeController", e);
        }
    }

    /**
     * Shows the first-run introduction only when it hasn't been marked done and the control is
     * idle. It returns true if the intro started, and false when skipped or when an exception was
     * logged.
     */
    public boolean showIntroduction() {
        try {
            if (AppSettings.getFastChargeIntroduced() || state != 0)
                return false;
            introduceShown = true;
            Animations menuAnimations = fragment.getMenuAnimations();
            fastSharjBtn.setEnabled(false);
            // Starts the dim background at 0.01 rather than 0, so it is visible and clickable
            // while it fades in.
            semiTransparentBackground.setAlpha(0.01F);
            semiTransparentBackground.setVisibility(View.VISIBLE);
            introduceTitleTxtv.setAlpha(0.0F);
            introduceTitleTxtv.setVisibility(View.VISIBLE);
            introduceHintTxtv.setAlpha(0.0F);
            introduceHintTxtv.setVisibility(View.VISIBLE);
            laterBtn.setAlpha(0.0F);
            laterBtn.setVisibility(View.VISIBLE);
            laterBtn.setEnabled(true);
            semiTransparentBackground.bringToFront();
            introduceTitleTxtv.bringToFront();
            introduceHintTxtv.bringToFront();
            laterBtn.bringToFront();
            column.bringToFront();
            fastSharjBtn.bringToFront();
            ((RelativeLayout.LayoutParams) column.getLayoutParams()).height = 0;
            column.requestLayout();
            ((LayoutParams) fastSharjBtn.getLayoutParams()).bottomMargin = 0;
            fastSharjBtn.requestLayout();
            menuAnimations.fadeOut(semiTransparentBackground, 700, 0, true, null);
            menuAnimations.fadeOut(introduceTitleTxtv, 700, 0, true, null);
            menuAnimations.fadeOut(laterBtn, 700, 0, true, null);
            menuAnimations.fadeOut(introduceHintTxtv, 700, 0, true, this::onIntroHidden);
            return true;
        } catch (Exception e) {
            Logger.logException("FastChargeController", e);
            return false;
        }
    }

    /**
     * While idle and after the introduction, nudges the button on runs where the counter modulo 3
     * equals 1, that is, runs 1, 4, 7 and so on.
     */
    public void showHintIfNeeded() {
        try {
            if (isClosed() && AppSettings.getFastChargeIntroduced()) {
                int count = AppSettings.getRunCounter();
                if (count % 3 == 1) {
                    fragment.getMenuAnimations().translateDefault(fastSharjBtn, fragment.getLayoutSizes(), false, 0, null);
                    fragment.getMenuAnimations().translateDefault(backgroundShadow, fragment.getLayoutSizes(), false, 0, null);
                }
            }
        } catch (Exception e) {
            Logger.logException("FastChargeController", e);
        }

    }

    /**
     * Slides the button to rest at offset 0 and then checks for the nudge hint; forward has no
     * effect.
     */
    public void onPageShown(boolean forward) {
        try {
            animateSlideTo(0, this::showHintIfNeeded);
        } catch (Exception e) {
            Logger.logException("FastChargeController", e);
        }
    }

    /**
     * Returns true when it consumed the back press by closing the expanded panel, and false
     * otherwise.
     */
    public boolean onBackPressed() {
        if (isOpen()) {
            closePanel();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view.getId() != R.id.fast_sharj_btn)
            return false;
        try {
            int y = (int) event.getRawY();
            RelativeLayout.LayoutParams btnParams = (LayoutParams) fastSharjBtn.getLayoutParams();
            RelativeLayout.LayoutParams lineParams = (LayoutParams) line.getLayoutParams();
            RelativeLayout.LayoutParams containerParams = (LayoutParams) container.getLayoutParams();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    buttonHeight = fastSharjBtn.getHeight();
                    snapThreshold = buttonHeight / 3;
                    screenHeight = fragment.getRootLayout().getHeight();
                    containerHeight = container.getHeight();
                    amountRowHeight = amountRow.getHeight();
                    // Example: container 400, button 150, amount row 100 and title 80 give minTop
                    // = 400 - 125 + 80 = 355 pixels from the top.
                    minTop = containerHeight - (buttonHeight + amountRowHeight) / 2 + titleLayout.getHeight();
                    maxSlide = screenHeight - buttonHeight;
                    state = 0;
                    touchStartY = y;
                    column.getLayoutParams().height = 0;
                    column.setVisibility(View.VISIBLE);
                    // Offsets the line left by a sixth of the button width; the width computed
                    // during MOVE adds back the same sixth.
                    lineParams.leftMargin = -(fastSharjBtn.getWidth() / 6);
                    line.requestLayout();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The button's would-be top position: the rest position maxSlide shifted by
                    // the finger's vertical movement, so an upward drag of 300 gives 1350.
                    int replaced = (y - touchStartY) + maxSlide;
                    if (replaced >= minTop) {
                        // In state 0 any upward movement counts. In state 1 the button must stay
                        // more than snapThreshold above rest, so it can't be dragged back into the
                        // snap zone once the details are shown.
                        if (state == 0 && replaced < maxSlide || state == 1 && replaced < maxSlide - snapThreshold) {
                            // Bottom margin equals maxSlide - replaced, for example 1650 - 1350 =
                            // 300.
                            int bottomMargin = screenHeight - (replaced + buttonHeight);
                            btnParams.bottomMargin = bottomMargin;
                            fastSharjBtn.requestLayout();
                            if (bottomMargin > snapThreshold && state == 0) {
                                state = 1;
                                showDetails();
                            }
                            updatePrice(bottomMargin);
                            // Centres the line vertically on the button, and lowers the container
                            // by half the amount row so that row lines up with the line.
                            int margin = (buttonHeight - line.getHeight()) / 2;
                            lineParams.bottomMargin = bottomMargin + margin;
                            containerParams.bottomMargin = bottomMargin + margin - amountRowHeight / 2;
                            // Spans the gap from the button's right edge to the amount row's left
                            // edge, plus the sixth of the button width from the left offset.
                            lineParams.width = container.getLeft() + amountRow.getLeft()
                                    - (fastSharjBtn.getLeft() + fastSharjBtn.getWidth())
                                    + fastSharjBtn.getWidth() / 6;
                            column.getLayoutParams().height = bottomMargin;
                            line.requestLayout();
                            column.requestLayout();
                            container.requestLayout();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // State 0 means the drag never passed snapThreshold, so the release counts as
                    // a tap.
                    if (state == 0)
                        collapsePanel();
                    else {
                        String amount = amountTxtv.getText().toString();
                        // Compares against the formatted text of the first step, which is zero in
                        // every table.
                        if (amount.equals("0"))
                            cancelPanel();
                        else
                            submitCharge(amount);


                    }
            }
        } catch (Exception e) {
            Logger.logException("FastChargeController", e);
        }
        // Consumes the event even when handling threw, so the button never passes touches on to
        // other views.
        return true;
    }

    /**
     * Only acts on an expanded panel (state 2). It removes both pending timers, unlocks the
     * drawer, and puts every view back in its idle position, visibility and colour at once,
     * without animation.
     */
    public void closePanel() {
        if (state != 2)
            return;
        state = 0;
        introduceShown = false;
        handler.removeCallbacks(finishRunnable);
        handler.removeCallbacks(delayedHideRunnable);
        // Unlock the drawer again
        fragment.getDrawer().setDrawerLockMode(0);
        container.setVisibility(View.INVISIBLE);
        ((RelativeLayout.LayoutParams) container.getLayoutParams()).bottomMargin = 0;
        container.setTranslationX(0.0F);
        container.setTranslationY(0.0F);
        container.requestLayout();
        detailsLayout.setVisibility(View.INVISIBLE);
        detailsLayout.setAlpha(0.0F);
        confirmBtn.setEnabled(false);
        layoutBackground.setVisibility(View.INVISIBLE);
        layoutBackground.setAlpha(0.0F);
        titleLayout.setVisibility(View.INVISIBLE);
        hintTxtv.setVisibility(View.INVISIBLE);
        hintTxtv.setAlpha(0.0F);
        backgroundShadow.setVisibility(View.VISIBLE);
        semiTransparentBackground.setVisibility(View.INVISIBLE);
        int textColor = fragment.getMainActivity().getResources().getColor(R.color.text_light);
        contactNameTxtv.setTextColor(textColor);
        numberTxtv.setTextColor(textColor);
        opTypeTxtv.setTextColor(textColor);
        fastSharjBtn.setAlpha(1.0F);
        column.setAlpha(1.0F);
        ((RelativeLayout.LayoutParams) fastSharjBtn.getLayoutParams()).bottomMargin = 0;
        fastSharjBtn.setVisibility(View.VISIBLE);
        fastSharjBtn.setEnabled(true);
        fastSharjBtn.requestLayout();
        ((RelativeLayout.LayoutParams) column.getLayoutParams()).height = 0;
        column.requestLayout();
        ((RelativeLayout.LayoutParams) line.getLayoutParams()).bottomMargin = 0;
        line.requestLayout();
    }
}
