/*
 * Fetches the post items for a topic and reports the outcome through the callback given at
 * construction. getPostItemsByTopic sends the id, sort, paging values and limit to NetApi and
 * applies RxSchedulers.composeNoLoading. It then subscribes a BaseObserver bound to the activity,
 * which forwards the response data on success and the message on error.
 */
package com.ixdeto.thebeast.presenter.Scocial

import android.app.Activity
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.SocialTopicFunnyPostItemsBean
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers

class PostItemsByTopicPresenter( private val mCallback: PosttemsCallback) {
    interface PosttemsCallback {
        fun onPostItemsByTopicSuccess(postItemBean: SocialTopicFunnyPostItemsBean)
        fun onPostItemsByTopicFailed(message: String?)
    }

    fun getPostItemsByTopic(
        activity: Activity,
        postId: String,
        sort: String,
        offset: Int,
        limit: String
    ) {
        // offset is taken as an Int but passed to NetApi as a string, like limit.
        NetApi.getPostItemsByTopic(postId, sort, offset.toString(), limit).compose(
            RxSchedulers.composeNoLoading()
        ).subscribe(object : BaseObserver<SocialTopicFunnyPostItemsBean>(activity) {
            override fun onHandleSuccess(value: BaseEntity<SocialTopicFunnyPostItemsBean>) {
                mCallback.onPostItemsByTopicSuccess(value.data !!)
            }

            override fun onHandleError(msg: String) {
                mCallback.onPostItemsByTopicFailed(msg)
            }

            override fun onHandleAuthentication() {
            }
        })
    }
}
