/*
 * A bottom action bar for an order detail screen. It inflates one layout and looks up its
 * payable-amount row and action buttons once, in the constructor. Callers then use the show, hide
 * and set methods to choose which actions appear for an order's state. Clicks reach the caller
 * only after setOrderDetailBottomViewClickCallBack is called; that method gives each button a
 * listener that calls the matching callback method and then reports the click to the Sensors Data
 * analytics helper. The two comment buttons are kept mutually exclusive, and the check-out button
 * is reused with two labels.
 */
package com.ixdeto.thebeast.view.order.orderdetail.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.utils.PriceUtils
import com.ixdeto.thebeast.utils.UIUtils

class OrderDetailBottomView : FrameLayout {
    /**
     * Generates one-, two- and three-argument constructors so the view can be built from code or
     * from XML inflation.
     */
    @JvmOverloads
    constructor(context: Context, attributeSet: AttributeSet? = null, i: Int = 0) : super(context, attributeSet, i) {
        // Passing this as the root attaches the layout's children under this FrameLayout. That
        // must happen before the findViewById lookups below, or they would find nothing.
        LayoutInflater.from(context).inflate(R.layout.layout_order_detail_bottom, this)
        // If an id is missing from the layout, findViewById returns null and the cast to a
        // non-null type throws. So after construction every view field below holds a view, even
        // though the fields are declared nullable.
        layout_should_to_pay = findViewById<View>(R.id.layout_should_to_pay) as LinearLayout
        tv_should_to_pay = findViewById<View>(R.id.tv_should_to_pay) as TextView
        tv_delete_order = findViewById<View>(R.id.tv_delete_order) as TextView
        tv_cancel_or_confirm = findViewById<View>(R.id.tv_cancel_or_confirm) as TextView
        tv_go_to_pay = findViewById<View>(R.id.tv_go_to_pay) as TextView
        tvGoToBeastService = findViewById<View>(R.id.tvGoToBeastService) as TextView
        tvGoToMyComment = findViewById<View>(R.id.tvGoToMyComment) as TextView
        tvGoToCommentAndEarnPoint = findViewById<View>(R.id.tvGoToCommentAndEarnPoint) as TextView
        tv_go_to_check_out = findViewById<View>(R.id.tv_go_to_check_out) as TextView
        tvGoToInvoice = findViewById<View>(R.id.tvGoToInvoice) as TextView
    }

    /**
     * Stays null until setOrderDetailBottomViewClickCallBack is called. Until then, button taps do
     * nothing.
     */
    private var mOrderDetailBottomViewClickCallBack: OrderDetailBottomViewClickCallBack? = null
    private var layout_should_to_pay: LinearLayout? = null
    private var tv_should_to_pay: TextView? = null
    private var tv_delete_order: TextView? = null
    private var tv_cancel_or_confirm: TextView? = null
    /**
     * Internal, so other code in the module can reach the pay button directly as well as through
     * getTv_go_to_pay.
     */
    internal var tv_go_to_pay: TextView? = null
    private var tvGoToBeastService: TextView? = null
    private var tvGoToMyComment: TextView? = null
    private var tvGoToCommentAndEarnPoint: TextView? = null
    private var tv_go_to_check_out: TextView? = null
    private var tvGoToInvoice: TextView? = null

    /**
     * Has one method per action button. Each is called from that button's click listener.
     */
    interface OrderDetailBottomViewClickCallBack {
        fun onGoToInvoice()
        fun onDeleteOrder()
        fun onCancelOrConfirmOrder()
        fun onGoToPay()
        fun onGoToMyComment()
        fun onGoToCommentAndEarnPoint()
        fun onGoToBeastService()
        fun onGoToCheckOut()
    }

    /**
     * Stores the callback and attaches a fresh listener to each of the eight buttons. Calling it
     * again replaces all the listeners. Each listener reads the field at click time, so the most
     * recently set callback is the one that receives clicks.
     */
    fun setOrderDetailBottomViewClickCallBack(orderDetailBottomViewClickCallBack: OrderDetailBottomViewClickCallBack) {
        mOrderDetailBottomViewClickCallBack = orderDetailBottomViewClickCallBack
        if (tv_delete_order != null) {
            tv_delete_order!!.setOnClickListener(object : View.OnClickListener {
                // The annotation marks this onClick for the Sensors Data SDK's click
                // instrumentation.
                @SensorsDataInstrumented
                override fun onClick(v: View?) {
                    if (mOrderDetailBottomViewClickCallBack != null) {
                        mOrderDetailBottomViewClickCallBack!!.onDeleteOrder()
                    }
                    // The analytics event is recorded after the caller's handler returns, so if
                    // that handler throws, the click is not tracked.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
        }

        if (tv_cancel_or_confirm != null) {
            tv_cancel_or_confirm!!.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View?) {
                    if (mOrderDetailBottomViewClickCallBack != null) {
                        mOrderDetailBottomViewClickCallBack!!.onCancelOrConfirmOrder()
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
        }

        if (tv_go_to_pay != null) {
            tv_go_to_pay!!.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View?) {
                    if (mOrderDetailBottomViewClickCallBack != null) {
                        mOrderDetailBottomViewClickCallBack!!.onGoToPay()
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
        }

        if (tvGoToBeastService != null) {
            tvGoToBeastService!!.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View?) {
                    if (mOrderDetailBottomViewClickCallBack != null) {
                        mOrderDetailBottomViewClickCallBack!!.onGoToBeastService()
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
        }

        if (tvGoToMyComment != null) {
            tvGoToMyComment!!.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View?) {
                    if (mOrderDetailBottomViewClickCallBack != null) {
                        mOrderDetailBottomViewClickCallBack!!.onGoToMyComment()
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
        }

        if (tvGoToCommentAndEarnPoint != null) {
            tvGoToCommentAndEarnPoint!!.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View?) {
                    if (mOrderDetailBottomViewClickCallBack != null) {
                        mOrderDetailBottomViewClickCallBack!!.onGoToCommentAndEarnPoint()
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
        }

        if (tv_go_to_check_out != null) {
            tv_go_to_check_out!!.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View?) {
                    if (mOrderDetailBottomViewClickCallBack != null) {
                        mOrderDetailBottomViewClickCallBack!!.onGoToCheckOut()
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
        }

        if (tvGoToInvoice != null) {
            tvGoToInvoice!!.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View?) {
                    if (mOrderDetailBottomViewClickCallBack != null) {
                        mOrderDetailBottomViewClickCallBack!!.onGoToInvoice()
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
        }
    }

    /**
     * The !! throws a NullPointerException if the field were null. The constructor's cast
     * guarantees it is not.
     */
    fun getTv_go_to_pay(): TextView {
        return tv_go_to_pay!!
    }

    /**
     * Shows or hides the whole amount row. The amount text itself is written separately by
     * setShowPayText.
     */
    fun showShouldPay() {
        if (layout_should_to_pay != null) {
            layout_should_to_pay?.visibility = View.VISIBLE
        }
    }

    fun hideShouldPay() {
        if (layout_should_to_pay != null) {
            layout_should_to_pay?.visibility = View.GONE
        }
    }

    fun showDeleteOrder() {
        tv_delete_order?.visibility = View.VISIBLE
    }

    fun hideDeleteOrder() {
        tv_delete_order?.visibility = View.GONE
    }

    fun showGoToPay() {
        tv_go_to_pay?.visibility = View.VISIBLE
    }

    fun hideGoToPay() {
        tv_go_to_pay?.visibility = View.GONE
    }

    fun showCancelOrder() {
        tv_cancel_or_confirm?.visibility = View.VISIBLE
    }

    fun hideCancelOrder() {
        tv_cancel_or_confirm?.visibility = View.GONE
    }

    /**
     * Hides the earn-points button first so that only one of the two comment buttons is ever
     * visible. The label is rewritten on every call.
     */
    fun showGoToMyComment() {
        hideGoToCommentOrderAndEarnPoint()
        tvGoToMyComment?.text = "我的评价"
        tvGoToMyComment?.visibility = View.VISIBLE
    }

    private fun hideGoToMyComment() {
        tvGoToMyComment?.visibility = View.GONE
    }

    /**
     * Mirrors showGoToMyComment: it hides the my-comment button, then sets this button's label and
     * shows it.
     */
    fun showGoToCommentOrderAndEarnPoint() {
        hideGoToMyComment()
        tvGoToCommentAndEarnPoint?.text = "评价赚积分"
        tvGoToCommentAndEarnPoint?.visibility = View.VISIBLE
    }

    private fun hideGoToCommentOrderAndEarnPoint() {
        tvGoToCommentAndEarnPoint?.visibility = View.GONE
    }

    /**
     * Formats the price through PriceUtils.formatTo2 into the amount text. It does not change the
     * visibility of the amount row.
     */
    fun setShowPayText(context: Context, price: Double) {
        PriceUtils.formatTo2(context, price, tv_should_to_pay, true)
    }

    /**
     * This and setGoToCheckOutPay drive the same button with the same fixed color; they differ
     * only in the string resource used. Both labels still route a tap to onGoToCheckOut, so the
     * caller must know which label it last set.
     */
    fun setGoToCheckOut() {
        if (tv_go_to_check_out != null) {
            tv_go_to_check_out?.visibility = View.VISIBLE
        }
        // The text and color are set even when the button is already visible, so switching between
        // the two labels needs no hide step.
        tv_go_to_check_out?.text = UIUtils.getString(R.string.check_out_deposit_product)
        tv_go_to_check_out?.setTextColor(Color.parseColor("#DD4F14"))
    }

    fun setGoToCheckOutPay() {
        if (tv_go_to_check_out != null) {
            tv_go_to_check_out?.visibility = View.VISIBLE
        }
        tv_go_to_check_out?.text = UIUtils.getString(R.string.buy_deposit_product)
        tv_go_to_check_out?.setTextColor(Color.parseColor("#DD4F14"))
    }

    /**
     * Only hides the button. The label and color from the last set call stay, and the next set
     * call overwrites them.
     */
    fun hideGoToCheckOut() {
        tv_go_to_check_out?.visibility = View.GONE
    }

    /**
     * Hides the check-out and cancel/confirm buttons. Every other button and the amount row keep
     * their current visibility.
     */
    fun setBookedCancaled() {
        if (null != tv_go_to_check_out) {
            tv_go_to_check_out?.visibility = View.GONE
        }
        if (null != tv_cancel_or_confirm) {
            tv_cancel_or_confirm?.visibility = View.GONE
        }
    }

    /**
     * The invoiceType string is used as the button label as given, so the caller decides the
     * wording. A tap calls onGoToInvoice.
     */
    fun setGoToInvoice(invoiceType: String) {
        tvGoToInvoice?.visibility = View.VISIBLE
        tvGoToInvoice?.text = invoiceType
    }

    fun hideGoToInvoice() {
        tvGoToInvoice?.visibility = View.GONE
    }
}
