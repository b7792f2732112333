/*
 * Shows a filter section's options as a checkable list and returns the chosen options to the
 * screen that opened it. initData reads the item list, the section title and the already selected
 * items from the launching intent, then marks matching rows as selected. Row clicks toggle an
 * item's isSelected flag and keep mSelectedItemList in step with it. The reset button clears every
 * selection, and confirm sends mSelectedItemList back as the activity result. onResume and onPause
 * bracket page-view tracking and the reported screen time.
 */
package com.ixdeto.thebeast.view.product.filter

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.model.bean.FilterBaseBean
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.product.filter.adapter.CategoryListFilterAdapter

/**
 * 筛选详情（不可排序）
 */
class FilterDetailUnsortableActivity : BaseSlidingActivity(), View.OnClickListener {

    /**
     * Backing list for the rows. The adapter is built over this same list, so flipping isSelected
     * on an element and then calling notifyDataSetChanged is how a row's state reaches the screen.
     */
    private var mFilterItemBeanArrayList = ArrayList<FilterBaseBean>()
    /**
     * Selection that confirm hands back to the caller. It is kept in step with the isSelected
     * flags by the row listener and is emptied together with them on reset.
     */
    private var mSelectedItemList = ArrayList<FilterBaseBean>()
    /**
     * Set on every onResume and read in onPause to compute how long the page stayed visible.
     */
    private var pageStartTime = 0L
    private var mItemListFilterAdapter: CategoryListFilterAdapter<*>? = null
    private var sectionTitle: String? = ""

    override fun refreshCartSize() {}

    override fun initLayout(): Int {
        return R.layout.activity_product_filter_category
    }

    override fun initHeaderView() {
        val headerView = this.findViewById<BeastHeaderView>(R.id.header_view)
        headerView.leftView.setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View) {
                finish()
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
    }

    override fun initData() {
        val intent = getIntent()
        mFilterItemBeanArrayList.clear()
        // A missing extra falls back to an empty list, so the adapter and the loops never receive
        // null.
        mFilterItemBeanArrayList = intent.getParcelableArrayListExtra<FilterBaseBean>(Constant.FILTER_UTILS.ITEM_LIST) ?: ArrayList<FilterBaseBean>()
        sectionTitle = intent.getStringExtra(Constant.FILTER_UTILS.FILTER_TITLE)
        if (!sectionTitle.isNullOrEmpty()) {
            // 设置title
            this.findViewById<BeastHeaderView>(R.id.header_view).setMiddleText(sectionTitle)
            // The reset label includes the section title. When the title is null or empty, the
            // label keeps the text from the layout.
            this.findViewById<TextView>(R.id.tv_reselection).text = "重置$sectionTitle" + "筛选项"
        }
        // 设置重置按钮
        mSelectedItemList.clear()
        // Items the caller had already chosen for this section.
        mSelectedItemList = intent.getParcelableArrayListExtra<FilterBaseBean>(Constant.FILTER_UTILS.SELECTED_MAIN_TO_ITEM_ID_LIST) ?: ArrayList()
        // 默认赋值
        for (i in 0 until mSelectedItemList.size) {
            for (j in 0 until mFilterItemBeanArrayList.size) {
                if (mSelectedItemList[i] == mFilterItemBeanArrayList[j]) {
                    mFilterItemBeanArrayList[j].isSelected = true
                }
            }
        }

        // The reset button is enabled only while something is selected. The row listener and the
        // reset branch apply the same rule.
        if (mSelectedItemList.size > 0) {
            this.findViewById<TextView>(R.id.tv_reselection).isEnabled = true
            this.findViewById<TextView>(R.id.tv_reselection).setTextColor(Color.parseColor("#333333"))
        } else {
            this.findViewById<TextView>(R.id.tv_reselection).isEnabled = false
            this.findViewById<TextView>(R.id.tv_reselection).setTextColor(Color.parseColor("#C9C9C9"))
        }

        // Row clicks and reset both dereference this adapter with !!, so it has to be set before
        // they can fire.
        mItemListFilterAdapter = CategoryListFilterAdapter(mContext, mFilterItemBeanArrayList)
        this.findViewById<ListView>(R.id.listview_category).adapter = mItemListFilterAdapter
    }

    override fun initView() {
        val listView = this.findViewById<ListView>(R.id.listview_category)
        findViewById<TextView>(R.id.tv_select_confirm).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_reselection).setOnClickListener(this)
        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            @SensorsDataInstrumented
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // 切换选中状态
                mFilterItemBeanArrayList[position].isSelected = !mFilterItemBeanArrayList[position].isSelected
                mItemListFilterAdapter!!.notifyDataSetChanged()
                // Adds the item only when the row has just become selected and the list does not
                // already hold it. Every other case removes it, matching by equals, so a
                // deselected row drops out of the result.
                if (!mSelectedItemList.contains(mFilterItemBeanArrayList[position]) && mFilterItemBeanArrayList[position].isSelected) {
                    mSelectedItemList.add(mFilterItemBeanArrayList[position])
                } else {
                    mSelectedItemList.remove(mFilterItemBeanArrayList[position])
                }

                // Recomputes the reset button state after each toggle, so it turns off once the
                // last selection is removed.
                if (mSelectedItemList.size > 0) {
                    findViewById<TextView>(R.id.tv_reselection).isEnabled = true
                    findViewById<TextView>(R.id.tv_reselection).setTextColor(Color.parseColor("#333333"))
                } else {
                    findViewById<TextView>(R.id.tv_reselection).isEnabled = false
                    findViewById<TextView>(R.id.tv_reselection).setTextColor(Color.parseColor("#C9C9C9"))
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position)
            }
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                // Returns the current selection under its own extra key, with a result code that
                // tells the caller the result came from this filter.
                R.id.tv_select_confirm -> {
                    val intent = Intent()
                    intent.putParcelableArrayListExtra(Constant.FILTER_UTILS.SELECTED_ITEM_TO_MAIN_ID_LIST, mSelectedItemList)
                    setResult(Constant.BEAST_RESULT_CODE.FILTER_ITEM_TO_MAIN, intent)
                    this.finish()
                    this.finish()
                }
                // Reset clears all flags and the selection but leaves the activity open. The
                // caller only sees the cleared state if confirm is pressed afterwards.
                R.id.tv_reselection -> {
                    findViewById<TextView>(R.id.tv_reselection).setTextColor(Color.parseColor("#C9C9C9"))
                    for (i in 0 until mFilterItemBeanArrayList.size) {
                        mFilterItemBeanArrayList[i].isSelected = false
                    }
                    mSelectedItemList.clear()
                    findViewById<TextView>(R.id.tv_reselection).isEnabled = false

                    mItemListFilterAdapter!!.notifyDataSetChanged()
                }
            }
        }
        // Tracks every click, including a null view.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onResume() {
        super.onResume()
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_filter_detail_unsortable))
        BeastTrackUtils.onTimerResume(this)
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_filter_detail_unsortable))
        // Reports the time elapsed since pageStartTime was set in onResume.
        Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
        BeastTrackUtils.onTimerPause(this)
    }

}
