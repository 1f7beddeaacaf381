/*
 * Shows the internet-pack categories for one operator and SIM type, and opens a detail screen for
 * the chosen category. onCreate reads the operator from the launching intent, applies its theme
 * and starts a product update. The update's result arrives in onPacksLoaded, which takes the
 * operator's packs from the repository cache and builds rows of two category buttons. The SIM-type
 * radio buttons are kept mutually exclusive by hand and, once packs are loaded, rebuild the rows
 * for the new type. The screen switches between a loading panel, the category card and an
 * outdated-data warning; the retry button, or a connectivity broadcast while the warning is
 * visible, restarts the load.
 */
package ir.torverex.irancelli.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;

import ir.torverex.irancelli.App;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.charges.ChrProductRepository;
import ir.torverex.irancelli.config.Logger;
import ir.torverex.irancelli.core.SimpleFormTheme;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.device.NetUtil;
import ir.torverex.irancelli.ui.UiUtils;
import ir.torverex.irancelli.model.InternetPack;
import ir.torverex.irancelli.model.PackGroup;

import java.util.ArrayList;
import java.util.HashMap;

public class InternetPackPurchaseActivity extends TimedCallbackActivity implements CompoundButton.OnCheckedChangeListener {
    private InternetPack.Operator operator;
    private InternetPack.SimType simType;
    private LinearLayout categoriesLayout;
    private LinearLayout outdatedWarnContainer;
    private CardView categoriesCard;
    private RelativeLayout loadingPanel, postpaidContainer,tdlteContainer;
    private AppCompatRadioButton postpaidRadio, tdlteRadio,prepaidRadio;
    private TextView tdlteTypeText,outdatedHintText;
    private AppCompatButton retryButton;
    private ProgressBar loadingProgress;
    /**
     * Packs of the current operator, keyed by a SIM type's Persian name. It is null until the
     * first load succeeds, so onCheckedChanged checks it before rebuilding the rows.
     */
    private HashMap<String, ArrayList<PackGroup<InternetPack>>> packsByType;
    /**
     * Groups for the selected SIM type; this is null when the map has no entry for that type, and
     * then no rows are drawn.
     */
    ArrayList<PackGroup<InternetPack>> currentCategories;
    private BroadcastReceiver connectivityReceiver;
    /**
     * Set in onDestroy so that a load finishing afterwards leaves the views alone and does not
     * call finish again.
     */
    private boolean destroyed=false;
    /**
     * View id of the radio that is checked now, so the next selection can uncheck it by hand.
     */
    private int checkedRadioId;

    @SuppressLint("RestrictedApi")
    private void applyTheme() {
        SimpleFormTheme theme=operator.getCarrier().getOperatorId();
        setStatusBar(theme.getPrimaryDarkColor());
        findViewById(R.id.root_layout).setBackgroundColor(theme.getBackgroundColor());
        ((TextView) findViewById(R.id.title_txtv)).setText("بسته اینترنت " + operator.getPersianName());
        TextView txt = findViewById(R.id.sim_type_subtitle_txt);
        txt.setBackgroundColor(theme.getFormHeaderColor());
        txt.setTextColor(theme.getTextColor());
        txt = findViewById(R.id.internet_packs_id_subtitle_txt);
        txt.setBackgroundColor(theme.getFormHeaderColor());
        txt.setTextColor(theme.getTextColor());
        categoriesLayout.setBackgroundColor(theme.getAccentColor());
        outdatedHintText.setTextColor(theme.getTextColor());
        retryButton.setTextColor(theme.getTextColor());
        // A single empty state set matches every state, so the retry button is tinted with the
        // text colour in all of its states.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{new int[]{}},
                new int[]{theme.getTextColor()}
        );
        retryButton.setSupportBackgroundTintList(colorStateList);
        // Unchecked radios are grey and checked radios use the operator's accent colour.
        colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                },
                new int[]{Color.GRAY, theme.getAccentColor()}
        );
        prepaidRadio.setSupportButtonTintList(colorStateList);
        postpaidRadio.setSupportButtonTintList(colorStateList);
        tdlteRadio.setSupportButtonTintList(colorStateList);
        loadingProgress.getIndeterminateDrawable().setColorFilter(theme.getAccentColor(), PorterDuff.Mode.SRC_IN);
        getWindow().setNavigationBarColor(theme.getPrimaryDarkColor());
    }

    private void onPacksLoaded(Integer params){
        if(destroyed)
            return;
        // With no cached product list there is nothing to show, so the screen shows a long toast
        // and closes.
        if(ChrProductRepository.getCachedProducts()==null){
            UiUtils.showToastWithDuration(App.getContext(),
                    "خطایی در بارگذاری بسته ها اتفاق افتاده است. "+"لطفا بعدا دوباره تلاش نمایید.",
                    Toast.LENGTH_LONG);
            finish();
            return;
        }
        packsByType =ChrProductRepository.getCachedProducts().getPacksByOperator(operator);
        // The map is keyed by Persian name, so the lookup uses simType's Persian name rather than
        // the enum itself.
        currentCategories =packsByType.get(simType.getPersianName());
        buildCategoryButtons();
        // The outdated warning appears only when the update result is zero or less and the cache
        // is stale; otherwise only the card is shown. In both cases the loading panel is hidden.
        if (params<= 0 && ChrProductRepository.isCacheStale()) {
            outdatedWarnContainer.setVisibility(View.VISIBLE);
            categoriesCard.setVisibility(View.VISIBLE);
            loadingPanel.setVisibility(View.GONE);
        } else {
            categoriesCard.setVisibility(View.VISIBLE);
            outdatedWarnContainer.setVisibility(View.GONE);
            loadingPanel.setVisibility(View.GONE);
        }
    }

    private void onRetryClicked(View view) {
        // Hides the card and the warning and shows the loading panel before reloading, the same
        // steps the connectivity receiver takes.
        categoriesCard.setVisibility(View.GONE);
        outdatedWarnContainer.setVisibility(View.GONE);
        loadingPanel.setVisibility(View.VISIBLE);
        loadPacks();
    }

    private void loadPacks(){
        // Each call starts a new repository update, and its result is handed to onPacksLoaded.
        ChrProductRepository.updateTask(App.getContext())
                .subscribe(this::onPacksLoaded);
    }

    private void styleButtons(Button btn1,Button btn2){
        SimpleFormTheme theme=operator.getCarrier().getOperatorId();
        btn1.setTextColor(theme.getTextColor());
        btn2.setTextColor(theme.getTextColor());
        btn1.setBackground(theme.getButtonDrawable());
        btn2.setBackground(theme.getButtonDrawable());
    }

    // Two categories per row; on the last row of an odd count the left button is hidden.
    private void buildCategoryButtons() {
        // Old rows are cleared first so that switching SIM type never leaves buttons from the
        // previous type.
        categoriesLayout.removeAllViews();
        if (currentCategories ==null)
            return;
        int groupCount = currentCategories.size();
        boolean even =(groupCount%2 == 0);
        // Rounds up: 5 groups give 3 rows. Row 0 gets groups 0 and 1, row 1 gets groups 2 and 3,
        // and row 2 gets group 4 with its left button hidden.
        int rows=(groupCount+1)/2;
        int rowIdx = 0;
        while (rowIdx<rows) {
            int catIdx=rowIdx*2;
            // Inflated with attachToRoot false so the row takes the container's layout params and
            // is then added explicitly.
            View innerLayout=getLayoutInflater().inflate(R.layout.list_item_chr_internet_category,categoriesLayout,false);
            categoriesLayout.addView(innerLayout);
            Button rightButton=innerLayout.findViewById(R.id.rv_item_right_btn);
            Button leftButton=innerLayout.findViewById(R.id.rv_item_left_btn);
            rightButton.setText(currentCategories.get(catIdx).getTitle());
            // The right button holds the even index catIdx and the left button holds catIdx+1.
            rightButton.setTag(catIdx);
            rightButton.setOnClickListener(v -> onRightCategoryClick(catIdx,v));
            // The increment here also advances the loop, so the hide test applies only to the last
            // row, and only when the count is odd.
            if (++rowIdx>= rows && !even)
                leftButton.setVisibility(View.GONE);
            else{
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setText(currentCategories.get(catIdx+1).getTitle());
                leftButton.setTag(catIdx+1);
                // The left listener passes the row's even index, and onLeftCategoryClick adds one
                // to it.
                leftButton.setOnClickListener(v -> onLeftCategoryClick(catIdx,v));
            }
            // Styling is applied to the left button even when it is hidden.
            styleButtons(rightButton,leftButton);
        }
    }

    /**
     * Tapping anywhere on a type row checks its radio, and the change then goes through
     * onCheckedChanged.
     */
    public void OnClick_LayoutOfRadioBtn(View view){
        int id = view.getId();
        if (id == R.id.postpaid_type_container) {
            postpaidRadio.setChecked(true);
        }else if(id == R.id.prepaid_type_container){
            prepaidRadio.setChecked(true);
        }else if(id == R.id.tdlte_type_container) {
            tdlteRadio.setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isBtnChecked) {
        // Unchecking the previous radio below fires this listener again with false; returning here
        // stops that call from doing anything.
        if(!isBtnChecked)
            return;
        String selBtnTag=(String) compoundButton.getTag();
        switch (selBtnTag){
            case "SimType":
                // The radios are unchecked by hand here, so checkedRadioId must always name the
                // radio that is currently checked.
                RadioButton unselBtn=findViewById(checkedRadioId);
                unselBtn.setChecked(false);
                int id = compoundButton.getId();
                if (id == R.id.postpaid_type_radio) {
                    simType = InternetPack.SimType.PostPaid;
                } else if(id == R.id.prepaid_type_radio) {
                    simType = InternetPack.SimType.PrePaid;
                }else if (id == R.id.tdlte_type_radio){
                    // The TD-LTE choice changes simType only for mtn; for any other operator the
                    // previous simType stays in place.
                    if(operator.equals(InternetPack.Operator.mtn)){
                        simType = InternetPack.SimType.TdLte;
                    }
                }
                // Before the first load finishes only simType is updated, and onPacksLoaded later
                // builds the rows for it.
                if(packsByType !=null){
                    currentCategories =packsByType.get(simType.getPersianName());
                    buildCategoryButtons();
                }
                checkedRadioId=compoundButton.getId();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet_pack_purchase);
        loadingPanel=findViewById(R.id.loading_panel_container);
        postpaidContainer=findViewById(R.id.postpaid_type_container);
        tdlteContainer=findViewById(R.id.tdlte_type_container);
        categoriesLayout =findViewById(R.id.internet_pack_categories);
        outdatedWarnContainer = findViewById(R.id.outdated_prds_warn_container);
        categoriesCard=findViewById(R.id.categories_cardv);
        tdlteTypeText=findViewById(R.id.tdlte_type_txt);
        prepaidRadio=findViewById(R.id.prepaid_type_radio);
        postpaidRadio=findViewById(R.id.postpaid_type_radio);
        tdlteRadio=findViewById(R.id.tdlte_type_radio);
        outdatedHintText=findViewById(R.id.outdated_prds_warn_hint_txtv);
        retryButton=findViewById(R.id.retry_btn);
        loadingProgress=findViewById(R.id.loading_prog_bar);

        postpaidContainer.setOnClickListener(this::OnClick_LayoutOfRadioBtn);
        tdlteContainer.setOnClickListener(this::OnClick_LayoutOfRadioBtn);
        findViewById(R.id.prepaid_type_container).setOnClickListener(this::OnClick_LayoutOfRadioBtn);
        prepaidRadio.setOnCheckedChangeListener(this);
        postpaidRadio.setOnCheckedChangeListener(this);
        tdlteRadio.setOnCheckedChangeListener(this);
        retryButton.setOnClickListener(this::onRetryClicked);
        // Defaults are set before the intent check: prepaid is checked, and mtn is the operator
        // until the extra is read.
        operator=InternetPack.Operator.mtn;
        checkedRadioId =R.id.prepaid_type_radio;
        simType= InternetPack.SimType.PrePaid;
        categoriesCard.setVisibility(View.GONE);
        outdatedWarnContainer.setVisibility(View.GONE);
        loadingPanel.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        if (intent == null || !intent.hasExtra("SelectedOperator")){
            Logger.logInfo("KharideBasteInternet",
                    "The intent or it's SELECTED_OPERATOR extra is null. The Activity will be closed now.");
            finish();
            return;
        }
        // valueOf throws IllegalArgumentException if the extra is not the exact name of an
        // Operator constant.
        operator = InternetPack.Operator.valueOf(intent.getStringExtra("SelectedOperator"));
        switch (operator){
            case mci :
            case rtl :
                // mci and rtl have no TD-LTE option, so that row is hidden.
                tdlteContainer.setVisibility(View.GONE);
                break;
            case mtn:
                tdlteContainer.setVisibility(View.VISIBLE);
                break;
        }
        applyTheme();
        loadPacks();
        // Reload the packs once the network comes back while the outdated warning is shown.
        connectivityReceiver =new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(outdatedWarnContainer.getVisibility()==View.VISIBLE && NetUtil.isNetworkConnected(InternetPackPurchaseActivity.this)){
                    categoriesCard.setVisibility(View.GONE);
                    outdatedWarnContainer.setVisibility(View.GONE);
                    loadingPanel.setVisibility(View.VISIBLE);
                    loadPacks();
                }
            }
        };
        // The receiver is registered only after the intent check passes; onDestroy's null check
        // covers the early-finish path.
        registerReceiver(connectivityReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy so that any later onPacksLoaded call returns at once.
        destroyed=true;
        if (connectivityReceiver != null)
            unregisterReceiver(connectivityReceiver);
    }

    public void setStatusBar(@ColorInt int color) {
        Window window = getWindow();
        // setStatusBarColor only takes effect while the window draws the system bar backgrounds,
        // so the flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * The extras carry the operator and SIM type as enum names, plus the index of the chosen group
     * in currentCategories.
     */
    protected void openCategory(int catIdx) {
        Intent categoryIntent = new Intent(InternetPackPurchaseActivity.this, InternetCategoryDetailsActivity.class);
        categoryIntent.putExtra("SelectedOperator",operator.name());
        categoryIntent.putExtra("ChosenSimType",simType.name());
        categoryIntent.putExtra("ChosenCategory",catIdx);
        startActivity(categoryIntent);
    }

    private void onRightCategoryClick(int catIndex,View view) {
        openCategory(catIndex);
    }

    /**
     * The left button of row r holds group 2r+1; for example, row 1 passes 2 and opens group 3.
     */
    private void onLeftCategoryClick(int catIndex,View view) {
        openCategory(catIndex+1);
    }
}
