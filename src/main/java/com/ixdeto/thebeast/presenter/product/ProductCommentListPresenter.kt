/*
 * Loads one page of a product's evaluations and hands the result to the single callback given at
 * construction. The request is bound to the caller's lifecycle, moved onto the schedulers, passed
 * through the exception filter and unwrapped to its data. Every failure reaches the callback as a
 * failure call with no message.
 */
package com.ixdeto.thebeast.presenter.product

import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.orderComment.GoodsEvaluateListBean
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxFilterException
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.trello.rxlifecycle2.LifecycleTransformer

class ProductCommentListPresenter(private val productCommentListCallBack: GetProductCommentListCallBack) {

    /**
     * offset and limit are passed to NetApi as strings without change, so the caller controls
     * paging.
     */
    fun getProductCommentList(productCode: String, offset: String, limit: String, lifecycleTransformer: LifecycleTransformer<BaseEntity<GoodsEvaluateListBean>>) {
        NetApi.getProductCommentListByProductCode(productCode, offset, limit).compose<BaseEntity<GoodsEvaluateListBean>>(lifecycleTransformer).compose<BaseEntity<GoodsEvaluateListBean>>(RxSchedulers.composeNoLoading<BaseEntity<GoodsEvaluateListBean>>()).compose<BaseEntity<GoodsEvaluateListBean>>(RxFilterException.filterNormalException<GoodsEvaluateListBean>()).map<GoodsEvaluateListBean> { baseEntity -> baseEntity.data }.subscribe({ value ->
            if (value != null) {
                productCommentListCallBack.onGetProductCommentListSuccess(value)
            } else {
                // Under RxJava 2 a null returned from map becomes an error, so a missing payload
                // normally arrives through the error consumer below, which makes the same failed
                // call.
                productCommentListCallBack.onGetProductCommentListFailed()
            }
        }, { productCommentListCallBack.onGetProductCommentListFailed() })
    }

    interface GetProductCommentListCallBack {
        fun onGetProductCommentListSuccess(goodsEvaluateListBean: GoodsEvaluateListBean)

        fun onGetProductCommentListFailed()
    }
}
