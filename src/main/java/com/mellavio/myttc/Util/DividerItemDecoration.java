/*
 * Draws a divider taken from the theme's listDivider attribute in the gaps between children of a
 * RecyclerView laid out by a LinearLayoutManager. The constructor loads the drawable.
 * getItemOffsets adds a gap of the drawable's intrinsic size before each item. onDraw paints the
 * drawable into those gaps. The layout orientation is read once and cached in a field, so both
 * callbacks use the same axis.
 */
package com.mellavio.myttc.Util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Draws the theme's list divider between children of a RecyclerView whose layout manager is a
 * LinearLayoutManager. getItemOffsets reserves exactly the gap that onDraw paints into.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private boolean showFirstDivider = false;
    private boolean showLastDivider = false;
    /**
     * The value -1 means the orientation has not been read yet. getOrientation replaces it with
     * the layout manager's value on first use and never reads it again.
     */
    int orientation = -1;

    public DividerItemDecoration(Context context, AttributeSet attrs) {
        // The attribute array asks for listDivider alone, so index 0 is that drawable. It can be
        // null when the theme has none, and then both callbacks add nothing.
        final TypedArray array = context
                .obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
        divider = array.getDrawable(0);
        array.recycle();
    }

    /**
     * Caches the orientation on first call. It throws if the layout manager is not a
     * LinearLayoutManager, so that misuse fails on the first layout or draw pass.
     */
    private int getOrientation(RecyclerView parent) {
        if (orientation == -1) {
            if (parent.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
                orientation = layoutManager.getOrientation();
            } else {
                throw new IllegalStateException(
                        "DividerItemDecoration can only be used with a LinearLayoutManager.");
            }
        }
        return orientation;
    }
    
    @Override
    public void getItemOffsets(Rect outRect, View view,
               RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if (divider == null) {
            return;
        }

        // Views without an adapter position get no gap. Position 0 also gets none unless
        // showFirstDivider is set, so the gap comes before every item except the first.
        int childPosition = parent.getChildAdapterPosition(view);
        if (childPosition == RecyclerView.NO_POSITION ||
                (!showFirstDivider && childPosition == 0)) {
            return;
        }

        if (orientation == -1) {
            // The return value is ignored because the call's purpose is to fill the orientation
            // field read below.
            getOrientation(parent);
        }

        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.top = divider.getIntrinsicHeight();
            // A trailing gap of the same size is added only for the final adapter item, and only
            // when showLastDivider is set.
            if (showLastDivider && childPosition == state.getItemCount() - 1) {
                outRect.bottom = outRect.top;
            }
        } else {
            outRect.left = divider.getIntrinsicWidth();
            if (showLastDivider && childPosition == state.getItemCount() - 1) {
                outRect.right = outRect.left;
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            super.onDraw(c, parent, state);
            return;
        }

        int left, right, top, bottom, size;
        // Vertical dividers span the width inside the horizontal padding, and horizontal dividers
        // span the height inside the vertical padding. The other two bounds are set per child in
        // the loop.
        if ((orientation != -1 ? orientation : getOrientation(parent)) == LinearLayoutManager.VERTICAL) {
            size = divider.getIntrinsicHeight();
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            bottom = 0;
            top = 0;
        } else { // horizontal
            size = divider.getIntrinsicWidth();
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            left = 0;
            right = 0;
        }

        int childCount = parent.getChildCount();
        // This loop counts attached children by layout index, not adapter position, so starting at
        // 1 skips whichever child is currently first on screen.
        for (int i = showFirstDivider ? 0 : 1; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The divider sits in the size-tall band just above the child's top margin. For
                // example, child top 100, topMargin 4 and size 2 give bounds 94 to 96.
                top = child.getTop() - params.topMargin - size;
                bottom = top + size;
            } else { // horizontal
                // The divider fills the space just left of the child's left margin.
                left = child.getLeft() - params.leftMargin - size;
                right = left + size;
            }
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }

        // show last divider
        if (showLastDivider && childCount > 0) {
            View child = parent.getChildAt(childCount - 1);
            int childPosition = parent.getChildAdapterPosition(child);
            // The trailing divider is drawn only when the last attached child is also the
            // adapter's final item, matching the offset reserved in getItemOffsets.
            if (childPosition == state.getItemCount() - 1) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                        child.getLayoutParams();
                if (orientation == LinearLayoutManager.VERTICAL) {
                    top = child.getBottom() + params.bottomMargin;
                    bottom = top + size;
                } else { // horizontal
                    left = child.getRight() + params.rightMargin;
                    right = left + size;
                }
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
