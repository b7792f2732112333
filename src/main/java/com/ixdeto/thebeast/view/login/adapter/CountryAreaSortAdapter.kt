/*
 * Backs a list of country calling codes, sorted so that entries sharing a first letter sit
 * together, and shows a letter header only above the first entry of each group. getView asks
 * getSectionForPosition for the row's first character code, then getPositionForSection for the
 * first row with that code. The header is visible only when those two positions match. Rows are
 * recycled through a ViewHolder stored in the view tag.
 */
package com.ixdeto.thebeast.view.login.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.SectionIndexer
import android.widget.TextView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.CountryCodeBean

/**
 * @Description: 国家/地区区号按首字母分组的列表适配器
 */
class CountryAreaSortAdapter(private val mContext: Context, private val list: MutableList<CountryCodeBean>)

    : BaseAdapter(), SectionIndexer {

    override fun getCount(): Int {
        return this.list.size
    }

    override fun getItem(position: Int): Any {
        return list[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var vh: ViewHolder
        val view: View?
        val countryCodeBean = list[position]
        if (convertView == null) {
            vh = ViewHolder()
            // Inflated without a parent, so the item root's layout params are not resolved against
            // the list.
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_sort_country_code, null)
            vh.tvTitle = view.findViewById(R.id.title)
            vh.tvLetter = view.findViewById(R.id.catalog)
            view.tag = vh
        } else {
            view = convertView
            vh = view.tag as ViewHolder

        }

        // 根据position获取分类的首字母的Char ascii值
        val section = getSectionForPosition(position)

        // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (position == getPositionForSection(section)) {
            vh.tvLetter?.visibility = View.VISIBLE
            vh.tvLetter?.setText(countryCodeBean.sortLetters)
        } else {
            vh.tvLetter?.visibility = View.GONE
        }

        vh.tvTitle?.text = countryCodeBean.country_name_cn + " " + countryCodeBean.country_code

        return view!!
    }

    override fun getSections(): Array<Any?>? {
        return null
    }


    override fun getPositionForSection(sectionIndex: Int): Int {
        // Linear scan, so each getView call costs time proportional to the list size. For example,
        // with sortLetters "A", "A", "B", section 66 ('B') returns 2.
        for (i in 0 until count) {
            val sortStr = list[i].sortLetters!!.toUpperCase()
            val firstChar = sortStr[0].toInt()
            if (firstChar == sectionIndex) {
                return i
            }
        }

        // No row starts with the given code; getView then never shows a header, since positions
        // are never negative.
        return -1
    }

    /**

     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    override fun getSectionForPosition(position: Int): Int {
        // The code of the first character, for example 65 for "A", serves as the section id; a
        // null or empty sortLetters throws here.
        return list[position].sortLetters!![0].toInt()
    }


    companion object {
        class ViewHolder {
            var tvLetter: TextView? = null
            var tvTitle: TextView? = null
        }
    }
}
