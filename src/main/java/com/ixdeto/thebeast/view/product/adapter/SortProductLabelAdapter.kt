/*
 * Shows a list of sort labels in a RecyclerView built on BaseLoadingAdapter. Each row inflates one
 * label layout, and binding copies the label's optional background color, text color and text onto
 * its TextView. A caller registers one OnItemClickListener, and each bound row reports taps to it
 * with that row's position.
 */
package com.ixdeto.thebeast.view.product.adapter

import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseLoadingAdapter
import com.ixdeto.thebeast.model.bean.SortProductBean
import java.util.ArrayList

class SortProductLabelAdapter(recyclerView: RecyclerView, repositories: ArrayList<SortProductBean.Label>) : BaseLoadingAdapter<SortProductBean.Label>(recyclerView, repositories) {
    /**
     * Stays null until setOnItemClickListener is called, so taps before then do nothing.
     */
    private var onItemClickListener: OnItemClickListener? = null
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    override fun onCreateNormalViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LabelViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_product_sort_labels, parent, false))
    }

    override fun onBindNormalViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        loadData(holder as LabelViewHolder, position)
    }

    private fun loadData(viewHolder: LabelViewHolder, position: Int) {
        // Colors are set only when present. Color.parseColor throws IllegalArgumentException on a
        // string it cannot parse, such as one without a leading '#'.
        if (mTs[position]?.typeBgColor != null) viewHolder.mTvLabel.setBackgroundColor(Color.parseColor(mTs[position]!!.typeBgColor))
        if (mTs[position]?.typeColor != null) viewHolder.mTvLabel.setTextColor(Color.parseColor(mTs[position]!!.typeColor))
        if (mTs[position]?.type != null) {
            viewHolder.mTvLabel.setText(mTs[position]?.type)
        }
        viewHolder.mTvLabel.gravity = Gravity.CENTER
        // The lambda captures the position at bind time and reads the listener at tap time, so a
        // listener set after binding still receives clicks.
        viewHolder.itemView.setOnClickListener { onItemClickListener?.onItemClick(position) }
    }

    companion object {
        class LabelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var mTvLabel: TextView
            init {
                mTvLabel = view.findViewById<View>(R.id.tv_label) as TextView
            }
        }
    }
}
