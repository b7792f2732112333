/*
 * Wraps four unboxing requests on NetApi (list, star, delete, remind) in RxJava chains and reports
 * each outcome to an optional listener. Each chain applies the no-loading scheduler transformer,
 * the caller's lifecycle transformer and the normal-exception filter, then takes `data` out of the
 * BaseEntity response and passes it to the matching callback. Listeners are kept in nullable
 * fields. A request sent before its setter has been called still runs, but its result goes
 * nowhere.
 */
package com.ixdeto.thebeast.presenter.main

import android.app.Activity
import com.ixdeto.thebeast.model.DiscoverBean
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.orderComment.CommentRemindBean
import com.ixdeto.thebeast.model.orderComment.GoodsEvaluateListBean
import com.ixdeto.thebeast.network.retrofit.Exception.BeastAuthException
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxFilterException
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.trello.rxlifecycle2.LifecycleTransformer

class UnboxingPresenter(private val mActivity: Activity) {

    /**
     * Each field holds at most one listener, and calling its setter again replaces the earlier
     * one.
     */
    private var mGetUnboxingListCallback: GetUnboxingListCallback? = null
    private var mStarUnboxingCallBack: StarUnboxingCallBack? = null
    private var mDeleteUnboxingCallBack: DeleteUnboxingCallBack? = null
    private var mGetUnboxingRemindCallBack: GetUnboxingRemindCallBack? = null

    interface GetUnboxingListCallback {
        fun onPreGetUnboxingList()
        fun onGetUnboxingListSuccess(goodsEvaluateListBean: GoodsEvaluateListBean)
        fun onGetUnboxingListFailed(errMsg: String?)
    }

    fun setGetUnboxingListCallback(listener: GetUnboxingListCallback) {
        mGetUnboxingListCallback = listener
    }

    interface StarUnboxingCallBack {
        fun onStarUnboxingItemSuccess(unboxingItemId: String, starBean: DiscoverBean.StarBean)
        fun onStarUnboxingAuthFailed(unboxingItemId: String)
    }

    fun setStarUnboxingCallBack(listener: StarUnboxingCallBack) {
        mStarUnboxingCallBack = listener
    }

    fun setDeleteUnboxingCallBack(listener: DeleteUnboxingCallBack) {
        mDeleteUnboxingCallBack = listener
    }

    fun setGetUnboxingRemindCallBack(listener: GetUnboxingRemindCallBack) {
        mGetUnboxingRemindCallBack = listener
    }

    /**
     * Sends the paging values as strings: currCount 20 and limitCount 10 go out as "20" and "10".
     * onPreGetUnboxingList fires on subscription, before any result arrives.
     */
    fun getUnboxingList(lifecycleTransformer: LifecycleTransformer<BaseEntity<GoodsEvaluateListBean>>,
                        currCount: Int, limitCount: Int) {
        NetApi.getProductCommentList(currCount.toString(), limitCount.toString())
                .compose(RxSchedulers.composeNoLoading())
                .compose(lifecycleTransformer)
                .compose(RxFilterException.filterNormalException())
                .doOnSubscribe { mGetUnboxingListCallback?.onPreGetUnboxingList() }
                .map { unboxingListBeanBaseEntity -> unboxingListBeanBaseEntity.data }
                .subscribe({ t ->
                    t?.run {
                        mGetUnboxingListCallback?.onGetUnboxingListSuccess(t)
                    } ?: run {
                        mGetUnboxingListCallback?.onGetUnboxingListFailed("")
                    }
                }, {
                    // Errors that pass the exception filter report the throwable's message, which
                    // may be null.
                    mGetUnboxingListCallback?.onGetUnboxingListFailed(it.message)
                })
    }

    /**
     * unboxingId is passed back to both callbacks so the caller can tell which item the response
     * belongs to.
     */
    fun starUnboxingItem(lifecycleTransformer: LifecycleTransformer<BaseEntity<DiscoverBean.StarBean>>,
                         unboxingId: String) {
        NetApi.starUnboxingItem(unboxingId)
                .compose(RxSchedulers.composeNoLoading())
                .compose(lifecycleTransformer)
                .compose(RxFilterException.filterNormalException())
                .map { goodsEvaluateBean -> goodsEvaluateBean.data }
                .subscribe({ starResultRsp ->
                    starResultRsp?.let {
                        mStarUnboxingCallBack?.onStarUnboxingItemSuccess(unboxingId, it)
                    }
                }, { throwable ->
                    if (throwable is BeastAuthException) {
                        mStarUnboxingCallBack?.onStarUnboxingAuthFailed(unboxingId)
                    }
                })
    }


    interface DeleteUnboxingCallBack {
        fun onDeleteUnboxingCallBackSuccess(isSuccess: Boolean)
        fun onDeleteUnboxingCallBackFailed(msg: String?)
    }

    /**
     * Unlike the list and star chains, this one applies the lifecycle transformer before the
     * scheduler transformer.
     */
    fun deleteUnboxingItem(lifecycleTransformer: LifecycleTransformer<BaseEntity<Boolean>>, code: String) {
        NetApi.deleteUnboxingDetailById(code)
                .compose(lifecycleTransformer)
                .compose(RxSchedulers.composeNoLoading())
                .compose(RxFilterException.filterNormalException())
                .map { entity -> entity.data }
                .subscribe({
                    // A null result is reported as false, so the listener always gets a non-null
                    // Boolean.
                    mDeleteUnboxingCallBack?.onDeleteUnboxingCallBackSuccess(it ?: false)
                }, {
                    mDeleteUnboxingCallBack?.onDeleteUnboxingCallBackFailed(it.message)
                })
    }

    interface GetUnboxingRemindCallBack {
        fun onGetUnboxingRemindSuccess(remindBean: CommentRemindBean)
        fun onGetUnboxingRemindFailed()
    }

    /**
     * Both a null remind result and any filtered error end in the same argument-free failure
     * callback, so the listener cannot tell them apart.
     */
    fun getUnboxingRemind(lifecycleTransformer: LifecycleTransformer<BaseEntity<CommentRemindBean>>) {
        NetApi.getUnboxingCommentRemind()
                .compose(lifecycleTransformer)
                .compose(RxSchedulers.composeNoLoading())
                .compose(RxFilterException.filterNormalException())
                .map { unboxingRemindBean -> unboxingRemindBean.data }
                .subscribe({
                    it?.run {
                        mGetUnboxingRemindCallBack?.onGetUnboxingRemindSuccess(it)
                    } ?: run {
                        mGetUnboxingRemindCallBack?.onGetUnboxingRemindFailed()
                    }
                }, {
                    mGetUnboxingRemindCallBack?.onGetUnboxingRemindFailed()
                })
    }

}
