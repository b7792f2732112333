/*
 * Toggles an offline coupon's expanded state on click. It flips the isSee flag on the bean first,
 * then matches the holder to it: true hides the spacer, shows the detail block and turns the arrow
 * to -180°, and false reverses all three.
 */
package com.ixdeto.thebeast.view.my.coupon.adapter

import android.view.View

import com.ixdeto.thebeast.model.bean.CouponBean

internal class OfflineItemClickListener(private val couponBean: CouponBean, private val viewHolder: CouponAdapter.ThirdCouponViewHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        couponBean.isSee=!couponBean.isSee
        if(couponBean.isSee){
            viewHolder.view_15dp.visibility=View.GONE
            viewHolder.iv_arrows.animate().rotation(-180f)
            viewHolder.lly_detail.visibility=View.VISIBLE
        }else{
            viewHolder.view_15dp.visibility=View.VISIBLE
            viewHolder.iv_arrows.animate().rotation(0f)
            viewHolder.lly_detail.visibility=View.GONE
        }
    }

}
