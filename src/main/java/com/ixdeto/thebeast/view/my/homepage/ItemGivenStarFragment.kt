/*
 * Shows a paged, two-column staggered list of starred posts fed by ItemGivenStarPresenter, which
 * answers through onGetItemSuccess or onGetItemFailed. initView must run before initData, since it
 * builds the presenter, the adapter and the LoadMoreWrapper that the callbacks and the scroll
 * listener dereference. Paging uses two offsets, counted per item type. isLoading and
 * refreshPending keep one request in flight, and a refresh that arrives mid-load is replayed once
 * that load returns. Scrolling reports browse events for newly fully visible items, and results
 * from a detail screen patch the star count of a single row.
 */
package com.ixdeto.thebeast.view.my.homepage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseFragment
import com.ixdeto.thebeast.model.PostItemsBean
import com.ixdeto.thebeast.model.bean.SocialTopicFunnyPostItemsBean
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper
import com.ixdeto.thebeast.presenter.my.homepage.ItemGivenStarPresenter
import com.ixdeto.thebeast.recyclerview.EndlessRecyclerOnScrollListener
import com.ixdeto.thebeast.recyclerview.LoadMoreWrapper
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.ToastUtils

/**
 * A fragment representing a list of Items.
 * 给星的动态
 */
class ItemGivenStarFragment : BaseFragment(), ItemGivenStarPresenter.ItemGivenStarCallBack {
    private var columnCount = 2
    private var homePagePostAdapter: HomePagePostAdapter? = null
    /**
     * Passed to HomePagePostAdapter in initView; the callbacks only mutate it in place and then
     * notify the adapter.
     */
    private var listGivenStar = ArrayList<PostItemsBean>()
    private var loadMoreWrapper: LoadMoreWrapper? = null
    private var itemGivenStarPresenter: ItemGivenStarPresenter? = null
    /**
     * Number of FunnyPost items and ShareOrder items received so far; both are sent as the next
     * page's offsets and reset to 0 by refresh.
     */
    private var offsetPost = 0
    private var offsetShare = 0
    /**
     * True while a request is outstanding; it blocks further load-more requests and makes refresh
     * defer itself.
     */
    var isLoading = false
    private var canLoadMore = true
    var inrefreshlayout: RefreshLayout? = null
    private var mLayoutManager: StaggeredGridLayoutManager? = null
    /**
     * Highest fully visible position from the last scroll event; lastTrackingPosition is the first
     * position not yet reported.
     */
    var lastPosition = 0
    var lastTrackingPosition = 0
    /**
     * Set when refresh is called during a load; the next success reply is then discarded and the
     * request is reissued with the reset offsets.
     */
    private var refreshPending = false

    /**
     * Failure ends the load and drops any pending refresh, so a refresh queued behind this load is
     * not retried; the empty view appears only if nothing was loaded before.
     */
    override fun onGetItemFailed(msg: String) {
        ToastUtils.show(msg)
        isLoading = false
        refreshPending = false
        inrefreshlayout?.finishRefresh()
        if (listGivenStar.isEmpty()) {
            val layout: ConstraintLayout? = requireView().findViewById(R.id.cl_noPost3)
            layout?.visibility = View.VISIBLE
        }
        loadMoreWrapper!!.setLoadState(loadMoreWrapper!!.LOADING_COMPLETE)
    }

    override fun onGetItemSuccess(data: SocialTopicFunnyPostItemsBean) {
        loadMoreWrapper!!.setLoadState(loadMoreWrapper!!.LOADING_COMPLETE)
        // A refresh arrived while this page was loading, and the offsets are already 0, so this
        // data is discarded and a fresh first page is requested while isLoading stays true.
        if (refreshPending) {
            refreshPending = false
            itemGivenStarPresenter?.getPostList(activity as Activity, offsetPost, offsetShare)
            return
        }
        inrefreshlayout?.finishRefresh()
        isLoading = false

        // Both offsets at zero means a first page or a refresh, so the old list is replaced rather
        // than appended to.
        if (offsetPost == 0 && offsetShare == 0) {
            listGivenStar.clear()
        }
        data.items = data.items ?: ArrayList()
        if (data.items!!.size <= 0 && listGivenStar.size <= 0) {
            val layout: ConstraintLayout? = requireView().findViewById(R.id.cl_noPost3)
            layout?.visibility = View.VISIBLE
            homePagePostAdapter!!.notifyDataSetChanged()
        } else {
            val layout: ConstraintLayout? = requireView().findViewById(R.id.cl_noPost3)
            layout?.visibility = View.GONE
            listGivenStar.addAll(data.items!!)
            //计算下一页的offsetPost以及offsetShare
            for (item in data.items!!) {
                // Example: a page of 20 with 12 FunnyPost and 8 ShareOrder items moves the offsets
                // from 0,0 to 12,8; items of any other type advance neither offset.
                if (item.type == "FunnyPost") {
                    offsetPost++
                } else if (item.type == "ShareOrder") {
                    offsetShare++
                }
            }
            // A short page is taken as the last one: 13 items stops paging and shows the end
            // state. Exactly 20 keeps paging on, so one more request can return an empty page,
            // which also ends paging.
            if (data.items!!.size < 20) {
                canLoadMore = false
                loadMoreWrapper!!.setLoadState(loadMoreWrapper!!.LOADING_END)
            }
            homePagePostAdapter!!.notifyDataSetChanged()
        }
    }


    companion object {
        const val ARG_COLUMN_COUNT = "column-count"

        @JvmStatic
        fun newInstance(columnCount: Int): ItemGivenStarFragment {
            val fragment = ItemGivenStarFragment()
            val args = Bundle()
            args.putInt(ARG_COLUMN_COUNT, columnCount)
            fragment.arguments = args
            return fragment
        }
    }

    override fun initHeaderView() {

    }

    override fun initLayout(): Int {
        return R.layout.fragment_item_list3
    }

    override fun initView(view: View) {

        if (arguments != null) {
            columnCount = requireArguments().getInt(ARG_COLUMN_COUNT)
        }

        itemGivenStarPresenter = ItemGivenStarPresenter(this)

        // Finishes the hosting activity before opening the discover page through the deep link.
        requireView().findViewById<Button>(R.id.btn_to_topics3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //发现页面的话题
                activity!!.finish()
                BeastDeepLinkHelper.directToActivity(activity as Activity,"beastapp://discover")
            }

        })

        homePagePostAdapter = HomePagePostAdapter(context!!, listGivenStar, "ItemGivenStar")
        mLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // LoadMoreWrapper wraps the post adapter and is what the RecyclerView shows; the paging
        // code switches its load state between LOADING, LOADING_COMPLETE and LOADING_END.
        loadMoreWrapper = LoadMoreWrapper(homePagePostAdapter)
        requireView().findViewById<RecyclerView>(R.id.rv_list3).layoutManager = mLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_list3).adapter = loadMoreWrapper

        requireView().findViewById<RecyclerView>(R.id.rv_list3).addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                // Allows only one page request at a time, and none after a short page; the wrapper
                // switches to LOADING once the request is sent.
                if (canLoadMore) {
                    if (!isLoading) {
                        isLoading = true
                        itemGivenStarPresenter!!.getPostList(activity as Activity, offsetPost, offsetShare)
                        loadMoreWrapper!!.setLoadState(loadMoreWrapper!!.LOADING)
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                trackGivenStarItemBrowse(newState)
            }

        })

    }


    // 为新滑入完全可见区域的动态上报浏览埋点
    private fun trackGivenStarItemBrowse(newState: Int) {
        // Reports each position from lastTrackingPosition up to the furthest fully visible one,
        // then moves lastTrackingPosition past it so no item is reported twice until refresh
        // resets it. Example: lastTrackingPosition 0 with spans showing 4 and 5 reports 0..5 and
        // sets it to 6; scrolling back up leaves lastPosition below 6, so nothing is reported.
        if (mLayoutManager != null) {
            // One entry per span; the highest one is taken as the furthest position.
            if (mLayoutManager!!.findLastCompletelyVisibleItemPositions(null).apply {
                    lastPosition = reduce { a, b -> maxOf(a, b) }
                } !=null && lastPosition >= lastTrackingPosition) {
                for (i in lastTrackingPosition..lastPosition) {
                    // Positions at or beyond the list size are skipped; items of other types are
                    // sent with an empty map.
                    if (i < listGivenStar.size) {
                        val map = HashMap<String, String>()
                        if (listGivenStar[i].type == "FunnyPost"){
                            map["id"] = listGivenStar[i].funnyPost!!.id.toString()
                            map["type"] = "FunnyPost"
                        }else if (listGivenStar[i].type == "ShareOrder"){
                            map["id"] = listGivenStar[i].shareOrder!!.code.toString()
                            map["type"] = "ShareOrder"
                        }
                        BeastTrackUtils.onEvent(context,"my-homepage-post-item-browse", map)
                    }

                }
                lastTrackingPosition = lastPosition + 1
            }
        }
    }

    override fun initData() {
        // First page load with both offsets at 0; isLoading keeps the scroll listener from firing
        // a duplicate request before this one returns.
        isLoading = true
        itemGivenStarPresenter!!.getPostList(activity as Activity, offsetPost, offsetShare)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        //  取出返回的 position、hasStar 与 type
        if (resultCode == Activity.RESULT_OK) {
            val position = data?.getIntExtra("position", -1)
            val hasStar = data?.getBooleanExtra("hasStar", false)
            val type = data?.getStringExtra("type") ?: ""
            // Only results whose type matches the tag passed to HomePagePostAdapter change this
            // list, and position indexes listGivenStar directly.
            if (type.equals("ItemGivenStar", true)) {
                if (listGivenStar[position!!].type == "ShareOrder") {
                    // The count changes only when the star state actually changed: count 10,
                    // hasStar false and a result of true gives 11; an unchanged state leaves the
                    // count as it is.
                    if (listGivenStar[position].shareOrder?.star!!.hasStar != hasStar) {
                        if (hasStar==true) {
                            listGivenStar[position].shareOrder?.star!!.count = listGivenStar[position].shareOrder?.star?.count?.plus(1)
                        }else{
                            listGivenStar[position].shareOrder?.star!!.count = listGivenStar[position].shareOrder?.star?.count?.minus(1)
                        }
                    }
                    listGivenStar[position].shareOrder?.star!!.hasStar = hasStar
                    loadMoreWrapper!!.notifyItemChanged(position)

                }else if (listGivenStar[position!!].type == "FunnyPost") {
                    // Same rule as the ShareOrder branch, applied to the funnyPost star.
                    if (listGivenStar[position]?.funnyPost?.star!!.hasStar != hasStar) {
                        if (hasStar==true) {
                            listGivenStar[position].funnyPost?.star!!.count = listGivenStar[position].funnyPost?.star?.count?.plus(1)
                        }else{
                            listGivenStar[position].funnyPost?.star!!.count = listGivenStar[position].funnyPost?.star?.count?.minus(1)
                        }
                    }
                    listGivenStar[position].funnyPost?.star!!.hasStar = hasStar
                    loadMoreWrapper!!.notifyItemChanged(position)
                }
            }
        }
    }

    /**
     * Resets paging and browse tracking so that the next success callback clears the list and
     * refills it from the first page; the RefreshLayout is kept so either callback can finish its
     * animation.
     */
    fun refresh(refreshlayout: RefreshLayout) {
        inrefreshlayout = refreshlayout
        offsetPost = 0
        offsetShare = 0
        canLoadMore = true
        lastTrackingPosition = 0
        // While a load is running the refresh request is sent once that load returns.
        if (!isLoading) {
            if (itemGivenStarPresenter!=null){
                itemGivenStarPresenter?.getPostList(activity as Activity, offsetPost, offsetShare)
            }
            isLoading = true
        } else {
            refreshPending = true
        }
    }

    override fun refreshCartSize() {

    }
}
