/*
 * Displays an order's receiver details (name, phone, address and postal code) plus an optional
 * delivery-time row and an identity-check notice. All of these come from one inflated layout whose
 * children are found once at construction. The setters write text straight into the stored views.
 * The show and hide methods toggle either the whole panel or the delivery-time container, so
 * everything inside that row disappears together, not just the time text.
 */
package com.ixdeto.thebeast.view.order.orderdetail.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.ixdeto.thebeast.R

import kotlin.jvm.JvmOverloads

class OrderReceiveInfoView @JvmOverloads constructor(context: Context,
                                                     attrs: AttributeSet? = null,
                                                     defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private var tv_order_receiver: TextView? = null
    private var tv_order_contact_telephone: TextView? = null
    private var tv_order_address_of_receive: TextView? = null
    private var tv_order_postalcode: TextView? = null
    private var layout_deliver_time: LinearLayout? = null
    private var tv_order_deliver_time: TextView? = null
    private var tv_idcard_check_state: TextView? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_order_receive_infoview, this)
        // These casts are to non-null types, so construction throws if the layout lacks any id.
        tv_order_receiver = findViewById(R.id.tv_order_receiver) as TextView
        tv_order_contact_telephone = findViewById(R.id.tv_order_contact_telephone) as TextView
        tv_order_address_of_receive = findViewById(R.id.tv_order_address_of_receive) as TextView
        tv_order_postalcode = findViewById(R.id.tv_order_postalcode) as TextView
        layout_deliver_time = findViewById(R.id.layout_deliver_time) as LinearLayout
        tv_order_deliver_time = findViewById(R.id.tv_order_deliver_time) as TextView
        // The field name differs from the layout id; this view is found by
        // tv_idcard_check_state_info.
        tv_idcard_check_state = findViewById(R.id.tv_idcard_check_state_info) as TextView
    }

    fun show(){
        visibility = View.VISIBLE
    }

    fun hide(){
        visibility = View.GONE
    }

    /**
     * A null name clears the text, because TextView.setText(null) shows an empty string.
     */
    fun setReceiverName(receiverName: String?){
        tv_order_receiver?.setText(receiverName)
    }

    fun setReceiverTelephone(receiverTelephone: String?){
        tv_order_contact_telephone?.setText(receiverTelephone)
    }

    fun setReceiverAddress(receiverAddress: String?){
        tv_order_address_of_receive?.setText(receiverAddress)
    }

    fun setReceiverZipCode(receiverZipCode: String?){
        tv_order_postalcode?.setText(receiverZipCode)
    }

    // 配送时间
    fun showDeliverTime(){
        // This toggles the row container, so the time text inside it is shown or hidden with it.
        layout_deliver_time?.visibility = View.VISIBLE
    }
    fun hideDeliverTime(){
        layout_deliver_time?.visibility = View.GONE
    }
    /**
     * Setting the time does not make the row visible; if the row is hidden, showDeliverTime must
     * also be called.
     */
    fun setDeliverTimeString(time: String?){
        tv_order_deliver_time?.setText(time)
    }


    // 是否实名认证
    fun setIdCardValidated(){
        // This only makes the notice visible. Its text comes from the layout, and nothing in this
        // class hides the notice again.
        tv_idcard_check_state?.visibility = View.VISIBLE
    }
}
