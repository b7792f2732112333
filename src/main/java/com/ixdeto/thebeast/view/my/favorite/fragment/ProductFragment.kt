/*
 * Shows the user's favorited products in a pull-to-refresh grid, loads them ten at a time, and
 * lets the user select several products and unfavorite them in one request. mList holds the loaded
 * items and mDeleteList holds the selected ones, and the adapter is given both list references.
 * mLoadingFlag tells the request callbacks whether a pull-up page is being appended or the whole
 * list is being reloaded, and they use it to decide between clearing and appending, and between
 * footer messages and the empty or error page. The host activity's menu switches selection mode on
 * and off through the listener registered in initHeaderView. Selection mode disables pulling and
 * slides the delete bar in. The request code relies on the views that initView creates.
 */
package com.ixdeto.thebeast.view.my.favorite.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout

import com.handmark.pulltorefresh.library.GridViewWithHeaderAndFooter
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode
import com.handmark.pulltorefresh.library.PullToRefreshGridView
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseFragment
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.FavoriteBean
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.NetWorkUtils
import com.ixdeto.thebeast.utils.ProgressDialogUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.my.favorite.MyFavoriteSlidingActivity
import com.ixdeto.thebeast.view.my.favorite.adapter.FavoriteProductAdapter
import com.ixdeto.thebeast.view.product.ProductDetailSlidingActivity

/**
 * Implements OnRefreshListener2, so a pull from the top goes to onPullDownToRefresh and a pull
 * from the bottom goes to onPullUpToRefresh.
 */
class ProductFragment : BaseFragment(), PullToRefreshBase.OnRefreshListener2<GridViewWithHeaderAndFooter> {

    /**
     * Set in initView; reading it before then throws because it is lateinit.
     */
    private lateinit var mContext: Activity

    /**
     * Set as the grid's empty view when a full reload returns no products, or when the list
     * becomes empty after a delete.
     */
    private var emptyview: View? = null
    /**
     * Set as the grid's empty view when loading fails while nothing is listed; tapping it reloads
     * from the start.
     */
    private var errorView: View? = null

    /**
     * Non-null only when the host is MyFavoriteSlidingActivity; its isSelector value decides
     * whether selection mode is on.
     */
    private var mMyFavoriteSlidingActivity: MyFavoriteSlidingActivity? = null

    private var mFavoriteProductAdapter: FavoriteProductAdapter? = null
    /**
     * The adapter shares this list, so every change to it is followed by notifyDataSetChanged.
     */
    private val mList = ArrayList<FavoriteBean.Items>()
    /**
     * Items the user has ticked for removal; the adapter also receives this list.
     */
    private val mDeleteList = ArrayList<FavoriteBean.Items>()
    /**
     * True only while a pull-up (append) request is in flight; onComplete and onError reset it to
     * false.
     */
    private var mLoadingFlag = false

    /**
     * Offset of the next page, taken from mList.size when the user pulls up.
     */
    private var mCurrCount: Int = 0
    /**
     * Page size, kept as a string because the request methods take string arguments.
     */
    private val mItemCount = "10"

    override fun initLayout(): Int {
        return R.layout.fragment_product
    }

    override fun initView(view: View) {
        // Throws if the fragment is not attached to an activity.
        this.mContext = activity!!
        val mRefreshView = requireView().findViewById<PullToRefreshGridView>(R.id.listview_favorite)
        val loadingLayoutProxy = mRefreshView.mFooterLoadingView
        // The footer stays hidden until it has to show the "no more" text or the network-retry
        // text.
        loadingLayoutProxy.visibility = View.INVISIBLE
        val lly_delete = requireView().findViewById<LinearLayout>(R.id.lly_delete)
        // Collects the ids of the selected items that have a non-null id and logs a tracking event
        // for each. It then sends all the ids in one delete request. Selected items without an id
        // send no id, but they stay in mDeleteList, so a successful request still removes them
        // from mList.
        lly_delete.setOnClickListener {
            val mDeleteIdList = ArrayList<String>()
            if (mDeleteList.size > 0) {
                for (i in 0 until mDeleteList.size) {
                    val id = mDeleteList[i].item?.id
                    if (id != null) {
                        val product_id = id
                        mDeleteIdList.add(product_id)
                        val commodity_spu_id = mDeleteList[i].item?.id?:""
                        val commodity_name = mDeleteList[i].item?.name?:""
                        // item is non-null here, because its id was non-null.
                        val original_price = mDeleteList[i].item!!.rawPrice
                        val discount_price = mDeleteList[i].item!!.price
                        Sensor.t("CancelCollectCommodity",
                                mapOf(
                                        "commodity_spu_id" to commodity_spu_id,
                                        "commodity_name" to commodity_name,
                                        "original_price" to original_price,
                                        "discount_price" to discount_price
                                ))
                    }
                }
                // 调用取消收藏接口
                getDataDeleteFavoriteProduct(mDeleteIdList)
            }
            // Logged on every tap, even when nothing is selected and no request is sent.
            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_favorite_delete))
        }

        //网络异常
        errorView = LayoutInflater.from(mContext).inflate(R.layout.layout_error, null)
        emptyview = LayoutInflater.from(mContext).inflate(R.layout.layout_favorite_empty, null)

        // Clearing the flag makes the retry a full reload from offset 0 rather than a page append.
        errorView!!.setOnClickListener {
            mLoadingFlag = false
            ProgressDialogUtils.show(mContext)
            getDataFavoriteProduct("0", mItemCount)
        }
    }

    override fun initHeaderView() {
        // The listener is registered only for this host, so under any other activity selection
        // mode never turns on.
        if (mContext is MyFavoriteSlidingActivity) {
            mMyFavoriteSlidingActivity = mContext as MyFavoriteSlidingActivity
            mMyFavoriteSlidingActivity!!.setOnItemClickListener(object : MyFavoriteSlidingActivity.OnItemClickListener {
                override fun onItemClick(menuItem: MenuItem?) {
                    // Copies the host's selection state into the adapter. The adapter must already
                    // exist, because initData has to have run before the menu is tapped. In
                    // selection mode the grid is locked against pulling; leaving the mode unlocks
                    // it.
                    mFavoriteProductAdapter!!.isSelector = mMyFavoriteSlidingActivity!!.isSelector
                    if (mFavoriteProductAdapter!!.isSelector) {
                        startFABAnimation()
                        val refreshView = requireView().findViewById<PullToRefreshGridView>(R.id.listview_favorite)
                        refreshView.mode = Mode.DISABLED
                    } else {
                        // With a null menuItem the delete bar is not animated away, but pulling is
                        // still re-enabled.
                        if (menuItem != null) {
                            endFABAnimation()
                        }
                        val refreshView = requireView().findViewById<PullToRefreshGridView>(R.id.listview_favorite)
                        refreshView.mode = Mode.BOTH
                    }
                    // Passes the current selection to the adapter before the rows are redrawn.
                    mFavoriteProductAdapter!!.productSelector(mDeleteList)
                    mFavoriteProductAdapter!!.notifyDataSetChanged()
                }
            })
        }
    }

    override fun initData() {
        // The adapter has to be created before it is attached to the grid below.
        initAdapter()
        val refreshView = requireView().findViewById<PullToRefreshGridView>(R.id.listview_favorite)
        refreshView.setAdapter(mFavoriteProductAdapter)
        refreshView.setDivideHeight(0)
        refreshView.mode = Mode.BOTH
        refreshView.setOnRefreshListener(this)
        // The first request asks for offset 0 and the page size of 10.
        getDataFavoriteProduct("0", mItemCount)
        ProgressDialogUtils.show(mContext)
    }

    override fun onResume() {
        super.onResume()
        // Null until initData has run, so the redraw is skipped before then.
        if (mFavoriteProductAdapter != null) {
            mFavoriteProductAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Redraws the rows when the fragment's page becomes visible, but only once the adapter
        // exists.
        if (isVisibleToUser) {
            if (mFavoriteProductAdapter != null) {
                mFavoriteProductAdapter!!.notifyDataSetChanged()
            }
        }
    }

    override fun refreshCartSize() {

    }

    private fun initAdapter() {
        mFavoriteProductAdapter = FavoriteProductAdapter(mContext as Context, mList, mDeleteList)
        mFavoriteProductAdapter!!.setOnItemClickListener(object : FavoriteProductAdapter.OnItemClickListener {

            // Toggles the tapped item's selection by equality with contains. The icon and the list
            // change only when the tapped view is an ImageView; other views leave the selection as
            // it is.
            override fun onItemClick(view: View, item: FavoriteBean.Items) {
                if (mDeleteList.contains(item)) {
                    if (view is ImageView) {
                        view.setImageResource(R.mipmap.ic_selector_normal)
                        mDeleteList.remove(item)
                    }
                } else {
                    if (view is ImageView) {
                        view.setImageResource(R.mipmap.ic_selector_choose)
                        mDeleteList.add(item)
                    }
                }
            }

            // Does nothing in selection mode. Otherwise it opens the product detail screen with
            // the product id, an empty channel and scan set to false.
            override fun onItemProduct(temp: View, position: Int) {
                //选中(选择删除的时候)
                if (mFavoriteProductAdapter!!.isSelector) {
                    return
                }
                val id = mList[position].item?.id
                // A null or empty id means no navigation and no tracking.
                if (!id.isNullOrEmpty()) {
                    val intent = Intent(mContext, ProductDetailSlidingActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString(Constant.PRODUCT_ID, id)
                    bundle.putString(Constant.PRODUCT_CHANNEL, "")
                    bundle.putBoolean(Constant.PRODUCT_SCAN, false)
                    intent.putExtras(bundle)
                    startActivity(intent)
                    val id1 = mList[position].item?.id?:""
                    val name = mList[position].item?.name?:""
                    val price = mList[position].item?.rawPrice?:0
                    val sales = mList[position].item?.price?:0
                    // Tracking uses a 1-based position, so the item at index 0 is reported as 1.
                    val positionNumber = position + 1
                    Sensor.t("CommodityClick",
                            mapOf(
                                    "position_number" to positionNumber,
                                    "commodity_spu_id" to id1,
                                    "commodity_name" to name,
                                    "hot_label" to "",
                                    "commodity_price" to price,
                                    "discount_price" to sales,
                                    "commodity_need_point" to ""
                            ))
                }
            }
        })
    }

    /**
     * Loads one page of favorites. Whether the request appends or replaces the list is decided by
     * mLoadingFlag, which the caller sets beforehand. The network check runs at subscription.
     */
    private fun getDataFavoriteProduct(offset: String, limit: String) {
        NetApi.getFavoriteProduct(offset, limit)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.composeNormal())
                .doOnSubscribe {
                    // When offline, the dialog and the refresh spinner stop. A full reload with
                    // nothing listed shows the error page. A page append instead shows retry text
                    // in the footer.
                    if (!NetWorkUtils.networkActive()) {

                        ProgressDialogUtils.dismiss()

                        requireView().findViewById<PullToRefreshGridView>(R.id.listview_favorite).onRefreshComplete()

                        if (!mLoadingFlag) {
                            if (mList!!.size < 1) {
                                emptyview!!.visibility = View.GONE

                                val refreshView = requireView().findViewById<PullToRefreshGridView>(R.id.listview_favorite)
                                refreshView.setEmptyView(errorView)
                                mFavoriteProductAdapter!!.notifyDataSetChanged()
                            }
                        } else { //上拉加载更多
                            val refreshView = requireView().findViewById<PullToRefreshGridView>(R.id.listview_favorite)
                            val loadingLayoutProxy = refreshView.mFooterLoadingView
                            loadingLayoutProxy.visibility = View.VISIBLE
                            loadingLayoutProxy.mHeaderImage.setImageDrawable(null)
                            val pull_to_refresh_textview = loadingLayoutProxy.pull_to_refresh_textview
                            pull_to_refresh_textview.visibility = View.VISIBLE
                            pull_to_refresh_textview.text = "网络错误，点击重新加载"
                            // Tapping the footer retries the same offset and limit as an append,
                            // because the flag is set back to true.
                            loadingLayoutProxy.setOnClickListener {
                                mLoadingFlag = true
                                getDataFavoriteProduct(offset, limit)
                            }
                        }
                        val refreshView = requireView().findViewById<PullToRefreshGridView>(R.id.listview_favorite)
                        if (refreshView.isRefreshing) {
                            requireView().findViewById<PullToRefreshGridView>(R.id.listview_favorite).onRefreshComplete()
                        }
                    } else {
                        val refreshView = requireView().findViewById<PullToRefreshGridView>(R.id.listview_favorite)
                        // The progress dialog is skipped during a pull, since the pull header
                        // already shows activity.
                        if (!refreshView.isRefreshing) {
                            //设置菊花转动
                            ProgressDialogUtils.show(activity)
                        }
                        val loadingLayoutProxy = refreshView.mFooterLoadingView
                        loadingLayoutProxy.visibility = View.INVISIBLE
                    }
                }
                .subscribe(object : BaseObserver<FavoriteBean>(mContext) {
                    // Stops the pull spinner on each response. It also keeps pulling locked if the
                    // host is still in selection mode.
                    override fun onNext(value: BaseEntity<FavoriteBean>) {
                        super.onNext(value)
                        val refreshView = requireView().findViewById<PullToRefreshGridView>(R.id.listview_favorite)
                        refreshView.onRefreshComplete()
                        if (mMyFavoriteSlidingActivity != null) {
                            if (mMyFavoriteSlidingActivity!!.isSelector) {
                                refreshView.mode = Mode.DISABLED
                            }
                        }
                    }

                    // A full reload clears the list first, so its size is 0 when the end check
                    // runs.
                    override fun onHandleSuccess(baseResponse: BaseEntity<FavoriteBean>) {
                        val result = baseResponse.data
                        if (!mLoadingFlag) {
                            mList!!.clear()
                        }
                        // Checked before new items are added. With total 12: the first page leaves
                        // 10 items. A pull-up at offset 10 adds 2, making 12. The next pull-up
                        // finds 12 >= 12, discards its result and shows "no more" in the footer.
                        if (result?.items == null || result.items!!.isEmpty() || mList!!.size >= result.total!!) { //没有数据
                            // At the end of paging the footer shows text; an empty full reload
                            // shows the empty page instead.
                            if (mLoadingFlag) {
                                val refreshView = requireView().findViewById<PullToRefreshGridView>(R.id.listview_favorite)
                                val loadingLayoutProxy = refreshView.mFooterLoadingView
                                loadingLayoutProxy.visibility = View.VISIBLE
                                loadingLayoutProxy.mHeaderImage.setImageDrawable(null)
                                val pull_to_refresh_textview = loadingLayoutProxy.pull_to_refresh_textview
                                pull_to_refresh_textview.visibility = View.VISIBLE
                                pull_to_refresh_textview.text = "没有更多啦"
                            } else {
                                //屏蔽网络错误页面
                                errorView!!.visibility = View.GONE
                                val refreshView = requireView().findViewById<PullToRefreshGridView>(R.id.listview_favorite)
                                refreshView.setEmptyView(emptyview)
                                mFavoriteProductAdapter!!.notifyDataSetChanged()
                            }
                            return
                        }
                        // Real data has arrived, so both placeholder views are hidden.
                        emptyview!!.visibility = View.GONE
                        errorView!!.visibility = View.GONE

                        for (i in 0 until result.items!!.size) {
                            mList!!.add(result.items!![i])
                        }
                        // Recreates and attaches the adapter if it is missing; normally
                        // initAdapter has already set it.
                        if (mFavoriteProductAdapter == null) {
                            mFavoriteProductAdapter = FavoriteProductAdapter(mContext, mList, mDeleteList)
                            val refreshView = requireView().findViewById<PullToRefreshGridView>(R.id.listview_favorite)
                            refreshView.setAdapter(mFavoriteProductAdapter)
                        }
                        mFavoriteProductAdapter!!.notifyDataSetChanged()
                    }

                    // Items already listed stay on screen; the error page appears only when
                    // nothing has been loaded.
                    override fun onHandleError(msg: String) {
                        //错误页面
                        if (mList!!.size < 1) {
                            emptyview!!.visibility = View.GONE

                            val refreshView = requireView().findViewById<PullToRefreshGridView>(R.id.listview_favorite)
                            refreshView.setEmptyView(errorView)
                            mFavoriteProductAdapter!!.notifyDataSetChanged()
                        }
                    }

                    // The server asked for authentication, so a login dialog opens.
                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(activity, false)
                    }

                    // In RxJava, onComplete does not follow onError, so the flag and the spinner
                    // are reset here as well.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mLoadingFlag = false
                        val refreshView = requireView().findViewById<PullToRefreshGridView>(R.id.listview_favorite)
                        refreshView.onRefreshComplete()

                        //错误页面
                        if (mList!!.size < 1) {
                            emptyview!!.visibility = View.GONE

                            val refreshView = requireView().findViewById<PullToRefreshGridView>(R.id.listview_favorite)
                            refreshView.setEmptyView(errorView)
                            mFavoriteProductAdapter!!.notifyDataSetChanged()
                        }
                    }

                    // Ends the append state, so the next request is a full reload unless a pull-up
                    // sets the flag again.
                    override fun onComplete() {
                        super.onComplete()
                        mLoadingFlag = false
                    }
                })

    }

    /**
     * Unfavorites the given product ids. On success it removes every selected item from mList by
     * equality and empties the selection.
     */
    private fun getDataDeleteFavoriteProduct(id: List<String>) {
        NetApi.deleteFavoriteProduct(id)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.composeShowJSLoading(mContext))
                .subscribe(object : BaseObserver<String>(mContext) {
                    override fun onHandleSuccess(baseEntity: BaseEntity<String>) {
                        for (i in 0 until mDeleteList.size) {
                            mList.remove(mDeleteList[i])
                        }
                        mDeleteList.clear()
                        mFavoriteProductAdapter!!.notifyDataSetChanged()
                        ToastUtils.show("取消收藏成功")
                    }

                    override fun onHandleError(msg: String) {
                        ToastUtils.show(msg)
                    }

                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(activity)
                    }

                    // If the delete leaves no favorites, the empty page replaces the grid and the
                    // error page is hidden.
                    override fun onComplete() {
                        super.onComplete()
                        if (mList!!.size == 0) {
                            errorView!!.visibility = View.GONE
                            val refreshView = requireView().findViewById<PullToRefreshGridView>(R.id.listview_favorite)
                            refreshView.setEmptyView(emptyview)
                            mFavoriteProductAdapter!!.notifyDataSetChanged()
                        }
                    }
                })
    }

    /**
     * Puts the delete bar 2 × dip2px(22) pixels below its resting place. After 300 ms it slides up
     * to 0 over 500 ms with a slight overshoot.
     */
    private fun startFABAnimation() {
        val ll = requireView().findViewById<LinearLayout>(R.id.lly_delete)
        ll.visibility = View.VISIBLE
        ll.translationY = UIUtils.dip2px(22.0) * 2.toFloat()
        ll.animate().translationY(0f).setInterpolator(OvershootInterpolator(1f)).setStartDelay(300).setDuration(500)
                .start()
    }

    /**
     * Slides the delete bar down by 2 × dip2px(28) pixels, starting after 100 ms and lasting 400
     * ms. The bar is hidden at 500 ms, just as the motion ends.
     */
    private fun endFABAnimation() {
        val ll = requireView().findViewById<LinearLayout>(R.id.lly_delete)
        ll.translationY = 0f
        ll.animate().translationY(UIUtils.dip2px(28.0) * 2.toFloat()).setInterpolator(OvershootInterpolator(1f))
                .setStartDelay(100).setDuration(400).start()
        ll.postDelayed({ ll.visibility = View.GONE }, 500)
    }

    /**
     * A full reload: the list is replaced starting from offset 0.
     */
    override fun onPullDownToRefresh(refreshView: PullToRefreshBase<GridViewWithHeaderAndFooter>?) {
        //下拉刷新(头部)
        mLoadingFlag = false
        getDataFavoriteProduct("0", mItemCount)
    }

    /**
     * Appends the next page after the items already loaded. With 20 items loaded, the request is
     * offset "20" with limit "10".
     */
    override fun onPullUpToRefresh(refreshView: PullToRefreshBase<GridViewWithHeaderAndFooter>?) {
        //上拉加载更多(底部)
        mLoadingFlag = true
        mCurrCount = mList.size
        getDataFavoriteProduct(mCurrCount.toString(), mItemCount)
    }
}
