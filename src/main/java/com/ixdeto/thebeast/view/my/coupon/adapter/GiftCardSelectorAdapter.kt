/*
 * Binds gift-card records into a selectable list of coupon-style rows, each showing face value,
 * grouped card number, expiry, card type, balance and optional usage tips. Creating a holder
 * stores the parent's context, which later click handlers cast to an Activity to start the binding
 * screen or follow a deep link. Binding sends taps on the card to the registered listener, then
 * fills every view from the item at that position. Row 0 alone also checks the whole list and,
 * when no card is usable, shows a panel with bind and buy buttons. Selection and disabled state
 * come from each bean's flags rather than being tracked in the adapter.
 */
package com.ixdeto.thebeast.view.my.coupon.adapter

import android.app.Activity
import android.app.FragmentManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseLoadingAdapter
import com.ixdeto.thebeast.model.bean.GiftCardBean
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper
import com.ixdeto.thebeast.utils.MyUtils
import com.ixdeto.thebeast.view.my.coupon.activity.BindingGiftCardActivity
import com.ixdeto.thebeast.view.my.coupon.dialog.GiftCardRuleDialog

import kotlin.math.roundToInt

/**
 * The item list goes to the base adapter; fm is kept only to show the rules dialog from a row's
 * tips link.
 */
class GiftCardSelectorAdapter(recyclerView: RecyclerView, repositories: ArrayList<GiftCardBean>, fm: FragmentManager) :
    BaseLoadingAdapter<GiftCardBean>(recyclerView, repositories) {
    /**
     * Set through setOnItemClickListener; while null, taps on a card do nothing.
     */
    private var onItemClickListener: OnItemClickListener? = null
    /**
     * Taken from the parent of the most recently created holder and null until then; click
     * handlers cast it to Activity, so the list must sit in an Activity context.
     */
    private var mContext: Context? = null
    val fm = fm
    var currentPosition: Int = 0

    /**
     * Looks up each child view once per inflated row; the casts fail at creation if the layout
     * lacks one of these ids or uses another view type for it.
     */
    class CouponViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val lly_tips = view.findViewById(R.id.lly_tips) as LinearLayout
        val lly_coupon_bg = view.findViewById(R.id.lly_coupon_bg) as LinearLayout
        val tv_card_amount = view.findViewById(R.id.tv_card_amount) as TextView
        val tv_card_NO = view.findViewById(R.id.tv_card_NO) as TextView
        val tv_expire_data = view.findViewById(R.id.tv_expire_data) as TextView
        val tv_card_type = view.findViewById(R.id.tv_card_type) as TextView
        val tv_remind = view.findViewById(R.id.tv_remind) as TextView
        val rb_selected = view.findViewById(R.id.rb_selected) as ImageView
        val iv_coupon_coating = view.findViewById(R.id.iv_coupon_coating) as ImageView
        val iv_used = view.findViewById(R.id.iv_used) as TextView
        val cl_isused = view.findViewById(R.id.cl_isused) as ConstraintLayout //已使用遮罩
        val tw_tips_title = view.findViewById(R.id.tw_tips_title) as TextView  //优惠券使用提示标题
        val ll_no_gift_card = view.findViewById(R.id.ll_no_gift_card) as LinearLayout
        val bt_bind_gift_card = view.findViewById(R.id.bt_bind_gift_card) as Button
        val bt_buy_gift_card = view.findViewById(R.id.bt_buy_gift_card) as Button
    }

    override fun onCreateNormalViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_fragment_coupon, parent, false) as View
        val cpvh = CouponViewHolder(view)
        mContext = parent.context
        return cpvh
    }


    /**
     * Tags the row with its bean and wires the card background to report the bound position before
     * filling the views.
     */
    override fun onBindNormalViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var cpvh: GiftCardSelectorAdapter.CouponViewHolder = holder as CouponViewHolder
        cpvh.itemView.setTag(mTs.get(position))

        cpvh.lly_coupon_bg.setOnClickListener { it ->
            onItemClickListener?.onItemClick(it, position)
        }
        //加载数据
        loadData(cpvh, position)


    }

    private fun loadData(viewHolder: CouponViewHolder, position: Int) {

        // The no-card panel is in every row's layout but only row 0 may show it; other rows always
        // hide it so a recycled view never carries it over.
        if(position==0) {
            var isDisable = true
            // Stays true only if every item is disabled, e.g. three disabled cards show the panel
            // while a single enabled card hides it.
            mTs.forEach {
                if(!it?.isDisable!!) {
                    isDisable = false
                }
            }
            if(isDisable){
                viewHolder.ll_no_gift_card.visibility = View.VISIBLE
                viewHolder.bt_bind_gift_card.setOnClickListener {
                    val bundle = Bundle()
                    bundle.putString("1","2")
                    // Request code 101 identifies the result when the binding screen returns to
                    // the hosting Activity.
                    ActivityCompat.startActivityForResult(mContext as Activity,Intent(mContext,BindingGiftCardActivity::class.java),101,bundle)
                }

                viewHolder.bt_buy_gift_card.setOnClickListener {
                    BeastDeepLinkHelper.directToActivity(mContext as Activity,"beastapp://article/1038550")
                }
            }else{
                viewHolder.ll_no_gift_card.visibility = View.GONE

            }



        }else {
            viewHolder.ll_no_gift_card.visibility = View.GONE
        }

        //初始化数据
        viewHolder.tv_card_amount.setText("面值：¥ ${(mTs[position]?.amount)?.roundToInt()}" )
        val giftcardNo =  mTs[position]?.cardNo
        // Groups the number in fours for reading, e.g. "1234567890" becomes "1234 5678 90"; a null
        // number sets null text.
        viewHolder.tv_card_NO.setText(giftcardNo?.chunked(4)?.joinToString(separator = " "))


        viewHolder.tv_expire_data.setText(MyUtils.StringTimeToDateString(mTs[position]?.expireDateStr.toString()))

        if(mTs[position]?.cardType == 0) {
            viewHolder.tv_card_type.setText("实体卡" )
        }else if(mTs[position]?.cardType == 1) {
            viewHolder.tv_card_type.setText("虚拟卡" )
        }
        // The balance always shows two decimals, e.g. 12.5 becomes "12.50".
        viewHolder.tv_remind.setText("余额 ¥ ${String.format("%.02f",mTs[position]?.balance)}")




        // With no title the tip block hides; with rules present the title gets a trailing comma
        // and the tips link is shown, otherwise the link is hidden.
        if( mTs[position]?.tips?.title.isNullOrEmpty()){

            viewHolder.lly_tips.visibility = View.GONE
        }else{

            viewHolder.lly_tips.visibility = View.VISIBLE

            if(mTs[position]?.tips?.rules.isNullOrEmpty()){
                viewHolder.tw_tips_title.setText(mTs[position]?.tips?.title)
                viewHolder.itemView.findViewById<TextView>(R.id.tw_tips).visibility = View.GONE

            }else {
                viewHolder.tw_tips_title.setText("${mTs[position]?.tips?.title}，")
                viewHolder.itemView.findViewById<TextView>(R.id.tw_tips).visibility = View.VISIBLE
                // The rules are read when tapped, not at bind time, and joined into HTML-style
                // text, e.g. rules A/x and B/y give "<b>A</b>: x<br><br><b>B</b>: y<br><br>",
                // which the dialog receives.
                viewHolder.itemView.findViewById<TextView>(R.id.tw_tips).setOnClickListener {
                    var ruleDesc = ""
                    mTs[position]?.tips?.rules!!.forEach {
                        ruleDesc += "<b>${it.title}</b>: "
                        ruleDesc += "${it.desc}<br><br>"
                    }

                    GiftCardRuleDialog.newInstance(ruleDesc).show(fm, "look")
                }

            }
        }



        viewHolder.rb_selected.visibility = View.VISIBLE
        // Selection only swaps the indicator's background; the disabled check below can still hide
        // the indicator, so disabled state wins over selection.
        if(mTs[position]?.isSelected!!){
            //勾选图标
            viewHolder.rb_selected.setBackgroundResource(R.drawable.cycle_checked);

        }else{

            //未选取图标
            viewHolder.rb_selected.setBackgroundResource(android.R.color.white);
        }

        //是否能勾选
        if(mTs[position]?.isDisable!!){
            // Disabled cards get the coating overlay, no indicator and a different balance text
            // colour; enabled cards reverse all three, so recycled rows are reset either way.
            viewHolder.iv_coupon_coating.visibility = View.VISIBLE
            viewHolder.rb_selected.visibility = View.GONE
            viewHolder.tv_remind.findViewById<TextView>(R.id.tv_remind).setTextColor(Color.parseColor("#838383"))
        }else{
            viewHolder.iv_coupon_coating.visibility = View.GONE
            viewHolder.rb_selected.visibility = View.VISIBLE
            viewHolder.tv_remind.findViewById<TextView>(R.id.tv_remind).setTextColor(Color.parseColor("#4D4D4D"))
        }


        // This adapter never shows the used marker or its mask, so both are hidden on every bind.
        viewHolder.iv_used.visibility = View.GONE
        viewHolder.cl_isused.visibility = View.GONE

    }


    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun setOnItemClickListener(onItemClickListener: GiftCardSelectorAdapter.OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }


    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

}
