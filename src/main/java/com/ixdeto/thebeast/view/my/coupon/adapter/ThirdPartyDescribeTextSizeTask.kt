/*
 * Runnable that runs UIUtils.setMinTextSize with fixed arguments on a third-party coupon holder's
 * describe text.
 */
package com.ixdeto.thebeast.view.my.coupon.adapter

import com.ixdeto.thebeast.utils.UIUtils

internal class ThirdPartyDescribeTextSizeTask(private val viewHolder: CouponAdapter.ThirdPartyCouponViewHolder) : Runnable {
    override fun run() {
        UIUtils.setMinTextSize(viewHolder.tv_describe, 8f, 75)
    }

}
