/*
 * Loads an unboxing post's detail and the detail of the product it shows, and adds a chosen
 * product variant to the cart, reporting each outcome through the three callback interfaces given
 * to the constructor. Each detail request is an RxJava chain: an observable from NetApi is bound
 * to a lifecycle transformer supplied by the caller, given schedulers with or without a loading
 * dialog, passed through RxFilterException.filterNormalException, and unwrapped from BaseEntity
 * before a callback runs. requestUnboxingDetailAndProductDetail chains the two detail calls, so
 * the product request starts only after the unboxing result supplies a product code. The activity
 * hosts the loading dialogs and, for the cart request, supplies the lifecycle binding.
 */
package com.ixdeto.thebeast.presenter.unboxing

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.MainApplication
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.ProductDetailsBean
import com.ixdeto.thebeast.model.orderComment.GoodsEvaluateBean
import com.ixdeto.thebeast.network.retrofit.Exception.BeastMessageException
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RetrofitFactory
import com.ixdeto.thebeast.network.retrofit.RxFilterException
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.JSProgressDialogUtils
import com.ixdeto.thebeast.utils.ProgressDialogUtils
import com.ixdeto.thebeast.utils.Sensor
import com.trello.rxlifecycle2.LifecycleTransformer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import java.util.ArrayList
import java.util.TreeMap

class UnboxingDetailPresenter(private val mActivity: BaseSlidingActivity,
                                   private val mGetUnboxingDetailCallBack: GetUnboxingDetailCallBack,
                                   private val mGetProductDetailCallBack: GetProductDetailCallBack,
                                   private val mAddToCartCallBack: AddToCartCallBack) {

    /**
     * Shows a loading dialog through composeShowLoading, so both subscriber branches dismiss it
     * before reporting the result.
     */
    fun getUnboxingDetail(unboxingCode: String, lifecycleTransformer: LifecycleTransformer<BaseEntity<GoodsEvaluateBean>>) {
        NetApi.getUnboxingDetail(unboxingCode)
                .compose(lifecycleTransformer)
                .compose(RxSchedulers.composeShowLoading(mActivity))
                .compose(RxFilterException.filterNormalException())
                .map { data -> data.data }
                .subscribe({
                    ProgressDialogUtils.dismiss()
                    // A response whose data field is null counts as a failure and is reported with
                    // a fixed message rather than passed on.
                    if (it != null) {
                        mGetUnboxingDetailCallBack.onGetUnboxingDetailSuccess(it)
                    } else {
                        mGetUnboxingDetailCallBack.onGetUnboxingFailed("数据为空")
                    }
                }, {
                    ProgressDialogUtils.dismiss()
                    mGetUnboxingDetailCallBack.onGetUnboxingFailed(it.message)
                })
    }

    interface GetUnboxingDetailCallBack {
        fun onGetUnboxingDetailSuccess(goodsEvaluateBean: GoodsEvaluateBean)
        fun onGetUnboxingFailed(msg: String?)
    }

    /**
     * Unlike getUnboxingDetail this uses composeNoLoading, so no dialog is shown and none is
     * dismissed.
     */
    fun requestProductDetail(productCode: String, lifecycleTransformer: LifecycleTransformer<BaseEntity<ProductDetailsBean>>) {
        // The product endpoint is addressed by a full URL built from RetrofitFactory.BASE_URL and
        // the product code, with source=SHOW in the query.
        NetApi.getProductDetailsForUnboxing(" ${RetrofitFactory.BASE_URL}app/product/$productCode?source=SHOW")
                .compose(lifecycleTransformer)
                .compose(RxSchedulers.composeNoLoading())
                .compose(RxFilterException.filterNormalException())
                .map { data -> data.data }
                .subscribe({
                    if (it != null) {
                        mGetProductDetailCallBack.onGetProductDetailSuccess(it)
                    } else {
                        mGetProductDetailCallBack.onGetProductDetailFailed("数据为空")
                    }
                }, {
                    mGetProductDetailCallBack.onGetProductDetailFailed(it.message)
                })
    }

    fun requestUnboxingDetailAndProductDetail(unboxingCode: String,
                                              lifecycleTransformer: LifecycleTransformer<BaseEntity<GoodsEvaluateBean>>,
                                              lifecycleTransformer2: LifecycleTransformer<BaseEntity<ProductDetailsBean>>) {
        NetApi.getUnboxingDetail(unboxingCode)
                .compose(lifecycleTransformer)
                .compose(RxSchedulers.composeShowLoading(mActivity))
                .compose(RxFilterException.filterNormalException())
                .flatMap {
                    // The unboxing response closes the dialog here, even though the product
                    // request that follows is still part of the same chain.
                    ProgressDialogUtils.dismiss()
                    if (it.data != null) {

                        // The unboxing callback runs inside flatMap, so the screen gets the post
                        // data before the product request is made.
                        mGetUnboxingDetailCallBack.onGetUnboxingDetailSuccess(it.data!!)

                        // The inner observable gets its own io and main-thread schedulers because
                        // it is created here and does not pass through the outer chain's scheduler
                        // composition.
                        it.data?.productCode.let {
                            if (it != null) {
                                return@flatMap NetApi.getProductDetailsForUnboxing(" ${RetrofitFactory.BASE_URL}app/product/$it?source=SHOW")
                                        .compose(lifecycleTransformer2)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                            }
                            // A null product code becomes an error, which reaches the subscriber's
                            // error branch and is reported through onGetProductDetailFailed.
                            return@flatMap Observable.error<BaseEntity<ProductDetailsBean>>(BeastMessageException("商品code为空"))
                        }
                    } else {
                        // Null unboxing data is reported to the unboxing callback here, and the
                        // error returned on the next line also reaches onGetProductDetailFailed,
                        // so both callbacks hear of this case.
                        mGetUnboxingDetailCallBack.onGetUnboxingFailed("数据为空")
                        return@flatMap Observable.error<BaseEntity<ProductDetailsBean>>(BeastMessageException("服务器错误"))
                    }
                }
                .map { data -> data.data }
                .subscribe({
                    // The dialog is dismissed again here, which also covers the case where flatMap
                    // never ran.
                    ProgressDialogUtils.dismiss()
                    if (it != null) {
                        mGetProductDetailCallBack.onGetProductDetailSuccess(it)
                    } else {
                        mGetProductDetailCallBack.onGetProductDetailFailed("数据为空")
                    }
                }, {
                    ProgressDialogUtils.dismiss()
                    mGetProductDetailCallBack.onGetProductDetailFailed(it.message)
                })
    }

    /**
     * Builds a one-item cart list, sends a tracking event when product data is given, and then
     * posts the list as JSON.
     */
    fun getDataAdd2Cart(id: String, count: String, spvName: String, mProductBean: ProductDetailsBean?) {
        // A TreeMap holds the keys in sorted order, so the serialized JSON object lists count,
        // source and spvId in that order.
        val productMap = TreeMap<String, String>()
        productMap["count"] = count
        productMap["spvId"] = id
        productMap["source"] = "RAW"
        val cartList = ArrayList<TreeMap<String, String>>()
        cartList.add(productMap)

        // With a null product bean the tracking event is skipped and only the cart request is
        // sent.
        mProductBean?.let {
            // 神策商品加入购物车埋点
            val activityType = ArrayList<String>()
            // Labels whose type is null add an empty string, so activityType has one entry for
            // each label.
            it.labels?.forEach {
                activityType.add(it.type ?: "")
            }
            // commodity_need_point is always 0 here, and the referring-page values come from
            // shared fields on MainApplication.
            Sensor.t("AddToShoppingCart", mapOf(
                    Pair("refer_page_type", MainApplication.refer_page_type),
                    Pair("refer_page_name", MainApplication.refer_page_name),
                    Pair("refer_page_id", MainApplication.refer_page_id),
                    Pair("commodity_spu_id", it.code ?: ""),
                    Pair("commodity_spv_id", id),
                    Pair("commodity_name", it.name!!),
                    Pair("activity_type", activityType),
                    Pair("commodity_number", count),
                    // 原价
                    Pair("original_price", it.rawPrice),
                    // 折后价
                    Pair("discount_price", it.price),
                    Pair("commodity_need_point", 0)
            ))
        }


        // The request body is the Gson JSON of cartList, sent with the media type from
        // Constant.NETWORK_HEADER.HEADER_GSON.
        NetApi.getAdd2Cart(RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson(cartList)))
                .compose<BaseEntity<ArrayList<Long>>>(mActivity.bindToLifecycle())
                .compose(RxSchedulers.composeShowJSLoadingWithText(mActivity, ""))
                .subscribe({
                    JSProgressDialogUtils.dismiss()
                    mAddToCartCallBack.onAddToCartSuccess(spvName)
                }, {
                    JSProgressDialogUtils.dismiss()
                    // A null exception message falls back to a fixed text, so onAddToCartFailed
                    // gets a non-null string from this call.
                    mAddToCartCallBack.onAddToCartFailed(it.message ?: "加入购物车失败")
                })
    }

    /**
     * onGetProductDetailFailed can receive a null message, because it is passed the throwable's
     * message unchanged.
     */
    interface GetProductDetailCallBack {
        fun onGetProductDetailSuccess(productDetailBean: ProductDetailsBean)
        fun onGetProductDetailFailed(msg: String?)
    }

    /**
     * The success callback gets back the spvName given to getDataAdd2Cart, since the response body
     * is not read.
     */
    interface AddToCartCallBack {
        fun onAddToCartSuccess(spvName: String)
        fun onAddToCartFailed(msg: String?)
    }

}
