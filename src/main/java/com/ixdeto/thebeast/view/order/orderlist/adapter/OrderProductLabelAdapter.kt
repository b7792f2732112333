/*
 * Binds a list of OrderPacks.Labels to rows of item_product_labels for an AdapterView. getView
 * inflates a row once and keeps its TextViews in a ViewHolder stored in the view's tag, along with
 * their starting colors and background. On every bind it first restores those defaults and then
 * applies the label's own colors, so a recycled row does not keep the previous label's styling.
 * Text, colors, the invalid state and the count badge all come from the label at the given
 * position.
 */
package com.ixdeto.thebeast.view.order.orderlist.adapter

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
import com.ixdeto.thebeast.utils.UIUtils

/**
 * labelsList is only read by index, so every position passed in must be within its size.
 */
class OrderProductLabelAdapter(private val context: Context, private val labelsList: ArrayList<OrderPacks.Labels>) : BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val labelsBean = labelsList[position]
        lateinit var viewHolder: OrderProductLabelAdapter.Companion.ViewHolder
        val view: View
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_product_labels, parent, false)
            viewHolder = ViewHolder()
            viewHolder.tv_icon_overseas = view.findViewById<View>(R.id.tv_icon_overseas) as TextView
            viewHolder.tv_overseas_describe = view.findViewById<View>(R.id.tv_overseas_describe) as TextView
            viewHolder.tv_label_num = view.findViewById<View>(R.id.tv_label_num) as TextView
            // These defaults are captured right after inflation, before any label styling, so they
            // hold the layout's own values.
            viewHolder.defaultIconTextColors = viewHolder.tv_icon_overseas.textColors
            // A ConstantState is kept instead of the Drawable so each bind can build a fresh copy
            // with newDrawable; if the layout has no background this stays null and each bind
            // clears the background.
            viewHolder.defaultIconBackground = viewHolder.tv_icon_overseas.background?.constantState
            viewHolder.defaultDescribeTextColors = viewHolder.tv_overseas_describe.textColors
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = convertView.tag as ViewHolder
        }
        viewHolder?.tv_icon_overseas?.text = labelsBean.type
        // Without this reset, a label with no typeColor would show whatever color the row's
        // previous label set.
        viewHolder.tv_icon_overseas.setTextColor(viewHolder.defaultIconTextColors)
        viewHolder.tv_icon_overseas.background = viewHolder.defaultIconBackground?.newDrawable()
        viewHolder.tv_overseas_describe.setTextColor(viewHolder.defaultDescribeTextColors)
        // Invalid color strings are ignored and leave the default styling
        try {
            // All four parses share one try block, so a bad value skips the parses after it, and
            // those elements keep the defaults just restored.
            if (!labelsBean.typeColor.isNullOrEmpty())
                viewHolder.tv_icon_overseas.setTextColor(Color.parseColor(labelsBean.typeColor))
            // typeBgColor wins over color: "#FF0000" and "#00FF00" give a red background, and
            // color is used only when typeBgColor is null or empty.
            if (!labelsBean.typeBgColor.isNullOrEmpty()) {
                viewHolder.tv_icon_overseas.setBackgroundColor(Color.parseColor(labelsBean.typeBgColor))
            } else {
                if (!labelsBean.color.isNullOrEmpty())
                    viewHolder.tv_icon_overseas.setBackgroundColor(Color.parseColor(labelsBean.color))
            }
            if (!labelsBean.summaryColor.isNullOrEmpty())
                viewHolder.tv_overseas_describe.setTextColor(Color.parseColor(labelsBean.summaryColor))
        } catch (e: Exception) {
        }
        // The summary is preferred over the name. If both are null or empty, the text is
        // cleared.
        if (!labelsBean.summary.isNullOrEmpty()) {
            viewHolder.tv_overseas_describe.text = labelsBean.summary
        } else {
            if (!labelsBean.name.isNullOrEmpty()) {
                viewHolder.tv_overseas_describe.text = labelsBean.name
            } else {
                viewHolder.tv_overseas_describe.text = ""
            }
        }
        // This runs after text and colors are set and covers both TextViews, but only for invalid
        // labels.
        if (!labelsBean.valid) {
            UIUtils.VaildAlphaText(viewHolder.tv_icon_overseas, viewHolder.tv_overseas_describe)
        }
        // Only zero hides the badge; any other count, negatives included, is shown, e.g. 3 is
        // passed as "3" to the count_num string.
        if (labelsBean.count == 0) {
            viewHolder.tv_label_num.visibility = View.GONE
        } else {
            viewHolder.tv_label_num.visibility = View.VISIBLE
            viewHolder.tv_label_num.text = context.getString(R.string.count_num, labelsBean.count.toString())
        }
        return view
    }

    override fun getItem(position: Int): Any {
        return labelsList[position]
    }

    override fun getItemId(position: Int): Long {
        // The id is the position, so an item's id changes when the list is reordered.
        return position.toLong()
    }

    override fun getCount(): Int {
        return labelsList.size
    }

    companion object {
        /**
         * One instance per inflated row, kept in that row's tag and reused whenever the row is
         * recycled.
         */
        class ViewHolder {
            lateinit var layout_overseas_shoping_deliver: LinearLayout
            lateinit var tv_icon_overseas: TextView
            lateinit var tv_label_num: TextView
            lateinit var tv_overseas_describe: TextView
            lateinit var defaultIconTextColors: ColorStateList
            var defaultIconBackground: Drawable.ConstantState? = null
            lateinit var defaultDescribeTextColors: ColorStateList
        }
    }

}
