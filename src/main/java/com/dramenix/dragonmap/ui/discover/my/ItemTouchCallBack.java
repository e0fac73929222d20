/*
 * Turns RecyclerView drag and swipe gestures into calls on an ItemMoveListener. Grid and
 * staggered-grid layouts allow dragging in all four directions and no swiping. Other layouts allow
 * vertical dragging and a swipe to the right. A drag reports the adapter positions it moves from
 * and to, and a swipe reports the position to remove. The listener must be set before any gesture,
 * because both callbacks call it directly.
 */
package com.dramenix.dragonmap.ui.discover.my;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class ItemTouchCallBack extends ItemTouchHelper.Callback {

    private ItemMoveListener listener;

    public void setListener(ItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager ||
                recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {//网格
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT
                    | ItemTouchHelper.RIGHT, 0);
        } else {//列表
            // In a list, swiping is enabled only to the right, and a swipe goes to onSwiped, which
            // removes the item.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.RIGHT);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();//得到拖动ViewHolder的position
        int toPosition = target.getAdapterPosition();//得到目标ViewHolder的position
        // The listener must reorder its data before this returns, because returning true tells
        // ItemTouchHelper the move was accepted.
        listener.onMove(fromPosition, toPosition);
        // Returning true lets the drag go on from the new position, so one long drag can produce
        // many onMove calls, one per slot crossed.
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        // The removal is delegated entirely to the listener, which also has to notify the adapter.
        listener.removeItem(position);
    }

    public interface ItemMoveListener {
        void onMove(int fromPosition, int toPosition);

        void removeItem(int position);
    }

}
