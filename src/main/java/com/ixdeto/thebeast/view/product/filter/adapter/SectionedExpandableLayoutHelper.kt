/*
 * Turns a map of filter sections to their items into one flat list that a grid adapter displays,
 * and rebuilds it whenever a section opens or closes. The constructor puts a GridLayoutManager and
 * the adapter on the RecyclerView, and the adapter shares this helper's list and map. Callers fill
 * the map with addSection, then call notifyDataSetChanged to rebuild the list and refresh the
 * grid. onSectionStateChanged does the same after setting a section's expanded flag.
 */
package com.ixdeto.thebeast.view.product.filter.adapter

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.model.bean.FilterBaseBean
import com.ixdeto.thebeast.model.bean.FilterMainSection
import com.ixdeto.thebeast.model.bean.FilterMoreBean
import com.ixdeto.thebeast.view.product.filter.listerner.FilterMainItemClickListener
import com.ixdeto.thebeast.view.product.filter.listerner.FilterMainSectionStateChangeListener

import java.util.LinkedList

/**
 * Flattens the section map into the adapter's data list:
 * an expanded section shows up to 27 items plus a "more" entry, a collapsed one up to 9 items.
 */
class SectionedExpandableLayoutHelper(context: Context, private val mRecyclerView: RecyclerView, itemClickListener: FilterMainItemClickListener, gridSpanCount: Int) : FilterMainSectionStateChangeListener {
    private val mDataArrayList = LinkedList<FilterBaseBean>()
    /**
     * The adapter holds this exact map instance, so refill it with addSection and clearMap instead
     * of assigning a new map.
     */
    var mSectionDataMap = LinkedHashMap<FilterMainSection, LinkedList<FilterBaseBean>>()
    private var mSectionedExpandableGridAdapter: SectionedExpandableGridAdapter? = null

    init {
        val gridLayoutManager = GridLayoutManager(context, gridSpanCount)
        mRecyclerView.layoutManager = gridLayoutManager
        mSectionedExpandableGridAdapter = SectionedExpandableGridAdapter(this, context, mDataArrayList, mSectionDataMap, gridLayoutManager, itemClickListener, this)
        mRecyclerView.adapter = mSectionedExpandableGridAdapter
    }

    fun notifyDataSetChanged() {
        generateDataList()
        // RecyclerView throws if it is notified while computing a layout, so the refresh is
        // skipped then, though the list is still rebuilt.
        if (!mRecyclerView.isComputingLayout) {
            mSectionedExpandableGridAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Sections are walked in insertion order. Each header is added unless the section is
     * independent, and items already in the list are skipped.
     */
    private fun generateDataList() {
        mDataArrayList.clear()
        for ((section, beans) in mSectionDataMap) {
            val sectionStart = mDataArrayList.size
            if (!mDataArrayList.contains(section)) {
                if (!section.independent) {
                    mDataArrayList.add(section)
                }
            }
            if (section.isExpanded) {
                val lessSize = if (beans.size > 27) 27 else beans.size
                for (j in 0 until lessSize) {
                    if (!mDataArrayList.contains(beans[j])) {
                        mDataArrayList.add(beans[j])
                    }
                }
                if (beans.size > 27) {
                    for (k in 27 until beans.size) {
                        if (beans[k].isSelected) {//如果一个基本属性有选中元素,则需要把这个元素让出一个位置出来;
                            //先找到需要移走位置上原有的(未选中的)元素
                            val posOfAttrFound = if (section.independent) sectionStart - 1 else mDataArrayList.indexOf(section)
                            var posForRemoveElement = -1
                            // Keeps the last unselected entry among the 27 after the header. For
                            // example, with 30 items and item 28 selected, item 26 is dropped and
                            // item 28 goes first.
                            for (m in posOfAttrFound + 1 until posOfAttrFound + 28) {
                                if (!mDataArrayList[m].isSelected) {
                                    posForRemoveElement = m
                                }
                            }
                            if (posForRemoveElement != -1)
                                mDataArrayList.removeAt(posForRemoveElement)
                            mDataArrayList.add(posOfAttrFound + 1, beans[k])
                        }
                    }
                    mDataArrayList.add(FilterMoreBean(section.name!!))
                }
            } else {
                val shouldDataSize = if (beans.size < 9) beans.size else 9
                for (i in 0 until shouldDataSize) {
                    if (!mDataArrayList.contains(beans[i])) {
                        mDataArrayList.add(beans[i])
                    }
                }
                if (beans.size > 27){
                    //if there is any item from 27~end is selected,bring it up to the position between section and filter 0~8;
                    var i = 0
                    var j = 27
                    // Only items from index 27 on are checked, so a selected item at index 9 to 26
                    // stays hidden while the section is collapsed.
                    while (j < beans.size) {
                        if (beans[j].isSelected){
                            val posOfAttrFound = if (section.independent) sectionStart - 1 else mDataArrayList.indexOf(section)
                            mDataArrayList.add(posOfAttrFound + 1,beans[j])
                            i++;
                        }
                        j++;
                    }
                    // Trims as many entries off the end as were promoted, so the section keeps 9
                    // items. For example, 40 items with 30 and 35 selected gives 35, 30, then
                    // items 0 to 6.
                    while (i > 0){
                        mDataArrayList.removeLast()
                        i--
                    }
                }
            }
        }
    }

    fun addSection(section: FilterMainSection, items: LinkedList<FilterBaseBean>) {
        mSectionDataMap[section] = items
    }

    /**
     * Returns a new empty list for an unknown section without storing it, so items added to that
     * list are lost.
     */
    fun getBySection(section: FilterMainSection): LinkedList<FilterBaseBean> {
        return if (mSectionDataMap[section] != null) {
            mSectionDataMap[section]!!
        } else LinkedList()
    }

    fun clearMap() {
        mSectionDataMap.clear()
    }

    override fun onSectionStateChanged(section: FilterMainSection, isOpen: Boolean) {
        // The flag must be set before rebuilding because generateDataList reads it.
        section.isExpanded = isOpen;
        notifyDataSetChanged();
    }
}
