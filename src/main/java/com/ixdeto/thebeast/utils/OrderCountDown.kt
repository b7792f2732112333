/*
 * A countdown for an order's payment deadline: it runs for the bean's payExpireTime seconds and
 * rewrites a TextView on each tick. Each tick lowers payExpireTime by one on whichever bean was
 * passed in, so a list or detail screen that is redrawn sees the remaining time. The desc value
 * chooses the text. "ORDER_LIST" gives the list format built from the bean's state or groupon
 * data, and any other non-null value is a template whose {time} placeholder is filled in. On
 * finish the view shows the cancelled text, the pay view is hidden, and a detail activity context
 * is told to refresh; the caller must still call start().
 */
package com.ixdeto.thebeast.utils

import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.model.bean.OrderDetailBean
import com.ixdeto.thebeast.model.bean.OrderSimpleBean
import com.ixdeto.thebeast.view.order.orderdetail.activity.OrderDetailSlidingActivity

class OrderCountDown : android.os.CountDownTimer {

    private var mContext: Context? = null
    private var mView: TextView? = null
    private var desc: String? = null
    private var mOrderSimpleBean: OrderSimpleBean? = null
    private var mOrderDetailBean: OrderDetailBean? = null
    private var payViewToInvisible: View? = null

    /**
     * payExpireTime is in seconds and the timer takes milliseconds, so 90 becomes 90000 ms; only
     * the simple bean is set here, so onTick skips the detail-bean branch.
     */
    constructor(context: Context, view: TextView, bean: OrderSimpleBean, countDownInterval: Long, desc: String?, payViewToInvisible: View) : super(bean.payExpireTime * 1000, countDownInterval) {
        mContext = context
        mView = view
        this.desc = desc
        this.payViewToInvisible = payViewToInvisible
        mOrderSimpleBean = bean
    }

    constructor(context: Context, view: TextView, bean: OrderDetailBean, countDownInterval: Long, desc: String?, payViewToInvisible: View) : super(bean.payExpireTime * 1000, countDownInterval) {
        mContext = context
        mView = view
        this.desc = desc
        this.payViewToInvisible = payViewToInvisible
        this.mOrderDetailBean = bean
    }


    override fun onFinish() {  //订单列表页和订单详情页倒计时结束时界面的显示修改
        // Any desc other than "ORDER_LIST", including null, takes the white-text branch.
        if (desc == "ORDER_LIST") {
            mView?.text = "已取消"
            mView?.setTextColor(Color.parseColor("#838383"))
        } else {
            mView?.text = "已取消"
            mView?.setTextColor(Color.parseColor("#FFFFFF"))
        }
        payViewToInvisible?.visibility = View.GONE

        if (mContext is OrderDetailSlidingActivity) {  //若是订单详情页，则通知订单详情页更改订单展示页面状态
            (mContext as OrderDetailSlidingActivity).updateOrderState()
        }
    }

    override fun onTick(millisUntilFinished: Long) {  //订单列表页和订单详情页倒计时变化时界面的显示修改
        mOrderSimpleBean?.let {
            // The bean loses one per tick whatever countDownInterval is, and a negative result is
            // clamped to zero, so it counts seconds only with a 1000 ms interval.
            it.payExpireTime--
            if (it.payExpireTime < 0) {
                it.payExpireTime = 0
            }
        }

        mOrderDetailBean?.let {
            it.payExpireTime--
            if (it.payExpireTime < 0) {
                it.payExpireTime = 0
            }
        }

        // With a null desc the ticks still update the bean but never touch the text.
        desc?.let {
            if (it == "ORDER_LIST") {
                mOrderSimpleBean?.let {
                    val stateBean = it.state
                    // The !! throws if the list bean has no state.
                    val isHoledReview = stateBean!!.type == Constant.ORDER_STATE.ORDER_STATE_HOLD_REVIEW  //是否含有待审核状态
                    //判断在待审核状态且有团购数据的情况，展示团购状态信息
                    if (isHoledReview && it.grouponVO != null) {
                        mView!!.text = it.grouponVO?.stateName + "，" + TimeUtils.formatTimeByDayCountInGroupon(millisUntilFinished) + "后结束"
                    } else {
                        mView!!.text = it.state?.name + "，" + TimeUtils.formatTimeByDayCount(millisUntilFinished) + "后取消"
                    }
                }


            } else {
                val time = TimeUtils.formatTimeByDayCount(millisUntilFinished)
                // A desc of "剩余{time}" becomes that text with the formatted remaining time in
                // place of {time}.
                mView!!.text = it.replace("{time}", time)
            }
        }
    }
}
