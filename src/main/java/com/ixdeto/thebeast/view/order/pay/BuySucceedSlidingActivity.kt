/*
 * Shows the post-purchase screen. On open it broadcasts refreshes for the home and order-list
 * screens. With an order code from the intent, it asks BuySucceedPresenter for the order's
 * follow-up actions, and only when that request completes does it ask for suggested products. The
 * action callback sets up a transparent bridge WebView, the refund and exchange links, and the
 * WebView's visibility, and it schedules delayed retries on failure. The suggestion callbacks fill
 * mList, which backs the recommend grid's click handler and its refresh in onRestart, while
 * onStart and onStop share pageStartTime to time the visit.
 */
package com.ixdeto.thebeast.view.order.pay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.MainApplication
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.jsbridge.BeastBridgeWebView
import com.ixdeto.thebeast.model.bean.OrderActionBean
import com.ixdeto.thebeast.model.bean.SortProductBean
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper
import com.ixdeto.thebeast.presenter.base.ISuggestProduct
import com.ixdeto.thebeast.presenter.order.pay.BuySucceedPresenter
import com.ixdeto.thebeast.utils.BeastLinkUtil
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.order.orderdetail.activity.OrderDetailSlidingActivity
import com.ixdeto.thebeast.view.product.ProductDetailSlidingActivity
import com.ixdeto.thebeast.view.product.views.RecommendProductRecyclerViewWithGridLayoutManager

import java.util.TreeMap

class BuySucceedSlidingActivity : BaseSlidingActivity(), View.OnClickListener, ISuggestProduct, BuySucceedPresenter.GetOrderActionCallBack {

    private var mPresenter: BuySucceedPresenter? = null
    private var order_code: String? = ""
    /**
     * Payload from the last order-action response; when non-null it is serialized into
     * BeastBridgeWebView.mOpenData right before a page is loaded.
     */
    private var shareBean: Any? = null
    /**
     * Suggested products in grid order, so a click position indexes straight into this list.
     */
    private val mList = ArrayList<SortProductBean.Item>()

    /**
     * 统计相关
     */
    private var pageStartTime: Long = 0      //页面开始时间
    /**
     * Reused for every recommend click and cleared first, so each event carries only the current
     * position.
     */
    private val eventMap = TreeMap<String, String>()

    /**
     * Number of retries already run after failed order-action requests; it is incremented inside
     * the delayed retry, not when the failure arrives.
     */
    private var count = 0

    override fun initLayout(): Int {
        return R.layout.activity_buy_succeed
    }

    override fun initHeaderView() {

    }

    override fun initView() {
        setMContext(this)

        val mScrollView = findViewById<View>(R.id.scrollview_buy_succeed) as ScrollView
        // Starts the page at the top.
        mScrollView.scrollTo(0, 0)

        // 发送广播更新首页和订单列表数据
        getMContext().sendBroadcast(Intent(Constant.BEAST_BROADCAST.UPDATE_MY_INDEX_INFO))
        getMContext().sendBroadcast(Intent(Constant.BEAST_BROADCAST.UPDATE_ORDER_LIST))

        findViewById<View>(R.id.tv_buy_succeed_see_order_small).setOnClickListener(this)
        findViewById<View>(R.id.tv_ramble_the_beast_small).setOnClickListener(this)

        // 初始化WebView
        val wv = findViewById<View>(R.id.webview_buy_succeed) as BeastBridgeWebView
        wv.setBackgroundColor(0) // 设置背景色
        // Makes the WebView see-through over the layout. The touch listener below returns true
        // only for ACTION_MOVE, so drags are consumed and the page cannot scroll, while taps still
        // reach it.
        wv.background.alpha = 0
        // 禁止滚动
        wv.setOnTouchListener { v, event ->
            event.action == MotionEvent.ACTION_MOVE
        }
        // 可以处理WebView中的js调用
        wv.initBridge(null, getMContext() as Activity, findViewById<View>(R.id.beast_header_view) as BeastHeaderView)
    }

    override fun initData() {
        mPresenter = BuySucceedPresenter(this, this, this)
        // Null when the intent has no extras or no such key.
        order_code = this.intent?.extras?.getString(Constant.ORDER_CODE)
        if (!order_code.isNullOrEmpty()) {
            // Suggestions are requested only from onGetOrderActionComplete, so with a null or
            // empty order code neither request is made and the grid keeps its layout state.
            mPresenter!!.getDataOrderAction(order_code!!)
        }
        /**
         * 推荐条目点击
         */
        findViewById<RecommendProductRecyclerViewWithGridLayoutManager>(R.id.listViewRecommend).setRecommendItemClickListener(object : RecommendProductRecyclerViewWithGridLayoutManager.RecommendItemClickListener {

            override fun onRecommendItemClick(position: Int) {
                // Ignores clicks whose position is past the current list, for example after mList
                // was replaced by a shorter response.
                if (mList.size > position) {
                    val productId = mList[position].id
                    if (!productId.isNullOrEmpty()) {
                        //神策统计数据
                        eventMap.clear()
                        eventMap.put(UIUtils.getString(R.string.event_pay_success_index), position.toString())
                        BeastTrackUtils.onEvent(UIUtils.getContext(), UIUtils.getString(R.string.event_click_result_suggest),
                                eventMap)
                        // position_number is one-based, so a click on position 0 is reported as 1.
                        Sensor.t(
                                "CommodityClick",
                                mapOf(
                                        "position_number" to position + 1,
                                        "commodity_spu_id" to (mList[position].id ?: ""),
                                        "commodity_name" to (mList[position].name ?: ""),
                                        "hot_label" to (mList[position].labels ?: ""),
                                        "original_price" to mList[position].rawPrice,
                                        "discount_price" to mList[position].price,
                                        "commodity_need_point" to 0))
                        // Opens the product detail with an empty channel and the scan flag off.
                        val intent = Intent(getMContext() as Context, ProductDetailSlidingActivity::class.java)
                        val bundle = Bundle()
                        bundle.putString(Constant.PRODUCT_ID, productId)
                        bundle.putString(Constant.PRODUCT_CHANNEL, "")
                        bundle.putBoolean(Constant.PRODUCT_SCAN, false)
                        intent.putExtras(bundle)
                        startActivity(intent)
                    }
                }
            }
        })
    }
    
    override fun onStart() {
        super.onStart()
        //页面统计
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_success))
        BeastTrackUtils.onTimerResume(getMContext())  //页面浏览时间统计
        //SA统计页面浏览时间
        pageStartTime = TimeUtils.getTimeMillis()
    }

    /**
     * The reported view time is measured from the pageStartTime set in the matching onStart.
     */
    override fun onStop() {
        super.onStop()
        //页面统计
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_success))
        //神策统计
        Sensor.t(
                "ViewScreenTime",
                mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
        BeastTrackUtils.onTimerPause(getMContext())
    }

    override fun onRestart() {
        super.onRestart()
        // Rebinds the current mList when the user comes back, for example from a product detail.
        findViewById<RecommendProductRecyclerViewWithGridLayoutManager>(R.id.listViewRecommend)?.setRecommendData(mList)    // 刷新猜你喜欢列表
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results to the WebView so pages it started can receive their callback.
        findViewById<BeastBridgeWebView>(R.id.webview_buy_succeed).onWebViewActivityResult(requestCode, resultCode, data)  //给H5回调
    }

    override fun refreshCartSize() {

    }

    /**
     * Both buttons navigate away and then finish this screen, so it is not left on the back stack.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_ramble_the_beast_small -> {
                BeastTrackUtils.onEvent(getMContext(), UIUtils.getString(R.string.event_pay_success_index))    //统计
                BeastDeepLinkHelper.directToActivity(this, "beastapp://index")
                finish()
            }

            R.id.tv_buy_succeed_see_order_small -> {
                val orderDetailIntent = Intent(getMContext(), OrderDetailSlidingActivity::class.java)
                orderDetailIntent.putExtra(Constant.ORDER_CODE, order_code)
                getMContext().startActivity(orderDetailIntent)
                BeastTrackUtils.onEvent(getMContext(), UIUtils.getString(R.string.event_pay_success_order))    //统计
                finish()
            }
        }
    }

    override fun onGetOrderActionSuccess(bean : OrderActionBean) {
        shareBean = bean.share
        val wvPath: String? = bean.webview
        if (!wvPath.isNullOrEmpty()) {
            if (wvPath.startsWith(Constant.SCHEME_HTTP) || wvPath.startsWith(Constant.SCHEME_HTTPS)) {
                if (shareBean != null) {
                    BeastBridgeWebView.mOpenData = GsonUtils.mGson.toJson(shareBean)
                }
                findViewById<BeastBridgeWebView>(R.id.webview_buy_succeed).loadUrl(wvPath)
            } else if (wvPath.startsWith("beastapp://")) {
                var entryPath: String = ""
                try {
                    entryPath = BeastLinkUtil.getEntryLink(wvPath)
                } catch (e: Exception) {
                }
                // A failed or empty conversion leaves entryPath empty, which skips the load.
                if (entryPath.length > 0) {
                    if (shareBean != null) {
                        BeastBridgeWebView.mOpenData = GsonUtils.mGson.toJson(shareBean)
                    }
                    findViewById<BeastBridgeWebView>(R.id.webview_buy_succeed).loadUrl(entryPath)
                }
            }
        }
        //退款
        bean.shoppingFundLink?.let { link ->
            link.title?.let { title ->
                findViewById<LinearLayout>(R.id.ll_refunds).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tw_refunds).text = title
                // Underlines the refund action text, with anti-aliasing kept on.
                findViewById<TextView>(R.id.tw_refunds_checkout).paint.setFlags(Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)
            }
            link.link?.let { path ->
                findViewById<TextView>(R.id.tw_refunds_checkout).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        BeastDeepLinkHelper.directToActivity(this@BuySucceedSlidingActivity, link.link!!)
                        // Each refund-link tap also sends a share-click event with empty product
                        // fields.
                        Sensor.t("ShareClick", mapOf(
                                "share_type" to "购买成功页 - 分享订单红包",
                                "commodity_spu_id" to "",
                                "commodity_name" to "",
                                "original_price" to "",
                                "discount_price" to ""
                        ))
                    }
                })
            }
        }
        //兑换
        bean.exchangeLink?.let { link ->
            link.title?.let { title ->
                findViewById<TextView>(R.id.textViewExchangeLink).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textViewExchangeLink).text = title
            }
            link.link?.let { path ->
                findViewById<TextView>(R.id.textViewExchangeLink).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        BeastDeepLinkHelper.directToActivity(this@BuySucceedSlidingActivity, link.link!!)
                    }
                })
            }
        }

        // Showing is immediate, but hiding is posted 100 ms later on the application's main
        // handler; if that handler is null, the hide is skipped.
        if (bean.wvVisible) {
            findViewById<BeastBridgeWebView>(R.id.webview_buy_succeed).visibility = View.VISIBLE
        } else {
            MainApplication.mainHandler?.postDelayed(Runnable {
                findViewById<BeastBridgeWebView>(R.id.webview_buy_succeed).visibility = View.GONE
            }, 100)
        }
    }

    override fun onGetOrderActionFailed() {
        findViewById<BeastBridgeWebView>(R.id.webview_buy_succeed).visibility = View.GONE
        // Each failure while count is below 3 schedules one retry 500 ms later, so repeated
        // failures give at most three retries: count goes 0→1→2→3, and the fourth failure stops.
        if (count < 3) {
            Handler().postDelayed(Runnable {
                count++
                mPresenter!!.getDataOrderAction(order_code!!)
            }, 500)
        }
    }

    override fun onGetOrderActionComplete() {
        // Suggestions are fetched only after the order-action request completes; the type is fixed
        // to the order-success list.
        mPresenter?.getDataSuggestProductList(Constant.SUGGEST_TYPE.ORDER_SUCCESS, order_code)
    }

    override fun onGotSuggestProduct() {
    }

    /**
     * Replaces the list wholesale; an empty result hides the grid instead of binding it.
     */
    override fun onGetSuggestProductSuccess(value: ArrayList<SortProductBean.Item>) {
        mList.clear()
        mList.addAll(value)
        if (mList.size > 0) {
            findViewById<RecommendProductRecyclerViewWithGridLayoutManager>(R.id.listViewRecommend).show()
            findViewById<RecommendProductRecyclerViewWithGridLayoutManager>(R.id.listViewRecommend).setRecommendData(mList)
        } else {
            findViewById<RecommendProductRecyclerViewWithGridLayoutManager>(R.id.listViewRecommend).hide()
        }
    }

    override fun onGetSuggestProductFailed(msg: String) {
        findViewById<RecommendProductRecyclerViewWithGridLayoutManager>(R.id.listViewRecommend).hide()
    }

    override fun onSuggestProductComplete() {
        // Final check after the suggestion request ends, hiding the grid if nothing was loaded.
        if (mList.size < 1) {
            findViewById<RecommendProductRecyclerViewWithGridLayoutManager>(R.id.listViewRecommend).hide()
        }
    }

    override fun onSuggestProductError() {
        findViewById<RecommendProductRecyclerViewWithGridLayoutManager>(R.id.listViewRecommend).hide()
    }

    /**
     * Overrides back without calling super, so the system back key does not close this screen;
     * leaving goes through the two buttons.
     */
    override fun onBackPressed() {

    }
}
