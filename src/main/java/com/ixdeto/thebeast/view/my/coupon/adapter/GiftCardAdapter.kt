/*
 * Binds a list of gift cards into RecyclerView rows inflated from list_item_fragment_coupon. Each
 * row shows the balance, card type, face value, card number in groups of four, the expiry date, an
 * optional tips line that opens a rule dialog, and an overlay for consumed, expired or disabled
 * cards. onCreateViewHolder records the parent context, and onBindViewHolder looks its views up on
 * itemView rather than through the holder fields. Every bind first runs the slide-in animation,
 * whose progress is kept in lastAnimatedPosition across binds.
 */
package com.ixdeto.thebeast.view.my.coupon.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.GiftCardBean
import com.ixdeto.thebeast.utils.MyUtils
import com.ixdeto.thebeast.view.my.coupon.dialog.GiftCardRuleDialog
import kotlin.math.roundToInt

/**
 * Description:  礼品卡列表的adapter
 */

class GiftCardAdapter(private val recyclerView: RecyclerView, private val mTs: List<GiftCardBean>, private val activity: FragmentActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set from the parent on every onCreateViewHolder; being lateinit, reading it before the first
     * holder is created throws.
     */
    private lateinit var mContext: Context
    private var onItemClickListener: OnItemClickListener? = null

    /**
     * Highest position that has started the entry animation; -1 means none, so position 0 is the
     * first to animate.
     */
    private var lastAnimatedPosition = -1

    /**
     * Replaces any listener set earlier.
     */
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    companion object {
        /**
         * The casts throw if the inflated layout lacks either id.
         */
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var lly_coupon_bg = view.findViewById(R.id.lly_coupon_bg) as LinearLayout
            var tv_remind =  view.findViewById(R.id.tv_remind) as TextView
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        mContext = parent.context
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val view = LayoutInflater.from(mContext)
                .inflate(R.layout.list_item_fragment_coupon, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mTs.size
    }

    /**
     * Because rows are recycled, most views here are set to both VISIBLE and GONE in their
     * branches so that state from an earlier card does not remain.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.apply {
            runEnterAnimation(this, position)
            val couponBean = mTs[position]
            val tvRemind = findViewById<TextView>(R.id.tv_remind)
            // Two decimals in the default locale, e.g. 12.5 becomes "12.50".
            var balance: String = String.format("%.02f", couponBean.balance)
            tvRemind.text = "余额 ¥ $balance"
            // A cardType other than 0 or 1 leaves tv_card_type untouched, so a recycled row keeps
            // the previous card's label.
            if(couponBean.cardType == 0){
                val tvCardType = findViewById<TextView>(R.id.tv_card_type)
                tvCardType.text = "实体卡"
            }else if(couponBean.cardType == 1){
                val tvCardType = findViewById<TextView>(R.id.tv_card_type)
                tvCardType.text = "虚拟卡"
            }
            val tvCardAmount = findViewById<TextView>(R.id.tv_card_amount)
            // Rounds to the nearest whole number, e.g. 49.6 shows "50"; a null amount prints
            // "null".
            tvCardAmount.text = "面值: ¥ ${couponBean.amount?.roundToInt()}"
            val tvCardNo = findViewById<TextView>(R.id.tv_card_NO)
            // E.g. "1234567890" becomes "1234 5678 90".
            tvCardNo.text = couponBean.cardNo?.chunked(4)?.joinToString(" ")
            val tvExpireDate = findViewById<TextView>(R.id.tv_expire_data)
            tvExpireDate.text = MyUtils.StringTimeToDateString(couponBean.expireDateStr)

            // The tips row shows only when tips has a title; a card with only desc falls through
            // to the last else and is hidden too.
            if(couponBean.desc.isNullOrEmpty() && couponBean.tips?.title.isNullOrEmpty()){
                findViewById<LinearLayout>(R.id.lly_tips).visibility = View.GONE
            }else if(!couponBean.tips?.title.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.lly_tips).visibility = View.VISIBLE
                // With no rules the title gets just an asterisk and the link is hidden; with rules
                // the title ends in a comma and tw_tips becomes clickable.
                if (couponBean.tips?.rules.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.tw_tips_title).text = "*" + couponBean.tips?.title
                    val tvTips = findViewById<TextView>(R.id.tw_tips)
                    tvTips.visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tw_tips_title).text = "*" + couponBean.tips?.title + "，"
                    val tvTips = findViewById<TextView>(R.id.tw_tips)
                    tvTips.visibility = View.VISIBLE
                    // The listener is replaced on each bind, so a recycled row opens the current
                    // card's rules.
                    tvTips.setOnClickListener { v ->
                        // Builds the rule text as HTML for the rule dialog
                        var s = ""
                        // The non-empty check was made at bind time; the !! relies on rules still
                        // being non-null when clicked.
                        couponBean.tips?.rules!!.forEach {
                            s += "<b>${it.title}</b>: "
                            s += "${it.desc}<br><br>"
                        }

                        GiftCardRuleDialog.newInstance(s).show(activity.fragmentManager, "look")
                    }
                }
            }else{
                findViewById<LinearLayout>(R.id.lly_tips).visibility = View.GONE
            }


            // CONSUMED and EXPIRE both show the coating and the used overlay, differing only in
            // the label ("used up" or "expired").
            if(couponBean.state == "CONSUMED"){
                findViewById<ImageView>(R.id.iv_coupon_coating).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.cl_isused).visibility = View.VISIBLE
                findViewById<TextView>(R.id.iv_used).visibility = View.VISIBLE
                findViewById<TextView>(R.id.iv_used).text = "已用完"
                tvRemind.setTextColor(Color.parseColor("#838383"))

            }else if(couponBean.state == "EXPIRE"){
                findViewById<ImageView>(R.id.iv_coupon_coating).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.cl_isused).visibility = View.VISIBLE
                findViewById<TextView>(R.id.iv_used).visibility = View.VISIBLE
                findViewById<TextView>(R.id.iv_used).text = "已过期"
                tvRemind.setTextColor(Color.parseColor("#838383"))
            }else{
                // The !! throws if isDisable is null for any state other than CONSUMED or EXPIRE.
                val isDisable = couponBean.isDisable!!
                if (isDisable){
                    findViewById<ImageView>(R.id.iv_coupon_coating).visibility = View.VISIBLE
                    tvRemind.setTextColor(Color.parseColor("#838383"))
                }else{
                    findViewById<ImageView>(R.id.iv_coupon_coating).visibility = View.GONE
                    tvRemind.setTextColor(Color.parseColor("#4D4D4D"))
                }
                findViewById<ConstraintLayout>(R.id.cl_isused).visibility = View.GONE
                findViewById<TextView>(R.id.iv_used).visibility = View.GONE

            }
            // The bottom spacer appears only on the last row, e.g. position 4 of 5 items.
            if(position == mTs.size-1){
                findViewById<View>(R.id.vw_bottom_space).visibility = View.VISIBLE
            }else{
                findViewById<View>(R.id.vw_bottom_space).visibility = View.GONE
            }

        }

    }

    private fun runEnterAnimation(view: View, position: Int) {
        // Only positions past the highest one already animated get the entry animation, so
        // scrolling back up never replays it. While the list sits at its top, the delay grows with
        // position, so position 5 starts after 500 ms; rows reached by scrolling start at once.
        if (position > lastAnimatedPosition) {
            lastAnimatedPosition = position
            // Starting a full list height below makes the row slide up over 700 ms with a
            // decelerating curve.
            view.translationY = recyclerView.height.toFloat()
            view.animate()
                    .translationY(0f)
                    .setStartDelay(if (recyclerView.canScrollVertically(-1)) 0L else (position * 100).toLong())
                    .setInterpolator(DecelerateInterpolator(3f))
                    .setDuration(700)
                    .start()

        }

    }

    /**
     * Ratios strictly between 0 and 1 are scaled by ten, e.g. 0.5 gives "5.0"; 0, 1 and anything
     * outside give "".
     */
    private fun doRatio(ratio: Float): String {
        return if (ratio >= 1 || ratio <= 0) {
            ""
        } else {
            val number = ratio * 10
            if (number.compareTo(number.toInt().toFloat()) == 0) {
                number.toString()
            } else {
                number.toString()
            }
        }
    }

    /**
     * Receives the adapter position of the clicked row.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}
