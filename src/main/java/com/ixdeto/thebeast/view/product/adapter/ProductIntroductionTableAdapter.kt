/*
 * Shows product-introduction table rows in a list, with each row's first cell on the left and its
 * second cell on the right. getView reuses recycled row views through a ViewHolder kept in the
 * view's tag, so inflation and findViewById run only once per created view. On API 21 and later,
 * letter spacing is set again on every bind from the current text size.
 */
package com.ixdeto.thebeast.view.product.adapter

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.ProductIntroductionDetailBean
import com.ixdeto.thebeast.view.product.ProductDetailSlidingActivity

class ProductIntroductionTableAdapter(private val mContext: ProductDetailSlidingActivity, private val mTableRowBeanList: ArrayList<ProductIntroductionDetailBean.TableRowBean>) : BaseAdapter() {

    override fun getItem(position: Int): Any {
        return mTableRowBeanList[position]
    }

    override fun getItemId(position: Int): Long {
        // The id is just the position, so ids do not stay with an item when the list changes.
        return position.toLong()
    }

    override fun getCount(): Int {
        return mTableRowBeanList.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        var viewHolder: ViewHolder?
        val bean = mTableRowBeanList[position]
        // A null convertView means there is no recycled row, so a new one is inflated and its
        // holder is cached in the tag.
        if (convertView == null) {
            viewHolder = ViewHolder()
            convertView = LayoutInflater.from(mContext).//设置布局样式
                    inflate(R.layout.item_item_productintroduction_list_table, parent, false)
            viewHolder.tvLeftText = convertView.findViewById<View>(R.id.tv_left_text) as TextView
            viewHolder.tvRightText = convertView.findViewById<View>(R.id.tv_right_text) as TextView
            convertView.tag = viewHolder
        } else {
            // This relies on every recycled view coming from this adapter, so that its tag is
            // always a ViewHolder.
            viewHolder = convertView.tag as ViewHolder
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // letter spacing is given in em, so 2px is divided by the text size
            viewHolder.tvLeftText!!.letterSpacing = 2f / viewHolder.tvLeftText!!.textSize
            // For example, a text size of 40px gives 2 / 40 = 0.05 em, which is 2px.
            viewHolder.tvRightText!!.letterSpacing = 2f / viewHolder.tvRightText!!.textSize
        }
        // Rows with fewer than two cells are shown blank; cells past the second are never shown.
        if (bean.tableRow != null && bean.tableRow!!.size > 1) {
            viewHolder.tvLeftText!!.text = bean.tableRow!![0]
            // Data may hold literal backslash-n pairs, and these become real line breaks, so
            // "a\nb" shows on two lines.
            viewHolder.tvRightText!!.text = bean.tableRow!![1]!!.replace("\\n","\n")
        } else {
            // Both cells are cleared so that a recycled view does not keep text from an earlier
            // row.
            viewHolder.tvLeftText!!.text = ""
            viewHolder.tvRightText!!.text = ""
        }
        return convertView!!
    }

    companion object {

        class ViewHolder {
            var tvLeftText: TextView? = null
            var tvRightText: TextView? = null
        }
    }
}
