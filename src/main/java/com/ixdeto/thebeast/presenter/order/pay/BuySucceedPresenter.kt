/*
 * Fetches the action data for an order on the purchase-success screen and inherits
 * product-suggestion loading from SuggestProductPresenter. getDataOrderAction requests by order
 * code, tied to the activity lifecycle and shown with a loading indicator. Non-null data goes to
 * onGetOrderActionSuccess. A null payload or a server error goes to onGetOrderActionFailed. Both
 * normal completion and a thrown error finish with onGetOrderActionComplete.
 */
package com.ixdeto.thebeast.presenter.order.pay

import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.OrderActionBean
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.presenter.base.ISuggestProduct
import com.ixdeto.thebeast.presenter.base.SuggestProductPresenter
import com.ixdeto.thebeast.utils.UIUtils
import com.trello.rxlifecycle2.components.support.RxFragmentActivity

/**
 * The activity is passed to the base presenter and is also used here for lifecycle binding, for
 * the loading display and as the host of the login dialog.
 */
class BuySucceedPresenter(private val activity: RxFragmentActivity, iSuggestProduct: ISuggestProduct, private val mGetOrderActionCallBack: GetOrderActionCallBack) :
        SuggestProductPresenter(activity, iSuggestProduct) {

    var count: Int = 0

    fun getDataOrderAction(orderCode: String) {
        NetApi.getOrderAction(orderCode)
                .compose(activity.bindToLifecycle())
                .compose(RxSchedulers.composeShowLoading(activity))
                .subscribe(
                        object : BaseObserver<OrderActionBean>(activity) {
                            override fun onHandleSuccess(value: BaseEntity<OrderActionBean>) {
                                // A successful response with null data counts as a failure, so the
                                // success callback never receives null; the !! holds because data
                                // was checked just before.
                                if (value.data != null) {
                                    mGetOrderActionCallBack.onGetOrderActionSuccess(value.data!!)
                                } else {
                                    mGetOrderActionCallBack.onGetOrderActionFailed()
                                }
                            }

                            // Unlike the order list, this uses the one-argument form of
                            // alertDialogLogin, and no order-action callback fires on this path.
                            override fun onHandleAuthentication() {
                                UIUtils.alertDialogLogin(activity)
                            }

                            override fun onHandleError(msg: String) {
                                mGetOrderActionCallBack.onGetOrderActionFailed()
                            }

                            override fun onComplete() {
                                super.onComplete()
                                mGetOrderActionCallBack.onGetOrderActionComplete()
                            }

                            // An error reuses the complete callback, so the listener gets the same
                            // end signal as a normal finish; onGetOrderActionFailed is not called
                            // on this path.
                            override fun onError(e: Throwable) {
                                super.onError(e)
                                mGetOrderActionCallBack.onGetOrderActionComplete()
                            }
                        }
                )
    }

    interface GetOrderActionCallBack {
        fun onGetOrderActionSuccess(bean: OrderActionBean)
        fun onGetOrderActionFailed()
        fun onGetOrderActionComplete()
    }
}
