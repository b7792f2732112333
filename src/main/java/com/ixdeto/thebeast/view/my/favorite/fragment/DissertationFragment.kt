/*
 * Shows the user's favorite long articles in a paged pull-to-refresh list and lets the user select
 * several and unfavorite them together. initData builds the adapter over mList and mDeleteList,
 * attaches it to the list view and asks for the first page. Pull gestures and the error view call
 * getDataFavoriteArticle with an offset, and mLoadingFlag tells its callbacks whether the response
 * replaces mList (refresh) or is appended to it (load more). The host MyFavoriteSlidingActivity
 * switches selection mode through the listener set in initHeaderView; in that mode taps add
 * articles to mDeleteList or remove them, and the delete bar slides in. Pressing the bar sends the
 * selected ids to getDataDeleteFavoriteArticle, which removes them from mList once the server
 * accepts.
 */
package com.ixdeto.thebeast.view.my.favorite.fragment

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView

import com.growingio.android.sdk.agent.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshListView
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseFragment
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.FavoriteArticleBean
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.NetWorkUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.ProgressDialogUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.my.article.ArticleDetailSlidingActivity
import com.ixdeto.thebeast.view.my.favorite.MyFavoriteSlidingActivity
import com.ixdeto.thebeast.view.my.favorite.adapter.FavoriteArticleAdapter

class DissertationFragment : BaseFragment(), PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Created in initData; the listener set in initHeaderView dereferences it with !!, so
     * selection toggles must not arrive before initData has run.
     */
    internal var mFavoriteArticleAdapter: FavoriteArticleAdapter? = null
    private lateinit var mContext: Activity
    /**
     * Loaded articles, shared by reference with the adapter, so changes show after
     * notifyDataSetChanged; on pull-up its size is the next offset.
     */
    internal val mList = ArrayList<FavoriteArticleBean.SimpleArticle>()
    /**
     * Articles selected for unfavoriting, also shared with the adapter; doFavoriteAction fills it
     * and a successful delete empties it.
     */
    private val mDeleteList = ArrayList<FavoriteArticleBean.SimpleArticle>()//删除列表数据
    /**
     * Page size sent as the limit of every list request; it is a string because the request
     * methods here take strings.
     */
    private val mItemCount = "10"
    private var mCurrCount: Int = 0
    /**
     * True during a load-more: the success handler then appends instead of clearing, and "no more"
     * or network results go to the footer instead of the empty view. onComplete and onError reset
     * it to false.
     */
    internal var mLoadingFlag: Boolean = false
    /**
     * emptyview and errorView take turns as the list's empty view: errorView after a failure (a
     * click on it retries), emptyview when there are no favorites.
     */
    internal var emptyview: View? = null
    internal var errorView: View? = null

    /**
     * Set only when the host is a MyFavoriteSlidingActivity; doFavoriteAction uses it with !!, so
     * that host is assumed.
     */
    private var mMyFavoriteSlidingActivity: MyFavoriteSlidingActivity? = null

    override fun initView(view: View){
        // Kept as an Activity because the adapter, the dialogs and the detail Intent need a
        // context after later callbacks.
        mContext = activity!!

        // Collects the ids of the selected articles and skips any entry whose item is null. With
        // three selected and one null item, two ids are sent. Nothing is sent when the selection
        // is empty.
        requireView().findViewById<LinearLayout>(R.id.lly_delete).setOnClickListener(object : View.OnClickListener {
            @Instrumented
            override fun onClick(v: View) {
                VdsAgent.onClick(this, v)
                val list = ArrayList<String>()
                if (mDeleteList.size > 0) {
                    for (i in 0 until mDeleteList.size) {
                        if (mDeleteList[i].item != null) {
                            list.add(mDeleteList[i].item!!.id.toString())
                        }
                    }
                    getDataDeleteFavoriteArticle(list)
                }

            }
        })

        // 设置数据未加载提示
        errorView = LayoutInflater.from(mContext).inflate(R.layout.layout_error, null)
        // 设置数据未加载提示
        emptyview = LayoutInflater.from(mContext).inflate(R.layout.layout_favorite_empty, null)

        // Retry reloads from offset 0 as a refresh, so whatever comes back replaces the list.
        errorView!!.setOnClickListener(object : View.OnClickListener {
            @Instrumented
            override fun onClick(v: View) {
                VdsAgent.onClick(this, v)
                mLoadingFlag = false
                getDataFavoriteArticle("0", mItemCount)
            }
        })
    }

    override fun initHeaderView() {
        if (activity is MyFavoriteSlidingActivity) {
            mMyFavoriteSlidingActivity = activity as MyFavoriteSlidingActivity
            // Copies the host's isSelectorTwo into the adapter. Entering selection mode shows the
            // delete bar and disables both pull gestures, so a reload cannot replace rows while
            // they are being selected. Leaving the mode hides the bar and turns the gestures back
            // on. productSelector receives the shared selection list before the redraw.
            mMyFavoriteSlidingActivity!!.setOnItemClickTwoListener(object : MyFavoriteSlidingActivity.OnItemClickTwoListener {
                override fun onItemClickTwo(menuItem: MenuItem?) {
                    mFavoriteArticleAdapter!!.isSelector = mMyFavoriteSlidingActivity!!.isSelectorTwo
                    if (mFavoriteArticleAdapter!!.isSelector) {
                        startFABAnimation()
                        requireView().findViewById<PullToRefreshListView>(R.id.listview_dissertation).setMode(PullToRefreshBase.Mode.DISABLED)

                    } else {
                        endFABAnimation()
                        requireView().findViewById<PullToRefreshListView>(R.id.listview_dissertation).setMode(PullToRefreshBase.Mode.BOTH)
                    }
                    mFavoriteArticleAdapter!!.productSelector(mDeleteList)
                    mFavoriteArticleAdapter!!.notifyDataSetChanged()
                }
            })
        }
    }

    override fun initData() {
        // The adapter gets the same list instances this fragment changes, not copies.
        mFavoriteArticleAdapter = FavoriteArticleAdapter(context!!, mList, mDeleteList)
        mFavoriteArticleAdapter!!.setOnItemClickListener(object : FavoriteArticleAdapter.OnItemClickListener {
            override fun onItemClick(view: View, article: FavoriteArticleBean.SimpleArticle) {
                doFavoriteAction(view, article)
            }

            // In selection mode a row tap toggles the article kept in the view's tag. Otherwise it
            // opens the detail page: the URL joins the static address, the detail path and
            // "?articleId=" plus the id, e.g. id 42 ends in "?articleId=42". A null item yields
            // the text "null" in the title and the URL.
            override fun onItemProduct(view: View, position: Int) {
                if (mFavoriteArticleAdapter!!.isSelector) {
                    doFavoriteAction(view, view.tag as FavoriteArticleBean.SimpleArticle)
                } else {
                    val intent = Intent(mContext, ArticleDetailSlidingActivity::class.java)
                    intent.putExtra(Constant.WEBVIEW_TITLE, mList[position].item?.id.toString())
                    intent.putExtra(Constant.WEBVIEW_URL, PreferenceUtils.getStaticAddress(mContext) + PreferenceUtils.get_Article_Detal(mContext) + "?articleId=" + mList[position].item?.id)
                    startActivity(intent)
                }
            }
        })

        val pullToRefreshListView = requireView().findViewById<PullToRefreshListView>(R.id.listview_dissertation)
        pullToRefreshListView.setAdapter(mFavoriteArticleAdapter)
        pullToRefreshListView.setDivideHeight(0)
        // BOTH allows pull-down refresh and pull-up load-more; selection mode switches this to
        // DISABLED.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH)
        pullToRefreshListView.setOnRefreshListener(this)  //下拉刷新和上拉加载监听
        // First page: offset "0", limit "10".
        getDataFavoriteArticle("0", mItemCount)
    }

    override fun initLayout(): Int {
        return R.layout.fragment_dissertation
    }

    override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ListView>?) {
        // A refresh always restarts at offset 0, and the handler clears mList before filling it.
        mLoadingFlag = false
        getDataFavoriteArticle(0.toString(), mItemCount)
    }

    override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>?) {
        mLoadingFlag = true
        // The offset is the number of rows already loaded: with 20 rows the request is offset
        // "20", limit "10".
        mCurrCount = mList.size
        getDataFavoriteArticle(mCurrCount.toString(), mItemCount)
    }

    /*
     * 获取收藏长文章
     */
    internal fun getDataFavoriteArticle(offset: String, limit: String) {
        // The request is tied to the fragment's lifecycle and passed through the shared
        // schedulers. The doOnSubscribe step checks the network first and sets up the UI before
        // any response arrives.
        NetApi.getFavoriteArticle(offset, limit)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.composeNormal())
                .doOnSubscribe { disposable ->
                    if (!NetWorkUtils.networkActive()) {
                        // Offline during a refresh with an empty list shows the error view.
                        // Offline during a load-more turns the footer into a tap-to-retry prompt.
                        // In both cases a running pull spinner is stopped.
                        ProgressDialogUtils.dismiss()
                        if (!mLoadingFlag) {
                            if (mList.size < 1) {
                                emptyview!!.visibility = View.GONE
                                requireView().findViewById<PullToRefreshListView>(R.id.listview_dissertation)
                                        .setEmptyView(errorView)
                                mFavoriteArticleAdapter!!.notifyDataSetChanged()
                            }
                        } else {
                            requireView().findViewById<PullToRefreshListView>(R.id.listview_dissertation)
                                    .mFooterLoadingView.visibility = View.VISIBLE
                            requireView().findViewById<PullToRefreshListView>(R.id.listview_dissertation)
                                    .mFooterLoadingView.mHeaderImage.setImageDrawable(null)
                            requireView().findViewById<PullToRefreshListView>(R.id.listview_dissertation)
                                    .mFooterLoadingView.mHeaderImage.visibility = View.INVISIBLE
                            requireView().findViewById<PullToRefreshListView>(R.id.listview_dissertation)
                                    .mFooterLoadingView.pull_to_refresh_textview.visibility = View.VISIBLE
                            requireView().findViewById<PullToRefreshListView>(R.id.listview_dissertation)
                                    .mFooterLoadingView.pull_to_refresh_textview.text = "网络错误，点击重新加载"
                            requireView().findViewById<PullToRefreshListView>(R.id.listview_dissertation)
                                    .mFooterLoadingView
                                    .setOnClickListener(object : View.OnClickListener {
                                        @Instrumented
                                        override fun onClick(view: View) {
                                            VdsAgent.onClick(this, view)
                                            mLoadingFlag = true
                                            // Retries with the offset and limit captured by this
                                            // call, so the same page is requested again.
                                            getDataFavoriteArticle(offset, limit)
                                        }
                                    })
                        }
                        if (requireView().findViewById<PullToRefreshListView>(R.id.listview_dissertation).isRefreshing) {
                            requireView().findViewById<PullToRefreshListView>(R.id.listview_dissertation).onRefreshComplete()
                        }
                    } else {
                        // The progress dialog appears only for requests not started by a pull,
                        // because a pull already shows its own indicator. The footer is hidden
                        // while loading.
                        if (!requireView().findViewById<PullToRefreshListView>(R.id.listview_dissertation).isRefreshing) {
                            ProgressDialogUtils.show(activity)
                        }
                        requireView().findViewById<PullToRefreshListView>(R.id.listview_dissertation)
                                .mFooterLoadingView.visibility =View.INVISIBLE
                    }
                }
                .subscribe(object : BaseObserver<FavoriteArticleBean>(mContext) {

                    override fun onNext(value: BaseEntity<FavoriteArticleBean>) {
                        super.onNext(value)
                        // Ends the pull spinner on every response. In selection mode the pulls are
                        // set back to DISABLED, so they stay off.
                        requireView().findViewById<PullToRefreshListView>(R.id.listview_dissertation).onRefreshComplete()
                        if (mMyFavoriteSlidingActivity != null) {
                            if (mMyFavoriteSlidingActivity!!.isSelectorTwo) {
                                requireView().findViewById<PullToRefreshListView>(R.id.listview_dissertation).setMode(PullToRefreshBase.Mode.DISABLED)
                            }
                        }
                    }

                    override fun onHandleSuccess(t: BaseEntity<FavoriteArticleBean>) {
                        var i: Int
                        val values = t.data
                        // A refresh clears the old rows before the page is checked, so an empty
                        // first page leaves the list empty.
                        if (!mLoadingFlag) {
                            mList.clear()
                        }
                        if (values?.items == null || values.items!!.isEmpty()) {
                            // An empty page during a load-more shows "no more" in the footer. An
                            // empty page during a refresh shows the empty view.
                            if (mLoadingFlag) {
                                requireView().findViewById<PullToRefreshListView>(R.id.listview_dissertation)
                                        .mFooterLoadingView.visibility = View.VISIBLE
                                requireView().findViewById<PullToRefreshListView>(R.id.listview_dissertation)
                                        .mFooterLoadingView.mHeaderImage.setImageDrawable(null)
                                requireView().findViewById<PullToRefreshListView>(R.id.listview_dissertation)
                                        .mFooterLoadingView.mHeaderImage.visibility = View.INVISIBLE
                                requireView().findViewById<PullToRefreshListView>(R.id.listview_dissertation)
                                        .mFooterLoadingView.pull_to_refresh_textview.visibility = View.VISIBLE
                                requireView().findViewById<PullToRefreshListView>(R.id.listview_dissertation)
                                        .mFooterLoadingView.pull_to_refresh_textview.text = "没有更多啦"

                            } else {
                                errorView!!.visibility = View.GONE
                                requireView().findViewById<PullToRefreshListView>(R.id.listview_dissertation)
                                        .setEmptyView(emptyview)
                                mFavoriteArticleAdapter!!.notifyDataSetChanged()
                            }
                            return
                        }

                        // Appends only while mList holds fewer rows than the server's total.
                        // Example: total 25, 20 loaded, a page of 5 brings mList to 25. The next
                        // pull-up, at offset 25, gets an empty page and shows the footer message.
                        if (mList.size < values.total) {
                            emptyview!!.visibility = View.GONE
                            errorView!!.visibility = View.GONE

                            i = 0
                            while (i < values.items!!.size) {
                                mList.add(values.items!![i])
                                i++
                            }

                            // Fallback for a response that arrives while no adapter exists; it
                            // builds one and attaches it.
                            if (mFavoriteArticleAdapter == null) {
                                mFavoriteArticleAdapter = FavoriteArticleAdapter(mContext, mList, mDeleteList)
                                requireView().findViewById<PullToRefreshListView>(R.id.listview_dissertation).setAdapter(mFavoriteArticleAdapter)
                            }
                            mFavoriteArticleAdapter!!.notifyDataSetChanged()

                        } else if (mLoadingFlag) {
                            // Load-more when the list already holds the total: the footer says
                            // there is nothing more.
                            requireView().findViewById<PullToRefreshListView>(R.id.listview_dissertation)
                                    .mFooterLoadingView.visibility = View.VISIBLE
                            requireView().findViewById<PullToRefreshListView>(R.id.listview_dissertation)
                                    .mFooterLoadingView.mHeaderImage.setImageDrawable(null)
                            requireView().findViewById<PullToRefreshListView>(R.id.listview_dissertation)
                                    .mFooterLoadingView.mHeaderImage.visibility = View.INVISIBLE
                            requireView().findViewById<PullToRefreshListView>(R.id.listview_dissertation)
                                    .mFooterLoadingView.pull_to_refresh_textview.visibility = View.VISIBLE
                            requireView().findViewById<PullToRefreshListView>(R.id.listview_dissertation)
                                    .mFooterLoadingView.pull_to_refresh_textview.text = "没有更多啦"
                        } else {
                            // Refresh when the list was cleared and still does not fall below the
                            // total, i.e. total is 0 or less even though the page had items. The
                            // empty view is shown.
                            errorView!!.visibility = View.GONE
                            requireView().findViewById<PullToRefreshListView>(R.id.listview_dissertation)
                                    .setEmptyView(emptyview)
                            mFavoriteArticleAdapter!!.notifyDataSetChanged()
                        }
                    }

                    override fun onHandleAuthentication() {
                        // Authentication failure opens the login prompt.
                        UIUtils.alertDialogLogin(activity, false)
                    }

                    override fun onHandleError(msg: String) {
                        // A server-reported error swaps in the error view only when nothing is
                        // loaded. Rows already shown stay.
                        if (mList.size < 1) {
                            emptyview!!.visibility = View.GONE
                            requireView().findViewById<PullToRefreshListView>(R.id.listview_dissertation)
                                    .setEmptyView(errorView)
                            mFavoriteArticleAdapter!!.notifyDataSetChanged()
                        }
                    }

                    override fun onComplete() {
                        super.onComplete()
                        // Resetting here means the next request is a refresh unless
                        // onPullUpToRefresh or the footer retry sets the flag again.
                        mLoadingFlag = false
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // A transport failure ends the spinner, clears the load-more flag and
                        // shows the error view only over an empty list.
                        requireView().findViewById<PullToRefreshListView>(R.id.listview_dissertation).onRefreshComplete()
                        mLoadingFlag = false
                        if (mList.size < 1) {
                            emptyview!!.visibility = View.GONE
                            requireView().findViewById<PullToRefreshListView>(R.id.listview_dissertation)
                                    .setEmptyView(errorView)
                            mFavoriteArticleAdapter!!.notifyDataSetChanged()
                        }
                    }
                })
    }

    override fun refreshCartSize() {
    }

    private fun doFavoriteAction(view: View, article: FavoriteArticleBean.SimpleArticle) {
        // Only in selection mode, and only when the tapped view is an ImageView, does a tap flip
        // membership in mDeleteList and swap the check icon. Other views are ignored. contains and
        // remove match articles by SimpleArticle's equality.
        if (mMyFavoriteSlidingActivity!!.isSelectorTwo) {
            if (mDeleteList.contains(article)) {
                if (view is ImageView) {
                    view.setImageResource(R.mipmap.ic_selector_normal)
                    mDeleteList.remove(article)
                }
            } else {
                if (view is ImageView) {
                    view.setImageResource(R.mipmap.ic_selector_choose)
                    mDeleteList.add(article)
                }
            }
        }
    }

    private fun startFABAnimation() {
        // Shows the bar, places it 2 × dip2px(22) below its resting spot, and after 300 ms slides
        // it up over 500 ms with a slight overshoot.
        requireView().findViewById<LinearLayout>(R.id.lly_delete).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.lly_delete).translationY = (UIUtils.dip2px(22.0) * 2).toFloat()
        requireView().findViewById<LinearLayout>(R.id.lly_delete).animate().translationY(0f)
                .setInterpolator(OvershootInterpolator(1f))
                .setStartDelay(300)
                .setDuration(500)
                .start()
    }

    private fun endFABAnimation() {
        // Reverse of the entry: starting from rest, the bar slides down by 2 × dip2px(28) after
        // 100 ms, over 400 ms.
        requireView().findViewById<LinearLayout>(R.id.lly_delete).translationY = 0f
        requireView().findViewById<LinearLayout>(R.id.lly_delete).animate()
                .translationY((UIUtils.dip2px(28.0) * 2).toFloat())
                .setInterpolator(OvershootInterpolator(1f))
                .setStartDelay(100)
                .setDuration(400)
                .start()
        // 500 ms is the 100 ms delay plus the 400 ms run, so the bar is set to GONE when the slide
        // ends.
        requireView().findViewById<LinearLayout>(R.id.lly_delete).postDelayed(object : Runnable {
            override fun run() {
                requireView().findViewById<LinearLayout>(R.id.lly_delete).visibility = View.GONE
            }
        }, 500)
    }

    /*
  * 取消收藏长文章
  */
    private fun getDataDeleteFavoriteArticle(ids: List<String>) {
        // Sends the selected ids in one request and shows a loading indicator while it runs.
        NetApi.deleteFavoriteArticle(ids)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.composeShowJSLoading(mContext))
                .subscribe(object : BaseObserver<String>(mContext) {

                    override fun onHandleSuccess(t: BaseEntity<String>) {
                        // Removes every selected article from the loaded list by equality, then
                        // clears the selection so the adapter stops marking them.
                        mList.removeAll(mDeleteList)
                        mDeleteList.clear()
                        if (null != mFavoriteArticleAdapter) {
                            mFavoriteArticleAdapter!!.notifyDataSetChanged()
                        }
                        ToastUtils.show("取消收藏成功")

                    }

                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(activity)
                    }

                    override fun onHandleError(msg: String) {
                        // On a server error the message is shown and the selection is kept, so the
                        // user can try again.
                        ToastUtils.show(msg)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        // If the delete emptied the list, the empty view replaces the rows. A
                        // later pull-up would then use offset 0.
                        if (mList.size == 0) {
                            errorView!!.visibility = View.GONE
                            requireView().findViewById<PullToRefreshListView>(R.id.listview_dissertation)
                                    .setEmptyView(emptyview)
                            if (null != mFavoriteArticleAdapter) {
                                mFavoriteArticleAdapter!!.notifyDataSetChanged()
                            }
                        }
                    }
                })
    }

}
