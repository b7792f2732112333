/*
 * Posts the user's feedback text to the server and reports the outcome to the activity's
 * FeedBackCallBack. The text is wrapped in a map and serialized to a JSON body, then sent through
 * NetApi. The reply stream shows a loading indicator on the activity and is bound to the caller's
 * lifecycle transformer. It then passes the exception filter before the success or error branch
 * runs.
 */
package com.ixdeto.thebeast.presenter.appsetting

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.network.retrofit.Exception.BeastAuthException
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxFilterException
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.view.appsetting.FeedBackActivity
import com.trello.rxlifecycle2.LifecycleTransformer

import io.reactivex.functions.Consumer

import java.util.TreeMap

import okhttp3.MediaType
import okhttp3.RequestBody

class FeedBackPresenter(private val mFeedBackActivity: FeedBackActivity, private val feedBackCallBack: FeedBackCallBack) {

    interface FeedBackCallBack {
        fun onFeedBackSuccess()
        fun onFeedBackFail(msg: String?)
        fun onAuthFailed()
    }

    /**
     * content is sent as given; empty text is not rejected here. The subscription is not stored,
     * so only the lifecycle transformer can end it early.
     */
    fun getDataFeedBack(content: String, lifecycleTransformer: LifecycleTransformer<BaseEntity<String>>) {

        val map = TreeMap<String, String>()
        map["content"] = content


        // The body is the JSON object {"content": content}, sent with the media type from
        // Constant.NETWORK_HEADER.HEADER_GSON.
        val body = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson(map))

        NetApi.getFeedback(body)
                .compose(RxSchedulers.composeShowLoading(mFeedBackActivity))
                .compose(lifecycleTransformer)
                .compose(RxFilterException.filterNormalException())
                .subscribe(Consumer {
                    feedBackCallBack.onFeedBackSuccess()
                }, Consumer { e ->
                    if (e is BeastAuthException) {
                        feedBackCallBack.onAuthFailed()
                    } else {
                        feedBackCallBack.onFeedBackFail(e.message)
                    }

                })
    }
}
