/*
 * Sends the product list screen's network requests and reports each result through an optional
 * callback interface. The requests are for a variant lookup, add-to-cart, a category lookup by
 * title and a discount list. Callers register listeners with the setters, and each request reads
 * the matching nullable field when its response arrives. If no listener was set, the result is
 * silently dropped. Every request is bound to the activity lifecycle. The title lookup and the
 * discount lookup both report through the same category callback, so one listener receives both.
 */
package com.ixdeto.thebeast.presenter.product

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.ClassifyDataBean
import com.ixdeto.thebeast.model.bean.ProductVariantBean
import com.ixdeto.thebeast.model.bean.SortProductBean
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxFilterException
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.JSProgressDialogUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.trello.rxlifecycle2.components.support.RxFragmentActivity

import java.util.ArrayList
import java.util.TreeMap

import okhttp3.MediaType
import okhttp3.RequestBody

class ProductListPresenter(activity: RxFragmentActivity, iProductList: IProductList, iFilterList: IFilterList) : BaseProductPresenter(activity, iProductList, iFilterList) {
    /**
     * Each listener stays null until its setter is called, and it is invoked with a safe call, so
     * a missing listener simply discards results.
     */
    private var mAddToCartCallBack: AddToCartCallBack? = null
    private var mGetSpvCallBack: GetSpvCallBack? = null
    private var mGetCategoryByTitleCallBack: GetCategoryByTitleCallBack? = null


    fun setAddToCartCallBack(addToCartCallBack: AddToCartCallBack) {
        this.mAddToCartCallBack = addToCartCallBack
    }

    fun setGetSpvCallBack(getSpvCallBack: GetSpvCallBack) {
        this.mGetSpvCallBack = getSpvCallBack
    }

    fun setGetCategoryByTitleCallBack(categoryByTitleCallBack: GetCategoryByTitleCallBack) {
        this.mGetCategoryByTitleCallBack = categoryByTitleCallBack
    }


    /**
     * A null or empty id returns at once and fires neither callback. The request shows the JS
     * loading indicator while it runs. A successful response whose data is null also fires no
     * callback.
     */
    fun getDataProductSpvs(id: String?) {
        if (id.isNullOrEmpty()) {
            return
        }
        NetApi.getProductSpvs(id)
                .compose(mActivity.bindToLifecycle())
                .compose(RxSchedulers.composeShowJSLoading(mActivity))
                .subscribe(object : BaseObserver<ProductVariantBean.Variant>(mActivity) {
                    override fun onHandleSuccess(value: BaseEntity<ProductVariantBean.Variant>) {
                        value.data?.apply {
                            mGetSpvCallBack?.onGetSpvSuccess(this)
                        }
                    }

                    override fun onHandleError(msg: String) {
                        mGetSpvCallBack?.onGetSpvFail(msg)
                    }

                    // Here an expired login opens the login dialog directly, while add-to-cart
                    // hands the same case to its callback.
                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(mActivity)
                    }
                })

    }


    /**
     * Convenience overload that adds to cart without the progress dialog.
     */
    fun getDataAdd2Cart(id: String?, count: String, mList: ArrayList<SortProductBean.Item>) {
        getDataAdd2Cart(id, count, false, mList)
    }

    /**
     * A null or empty id returns before any dialog is shown, so no dialog is left open and no
     * callback fires.
     */
    fun getDataAdd2Cart(id: String?, count: String, showLoading: Boolean, mList: ArrayList<SortProductBean.Item>) {
        if (id.isNullOrEmpty()) {
            return
        }
        if (showLoading) {
            JSProgressDialogUtils.show(mActivity, 0)
        }
        // A TreeMap serializes its keys in sorted order. For id "42" and count "1", the body
        // becomes [{"count":"1","source":"RAW","spvId":"42"}].
        val params = TreeMap<String, Any?>()
        params["count"] = count
        params["spvId"] = id
        params["source"] = "RAW"

        // The server expects an array of items, so the single entry is wrapped in a list.
        val lists = arrayListOf<Any?>()
        lists.add(params)
        val requestBody = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson(lists))


        NetApi.getAdd2Cart(requestBody)
                .compose(mActivity.bindToLifecycle())
                .compose(RxSchedulers.composeNoLoading())
                .subscribe(object : BaseObserver<ArrayList<Long>>(mActivity) {
                    // The returned list of ids is ignored, and the listener only learns that the
                    // add succeeded.
                    override fun onHandleSuccess(value: BaseEntity<ArrayList<Long>>) {
                        mAddToCartCallBack?.onAddSuccess()
                    }

                    override fun onHandleError(msg: String) {
                        mAddToCartCallBack?.onAddFail(msg)
                    }

                    override fun onHandleAuthentication() {
                        mAddToCartCallBack?.onAuthFail()
                    }
                })
    }


    /**
     * The entity is unwrapped to its data first. A null result, a null subCategory or an empty
     * subCategory is reported as a failure, exactly like a stream error, so the listener cannot
     * tell "no subcategories" apart from a failed request.
     */
    fun getCategoryListByTitle(title: String) {
        NetApi.getCategoryListByTitle(title)
                .compose(mActivity.bindToLifecycle())
                .compose(RxSchedulers.composeNoLoading())
                .compose(RxFilterException.filterNormalException())
                .map { it -> it.data }
                .subscribe({
                    if (it?.subCategory == null || it.subCategory!!.size <= 0) {
                        mGetCategoryByTitleCallBack?.onGetCategoryByTitleFailed()
                        return@subscribe
                    }
                    mGetCategoryByTitleCallBack?.onGetCategoryByTitleSuccess(it)
                }, {
                    mGetCategoryByTitleCallBack?.onGetCategoryByTitleFailed()
                })
    }

    /**
     * Uses the same empty check and the same callback as getCategoryListByTitle.
     */
    fun getDiscountList() {
        NetApi.getDiscountList()
                .compose(mActivity.bindToLifecycle())
                .compose(RxSchedulers.composeNoLoading())
                .compose(RxFilterException.filterNormalException())
                .map { it -> it.data }
                .subscribe({
                    if (it?.subCategory == null || it.subCategory!!.size <= 0) {
                        mGetCategoryByTitleCallBack?.onGetCategoryByTitleFailed()
                        return@subscribe
                    }
                    mGetCategoryByTitleCallBack?.onGetCategoryByTitleSuccess(it)
                }, {
                    mGetCategoryByTitleCallBack?.onGetCategoryByTitleFailed()
                })
    }


    /**
     * The failure method takes no message, because it covers both empty results and errors.
     */
    public interface GetCategoryByTitleCallBack {
        fun onGetCategoryByTitleSuccess(moudleDataBean: ClassifyDataBean.MoudleDataBean)
        fun onGetCategoryByTitleFailed()
    }


    interface GetSpvCallBack {
        fun onGetSpvSuccess(response: ProductVariantBean.Variant)
        fun onGetSpvFail(msg: String?)
    }

    /**
     * onAuthFail lets the caller decide how to handle an expired login during add-to-cart.
     */
    interface AddToCartCallBack {
        fun onAddSuccess()
        fun onAddFail(msg: String?)
        fun onAuthFail()
    }
}
