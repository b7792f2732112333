/*
 * Presenter for the discover detail screen: it loads one discover post, its comment lists and the
 * author's comment actions (hide, select, unselect, reply) through NetApi. Each request builds an
 * Rx chain that adds a loading or no-loading transformer, the caller's lifecycle transformer and
 * the exception filter, unwraps BaseEntity.data, and then reports to one of three listener
 * interfaces. Listeners live in nullable fields filled by setters, so results that arrive before a
 * setter has been called are silently dropped. Requests that show a progress dialog dismiss it in
 * both the success and the error branch.
 */
package com.ixdeto.thebeast.presenter.discover

import android.app.Activity

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.model.DiscoverBean
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.discover.DiscoverCommentListBean
import com.ixdeto.thebeast.network.retrofit.Exception.BeastCommentDeletedException
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxFilterException
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.presenter.main.DiscoverPagePresenter
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.JSProgressDialogUtils
import com.ixdeto.thebeast.utils.ProgressDialogUtils
import com.ixdeto.thebeast.view.discover.activity.DiscoverDetailActivity
import com.trello.rxlifecycle2.LifecycleTransformer

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Keeps the concrete DiscoverDetailActivity, which is passed to the loading transformers as the
 * host for their dialogs.
 */
class DiscoverDetailPresenter(private val mActivity: DiscoverDetailActivity) : DiscoverPagePresenter(mActivity) {

    /**
     * Each listener field is null until its setter runs, and every callback goes through a safe
     * call. Calling a setter again replaces the previous listener rather than adding another one.
     */
    private var discoverDetailCallBack: DiscoverDetailCallBack? = null
    private var getCommentListCallBack: GetCommentListCallBack? = null
    private var dealCommentByAuthorCallBack: DealCommentByAuthorCallBack? = null

    interface DiscoverDetailCallBack {
        fun onGetDiscoverDetailSuccess(discoverBean: DiscoverBean)

        fun onGetDiscoverDetailFailed(mgs: String?)
    }

    /**
     * The plain variants report the first page or a targeted load, and the ByMore variants report
     * a paged extension, so the view can tell a replace from an append.
     */
    interface GetCommentListCallBack {
        fun onGetMyCommentListSuccess(commentListBean : DiscoverCommentListBean)

        fun onGetMyCommentListSuccessByMore(commentListBean : DiscoverCommentListBean)

        fun onGetMyCommentListFailed()

        fun onGetMyCommentListFailedByMore()
    }

    /**
     * Results of author moderation actions. Hide, select and unselect share
     * onDealCommentByAuthorFailed for errors, while reply adds its own success and deleted-comment
     * paths.
     */
    interface DealCommentByAuthorCallBack {
        fun onHideCommentCallBack(isSuccess: Boolean)

        fun onSelectCommentCallBack(isSuccess: Boolean)

        fun onUnselectCommentCallBack(isSuccess: Boolean)

        fun onDealCommentByAuthorFailed(msg: String?)

        fun onReplyCommentCallBackSuccess(commentBean: DiscoverCommentListBean.DiscoverCommentBean)

        fun onReplyCommentDeleted(msg: String?)
    }

    fun setDiscoverDetailCallBack(listener: DiscoverDetailCallBack) {
        this.discoverDetailCallBack = listener
    }

    fun setGetCommentListCallBack(listener : GetCommentListCallBack){
        this.getCommentListCallBack = listener
    }

    fun setDealCommentByAuthorCallBack(listener : DealCommentByAuthorCallBack){
        this.dealCommentByAuthorCallBack = listener
    }

    /**
     * Shows a loading dialog through composeShowLoadingWithThrowError and dismisses it with
     * ProgressDialogUtils in both outcomes. The loading transformer is composed before the
     * lifecycle transformer here, which is the opposite order from the comment-list requests.
     */
    fun getDiscoverDetailById(lifecycleTransformer: LifecycleTransformer<BaseEntity<DiscoverBean>>, discoverId: String) {
        NetApi.getDiscoverDetailById(discoverId)
                .compose(RxSchedulers.composeShowLoadingWithThrowError(mActivity))
                .compose(lifecycleTransformer)
                .compose(RxFilterException.filterNormalException())
                .map { it.data }
                .subscribe(
                        { data ->
                            ProgressDialogUtils.dismiss()
                            if (data != null) {
                                discoverDetailCallBack?.onGetDiscoverDetailSuccess(data)
                            } else {
                                // A response without a data payload counts as a failure, reported
                                // with a fixed server-error message instead of a throwable
                                // message.
                                discoverDetailCallBack?.onGetDiscoverDetailFailed("服务器错误")
                            }
                        },
                        { t ->
                            ProgressDialogUtils.dismiss()
                            // The message may be null. The callback's parameter is nullable to
                            // allow for that.
                            discoverDetailCallBack?.onGetDiscoverDetailFailed(t.message)
                        }
                )
    }

    /**
     * Fetches one page of comments without any dialog. Any error is collapsed into
     * onGetMyCommentListFailed with no message, so the view cannot tell a network error from an
     * empty payload.
     */
    fun getDiscoverCommentListByType(lifecycleTransformer: LifecycleTransformer<BaseEntity<DiscoverCommentListBean>>,
                                     discoverId: String, type: String, offset: Int, limit: Int) {
        // NetApi takes the paging values as strings, so offset and limit are converted here. For
        // example, offset 20 and limit 10 are sent as "20" and "10".
        NetApi.getDiscoverCommentList(discoverId, type, offset.toString(), limit.toString())
                .compose(lifecycleTransformer)
                .compose(RxSchedulers.composeNoLoading())
                .compose(RxFilterException.filterNormalException())
                .map { it.data }
                .subscribe(
                        { data ->
                            if (data != null) {
                                getCommentListCallBack?.onGetMyCommentListSuccess(data)
                            } else {
                                getCommentListCallBack?.onGetMyCommentListFailed()
                            }
                        },
                        { t ->
                            getCommentListCallBack?.onGetMyCommentListFailed()
                        }
                )
    }

    /**
     * Loads a comment list positioned around a specific commentId. It reports through the same
     * non-ByMore callbacks as the first page, so the view treats the result as a fresh list.
     */
    fun getDiscoverCommentListWithCommentId(lifecycleTransformer: LifecycleTransformer<BaseEntity<DiscoverCommentListBean>>,
                                     discoverId: String, type: String, commentId : String) {
        NetApi.getDiscoverCommentListWithCommentId(discoverId, type, commentId)
                .compose(lifecycleTransformer)
                .compose(RxSchedulers.composeNoLoading())
                .compose(RxFilterException.filterNormalException())
                .map { it.data }
                .subscribe(
                        { data ->
                            if (data != null) {
                                getCommentListCallBack?.onGetMyCommentListSuccess(data)
                            } else {
                                getCommentListCallBack?.onGetMyCommentListFailed()
                            }
                        },
                        { t ->
                            getCommentListCallBack?.onGetMyCommentListFailed()
                        }
                )
    }

    /**
     * Loads the comments between startId and endId. Unlike the other list requests, it shows a
     * JS-style loading dialog, so both branches must call JSProgressDialogUtils.dismiss rather
     * than ProgressDialogUtils.
     */
    fun getDiscoverCommentListWithMore(lifecycleTransformer: LifecycleTransformer<BaseEntity<DiscoverCommentListBean>>,
                                       discoverId: String, type: String, startId: String, endId: String) {
        NetApi.getDiscoverCommentListWithMore(discoverId, type, startId, endId)
                .compose(lifecycleTransformer)
                .compose(RxSchedulers.composeShowJSLoadingWithText(mActivity, ""))
                .compose(RxFilterException.filterNormalException())
                .map { it.data }
                .subscribe(
                        { data ->
                            JSProgressDialogUtils.dismiss()
                            if (data != null) {
                                // Routed to the ByMore callback so the view can merge these
                                // comments into the list it already holds.
                                getCommentListCallBack?.onGetMyCommentListSuccessByMore(data)
                            } else {
                                getCommentListCallBack?.onGetMyCommentListFailedByMore()
                            }
                        },
                        { t ->
                            JSProgressDialogUtils.dismiss()
                            getCommentListCallBack?.onGetMyCommentListFailedByMore()
                        }
                )
    }


    /**
     * No dialog is shown. A null Boolean payload becomes false, so the view receives a definite
     * result, and transport or filter errors go to onDealCommentByAuthorFailed with the
     * throwable's message.
     */
    fun hideDiscoverComment(lifecycleTransformer: LifecycleTransformer<BaseEntity<Boolean>>, commentId : String){
        NetApi.hideDiscoverComment(commentId)
                .compose(RxSchedulers.composeNoLoading())
                .compose(lifecycleTransformer)
                .compose(RxFilterException.filterNormalException())
                .map { it.data }
                .subscribe(
                        { data ->
                            dealCommentByAuthorCallBack?.onHideCommentCallBack(data ?: false)
                        },
                        {t ->
                            dealCommentByAuthorCallBack?.onDealCommentByAuthorFailed(t.message)
                        }
                )
    }

    /**
     * Follows the same shape as hideDiscoverComment, calling NetApi.selectDiscoverComment and
     * reporting through onSelectCommentCallBack, with null data mapped to false.
     */
    fun selectDiscoverComment(lifecycleTransformer: LifecycleTransformer<BaseEntity<Boolean>>, commentId : String){
        NetApi.selectDiscoverComment(commentId)
                .compose(RxSchedulers.composeNoLoading())
                .compose(lifecycleTransformer)
                .compose(RxFilterException.filterNormalException())
                .map { it.data }
                .subscribe(
                        { data ->
                            dealCommentByAuthorCallBack?.onSelectCommentCallBack(data ?: false)
                        },
                        {t ->
                            dealCommentByAuthorCallBack?.onDealCommentByAuthorFailed(t.message)
                        }
                )
    }

    /**
     * The NetApi call is named cancelSelectDiscoverComment, but the result is reported through
     * onUnselectCommentCallBack. A null payload again becomes false.
     */
    fun unSelectDiscoverComment(lifecycleTransformer: LifecycleTransformer<BaseEntity<Boolean>>, commentId : String){
        NetApi.cancelSelectDiscoverComment(commentId)
                .compose(RxSchedulers.composeNoLoading())
                .compose(lifecycleTransformer)
                .compose(RxFilterException.filterNormalException())
                .map { it.data }
                .subscribe(
                        { data ->
                            dealCommentByAuthorCallBack?.onUnselectCommentCallBack(data ?: false)
                        },
                        {t ->
                            dealCommentByAuthorCallBack?.onDealCommentByAuthorFailed(t.message)
                        }
                )
    }

    fun replyDiscoverComment(lifecycleTransformer: LifecycleTransformer<BaseEntity<DiscoverCommentListBean.DiscoverCommentBean>>, commentId : String, content : String){
        // Gson serialises the Kotlin String as a JSON string literal, quoted and escaped, so the
        // request body is a bare JSON string and not an object.
        var  contentObject = GsonUtils.mGson.toJson(content)
        // The media type comes from Constant.NETWORK_HEADER.HEADER_GSON, so the body is labelled
        // as the same content type as the other Gson requests.
        val body = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), contentObject)
        NetApi.replyDiscoverComment(commentId,body)
                .compose(RxSchedulers.composeShowLoading(mActivity))
                .compose(lifecycleTransformer)
                .compose(RxFilterException.filterNormalException())
                .map { it.data }
                .subscribe(
                        { data ->
                            ProgressDialogUtils.dismiss()
                            // A reply response without data reaches no callback at all. The dialog
                            // has already been dismissed above, so the view is only left without
                            // an update.
                            if(data != null){
                                dealCommentByAuthorCallBack?.onReplyCommentCallBackSuccess(data)
                            }
                        },
                        {t ->
                            ProgressDialogUtils.dismiss()
                            // A BeastCommentDeletedException gets its own callback so the view can
                            // react to a reply against a deleted comment separately. Every other
                            // error goes to the shared moderation failure callback.
                            if (t is BeastCommentDeletedException){
                                dealCommentByAuthorCallBack?.onReplyCommentDeleted(t.message)
                            }else{
                                dealCommentByAuthorCallBack?.onDealCommentByAuthorFailed(t.message)
                            }
                        }
                )
    }
}
