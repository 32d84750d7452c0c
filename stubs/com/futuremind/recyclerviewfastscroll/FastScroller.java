package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the recyclerview fast-scroll library (no registry serves it): a bar beside a list;
 * dragging along it scrolls the list to the same share of its rows, and a bubble shows the
 * adapter's section title for the row reached.
 */
public class FastScroller extends LinearLayout {
    private final TextView bubble;
    private RecyclerView recyclerView;

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);
        bubble = new TextView(context);
        bubble.setBackgroundColor(Color.DKGRAY);
        bubble.setTextColor(Color.WHITE);
        bubble.setPadding(16, 8, 16, 8);
        bubble.setVisibility(INVISIBLE);
        addView(bubble);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /** Scrolls the list to the row at this share (0 to 1) of its length. */
    public void scrollTo(float share) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0)
            return;
        int position = Math.min(adapter.getItemCount() - 1, (int) (share * adapter.getItemCount()));
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        if (adapter instanceof SectionTitleProvider) {
            bubble.setText(((SectionTitleProvider) adapter).getSectionTitle(position));
            bubble.setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null)
            return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            bubble.setVisibility(INVISIBLE);
            return true;
        }
        scrollTo(Math.max(0, Math.min(1, event.getY() / getHeight())));
        return true;
    }
}
