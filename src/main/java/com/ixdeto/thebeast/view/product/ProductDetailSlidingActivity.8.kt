package com.ixdeto.thebeast.view.product

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.databinding.ViewDataBinding

import com.airbnb.deeplinkdispatch.DeepLink
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.DeepLinkConstant
import com.ixdeto.thebeast.MainApplication
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.jsbridge.BeastBridgeWebView
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.ProductDetailsBean
import com.ixdeto.thebeast.model.bean.ProductVariantBean
import com.ixdeto.thebeast.model.bean.ShareResultBean
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.presenter.base.IGetLocation
import com.ixdeto.thebeast.presenter.product.ProductDetailPresenter
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.product.views.FlashSaleForetellView

import kotlin.text.equals

import okhttp3.MediaType
import okhttp3.RequestBody

@DeepLink("beastapp://product/{id}")
class ProductDetailSlidingActivity : BaseSlidingActivity()
        , IGetLocation
        , ProductDetailPresenter.GetCartSizeCallBack
        , ProductDetailPresenter.GetOrderPreviewCallBack
        , ProductDetailPresenter.GetProductHasFavoritedCallBack
        , ProductDetailPresenter.FavoriteProductCallBack
        , ProductDetailPresenter.AddToCartCallBack
        , ProductDetailPresenter.ProductCanSendCallBack
        , ProductDetailPresenter.GetProductSpvCallBack
        , ProductDetailPresenter.DealProductPrevueRemindCallBack {

    private var addressSelectView: View? = null
    // Starts non-null so the id can be stored on it before any product data has loaded.
    internal var mProductBean: ProductDetailsBean? = ProductDetailsBean()
    internal var mPresenter: ProductDetailPresenter? = null
    // 0 means no amount is chosen yet; the replay in onGetSPVSuccess is skipped while it is 0.
    private var mSelectedAmount: Int = 0
    private var mSelectedSpv: ProductVariantBean.Available? = null
    private var mProductId: String? = ""

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView<ViewDataBinding>(R.layout.activity_product_detail, R.layout.activity_product_detail_bottom_layout)

        mPresenter = ProductDetailPresenter(this)


        // The deep-link query parameter wins over the intent extra. If neither is present the id
        // is "", not null.
        mProductId = intent.data?.getQueryParameter(DeepLinkConstant.H5_PRODUCT_ID) ?: intent.getStringExtra(DeepLinkConstant.H5_PRODUCT_ID) ?: ""
        // Maps the URL-safe Base64 characters back to the standard alphabet and decodes an escaped
        // padding sign. For example, "ab-c_d%3D" becomes "ab+c/d=".
        mProductId = mProductId?.replace("%3D", "=")?.replace("-", "+")?.replace("_", "/")?.trim()
        mProductBean?.id = mProductId
        mPresenter?.dataInit()

        mPresenter?.initView()
        mPresenter?.initListener()

    }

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

    override fun onGetSPVSuccess(variantBean: ProductVariantBean.Variant) {
        mProductBean?.apply {
            // Runs only if the bean already holds a variant, which is then replaced. Inside this
            // block `this` is the old variant, so the activity's fields need qualified access.
            variant?.apply {
                this@ProductDetailSlidingActivity.mProductBean!!.variant = variantBean

                productSuccessful(this@ProductDetailSlidingActivity.mProductBean!!)

                // When the variant fetch was started by a cart or buy tap, that action continues
                // now. Otherwise an earlier selection with a non-zero amount is applied again.
                if (this@ProductDetailSlidingActivity.mPresenter!!.mGetSpvOverOpneDialog) {
                    if(this@ProductDetailSlidingActivity.mPresenter!!.mIsCartOrBuyOrSelect == "CART") {
                        add2Cart()
                    }else if(this@ProductDetailSlidingActivity.mPresenter!!.mIsCartOrBuyOrSelect == "BUY") {
                        buyNow()
                    }
                }else{
                    if(mSelectedSpv != null && mSelectedAmount != 0) {
                        dealSpv(mSelectedSpv!!, mSelectedAmount, true)
                    }
                }
            }
        }

        val labels = arrayListOf<String>()
        mProductBean?.labels?.let {
            // A label with a null type is recorded as "", so the list keeps one entry per label.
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

    // Set on both completion and error, so the presenter sees the fetch as over whichever way it
    // ends.
    override fun onGetSPVComplete() {
        mPresenter!!.mGetSpvOver = true
    }

    override fun onGetSPVError() {
        mPresenter!!.mGetSpvOver = true
    }

    override fun onGotCartSizeSuccess(value: Int?) {
        // A null count is ignored and leaves the cached cart size unchanged.
        value?.let {
            FileUtils.mCartSize = it
            refreshCartSize()
        }
    }

    private fun buyNow() {
        // A missing variant also leads to the login path, not only a logged-out user.
        if (mProductBean?.variant != null && FileUtils.getIsLogin()) {
            val variant = mProductBean!!.variant!!

            // The order holds a single item: the current variant with the selected amount.
            var variantList = arrayListOf<ProductVariantBean.Available>()
            val available = ProductVariantBean.Available()
            available.id = variant.id
            available.amount = mSelectedAmount
            variantList.add(available)
            mPresenter!!.beginConfirmOrder(variantList)
        } else {
            mPresenter!!.goLogin()//没登陆去登陆
        }
    }

    override fun onGetOrderPreviewSuccess(response: String) {
        mPresenter!!.goToConfirmOrderActivity(response)
    }

    override fun onGetProductHasFavoritedSuccess(favorited: Boolean) {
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
        // Any Exception from forwarding to the web view or from sending the share report is
        // discarded here.
        try {
            // The web view only receives activity results while it is visible.
            if (findViewById<BeastBridgeWebView>(R.id.html_web_view).visibility == View.VISIBLE) {
                findViewById<BeastBridgeWebView>(R.id.html_web_view).onWebViewActivityResult(requestCode, resultCode, data)
            }

            // report a finished share of this product
            if (requestCode == 101 && resultCode == -1) {
                val shareResultBean = ShareResultBean()
                shareResultBean.busiParam = mProductId
                shareResultBean.pageType = "PRODUCT"
                val json = GsonUtils.mGson.toJson(shareResultBean)
                val body = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), json)
                // The outcome of this report is ignored, as all three handlers are empty. The
                // subscription is bound to the activity lifecycle.
                NetApi.sendShareResult(body)
                        .compose<BaseEntity<Any>>(this.mContext.bindToLifecycle())
                        .compose(RxSchedulers.composeNoLoading<Any>())
                        .subscribe(object : BaseObserver<Any>(this.mContext) {
                            override fun onHandleAuthentication() {}

                            override fun onHandleError(msg: String) {}

                            override fun onHandleSuccess(value: BaseEntity<Any>) {}
                        })
            }
        } catch (e: Exception) {

        }
    }

    private fun add2Cart() {
        if (mProductBean?.variant != null && FileUtils.getIsLogin()) {
            val variant = mProductBean!!.variant!!
            var productId = ""
            // A null or empty variant id is sent as "".
            if (variant.id != null && "" != variant.id) {
                productId = variant.id!!
            }

            var spvName = ""
            // The name shown in the confirmation prefers the variant name, then the product name,
            // then a fixed literal.
            spvName = if (mProductBean!!.variant != null && !TextUtils.isEmpty(mProductBean!!.variant!!.variantName)) {
                mProductBean!!.variant!!.variantName!!
            } else if (!TextUtils.isEmpty(mProductBean!!.name)) {
                mProductBean!!.name!!
            } else {
                "你选择的美食"
            }

            mPresenter!!.addToCart(mSelectedAmount, productId, spvName)
        } else {
            mPresenter!!.goLogin()//没登陆去登陆
        }
    }

    override fun onAddToCartSuccess(isDetailMain: Boolean, spvName: String) {
        // The main detail button plays the add-to-cart animation on the product image. Other entry
        // points show a toast that starts with the variant name.
        if (isDetailMain) {
            findViewById<ImageView>(R.id.sdv_product).visibility = View.VISIBLE
            UIUtils.add2Cart(findViewById<ImageView>(R.id.sdv_product))
        } else {
            ToastUtils.show("$spvName\u5DF2\u52A0\u5165\u8D2D\u7269\u8F66")
        }
        // Other screens are told the cart changed before the cart count is fetched again.
        this@ProductDetailSlidingActivity.sendBroadcast(Intent(Constant.BEAST_BROADCAST.REFRESH_CART_SIZE))
        this@ProductDetailSlidingActivity.sendBroadcast(Intent(Constant.BEAST_BROADCAST.CART_CHANGE))

        mPresenter!!.getDataCartSize()
    }

    override fun onDealPrevueRemindSuccess(title: String?, message: String?, status: String) {
        // The message goes on its own line only when it is non-empty. A null title shows no toast
        // at all.
        val messageToShow = if (!message.isNullOrEmpty()) "\n$message" else ""
        title?.let {
            val spannableStringBuilder = SpannableString(title + messageToShow)
            // Only the title characters are bold; a title of 8 characters bolds positions 0 to 8.
            spannableStringBuilder.setSpan(StyleSpan(Typeface.BOLD), 0, it.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

            ToastUtils.show(spannableStringBuilder)
        }

        findViewById<FlashSaleForetellView>(R.id.layout_flashsale_foretell_view).apply {
            // Status is compared case-insensitively. Any status other than the two flags leaves
            // the view unchanged.
            if (mPresenter!!.FLAG_PREVUE_REMIND_OPEN.equals(status, true)) {
                setPrevueRemindOff()
            } else if (mPresenter!!.FLAG_PREVUE_REMIND_CLOSE.equals(status, true)) {
                setPrevueRemindOn()
            }
        }
    }

}
