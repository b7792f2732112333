/*
 * Fetches the unboxing comment list for one order through NetApi and reports the result to the
 * callback given at construction. The request goes through the caller's lifecycle transformer,
 * then a loading indicator tied to the activity, then the exception filter, and finally the
 * entity's data is unwrapped. A null payload and any stream error both lead to
 * onGetMyOrderCommentListFailed, which carries no message.
 */
package com.ixdeto.thebeast.presenter.order.comment

import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.orderComment.UnboxingOrderBean
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxFilterException
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.view.order.comment.MyOrderCommentListActivity
import com.trello.rxlifecycle2.LifecycleTransformer

class MyOrderCommentPresenter(private val mActivity: MyOrderCommentListActivity, private val mGetMyOrderCommentListCallBack: GetMyOrderCommentListCallBack) {
    /**
     * The caller implements this to receive the outcome. At most one method runs per request, and
     * success only ever receives a non-null bean.
     */
    interface GetMyOrderCommentListCallBack {
        fun onGetMyOrderCommentListSuccess(unboxingOrderBean: UnboxingOrderBean)

        fun onGetMyOrderCommentListFailed()
    }

    fun getMyOrderCommentList(orderCode: String, lifecycleTransformer: LifecycleTransformer<BaseEntity<UnboxingOrderBean>>) {
        NetApi.getProductCommentListByOrderCode(orderCode)
                .compose(lifecycleTransformer)
                .compose(RxSchedulers.composeShowLoading(mActivity))
                .compose(RxFilterException.filterNormalException())
                .map { it.data }
                .subscribe({
                    if (it != null) {
                        mGetMyOrderCommentListCallBack.onGetMyOrderCommentListSuccess(it)
                    }else{
                        mGetMyOrderCommentListCallBack.onGetMyOrderCommentListFailed()
                    }
                }, { mGetMyOrderCommentListCallBack.onGetMyOrderCommentListFailed() })
    }


}
