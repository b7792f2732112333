/*
 * Shows a horizontal list of ticket labels and turns a tap on one into a title plus a query string
 * for the caller. setData builds a new LabelPropertyAdapter for the list and keeps the same list
 * in mDataList. It then wires the adapter's item clicks through setListener, where the tapped
 * item's type decides the query. A listener registered with setOnItemClickListener receives the
 * result; with none registered, taps do nothing.
 */
package com.ixdeto.thebeast.view.product.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.listener.OnItemClickListener
import com.ixdeto.thebeast.model.bean.TicketsBean
import com.ixdeto.thebeast.view.product.adapter.LabelPropertyAdapter

class ProductLabelPropertyView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var recyclerViewLabelProperty: RecyclerView? = null

    /**
     * Click positions index into this list, so it must match the adapter's data; setData assigns
     * both from the same argument.
     */
    private var mDataList: ArrayList<TicketsBean> = ArrayList()
    private var mOnProductLabelPropertyItemClickListener: OnProductLabelPropertyItemClickListener? =
        null


    interface OnProductLabelPropertyItemClickListener {
        /**
         * queryString is empty when the item's type is neither ATTRIBUTE nor LABEL.
         */
        fun onItemClick(title: String?, queryString: String)
    }

    init {
        val mLayoutInflater = LayoutInflater.from(context)
        mLayoutInflater.inflate(R.layout.layout_product_label_property_view, this)
        recyclerViewLabelProperty =
            findViewById<RecyclerView>(R.id.recyclerview_label_property)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerViewLabelProperty?.setLayoutManager(layoutManager)
    }

    fun setOnItemClickListener(listener: OnProductLabelPropertyItemClickListener) {
        mOnProductLabelPropertyItemClickListener = listener
    }

    /**
     * Each call replaces both the adapter and its click wiring.
     */
    fun setData(ticketArrayList: ArrayList<TicketsBean>) {
        val labelPropertyAdapter = LabelPropertyAdapter(context, ticketArrayList)
        mDataList = ticketArrayList
        // 复写item点击事件
        setListener(labelPropertyAdapter)
        recyclerViewLabelProperty
            ?.setAdapter(labelPropertyAdapter)
    }

    private fun setListener(labelPropertyAdapter: LabelPropertyAdapter) {
        labelPropertyAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(position: Int) {
                // The listener is read at click time, so registering it after setData still works.
                if (mOnProductLabelPropertyItemClickListener != null) {
                    var queryString = ""
                    // The type check ignores case. ATTRIBUTE gives "attributeId=<id>", plus
                    // "&dimensionId=<dimensionId>" when dimensionId is non-empty; for example, id
                    // 7 with dimension "3" gives "attributeId=7&dimensionId=3". LABEL gives
                    // "labelId=<id>".
                    if (mDataList[position].type.equals(
                            "ATTRIBUTE",
                            ignoreCase = true
                        )
                    ) {
                        if (mDataList[position].dimensionId.isNullOrEmpty()) queryString =
                            "attributeId=" + mDataList[position].id.toString() else queryString =
                            "attributeId=" + mDataList[position].id.toString() + "&dimensionId=" + mDataList[position].dimensionId
                    } else if (mDataList[position].type.equals(
                            "LABEL",
                            ignoreCase = true
                        )
                    ) {
                        queryString = "labelId=" + mDataList[position].id.toString()
                    }
                    mOnProductLabelPropertyItemClickListener
                        ?.onItemClick(mDataList[position].name, queryString)
                }
            }
        })
    }

}
