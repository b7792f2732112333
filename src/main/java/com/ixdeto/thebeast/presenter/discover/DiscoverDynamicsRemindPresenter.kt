/*
 * Fetches pages of dynamic-remind entries for a time window and marks a window as read, reporting
 * each result to one of the two callbacks passed in at construction. Each request is bound to the
 * activity's lifecycle, passed through the shared scheduler and exception transformers, and then
 * unwrapped to its data field. The two requests share no state and can be called in any order.
 */
package com.ixdeto.thebeast.presenter.discover

import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.discover.DiscoverDynamicRemindListBean
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxFilterException
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.view.discover.activity.DiscoverDynamicsRemindActivity

import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

class DiscoverDynamicsRemindPresenter(private val mActivity: DiscoverDynamicsRemindActivity, private val discoverDynamicRemindCallBack: DiscoverDynamicRemindCallBack,
                                      private val readDiscoverDynamicRemindCallBack: ReadDiscoverDynamicRemindCallBack) {

    /**
     * Pages are addressed by offset with a fixed size of REQUEST_COUNT_LIMIT, both sent as
     * strings; for example, offset 40 asks for the 20 entries that follow the first 40 in
     * startTime..endTime.
     */
    fun getDiscoverDynamicRemindList(offset: Int, startTime: Long, endTime: Long) {
        NetApi.getDiscoverDynamicRemindList(offset.toString(), REQUEST_COUNT_LIMIT.toString(), startTime, endTime).compose(mActivity.bindToLifecycle<BaseEntity<DiscoverDynamicRemindListBean>>())
                .compose(RxSchedulers.composeNoLoading<BaseEntity<DiscoverDynamicRemindListBean>>())
                .compose(RxFilterException.filterNormalException<DiscoverDynamicRemindListBean>())
                .map<DiscoverDynamicRemindListBean>(object : Function<BaseEntity<DiscoverDynamicRemindListBean>, DiscoverDynamicRemindListBean> {
                    // In RxJava 2 a null returned from map becomes an error, so missing data
                    // reaches onGetDynamicRemindListFailed through the error handler.
                    override fun apply(listBean: BaseEntity<DiscoverDynamicRemindListBean>): DiscoverDynamicRemindListBean? {
                        return listBean.data
                    }
                }).subscribe({ listBean ->
                    if (listBean != null) {
                        discoverDynamicRemindCallBack.onGetDynamicRemindListSuccess(listBean)
                    } else {
                        discoverDynamicRemindCallBack.onGetDynamicRemindListFailed()
                    }
                }, { error -> discoverDynamicRemindCallBack.onGetDynamicRemindListFailed() })
    }

    /**
     * The listener hears true only when the server's data is true; a false value, missing data or
     * any stream error all give onReadState(false).
     */
    fun readDiscoverDynamicRemind(startTime: Long, endTime: Long) {
        NetApi.readDiscoverDynamicRemind(startTime, endTime).compose(mActivity.bindToLifecycle<BaseEntity<Boolean>>())
                .compose(RxSchedulers.composeNoLoading<BaseEntity<Boolean>>())
                .compose(RxFilterException.filterNormalException<Boolean>())
                .map<Boolean>(object : Function<BaseEntity<Boolean>, Boolean> {
                    override fun apply(booleanBean: BaseEntity<Boolean>): Boolean? {
                        return booleanBean.data
                    }
                }).subscribe(object : Consumer<Boolean> {
                    override fun accept(state: Boolean?) {
                        readDiscoverDynamicRemindCallBack.onReadState(state ?: false)
                    }
                }, { error -> readDiscoverDynamicRemindCallBack.onReadState(false) })
    }

    interface DiscoverDynamicRemindCallBack {
        fun onGetDynamicRemindListSuccess(listBean: DiscoverDynamicRemindListBean)

        fun onGetDynamicRemindListFailed()
    }

    interface ReadDiscoverDynamicRemindCallBack {
        fun onReadState(state: Boolean)
    }

    companion object {
        /**
         * Page size used for every remind-list request.
         */
        const val REQUEST_COUNT_LIMIT = 20
    }
}
