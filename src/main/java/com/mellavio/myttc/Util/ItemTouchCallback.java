/*
 * Drives ItemTouchHelper gestures for a list backed by a CommonAdapter. A long press starts a
 * vertical drag, and onMove checks the two view types before asking the adapter to move the item.
 * When the gesture ends, clearView restores the view and reports the dragged item's view type to
 * the adapter. Holders that implement SelectableViewHolder get onItemSelected when a gesture
 * starts and onItemClear when it ends.
 */
package com.mellavio.myttc.Util;

import android.graphics.Canvas;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.mellavio.myttc.Adapter.CommonAdapter;

/**
 * Passes long-press drag moves on to the CommonAdapter (swipes are off), and notifies holders that
 * implement SelectableViewHolder.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    /**
     * Receives every moveItem, notifyItemChanged and notifyItemSelected call this callback makes,
     * for as long as the callback lives.
     */
    private final CommonAdapter adapter;

    /**
     * Implemented by view holders that want to react when a gesture starts or ends on them.
     */
    public interface SelectableViewHolder {

        // Called when the [ItemTouchHelper] first registers an item as being moved or swiped.
        void onItemSelected();

        // Called when the [ItemTouchHelper] has completed the move or swipe, and the active item
        // state should be cleared.
        void onItemClear();
    }

    public ItemTouchCallback(CommonAdapter adapter) {
        this.adapter = adapter;
    }

    // Tells the holder when it becomes the active item
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The idle state is not a selection, so onItemSelected fires only while a gesture is
        // active.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof SelectableViewHolder) {
                SelectableViewHolder itemViewHolder = (SelectableViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }
        // super still runs after the holder is told, so ItemTouchHelper's default selection
        // handling is kept.
        super.onSelectedChanged(viewHolder, actionState);
    }

    // Swipes are off, so a swiped row only comes back
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        adapter.notifyItemChanged(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Returning true lets a long press start a drag without any explicit startDrag call.
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // With false, no swipe starts from touch, so onSwiped and the swipe branch of onChildDraw
        // run only if a swipe is started some other way.
        return false;
    }

    // Restores the item view and tells the adapter and holder that the interaction ended
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // super.clearView undoes the translation and elevation that ItemTouchHelper applied during
        // the gesture.
        super.clearView(recyclerView, viewHolder);

        // The swipe branch of onChildDraw lowers alpha, so it is reset here; a recycled view would otherwise
        // keep the faded look.
        viewHolder.itemView.setAlpha(1.0f);

        // The adapter receives the view type, the same value onMove compares when deciding which
        // items may be moved.
        adapter.notifyItemSelected(viewHolder.getItemViewType());

        if (viewHolder instanceof SelectableViewHolder) {
            SelectableViewHolder itemViewHolder = (SelectableViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        // Returns the default threshold unchanged.
        return super.getSwipeThreshold(viewHolder);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag vertically, swipe horizontally
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // These swipe directions are declared, but touch swipes stay off because
        // isItemViewSwipeEnabled returns false.
        final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        // Packs the drag and swipe directions into the single int that ItemTouchHelper expects.
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // A swipe draws the view itself, with alpha falling linearly with distance. For example,
        // dX = -270 on a 1080 px row gives 1 - 270/1080 = 0.75, and alpha reaches 0 at a full
        // width. Other states keep the default drawing.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

            //set alpha
            final float alpha = 1 - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            // The translation is set by hand because this branch skips super.onChildDraw, which
            // would otherwise move the view.
            viewHolder.itemView.setTranslationX(dX);
        } else {
            // Drags use the default drawing, which translates the view by dX and dY.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    // Moves an item only within the same view type, and only for types 0, 3 and 29
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

        // Items whose view types differ never swap places.
        if (source.getItemViewType() != target.getItemViewType())
            return false;

        if(source.getItemViewType() != 0 &&
                source.getItemViewType() != 3 &&
                source.getItemViewType() != 29)
            return false;

        // Positions are read at the time of each call, so a long drag arrives as a series of
        // one-step moves; returning true tells ItemTouchHelper that the move was made.
        adapter.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }
}
