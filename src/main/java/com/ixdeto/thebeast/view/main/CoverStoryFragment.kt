/*
 * Loads the cover story tab list through a presenter and shows it as a TabLayout linked to a
 * ViewPager, with one CoverStoryItemFragment per tab. initData registers this fragment as the
 * callback and starts the request bound to the lifecycle. On success, the list is copied into
 * mCoverStoryTabList before the tabs are built, because the pager adapter, the tab relinking and
 * the page tracking all read that copy. currentTabPosition follows the selected page, so
 * visibility changes start or end tracking for that tab. A failure shows a toast only while the
 * fragment is visible.
 */
package com.ixdeto.thebeast.view.main

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixdeto.thebeast.MainTabHostFragmentActivity
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseFragment
import com.ixdeto.thebeast.model.bean.CoverStoryTabBean
import com.ixdeto.thebeast.presenter.main.CoverStoryPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.ToastUtils
import java.util.ArrayList

/**
 * 封面物語
 */
class CoverStoryFragment : BaseFragment(), CoverStoryPresenter.GetCoverStoryTabCallback {

    /**
     * initView assigns this from the host activity; getCustomTabView and the tracking calls read
     * it, so they must not run before initView.
     */
    private lateinit var mContext: Context

    private var coverStoryPresenter: CoverStoryPresenter? = null
    /**
     * setUserVisibleHint updates this flag, and error toasts are shown only while it is true.
     */
    private var isFragmentShow = false

    //原始数据，用于下面的兄弟fragment处理
    private var mCoverStoryTabList = ArrayList<CoverStoryTabBean>()
    private var currentTabPosition = 0

    override fun initHeaderView() {

    }

    override fun initLayout(): Int = R.layout.layout_cover_story_fragment

    override fun initView(view: View) {
        mContext = activity!!
    }

    override fun refreshCartSize() {
    }

    override fun initData() {
        // The cast throws if the fragment is not attached to an activity when data loading starts.
        coverStoryPresenter = CoverStoryPresenter(activity as Activity)
        coverStoryPresenter?.run {
            setGetCoverStoryTabCallback(this@CoverStoryFragment)
            getCoverStoryTabList(bindToLifecycle())
        }
    }

    private fun setTabData(coverStoryTabList: ArrayList<CoverStoryTabBean>) {

        val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayoutCoverStory)
        coverStoryTabList.forEach {
            // A null title is shown as an empty tab label.
            val tab = tabLayout.newTab().setCustomView(getCustomTabView(it.title ?: ""))
            tabLayout.addTab(tab)
        }

        tabLayout.setTabTextColors(
            Color.parseColor("#000000"),
            Color.parseColor("#000000")
        )

        val viewPager = requireView().findViewById<ViewPager>(R.id.viewPagerCoverStory)
        // The adapter's count and titles come from mCoverStoryTabList, which is already filled
        // because onGetCoverStoryTabListSuccess copies the data before calling this method.
        viewPager.adapter = SamplePagerAdapter(fragmentManager!!)
        viewPager.currentItem = 0
        // The stored index is reset together with the pager, so tracking starts from the first
        // tab.
        currentTabPosition = 0
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {

            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

            }

            override fun onPageSelected(position: Int) {
                //监听viewpager页面改变
                currentTabPosition = position
            }

        })
        requireView().findViewById<TabLayout>(R.id.tabLayoutCoverStory)
            .setupWithViewPager(requireView().findViewById(R.id.viewPagerCoverStory))
        // Linking rebuilds the tabs from the page titles, so the custom views are set again.
        for (i in 0 until tabLayout.tabCount) {
            // Indexing by tab number is within range because setupWithViewPager creates one tab
            // per adapter page, and the adapter's count is mCoverStoryTabList.size.
            tabLayout.getTabAt(i)?.setCustomView(getCustomTabView(mCoverStoryTabList[i].title ?: ""))
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isFragmentShow = isVisibleToUser
        if (activity is MainTabHostFragmentActivity) {
            // Tracking runs only after the host has set hasGossipUnboxingTabClicked and while the
            // index is inside the list. Before the tabs load the list is empty, so 0 < 0 fails and
            // nothing is tracked.
            if ((activity as MainTabHostFragmentActivity).hasGossipUnboxingTabClicked && currentTabPosition < mCoverStoryTabList.size) {
                if (isVisibleToUser) {
                    // The page name joins "coverStory/" with the whole bean's string form, not
                    // only its title.
                    BeastTrackUtils.onPageStart("coverStory/" + mCoverStoryTabList[currentTabPosition])
                    BeastTrackUtils.onTimerResume(mContext)
                } else {
                    BeastTrackUtils.onPageEnd("coverStory/" + mCoverStoryTabList[currentTabPosition])
                    BeastTrackUtils.onTimerPause(mContext)
                }
            }
        }

    }

    /**
     * The view is inflated with no parent, so layout attributes on the indicator layout's root are
     * not applied.
     */
    private fun getCustomTabView(tabListBeanText: String): View {
        val contentView =
            LayoutInflater.from(mContext).inflate(
                R.layout.layout_tab_cover_story_indicator, null
            )
        val tvTitle = contentView.findViewById<TextView>(R.id.tv_tab_title)
        tvTitle.text = tabListBeanText
        return contentView
    }

    override fun onGetCoverStoryTabListSuccess(coverStoryTabList: ArrayList<CoverStoryTabBean>) {
        // Clearing and then adding copies the entries into this fragment's own list, so later
        // changes to the caller's list do not affect the adapter.
        mCoverStoryTabList.clear()
        mCoverStoryTabList.addAll(coverStoryTabList)
        setTabData(coverStoryTabList)
    }

    override fun onCoverStoryTabListFailed(errMsg: String?) {
        if (isFragmentShow) {
            ToastUtils.show(errMsg)
        }
    }

    /**
     * This is an inner class so it reads the fragment's current mCoverStoryTabList for its count,
     * titles and shop ids.
     */
    private inner class SamplePagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return this.createItemFragment(position)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return mCoverStoryTabList[position].title ?: ""
        }

        override fun getCount(): Int {
            return mCoverStoryTabList.size
        }

        /**
         * Each page gets its tab title and shop ids, and null shop ids are replaced with an empty
         * list.
         */
        private fun createItemFragment(position: Int): CoverStoryItemFragment {
            return CoverStoryItemFragment.newInstance(
                getPageTitle(position).toString(), mCoverStoryTabList[position].shopIds ?: ArrayList<String>()
            )
        }
    }
}
