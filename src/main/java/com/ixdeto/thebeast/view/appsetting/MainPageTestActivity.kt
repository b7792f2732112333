/*
 * Test screen that drives four indicator views from one looping ViewPager of solid-colour pages
 * and fills a vertical RecyclerView with MainIndexAdapter. The pager's adapter reports a count
 * many times the colour list, so onPageSelected maps each raw position back to a list index before
 * moving every indicator. initListData fills mainModelList from TEST_DATA before the adapter is
 * created with that same list. Item clicks go to BeastDeepLinkHelper, and a failed redirect shows
 * a toast.
 */
package com.ixdeto.thebeast.view.appsetting

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.facebook.drawee.view.SimpleDraweeView
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.model.MainPageDataBean
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper
import com.ixdeto.thebeast.network.deeplink.links.BeastDeepLink
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.view.main.fragments.mainIndex.adapter.MainIndexAdapter
import com.ixdeto.thebeast.view.main.fragments.mainIndex.listener.MainItemClickListener
import kotlinx.android.synthetic.main.activity_indicator_test.*

class MainPageTestActivity : BaseSlidingActivity() {

    // Page colours as hex strings for Color.parseColor, and the list's size is also the page count
    // given to each indicator.
    val colorList = arrayListOf("#000000", "#000FFF", "#FFF000", "#FFFFFF", "#EEEEEE")

    private val mainModelList = ArrayList<MainPageDataBean.ModuleData>()

    companion object {
        const val TEST_DATA = ""
    }

    override fun initHeaderView() {

    }

    override fun initData() {
        
    }

    override fun initView() {
        mContext = this

        // Every indicator gets the same count, so its positions match the real indices that
        // toRealPosition produces.
        viewIndicator1.setIndicatorView("DOT", colorList.size, 0f, 0f)
        viewIndicator2.setIndicatorView("VERTICAL", colorList.size, 0f, 0f)
        viewIndicator3.setIndicatorView("SCROLLBAR", colorList.size, 0f, 0f)
        viewIndicator4.setIndicatorView("NUMBER", colorList.size, 0f, 0f)

        val adapter = TestViewPagerAdapter(colorList)
        viewPageTest.adapter = adapter

        viewPageTest.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Raw positions run past the list size when looping, so with 5 colours position 7
                // maps to 7 % 5 = 2.
                val realPosition = (viewPageTest?.adapter as TestViewPagerAdapter).toRealPosition(position)
                viewIndicator1.setToPosition(realPosition)
                viewIndicator2.setToPosition(realPosition)
                viewIndicator3.setToPosition(realPosition)
                viewIndicator4.setToPosition(realPosition)
            }
        })

        initListData()
        recyclerViewMain.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        val adapterT = MainIndexAdapter(this, recyclerViewMain, mainModelList, object : MainItemClickListener {
            override fun onItemClickListener(deepLink: BeastDeepLink) {
                BeastDeepLinkHelper.directToActivity(mContext, deepLink, object : BeastDeepLinkHelper.DirectActivityCallback {
                    override fun onFailed() {
                        ToastUtils.show("跳转失败")
                    }

                })
            }
        })
        recyclerViewMain.adapter = adapterT
    }

    private fun initListData() {
        // Cleared first so that a repeat call does not duplicate modules.
        mainModelList.clear()
        val mainPageDataBean = GsonUtils.mGson.fromJson(TEST_DATA, MainPageDataBean::class.java)
        // Gson yields null for empty input
        val modules = mainPageDataBean?.modules
        if (null != modules) {
            for (moduleData in modules) {
                mainModelList.add(moduleData)
            }
        }
    }


    override fun initLayout(): Int {
        return R.layout.activity_indicator_test
    }

    override fun refreshCartSize() {
    }

    // Pager adapter that repeats the colour list to give endless swiping, where each page is an
    // inflated banner item whose image view is filled with its colour.
    class TestViewPagerAdapter(colors: ArrayList<String>) : PagerAdapter() {
        private val mDatas = colors
        /**
         * Repeat factor used when looping, so 5 colours give 5 * 300 = 1500 pages.
         */
        private val MULTIPLE_COUNT = 300

        private var canLoop = false

        init {
            // Decided once here, so a single-colour or empty list never loops, and because mDatas
            // is the caller's own list, later size changes do not update this flag.
            this.canLoop = mDatas.size > 1
        }

        fun toRealPosition(position: Int): Int {
            val realCount = getRealCount()
            // The zero guard avoids dividing by zero for an empty list.
            return if (realCount == 0) 0 else position % realCount
        }

        private fun getRealCount(): Int {
            return mDatas.size
        }

        override fun getCount(): Int {
            return if (canLoop) getRealCount() * MULTIPLE_COUNT else getRealCount()
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val realPosition = toRealPosition(position)
            val holder = LocalImageHolder()

            // attachToRoot is false, so the view is added by hand below and returned as the key
            // for isViewFromObject.
            val view = LayoutInflater.from(container.context).inflate(R.layout.layout_banner_item, container, false)
            holder.imgContent = view.findViewById(R.id.img_content)

            holder.imgContent?.setBackgroundColor(Color.parseColor(mDatas[realPosition]))
            container.addView(view)

            return view
        }

        companion object {
            class LocalImageHolder {
                var imgContent: SimpleDraweeView? = null
            }
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // instantiateItem returns the page view itself
            if (obj is View) {
                container.removeView(obj)
            }
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // The identity check pairs with instantiateItem returning the view itself.
            return view === `object`
        }


    }
}
