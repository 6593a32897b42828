/*
 * Acts as an ItemTouchHelper callback that passes each drag and swipe on a RecyclerView item to a
 * listener. Drag and swipe directions are given to SimpleCallback at construction. The listener
 * owns every change to the data and adapter.
 */
package com.ixdanor.simpler.features;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class RecyclerViewItemTouchHelper extends ItemTouchHelper.SimpleCallback {

    /**
     * Receives every move and swipe that this callback reports.
     */
    RecyclerViewItemTouchHelperListener itemTouchHelperListener;
    Context context;

    public RecyclerViewItemTouchHelper(int dragDirs, int swipeDirs, Context context, RecyclerViewItemTouchHelperListener itemTouchHelperListener) {
        super(dragDirs, swipeDirs);
        this.context = context;
        this.itemTouchHelperListener = itemTouchHelperListener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        itemTouchHelperListener.onMoved(recyclerView, viewHolder, target);
        // Returning false tells ItemTouchHelper that no move was performed here, so its own
        // onMoved isn't called. The listener must update the data and the adapter itself.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        // Passes the adapter position read at swipe time, together with the direction, for example
        // LEFT.
        itemTouchHelperListener.onSwiped(viewHolder, i, viewHolder.getAdapterPosition());
    }


    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Only delegates, so items are drawn translated by dX and dY as the default does.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Implemented by the owner of the list to react to swipes and drags.
     */
    public interface RecyclerViewItemTouchHelperListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);

        void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);
    }
}
