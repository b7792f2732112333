/*
 * RecyclerView adapter that shows the cards of one CustomCard bean as a read-only list, one row
 * per card. Each row shows its card number and the card's to, from and content values in disabled
 * fields. Styling depends only on position: the first row is drawn as a rounded top block with a
 * top margin, and only the last row shows the bottom spacer and bottom area. The view type comes
 * from TimelineView, based on the position and the item count.
 */
package com.ixdeto.thebeast.view.order.customlovecard

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.CustomCardsBean
import com.ixdeto.thebeast.utils.FontLoader
import com.vipul.hp_hp.timelineview.TimelineView

import net.lucode.hackware.magicindicator.buildins.UIUtil

class CustomLoveCardShowAdapter(
        private val mContext: Context,
        private val bean: CustomCardsBean.Pack.CustomCard
) : androidx.recyclerview.widget.RecyclerView.Adapter<CustomLoveCardShowAdapter.Companion.ItemViewHolder>() {

    /**
     * Loaded once per adapter and reused in every bind for the tv_for and tv_from labels.
     */
    val bold: Typeface = FontLoader.getFont("fonts/FGroteskBook.otf")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Companion.ItemViewHolder {
        // Inflated with a null root, so no parent layout params are attached at inflation time.
        val view = View.inflate(parent.context, R.layout.item_custom_love_card_show, null)
        return Companion.ItemViewHolder(view, viewType)
    }

    override fun getItemViewType(position: Int): Int {
        // Computed from the position and the total count, so it depends on bean.cards.
        // ItemViewHolder receives it but does not read it.
        return TimelineView.getTimeLineViewType(position, itemCount)
    }

    /**
     * Throws if cards is null. All positions in onBindViewHolder index into this same list.
     */
    override fun getItemCount(): Int = bean.cards!!.size

    override fun onBindViewHolder(holder: Companion.ItemViewHolder, position: Int) {
        //顶部的宫格
        if (position == 0) {
            // Holders are recycled, so each branch sets background, layout params and spacer
            // colour. Otherwise a row once bound at position 0 would keep the rounded top and 10dp
            // margin elsewhere.
            holder.ll_card.setBackgroundResource(R.drawable.bg_12_top_round)
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            params.setMargins(0, UIUtil.dip2px(mContext, 10.0), 0, 0)
            holder.ll_card.layoutParams = params
            holder.top_empty_space.setBackgroundResource(R.color.status_bar_text_color_certification)
        } else {
            holder.ll_card.setBackgroundResource(R.color.white)
            holder.ll_card.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            holder.top_empty_space.setBackgroundResource(R.color.white)
        }
        //宫格title
        holder.tv_card_no.text = "代写卡片${position + 1}"
        //提示语
        holder.tv_applyToAll.visibility = View.GONE
        //宫格输入框
        holder.et_for.isEnabled = false
        // The fields are display-only here, because this adapter only shows cards.
        holder.et_from.isEnabled = false
        holder.et_message.isEnabled = false

        // A null or blank value is shown as a single space rather than left empty. The !! on the
        // element throws if that list entry is null.
        if (bean.cards!![position]!!.to.isNullOrBlank()) {
            holder.et_for.text = " "
        } else {
            holder.et_for.text = bean.cards!![position]!!.to
        }
        if (bean.cards!![position]!!.from.isNullOrBlank()) {
            holder.et_from.text = " "
        } else {
            holder.et_from.text = bean.cards!![position]!!.from
        }
        if (bean.cards!![position]!!.content.isNullOrBlank()) {
            holder.et_message.text = " "
        } else {
            holder.et_message.text = bean.cards!![position]!!.content
        }

        //底部空白
        if (position == bean.cards!!.size - 1) {
            holder.vw_bottom_space.visibility = View.VISIBLE
        } else {
            holder.vw_bottom_space.visibility = View.GONE
        }

        //底部的条款
        if (bean.cards!!.isNotEmpty()) {
            // The bottom area is shown on the last row only, matching the spacer rule above.
            if (position == bean.cards!!.size - 1) {
                holder.ll_bottom_area.visibility = View.VISIBLE
            } else {
                holder.ll_bottom_area.visibility = View.GONE
            }
        } else {
            holder.ll_bottom_area.visibility = View.GONE
        }
        holder.tv_for.typeface = bold
        // Fake bold is drawn on top of the loaded font, and is reapplied on every bind.
        holder.tv_for.paint.isFakeBoldText = true

        holder.tv_from.typeface = bold
        holder.tv_from.paint.isFakeBoldText = true

        // The notice is hidden on every row.
        holder.tv_card_notice.visibility = View.GONE

    }


    companion object {
        /**
         * Views are looked up once per holder. A cast throws if the layout lacks an id or uses a
         * different view type.
         */
        class ItemViewHolder(view: View, viewType: Int) : RecyclerView.ViewHolder(view) {
            val top_empty_space = view.findViewById(R.id.top_empty_space) as View
            val ll_card = view.findViewById(R.id.ll_card) as LinearLayout
            val tv_card_no = view.findViewById(R.id.tv_card_no) as TextView
            val tv_applyToAll = view.findViewById(R.id.tv_applyToAll) as TextView
            val vw_bottom_space = view.findViewById(R.id.vw_bottom_space) as View
            val et_message = view.findViewById(R.id.et_message) as TextView
            val et_for = view.findViewById(R.id.et_for) as TextView
            val et_from = view.findViewById(R.id.et_from) as TextView
            val tv_for = view.findViewById(R.id.tv_for) as TextView
            val tv_from = view.findViewById(R.id.tv_from) as TextView
            val ll_bottom_area = view.findViewById(R.id.ll_bottom_area) as LinearLayout
            val tv_card_notice = view.findViewById(R.id.tv_card_notice) as TextView
        }
    }
}
