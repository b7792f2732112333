/*
 * Shows a two-tab screen whose tab strip and non-swipe pager hold an unboxing list and a
 * cover-story list, with a cart shortcut and a count badge in the header. initView loads the tab
 * titles, and initData reads them by index to build the tabs and the pager adapter, so initView
 * must run first. currentIndex is updated by both the page listener and the tab listener. reset,
 * refresh and setUserVisibleHint use it to act on just the visible child, while activity results
 * go to a child chosen by request code.
 */
package com.ixdeto.thebeast.view.main

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.MainTabHostFragmentActivity
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseFragment
import com.ixdeto.thebeast.coustomview.NoScrollViewPager
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.main.adapter.MyFragmentAdapter
import com.ixdeto.thebeast.view.product.ShopCartActivity

class GossipUnboxingFragment : BaseFragment() {
    private lateinit var mContext: Context

    /**
     * Holds INDEX_UNBOXING or INDEX_COVER_STORY. It is written from two listeners, so it stays in
     * step whether the page or the tab changes first.
     */
    private var currentIndex: Int = 0

    /**
     * The children are created with this fragment and kept as fields, so the parent can call
     * initData, userVisibleHint and onActivityResult on them directly.
     */
    private val mUnboxingFragment = UnboxingFragment()
    private val mCoverStoryFragment = CoverStoryFragment()
    private val mTitles = ArrayList<String>()

    override fun initView(view: View) {
        mContext = activity!!
        // initData reads titles at positions 0 and 1, so this array needs at least two entries, or
        // indexing throws.
        val tabTitles = resources.getStringArray(R.array.tab_gossip_unboxing)
        mTitles.clear()
        mTitles.addAll(tabTitles.toList())
    }

    override fun initHeaderView() {

        // Logs the cart event, then opens the cart with a URL made by joining the stored static
        // address and the cart entry path.
        requireView().findViewById<RelativeLayout>(R.id.layout_shopping_car).setOnClickListener{
            BeastTrackUtils.onEvent(context, UIUtils.getString(R.string.event_cart))
            mContext.startActivity(Intent(mContext, ShopCartActivity::class.java).putExtra(Constant.WEBVIEW_URL,
                    PreferenceUtils.getStaticAddress(mContext)+ PreferenceUtils.get_ENTRY_CART(mContext)))
        }
    }

    override fun initData() {
        requireView().findViewById<TabLayout>(R.id.tabsGossipUnboxing).apply {
            // setupWithViewPager below removes these tabs and rebuilds them from the adapter's
            // page titles.
            addTab(newTab().setText(mTitles[INDEX_UNBOXING]))
            addTab(newTab().setText((mTitles[INDEX_COVER_STORY])))

            setTabTextColors(Color.parseColor("#000000"), Color.parseColor("#DD4F14"))

            val myFragmentAdapter = MyFragmentAdapter(childFragmentManager).apply {
                addFragment(mUnboxingFragment, mTitles[INDEX_UNBOXING])
                addFragment(mCoverStoryFragment, mTitles[INDEX_COVER_STORY])
            }
            val mViewPager = requireView().findViewById<NoScrollViewPager>(R.id.viewpagerGossipUnboxing).apply {
                adapter = myFragmentAdapter
                addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {}
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                    override fun onPageSelected(position: Int) {
                        currentIndex = position

                    }
                })
            }
            // After this call, selecting a tab also switches the pager page.
            setupWithViewPager(mViewPager)

            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // A null tab falls back to position 0, which logs the unboxing event.
                    currentIndex = tab?.position ?: 0
                    if (currentIndex == 0) {
                        BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_unboxing_click))
                    } else {
                        BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_cover_story_click))
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {}
                override fun onTabReselected(tab: TabLayout.Tab?) {}
            })

        }

    }

    override fun refreshCartSize() {
        // Reads the shared cart count. A value below 1 hides the badge but keeps its space
        // (INVISIBLE). Otherwise the number is shown, so 3 becomes "3".
        if (FileUtils.mCartSize < 1) {
            requireView().findViewById<TextView>(R.id.tv_cart_size)?.visibility = View.INVISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tv_cart_size)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_cart_size)?.text = FileUtils.mCartSize.toString()
        }
    }

    /**
     * Reloads data only when the unboxing tab is current. On the cover-story tab this does
     * nothing.
     */
    fun reset() {
        if (currentIndex == INDEX_UNBOXING) {
            mUnboxingFragment.initData()
        }
    }

    fun refresh() {
        if (currentIndex == INDEX_UNBOXING) {
            // requireView throws if the unboxing child has no view yet. A refresh already running
            // is left alone.
            if (!mUnboxingFragment.requireView().findViewById<PullToRefreshRecyclerView>(R.id.recyclerViewUnboxing).isRefreshing) {

                mUnboxingFragment.requireView().findViewById<PullToRefreshRecyclerView>(R.id.recyclerViewUnboxing).refreshableView.smoothScrollToPosition(0)
                // Waits 500 ms so the smooth scroll can reach the top before the pull-from-top
                // refresh starts. The safe calls cover a child view that is gone by then.
                Handler().postDelayed({ mUnboxingFragment.view?.findViewById<PullToRefreshRecyclerView>(R.id.recyclerViewUnboxing)?.setRefreshFromTop() }, 500)
            }
        }
    }

    /**
     * Acts only inside MainTabHostFragmentActivity, and only after its gossip/unboxing tab has
     * been clicked. Then it passes the visibility to the current child alone and resumes or pauses
     * the tracking timer to match.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if(activity is MainTabHostFragmentActivity) {
            if((activity as MainTabHostFragmentActivity).hasGossipUnboxingTabClicked) {
                if(isVisibleToUser) {
                    when (currentIndex) {
                        INDEX_UNBOXING -> mUnboxingFragment.userVisibleHint = true
                        INDEX_COVER_STORY -> mCoverStoryFragment.userVisibleHint = true
                    }
                    BeastTrackUtils.onTimerResume(mContext)
                }
                else {
                    when (currentIndex) {
                        INDEX_UNBOXING -> mUnboxingFragment.userVisibleHint = false
                        INDEX_COVER_STORY -> mCoverStoryFragment.userVisibleHint = false
                    }
                    BeastTrackUtils.onTimerPause(mContext)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both cover-story codes go to the cover-story child, and the unboxing video code goes to
        // the unboxing child. Any other code is ignored after the super call.
        when (requestCode) {
            Constant.BEAST_REQUEST_CODE.CONTENT_VIDEO_CLICK_REQUEST,
            Constant.BEAST_REQUEST_CODE.REQUEST_CODE_DISCOVER_DETAIL -> {
                mCoverStoryFragment.onActivityResult(requestCode, resultCode, data)
            }
            Constant.BEAST_REQUEST_CODE.UNBOXING_VIDEO_CLICK_REQUEST -> {
                mUnboxingFragment.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun initLayout(): Int {
        // This layout must contain every view id looked up above, or the lookups throw.
        return R.layout.layout_gossip_unboxing_fragment
    }

    companion object {
        const val INDEX_UNBOXING = 0
        const val INDEX_COVER_STORY = 1
    }
}
