/*
 * Fetches one page of posts the user has published and passes it to a callback. Paging uses
 * separate post and share offsets with a fixed page size of 20, and no loading indicator is shown,
 * so the caller must keep both offsets between pages.
 */
package com.ixdeto.thebeast.presenter.my.homepage

import android.app.Activity

import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.SocialTopicFunnyPostItemsBean
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers

class ItemPostPresenter(internal val mCallback: ItemPostPresenter.ItemPostCallback) {

    fun getPostList(activity: Activity, offsetPost: Int, offsetShare: Int) {
        // Offsets go out as decimal strings. For example, offsetPost 20 and offsetShare 5 send
        // "20" and "5" with size "20".
        NetApi.getPostedPost(offsetPost.toString(), offsetShare.toString(), "20")
                .compose(RxSchedulers.composeNoLoading())
                .subscribe(object : BaseObserver<SocialTopicFunnyPostItemsBean>(activity) {


                    // Authentication failures are ignored and reach no callback.
                    override fun onHandleAuthentication() {

                    }

                    override fun onHandleSuccess(value: BaseEntity<SocialTopicFunnyPostItemsBean>) {
                        // value.data!! throws if the response carries no data.
                        mCallback.onGetPostSuccess(value.data!!)
                    }

                    override fun onHandleError(msg: String) {
                        mCallback.onGetPostFailed(msg)
                    }

                })
    }

    interface ItemPostCallback {
        fun onGetPostSuccess(data: SocialTopicFunnyPostItemsBean)
        fun onGetPostFailed(msg: String)
    }
}
