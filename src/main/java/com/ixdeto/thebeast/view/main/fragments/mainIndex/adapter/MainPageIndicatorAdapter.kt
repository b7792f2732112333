/*
 * Draws a row of page-indicator marks, one per entry in the list, styled by the type string chosen
 * at construction and by each entry's selected flag. onBindViewHolder picks one of four branches:
 * "VERTICAL", "SCROLLBAR", "DOT" or "ALIGN". Each branch resizes the item's single ImageView
 * through its FrameLayout params, then sets a background colour or a drawable. The caller owns the
 * list, so selection changes only show after it flips the flags and notifies the adapter.
 */
package com.ixdeto.thebeast.view.main.fragments.mainIndex.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.main.fragments.mainIndex.model.IndicatorItemSelectedBean

import java.util.ArrayList

/**
 * Only the "SCROLLBAR" branch uses leftPadding and rightPadding. They are dp values converted with
 * UIUtils.dp2px and taken off the screen width.
 */
class MainPageIndicatorAdapter(private val type: String, private val list: ArrayList<IndicatorItemSelectedBean>, private val leftPadding: Float, private val rightPadding: Float) : RecyclerView.Adapter<MainPageIndicatorAdapter.Companion.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view : View = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_main_page_custom_indicator_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val listItem = list[position]
        // The type is matched exactly and case-sensitively. A string that matches none of the four
        // branches binds nothing, so the item keeps whatever it was inflated or last bound with.
        when(type){
            "VERTICAL" -> {
                setVerticalItemData(holder, listItem.selected)
            }
            "SCROLLBAR" -> {
                setScrollBarItemLayoutParam(holder, itemCount)
                setScrollbarItemData(holder, listItem.selected)
            }
            "DOT" -> {
                setDotItemLayoutParam(holder)
                setDotItemData(holder, listItem.selected)
            }
            "ALIGN" -> {
                setAlignItemLayoutParam(holder, itemCount)
                setAlignItemData(holder, listItem.selected)
            }
        }
    }

    /**
     * The bar is a fixed 15 by 2 dp with 1 dp side margins, so each mark takes 17 dp across no
     * matter how many there are. The count is only checked for zero.
     */
    private fun setAlignItemLayoutParam(holder: ViewHolder, count: Int) {
        if(count==0)return

        val itemLayoutParams = holder.imageViewIndicatorItem.layoutParams as FrameLayout.LayoutParams
        itemLayoutParams.width = UIUtils.dp2px(15)
        itemLayoutParams.height = UIUtils.dp2px(2)
        itemLayoutParams.setMargins(UIUtils.dp2px(1f), 0, UIUtils.dp2px(1f),UIUtils.dp2px(6))
        holder.imageViewIndicatorItem.layoutParams = itemLayoutParams
    }

    private fun setAlignItemData(holder: ViewHolder, selected: Boolean) {
        // The colours use #AARRGGBB form: the selected mark is opaque white and the others are
        // white with 0x66 alpha.
        holder.imageViewIndicatorItem.setBackgroundColor(Color.parseColor(if(selected) "#FFFFFF" else "#66FFFFFF"))
    }

    /**
     * Splits the screen width, minus both paddings, evenly among all marks. The zero check keeps
     * the division below from dividing by zero.
     */
    private fun setScrollBarItemLayoutParam(holder: ViewHolder, count: Int) {
        if(count==0)return

        val itemLayoutParams = holder.imageViewIndicatorItem.layoutParams as FrameLayout.LayoutParams
        // For example, a 1080 px screen at density 3 with 16 dp paddings on each side gives 1080 -
        // 48 - 48 = 984, and with four marks each is 246 px. Integer division drops any remainder.
        itemLayoutParams.width = (UIUtils.getScreenWidth(UIUtils.getContext()) - UIUtils.dp2px(leftPadding) - UIUtils.dp2px(rightPadding))/count
        itemLayoutParams.height = UIUtils.dp2px(4)
        holder.imageViewIndicatorItem.layoutParams = itemLayoutParams
    }

    private fun setScrollbarItemData(holder: ViewHolder, selected: Boolean) {
        holder.imageViewIndicatorItem.setBackgroundColor(Color.parseColor(if(selected) "#000000" else "#e1e1e1"))
    }

    /**
     * Each dot is 5 dp with 2.5 dp on each side, so dots sit 10 dp apart centre to centre. The
     * bottom margin lifts the row 10 dp.
     */
    private fun setDotItemLayoutParam(holder: ViewHolder) {
        val itemLayoutParams = holder.imageViewIndicatorItem.layoutParams as FrameLayout.LayoutParams
        itemLayoutParams.width = UIUtils.dp2px(5f)
        itemLayoutParams.height = UIUtils.dp2px(5f)
        itemLayoutParams.setMargins(UIUtils.dp2px(2.5f), 0, UIUtils.dp2px(2.5f),UIUtils.dp2px(10))
        holder.imageViewIndicatorItem.layoutParams = itemLayoutParams
    }

    private fun setDotItemData(holder: ViewHolder, selected: Boolean) {
        holder.imageViewIndicatorItem.setImageResource(if(selected) R.drawable.icon_main_page_indicator_dot_selected else R.drawable.icon_main_page_indicator_dot_normal)
    }

    /**
     * Unlike the other types, this one sets both size and colour in a single method. Selection
     * makes the bar wider, 6 dp instead of 1.5 dp, as well as brighter.
     */
    private fun setVerticalItemData(holder: ViewHolder, selected: Boolean){
        val itemLayoutParams = holder.imageViewIndicatorItem.layoutParams as FrameLayout.LayoutParams
        if(selected) itemLayoutParams.width = UIUtils.dp2px(6) else itemLayoutParams.width = UIUtils.dp2px(1.5f)
        itemLayoutParams.height = UIUtils.dp2px(18)
        itemLayoutParams.setMargins(UIUtils.dp2px(0.75f), 0, UIUtils.dp2px(0.75f),UIUtils.dp2px(10))
        holder.imageViewIndicatorItem.layoutParams = itemLayoutParams
        holder.imageViewIndicatorItem.setBackgroundColor(Color.parseColor(if(selected) "#FFFFFF" else "#99FFFFFF"))
    }


    companion object{
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view){
            var imageViewIndicatorItem: ImageView = view.findViewById(R.id.imageViewIndicatorItem)
        }
    }
}
