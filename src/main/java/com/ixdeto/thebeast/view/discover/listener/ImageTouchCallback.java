/*
 * The callback holds the adapter and the list passed in beside it. onMove reorders that list in
 * place and reports the move to the adapter. getMovementFlags picks the drag directions from the
 * layout manager. onSelectedChanged and clearView dim and restore the dragged row, and clearView
 * then rebinds all rows and tells the DragListener. Swiping is turned off.
 */
package com.ixdeto.thebeast.view.discover.listener;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.Collections;
import java.util.List;

/**
 * Drag-to-reorder for the lists of picked media. Rows at or past the size of the list (the
 * trailing "add" tile) can neither be dragged nor be a drop target. Drags are started by the
 * screen's own long-press listener through ItemTouchHelper.startDrag.
 */
public class ImageTouchCallback extends ItemTouchHelper.Callback {

    private final RecyclerView.Adapter<?> adapter;
    private final List<?> imageList;
    private DragListener dragListener;

    public ImageTouchCallback(RecyclerView.Adapter<?> adapter, List<?> imageList) {
        this.adapter = adapter;
        this.imageList = imageList;
    }

    public DragListener getDragListener() {
        return dragListener;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // The add tile gets no flags, so ItemTouchHelper never lifts it.
        if (viewHolder.getAdapterPosition() >= imageList.size()) {
            return makeMovementFlags(0, 0);
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int dragFlags;
        // GridLayoutManager extends LinearLayoutManager, so the grid test must come before the
        // linear one. Otherwise grids would be held to a single axis.
        if (layoutManager instanceof GridLayoutManager || layoutManager instanceof StaggeredGridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else if (layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            // A vertical LinearLayoutManager, or any other manager, moves rows up and down only.
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        // The swipe flags are 0, matching isItemViewSwipeEnabled.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        // Both ends must be real list rows. NO_POSITION (-1), for a row not yet laid out, refuses
        // the move, and so does the add tile as a target.
        if (fromPosition < 0 || toPosition < 0 || fromPosition >= imageList.size() || toPosition >= imageList.size()) {
            return false;
        }
        // Stepwise adjacent swaps shift the items the way one remove-and-insert would. Moving B
        // from 1 to 3 in [A,B,C,D] gives [A,C,B,D] and then [A,C,D,B], which matches
        // notifyItemMoved(1, 3).
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(imageList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(imageList, i, i - 1);
            }
        }
        adapter.notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // viewHolder is null when a drag ends. Only a drag that is starting dims the row to 0.8.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            viewHolder.itemView.setAlpha(0.8F);
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Undoes the dimming, because recycled views keep whatever alpha they were left with.
        viewHolder.itemView.setAlpha(1.0F);
        // The adapters hand out the position captured at bind time, so every row is bound again
        // once the order has changed.
        adapter.notifyDataSetChanged();
        // Called after the rebind, so the listener sees the final order.
        if (dragListener != null) {
            dragListener.dragFinished();
        }
    }

    /**
     * Both methods have empty defaults, so a listener implements only what it needs.
     */
    public interface DragListener {
        default void deleteItemByPos(int position) {
        }

        default void dragFinished() {
        }
    }
}
