/*
 * Loads recommended product lists for three contexts (an order, the cart with a caller-given
 * source, and a post page with a fixed source) and reports each outcome to the ISuggestProduct
 * listener given at construction. Every method builds the same chain: a NetApi request, bound to
 * the activity lifecycle, passed through RxSchedulers.composeNoLoading, then an anonymous
 * BaseArrayObserver whose callbacks forward to listener methods. The calls keep no state between
 * them beyond the two constructor fields, so they can be made in any order.
 */
package com.ixdeto.thebeast.presenter.base

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.model.bean.BaseArrayEntity
import com.ixdeto.thebeast.model.bean.SortProductBean
import com.ixdeto.thebeast.network.retrofit.BaseArrayObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.UIUtils
import com.trello.rxlifecycle2.components.support.RxFragmentActivity

/**
 * 推荐商品数据加载Presenter
 */
open class SuggestProductPresenter(protected val mActivity: RxFragmentActivity, private val mISuggestProduct: ISuggestProduct) {
    /**
     * 按订单获取推荐商品，订单号为空时不请求
     */
    fun getDataSuggestProductList(source: String, orderId: String?) {
        // isNullOrEmpty rejects both null and "", and also smart-casts orderId to a non-null
        // String for the request below.
        if (orderId.isNullOrEmpty()) {
            // Returning here means the listener receives no callback at all, not even complete or
            // error.
            return
        }
        // bindToLifecycle ties the subscription to mActivity, so it is disposed when the activity
        // ends and no callback then reaches the listener.
        NetApi.getSuggestProductListByOrder("0", "20", source, orderId)
              .compose(mActivity.bindToLifecycle())
              .compose(RxSchedulers.composeNoLoading())
              .subscribe(object : BaseArrayObserver<SortProductBean.Item>(mActivity) {

                  override fun onNext(value: BaseArrayEntity<SortProductBean.Item>) {
                      // The base observer's onNext runs first; onGotSuggestProduct then fires for
                      // each emitted response.
                      super.onNext(value)
                      mISuggestProduct.onGotSuggestProduct()
                  }

                  override fun onHandleSuccess(value: BaseArrayEntity<SortProductBean.Item>) {
                      // A null data list skips the success callback entirely, while an empty list
                      // is still delivered.
                      value.data?.let {
                          mISuggestProduct.onGetSuggestProductSuccess(it)
                      }
                  }

                  override fun onHandleAuthentication() {
                      // On an authentication failure a login dialog is shown instead of notifying
                      // the listener.
                      UIUtils.alertDialogLogin(mActivity)
                  }

                  override fun onHandleError(msg: String) {
                      // The message is handed to the listener unchanged.
                      mISuggestProduct.onGetSuggestProductFailed(msg)
                  }

                  override fun onComplete() {
                      // The base completion handling runs before the listener is told the request
                      // has finished.
                      super.onComplete()
                      mISuggestProduct.onSuggestProductComplete()
                  }

                  override fun onError(e: Throwable) {
                      // The listener is only told that an error happened; the Throwable itself is
                      // not passed on.
                      super.onError(e)
                      mISuggestProduct.onSuggestProductError()
                  }
              })
    }

    /**
     * 购物车推荐
     */
    fun getDataSuggestProductListByCart(source: String) {
        // Unlike the order variant, nothing is checked here; source goes straight to the request.
        NetApi.getSuggestProductListByCart("0", "20", source)
              .compose(mActivity.bindToLifecycle())
              .compose(RxSchedulers.composeNoLoading())
              .subscribe(object : BaseArrayObserver<SortProductBean.Item>(mActivity) {

                  override fun onNext(value: BaseArrayEntity<SortProductBean.Item>) {
                      super.onNext(value)
                      mISuggestProduct.onGotSuggestProduct()
                  }

                  override fun onHandleSuccess(value: BaseArrayEntity<SortProductBean.Item>) {
                      value.data?.let {
                          mISuggestProduct.onGetSuggestProductSuccess(it)
                      }
                  }

                  override fun onHandleAuthentication() {
                      // Same handling as the order request: a login prompt, with no listener call.
                      UIUtils.alertDialogLogin(mActivity)
                  }

                  override fun onHandleError(msg: String) {
                      mISuggestProduct.onGetSuggestProductFailed(msg)
                  }

                  override fun onComplete() {
                      super.onComplete()
                      mISuggestProduct.onSuggestProductComplete()
                  }

                  override fun onError(e: Throwable) {
                      super.onError(e)
                      mISuggestProduct.onSuggestProductError()
                  }
              })
    }

    /**
     * 发帖页推荐
     */
    fun getDataSuggestProductListForPost() {
        // Reuses the cart endpoint, with source fixed to Constant.SUGGEST_TYPE.POST_DETAIL, so
        // callers pass nothing.
        NetApi.getSuggestProductListByCart("0", "20", Constant.SUGGEST_TYPE.POST_DETAIL)
              .compose(mActivity.bindToLifecycle())
              .compose(RxSchedulers.composeNoLoading())
              .subscribe(object : BaseArrayObserver<SortProductBean.Item>(mActivity) {

                  override fun onNext(value: BaseArrayEntity<SortProductBean.Item>) {
                      super.onNext(value)
                      mISuggestProduct.onGotSuggestProduct()
                  }

                  override fun onHandleSuccess(value: BaseArrayEntity<SortProductBean.Item>) {
                      value.data?.let {
                          mISuggestProduct.onGetSuggestProductSuccess(it)
                      }
                  }

                  override fun onHandleAuthentication() {
                      UIUtils.alertDialogLogin(mActivity)
                  }

                  override fun onHandleError(msg: String) {
                      mISuggestProduct.onGetSuggestProductFailed(msg)
                  }

                  override fun onComplete() {
                      super.onComplete()
                      mISuggestProduct.onSuggestProductComplete()
                  }

                  override fun onError(e: Throwable) {
                      super.onError(e)
                      // As in the other two requests, the error callback carries no details.
                      mISuggestProduct.onSuggestProductError()
                  }
              })
    }
}
