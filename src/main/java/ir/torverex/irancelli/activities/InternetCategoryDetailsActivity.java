/*
 * Lists the internet packs of one category for a chosen operator and SIM type, and opens a detail
 * screen for the pack the user taps. onCreate reads the operator, SIM type and category index from
 * intent extras, then looks up the matching pack group in the cached product repository.
 * PackAdapter binds each pack to a card whose volume and caption rows hide when empty, and colours
 * the card from the operator's theme. A tap serialises the pack to JSON with the app's
 * ObjectMapper and passes that string to InternetPackDetailsActivity.
 */
package ir.torverex.irancelli.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.JsonProcessingException;

import ir.torverex.irancelli.App;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.charges.ChrProductRepository;
import ir.torverex.irancelli.config.Logger;
import ir.torverex.irancelli.config.NumberFormatter;
import ir.torverex.irancelli.model.InternetPack;
import ir.torverex.irancelli.model.Operator2;
import ir.torverex.irancelli.model.PackGroup;
import ir.torverex.irancelli.ui.SimpleFormActivity;
import ir.torverex.irancelli.ui.UiUtils;

import java.util.ArrayList;

public class InternetCategoryDetailsActivity extends SimpleFormActivity {


    /**
     * These defaults (mtn, prepaid, first category) are used whenever the intent lacks any of the
     * three selection extras.
     */
    private InternetPack.Operator operator = InternetPack.Operator.mtn;
    private InternetPack.SimType simType = InternetPack.SimType.PrePaid;
    private int categoryIndex = 0;
    private PackGroup<InternetPack> packGroup;

    private ArrayList<InternetPack> packs;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        if (intent != null) {
            // All three extras must be present; if even one is missing, none are read and all
            // three defaults remain. Enum valueOf throws IllegalArgumentException for a name that
            // matches no constant.
            if (intent.hasExtra("SelectedOperator") && intent.hasExtra("ChosenSimType") && intent.hasExtra("ChosenCategory")) {
                operator = InternetPack.Operator.valueOf(intent.getStringExtra("SelectedOperator"));
                simType = InternetPack.SimType.valueOf(intent.getStringExtra("ChosenSimType"));
                categoryIndex = intent.getIntExtra("ChosenCategory", 0);
            }
        }
        // The group is found by operator, then by the SIM type's Persian name as key, then by
        // categoryIndex as position.
        packGroup = ChrProductRepository.getCachedProducts().getPacksByOperator(operator).get(simType.getPersianName()).get(categoryIndex);

        packs = packGroup.getItems();

        // The title is a fixed Persian prefix, a space, the group title, a space, then the
        // operator's Persian name.
        titleView.setText("\u0628\u0633\u062a\u0647 " + packGroup.getTitle() + " " + operator.getPersianName());
        // The operator's carrier object becomes the adapter theme, which supplies each card's
        // separator colour and background.
        recyclerView.setAdapter(new PackAdapter(packs, this, operator.getCarrier()));
    }

    @Override
    protected int getThemeResource() {
        return R.style.Irancelli_Themes_SimpleForm_White;
    }

    @Override
    protected String getTitleText() {
        // Returns empty because onCreate sets the real title only after the pack group has been
        // resolved.
        return "";
    }

    @Override
    protected int getBackgroundResource() {
        return R.color.WhiteRibbon;
    }

    private class PackAdapter extends RecyclerView.Adapter<PackViewHolder> {

        ArrayList<InternetPack> packs;
        Context context;
        Operator2 theme;

        public PackAdapter(ArrayList<InternetPack> packs, Context context, Operator2 theme) {
            this.packs = packs;
            this.context = context;
            this.theme = theme;
        }

        /**
         * The row is shown only when the volume string is non-empty, and a non-empty detail range
         * is appended in parentheses. For example, volume "10", unit "U" and range "2-6" give "10
         * U (2-6)", while an empty range gives "10 U".
         */
        private void bindVolumeRow(String volume, String anonymsVolume, LinearLayout volumeLayout, TextView volumeText, String unit) {
            if (!volume.isEmpty()) {
                volumeLayout.setVisibility(android.view.View.VISIBLE);
                String txt = volume + " " + unit;
                if (!anonymsVolume.isEmpty()) {
                    txt += " (" + anonymsVolume + ")";
                }
                volumeText.setText(txt);
            } else {
                volumeLayout.setVisibility(android.view.View.GONE);
            }
        }

        @Override
        public void onBindViewHolder(PackViewHolder holder, int position) {
            final InternetPack pack = packs.get(position);
            final String unit = pack.getVolumeUnitKind().getPersianName();
            final String normalVolumeDetail = pack.getDayUsageRange();
            final String nightVolumeDetail = pack.getNightUsageRange();

            // Each bound row sets its visibility in both branches because RecyclerView reuses
            // holders, and a row hidden for one pack must reappear for the next.
            bindVolumeRow(pack.getNightVolume(), nightVolumeDetail, holder.nightVolumeLayout, holder.nightVolumeText, unit);
            bindVolumeRow(pack.getDayVolume(), normalVolumeDetail, holder.normalVolumeLayout, holder.normalVolumeText, unit);

            // A null or empty caption hides its row, again in both directions for reused holders.
            if (pack.getOther() != null && !pack.getOther().isEmpty()) {
                holder.captionLayout.setVisibility(android.view.View.VISIBLE);
                holder.captionText.setText(pack.getOther());
            } else {
                holder.captionLayout.setVisibility(android.view.View.GONE);
            }

            // The listener captures this position's pack; binding a reused holder to another
            // position replaces it.
            holder.mainLayout.setOnClickListener(v -> openPackDetails(pack, v));
            holder.durationText.setText(pack.getDuration());
            holder.priceText.setText(NumberFormatter.formatNumber(pack.getPriceValue()));
            // Only the separator takes the accent colour; the whole card background comes from the
            // theme's icon resource.
            holder.separatorLine.setBackgroundColor(theme.getOperatorId().getAccentColor());
            holder.mainLayout.setBackgroundResource(theme.getIconRes());
        }

        /**
         * On a serialisation failure it logs the error, shows a toast and does not start the
         * detail screen.
         */
        private void openPackDetails(InternetPack pack, android.view.View v) {
            Intent intent = new Intent(InternetCategoryDetailsActivity.this, InternetPackDetailsActivity.class);
            String packJson;
            try {
                // The detail screen receives the pack as a JSON string, so the pack must be
                // serialisable by Jackson.
                packJson = App.getObjectMapper().writeValueAsString(pack);
            } catch (JsonProcessingException e) {
                Logger.logError("ChRInternetPackCategory", e, "there is some problem in serialize ChrInternetPack to json string");
                UiUtils.showToast(InternetCategoryDetailsActivity.this, "\u0628\u0631\u0646\u0627\u0645\u0647 \u0642\u0627\u062f\u0631 \u0628\u0647 \u0646\u0645\u0627\u06cc\u0634 \u0628\u0633\u062a\u0647 \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u0646\u0645\u06cc\u200c\u0628\u0627\u0634\u062f\u060c \u0644\u0637\u0641\u0627 \u0628\u0633\u062a\u0647 \u062f\u06cc\u06af\u0631\u06cc \u0631\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f.");
                return;
            }
            intent.putExtra("ChRInternetPackJsonStr", packJson);
            startActivity(intent);
        }

        @Override
        public PackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent but attachToRoot false applies the parent's layout params
            // while leaving attachment to RecyclerView.
            android.view.View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_item_internet_pack, parent, false);
            return new PackViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // The count follows the list passed to the constructor, which is the group's item list
            // fetched in onCreate.
            return packs.size();
        }
    }

    /**
     * Holds each card's view lookups, done once when the card is inflated, so binding a position
     * needs no further findViewById calls.
     */
    private class PackViewHolder extends RecyclerView.ViewHolder {
        TextView durationText;
        TextView priceText;
        TextView normalVolumeText;
        TextView nightVolumeText;
        TextView captionText;
        LinearLayout normalVolumeLayout;
        LinearLayout nightVolumeLayout;
        LinearLayout captionLayout;
        LinearLayout mainLayout;
        android.view.View separatorLine;

        public PackViewHolder(android.view.View itemView) {
            super(itemView);

            durationText = (TextView) itemView.findViewById(R.id.internet_pack_duration);
            priceText = (TextView) itemView.findViewById(R.id.internet_pack_price);
            normalVolumeText = itemView.findViewById(R.id.internet_pack_normal_volume);
            nightVolumeText = itemView.findViewById(R.id.internet_pack_night_volume);
            captionText = (TextView) itemView.findViewById(R.id.internet_pack_caption_txt);
            normalVolumeLayout = itemView.findViewById(R.id.internet_pack_normal_vol_cons);
            nightVolumeLayout = itemView.findViewById(R.id.internet_pack_night_vol_cons);
            captionLayout = itemView.findViewById(R.id.pack_caption_layout);
            mainLayout = itemView.findViewById(R.id.main_layout);
            separatorLine = itemView.findViewById(R.id.seperator_line);
        }
    }
}
