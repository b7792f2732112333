/*
 * Shows an order's labels as list rows, one row per entry in labelsList, each inflated from
 * item_product_present. Every row shows a title, a description, a count and a divider. On first
 * inflation the ViewHolder records the layout's own title background and description text colors.
 * Each later bind of a recycled row can then go back to those defaults when a label brings no
 * colors of its own. The holder is stored in the row view's tag, and getView reads it back from
 * there.
 */
package com.ixdeto.thebeast.view.order.orderdetail.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.OrderPacks

import java.util.ArrayList

class OrderPresentAdapter(private val context: Context,
                          private val labelsList: ArrayList<OrderPacks.Labels>) : BaseAdapter() {
    override fun getItem(position: Int): Any {
        return labelsList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return labelsList.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        // The holder is either new, for a freshly inflated row, or the one stored in a recycled
        // row's tag, so field lookups run only once per row.
        val viewHolder: ViewHolder
        var view: View?
        val labels = labelsList[position]
        if(convertView == null){
            viewHolder = ViewHolder()
            view = LayoutInflater.from(context).inflate(R.layout.item_product_present,parent,false)
            viewHolder.tv_icon_overseas = view.findViewById(R.id.tv_icon_overseas) //标签title
            viewHolder.tv_overseas_describe = view.findViewById(R.id.tv_overseas_describe) //标签描述
            viewHolder.tv_label_num = view.findViewById(R.id.tv_label_num) //标签数量
            viewHolder.line_last = view.findViewById(R.id.line_last)
            viewHolder.defaultBgState = viewHolder.tv_icon_overseas.background?.constantState
            viewHolder.defaultDescribeColors = viewHolder.tv_overseas_describe.textColors
            view.tag = viewHolder
        }else{
            view = convertView
            viewHolder = view.tag as ViewHolder
        }

        viewHolder.tv_icon_overseas.text = labels.type

        // Background priority is typeBgColor, then color, then the saved default. For example, an
        // empty typeBgColor with color "#FF0000" gives a red title. Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse.
        if(!labels.typeBgColor.isNullOrEmpty()){
            viewHolder.tv_icon_overseas.setBackgroundColor(Color.parseColor(labels.typeBgColor))
        }else if (!labels.color.isNullOrEmpty()){
            viewHolder.tv_icon_overseas.setBackgroundColor(Color.parseColor(labels.color))
        }else{
            viewHolder.tv_icon_overseas.background = viewHolder.defaultBgState?.newDrawable()
        }

        // The else branch matters for recycled rows: without it a row would keep the summaryColor
        // of the label it last showed.
        if(!labels.summaryColor.isNullOrEmpty()){
            viewHolder.tv_overseas_describe.setTextColor(Color.parseColor(labels.summaryColor))
        }else{
            viewHolder.tv_overseas_describe.setTextColor(viewHolder.defaultDescribeColors)
        }

        // The text falls back from summary to name to an empty string. Setting "" clears text left
        // over from a recycled row.
        if(!labels.summary.isNullOrEmpty()){
            viewHolder.tv_overseas_describe.text = labels.summary
        }else if(!labels.name.isNullOrEmpty()){
            viewHolder.tv_overseas_describe.text = labels.name
        }else{
            viewHolder.tv_overseas_describe.text = ""
        }
        // count is turned into a String before it fills the count_num format.
        viewHolder.tv_label_num.text = context.getString(R.string.count_num,labels.count.toString())
        // Only the last row hides its divider. Recycled rows must get VISIBLE back, or a former
        // last row would stay without one.
        if(position == labelsList.size-1){
            viewHolder.line_last.visibility=View.GONE
        }else{
            viewHolder.line_last.visibility=View.VISIBLE
        }
        return view!!
    }

    companion object {
        /**
         * Holds one row's view references. It is created only when a row is inflated and lives in
         * that row's tag.
         */
        class ViewHolder {
            lateinit var tv_icon_overseas: TextView //标签title
            lateinit var tv_overseas_describe: TextView //描述信息
            lateinit var layout_overseas_shoping_deliver: LinearLayout
            lateinit var line_last: View
            lateinit var tv_label_num: TextView //标签数量
            var defaultBgState: Drawable.ConstantState? = null
            lateinit var defaultDescribeColors: ColorStateList
        }
    }


}
