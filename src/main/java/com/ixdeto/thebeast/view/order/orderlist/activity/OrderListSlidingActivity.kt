/*
 * Shows the user's orders in four tabs, one per status key ("ALL", "PAYING", "DELIVERING",
 * "DONE"), each an OrderAllFragment paged by a ViewPager tied to a TabLayout. The activity is
 * every fragment's click listener, so item actions come back here and open the detail, payment,
 * comment, cart, ID-card or deep-link screens. A broadcast receiver, registered in initView and
 * removed in onDestroy, reloads all four lists when the update-order-list action arrives. Payment
 * starts for a result, and onActivityResult uses the order remembered in clickOrderSimpleBean to
 * pick the screen shown after a successful payment.
 */
package com.ixdeto.thebeast.view.order.orderlist.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.airbnb.deeplinkdispatch.DeepLink
import com.google.android.material.tabs.TabLayout
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.model.bean.OrderSimpleBean
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.main.adapter.MyFragmentAdapter
import com.ixdeto.thebeast.view.order.comment.MyOrderCommentListActivity
import com.ixdeto.thebeast.view.order.comment.OrderCommentDetailActivity
import com.ixdeto.thebeast.view.order.comment.PostOrderCommentActivity
import com.ixdeto.thebeast.view.order.idcard.UploadIDCardActivity
import com.ixdeto.thebeast.view.order.orderdetail.activity.OrderDetailSlidingActivity
import com.ixdeto.thebeast.view.order.orderlist.fragment.OrderAllFragment
import com.ixdeto.thebeast.view.order.pay.BuySucceedSlidingActivity
import com.ixdeto.thebeast.view.order.pay.ChoosePayWayActivity
import com.ixdeto.thebeast.view.product.ShopCartActivity
import kotlin.math.roundToInt

/**
 * 我的订单
 */
@DeepLink("beastapp://order-list")
class OrderListSlidingActivity : BaseSlidingActivity(), OrderAllFragment.OrderItemClickListener {

    /**
     * Set on each onResume and read in onPause, so the reported view time covers only the latest
     * visible span.
     */
    private var pageStartTime = 0L

    /**
     * Filled from the order_list_tab array in initView; initData reads indices 0 to 3, so that
     * array needs at least four entries and initView must have filled it first.
     */
    private val mTitles = ArrayList<String>()

    /**
     * The same four fragment instances are used by the adapter, the listener setup and
     * updateOrderList.
     */
    private val orderAllFragment = OrderAllFragment.newInstance("ALL")

    private val orderToPayFragment = OrderAllFragment.newInstance("PAYING")

    private val orderToReceiveFragment = OrderAllFragment.newInstance("DELIVERING")

    private val orderFinishedFragment = OrderAllFragment.newInstance("DONE")
    /**
     * Set in onClickToPay and read in onActivityResult to decide where to go after a successful
     * payment; it stays null if no payment was started from this screen.
     */
    private var clickOrderSimpleBean: OrderSimpleBean? = null
    var toastFlag: Boolean = false

    override fun initView() {
        // Set first because the tracking calls, intents and dialogs below all use mContext.
        mContext = this@OrderListSlidingActivity
        val stringArray = resources.getStringArray(R.array.order_list_tab)
        mTitles.clear()
        mTitles.addAll(stringArray.asList())
        // Each registration here is matched by unregisterReceiver in onDestroy.
        registerBroadcastReceiver()
        // Each of the four fragments sends item clicks back through the OrderItemClickListener
        // overrides below.
        orderAllFragment.setOnOrderItemClickListener(this@OrderListSlidingActivity)
        orderToPayFragment.setOnOrderItemClickListener(this@OrderListSlidingActivity)
        orderToReceiveFragment.setOnOrderItemClickListener(this@OrderListSlidingActivity)
        orderFinishedFragment.setOnOrderItemClickListener(this@OrderListSlidingActivity)

        // Reports the page view with only its type; name and id are sent as empty strings.
        Sensor.upPData(
            mapOf(
                "current_page_type" to "订单列表页",
                "current_page_name" to "",
                "current_page_id" to ""
            )
        )

    }

    private fun registerBroadcastReceiver() {
        val filter = IntentFilter(Constant.BEAST_BROADCAST.UPDATE_ORDER_LIST)
        registerReceiver(broadcastReceiver, filter)
    }

    /**
     * The action is checked again, although the filter only lets that one action through; a match
     * reloads every tab.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == Constant.BEAST_BROADCAST.UPDATE_ORDER_LIST) {
                updateOrderList()
            }
        }
    }

    override fun initHeaderView() {
        val headerView = findViewById<BeastHeaderView>(R.id.header_view)
        headerView.setLeftDrawable(R.mipmap.ic_back)
        val img_left_menu = headerView.img_left_image
        img_left_menu.setOnClickListener {
            finish()
        }

        // Logs each tab switch with the new position as a string, so moving to the third tab sends
        // index "2".
        findViewById<ViewPager>(R.id.viewpager_order_list).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                val map = HashMap<String, String>()
                map["index"] = position.toString()
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_orderList_tab), map)
            }

        })

    }

    /**
     * On a deep-link launch whose user is not logged in, it stores this screen's link for
     * reopening after login, finishes, shows the login dialog and returns before any tab or
     * adapter is built.
     */
    override fun initData() {
        if (intent != null) {
            intent?.getBooleanExtra("is_deep_link_flag", false)?.let {
                if (it){
                    if (!PreferenceUtils.isLogined(mContext)) {
                        FileUtils.deeplink_after_login = "beastapp://order-list"
                        finish()
                        UIUtils.alertDialogLogin(this@OrderListSlidingActivity, false)
                        return
                    }
                }
            }
        }

        val tabLayout = findViewById<TabLayout>(R.id.sliding_tabs)
        tabLayout.addTab(tabLayout.newTab().setText(mTitles[0]))
        tabLayout.addTab(tabLayout.newTab().setText(mTitles[1]))
        tabLayout.addTab(tabLayout.newTab().setText(mTitles[2]))
        tabLayout.addTab(tabLayout.newTab().setText(mTitles[3]))
        // Selected and unselected text share one color, so only the black indicator marks the
        // current tab.
        tabLayout.setTabTextColors(Color.parseColor("#000000"), Color.parseColor("#000000"))
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#000000"))
        val viewpager_order_list = findViewById<ViewPager>(R.id.viewpager_order_list)
        // With four pages, a limit of 3 keeps every page's fragment alive whichever tab is
        // showing.
        viewpager_order_list.offscreenPageLimit = 3
        val myFragmentAdapter = MyFragmentAdapter(supportFragmentManager)
        myFragmentAdapter.addFragment(orderAllFragment, mTitles[0])
        myFragmentAdapter.addFragment(orderToPayFragment, mTitles[1])
        myFragmentAdapter.addFragment(orderToReceiveFragment, mTitles[2])
        myFragmentAdapter.addFragment(orderFinishedFragment, mTitles[3])
        viewpager_order_list.adapter = myFragmentAdapter
        // Links paging and tab selection so a swipe or a tab tap moves the other.
        tabLayout.setupWithViewPager(viewpager_order_list)
    }

    /**
     * 刷新订单列表
     */
    fun updateOrderList() {
        // Called from the broadcast receiver; all four tabs are asked to reload, not just the
        // visible one.
        orderAllFragment.getDataOrderList(0)
        orderToPayFragment.getDataOrderList(0)
        orderToReceiveFragment.getDataOrderList(0)
        orderFinishedFragment.getDataOrderList(0)
    }

    override fun onResume() {
        super.onResume()
        // Paired with the page-end and timer-pause calls in onPause, so each visible span is
        // tracked once.
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_orderList))
        BeastTrackUtils.onTimerResume(mContext)
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_orderList))
        // Sends the time elapsed since pageStartTime, which onResume set.
        Sensor.t(
            "ViewScreenTime",
            mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime))
        )
        BeastTrackUtils.onTimerPause(mContext)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration done in initView.
        unregisterReceiver(broadcastReceiver)
    }

    override fun refreshCartSize() {

    }

    /**
     * Opens the order detail screen, keyed by the order id under ORDER_CODE.
     */
    override fun onClickToDetail(orderSimpleBean: OrderSimpleBean) {
        val intent = Intent(mContext, OrderDetailSlidingActivity::class.java)
        intent.putExtra(Constant.ORDER_CODE, orderSimpleBean.id)
        mContext.startActivity(intent)
    }

    override fun onClickToPay(orderSimpleBean: OrderSimpleBean) {
        // Remembered so onActivityResult can read the order's type and redirect data when the
        // payment screen returns.
        clickOrderSimpleBean = orderSimpleBean
        val intent = Intent(mContext, ChoosePayWayActivity::class.java)
        intent.putExtra(Constant.ORDER_CODE, orderSimpleBean.id)
        // Scales the price by 100 into an Int extra, so a price of 12.5 is sent as 1250. Any
        // fraction left after scaling is rounded to the nearest whole cent.
        intent.putExtra(Constant.ORDER_PRICE, (orderSimpleBean.price * 100).roundToInt())
        // Passes the order's payment methods on so the payment screen can offer them.
        intent.putStringArrayListExtra(Constant.PAY_WAY_LIST, orderSimpleBean.payMethods)
        // Started for a result under REQUEST_TO_PAY, which onActivityResult checks; the custom
        // enter and exit animations follow the launch.
        startActivityForResult(intent, Constant.BEAST_REQUEST_CODE.REQUEST_TO_PAY)
        overridePendingTransition(R.anim.activity_login_entry_anim, R.anim.activity_login_close_anim)
    }

    override fun onClickToCheckOut(orderSimpleBean: OrderSimpleBean) {
        BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_cart))
        val shopChartIntent = Intent(mContext, ShopCartActivity::class.java)
        // The cart page address is the stored static address with the cart entry path appended.
        shopChartIntent.putExtra(Constant.WEBVIEW_URL, PreferenceUtils.getStaticAddress(mContext) + PreferenceUtils.get_ENTRY_CART(mContext))
        mContext.startActivity(shopChartIntent)
    }

    /**
     * Does nothing when the order has no groupon link; otherwise the link is handed to the
     * deep-link helper to open its screen.
     */
    override fun onClickToGroupon(orderSimpleBean: OrderSimpleBean) {
        val deeplinkStr = orderSimpleBean.grouponVO?.link
        if (deeplinkStr != null) {
            //深链进入相应页面
            BeastDeepLinkHelper.directToActivity(this, deeplinkStr)
        }
    }

    /**
     * Opens the comment list for the tapped order, keyed by its id.
     */
    override fun onClickToMyCommentList(orderSimpleBean: OrderSimpleBean) {
        val intent = Intent(mContext, MyOrderCommentListActivity::class.java)
        intent.putExtra(Constant.ORDER_CODE, orderSimpleBean.id)
        mContext.startActivity(intent)
    }

    /**
     * Product id, name, original price and discounted price all come from the order's first pack;
     * the product id falls back to an empty string when it is null or empty.
     */
    override fun onClickToPostComment(orderSimpleBean: OrderSimpleBean) {
        val intent = Intent(mContext, PostOrderCommentActivity::class.java)
        intent.putExtra(Constant.ORDER_CODE, orderSimpleBean.id)
        var productId = ""
        if (!orderSimpleBean.packs?.get(0)?.productId.isNullOrEmpty()) {
            productId = orderSimpleBean.packs?.get(0)?.productId!!
        }
        intent.putExtra("commodity_spu_id", productId)
        intent.putExtra("commodity_name", orderSimpleBean.packs?.get(0)?.spv?.name)
        intent.putExtra("commodity_price", orderSimpleBean.packs?.get(0)?.spv?.rawPrice)
        intent.putExtra("discount_price", orderSimpleBean.packs?.get(0)?.spv?.price)
        mContext.startActivity(intent)
    }

    /**
     * Opens the comment detail for the tapped order, keyed by its id.
     */
    override fun onClickToCommentDetail(orderSimpleBean: OrderSimpleBean) {
        val intent = Intent(mContext, OrderCommentDetailActivity::class.java)
        intent.putExtra(Constant.ORDER_CODE, orderSimpleBean.id)
        mContext.startActivity(intent)
    }

    /**
     * Opens ID-card upload in update mode, prefilled with the receiver name and ID number from the
     * order's identity; both extras are null when that identity is absent.
     */
    override fun onClickToUpdateIdCard(orderSimpleBean: OrderSimpleBean) {
        //需要上传海淘身份证
        val intent = Intent(mContext, UploadIDCardActivity::class.java)
        intent.putExtra("NEED_UPLOAD_ID_CARD", true)
        intent.putExtra("KEY_EXTRA_ADD_OR_UPDATE", "UPDATE")
        intent.putExtra(Constant.ORDER_CODE, orderSimpleBean.id)
        intent.putExtra(Constant.RECEIVER_NAME, orderSimpleBean.tsOrderIdentity?.name)
        intent.putExtra(Constant.KEY_EXTRA_ID_CARD, orderSimpleBean.tsOrderIdentity?.idNumber)
        startActivity(intent)

    }

    override fun initLayout(): Int {
        return R.layout.activity_order_list
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on a successful return from the payment screen that carries data; other
        // requests, cancelled results or a null intent are ignored.
        if (requestCode == Constant.BEAST_REQUEST_CODE.REQUEST_TO_PAY && resultCode == Activity.RESULT_OK && data != null) {
            val openOrderDetail = data.getBooleanExtra("KEY_OF_OPEN_ORDER_DEATIL", false)
            val orderId = data.getStringExtra(Constant.ORDER_CODE)
            // When the payment screen asks for it, the order detail opens and nothing below runs.
            if (openOrderDetail) {
                startActivity(
                    Intent(
                        mContext,
                        OrderDetailSlidingActivity::class.java
                    ).putExtra(Constant.ORDER_CODE, orderId)
                )
                return
            }
            val resultIntentStringExtraJSCallbackParam = data.getStringExtra("ResultIntentStringExtraJSCallbackParam")
            // The callback string is parsed as a JSON boolean, so "true" gives true; a false
            // result opens nothing.
            val payResult = GsonUtils.mGson.fromJson(resultIntentStringExtraJSCallbackParam, Boolean::class.java)
            println("onActivityResult payresult=list---$payResult")
            if (payResult) {
                // Group-buy orders go to their groupon link, or to the purchase-success screen
                // when the link is missing.
                if (clickOrderSimpleBean != null && clickOrderSimpleBean!!.orderType == Constant.ORDER_TYPE.ORDER_TYPE_GROUPON) {
                    val grouponLink = clickOrderSimpleBean!!.grouponVO?.link
                    if (grouponLink != null) {
                        BeastDeepLinkHelper.directToActivity(this, grouponLink)
                    } else {
                        val intent = Intent(mContext, BuySucceedSlidingActivity::class.java)
                        val bundle = Bundle()
                        bundle.putString(Constant.ORDER_CODE, orderId)
                        startActivity(intent.putExtras(bundle))
                    }
                } else if (clickOrderSimpleBean != null && clickOrderSimpleBean!!.redirect != null && clickOrderSimpleBean!!.redirect!!.paySuccess != null && clickOrderSimpleBean!!.redirect!!.paySuccess!!.isNotEmpty()) {
                    BeastDeepLinkHelper.directToActivity(this, clickOrderSimpleBean!!.redirect!!.paySuccess!!, object : BeastDeepLinkHelper.DirectActivityCallback {
                        // If the redirect cannot be opened, the purchase-success screen is shown
                        // instead, so the user still sees the result.
                        override fun onFailed() {
                            val intent = Intent(mContext, BuySucceedSlidingActivity::class.java)
                            val bundle = Bundle()
                            bundle.putString(Constant.ORDER_CODE, orderId)
                            startActivity(intent.putExtras(bundle))
                        }
                    })
                } else {
                    // Default after payment, and also the path when clickOrderSimpleBean is null:
                    // the success screen for the returned order id.
                    val intent = Intent(mContext, BuySucceedSlidingActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString(Constant.ORDER_CODE, orderId)
                    startActivity(intent.putExtras(bundle))
                }
            }
        }
    }
}
