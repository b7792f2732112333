/*
 * Makes smooth scrolls to a position stop with the target item's leading edge at the list's start,
 * in either orientation. smoothScrollToPosition builds a new scroller for each request, and that
 * scroller asks this layout manager which direction to travel.
 */
package com.ixdeto.thebeast.coustomview.scroller;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager whose smoothScrollToPosition brings the target item to the top (start) of
 * the list instead of just into view.
 */
public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {

    public LinearLayoutManagerWithSmoothScroller(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // The target position goes straight to the scroller, and the state argument is not
        // consulted.
        RecyclerView.SmoothScroller smoothScroller = new TopSnappedSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private class TopSnappedSmoothScroller extends LinearSmoothScroller {

        TopSnappedSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // The outer manager's vector points toward the target and takes orientation and
            // reverseLayout into account.
            return LinearLayoutManagerWithSmoothScroller.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected int getVerticalSnapPreference() {
            // Lines the item's top edge up with the list's top even when scrolling down, where the
            // end edge would otherwise be used.
            return SNAP_TO_START;
        }

        @Override
        protected int getHorizontalSnapPreference() {
            // The same rule for horizontal lists: the item's leading edge meets the list's start.
            return SNAP_TO_START;
        }
    }
}
