package ir.torverex.irancelli.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.getkeepsafe.taptargetview.TapTargetView;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.config.ActivityResultHandler;
import ir.torverex.irancelli.core.DisplayLayout;
import ir.torverex.irancelli.core.FastChargeController;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.helper.animation.Animations;
import ir.torverex.irancelli.ui.MenuCallback;
import ir.torverex.irancelli.ui.MenuScreen;

/**
 * The main menu screen MainActivity hosts. For now it holds the fast-charge slider; the menu items
 * go into the items wrapper, whose size gives the layout sizes and the menu animations.
 */
public class MainFragment extends Fragment implements MenuCallback {
    // The zig-zag grid of the menu items, in levels and dp.
    private static final int MENU_LEVELS = 7;
    private static final int NON_ITEMS_TOP_OFFSET = 0;
    private static final int TOP_MARGIN = 8;
    private static final float SPACING = 0F;

    private RelativeLayout rootLayout;
    private RelativeLayout itemsWrapper;
    private ActivityResultHandler activityResultHelper;
    private Animations menuAnimations;
    private DisplayLayout layoutSizes;
    // The feature-discovery overlay on the menu while one is shown; null otherwise.
    private TapTargetView introOverlay;
    private FastChargeController fastChargeController;

    public MainFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityResultHelper = new ActivityResultHandler(getMainActivity());
        fastChargeController = new FastChargeController();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_main, container, false);
        itemsWrapper = rootLayout.findViewById(R.id.menu_items_wrapper);
        return rootLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fastChargeController.attach(this);
        fastChargeController.checkPermissions();
        // The sizes are read once the views have been laid out.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                onLayoutReady();
            }
        });
    }

    private void onLayoutReady() {
        if (getActivity() == null)
            return;
        layoutSizes = new DisplayLayout(getActivity(), itemsWrapper, MENU_LEVELS, NON_ITEMS_TOP_OFFSET, TOP_MARGIN, SPACING);
        FrameLayout fragmentContainer = getActivity().findViewById(R.id.fragment_container);
        // Bottom slides move the views past the bottom of this screen.
        menuAnimations = new Animations(fragmentContainer, rootLayout.getWidth(), rootLayout.getHeight());
        fastChargeController.adjustLayout();
        fastChargeController.onPageShown(true);
        fastChargeController.showIntroduction();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back on the menu from another screen, the fast-charge button may show its hint again.
        if (layoutSizes != null)
            fastChargeController.showHintIfNeeded();
    }

    @Override
    public void onDestroy() {
        fastChargeController.detach();
        super.onDestroy();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        activityResultHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true when the key was used here: back closes an open fast-charge panel.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return fastChargeController.onBackPressed();
        return false;
    }

    @Override
    public void onTransitionStart() {
    }

    @Override
    public void onTransitionEnd(MenuScreen menuScreen) {
        if (menuScreen == MenuScreen.MainMenu)
            fastChargeController.onPageShown(false);
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    public TimedCallbackActivity getMainActivity() {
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
        if (getActivity() == null)
            return null;
        return getActivity().findViewById(R.id.drawer_layout);
    }

    public TapTargetView getIntroOverlay() {
        return introOverlay;
    }
}
