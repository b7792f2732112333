/*
 * Sends star reports to the server without a loading indicator and without passing any result back
 * to the caller. Both helpers subscribe immediately and drop the subscription, so callers fire the
 * request and cannot cancel or observe it.
 */
package com.ixdeto.thebeast.utils

import android.content.Context
import com.ixdeto.thebeast.model.DiscoverBean
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.Exception.BeastAuthException
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxFilterException
import com.ixdeto.thebeast.network.retrofit.RxSchedulers

object SocialUtils {
    //打星上报
    fun postStarHelper(mContext: Context, topicId: String) {
        NetApi.postStar(topicId)
            .compose(RxSchedulers.composeNoLoading<BaseEntity<Any>>())
            .subscribe(object: BaseObserver<Any>(mContext) {
                // The success, error and auth callbacks are all empty, so nothing is shown or
                // retried whatever the server replies.
                override fun onHandleSuccess(value: BaseEntity<Any>) {

                }

                override fun onHandleError(msg: String) {

                }

                override fun onHandleAuthentication() {

                }

            })
    }

    //盲盒打星上报
    fun starUnboxingHelper(mContext: Context, code:String) {
           // filterNormalException runs before map, so only responses it passes on are unwrapped
           // to their data.
           NetApi.starUnboxingItem(code)
            .compose(RxSchedulers.composeNoLoading<BaseEntity<DiscoverBean.StarBean>>())
            .compose(RxFilterException.filterNormalException<DiscoverBean.StarBean>())
            .map{ it.data }
               .subscribe(
                   {
                   },
                   {
                       // Supplying an error handler keeps RxJava from treating a failure as
                       // unhandled. The lambda ends after this type check, so failures stop here.
                       it is BeastAuthException
                   })
    }
}
