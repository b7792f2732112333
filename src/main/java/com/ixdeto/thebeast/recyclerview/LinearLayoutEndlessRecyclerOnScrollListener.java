/*
 * Uses the same direction flag and idle check as EndlessRecyclerOnScrollListener, but is stricter.
 * The last item must be completely visible, and the manager must be a LinearLayoutManager; grid
 * managers extend it, while staggered ones are ignored.
 */
package com.ixdeto.thebeast.recyclerview;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore() when a list with a LinearLayoutManager, scrolled towards its end, comes to
 * rest with its last item completely in view.
 */
public abstract class LinearLayoutEndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private boolean isSlidingUpward = false;

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE && isSlidingUpward
                && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastItemPosition = manager.findLastCompletelyVisibleItemPosition();
            int itemCount = manager.getItemCount();
            // Uses equality with the last index: with 15 items, this fires only when item 14 is
            // wholly on screen, and a partly shown last item does nothing.
            if (itemCount > 0 && lastItemPosition == itemCount - 1) {
                onLoadMore();
            }
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // A final step with dy <= 0 clears the flag, so going idle after scrolling back never
        // loads.
        isSlidingUpward = dy > 0;
    }

    /**
     * 加载更多
     */
    public abstract void onLoadMore();
}
