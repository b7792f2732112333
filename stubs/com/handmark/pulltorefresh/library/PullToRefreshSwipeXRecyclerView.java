/*
 * Stand-in for the pull-to-refresh fork's PullToRefreshSwipeXRecyclerView (the forked module is not
 * served by any registry): a swipe-menu RecyclerView that refreshes when pulled.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

public class PullToRefreshSwipeXRecyclerView extends PullToRefreshBase<XSwipeMenuRecyclerView> {

    public PullToRefreshSwipeXRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshSwipeXRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected XSwipeMenuRecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        XSwipeMenuRecyclerView recyclerView = new XSwipeMenuRecyclerView(context, attrs);
        recyclerView.setId(generateViewId());
        return recyclerView;
    }
}
