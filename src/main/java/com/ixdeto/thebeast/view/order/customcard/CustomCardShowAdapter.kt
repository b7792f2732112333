/*
 * Binds each card of one CustomCard to a row of a RecyclerView as read-only text. One row is
 * created per entry in bean.cards, and the view type comes from TimelineView based on position and
 * count. The first row gets a rounded top and a top margin. The last row shows the bottom spacer
 * and the bottom area. Because holders are recycled, each bind sets every styled property in both
 * branches, so a holder moving between positions does not keep the wrong look.
 */
package com.ixdeto.thebeast.view.order.customcard

import android.content.Context
import android.graphics.Typeface
import android.text.TextPaint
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

class CustomCardShowAdapter(
    private val mContext: Context,
    private val bean: CustomCardsBean.Pack.CustomCard
): RecyclerView.Adapter<CustomCardShowAdapter.Companion.ItemViewHolder>() {
    /**
     * Loaded once per adapter and applied to the "for" and "from" labels on every bind.
     */
    val bold: Typeface = FontLoader.getFont("fonts/FGroteskBook.otf")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomCardShowAdapter.Companion.ItemViewHolder {
        val view = View.inflate(parent.context, R.layout.item_custom_card_show, null)
        return Companion.ItemViewHolder(view, viewType)
    }

    override fun getItemViewType(position: Int): Int {
        // Passes the position relative to itemCount, so the first and last rows can get different
        // view types.
        return TimelineView.getTimeLineViewType(position, itemCount)
    }

    override fun getItemCount(): Int {
        // Throws if cards is null, and the activity creates this adapter only for a non-empty
        // list.
        return bean.cards!!.size
    }

    override fun onBindViewHolder(holder: CustomCardShowAdapter.Companion.ItemViewHolder, position: Int) {
        // The else branch resets the background, layout params and spacer colour, so a recycled
        // first-row holder loses its rounded top and margin.
        if (position == 0) {
            holder.ll_card.setBackgroundResource(R.drawable.bg_12_top_round)
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // 10 dp is converted to pixels for the current screen density.
            params.setMargins(0, UIUtil.dip2px(mContext, 10.0), 0, 0)
            holder.ll_card.layoutParams = params
            holder.top_empty_space.setBackgroundResource(R.color.status_bar_text_color_certification)
        } else {
            holder.ll_card.setBackgroundResource(R.color.white)
            holder.ll_card.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            holder.top_empty_space.setBackgroundResource(R.color.white)
        }
        // The index is 1-based, so position 0 gets the suffix 1.
        holder.tv_card_no.text = "代写卡片"+(position+1)
        holder.tv_applyToAll.visibility = View.GONE
        // Disabled so the text fields are display-only.
        holder.et_for.setEnabled(false);
        holder.et_from.setEnabled(false);
        holder.et_message.setEnabled(false);
        // A null, empty or whitespace-only value is replaced by a single space, for example ""
        // becomes " ".
        if (!bean.cards!![position].to.isNullOrBlank()) {
            holder.et_for.text = bean.cards!![position].to.toString()
        } else {
            holder.et_for.text = " "
        }
        if (!bean.cards!![position].from.isNullOrBlank()) {
            holder.et_from.text = bean.cards!![position].from.toString()
        } else {
            holder.et_from.text = " "
        }
        if (!bean.cards!![position].content.isNullOrBlank()) {
            holder.et_message.text = bean.cards!![position].content.toString()
        } else {
            holder.et_message.text = " "
        }
        // With 3 cards, only position 2 shows the spacer, and every other row hides it.
        if (position == bean.cards!!.size - 1) {
            holder.vw_bottom_space.visibility = View.VISIBLE
        } else {
            holder.vw_bottom_space.visibility = View.GONE
        }

        // The bottom area likewise appears only on the last row and is hidden on rows that are
        // recycled away from it.
        if (bean.cards!!.isNotEmpty() && position == bean.cards!!.size - 1) {
            holder.ll_bottom_area.visibility = View.VISIBLE
        } else {
            holder.ll_bottom_area.visibility = View.GONE
        }
        holder.tv_for.setTypeface(bold);
        // Fake bold is set on the TextView's own paint, on top of the custom typeface.
        val paint1: TextPaint = holder.tv_for.getPaint()
        paint1.setFakeBoldText(true)
        holder.tv_from.setTypeface(bold);
        val paint2: TextPaint = holder.tv_from.getPaint()
        paint2.setFakeBoldText(true)
    }

    companion object {
        /**
         * Holds the row's view lookups so each bind does not search the layout again.
         */
        class ItemViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder(view) {
            val top_empty_space: View = view.findViewById(R.id.top_empty_space)
            val ll_card: LinearLayout = view.findViewById<LinearLayout>(R.id.ll_card)
            val tv_card_no: TextView = view.findViewById(R.id.tv_card_no)
            val tv_applyToAll: TextView = view.findViewById(R.id.tv_applyToAll)
            val vw_bottom_space: View = view.findViewById(R.id.vw_bottom_space)
            val et_message: TextView = view.findViewById(R.id.et_message)
            val et_for: TextView = view.findViewById(R.id.et_for)
            val et_from: TextView = view.findViewById(R.id.et_from)
            val tv_for: TextView = view.findViewById(R.id.tv_for)
            val tv_from: TextView = view.findViewById(R.id.tv_from)
            val ll_bottom_area: LinearLayout = view.findViewById(R.id.ll_bottom_area)
        }
    }

}
