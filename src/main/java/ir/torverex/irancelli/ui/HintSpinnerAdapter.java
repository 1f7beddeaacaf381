/*
 * String spinner adapter whose first item acts as a hint. That item is shown in gray and cannot be
 * selected in the drop-down, while the other items are shown in black.
 */
package ir.torverex.irancelli.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.torverex.irancelli.R;

import java.util.List;

public class HintSpinnerAdapter extends ArrayAdapter<String> {

    /**
     * Spinner's adapter, but with a hint (disabled first item)
     */
    public HintSpinnerAdapter(Context context, List<String> items) {
        super(context, R.layout.layout_spinner_simple, items);
        setDropDownViewResource(R.layout.layout_spinner_item_simple);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        // The cast requires the root of the drop-down item layout to be a TextView.
        TextView textView = (TextView) view;
        // The color is set on both branches because a recycled row view may still carry the gray
        // color of the hint row.
        if (position == 0) {
            textView.setTextColor(Color.GRAY);
        } else {
            textView.setTextColor(Color.BLACK);
        }
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabling position 0 stops the hint from being picked in the drop-down.
        return position != 0;
    }
}
