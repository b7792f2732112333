/*
 * Changes the tab layout of a Material TabLayout by reading its private "slidingTabIndicator"
 * strip through reflection and editing the layout params of each tab view in it. setIndicatorWidth
 * gives every tab an equal share of the width with fixed side margins. setTabCustomViewItemWidth
 * sizes each tab to its custom view's measured width. Both must run after the tabs have been
 * added, because tabs added later keep their default params.
 */
package com.ixdeto.thebeast.utils

import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.google.android.material.tabs.TabLayout

import java.lang.reflect.Field

object BeastTabLayoutUtils {
    fun setIndicatorWidth(tabs: TabLayout, leftDip: Int, rightDip: Int) {

        val tabLayoutClass = tabs.javaClass
        var tablayoutField: Field? = null
        try {
            // getDeclaredField looks only at the exact runtime class of the TabLayout. If the
            // field is not found, the exception is printed and the method returns without changes.
            tablayoutField = tabLayoutClass.getDeclaredField("slidingTabIndicator")

        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (tablayoutField == null)
            return

        tablayoutField!!.isAccessible = true


        var linearLayoutTabs: LinearLayout? = null
        try {
            linearLayoutTabs = tablayoutField!!.get(tabs) as LinearLayout

        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        if (linearLayoutTabs == null)
            return

        // Converts dip to pixels using the system display metrics, not the metrics of the view's
        // own resources.
        val left = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            leftDip.toFloat(), Resources.getSystem().getDisplayMetrics()
        ).toInt()
        val right = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            rightDip.toFloat(), Resources.getSystem().getDisplayMetrics()
        ).toInt()

        for (i in 0 until linearLayoutTabs.getChildCount()) {
            val child = linearLayoutTabs.getChildAt(i)
            child.setPadding(0, 0, 0, 0)
            // A width of 0 with a weight of 1 splits the strip equally among the tabs. The margins
            // below then narrow each tab, and with it the indicator, from both sides.
            val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
            params.leftMargin = left
            params.rightMargin = right
            child.layoutParams = params
            child.invalidate()
        }
    }

    /**创建指示器后，指定tabItem的宽度，而不是跟text恒等
     *
     * */
    fun setTabCustomViewItemWidth(tabLayout: TabLayout) {
        // Each tab gets 22 dp of margin on the left and on the right.
        val paddingDp = 22
        try {
            val mTabStrip = tabLayout.javaClass
                    .getDeclaredField("slidingTabIndicator")
            mTabStrip.isAccessible = true
            val linearLayoutTabs = mTabStrip.get(tabLayout) as LinearLayout

            val padding = UIUtils.dp2px(paddingDp)
            //获取indicator的宽度，最终包括：view内容宽度+内容间隔*2
            for (i in 0 until linearLayoutTabs.getChildCount()) {
                val child = linearLayoutTabs.getChildAt(i)
                // Reads the private "customView" field of each tab view. A tab without a custom
                // view gives null, so the cast fails. The catch below then ends the loop, and the
                // remaining tabs keep their old params.
                val mTextView = child.javaClass.getDeclaredField("customView").apply {
                    isAccessible = true
                }[child] as View
                child.setPadding(0, 0, 0, 0)
                // measure(0, 0) passes UNSPECIFIED specs, so the custom view reports its natural
                // width.
                mTextView.measure(0, 0)

                //获取indicator的宽度，最终包括：view内容宽度+内容间隔*2
                val width = mTextView.measuredWidth
                //设置tab_indicator的左右间隔
                val params = child.layoutParams as LinearLayout.LayoutParams
                // For example, a view measured at 120 px takes 120 px plus 22 dp on each side.
                params.width = width
                params.leftMargin = padding
                params.rightMargin = padding
                child.layoutParams = params

                child.invalidate()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
