/*
 * Shows the user's coupons and gift cards as two swipeable tabs under a collapsing header, and can
 * be opened through the deep link declared on the class. initData builds both fragments, the pager
 * and the tab strip, reports tab switches, and moves and scales the header as the app bar
 * collapses, passing the same offset to the gift-card fragment. Each onResume fetches the usable
 * gift-card count to relabel the second tab and starts page tracking, which onPause closes with a
 * view-duration event.
 */
package com.ixdeto.thebeast.view.my.coupon.activity

import android.content.Intent
import android.graphics.Color
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.airbnb.deeplinkdispatch.DeepLink
import com.google.android.material.tabs.TabLayout
import com.gyf.barlibrary.ImmersionBar
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.MyUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.main.adapter.MyFragmentAdapter
import com.ixdeto.thebeast.view.my.coupon.fragment.CouponFragment
import com.ixdeto.thebeast.view.my.coupon.fragment.GiftCardFragment

import kotlinx.android.synthetic.main.activity_my_coupon.*

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Describe: 我的优惠券
 */
@DeepLink("beastapp://coupon")
class MyCouponSlidingActivity : BaseSlidingActivity() {

    //打点
    private var pageStartTime: Long = 0

    private var mCurrentType: Type? = null

    private var mTitleScale: Float = 0.toFloat()
    private var mTestScaleX: Float = 0.toFloat()
    private var mTestScaleY: Float = 0.toFloat()
    private var mHeadImgScale: Float = 0.toFloat()
    private var mSelfHeight: Float = 0.toFloat()

    private var titleCoupon: String = "优惠券"
    /**
     * Starts with a zero count so the tab has a label before the count request returns;
     * onHandleSuccess replaces the tab text with the fetched number.
     */
    private var titleGiftCard = "礼品卡(0)"

    /**
     * Created in initData only after the deep-link login check passes, so they stay null when that
     * check finishes the screen early.
     */
    private var mCouponFragment: CouponFragment? = null
    private var mGiftCardFragment: GiftCardFragment? = null

    override fun initLayout(): Int {
        return R.layout.activity_my_coupon
    }

    override fun initView() {
        mContext = this@MyCouponSlidingActivity
    }

    override fun initHeaderView() {
        toolbar.setNavigationOnClickListener { view ->
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both codes must match; the activity then finishes and starts again with its own launch
        // intent, so a new instance runs initData and reloads everything.
        if (resultCode == Constant.BEAST_RESULT_CODE.UPDATE_CODE_AREA_RESULT && requestCode == Constant.BEAST_REQUEST_CODE.UPDATE_CODE_AREA_REQUEST) {
            // The intent is read before finish so the relaunch carries the same extras, including
            // any deep-link flag.
            val intent = intent
            finish()
            startActivity(intent)
        }
    }

    override fun initData() {
        // Only deep-link launches set this flag. A logged-out user's link is stored for replay
        // after login, the screen closes and the login dialog opens, and the return skips all
        // pager setup.
        if (intent != null && intent.getBooleanExtra("is_deep_link_flag", false)) {
            if (!PreferenceUtils.isLogined(mContext)) {
                FileUtils.deeplink_after_login = "beastapp://coupon"
                finish()
                UIUtils.alertDialogLogin(this@MyCouponSlidingActivity, false)
                return
            }
        }

        mCouponFragment = CouponFragment()
        mGiftCardFragment = GiftCardFragment()
        val viewPager = findViewById<View>(R.id.viewpager_coupon) as ViewPager
        val adapter = MyFragmentAdapter(supportFragmentManager)
        adapter.addFragment(mCouponFragment!!, titleCoupon)
        adapter.addFragment(mGiftCardFragment!!, titleGiftCard)
        viewPager.adapter = adapter
        val tabs = findViewById<View>(R.id.sliding_main_tabs) as TabLayout
        tabs.addTab(tabs.newTab().setText(titleCoupon))
        tabs.addTab(tabs.newTab().setText(titleGiftCard))
        tabs.setTabTextColors(UIUtils.getColor(R.color.textColorPrimary), Color.parseColor("#DD4F14"))
        tabs.setSelectedTabIndicatorColor(Color.parseColor("#DD4F14"))
        val viewpager_coupon = findViewById<View>(R.id.viewpager_coupon) as ViewPager
        // A limit of 2 covers both pages, so neither fragment is torn down when the user switches
        // tabs.
        viewpager_coupon.offscreenPageLimit = 2
        viewpager_coupon.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Sends the zero-based page index as a string under the key "index", for example "1"
            // for the gift-card tab.
            override fun onPageSelected(position: Int) {
                val map = HashMap<String, String>()
                map.put("index", "" + position)
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_coupon_tab), map)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        //让tabLayout和viewPager发生关联
        tabs.setupWithViewPager(viewpager_coupon)

        val screenWidth = UIUtils.getScreenWidth(UIUtils.getContext())
        val screenHeight = UIUtils.getScreenHeight(UIUtils.getContext())
        val sWidth = UIUtils.px2dip(screenWidth)
        val sHeight = UIUtils.px2dip(screenHeight)

        // The offset is 0 when the app bar is fully expanded and grows more negative as it
        // collapses. The gift-card fragment receives every change through setButtonLayout.
        app_bar_layout.addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            val scrollY = verticalOffset
            // Scale shrinks linearly with the offset: -100 gives 0.9 and -300 gives 0.7.
            val scal = 1 + scrollY * 0.001f
            mGiftCardFragment!!.setButtonLayout(scrollY.toFloat())
            val dipY = UIUtils.px2dip(scrollY)
            // Every branch sets translationY to 0.7 times the offset and applies the same scale.
            // Only the last two bands, for offsets from -58 up to 0, also set translationX. Deeper
            // bands keep whatever horizontal shift the last shallow offset left.
            if (scrollY < -170 || dipY < -55) {
                ll_head.translationY = (scrollY * 0.7).toFloat()
                ll_head.scaleX = scal
                ll_head.scaleY = scal
            } else if (scrollY < -120) {
                ll_head.translationY = -scrollY * 0.19f
                ll_head.translationY = (scrollY * 0.7).toFloat()
                ll_head.scaleX = scal
                ll_head.scaleY = scal
            } else if (scrollY < -58) {
                ll_head.translationY = (scrollY * 0.7).toFloat()
                ll_head.scaleX = scal
                ll_head.scaleY = scal
            } else if (scrollY < -3) {
                // For example, an offset of -50 shifts the header right by 24, up by 35, and
                // scales it to 0.95.
                ll_head.translationX = -scrollY * 0.48f
                ll_head.translationY = (scrollY * 0.7).toFloat()
                ll_head.scaleX = scal
                ll_head.scaleY = scal
            } else {
                ll_head.translationX = -scrollY * 0.39f
                ll_head.translationY = (scrollY * 0.7).toFloat()
                ll_head.scaleX = scal
                ll_head.scaleY = scal
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the count is fetched again after returning from another screen.
        getGiftCardUsableCount()

        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_coupon))
        BeastTrackUtils.onTimerResume(mContext)
        ImmersionBar.with(this)
                .transparentStatusBar()  //透明状态栏
                .fitsSystemWindows(false)
                .init()
        // Marks when the page became visible, so onPause can report how long it was on screen.
        pageStartTime = TimeUtils.getTimeMillis()
    }


    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_coupon))

        Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))

        BeastTrackUtils.onTimerPause(mContext)
    }


    /**
     * 获得礼品卡可用张数
     */
    private fun getGiftCardUsableCount() {
        val requestBody = RequestBody.create(
                MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson(""))
        // bindToLifecycle ties the subscription to this activity's lifecycle, so results that
        // arrive after the screen is gone are not delivered.
        NetApi.getGiftCardQuantitiyByType("usable")
                .compose(this.bindToLifecycle())
                .compose(RxSchedulers.composeNoLoading())
                .subscribe(object : BaseObserver<Int>(mContext) {
                    // Only the tab at index 1 is relabeled. For example, data 3 gives "礼品卡(3)".
                    // The tab width helper runs again afterwards because the text has changed.
                    override fun onHandleSuccess(`object`: BaseEntity<Int>) {
                        titleCoupon = "优惠券"
                        titleGiftCard = "礼品卡"
                        val tab = findViewById<TabLayout>(R.id.sliding_main_tabs).getTabAt(1)
                        tab!!.text = "$titleGiftCard(" + `object`.data + ")"
                        MyUtils.setTabWidth(findViewById(R.id.sliding_main_tabs), 30)
                    }

                    override fun onHandleError(msg: String) {
                        ToastUtils.show(msg)
                    }

                    // A failed login check on the request opens the login dialog.
                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(this@MyCouponSlidingActivity)
                    }
                })
    }

    /**
     * Left empty, so this screen does nothing when a cart-size refresh is requested.
     */
    override fun refreshCartSize() {

    }

    enum class Type {

        untapped,
        overdue
    }
}
