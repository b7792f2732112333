/*
 * Shows each card of one custom card pack as a read-only label row in a RecyclerView. The card
 * style picks one item layout for the whole list. onBindViewHolder fills each holder from the card
 * at the same index and stamps that card's date with the current time. The first row gets a
 * rounded top and only the last row shows the bottom area, so the rows read as one stacked card.
 */
package com.ixdeto.thebeast.view.order.customcard

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.CustomCardsBean
import com.ixdeto.thebeast.utils.FontLoader
import com.ixdeto.thebeast.utils.TimeUtils

import java.util.Date

import net.lucode.hackware.magicindicator.buildins.UIUtil

/**
 * The bean is kept by reference, so date writes made while binding are visible to anyone else
 * holding it; its cards list must be non-null, as every access uses !!.
 */
class CustomLabelShowAdapter(private val mContext: Context, private val bean: CustomCardsBean.Pack.CustomCard) : RecyclerView.Adapter<CustomLabelShowAdapter.Companion.ItemViewHolder>() {
    val bold: Typeface = FontLoader.getFont("fonts/FGroteskBook.otf")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view1: View

        // viewType 0 gets the C202201 layout, and any other value gets the C202202 layout.
        if(viewType==0){
            view1 = View.inflate(parent.context, R.layout.item_c202201_label, null)
        }else{
            view1 = View.inflate(parent.context, R.layout.item_c202202_label, null)
        }


        return ItemViewHolder(view1,viewType)
    }

    /**
     * The type depends only on the bean and not on position, so every row uses the same layout:
     * "C202201" gives 0, and any other style, including null, gives 1.
     */
    override fun getItemViewType(position: Int): Int {
        if (bean.cardStyle == "C202201"){
            return 0
        }else{
            return 1
        }

    }
    override fun getItemCount(): Int = bean.cards!!.size

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {



        // Row 0 gets rounded top corners and a 10dp top margin; the other rows are reset to white
        // with plain params because recycled holders may still carry row 0's styling.
        if (position==0){
            holder.ll_card.setBackgroundResource(R.drawable.bg_12_top_round)
            val cl = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            cl.setMargins(0,UIUtil.dip2px(mContext,10.0),0,0)
            holder.ll_card.layoutParams = cl
            holder.top_empty_space.setBackgroundResource(R.color.status_bar_text_color_certification)
        }else{
            holder.ll_card.setBackgroundResource(R.color.white)
            holder.ll_card.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            holder.top_empty_space.setBackgroundResource(R.color.white)
        }

        // Numbering is 1-based, so position 0 shows 1 and position 2 shows 3.
        holder.tv_card_no.text = "代写标签${position + 1}"

        holder.tv_applyToAll.visibility = View.GONE


        if (bean.cards!!.size>0) {
            if (bean.cards!!.size > position) {
                holder.et_for.setText(bean.cards!![position].to)
                holder.et_message.setText(bean.cards!![position].content)
            }
        }
        // Each bind overwrites the card's date with the current time, so the date shown below is
        // the time of the latest bind.
        bean.cards!![position].date = TimeUtils.dateToStrTime(Date())

        // With three cards, only position 2 shows the bottom area, and positions 0 and 1 hide it.
        if (bean.cards!!.isNotEmpty()) {
            if (position == bean.cards!!.size - 1) {
                holder.ll_bottom_area.visibility = View.VISIBLE
            } else {
                holder.ll_bottom_area.visibility = View.GONE
            }
        } else {
            holder.ll_bottom_area.visibility = View.GONE
        }
        holder.et_message.isEnabled = false
        holder.et_for.isEnabled = false
        holder.et_label.isEnabled = false
        holder.et_date.text = bean.cards!![position].date
        holder.tv_card_notice.visibility = View.GONE
    }

    companion object{
        class ItemViewHolder(view: View, viewType: Int) : RecyclerView.ViewHolder(view) {

            val top_empty_space :View = view.findViewById(R.id.top_empty_space)
            val ll_card: LinearLayout = view.findViewById(R.id.ll_card)
            val tv_card_no: TextView = view.findViewById(R.id.tv_card_no)
            val tv_applyToAll: TextView = view.findViewById(R.id.tv_applyToAll)
            val et_message: EditText = view.findViewById(R.id.et_message)
            val et_for: EditText = view.findViewById(R.id.et_for)
            val ll_bottom_area: LinearLayout = view.findViewById(R.id.ll_bottom_area)
            val et_label: EditText = view.findViewById(R.id.et_label)
            val et_date: Button = view.findViewById(R.id.et_date)
            val tv_card_notice: TextView = view.findViewById(R.id.tv_card_notice)


        }
    }


}
