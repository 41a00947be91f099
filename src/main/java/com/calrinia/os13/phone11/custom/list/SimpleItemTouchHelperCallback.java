/*
 * Links RecyclerView drag gestures to AdapterApp. ItemTouchHelper asks this callback which
 * directions are allowed, and hands each crossing of one row over another to the adapter's
 * onItemMove.
 */
package com.calrinia.os13.phone11.custom.list;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.calrinia.os13.phone11.adapter.AdapterApp;

/**
 * Long-press drag up and down to reorder; swiping is off.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final AdapterApp adapter;

    public SimpleItemTouchHelperCallback(AdapterApp adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The swipe flags are 0, so no swipe starts and onSwiped can stay empty.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Uses adapter positions at the moment of the move. Returning true tells ItemTouchHelper
        // the move was applied, so it keeps dragging the holder from its new spot.
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
