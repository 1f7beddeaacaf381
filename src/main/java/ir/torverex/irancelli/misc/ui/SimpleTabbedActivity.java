/*
 * Opens a themed screen of swipeable tabs whose fragments are named by class in the intent.
 * onCreate checks for the required extras, applies the theme before inflating, builds a
 * FragmentsPagerAdapter by creating each fragment reflectively, then links the ViewPager to the
 * TabLayout and selects a starting tab. Any missing extra or failure while creating a fragment
 * logs the problem and finishes the activity.
 */
package ir.torverex.irancelli.misc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.core.SimpleFormTheme;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.ui.FragmentsPagerAdapter;
import ir.torverex.irancelli.config.Logger;

public class SimpleTabbedActivity extends TimedCallbackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        final Intent intent = getIntent();
        // super.onCreate is still called before finish, because Android throws if an activity
        // returns from onCreate without calling it.
        if ( intent == null ||
                ! intent.hasExtra("IrcTheme") ||
                ! intent.hasExtra("Title") ||
                ! intent.hasExtra("TabTitles") ||
                ! intent.hasExtra("TabFrags") ) {
            Logger.logError("SimpleTabbedAct", null, "intent is null or haven't the required extras!");
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        
        final SimpleFormTheme ircTheme = SimpleFormTheme.valueOf(intent.getStringExtra("IrcTheme"));
        // The theme is set before super.onCreate and setContentView so that inflated views pick up
        // its attributes.
        setTheme(ircTheme.getStyleRes());
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tabbed_simple);
    
        final ViewPager viewPager = findViewById(R.id.view_pager);
        final TabLayout tabLayout = findViewById(R.id.tab_layout);
        final ViewGroup rootLayout = findViewById(R.id.root_layout);
        final TextView titleTxtv = findViewById(R.id.title_txtv);
    
        rootLayout.setBackgroundResource(ircTheme.getBackgroundColorRes());
        titleTxtv.setText(intent.getStringExtra("Title"));
    
        tabLayout.setSelectedTabIndicatorColor(ircTheme.getAccentColor());
        tabLayout.setTabMode(intent.getIntExtra("TabMode", TabLayout.MODE_FIXED));

        // TabTitles and TabFrags are paired by index, and the tab count comes from the titles
        // array.
        final String[] tabTitles = intent.getStringArrayExtra("TabTitles");
        final String[] tabFrags = intent.getStringArrayExtra("TabFrags");

        final FragmentsPagerAdapter adapter = new FragmentsPagerAdapter(getSupportFragmentManager());
        // Each TabFrags entry must be a fully qualified Fragment class with a public no-argument
        // constructor. A bad name, a failed cast or a TabFrags array shorter than TabTitles throws
        // here and ends the activity.
        try {
            for (int ind = 0; ind < tabTitles.length; ind++)
                adapter.addFragment((Fragment) Class.forName(tabFrags[ind]).newInstance(), tabTitles[ind]);
        } catch (Exception ex) {
            Logger.logException("SimpleTabbedAct", ex);
            finish();
            return;
        }
    
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    
        // Without CurrTabIndex the last tab is selected; for three tabs, getCount() is 3 and the
        // start index is 2.
        int index = intent.getIntExtra("CurrTabIndex", adapter.getCount() - 1);
        viewPager.setCurrentItem(index);
    }
}
