/*
 * Handles favoriting of an article on an article detail sliding screen. It first asks the server
 * whether the article is already favorited, then switches that state with an add or delete
 * request. Every request is bound to the activity's lifecycle and reports through callbacks, and
 * authentication failures go to a separate auth callback. The mFavorited flag is set by the query
 * and flipped after each successful switch, so getDataHasFavoriteArticle should run before
 * getDataFavoriteArticle for the switch to pick the right request.
 */
package com.ixdeto.thebeast.presenter.my.article

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.my.article.ArticleDetailSlidingActivity

import io.reactivex.Observable

import java.util.HashMap

import okhttp3.MediaType
import okhttp3.RequestBody

class ArticleDetailPresenter(private val mArticleDetailSlidingActivity: ArticleDetailSlidingActivity,
                             private val mHasFavoriteCallBack: HasFavoriteCallBack, private val mFavoriteArticleCallBack: FavoriteArticleCallBack, private val mAuthCallBack: AuthCallBack) {
    /**
     * Last known favorite state. It stays false until the query or a switch succeeds, and it
     * decides whether the next call adds or deletes.
     */
    private var mFavorited = false
    /**
     * Returns the title as given, since the empty branch also yields an empty string: "" gives ""
     * and "abc" gives "abc".
     */
    fun getTitle(title: String): String {
        return if (title.isEmpty()) {
            ""
        } else title
    }

    /**
     * Sends the add or delete request chosen by mFavorited, logs an analytics event, and shows a
     * loading indicator while the request runs.
     */
    fun getDataFavoriteArticle(articleId: String) {
        // An empty id fails at once through the callback with a fixed message, so no request or
        // event is sent.
        if (articleId.isEmpty()) {
            mFavoriteArticleCallBack.onFavoriteFail("专题ID不能为空")
            return
        }
        var observable: Observable<BaseEntity<Boolean>>? = null
        val map: MutableMap<String, String> = HashMap()
        // Both endpoints get the same body: the Gson encoding of an empty string, sent with the
        // JSON header media type.
        val body = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson(""))
        // Toggle: remove the favorite if already favorited, otherwise add it
        if (mFavorited) {
            map["value"] = "false"
            observable = NetApi.getDelFavoriteArticle(articleId, body)
                    .compose(mArticleDetailSlidingActivity.bindToLifecycle())
        } else {
            map["value"] = "true"
            observable = NetApi.getFavoriteArticle(articleId, body)
                    .compose(mArticleDetailSlidingActivity.bindToLifecycle())
        }
        // The event's "value" entry is the state being asked for, not a confirmed one, so it is
        // logged even if the request later fails.
        BeastTrackUtils.onEvent(mArticleDetailSlidingActivity, UIUtils.getString(R.string.event_article_favorite), map)
        // Both branches above assign observable, so it is non-null here despite its nullable type.
        // The loading transformer is applied after the lifecycle binding.
        observable
                .compose(RxSchedulers.composeShowJSLoading(mArticleDetailSlidingActivity))
                .subscribe(object : BaseObserver<Boolean>(mArticleDetailSlidingActivity) {
                    override fun onHandleSuccess(value: BaseEntity<Boolean>) {
                        // The flag flips only on success, so a failed request leaves the next call
                        // going the same way. For example, false becomes true and
                        // onFavoriteSuccess(true) is reported.
                        mFavorited = !mFavorited
                        mFavoriteArticleCallBack.onFavoriteSuccess(mFavorited)
                    }

                    override fun onHandleAuthentication() {
                        mAuthCallBack.onAuthFailed()
                    }

                    override fun onHandleError(msg: String) {
                        mFavoriteArticleCallBack.onFavoriteFail(msg)
                    }
                })
    }

    /**
     * Asks the server for the favorite state of an article using the "ARTICLE" type, with no
     * loading indicator, and stores the answer in mFavorited.
     */
    fun getDataHasFavoriteArticle(articleId: String) {
        if (articleId.isEmpty()) {
            mHasFavoriteCallBack.onHasFavoriteFail("专题ID不能为空")
            return
        }

        NetApi.getHasFavorite("ARTICLE", articleId)
                .compose(mArticleDetailSlidingActivity.bindToLifecycle())
                .compose(RxSchedulers.composeNoLoading())
                .subscribe(object : BaseObserver<Boolean>(mArticleDetailSlidingActivity) {
                    override fun onHandleSuccess(value: BaseEntity<Boolean>) {
                        // A null data field counts as not favorited.
                        mFavorited = value.data ?: false
                        mHasFavoriteCallBack.onHasFavoriteSuccess(mFavorited)
                    }

                    override fun onHandleAuthentication() {
                        mAuthCallBack.onAuthFailed()
                    }

                    // Errors reach no callback, so mFavorited keeps its earlier value and
                    // onHasFavoriteFail is called only for an empty id.
                    override fun onHandleError(msg: String) {

                    }
                })
    }


    /**
     * Receives the result of the favorite state query.
     */
    interface HasFavoriteCallBack {
        fun onHasFavoriteSuccess(isFavorited: Boolean)
        fun onHasFavoriteFail(msg: String)
    }

    /**
     * Receives the new state after a switch, or an error message.
     */
    interface FavoriteArticleCallBack {
        fun onFavoriteSuccess(isFavorited: Boolean)
        fun onFavoriteFail(msg: String)
    }

    interface AuthCallBack {
        fun onAuthFailed()
    }
}
