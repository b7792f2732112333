/*
 * Records the scroll direction and, when scrolling stops after a movement towards the end, asks
 * the layout manager for the furthest visible position, calling onLoadMore if that position
 * reaches the last adapter item. onScrolled writes the direction flag and onScrollStateChanged
 * reads it on going idle, so the two callbacks share one flag.
 */
package com.ixdeto.thebeast.recyclerview;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Calls onLoadMore() when the list, scrolled towards its end, comes to rest with its last item
 * (the load-more footer) in view. Works with staggered, grid and linear layout managers.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Whether the last scroll went towards the end of the list.
     */
    private boolean isSlidingUpward = false;

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // A list dragged back from its end does not fire, because its last scroll step had dy <=
        // 0.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && isSlidingUpward) {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager == null) {
                return;
            }
            int lastItemPosition = lastVisiblePosition(manager);
            int itemCount = manager.getItemCount();
            // With 20 items, this fires once the furthest visible position is 19; an empty
            // adapter, or NO_POSITION from an unknown manager, never passes.
            if (itemCount > 0 && lastItemPosition >= itemCount - 1) {
                onLoadMore();
            }
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only the latest step counts, and a horizontal list always reports dy 0, so it never
        // loads more.
        isSlidingUpward = dy > 0;
    }

    private int lastVisiblePosition(RecyclerView.LayoutManager manager) {
        if (manager instanceof StaggeredGridLayoutManager) {
            // Returns one position per span and the largest wins; for example, [8, 10, 9] gives
            // 10.
            int[] positions = ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null);
            int max = RecyclerView.NO_POSITION;
            for (int p : positions) {
                max = Math.max(max, p);
            }
            return max;
        } else if (manager instanceof GridLayoutManager) {
            return ((GridLayoutManager) manager).findLastVisibleItemPosition();
        } else if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * 加载更多
     */
    public abstract void onLoadMore();
}
