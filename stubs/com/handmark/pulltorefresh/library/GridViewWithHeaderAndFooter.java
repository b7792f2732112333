/*
 * Stand-in for the pull-to-refresh fork's GridViewWithHeaderAndFooter (the forked module is not
 * served by any registry). The app uses it only as the grid inside PullToRefreshGridView, whose
 * footer line sits under the grid, so it is a plain GridView here.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewWithHeaderAndFooter extends GridView {

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
