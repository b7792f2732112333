/*
 * Loads one page of orders for a given tab and reports each stage of the request to a callback
 * held by the screen. getDataOrderList ties the request to the activity lifecycle and the shared
 * scheduler setup. It signals onPreGetOrderList when subscribed, then a result or a failure as the
 * response arrives, and finally onGetOrderListComplete or onGetOrderListError.
 */
package com.ixdeto.thebeast.presenter.order.orderlist

import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.OrderListBean
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.order.orderlist.activity.OrderListSlidingActivity

class OrderListPresenter(private val orderListSlidingActivity: OrderListSlidingActivity, private val getOrderListCallBack: GetOrderListCallBack) {
    /**
     * Fixed number of items asked for in every request; the caller chooses the offset and the tab.
     */
    private val mItemCount = 10

    fun getDataOrderList(offset: Int, tab: String) {
        NetApi.getMyOrderList(offset, mItemCount, tab)
                .compose(orderListSlidingActivity.bindToLifecycle())
                .compose(RxSchedulers.composeNormal())
                .doOnSubscribe({getOrderListCallBack.onPreGetOrderList(offset)})
                .subscribe(object : BaseObserver<OrderListBean>(orderListSlidingActivity) {
                    // The base observer handles the value first, then onGotOrderList fires for
                    // every response, whether it succeeds or fails.
                    override fun onNext(value: BaseEntity<OrderListBean>) {
                        super.onNext(value)
                        getOrderListCallBack.onGotOrderList()
                    }

                    override fun onHandleSuccess(value: BaseEntity<OrderListBean>) {
                        getOrderListCallBack.onGetOrderListSuccess(value.data)
                    }

                    // An authentication failure opens the login dialog and calls no
                    // GetOrderListCallBack method itself.
                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(orderListSlidingActivity, false)
                    }

                    override fun onHandleError(msg: String) {
                        getOrderListCallBack.onGetOrderListFailed(msg)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        getOrderListCallBack.onGetOrderListComplete()
                    }

                    // A thrown error ends with onGetOrderListError instead of
                    // onGetOrderListComplete, so the listener must treat either one as the end of
                    // the request.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        getOrderListCallBack.onGetOrderListError()
                    }
                })
    }

    interface GetOrderListCallBack {
        fun onPreGetOrderList(offset: Int)
        fun onGetOrderListSuccess(bean: OrderListBean?)
        fun onGetOrderListFailed(msg: String)
        fun onGetOrderListError()
        fun onGetOrderListComplete()
        fun onGotOrderList()
    }
}
