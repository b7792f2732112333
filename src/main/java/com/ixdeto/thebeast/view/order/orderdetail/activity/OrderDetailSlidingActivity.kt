/*
 * Shows one order's detail screen, opened by order code or by a deep link, and routes the user on
 * to payment, comments, logistics, ID upload, invoices and recommended products. Each onResume
 * reads the order code from the intent and asks OrderDetailPresenter for the order. The presenter
 * answers through the OrderCallBack and ISuggestProduct methods here, and onGetOrderDetailSuccess
 * hands the bean to dealOrderBeanData, which rebuilds every section's visibility and content from
 * scratch. The last bean, the payment-method list and the recommend list are kept as fields so
 * later clicks and activity results can use them. The presenter's MediaPlayer, used for voice
 * cards, is paused in onPause and released in onDestroy.
 */
package com.ixdeto.thebeast.view.order.orderdetail.activity

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import com.airbnb.deeplinkdispatch.DeepLink
import com.gyf.barlibrary.ImmersionBar
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.Constant.BEAST_BROADCAST
import com.ixdeto.thebeast.Constant.BEAST_REQUEST_CODE
import com.ixdeto.thebeast.Constant.ORDER_STATE
import com.ixdeto.thebeast.MainApplication
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.model.bean.NewCardBean
import com.ixdeto.thebeast.model.bean.OrderDetailBean
import com.ixdeto.thebeast.model.bean.SortProductBean
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper
import com.ixdeto.thebeast.presenter.base.ISuggestProduct
import com.ixdeto.thebeast.presenter.order.orderdetail.OrderDetailPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.FontLoader
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.ListViewUtils
import com.ixdeto.thebeast.utils.OrderCountDown
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.PriceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.ShareUtils
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.utils.sobot.SobotHelper
import com.ixdeto.thebeast.view.order.comment.MyOrderCommentListActivity
import com.ixdeto.thebeast.view.order.comment.OrderCommentDetailActivity
import com.ixdeto.thebeast.view.order.comment.PostOrderCommentActivity
import com.ixdeto.thebeast.view.order.idcard.UploadIDCardActivity
import com.ixdeto.thebeast.view.order.orderdetail.adapter.FlowerWeeklyLogisticRecycleAdapter
import com.ixdeto.thebeast.view.order.orderdetail.adapter.OrderDetailPackageAdapter
import com.ixdeto.thebeast.view.order.orderdetail.adapter.OrderPackageLogisticsAdapter
import com.ixdeto.thebeast.view.order.orderdetail.adapter.OrderProductInfoAdapter
import com.ixdeto.thebeast.view.order.orderdetail.views.OrderDetailBottomView
import com.ixdeto.thebeast.view.order.orderdetail.views.OrderDetailInfoView
import com.ixdeto.thebeast.view.order.orderlist.adapter.OrderListContentAdapter
import com.ixdeto.thebeast.view.order.pay.BuySucceedSlidingActivity
import com.ixdeto.thebeast.view.order.pay.ChoosePayWayActivity
import com.ixdeto.thebeast.view.product.ProductDetailSlidingActivity
import com.ixdeto.thebeast.view.product.ShopCartActivity
import com.ixdeto.thebeast.view.product.views.RecommendProductRecyclerViewWithGridLayoutManager
import kotlinx.android.synthetic.main.activity_oeder_detail_with_much_packages.*
import kotlin.math.roundToInt

/**
 * DeepLinkDispatch puts the {orderId} path segment into the intent extras under "orderId" and sets
 * the "is_deep_link_flag" extra, which onResume checks to decide which extra holds the order code.
 */
@DeepLink("beastapp://order/{orderId}")
class OrderDetailSlidingActivity : BaseSlidingActivity(), ISuggestProduct, OrderDetailPresenter.OrderCallBack {
    /**
     * Created in initData and never reset, so every later lifecycle method and callback
     * dereferences it with !! and relies on initData having run first.
     */
    private var mPresenter: OrderDetailPresenter? = null

    /**
     * Filled in onResume from either the deep link's "orderId" extra or Constant.ORDER_CODE.
     * Navigation intents, refetches and tracking all use this value.
     */
    internal var order_code: String? = null
    /**
     * Holds the most recent bean from onGetOrderDetailSuccess. The bottom-bar callbacks and the
     * pay result read it, so before the first load they see null and take their fallback paths.
     */
    private var tempOrderDetailBean: OrderDetailBean? = null
    /**
     * At most one countdown is kept: dealOrderBeanData cancels the old one before creating a new
     * one, and onPause and onCancelOrderSuccess cancel it as well.
     */
    private var timeDowner: OrderCountDown? = null
    /**
     * Set only when the loaded order has a furniture section. The agreement span's click handler
     * reads it lazily, so the link it opens always matches the latest load.
     */
    private var furnitureClauseLink: String? = null
    // Recommended products. Positions in this list are what the recommend click listener
    // receives.
    private val mList = ArrayList<SortProductBean.Item>()
    /**
     * Cleared and refilled on every order load, then passed unchanged to the payment screen as
     * Constant.PAY_WAY_LIST.
     */
    private var methodsList = ArrayList<String>()

    override fun initLayout(): Int {
        return R.layout.activity_oeder_detail_with_much_packages
    }

    /**
     * Wires scroll-driven header fading and builds the clickable furniture-agreement text. Neither
     * part depends on order data.
     */
    override fun initView() {
        mContext = this
        // The voice-card button starts disabled. Only the media player's prepared or seek-complete
        // listeners, set in initData, turn it back on.
        order_detail_infoview.setOrderCardImageCanClick(false)
        scrollview_order_detail.scrollTo(0, 0)
        (scrollview_order_detail as NestedScrollView).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            val screenFirstEnd = order_state_infoview.height + header_view.height
            // Equal to screenFirstEnd, so the middle band begins one pixel after the first band
            // ends.
            val screenSecondEnd = order_state_infoview.height + header_view.height
            val screenThirdEnd = order_state_infoview.height + header_view.height + header_view2.height
            // Two bands plus a rest: up to the state view plus header_view height, header_view2 is
            // fully transparent. In the next band, of header_view2's height, its background alpha
            // follows (scrollY − that band's start) / header_view2 height × 255. Past that band it
            // is opaque, shows the title and switches the status bar to dark text.
            if (scrollY >= 0 && scrollY <= screenFirstEnd) {
                ImmersionBar.with(this).statusBarDarkFont(false).init()
                header_view2.setMiddleText("")
                header_view2.alpha = 0f
                header_view2.relativeLayout_header.background.alpha = 0
            } else if (scrollY >= screenSecondEnd + 1
                    && scrollY <= screenThirdEnd) {
                ImmersionBar.with(this).statusBarDarkFont(false).init()
                header_view2.setMiddleText("")
                header_view2.alpha = 1f
                // The alpha is the distance past the band start as a fraction of header_view2's
                // height, scaled to 0–255 and truncated. For example, with a state view of 300,
                // header_view of 100 and header_view2 of 200, the band runs from 401 to 600, and
                // scrollY 500 gives 100 / 200 × 255 = 127.5, which becomes 127.
                header_view2.relativeLayout_header.background.alpha = Math.abs(scrollY - (screenSecondEnd)).toFloat().div(header_view2.height).times(255).toInt()
            } else {
                ImmersionBar.with(this).statusBarDarkFont(true).init()
                header_view2.alpha = 1f
                header_view2.setMiddleText("订单详情")
                header_view2.relativeLayout_header.background.alpha = 255
            }
        })

        // Both spans cover the string from character index 7 to its end. The string resource must
        // be longer than 7 characters, or setSpan throws.
        val spannableString = SpannableString(getString(R.string.string_agree_big_furniture_agreement))
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Nothing happens while no order with a furniture clause has loaded. Links that do
                // not start with Constant.BEAST_APP are also ignored.
                if (furnitureClauseLink.isNullOrEmpty()) return
                if (furnitureClauseLink!!.startsWith(Constant.BEAST_APP)) {
                    //deeplink
                    BeastDeepLinkHelper.directToActivity(this@OrderDetailSlidingActivity, furnitureClauseLink!!)
                }
            }

            // Keeps the colours from the parent span but forces an underline, so the link stays
            // recognisable under the black foreground span applied next.
            override fun updateDrawState(paint: TextPaint) {
                super.updateDrawState(paint)
                paint.isUnderlineText = true
            }
        }, 7, spannableString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        // Added after the ClickableSpan over the same range, so the text shows in black rather
        // than in the span's default link colour.
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#000000")), 7, spannableString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        tv_agree_big_furniture_agreement.text = spannableString
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
        tv_agree_big_furniture_agreement.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * header_view is the always-visible black header. header_view2 is the overlay that the scroll
     * listener fades in. Both get the status-bar height as padding, and both back buttons close
     * the screen.
     */
    override fun initHeaderView() {
        header_view.setMaterialDesignLayout(ImmersionBar.getStatusBarHeight(this))
        header_view.setHeaderViewBackGroundColor("#000000")
        header_view.setLeftDrawable(R.drawable.icon_back_white)
        header_view.img_left_image.setOnClickListener {
            finish()
        }
        header_view2.setMaterialDesignLayout(ImmersionBar.getStatusBarHeight(this))
        header_view2.img_left_image.setOnClickListener {
            finish()
        }
    }


    /**
     * Creates the presenter and registers every click handler. None of these handlers fetches
     * anything itself; loading starts in onResume.
     */
    override fun initData() {
        mPresenter = OrderDetailPresenter(this, this, this)
        // The listeners keep the voice-card button usable only when the player is in a playable
        // state. It becomes clickable on prepare or after a seek, and its icon goes back to
        // "start" on completion.
        mPresenter!!.mediaPlayer.apply {
            setOnPreparedListener {
                order_detail_infoview.setOrderCardImageCanClick(true)
            }
            setOnSeekCompleteListener {
                order_detail_infoview.setOrderCardImageCanClick(true)
            }
            setOnCompletionListener {
                order_detail_infoview.setOrderCardImage(R.drawable.icon_order_detail_voice_start)
            }
            // Returning false means MediaPlayer will also call the completion listener, so after
            // an error the icon is reset to "start" as well as the button being disabled.
            setOnErrorListener { mp, what, extra ->
                ToastUtils.show("error$what=$extra")
                order_detail_infoview.setOrderCardImageCanClick(false)
                false
            }
        }

        // Each bottom-bar button maps to one of these callbacks. The ones that need order data
        // read tempOrderDetailBean, which is null until the first load.
        order_detail_bottom_view.setOrderDetailBottomViewClickCallBack(object : OrderDetailBottomView.OrderDetailBottomViewClickCallBack {
            override fun onGoToCommentAndEarnPoint() {
                // Nothing opens before the order and its shareOrder block have loaded, but the
                // tracking event below is still sent.
                if (tempOrderDetailBean != null && tempOrderDetailBean!!.shareOrder != null) {
                    // A total of exactly 1 opens the posting screen directly, pre-filled from the
                    // first pack of the first package. Any other total opens the comment list.
                    // Missing values fall back to "" or 0f, so a partial bean never throws here.
                    if (tempOrderDetailBean!!.shareOrder!!.total == 1) {
                        val intent = Intent(mContext, PostOrderCommentActivity::class.java)
                        intent.putExtra(Constant.ORDER_CODE, order_code)
                        intent.putExtra("commodity_spu_id", tempOrderDetailBean?.packages?.get(0)?.packs?.get(0)?.productId
                                ?: "")
                        intent.putExtra("commodity_name", tempOrderDetailBean!!.packages?.get(0)?.packs?.get(0)?.spv?.name
                                ?: "")
                        intent.putExtra("commodity_price", tempOrderDetailBean?.packages?.get(0)?.packs?.get(0)?.spv?.rawPrice
                                ?: 0f)
                        intent.putExtra("discount_price", tempOrderDetailBean?.packages?.get(0)?.packs?.get(0)?.spv?.price
                                ?: 0f)
                        startActivity(intent)
                    } else {
                        // Receives the same first-product extras as the single-comment branch,
                        // even though the list covers several items.
                        val intent = Intent(mContext, MyOrderCommentListActivity::class.java)
                        intent.putExtra(Constant.ORDER_CODE, order_code)
                        intent.putExtra("commodity_spu_id", tempOrderDetailBean?.packages?.get(0)?.packs?.get(0)?.productId
                                ?: "")
                        intent.putExtra("commodity_name", tempOrderDetailBean!!.packages?.get(0)?.packs?.get(0)?.spv?.name
                                ?: "")
                        intent.putExtra("commodity_price", tempOrderDetailBean?.packages?.get(0)?.packs?.get(0)?.spv?.rawPrice
                                ?: 0f)
                        intent.putExtra("discount_price", tempOrderDetailBean?.packages?.get(0)?.packs?.get(0)?.spv?.price
                                ?: 0f)
                        startActivity(intent)
                    }
                }
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_to_order_evaluate_order_detail))
            }

            // Mirrors onGoToCommentAndEarnPoint: a total of 1 opens the single comment's detail,
            // any other total opens the list, and only the order code is passed.
            override fun onGoToMyComment() {
                if (tempOrderDetailBean != null && tempOrderDetailBean!!.shareOrder != null) {
                    if (tempOrderDetailBean!!.shareOrder!!.total == 1) {
                        val intent = Intent(mContext, OrderCommentDetailActivity::class.java)
                        intent.putExtra(Constant.ORDER_CODE, order_code)
                        startActivity(intent)
                    } else {
                        val intent = Intent(mContext, MyOrderCommentListActivity::class.java)
                        intent.putExtra(Constant.ORDER_CODE, order_code)
                        startActivity(intent)
                    }
                }
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_to_order_evaluate_order_detail))
            }

            override fun onGoToBeastService() {
                SobotHelper.startService(mContext as Activity, "")
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_order_detail_customerService))
            }

            // The presenter's type_cancel_delete is set before the dialog is built, so it is
            // already in place when the dialog runs. onCancelOrConfirmOrder does the same with
            // "CANCEL".
            override fun onDeleteOrder() {
                mPresenter!!.type_cancel_delete = "DELETE"
                mPresenter!!.createDeleteDialog()
            }

            // The order code is tracked with the cancel event. An empty string is sent when no
            // code is known.
            override fun onCancelOrConfirmOrder() {
                mPresenter!!.type_cancel_delete = "CANCEL"
                val map = HashMap<String, String>()
                map["orderCode"] = order_code ?: ""
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_order_detail_cancel), map)
                mPresenter!!.createCancelReasonDialog()
            }

            // Opens the payment screen for a result. The price extra is added only once a bean has
            // loaded, while the order code and the methods list are always added.
            override fun onGoToPay() {
                val intent = Intent(mContext, ChoosePayWayActivity::class.java)
                intent.putExtra(Constant.ORDER_CODE, order_code)
                if (tempOrderDetailBean != null)
                    // The price is passed as an integer count of hundredths, rounded: 12.5
                    // becomes 1250.
                    intent.putExtra(Constant.ORDER_PRICE, (tempOrderDetailBean!!.price * 100).roundToInt())
                intent.putStringArrayListExtra(Constant.PAY_WAY_LIST, methodsList)
                intent.putExtra("isFromOrderDetail", true)
                // REQUEST_TO_PAY is matched in onActivityResult, which decides where to go after a
                // successful payment.
                startActivityForResult(intent, BEAST_REQUEST_CODE.REQUEST_TO_PAY)
                mContext.overridePendingTransition(R.anim.activity_login_entry_anim, R.anim.activity_login_close_anim)
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_order_detail_pay))
            }

            override fun onGoToCheckOut() {
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_cart))
                val intent = Intent(mContext, ShopCartActivity::class.java)
                // The cart URL is the stored static address with the cart entry path appended by
                // plain string concatenation.
                intent.putExtra(Constant.WEBVIEW_URL, PreferenceUtils.getStaticAddress(mContext) + PreferenceUtils.get_ENTRY_CART(mContext))
                mContext.startActivity(intent)
            }

            override fun onGoToInvoice() {
                //进入发票页面
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_order_detail_invoice))
                // The loaded order's id is interpolated into the deep link's orderCode query
                // parameter.
                val invoiceUrl = "beastapp://entry?name=receipt&orderCode=${tempOrderDetailBean?.id}"
                BeastDeepLinkHelper.directToActivity(this@OrderDetailSlidingActivity, invoiceUrl)
            }

        })
        // The recommend view reports only a position, so this listener looks the item up in mList,
        // the same list that onGetSuggestProductSuccess last gave the view.
        listViewRecommend.setRecommendItemClickListener(object : RecommendProductRecyclerViewWithGridLayoutManager.RecommendItemClickListener {
            override fun onRecommendItemClick(position: Int) {
                // Out-of-range positions and items without an id are ignored. The tracked
                // position_number is 1-based, so position 0 is sent as 1.
                if (mList.size <= position) {
                    return
                }
                val productId = mList[position].id
                if (productId.isNullOrEmpty()) return
                var map = HashMap<String, String>()
                map.clear()
                map[UIUtils.getString(R.string.event_pay_success_index)] = position.toString()
                BeastTrackUtils.onEvent(UIUtils.getContext(), UIUtils.getString(R.string.event_click_result_suggest), map)

                Sensor.t("CommodityClick", mapOf("position_number" to (position + 1),
                        "commodity_spu_id" to (mList[position].id ?: ""),
                        "commodity_name" to (mList[position].name ?: ""),
                        "hot_label" to (mList[position].labels ?: ""),
                        "original_price" to mList[position].rawPrice,
                        "discount_price" to mList[position].price,
                        "commodity_need_point" to 0))
                val intent = Intent(mContext, ProductDetailSlidingActivity::class.java)
                val bundle = Bundle()
                bundle.putString(Constant.PRODUCT_ID, productId)
                bundle.putString(Constant.PRODUCT_CHANNEL, "")
                bundle.putBoolean(Constant.PRODUCT_SCAN, false)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        })
    }

    override fun onGotSuggestProduct() {
    }

    override fun refreshCartSize() {
    }

    /**
     * Runs on every return to the screen, so the order is refetched each time, for example after
     * coming back from payment, comments or ID upload.
     */
    override fun onResume() {
        super.onResume()
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(false).init()
        // Deep-link launches need a login. Without one, the order code is saved in
        // FileUtils.mBundle together with a marker for the order-detail page, this screen finishes
        // and the login dialog is shown, so nothing is fetched.
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            if (!PreferenceUtils.isLogined(mContext)) {
                FileUtils.deeplink_after_login = Constant.DEEPLINK_AFTER_LOGIN.DEEPLINK_ORDER_DETAIL
                val mBundle = FileUtils.mBundle
                // The code is read before it is stored in the bundle, so the bundle receives the
                // deep link's order id, not an older value.
                if (intent.extras != null) order_code = intent.extras!!.getString("orderId")
                mBundle.putString(Constant.DEEPLINK_BUNDLE_KEY.DEEPLINK_ORDER_CODE, order_code)
                finish()
                UIUtils.alertDialogLogin(this, false)
                return
            } else {
                if (intent.extras != null) order_code = intent.extras!!.getString("orderId")
            }
        } else {
            // Normal launches read Constant.ORDER_CODE with "" as the default. Without extras, the
            // previous order_code is kept.
            intent.extras?.let { order_code = it.getString(Constant.ORDER_CODE, "") }
        }
        // With no code, the fetch, page tracking and pageStartTime update are all skipped.
        if (order_code.isNullOrEmpty()) return
        mPresenter!!.getDataOrderDetail(order_code!!)
        MainApplication.mainHandler?.postDelayed(DismissProgressRunnable, 1500)
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_orderDetail))
        Sensor.upPData(mapOf("current_page_type" to "订单详情页",
                "current_page_name" to "",
                "current_page_id" to (order_code ?: "")))
        //停留时长
        BeastTrackUtils.onTimerResume(mContext)
        // Paired with onPause, which reports the time since this stamp as the view duration.
        pageStartTime = TimeUtils.getTimeMillis()
    }

    /**
     * Declared after onResume but still initialised as an ordinary property. It stays 0 until the
     * first onResume that has an order code.
     */
    private var pageStartTime = 0L

    /**
     * Undoes what onResume and dealOrderBeanData started: the countdown, voice playback, page
     * tracking and the immersion bar. onResume re-initialises the bar and refetches the order,
     * which recreates the countdown.
     */
    override fun onPause() {
        super.onPause()
        if (timeDowner != null) {
            timeDowner!!.cancel()
        }
        // Playback is reset to the start rather than just paused, so coming back never resumes a
        // voice card halfway through.
        if (mPresenter!!.mediaPlayer.isPlaying) {
            mPresenter!!.mediaPlayer.pause()
            mPresenter!!.mediaPlayer.seekTo(0)
        }
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_orderDetail))
        Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
        //统计页面停留时长
        BeastTrackUtils.onTimerPause(mContext)
        // The immersion bar for this activity is torn down here and rebuilt in onResume, which
        // calls ImmersionBar.with(this) again.
        ImmersionBar.with(this).destroy()
    }

    /**
     * Gives the recommend view the current mList again when the activity comes back from being
     * stopped.
     */
    override fun onRestart() {
        super.onRestart()
        listViewRecommend?.setRecommendData(mList)
    }

    /**
     * The presenter owns the player, and this activity ends its life. After release() the player
     * must not be used again.
     */
    override fun onDestroy() {
        super.onDestroy()
        val player = mPresenter!!.mediaPlayer
        if (player.isPlaying) {
            player.stop()
        }
        player.release()
    }

    /**
     * Handles two request codes: REQUEST_TO_PAY from onGoToPay and REQUEST_UPDATE_IDCARD from the
     * ID-upload click. Results that are not RESULT_OK are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            BEAST_REQUEST_CODE.REQUEST_TO_PAY -> {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        val result = data.getStringExtra("ResultIntentStringExtraJSCallbackParam")
                        // The payment screen returns its result as a JSON string, parsed here as a
                        // Boolean. Only a true result leads anywhere.
                        val payResult = GsonUtils.mGson.fromJson(result, Boolean::class.java)
                        println("onActivityResult payresult=detail---$payResult")
                        if (payResult) {
                            // Success routing, in order: a groupon order opens its groupon link,
                            // or the success screen if there is no link. Otherwise a non-empty
                            // redirect.paySuccess opens that link, falling back to the success
                            // screen if the deep link fails. Every other order opens the success
                            // screen.
                            if (tempOrderDetailBean != null && tempOrderDetailBean!!.orderType == Constant.ORDER_TYPE.ORDER_TYPE_GROUPON) {
                                //拼团订单的话
                                val link = tempOrderDetailBean?.grouponVO?.link
                                if (link != null) {
                                    BeastDeepLinkHelper.directToActivity(this, link)
                                } else {
                                    val intent = Intent(mContext, BuySucceedSlidingActivity::class.java)
                                    val bundle = Bundle()
                                    bundle.putString(Constant.ORDER_CODE, order_code)
                                    intent.putExtras(bundle)
                                    startActivity(intent)
                                }
                            } else if (tempOrderDetailBean != null && tempOrderDetailBean?.redirect != null && !tempOrderDetailBean?.redirect?.paySuccess.isNullOrEmpty()) {
                                BeastDeepLinkHelper.directToActivity(this, tempOrderDetailBean!!.redirect!!.paySuccess!!, object : BeastDeepLinkHelper.DirectActivityCallback {
                                    override fun onFailed() {
                                        val intent = Intent(mContext, BuySucceedSlidingActivity::class.java)
                                        val bundle = Bundle()
                                        bundle.putString(Constant.ORDER_CODE, order_code)
                                        intent.putExtras(bundle)
                                        startActivity(intent)
                                    }
                                })
                            } else {
                                val intent = Intent(mContext, BuySucceedSlidingActivity::class.java)
                                val bundle = Bundle()
                                bundle.putString(Constant.ORDER_CODE, order_code)
                                intent.putExtras(bundle)
                                startActivity(intent)
                            }
                        }
                    }
                }
            }
            // After a successful re-upload the order is fetched again so the verification status
            // refreshes.
            REQUEST_UPDATE_IDCARD -> {
                if (resultCode == RESULT_OK) {
                    mPresenter!!.getDataOrderDetail(order_code!!)
                }
            }
        }
    }

    /**
     * Rebuilds the whole screen from one order bean. It first picks one of three layouts by
     * package count and order type, then fills state, countdown, bottom buttons, address, ID
     * check, info, price lines, payment methods, furniture, comment, deposit and invoice sections.
     * Because later sections can hide views that earlier ones showed, the order of these blocks
     * matters. An order with null packages returns at once and leaves the previous layout as it
     * was.
     */
    private fun dealOrderBeanData(orderDetailBean: OrderDetailBean) {
        if (orderDetailBean.packages == null) {
            return
        }
        // Branch one: exactly one package. Branch two: any other count for a monthly-flower order.
        // Branch three: everything else, with per-package lists.
        if (orderDetailBean.packages!!.size == 1) {//一个包裹
            order_onepackage_logistic_infoview.show()
            layout_logistics_info_much_packages.visibility = View.GONE
            layout_order_content_one_package.visibility = View.VISIBLE
            layout_order_content_much_package.visibility = View.GONE
            layout_top_listview_product_info.visibility = View.GONE
            // A one-package flower order swaps the single logistics view for the horizontal
            // weekly-delivery list.
            if (orderDetailBean.orderType.equals(Constant.ORDER_TYPE.ORDER_TYPE_MONTHLY_FLOWER, ignoreCase = true)) {//鲜花的只有一个包裹
                order_onepackage_logistic_infoview.hide()

                layout_info_of_logistics_flower_weekly_deliver.visibility = View.VISIBLE
                listview_logistics_info_flower_weekly_deliver.layoutManager = LinearLayoutManager(mContext).apply {
                    orientation = LinearLayoutManager.HORIZONTAL
                }
                listview_logistics_info_flower_weekly_deliver.adapter = FlowerWeeklyLogisticRecycleAdapter(mContext, order_code!!, orderDetailBean.packages!!)
            } else {
                order_onepackage_logistic_infoview.show()
                layout_info_of_logistics_flower_weekly_deliver.visibility = View.GONE
                // Logistics take precedence over state. With logistics, the company, time and
                // description are shown, and the row becomes clickable only if the package has
                // tracking items. Without logistics but with a state, only the state description
                // is shown, in orange. With neither, the row is hidden.
                if (orderDetailBean.packages!![0].logistics != null) {
                    val logisticsBean = orderDetailBean.packages!![0].logistics ?: return
                    order_onepackage_logistic_infoview.show()
                    if (orderDetailBean.packages!![0].tsLogisticsDetailVO?.items?.isNotEmpty() == true) {
                        order_onepackage_logistic_infoview.setCanClick(true)
                        order_onepackage_logistic_infoview.showImageGoToDetail()
                        order_onepackage_logistic_infoview.setOnClickListener(LogisticsClickListener(logisticsBean, this@OrderDetailSlidingActivity, orderDetailBean))
                    } else {
                        order_onepackage_logistic_infoview.setCanClick(false)
                        order_onepackage_logistic_infoview.hideImageGoToDetail()
                    }
                    if (logisticsBean.companyName.isNullOrEmpty())
                        order_onepackage_logistic_infoview.hideCompanyName()
                    else
                        order_onepackage_logistic_infoview.setCompanyName(logisticsBean.companyName)

                    if (logisticsBean.dateTime.isNullOrEmpty())
                        order_onepackage_logistic_infoview.hideStateTime()
                    else
                        order_onepackage_logistic_infoview.setStateTime(logisticsBean.dateTime)
                    order_onepackage_logistic_infoview.setStateDesc(logisticsBean.desc)

                } else if (orderDetailBean.packages!![0].state != null) {
                    order_onepackage_logistic_infoview.hideCompanyName()
                    order_onepackage_logistic_infoview.hideStateTime()
                    order_onepackage_logistic_infoview.hideImageGoToDetail()
                    val stateBean = orderDetailBean.packages!![0].state
                    order_onepackage_logistic_infoview.setStateDesc(stateBean!!.desc)

                    order_onepackage_logistic_infoview.setStateDescTextColor("#E19448")
                } else {
                    order_onepackage_logistic_infoview.hide()
                }
            }

            // Shows the packs of the first (only) package. No adapter is set when the order id or
            // the packs are missing.
            listview_order_content_one_package.apply {
                ListViewUtils.setListViewHeightBasedOnChildren(this)
                isFocusable = false
                dividerHeight = 0

                if (orderDetailBean.id != null && orderDetailBean.packages!![0].packs != null) {
                    adapter = OrderListContentAdapter(mContext, orderDetailBean.id!!, orderDetailBean.packages!![0].packs!!, Constant.FROM_ORDER_DETAIL)
                }
            }

            // A requested delivery date takes precedence over an expected shipping date. The
            // delivery time window is appended after a space only when it is present, and the line
            // is hidden if neither date exists.
            if (!orderDetailBean.packages!![0].receiveDate.isNullOrEmpty()) {
                //指定送达日期
                tv_receive_time.text = "指定送达日期: ${orderDetailBean.packages!![0].receiveDate} ${if (orderDetailBean.packages!![0].limitDeliveryTime.isNullOrEmpty()) "" else orderDetailBean.packages!![0].limitDeliveryTime}"
                tv_receive_time.visibility = View.VISIBLE
            } else if (!orderDetailBean.packages!![0].sendDate.isNullOrEmpty()) {
                //预计发货日期
                tv_receive_time.text = "预计发货日期: ${orderDetailBean.packages!![0].sendDate}"
                tv_receive_time.visibility = View.VISIBLE
            } else tv_receive_time.visibility = View.GONE
        } else if (orderDetailBean.orderType.equals(Constant.ORDER_TYPE.ORDER_TYPE_MONTHLY_FLOWER, ignoreCase = true)) {//用户鲜花订单（俩个以上包裹）
            // Flower orders with several packages list all packages in the weekly strip but show
            // the product rows of the first package only.
            order_onepackage_logistic_infoview.hide()
            layout_order_content_one_package.visibility = View.VISIBLE
            layout_order_content_much_package.visibility = View.GONE
            layout_top_listview_product_info.visibility = View.GONE
            layout_logistics_info_much_packages.visibility = View.GONE
            layout_info_of_logistics_flower_weekly_deliver.visibility = View.VISIBLE
            listview_logistics_info_flower_weekly_deliver.layoutManager = LinearLayoutManager(mContext).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
            listview_logistics_info_flower_weekly_deliver.adapter = FlowerWeeklyLogisticRecycleAdapter(mContext, order_code!!, orderDetailBean.packages!!)

            //定位高亮下标，更新listview
            var position = 0
            // Finds the first package marked highlight. If none is marked, position stays 0.
            for (i in 0..orderDetailBean.packages!!.size - 1) {
                if (orderDetailBean.packages!![i].highlight) {
                    position = i
                    break
                }
            }
            listview_order_content_one_package.apply {
                ListViewUtils.setListViewHeightBasedOnChildren(this)
                isFocusable = false
                dividerHeight = 0

                if (orderDetailBean.id != null && orderDetailBean.packages!![0].packs != null) {
                    adapter = OrderListContentAdapter(mContext, orderDetailBean.id!!, orderDetailBean.packages!![0].packs!!, Constant.FROM_ORDER_DETAIL)
                }
            }

            // The scroll target is clamped to size − 3 and applied only when there are more than 4
            // packages and the clamped value is above 1. For example, 8 packages with index 6
            // highlighted give min(6, 5) = 5 and a scroll to item 7, while a highlight at index 1
            // does not scroll.
            var finalPosition = position
            if (finalPosition > orderDetailBean.packages!!.size - 3) {
                finalPosition = orderDetailBean.packages!!.size - 3
            }
            // The scroll is posted 500 ms later, presumably so the new adapter's items are laid
            // out before scrollToPosition runs.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    if (orderDetailBean.packages!!.size > 4 && finalPosition > 1) {
                        listview_logistics_info_flower_weekly_deliver.scrollToPosition(finalPosition + 2)
                    }
                }
            }, 500)
        } else {
            // Multi-package orders show a per-package product list and, if any package has
            // logistics, a per-package logistics list.
            order_onepackage_logistic_infoview.hide()
            layout_order_content_one_package.visibility = View.GONE
            layout_order_content_much_package.visibility = View.VISIBLE
            layout_top_listview_product_info.visibility = View.GONE
            layout_logistics_info_much_packages.visibility = View.VISIBLE
            layout_info_of_logistics_flower_weekly_deliver.visibility = View.GONE
            if (orderDetailBean.state != null) {
                if (orderDetailBean.state!!.type != ORDER_STATE.ORDER_STATE_PAYING) {
                    if (orderDetailBean.state!!.type == ORDER_STATE.ORDER_STATE_CANCELLED) {
                        layout_logistics_info_much_packages.visibility = View.GONE
                    }
                } else {
                    layout_logistics_info_much_packages.visibility = View.GONE
                }
            }
            // One package with non-null logistics is enough to show the logistics list, and that
            // check alone sets the section's final visibility here.
            var hasLogistics = false
            if (orderDetailBean.packages != null && orderDetailBean.packages!!.size > 0) {
                val size = orderDetailBean.packages!!.size
                for (i in 0..size - 1) {
                    if (orderDetailBean.packages!![i].logistics != null) {
                        hasLogistics = true
                    }
                }
            }
            if (hasLogistics) {
                layout_logistics_info_much_packages.visibility = View.VISIBLE
                listview_logistics_info.apply {
                    isFocusable = false
                    ListViewUtils.setListViewHeightBasedOnChildren(this)
                    dividerHeight = 0
                    adapter = OrderPackageLogisticsAdapter(mContext, order_code!!, orderDetailBean.packages!!)
                }
            } else {
                layout_logistics_info_much_packages.visibility = View.GONE
            }
            // The package adapter is set only when the order id is present. Without it, the list
            // keeps whatever adapter it had before.
            listview_order_content_much_package.apply {
                ListViewUtils.setListViewHeightBasedOnChildren(this)
                isFocusable = false
                dividerHeight = 0

                if (orderDetailBean.id != null) {
                    adapter = OrderDetailPackageAdapter(mContext, orderDetailBean.id!!, orderDetailBean.packages!!)
                }
            }
        }

        // Everything about state, countdown and the bottom buttons depends on state.type being
        // present. Without it, those views keep their previous setup.
        if (orderDetailBean.state != null && orderDetailBean.state!!.type != null)
            with(order_state_infoview) {
                setOrderState(orderDetailBean.state!!.name)
                if (orderDetailBean.grouponVO != null) {
                    // The groupon entry is active only when the order is not awaiting payment and
                    // the groupon state is not "notgroup". Its click opens the groupon link when
                    // one exists.
                    val isGroupon = orderDetailBean.grouponVO != null && orderDetailBean.state!!.type != ORDER_STATE.ORDER_STATE_PAYING && orderDetailBean.grouponVO!!.state != "notgroup"
                    setIsGroupon(isGroupon, orderDetailBean.grouponVO?.link, View.OnClickListener {
                        if (orderDetailBean.grouponVO != null) {
                            val link = orderDetailBean.grouponVO?.link
                            if (link != null) {
                                BeastDeepLinkHelper.directToActivity(this@OrderDetailSlidingActivity, link)
                            }
                        }
                    })
                }
                // A groupon order under hold review counts down to the group's expiry instead. The
                // bean's payExpireTime is overwritten with groupExpireTime, and that bean is also
                // tempOrderDetailBean.
                if (orderDetailBean.grouponVO != null && (orderDetailBean.state!!.type == ORDER_STATE.ORDER_STATE_HOLD_REVIEW || orderDetailBean.state!!.type == ORDER_STATE.ORDER_STATE_PAYING)) {
                    if (orderDetailBean.state!!.type == ORDER_STATE.ORDER_STATE_HOLD_REVIEW) {
                        orderDetailBean.payExpireTime = orderDetailBean.grouponVO!!.groupExpireTime
                    }
                    // A zero expiry means there is no deadline, so the static state description is
                    // shown instead of a countdown.
                    if (orderDetailBean.payExpireTime != 0L) {
                        timeDowner?.cancel()
                        timeDowner = OrderCountDown(mContext, tv_order_state_describe!!, orderDetailBean, 1 * 1000, orderDetailBean.state!!.desc, order_detail_bottom_view.tv_go_to_pay!!)
                        timeDowner!!.start()
                    } else {
                        setOrderStateDescribe(orderDetailBean.state!!.desc)
                    }
                } else if (orderDetailBean.state!!.type == ORDER_STATE.ORDER_STATE_PAYING) {
                    if (orderDetailBean.payExpireTime != 0L) {
                        timeDowner?.cancel()
                        timeDowner = OrderCountDown(mContext, tv_order_state_describe!!, orderDetailBean, 1 * 1000, orderDetailBean.state!!.desc, order_detail_bottom_view.tv_go_to_pay!!)
                        timeDowner!!.start()
                    } else {
                        setOrderStateDescribe(orderDetailBean.state!!.desc)
                    }
                } else
                    setOrderStateDescribe(orderDetailBean.state!!.desc)

                // Orders awaiting payment get the pay button with the price. All other orders get
                // delete and no pay button, plus a share-order fetch unless the order is DEPOSIT,
                // FINAL or cancelled. In those cases the red-packet image is hidden.
                if (orderDetailBean.state!!.type == ORDER_STATE.ORDER_STATE_PAYING) {
                    order_detail_bottom_view.apply {
                        hideDeleteOrder()
                        hideShouldPay()
                        showGoToPay()
                        setShowPayText(applicationContext, orderDetailBean.price)
                    }
                } else {
                    order_detail_bottom_view.apply {
                        showDeleteOrder()
                        hideGoToPay()
                        hideShouldPay()
                        if (!((orderDetailBean.orderType == "DEPOSIT" || orderDetailBean.orderType == "FINAL"
                                        || orderDetailBean.state!!.type == ORDER_STATE.ORDER_STATE_CANCELLED) || orderDetailBean.state!!.type == ORDER_STATE.ORDER_STATE_PAYING)) {
                            mPresenter!!.getDataShareOrder(order_code!!)
                        } else {//否则隐藏img
                            img_red_package.visibility = View.GONE
                        }
                        // Runs after showDeleteOrder above, so orders under hold review end up
                        // without a delete button.
                        if (orderDetailBean.state!!.type == ORDER_STATE.ORDER_STATE_HOLD_REVIEW) {
                            hideDeleteOrder()
                        }
                    }
                }
                // The cancel button follows only the bean's cancelable flag, whatever the state.
                order_detail_bottom_view.apply {
                    if (orderDetailBean.cancelable) {
                        showCancelOrder()
                    } else {
                        hideCancelOrder()
                    }
                }
            }

        //收货人信息
        if (orderDetailBean.address != null) {
            order_receive_infoview.apply {
                show()
                setReceiverName(orderDetailBean.address!!.receiverName)
                setReceiverTelephone(orderDetailBean.address!!.receiverPhone)
                // The district name is prepended when present, and every "-" in the combined text
                // becomes a space. For example, "A-B" plus "Road 1" is shown as "A B Road 1".
                if (orderDetailBean.address!!.district != null && !orderDetailBean.address!!.district!!.fullName.isNullOrEmpty()) {
                    setReceiverAddress("${orderDetailBean.address!!.district!!.fullName} ${orderDetailBean.address!!.location}".replace("-", " "))
                } else {
                    setReceiverAddress(orderDetailBean.address!!.location)
                }
            }

            //实名认证
            if (orderDetailBean.hasOverseaProducts) {
                // The ID check appears only for orders with overseas products and a known identity
                // record. Only an AUDIT_FAILURE status gets a click handler that opens the upload
                // screen.
                layout_idcard_check.visibility = View.VISIBLE
                if (orderDetailBean.tsOrderIdentity != null) {
                    tv_idcard_name.text = orderDetailBean.tsOrderIdentity!!.name
                    // Each recognised status sets its own text, colour, background and arrow
                    // visibility. An unrecognised status leaves these views as they were.
                    if (orderDetailBean.tsOrderIdentity!!.auditStatus == "VERIFIED") {//已认证
                        tv_idcard_check_state.text = "已验证"
                        tv_idcard_check_state.setTextColor(Color.parseColor("#6AA55C"))
                        tv_idcard_check_state.background = UIUtils.getDrawable(R.drawable.bg_order_detail_idcard_check_successed)
                        img_idcard_check.visibility = View.GONE
                    } else if (orderDetailBean.tsOrderIdentity!!.auditStatus == "UNDER_REVIEW") {//已上传未认证
                        tv_idcard_check_state.text = "审核中"
                        tv_idcard_check_state.setTextColor(Color.parseColor("#E19448"))
                        tv_idcard_check_state.background = UIUtils.getDrawable(R.drawable.bg_order_detail_idcard_check_failed)
                        img_idcard_check.visibility = View.GONE
                    } else if (orderDetailBean.tsOrderIdentity!!.auditStatus == "AUDIT_FAILURE") {//审核失败
                        tv_idcard_check_state.text = "照片不清晰，请重新上传"
                        tv_idcard_check_state.setTextColor(Color.parseColor("#E19448"))
                        tv_idcard_check_state.background = UIUtils.getDrawable(R.drawable.bg_order_detail_idcard_check_failed)
                        img_idcard_check.visibility = View.VISIBLE

                        // The ID is re-uploaded in update mode with the current name and ID number
                        // pre-filled. REQUEST_UPDATE_IDCARD brings the result back to
                        // onActivityResult.
                        layout_idcard_check.setOnClickListener {
                            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_order_detail_uploadCard))
                            val intent = Intent(mContext, UploadIDCardActivity::class.java)
                            intent.putExtra("NEED_UPLOAD_ID_CARD", true)
                            intent.putExtra("KEY_EXTRA_ADD_OR_UPDATE", "UPDATE")
                            intent.putExtra(Constant.ORDER_CODE, order_code)
                            intent.putExtra(Constant.RECEIVER_NAME, orderDetailBean.tsOrderIdentity!!.name)
                            intent.putExtra(Constant.KEY_EXTRA_ID_CARD, orderDetailBean.tsOrderIdentity!!.idNumber)
                            startActivityForResult(intent, REQUEST_UPDATE_IDCARD)
                        }
                    }
                } else {
                    //不显示
                    layout_idcard_check.visibility = View.GONE
                }

                //订单已取消时不显示实名认证
                if (orderDetailBean.state != null && orderDetailBean.state!!.type != null && orderDetailBean.state!!.type == ORDER_STATE.ORDER_STATE_CANCELLED) {
                    // Checked after the status block, so a cancelled order hides the ID check even
                    // if a status was just rendered.
                    layout_idcard_check.visibility = View.GONE

                }
            } else {
                //不显示
                layout_idcard_check.visibility = View.GONE
            }
        } else {
            order_receive_infoview.hide()
        }

        //基本信息
        order_detail_infoview.apply {
            setOrderCode(orderDetailBean.id)
            setOrderCodeCopyClick(object : OrderDetailInfoView.OrderCodeCopyClick {
                override fun onCopy() {
                    if (orderDetailBean.id != null) {
                        // Copies the raw order id as plain text. Nothing is copied when the id is
                        // null.
                        val cm: ClipboardManager = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        cm.primaryClip = ClipData.newPlainText("simple text", orderDetailBean.id!!)
                        ToastUtils.show("复制成功!")
                    }
                }
            })
            // Third-party codes are shown only when both the type and the codes are non-empty.
            if (orderDetailBean.thirdpartyOrderTypeEnum != null && orderDetailBean.thirdpartyOrderTypeEnum != "" && !orderDetailBean.thirdpartyOrderCodes.isNullOrEmpty()) {
                showThirdPartyOrder(orderDetailBean.thirdpartyOrderTypeEnum!!, orderDetailBean.thirdpartyOrderCodes!!)
            } else {
                hideThirdPartyOrder()
            }
            setOrderTime(TimeUtils.getStringDateByLong(orderDetailBean.createTime))
            if (orderDetailBean.payment != null)
                setOrderPayWay(orderDetailBean.payment!!.name)
            // A voice card starts a fetch of its audio URL and toggles playback on click. A
            // written card opens BlessingsCardClickListener.
            if (orderDetailBean.newCard == null) {
                hideOrderCard()
            } else {
                showOrderCard()
                setOrderCardTitle(orderDetailBean.newCard!!.title)
                when (orderDetailBean.newCard!!.type) {
                    NewCardBean.NewCardType.VOICE -> {
                        setOrderCardImage(R.drawable.icon_order_detail_voice_start)
                        setOrderCardPlayCallback(object : OrderDetailInfoView.OrderCardPlayCallback {
                            override fun onPlay() {
                                // Stopping pauses, rewinds to 0 and disables the button. The seek
                                // then fires the seek-complete listener from initData, which
                                // enables the button again.
                                val mPlayer = mPresenter!!.mediaPlayer
                                if (mPlayer.isPlaying) {
                                    order_detail_infoview.setOrderCardImage(R.drawable.icon_order_detail_voice_start)
                                    mPlayer.pause()
                                    mPlayer.seekTo(0)
                                    order_detail_infoview.setOrderCardImageCanClick(false)
                                } else {
                                    order_detail_infoview.setOrderCardImage(R.drawable.icon_order_detail_voice_stop)
                                    mPlayer.start()
                                }
                            }
                        })
                        if (orderDetailBean.newCard!!.content != null)
                            mPresenter!!.getVoiceCardUrl(orderDetailBean.newCard!!.content!!)
                    }
                    // Written cards need no player, so the button is enabled right away.
                    NewCardBean.NewCardType.WRITE -> {
                        setOrderCardImage(R.drawable.icon_white_card)
                        setOrderCardImageCanClick(true)
                        setOrderCardClickback(BlessingsCardClickListener(orderDetailBean.newCard!!, this@OrderDetailSlidingActivity, orderDetailBean))
                    }
                }
            }
        }

        //商品详情
        listview_product_info.apply {
            // Price lines are shown only when the order has at least one price step. Otherwise the
            // list is hidden.
            if (orderDetailBean.priceSteps != null && orderDetailBean.priceSteps!!.size > 0) {
                val orderproductinfoadapter: OrderProductInfoAdapter = OrderProductInfoAdapter(mContext, orderDetailBean.priceSteps!!)
                ListViewUtils.setListViewHeightBasedOnChildren(this)
                isFocusable = false
                visibility = View.VISIBLE
                dividerHeight = 0
                adapter = orderproductinfoadapter
            } else {
                visibility = View.GONE
            }
        }

        // Both unpaid and cancelled orders get the "still to pay" title. Every other state,
        // including a missing one, gets the "paid" title.
        if (orderDetailBean.state!=null && orderDetailBean.state!!.type != null && orderDetailBean.state!!.type == "PAYING") {
            tv_order_total_price_title.setText("还需支付")
        } else if (orderDetailBean.state!=null && orderDetailBean.state!!.type != null && orderDetailBean.state!!.type == "CANCELLED") {
            tv_order_total_price_title.setText("还需支付")
        } else {
            tv_order_total_price_title.setText("实付款")
        }
        tv_order_total_price.typeface = FontLoader.getFont("fonts/FGroteskDemi.otf")
        // The same bean price feeds this label, the bottom pay text and the hundredths value
        // passed to the payment screen.
        PriceUtils.formatTo2(applicationContext, orderDetailBean.price, tv_order_total_price, true)

        // Replaced rather than appended to, so a refetch never duplicates methods.
        methodsList.clear()
        orderDetailBean.payMethods?.let {
            methodsList.addAll(it)
        }

        //大家具免责声明
        layout_agree_big_furniture_agreement.visibility = if (orderDetailBean.furniture != null) View.VISIBLE else View.GONE
        // The spacer is shown exactly when the furniture agreement is hidden, and the reverse.
        layout_view_12dp.visibility = if (orderDetailBean.furniture == null) View.VISIBLE else View.GONE
        if (orderDetailBean.furniture != null)
            // A missing furniture block leaves the previous link in place, but the agreement row
            // is hidden in that case.
            furnitureClauseLink = orderDetailBean.furniture!!.clauseLink

        //评论与我的评论
        orderDetailBean.shareOrder?.let {
            // If the order has been commented on, the button leads to the user's comment.
            // Otherwise it leads to writing one for points.
            with(order_detail_bottom_view) {
                if (it.hasComment) {
                    showGoToMyComment()
                } else {
                    showGoToCommentOrderAndEarnPoint()
                }
            }
        }

        //处理定金单
        if (orderDetailBean.orderType == "DEPOSIT") {
            // Deposit orders hide the address and both logistics views, overriding what the
            // earlier sections showed.
            order_receive_infoview.hide()//收货信息整体隐藏
            layout_info_of_logistics_flower_weekly_deliver.visibility = View.GONE//物流影藏
            order_onepackage_logistic_infoview.hide() //物流隐藏
            if (orderDetailBean.state?.type == "CANCELLED") {
                order_detail_bottom_view.setBookedCancaled()
            } else if (orderDetailBean.state?.type == "DONE") {
                order_detail_bottom_view.setBookedCancaled()
                // A completed deposit keeps its delete button only once the final payment has
                // finished.
                if (orderDetailBean.finalOrderVO?.payStatus != "FINISHED") {
                    order_detail_bottom_view.hideDeleteOrder()//尾款未完成支付：隐藏“删除订单”
                }
            }
        }
        orderDetailBean.finalOrderVO?.let {
            with(order_detail_bottom_view) {
                // Every final-payment status hides the address and logistics. Only the bottom
                // button differs: check out, pay at checkout, or no checkout. Other status values
                // change nothing.
                if (it.payStatus == "NOTSTARTED") {
                    setGoToCheckOut()
                    order_receive_infoview.hide()//收货信息整体隐藏
                    layout_info_of_logistics_flower_weekly_deliver.visibility = View.GONE//物流影藏
                    order_onepackage_logistic_infoview.hide() //物流隐藏
                } else if (it.payStatus == "STARTED") {
                    setGoToCheckOutPay()
                    order_receive_infoview.hide()//收货信息整体隐藏
                    layout_info_of_logistics_flower_weekly_deliver.visibility = View.GONE//物流影藏
                    order_onepackage_logistic_infoview.hide() //物流隐藏
                } else if (it.payStatus == "FINISHED") {
                    hideGoToCheckOut()
                    order_receive_infoview.hide()//收货信息整体隐藏
                    layout_info_of_logistics_flower_weekly_deliver.visibility = View.GONE//物流影藏
                    order_onepackage_logistic_infoview.hide() //物流隐藏
                }
            }
        }

        //发票
        orderDetailBean.tsrOrderInvoiceEnum?.let {
            // The invoice button reads "view" or "apply". It is hidden for UN_INVOICE, and unknown
            // values leave it unchanged.
            with(order_detail_bottom_view) {
                when (it) {
                    "CHECK_INVOICE" -> setGoToInvoice("查看发票")
                    "NOT_INVOICE" -> setGoToInvoice("申请发票")
                    "UN_INVOICE" -> {
                        hideGoToInvoice()
                    }
                }
            }
        }
    }

    /**
     * Sets the cancelled look locally, with no fetch: delete is shown, the amount due is hidden,
     * and the state text and image are set to cancelled.
     */
    fun updateOrderState() {
        order_detail_bottom_view.apply {
            hideShouldPay()
            showDeleteOrder()
        }
        order_state_infoview.apply {
            setOrderState("已取消")
            setOrderStateDescribe("您的订单已取消")
            setOrderStateImage(R.mipmap.ic_order_canceled)
        }
    }

    /**
     * The new list replaces mList completely, so click positions stay in step with what the
     * recommend view shows. An empty result hides the view.
     */
    override fun onGetSuggestProductSuccess(data: java.util.ArrayList<SortProductBean.Item>) {
        mList.clear()
        mList.addAll(data)
        if (mList.size > 0) {
            listViewRecommend.show()
            listViewRecommend?.setRecommendData(mList)
        } else {
            listViewRecommend.hide()
        }
    }

    override fun onGetSuggestProductFailed(errorMsg: String) {
        listViewRecommend.hide()
    }

    /**
     * Hides the view if no items arrived, covering completions that never delivered a success.
     */
    override fun onSuggestProductComplete() {
        if (mList.size < 1) {
            listViewRecommend.hide()
        }
    }

    override fun onSuggestProductError() {
        listViewRecommend.hide()
    }

    /**
     * The bean is stored before rendering so click handlers and onActivityResult see the same data
     * that dealOrderBeanData displays.
     */
    override fun onGetOrderDetailSuccess(data: OrderDetailBean) {
        tempOrderDetailBean = data
        dealOrderBeanData(data)
    }

    /**
     * The screen finishes first, then both broadcasts tell the home and order-list screens to
     * refresh.
     */
    override fun onDeleteOrderSuccess() {
        ToastUtils.show("删除成功")
        finish()
        mContext.sendBroadcast(Intent(BEAST_BROADCAST.UPDATE_MY_INDEX_INFO))
        mContext.sendBroadcast(Intent(BEAST_BROADCAST.UPDATE_ORDER_LIST))
    }

    /**
     * The countdown is stopped before the refetch, so the old deadline no longer ticks while the
     * cancelled order reloads. Without a message, a default success text is shown.
     */
    override fun onCancelOrderSuccess(msg: String?) {
        ToastUtils.show(msg ?: "取消成功")
        timeDowner?.cancel()
        mPresenter!!.getDataOrderDetail(order_code!!)
        mContext.sendBroadcast(Intent(BEAST_BROADCAST.UPDATE_MY_INDEX_INFO))
        mContext.sendBroadcast(Intent(BEAST_BROADCAST.UPDATE_ORDER_LIST))
    }

    /**
     * Showing the red packet depends on the share data having loaded. Its click sets the global
     * share origin before the share intent is built from the presenter's shareBean.
     */
    override fun onGetShareOrderSuccess() {
        img_red_package.visibility = View.VISIBLE
        img_red_package.setOnClickListener {
            Sensor.t("ShareClick", mapOf("share_type" to "订单详情页 - 分享订单",
                    "commodity_spu_id" to "",
                    "commodity_name" to "",
                    "original_price" to "",
                    "discount_price" to ""))
            Constant.KEY_SHARE_FROM = Constant.SHARE_DIALOG_FROM.FROM_ORDER_DETAIL
            startActivity(ShareUtils.generateOrderDetailShareIntent(mContext, mPresenter!!.shareBean))
            overridePendingTransition(R.anim.activity_login_entry_anim, R.anim.activity_login_close_anim)
        }
    }

    override fun onGetShareOrderFail() {
        img_red_package.visibility = View.GONE
    }

    /**
     * All presenter errors are shown as a toast. The screen keeps whatever it last rendered.
     */
    override fun onError(errorMsg: String) {
        ToastUtils.show(errorMsg)
    }

    companion object {
        /**
         * Request code for the ID re-upload screen. It is matched in onActivityResult to trigger a
         * refetch.
         */
        const val REQUEST_UPDATE_IDCARD = 1001

    }
}
