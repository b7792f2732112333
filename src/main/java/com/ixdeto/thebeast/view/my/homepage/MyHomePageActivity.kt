/*
 * Shows the signed-in user's personal home page: a collapsing header with the stored avatar and
 * account name, above a three-tab pager of topic, post and liked-item fragments. setTabFragment
 * links the tabs to the pager, sends analytics events when a page is selected, and stores the
 * selected page in currentIndex. An AppBarLayout offset listener switches the header from a
 * see-through look with white tab text to an opaque look with dark tab text once the scroll passes
 * a threshold based on the top image height. A pull to refresh goes to the fragment of the
 * selected tab, and a result code of 101 restarts the activity on the same tab. onResume blurs two
 * background views once and starts the page timer that onPause reports.
 */
package com.ixdeto.thebeast.view.my.homepage

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.view.View

import androidx.core.widget.NestedScrollView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.gyf.barlibrary.ImmersionBar
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView
import com.ixdeto.thebeast.MainApplication
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.main.adapter.MyFragmentAdapter
import com.ixdeto.thebeast.view.my.accountsetting.AccountSettingSlidingActivity

import jp.wasabeef.blurry.Blurry
import jp.wasabeef.glide.transformations.BlurTransformation

import kotlinx.android.synthetic.main.activity_my_home.*

class MyHomePageActivity : BaseSlidingActivity() {
    // The three fragments are created once and kept in fields, so the refresh listener and
    // onActivityResult reach the same instances that were added to the adapter.
    private var mItemTopicFragment = ItemTopicFragment()
    private var mItemPostFragment = ItemPostFragment()
    private var mItemGivenStarFragment = ItemGivenStarFragment()
    // setIndex is the tab to open on, read from the "currentIndex" extra; currentIndex follows the
    // page selected last and is passed back in when the activity restarts itself.
    private var setIndex: Int = 0
    private var currentIndex: Int = 0
    // Caches which tab colour set is applied, so setTabTextColors runs only when the scroll
    // crosses the threshold and not on every offset callback.
    private var tabTextColorIsWhite: Boolean = true
    // Toolbar height of 45dp plus the status bar, set in initView and used to compute the
    // dark-header threshold.
    private var headerViewHeight: Int = 0
    private var topImageHeight: Int = 0

    private var pageStartTime: Long = 0
    // Ensures the Blurry pass runs only on the first onResume; capturing an already blurred view
    // would blur it again.
    private var topBackgroundBlurred: Boolean = false

    override fun initLayout(): Int {
        return R.layout.activity_my_home
    }

    override fun initHeaderView() {
        header_view.setMaterialDesignLayout(ImmersionBar.getStatusBarHeight(this))
        // The header bar starts fully transparent, and the offset listener raises its alpha as the
        // app bar collapses.
        header_view.relativeLayout_header.background.alpha = 0
        header_view.setMiddleText("")
        // A tap on the header scrolls any matching lists to the top, then expands the app bar
        // after 200 ms; the ?. calls skip views that findViewById does not find.
        header_view.setOnClickListener {
            findViewById<NestedScrollView>(R.id.scrollViewProductIntroduction)?.scrollTo(0, 0)
            findViewById<PullToRefreshRecyclerView>(R.id.recyclerViewProductCommentList)?.refreshableView?.scrollToPosition(0)
            Handler().postDelayed({
                appBarLayoutProductHeader.setExpanded(true, true)
            }, 200)
        }
        header_view.setLeftDrawable(R.mipmap.ic_back_white)
        header_view.img_left_image.setOnClickListener {
            finish()
        }
    }

    override fun refreshCartSize() {
    }

    override fun initView() {
        headerViewHeight = UIUtils.dp2px(45) + ImmersionBar.getStatusBarHeight(mContext!!)
        setIndex = intent.getIntExtra("currentIndex", 0)
        setTabFragment()
    }

    private fun setTabFragment() {
        social_tabs.addTab(social_tabs.newTab().setText("参与的话题"))
        social_tabs.addTab(social_tabs.newTab().setText("发布的帖子"))
        social_tabs.addTab(social_tabs.newTab().setText("赞过"))

        social_tabs.setTabTextColors(Color.parseColor("#8EFFFFFF"), Color.parseColor("#FFFFFF"))
        social_tabs.setBackgroundColor(Color.TRANSPARENT)
        // The alpha byte is 00, so the selected-tab indicator is invisible.
        social_tabs.setSelectedTabIndicatorColor(Color.parseColor("#00FFFFFF"))
        val adapter = MyFragmentAdapter(supportFragmentManager)

        adapter.addFragment(mItemTopicFragment, "参与的话题")
        adapter.addFragment(mItemPostFragment, "发布的帖子")
        adapter.addFragment(mItemGivenStarFragment, "赞过")
        viewpager_HomePage.adapter = adapter

        viewpager_HomePage.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            // Only positions 0 to 2 send events, with indexes "1" to "3"; any other position only
            // updates currentIndex.
            override fun onPageSelected(position: Int) {
                currentIndex = position
                var map = HashMap<String, String>()
                when (position) {
                    0 -> {
                        map.put("title", "参与的话题页曝光")
                        map.put("index", "1")
                        BeastTrackUtils.onEvent(mContext!!, "my-homepage-topic-browse", map)
                        Sensor.t("PersonalHomepage", mapOf("refer_page_type" to MainApplication.refer_page_type, "refer_page_name" to MainApplication.refer_page_name, "refer_page_id" to MainApplication.refer_page_id, "personal_homepage_type" to "参与的话题"))
                    }
                    1 -> {
                        map.put("title", "发布的帖子页曝光")
                        map.put("index", "2")
                        BeastTrackUtils.onEvent(mContext!!, "my-homepage-post-page-browse", map)
                        Sensor.t("PersonalHomepage", mapOf("refer_page_type" to MainApplication.refer_page_type, "refer_page_name" to MainApplication.refer_page_name, "refer_page_id" to MainApplication.refer_page_id, "personal_homepage_type" to "发布的帖子"))
                    }
                    2 -> {
                        map.put("title", "赞过页曝光")
                        map.put("index", "3")
                        BeastTrackUtils.onEvent(mContext!!, "my-homepage-star-page-browse", map)
                        Sensor.t("PersonalHomepage", mapOf("refer_page_type" to MainApplication.refer_page_type, "refer_page_name" to MainApplication.refer_page_name, "refer_page_id" to MainApplication.refer_page_id, "personal_homepage_type" to "赞过"))
                    }
                }
            }
        })

        // setupWithViewPager rebuilds the tab list from the adapter's page titles and replaces the
        // three tabs added above, so the first tab is selected only after it runs.
        social_tabs.setupWithViewPager(viewpager_HomePage)
        // If setIndex is outside 0 to 2, getTabAt returns null and the default tab stays selected.
        social_tabs.getTabAt(setIndex)?.select()
    }

    override fun initData() {
        Sensor.upPData(mapOf("current_page_type" to "个人主页", "current_page_name" to "", "current_page_id" to ""))
        Glide.with(mContext!!).load(PreferenceUtils.getAvatarUrl(mContext!!)).placeholder(R.mipmap.img_the_beast_default_100_104).into(rouned_avatar)
        tv_account_name.text = (PreferenceUtils.getAccountName(mContext!!))

        //编辑资料
        tv_editProfile.setOnClickListener {
            val intent = Intent(mContext!!, AccountSettingSlidingActivity::class.java)
            // Request code 13 is not checked in onActivityResult; the restart there depends only
            // on result code 101.
            startActivityForResult(intent, 13)
            var map = HashMap<String, String>()
            map.put("title", "编辑资料")
            map.put("index", "0")
            BeastTrackUtils.onEvent(mContext!!, "my-homepage-edit", map)
        }

        appBarLayoutProductHeader.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                val offsetAbs = Math.abs(verticalOffset)
                // Recomputed on every callback. For example, with a 1000px image at density 3:
                // 1000 - 315 = 685, the header is 135 + 75 = 210, and startDark = 685 - 210 - 336
                // = 139.
                topImageHeight = myHomeTopImage.getHeight() - UIUtils.dip2px(105.0)
                val startDark = topImageHeight - headerViewHeight - UIUtils.dip2px(112.0)
                // offsetAbs is never negative, so if startDark is 0 or less this branch is
                // skipped, which also prevents the division by zero below.
                if (offsetAbs < startDark) {
                    ImmersionBar.with(this@MyHomePageActivity)
                            .transparentStatusBar()
                            .init()
                    // Integer division runs before the 0.6 factor. At offset 70 with startDark
                    // 139, 17850 / 139 = 128, and 128 × 0.6 = 76.8, which becomes 76. The alpha
                    // therefore stays below about 153 until the else branch sets 255.
                    header_view.relativeLayout_header.background.alpha = (offsetAbs * 255 / startDark * 0.6).toInt()
                    header_view.setMiddleRoundImage("")
                    topBackground.visibility = View.GONE
                    topBackground1.visibility = View.VISIBLE
                    topBackground2.visibility = View.VISIBLE
                    topBackground3.visibility = View.VISIBLE
                    if (tabTextColorIsWhite.not()) {
                        tabTextColorIsWhite = true
                        social_tabs.setTabTextColors(Color.parseColor("#8EFFFFFF"), Color.parseColor("#FFFFFFFF"))
                    }
                    header_view.setLeftDrawable(R.mipmap.ic_back_white)
                    appbarbottomcover.setBackgroundColor(UIUtils.getColor(R.color.transparent))
                } else {
                    ImmersionBar.with(this@MyHomePageActivity)
                            .transparentStatusBar()
                            .init()
                    header_view.relativeLayout_header.background.alpha = 255
                    // In the collapsed state the avatar appears in the middle of the header.
                    header_view.setMiddleRoundImage(PreferenceUtils.getAvatarUrl(mContext!!))
                    topBackground.visibility = View.VISIBLE
                    topBackground1.visibility = View.GONE
                    topBackground2.visibility = View.GONE
                    topBackground3.visibility = View.GONE
                    if (tabTextColorIsWhite) {
                        tabTextColorIsWhite = false
                        social_tabs.setTabTextColors(Color.parseColor("#000000"), Color.parseColor("#DD4F14"))
                    }
                    header_view.setLeftDrawable(R.mipmap.ic_back)
                    appbarbottomcover.setBackgroundColor(Color.parseColor("#F3F3F5"))
                }
            }
        })

        // Loads a blurred copy of the same avatar URL into the top image behind the header
        // content.
        Glide.with(mContext!!).load(PreferenceUtils.getAvatarUrl(mContext!!)).bitmapTransform(BlurTransformation(this@MyHomePageActivity, 9, 7)).into(myHomeTopImage)
        smartRefresh.setOnRefreshListener {
            // finishRefresh(2000) ends the spinner after 2000 ms, whether or not the fragment's
            // refresh has finished; the refresh layout is passed to the fragment as well.
            it.finishRefresh(2000)

            val refreshType = social_tabs.selectedTabPosition
            when (refreshType) {
                0 -> {
                    mItemTopicFragment.refresh(it)
                }
                1 -> {
                    mItemPostFragment.refresh(it)
                }
                2 -> {
                    mItemGivenStarFragment.refresh(it)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A restart with the current tab index reloads the avatar and name that initData read from
        // preferences, instead of updating the views in place.
        if (resultCode == 101)//编辑成功传回，刷新用户信息
        {
            val intent = Intent(mContext!!, MyHomePageActivity::class.java).putExtra("currentIndex", currentIndex)
            startActivity(intent)
            finish()
        }
        // This forwards the result only to the post and liked fragments; the topic fragment does
        // not receive it.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            mItemPostFragment.onActivityResult(requestCode, resultCode, data)
            mItemGivenStarFragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()
        if (!topBackgroundBlurred) {
            topBackgroundBlurred = true
            // Blurry captures each view's current content and draws the blurred result back into
            // the same view, with a light white tint on the first view and a dark tint on the
            // second.
            Blurry.with(mContext!!)
                    .radius(9)
                    .sampling(9)
                    .color(Color.argb(30, 255, 255, 255))
                    .async()
                    .capture(topBackground1)
                    .into(topBackground1)
            Blurry.with(mContext!!)
                    .radius(9)
                    .sampling(9)
                    .color(Color.argb(25, 0, 0, 0))
                    .async()
                    .capture(topBackground2)
                    .into(topBackground2)
        }
        BeastTrackUtils.onPageStart("funny-personalPage")
        // Reset on each resume, so onPause reports only the latest visible span.
        pageStartTime=TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd("funny-personalPage")
        Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
    }

}
