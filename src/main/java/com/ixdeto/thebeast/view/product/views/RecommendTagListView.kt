/*
 * Shows a horizontal strip of recommended tags plus a separate "more" area, and forwards taps on
 * either to one OnRecommendClickListener. setData builds a new RecommendTagAdapter over the given
 * list and attaches it to the RecyclerView. setOnRecommendClickListener wires the more area
 * directly and wires item taps through that adapter. Item taps are reported only if setData ran
 * before setOnRecommendClickListener, and the listener must be set again after each later setData.
 */
package com.ixdeto.thebeast.view.product.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.listener.OnItemClickListener
import com.ixdeto.thebeast.model.bean.FilterBaseBean
import com.ixdeto.thebeast.view.product.adapter.RecommendTagAdapter

import java.util.LinkedList

class RecommendTagListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    private var listViewRecommendTag: RecyclerView? = null
    private var layoutRecommendTagMore: LinearLayout? = null
    private var mRecommendTagAdapter: RecommendTagAdapter? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_recommend_tag_listview, this)

        layoutRecommendTagMore = findViewById<View>(R.id.layout_recommend_tag_more) as LinearLayout
        listViewRecommendTag = findViewById<View>(R.id.listview_recommend_tag) as RecyclerView
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        // Horizontal orientation makes the tags scroll sideways in a single row; the manager is
        // set once here, while the adapter arrives later from setData.
        listViewRecommendTag!!.layoutManager = layoutManager
    }

    interface OnRecommendClickListener {
        fun onRecommendItemClick(position: Int)

        fun onMoreRecommendClick()
    }

    fun setOnRecommendClickListener(onRecommendClickListener: OnRecommendClickListener?) {
        layoutRecommendTagMore?.setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(view: View?) {
                onRecommendClickListener?.onMoreRecommendClick()
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        })

        // Does nothing when setData has not run yet, because mRecommendTagAdapter is still null at
        // that point.
        mRecommendTagAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(position: Int) {
                onRecommendClickListener?.onRecommendItemClick(position)
            }
        })
    }

    fun setData(context: Context, recommendTagList: LinkedList<FilterBaseBean>) {
        // Each call replaces the adapter, so an item listener set on the previous adapter no
        // longer receives taps.
        mRecommendTagAdapter = RecommendTagAdapter(context, recommendTagList)
        listViewRecommendTag?.adapter = mRecommendTagAdapter
    }

    //notify dataChanged
    fun notifyDataChanged() {
        // Does nothing before setData, when no adapter exists yet.
        mRecommendTagAdapter?.notifyDataSetChanged()
    }
}
