/*
 * Shows a user's topics as a paged vertical list and records a browse event for each topic the
 * user scrolls fully into view. Pages come from ItemTopicPresenter by item offset. Its success and
 * failure callbacks append items, move the load-more footer's state and show or hide the empty
 * placeholder. Loads start in initData, in onLoadMore from the scroll listener, and in refresh.
 * The shared flags isLoading and refreshPending keep at most one request running; a refresh that
 * arrives during a load is queued, and the stale response is dropped.
 */
package com.ixdeto.thebeast.view.my.homepage

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseFragment
import com.ixdeto.thebeast.model.bean.SocialTopicsBean
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper
import com.ixdeto.thebeast.presenter.my.homepage.ItemTopicPresenter
import com.ixdeto.thebeast.recyclerview.LinearLayoutEndlessRecyclerOnScrollListener
import com.ixdeto.thebeast.recyclerview.LinearLayoutLoadMoreWrapper
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.social.AllSocialTopicAdapter

class ItemTopicFragment : BaseFragment(), ItemTopicPresenter.ItemTopictCallback {
    private var adapter: AllSocialTopicAdapter? = null
    private var columnCount = 1
    private var list: java.util.ArrayList<SocialTopicsBean.Item> = ArrayList()
    private var itemTopicPresenter: ItemTopicPresenter? = null
    var isLoading = false
    /**
     * Number of items received so far; it is the offset sent with the next page request and is
     * reset to 0 by refresh.
     */
    private var offSet = 0
    /**
     * Cleared when a page returns fewer than 20 items or the first page is empty; set again only
     * by a successful offset-0 response.
     */
    private var canLoadMore = true
    private lateinit var loadMoreWrapper: LinearLayoutLoadMoreWrapper
    private var mLayoutManager: LinearLayoutManager? = null
    var lastPosition: Int = 0
    /**
     * First list position with no browse event yet. Positions below it are not reported again
     * until refresh resets it.
     */
    var lastTrackingPosition: Int = 0
    var inrefreshlayout: RefreshLayout? = null
    /**
     * Set when refresh is called while a load is running; the next callback consumes it through
     * resendPendingRefresh.
     */
    private var refreshPending = false

    companion object {
        const val ARG_COLUMN_COUNT = "column-count"
        @JvmStatic
        fun newInstance(columnCount: Int) =
                ItemTopicFragment().apply {
                    arguments = Bundle().apply {
                        putInt(ARG_COLUMN_COUNT, columnCount)
                    }
                }
    }

    override fun initView(view: View) {

        arguments?.let {
            columnCount = it.getInt(ARG_COLUMN_COUNT)
        }
        itemTopicPresenter = ItemTopicPresenter(this)
        adapter = AllSocialTopicAdapter(context!!, list)

        mLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        loadMoreWrapper = LinearLayoutLoadMoreWrapper(adapter!!)
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = loadMoreWrapper
        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager = mLayoutManager!!
        // The adapter is installed through the wrapper so the footer state set in the callbacks is
        // shown under the items.
        requireView().findViewById<RecyclerView>(R.id.rv_list).addOnScrollListener(object : LinearLayoutEndlessRecyclerOnScrollListener() {

            override fun onLoadMore() {
                if (canLoadMore && !isLoading) {

                    isLoading = true
                    loadMoreWrapper.loadState = loadMoreWrapper.LOADING
                    itemTopicPresenter!!.getTopicList(activity as Activity, offSet)
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                trackItemTopicBrowse(newState)
            }
        })

        /*要跳转的首页*/
        requireView().findViewById<Button>(R.id.btn_to_topics).setOnClickListener {
            // The activity reference is taken before finish and is used to open the discover deep
            // link.
            activity!!.finish()
            BeastDeepLinkHelper.directToActivity(activity as Activity, "beastapp://discover")
        }
    }


    /**
     * 帖子列表页-浏览列表项-计数法
     */
    private fun trackItemTopicBrowse(newState: Int) {
        if (mLayoutManager != null) {
            lastPosition = mLayoutManager!!.findLastCompletelyVisibleItemPosition()
            // Example: lastTrackingPosition 0 and last fully visible position 4 send events for 0
            // through 4, then store 5. A later scroll ending at 3 sends nothing. If no item is
            // fully visible, the position is RecyclerView.NO_POSITION (-1) and the loop is
            // skipped.
            if (lastTrackingPosition <= lastPosition) {
                for (i in lastTrackingPosition..lastPosition) {
                    list?.let {
                        // Skips positions past the data list.
                        if (i < it.size) {
                            BeastTrackUtils.onEvent(context,
                                    UIUtils.getString(R.string.funny_index_list_browse),
                                    hashMapOf("id" to list[i].id.toString(),
                                            "title" to list[i].title)
                            )
                        }
                    }

                }
                lastTrackingPosition = lastPosition + 1
            }
        }
    }

    override fun initData() {
        isLoading = true
        // Needs itemTopicPresenter, which initView creates.
        itemTopicPresenter!!.getTopicList(activity as Activity, offSet)
    }

    override fun onGetTopicFailed(msg: String) {
        // A queued refresh replaces this response. isLoading stays true because the offset-0
        // request is now in flight.
        if (resendPendingRefresh()) return
        isLoading = false
        inrefreshlayout?.finishRefresh()
        var cl_noPost: ConstraintLayout = requireView().findViewById<ConstraintLayout>(R.id.cl_noPost1)
        // The placeholder shows only when nothing has loaded; a failed later page keeps the items
        // already shown.
        if (list.isEmpty()) {
            cl_noPost.visibility = View.VISIBLE
        }
        loadMoreWrapper.loadState = loadMoreWrapper.LOADING_END
        ToastUtils.show(msg)

    }

    override fun onGetTopicSuccess(value: SocialTopicsBean) {
        if (resendPendingRefresh()) return
        isLoading = false
        loadMoreWrapper.loadState = loadMoreWrapper.LOADING_COMPLETE
        inrefreshlayout?.finishRefresh()
        // Offset 0 means a first load or a refresh, so old items are dropped before new ones are
        // added.
        if (offSet == 0) {
            list!!.clear()
            canLoadMore = true
        }

        if (offSet == 0 && (value.items == null || value.items!!.isEmpty())) {
            var cl_noPost = requireView().findViewById<ConstraintLayout>(R.id.cl_noPost1)
            cl_noPost?.let {
                it.visibility = View.VISIBLE

            }
            canLoadMore = false
            adapter!!.notifyDataSetChanged()
            return
        }
        value.items?.let {
            offSet += value.items!!.size
            this.list.addAll(it)
        }
        // A short page marks the end. Example: 20 items move offSet from 0 to 20 and loading
        // continues; 7 more make it 27 and the footer switches to LOADING_END.
        if ((value.items?.size ?: 0) < 20) {
            canLoadMore = false
            loadMoreWrapper.loadState = loadMoreWrapper.LOADING_END
        }
        var cl_noPost = requireView().findViewById<ConstraintLayout>(R.id.cl_noPost1)
        cl_noPost?.let {
            it.visibility = View.GONE

        }

        adapter!!.notifyDataSetChanged()
    }

    /**
     * 下拉刷新
     */
    fun refresh(refreshlayout: RefreshLayout) {
        inrefreshlayout = refreshlayout
        offSet = 0
        // Blocks onLoadMore from fetching later pages while the list is being reloaded.
        canLoadMore = false
        lastTrackingPosition = 0
        // If a load is already in flight, no new request is sent yet. Its response is then
        // discarded and a request at offset 0 is sent in its place.
        if (!isLoading) {
            if (itemTopicPresenter != null) {
                itemTopicPresenter!!.getTopicList(activity as Activity, offSet)

            }
            isLoading = true
        } else {
            refreshPending = true
        }
    }

    private fun resendPendingRefresh(): Boolean {
        if (!refreshPending) return false
        refreshPending = false
        // Offset 0 is used directly; offSet was already reset to 0 by refresh.
        itemTopicPresenter!!.getTopicList(activity as Activity, 0)
        return true
    }

    override fun initHeaderView() {

    }

    override fun initLayout(): Int {
        return R.layout.fragment_item_list
    }

    override fun refreshCartSize() {
    }

}
