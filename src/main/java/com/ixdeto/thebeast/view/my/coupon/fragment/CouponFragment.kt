/*
 * Hosts three coupon list pages in a ViewPager with a three-title indicator, plus a button that
 * opens the coupon exchange screen. initData builds the pager, then requests the counts and builds
 * the indicator with plain titles. A successful count response appends the usable count to the
 * first title and rebuilds the indicator so the new text appears. When the started activity
 * returns, the counts are requested again and the first page is refreshed.
 */
package com.ixdeto.thebeast.view.my.coupon.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseFragment
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.CouponCountBean
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.main.adapter.MyFragmentAdapter
import com.ixdeto.thebeast.view.my.coupon.activity.ConvertCouponSlidingActivity

import java.util.TreeMap

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

import okhttp3.MediaType
import okhttp3.RequestBody

class CouponFragment : BaseFragment() {
    /**
     * All three counts stay 0 until a count response with data arrives; this file writes them but
     * never reads them.
     */
    var mUsedCount = 0
    var mOverdueCount = 0
    var mUntappedCount = 0
    /**
     * Kept so onActivityResult can call updatePage. It is set only in initData, so
     * onActivityResult requires initData to have run first.
     */
    private var mUntappedCouponFragment: UntappedCouponFragment? = null

    override fun initLayout(): Int {
        return R.layout.fragment_coupon
    }

    override fun initView(view: View) {
        // Looks up the button through the fragment's root view rather than the parameter. The
        // exchange screen's return is handled in onActivityResult.
        this.view!!.findViewById<TextView>(R.id.convert_coupon).setOnClickListener {
            startActivityForResult(Intent(context, ConvertCouponSlidingActivity::class.java), Constant.BEAST_REQUEST_CODE.UPDATE_CODE_AREA_REQUEST)
            BeastTrackUtils.onEvent(context, UIUtils.getString(R.string.event_coupon_exchange))
        }
    }

    override fun initData() {
        // The same instance goes into the adapter and into the field, so updatePage reaches the
        // page actually shown.
        mUntappedCouponFragment = UntappedCouponFragment()

        val viewPage = view!!.findViewById<ViewPager>(R.id.viewpager_coupon)

        val adapter = MyFragmentAdapter(childFragmentManager)
        // The order of addFragment calls fixes page indices 0, 1 and 2, which the index checks in
        // getTitleView and the count of 3 must match.
        adapter.addFragment(mUntappedCouponFragment!!, titleUntapped)
        adapter.addFragment(OverdueCouponFragment(), titleOverdue)
        adapter.addFragment(UsedCouponFragment(), titleUsed)

        viewPage.adapter = adapter

        val mInflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val llCategory2 = mInflater.inflate(R.layout.custom_coupon_tab, null, false)

        // The count request is asynchronous, so the indicator built next first shows the plain
        // titles; the response rebuilds it later.
        getDataCouponCount()
        initMagicIndicator3()
        // Reports the current page's type, with empty name and id, to the analytics helper.
        Sensor.upPData(mapOf(
                "current_page_type" to "优惠卡券-优惠券",
                "current_page_name" to "",
                "current_page_id" to ""))
    }

    /**
     * These titles are mutable so the count response can replace them; getTitleView reads them
     * each time the navigator is built.
     */
    var titleUntapped = "未使用"
    var titleOverdue = "已过期"
    var titleUsed = "已使用"

    enum class Type {
        untapped,
        overdue,
        used
    }


    @SuppressLint("InflateParams")
    private fun getCustomView(mainTab: TabLayout.Tab): View {
        val layoutInflater = LayoutInflater.from(context)!!
        val tabTabLayout = layoutInflater.inflate(R.layout.layout_tab_indicator, null)
        val tabTitle = tabTabLayout.findViewById<TextView>(R.id.tv_tab_title)
        tabTitle.text = "onTabSelected"
        return tabTabLayout
    }


    /**
     * 查询卡券数量
     */
    private fun getDataCouponCount() {
        // A TreeMap serialises keys in sorted order; the body here holds only type = "all".
        val treeMap = TreeMap<String, String>()
        treeMap["type"] = "all"
        val body = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson(treeMap))

        // bindToLifecycle ties the subscription to the fragment's lifecycle; the response is
        // handled in the observer below.
        NetApi.getCouponCounts(body)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.composeNoLoading())
                .subscribe(object : BaseObserver<CouponCountBean>(context!!) {
                    override fun onHandleSuccess(baseModel: BaseEntity<CouponCountBean>) {
                        val couponCountBean = baseModel.data
                        // When data is null, the titles and counts keep their previous values.
                        if (couponCountBean != null) {
                            // For example, a usableCount of 3 adds "(3)" to the first title, while
                            // the other two titles are reset without counts.
                            titleUntapped = "未使用" + "(" + couponCountBean.usableCount + ")"
                            titleOverdue = "已过期"
                            titleUsed = "已使用"
                            mUntappedCount = couponCountBean.usableCount
                            mOverdueCount = couponCountBean.expiredCount
                            mUsedCount = couponCountBean.usedCount
                            // A new navigator is needed because the titles are copied into the
                            // title views only when they are created.
                            initMagicIndicator3()
                        }

                    }

                    // Errors are ignored, so the tabs keep the titles they already show.
                    override fun onHandleError(msg: String) {

                    }

                    override fun onHandleAuthentication() {
                        // An authentication failure shows the login prompt in the host activity.
                        UIUtils.alertDialogLogin(activity)
                    }
                })
    }

    /**
     * 页面返回后刷新卡券数量和未使用卡券
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This runs for every request code and result code, including a cancelled return, so the
        // counts and the first page are always refreshed.
        getDataCouponCount()
        mUntappedCouponFragment!!.updatePage()
    }

    private fun initMagicIndicator3() {
        // Each call creates a fresh CommonNavigator that replaces the previous one; the fragment's
        // view must already exist.
        val magicIndicator = view?.findViewById<View>(R.id.magic_indicator3) as MagicIndicator
        magicIndicator.setBackgroundResource(R.drawable.bg_circle_cornor_rect_bigger)
        val commonNavigator = CommonNavigator(context)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val clipPagerTitleView = ClipPagerTitleView(context)
                // Index 0 is the unused page, 1 expired and 2 used, matching the adapter order set
                // in initData.
                if (index == 0) {
                    clipPagerTitleView.text = titleUntapped
                } else if (index == 1) {
                    clipPagerTitleView.text = titleOverdue
                } else if (index == 2) {
                    clipPagerTitleView.text = titleUsed
                }
                clipPagerTitleView.setTextColor(Color.parseColor("#000000"))
                clipPagerTitleView.clipColor = Color.parseColor("#000000")
                clipPagerTitleView.textSize = UIUtils.sp2px(12f)
                // Each listener keeps its own index, so tapping a title moves the pager to that
                // page.
                clipPagerTitleView.setOnClickListener{
                    val viewPager = view!!.findViewById<ViewPager>(R.id.viewpager_coupon)
                    viewPager.currentItem = index
                }
                return clipPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                val navigatorHeight = context.resources.getDimension(R.dimen.common_navigator_height)
                val borderWidth = UIUtil.dip2px(context, 1.0).toFloat()
                // This is the navigator height minus a 1dp border at top and bottom, used only for
                // the corner radius; for example, 30px minus 2 × 3px gives 24px, so the radius is
                // 2.4px.
                val lineHeight = navigatorHeight - 2 * borderWidth
                // The indicator's drawn height comes from a separate dimension, not from the
                // lineHeight computed above.
                indicator.lineHeight = context.resources.getDimension(R.dimen.common_text_height)
                indicator.roundRadius = lineHeight / 10
                // Shifts the line up by one border width so it sits inside the bottom border.
                indicator.yOffset = borderWidth
                indicator.setColors(Color.parseColor("#ffffff"))
                return indicator
            }

            override fun getCount(): Int {
                // This stays at 3 to match the three pages added in initData; any other index
                // would get a title view with no text.
                return 3
            }
        }
        magicIndicator.navigator = commonNavigator
        // Forwards the pager's scroll and selection events to the indicator, so swiping moves the
        // highlight.
        ViewPagerHelper.bind(magicIndicator, view!!.findViewById<ViewPager>(R.id.viewpager_coupon))
    }

    override fun refreshCartSize() {

    }

    override fun initHeaderView() {

    }


}
