/*
 * Loads one page of social feed items through NetApi.getPostItems and forwards either the result
 * entity or the error message to ScocialPostItemsCallback. The caller supplies three separate
 * offsets plus the current page, and all are sent as strings.
 */
package com.ixdeto.thebeast.presenter.Scocial

import android.app.Activity
import com.ixdeto.thebeast.model.PostItemsBean
import com.ixdeto.thebeast.model.bean.BaseArrayEntity
import com.ixdeto.thebeast.network.retrofit.BaseArrayObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers

class ScocialPostItemsPresenter(private val mCallback: ScocialPostItemsCallback) {

    fun getScocialPostItems(activity: Activity, offsetPost: Int, offsetShareOrder: Int, offsetReview: Int, currentPage: Int) {
        // Integers are converted with toString, and the last argument is always the literal "20".
        NetApi.getPostItems(offsetPost.toString(), offsetShareOrder.toString(),
                offsetReview.toString(), currentPage.toString(), "20")
                .compose(RxSchedulers.composeNoLoading<BaseArrayEntity<PostItemsBean>>())
                .subscribe(object : BaseArrayObserver<PostItemsBean>(activity) {
                    override fun onHandleSuccess(value: BaseArrayEntity<PostItemsBean>) {
                        // The whole BaseArrayEntity is forwarded unchanged, so the callback
                        // handles its contents.
                        mCallback.onGetScocialPostItemsSuccess(value)

                    }

                    override fun onHandleError(msg: String) {
                        mCallback.onGetScocialPostItemsFailed(msg)

                    }

                    // Authentication failures are ignored and produce no callback.
                    override fun onHandleAuthentication() {}
                })
    }

    interface ScocialPostItemsCallback {
        fun onGetScocialPostItemsSuccess(postItemBean: BaseArrayEntity<PostItemsBean>)

        /**
         * Declared nullable, although this presenter always passes a non-null message.
         */
        fun onGetScocialPostItemsFailed(message: String?)
    }
}
