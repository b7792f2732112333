/*
 * Loads category data and a default search keyword from the network, and reports both results
 * through the one callback passed in at construction. Each fetch passes a request through a
 * scheduler transformer, the caller's lifecycle transformer and an exception filter, then unwraps
 * the envelope's data before choosing a callback. The category fetch signals its start, then ends
 * in either success or failure. The hot-search fetch always ends in onGetRecommendSearch, and
 * falls back to a fixed text when no keyword arrives or the request errors.
 */
package com.ixdeto.thebeast.presenter.main

import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.ClassifyDataBean
import com.ixdeto.thebeast.model.bean.HotSearchListBean
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxFilterException
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.trello.rxlifecycle2.LifecycleTransformer

class CategoryPagePresenter(private val mCallback: GetCategoryListCallback) {

    /**
     * The lifecycle transformer comes after the scheduling step, so the caller's lifecycle
     * controls when the subscription is disposed.
     */
    fun getCategoryListData(lifecycleTransformer: LifecycleTransformer<BaseEntity<ClassifyDataBean>>) {
        // The start callback fires synchronously before the request is built, so the view gets it
        // even if the request fails at once.
        mCallback.onStartLoadingCategoryListData()
        NetApi.recommendCategoryList.compose(RxSchedulers.composeNoLoading())
                .compose<BaseEntity<ClassifyDataBean>>(lifecycleTransformer)
                .compose(RxFilterException.filterNormalException())
                .map { beanBaseEntity -> beanBaseEntity.data }
                .subscribe({ classifyDataBean ->
                    if (classifyDataBean != null) {
                        mCallback.onGetCategoryDataSuccess(classifyDataBean)
                    } else {
                        // Missing envelope data counts as a failure with an empty message, unlike
                        // the error path below, which passes the throwable's message.
                        mCallback.onGetCategoryDataFailed("")
                    }
                }, { throwable -> mCallback.onGetCategoryDataFailed(throwable.message) })
    }

    fun getDataHotSearchList(lifecycleTransformer: LifecycleTransformer<BaseEntity<HotSearchListBean>>) {
        NetApi.getHotSearchList().compose(RxSchedulers.composeNoLoading())
                .compose<BaseEntity<HotSearchListBean>>(lifecycleTransformer)
                .compose(RxFilterException.filterNormalException())
                .map { hotSearchListBean -> hotSearchListBean.data }
                .subscribe({ hotSearchListBean ->
                    val name = hotSearchListBean?.defaultKeyword?.name
                    // The name is null when the envelope data, its defaultKeyword or the name
                    // itself is absent, and all three cases fall back to the same text.
                    if (name != null) {
                        mCallback.onGetRecommendSearch(name)
                    } else {
                        mCallback.onGetRecommendSearch("搜索全网商品")
                    }
                }, { throwable -> mCallback.onGetRecommendSearch("搜索全网商品") })
    }

    interface GetCategoryListCallback {
        fun onStartLoadingCategoryListData()
        fun onGetCategoryDataSuccess(classifyDataBean: ClassifyDataBean)
        fun onGetCategoryDataFailed(message: String?)
        fun onGetRecommendSearch(recommendSearchString: String)
    }
}
