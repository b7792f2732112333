/*
 * On a click, asks the activity's presenter to fetch favorite data for the activity's product,
 * then reports the click to the Sensors analytics tracker.
 */
package com.ixdeto.thebeast.view.product

import android.view.View
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.ixdeto.thebeast.coustomview.BeastHeaderView

/***
 * 添加收藏点击事件
 */
class FavoriteClickListenerTwo(val headerView: BeastHeaderView, val activity: ProductDetailSlidingActivity) : View.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // Both the presenter and the product id must be set by now, or the double-bang calls
        // throw.
        activity.mPresenter!!.getDataFavoriteProduct(activity.mProductId!!)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
