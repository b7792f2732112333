/*
 * Inflates a reminder banner with a message, a close icon and a go-to-unboxing link, and exposes
 * each as a property. setRemindDesc replaces the message text, and setClickListener forwards the
 * icon and link taps to a RemindClickListener. Calling setClickListener again replaces both
 * handlers. Nothing here hides the banner on close, so the listener has to.
 */
package com.ixdeto.thebeast.view.main.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.ixdeto.thebeast.R

class HasNotUnboxingRemindView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * These are non-null and assigned in init right after inflation, so a layout missing any of
     * these ids fails during construction.
     */
    var tvHasNotUnboxingRemind: TextView
    var imgClose: ImageView
    var tvGoToUnboxing: TextView
    init {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_item_has_not_unboxing_remind, this)
        tvHasNotUnboxingRemind = findViewById<View>(R.id.tvHasNotUnboxingRemind) as TextView
        imgClose = findViewById<View>(R.id.imgClose) as ImageView
        tvGoToUnboxing = findViewById<View>(R.id.tvGoToUnboxing) as TextView
    }

    fun setRemindDesc(remindDesc: String){
        tvHasNotUnboxingRemind.text = remindDesc
    }

    fun setClickListener(listener: RemindClickListener) {
        imgClose.setOnClickListener(View.OnClickListener {
            listener.onCloseUnboxingRemind()
        })
        tvGoToUnboxing.setOnClickListener(View.OnClickListener {
            listener.onClickGoToUnboxing()
        })
    }
    interface RemindClickListener{
        fun onCloseUnboxingRemind()
        fun onClickGoToUnboxing()
    }
}
