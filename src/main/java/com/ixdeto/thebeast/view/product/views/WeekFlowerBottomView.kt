/*
 * Bottom bar with a send-date area, a date text with an arrow, and a confirm button, inflated from
 * one layout. setClickCallBack routes taps on the button and on the date area to one
 * ClickCallBack, each followed by a Sensors Data click tracking call. setFirstSendDate decides
 * whether the date text and arrow are visible, and setArrowDirection turns the arrow.
 */
package com.ixdeto.thebeast.view.product.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.ixdeto.thebeast.R

class WeekFlowerBottomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private var layoutSendDate: LinearLayout? = null
    private var tvFirstDate: TextView? = null
    private var imgArrow: ImageView? = null
    private var btnSure: Button? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_week_flower_bottom_view, this)

        layoutSendDate = findViewById(R.id.layout_send_date)
        tvFirstDate = findViewById(R.id.tv_first_date)
        imgArrow = findViewById(R.id.img_arrow)
        btnSure = findViewById(R.id.btn_sure)
    }

    interface ClickCallBack {
        fun onConfirmClickListener()
        fun onSendDateClickListener()
    }

    fun setClickCallBack(clickCallBack: ClickCallBack) {
        btnSure?.setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(view: View?) {
                // The callback runs before the tracking call, so an exception thrown by the
                // callback skips tracking.
                clickCallBack.onConfirmClickListener()
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        })

        layoutSendDate?.setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(view: View?) {
                clickCallBack.onSendDateClickListener()
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        })
    }

    fun setFirstSendDate(dateDesc: String?) {
        dateDesc?.let {
            // A non-empty description is inserted into the first_flower_received string, and the
            // text and arrow are shown together.
            if (it.isNotEmpty()) {
                tvFirstDate?.visibility = View.VISIBLE
                tvFirstDate?.text = context.getString(R.string.first_flower_received, it)

                imgArrow?.visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE keeps their space, so the bar does not shift. Empty
                // and null input hide the views in the same way.
                tvFirstDate?.visibility = View.INVISIBLE
                imgArrow?.visibility = View.INVISIBLE
            }
        } ?: let {
            tvFirstDate?.visibility = View.INVISIBLE
            imgArrow?.visibility = View.INVISIBLE
        }
    }

    fun setArrowDirection(value: Float) {
        // Rotation is an absolute angle: passing 180 twice leaves the arrow at 180 rather than
        // turning it back, and passing 0 returns it to zero rotation.
        imgArrow?.animate()?.rotation(value)
    }
}
