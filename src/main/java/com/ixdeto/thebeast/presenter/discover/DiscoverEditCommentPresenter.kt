/*
 * Loads the current user's own comments on one discover item, using the "self" filter, and hands
 * the comment list to a listener that is registered separately. The listener can be set at any
 * time before a response arrives. Every result path checks it first, so results that arrive while
 * it is unset are dropped without notice.
 */
package com.ixdeto.thebeast.presenter.discover

import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.discover.DiscoverCommentListBean
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxFilterException
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.presenter.main.DiscoverPagePresenter
import com.ixdeto.thebeast.view.discover.activity.DiscoverEditCommentActivity

class DiscoverEditCommentPresenter(private val activity: DiscoverEditCommentActivity) : DiscoverPagePresenter(activity) {
    /**
     * Null until setGetMyCommentListCallBack is called; a later call replaces the earlier
     * listener.
     */
    private var getMyCommentListCallBack: GetMyCommentListCallBack? = null

    fun setGetMyCommentListCallBack(listener: GetMyCommentListCallBack) {
        this.getMyCommentListCallBack = listener
    }

    /**
     * Unlike the remind list, the page size here comes from the caller. Offset and limit are sent
     * as strings.
     */
    fun getDiscoverMyCommentList(discoverId: String, offset: Int, limit: Int) {
        NetApi.getDiscoverCommentList(discoverId, "self", offset.toString(), limit.toString()).compose(activity.bindToLifecycle())
                .compose(RxSchedulers.composeNoLoading<BaseEntity<DiscoverCommentListBean>>())
                .compose(RxFilterException.filterNormalException<DiscoverCommentListBean>())
                .map { it.data }
                .subscribe({ listBean ->
                    if (listBean != null) {
                        val items = listBean.items
                        // A response whose items list is null is reported as a failure, not as an
                        // empty success.
                        if (items != null && getMyCommentListCallBack != null) {
                            getMyCommentListCallBack!!.onGetMyCommentListSuccess(items)
                        } else if (getMyCommentListCallBack != null) {
                            getMyCommentListCallBack!!.onGetMyCommentListFailed()
                        }
                    } else if (getMyCommentListCallBack != null) {
                        getMyCommentListCallBack!!.onGetMyCommentListFailed()
                    }
                }, { e ->
                    if (getMyCommentListCallBack != null) {
                        getMyCommentListCallBack!!.onGetMyCommentListFailed()
                    }
                })
    }

    interface GetMyCommentListCallBack {
        fun onGetMyCommentListSuccess(commentList: ArrayList<DiscoverCommentListBean.DiscoverCommentBean>)

        fun onGetMyCommentListFailed()
    }
}
