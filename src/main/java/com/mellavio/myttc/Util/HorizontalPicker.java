/*
 * Builds a scrollable row of tappable text items from an array and keeps one of them marked as
 * picked. setValues replaces every item and then picks index 0. A tap calls select with that
 * item's index; select restyles every item, hides those more than sideItems away, and reports the
 * index to the listener. The listener and sideItems are read only inside select, so a change to
 * either takes effect at the next pick.
 */
package com.mellavio.myttc.Util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row of values to pick one from; the picked one is bold and coloured. Starts on the first value. */
public class HorizontalPicker extends HorizontalScrollView {
    private final LinearLayout row;
    /**
     * Index last passed to select; it stays 0 after an empty setValues even though no item exists.
     */
    private int selected;
    /**
     * With the default of 1 and index 0, only items 0 and 1 stay visible and the rest are GONE.
     */
    private int sideItems = 1;
    private OnValueSelectedListener listener;

    public interface OnValueSelectedListener {
        void onItemSelected(int index);
    }

    public HorizontalPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        addView(row);
    }

    public void setValues(CharSequence[] values) {
        row.removeAllViews();
        for (int i = 0; i < values.length; i++) {
            // The click lambda needs an effectively final copy of the loop index.
            final int index = i;
            TextView item = new TextView(getContext());
            item.setText(values[i]);
            item.setTextSize(20);
            item.setPadding(24, 12, 24, 12);
            item.setOnClickListener(v -> select(index));
            row.addView(item);
        }
        // If a listener is already set, it fires here with 0, so replacing the values also reports
        // a pick.
        select(0);
    }

    /** How many values show on each side of the picked one. */
    public void setSideItems(int sideItems) {
        // Visibility is not recomputed here; the new count applies at the next select.
        this.sideItems = sideItems;
    }

    public void setOnItemSelectedListener(OnValueSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedItem() {
        return selected;
    }

    /**
     * Casts every child to TextView, so the row must hold only the items setValues adds.
     */
    private void select(int index) {
        selected = index;
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView item = (TextView) row.getChildAt(i);
            boolean on = i == index;
            item.setTypeface(null, on ? Typeface.BOLD : Typeface.NORMAL);
            item.setTextColor(on ? Color.rgb(0xDA, 0x25, 0x1D) : Color.DKGRAY);
            // For example, with sideItems 1 and index 3, items 2, 3 and 4 show and all others are
            // GONE.
            item.setVisibility(Math.abs(i - index) <= sideItems ? VISIBLE : GONE);
        }
        if (listener != null)
            listener.onItemSelected(index);
    }
}
