/*
 * Shows the user's own posts and shared orders in a two-column staggered grid. It pages them from
 * ItemPostPresenter using two separate offsets and sends an exposure event as items scroll fully
 * into view. initView wires the adapter, the load-more footer and the scroll listener, initData
 * asks for the first page, and the presenter answers through onGetPostSuccess or onGetPostFailed.
 * isLoading stops overlapping requests; refresh resets paging and, if a request is running, sets
 * refreshPending so that response is dropped and the list is fetched again. onActivityResult
 * updates the star state of one item after a detail screen returns.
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
import com.ixdeto.thebeast.presenter.my.homepage.ItemPostPresenter
import com.ixdeto.thebeast.recyclerview.EndlessRecyclerOnScrollListener
import com.ixdeto.thebeast.recyclerview.LoadMoreWrapper
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.ToastUtils

class ItemPostFragment : BaseFragment(), ItemPostPresenter.ItemPostCallback {

    private var columnCount: Int = 2
    private var list: ArrayList<PostItemsBean> = arrayListOf()
    private var homePagePostAdapter: HomePagePostAdapter? = null
    private var loadMoreWrapper: LoadMoreWrapper? = null
    private var mLayoutManager: StaggeredGridLayoutManager? = null
    private var itemPostPresenter: ItemPostPresenter? = null
    private var isLoading = false
    private var canLoadMore = true
    /**
     * Set when refresh is called while a request is running; the next success response is then
     * discarded and the request is reissued from offset zero.
     */
    private var refreshPending = false
    /**
     * Running counts of FunnyPost and ShareOrder items received so far, sent as the paging
     * position; both being zero marks a first-page request whose response replaces the list.
     */
    private var offsetPost = 0
    private var offsetShare = 0
    var inrefreshlayout: RefreshLayout? = null
    /**
     * Furthest fully visible index seen, and the furthest index already reported as an exposure.
     */
    var lastPosition = 0
    var lastTrackingPosition = 0

    companion object {
        const val ARG_COLUMN_COUNT = "column-count"
        @JvmStatic
        fun newInstance(columnCount: Int) =
                ItemPostFragment().apply {
                    arguments = Bundle().apply {
                        putInt(ARG_COLUMN_COUNT, columnCount)
                    }
                }
    }

    override fun initLayout(): Int {
        return R.layout.fragment_item_list2
    }

    override fun initHeaderView() {

    }

    override fun initView(view: View) {
        arguments?.let {
            columnCount = it.getInt(ARG_COLUMN_COUNT)
        }
        itemPostPresenter = ItemPostPresenter(this)

        this.view!!.findViewById<Button>(R.id.btn_to_topics2).setOnClickListener {
            activity!!.finish()
            BeastDeepLinkHelper.directToActivity(activity as Activity, "beastapp://discover")
        }


        // The adapter holds this same list instance, so later changes to list appear after a
        // notify call.
        homePagePostAdapter = HomePagePostAdapter(context!!, list, "ItemPost")
        mLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // The wrapper adds the load-state footer around the post adapter, so the RecyclerView is
        // given the wrapper, and per-item notifications go through it.
        loadMoreWrapper = LoadMoreWrapper(homePagePostAdapter as HomePagePostAdapter)
        this.view!!.findViewById<RecyclerView>(R.id.rv_list2).layoutManager = mLayoutManager
        this.view!!.findViewById<RecyclerView>(R.id.rv_list2).adapter = loadMoreWrapper

        this.view!!.findViewById<RecyclerView>(R.id.rv_list2).addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {

                // Skips the request when the last page has been reached or another request is
                // still running.
                if (canLoadMore && !isLoading) {
                    isLoading = true
                    loadMoreWrapper!!.setLoadState(loadMoreWrapper!!.LOADING)
                    itemPostPresenter!!.getPostList(activity as Activity, offsetPost, offsetShare)
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Exposure tracking runs on every scroll state change, not only when scrolling
                // stops.
                trackPostFragmentItemBrowse(newState)
            }
        })
    }

    private fun trackPostFragmentItemBrowse(state:Int) {
        if (mLayoutManager != null) {
            // One position is returned per span; the highest one is used as the furthest
            // fully visible item.
            lastPosition = mLayoutManager!!.findLastCompletelyVisibleItemPositions(null).reduce { a, b -> maxOf(a, b) }
            if (lastTrackingPosition < lastPosition) {
                // report an exposure event for each item that became fully visible since the last report
                for (index in (if (lastTrackingPosition > 0) lastTrackingPosition + 1 else 0)..lastPosition) {
                    // Filters out indices outside the data list, such as a -1 from a span with no
                    // fully visible item or the footer position added by the wrapper.
                    if(index >= 0 && index < list.size){
                        val value = HashMap<String, String>()

                        // Only FunnyPost items carry an id in the event; other types send just the
                        // fixed title.
                        if(list[index].type == "FunnyPost"){
                            value["id"] = list[index].funnyPost!!.id.toString()
                        }
                        value["title"] = "发布的帖子项曝光"
                        BeastTrackUtils.onEvent(context, "my-homepage-post-item-browse", value)

                    }
                }
                lastTrackingPosition = lastPosition
            }
        }
    }

    override fun initData() {
        isLoading = true
        // The first request runs with both offsets at zero, so its response fills an empty list.
        itemPostPresenter!!.getPostList(activity as Activity, offsetPost, offsetShare)
    }

    override fun refreshCartSize() {

    }

    /**
     * Clears both loading flags so later scrolls or refreshes can request again; the empty view
     * appears only if nothing was loaded before.
     */
    override fun onGetPostFailed(msg: String) {
        isLoading = false
        refreshPending = false
        inrefreshlayout?.finishRefresh()
        if (list.isEmpty()) {
            view!!.findViewById<ConstraintLayout>(R.id.cl_noPost2).visibility = View.VISIBLE
        }
        ToastUtils.show(msg)
        loadMoreWrapper!!.setLoadState(loadMoreWrapper!!.LOADING_COMPLETE)

    }

    override fun onGetPostSuccess(data: SocialTopicFunnyPostItemsBean) {
        // The response belongs to the request that was running when refresh reset the offsets, so
        // it is dropped and a fresh first-page request is sent while isLoading stays true.
        if (refreshPending) {
            refreshPending = false
            itemPostPresenter!!.getPostList(activity as Activity, offsetPost, offsetShare)
            return
        }
        isLoading = false
        loadMoreWrapper!!.setLoadState(loadMoreWrapper!!.LOADING_COMPLETE)

        inrefreshlayout?.finishRefresh()
        // Both offsets at zero means this is the first page or a refresh, so the old items are
        // replaced instead of appended.
        if (offsetPost == 0 && offsetShare == 0) {
            list.clear()
        }
        data.items = data.items ?: ArrayList()
        if (data.items!!.size <= 0 && list.size <= 0) {
            view!!.findViewById<ConstraintLayout>(R.id.cl_noPost2).visibility = View.VISIBLE
            homePagePostAdapter!!.notifyDataSetChanged()
        } else {
            view!!.findViewById<ConstraintLayout>(R.id.cl_noPost2).visibility = View.GONE
            list.addAll(data.items!!)
            // Items of any other type are added to the list but advance neither offset.
            for (items in data.items!!) {
                if (items.type == "FunnyPost") {
                    offsetPost++
                } else if (items.type == "ShareOrder") {
                    offsetShare++
                }
            }
            // A page shorter than 20 items is treated as the last one: 20 items leaves loading
            // enabled, 12 items disables it and shows the end footer.
            if (data.items!!.size < 20) {
                canLoadMore = false
                loadMoreWrapper!!.setLoadState(loadMoreWrapper!!.LOADING_END)
            }
            homePagePostAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        val position = data?.getIntExtra("position", -1)
        val hasStar = data?.getBooleanExtra("hasStar", false)
        val type = data?.getStringExtra("type") ?: ""
        // Only results tagged "ItemPost", the tag this fragment passes to its adapter, are applied
        // here.
        if (type.equals("ItemPost", ignoreCase = true)) {
            if (list[position!!].type == "ShareOrder") {
                list[position].shareOrder!!.star!!.apply {
                    // The count is changed only when the star state actually flipped: false to
                    // true turns a count of 4 into 5, and a repeated true leaves it at 4.
                    if (this.hasStar != hasStar) {
                        if (hasStar == true) {
                            list[position].shareOrder!!.star!!.count = list[position].shareOrder!!.star!!.count?.plus(1)
                        } else {
                            list[position].shareOrder!!.star!!.count = list[position].shareOrder!!.star!!.count?.minus(1)
                        }
                    }
                    // This branch writes hasStar even when it did not change; the FunnyPost branch
                    // writes it only inside the change check, and both end in the same state.
                    list[position].shareOrder!!.star!!.hasStar = hasStar
                    loadMoreWrapper!!.notifyItemChanged(position)
                }
            } else if (list[position].type == "FunnyPost") {
                list[position].funnyPost!!.star!!.apply {
                    if (this.hasStar != hasStar) {
                        if (hasStar == true) {
                            list[position].funnyPost!!.star!!.count = list[position].funnyPost!!.star!!.count?.plus(1)
                        } else {
                            list[position].funnyPost!!.star!!.count = list[position].funnyPost!!.star!!.count?.minus(1)
                        }
                        list[position].funnyPost!!.star!!.hasStar = hasStar
                    }
                    loadMoreWrapper!!.notifyItemChanged(position)
                }
            }
        }
    }

    /**
     * Called with the pull-to-refresh layout, which is stored so whichever callback ends the
     * request can finish its refresh animation.
     */
    fun refresh(refreshlayout: RefreshLayout) {
        inrefreshlayout = refreshlayout
        offsetPost = 0
        offsetShare = 0
        canLoadMore = true
        // Resetting the tracked position means exposure events are sent again for items seen after
        // the refresh.
        lastTrackingPosition = 0
        if (!isLoading){
            itemPostPresenter?.getPostList(activity as Activity, offsetPost, offsetShare)
            isLoading = true
        } else {
            // A request is already running, so no second one is sent here; onGetPostSuccess
            // reissues it from offset zero instead.
            refreshPending = true
        }

    }

}
