/*
 * Builds an order-details panel from an inflated layout. The constructor looks up each child once
 * and keeps it in a nullable field. Host code pushes order data in through the setters, which
 * write text, visibility or click handlers into those children, and gets taps back through the
 * nested callback interfaces. The third-party order block is different: it is looked up by id on
 * each call and its list is sized to match the numbers it holds.
 */
package com.ixdeto.thebeast.view.order.orderdetail.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.sina.weibo.sdk.utils.UIUtils
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.view.order.orderdetail.adapter.ThirdPartyOrderNoAdapter

import kotlin.jvm.JvmOverloads

/**
 * Every constructor overload inflates the same layout, so an instance built in code and one built
 * from XML get the same children.
 */
class OrderDetailInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private var layout_info_of_order: LinearLayout? = null
    private var tv_order_number: TextView? = null
    private var tv_order_time: TextView? = null
    private var tv_order_way_to_pay: TextView? = null
    private var layout_order_card: LinearLayout? = null
    private var tv_order_card: TextView? = null
    private var img_card_start: ImageView? = null
    private var tvOrderCodeCopy: TextView? = null
    private var lv_third_party_order_no:ListView? = null

    init {
        // Passing this as the root attaches the inflated children directly under this FrameLayout,
        // so findViewById below can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_order_detail_infoview, this)
        // The casts are to non-null types, so if the layout lacks any of these ids, construction
        // throws instead of leaving a field null.
        layout_info_of_order = findViewById(R.id.layout_info_of_order) as LinearLayout
        tv_order_number = findViewById(R.id.tv_order_number) as TextView
        tv_order_time = findViewById(R.id.tv_order_time) as TextView
        tv_order_way_to_pay = findViewById(R.id.tv_order_way_to_pay) as TextView
        layout_order_card = findViewById(R.id.layout_order_card) as LinearLayout
        tv_order_card = findViewById(R.id.tv_order_card) as TextView
        img_card_start = findViewById(R.id.img_card_start) as ImageView
        tvOrderCodeCopy = findViewById(R.id.tvOrderCodeCopy) as TextView
        lv_third_party_order_no = findViewById(R.id.lv_third_party_order_no)  as ListView
    }

    /**
     * Installs the click listener on img_card_start, replacing any listener that
     * setOrderCardClickback set; only the later of the two calls gets taps.
     */
    fun setOrderCardPlayCallback(orderCardPlayCallback: OrderCardPlayCallback?){
        this.mOrderCardPlayCallback = orderCardPlayCallback
        img_card_start?.setOnClickListener { v:View ->
            mOrderCardPlayCallback?.onPlay()

        }
    }

    /**
     * Uses the same image as setOrderCardPlayCallback, so this call overrides the play listener.
     * Passing null keeps a listener that does nothing when tapped.
     */
    fun setOrderCardClickback(orderCardClickback: OrderCardClickback?){
        this.mOrderCardClickback = orderCardClickback
        img_card_start?.setOnClickListener {
            mOrderCardClickback?.onClick()
        }
    }

    /**
     * The lambda reads mOrderCodeCopyClick when tapped, so a later call to this setter takes
     * effect without re-attaching the listener.
     */
    fun setOrderCodeCopyClick(listener: OrderCodeCopyClick) {
        this.mOrderCodeCopyClick = listener
        tvOrderCodeCopy?.setOnClickListener {
            mOrderCodeCopyClick?.onCopy()
        }
    }

    /**
     * A null code clears the text, because TextView.setText(null) shows an empty string.
     */
    fun setOrderCode(orderCode: String?){
        tv_order_number?.setText(orderCode)
    }

    fun setOrderTime ( orderTime : String?) {
        tv_order_time?.setText(orderTime)
    }

    fun setOrderPayWay ( orderPayWay : String?) {
        tv_order_way_to_pay?.setText(orderPayWay)
    }


    fun showOrderCard(){
        layout_order_card?.visibility = View.VISIBLE
    }

    fun hideOrderCard(){
        layout_order_card?.visibility = View.GONE
    }

    fun setOrderCardTitle(title: String?){
        tv_order_card?.setText(title)
    }

    fun setOrderCardImage(resId: Int){
        img_card_start?.setImageResource(resId)
    }

    /**
     * A disabled image does not fire its click listener, whichever of the two card callbacks is
     * installed.
     */
    fun setOrderCardImageCanClick(canClick:Boolean){
        img_card_start?.setEnabled(canClick)
    }

    /**
     * Shows the third-party block, labels it by order type and lists every number through
     * ThirdPartyOrderNoAdapter.
     */
    fun showThirdPartyOrder(orderType: String, orderNos: ArrayList<String>){
        var llThirdPartyOrder = findViewById<LinearLayout>(R.id.llThirdPartyOrder)
        llThirdPartyOrder.visibility = View.VISIBLE
        // Only these two type codes change the label. Any other code leaves the label as the
        // layout or an earlier call set it.
        if(orderType == "TIAN_MAO"){
            var tvThirdPartyOrderType = findViewById<TextView>(R.id.tvThirdPartyOrderType)
            tvThirdPartyOrderType.text = "天猫订单号码:"
        }else if(orderType == "JING_DONG"){
            var tvThirdPartyOrderType = findViewById<TextView>(R.id.tvThirdPartyOrderType)
            tvThirdPartyOrderType.text = "京东订单号码:"
        }
        var adapter = ThirdPartyOrderNoAdapter(context, orderNos)
        lv_third_party_order_no?.setAdapter(adapter)

        // 计算listview高度
        lv_third_party_order_no?.layoutParams?.let {
            // Gives 24 dp per number, so three numbers pass 72 to UIUtils.dip2px, and an empty
            // list yields a height of 0.
            var height = UIUtils.dip2px(orderNos.size*24, context)
            it.height = height
        }

    }

    /**
     * Looks the container up again by id, as showThirdPartyOrder does, because no field holds it.
     */
    fun hideThirdPartyOrder(){
        var llThirdPartyOrder = findViewById<LinearLayout>(R.id.llThirdPartyOrder)
        llThirdPartyOrder.visibility = View.GONE

    }


    /**
     * Each click lambda reads its callback field when the tap happens, so whatever value the field
     * holds at that moment is the one called.
     */
    private var mOrderCardPlayCallback: OrderCardPlayCallback? = null
    private var mOrderCardClickback: OrderCardClickback? = null
    private var mOrderCodeCopyClick: OrderCodeCopyClick? = null
    private var mThirdPartyOrderCodeCopyClick: ThirdPartyOrderCodeCopyClick? = null



    /**
     * The callback methods take no arguments, so the host must already know which order this panel
     * is showing.
     */
    interface OrderCardPlayCallback{
        fun onPlay()
    }

    interface OrderCardClickback{
        fun onClick()
    }

    interface OrderCodeCopyClick {
        fun onCopy()
    }

    interface ThirdPartyOrderCodeCopyClick {
        fun onCopy()

    }

}
