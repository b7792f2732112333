/*
 * Handles a tap on a product detail tab. It logs an analytics event with the tab index, moves the
 * view pager to that page, and then collapses the header app bar.
 */
package com.ixdeto.thebeast.view.product

import android.os.Handler
import com.google.android.material.appbar.AppBarLayout
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.NoScrollViewPager
import com.ixdeto.thebeast.model.CombinationCollocationListBean
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.product.views.ProductDetailTabLayoutView

/**
 * 商品详情tab点击监听
 */
class ProductDetailTabItemClickListener(private val activity: ProductDetailSlidingActivity,
                                        private val isLoadWebView: Boolean,
                                        private val webviewUrl:String,
                                        private val combinationCollocationListBean: CombinationCollocationListBean) : ProductDetailTabLayoutView.TabItemClickListener {
    override fun onTabItemClick(index: Int) {
        val properties = HashMap<String, String>()
        // The index is sent as text, so tab 2 is logged as "2".
        properties["index"] = index.toString()
        BeastTrackUtils.onEvent(activity.mContext, UIUtils.getString(R.string.event_productDetail_tab), properties)
        activity.findViewById<NoScrollViewPager>(R.id.viewpagerProductDetail).setCurrentItem(index)
        // The collapse runs 200 ms later, on a Handler bound to the calling thread's looper, after
        // the page switch has been requested, and it is animated.
        Handler().postDelayed({ -> activity.findViewById<AppBarLayout>(R.id.appBarLayoutProductHeader).setExpanded(false, true) }, 200)

    }
}
