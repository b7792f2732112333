/*
 * Wraps two NetApi requests for the comment detail screen: one loads a single goods evaluation by
 * unboxing code, and the other loads an order's unboxing list by order code. Both pass through the
 * caller's lifecycle transformer and the exception filter, then unwrap the entity's data. Only the
 * detail request shows the activity's loading indicator; the list request runs without one. On
 * failure each callback gets an optional message: null for empty detail data, a fixed string for
 * empty list data, or the error's own message.
 */
package com.ixdeto.thebeast.presenter.order.comment

import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.orderComment.GoodsEvaluateBean
import com.ixdeto.thebeast.model.orderComment.UnboxingOrderBean
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxFilterException
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.view.order.comment.OrderCommentDetailActivity
import com.trello.rxlifecycle2.LifecycleTransformer

class OrderCommentDetailPresenter(private val mActivity: OrderCommentDetailActivity, private val orderCommentDetailCallBack: GetOrderCommentDetailCallBack) {

    interface GetOrderCommentDetailCallBack {
        fun onGetOrderCommentDetailSuccess(goodsEvaluateBean: GoodsEvaluateBean)

        fun onGetOrderCommentDetailFailed(msg: String?)

    }

    /**
     * The failure message can be null in two cases, missing data or an error without a message, so
     * callers cannot use null alone to tell them apart.
     */
    fun getOrderCommentDetail(code: String, lifecycleTransformer: LifecycleTransformer<BaseEntity<GoodsEvaluateBean>>) {
        NetApi.getProductCommentDetailByUnboxingId(code)
                .compose(lifecycleTransformer)
                .compose(RxSchedulers.composeShowLoading(mActivity))
                .compose(RxFilterException.filterNormalException())
                .map { it.data }
                .subscribe({
                    if (it != null) {
                        orderCommentDetailCallBack.onGetOrderCommentDetailSuccess(it)
                    } else {
                        orderCommentDetailCallBack.onGetOrderCommentDetailFailed(null)
                    }
                }, {
                    orderCommentDetailCallBack.onGetOrderCommentDetailFailed(it?.message)
                })
    }

    interface GetOrderCommentCodeByOrderCodeCallBack {
        fun onGetOrderCommentCodeByOrderCodeSuccess(unboxingOrderBean: UnboxingOrderBean)

        fun onOrderCommentCodeByOrderCodeFailed(msg: String?)
    }


    /**
     * The callback is passed per call rather than taken from the constructor, so
     * orderCommentDetailCallBack is never notified by this request.
     */
    fun getOrderCommentCodeByOrderCode(orderCode: String, lifecycleTransformer: LifecycleTransformer<BaseEntity<UnboxingOrderBean>>, callback: GetOrderCommentCodeByOrderCodeCallBack) {
        NetApi.getProductCommentListByOrderCode(orderCode)
                .compose(lifecycleTransformer)
                .compose(RxSchedulers.composeNoLoading())
                .compose(RxFilterException.filterNormalException())
                .map { it.data }
                .subscribe({
                    if (it != null) {
                        callback.onGetOrderCommentCodeByOrderCodeSuccess(it)
                    } else {
                        callback.onOrderCommentCodeByOrderCodeFailed("获取数据为空")
                    }
                }, {
                    callback.onOrderCommentCodeByOrderCodeFailed(it.message)
                })
    }
}
