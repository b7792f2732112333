/*
 * Sends the product detail screen back to the top. It resets the introduction scroll view and the
 * comment list to their first position, then expands the header app bar and reports the click.
 */
package com.ixdeto.thebeast.view.product

import android.os.Handler
import android.view.View
import androidx.core.widget.NestedScrollView
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.ixdeto.thebeast.R

/**
 * 滑动到顶部按钮点击事件
 */
class ScrollToTopClickListener(private val activity: ProductDetailSlidingActivity) : View.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // findViewById may return null for either view, and a null view is skipped.
        activity.findViewById<NestedScrollView>(R.id.scrollViewProductIntroduction)?.scrollTo(0, 0)
        activity.findViewById<PullToRefreshRecyclerView>(R.id.recyclerViewProductCommentList)?.getRefreshableView()?.scrollToPosition(0)
        // The expansion is posted 200 ms after the scroll resets and is animated.
        Handler().postDelayed({ -> activity.findViewById<AppBarLayout>(R.id.appBarLayoutProductHeader).setExpanded(true, true) }, 200)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

}
