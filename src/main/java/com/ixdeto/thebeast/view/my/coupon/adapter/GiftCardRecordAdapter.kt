/*
 * Binds gift-card usage records into RecyclerView rows, showing card number and type, a signed
 * amount, an optional order number, an optional balance and a converted creation time.
 * onCreateViewHolder inflates each row and stores the parent's context, which the enter animation
 * later reads for the screen height. onBindViewHolder first starts the slide-in animation, then
 * looks up each TextView by id and sets its text and visibility. The record list is held by
 * reference and read by position.
 */
package com.ixdeto.thebeast.view.my.coupon.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.GiftCardRecordBean
import com.ixdeto.thebeast.utils.MyUtils
import com.ixdeto.thebeast.utils.UIUtils

/**
 * recyclerView is kept only to check whether the list can still scroll up, which chooses the
 * animation delay.
 */
class GiftCardRecordAdapter(private val recyclerView: RecyclerView, private val mTs: ArrayList<GiftCardRecordBean.GiftCardRecord>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private lateinit var mContext: Context
    private var fontFace: Typeface? = null
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Set before any bind, because runEnterAnimation reads mContext and a lateinit field
        // throws if read unset.
        mContext = parent.context
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_giftcard_record, parent, false)

        return GiftCardRecordAdapter.ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return mTs.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        runEnterAnimation(holder.itemView, position)

        val record = mTs[position]

        holder.itemView.findViewById<TextView>(R.id.tv_card_use_record).text = "礼品卡" + record.cardNo + " - " + record.type

        // Every optional field sets visibility in both branches, since a recycled row may still
        // show the previous record's state.
        if (record.amount.isNullOrEmpty()) {
            holder.itemView.findViewById<TextView>(R.id.tv_used_money).visibility = View.GONE
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_used_money).visibility = View.VISIBLE
            // The sign moves in front of the currency symbol, so "-12.50" shows as "- ¥ 12.50" and
            // "12.50" as "+ ¥ 12.50", each in its own color.
            if (record.amount!!.startsWith("-")) {
                holder.itemView.findViewById<TextView>(R.id.tv_used_money).text = "- ¥ " + record.amount!!.substring(1)
                holder.itemView.findViewById<TextView>(R.id.tv_used_money).setTextColor(Color.parseColor("#000000"))
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_used_money).text = "+ ¥ " + record.amount
                holder.itemView.findViewById<TextView>(R.id.tv_used_money).setTextColor(Color.parseColor("#6AA55C"))
            }
        }

        if (record.orderNo.isNullOrEmpty()) {
            holder.itemView.findViewById<TextView>(R.id.tv_order_NO).visibility = View.GONE
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_order_NO).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_order_NO).text = "订单号 " + record.orderNo
        }

        if (record.balance.isNullOrEmpty()) {
            holder.itemView.findViewById<TextView>(R.id.tv_remind).visibility = View.GONE
            // The hidden balance text is also cleared, so no earlier record's balance stays in the
            // view.
            holder.itemView.findViewById<TextView>(R.id.tv_remind).text = ""
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_remind).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_remind).text = "余额 ¥ " + record.balance
        }

        // createTime is passed to MyUtils unchanged and the returned string is shown as the date.
        val time = MyUtils.StringTimeStampToDateString(record.createTime)

        holder.itemView.findViewById<TextView>(R.id.tv_date).text = time

    }

    /**
     * Starts at -1 so that position 0 counts as new and animates on its first bind.
     */
    private var lastAnimatedPosition = -1

    // Slides each newly shown item up from the bottom of the screen, once per position
    private fun runEnterAnimation(view: View, position: Int) {
        // Only positions beyond the furthest one already animated slide in, so scrolling back up
        // shows recycled rows in place. While the list sits at its top, the delay grows by 100 ms
        // per position, so position 5 starts after 500 ms; rows reached by scrolling start at once.
        if (position > lastAnimatedPosition) {
            lastAnimatedPosition = position
            // The row starts one full screen height below its place and then eases back to zero
            // offset.
            view.translationY = UIUtils.getScreenHeight(mContext).toFloat()
            view.animate().translationY(0f)
                .setStartDelay(if (recyclerView.canScrollVertically(-1)) 0L else (position * 100).toLong()).setInterpolator(DecelerateInterpolator(3f))
                .setDuration(700).start()
        }
    }

    private fun doRatio(ratio: Float): String {
        var str = ""

        if (ratio >= 1 || ratio <= 0) return str

        val ra = ratio * 10
        str = if (ra == ra.toInt().toFloat()) {
            ra.toString()
        } else {
            ra.toString()
        }

        return str
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tv_remind: TextView

        init {
            tv_remind = view.findViewById(R.id.tv_remind)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

}
