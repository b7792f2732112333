/*
 * Shows an order's status as a card inflated from a layout, with a status image, a status title, a
 * description line and a groupon row. The init block inflates the layout into this frame and looks
 * up the four child views once. Each setter then writes straight into one of those views.
 * setOrderStateImageWithType maps a state string to an image through setOrderStateImage, and
 * setIsGroupon decides whether the groupon row is shown.
 */
package com.ixdeto.thebeast.view.order.orderdetail.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R

class OrderStateInfoView @JvmOverloads constructor(
        context: Context, attributeSet: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {
    private val img_order_state: ImageView?
    private val tv_order_state: TextView?
    internal val tv_order_state_describe: TextView?
    private val layout_to_groupon_detail: LinearLayout?

    init {
        // Passing this as the root attaches the layout's children to this frame, so the
        // findViewById calls below must run after this line to find them.
        LayoutInflater.from(context).inflate(R.layout.layout_order_state, this)
        img_order_state = findViewById<View>(R.id.img_order_state) as ImageView
        tv_order_state = findViewById<View>(R.id.tv_order_state) as TextView
        tv_order_state_describe = findViewById<View>(R.id.tv_order_state_describe) as TextView
        layout_to_groupon_detail = findViewById<View>(R.id.layout_to_groupon_detail) as LinearLayout
    }

    /**
     * Hands the description TextView to callers; the !! throws if that view is null.
     */
    fun getTv_order_state_describe(): TextView {
        return tv_order_state_describe!!
    }

    fun setOrderState(orderState: String?) {
        if (tv_order_state != null) {
            tv_order_state.text = orderState
        }
    }

    fun setOrderStateDescribe(orderStateDescribe: String?) {
        if (tv_order_state_describe != null) {
            tv_order_state_describe.text = orderStateDescribe
        }
    }

    /**
     * The row is shown only when isGroupon is true and link is non-null and non-empty; for
     * example, isGroupon true with link "" gives GONE.
     */
    fun setIsGroupon(isGroupon: Boolean, link: String?, onClickListener: View.OnClickListener) {
        if (layout_to_groupon_detail != null) {
            layout_to_groupon_detail.setVisibility(if (isGroupon && link != null && !link.isEmpty()) View.VISIBLE else View.GONE)
        }
        if (layout_to_groupon_detail != null) {
            // The listener is attached even when the row is hidden, and it passes the row itself
            // to the caller's listener as the clicked view.
            layout_to_groupon_detail.setOnClickListener { onClickListener.onClick(layout_to_groupon_detail) }
        }
    }

    fun setOrderStateImage(resId: Int) {
        if (img_order_state != null) {
            img_order_state.setImageResource(resId)
        }
    }

    /**
     * 根据type , 动态获取订单状态图像
     */
    fun setOrderStateImageWithType(type: String?) {
        // A null or empty type returns early and leaves the current image as it is; a type that
        // matches none of the branches below also changes nothing.
        if (type == null || type.isEmpty()) return
        if (type == Constant.ORDER_STATE.ORDER_STATE_DONE) {
            setOrderStateImage(R.mipmap.ic_order_finished)
        } else if (type == Constant.ORDER_STATE.ORDER_STATE_DELIVERING) {
            setOrderStateImage(R.mipmap.ic_order_wait_to_receive)
        } else if (type == Constant.ORDER_STATE.ORDER_STATE_CANCELLED) {
            setOrderStateImage(R.mipmap.ic_order_canceled)
        } else if (type == Constant.ORDER_STATE.ORDER_STATE_WAITING_DELIVER) {
            setOrderStateImage(R.mipmap.ic_order_wait_to_deliver)
        } else if (type == Constant.ORDER_STATE.ORDER_STATE_PAYING) {
            setOrderStateImage(R.mipmap.ic_order_wait_to_pay)
        } else if (type == Constant.ORDER_STATE.ORDER_STATE_HOLD_REVIEW) {
            // The hold-review state reuses the groupon-in-progress drawable, so these two states
            // show the same image.
            setOrderStateImage(R.drawable.ic_order_groupon_ing)
        } else if (type == Constant.ORDER_STATE.ORDER_STATE_GROUPON_ING) {
            setOrderStateImage(R.drawable.ic_order_groupon_ing)
        } else if (type == Constant.ORDER_STATE.ORDER_STATE_GROUPON_SUCCESS) {
            setOrderStateImage(R.drawable.ic_order_groupon_success)
        }
    }
}
