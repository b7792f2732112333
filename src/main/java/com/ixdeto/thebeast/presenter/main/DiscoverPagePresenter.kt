/*
 * Sends discussion requests through NetApi and reports each result to a listener the caller
 * registered earlier. Each request method composes a scheduler transformer, the caller's lifecycle
 * transformer and RxFilterException's filter onto the NetApi call. It then unwraps BaseEntity.data
 * and calls one of five nullable listener fields. A listener must be set before its request
 * completes; otherwise the `?.` calls drop the result. Each listener kind holds one listener, so
 * calling a setter again replaces the previous one.
 */
package com.ixdeto.thebeast.presenter.main

import android.app.Activity

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.model.DiscoverBean
import com.ixdeto.thebeast.model.DiscoverListBean
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.discover.DiscoverCommentListBean
import com.ixdeto.thebeast.model.discover.DynamicRemindCountBean
import com.ixdeto.thebeast.network.retrofit.Exception.BeastAuthException
import com.ixdeto.thebeast.network.retrofit.Exception.BeastDiscoverDeletedException
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxFilterException
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.ProgressDialogUtils
import com.trello.rxlifecycle2.LifecycleTransformer

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Keeps the Activity and passes it to the parent presenter; inside this class it is used only for
 * the loading transformer in commitDiscoverComment.
 */
open class DiscoverPagePresenter(private val mActivity: Activity) : GossipUnboxingPresenter(mActivity) {

    /**
     * 获取讨论列表
     */
    fun getDiscoverList(lifecycleTransformer: LifecycleTransformer<BaseEntity<DiscoverListBean>>, currCount: Int, limitCount: Int, publisherId: String?) {
        // The paging values are sent as strings, so currCount 20 and limitCount 10 become "20" and
        // "10". publisherId is passed through even when it is null.
        NetApi.getDiscoverList(currCount.toString(), limitCount.toString(), publisherId)
                .compose(RxSchedulers.composeNoLoading())
                .compose(lifecycleTransformer)
                .compose(RxFilterException.filterNormalException())
                .map { BaseEntity -> BaseEntity.data }
                .subscribe({ discoverListBean ->
                    if (discoverListBean != null) {
                        // When data is null, neither listener method is called, so the caller gets
                        // no failure signal for an empty payload.
                        discoverListCallback?.onGetDiscoverListSuccess(discoverListBean)
                    }
                }) { discoverListCallback?.onGetDiscoverListFailed() }
    }

    /**
     * 点赞
     */
    fun starDiscoverItem(lifecycleTransformer: LifecycleTransformer<BaseEntity<DiscoverBean.StarBean>>, discoverId: String) {
        // No loading transformer is used here, so the star action runs without a progress dialog.
        NetApi.statDiscoverItem(discoverId).compose(RxSchedulers.composeNoLoading())
                .compose(lifecycleTransformer)
                .compose(RxFilterException.filterNormalException())
                .map { BaseEntity -> BaseEntity.data }
                .subscribe({ discoverStarBean ->
                    starDiscoverCallBack?.onStarDiscoverItemSuccess(discoverId, discoverStarBean!!)
                }) { throwable ->
                    if (throwable is BeastAuthException) {
                        // Only BeastAuthException reaches the listener, passing the discoverId so
                        // the caller knows which item failed. Any other error is consumed here and
                        // produces no callback.
                        starDiscoverCallBack?.onStarDiscoverAuthFailed(discoverId)
                    }
                }
    }

    /**
     * 获取讨论动态消息数量
     */
    fun getDiscoverDynamicRemindCount(lifecycleTransformer: LifecycleTransformer<BaseEntity<DynamicRemindCountBean>>) {
        NetApi.getDiscoverDynamicRemindCount()
                .compose(lifecycleTransformer)
                .compose(RxSchedulers.composeNoLoading())
                .compose(RxFilterException.filterNormalException())
                .map { BaseEntity -> BaseEntity.data }
                .subscribe({ countBean ->
                    if (countBean != null && discoverDynamicRemindCountCallBack != null) {
                        // The success branch needs both a non-null count and a registered
                        // listener. In every other case the failed method is called, which does
                        // nothing when no listener is set.
                        discoverDynamicRemindCountCallBack?.onGetDiscoverDynamicRemindCount(countBean)
                    } else {
                        discoverDynamicRemindCountCallBack?.onGetDiscoverDynamicRemindCountFailed()
                    }
                }) { discoverDynamicRemindCountCallBack?.onGetDiscoverDynamicRemindCountFailed() }
    }

    /**
     * 提交讨论评论
     */
    fun commitDiscoverComment(lifecycleTransformer: LifecycleTransformer<BaseEntity<DiscoverCommentListBean.DiscoverCommentBean>>, discoverId: String, commentContent: String) {
        // Gson serialises the String as a JSON string literal, so the body holds the comment in
        // quotes with escapes (hi becomes "hi"), not a JSON object.
        val body = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson(commentContent))
        // Only this request uses composeShowLoading(mActivity), and both subscribe branches call
        // ProgressDialogUtils.dismiss() before notifying the listener.
        NetApi.commitDiscoverComment(discoverId, body)
                .compose(lifecycleTransformer)
                .compose(RxSchedulers.composeShowLoading(mActivity))
                .compose(RxFilterException.filterNormalException())
                .map { BaseEntity -> BaseEntity.data }
                .subscribe({ commentBean ->
                    ProgressDialogUtils.dismiss()
                    // When data is null after a successful call, the dialog is still dismissed but
                    // no listener method runs.
                    if (commentBean != null) {
                        discoverEditCommentCallBack?.onCommitDiscoverCommentCallBackSuccess(commentBean)
                    }
                }) { throwable ->
                    ProgressDialogUtils.dismiss()
                    // A deleted discussion gets its own callback, so the caller can treat it
                    // differently from other commit errors. The message may be null.
                    if (throwable is BeastDiscoverDeletedException) {
                        discoverEditCommentCallBack?.onDiscoverDeleted(throwable.message)
                    } else {
                        discoverEditCommentCallBack?.onCommitDiscoverCommentCallBackFailed(throwable.message)
                    }
                }
    }

    /**
     * 删除讨论评论
     */
    fun deleteDiscoverComment(lifecycleTransformer: LifecycleTransformer<BaseEntity<Boolean>>, commentId: String) {
        // A null data value is reported as false through `?: false`, so the success callback
        // always receives a plain Boolean.
        NetApi.deleteDiscoverComment(commentId)
                .compose(lifecycleTransformer)
                .compose(RxSchedulers.composeNoLoading())
                .compose(RxFilterException.filterNormalException())
                .map { BaseEntity -> BaseEntity.data }
                .subscribe({ isSuccess -> discoverEditCommentCallBack?.onDeleteDiscoverCommentCallBackSuccess(isSuccess ?: false) }) { throwable -> discoverEditCommentCallBack?.onDeleteDiscoverCommentCallBackFailed(throwable.message) }
    }

    /**
     * 删除讨论
     */
    fun deleteDiscoverItem(lifecycleTransformer: LifecycleTransformer<BaseEntity<Boolean>>, discoverId: String) {
        // This follows the same chain as deleteDiscoverComment but reports to
        // deleteDiscoverDetailCallBack.
        NetApi.deleteDiscoverDetailById(discoverId)
                .compose(lifecycleTransformer)
                .compose(RxSchedulers.composeNoLoading())
                .compose(RxFilterException.filterNormalException())
                .map { BaseEntity -> BaseEntity.data }
                .subscribe({ isSuccess -> deleteDiscoverDetailCallBack?.onDeleteDiscoverDetailCallBackSuccess(isSuccess ?: false) }) { throwable -> deleteDiscoverDetailCallBack?.onDeleteDiscoverDetailCallBackFailed(throwable.message) }
    }

    /**
     * These five listener fields start as null and are set only through the setters below. Each
     * request method reads exactly one of them.
     */
    private var discoverListCallback: DiscoverListCallback? = null
    private var starDiscoverCallBack: StarDiscoverCallBack? = null
    private var discoverDynamicRemindCountCallBack: DiscoverDynamicRemindCountCallBack? = null
    private var discoverEditCommentCallBack: DiscoverEditCommentCallBack? = null
    private var deleteDiscoverDetailCallBack: DeleteDiscoverDetailCallBack? = null

    fun setDiscoverListCallback(listener: DiscoverListCallback) {
        discoverListCallback = listener
    }

    fun setStarDiscoverCallBack(listener: StarDiscoverCallBack) {
        starDiscoverCallBack = listener
    }

    fun setDiscoverDynamicRemindCountCallBack(listener: DiscoverDynamicRemindCountCallBack) {
        discoverDynamicRemindCountCallBack = listener
    }

    fun setDiscoverEditCommentCallBack(listener: DiscoverEditCommentCallBack) {
        discoverEditCommentCallBack = listener
    }

    fun setDeleteDiscoverDetailCallBack(listener: DeleteDiscoverDetailCallBack) {
        deleteDiscoverDetailCallBack = listener
    }

    /**
     * Receives the result of getDiscoverList. The success method is only called with a non-null
     * bean.
     */
    interface DiscoverListCallback {
        fun onGetDiscoverListSuccess(discoverListBean: DiscoverListBean)

        fun onGetDiscoverListFailed()
    }

    /**
     * Receives the result of starDiscoverItem. On success it gets the discoverId together with the
     * returned StarBean.
     */
    interface StarDiscoverCallBack {
        fun onStarDiscoverItemSuccess(discoverId: String, discoverStarBean: DiscoverBean.StarBean)

        /**
         * The value passed to moduleId is the discoverId given to starDiscoverItem.
         */
        fun onStarDiscoverAuthFailed(moduleId: String)
    }

    /**
     * Receives the result of getDiscoverDynamicRemindCount. The failed method also covers a
     * successful response that has no data.
     */
    interface DiscoverDynamicRemindCountCallBack {
        fun onGetDiscoverDynamicRemindCount(countBean: DynamicRemindCountBean)

        fun onGetDiscoverDynamicRemindCountFailed()
    }

    /**
     * Receives the results of both commitDiscoverComment and deleteDiscoverComment, so one
     * implementer handles creating and removing comments.
     */
    interface DiscoverEditCommentCallBack {
        fun onCommitDiscoverCommentCallBackSuccess(commentBean: DiscoverCommentListBean.DiscoverCommentBean)

        fun onCommitDiscoverCommentCallBackFailed(msg: String?)

        fun onDeleteDiscoverCommentCallBackSuccess(isSuccess: Boolean)

        fun onDeleteDiscoverCommentCallBackFailed(msg: String?)

        /**
         * Called only from commitDiscoverComment, when the error is BeastDiscoverDeletedException.
         */
        fun onDiscoverDeleted(msg: String?)
    }

    /**
     * Receives the result of deleteDiscoverItem. The failed method gets the error message, which
     * may be null.
     */
    interface DeleteDiscoverDetailCallBack {
        fun onDeleteDiscoverDetailCallBackSuccess(isSuccess: Boolean)

        fun onDeleteDiscoverDetailCallBackFailed(msg: String?)
    }
}
