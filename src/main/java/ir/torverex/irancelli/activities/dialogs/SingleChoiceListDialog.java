/*
 * Displays a themed list of choices passed in through Intent extras and returns the picked row as
 * the activity result. onCreate reads the required titles array plus optional captions, icon
 * resources, coming-soon flags and text gravity, and hands them to ChoiceAdapter. It then fills
 * the header text and applies the theme colour. Each row is a ChoiceHolder; tapping a row sets the
 * result to its position plus one and finishes.
 */
package ir.torverex.irancelli.activities.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.core.SimpleFormTheme;
import ir.torverex.irancelli.core.TimedCallbackActivity;

public class SingleChoiceListDialog extends TimedCallbackActivity {
    /**
     * Keys for the launching Intent's extras. Only titlesExtra is checked up front; themeExtra is
     * also needed, by applyTheme, and the rest are optional.
     */
    public static String titlesExtra = "titles";
    public static String gravityExtra = "gravity";
    public static String captionsExtra = "captions";
    public static String iconResArrExtra = "iconResArr";
    public static String titleExtra = "title", captionExtra = "caption";
    public static String themeExtra = "ircTheme";
    public static String comingSoonArrExtra = "comingSoonArr";

    private TextView pageNameView;

    private void applyTheme() {
        // valueOf needs the extra to hold the exact name of a SimpleFormTheme constant; a missing
        // or unknown name throws.
        SimpleFormTheme theme = SimpleFormTheme.valueOf(getIntent().getStringExtra(themeExtra));
        pageNameView.setBackgroundResource(theme.getRibbonColorRes());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_single_choice_list);
        pageNameView = findViewById(R.id.page_name_txt_view);
        TextView pageCaptionTextView = findViewById(R.id.page_caption_txt_view);
        RecyclerView choiceRV = findViewById(R.id.choice_list_RV);
        choiceRV.setLayoutManager(new LinearLayoutManager(this));
        // Declares that the list's own size does not depend on its contents, which lets
        // RecyclerView skip relayout of the list when items change.
        choiceRV.setHasFixedSize(true);
        Intent intent = getIntent();
        // Only the titles extra is checked. Captions, icons and coming-soon flags may be absent,
        // and then come back as null.
        if (intent == null || !intent.hasExtra(titlesExtra)) {
            throw new IllegalArgumentException("Input Intent cannot be null and must have all defined extras.");
        }
        String[] titles = intent.getStringArrayExtra(titlesExtra);
        String[] captions = intent.getStringArrayExtra(captionsExtra);
        int[] iconRes = intent.getIntArrayExtra(iconResArrExtra);
        // Without a gravity extra, titles are aligned right.
        int gravity = intent.getIntExtra(gravityExtra, Gravity.RIGHT);
        boolean[] comingSoons = intent.getBooleanArrayExtra(comingSoonArrExtra);

        choiceRV.setAdapter(new ChoiceAdapter(titles, captions, iconRes, gravity, comingSoons));
        pageCaptionTextView.setText(intent.getStringExtra(captionExtra));
        pageNameView.setText(intent.getStringExtra(titleExtra));
        // applyTheme has to run after pageNameView is assigned above, because it sets that view's
        // background.
        applyTheme();
    }

    /**
     * The row count comes from titles. When captions, icons or comingSoon are not null, they are
     * indexed by the same position, so each must be at least as long as titles.
     */
    private class ChoiceAdapter extends RecyclerView.Adapter<ChoiceHolder> {
        /*
            Adapt titles, captions and iconRes
         */

        String[] titles, captions;
        int[] icons;
        int gravity;
        boolean[] comingSoon;

        ChoiceAdapter(String[] titles, String[] captions, int[] iconRes, int gravity, boolean[] comingSoon) {
            this.titles = titles;
            this.captions = captions;
            this.icons = iconRes;
            this.gravity = gravity;
            this.comingSoon = comingSoon;
        }

        @Override
        public int getItemCount() {
            return titles.length;
        }


        @Override
        public ChoiceHolder onCreateViewHolder(ViewGroup parent, int pos) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_view_item_service_choice, parent, false);
            return new ChoiceHolder(v);
        }

        @Override
        public void onBindViewHolder(ChoiceHolder holder, final int position) {
            holder.titleView.setText(titles[position]);
            holder.titleView.setGravity(gravity);
            // Whether captions or icons exist is the same for every row, so hiding their view in
            // the null case never has to be undone on a recycled holder.
            if (captions != null) {
                holder.captionView.setText(captions[position]);
            } else {
                holder.captionView.setVisibility(View.GONE);
            }
            if (icons != null) {
                holder.iconView.setImageResource(icons[position]);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }
            // Coming-soon visibility differs from row to row, so both branches set it explicitly
            // to reset recycled holders.
            if (comingSoon != null && comingSoon[position]) {
                holder.comingSoonView.setVisibility(View.VISIBLE);
            } else {
                holder.comingSoonView.setVisibility(View.GONE);
            }
            holder.itemLayout.setOnClickListener(v -> onItemClick(position, v));
        }

        private void onItemClick(int position, View v) {
            // Position 0 returns result code 1 and position 2 returns 3. Adding one keeps every
            // choice away from 0, which is RESULT_CANCELED, the code reported when the user backs
            // out.
            setResult(position + 1);
            finish();
        }
    }

    /**
     * Looks up the row views from card_view_item_service_choice once per holder, so binding needs
     * no further lookups.
     */
    private class ChoiceHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        LinearLayout titleLayout;
        ImageView iconView, comingSoonView;
        TextView titleView;
        TextView captionView;

        ChoiceHolder(View ItemView) {
            super(ItemView);
            itemLayout = ItemView.findViewById(R.id.item_cons_layout);
            titleLayout = ItemView.findViewById(R.id.title_layout);
            iconView = ItemView.findViewById(R.id.item_icon);
            comingSoonView = ItemView.findViewById(R.id.coming_soon_img);
            titleView = ItemView.findViewById(R.id.item_title_txtv);
            captionView = ItemView.findViewById(R.id.item_caption_txtv);
        }
    }
}
