/*
 * Shows the user's favorites in a view pager that holds one product page, with a hidden tab strip.
 * The header's right button switches an edit state kept separately for page 0 (isSelector) and for
 * any other page (isSelectorTwo), sets the label to "complete" or "editing", and tells that page's
 * registered listener. When the user swipes to a page, the label is reset from that page's own
 * flag, and a tab event is logged. onResume and onPause bracket page tracking, and the visit time
 * runs from pageStartTime.
 */
package com.ixdeto.thebeast.view.my.favorite

import android.content.Context
import android.view.MenuItem
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.airbnb.deeplinkdispatch.DeepLink
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.main.adapter.MyFragmentAdapter
import com.ixdeto.thebeast.view.my.favorite.fragment.ProductFragment

import kotlinx.android.synthetic.main.activity_my_favorite.*

@DeepLink("beastapp://favourite")
class MyFavoriteSlidingActivity : BaseSlidingActivity() {

    // 商品是否为编辑状态
    var isSelector = false
    // 第二页是否为编辑状态
    var isSelectorTwo = false

    // Index of the visible page, written by onPageSelected. It starts at 0 because the first page
    // is shown without a selection callback, and it decides which flag and listener the header
    // button uses.
    var mPage: Int = 0
    // Set in onResume and read in onPause to measure how long the screen was visible.
    private var pageStartTime: Long = 0

    private var menuItem: MenuItem? = null

    override fun initLayout(): Int {
        return R.layout.activity_my_favorite
    }

    override fun initView() {
        mContext = this
    }

    override fun initHeaderView() {
        val headerView = header_view as BeastHeaderView
        // 设置返回图标
        headerView.setLeftDrawable(R.mipmap.ic_back)
        // 监听左面板
        headerView.img_left_image.setOnClickListener {
            finish()
        }
        // 监听右标题
        headerView.rightView.setOnClickListener {
            // 商品
            if (mPage == 0) {
                // The flag flips before the label and the listener, so both see the new state. If
                // the state was false, the label now reads complete.
                isSelector = !isSelector
                val tvRightTitle = header_view.tv_right_title
                tvRightTitle.text = if (isSelector) UIUtils.getString(R.string.complete) else UIUtils.getString(R.string.editing)
                // The listener is set through setOnItemClickListener. If none is set, only the
                // label changes.
                if (onItemClickListener != null) {
                    onItemClickListener!!.onItemClick(menuItem)
                }
            }else {
                // This branch runs only when a page other than 0 is selected, and it keeps a
                // separate edit state for that page.
                isSelectorTwo = !isSelectorTwo
                val tvRightTitle = header_view.tv_right_title
                tvRightTitle.text = if (isSelectorTwo) UIUtils.getString(R.string.complete) else UIUtils.getString(R.string.editing)
                if (onItemClickTwoListener != null) {
                    onItemClickTwoListener!!.onItemClickTwo(menuItem)
                }
            }
            // 统计
            BeastTrackUtils.onEvent(mContext as Context, UIUtils.getString(R.string.event_favorite_edit))
        }
    }

    override fun initData() {
        val viewpager = viewpager_favorite
        val fragmentAdapter = MyFragmentAdapter(supportFragmentManager)
        // 添加
        val productFragment = ProductFragment()
        // Only one fragment is added, so the adapter has one page.
        fragmentAdapter.addFragment(productFragment, mContext!!.getString(R.string.product))
        viewpager.setAdapter(fragmentAdapter)
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Both pages share one header, so each selection puts back the label that matches the
            // chosen page's stored flag.
            override fun onPageSelected(position: Int) {
                mPage = position

                if (mPage == 0) {
                    val tvRightTitle = header_view.tv_right_title
                    tvRightTitle.text = if (isSelector) UIUtils.getString(R.string.complete) else UIUtils.getString(R.string.editing)
                } else {
                    val tvRightTitle = header_view.tv_right_title
                    tvRightTitle.text = if (isSelectorTwo) UIUtils.getString(R.string.complete) else UIUtils.getString(R.string.editing)
                }

                // 统计
                val map = HashMap<String, String>()
                // The tracked index is the zero-based page position, sent as a string.
                map.put("index", position.toString())
                BeastTrackUtils.onEvent(mContext as Context, UIUtils.getString(R.string.event_favorite_tab), map)
            }
        })
        // One tab is added to match the single page and then hidden, so no tab strip shows for one
        // page.
        sliding_tabs.addTab(sliding_tabs.newTab().setText(mContext!!.getString(R.string.product)))
        sliding_tabs.visibility = View.GONE
    }

    // Empty on purpose: this screen has no cart count to refresh.
    override fun refreshCartSize() {

    }

    override fun onResume() {
        super.onResume()
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_favorite))
        BeastTrackUtils.onTimerResume(mContext as Context)
        // Taken after tracking starts and paired with the duration in onPause.
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_favorite))
        // Sends the time from the last onResume until now as view_time.
        Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
        BeastTrackUtils.onTimerPause(mContext as Context)
    }

    /**
     * 商品编辑点击
     */

    private var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(menuItem: MenuItem?)
    }

    // Keeps a single listener, so each call replaces the one before.
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * 第二页编辑点击
     */

    private var onItemClickTwoListener: OnItemClickTwoListener? = null

    interface OnItemClickTwoListener {
        fun onItemClickTwo(menuItem: MenuItem?)
    }

    // Also keeps a single listener, used only when a page other than 0 is shown.
    fun setOnItemClickTwoListener(onItemClickTwoListener: OnItemClickTwoListener) {
        this.onItemClickTwoListener = onItemClickTwoListener
    }

}
