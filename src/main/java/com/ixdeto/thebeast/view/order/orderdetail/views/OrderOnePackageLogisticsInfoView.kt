/*
 * Shows one package's latest logistics status from an inflated layout whose children are found
 * once at construction: the carrier name, a state description and a time. The host fills in the
 * texts and hides the parts it has no data for. The three text hide methods have no matching show
 * method here, so a text hidden this way stays gone for the life of the view. The whole view and
 * its detail arrow can each be shown or hidden on their own.
 */
package com.ixdeto.thebeast.view.order.orderdetail.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.utils.FontLoader

import kotlin.jvm.JvmOverloads

class OrderOnePackageLogisticsInfoView @JvmOverloads constructor(context: Context,
                                                                 attrs: AttributeSet? = null,
                                                                 defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private var tv_order_deliver_company: TextView? = null
    private var tv_logistics_new_state_desc: TextView? = null
    private var tv_logistics_new_state_time: TextView? = null
    private var img_go_to_logistic_detail: ImageView? = null


    init {
        LayoutInflater.from(context).inflate(R.layout.order_onepackagelogistics_infoview, this)
        // These are non-null casts, so a missing id in the layout makes construction throw.
        tv_order_deliver_company = findViewById(R.id.tv_order_deliver_company) as TextView
        tv_logistics_new_state_desc = findViewById(R.id.tv_logistics_new_state_desc) as TextView
        tv_logistics_new_state_time = findViewById(R.id.tv_logistics_new_state_time) as TextView
        img_go_to_logistic_detail = findViewById(R.id.img_go_to_logistic_detail) as ImageView
        // Only the time text gets this typeface. It is set once here, so later setStateTime calls
        // keep it.
        tv_logistics_new_state_time?.typeface = FontLoader.getFont("fonts/FGroteskBook.otf")
    }

    /**
     * This sets the flag on the whole view, not on the arrow image. Calling setOnClickListener
     * afterwards sets the view clickable again, even after false was passed here.
     */
    fun setCanClick(clickable : Boolean) {
        isClickable = clickable
    }

    fun show(){
        visibility = View.VISIBLE
    }

    fun hide(){
        visibility = View.GONE
    }

    /**
     * Null shows an empty text, because TextView.setText(null) stores an empty string.
     */
    fun setCompanyName(companyName: String?){
        tv_order_deliver_company?.setText(companyName)
    }

    fun setStateDesc(stateDesc: String?){
        tv_logistics_new_state_desc?.setText(stateDesc)
    }

    fun setStateTime(time: String?){
        tv_logistics_new_state_time?.setText(time)
    }

    fun hideCompanyName(){
        tv_order_deliver_company?.visibility = View.GONE
    }

    fun hideStateDesc(){
        tv_logistics_new_state_desc?.visibility = View.GONE
    }

    fun hideStateTime(){
        tv_logistics_new_state_time?.visibility = View.GONE
    }

    /**
     * Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
     * IllegalArgumentException for one it cannot parse.
     */
    fun setStateDescTextColor(color: String){
        tv_logistics_new_state_desc?.setTextColor(Color.parseColor(color))
    }

    fun showImageGoToDetail(){
        img_go_to_logistic_detail?.visibility = View.VISIBLE
    }

    fun hideImageGoToDetail(){
        img_go_to_logistic_detail?.visibility = View.GONE
    }

}
