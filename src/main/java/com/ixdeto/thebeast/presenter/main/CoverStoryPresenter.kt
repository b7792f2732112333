/*
 * Fetches cover-story tabs and per-shop review lists from the network. Each result goes to its own
 * optional callback, which the caller registers through the setters. Both requests follow the same
 * pipeline: scheduler transformer, the caller's lifecycle transformer, an exception filter (the
 * array variant for the tab list), then unwrapping of the envelope's data. If a callback is still
 * unset when the response arrives, that outcome is dropped without notice. Null data is reported
 * as a failure with an empty message.
 */
package com.ixdeto.thebeast.presenter.main

import android.app.Activity

import com.ixdeto.thebeast.model.bean.BaseArrayEntity
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.CoverStoryReviewBean
import com.ixdeto.thebeast.model.bean.CoverStoryTabBean
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxFilterException
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.trello.rxlifecycle2.LifecycleTransformer

class CoverStoryPresenter(private val mActivity: Activity) {

    /**
     * Null until the setter runs, and each delivery checks it when the response arrives rather
     * than when the request is made.
     */
    private var mGetCoverStoryTabCallBack: GetCoverStoryTabCallback? = null
    private var mGetCoverStoryReviewBeanCallBack: GetCoverStoryReviewBeanCallBack? = null

    fun setGetCoverStoryTabCallback(callback: GetCoverStoryTabCallback) {
        this.mGetCoverStoryTabCallBack = callback
    }

    fun setGetCoverStoryReviewBeanCallBack(callback: GetCoverStoryReviewBeanCallBack) {
        this.mGetCoverStoryReviewBeanCallBack = callback
    }

    fun getCoverStoryTabList(lifecycleTransformer: LifecycleTransformer<BaseArrayEntity<CoverStoryTabBean>>) {
        NetApi.coverStoryTabList
                .compose(RxSchedulers.composeNoLoading())
                .compose(lifecycleTransformer)
                .compose(RxFilterException.filterNormalExceptionWithArray())
                .map { list -> list.data }
                .subscribe({ coverStoryTabBeans ->
                    if (coverStoryTabBeans != null) {
                        // Because the check runs inside the subscriber, a callback set after the
                        // request starts but before the response still receives the result.
                        if (mGetCoverStoryTabCallBack != null) {
                            mGetCoverStoryTabCallBack!!.onGetCoverStoryTabListSuccess(coverStoryTabBeans)
                        }
                    } else {
                        if (mGetCoverStoryTabCallBack != null) {
                            mGetCoverStoryTabCallBack!!.onCoverStoryTabListFailed("")
                        }
                    }
                }, { throwable ->
                    if (mGetCoverStoryTabCallBack != null) {
                        mGetCoverStoryTabCallBack!!.onCoverStoryTabListFailed(throwable.message)
                    }
                })
    }

    /**
     * The offset and limit strings are passed to the request unchanged, and only the shop id list
     * is transformed.
     */
    fun getCoverStoryListByShopId(lifecycleTransformer: LifecycleTransformer<BaseEntity<CoverStoryReviewBean>>, shopIdList: ArrayList<String>, offset: String, limit: String) {

        // Builds a comma-separated id string: for ["a","b"] the loop yields "a,b," and the trim
        // below turns it into "a,b".
        var shopIds = ""
        for (i in shopIdList.indices) {
            shopIds += shopIdList[i] + ","
        }
        // The guard stops substring from running on an empty string, where length - 1 would be -1
        // and throw, so an empty list sends "".
        if (shopIdList.size > 0) {
            shopIds = shopIds.substring(0, shopIds.length - 1)
        }
        NetApi.getCoverStoryReviewList(shopIds, offset, limit)
                .compose(RxSchedulers.composeNoLoading())
                .compose(lifecycleTransformer)
                .compose(RxFilterException.filterNormalException())
                .map { bean -> bean.data }
                .subscribe({ coverStoryReviewBean ->
                    if (coverStoryReviewBean != null) {
                        if (mGetCoverStoryReviewBeanCallBack != null) {
                            mGetCoverStoryReviewBeanCallBack!!.onGetCoverStoryReviewSuccess(coverStoryReviewBean)
                        }
                    } else {
                        if (mGetCoverStoryReviewBeanCallBack != null) {
                            mGetCoverStoryReviewBeanCallBack!!.onGetCoverStoryReviewFailed("")
                        }
                    }
                }, { throwable ->
                    if (mGetCoverStoryReviewBeanCallBack != null) {
                        // Both a thrown error and missing data reach onGetCoverStoryReviewFailed
                        // with an empty string.
                        mGetCoverStoryReviewBeanCallBack!!.onGetCoverStoryReviewFailed("")
                    }
                })
    }

    interface GetCoverStoryTabCallback {
        fun onGetCoverStoryTabListSuccess(coverStoryTabList: ArrayList<CoverStoryTabBean>)
        fun onCoverStoryTabListFailed(errMsg: String?)
    }

    interface GetCoverStoryReviewBeanCallBack {
        fun onGetCoverStoryReviewSuccess(coverStoryReviewBean: CoverStoryReviewBean)
        fun onGetCoverStoryReviewFailed(msg: String)
    }
}
