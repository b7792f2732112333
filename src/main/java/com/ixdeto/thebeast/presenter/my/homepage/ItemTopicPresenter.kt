/*
 * Fetches one page of topics the user has joined and passes it, or an error message, to a
 * callback. A single offset pages through results 20 at a time with no loading indicator.
 */
package com.ixdeto.thebeast.presenter.my.homepage

import android.app.Activity

import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.SocialTopicsBean
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers

class ItemTopicPresenter(internal val mCallback: ItemTopictCallback) {

    fun getTopicList(activity: Activity, offSet: Int) {
        // The offset goes out as a decimal string. For example, offSet 40 requests the third page
        // of 20.
        NetApi.getJoinedTopic(offSet.toString(), "20").compose(RxSchedulers.composeNoLoading())
                .subscribe(object : BaseObserver<SocialTopicsBean>(activity) {
                    override fun onHandleSuccess(value: BaseEntity<SocialTopicsBean>) {
                        // value.data!! throws if the response carries no data.
                        mCallback.onGetTopicSuccess(value.data!!)
                    }

                    override fun onHandleError(msg: String) {
                        mCallback.onGetTopicFailed(msg)
                    }

                    // Authentication failures are ignored and reach no callback.
                    override fun onHandleAuthentication() {
                    }
                })
    }

    interface ItemTopictCallback {
        fun onGetTopicSuccess(value: SocialTopicsBean)
        fun onGetTopicFailed(msg: String)
    }
}
