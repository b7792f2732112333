/*
 * Shows a numbered list of date strings on top of BaseLoadingAdapter, with one row per entry
 * holding a serial number and the date. Rows are numbered from one, and only the first row's
 * serial-number view is marked selected, so its layout can style it apart from the others.
 */
package com.ixdeto.thebeast.view.product.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseLoadingAdapter
import java.util.ArrayList

class WeekFlowerDateAdapter(recyclerView: RecyclerView, repositories: ArrayList<String>) : BaseLoadingAdapter<String>(recyclerView, repositories) {
    override fun onCreateNormalViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LabelViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_week_flower_date, parent, false))
    }

    override fun onBindNormalViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        loadData(holder as LabelViewHolder, position)
    }

    private fun loadData(viewHolder: LabelViewHolder, position: Int) {
        val date = mTs[position]
        // Serial numbers are one-based: position 0 shows "1" and position 4 shows "5".
        viewHolder.tvSerialNumber.text = "${position + 1}"
        viewHolder.tvDate.text = date
        // This is set on every bind, not only for row 0, so a recycled holder that once showed the
        // first row loses the selected state when it is rebound at another position.
        viewHolder.tvSerialNumber.isSelected = position == 0
    }

    companion object {
        class LabelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tvSerialNumber: TextView = view.findViewById<View>(R.id.tv_serial_number) as TextView
            var tvDate: TextView = view.findViewById<View>(R.id.tv_date) as TextView
        }
    }
}
