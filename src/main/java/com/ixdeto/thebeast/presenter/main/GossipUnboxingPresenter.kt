/*
 * Fetches one author's info by id and passes the result to a single registered listener. The
 * request is bound to the caller's lifecycle, runs through a loading transformer built from the
 * activity and an exception filter, and is then unwrapped to its data. Both outcomes dismiss the
 * progress dialog before notifying. Register the listener before calling getDiscoverAuthorInfo:
 * results that arrive while it is null are dropped without notice.
 */
package com.ixdeto.thebeast.presenter.main

import android.app.Activity

import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.discover.DiscoverAuthorInfoBean
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxFilterException
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.ProgressDialogUtils
import com.trello.rxlifecycle2.LifecycleTransformer

import io.reactivex.functions.Consumer

open class GossipUnboxingPresenter(private val mActivity: Activity) {

    /**
     * At most one listener is held, and each call to the setter replaces it.
     */
    private var discoverAuthorInfoCallBack: DiscoverAuthorInfoCallBack? = null


    fun setDiscoverAuthorInfoCallBack(listener: DiscoverAuthorInfoCallBack) {
        this.discoverAuthorInfoCallBack = listener
    }


    interface DiscoverAuthorInfoCallBack {
        fun onGetDiscoverAuthorInfoSuccess(infoBean: DiscoverAuthorInfoBean)
        fun onGetDiscoverAuthorInfoFailed()
    }

    fun getDiscoverAuthorInfo(lifecycleTransformer: LifecycleTransformer<BaseEntity<DiscoverAuthorInfoBean>>, authorId: String) {
        NetApi.getDiscoverAuthorInfo(authorId)
            .compose(lifecycleTransformer)
            .compose(RxSchedulers.composeShowLoading(mActivity))
            .compose(RxFilterException.filterNormalException())
            .map { discoverAuthorInfoBeanBaseEntity: BaseEntity<DiscoverAuthorInfoBean> -> discoverAuthorInfoBeanBaseEntity.data }
            .subscribe(object : Consumer<DiscoverAuthorInfoBean?> {
                // Under RxJava 2, a null returned from map is signalled as an error, so empty data
                // reaches the failure consumer rather than this branch.
                override fun accept(bean: DiscoverAuthorInfoBean?) {
                    ProgressDialogUtils.dismiss()
                    if (bean != null) {
                        discoverAuthorInfoCallBack?.onGetDiscoverAuthorInfoSuccess(bean)
                    }

                }
            }, object : Consumer<Throwable> {
                // The throwable is not passed on, so listeners cannot tell a network error from a
                // filtered one.
                override fun accept(throwable: Throwable?) {
                    ProgressDialogUtils.dismiss()
                    discoverAuthorInfoCallBack?.onGetDiscoverAuthorInfoFailed()
                }
            })
    }

}
