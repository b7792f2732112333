/*
 * Turns a list of filter items into rows that each show a name, a selected marker and a
 * first-letter header. getView asks getSectionForPosition for the character code of the row's
 * first sortLetters character. It then asks getPositionForSection for the first row with that
 * code, and shows the header only when that row is the current one. Every item needs a non-null,
 * non-empty sortLetters, or these lookups throw.
 */
package com.ixdeto.thebeast.view.product.filter.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.SectionIndexer
import android.widget.TextView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.FilterBaseBean

class BrandListFilterAdapter(
    private val mContext: Context,
    private val list: ArrayList<FilterBaseBean>
) : BaseAdapter(), SectionIndexer {

    /**
     * Inflates and caches the row's views in a ViewHolder only when no recycled view is given; a
     * recycled view brings its holder back through its tag.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val mCountryBean: FilterBaseBean = list[position]
        val holder: ViewHolder?
        var convertView: View? = convertView
        if (convertView == null) {
            holder = ViewHolder()
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_brand_list_filter, null)
            holder.tvTitle = convertView.findViewById<View>(R.id.title) as TextView?
            holder.tvLetter = convertView.findViewById<View>(R.id.catalog) as TextView?
            holder.imgFilterSelected = convertView.findViewById<View>(R.id.img_filter_selected) as ImageView
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder?
        }
        //获取分类首字母的char asicc值
        val section = getSectionForPosition(position)
        //如果当前位置等于该分类首字母的char的位置 ，则认为是第一次出现
        if (position == getPositionForSection(section)) {
            // For rows "Apple", "Avon", "Bose" with matching sortLetters: row 1 has section 65,
            // whose first row is 0, so its header is hidden; row 2 has section 66, first found at
            // row 2, so "B" is shown.
            holder?.tvLetter?.visibility = View.VISIBLE
            holder?.tvLetter?.text = mCountryBean.sortLetters
        } else {
            holder?.tvLetter?.visibility = View.GONE
        }
        holder?.tvTitle?.text = this.list[position].name

        // Both branches set the marker and the color, since a recycled row may still show the
        // previous item's state.
        if (mCountryBean.isSelected) {
            holder?.imgFilterSelected?.visibility = View.VISIBLE
            holder?.tvTitle?.setTextColor(Color.parseColor("#537371"))
        } else {
            // INVISIBLE keeps the marker's space, so selected and unselected titles stay aligned.
            holder?.imgFilterSelected?.visibility = View.INVISIBLE
            holder?.tvTitle?.setTextColor(Color.parseColor("#333333"))
        }
        return convertView!!
    }

    override fun getItem(position: Int): Any {
        return list[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return list.size
    }

    /**
     * No section labels are offered; only the position and section mapping is used.
     */
    override fun getSections(): Array<Any>? {
        return null
    }

    /**
     * Scans from the top on each call, so each getView costs a pass over the list; returns -1 when
     * no row starts with that code.
     */
    override fun getPositionForSection(sectionIndex: Int): Int {
        for (i in 0 until count) {
            val sortStr = list[i].sortLetters!!.toUpperCase()
            val firstChar = sortStr[0].toInt()
            if (firstChar == sectionIndex) {
                return i
            }
        }
        return -1
    }

    override fun getSectionForPosition(position: Int): Int {
        return list[position].sortLetters!![0].toInt()
    }

    companion object {

        class ViewHolder {
            var tvTitle: TextView? = null
            var tvLetter: TextView? = null
            var imgFilterSelected: ImageView? = null
        }
    }
}
