/*
 * Static UI helpers for Snackbar and Toast messages, dp-to-pixel conversion, showing and hiding
 * the soft keyboard, and restoring a saved radio choice. It also holds StepLayoutManager, an
 * accordion controller. Every snackbar helper ends in showSnackbar, which tints the bar only when
 * a color is given. StepLayoutManager keeps at most one group expanded and swaps its arrow icon
 * between down and up.
 */
package ir.torverex.irancelli.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.config.Logger;
import ir.torverex.irancelli.core.SimpleFormTheme;
import ir.torverex.irancelli.widget.StepViewHolder;

import java.util.List;

public class UiUtils {
    public static void showMessage(View root, String message) {
        // Passing a null color keeps the default Snackbar background.
        showSnackbar(root, message, null, Snackbar.LENGTH_LONG);
    }

    public static void showToast(Context context, String message) {
        showToastWithDuration(context, message, Toast.LENGTH_LONG);
    }

    public static void showToastWithDuration(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void showColoredMessage(View root, String message,
                                          SimpleFormTheme theme) {
        // If the theme returns null here, showSnackbar leaves the default background.
        Integer color = theme.getPrimaryDarkColor();
        showSnackbar(root, message, color, Snackbar.LENGTH_LONG);
    }

    public static void showSnackbar(View root, String message, Integer color, int lengthInt) {
        Snackbar snackbar = Snackbar.make(root, message, lengthInt);
        if (color != null) {
            snackbar.getView().setBackgroundColor(color);
        }
        snackbar.show();
    }

    public static void showColoredMessageWithDuration(View root, String message,
                                                      SimpleFormTheme theme, int duration) {
        Integer color = theme.getPrimaryDarkColor();
        showSnackbar(root, message, color, duration);
    }

    public static int dpToPx(Context context, int dp) {
        // Example: 16 dp on a screen with density 2.0 gives 32 px; the cast drops any fractional
        // pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
                .getDisplayMetrics());
    }

    public static void hideKeyboard(Context context, View currentFocus) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, in which case nothing happens.
        if (inputMethodManager != null) {
            // currentFocus must be non-null, because its window token is read here.
            inputMethodManager.hideSoftInputFromWindow(
                    currentFocus.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Context context, View currentFocus) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(currentFocus, 0);
        }
    }

    public static void restoreRadioState(View view, SharedPreferences preferences, String preferenceKey,
                                         RadioButton defaultRb) {
        try {
            // -2 is the sentinel for "no saved value", which keeps defaultRb as the choice.
            int id = preferences.getInt(preferenceKey, -2);
            if (id != -2) {
                // If the saved id is no longer found under view, defaultRb is used instead.
                RadioButton savedRb = (RadioButton) view.findViewById(id);
                if (savedRb != null) {
                    defaultRb = savedRb;
                }
            }
            defaultRb.setChecked(true);
        } catch (final Exception e) {
            // Any failure, such as a saved id that points at a view that is not a RadioButton or a
            // null defaultRb, is logged rather than thrown.
            Logger.logError("UIUtil", e, "Couldn't load the last radio group state because of an error.");
        }
    }


    /**
     * Accordion over step groups: first is the clickable header, second is the body that
     * collapses, and third is the arrow icon.
     */
    public static class StepLayoutManager {
        private List<StepViewHolder<TextView, ViewGroup, ImageView>> groups;
        /**
         * The one expanded group, or null when every group is collapsed.
         */
        private StepViewHolder<TextView, ViewGroup, ImageView> activeGroup;

        /**
         * Collapses every group, clears the active group and wires each header's click to
         * toggleGroup; the list is kept by reference.
         */
        public void setGroups(List<StepViewHolder<TextView, ViewGroup, ImageView>> groups) {
            this.groups = groups;
            activeGroup = null;
            for (final StepViewHolder<TextView, ViewGroup, ImageView> group : groups) {
                group.second.setVisibility(View.GONE);
                group.third.setImageResource(R.drawable.ic_down_24dp);
                // Each lambda captures its own group, so a click toggles the group whose header
                // was tapped.
                group.first.setOnClickListener(view -> toggleGroup(group));
            }
        }

        // Expands the clicked group and collapses the previously expanded one
        private void toggleGroup(StepViewHolder<TextView, ViewGroup, ImageView> group) {
            if (group.second.getVisibility() == View.GONE) {
                group.second.setVisibility(View.VISIBLE);
                group.third.setImageResource(R.drawable.ic_up_24dp);
                // Collapsing the previously active group keeps at most one body visible.
                if (activeGroup != null) {
                    activeGroup.second.setVisibility(View.GONE);
                    activeGroup.third.setImageResource(R.drawable.ic_down_24dp);
                }
                activeGroup = group;
            } else {
                group.second.setVisibility(View.GONE);
                group.third.setImageResource(R.drawable.ic_down_24dp);
                // Collapsing the active group leaves no group active, so the next expand has
                // nothing to collapse.
                activeGroup = null;
            }
        }
    }
}
