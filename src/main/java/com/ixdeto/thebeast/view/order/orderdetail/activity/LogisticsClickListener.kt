/*
 * Opens the logistics detail screen for an order when a view is clicked. onClick puts several
 * values into a Bundle: the order code from the activity, the tracking id, type and carrier name
 * and phone from the Logistics object, and the first package's id from the order response. It then
 * starts OrderLogisticsDetailSlidingActivity with that Bundle and reports the click to Sensors
 * Data analytics.
 */
package com.ixdeto.thebeast.view.order.orderdetail.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.model.bean.OrderDetailBean
import com.ixdeto.thebeast.view.order.logistic.activity.OrderLogisticsDetailSlidingActivity

internal class LogisticsClickListener(//物流按钮点击回调
        private val logistics: OrderDetailBean.Logistics,
        private val activity: OrderDetailSlidingActivity,
        private val response: OrderDetailBean
) : View.OnClickListener {

    /**
     * The annotation marks the method for the Sensors Data SDK and pairs with the explicit
     * trackViewOnClick call at the end.
     */
    @SensorsDataInstrumented
    override fun onClick(v: View) {
        val mContext = activity.mContext
        val intent = Intent(activity.mContext, OrderLogisticsDetailSlidingActivity::class.java)
        val bundle = Bundle()
        bundle.putString(Constant.ORDER_CODE, activity.order_code)
        bundle.putString(Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_CODE, logistics.id)
        // Only the first package is used, so packages must be non-null and non-empty; otherwise !!
        // throws NullPointerException, or the index throws IndexOutOfBoundsException.
        bundle.putString(Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_PACKAGE_ID, response.packages!![0].id)
        bundle.putString(Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_FLAG, Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_NORMAL)
        bundle.putString(Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_TYPE, logistics.type)
        bundle.putString(Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_COMPANY_NAME, logistics.companyName)
        bundle.putString(Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_COMPANY_PHONE, logistics.companyPhone)
        // Position 0 matches the first package chosen above.
        bundle.putInt(Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_POSITION, 0)
        bundle.putString(Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_FLOWER_WEEKLY_DELIVER_DESC, "")

        intent.putExtras(bundle)
        mContext.startActivity(intent)
        // Tracking runs after startActivity, so a click is reported only once the launch request
        // has been made without throwing.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
