/*
 * Keeps a list in step with drags in a RecyclerView. Each step of a drag swaps two neighboring
 * entries in the list and tells the adapter, so the list order matches the screen.
 */
package com.valletix.appteacher.widgets;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.Collections;
import java.util.List;

/**
 * Vertical drag started by the owner: moves the item in the list and on screen.
 */
public class DragCallback extends ItemTouchHelper.Callback {
    private final List<?> list;

    public DragCallback(List<?> list) {
        this.list = list;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // No swipe directions are allowed, so onSwiped is never called.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        // Each step moves the item by one slot. Dragging the item at position 2 to position 0
        // swaps 2 with 1 and then 1 with 0. Both calls read the positions before the layout
        // updates, so they use the same pair.
        Collections.swap(list, from.getAdapterPosition(), to.getAdapterPosition());
        recyclerView.getAdapter().notifyItemMoved(from.getAdapterPosition(), to.getAdapterPosition());
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // A long press does not start a drag. The owner has to start it through its
        // ItemTouchHelper.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
