/*
 * Shows the cart page on the JS web-view base activity and keeps the page in step with cart
 * changes made elsewhere. In initData it registers a receiver for the cart-change broadcast and
 * sends the page properties. Each broadcast is forwarded to the web view's callCartChange.
 * onResume and onPause bracket page analytics, and the time between them is reported as view time.
 */
package com.ixdeto.thebeast.view.product

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.FrameLayout

import com.gyf.barlibrary.ImmersionBar
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseJSActivity
import com.ixdeto.thebeast.jsbridge.BeastBridgeWebView
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.UIUtils

class ShopCartActivity : BaseJSActivity() {

    companion object {
        const val TAG = "ShopCartActivity"
    }

    /**
     * Set in onResume and read in onPause to compute how long the page was visible.
     */
    private var pageStartTime: Long = 0
    override fun initData() {
        super.initData()
        val intentFilter = IntentFilter(Constant.BEAST_BROADCAST.CART_CHANGE)
        // The receiver registered here is removed in onDestroy.
        registerAppReceiver(broadcastReceiver, intentFilter)

        // These values tag later analytics events with this page's type and name.
        Sensor.upPData(mapOf("current_page_type" to "购物车页-普通购物车"
                , "current_page_name" to "购物车"
                , "current_page_id" to ""))
    }

    override fun setLayout(webView: FrameLayout) {

    }

    override fun setWebViewParams(bridgeWebView: BeastBridgeWebView) {

    }

    override fun refreshCartSize() {
    }

    override fun initHeaderView() {

    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(broadcastReceiver)
    }

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == Constant.BEAST_BROADCAST.CART_CHANGE) {
                // The web view is looked up and checked first, so a broadcast that arrives without
                // it is ignored.
                if (findViewById<BeastBridgeWebView>(R.id.webView) != null) {
                    findViewById<BeastBridgeWebView>(R.id.webView).callCartChange()
                }
            }
        }
    }
    override fun onResume() {
        super.onResume()
        // The page start and timer resume here pair with the page end and timer pause in onPause.
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_cart))
        BeastTrackUtils.onTimerResume(mContext)
        // Applied on every resume: a transparent status bar with content drawn behind it rather
        // than fitted to the system windows.
        ImmersionBar.with(mContext as Activity)
                .transparentStatusBar()
                .fitsSystemWindows(false)
                .init()
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_cart))
        // Reports the time since the last onResume as this visit's duration.
        Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
        BeastTrackUtils.onTimerPause(mContext)
    }
}
