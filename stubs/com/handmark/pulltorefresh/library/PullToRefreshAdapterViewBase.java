/*
 * Part of the pull-to-refresh fork stand-in (the forked module is not served by any registry): the
 * common base of the list and grid variants. It passes the adapter on, shows an empty view in
 * place of the list, sets the row spacing, and carries the public footer loading layout
 * (mFooterLoadingView) the app uses for its "loading / no more / retry" line under the items.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    public LoadingLayout mFooterLoadingView;

    public PullToRefreshAdapterViewBase(Context context) {
        super(context);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onRefreshableViewAdded(Context context, TypedArray attrs) {
        mFooterLoadingView = createLoadingLayout(context, Mode.PULL_FROM_END, attrs);
        mFooterLoadingView.setVisibility(View.GONE);
        addFooterLoadingView(mFooterLoadingView);
    }

    /** Puts the footer loading layout under the items. */
    protected abstract void addFooterLoadingView(LoadingLayout footer);

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    /** Shows this view in place of the list while the adapter is empty. */
    public final void setEmptyView(View emptyView) {
        if (emptyView != null) {
            ViewParent parent = emptyView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(emptyView);
            }
            mRefreshableViewWrapper.addView(emptyView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        View old = mRefreshableView.getEmptyView();
        if (old != null && old != emptyView && old.getParent() == mRefreshableViewWrapper) {
            mRefreshableViewWrapper.removeView(old);
        }
        mRefreshableView.setEmptyView(emptyView);
    }

    /** Space between rows: the divider height of a list, the vertical spacing of a grid. */
    public void setDivideHeight(int height) {
        if (mRefreshableView instanceof ListView) {
            ((ListView) mRefreshableView).setDividerHeight(height);
        } else if (mRefreshableView instanceof GridView) {
            ((GridView) mRefreshableView).setVerticalSpacing(height);
        }
    }
}
