/*
 * Shows a page indicator in one of two forms, chosen by a type string: a position-over-total text
 * pair, or a horizontal list in which one entry is selected. setIndicatorView must run first. It
 * stores the type, sets which form is visible, and rebuilds the shared list and its adapter.
 * setToPosition then reads the stored type to update the position text or move the selection.
 * Until setIndicatorView is called, currentType is null and setToPosition changes nothing.
 */
package com.ixdeto.thebeast.view.main.fragments.mainIndex.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.view.main.fragments.mainIndex.adapter.MainPageIndicatorAdapter
import com.ixdeto.thebeast.view.main.fragments.mainIndex.model.IndicatorItemSelectedBean

import java.util.ArrayList

import kotlin.jvm.JvmOverloads

class MainPageCustomIndicatorView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {

    private lateinit var recyclerViewIndicator : RecyclerView
    private lateinit var layoutNumIndicator : ConstraintLayout
    private lateinit var tvIndicatorPosition : TextView
    private lateinit var tvIndicatorMiddle : TextView
    private lateinit var tvIndicatorTotalNum : TextView
    var mainPageIndicatorAdapter: MainPageIndicatorAdapter? = null
    /**
     * The adapter built in setIndicatorView receives this same object, so flag changes made here
     * are what its refresh shows.
     */
    var list = ArrayList<IndicatorItemSelectedBean>()
    /**
     * Stays null until setIndicatorView runs; a null or unrecognised value makes setToPosition do
     * nothing.
     */
    var currentType: String? = null

    init {
        // Inflating with this view as root attaches the layout inside it, so each lateinit field
        // below is set before any method can read it.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_main_page_custom_indicator_view, this)
        recyclerViewIndicator = view.findViewById(R.id.recyclerViewIndicator)
        layoutNumIndicator = view.findViewById(R.id.layoutNumIndicator)
        tvIndicatorPosition = view.findViewById(R.id.tvIndicatorPosition)
        tvIndicatorMiddle = view.findViewById(R.id.tvIndicatorMiddle)
        tvIndicatorTotalNum = view.findViewById(R.id.tvIndicatorTotalNum)
    }

    private fun showRecyclerViewIndicator(){
        layoutNumIndicator.visibility = View.GONE
        recyclerViewIndicator.visibility = View.VISIBLE
    }
    private fun showNumIndicator(){
        layoutNumIndicator.visibility = View.VISIBLE
        recyclerViewIndicator.visibility = View.GONE
    }

    private fun hideAll(){
        layoutNumIndicator.visibility = View.GONE
        recyclerViewIndicator.visibility = View.GONE
    }

    /**
     * Stores the type, then picks a form. "NUMBER" shows 1 over count. The four list types build
     * count entries and select the first. "NONE" or any other string hides both forms. For
     * example, "DOT" with count 3 gives [true, false, false].
     */
    fun setIndicatorView(type: String, count: Int, leftPadding: Float, rightPadding: Float){
        currentType = type
        when(type){
            "NONE" -> {
                hideAll()
            }
            "NUMBER" -> {
                showNumIndicator()
                // Starts at 1 because setToPosition shows position + 1, so page 0 reads as 1.
                tvIndicatorPosition.text = 1.toString()
                tvIndicatorTotalNum.text = count.toString()
            }
            "ALIGN", "DOT", "SCROLLBAR", "VERTICAL" -> {
                showRecyclerViewIndicator()
                // The same list object is reused, and a count of 0 or less leaves it empty with
                // nothing selected.
                list.clear()
                for (i in 0 until count) {
                    list.add(IndicatorItemSelectedBean().apply { selected = false })
                }
                if (list.size > 0) list[0].selected = true
                // Every call creates a new adapter with the type and paddings, replacing any
                // earlier one.
                mainPageIndicatorAdapter = MainPageIndicatorAdapter(type, list, leftPadding, rightPadding)
                // Entries are laid out in a single left-to-right row.
                recyclerViewIndicator.layoutManager = LinearLayoutManager(recyclerViewIndicator.context, RecyclerView.HORIZONTAL, false)
                recyclerViewIndicator.adapter = mainPageIndicatorAdapter
            }
            else -> {
                hideAll()
            }
        }
    }


    /**
     * Takes a zero-based position and applies it according to the type stored by setIndicatorView.
     */
    fun setToPosition(position: Int) {
        println("setToPosition=====$position")
        when(currentType){
            "NONE" -> {}
            "NUMBER" -> {
                // Converts to one-based, so position 2 shows 3.
                tvIndicatorPosition.text = (position + 1).toString()
            }
            "ALIGN", "DOT", "SCROLLBAR", "VERTICAL" -> {
                // An out-of-range position returns early and keeps the current selection; for
                // example, position 3 with 3 entries.
                if(position < 0 || position >= list.size) return
                // Clearing every flag first leaves only the new entry selected.
                list.forEach {
                    it.selected = false
                }
                list[position].selected = true
                // A full refresh covers both changed entries, the old and the new selection; if no
                // adapter was ever built, nothing is refreshed.
                mainPageIndicatorAdapter?.notifyDataSetChanged()
            }
            else -> {}
        }
    }
}
