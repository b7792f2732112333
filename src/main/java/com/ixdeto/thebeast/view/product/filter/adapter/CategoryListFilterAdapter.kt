/*
 * Turns a list of filter items of any FilterBaseBean subtype into rows showing the item's name
 * and, when it is selected, a marker and an accent color. Row views are recycled through a
 * ViewHolder kept in each view's tag. The adapter reads the list it was given and does not copy
 * it.
 */
package com.ixdeto.thebeast.view.product.filter.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.FilterBaseBean

class CategoryListFilterAdapter<T : FilterBaseBean>(private val mContext: Context, private val list: ArrayList<T>) : BaseAdapter() {

    /**
     * Inflates a row and stores its title and marker views in a new ViewHolder only when no
     * recycled view is passed in; otherwise the holder is read back from the tag.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val mCountryBean: FilterBaseBean = list[position]
        val holder: ViewHolder?
        var convertView: View? = convertView
        if (convertView == null) {
            holder = ViewHolder()
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_category_list_filter, null)
            holder.tvTitle = convertView.findViewById<View>(R.id.title) as TextView?
            holder.imgFilterSelected = convertView.findViewById<View>(R.id.img_filter_selected) as ImageView
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder?
        }
        holder?.tvTitle?.text = list[position].name

        // Selection sets both marker visibility and title color in every case, so a recycled row
        // never keeps another item's look.
        if (mCountryBean.isSelected) {
            holder?.imgFilterSelected?.visibility = View.VISIBLE
            holder?.tvTitle?.setTextColor(Color.parseColor("#537371"))
        } else {
            // INVISIBLE rather than GONE keeps the row layout the same whether or not the item is
            // selected.
            holder?.imgFilterSelected?.visibility = View.INVISIBLE
            holder?.tvTitle?.setTextColor(Color.parseColor("#333333"))
        }
        return convertView!!
    }

    override fun getItem(position: Int): Any {
        return list[position]
    }

    /**
     * The id is just the position, so it refers to a different item if the list is reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return list.size
    }

    companion object {

        class ViewHolder {
            var tvTitle: TextView? = null
            var imgFilterSelected: ImageView? = null
        }
    }
}
