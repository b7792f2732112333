package com.ixdeto.thebeast.view.product

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.airbnb.deeplinkdispatch.DeepLink
import com.sobot.chat.SobotApi
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.MainApplication
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.FlowLayout
import com.ixdeto.thebeast.coustomview.dialog.ProductDetailCouponDialog
import com.ixdeto.thebeast.model.ProductDetailTabBean
import com.ixdeto.thebeast.model.bean.CouponBean
import com.ixdeto.thebeast.model.bean.ProductDetailsBean
import com.ixdeto.thebeast.model.bean.ProductVariantBean
import com.ixdeto.thebeast.presenter.base.IGetLocation
import com.ixdeto.thebeast.presenter.product.ProductDetailPresenter
import com.ixdeto.thebeast.utils.JSProgressDialogUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.PriceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.view.product.adapter.ListProductLabelAdapter
import com.ixdeto.thebeast.view.product.fragment.CombinationCollocationListFragment
import com.ixdeto.thebeast.view.product.fragment.ProductCommentListFragment
import com.ixdeto.thebeast.view.product.fragment.ProductIntroductionAndRecommendFragment
import com.ixdeto.thebeast.view.product.views.BuyNowAddCartView
import com.ixdeto.thebeast.view.product.views.ProductDetailInfoView
import java.util.ArrayList
import java.util.concurrent.LinkedBlockingQueue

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

    companion object {
        private const val MAX_PRODUCT_ACTIVITY_SIZE = 2
        private const val TAG = "ProductDetailFragment"
        private val productActivityQueue = LinkedBlockingQueue<Activity>()
    }

    private var addressSelectView: View? = null
    private var bannerHeight = 0
    var clickListener1: ListProductLabelAdapter.ClickListener? = null
    private var combinationCollocationListFragment: CombinationCollocationListFragment? = null
    var dialog: ProductDetailCouponDialog? = null
    private var grouponView: View? = null
    private var headerViewAlpha = 0f
    private var headerViewHeight = 0
    private var isFromUnboxing = false
    private var labelView: View? = null
    private var ll_coupon: LinearLayout? = null
    private var ll_coupon_items: LinearLayout? = null
    private var mFlyTags: FlowLayout? = null
    private var mIsLoadWebView = false
    private var mLayoutInflater: LayoutInflater? = null
    private var mPresenter: ProductDetailPresenter? = null
    private var mSelectedAmount = 0
    private var mSelectedSpv: ProductVariantBean.Available? = null

    private var maxPrice = 0.0
    private var maxRawPrice = 0.0
    private var minPrice = 0.0
    private var minRawPrice = 0.0
    private var pageStartTime: Long = 0
    private var processFlag = false
    private var productCommentListFragment: ProductCommentListFragment? = null
    private var productIntroductionAndRecommendFragment1: ProductIntroductionAndRecommendFragment? = null
    private var spvCountDownTimer: CountDownTimer? = null
    private var tempClickedSpv: ProductVariantBean.Available? = null
    private var variantSelectView: View? = null
    var mProductBean: ProductDetailsBean? = ProductDetailsBean()
    private var mSpvId: Int = -1
    var mProductId: String? = ""
    var skuCode: String? = ""
    private var mProductName = ""
    private var mProductChannelId = ""
    private var priceData = arrayListOf<Any>()
    private val mProductTabBeanList = arrayListOf<ProductDetailTabBean>()

    private var mProductIntroductionWebUrl = ""
    private var tempSkuCodes = arrayListOf<String>()

    private val REFRESH_CLICKED_SPV = 1
    val list: ArrayList<CouponBean> = arrayListOf()
    val listCouponDetail: ArrayList<CouponBean> = arrayListOf()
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
                initData()
            } else if (intent != null && intent.action == "sobot_unreadCountBrocast") {
                //接收到发送的广播就更新
                val findNewMsgById = SobotApi.getUnreadMsg(mContext,
                    Constant.SOBOT_UID + PreferenceUtils.getMemberId(mContext)
                );
                val tv_go_service =
                    findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart)
                tv_go_service.showServiceNotice(findNewMsgById)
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
                tempClickedSpv?.let { available ->
                    val view = findViewById<ProductDetailInfoView>(R.id.view_product_detail_info)
                    view.setPrice(PriceUtils.setMoneyFormat(available.price))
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
                JSProgressDialogUtils.show(mContext as Activity, 0)
                mGetSpvOverOpneDialog = true
                return
            }
            if (!isVariantSelected) {
                //未选颜色
                if (mProductBean != null && mVariant) {
                    showVariantSelectedDialog()
                } else {
                    if (mSpvId != -1 && mIsCartOrBuyOrSelect == "BUY") {
                        getDataOrderPreview(mSpvId.toString(), selectedCount)
                    } else if (mSpvId != -1 && mIsCartOrBuyOrSelect == "CART") {
                        getDataAdd2Cart(mSpvId.toString(), selectedCount, true, "", mProductBean)
                    }
                    val labels = arrayListOf<String>()
                    mProductBean?.run {
                        mProductBean?.labels?.let { list ->
                            list.forEach {
                                labels.add(it.type ?: "")
                            }
                        }
                    }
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
        brand.name = if (mProductBean!!.brand != null && mProductBean!!.brand!!.name != null)
            mProductBean!!.brand!!.name else ""
        product.name = mProductBean!!.name
        product.brand = brand
        pack.product = product
        pack.count = 1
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
        pack.variant = mSpvId.toString()
        productVariantBean.pack = pack
        productVariantBean.variant = variant
        productVariantBean.isSelectAmount = true
        //按月配送 - 一周一花
        if (mProductBean!!.monthSend &&
            mProductId?.isNullOrEmpty() == false
        ) {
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
}
