/*
 * A composite FrameLayout that inflates its own layout, shows one address line, and forwards a tap
 * anywhere on the view to a single registered listener.
 */
package com.ixdeto.thebeast.view.product.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.ixdeto.thebeast.R

class WeekFlowerSelectAddressView : FrameLayout {

    private var clickListener: SelectAddressClickListener? = null
    private var tvSelectedAddress: TextView? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * The one- and two-argument constructors delegate here, so inflation and the click wiring run
     * once whichever constructor the layout inflater or code uses.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_week_flower_select_address, this)
        tvSelectedAddress = findViewById<TextView>(R.id.tv_selected_address)

        // Taps before a listener is registered do nothing, because the listener is read only at
        // click time.
        setOnClickListener {
            clickListener?.onSelectAddressClick()
        }
    }

    interface SelectAddressClickListener {
        fun onSelectAddressClick()
    }

    fun setSelectAddressClickListener(selectAddressClickListener: SelectAddressClickListener) {
        this.clickListener = selectAddressClickListener
    }

    /**
     * Passing null leaves the label empty.
     */
    fun setAddress(address: String?) {
        tvSelectedAddress?.text = address
    }
}
