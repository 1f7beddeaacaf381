/*
 * Base activity for list screens. onCreate applies the subclass theme, inflates a shared layout
 * with a title, a root layout and a RecyclerView, and styles them through three abstract hooks
 * that subclasses supply.
 */
package ir.torverex.irancelli.ui;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.core.TimedCallbackActivity;

public abstract class SimpleFormActivity extends TimedCallbackActivity {

    protected RecyclerView recyclerView;
    protected LinearLayout rootLayout;
    protected TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, or the views are
        // inflated with the earlier theme.
        setTheme(getThemeResource());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_list_simple);

        recyclerView = findViewById(R.id.items_rv);
        titleView = findViewById(R.id.title_txtv);
        rootLayout = findViewById(R.id.root_layout);

        titleView.setText(getTitleText());
        rootLayout.setBackgroundResource(getBackgroundResource());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Fixed size tells RecyclerView that changes to the items do not resize the list itself,
        // which saves full layout passes.
        recyclerView.setHasFixedSize(true);
    }

    protected abstract int getThemeResource();

    protected abstract String getTitleText();

    protected abstract int getBackgroundResource();
}
