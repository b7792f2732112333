package com.ixdeto.thebeast.view.product

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.airbnb.deeplinkdispatch.DeepLink
import com.gyf.barlibrary.ImmersionBar
import com.ixdeto.thebeast.MainApplication
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.FlowLayout
import com.ixdeto.thebeast.model.CombinationCollocationListBean
import com.ixdeto.thebeast.model.bean.CouponBean
import com.ixdeto.thebeast.model.bean.MemberBean
import com.ixdeto.thebeast.model.bean.ProductDetailsBean
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper
import com.ixdeto.thebeast.presenter.base.IGetLocation
import com.ixdeto.thebeast.presenter.product.ProductDetailPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.JSProgressDialogUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.utils.sobot.SobotHelper
import com.ixdeto.thebeast.view.product.views.BuyNowAddCartView

@DeepLink("beastapp://product/{id}")
class ProductDetailSlidingActivity : BaseSlidingActivity(), IGetLocation, ProductDetailPresenter.GetCartSizeCallBack, ProductDetailPresenter.GetOrderPreviewCallBack, ProductDetailPresenter.GetProductHasFavoritedCallBack, ProductDetailPresenter.FavoriteProductCallBack, ProductDetailPresenter.AddToCartCallBack, ProductDetailPresenter.ProductCanSendCallBack, ProductDetailPresenter.GetProductSpvCallBack, ProductDetailPresenter.DealProductPrevueRemindCallBack {

    companion object

    private var addressSelectView: View? = null

    private var grouponView: View? = null

    private var headerViewHeight: Int = 0

    private var labelView: View? = null

    private var mFlyTags: FlowLayout? = null

    private var mIsLoadWebView: Boolean = false

    private var mLayoutInflater: LayoutInflater? = null

    var mPresenter: ProductDetailPresenter? = null

    private var variantSelectView: View? = null

    /**
     * The bean starts as an empty object, but the property stays nullable, so click handlers still
     * check for null.
     */
    private var mProductBean: ProductDetailsBean? = ProductDetailsBean()

    var mProductId: String? = ""

    private var mProductIntroductionWebUrl: String = ""

    val list = ArrayList<CouponBean>()

    private var ll_coupon : LinearLayout? = null

    private var ll_coupon_items : LinearLayout? = null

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
        // The status bar height is added so the header height covers the area under the status bar
        // as well as the 45dp bar itself.
        headerViewHeight = UIUtils.dp2px(45) + ImmersionBar.getStatusBarHeight(mContext)
        val collapsedLayout = findViewById<LinearLayout>(R.id.layoutCollapsed)
        // The collapsed layout keeps at least 48dp plus the status bar, so collapsing never hides
        // it behind the status bar.
        collapsedLayout.minimumHeight = UIUtils.dp2px(48) + ImmersionBar.getStatusBarHeight(mContext)
        registerBroadcastReceiver()

        viewInvisible()
        setProductBannerHeight()

        initFlashSaleForetellView()
        initBuyNowAddCartView()
        // Passing the parent with attachToRoot false gives the view that LinearLayout's layout
        // params without adding it to the parent.
        labelView = mLayoutInflater!!.inflate(R.layout.item_labelvarientlocation_label,
                findViewById<LinearLayout>(R.id.linearlayout_label_varient_location), false)
        mFlyTags = FlowLayout(mContext)
        val variantSelectViewContent =
                    mLayoutInflater!!.inflate(R.layout.item_labelvarientlocation_other,
                            findViewById<LinearLayout>(R.id.linearlayout_label_varient_location), false)
        variantSelectViewContent.setOnClickListener {
            // Variants not loaded yet: show progress and wait for them
            if (!mPresenter!!.mGetSpvOver) {
                JSProgressDialogUtils.show(mContext, 0)
                // The flag is cleared along with showing the progress dialog, so this tap alone
                // does not open the variant selector.
                mPresenter!!.mGetSpvOverOpneDialog = false
                return@setOnClickListener
            }
            if (mProductBean == null) {
                return@setOnClickListener
            }
            // The selector opens only for products with variants; otherwise a tap does nothing.
            if (mPresenter!!.mVariant) {
                // The dialog is opened for selection, not for add-to-cart or buy-now.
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

        val grouponView = mLayoutInflater!!.inflate(R.layout.view_groupon_view_in_productdetail,
                findViewById<LinearLayout>(R.id.linearlayout_label_varient_location), false)
        grouponView.setOnClickListener {
            val link = mProductBean?.groupon?.link
            // With no groupon link, a tap neither tracks an event nor navigates.
            if(link != null) {
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_go_to_groupon_detail))
                BeastDeepLinkHelper.directToActivity(this, link)
            }
        }
        this.grouponView = grouponView

        mPresenter!!.setAuthCallBack(AuthCallBackHandler(mPresenter!!))
        mPresenter!!.setGetFailCallBack(GetFailCallBackHandler())
        mPresenter!!.setGetCartSizeCallBack(this)
        mPresenter!!.setGetOrderPreviewCallBack(this)
        mPresenter!!.setFavoriteProductCallBack(this)
        mPresenter!!.setGetProductHasFavoritedCallBack(this)
        mPresenter!!.setAddToCartCallBack(this)
        mPresenter!!.setProductCanSendCallBack(this)
        mPresenter!!.setGetProductSpvCallBack(this)
        mPresenter!!.setDealProductPrevueRemindCallBack(this)
        // Both outcomes build the tabs; on failure the collocation list is null, so the page still
        // gets its tabs.
        mPresenter!!.setGetCombinationCollocationListCallBack(object :ProductDetailPresenter.GetCombinationCollocationListCallBack{
            override fun onGetCombinationCollocationListSuccess(combinationCollocationListBean: CombinationCollocationListBean) {
                initTabLayoutAndFragment(mIsLoadWebView, mProductIntroductionWebUrl, combinationCollocationListBean)
            }

            override fun onGetCombinationCollocationListFailed(msg: String?) {
                initTabLayoutAndFragment(mIsLoadWebView, mProductIntroductionWebUrl, null)
            }
        })

        // Variant data starts as not loaded, so a tap on the variant row before it arrives shows
        // the progress dialog instead of the selector.
        mPresenter!!.mVariant = false
        mPresenter!!.mNeedVerifyAddress = false
        mPresenter!!.mIsCartOrBuyOrSelect = "SELECTED"
        mPresenter!!.mGetSpvOver = false
        mPresenter!!.mGetSpvOverOpneDialog = false
        mPresenter!!.mHasFlashTime = false
        mPresenter!!.mProductCanntBuy = false

        ll_coupon = findViewById(R.id.ll_coupon)
        ll_coupon_items = findViewById(R.id.ll_coupon_items)
        // The coupon row starts hidden.
        ll_coupon!!.visibility = View.GONE

        ll_coupon?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showCouponsListDialog()
            }
        })
    }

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
                // A logged-out user is sent to login instead of customer service.
                if(!PreferenceUtils.isLogined(mContext)) {
                    mPresenter!!.doLogin()
                } else {
                    // If the stored member yields no member or profile, the safe-call chain ends
                    // and customer service is not started.
                    GsonUtils.mGson.fromJson(PreferenceUtils.getMember(mContext), MemberBean.Member::class.java)?.profile?.apply {
                        SobotHelper.startService(this@ProductDetailSlidingActivity, this.avatarUrl)
                    }
                }
            }

            override fun onBook() {
                // mProductId defaults to an empty string, so booking and its tracking run only
                // once a real id is set.
                mProductId?.apply {
                    if(this.isNotEmpty()) {
                        add2Book(this)
                        // This local list shadows the class's coupon list and only gathers label
                        // types for the tracking event. A null type is sent as an empty string.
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

}
