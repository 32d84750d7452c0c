package com.mellavio.myttc.old.Util.touch;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.mellavio.myttc.old.Adapter.CommonAdapter;

/**
 * Passes drag moves and swipe dismissals on to the CommonAdapter, and notifies holders that
 * implement ItemTouchViewHolder.
 */
public class SwipeCallback extends ItemTouchHelper.Callback {

    private final CommonAdapter adapter;

    public SwipeCallback(CommonAdapter adapter) {
        this.adapter = adapter;
    }

    // Tells the holder when it becomes the active item
    @Override
    public void A(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The idle state is not a selection, so onItemSelected fires only while a gesture is
        // active.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemTouchViewHolder) {
                ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }
        super.A(viewHolder, actionState);
    }

    // Removes the swiped item from the adapter
    @Override
    public void B(RecyclerView.ViewHolder viewHolder, int i) {
        adapter.onItemDismiss(viewHolder.m());
    }

    @Override
    public boolean q() {
        return false;
    }

    @Override
    public boolean r() {
        return true;
    }

    // Restores the item view and tells the adapter and holder that the interaction ended
    @Override
    public void c(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.c(recyclerView, viewHolder);

        // The swipe branch of u lowers alpha, so it is reset here; a recycled view would otherwise
        // keep the faded look.
        viewHolder.itemView.setAlpha(1.0f);

        // The adapter receives p(), the same value y compares when deciding which items may be
        // moved.
        adapter.onItemCleared(viewHolder.p());

        if (viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }

    @Override
    public float j(RecyclerView.ViewHolder viewHolder) {
        return super.j(viewHolder);
    }

    @Override
    public int k(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag vertically, swipe horizontally
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return ItemTouchHelper.Callback.t(dragFlags, swipeFlags);
    }

    @Override
    public void u(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // A swipe draws the view itself, with alpha falling linearly with distance. For example,
        // dX = -270 on a 1080 px row gives 1 - 270/1080 = 0.75, and alpha reaches 0 at a full
        // width. Other states keep the default drawing.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

            //set alpha
            final float alpha = 1 - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.u(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    // Moves an item only within the same view type, and only for types 0, 3 and 29
    @Override
    public boolean y(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

        // Items whose p() differs never swap places.
        if (source.p() != target.p())
            return false;

        if(source.p() != 0 &&
                source.p() != 3 &&
                source.p() != 29)
            return false;

        adapter.onItemMove(source.m(), target.m());
        return true;
    }
}
