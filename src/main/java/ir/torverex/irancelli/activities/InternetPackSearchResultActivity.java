/*
 * Shows the internet packs from the cached product repository that satisfy the operator, SIM type,
 * volume and price choices passed in the launching intent, sorted by a factor the user picks.
 * onCreate reads the extras into the volume and SIM type fields and local bounds, searchPacks
 * collects matches through filterPackGroups and filterPacks using a predicate built on
 * matchesFilters, and the result is sorted once and handed to PackAdapter. The same list object is
 * later re-sorted in place whenever the sort spinner changes, and the adapter is told to redraw.
 * The chosen sort position is saved in the activity's preferences in onDestroy and restored in
 * onCreate, and a one-time spotlight over the spinner appears shortly after creation. Tapping a
 * card serializes its pack to JSON and opens the details screen.
 */
package ir.torverex.irancelli.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

import ir.torverex.irancelli.App;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.charges.ChrProductRepository;
import ir.torverex.irancelli.config.Logger;
import ir.torverex.irancelli.config.NumberFormatter;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.function.BiFunction3;
import ir.torverex.irancelli.function.BiFunction5;
import ir.torverex.irancelli.model.InternetPack;
import ir.torverex.irancelli.model.InternetPack.SimType;
import ir.torverex.irancelli.model.PackGroup;
import ir.torverex.irancelli.ui.UiUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Predicate;

public class InternetPackSearchResultActivity extends TimedCallbackActivity {

    /**
     * Read by both comparison paths (compareBySortFactor and the spinner listener); it must be set
     * before the first sort in onCreate.
     */
    private SortFactor sortFactor;
    /**
     * Passed as the third comparator argument and to the price-per-gig text of every card; it
     * comes from the intent and defaults to 0 when the extra is absent.
     */
    private float nightVolumeImportance;
    /**
     * The field initializer is replaced in onCreate by the value named in the intent, so
     * matchesFilters always sees the caller's choice.
     */
    private VolumeFilter volumeFilter = VolumeFilter.Unlimited;
    private Spinner sortSpinner;
    /**
     * Only consulted when a single operator is selected; with "all" operators every SIM type list
     * is searched regardless of this value.
     */
    private SimTypeFilter simTypeFilter = SimTypeFilter.all;

    /**
     * Returns a new list of every pack passing both the volume and the price filter, gathered from
     * the repository's cached products. The operator string is either "all" or the exact name of
     * an InternetPack.Operator constant, since valueOf throws for anything else.
     */
    private ArrayList<InternetPack> searchPacks(PriceFilter searchForUnlimited, String selectedOperator, float minNormalVolume, float maxNormalVolume, float minNightVolume, float maxNightVolume, int minPrice, int maxPrice) {
        Predicate<InternetPack> filters = pack -> matchesFilters(minNormalVolume, maxNormalVolume, minNightVolume, maxNightVolume, searchForUnlimited, minPrice, maxPrice, pack);

        final ArrayList<InternetPack> averagePacks;
        // For "all", the three operators' results are concatenated in a fixed order (mtn, then
        // mci, then rtl); the caller sorts afterwards, so this order only matters for ties the
        // comparator leaves at zero.
        if (selectedOperator.equals("all")) {
            averagePacks = filterPackGroups(ChrProductRepository.getCachedProducts().getMtnPacks().values(), filters);
            averagePacks.addAll(filterPackGroups(ChrProductRepository.getCachedProducts().getMciPacks().values(), filters));
            averagePacks.addAll(filterPackGroups(ChrProductRepository.getCachedProducts().getRtlPacks().values(), filters));
        } else {
            // With every SIM type wanted, all lists in the operator's map are flattened; otherwise
            // the single list stored under the filter's label is taken.
            if (simTypeFilter.equals(SimTypeFilter.all)) {
                averagePacks = filterPackGroups(ChrProductRepository.getCachedProducts().getPacksByOperator(InternetPack.Operator.valueOf(selectedOperator)).values(), filters);
            } else {
                // The label lookup may return null when the operator has no list for that SIM
                // type, which filterPacks turns into an empty result.
                averagePacks = filterPacks(ChrProductRepository.getCachedProducts().getPacksByOperator(InternetPack.Operator.valueOf(selectedOperator)).get(simTypeFilter.getLabel()), filters);
            }
        }

        return averagePacks;
    }

    /**
     * Flattens groups into the packs that satisfy the predicate, keeping group order and item
     * order. A null list yields an empty list rather than failing.
     */
    private ArrayList<InternetPack> filterPacks(ArrayList<PackGroup<InternetPack>> packGroups, Predicate<InternetPack> filters) {
        ArrayList<InternetPack> packs = new ArrayList<>();
        if (packGroups != null) {
            for (PackGroup<InternetPack> group : packGroups) {
                for (InternetPack pack : group.getItems()) {
                    // A pack whose test throws is logged with its id and left out, so one
                    // malformed pack does not abort the whole search.
                    try {
                        if (filters.test(pack))
                            packs.add(pack);
                    } catch (Exception e) {
                        Logger.logError("PackSearchResult", e, "There is some problem in filtering a ChR Internet pack with id: " + pack.getId());
                    }
                }
            }
        }
        return packs;
    }

    /**
     * Applies filterPacks to each list and appends the results in the collection's iteration
     * order.
     */
    private ArrayList<InternetPack> filterPackGroups(Collection<ArrayList<PackGroup<InternetPack>>> packGroups, Predicate<InternetPack> filters) {
        ArrayList<InternetPack> packs = new ArrayList<>();
        for (ArrayList<PackGroup<InternetPack>> group : packGroups)
            packs.addAll(filterPacks(group, filters));
        return packs;
    }

    /**
     * Runs a single-step spotlight over the sort spinner until the "introduced" flag is stored;
     * any exception is logged and the screen carries on without it.
     */
    private void showIntroduction() {
        try {
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            boolean introduced = prefs.getBoolean("introduced", false);
            if (!introduced) {
                Typeface typeface = Typeface.DEFAULT;
                // The bundled font is used when it loads, with the system default as the fallback.
                Typeface resourceTypeface = ResourcesCompat.getFont(this, R.font.iran_sans_mobile);
                if (resourceTypeface != null)
                    typeface = resourceTypeface;
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // The target radius turns the spinner's pixel width into density-independent units
                // using the horizontal dpi, halves it, and takes 10 off; for example a 480 px wide
                // spinner at 320 xdpi gives 480 × 0.5 = 240, then 120, then 110.
                TapTarget targetView = TapTarget.forView(sortSpinner, "مرتب سازی بسته ها", "میتوانید نحوه مرتب سازی بسته ها را انتخاب نمایید. پیشنهاد ما 'به صرفه ترین بسته' است.")
                        .outerCircleColor(R.color.WhitePrimaryDark).targetCircleColor(R.color.WhiteRibbon).dimColor(R.color.WhiteRibbon).textColor(R.color.WhiteTextColor)
                        .outerCircleAlpha(0.96f)
                        .targetRadius((int) ((160.0f / metrics.xdpi) * sortSpinner.getWidth()) / 2 - 10)
                        .textTypeface(typeface)
                        .titleTextSize(24)
                        .descriptionTextSize(14)
                        .drawShadow(true)
                        .cancelable(true)
                        .tintTarget(false)
                        .transparentTarget(true);

                TapTargetSequence sequence = new TapTargetSequence(this);
                sequence.target(targetView);
                // With continueOnCancel set, dismissing the only target still advances the
                // sequence to its end, so cancelling also reaches onSequenceFinish.
                sequence.continueOnCancel(true);
                sequence.considerOuterCircleCanceled(true);
                sequence.listener(new TapTargetSequence.Listener() {
                    @Override
                    public void onSequenceFinish() {
                        // The flag is written only here, so the spotlight reappears on later
                        // launches until a sequence completes.
                        getPreferences(MODE_PRIVATE).edit().putBoolean("introduced", true).apply();
                    }

                    @Override
                    public void onSequenceCanceled(TapTarget target) {
                    }

                    @Override
                    public void onSequenceStep(TapTarget target, boolean wasClicked) {
                    }
                });
                sequence.start();
            }
        } catch (Exception e) {
            Logger.logException("PackSearchResult", e);
        }
    }

    /**
     * A pack is kept only when both the current volume filter and the given price filter accept
     * it; the volume bounds use -1 for an open side.
     */
    private Boolean matchesFilters(
            float minNormalVolume,
            float maxNormalVolume,
            float minNightVolume,
            float maxNightVolume,
            PriceFilter searchForUnlimited,
            int minPrice,
            int maxPrice,
            InternetPack pack
    ) {
        return volumeFilter.getMatcher().apply(pack, minNormalVolume, maxNormalVolume, minNightVolume, maxNightVolume)
                && searchForUnlimited.getMatcher().apply(pack, minPrice, maxPrice);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet_pack_search_result);
        RecyclerView recyclerView = findViewById(R.id.internet_pack_details_rv);
        sortSpinner = findViewById(R.id._dynamic);

        Intent intent = getIntent();
        // All four extras are required; missing ones stop creation with an exception instead of
        // searching with a partial filter.
        if (intent == null
                || !intent.hasExtra("selectedOperator")
                || !intent.hasExtra("selectedSimType")
                || !intent.hasExtra("selectedVolType")
                || !intent.hasExtra("nightVolImpor"))
            throw new NullPointerException("intent extras should not be null");

        String selectedOperator = intent.getStringExtra("selectedOperator");
        volumeFilter = VolumeFilter.valueOf(intent.getStringExtra("selectedVolType"));
        simTypeFilter = SimTypeFilter.valueOf(intent.getStringExtra("selectedSimType"));
        // The volume and price bounds are optional, and -1 stands for an unset bound, which
        // isInRange treats as an open side.
        float minNormVolume = intent.getFloatExtra("minNormPackVol", -1);
        float maxNormVolume = intent.getFloatExtra("maxNormPackVol", -1);
        float minNightVolume = intent.getFloatExtra("minNightPackVol", -1);
        float maxNightVolume = intent.getFloatExtra("maxNightPackVol", -1);
        int minPrice = intent.getIntExtra("minPackPrice", -1);
        int maxPrice = intent.getIntExtra("maxPackPrice", -1);
        nightVolumeImportance = intent.getFloatExtra("nightVolImpor", 0.0f);

        // All is picked only when both price bounds are unset; if just one is set, Range compares
        // the pack price against both values as given.
        PriceFilter searchPriceForPacks = minPrice == -1 && maxPrice == -1
                ? PriceFilter.All : PriceFilter.Range;

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // The stored index is the spinner position saved in onDestroy, which equals a SortFactor
        // ordinal because the spinner lists the factors in values() order.
        int selectedSortFactorRaw = prefs.getInt("selectedSortFactor", 0);
        sortFactor = SortFactor.values()[selectedSortFactorRaw];

        ArrayList<InternetPack> packs = searchPacks(searchPriceForPacks, selectedOperator, minNormVolume, maxNormVolume, minNightVolume, maxNightVolume, minPrice, maxPrice);

        if (packs.isEmpty())
            findViewById(R.id.not_found_txt).setVisibility(View.VISIBLE);
        else {
            findViewById(R.id.not_found_txt).setVisibility(View.GONE);
            // The initial sort happens before the adapter is attached, so the first drawn list is
            // already in the saved order.
            Collections.sort(packs, (p1, p2) -> compareBySortFactor(p1, p2));
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // The adapter keeps a reference to this same list, so later in-place sorts are visible to
        // it without handing over a new list.
        recyclerView.setAdapter(new PackAdapter(packs, this));

        // Spinner items follow SortFactor.values() order, which is what lets a position be used
        // directly as an ordinal.
        final ArrayList<String> strings = new ArrayList<>(SortFactor.values().length);
        for (SortFactor sortFactor : SortFactor.values()) {
            strings.add(sortFactor.getLabel());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.layout_spinner_simple, strings);
        adapter.setDropDownViewResource(R.layout.layout_spinner_item_simple);
        sortSpinner.setAdapter(adapter);
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Re-sorts the shared list with the newly chosen factor and asks the adapter to
                // rebind every row.
                sortFactor = SortFactor.values()[position];
                Collections.sort(packs, (p1, p2) -> compareBy(p1, p2));
                recyclerView.removeAllViews();
                //noinspection ConstantConditions
                recyclerView.getAdapter().notifyDataSetChanged();
            }

            // Reads the sortFactor field at call time, so it always uses the factor just set
            // above.
            private int compareBy(InternetPack p1, InternetPack p2) {
                return sortFactor.getComparator().apply(p1, p2, nightVolumeImportance);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Restores the saved choice; the list was already sorted by it above.
        sortSpinner.setSelection(sortFactor.ordinal());

        // The delay gives the spinner time to be laid out, since the spotlight radius is computed
        // from its width.
        sortSpinner.postDelayed(this::showIntroduction, 700);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the current spinner position so the next launch starts with the same sort order.
        SharedPreferences.Editor prefs = getPreferences(MODE_PRIVATE).edit();
        prefs.putInt("selectedSortFactor", sortSpinner.getSelectedItemPosition());
        prefs.apply();
    }

    /**
     * Delegates to the current factor's comparator, passing the night volume weight as its third
     * argument.
     */
    private int compareBySortFactor(InternetPack p1, InternetPack p2) {
        return sortFactor.getComparator().apply(p1, p2, nightVolumeImportance);
    }

    /**
     * Caches the card's child views once per inflated card so binding does not look them up again.
     */
    private class PackViewHolder extends RecyclerView.ViewHolder {
        ImageView operatorLogo;
        TextView titleText;
        TextView durationText;
        TextView priceText;
        TextView normalVolumeText;
        TextView nightVolumeText;
        TextView captionText;
        TextView ppgText;
        LinearLayout mainLayout;
        LinearLayout normalVolumeLayout;
        LinearLayout nightVolumeLayout;
        LinearLayout captionLayout;
        View separatorLine;

        PackViewHolder(View v) {
            super(v);
            operatorLogo = v.findViewById(R.id.operator_logo);
            titleText = v.findViewById(R.id.title_txtv);
            durationText = v.findViewById(R.id.internet_pack_duration);
            priceText = v.findViewById(R.id.internet_pack_price);
            normalVolumeText = v.findViewById(R.id.internet_pack_normal_volume);
            nightVolumeText = v.findViewById(R.id.internet_pack_night_volume);
            captionText = v.findViewById(R.id.internet_pack_caption_txt);
            ppgText = v.findViewById(R.id.pack_ppg_txt);
            mainLayout = v.findViewById(R.id.main_layout);
            normalVolumeLayout = v.findViewById(R.id.internet_pack_normal_vol_cons);
            nightVolumeLayout = v.findViewById(R.id.internet_pack_night_vol_cons);
            captionLayout = v.findViewById(R.id.pack_caption_layout);
            separatorLine = v.findViewById(R.id.seperator_line);
        }
    }

    /**
     * Binds each pack to a card; the list it holds is the activity's list and is sorted in place
     * by the activity.
     */
    private class PackAdapter extends RecyclerView.Adapter<PackViewHolder> {
        private final ArrayList<InternetPack> packs;

        public PackAdapter(ArrayList<InternetPack> packs, Context context) {
            this.packs = packs;
        }

        /**
         * Starts from the Irancell gradient and accent, which mtn and any unmatched operator keep;
         * mci and rtl replace all three values, and mtn only varies the logo for TD-LTE SIMs.
         */
        private void bindCardTheme(PackViewHolder holder, InternetPack chrInternetPack) {
            int gradientId = R.drawable.gradient_item_background_irancell;
            int separatorLineColor = R.color.IrancellAccent;
            int imageResource;
            switch (chrInternetPack.getOperatorKind()) {
                case mtn:
                    if (chrInternetPack.getSimTypeKind() == SimType.TdLte)
                        imageResource = R.drawable.logo_td_lte_irancell_30dp;
                    else
                        imageResource = R.drawable.logo_irancell_30dp;
                    break;
                case mci:
                    gradientId = R.drawable.gradient_item_background_hamrah_aval;
                    separatorLineColor = R.color.HamrahAvalAccent;
                    imageResource = R.drawable.logo_hamrahe_aval_30dp;
                    break;
                case rtl:
                    gradientId = R.drawable.gradient_item_background_rightel;
                    separatorLineColor = R.color.RightelAccent;
                    imageResource = R.drawable.logo_rightel_30dp;
                    break;
                default:
                    imageResource = R.drawable.logo_irancell_30dp;
                    break;
            }
            holder.separatorLine.setBackgroundResource(separatorLineColor);
            holder.mainLayout.setBackgroundResource(gradientId);
            holder.operatorLogo.setImageResource(imageResource);
        }

        /**
         * Binds one volume line: an empty volume hides the row, otherwise the text is the volume,
         * then the unit name when present, then the usage range in parentheses when present. For
         * example volume "5", unit "U" and range "1-7" produce "5 U (1-7)".
         */
        private void bindPriceLine(String normalVolume, String normalVolumeUnit, LinearLayout normalVolumeLayout, TextView normalVolumeText, String volumeUnitAttendance) {
            if (!normalVolume.isEmpty()) {
                String text;
                if (!volumeUnitAttendance.isEmpty()) {
                    text = normalVolume + " " + volumeUnitAttendance;
                } else
                    text = normalVolume;
                if (!normalVolumeUnit.isEmpty())
                    text += " (" + normalVolumeUnit + ")";
                normalVolumeText.setText(text);
                normalVolumeLayout.setVisibility(View.VISIBLE);
            } else
                normalVolumeLayout.setVisibility(View.GONE);
        }

        /**
         * Hands the pack to the details screen as a JSON string under the "ChRInternetPackJsonStr"
         * extra, serialized with the app's shared object mapper.
         */
        private void openPackDetails(InternetPack packs, View v) {
            Intent intent = new Intent(InternetPackSearchResultActivity.this, InternetPackDetailsActivity.class);
            String serializedPackStr;
            try {
                serializedPackStr = App.getObjectMapper().writeValueAsString(packs);
            } catch (JsonProcessingException e) {
                Logger.logError("PackSearchResult", e, "there is some problem in serialize InternetPack to json string");
                // On a serialization failure the user sees a message on the root view and no
                // screen is started.
                UiUtils.showMessage(findViewById(R.id.internet_pack_search_result_root), "برنامه قادر به نمایش بسته مورد نظر نمی‌باشد، لطفا بسته دیگری را انتخاب کنید.");
                return;
            }
            intent.putExtra("ChRInternetPackJsonStr", serializedPackStr);
            startActivity(intent);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(PackViewHolder holder, int position) {
            // Every view touched below is set in each branch, so a recycled card never keeps text
            // or visibility from its previous pack.
            final InternetPack pack = packs.get(position);
            bindCardTheme(holder, pack);
            final String volumeUnitAttendance = pack.getVolumeUnitKind().getPersianName();
            String normalVolumeUnit = pack.getDayUsageRange();
            String nightVolumeUnit = pack.getNightUsageRange();
            // The night line is bound with the night usage range and the normal line with the day
            // usage range, both using the pack's unit name.
            bindPriceLine(pack.getNightVolume(), nightVolumeUnit, holder.nightVolumeLayout, holder.nightVolumeText, volumeUnitAttendance);
            bindPriceLine(pack.getDayVolume(), normalVolumeUnit, holder.normalVolumeLayout, holder.normalVolumeText, volumeUnitAttendance);
            holder.titleText.setText("بسته " + pack.getOperatorKind().getPersianName() + " " + pack.getSimTypeKind().getShortName());
            holder.durationText.setText(pack.getDuration());
            holder.priceText.setText(NumberFormatter.formatNumber(pack.getPriceValue()));
            // Price per gig depends on the same night volume weight used by the LowestPPG sort, so
            // the shown figure matches that ordering.
            holder.ppgText.setText(pack.formatPricePerGig(nightVolumeImportance));
            // A null or empty extra description hides the caption row.
            if (pack.getOther() == null || pack.getOther().isEmpty())
                holder.captionLayout.setVisibility(View.GONE);
            else {
                holder.captionLayout.setVisibility(View.VISIBLE);
                holder.captionText.setText(pack.getOther());
            }
            // The listener is replaced on every bind so it captures the pack now shown at this
            // position.
            holder.mainLayout.setOnClickListener(v -> openPackDetails(pack, v));
        }

        @Override
        public PackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_view_item_internet_pack_search_res, parent, false);
            return new PackViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return packs.size();
        }
    }

    /**
     * Each constant carries a matcher taking the pack and the minimum and maximum price.
     */
    public enum PriceFilter {
        All(
                (pack, minPrice, maxPrice) -> {
                    return matchesAll(pack, minPrice, maxPrice);
                }
        ),

        Range(
                (pack, minPrice, maxPrice) -> {
                    return matchesRange(pack, minPrice, maxPrice);
                }
        );

        BiFunction3<Boolean, InternetPack, Integer, Integer> matcher;

        PriceFilter(BiFunction3<Boolean, InternetPack, Integer, Integer> matcher) {
            this.matcher = matcher;
        }

        /**
         * Both bounds are inclusive; for example a price of 50000 passes with 40000 and 60000, and
         * also with 50000 and 50000.
         */
        private static boolean matchesRange(InternetPack pack, Integer minPrice, Integer maxPrice) {
            return pack.getPriceValue() <= maxPrice && pack.getPriceValue() >= minPrice;
        }

        /**
         * Accepts every pack and ignores both bounds.
         */
        private static boolean matchesAll(InternetPack pack, Integer minPrice, Integer maxPrice) {
            return true;
        }

        public BiFunction3<Boolean, InternetPack, Integer, Integer> getMatcher() {
            return matcher;
        }
    }

    /**
     * Unlimited keeps only packs reporting isTotalUnlimited and ignores every bound. Range checks
     * normal volume plus bonus, and night volume, in megabytes.
     */
    public enum VolumeFilter {
        /**
         * Accepts every pack regardless of the four volume bounds.
         */
        All(
                (pack, minNormVolume, maxNormVolume, minNightVolume, maxNightVolume) -> {
                    return matchesAll(pack, minNormVolume, maxNormVolume, minNightVolume, maxNightVolume);
                }
        ),
        Unlimited(
                (pack, minNormVolume, maxNormVolume, minNightVolume, maxNightVolume) -> {
                    return matchesUnlimited(pack, minNormVolume, maxNormVolume, minNightVolume, maxNightVolume);
                }
        ),
        Range(
                (pack, minNormVolume, maxNormVolume, minNightVolume, maxNightVolume) -> {
                    return matchesRange(pack, minNormVolume, maxNormVolume, minNightVolume, maxNightVolume);
                }
        );

        /**
         * Called with the pack followed by the minimum and maximum normal volume, then the minimum
         * and maximum night volume.
         */
        BiFunction5<Boolean, InternetPack, Float, Float, Float, Float> matcher;

        VolumeFilter(BiFunction5<Boolean, InternetPack, Float, Float, Float, Float> matcher) {
            this.matcher = matcher;
        }

        // A negative bound means that side of the range is open.
        private static boolean isInRange(float min, float max, Float volume) {
            // When both bounds are open (a NaN or negative min and a negative max) the whole check
            // passes.
            if (!(min >= 0) && max < 0)
                return true;
            // An infinite volume is at least any minimum, so it passes only when there is no upper
            // bound.
            if (volume == Float.POSITIVE_INFINITY)
                return max < 0;
            // For example with min 100 and max -1, a volume of 50 fails here while 200 reaches the
            // next line and passes.
            if (volume < min)
                return false;
            // With min 1000 and max 5000, a volume of 3000 passes and 6000 fails.
            return max < 0 || !(volume > max);
        }

        /**
         * Both the normal and the night check must pass; each uses its own pair of bounds.
         */
        private static boolean matchesRange(InternetPack pack, Float minNormVolume, Float maxNormVolume, Float minNightVolume, Float maxNightVolume) {
            return isInRange(minNormVolume, maxNormVolume, pack.getDayVolumeIn(InternetPack.VolumeUnit.Meg)
                    + pack.getReserveVolume(InternetPack.VolumeUnit.Meg))
                    && isInRange(minNightVolume, maxNightVolume, pack.getNightVolumeIn(InternetPack.VolumeUnit.Meg));
        }

        private static boolean matchesAll(InternetPack pack, Float minNormVolume, Float maxNormVolume, Float minNightVolume, Float maxNightVolume) {
            return true;
        }

        private static boolean matchesUnlimited(InternetPack pack, Float minNormVolume, Float maxNormVolume, Float minNightVolume, Float maxNightVolume) {
            return pack.isTotalUnlimited();
        }

        public BiFunction5<Boolean, InternetPack, Float, Float, Float, Float> getMatcher() {
            return matcher;
        }

    }

    /**
     * Constant names must match the "selectedSimType" extra exactly, as onCreate uses valueOf on
     * it.
     */
    public enum SimTypeFilter {
        PrePaid(SimType.PrePaid.getPersianName()),
        PostPaid(SimType.PostPaid.getPersianName()),
        TdLte(SimType.TdLte.getPersianName()),
        /**
         * This label is never used as a map key, because searchPacks only does the label lookup
         * when the filter is not all.
         */
        all("همه");

        private final String label;

        SimTypeFilter(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Each factor pairs a spinner label with a three-argument comparator whose third argument is
     * the night volume weight; only LowestPPG reads it, the others ignore it.
     */
    public enum SortFactor {
        LowestPPG(
                "به صرفه ترین بسته",
                (p1, p2, nightVolumeImportance) -> compareByPpg(p1, p2, (float) nightVolumeImportance)
        ),
        LowestPrice(
                "کمترین قیمت",
                (p1, p2, __) -> compareByPrice(p1, p2, null)
        ),
        MaximumTotalVolume(
                "بیشترین حجم کل",
                (p1, p2, __) -> compareByTotalVolume(p1, p2, null)
        ),
        MaximumNormalVolume(
                "بیشترین حجم عادی",
                (p1, p2, __) -> compareByNormalVolume(p1, p2, null)
        ),
        MaximumNightVolume(
                "بیشترین حجم شبانه",
                (p1, p2, __) -> compareByNightVolume(p1, p2, null)
        ),
        HighestPrice(
                "بیشترین قیمت",
                (p1, p2, __) -> compareByHighestPrice(p1, p2, null)
        );

        /**
         * Returns a negative, zero or positive Integer in the usual comparator sense for the first
         * two packs.
         */
        BiFunction3<Integer, InternetPack, InternetPack, Object> comparator;
        String label;

        SortFactor(String label, BiFunction3<Integer, InternetPack, InternetPack, Object> comparator) {
            this.label = label;
            this.comparator = comparator;
        }

        /**
         * Orders by price per gig ascending, and falls back to the lower price when two packs cost
         * the same per gig.
         */
        private static Integer compareByPpg(InternetPack p1, InternetPack p2, Object data) {
            Float nightVolumeImportance = (Float) data;
            int comparisonResult = Double.compare(p1.pricePerGig(nightVolumeImportance), p2.pricePerGig(nightVolumeImportance));
            if (comparisonResult == 0)
                comparisonResult = Double.compare(p1.getPriceValue(), p2.getPriceValue());

            return comparisonResult;
        }

        /**
         * Cheaper packs come first; at equal price the larger total volume wins, through
         * compareFloats.
         */
        private static Integer compareByPrice(InternetPack p1, InternetPack p2, Object nullable) {
            int comparisonResult = Double.compare(p1.getPriceValue(), p2.getPriceValue());
            if (comparisonResult == 0)
                comparisonResult = compareFloats(p1, p2, p1.getTotalVolumeIn(InternetPack.VolumeUnit.Meg), p2.getTotalVolumeIn(InternetPack.VolumeUnit.Meg));
            return comparisonResult;
        }

        /**
         * Normal volume here is the day volume plus the reserve volume in megabytes, the same sum
         * the Range volume filter checks.
         */
        private static Integer compareByNormalVolume(InternetPack p1, InternetPack p2, Object __) {
            return compareFloats(p1, p2,
                    p1.getDayVolumeIn(InternetPack.VolumeUnit.Meg) + p1.getReserveVolume(InternetPack.VolumeUnit.Meg),
                    p2.getDayVolumeIn(InternetPack.VolumeUnit.Meg) + p2.getReserveVolume(InternetPack.VolumeUnit.Meg));
        }

        /**
         * Dearer packs come first; because compareFloats gets its arguments swapped, packs with
         * equal price are put in ascending total volume.
         */
        private static Integer compareByHighestPrice(InternetPack p1, InternetPack p2, Object nullable) {
            int comparisonResult = Double.compare(p2.getPriceValue(), p1.getPriceValue());
            if (comparisonResult == 0)
                comparisonResult = compareFloats(p2, p1, p2.getTotalVolumeIn(InternetPack.VolumeUnit.Meg), p1.getTotalVolumeIn(InternetPack.VolumeUnit.Meg));
            return comparisonResult;
        }

        /**
         * Sorts by volume descending, so for example 2048 comes before 1024, and Float.compare
         * puts positive infinity ahead of any finite volume; equal volumes fall back to the lower
         * price.
         */
        private static int compareFloats(InternetPack p1, InternetPack p2, Float totalVolume1, Float totalVolume2) {
            int comparisonResult = Float.compare(totalVolume2, totalVolume1);
            if (comparisonResult == 0)
                comparisonResult = Double.compare(p1.getPriceValue(), p2.getPriceValue());
            return comparisonResult;
        }

        /**
         * Orders by total volume in megabytes, largest first, with the cheaper pack ahead on a
         * tie.
         */
        private static Integer compareByTotalVolume(InternetPack p1, InternetPack p2, Object __) {
            return compareFloats(p1, p2, p1.getTotalVolumeIn(InternetPack.VolumeUnit.Meg), p2.getTotalVolumeIn(InternetPack.VolumeUnit.Meg));
        }

        /**
         * Orders by night volume in megabytes, largest first, with the cheaper pack ahead on a
         * tie.
         */
        private static Integer compareByNightVolume(InternetPack p1, InternetPack p2, Object __) {
            return compareFloats(p1, p2, p1.getNightVolumeIn(InternetPack.VolumeUnit.Meg), p2.getNightVolumeIn(InternetPack.VolumeUnit.Meg));
        }

        public BiFunction3<Integer, InternetPack, InternetPack, Object> getComparator() {
            return comparator;
        }

        public String getLabel() {
            return label;
        }
    }
}
