/*
 * Collects internet pack search filters (operator, SIM type, price range, unlimited or ranged
 * normal and night volume, and how much night volume counts), validates them, and starts
 * InternetPackSearchResultActivity with them as intent extras. onCreate binds views and listeners,
 * then hides the filter cards and disables the search button until loadPacks reports back through
 * onPacksLoaded; a connectivity receiver repeats the load when the stale-packs warning is showing
 * and the network returns. Each radio group's choice is kept as a view id in a *SelectedId field,
 * which onCheckedChanged keeps in step by unchecking the group's previous radio. Field texts and
 * several choices are saved in onStop and restored in onStart, and the summary texts are rebuilt
 * whenever a related input changes.
 */
package ir.torverex.irancelli.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import ir.torverex.irancelli.App;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.charges.ChrProductRepository;
import ir.torverex.irancelli.config.Logger;
import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.core.SimpleFormTheme;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.device.NetUtil;
import ir.torverex.irancelli.ui.PhoneTextWatcher;
import ir.torverex.irancelli.ui.UiUtils;
import ir.torverex.irancelli.model.InternetPack;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the OnCheckedChangeListener for every radio in the four groups, so one onCheckedChanged
 * serves them all and tells the groups apart by the button's tag.
 */
public class InternetPackSearchActivity extends TimedCallbackActivity implements CompoundButton.OnCheckedChangeListener {
    private final static String TAG = "InternetPackSearch";
    /**
     * Radios of the operator, SIM type, volume type and PPG mode groups; the checked one in each
     * group is also held as a view id in the matching *SelectedId field.
     */
    private RadioButton irancellOperatorRadio, hamrahAvalOperatorRadio, rightelOperatorRadio, allOperatorRadio;
    private RadioButton prepaidTypeRadio, postpaidTypeRadio, tdlteTypeRadio, allTypeRadio;
    private RadioButton unlimitedPackVolRadio, rangePackVolRadio;
    private RadioButton ppgTotalVolRadio, ppgNormalVolRadio, ppgNightVolRadio;
    /**
     * Range containers that the volume and price switches and the normal/night checkboxes show or
     * hide; all start GONE in onCreate.
     */
    private ConstraintLayout customVolRangeContainer, customNightVolRangeContainer, customPriceRangeContainer;
    /**
     * simTypeContainer is left out of setCardsVisibility while the all-operators radio is checked,
     * so that choice keeps the SIM type card hidden.
     */
    private CardView simTypeContainer, priceCardView, volCardView;
    private ConstraintLayout normalVolCheckConstraint, nightVolCheckConstraint;
    private RelativeLayout tdlteTypeContainer;
    private LinearLayout volTypeContainer;
    private EditText minVolEditText, maxVolEditText, nightMinVolEditText, nightMaxVolEditText;
    private EditText minPriceEditText, maxPriceEditText;
    /**
     * Unit segment pairs: in each min/max pair onSegmentClick keeps exactly one button selected,
     * and the Gig buttons start selected to match the Gig default units.
     */
    private Button minGbButton, minMbButton, maxGbButton, maxMbButton, nightMinGbButton, nightMinMbButton,
            nightMaxGbButton, nightMaxMbButton;
    private TextView volRangeResultTextView, priceRangeResultTextView, tdlteTypeTextView, ppgImportanceTextView;
    private RelativeLayout loadingPanelContainer;
    private LinearLayout outdatedPacksWarnContainer;
    /**
     * The max checkboxes decide whether a volume range has an upper bound (otherwise -1 is used);
     * normalVolCheckBox and nightVolCheckBox turn the normal and night ranges on.
     */
    private CheckBox maxVolCheckBox, nightMaxVolCheckBox, normalVolCheckBox, nightVolCheckBox;
    private View separatorLine;
    private AppCompatSpinner ppgImportanceSpinner;
    private SwitchCompat filterByPriceSwitch, filterByVolSwitch;
    /**
     * View ids of the checked radio in each group. onCheckedChanged looks them up with
     * findViewById to uncheck the previous radio, so each must always name an existing
     * RadioButton; defaults are set in onCreate.
     */
    private int operatorSelectedId, simTypeSelectedId, volTypeSelectedId, ppgModeSelectedId;
    /**
     * Night-volume weight used by the total-volume PPG mode; set by the spinner listener, and its
     * ordinal is saved in onStop.
     */
    private NightImportance nightImportance;
    /**
     * Unit chosen for each volume bound; used to convert both in validation and in the search
     * extras. All start as Gig.
     */
    private InternetPack.VolumeUnit minNormVolUnit, maxNormVolUnit, minNightVolUnit, maxNightVolUnit;
    /**
     * Set in onDestroy so a late onPacksLoaded callback leaves the finished screen alone.
     */
    private boolean isDestroyed = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; it reloads packs when connectivity
     * returns.
     */
    private BroadcastReceiver volReceiver;

    /**
     * Shows or hides the price and volume cards together during loading; the SIM type card is only
     * changed while a specific operator is chosen.
     */
    private void setCardsVisibility(int visibility) {
        priceCardView.setVisibility(visibility);
        volCardView.setVisibility(visibility);
        if (!allOperatorRadio.isChecked())
            simTypeContainer.setVisibility(visibility);
    }

    /**
     * Returns null when the search may run, otherwise a message for the user. Price checks run
     * first and only when the price switch is on; volume checks run only for ranged volume
     * filtering and return the first message found. Example: price on with min 30000 and max 20000
     * returns the min-above-max message before volume is looked at.
     */
    private String getValidationError() {
        if(filterByPriceSwitch.isChecked()) {
            // The empty check comes before parsing so empty fields get their own message instead
            // of the parse failure message.
            if (minPriceEditText.getText().toString().isEmpty()
                    || maxPriceEditText.getText().toString().isEmpty())
                return " پس از انتخاب گزینه 'محدوده دلخواه' لطفا حداقل قیمت و حداکثر قیمت بسته اینترنت را تعیین کنید.";

            int minPrice = parseMinPrice();
            int maxPrice = parseMaxPrice();

            // -1 is what the price parsers return when the text cannot be read as an int.
            if (minPrice == -1 || maxPrice == -1)
                return "لطفا حداقل و حداکثر قیمت بسته اینترنت را به درستی وارد کنید.";

            // Rejects a price range whose minimum is above its maximum.
            if (minPrice > maxPrice)
                return "حداقل قیمت نباید بیشتر یا مساوی با حداکثر قیمت باشد.";
        }
        if(filterByVolSwitch.isChecked() && volTypeSelectedId == R.id.range_pack_vol_radio) {
            // Ranged volume filtering needs at least one of the normal or night ranges turned on.
            if (normalVolCheckBox.isChecked() || nightVolCheckBox.isChecked()) {
                String validation = buildRangeText("عادی", minVolEditText, maxVolEditText,  normalVolCheckBox, maxVolCheckBox, minNormVolUnit, maxNormVolUnit);
                // buildRangeText returns null for a valid or turned-off normal range, and only
                // then is the night range checked.
                if (validation == null || validation.isEmpty())
                    validation = buildRangeText("شبانه", nightMinVolEditText, nightMaxVolEditText, nightVolCheckBox, nightMaxVolCheckBox, minNightVolUnit, maxNightVolUnit);
                return validation;
            } else
                return "لطفا محدوده حجم بسته اینترنت را حداقل برای یکی از موارد 'عادی' یا 'شبانه' تعیین کنید";
        } else
            return null;
    }

    /**
     * Strips every non-digit, such as commas, before parsing, so "20,000" becomes 20000. If
     * nothing is left or the number does not fit in an int, the NumberFormatException is logged
     * and -1 returned.
     */
    private int parseMaxPrice() {
        int maxPrice;
        try {
            maxPrice = Integer.valueOf(maxPriceEditText.getText().toString().replaceAll("[^0-9]", ""));
        } catch (NumberFormatException ex) {
            Logger.logException(TAG, ex);
            maxPrice = -1;
        }
        return maxPrice;
    }

    /**
     * Same parsing as parseMaxPrice for the minimum field: non-digits removed, -1 on failure.
     */
    private int parseMinPrice() {
        int minPrice;
        try {
            minPrice = Integer.valueOf(minPriceEditText.getText().toString().replaceAll("[^0-9]", ""));
        } catch (NumberFormatException ex) {
            Logger.logException(TAG, ex);
            minPrice = -1;
        }
        return minPrice;
    }

    /**
     * Turns the PPG radio into the weight sent as nightVolImpor: 0 for normal only,
     * Float.MAX_VALUE for night only, and the spinner factor (0.1 to 1) for the total mode, which
     * is the default branch. onClick_SearchBtn compares against these two exact values when
     * labelling analytics.
     */
    private float getPpgImportance() {
        switch (ppgModeSelectedId) {
            case R.id.ppg_normal_vol_radio:
                return 0f;
            case R.id.ppg_night_vol_radio:
                return Float.MAX_VALUE;
            default:
                return nightImportance.getFactor();
        }
    }

    /**
     * Turns the SIM type radio into a SimTypeFilter name; the all-types radio falls to the default
     * branch.
     */
    private String getSimTypeParam() {
        switch (simTypeSelectedId) {
            case R.id.tdlte_type_radio:
                return InternetPackSearchResultActivity.SimTypeFilter.TdLte.name();
            case R.id.prepaid_type_radio:
                return InternetPackSearchResultActivity.SimTypeFilter.PrePaid.name();
            case R.id.postpaid_type_radio:
                return InternetPackSearchResultActivity.SimTypeFilter.PostPaid.name();
            default:
                return InternetPackSearchResultActivity.SimTypeFilter.all.name();
        }
    }

    /**
     * All when volume filtering is off; otherwise Range or Unlimited according to the volume type
     * radio.
     */
    private String getVolTypeParam() {
        return filterByVolSwitch.isChecked() ?
                (volTypeSelectedId == R.id.range_pack_vol_radio ? InternetPackSearchResultActivity.VolumeFilter.Range.name() : InternetPackSearchResultActivity.VolumeFilter.Unlimited.name()) :
                InternetPackSearchResultActivity.VolumeFilter.All.name();
    }

    /**
     * Opens the help screen at the internet pack finder category.
     */
    public void onClick_HelpBtn(View view) {
        HelpActivity.launch(this, this::startActivity, HelpActivity.Category.InternetPackFinder);
    }

    /**
     * On a validation message it only shows that message and starts nothing; otherwise it collects
     * the parameters, starts the result screen and then logs analytics.
     */
    public void onClick_SearchBtn(View view) {
        // The keyboard is hidden first so it does not cover the message or stay open over the next
        // screen.
        UiUtils.hideKeyboard(this, findViewById(R.id.internet_pack_search_root_layout));

        String validationError = getValidationError();
        if (validationError == null) {
            // -1 marks a bound as not set; each stays -1 unless its checkbox turns it on, and is
            // still passed through toMegUnit below.
            float normalVolAvg = -1, maxNormalVolAvg = -1,
                    nightVolAvg = -1, maxNightVolAvg = -1;

            int minPrice = -1;
            int maxPrice = -1;

            // Prices are parsed again here because validation only reported errors; they stay -1
            // when price filtering is off.
            if(filterByPriceSwitch.isChecked()) {
                minPrice = parseMinPrice();
                maxPrice = parseMaxPrice();
            }

            // These numbers are in each bound's chosen unit; conversion happens when the extras
            // are added.
            if (filterByVolSwitch.isChecked() && volTypeSelectedId == R.id.range_pack_vol_radio) {
                if (normalVolCheckBox.isChecked()) {
                    normalVolAvg = Float.valueOf(minVolEditText.getText().toString());

                    if (maxVolCheckBox.isChecked())
                        maxNormalVolAvg = Float.valueOf(maxVolEditText.getText().toString());
                }
                if (nightVolCheckBox.isChecked()) {
                    // Commas are removed before parsing the night fields, as buildRangeText does
                    // when validating them.
                    nightVolAvg = Float.valueOf(nightMinVolEditText.getText().toString().replace(",", ""));

                    if (nightMaxVolCheckBox.isChecked())
                        maxNightVolAvg = Float.valueOf(nightMaxVolEditText.getText().toString().replace(",", ""));
                }
            }

            String selectedOperator = getOperatorParam();
            String selectedSimType = getSimTypeParam();
            String selectedVolType = getVolTypeParam();
            float nightVolImportance = getPpgImportance();

            // Volumes go out converted by InternetPack.toMegUnit with each bound's unit, prices as
            // ints, and -1 for anything not filtered.
            Intent i = new Intent(this, InternetPackSearchResultActivity.class);
            i.putExtra("selectedOperator", selectedOperator);
            i.putExtra("selectedSimType", selectedSimType);
            i.putExtra("selectedVolType", selectedVolType);
            i.putExtra("nightVolImpor", nightVolImportance);
            i.putExtra("minPackPrice", minPrice);
            i.putExtra("maxPackPrice", maxPrice);
            i.putExtra("minNormPackVol", InternetPack.toMegUnit(normalVolAvg, minNormVolUnit));
            i.putExtra("maxNormPackVol", InternetPack.toMegUnit(maxNormalVolAvg, maxNormVolUnit));
            i.putExtra("minNightPackVol", InternetPack.toMegUnit(nightVolAvg, minNightVolUnit));
            i.putExtra("maxNightPackVol", InternetPack.toMegUnit(maxNightVolAvg, maxNightVolUnit));

            startActivity(i);

            // Analytics runs after startActivity inside a catch-all, so a logging failure cannot
            // stop the search that has already started.
            try {
                String priceLimitStr = Boolean.toString(filterByPriceSwitch.isChecked());

                String nightImporStr;
                // Compares exactly against the two values from getPpgImportance; any other factor
                // becomes a percent, e.g. 0.25 gives "25%" and 1 gives "100%".
                if(nightVolImportance == 0f)
                    nightImporStr = "JustNormal";
                else if(nightVolImportance == Float.MAX_VALUE)
                    nightImporStr = "JustNight";
                else
                    nightImporStr = ((int) (nightVolImportance * 100)) + "%";

                Analytics.logEventWithParams(Analytics.Event.InternetP_Search,
                        new Analytics.Params()
                        .putString(Analytics.EventParam.InternetP_Search_Operator, selectedOperator)
                        .putString(Analytics.EventParam.InternetP_Search_SimType, selectedOperator + "_" + selectedSimType)
                        .putString(Analytics.EventParam.InternetP_Search_PriceLimit, priceLimitStr)
                        .putString(Analytics.EventParam.InternetP_Search_VolumeLimit, selectedVolType)
                        .putString(Analytics.EventParam.InternetP_Search_NightVolImportance, nightImporStr)
                );
            } catch (Exception ex) {
                Logger.logException(TAG, ex);
            }
        } else
            UiUtils.showColoredMessage(findViewById(R.id.internet_pack_search_root_layout), validationError, SimpleFormTheme.Green);
    }

    /**
     * Spinner choices for the night-volume weight. Constant order is both the spinner order and
     * the ordinal saved in onStop, so reordering or inserting constants changes what saved
     * preferences restore.
     */
    public enum NightImportance {
        veryLittle("خیلی کم (۱۰٪)", 0.1f),
        little("کم (۲۵٪)", 0.25f),
        medium("متوسط (۵۰٪)", 0.5f),
        much("زیاد (۷۵٪)", 0.75f),
        veryMuch("خیلی زیاد (۱۰۰٪)", 1f);

        private final String label;
        private final float factor;

        NightImportance(String label, float factor) {
            this.label = label;
            this.factor = factor;
        }

        public String getLabel() {
            return label;
        }

        public float getFactor() {
            return factor;
        }
    }

    /**
     * Fills the spinner with labels in enum order so item position equals ordinal, which the
     * listener uses to map back. Starts at veryLittle; onStart then restores the saved position.
     */
    private void setupImportanceSpinner() {
        nightImportance = NightImportance.veryLittle;

        List<String> spinnerItems = new ArrayList<>(NightImportance.values().length);
        for (NightImportance ni : NightImportance.values())
            spinnerItems.add(ni.getLabel());

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.layout_spinner_simple,
                spinnerItems
        );
        adapter.setDropDownViewResource(R.layout.layout_spinner_item_simple);

        ppgImportanceSpinner.setAdapter(adapter);

        ppgImportanceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes values() directly, which relies on the adapter holding exactly
                // one label per constant in the same order.
                nightImportance = NightImportance.values()[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Called with the count from the repository update started by loadPacks. Does nothing after
     * onDestroy. A null cache means nothing usable is loaded, so it shows a toast and closes the
     * screen. Otherwise the cards appear and the loading panel goes away; the outdated warning
     * shows only when the count is zero or less and the cache is stale.
     */
    private void onPacksLoaded(Integer packCount) {
        if (isDestroyed) return;

        if (ChrProductRepository.getCachedProducts() == null) {
            UiUtils.showToastWithDuration(App.getContext(), "خطایی در بارگذاری بسته ها اتفاق افتاده است. لطفا بعدا دوباره تلاش نمایید.", 1);
            finish();
            return;
        }
        // Even with the warning, the cards stay visible so the stale packs can still be searched
        // while a retry or reconnect is possible.
        if(packCount <= 0 && ChrProductRepository.isCacheStale()) {
            outdatedPacksWarnContainer.setVisibility(View.VISIBLE);
            setCardsVisibility(View.VISIBLE);
            loadingPanelContainer.setVisibility(View.GONE);
        } else {
            setCardsVisibility(View.VISIBLE);
            outdatedPacksWarnContainer.setVisibility(View.GONE);
            loadingPanelContainer.setVisibility(View.GONE);
        }

        // Re-enables the search button that onCreate, onRetryClick or the receiver disabled before
        // loading.
        findViewById(R.id.do_btn).setEnabled(true);
    }

    // ------------------------------------------------------------------------
    //                          OnCreate-related Methods
    // ------------------------------------------------------------------------

    private void onPriceFilterChanged(CompoundButton compoundButton, boolean isChecked) {
        // Shows the price range inputs only while price filtering is on; the summary is refreshed
        // either way.
        if (isChecked) {
            customPriceRangeContainer.setVisibility(View.VISIBLE);
        } else {
            customPriceRangeContainer.setVisibility(View.GONE);
        }
        updatePriceSummary();
    }

    /**
     * The volume type row follows the switch, and the range sections are recomputed because their
     * visibility also depends on the switch.
     */
    private void onVolFilterChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            volTypeContainer.setVisibility(View.VISIBLE);
        } else {
            volTypeContainer.setVisibility(View.GONE);
        }
        updateVolumeSection();
        updateVolumeSummary();
    }

    /**
     * Puts the screen back into its loading state (cards hidden, warning hidden, search disabled)
     * before reloading, the same steps the connectivity receiver takes.
     */
    private void onRetryClick(View view) {
        setCardsVisibility(View.GONE);
        outdatedPacksWarnContainer.setVisibility(View.GONE);
        loadingPanelContainer.setVisibility(View.VISIBLE);
        findViewById(R.id.do_btn).setEnabled(false);
        loadPacks();
    }

    /**
     * Turns the operator radio into the short code sent as selectedOperator; the all-operators
     * radio falls to the default "all".
     */
    private String getOperatorParam() {
        switch (operatorSelectedId) {
            case R.id.irancell_operator_radio:
                return "mtn";
            case R.id.hamrah_aval_operator_radio:
                return "mci";
            case R.id.rightel_operator_radio:
                return "rtl";
            default:
                return "all";
        }
    }

    // ------------------------------------------------------------------------
    //                          Listeners
    // ------------------------------------------------------------------------

    private void OnClick_LayoutOfRadioBtn(View view) {
        // Lets a tap on a row or label act on its radio or switch. Checking a radio here goes
        // through onCheckedChanged, which unchecks the group's previous radio; ids not listed do
        // nothing.
        switch (view.getId()) {
            case R.id.irancell_operator_container:
                irancellOperatorRadio.setChecked(true);
                break;
            case R.id.hamrah_aval_operator_container:
                hamrahAvalOperatorRadio.setChecked(true);
                break;
            case R.id.rightel_operator_container:
                rightelOperatorRadio.setChecked(true);
                break;
            case R.id.all_operator_container:
                allOperatorRadio.setChecked(true);
                break;
            case R.id.prepaid_type_container:
                prepaidTypeRadio.setChecked(true);
                break;
            case R.id.postpaid_type_container:
                postpaidTypeRadio.setChecked(true);
                break;
            case R.id.tdlte_type_container:
                tdlteTypeRadio.setChecked(true);
                break;
            case R.id.all_type_container:
                allTypeRadio.setChecked(true);
                break;
            case R.id.unlimited_pack_vol_container:
                unlimitedPackVolRadio.setChecked(true);
                break;
            case R.id.range_pack_vol_container:
                rangePackVolRadio.setChecked(true);
                break;
            case R.id.ppg_total_vol_container:
                ppgTotalVolRadio.setChecked(true);
                break;
            case R.id.ppg_normal_vol_container:
                ppgNormalVolRadio.setChecked(true);
                break;
            case R.id.ppg_night_vol_container:
                ppgNightVolRadio.setChecked(true);
                break;
            // The two filter labels toggle their switches, which fires the switch listeners set in
            // onCreate.
            case R.id.filter_by_price_txtv:
                filterByPriceSwitch.toggle();
                break;
            case R.id.filter_by_vol_txtv:
                filterByVolSwitch.toggle();
                break;
        }
    }

    /**
     * Refreshes the volume summary after every edit of a volume field it is attached to.
     */
    private class SearchTextWatcher implements TextWatcher {
        EditText editText;

        public SearchTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateVolumeSummary();
        }
    }

    /**
     * Shows the normal and night checkbox rows only for ranged volume filtering, and each range
     * container only if its checkbox is checked. The hide branch clears everything; the show
     * branch never hides an unchecked container and relies on it already being GONE.
     */
    private void updateVolumeSection() {
        if (filterByVolSwitch.isChecked() && volTypeSelectedId == R.id.range_pack_vol_radio) {
            normalVolCheckConstraint.setVisibility(View.VISIBLE);
            nightVolCheckConstraint.setVisibility(View.VISIBLE);
            separatorLine.setVisibility(View.VISIBLE);
            if (normalVolCheckBox.isChecked())
                customVolRangeContainer.setVisibility(View.VISIBLE);
            if (nightVolCheckBox.isChecked())
                customNightVolRangeContainer.setVisibility(View.VISIBLE);
        } else {
            normalVolCheckConstraint.setVisibility(View.GONE);
            nightVolCheckConstraint.setVisibility(View.GONE);
            separatorLine.setVisibility(View.GONE);
            customVolRangeContainer.setVisibility(View.GONE);
            customNightVolRangeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Wires a max-bound checkbox and makes its label tap toggle it, which goes through the same
     * change listener.
     */
    private void bindVolumeCheckBox(CheckBox checkBox, int textViewId) {
        checkBox.setOnCheckedChangeListener(this::onVolumeCheckChanged);
        findViewById(textViewId).setOnClickListener((view) -> toggleBoxOnClick(checkBox, view));
    }

    private void onVolumeCheckChanged(CompoundButton checkBox, boolean isChecked) {
        setVolumeEnabledAndRefresh(isChecked);
    }

    private static void toggleBoxOnClick(CheckBox checkBox, View view){
        checkBox.toggle();
    }

    /**
     * Enables or disables the max inputs and then refreshes the summary so it shows the bound as a
     * range or as unlimited.
     */
    private void setVolumeEnabledAndRefresh(boolean isChecked) {
        setVolumeInputsEnabled(isChecked);
        updateVolumeSummary();
    }

    /**
     * Changes only the max inputs whose checkbox already has the new state, which includes the box
     * that just changed; a box in the other state keeps its inputs as they are. Example: checking
     * nightMaxVolCheckBox while maxVolCheckBox is unchecked enables only the night max field and
     * its unit buttons.
     */
    private void setVolumeInputsEnabled(boolean isChecked) {
        // Night
        if (nightMaxVolCheckBox.isChecked() == isChecked) {
            nightMaxVolEditText.setEnabled(isChecked);
            nightMaxGbButton.setEnabled(isChecked);
            nightMaxMbButton.setEnabled(isChecked);
        }
        // Normal
        if (maxVolCheckBox.isChecked() == isChecked) {
            maxVolEditText.setEnabled(isChecked);
            maxGbButton.setEnabled(isChecked);
            maxMbButton.setEnabled(isChecked);
        }
    }

    /**
     * Lint is suppressed because the summary is built by concatenation; it shows the raw field
     * text, separators included.
     */
    @SuppressLint("SetTextI18n")
    private void updatePriceSummary() {
        if (filterByPriceSwitch.isChecked()) {
            priceRangeResultTextView.setText("بسته های با قیمت حداقل " + minPriceEditText.getText() + " و حداکثر " + maxPriceEditText.getText() + " تومان را نمایش بده.");
            priceRangeResultTextView.setVisibility(View.VISIBLE);
        } else
            priceRangeResultTextView.setVisibility(View.GONE);
    }

    /**
     * Wires a normal or night enabling checkbox to its range container, and makes the label tap
     * toggle it.
     */
    private void bindLayoutCheckBox(CheckBox checkBox, ConstraintLayout layout, int textViewId) {
        checkBox.setOnCheckedChangeListener((cb, isChecked) ->
                onCheckBoxLayoutChanged(layout, cb, isChecked));

        findViewById(textViewId).setOnClickListener((view) ->
                toggleBoxOnLabelClick(checkBox, view));
    }

    private void onCheckBoxLayoutChanged(ConstraintLayout layout, CompoundButton checkBox, boolean isChecked) {
        setLayoutForVolFilter(isChecked, layout);
    }

    private static void toggleBoxOnLabelClick(CheckBox checkBox, View view){
        checkBox.toggle();
    }

    /**
     * The container is visible only when its checkbox is checked and volume filtering is on; the
     * summary is refreshed after every change.
     */
    private void setLayoutForVolFilter(boolean isChecked, ConstraintLayout layout) {
        if (isChecked && filterByVolSwitch.isChecked())
            layout.setVisibility(View.VISIBLE);
        else
            layout.setVisibility(View.GONE);
        updateVolumeSummary();
    }

    /**
     * Rebuilds the volume summary. For ranged filtering the sentence joins the normal and night
     * parts according to the checked boxes; with neither checked the text is empty but the view
     * stays visible. Unlimited filtering shows a fixed sentence, and switching filtering off hides
     * the view.
     */
    private void updateVolumeSummary() {
        if (filterByVolSwitch.isChecked()) {
            if (volTypeSelectedId == R.id.range_pack_vol_radio) {
                StringBuilder summary = new StringBuilder();
                if (normalVolCheckBox.isChecked() && nightVolCheckBox.isChecked()) {
                    // With both ranges on, the normal part, the night part and a closing phrase
                    // are joined into one sentence.
                    summary.append(buildVolumeText("بسته های با حجم عادی ", minVolEditText, maxVolCheckBox, maxVolEditText, minNormVolUnit, maxNormVolUnit))
                            .append(buildVolumeText(" که دارای ", nightMinVolEditText, nightMaxVolCheckBox, nightMaxVolEditText, minNightVolUnit, maxNightVolUnit))
                            .append(" حجم شبانه هستند");
                } else if (normalVolCheckBox.isChecked()) {
                    summary.append(buildVolumeText("بسته های با حجم عادی ", minVolEditText, maxVolCheckBox, maxVolEditText, minNormVolUnit, maxNormVolUnit));
                } else if (nightVolCheckBox.isChecked()) {
                    summary.append(buildVolumeText("بسته های با حجم شبانه ", nightMinVolEditText, nightMaxVolCheckBox, nightMaxVolEditText, minNightVolUnit, maxNightVolUnit));
                }
                if (normalVolCheckBox.isChecked() || nightVolCheckBox.isChecked())
                    summary.append(" را نمایش بده.");
                volRangeResultTextView.setText(summary.toString());
            } else
                volRangeResultTextView.setText("فقط بسته های با حجم نامحدود را نمایش بده.");
            volRangeResultTextView.setVisibility(View.VISIBLE);
        } else volRangeResultTextView.setVisibility(View.GONE);
    }

    // Returns an error message for the given volume range, or null if it is valid
    private String buildRangeText(String label, EditText minEditText, EditText maxEditText, CheckBox minCheckBox, CheckBox maxCheckBox, InternetPack.VolumeUnit vu1, InternetPack.VolumeUnit vu2) {
        // A turned-off range (minCheckBox unchecked) is valid and returns null. Commas are removed
        // before parsing, and both bounds go through toMegUnit with their own units before they
        // are compared, so ranges typed in different units are compared on one scale.
        if (minCheckBox.isChecked()) {
            float minVolAvg, maxVolAvg;
            if (minEditText.getText().toString().isEmpty())
                return "لطفا مقدار حداقل حجم بسته اینترنت " + label + " را مشخص کنید.";
            try {
                minVolAvg = InternetPack.toMegUnit(Float.valueOf(minEditText.getText().toString().replace(",", "")), vu1);
            } catch (NumberFormatException ex) {
                return "لطفا مقدار حداقل حجم بسته اینترنت " + label + " را مشخص کنید.";
            }

            // The final else belongs to this max-checkbox test: with no max bound maxVolAvg is -1
            // and the comparison below is skipped.
            if (maxCheckBox.isChecked())
                if (maxEditText.getText().toString().isEmpty())
                    return "لطفا مقدار حداکثر حجم بسته اینترنت " + label + " را مشخص کنید.";
                else
                    try {
                        maxVolAvg = InternetPack.toMegUnit(Float.valueOf(maxEditText.getText().toString().replace(",", "")), vu2);
                    } catch (NumberFormatException ex) {
                        return "لطفا مقدار حداکثر حجم بسته اینترنت " + label + " را مشخص کنید.";
                    }
            else maxVolAvg = -1;

            // Checked only with a max bound, since -1 would otherwise fail every minimum.
            if (maxCheckBox.isChecked() && minVolAvg > maxVolAvg)
                return "حداقل حجم بسته نباید بیشتر یا مساوی با حداکثر حجم بسته باشد.";
        }

        return null;
    }

    /**
     * Builds one clause from the raw field texts and the units' Persian names; with no max bound
     * the upper end reads as unlimited.
     */
    private String buildVolumeText(String label, EditText minEditText, CheckBox maxCheckBox, EditText maxEditText, InternetPack.VolumeUnit vu1, InternetPack.VolumeUnit vu2) {
        if (maxCheckBox.isChecked())
            return label + minEditText.getText() + " " + vu1.getPersianName()
                    + " الی " + maxEditText.getText() + " " + vu2.getPersianName();
        else
            return label + minEditText.getText() + " " + vu1.getPersianName() + " الی نامحدود";
    }

     /**
      * Each pair works as a two-button segmented control: the tapped button is selected, its
      * partner deselected, and the bound's unit field set before the summary refresh. Those unit
      * fields are what validation and the search extras use to convert.
      */
     private void onSegmentClick(View view) {
         switch (view.getId()) {
             case R.id.min_mb_seg_btn:
                 minMbButton.setSelected(true);
                 minGbButton.setSelected(false);
                 minNormVolUnit = InternetPack.VolumeUnit.Meg;
                 updateVolumeSummary();
                 break;
             case R.id.min_gb_seg_btn:
                 minMbButton.setSelected(false);
                 minGbButton.setSelected(true);
                 minNormVolUnit = InternetPack.VolumeUnit.Gig;
                 updateVolumeSummary();
                 break;
             case R.id.max_mb_seg_btn:
                 maxMbButton.setSelected(true);
                 maxGbButton.setSelected(false);
                 maxNormVolUnit = InternetPack.VolumeUnit.Meg;
                 updateVolumeSummary();
                 break;
             case R.id.max_gb_seg_btn:
                 maxMbButton.setSelected(false);
                 maxGbButton.setSelected(true);
                 maxNormVolUnit = InternetPack.VolumeUnit.Gig;
                 updateVolumeSummary();
                 break;
             case R.id.night_min_mb_seg_btn:
                 nightMinMbButton.setSelected(true);
                 nightMinGbButton.setSelected(false);
                 minNightVolUnit = InternetPack.VolumeUnit.Meg;
                 updateVolumeSummary();
                 break;
             case R.id.night_min_gb_seg_btn:
                 nightMinMbButton.setSelected(false);
                 nightMinGbButton.setSelected(true);
                 minNightVolUnit = InternetPack.VolumeUnit.Gig;
                 updateVolumeSummary();
                 break;
             case R.id.night_max_mb_seg_btn:
                 nightMaxMbButton.setSelected(true);
                 nightMaxGbButton.setSelected(false);
                 maxNightVolUnit = InternetPack.VolumeUnit.Meg;
                 updateVolumeSummary();
                 break;
             case R.id.night_max_gb_seg_btn:
                 nightMaxMbButton.setSelected(false);
                 nightMaxGbButton.setSelected(true);
                 maxNightVolUnit = InternetPack.VolumeUnit.Gig;
                 updateVolumeSummary();
                 break;
         }
     }

    /**
     * Reacts only when a radio becomes checked; its tag names the group. The group's previous
     * radio is unchecked, which calls back here with false and is ignored, and then the group's id
     * field takes the new id. Programmatic setChecked(true) calls arrive here as well.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
            switch ((String) compoundButton.getTag()) {
                case "operatorType":
                    ((RadioButton) findViewById(operatorSelectedId)).setChecked(false);

                    // Operator-specific SIM type rows: the TD-LTE row is shown only for one
                    // operator, and a TD-LTE choice falls back to all types where that row is
                    // hidden.
                    switch (compoundButton.getId()) {
                        case R.id.hamrah_aval_operator_radio:
                            simTypeContainer.setVisibility(View.VISIBLE);
                            tdlteTypeContainer.setVisibility(View.GONE);
                            // Checking all_type_radio re-enters onCheckedChanged under SimType,
                            // which unchecks the TD-LTE radio and updates simTypeSelectedId.
                            if (simTypeSelectedId == R.id.tdlte_type_radio)
                                ((RadioButton) findViewById(R.id.all_type_radio)).setChecked(true);
                            break;
                        case R.id.irancell_operator_radio:
                            simTypeContainer.setVisibility(View.VISIBLE);
                            // Only this operator shows the TD-LTE row, and its label text is set
                            // here.
                            tdlteTypeContainer.setVisibility(View.VISIBLE);
                            tdlteTypeTextView.setText("ثابت (TD-LTE)");
                            break;
                        case R.id.rightel_operator_radio:
                            simTypeContainer.setVisibility(View.VISIBLE);
                            tdlteTypeContainer.setVisibility(View.GONE);
                            // No TD-LTE here either; a TD-LTE selection falls back to "all types".
                            if (simTypeSelectedId == R.id.tdlte_type_radio)
                                ((RadioButton) findViewById(R.id.all_type_radio)).setChecked(true);
                            break;
                        case R.id.all_operator_radio:
                            // Choosing all operators hides the whole SIM type card;
                            // simTypeSelectedId keeps its value.
                            simTypeContainer.setVisibility(View.GONE);
                            break;
                    }

                    operatorSelectedId = compoundButton.getId();
                    break;
                case "SimType":
                    ((RadioButton) findViewById(simTypeSelectedId)).setChecked(false);
                    simTypeSelectedId = compoundButton.getId();
                    break;
                case "VolType":
                    ((RadioButton) findViewById(volTypeSelectedId)).setChecked(false);
                    volTypeSelectedId = compoundButton.getId();
                    // A volume type change must refresh both the range sections and the summary,
                    // since both depend on Range versus Unlimited.
                    updateVolumeSection();
                    updateVolumeSummary();
                    break;
                case "PPG":
                    ((RadioButton) findViewById(ppgModeSelectedId)).setChecked(false);
                    // The importance spinner and its label appear only for the total-volume mode,
                    // the only mode that uses its factor.
                    if (compoundButton.getId() == R.id.ppg_total_vol_radio) {
                        ppgImportanceSpinner.setVisibility(View.VISIBLE);
                        ppgImportanceTextView.setVisibility(View.VISIBLE);
                    } else {
                        ppgImportanceSpinner.setVisibility(View.GONE);
                        ppgImportanceTextView.setVisibility(View.GONE);
                    }
                    ppgModeSelectedId = compoundButton.getId();
                    break;
            }
        }
    }

    // ------------------------------------------------------------------------
    //                          Activity Events
    // ------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before any listener or visibility call below, and the default group
        // ids must be set before any radio change reaches onCheckedChanged.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_internet_pack_search);

        irancellOperatorRadio = findViewById(R.id.irancell_operator_radio);
        hamrahAvalOperatorRadio = findViewById(R.id.hamrah_aval_operator_radio);
        rightelOperatorRadio = findViewById(R.id.rightel_operator_radio);
        allOperatorRadio = findViewById(R.id.all_operator_radio);

        prepaidTypeRadio = findViewById(R.id.prepaid_type_radio);
        postpaidTypeRadio = findViewById(R.id.postpaid_type_radio);
        tdlteTypeRadio = findViewById(R.id.tdlte_type_radio);
        allTypeRadio = findViewById(R.id.all_type_radio);

        unlimitedPackVolRadio = findViewById(R.id.unlimited_pack_vol_radio);
        rangePackVolRadio = findViewById(R.id.range_pack_vol_radio);

        ppgTotalVolRadio = findViewById(R.id.ppg_total_vol_radio);
        ppgNormalVolRadio = findViewById(R.id.ppg_normal_vol_radio);
        ppgNightVolRadio = findViewById(R.id.ppg_night_vol_radio);

        customVolRangeContainer = findViewById(R.id.custom_vol_range_container);
        customPriceRangeContainer = findViewById(R.id.custom_price_range_container);
        minVolEditText = findViewById(R.id.min_vol_range_edit_txt);
        maxVolEditText = findViewById(R.id.max_vol_txt_edit);
        minPriceEditText = findViewById(R.id.min_price_edit_txt);
        maxPriceEditText = findViewById(R.id.max_price_txt_edit);
        minGbButton = findViewById(R.id.min_gb_seg_btn);
        minMbButton = findViewById(R.id.min_mb_seg_btn);
        volRangeResultTextView = findViewById(R.id.vol_range_result_txtv);
        priceRangeResultTextView = findViewById(R.id.price_range_result_txtv);
        maxMbButton = findViewById(R.id.max_mb_seg_btn);
        maxGbButton = findViewById(R.id.max_gb_seg_btn);
        maxVolCheckBox = findViewById(R.id.max_vol_check_box);

        nightMinVolEditText = findViewById(R.id.night_min_vol_range_edit_txt);
        nightMaxVolEditText = findViewById(R.id.night_max_vol_txt_edit);
        nightMaxVolCheckBox = findViewById(R.id.night_max_vol_check_box);
        normalVolCheckBox = findViewById(R.id.normal_vol_check_box);
        nightVolCheckBox = findViewById(R.id.night_vol_check_box);
        nightMinGbButton = findViewById(R.id.night_min_gb_seg_btn);
        nightMinMbButton = findViewById(R.id.night_min_mb_seg_btn);
        nightMaxMbButton = findViewById(R.id.night_max_mb_seg_btn);
        nightMaxGbButton = findViewById(R.id.night_max_gb_seg_btn);
        normalVolCheckConstraint = findViewById(R.id.normal_vol_check_constraint);
        nightVolCheckConstraint = findViewById(R.id.night_vol_check_constraint);
        customNightVolRangeContainer = findViewById(R.id.custom_night_vol_range_container);
        volTypeContainer = findViewById(R.id.vol_type_container);
        separatorLine = findViewById(R.id.seperator_line);
        tdlteTypeContainer = findViewById(R.id.tdlte_type_container);
        tdlteTypeTextView = findViewById(R.id.tdlte_type_txt);
        ppgImportanceTextView = findViewById(R.id.ppg_importance_txtv);
        simTypeContainer = findViewById(R.id.sim_type_container);

        loadingPanelContainer = findViewById(R.id.loading_panel_container);
        outdatedPacksWarnContainer = findViewById(R.id.outdated_prds_warn_container);

        priceCardView = findViewById(R.id.price_card_view);
        volCardView = findViewById(R.id.vol_card_view);
        ppgImportanceSpinner = findViewById(R.id.ppg_importance_spinner);

        filterByPriceSwitch = findViewById(R.id.filter_by_price_switch);
        filterByVolSwitch = findViewById(R.id.filter_by_vol_switch);

        // Every optional section starts hidden; the switches and checkboxes reveal them later.
        nightVolCheckConstraint.setVisibility(View.GONE);
        normalVolCheckConstraint.setVisibility(View.GONE);
        customVolRangeContainer.setVisibility(View.GONE);
        customNightVolRangeContainer.setVisibility(View.GONE);
        customPriceRangeContainer.setVisibility(View.GONE);
        volTypeContainer.setVisibility(View.GONE);
        separatorLine.setVisibility(View.GONE);
        ppgImportanceTextView.setVisibility(View.GONE);
        ppgImportanceSpinner.setVisibility(View.GONE);

        // Gig starts selected in every segment pair, matching the Gig units set further down.
        minGbButton.setSelected(true);
        maxGbButton.setSelected(true);
        nightMinGbButton.setSelected(true);
        nightMaxGbButton.setSelected(true);

        // One listener serves all row containers and both filter labels; OnClick_LayoutOfRadioBtn
        // dispatches on the view id.
        View.OnClickListener layoutRadioBtnListener = v -> OnClick_LayoutOfRadioBtn(v);

        findViewById(R.id.irancell_operator_container).setOnClickListener(layoutRadioBtnListener);
        findViewById(R.id.hamrah_aval_operator_container).setOnClickListener(layoutRadioBtnListener);
        findViewById(R.id.rightel_operator_container).setOnClickListener(layoutRadioBtnListener);
        findViewById(R.id.all_operator_container).setOnClickListener(layoutRadioBtnListener);
        findViewById(R.id.prepaid_type_container).setOnClickListener(layoutRadioBtnListener);
        findViewById(R.id.postpaid_type_container).setOnClickListener(layoutRadioBtnListener);
        findViewById(R.id.tdlte_type_container).setOnClickListener(layoutRadioBtnListener);
        findViewById(R.id.all_type_container).setOnClickListener(layoutRadioBtnListener);
        findViewById(R.id.all_type_radio).setOnClickListener(layoutRadioBtnListener);
        findViewById(R.id.unlimited_pack_vol_container).setOnClickListener(layoutRadioBtnListener);
        findViewById(R.id.range_pack_vol_container).setOnClickListener(layoutRadioBtnListener);
        findViewById(R.id.ppg_total_vol_container).setOnClickListener(layoutRadioBtnListener);
        findViewById(R.id.ppg_normal_vol_container).setOnClickListener(layoutRadioBtnListener);
        findViewById(R.id.ppg_night_vol_container).setOnClickListener(layoutRadioBtnListener);
        findViewById(R.id.filter_by_price_txtv).setOnClickListener(layoutRadioBtnListener);
        findViewById(R.id.filter_by_vol_txtv).setOnClickListener(layoutRadioBtnListener);

        irancellOperatorRadio.setOnCheckedChangeListener(this);
        hamrahAvalOperatorRadio.setOnCheckedChangeListener(this);
        rightelOperatorRadio.setOnCheckedChangeListener(this);
        allOperatorRadio.setOnCheckedChangeListener(this);

        prepaidTypeRadio.setOnCheckedChangeListener(this);
        postpaidTypeRadio.setOnCheckedChangeListener(this);
        tdlteTypeRadio.setOnCheckedChangeListener(this);
        allTypeRadio.setOnCheckedChangeListener(this);

        unlimitedPackVolRadio.setOnCheckedChangeListener(this);
        rangePackVolRadio.setOnCheckedChangeListener(this);

        ppgTotalVolRadio.setOnCheckedChangeListener(this);
        ppgNormalVolRadio.setOnCheckedChangeListener(this);
        ppgNightVolRadio.setOnCheckedChangeListener(this);

        // Default group ids; onStart then calls UiUtils.restoreRadioState for the operator, SIM
        // type and PPG mode groups.
        operatorSelectedId = R.id.irancell_operator_radio;
        simTypeSelectedId = R.id.all_type_radio;
        volTypeSelectedId = R.id.unlimited_pack_vol_radio;
        ppgModeSelectedId = R.id.ppg_normal_vol_radio;

        // Set segmented button listeners
        View.OnClickListener segmentListener = this::onSegmentClick;

        minGbButton.setOnClickListener(segmentListener);
        minMbButton.setOnClickListener(segmentListener);
        maxGbButton.setOnClickListener(segmentListener);
        maxMbButton.setOnClickListener(segmentListener);
        nightMinMbButton.setOnClickListener(segmentListener);
        nightMaxMbButton.setOnClickListener(segmentListener);
        nightMinGbButton.setOnClickListener(segmentListener);
        nightMaxGbButton.setOnClickListener(segmentListener);

        // Price and night volume fields get a PhoneTextWatcher; wherever they are parsed, their
        // text has commas or other non-digits removed first.
        minPriceEditText.addTextChangedListener(new PhoneTextWatcher(minPriceEditText));
        maxPriceEditText.addTextChangedListener(new PhoneTextWatcher(maxPriceEditText));

        nightMinVolEditText.addTextChangedListener(new PhoneTextWatcher(nightMinVolEditText));
        nightMaxVolEditText.addTextChangedListener(new PhoneTextWatcher(nightMaxVolEditText));

        // All four volume fields also refresh the volume summary on each edit.
        minVolEditText.addTextChangedListener(new SearchTextWatcher(minVolEditText));
        maxVolEditText.addTextChangedListener(new SearchTextWatcher(maxVolEditText));
        nightMinVolEditText.addTextChangedListener(new SearchTextWatcher(nightMinVolEditText));
        nightMaxVolEditText.addTextChangedListener(new SearchTextWatcher(nightMaxVolEditText));

        // Shared by both price fields so any price edit rebuilds the price summary.
        TextWatcher priceWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                updatePriceSummary();
            }
        };
        minPriceEditText.addTextChangedListener(priceWatcher);
        maxPriceEditText.addTextChangedListener(priceWatcher);

        filterByPriceSwitch.setOnCheckedChangeListener((compoundButton, b) ->
                onPriceFilterChanged(compoundButton, b));
        filterByVolSwitch.setOnCheckedChangeListener((compoundButton, b) ->
                onVolFilterChanged(compoundButton, b));

        // Units default to Gig, matching the segment buttons selected above.
        minNormVolUnit = maxNormVolUnit = maxNightVolUnit = minNightVolUnit = InternetPack.VolumeUnit.Gig;

        bindVolumeCheckBox(maxVolCheckBox, R.id.max_vol_txt_view);
        bindVolumeCheckBox(nightMaxVolCheckBox, R.id.night_max_vol_txt_view);

        bindLayoutCheckBox(nightVolCheckBox, customNightVolRangeContainer, R.id.night_vol_check_box_txt);
        bindLayoutCheckBox(normalVolCheckBox, customVolRangeContainer, R.id.normal_vol_check_box_txt);

        // The retry button reloads through onRetryClick.
        findViewById(R.id.retry_btn).setOnClickListener(v -> onRetryClick(v));

        // Initial UI setup: the cards stay hidden until the packs are loaded
        setCardsVisibility(View.GONE);
        // The search stays disabled until onPacksLoaded, so no search runs before the cache is
        // checked.
        outdatedPacksWarnContainer.setVisibility(View.GONE);
        loadingPanelContainer.setVisibility(View.VISIBLE);
        findViewById(R.id.do_btn).setEnabled(false); // It will get enabled after packs load

        // Summaries are built once for the starting state; later edits and toggles rebuild them.
        updateVolumeSummary();
        updatePriceSummary();

        // The spinner is filled here, before onStart restores its saved position.
        setupImportanceSpinner();

        // Start loading the packs in the background
        loadPacks();

        // Reloads only when the outdated warning is visible and NetUtil reports a connection,
        // using the same loading steps as onRetryClick.
        this.registerReceiver(volReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (outdatedPacksWarnContainer.getVisibility() == View.VISIBLE &&
                        NetUtil.isNetworkConnected(InternetPackSearchActivity.this)) {
                    setCardsVisibility(View.GONE);
                    outdatedPacksWarnContainer.setVisibility(View.GONE);
                    loadingPanelContainer.setVisibility(View.VISIBLE);
                    findViewById(R.id.do_btn).setEnabled(false);
                    loadPacks();
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Subscribes onPacksLoaded to the repository update with the application context; isDestroyed
     * guards a callback that arrives after the screen is gone.
     */
    private void loadPacks() {
        ChrProductRepository.updateTask(App.getContext()).subscribe(this::onPacksLoaded);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Set after super.onDestroy so any later onPacksLoaded returns at once.
        isDestroyed = true;

        // Balances the registerReceiver call in onCreate.
        this.unregisterReceiver(volReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reads the activity's own preferences file, the same one onStop writes.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        View parentView = nightMinVolEditText.getRootView();

        // Defaults apply on first run (price 10000 to 20000, volumes 2 to 6); setting each text
        // fires its watchers, so the summaries update.
        minPriceEditText.setText(preferences.getString("minPackPrice", "10000"));
        minVolEditText.setText(preferences.getString("minNormPackVol", "2"));
        nightMinVolEditText.setText(preferences.getString("minNightPackVol", "2"));

        maxPriceEditText.setText(preferences.getString("maxPackPrice", "20000"));
        maxVolEditText.setText(preferences.getString("maxNormPackVol", "6"));
        nightMaxVolEditText.setText(preferences.getString("maxNightPackVol", "6"));

        // Restoring the switch fires onPriceFilterChanged, which shows or hides the price inputs.
        filterByPriceSwitch.setChecked(preferences.getBoolean("PriceFiltered", false));

        UiUtils.restoreRadioState(parentView, preferences, "Operator", irancellOperatorRadio);
        UiUtils.restoreRadioState(parentView, preferences, "SimType", allTypeRadio);
        UiUtils.restoreRadioState(parentView, preferences, "PPGMode", ppgNormalVolRadio);
        try {
            // Any exception while restoring the spinner position is logged and the current
            // selection is kept.
            ppgImportanceSpinner.setSelection(preferences.getInt("nightImportance", 0));
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
        }
    }

    @Override
    protected void onStop() {
        // Saves the form so onStart can restore it the next time the screen becomes visible.
        super.onStop();

        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();

        // Commas are removed from prices before saving; volumes are saved as typed.
        editor.putString("minPackPrice", minPriceEditText.getText().toString().replace(",",""));
        editor.putString("minNormPackVol", minVolEditText.getText().toString());
        editor.putString("minNightPackVol", nightMinVolEditText.getText().toString());

        editor.putString("maxPackPrice", maxPriceEditText.getText().toString().replace(",",""));
        editor.putString("maxNormPackVol", maxVolEditText.getText().toString());
        editor.putString("maxNightPackVol", nightMaxVolEditText.getText().toString());

        // Saved as an ordinal, so the stored value depends on NightImportance constant order.
        editor.putInt("nightImportance", nightImportance.ordinal());
        // Radio choices are saved as raw view ids, which onStart hands back to
        // UiUtils.restoreRadioState.
        editor.putInt("Operator", operatorSelectedId);
        editor.putInt("SimType", simTypeSelectedId);
        editor.putInt("PPGMode", ppgModeSelectedId);

        editor.putBoolean("PriceFiltered", filterByPriceSwitch.isChecked());

        // apply() writes asynchronously, so onStop does not wait for the disk write.
        editor.apply();
    }
}
