/*
 * Shows a separate empty-state view instead of this list whenever the attached adapter has no
 * items. Both setEmptyView and an adapter data observer call checkIfEmpty, which switches the two
 * views' visibility. setAdapter moves the observer over to each new adapter.
 */
package com.ixdeto.thebeast.coustomview

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * 自定义反馈空数据的 RecyclerView
 */
class BeastEmptyRecyclerView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : RecyclerView(context,attributeSet,defStyleAttr){

    private  var emptyView: View? = null
    private  val TAG = "EmptyRecyclerView"
    /**
     *  监听RecyclerViewAdapter数据源变化的观察者
     */
    private val observer = object : RecyclerView.AdapterDataObserver(){


        override fun onChanged() {
            checkIfEmpty()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            Log.i(TAG, "onItemRangeInserted$itemCount")
            checkIfEmpty()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            checkIfEmpty()
        }
    }

    /**
     * This does nothing until both an empty view and an adapter are set. For example, an itemCount
     * of 0 shows the empty view and sets this list to GONE, and any other count does the reverse.
     */
    private  fun checkIfEmpty(){
        if (emptyView != null && adapter != null) {
            val itemCount = adapter!!.itemCount
            val emptyViewVisible = itemCount == 0
            emptyView?.visibility = if (emptyViewVisible) View.VISIBLE else View.GONE
            visibility = if (emptyViewVisible) View.GONE else View.VISIBLE
        }
    }

    //设置空数据说明视图，数据为空时隐藏内容视图并展示该视图
    fun setEmptyView(emptyView: View){
        this.emptyView = emptyView
        checkIfEmpty()
    }


    override fun setAdapter(adapter: Adapter<*>?) {
        // The observer is unregistered from the old adapter before the swap, so it never listens
        // to two adapters at once. With a null adapter, checkIfEmpty leaves both visibilities as
        // they were.
        getAdapter()?.unregisterAdapterDataObserver(observer)
        super.setAdapter(adapter)
        adapter?.registerAdapterDataObserver(observer)
        checkIfEmpty()
    }
}
