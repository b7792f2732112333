/*
 * Turns the raw JSON string of a product detail request into screen state on the activity. onNext
 * parses it, stores the product on the activity and logs the page view, then either hands the
 * product to the native layout or hides that layout and loads an HTML page in the bridge web view,
 * giving it the response data. onError and onComplete both close the progress dialog. Errors, a
 * body with no data and a failed page link all end in the activity's error handler.
 */
package com.ixdeto.thebeast.view.product

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.jsbridge.BeastBridgeWebView
import com.ixdeto.thebeast.model.ObjectDataBean
import com.ixdeto.thebeast.model.bean.ProductDetailsBean
import com.ixdeto.thebeast.utils.BeastLinkUtil
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.ProgressDialogUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.view.product.views.BuyNowAddCartView
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 获取商品详情的Observer回调
 */
class ProductDetailObserver(val activity: ProductDetailSlidingActivity) : Observer<String> {
    /**
     * Also reached from onNext when the body has no data, so the dialog is closed on that path
     * too.
     */
    override fun onError(e: Throwable) {
        ProgressDialogUtils.dismiss()
        activity.getProductDetailError()
    }

    override fun onComplete() {
        ProgressDialogUtils.dismiss()
    }

    override fun onNext(value: String) {
        // The raw text is checked for a buyable key before parsing, because once parsed, a missing
        // key cannot be told apart from a false value.
        val haveBuyable = value.contains("\"buyable\"")
        val response = GsonUtils.mGson.fromJson(value, ProductDetailsBean::class.java)
        if (response?.data != null) {
            if (!haveBuyable) {
                // A response without the key is treated as buyable.
                response.data!!.buyable = true
            }
            // Only a code that starts with the OK status prefix counts as success; a null or empty
            // code falls to the else branch, which toasts the server message if there is one.
            if (response.code != null && response.code!!.isNotEmpty() && response.code!!.startsWith(Constant.HTTP_STATUS_CODE.STATUS_OK)) {
                activity.mProductBean = response.data
                val productName = activity.mProductBean?.name ?: ""
                val productId = activity.mProductBean?.id ?: ""
                Sensor.upPData(mapOf("current_page_type" to "商品详情页-普通商品", "current_page_name" to productName, "current_page_id" to productId))
                // Coupons are requested only while the activity's initStart flag is set.
                if (activity.initStart) {
                    activity.getCouponsList()
                }
                if (activity.mProductBean!!.useHTML) {
                    //html的 先获取数据再初始化html
                    val otherLink = activity.mProductBean!!.htmlLink
                    var htmlLink: String? = null
                    if (!otherLink.isNullOrEmpty()) {
                        htmlLink = BeastLinkUtil.getEntryLink(otherLink)
                    }
                    // A missing link, or one that getEntryLink turns into an empty one, sends the
                    // screen to the error handler and stops here.
                    if (htmlLink.isNullOrEmpty()) {
                        activity.getProductDetailError()
                        return
                    }
                    // The native header, the buy bar and the product image are hidden so that only
                    // the web view shows.
                    activity.findViewById<CoordinatorLayout>(R.id.coordinatorLayoutProductDetail).visibility = View.GONE
                    activity.findViewById<BuyNowAddCartView>(R.id.layout_buynow_addcart).hide()
                    val sdvProduct = activity.findViewById<ImageView>(R.id.sdv_product)
                    sdvProduct.visibility = View.GONE
                    val mBridgeWebView = activity.findViewById<BeastBridgeWebView>(R.id.html_web_view)
                    mBridgeWebView.visibility = View.VISIBLE
                    mBridgeWebView.setOnJsErrorListener(object : BeastBridgeWebView.OnJsErrorListener {
                        override fun onJsError(url: String, errorCode: Int) {
                            activity.getProductDetailError()
                        }
                    })
                    //解析json对象，写到h5中
                    val temp = GsonUtils.mGson.fromJson(value, ObjectDataBean::class.java)
                    val dataStr = GsonUtils.mGson.toJson(temp.data)
                    Log.d("ProductDetailFragment", "dataStr=" + dataStr)
                    // A link that already has a query, like page?x=1, becomes
                    // page?x=1&productId=<id>&waitData=1; one without becomes
                    // page?productId=<id>&waitData=1.
                    val htmlUrl = htmlLink + "${if (htmlLink?.contains("?") == true) "&" else "?"}productId=${activity.mProductId}&waitData=1"
                    // The data goes into the static mOpenData before initBridge is called.
                    BeastBridgeWebView.mOpenData = dataStr
                    mBridgeWebView.initBridge(htmlUrl, (activity.mContext as Activity), activity.findViewById<BeastHeaderView>(R.id.header_view)
                    )
                    Log.d("ProductDetailFragment", "htmlUrl=" + htmlUrl)
                } else {
                    // Native path: the product is drawn first, and then the spvs request is made
                    // for the activity's product id.
                    activity.productSuccessful(activity.mProductBean)
                    activity.mPresenter!!.getDataProductSpvs(activity.mProductId!!)
                }
            } else {
                // A non-OK code with no message shows nothing.
                response.message?.run { ToastUtils.show(this) }
            }
        } else {
            // A body that parses to null or carries no data takes the error path.
            onError(Throwable())
        }
    }

    override fun onSubscribe(d: Disposable) {
    }
}
