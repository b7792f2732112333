/*
 * Stand-in for the pull-to-refresh fork's PullToRefreshRecyclerView (the forked module is not
 * served by any registry): a RecyclerView that refreshes when pulled, or from code with
 * setRefreshFromTop().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {

    public PullToRefreshRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        RecyclerView recyclerView = new RecyclerView(context, attrs);
        recyclerView.setId(generateViewId());
        return recyclerView;
    }

    /** Refreshes as if pulled down at the top: shows the header and calls onPullDownToRefresh. */
    public void setRefreshFromTop() {
        startRefreshing(Mode.PULL_FROM_START);
    }
}
