package com.ixdeto.thebeast.view.product

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout

import com.airbnb.deeplinkdispatch.DeepLink
import com.gyf.barlibrary.ImmersionBar
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.ProductDetailsBean
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.Factory.StringConverterFactory
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RetrofitFactory
import com.ixdeto.thebeast.network.retrofit.RetrofitService
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.presenter.base.IGetLocation
import com.ixdeto.thebeast.presenter.product.ProductDetailPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.utils.UriUtil
import com.ixdeto.thebeast.view.product.views.BuyNowAddCartView
import com.ixdeto.thebeast.view.product.views.FlashSaleForetellView
import com.ixdeto.thebeast.view.product.views.ForetellView
import com.ixdeto.thebeast.view.product.views.ProductDetailInfoView

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * 商品详情页面
 */
@DeepLink(value = ["beastapp://product/{id}"])
class ProductDetailSlidingActivity : BaseSlidingActivity(), IGetLocation,
        ProductDetailPresenter.GetCartSizeCallBack,
        ProductDetailPresenter.GetOrderPreviewCallBack,
        ProductDetailPresenter.GetProductHasFavoritedCallBack,
        ProductDetailPresenter.FavoriteProductCallBack,
        ProductDetailPresenter.AddToCartCallBack,
        ProductDetailPresenter.ProductCanSendCallBack,
        ProductDetailPresenter.GetProductSpvCallBack,
        ProductDetailPresenter.DealProductPrevueRemindCallBack {

    var mProductBean = ProductDetailsBean()
    var mPresenter: ProductDetailPresenter? = null
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == Constant.BEAST_BROADCAST.BROADCAST_LOGIN) {
                // After a login broadcast the whole page reloads, so the favorite check in
                // initData now runs with the logged-in state.
                initData()
            }
        }
    }
    private var isFromUnboxing: Boolean = false
    var mProductId: String? = ""
    private var mProductName: String? = ""
    private var mProductChannelId: String? = ""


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
                        if (isPushSettingOpen()) {
                            // mProductId and mProductName are never null in this class, so these
                            // !! hold.
                            openPrevueRemind(mProductId!!, id, mProductName!!)
                        } else {
                            // With push disabled, no subscription request is sent; the dialog is
                            // shown instead.
                            notOpenRemindDialog.showDialog()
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
        // This action is registered, but the receiver only reacts to the login action, so this
        // broadcast reaches it and is ignored.
        intentFilter.addAction("sobot_unreadCountBrocast")
        //注册广播
        registerReceiver(broadcastReceiver, intentFilter)
    }

    override fun initHeaderView() {
        val headerView = findViewById<BeastHeaderView>(R.id.header_view)
        /*动态设置Header的高度*/
        headerView.setMaterialDesignLayout(ImmersionBar.getStatusBarHeight(this)) // 设置上移的高度
        var relativeLayoutHeader = headerView.relativeLayout_header
        val drawable = relativeLayoutHeader.background // 设置透明度为0
        drawable.alpha = 0
        headerView.setMiddleText("")
        headerView.setOnClickListener {
            mPresenter?.toProductNewsListActivity(mProductBean, mProductId!!)
        }
        headerView.setLeftDrawable(R.mipmap.ic_back)
        headerView.img_left_image.setOnClickListener(View.OnClickListener {
            finish()
        })
        headerView.apply {
            // The click handler reads mProductId when clicked, not when it is registered.
            if (mProductId != null) {
                img_right_image.setOnClickListener {
                    mPresenter?.toProductNewsListActivity(mProductBean, mProductId!!)
                }
            }
        }
        headerView.img_right_image_sencond.setOnClickListener(View.OnClickListener {
            //分享
            mPresenter!!.shareProductInfo(mProductBean)
        })

        // The second header gets the same back, news and share actions, so they work whichever
        // header is visible.
        val tempHeaderView = findViewById<BeastHeaderView>(R.id.tempHeaderView)
        tempHeaderView.setMiddleText("")
        tempHeaderView.setLeftDrawable(R.mipmap.ic_back)
        tempHeaderView.img_left_image.setOnClickListener {
            finish()
        }
        tempHeaderView.apply {
            if (mProductId != null) {
                img_right_image.setOnClickListener {
                    mPresenter?.toProductNewsListActivity(mProductBean, mProductId!!)
                }
            }
        }
        tempHeaderView.img_right_image_sencond.setOnClickListener(View.OnClickListener {

            //分享
            mPresenter!!.shareProductInfo(mProductBean)
        })

        findViewById<ProductDetailInfoView>(R.id.view_product_detail_info).setBrandNameClickCallListener(object : ProductDetailInfoView.BrandNameClickCallListener {
            override fun onBrandNameClick() {
                if (mProductBean.brand != null) {
                    goToBrandListActivity(mProductBean?.brand!!)
                }
            }
        })
    }

    override fun initData() {
        getProductIdAndChannel()
        // mProductId is non-null here because getProductIdAndChannel runs first.
        getDataProductDetails(mProductId!!)
        // The favorite state is only queried for logged-in users.
        if (PreferenceUtils.isLogined(mContext)) {
            mPresenter?.getDataHasFavoriteProduct(mProductId!!)
        }
    }

    private fun getProductIdAndChannel() {
        var intent = intent
        val bundle: Bundle? = intent.extras
        bundle?.let {
            // DeepLinkDispatch marks deep-link launches with this extra and puts the {id} path
            // placeholder under the "id" key.
            if (intent.getBooleanExtra("is_deep_link_flag", false)) {
                mProductId = bundle.getString("id")
                mProductChannelId = ""
                // Deep-link launches carry no channel and are never treated as scans.
                mPresenter!!.mScan = false
            } else {
                mProductId = bundle.getString(Constant.PRODUCT_ID)
                mProductChannelId = bundle.getString(Constant.PRODUCT_CHANNEL)
                mPresenter!!.mScan = bundle.getBoolean(Constant.PRODUCT_SCAN, false)
                isFromUnboxing = bundle.getBoolean(Constant.PRODUCT_IS_FROM_UNBOXING, false)
            }

        }

        // Null or missing ids become "", so the later mProductId!! calls cannot throw; an empty id
        // is still requested.
        if (mProductId.isNullOrEmpty()) {
            mProductId = ""
        }
        if (mProductChannelId.isNullOrEmpty()) {
            mProductChannelId = ""
        }
    }

    private fun goToShop() {
        BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_cart))
        val addPrductToCartPath = Intent(mContext, ShopCartActivity::class.java)
        addPrductToCartPath.putExtra(Constant.WEBVIEW_URL, PreferenceUtils.getStaticAddress(mContext) + PreferenceUtils.get_ENTRY_CART(mContext))
        mContext.startActivity(addPrductToCartPath)
    }

    private fun buyNow() {  //立即购买
        // The mode must be set before buyProductAddCart, which reads it to decide between buying
        // and adding to cart.
        mPresenter!!.mIsCartOrBuyOrSelect = "BUY"
        buyProductAddCart()
        BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_product_buy))
    }

    private fun add2Cart() {  //加入购物车
        mPresenter!!.mIsCartOrBuyOrSelect = "CART"
        buyProductAddCart()
        BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_product_add_cart))
    }

    private fun add2Book(productCode: String) {  //加入预购
        NetApi.bookProduct(productCode)
                .compose(mContext.bindToLifecycle())
                .compose(RxSchedulers.composeShowLoading(mContext))
                .subscribe(object : BaseObserver<String>(mContext) {
                    override fun onHandleSuccess(value: BaseEntity<String>) {
                        // On success only the buy/add-cart view changes, switching to its booked
                        // state.
                        findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).onBooked()
                    }

                    // Errors produce no UI change here.
                    override fun onHandleError(msg: String) {
                    }

                    // An unauthenticated response prompts login and records a register-button
                    // event.
                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(mContext)
                        Sensor.t("RegisterButtonClick", mapOf("button_name" to "补货提醒"))
                    }
                })
    }

    private fun goToBrandListActivity(brand: ProductDetailsBean.Brand) {
        val format = "beastapp://entry?name=product-list&brandId=${brand.id}&title=${UriUtil.encode(brand.name)}"
        // The brand event below is tracked even when this check fails and no navigation happens.
        if (format.startsWith(Constant.BEAST_APP)) {
            BeastDeepLinkHelper.directToActivity(this, format)
        }
        val map: HashMap<String, String> = HashMap()
        map["brandId"] = brand.id.toString()
        BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_product_brand), map)
    }

    private fun showAreaSelectDialog() {
        if (mPresenter!!.areaSelectorDialog != null) {
            val window = mPresenter!!.areaSelectorDialog!!.window
            if (window != null) {
                val lp = window.attributes
                // Gravity is set before show so the dialog opens at the bottom.
                window.setGravity(Gravity.BOTTOM)
                mPresenter!!.areaSelectorDialog!!.show()
                // Attributes are copied after show so the values in effect on the shown window are
                // kept, then widened to full screen width.
                lp.copyFrom(window.attributes)
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                window.attributes = lp
            }
        }

    }

    /**
     * The argument is the product id; getProductDetailsUrl turns it into the request path, using
     * the scan and unboxing flags.
     */
    private fun getDataProductDetails(url: String) {
//请求商品详情
        findViewById<RelativeLayout>(R.id.rly_error).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rly_retry).visibility = View.GONE
        val api = mPresenter!!.getProductDetailsUrl(url, mPresenter!!.mScan, isFromUnboxing)

        // A separate Retrofit instance is built for this call with the shared base URL and client
        // but its own converter and RxJava2 call adapter.
        val build = Retrofit.Builder()
                .baseUrl(RetrofitFactory.BASE_URL)
                .addConverterFactory(StringConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(RetrofitFactory.getClient())
                .build()
                .create(RetrofitService::class.java)

        build.getProductDetails(api)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.composeShowLoading(mContext))
                .subscribe(ProductDetailsObserver(this))


    }
}
