/*
 * Stand-in for the pull-to-refresh fork's PullToRefreshScrollView (the forked module is not served
 * by any registry): a ScrollView that refreshes when pulled. Children declared inside it in a
 * layout go into the ScrollView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scrollView = new ScrollView(context, attrs);
        scrollView.setId(generateViewId());
        return scrollView;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mRefreshableView != null && child != mHeaderLayout && child != mFooterLayout && child != mRefreshableViewWrapper) {
            // The scrolled content of the layout file.
            mRefreshableView.addView(child, params);
        } else {
            super.addView(child, index, params);
        }
    }
}
