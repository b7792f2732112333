/*
 * Hosts the shopping cart page in a bridged web view and keeps it in step with cart-change
 * broadcasts from the hosting activity. The receiver is registered in onCreate and unregistered in
 * onDestroy on that same activity. initData builds the cart URL from two preference values.
 * loadShopCart and reloadWebView share isFirstLoad, so initBridge runs once, on whichever is
 * called first; later calls either call back into the page or reload the URL. JS errors reveal a
 * retry or error panel, and retry hides both and loads the URL again.
 */
package com.ixdeto.thebeast.view.main.fragments.cart

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseFragment
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.jsbridge.BeastBridgeWebView
import com.ixdeto.thebeast.utils.PreferenceUtils

import kotlinx.android.synthetic.main.activity_js.*

class ShopCartFragment : BaseFragment() {

    private var mContext: Context? = null
    // Null until initData runs; loadShopCart and reloadWebView pass it on without a check, while
    // the retry handler skips loading when it is null or empty.
    private var WEBVIEW_SHOP_CART_URL: String? = null
    private var isFirstLoad = true//是否第一次加载购物车的页面


    override fun initLayout(): Int {
        return R.layout.activity_js
    }

    // Empty override, so a request to refresh the cart size does nothing here.
    override fun refreshCartSize() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered on the activity so that onDestroy can unregister the same receiver from the
        // same context.
        val filter = IntentFilter(Constant.BEAST_BROADCAST.CART_CHANGE)
        activity!!.registerReceiver(broadcastReceiver, filter)
    }

    override fun initView(view: View) {
        // initData dereferences mContext with !!, so it throws if it runs before this assignment.
        mContext = activity
        rly_retry.visibility = View.GONE
        rly_error.visibility = View.GONE
        beast_header_view.tv_left_title.setOnClickListener {
            // The left title forwards its text to the page only while
            // BaseSlidingActivity.leftBtnFunction is set.
            if (BaseSlidingActivity.leftBtnFunction != null)
                webView.callTEXT(beast_header_view.tv_left_title.text.toString())
        }
        beast_header_view.img_left_image.setOnClickListener {
            // Steps back through the web view history; with no history the tap does nothing.
            if (webView.canGoBack()) {
                webView.goBack()
            }
        }
        beast_header_view.tv_right_title.setOnClickListener {
            webView.callTEXT(beast_header_view.tv_right_title.text.toString())
        }

        webView.setOnJsErrorListener(object : BeastBridgeWebView.OnJsErrorListener {
            override fun onJsError(errorMsg: String?, errorCode: Int) {
                // Only an exact match with NETWORK_ERROR_NETWORK shows the retry panel; any other
                // message, null included, shows the generic error panel.
                if (errorMsg == Constant.NETWORK_ERROR_NETWORK) {
                    rly_retry.visibility = View.VISIBLE
                } else {
                    rly_error.visibility = View.VISIBLE
                }
            }
        })

        error_btn_retry.setOnClickListener {
            // Both panels are hidden first so neither stays over the page being reloaded.
            rly_retry.visibility = View.GONE
            rly_error.visibility = View.GONE
            if (!WEBVIEW_SHOP_CART_URL.isNullOrEmpty()) {
                webView.loadUrl(WEBVIEW_SHOP_CART_URL)
            }
        }

    }

    override fun initHeaderView() {
        beast_header_view.layout_left.visibility = View.GONE
    }

    override fun initData() {
        WEBVIEW_SHOP_CART_URL = PreferenceUtils.getStaticAddress(mContext!!) + PreferenceUtils.get_ENTRY_CART(mContext!!)

    }


    /**
     * 加载购物车URL
     */
    fun loadShopCart() {
        if (isFirstLoad) {
            isFirstLoad = false
            // The first call binds the URL, activity and header to the bridge; every later call
            // goes to callReturn on the already bridged view.
            webView.initBridge(WEBVIEW_SHOP_CART_URL, activity as Activity, beast_header_view)
        } else {
            webView?.callReturn()
        }

    }

    /**
     * 加载购物车URL
     */
    fun reloadWebView() {
        if (isFirstLoad) {
            isFirstLoad = false
            webView.initBridge(WEBVIEW_SHOP_CART_URL, activity as Activity, beast_header_view)
        } else {
            // After the first load this reloads the URL itself instead of calling into the page.
            webView.loadUrl(WEBVIEW_SHOP_CART_URL)
        }

    }

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == Constant.BEAST_BROADCAST.CART_CHANGE) {
                webView?.callCartChange()
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate.
        activity!!.unregisterReceiver(broadcastReceiver)
    }
}
