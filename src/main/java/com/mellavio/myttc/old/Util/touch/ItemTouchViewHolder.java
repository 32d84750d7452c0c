package com.mellavio.myttc.old.Util.touch;

/**
 * Implemented by view holders that want to react when SwipeCallback starts or ends a gesture on
 * them.
 */
public interface ItemTouchViewHolder {

    // Called when the [ItemTouchHelper] first registers an item as being moved or swiped.
    void onItemSelected();

    // Called when the [ItemTouchHelper] has completed the move or swipe, and the active item
    // state should be cleared.
    void onItemClear();
}
