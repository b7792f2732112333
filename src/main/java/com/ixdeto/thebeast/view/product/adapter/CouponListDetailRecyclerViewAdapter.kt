/*
 * Binds each CouponBean into a coupon label row in four blocks, following the file's own
 * numbering. The ownership state sets the colours and the status badge, and the discount type
 * picks how the value block is shown. The product and threshold descriptions are copied as they
 * are, and dateWay chooses the period text. A tap on the take area goes to the listener unless the
 * coupon is UNABLE. doRatio turns a discount ratio into the number shown before the 折 label.
 */
package com.ixdeto.thebeast.view.product.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.CouponBean
import com.ixdeto.thebeast.utils.PriceUtils
import com.ixdeto.thebeast.utils.TimeUtils

import java.util.ArrayList

class CouponListDetailRecyclerViewAdapter
    (private val mContext: Context, private val couponList:ArrayList<CouponBean>)
    :RecyclerView.Adapter<CouponListDetailRecyclerViewAdapter.Companion.ViewHolder>(){

    companion object {
        class ViewHolder constructor(view:View):RecyclerView.ViewHolder(view){
            var tw_coupon_period = view.findViewById<View>(R.id.tw_coupon_period) as TextView
            var ll_get_coupon = view.findViewById<View>(R.id.ll_get_coupon) as LinearLayout
            var tw_take_coupon = view.findViewById<View>(R.id.tw_take_coupon) as TextView
            var iw_coupon_status = view.findViewById<View>(R.id.iw_coupon_status) as ImageView
            var tv_rmb_tag = view.findViewById<View>(R.id.tv_rmb_tag) as TextView
            var tv_price = view.findViewById<View>(R.id.tv_price) as TextView
            var tv_discount = view.findViewById<View>(R.id.tv_discount) as TextView
            var tv_type = view.findViewById<View>(R.id.tv_type) as TextView
            var tv_conditions = view.findViewById<View>(R.id.tv_conditions) as TextView
        }
    }

    /**
     * 定义接口 点击事件
     */
    interface ProductCommentMediaItemClickListener{
        fun onItemClick(groupPosition:Int,childPosition:Int)
    }

    // Stays null until the setter is called, so taps before then only reach a safe call that does
    // nothing.
    private var productCommentMediaItemClickListener: CouponListDetailRecyclerViewAdapter.ProductCommentMediaItemClickListener? = null

    /**
     * 设置 item 点击事件
     */
    fun setProductCommentMediaItemClickListener(listener: CouponListDetailRecyclerViewAdapter.ProductCommentMediaItemClickListener) {
        this.productCommentMediaItemClickListener = listener
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(mContext).inflate(
                R.layout.item_product_detail_coupon_label, parent, false)

        return ViewHolder(view)
    }

    // The states are exact, case-sensitive string matches against three values, and each branch
    // sets every colour and the badge visibility, since holders are reused.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // 按优惠券状态区分三种显示

        if (couponList[position].couponOwnerState == "UNABLE") {//灰色
            holder.tv_rmb_tag.setTextColor(Color.parseColor("#C9C9C9"))
            holder.tv_price.setTextColor(Color.parseColor("#C9C9C9"))
            holder.tv_discount.setTextColor(Color.parseColor("#C9C9C9"))
            holder.tv_type.setTextColor(Color.parseColor("#C9C9C9"))
            holder.tv_conditions.setTextColor(Color.parseColor("#C9C9C9"))
            holder.tw_coupon_period.setTextColor(Color.parseColor("#C9C9C9"))
            holder.tw_take_coupon.setTextColor(Color.parseColor("#C9C9C9"))
            // This must be set to VISIBLE again because the ABLE branch hides the badge on holders
            // that may later be rebound here.
            holder.iw_coupon_status.setVisibility(View.VISIBLE)
            holder.iw_coupon_status.setBackgroundResource(R.drawable.bg_coupon_tooked)
        }else if (couponList[position].couponOwnerState == "ABLE") {//未领取 可领取
            holder.tv_rmb_tag.setTextColor(Color.parseColor("#000000"))
            holder.tv_price.setTextColor(Color.parseColor("#000000"))
            holder.tv_discount.setTextColor(Color.parseColor("#000000"))
            holder.tv_type.setTextColor(Color.parseColor("#DD4F14"))
            holder.tv_conditions.setTextColor(Color.parseColor("#DD4F14"))
            holder.tw_coupon_period.setTextColor(Color.parseColor("#333333"))
            holder.tw_take_coupon.setTextColor(Color.parseColor("#000000"))
            // INVISIBLE rather than GONE keeps the badge's space, so the label layout does not
            // shift between states.
            holder.iw_coupon_status.setVisibility(View.INVISIBLE)
        }else if (couponList[position].couponOwnerState == "ALABLE") {//已领取
            holder.tv_rmb_tag.setTextColor(Color.parseColor("#000000"))
            holder.tv_price.setTextColor(Color.parseColor("#000000"))
            holder.tv_discount.setTextColor(Color.parseColor("#000000"))
            holder.tv_type.setTextColor(Color.parseColor("#DD4F14"))
            holder.tv_conditions.setTextColor(Color.parseColor("#DD4F14"))
            holder.tw_coupon_period.setTextColor(Color.parseColor("#333333"))
            holder.tw_take_coupon.setTextColor(Color.parseColor("#C9C9C9"))
            holder.iw_coupon_status.setVisibility(View.VISIBLE)
            holder.iw_coupon_status.setBackgroundResource(R.drawable.bg_coupon_taked)
        }
        // 设置第一块 折扣/直减：
        //折扣券 0<discount_ratio<1
        if (couponList[position].discountType!=null && couponList[position].discountType == "DISCOUNT_LINE") {
            // Discount coupons show a ratio rather than an amount, so the currency tag is hidden.
            holder.tv_rmb_tag.setVisibility(View.GONE)
            // Only a ratio strictly between 0 and 1 is shown. For example, 0.75 shows "7.5" with
            // the discount label visible, while 0 or 1 clears the price and hides the label.
            if (couponList[position].discountRatio>0 && couponList[position].discountRatio <1) {
                holder.tv_price.setText(doRatio(couponList[position].discountRatio))
                holder.tv_discount.setVisibility(View.VISIBLE)
            }else {
                holder.tv_price.setText("")
                holder.tv_discount.setVisibility(View.GONE)
            }
        }else if (couponList[position].discountType!=null && couponList[position].discountType == "FIXEDPRICE_LINE") {//直减券
            holder.tv_rmb_tag.setVisibility(View.VISIBLE)
            // Fixed-price coupons show the currency tag and the amount as formatted by
            // PriceUtils.formatToInt.
            holder.tv_price.setText(PriceUtils.formatToInt(couponList[position].discount))
            // A null or empty tag hides the extra label, and otherwise the tag text fills it.
            if (couponList[position].tag==null || (couponList[position].tag!=null && couponList[position].tag.isEmpty())) {
                holder.tv_discount.setVisibility(View.GONE)
            }else {
                holder.tv_discount.setVisibility(View.VISIBLE)
                holder.tv_discount.setText(couponList[position].tag)
            }
        }else {
            // A null or unrecognised discount type falls back to the amount display with no extra
            // label.
            holder.tv_rmb_tag.setVisibility(View.VISIBLE)
            holder.tv_price.setText(PriceUtils.formatToInt(couponList[position].discount))
            holder.tv_discount.setVisibility(View.GONE)
        }
        // 设置第二块 适用产品说明
        holder.tv_type.setText(couponList[position].productDesc)
        // 设置第三块 使用条件说明
        holder.tv_conditions.setText(couponList[position].thresholdDesc)
        //设置第四块 日期显示
        if (couponList[position].dateWay == "NORMAL") {
            // NORMAL shows the start and expiry dates, NUMBER shows a day count after claiming,
            // and any other dateWay clears the text.
            holder.tw_coupon_period.setText("使用期限: "+
                    TimeUtils.getStringDateShortByLong(couponList[position].startTime)+" 至 "+
                    TimeUtils.getStringDateShortByLong(couponList[position].expireTime))
        }else if (couponList[position].dateWay == "NUMBER") {
            // For example, a dateNum of 30 gives "使用期限: 领取后30天".
            holder.tw_coupon_period.setText("使用期限: 领取后"+ couponList[position].dateNum +"天")
        }else {
            // The text has to be cleared here, or a recycled holder would keep the previous
            // coupon's period.
            holder.tw_coupon_period.setText("")
        }

        // 点击领取区域 不可用状态不回调
        holder.ll_get_coupon.setOnClickListener {
            // The state is read from the list when the tap happens, using the position captured
            // when the row was bound.
            if (couponList[position].couponOwnerState != "UNABLE") {
                // The second argument is always 0 in this adapter.
                productCommentMediaItemClickListener?.onItemClick(position,0)
            }
        }
    }

    /* 优惠券折扣,不在0到1之间时不显示 否则显示 xx折的值 */
    private fun doRatio(ratio:Float):String{
        // This repeats the caller's range check so the function returns an empty string by itself
        // for out-of-range input.
        if (ratio>=1 || ratio<= 0) {
            return ""
        }
        // Multiplying by ten turns a ratio into the digits shown before 折, so 0.5 becomes 5.0 and
        // 0.75 becomes 7.5.
        val s = ratio*10
        // A whole result is printed without its ".0", so 5.0 shows as "5", while 7.5 keeps its
        // decimal.
        if (s == s.toInt().toFloat()) {
            return ""+(s.toInt())
        }else
        {return ""+s}
    }

    // The count follows the list the caller passed in, since the adapter keeps that same list
    // object, so caller changes show after a notify call.
    override fun getItemCount(): Int {
        return couponList.size
    }

}
