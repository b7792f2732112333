/*
 * Stand-in for the pull-to-refresh fork's PullToRefreshGridView (the forked module is not served by
 * any registry): a grid that refreshes when pulled; its footer loading layout sits right under
 * the grid.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridViewWithHeaderAndFooter> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridViewWithHeaderAndFooter createRefreshableView(Context context, AttributeSet attrs) {
        GridViewWithHeaderAndFooter gridView = new GridViewWithHeaderAndFooter(context, attrs);
        gridView.setId(generateViewId());
        return gridView;
    }

    @Override
    protected void addFooterLoadingView(LoadingLayout footer) {
        // Between the grid's frame and the pull-up loading layout.
        addView(footer, indexOfChild(mRefreshableViewWrapper) + 1, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
