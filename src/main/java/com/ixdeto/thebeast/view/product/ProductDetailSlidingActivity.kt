package com.ixdeto.thebeast.view.product

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager.widget.ViewPager

import com.airbnb.deeplinkdispatch.DeepLink
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.gyf.barlibrary.ImmersionBar
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.MainApplication
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.coustomview.FlowLayout
import com.ixdeto.thebeast.coustomview.MeasuredListView
import com.ixdeto.thebeast.coustomview.NoScrollViewPager
import com.ixdeto.thebeast.coustomview.dialog.FullScreenImagePreviewDialogFragment
import com.ixdeto.thebeast.coustomview.dialog.ProductDetailCouponDialog
import com.ixdeto.thebeast.jsbridge.BeastBridgeWebView
import com.ixdeto.thebeast.model.CombinationCollocationListBean
import com.ixdeto.thebeast.model.ProductDetailTabBean
import com.ixdeto.thebeast.model.bean.AddressBean
import com.ixdeto.thebeast.model.bean.BaseArrayEntity
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.BasePriceBean
import com.ixdeto.thebeast.model.bean.CouponBean
import com.ixdeto.thebeast.model.bean.CurPriceBean
import com.ixdeto.thebeast.model.bean.MemberBean
import com.ixdeto.thebeast.model.bean.ProductDetailsBean
import com.ixdeto.thebeast.model.bean.ProductVariantBean
import com.ixdeto.thebeast.model.bean.ProductVariantBean.Available
import com.ixdeto.thebeast.model.bean.RawPriceBean
import com.ixdeto.thebeast.model.bean.ShareResultBean
import com.ixdeto.thebeast.model.bean.mediaresource.BeastMediaBean
import com.ixdeto.thebeast.model.bean.mediaresource.BeastProductImage
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper
import com.ixdeto.thebeast.network.deeplink.links.BeastDeepLink
import com.ixdeto.thebeast.network.retrofit.BaseArrayObserver
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.Factory.StringConverterFactory
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RetrofitFactory
import com.ixdeto.thebeast.network.retrofit.RetrofitService
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.presenter.base.IGetLocation
import com.ixdeto.thebeast.presenter.product.ProductDetailPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.ImageUrlHelper
import com.ixdeto.thebeast.utils.JSProgressDialogUtils
import com.ixdeto.thebeast.utils.NotificationsUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.PriceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.StringUtils
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.utils.UriUtil
import com.ixdeto.thebeast.utils.sobot.SobotHelper
import com.ixdeto.thebeast.view.main.adapter.MyFragmentAdapter
import com.ixdeto.thebeast.view.product.adapter.ListProductLabelAdapter
import com.ixdeto.thebeast.view.product.customview.SpecificationSelectDialogFragment
import com.ixdeto.thebeast.view.product.fragment.CombinationCollocationListFragment
import com.ixdeto.thebeast.view.product.fragment.ProductCommentListFragment
import com.ixdeto.thebeast.view.product.fragment.ProductIntroductionAndRecommendFragment
import com.ixdeto.thebeast.view.product.views.BuyNowAddCartView
import com.ixdeto.thebeast.view.product.views.FlashSaleForetellView
import com.ixdeto.thebeast.view.product.views.ForetellView
import com.ixdeto.thebeast.view.product.views.ProductDetailInfoView
import com.ixdeto.thebeast.view.product.views.ProductDetailTabLayoutView
import com.ixdeto.thebeast.view.productdetail.banner.AutoLoopScrollBanner
import com.sobot.chat.SobotApi

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.LinkedBlockingQueue

import kotlin.text.equals

import okhttp3.MediaType
import okhttp3.RequestBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

@DeepLink("beastapp://product/{id}")
class ProductDetailSlidingActivity : BaseSlidingActivity(),
    IGetLocation,
    ProductDetailPresenter.GetCartSizeCallBack,
    ProductDetailPresenter.GetOrderPreviewCallBack,
    ProductDetailPresenter.GetProductHasFavoritedCallBack,
    ProductDetailPresenter.FavoriteProductCallBack,
    ProductDetailPresenter.AddToCartCallBack,
    ProductDetailPresenter.ProductCanSendCallBack,
    ProductDetailPresenter.GetProductSpvCallBack,
    ProductDetailPresenter.DealProductPrevueRemindCallBack {

    /**
     * State shared by every instance of this activity in the process, used to limit how many
     * product pages stay open.
     */
    companion object {
        /**
         * Upper bound on queued instances. When `onCreate` pushes the queue past this size, it
         * finishes the oldest queued page.
         */
        private const val MAX_PRODUCT_ACTIVITY_SIZE = 2
        private const val TAG = "ProductDetailFragment"
        /**
         * Instances in creation order. `onCreate` offers each new instance and polls the oldest
         * when the bound is exceeded; `onDestroy` removes the instance so finished pages do not
         * count.
         */
        private val productActivityQueue = LinkedBlockingQueue<Activity>()
    }

    /**
     * Row for choosing a delivery area. It is inflated once in `initView` and only added to the
     * label container when the product needs its address checked.
     */
    private var addressSelectView: View? = null
    /**
     * Pixel height of the banner, computed in `setProductBannerHeight`. The app-bar listener uses
     * it as the first scroll threshold.
     */
    private var bannerHeight = 0
    var clickListener1: ListProductLabelAdapter.ClickListener? = null
    private var combinationCollocationListFragment: CombinationCollocationListFragment? = null
    var dialog: ProductDetailCouponDialog? = null
    private var grouponView: View? = null
    /**
     * Header background opacity, from 0 to 1, recomputed while the scroll offset is in the fading
     * band just below the banner.
     */
    private var headerViewAlpha = 0f
    /**
     * Pixel height of the header plus the status bar. Added to `bannerHeight`, it marks where the
     * header becomes fully opaque.
     */
    private var headerViewHeight = 0
    /**
     * Read from the extras of a non-deep-link launch and passed to the presenter when it builds
     * the details URL.
     */
    private var isFromUnboxing = false
    private var labelView: View? = null
    private var ll_coupon: LinearLayout? = null
    private var ll_coupon_items: LinearLayout? = null
    private var mFlyTags: FlowLayout? = null
    /**
     * Whether the introduction tab should load a web page. It is set from `legacyDetails` before
     * the combination list is requested, then read when the tabs are built.
     */
    private var mIsLoadWebView = false
    private var mLayoutInflater: LayoutInflater? = null
    internal var mPresenter: ProductDetailPresenter? = null
    /**
     * Amount chosen in the spec dialog. It stays 0 until a full selection completes, and
     * `onGetSPVSuccess` only replays a selection when it is non-zero.
     */
    private var mSelectedAmount = 0
    /**
     * Variant chosen in the spec dialog. It is kept so that dismissing the dialog or refreshing
     * the variants can show the choice again through `dealSpv`.
     */
    private var mSelectedSpv: ProductVariantBean.Available? = null

    private var maxPrice = 0.0
    private var maxRawPrice = 0.0
    private var minPrice = 0.0
    private var minRawPrice = 0.0
    private var pageStartTime: Long = 0
    /**
     * Becomes true after the first `productSuccessful`, so the tab pages and the combination
     * request are only set up once, even though that method runs again on every reload and variant
     * refresh.
     */
    private var processFlag = false
    private var productCommentListFragment: ProductCommentListFragment? = null
    private var productIntroductionAndRecommendFragment1: ProductIntroductionAndRecommendFragment? = null
    /**
     * Countdown that writes the remaining flash-sale time back into the variant's `FlashSale`. It
     * is cancelled on every reload and in `onDestroy`.
     */
    private var spvCountDownTimer: CountDownTimer? = null
    /**
     * Variant most recently tapped in the spec dialog. The handler reads it when it processes its
     * message, to preview that variant's price.
     */
    private var tempClickedSpv: ProductVariantBean.Available? = null
    private var variantSelectView: View? = null
    var mProductBean: ProductDetailsBean? = ProductDetailsBean()
    /**
     * Id of the variant to buy or add; -1 means none is known yet. The cart and buy calls only run
     * when it is not -1.
     */
    private var mSpvId: Int = -1
    var mProductId: String? = ""
    var skuCode: String? = ""
    private var mProductName: String? = ""
    private var mProductChannelId: String? = ""
    /**
     * Mixed list of price entries (current price, raw price, price tags and `FlashSale` markers)
     * handed as a whole to `setPriceDetailView`. `productSuccessful` clears it, and `dealSpv` and
     * the flash helpers then edit it in place.
     */
    private var priceData = arrayListOf<Any>()
    /**
     * Tab descriptions in display order. Index 0 is the details tab, 1 the comments tab and 2 the
     * optional combination tab, so a size above 2 means the combination tab exists.
     */
    private val mProductTabBeanList = arrayListOf<ProductDetailTabBean>()

    private var mProductIntroductionWebUrl = ""
    /**
     * Every SKU code of every variant, gathered on each load and passed to the combination
     * fragment.
     */
    private var tempSkuCodes = arrayListOf<String>()

    /**
     * `what` value of the only message `setSpvClickedHandler` reacts to.
     */
    private val REFRESH_CLICKED_SPV = 1
    /**
     * Coupons from the most recent coupon request, replaced as a whole on each successful
     * response.
     */
    val list: ArrayList<CouponBean> = arrayListOf()
    val listCouponDetail: ArrayList<CouponBean> = arrayListOf()
    /**
     * Set to false once the coupon row has been built.
     */
    var initStart = true

    /**
     * 登录
     */
    private var broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context?,
            intent: Intent?
        ) {
            if (Constant.BEAST_BROADCAST.BROADCAST_LOGIN == intent?.action) {
                // A full reload after login, so favorites and member-dependent prices are fetched
                // again for the signed-in member.
                initData()
            } else if (intent != null && intent.action == "sobot_unreadCountBrocast") {
                //接收到发送的广播就更新
                val unreadMsgCount = SobotApi.getUnreadMsg(mContext,
                    Constant.SOBOT_UID + PreferenceUtils.getMemberId(mContext)
                );
                // The unread count is looked up under the `SOBOT_UID` prefix joined with the
                // stored member id, the same key `onResume` uses.
                val buyNowAddCartView =
                    findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart)
                buyNowAddCartView.showServiceNotice(unreadMsgCount)
            }
        }
    }

    /**
     * 刷新点击的规格价格
     */
    private var setSpvClickedHandler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg != null && msg.what == REFRESH_CLICKED_SPV) {
                // The spv is read when the message is handled, not when it was sent, so several
                // quick taps all show the last tapped variant.
                tempClickedSpv?.let { available ->
                    val view = findViewById<ProductDetailInfoView>(R.id.view_product_detail_info)
                    view.setPrice(PriceUtils.setMoneyFormat(available.price))
                    // The crossed-out price only appears when the raw price differs. For example,
                    // a price of 80 with a raw price of 100 shows both, while 80 and 80 hides the
                    // old price.
                    if (available.price != available.rawPrice) {
                        view.setOldPrice(PriceUtils.setMoneyFormat(available.rawPrice))
                    } else {
                        view.hideOldPrice()
                    }
                    view.setNewMemberTag(available.newcomerTag)
                }
            }
        }
    }

    /**
     * 立即购买/加入购物车
     */
    private fun buyProductAddCart() {
        mPresenter?.run {
            if (!mGetSpvOver) {
                // The variant request has not finished yet. Setting `mGetSpvOverOpneDialog` makes
                // `onGetSPVSuccess` call `add2Cart` or `buyNow` again once the variants arrive, so
                // the tap is not lost.
                JSProgressDialogUtils.show(mContext as Activity, 0)
                mGetSpvOverOpneDialog = true
                return
            }
            if (!isVariantSelected) {
                //未选颜色
                if (mProductBean != null && mVariant) {
                    // A product that needs a spec choice goes through the dialog. Its completion
                    // calls `dealSpv` with `addOrBuy` true, which then sends the cart or buy
                    // request.
                    showVariantSelectedDialog()
                } else {
                    // No choice is needed, so `mSpvId` holds the single variant picked in
                    // `productSuccessful`. If it is still -1, nothing is requested.
                    if (mSpvId != -1 && mIsCartOrBuyOrSelect == "BUY") {
                        getDataOrderPreview(mSpvId.toString(), selectedCount)
                    } else if (mSpvId != -1 && mIsCartOrBuyOrSelect == "CART") {
                        getDataAdd2Cart(mSpvId.toString(), selectedCount, true, "", mProductBean)
                    }
                    // Label types are collected only for the tracking event below. A missing type
                    // becomes an empty string.
                    val labels = arrayListOf<String>()
                    mProductBean?.run {
                        mProductBean?.labels?.let { list ->
                            list.forEach {
                                labels.add(it.type ?: "")
                            }
                        }
                    }
                    // The same "buyNow" event is sent whether the mode is buy or cart, with a
                    // fixed count of 1 and the product-level prices rather than a variant's.
                    Sensor.t("buyNow", mapOf(
                        "refer_page_type" to MainApplication.refer_page_type,//上一页面类型
                        "refer_page_name" to MainApplication.refer_page_name,//上一页面名称
                        "refer_page_id" to MainApplication.refer_page_id,//上一页面ID
                        "commodity_spu_id" to (mProductBean?.id
                            ?: ""),//被点击的商品SPU ID
                        "commodity_spv_id" to "",//被点击的商品SPV ID
                        "commodity_name" to (mProductBean?.name
                            ?: ""),//被点击的商品名称
                        "activity_type" to labels,//被购买商品买手推荐、折扣、买赠标签
                        "commodity_number" to 1,//选择数量
                        "original_price" to (mProductBean?.rawPrice
                            ?: 0),//商品原始价格
                        "discount_price" to (mProductBean?.price//商品折扣价格
                            ?: 0),
                        "commodity_need_point" to ""//商品消耗碧点
                    ))
                }
            } else {
                // A spec was already chosen, so `dealSpv` has already set `mSpvId` and
                // `selectedCount`, and the request goes out without the dialog.
                if (mSpvId != -1 && mIsCartOrBuyOrSelect == "BUY") {
                    getDataOrderPreview(mSpvId.toString(), selectedCount)
                } else if (mSpvId != -1 && mIsCartOrBuyOrSelect == "CART") {
                    getDataAdd2Cart(mSpvId.toString(), selectedCount, true, "", mProductBean)
                }
            }
        }
    }

    /**
     * 颜色选择弹窗
     */
    private fun showVariantSelectedDialog() {
        val productVariantBean = ProductVariantBean()
        val variant = mProductBean!!.variant
        val pack = ProductVariantBean.Pack()
        val product = ProductVariantBean.Product()
        val brand = ProductVariantBean.Brand()
        // A missing brand or brand name becomes an empty string, so the dialog always gets a
        // non-null name.
        brand.name = if (mProductBean!!.brand != null && mProductBean!!.brand!!.name != null)
            mProductBean!!.brand!!.name else ""
        product.name = mProductBean!!.name
        product.brand = brand
        pack.product = product
        pack.count = 1
        // Each product label is copied field by field into the variant bean's own label type.
        val lablesBean = arrayListOf<ProductVariantBean.Label>()
        mProductBean?.labels?.forEach { label ->
            val lb = ProductVariantBean.Label()
            lb.type = label.type
            lb.typeColor = label.typeColor
            lb.typeBgColor = label.typeBgColor
            lb.summary = label.summary
            lb.summaryColor = label.summaryColor
            lb.link = label.link
            lb.valid = label.valid
            lablesBean.add(lb)
        }
        pack.labels = lablesBean
        // Carries the current `mSpvId` as text, so it is "-1" when no variant has been chosen yet.
        pack.variant = mSpvId.toString()
        productVariantBean.pack = pack
        productVariantBean.variant = variant
        productVariantBean.selectAmount = true
        //按月配送 - 一周一花
        if (mProductBean!!.monthSend &&
            mProductId?.isNullOrEmpty() == false
        ) {
            // Choosing flowers by week requires a login first. `doLogin` runs instead of opening
            // the chooser.
            if (!PreferenceUtils.isLogined(mContext)) {
                mPresenter!!.doLogin()
            } else {
                WeekFlowerChooseActivity.startWeekFlowerChooseActivity(
                    mContext, mProductId,
                    mProductBean!!.monthSend, mProductBean!!.monthSendDistType)
            }
        } else {
            //普通的商品选择弹窗
            showProductSizeDialog(productVariantBean)
        }

    }

    /**
     * Opens the spec dialog and wires its three listeners. A tag tap previews that variant's price
     * through the handler. A complete selection stores the variant and amount, runs `dealSpv` to
     * add or buy according to the current mode, and checks deliverability again. Dismissing the
     * dialog shows the stored selection again, or reloads the page if there is none.
     */
    private fun showProductSizeDialog(variantBean: ProductVariantBean) {
        val dialogFragment = SpecificationSelectDialogFragment(
                mContext
                , variantBean
                , mProductBean?.soldOut?:false
        )
        dialogFragment.setOnDismissListener(object : SpecificationSelectDialogFragment.OnDismissListener {
            override fun dismiss() {
                if (mSelectedSpv != null) {
                    // `addOrBuy` is false, so dismissing only redraws price and tags for the
                    // stored choice and never sends a second cart or buy request.
                    dealSpv(mSelectedSpv!!, mSelectedAmount, false)

                    val list = ArrayList<String>()
                    mProductBean?.let {
                        it.labels?.forEach {
                            list.add(it.type?:"")
                        }
                    }
                    Sensor.t("buyNow",
                            mapOf(
                                *arrayOf(
                                        "refer_page_type" to MainApplication.refer_page_type,
                                        "refer_page_name" to MainApplication.refer_page_name,
                                        "refer_page_id" to MainApplication.refer_page_id,
                                        "commodity_spu_id" to (mProductBean?.id?:""),
                                        "commodity_spv_id" to "",
                                        "commodity_name" to (mProductBean?.name?:""),
                                        "activity_type" to list,
                                        "commodity_number" to mSelectedAmount,
                                        "original_price" to (mProductBean?.rawPrice?:0),
                                        "discount_price" to (mProductBean?.price?:0),
                                        "commodity_need_point" to ""
                                )
                            )
                    )
                } else {
                    // Closing the dialog without any completed selection reloads the product,
                    // which also undoes the price previewed by tag taps.
                    initData()
                }
            }
        })

        dialogFragment.setOnTagSelectedListener(object : SpecificationSelectDialogFragment.OnTagSelectedListener {
            override fun onTagSelectedListener(available: Available) {
                tempClickedSpv = available
                // The preview goes through the handler rather than updating the view directly. The
                // handler reads `tempClickedSpv`, which is set first.
                setSpvClickedHandler.sendEmptyMessage(REFRESH_CLICKED_SPV)
            }

        })

        dialogFragment.setOnAllSelectedListener(object : SpecificationSelectDialogFragment.OnAllSelectedListener {
            override fun onCompleteSelected(spv: Available, spvAmount: Int) {
                mSelectedSpv = spv
                mSelectedAmount = spvAmount
                // With `addOrBuy` true, `dealSpv` sends the cart or order-preview request when the
                // mode is "CART" or "BUY". In "SELECTED" mode, set by the variant row, it only
                // updates the display.
                dealSpv(mSelectedSpv!!, mSelectedAmount, true)

                spv.skuCodes?.let {
                    if (it.size > 0) {
                        skuCode = it[0]
                    }
                }
                // `productSuccessful` hides the address row for products that need a spec choice;
                // it appears once a variant is chosen.
                if (mPresenter!!.mNeedVerifyAddress) {
                    addressSelectView!!.visibility = View.VISIBLE
                }
                // Asks again whether the chosen variant can be delivered. The answer arrives in
                // `onCanSendSuccess`.
                mPresenter!!.getDataCanSendAgain()
            }
        })
        dialogFragment.show(supportFragmentManager, "TAG_SPECIFICATION_SELECT")
    }

    /**
     * Spec dialog used by the combination tab. A complete selection goes straight to the cart with
     * `isDetailMain` false and the variant name, so `onAddToCartSuccess` shows a toast instead of
     * the fly animation. The page's own selection fields are left untouched.
     */
    private fun showProductSizeDialogByCombination(variantBean: ProductVariantBean) {
        val dialogFragment = SpecificationSelectDialogFragment(
                mContext
                , variantBean
                , mProductBean?.soldOut?:false
        )
        dialogFragment.setOnAllSelectedListener(object : SpecificationSelectDialogFragment.OnAllSelectedListener {
            override fun onCompleteSelected(spv: Available, spvAmount: Int) {
                mPresenter?.getDataAdd2Cart(spv.id.toString(), spvAmount.toString(), false, spv.name ?: "", mProductBean)
            }
        })
        dialogFragment.show(supportFragmentManager, "TAG_SPECIFICATION_SELECT")
    }

    /**
     * Applies a chosen variant to the page. It stores its id, first SKU code and amount, marks the
     * presenter as selected, refreshes the variant row title, the flash price, the price list and
     * the tags, and when `addOrBuy` is true sends the cart or order-preview request that matches
     * `mIsCartOrBuyOrSelect`.
     */
    private fun dealSpv(spv: Available, spvAmount: Int, addOrBuy: Boolean) {
        mSpvId = spv.id
        spv.skuCodes?.let {
            if (it.size > 0) {
                skuCode = it[0]
            }
        }
        mPresenter!!.selectedCount = spvAmount.toString()
        mPresenter!!.isVariantSelected = true

        // The row keeps its previous title when the variant has no description.
        if (spv.spvDesc != null && spv.spvDesc != "") {
            variantSelectView!!.findViewById<TextView>(R.id.tv_title).setText(spv.spvDesc)
        }

        // The presenter's `flashSale` flag is only true when some variant of the product has a
        // flash sale. The variant's own `expiresAt` then decides whether the countdown price is
        // shown.
        if(mPresenter!!.flashSale){
            if (spv.flashSale != null && spv.flashSale!!.expiresAt > 0) {
                visibleFlashPrice(spv.flashSale!!.expiresAt)
            } else {
                invisibleFlashPrice()
            }
        }


        // Entries of type `BasePriceBean` are dropped before new price lines are added, so
        // repeated selections do not pile up price lines. Entries of other types stay in the list.
        val priceDataIt = priceData.iterator()
        while (priceDataIt.hasNext()) {
            val t = priceDataIt.next()
            when (t) {
                is BasePriceBean -> priceDataIt.remove()
            }
        }

        val curPriceBean = CurPriceBean()
        curPriceBean.price = PriceUtils.setMoneyFormat(spv.price)
        priceData.add(curPriceBean)


        // The raw price line is added only when it differs from the price. For example, a price of
        // 59 with a raw price of 79 adds two lines, while 59 and 59 adds one.
        if (spv.rawPrice != spv.price) {
            val rawPriceBean = RawPriceBean()
            rawPriceBean.price = PriceUtils.setMoneyFormat(spv.rawPrice)
            priceData.add(rawPriceBean)
        }

        // The view is given price info and tags only when the variant has both. In either form,
        // the `Runnable` lets the view trigger a full reload.
        if (spv.priceInfo != null && spv.priceTags != null) {
            findViewById<ProductDetailInfoView>(R.id.view_product_detail_info).setPriceDetailView(priceData, spv.priceInfo!!, spv.priceTags!!, Runnable {
                initData()
            })
        } else {
            findViewById<ProductDetailInfoView>(R.id.view_product_detail_info).setPriceDetailView(priceData, Runnable {
                initData()
            })
        }

        findViewById<ProductDetailInfoView>(R.id.view_product_detail_info).setNewMemberTag(spv.newcomerTag)

        spv.stockWarn?.let {
            findViewById<ProductDetailInfoView>(R.id.view_product_detail_info).setQuantityRemindTag(it)
        }

        findViewById<ProductDetailInfoView>(R.id.view_product_detail_info).setPresell(spv.presell)

        spv.refunds?.let {
            findViewById<ProductDetailInfoView>(R.id.view_product_detail_info).updateRefundNotice(it)
        }

        // The request only goes out for a known variant and when the caller asked for it.
        // "SELECTED" mode matches neither branch, so nothing is sent.
        if (mSpvId != -1 && addOrBuy) {
            mPresenter?.run {
                if (mIsCartOrBuyOrSelect == "CART") {
                    getDataAdd2Cart(mSpvId.toString(), spvAmount.toString(), true, "", mProductBean)
                } else if (mIsCartOrBuyOrSelect == "BUY") {
                    getDataOrderPreview(mSpvId.toString(), spvAmount.toString())
                }
            }
        }
    }

    /**
     * Runs before any data loads. It creates the presenter first, because the listeners set up
     * below call it. It then sizes the header and banner, registers the broadcast receiver, hides
     * the content until details arrive, inflates the reusable row views once, hooks every
     * presenter callback and resets the presenter's flags.
     */
    override fun initView() {
        mContext = this
        Sensor.upPData(
            mapOf(
                "current_page_type" to "商品详情页-普通商品",
                "current_page_name" to "",
                "current_page_id" to ""
            )
        )
        mPresenter = ProductDetailPresenter(this, this)
        mLayoutInflater = LayoutInflater.from(mContext)
        // Threshold for the header fade. For example, if 45 dp is 135 px and the status bar is 72
        // px, the header spans 207 px.
        headerViewHeight = UIUtils.dp2px(45) + ImmersionBar.getStatusBarHeight(mContext)
        val collapsedLayout = findViewById<LinearLayout>(R.id.layoutCollapsed)
        collapsedLayout.minimumHeight = UIUtils.dp2px(48) + ImmersionBar.getStatusBarHeight(mContext)
        // Must be balanced by `unregisterReceiver` in `onDestroy`, which assumes this registration
        // happened.
        registerBroadcastReceiver()

        viewInvisible()
        setProductBannerHeight()

        initFlashSaleForetellView()
        initBuyNowAddCartView()
        // Inflated without attaching, so `productSuccessful` can add it to the label container
        // only when the product has labels, and add it again after the container is cleared.
        labelView = mLayoutInflater!!.inflate(R.layout.item_labelvarientlocation_label,
                findViewById<LinearLayout>(R.id.linearlayout_label_varient_location), false)
        // Container for the badge chips. It is created once, so badges built on the first load
        // persist across reloads.
        mFlyTags = FlowLayout(mContext)
        val variantSelectViewContent =
                    mLayoutInflater!!.inflate(R.layout.item_labelvarientlocation_other,
                            findViewById<LinearLayout>(R.id.linearlayout_label_varient_location), false)
        variantSelectViewContent.setOnClickListener {
            // Variants not loaded yet: show progress and wait for them
            if (!mPresenter!!.mGetSpvOver) {
                JSProgressDialogUtils.show(mContext, 0)
                // Cleared rather than set, so once the variants arrive `onGetSPVSuccess` only
                // shows the earlier selection again instead of adding or buying.
                mPresenter!!.mGetSpvOverOpneDialog = false
                return@setOnClickListener
            }
            if (mProductBean == null) {
                return@setOnClickListener
            }
            // The row only opens the dialog for products that need a spec choice. The "SELECTED"
            // mode keeps the dialog's completion from adding or buying.
            if (mPresenter!!.mVariant) {
                mPresenter!!.mIsCartOrBuyOrSelect = "SELECTED"
                showVariantSelectedDialog()
            }
        }
        variantSelectView = variantSelectViewContent

        val addressSelectViewContent =
                    mLayoutInflater!!.inflate(R.layout.item_labelvarientlocation_other,
                            findViewById<LinearLayout>(R.id.linearlayout_label_varient_location), false)
        addressSelectViewContent.setOnClickListener {
            showAreaSelectDialog()
        }
        addressSelectView = addressSelectViewContent

        // Groupon row, built once and added to the label container only when the product has a
        // groupon.
        val grouponView = mLayoutInflater!!.inflate(R.layout.view_groupon_view_in_productdetail,
                findViewById<LinearLayout>(R.id.linearlayout_label_varient_location), false)
        grouponView.setOnClickListener {
            // Without a link the tap does nothing. With one, it sends a tracking event and opens
            // the deep link.
            val link = mProductBean?.groupon?.link
            if(link != null) {
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_go_to_groupon_detail))
                BeastDeepLinkHelper.directToActivity(this, link)
            }
        }
        this.grouponView = grouponView

        // Auth failures trigger a login, other failures a toast, and each remaining callback
        // interface is implemented by this activity.
        mPresenter!!.setAuthCallBack(AuthFailLoginCallback(mPresenter!!))
        mPresenter!!.setGetFailCallBack(GetFailToastCallback())
        mPresenter!!.setGetCartSizeCallBack(this)
        mPresenter!!.setGetOrderPreviewCallBack(this)
        mPresenter!!.setFavoriteProductCallBack(this)
        mPresenter!!.setGetProductHasFavoritedCallBack(this)
        mPresenter!!.setAddToCartCallBack(this)
        mPresenter!!.setProductCanSendCallBack(this)
        mPresenter!!.setGetProductSpvCallBack(this)
        mPresenter!!.setDealProductPrevueRemindCallBack(this)
        // Tabs are built from either outcome of the combination request; a failure simply builds
        // them without the combination tab.
        mPresenter!!.setGetCombinationCollocationListCallBack(object :ProductDetailPresenter.GetCombinationCollocationListCallBack{
            override fun onGetCombinationCollocationListSuccess(combinationCollocationListBean: CombinationCollocationListBean) {
                initTabLayoutAndFragment(mIsLoadWebView, mProductIntroductionWebUrl, combinationCollocationListBean)
            }

            override fun onGetCombinationCollocationListFailed(msg: String?) {
                initTabLayoutAndFragment(mIsLoadWebView, mProductIntroductionWebUrl, null)
            }
        })

        // Starting values of the presenter flags. `productSuccessful` and the variant callbacks
        // change them as data arrives.
        mPresenter!!.mVariant = false
        mPresenter!!.mNeedVerifyAddress = false
        mPresenter!!.mIsCartOrBuyOrSelect = "SELECTED"
        mPresenter!!.mGetSpvOver = false
        mPresenter!!.mGetSpvOverOpneDialog = false
        mPresenter!!.mHasFlashTime = false
        mPresenter!!.mProductCanntBuy = false

        ll_coupon = findViewById(R.id.ll_coupon)
        ll_coupon_items = findViewById(R.id.ll_coupon_items)
        // Stays hidden until a coupon response with data makes it visible.
        ll_coupon!!.visibility = View.GONE

        ll_coupon?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showCouponsListDialog()
            }
        })
    }

    /**
     * Routes the bottom bar's buttons: cart page, add to cart, buy now, customer service (login
     * first) and pre-order booking.
     */
    private fun initBuyNowAddCartView() {
        val layout = findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart)
        layout.setOnClickCallBack(object : BuyNowAddCartView.OnClickCallBack {
            override fun onGoToShopCart() {
                goToShop()
            }

            override fun onAddToShopCart() {
                add2Cart()
            }

            override fun onBuyNow() {
                buyNow()
            }

            override fun onServiceClick() {
                if(!PreferenceUtils.isLogined(mContext)) {
                    mPresenter!!.doLogin()
                } else {
                    // The member profile is read from stored JSON. If parsing yields no member or
                    // profile, the tap does nothing.
                    GsonUtils.mGson.fromJson(PreferenceUtils.getMember(mContext), MemberBean.Member::class.java)?.profile?.apply {
                        SobotHelper.startService(this@ProductDetailSlidingActivity, this.avatarUrl)
                    }
                }
            }

            override fun onBook() {
                // Booking needs a non-empty product id. Otherwise the tap is ignored and no event
                // is sent.
                mProductId?.apply {
                    if(this.isNotEmpty()) {
                        add2Book(this)
                        val list = arrayListOf<String>()
                        mProductBean?.labels
                            ?.forEach { list.add(it.type.orEmpty()) }
                        Sensor.t(
                            "ApplyCommodity",
                            mapOf(
                                "refer_page_name" to MainApplication.refer_page_name,
                                "commodity_spu_id" to mProductBean?.id.orEmpty(),
                                "commodity_name" to mProductBean?.name.orEmpty(),
                                "activity_type" to list,
                                "original_price" to (mProductBean?.rawPrice ?: ""),
                                "discount_price" to (mProductBean?.price ?: "")
                            )
                        )
                    }
                }
            }

        })
    }


    //闪购预告View
    private fun initFlashSaleForetellView() {
        findViewById<FlashSaleForetellView>(R.id.layout_flashsale_foretell_view).apply {
            setRunnable(mContext, Runnable {
                initData()
            })
        }.setSwitchRemindListener(object : ForetellView.SwitchRemindListener {
            override fun onSwitchOn(id: String) {
                mPresenter?.apply {
                    if (PreferenceUtils.isLogined(mContext)) {
                        //先查询推送设置情况，同时交给订阅提醒结果处理订阅
                        if (isPushSettingOpen) {
                            // `mProductName` is set by `productSuccessful`, so this relies on
                            // details having loaded before the switch is used.
                            openPrevueRemind(mProductId!!, id, mProductName!!)
                        } else {
                            getNotOpenRemindDialog().showDialog()
                        }
                    } else {
                        doLogin()
                    }
                }
            }

            override fun onSwitchOff(id: String) {
                mPresenter?.apply {
                    if (PreferenceUtils.isLogined(mContext)) {
                        closePrevueRemind(mProductId!!, id, mProductName!!)
                    } else {
                        doLogin()
                    }
                }
            }
        })
    }

    private fun registerBroadcastReceiver() {
        //实例化过滤器并设置要过滤的广播
        val intentFilter = IntentFilter(Constant.BEAST_BROADCAST.BROADCAST_LOGIN)
        // The receiver's second action is registered in the same filter, so a single registration
        // covers both broadcasts.
        intentFilter.addAction("sobot_unreadCountBrocast")
        //注册广播
        registerReceiver(broadcastReceiver, intentFilter)
    }

    /**
     * Sets up two headers. `header_view` floats over the banner and fades in as the page scrolls;
     * `tempHeaderView` takes its place once the app bar is collapsed. Both get back, favorite and
     * share actions, and the brand name opens the brand's product list.
     */
    override fun initHeaderView() {
        val headerView = findViewById<BeastHeaderView>(R.id.header_view)
        /*动态设置Header的高度*/
        headerView.setMaterialDesignLayout(ImmersionBar.getStatusBarHeight(this)) // 设置上移的高度
        var relativeLayoutHeader = headerView.relativeLayout_header
        val drawable = relativeLayoutHeader.background // 设置透明度为0
        // The header starts fully transparent over the banner. The app-bar listener raises the
        // alpha as the page scrolls.
        drawable.alpha = 0
        headerView.setMiddleText("")
        headerView.setLeftDrawable(R.mipmap.ic_back)
        headerView.img_left_image.setOnClickListener(View.OnClickListener {
            finish()
        })
        headerView.apply {
            if (mProductId != null) {
                img_right_image.setOnClickListener(FavoriteClickListenerOne(this, this@ProductDetailSlidingActivity))
            }
        }
        headerView.img_right_image_sencond.setOnClickListener(View.OnClickListener {
            //分享
            mPresenter!!.shareProductInfo(mProductBean)
        })

        val tempHeaderView = findViewById<BeastHeaderView>(R.id.tempHeaderView)
        tempHeaderView.setMiddleText("")
        tempHeaderView.setLeftDrawable(R.mipmap.ic_back)
        tempHeaderView.img_left_image.setOnClickListener {
            finish()
        }
        tempHeaderView.apply {
            if (mProductId != null) {
                img_right_image.setOnClickListener(FavoriteClickListenerTwo(this, this@ProductDetailSlidingActivity))
            }
        }
        tempHeaderView.img_right_image_sencond.setOnClickListener(View.OnClickListener {

            //分享
            mPresenter!!.shareProductInfo(mProductBean)
        })

        findViewById<ProductDetailInfoView>(R.id.view_product_detail_info).setBrandNameClickCallListener(object : ProductDetailInfoView.BrandNameClickCallListener {
            override fun onBrandNameClick() {
                if (mProductBean?.brand != null) {
                    // Only reached when a brand is present, so the `!!` holds for the value read
                    // at that moment.
                    goToBrandListActivity(mProductBean?.brand!!)
                }
            }
        })
    }

    /**
     * Reload entry point used on first load, after login, when the spec dialog closes without a
     * choice, and from the price and foretell views. Favorite status is only requested for a
     * logged-in user.
     */
    override fun initData() {
        getProductIdAndChannel()
        // `getProductIdAndChannel` turns a null id into "", so the `!!` cannot fail here, though
        // an empty id is still sent as-is.
        getDataProductDetails(mProductId!!)
        if (PreferenceUtils.isLogined(mContext)) {
            mPresenter?.getDataHasFavoriteProduct(mProductId!!)
        }
    }

    private fun getProductIdAndChannel() {
        var intent = intent
        val bundle: Bundle? = intent.extras
        bundle?.let {
            // DeepLinkDispatch marks intents it starts with the `is_deep_link_flag` extra and puts
            // the `{id}` path segment into the extras. Deep links therefore never carry a channel,
            // scan or unboxing value.
            if (intent.getBooleanExtra("is_deep_link_flag", false)) {
                mProductId = bundle.getString("id")
                mProductChannelId = ""
                mPresenter!!.mScan = false
            } else {
                mProductId = bundle.getString(Constant.PRODUCT_ID)
                mProductChannelId = bundle.getString(Constant.PRODUCT_CHANNEL)
                mPresenter!!.mScan = bundle.getBoolean(Constant.PRODUCT_SCAN, false)
                isFromUnboxing = bundle.getBoolean(Constant.PRODUCT_IS_FROM_UNBOXING, false)
            }

        }

        // Null ids and channels become empty strings, so later `!!` and string uses do not throw.
        if (mProductId.isNullOrEmpty()) {
            mProductId = ""
        }
        if (mProductChannelId.isNullOrEmpty()) {
            mProductChannelId = ""
        }
    }

    private fun goToShop() {
        BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_cart))
        val cartIntent = Intent(mContext, ShopCartActivity::class.java)
        // The cart page URL is the stored static address followed by the cart entry path.
        cartIntent.putExtra(Constant.WEBVIEW_URL, PreferenceUtils.getStaticAddress(mContext) + PreferenceUtils.get_ENTRY_CART(mContext))
        mContext.startActivity(cartIntent)
    }

    private fun buyNow() {  //立即购买
        // The mode must be set before `buyProductAddCart`, which branches on it.
        mPresenter!!.mIsCartOrBuyOrSelect = "BUY"
        buyProductAddCart()
        BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_product_buy))
    }

    private fun add2Cart() {  //加入购物车
        mPresenter!!.mIsCartOrBuyOrSelect = "CART"
        buyProductAddCart()
        BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_product_add_cart))
    }

    /**
     * Books a product that is out of stock. On success the bottom bar switches to its booked
     * state. An auth failure shows the login dialog and records which button asked for
     * registration.
     */
    private fun add2Book(productCode: String) {  //加入预购
        NetApi.bookProduct(productCode)
                .compose(mContext.bindToLifecycle())
                .compose(RxSchedulers.composeShowLoading(mContext))
                .subscribe(object : BaseObserver<String>(mContext) {
                    override fun onHandleSuccess(value: BaseEntity<String>) {
                        findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).onBooked()
                    }

                    override fun onHandleError(msg: String) {
                    }

                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(mContext)
                        Sensor.t("RegisterButtonClick", mapOf("button_name" to "补货提醒"))
                    }
                })
    }

    private fun goToBrandListActivity(brand: ProductDetailsBean.Brand) {
        // The brand name is URI-encoded, so names with spaces or '&' cannot break the query. The
        // tracking event is sent even if the link is not opened.
        val brandListLink = "beastapp://entry?name=product-list&brandId=${brand.id}&title=${UriUtil.encode(brand.name)}"
        if (brandListLink.startsWith(Constant.BEAST_APP)) {
            BeastDeepLinkHelper.directToActivity(this, brandListLink)
        }
        val map: HashMap<String, String> = HashMap()
        map["brandId"] = brand.id.toString()
        BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_product_brand), map)
    }

    /**
     * Shows the area picker at the bottom of the screen, across the full width. The window
     * attributes are copied after `show()`, so only width and height are overridden on the
     * dialog's own settings. Nothing happens when the presenter has no dialog.
     */
    private fun showAreaSelectDialog() {
        if (mPresenter!!.areaSelectorDialog != null) {
            val window = mPresenter!!.areaSelectorDialog!!.window
            if (window != null) {
                val lp = window.attributes
                window.setGravity(Gravity.BOTTOM)
                mPresenter!!.areaSelectorDialog!!.show()
                lp.copyFrom(window.attributes)
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                window.attributes = lp
            }
        }

    }

    /**
     * Hides the error and retry panels, asks the presenter for the details URL (product id, scan
     * flag, unboxing flag), then builds its own Retrofit instance on the shared base URL and
     * client, with `StringConverterFactory` and an RxJava2 adapter. The request is bound to the
     * lifecycle, shows a loading indicator and is handled by `ProductDetailObserver`.
     */
    private fun getDataProductDetails(productId: String) {
//请求商品详情
        findViewById<RelativeLayout>(R.id.rly_error).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rly_retry).visibility = View.GONE
        val api = mPresenter!!.getProductDetailsUrl(productId, mPresenter!!.mScan, isFromUnboxing)

        val service = Retrofit.Builder()
                .baseUrl(RetrofitFactory.BASE_URL)
                .addConverterFactory(StringConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(RetrofitFactory.getClient())
                .build()
                .create(RetrofitService::class.java)

        service.getProductDetails(api)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.composeShowLoading(mContext))
                .subscribe(ProductDetailObserver(this))


    }

    /**
     * Rebuilds every part of the page from one details response. It also runs again from
     * `onGetSPVSuccess` with refreshed variants, so each step first resets what the previous run
     * left: the countdown, the price list, the buy bar and the label container. `response` must
     * not be null.
     */
    internal fun productSuccessful(response : ProductDetailsBean?){
        mProductBean = response
        // Cancelling the old countdown and clearing `mHasFlashTime` lets this run start a fresh
        // countdown for the current data.
        spvCountDownTimer?.cancel()
        mPresenter?.mHasFlashTime = false
        mProductName = response!!.name

        // Cleared here and filled again below, so price lines from a previous load never mix with
        // new ones.
        priceData.clear()
        findViewById<FlashSaleForetellView>(R.id.layout_flashsale_foretell_view).hide()
        findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).refresh()

        // An invisible product shows the error panel and hides the favorite and share icons. The
        // code below still runs and fills the hidden content.
        if (response.invisible) {
            findViewById<RelativeLayout>(R.id.rly_error).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_error).text = UIUtils.getString(R.string.not_find_product)
            findViewById<BeastHeaderView>(R.id.header_view).img_right_image.visibility = View.INVISIBLE
            findViewById<BeastHeaderView>(R.id.header_view).img_right_image_sencond.visibility = View.INVISIBLE
        } else {
            findViewById<CoordinatorLayout>(R.id.coordinatorLayoutProductDetail).visibility = View.VISIBLE
            findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).show()
            // Resets the buy bar and overlay for a product that can be bought. The checks below
            // then replace this state when any blocking condition applies.
            if (!response.soldOut && !response.offShelf && response.buyable) {
                findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).setCanBuyAddToCart()
                findViewById<ImageView>(R.id.iv_sold_out).visibility = View.INVISIBLE
                findViewById<View>(R.id.viewMongolia).visibility = View.GONE
            }
            // Only the first matching state applies, in the order not buyable, off shelf,
            // foretold, sold out. For example, a product both off shelf and sold out shows the
            // off-shelf image.
            if(!response.buyable) {
                mPresenter!!.mProductCanntBuy = true
                findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).setCannotBuyAddToCart()
                findViewById<View>(R.id.viewMongolia).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_sold_out).visibility = View.VISIBLE
                Glide.with(mContext).load(R.mipmap.ic_product_unable_sale_in_this_channel).into(findViewById<ImageView>(R.id.iv_sold_out))
                findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).setCannotBuyAddToCart()
            }else if (response.offShelf) {
                mPresenter!!.mProductCanntBuy = true
                findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).setCannotBuyAddToCart()
                findViewById<ImageView>(R.id.iv_sold_out).visibility = View.VISIBLE
                findViewById<View>(R.id.viewMongolia).visibility = View.VISIBLE
                Glide.with(mContext).load(R.mipmap.ic_product_undercarriage).into(findViewById<ImageView>(R.id.iv_sold_out))
            }else if (response.foretell) {
                findViewById<ImageView>(R.id.iv_sold_out).visibility = View.VISIBLE
                Glide.with(mContext).load(R.mipmap.ic_product_foretell).into(findViewById<ImageView>(R.id.iv_sold_out))
                findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).hideBuyNow()
            } else if (response.soldOut) {
                // `arrival` must be present for sold-out products. `show` with `subscribe` means
                // already booked, `show` alone allows booking, and anything else blocks buying.
                if (response.arrival!!.show && response.arrival!!.subscribe) {
                    findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).onBooked()
                    findViewById<ImageView>(R.id.iv_sold_out).visibility = View.VISIBLE
                    findViewById<View>(R.id.viewMongolia).visibility = View.VISIBLE
                    Glide.with(mContext).load(R.mipmap.ic_product_sold_out).into(findViewById<ImageView>(R.id.iv_sold_out))
                } else if(response.arrival!!.show && !response.arrival!!.subscribe) {
                    findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).onCanBook()
                    findViewById<ImageView>(R.id.iv_sold_out).visibility = View.VISIBLE
                    findViewById<View>(R.id.viewMongolia).visibility = View.VISIBLE
                    Glide.with(mContext).load(R.mipmap.ic_product_sold_out).into(findViewById<ImageView>(R.id.iv_sold_out))
                } else {
                    mPresenter!!.mProductCanntBuy = true
                    findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).setCannotBuyAddToCart()
                    findViewById<ImageView>(R.id.iv_sold_out).visibility = View.VISIBLE
                    findViewById<View>(R.id.viewMongolia).visibility = View.VISIBLE
                    Glide.with(mContext).load(R.mipmap.ic_product_sold_out).into(findViewById<ImageView>(R.id.iv_sold_out))
                }
            }
            if(response.prevue!=null){
                findViewById<FlashSaleForetellView>(R.id.layout_flashsale_foretell_view).setForetell(response.prevue!!)
            }
        }

        // This image is also the one that flies to the cart in `onAddToCartSuccess` after an add
        // from the main page.
        if (!response.featureImage.isNullOrEmpty()) {
            Glide.with(mContext).load(response.featureImage).placeholder(R.mipmap.img_the_beast_default_170_176).into(findViewById<ImageView>(R.id.sdv_product))
        }
        // Banner media: videos first, then images in their original order.
        val mediaList = ArrayList<BeastMediaBean>()
        // If product has video
        if (response.videos != null && response.videos!!.size > 0) {
            mediaList.addAll(response.videos!!)
        }

        if (response.images != null && response.images!!.size > 0) {
            for (s in response.images!!) {
                mediaList.add(BeastProductImage(s))
            }
        }

        // When there is no media at all, a single "defaultImage" entry keeps the banner non-empty.
        // That same marker then stops the full-screen preview from being attached.
        if (mediaList.size < 1) {
            mediaList.add(BeastProductImage("defaultImage"))
        }
        findViewById<AutoLoopScrollBanner>(R.id.autoLoopScrollBanner).setDatas(mediaList)
        if ("defaultImage" != mediaList[0].url) {
            findViewById<AutoLoopScrollBanner>(R.id.autoLoopScrollBanner).setBannerItemClickListener(object : AutoLoopScrollBanner.BannerItemClickListener {
                override fun onItemClick(position: Int) {
                    val fragment = FullScreenImagePreviewDialogFragment()
                    val bundle = Bundle()
                    bundle.putInt("POSITION", position)
                    bundle.putParcelableArrayList("MEDIA_LIST", mediaList)
                    fragment.arguments = bundle
                    fragment.showNow(supportFragmentManager, "fragment_dialog")
                }
            })
        }

        //  品牌名称
        //  商品名称
        //  定制印花
        val productDetailInfoView = findViewById<ProductDetailInfoView>(R.id.view_product_detail_info)
        productDetailInfoView.setBrandName(response.brand)
        productDetailInfoView.setProductName(response.name)
        productDetailInfoView.setCustomCard(response.canCustomCard)

        //设置sku码 获取规格组合
        if (response.variant != null && response.variant!!.spvs != null && response.variant!!.spvs!!.size > 0) {
            if (response.variant!!.spvs!![0].skuCodes != null && response.variant!!.spvs!![0].skuCodes!!.size > 0) {
                skuCode = response.variant!!.spvs!![0].skuCodes!![0]
            }
            // Gathers the SKU codes of every variant for the combination fragment, skipping
            // variants without codes.
            tempSkuCodes.clear()
            response.variant!!.spvs!!.forEach {
                if(it.skuCodes!=null){
                    tempSkuCodes.addAll(it.skuCodes!!)
                }
            }
            // Range scan over all variants. For example, prices 59, 79 and 69 give a current range
            // of "59 - 79" (after `PriceUtils` formatting), while raw prices of 99, 99 and 99 give
            // the single value 99.
            minPrice=response.variant!!.spvs!![0].price
            maxPrice=response.variant!!.spvs!![0].price
            minRawPrice=response.variant!!.spvs!![0].rawPrice
            maxRawPrice=response.variant!!.spvs!![0].rawPrice

            for(i in 0 until response.variant!!.spvs!!.size){
                if(response.variant!!.spvs!![i].price>maxPrice){
                    maxPrice=response.variant!!.spvs!![i].price
                }
                if(response.variant!!.spvs!![i].price<minPrice){
                    minPrice=response.variant!!.spvs!![i].price
                }
                if(response.variant!!.spvs!![i].rawPrice>maxRawPrice){
                    maxRawPrice=response.variant!!.spvs!![i].rawPrice
                }
                if(response.variant!!.spvs!![i].rawPrice<minRawPrice) {
                    minRawPrice = response.variant!!.spvs!![i].rawPrice
                }
            }
            var curPriceRange = if(minPrice==maxPrice){
                PriceUtils.setMoneyFormat(maxPrice)
            }else{
                PriceUtils.setMoneyFormat(minPrice)+ " - "+PriceUtils.setMoneyFormat(maxPrice)
            }
            var rawPriceRange = if(minRawPrice==maxRawPrice){
                PriceUtils.setMoneyFormat(maxRawPrice)
            }else{
                PriceUtils.setMoneyFormat(minRawPrice)+ " - "+PriceUtils.setMoneyFormat(maxRawPrice)
            }
            // 设置价格 以及价格群组
            var curPriceBean=CurPriceBean()
            curPriceBean.price=curPriceRange
            priceData.add(curPriceBean)

            // The raw range is listed only when its formatted text differs from the current range,
            // so equal ranges show a single price line.
            if(!StringUtils.equals(curPriceRange, rawPriceRange) ){
                var rawPriceBean=RawPriceBean()
                rawPriceBean.price=rawPriceRange
                priceData.add(rawPriceBean)
            }
            // Product-level price tags follow the price lines. The flash helpers remove them again
            // when a countdown or sold-out marker is shown.
            if(response!!.priceTags!=null){
                for(i in 0 until response!!.priceTags!!.size){
                    priceData.add(response!!.priceTags!![i])
                }
            }
        }

        if(response.monthSend){
            findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).hideAddToCart()
        }

        //标签控件
        findViewById<LinearLayout>(R.id.linearlayout_label_varient_location).removeAllViews()
        if (response.groupon != null ) {

            val tvTitle = grouponView!!.findViewById<TextView>(R.id.tv_groupon_title)
            val tvContent = grouponView!!.findViewById<TextView>(R.id.tv_groupon_desc)

            var price = ""
            // Groupon price from the lowest and highest entries of `range`. For example, [39, 49]
            // gives two prices joined by "-", and [39, 39] gives one. An empty or missing range
            // leaves the price text empty.
            if (response?.groupon?.range != null && response?.groupon?.range!!.size > 0) {
                val maxGrouponPrice = Collections.max(response!!.groupon!!.range!!)
                val minGrouponPrice = Collections.min(response!!.groupon!!.range!!)
                price = if (maxGrouponPrice == minGrouponPrice) {
                    "\u00A5" + PriceUtils.formatToInt(maxGrouponPrice.toDouble())
                } else {
                    "\u00A5" + PriceUtils.formatToInt(minGrouponPrice.toDouble()) + "-" + "\u00A5" + PriceUtils.formatToInt(maxGrouponPrice.toDouble())
                }
            }
            tvContent.text = response.groupon!!.number.toString() + "人组团每人只需" + price + "，快来参加吧！"
            //容错
            if (grouponView!!.parent == null) {
                findViewById<LinearLayout>(R.id.linearlayout_label_varient_location).addView(grouponView)
            }
        }
//        选择规格
        if (response.variant == null || (response.variant!!.dimensions!=null && response.variant!!.dimensions!!.size >=1)) {
            mPresenter!!.mVariant = true
        } else {
            if(response.variant!!.spvs!=null&&response.variant!!.spvs!!.size>0){
                mSpvId = response.variant!!.spvs!![0].id
                if( response.variant!!.spvs!![0].skuCodes!=null && response.variant!!.spvs!![0].skuCodes!!.size>0){
                    skuCode = response.variant!!.spvs!![0].skuCodes!![0]
                }
                val quota = response.variant!!.spvs!![0].quota
                mPresenter!!.mVariant = (response.variant!!.spvs!![0].minAmount > 1L|| quota !=null)
            }
        }

        if (mPresenter!!.mVariant && !response.monthSend) {
            var tv_title = variantSelectView!!.findViewById<TextView>(R.id.tv_title)
            tv_title.setText("请选择规格")
            // `letterSpacing` is measured in ems, so dividing 0.5 by the text size in pixels gives
            // a gap of half a pixel. For example, 42 px text gets about 0.0119 em.
            tv_title.setLetterSpacing((0.5 / tv_title.getTextSize()).toFloat())
            //容错
            if (variantSelectView!!.parent == null) {
                findViewById<LinearLayout>(R.id.linearlayout_label_varient_location).addView(variantSelectView)
            }
        }
        // When a spec choice is still needed, the address row is added but hidden; it appears
        // after the dialog completes.
        mPresenter!!.mNeedVerifyAddress = response.needVerifyAddress
        if(response.needVerifyAddress){
            addSelectAddressView()
            if (mPresenter!!.mVariant) {
                addressSelectView!!.visibility = View.GONE
            }
        }

//        活动控件
        if (response.labels != null && response.labels!!.size>0 ) {
//        才初始化
            val lvLabel = labelView!!.findViewById<MeasuredListView>(R.id.lv_label)
            val tvShowMore = labelView!!.findViewById<TextView>(R.id.ic_arrow_up)
            val clArrow = labelView!!.findViewById<ConstraintLayout>(R.id.cl_arrow)
            val icArrowIv = labelView!!.findViewById<ImageView>(R.id.imageView6)
            // 至多显示3个
            val adapter = ListProductLabelAdapter(mContext, response.labels!!, 3)
            adapter.clickListener = (
                    object : ListProductLabelAdapter.ClickListener {
                        override fun onClickDeepLink(deeplink: BeastDeepLink, title: String?, index: String?) {
                            // The optional external listener hears about the click first. The
                            // title is then added to the link as a query before navigating.
                            clickListener1?.onClickDeepLink(deeplink, title, index)
                            if (!title.isNullOrEmpty()) {
                                deeplink.addQuery("title", title)
                            }
                            BeastDeepLinkHelper.directToActivity(this@ProductDetailSlidingActivity,deeplink)
                        }
                    }
            )
            lvLabel.adapter = adapter
            lvLabel.dividerHeight = 0
            if (response.labels!!.size > 3) {
                tvShowMore.visibility = View.VISIBLE
                clArrow.visibility = View.VISIBLE
                tvShowMore.text = "查看其他" + (response.labels!!.size - 3) + "活动"
                // 展开或收起其余的活动
                clArrow.setOnClickListener(ProductLabelExpandClickListener(adapter, tvShowMore, icArrowIv, response, 3))
            } else {
                tvShowMore.visibility = View.GONE
                clArrow.visibility = View.GONE
            }
            //容错
            if (labelView!!.parent == null) {
                findViewById<LinearLayout>(R.id.linearlayout_label_varient_location).addView(labelView)
            }
        }

//        商品标签控件
        if (response.badges != null && response?.badges!!.size>0) {
            // Badges are only built while the flow container is empty, so a reload keeps the
            // badges from the first load.
            if(mFlyTags!!.childCount==0){
                for (i in 0 until response.badges!!.size) {
                    val badge: ProductDetailsBean.Badge = response.badges!![i]

                    val newLayout = mLayoutInflater!!.inflate(R.layout.item_product_details_badge, findViewById<LinearLayout>(R.id.linearlayout_label_varient_location), false)
                    val lly_back = newLayout.findViewById(R.id.lly_back) as LinearLayout
                    val tv_txt = newLayout.findViewById(R.id.tv_txt) as TextView

                    // Every badge after the first is prefixed with a separator, so badges A and B
                    // read as "A · B".
                    if (i != 0){
                        tv_txt.setText(" · " + badge.text)
                    } else {
                        tv_txt.setText(badge.text)
                    }
                    // Without a colour the text keeps its default colour. A colour that is present
                    // must parse, or `Color.parseColor` throws.
                    if (!badge.color.isNullOrEmpty())
                    tv_txt.setTextColor(Color.parseColor(badge.color))
                    lly_back.setOnClickListener {
                        if (!badge.link.isNullOrEmpty()) {
                            // A badge link is only followed when it starts with the app's own
                            // deep-link scheme. Any other link makes the tap do nothing.
                            if(badge.link!!.startsWith(Constant.BEAST_APP)) {
                                BeastDeepLinkHelper.directToActivity(this,badge.link!!)
                            }
                        }
                    }
                    mFlyTags!!.addView(newLayout)
                }
            }
            if(mFlyTags!!.parent==null) {
                mFlyTags!!.gravity = -1
                mFlyTags!!.setPadding(0, UIUtils.dip2px(9.0), 0, UIUtils.dip2px(19.0))
                findViewById<LinearLayout>(R.id.linearlayout_label_varient_location).addView(mFlyTags)
            }
        }

        findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).showService()
        // Reset here and set again by the scan below, so a product that lost its flash sale since
        // the last load is no longer treated as one.
        mPresenter!!.flashSale=false
        var pos= 0
        var flashSalesList = ArrayList<ProductVariantBean.Available>()
        // Scans from the last variant down to the first, so `pos` ends at the lowest index with an
        // unsold flash sale. For example, with [sold-out flash, active flash, active flash], `pos`
        // becomes 1. If none is active, `pos` stays 0. An empty or missing variant list gives an
        // empty range or skips the body.
        for(index in (response.variant?.spvs?.size?.minus(1)?:0) downTo 0 ){
            if(response.variant!=null&&response.variant!!.spvs!=null){
                if(response.variant!!.spvs!![index].flashSale!=null) {
                    mPresenter!!.flashSale = true
                    flashSalesList.add(response.variant!!.spvs!![index])
                }
                if(response.variant!!.spvs!![index].flashSale!=null&&!response.variant!!.spvs!![index].flashSale!!.soldOut) {
                    pos = index
                }
            }
        }
        // The flash branch uses the variant at `pos` for the buy button text, the countdown price
        // and the default `mSpvId` and `skuCode`.
        if(mPresenter!!.flashSale&&response.variant!=null){
            val available = response.variant!!.spvs!![pos]
            findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).setBuyText(UIUtils.getString(R.string.flash))
            if(available?.flashSale!=null&&available?.flashSale!!.expiresAt>0){
                visibleFlashPrice(available?.flashSale!!.expiresAt)
            }
            //设置规格id
            mSpvId = available.id
            if( available.skuCodes!=null && available.skuCodes!!.size>0) {
                //设置sku码
                skuCode = available.skuCodes!![0]
            }
            // When more than one variant exists but not all have a flash sale, a presell note says
            // so. Otherwise, if every flash sale is sold out, the product cannot be bought.
            if(response.variant!=null&&response.variant?.spvs!=null&&response.variant?.spvs!!.size>1&&response.variant!!.spvs!!.size!=flashSalesList.size){
                productDetailInfoView.setPresell("商品部分规格不支持抢购")
            }else{
                var isProductSoldOut=true
                for(index in 0 until flashSalesList.size){
                    if(flashSalesList[index].flashSale!=null&&!flashSalesList!![index]?.flashSale!!.soldOut) {
                        isProductSoldOut=false
                    }
                }
                if(isProductSoldOut){
                    mPresenter!!.mProductCanntBuy=true
                    findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).setCannotBuyAddToCart()
                }
            }
            //判断多个抢购是否全部结束
            var isAllSoldOut=true
            for(index in 0 until flashSalesList.size){
                if(flashSalesList[index].flashSale!=null&&!flashSalesList[index].flashSale!!.soldOut) {
                    isAllSoldOut=false
                }
            }
            if(isAllSoldOut){
                invisibleFlashPrice()
                // 先删除活动信息
                priceData.add(ProductVariantBean.FlashSale(1L, true))
                priceData.removeAll(response.priceTags ?: ArrayList<ProductDetailsBean.PriceTag>())
                // 售罄的文字
                findViewById<FlashSaleForetellView>(R.id.layout_flashsale_foretell_view).setFlashSale(ProductVariantBean.FlashSale(1L, true))
            }else {
                //抢购没有结束且尚未开始倒计时
                if(!mPresenter!!.mHasFlashTime&&response.variant!!.spvs!=null&&response.variant!!.spvs!![pos].flashSale!=null&& response.variant!!.spvs!![pos].flashSale!!.expiresAt>0L){
                    val flashTime = response.variant?.spvs?.get(pos)?.flashSale!!.expiresAt
                    visibleFlashPrice(flashTime)
                    //刷新倒计时的时间
                    mPresenter!!.mHasFlashTime =true
                    val spvFlashSale=response.variant?.spvs?.get(pos)?.flashSale!!
                    // The timer ticks every 500 ms and writes the remaining time into the
                    // variant's own `FlashSale`. A later `dealSpv` for that variant therefore
                    // shows the time left, not the value that was loaded.
                    spvCountDownTimer=SpvCountDown(spvFlashSale,500)
                    spvCountDownTimer?.start()
                }
            }
        }else{
            findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).setBuyText(UIUtils.getString(R.string.buy))
            invisibleFlashPrice()
        }

        // The first variant's price info and tags are passed only when both exist. Either call
        // receives the price list built above and a reload `Runnable`.
        if(response.variant!=null&&response.variant!!.spvs!=null&&response.variant!!.spvs!![0].priceInfo!=null&&response.variant!!.spvs!![0].priceTags!=null){
            productDetailInfoView.setPriceDetailView(priceData,response.variant!!.spvs!![0].priceInfo!!,response.variant!!.spvs!![0].priceTags!!,object :Runnable{
                override fun run() {
                    initData()
                }

            })
        }else{
            productDetailInfoView.setPriceDetailView(priceData,object :Runnable{
                override fun run() {
                    initData()
                }

            })
        }
        productDetailInfoView.setNewMemberTag(response.newcomerTag)
        productDetailInfoView.setPresell(response.presell)
        productDetailInfoView.setNotice(response.priceForecast)
        // Without a variant or spec list, the refund notice is hidden.
        val refundSpvs = response.variant?.spvs
        // Each variant's refund terms are handed to the info view; without a variant list the
        // notice is hidden.
        if (refundSpvs != null) productDetailInfoView.showRefundNotice(this, refundSpvs) else productDetailInfoView.hideRefundNotice()
        productDetailInfoView.setTips(response.tips)

        if(response.variant!=null&&response.variant?.spvs!=null&&response.variant?.spvs?.get(0)!!.stockWarn!=null){
            productDetailInfoView.setQuantityRemindTag(response.variant!!.spvs!![0]!!.stockWarn!!)
        }

//        webview
        if (!processFlag) {
            if (response.legacyDetails) {
                var urlOld = PreferenceUtils.getStaticAddress(mContext) + PreferenceUtils.get_Product_Detal(mContext) + "?productId=" + mProductId
                if(response.brand!=null && response.brand!!.id!=0L && !response.brand!!.name.isNullOrEmpty()){
                    try {
                        // The brand parameters are added only for a non-zero brand id with a
                        // non-empty name. The name is URL-encoded as `Constant.UTF_8`.
                        urlOld+="&brandId="+response.brand!!.id+"&brandName="+URLEncoder.encode(response.brand!!.name, Constant.UTF_8)
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }

                }
                mIsLoadWebView = true
                mProductIntroductionWebUrl = urlOld
                if (mProductId != null) {
                    if (mPresenter != null) {
                        mPresenter!!.getCombinationCollocationList(mProductId!!)
                    }
                }
            } else {
                mIsLoadWebView = false
                mProductIntroductionWebUrl = ""
                if (mProductId != null) {
                    if (mPresenter != null) {
                        mPresenter!!.getCombinationCollocationList(mProductId!!)
                    }
                }
            }
        }
        processFlag=true
        //显示价格门槛组件
        if(response.strikePriceTag!=null){
            var tag=response.strikePriceTag!!
            findViewById<TextView>(R.id.tw_title1).text=tag.title1
            findViewById<TextView>(R.id.tw_title1).setTextColor(Color.parseColor(tag.titleColor))
            findViewById<TextView>(R.id.tw_money_sign1).setTextColor(Color.parseColor(tag.priceColor))
            findViewById<TextView>(R.id.tw_originalPrice).text=tag.originalPrice!!.toInt().toString()
            findViewById<TextView>(R.id.tw_originalPrice).setTextColor(Color.parseColor(tag.priceColor))
            findViewById<TextView>(R.id.tw_title2).text="   "+tag.title2
            findViewById<TextView>(R.id.tw_title2).setTextColor(Color.parseColor(tag.titleColor))
            findViewById<TextView>(R.id.tw_minus_sign).setTextColor(Color.parseColor(tag.priceColor))
            findViewById<TextView>(R.id.tw_money_sign2).setTextColor(Color.parseColor(tag.priceColor))
            findViewById<TextView>(R.id.tw_couponPrice).text=tag.couponPrice!!.toInt().toString()
            findViewById<TextView>(R.id.tw_couponPrice).setTextColor(Color.parseColor(tag.priceColor))
            findViewById<TextView>(R.id.tw_title3).text="   "+tag.title3
            findViewById<TextView>(R.id.tw_title3).setTextColor(Color.parseColor(tag.titleColor))
            findViewById<TextView>(R.id.tw_equal_sign).setTextColor(Color.parseColor(tag.priceColor))
            findViewById<TextView>(R.id.tw_money_sign3).setTextColor(Color.parseColor(tag.priceColor))
            findViewById<TextView>(R.id.tw_strikePrice).text=tag.strikePrice!!.toInt().toString()
            findViewById<TextView>(R.id.tw_strikePrice).setTextColor(Color.parseColor(tag.priceColor))
            findViewById<TextView>(R.id.tw_start_text).setTextColor(Color.parseColor(tag.priceColor))
//          有数组，显示起
            if((response.variant?.spvs?.size ?: 0)>1){
                findViewById<TextView>(R.id.tw_start_text).visibility=View.VISIBLE
            }else{
                findViewById<TextView>(R.id.tw_start_text).visibility=View.GONE
            }
            val bgImage=tag.bgImage
            if(!bgImage.isNullOrEmpty()){
                val lowerCaseBgImage = bgImage.toLowerCase()
                // The background format is chosen by the lowercase file suffix. ".GIF" and ".gif"
                // both load as an animated GIF through the banner GIF URL; anything else uses the
                // main-page banner URL.
                if (lowerCaseBgImage.endsWith("gif")) {
                    Glide.with(UIUtils.getContext())
                            .load(ImageUrlHelper.getBannerGifUrl(bgImage))
                            .asGif()
                            .into(findViewById<ImageView>(R.id.iv_strike_price))
                } else {
                    Glide.with(UIUtils.getContext()).load(ImageUrlHelper.getMainPageBannerImageUrl(bgImage)).into(findViewById<ImageView>(R.id.iv_strike_price))
                }
            }
        }else{
            findViewById<ConstraintLayout>(R.id.tw_strike_price).visibility=View.GONE
        }
    }

    /**
     * 初始化Tabs和Fragments
     */
    private fun initTabLayoutAndFragment(fromCopywriteNew: Boolean, webviewUrl: String?, bundleCombinationBean: CombinationCollocationListBean?) {

        if (mProductId != null){

            productIntroductionAndRecommendFragment1 = ProductIntroductionAndRecommendFragment.newInstance(mProductId!!, fromCopywriteNew, webviewUrl)
            productCommentListFragment = ProductCommentListFragment.newInstance()

            if (bundleCombinationBean != null){
                combinationCollocationListFragment =
                    CombinationCollocationListFragment.newInstance(
                        GsonUtils.mGson.toJson(bundleCombinationBean),
                        tempSkuCodes
                    ).apply {
                        // Adding a combination item always uses an amount of 1 and `isDetailMain`
                        // false, so a toast names the added variant.
                        setAddCombinationToCartCallBack(object :
                            CombinationCollocationListFragment.AddCombinationToCartCallBack {
                            override fun onAddToCart(spvId: String, spvName: String) {
                                mPresenter?.getDataAdd2Cart(
                                    spvId,
                                    1.toString(),
                                    false,
                                    spvName,mProductBean
                                )
                            }

                            override fun onSelectVariant(variantBean: ProductVariantBean) {
                                showProductSizeDialogByCombination(variantBean)
                            }
                        })
                    }
            }

            mProductTabBeanList.add(ProductDetailTabBean().apply { this.title = "商品详情" })
            mProductTabBeanList.add(ProductDetailTabBean().apply { this.title = "用户评价" })
            if (bundleCombinationBean != null){
                mProductTabBeanList.add(ProductDetailTabBean().apply {
                    this.title = "搭配组合"
                    this.number = bundleCombinationBean.count
                    this.maxEconomize = bundleCombinationBean.maxEconomize
                })
            }

            val tabsProductDetail : ProductDetailTabLayoutView = findViewById(R.id.tabsProductDetail)
            tabsProductDetail.setOnTabItemClickListener(object : ProductDetailTabLayoutView.TabItemClickListener {
                // 点击Tab切换到对应页面
                override fun onTabItemClick(position: Int) {
                    findViewById<NoScrollViewPager>(R.id.viewpagerProductDetail).currentItem = position
                }
            })
            tabsProductDetail.initData(mProductTabBeanList)

            val viewpagerProductDetail : NoScrollViewPager = findViewById(R.id.viewpagerProductDetail)
            val adapter = MyFragmentAdapter(supportFragmentManager)
            adapter.addFragment(productIntroductionAndRecommendFragment1!!, mProductTabBeanList[0].title!!)
            adapter.addFragment(productCommentListFragment!!, mProductTabBeanList[1].title!!)
            if (bundleCombinationBean != null){
                adapter.addFragment(combinationCollocationListFragment!!, mProductTabBeanList[2].title!!)
            }

            //绑定Adapter
            viewpagerProductDetail.adapter = adapter
            // Keeps every page alive. Two tabs give a limit of 1, three tabs give 2.
            viewpagerProductDetail.offscreenPageLimit = mProductTabBeanList.size - 1//预加载
            //添加ViewPager页面切换监听器
            viewpagerProductDetail.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{

                override fun onPageScrollStateChanged(state: Int) {

                }

                /**
                 * ViewPager页面被选中的时候回调
                 */
                override fun onPageSelected(position: Int) {
                    // Page 2 exists only as the combination tab, which hides the bottom buy bar
                    // while it is selected.
                    findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).visibility = if (position == 2) View.GONE else View.VISIBLE

                    tabsProductDetail.selectItem(position)
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

            })

            // Maps the app-bar scroll offset to the header state; the first matching range wins.
            // For example, with `bannerHeight` 1000 and `headerViewHeight` 207: offsets 0 to 1000
            // keep the header transparent, 1001 to 1207 fade it in, larger offsets up to one past
            // `collapseScrollOffset` make it opaque, and reaching `totalScrollRange` swaps in
            // `tempHeaderView`.
            findViewById<AppBarLayout>(R.id.appBarLayoutProductHeader).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener{
                override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {

                    val offset =  Math.abs(verticalOffset)

                    val maxOffset = bannerHeight + headerViewHeight
                    val totalScrollRange = findViewById<AppBarLayout>(R.id.appBarLayoutProductHeader).totalScrollRange
                    // The last 45 dp of the scroll range, set by the collapsed layout's minimum
                    // height, is kept out of the opaque-header band.
                    val collapseScrollOffset = totalScrollRange - UIUtils.dp2px(45f)
                    if (offset <= bannerHeight){

                        ImmersionBar.with(this@ProductDetailSlidingActivity!!)
                            .transparentStatusBar()
                            .init()

                        findViewById<BeastHeaderView>(R.id.header_view).visibility = View.VISIBLE
                        findViewById<BeastHeaderView>(R.id.tempHeaderView).visibility = View.GONE

                        showCombinationCollocationDiscountView()
                        tabsProductDetail.hideShadowLine()

                        findViewById<BeastHeaderView>(R.id.header_view).setMiddleText("")
                        findViewById<BeastHeaderView>(R.id.header_view).relativeLayout_header.background.alpha = 0
                    }
                    else if (offset in bannerHeight + 1..maxOffset){

                        ImmersionBar.with(this@ProductDetailSlidingActivity!!)
                            .transparentStatusBar()
                            .init()

                        findViewById<BeastHeaderView>(R.id.header_view).visibility = View.VISIBLE
                        findViewById<BeastHeaderView>(R.id.tempHeaderView).visibility = View.GONE

                        showCombinationCollocationDiscountView()
                        tabsProductDetail.hideShadowLine()

                        findViewById<BeastHeaderView>(R.id.header_view).setMiddleText("")
                        // The alpha grows with the offset across the fade band. For example, an
                        // offset of 1100 over 1207 gives about 0.911, which is alpha 232 out of
                        // 255.
                        headerViewAlpha = offset.toFloat() / (bannerHeight + headerViewHeight)
                        findViewById<BeastHeaderView>(R.id.header_view).relativeLayout_header.background.alpha = (headerViewAlpha * 255).toInt()
                    }
                    else if (offset in maxOffset + 1..collapseScrollOffset + 1){

                        ImmersionBar.with(this@ProductDetailSlidingActivity!!)
                            .transparentStatusBar()
                            .init()

                        findViewById<BeastHeaderView>(R.id.header_view).visibility = View.VISIBLE
                        findViewById<BeastHeaderView>(R.id.tempHeaderView).visibility = View.GONE

                        showCombinationCollocationDiscountView()
                        tabsProductDetail.hideShadowLine()

                        findViewById<BeastHeaderView>(R.id.header_view).relativeLayout_header.background.alpha = 255
                    }
                    else if (collapseScrollOffset > offset || offset >= totalScrollRange){

                        // Fully collapsed: the status and navigation bars take the status-bar
                        // colour, the fixed `tempHeaderView` replaces the floating header, the
                        // combination discount is hidden and the tab shadow line appears.
                        if ( offset >= totalScrollRange){

                            ImmersionBar.with(this@ProductDetailSlidingActivity!!)
                                .statusBarColor(R.color.status_bar_bg_color)
                                .navigationBarColor(R.color.status_bar_bg_color)
                                .init()

                            findViewById<BeastHeaderView>(R.id.header_view).visibility = View.GONE
                            findViewById<BeastHeaderView>(R.id.tempHeaderView).visibility = View.VISIBLE

                            hideCombinationCollocationDiscountView()
                            tabsProductDetail.showShadowLine()
                        }
                        else{
                            ImmersionBar.with(this@ProductDetailSlidingActivity!!)
                                .transparentStatusBar()
                                .init()

                            findViewById<BeastHeaderView>(R.id.header_view).visibility = View.VISIBLE
                            findViewById<BeastHeaderView>(R.id.header_view).visibility = View.GONE

                            showCombinationCollocationDiscountView()
                            tabsProductDetail.hideShadowLine()
                        }
                    }
                    else{

                        // Any offset not caught above gets the collapsed colours and the fixed
                        // header, with the shadow line hidden.
                        ImmersionBar.with(this@ProductDetailSlidingActivity!!)
                            .statusBarColor(R.color.status_bar_bg_color)
                            .navigationBarColor(R.color.status_bar_bg_color)
                            .init()

                        findViewById<BeastHeaderView>(R.id.header_view).visibility = View.GONE
                        findViewById<BeastHeaderView>(R.id.tempHeaderView).visibility = View.VISIBLE

                        hideCombinationCollocationDiscountView()
                        tabsProductDetail.hideShadowLine()
                    }

                }
            })
        }
    }

    /**
     * 设置总的评论条数
     */
    fun setTotalCommentCount(commentTotalCount: Int) {
        // Forwards the comment total to the tab bar, which shows it with the comments tab.
        findViewById<ProductDetailTabLayoutView>(R.id.tabsProductDetail).setTotalCommentCount(commentTotalCount)
    }

    /**
     * 隐藏组合购折扣视图
     */
    private fun hideCombinationCollocationDiscountView() {
        // Only acts when the combination tab exists, which is the only case where the tab list
        // holds more than two entries.
        if (mProductTabBeanList.size > 2) findViewById<ProductDetailTabLayoutView>(R.id.tabsProductDetail).hideCombinationCollocationDiscountView()
    }

    /**
     * 显示组合购折扣视图
     */
    private fun showCombinationCollocationDiscountView() {
        if (mProductTabBeanList.size > 2) findViewById<ProductDetailTabLayoutView>(R.id.tabsProductDetail).showCombinationCollocationDiscountView()
    }

    override fun refreshCartSize() {
        // The count comes from the `FileUtils.mCartSize` static field, which
        // `onGotCartSizeSuccess` writes before calling this.
        findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).setCartSize(FileUtils.mCartSize)
    }

    /**
     * 动态添加选择地区的View
     */
    private fun addSelectAddressView() {
        val tvTitle = addressSelectView!!.findViewById<View>(com.luck.picture.lib.R.id.tv_title) as TextView
        tvTitle.text = "请选择配送区域"
        // Same half-pixel spacing as the variant row: 0.5 divided by the text size in pixels, as
        // ems.
        tvTitle.letterSpacing = (0.5 / tvTitle.textSize).toFloat()
        if (addressSelectView!!.parent == null) {
            findViewById<LinearLayout>(R.id.linearlayout_label_varient_location).addView(addressSelectView)
        }
        mPresenter!!.getDataProvinces("1")
    }

    //隐藏相关View
    private fun viewInvisible() {
        findViewById<CoordinatorLayout>(R.id.coordinatorLayoutProductDetail).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_sold_out).visibility = View.INVISIBLE
        findViewById<ProductDetailInfoView>(R.id.view_product_detail_info).hideAlert()
        findViewById<ProductDetailInfoView>(R.id.view_product_detail_info).hideNotice()
        findViewById<ProductDetailInfoView>(R.id.view_product_detail_info).hideRefundNotice()
        findViewById<ProductDetailInfoView>(R.id.view_product_detail_info).hidePresell()
        findViewById<ProductDetailInfoView>(R.id.view_product_detail_info).setNewMemberTag(false)
        findViewById<ImageView>(R.id.sdv_product).visibility = View.GONE
        findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).hide()
        findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).hideCartSize()
    }

    /**
     * 设置商品图片的宽高
     */
    private fun setProductBannerHeight() {
        val layoutParams = findViewById<AutoLoopScrollBanner>(R.id.autoLoopScrollBanner).layoutParams as RelativeLayout.LayoutParams
        layoutParams.width = (UIUtils.getScreenWidth(mContext) - layoutParams.leftMargin - layoutParams.rightMargin)
        layoutParams.height = (layoutParams.width * 1.042).toInt()
        findViewById<AutoLoopScrollBanner>(R.id.autoLoopScrollBanner).layoutParams = layoutParams

        val viewLayoutParams = findViewById<View>(R.id.viewMongolia).layoutParams as RelativeLayout.LayoutParams
        viewLayoutParams.width = layoutParams.width
        viewLayoutParams.height = layoutParams.height
        findViewById<View>(R.id.viewMongolia).layoutParams = viewLayoutParams

        bannerHeight = layoutParams.height
    }

    /**
     * Shows a countdown price. Any older `FlashSale` entry is removed first so the price list
     * holds only one, then the new entry replaces the product's price tags there. `mProductBean`
     * must be loaded.
     */
    private fun visibleFlashPrice(flashTime: Long) {
        invisibleFlashPrice()
        val flashSale = ProductVariantBean.FlashSale(flashTime, false)
        priceData.add(flashSale)
        priceData.removeAll(mProductBean!!.priceTags ?: arrayListOf())
        findViewById<FlashSaleForetellView>(R.id.layout_flashsale_foretell_view).setFlashSale(flashSale)
    }

    private fun invisibleFlashPrice() {
        // Removes through the iterator, which avoids a `ConcurrentModificationException` while
        // deleting entries during the walk.
        val iterator = priceData.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item is ProductVariantBean.FlashSale) iterator.remove()
        }
        findViewById<FlashSaleForetellView>(R.id.layout_flashsale_foretell_view).hideFlashSale()
    }

    /**
     * 获取商品详情失败
     */
    internal fun getProductDetailError() {
        findViewById<CoordinatorLayout>(R.id.coordinatorLayoutProductDetail).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rly_retry).visibility = View.VISIBLE
        findViewById<Button>(R.id.error_btn_retry).setOnClickListener { getDataProductDetails(mProductId.toString()) }
    }

    override fun onResume() {
        super.onResume()
        //重新校验通知开关状态
        mPresenter!!.isPushSettingOpen = NotificationsUtils.isNotificationEnabled(mContext)
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_product) + "/" + mProductId)
        BeastTrackUtils.onTimerResume(mContext)

        Sensor.upPData(
                mapOf(
                        Pair("current_page_type", "商品详情页-普通商品"),
                        Pair("current_page_name", mProductBean?.name ?: ""),
                        Pair("current_page_id", mProductBean?.id ?: "")
                )
        )
        // Start time of the visit that `onPause` measures for the "ViewScreenTime" event.
        pageStartTime = TimeUtils.getTimeMillis()

        pageStartTime = TimeUtils.getTimeMillis()

        //在线客服-未读消息显示
        val unreadMsg = SobotApi.getUnreadMsg(mContext, Constant.SOBOT_UID + PreferenceUtils.getMemberId(mContext))
        findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).showServiceNotice(unreadMsg)
    }

    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_product) + "/" + mProductId)

        Sensor.t("ViewScreenTime", mapOf(
                Pair("view_time", TimeUtils.getVisitTimeDuration(pageStartTime))
        ))

        BeastTrackUtils.onTimerPause(mContext)
        Log.e("aij", TimeUtils.getVisitTimeDuration(pageStartTime).toString())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each new page joins the queue. For example, opening products A, B and C in turn queues
        // all three, then A is polled and finished, leaving B and C.
        productActivityQueue.offer(this)
        if (productActivityQueue.size > MAX_PRODUCT_ACTIVITY_SIZE) {
            productActivityQueue.poll()?.finish()
        }
        ImmersionBar.with(this)
                .transparentStatusBar()
                .fitsSystemWindows(false)
                .init()
    }

    /**
     * Cleans up what this page registered or started. It removes the page from the shared queue,
     * cancels the countdown, unregisters the receiver registered in `initView` and destroys the
     * embedded web view.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (productActivityQueue.contains(this))
            productActivityQueue.remove(this)

        mProductBean = null
        mSelectedSpv = null
        mSelectedAmount = 0
        mPresenter!!.areaSelectorDialog = null
        spvCountDownTimer?.cancel()
        spvCountDownTimer = null

        findViewById<FlashSaleForetellView>(R.id.layout_flashsale_foretell_view).hide()
        unregisterReceiver(broadcastReceiver)
        findViewById<BeastBridgeWebView>(R.id.html_web_view).destroy()

    }

    /**
     * The area picker's levels are filled in stages: provinces into the first column, cities into
     * the second and districts into the third.
     */
    override fun onGetProvincesSuccess(provincesList: ArrayList<String>) {
        mPresenter?.areaSelectorDialog?.setOptions1Items(provincesList)
    }

    override fun onGetCitySuccess(cityList: ArrayList<String>) {
        mPresenter?.areaSelectorDialog?.setOptions2Items(cityList)
    }

    override fun onGetDistrictSuccess(districtList: ArrayList<String>) {
        mPresenter?.areaSelectorDialog?.setOptions3Items(districtList)
    }

    override fun onGetLocationError(msg: String) {
        ToastUtils.show(msg)
    }


    /**
     * Shows whether the chosen area can be delivered to, with the presenter's area text as the row
     * title and a remind line whose text and colour depend on `canSend`.
     */
    override fun onCanSendSuccess(canSend: Boolean) {
        addressSelectView?.apply {
            findViewById<View>(R.id.tv_remind).visibility = View.VISIBLE
            mPresenter!!.areaDetailString.apply {
                (findViewById<View>(R.id.tv_title) as TextView).text = this
            }
            if (!canSend) {
                (findViewById<View>(R.id.tv_remind) as TextView).text = getString(R.string.location_cannot_send)
                (findViewById<View>(R.id.tv_remind) as TextView).setTextColor(Color.parseColor("#C44747"))
            } else {
                (findViewById<View>(R.id.tv_remind) as TextView).text = getString(R.string.location_can_send)
                (findViewById<View>(R.id.tv_remind) as TextView).setTextColor(Color.parseColor("#9A9A9A"))
                if (mPresenter!!.mProductCanntBuy) {
                    return
                }
            }
        }
    }

    /**
     * Receives refreshed variants. When a product with variant data is loaded, the new variants
     * replace the old ones and the whole page is rebuilt through `productSuccessful`;
     * `processFlag` keeps the tabs from being built again. The "CommodityDetail" event is sent in
     * every case.
     */
    override fun onGetSPVSuccess(variantBean: ProductVariantBean.Variant) {
        mProductBean?.apply {
            variant?.apply {
                this@ProductDetailSlidingActivity.mProductBean!!.variant = variantBean

                productSuccessful(this@ProductDetailSlidingActivity.mProductBean!!)

                // When the variant fetch was started by a cart or buy tap, that action continues
                // now. Otherwise an earlier selection with a non-zero amount is shown again, without
                // adding or buying it again.
                if (this@ProductDetailSlidingActivity.mPresenter!!.mGetSpvOverOpneDialog) {
                    if(this@ProductDetailSlidingActivity.mPresenter!!.mIsCartOrBuyOrSelect == "CART") {
                        add2Cart()
                    }else if(this@ProductDetailSlidingActivity.mPresenter!!.mIsCartOrBuyOrSelect == "BUY") {
                        buyNow()
                    }
                }else{
                    if(mSelectedSpv != null && mSelectedAmount != 0) {
                        dealSpv(mSelectedSpv!!, mSelectedAmount, false)
                    }
                }
            }
        }

        val labels = arrayListOf<String>()
        mProductBean?.labels?.let {
            it.forEach {
                labels.add(it.type?:"")
            }
        }

        Sensor.t("CommodityDetail", mapOf("refer_page_type" to MainApplication.refer_page_type
                , "refer_page_name" to MainApplication.refer_page_name
                , "refer_page_id" to MainApplication.refer_page_id
                , "commodity_spu_id" to (mProductBean?.id ?: "")
                , "commodity_name" to (mProductBean?.name ?: "")
                , "activity_type" to labels
                , "hot_label" to (mProductBean?.tips ?: "")
                , "original_price" to (mProductBean?.rawPrice ?: "")
                , "discount_price" to (mProductBean?.price ?: "")
                , "commodity_need_point" to ""
        ))
    }

    override fun onGetSPVComplete() {
        // Marks the variant request as finished on success, so later taps stop waiting and
        // proceed.
        mPresenter!!.mGetSpvOver = true
    }

    override fun onGetSPVError() {
        // Also set on failure, so buy and variant taps are not blocked forever waiting for
        // variants.
        mPresenter!!.mGetSpvOver = true
    }

    override fun onGotCartSizeSuccess(value: Int?) {
        // A null count leaves the stored cart size and the badge unchanged.
        value?.let {
            FileUtils.mCartSize = it
            refreshCartSize()
        }
    }


    override fun onGetOrderPreviewSuccess(response: String) {
        // The order preview response is passed as raw text to the presenter, which opens order
        // confirmation.
        mPresenter!!.goToConfirmOrderActivity(response)
    }

    override fun onGetProductHasFavoritedSuccess(favorited: Boolean) {
        // A black heart marks a favorited product and a white heart one that is not, both when the
        // page loads and after a toggle.
        findViewById<BeastHeaderView>(R.id.header_view).setRightDrawable(if (favorited) R.drawable.ic_favorite_black else R.drawable.ic_favorite_white)
    }

    override fun onFavoriteProductSuccess(favorited: Boolean) {
        findViewById<BeastHeaderView>(R.id.header_view).setRightDrawable(if (favorited) R.drawable.ic_favorite_black else R.drawable.ic_favorite_white)
        if (favorited) {
            UIUtils.getString(R.string.favorite_sure)
            Sensor.t("CollectCommodity", mapOf(
                    "commodity_spu_id" to (mProductBean?.id ?: "")
                    , "commodity_name" to (mProductBean?.name ?: "")
                    , "original_price" to (mProductBean?.rawPrice ?: 0)
                    , "discount_price" to (mProductBean?.price ?: 0)
            ))
        } else {
            UIUtils.getString(R.string.favorite_cancel)
            Sensor.t("CancelCollectCommodity", mapOf(
                    "commodity_spu_id" to (mProductBean?.id ?: "")
                    , "commodity_name" to (mProductBean?.name ?: "")
                    , "original_price" to (mProductBean?.rawPrice ?: 0)
                    , "discount_price" to (mProductBean?.price ?: 0)
            ))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            // Results are forwarded to the embedded web view only while it is visible.
            if (findViewById<BeastBridgeWebView>(R.id.html_web_view).visibility == View.VISIBLE) {
                findViewById<BeastBridgeWebView>(R.id.html_web_view).onWebViewActivityResult(requestCode, resultCode, data)
            }

            // report a finished share of this product
            if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
                val shareResultBean = ShareResultBean()
                shareResultBean.busiParam = mProductId
                shareResultBean.pageType = "PRODUCT"
                val json = GsonUtils.mGson.toJson(shareResultBean)
                // The share result is sent as a JSON body with the media type from the network
                // header constant. Every observer callback is empty, so the outcome is not shown.
                val body = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), json)
                NetApi.sendShareResult(body)
                        .compose<BaseEntity<Any>>(this.mContext.bindToLifecycle())
                        .compose(RxSchedulers.composeNoLoading<BaseEntity<Any>>())
                        .subscribe(object : BaseObserver<Any>(mContext) {
                            override fun onHandleAuthentication() {}

                            override fun onHandleError(msg: String) {}

                            override fun onHandleSuccess(value: BaseEntity<Any>) {}
                        })
            }
        } catch (e: Exception) {

        }
    }

    /**
     * An add from the main page reveals the product image and animates it to the cart; an add from
     * elsewhere shows a toast with the variant name. Both cases broadcast cart changes and request
     * the cart size again.
     */
    override fun onAddToCartSuccess(isDetailMain: Boolean, spvName: String) {
        if (isDetailMain) {
            findViewById<ImageView>(R.id.sdv_product).visibility = View.VISIBLE
            UIUtils.add2Cart(findViewById<ImageView>(R.id.sdv_product))
        } else {
            ToastUtils.show("$spvName\u5DF2\u52A0\u5165\u8D2D\u7269\u8F66")
        }
        this@ProductDetailSlidingActivity.sendBroadcast(Intent(Constant.BEAST_BROADCAST.REFRESH_CART_SIZE))
        this@ProductDetailSlidingActivity.sendBroadcast(Intent(Constant.BEAST_BROADCAST.CART_CHANGE))

        mPresenter!!.getDataCartSize()
    }

    override fun onDealPrevueRemindSuccess(title: String?, message: String?, status: String) {
        // The message goes on its own line after the title. For example, title "Done" and message
        // "Opened" become "Done\nOpened", with only the first four characters bold.
        val messageToShow = if (!message.isNullOrEmpty()) "\n$message" else ""
        title?.let {
            val spannableString = SpannableString(title + messageToShow)
            spannableString.setSpan(StyleSpan(Typeface.BOLD), 0, it.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

            ToastUtils.show(spannableString)
        }

        findViewById<FlashSaleForetellView>(R.id.layout_flashsale_foretell_view).apply {
            // The status is compared with the presenter's flags case-insensitively, and the
            // foretell view's remind switch is updated to match.
            if (mPresenter!!.FLAG_PREVUE_REMIND_OPEN.equals(status, true)) {
                setPrevueRemindOff()
            } else if (mPresenter!!.FLAG_PREVUE_REMIND_CLOSE.equals(status, true)) {
                setPrevueRemindOn()
            }
        }
    }

    /**
     * Loads the product's coupons and fills the coupon row. It returns early when the product, its
     * `id` or its `productId` is missing. An empty response hides the row.
     */
    internal fun getCouponsList() {
        if (mProductBean == null) {
            return
        }
        if (mProductBean!!.id.isNullOrEmpty() || mProductBean!!.productId.isNullOrEmpty()) {
            return
        }
        NetApi.getProdCoupons(mProductBean!!.id!!, false, mProductBean!!.productId!!)
                .compose(mContext!!.bindToLifecycle())
                .compose(RxSchedulers.composeNoLoading())
                .subscribe(object : BaseArrayObserver<CouponBean>(mContext) {
                    override fun onHandleError(msg: String) {
                        ToastUtils.show(msg)
                    }

                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(mContext)
                    }

                    // Builds up to six coupon chips. Each one is measured and added only while the
                    // running width stays under the screen width in dp minus 130. For example, on
                    // a 360 dp screen the limit is 230, so chips of 80, 90 and 70 dp add the first
                    // two (170) and stop at 240. Because the total only grows, no later chip fits
                    // either.
                    override fun onHandleSuccess(t: BaseArrayEntity<CouponBean>) {
                        if (t.data.isNullOrEmpty()) {
                            ll_coupon!!.visibility = View.GONE
                            return
                        }
                        list.clear()
                        list.addAll(t.data!!)

                        ll_coupon!!.visibility = View.VISIBLE
                        val textView1: TextView = TextView(mContext)
                        val textView2: TextView = TextView(mContext)
                        val textView3: TextView = TextView(mContext)
                        val textView4: TextView = TextView(mContext)
                        val textView5: TextView = TextView(mContext)
                        val textView6: TextView = TextView(mContext)

                        val metrics = DisplayMetrics()
                        windowManager.defaultDisplay.getMetrics(metrics)
                        val screenWidth = UIUtils.px2dip(metrics.widthPixels)
                        // widest the coupon row may grow, in dp
                        val layoutMaxWidth = screenWidth - 130
                        var layoutNowWidth = 0
                        list.forEachIndexed { index, couponBean ->
                            if (index >= 6) return@forEachIndexed
                            if (index == 0) {
                                textView1.textSize = 12f
                                textView1.text = couponBean.couponContentDesc
                                textView1.setTextColor(Color.parseColor("#DD4F14"))
                                textView1.setPadding(UIUtils.dip2px(6.0), UIUtils.dip2px(2.0), UIUtils.dip2px(6.0), UIUtils.dip2px(2.0))
                                textView1.setBackgroundColor(Color.parseColor("#F5F5F7"))
                                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                layoutParams.setMargins(UIUtils.dip2px(0.0), UIUtils.dip2px(13.0), UIUtils.dip2px(8.0), 0)

                                textView1.layoutParams = layoutParams
                                // Measuring with unspecified specs gives the chip's natural width,
                                // which is converted to dp before it is added to the running
                                // total.
                                textView1.measure(0, 0)
                                layoutNowWidth += UIUtils.px2dip(textView1.measuredWidth)
                                if (layoutNowWidth < layoutMaxWidth) {
                                    ll_coupon_items?.addView(textView1)
                                } else {
                                    return@forEachIndexed
                                }
                            }
                            if (index == 1) {
                                textView2.textSize = 12f
                                textView2.text = couponBean.couponContentDesc
                                textView2.setTextColor(Color.parseColor("#DD4F14"))
                                textView2.setPadding(UIUtils.dip2px(8.0), UIUtils.dip2px(2.0), UIUtils.dip2px(8.0), UIUtils.dip2px(2.0))
                                textView2.setBackgroundColor(Color.parseColor("#F5F5F7"))
                                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                layoutParams.setMargins(UIUtils.dip2px(0.0), UIUtils.dip2px(13.0), UIUtils.dip2px(6.0), 0)
                                textView2.layoutParams = layoutParams
                                textView2.measure(0, 0)
                                layoutNowWidth += UIUtils.px2dip(textView2.measuredWidth)
                                if (layoutNowWidth < layoutMaxWidth) {
                                    ll_coupon_items?.addView(textView2)
                                } else {
                                    return@forEachIndexed
                                }
                            }
                            if (index == 2) {
                                textView3.textSize = 12f
                                textView3.text = couponBean.couponContentDesc
                                textView3.setTextColor(Color.parseColor("#DD4F14"))
                                textView3.setPadding(UIUtils.dip2px(8.0), UIUtils.dip2px(2.0), UIUtils.dip2px(8.0), UIUtils.dip2px(2.0))
                                textView3.setBackgroundColor(Color.parseColor("#F5F5F7"))
                                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                layoutParams.setMargins(UIUtils.dip2px(0.0), UIUtils.dip2px(13.0), UIUtils.dip2px(6.0), 0)
                                textView3.layoutParams = layoutParams
                                textView3.measure(0, 0)
                                layoutNowWidth += UIUtils.px2dip(textView3.measuredWidth)
                                if (layoutNowWidth < layoutMaxWidth) {
                                    ll_coupon_items?.addView(textView3)
                                } else {
                                    return@forEachIndexed
                                }
                            }
                            if (index == 3) {
                                textView4.textSize = 12f
                                textView4.text = couponBean.couponContentDesc
                                textView4.setTextColor(Color.parseColor("#DD4F14"))
                                textView4.setPadding(UIUtils.dip2px(8.0), UIUtils.dip2px(2.0), UIUtils.dip2px(8.0), UIUtils.dip2px(2.0))
                                textView4.setBackgroundColor(Color.parseColor("#F5F5F7"))
                                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                layoutParams.setMargins(UIUtils.dip2px(0.0), UIUtils.dip2px(13.0), UIUtils.dip2px(6.0), 0)
                                textView4.layoutParams = layoutParams
                                textView4.measure(0, 0)
                                layoutNowWidth += UIUtils.px2dip(textView4.measuredWidth)
                                if (layoutNowWidth < layoutMaxWidth) {
                                    ll_coupon_items?.addView(textView4)
                                } else {
                                    return@forEachIndexed
                                }
                            }
                            if (index == 4) {
                                textView5.textSize = 12f
                                textView5.text = couponBean.couponContentDesc
                                textView5.setTextColor(Color.parseColor("#DD4F14"))
                                textView5.setPadding(UIUtils.dip2px(8.0), UIUtils.dip2px(2.0), UIUtils.dip2px(8.0), UIUtils.dip2px(2.0))
                                textView5.setBackgroundColor(Color.parseColor("#F5F5F7"))
                                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                layoutParams.setMargins(UIUtils.dip2px(0.0), UIUtils.dip2px(13.0), UIUtils.dip2px(6.0), 0)
                                textView5.layoutParams = layoutParams
                                textView5.measure(0, 0)
                                layoutNowWidth += UIUtils.px2dip(textView5.measuredWidth)
                                if (layoutNowWidth < layoutMaxWidth) {
                                    ll_coupon_items?.addView(textView5)
                                } else {
                                    return@forEachIndexed
                                }
                            }
                            if (index == 5) {
                                textView6.textSize = 12f
                                textView6.text = couponBean.couponContentDesc
                                textView6.setTextColor(Color.parseColor("#DD4F14"))
                                textView6.setPadding(UIUtils.dip2px(8.0), UIUtils.dip2px(2.0), UIUtils.dip2px(8.0), UIUtils.dip2px(2.0))
                                textView6.setBackgroundColor(Color.parseColor("#F5F5F7"))
                                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                layoutParams.setMargins(UIUtils.dip2px(0.0), UIUtils.dip2px(13.0), UIUtils.dip2px(6.0), 0)
                                textView6.layoutParams = layoutParams
                                textView6.measure(0, 0)
                                layoutNowWidth += UIUtils.px2dip(textView6.measuredWidth)
                                if (layoutNowWidth < layoutMaxWidth) {
                                    ll_coupon_items?.addView(textView6)
                                } else {
                                    return@forEachIndexed
                                }
                            }
                        }


                        initStart = false
                    }

                })
    }

    /**
     * 领取优惠券Dialog
     */
    private fun showCouponsListDialog() {
        NetApi.getProdCoupons(mProductBean!!.id!!, true, mProductBean!!.productId!!)
                .compose(mContext!!.bindToLifecycle())
                .compose(RxSchedulers.composeNoLoading())
                .subscribe(ShowCouponsListObserver(this, mContext))
    }

    /**
     * Turns a ratio into a one-figure discount text. Values at or above 1, or at or below 0, give
     * "". Otherwise the ratio is multiplied by 10 and whole results drop their decimal part, so
     * 0.5 gives "5" and 0.75 gives "7.5".
     */
    internal fun doRatio(ratio: Float): String {
        var effectDecimal = ""
        if (ratio >= 1 || ratio <= 0) {
        } else {
            val decimalText = ratio * 10
            effectDecimal = if (decimalText == decimalText.toInt().toFloat()) {
                decimalText.toInt().toString()
            } else {
                decimalText.toString()
            }
        }
        return effectDecimal
    }

    override fun initLayout(): Int {
        return R.layout.fragment_product_detail
    }

    /**
     * Counts down `mFlashSale.expiresAt`, taken as milliseconds remaining. Each tick writes the
     * time left back into the same `FlashSale` object, and the finish sets it to 0, so anything
     * that reads that object later sees the current remaining time.
     */
    private inner class SpvCountDown constructor(
            internal var mFlashSale: ProductVariantBean.FlashSale,
            countDownInterval: Long
    ) : CountDownTimer(mFlashSale.expiresAt, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            mFlashSale.expiresAt = millisUntilFinished
        }

        override fun onFinish() {
            mFlashSale.expiresAt = 0
        }
    }

    override fun onGetRingFail() {

    }

    override fun onGetRingSuccess(ringList: ArrayList<AddressBean.Ring>) {

    }
}
