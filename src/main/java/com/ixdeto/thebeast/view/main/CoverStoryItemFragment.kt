/*
 * Paging state lives in three fields. storyList holds everything loaded, total is the server's
 * count, and isLoading blocks a second request while one is out. loadStories asks the presenter
 * for a page starting at the current list size, and the success callback appends that page. The
 * offset of each request therefore equals the number of stories already shown.
 */
package com.ixdeto.thebeast.view.main

import android.app.Activity
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseFragment
import com.ixdeto.thebeast.model.bean.CoverStoryReviewBean
import com.ixdeto.thebeast.presenter.main.CoverStoryPresenter
import com.ixdeto.thebeast.view.main.adapter.SimpleCoverStoryListAdapter

import java.util.ArrayList

/**
 * One tab of the cover stories: the stories of the tab's shops in two columns, loaded 20 at a
 * time, the next page when the list is scrolled to its end.
 */
class CoverStoryItemFragment : BaseFragment(), CoverStoryPresenter.GetCoverStoryReviewBeanCallBack {

    private var shopIds = ArrayList<String>()
    private var coverStoryPresenter: CoverStoryPresenter? = null
    private val storyList = ArrayList<CoverStoryReviewBean.SimpleCoverStoryBean>()
    private var storyListAdapter: SimpleCoverStoryListAdapter? = null
    private var total: Long = 0
    private var isLoading = false

    override fun initLayout(): Int = R.layout.layout_cover_story_item_fragment

    override fun initHeaderView() {
    }

    override fun refreshCartSize() {
    }

    override fun initView(view: View) {
        // Without arguments the shop list is empty, and the request goes out with no shop ids.
        shopIds = arguments?.getStringArrayList(KEY_SHOP_IDS) ?: ArrayList()
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerViewCoverStory)
        recyclerView.layoutManager = GridLayoutManager(requireActivity(), 2)
        storyListAdapter = SimpleCoverStoryListAdapter(requireActivity(), storyList)
        recyclerView.adapter = storyListAdapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // A page loads only on a downward scroll that has reached the end. With total 45,
                // requests go out at offsets 0, 20 and 40; once 45 are loaded, 45 < 45 fails.
                // total starts at 0, so nothing loads this way before the first answer.
                if (dy > 0 && !recyclerView.canScrollVertically(1) && !isLoading && storyList.size < total) {
                    loadStories(storyList.size)
                }
            }
        })
    }

    override fun initData() {
        coverStoryPresenter = CoverStoryPresenter(activity as Activity)
        coverStoryPresenter?.setGetCoverStoryReviewBeanCallBack(this)
        loadStories(0)
    }

    private fun loadStories(offset: Int) {
        // Set before the request; each callback clears it.
        isLoading = true
        coverStoryPresenter?.getCoverStoryListByShopId(bindToLifecycle(), shopIds, offset.toString(), PAGE_SIZE.toString())
    }

    override fun onGetCoverStoryReviewSuccess(coverStoryReviewBean: CoverStoryReviewBean) {
        isLoading = false
        // Each answer replaces total. A page with null reviews adds nothing but still updates the
        // count.
        total = coverStoryReviewBean.total
        coverStoryReviewBean.reviews?.let { storyList.addAll(it) }
        storyListAdapter?.notifyDataSetChanged()
    }

    override fun onGetCoverStoryReviewFailed(msg: String) {
        // There is no retry. The next scroll that reaches the end asks for the same offset again.
        isLoading = false
    }

    companion object {
        private const val KEY_TITLE = "KEY_TITLE"
        private const val KEY_SHOP_IDS = "KEY_SHOP_IDS"
        private const val PAGE_SIZE = 20

        /**
         * Shop ids and title travel in the arguments Bundle, which is kept when the fragment is
         * re-created.
         */
        fun newInstance(title: String, shopIds: ArrayList<String>): CoverStoryItemFragment {
            val fragment = CoverStoryItemFragment()
            fragment.arguments = Bundle().apply {
                putString(KEY_TITLE, title)
                putStringArrayList(KEY_SHOP_IDS, shopIds)
            }
            return fragment
        }
    }
}
