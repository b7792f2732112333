/*
 * Fetches one page of posts the user has favorited and passes it to a callback. Paging uses two
 * separate offsets, one for posts and one for shares, with a fixed page size of 20, so the caller
 * must track both offsets between pages.
 */
package com.ixdeto.thebeast.presenter.my.homepage

import android.app.Activity

import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.SocialTopicFunnyPostItemsBean
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers

class ItemGivenStarPresenter(internal val mCallback: ItemGivenStarCallBack) {

    /**
     * Both offsets are sent as decimal strings. For example, offsetPost 40 and offsetShare 0 send
     * "40" and "0" with size "20".
     */
    fun getPostList(activity: Activity, offsetPost: Int, offsetShare: Int) {
        NetApi.getFavoritedPost(offsetPost.toString(), offsetShare.toString(), "20")
                .compose(RxSchedulers.composeNoLoading())
                .subscribe(object : BaseObserver<SocialTopicFunnyPostItemsBean>(activity) {
                    override fun onHandleSuccess(value: BaseEntity<SocialTopicFunnyPostItemsBean>) {
                        // value.data!! throws if the response carries no data.
                        mCallback.onGetItemSuccess(value.data!!)
                    }

                    override fun onHandleError(msg: String) {
                        mCallback.onGetItemFailed(msg)
                    }

                    // Authentication failures are ignored here and reach no callback.
                    override fun onHandleAuthentication() {
                    }
                })
    }

    interface ItemGivenStarCallBack {
        fun onGetItemSuccess(data: SocialTopicFunnyPostItemsBean)
        fun onGetItemFailed(msg: String)
    }
}
