/*
 * Shows a centered, full-width dialog with two text options. Each option forwards its tap to an
 * optional listener and then dismisses the dialog. Code that shows the dialog sets the listener
 * through the setter. onCreateView binds the two views, onViewCreated wires their clicks, and
 * onStart styles the dialog window.
 */
package com.ixdeto.thebeast.view.my.views

import android.app.DialogFragment
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import com.ixdeto.thebeast.R

class SelectServiceTypeDialogFragment : DialogFragment() {
    /**
     * Optional; if it is never set, a tap only dismisses the dialog.
     */
    private var serviceTypeClickListener: ServiceTypeClickListener? = null

    fun setServiceTypeClickListener(listener: ServiceTypeClickListener) {
        this.serviceTypeClickListener = listener
    }
    private lateinit var tvServiceCallPhone: TextView
    private lateinit var tvServiceOnline:TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Theme 0 keeps the default dialog theme and only removes the title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.layout_select_service_type_dialog_fragment, container, false)
        // Both lateinit views must be bound here, because initData, called from onViewCreated,
        // reads them and would throw if they were unassigned.
        tvServiceOnline = view.findViewById(R.id.tvServiceOnline) as TextView
        tvServiceCallPhone = view.findViewById(R.id.tvServiceCallPhone) as TextView
        return view
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Touching outside the dialog closes it without calling either listener method.
        dialog.setCanceledOnTouchOutside(true)
        initData()
    }

    override fun onStart() {
        super.onStart()
        // Window styling is applied in onStart, when the dialog's window exists. A missing window
        // raises NullPointerException.
        val window = dialog.window?: throw NullPointerException()
        // A transparent background lets the inflated layout draw its own background.
        window.setBackgroundDrawable(ColorDrawable(0))
        val lp = window.attributes
        lp.gravity = Gravity.CENTER
        lp.alpha = 1.0f
        // Dims the screen behind to half. This only takes effect together with FLAG_DIM_BEHIND,
        // added below.
        lp.dimAmount = 0.5f
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        // The changed attributes are applied only when they are assigned back to the window.
        window.attributes = lp
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    private fun initData() {
        // The listener is notified before dismiss. A null listener is skipped, but the dialog
        // still closes.
        tvServiceCallPhone.setOnClickListener({
            serviceTypeClickListener?.onServiceCallPhone()
            this.dismiss()
        })
        tvServiceOnline.setOnClickListener({
            serviceTypeClickListener?.onServiceOnlineClick()
            this.dismiss()
        })
    }
    interface  ServiceTypeClickListener {
        fun onServiceOnlineClick()
        fun onServiceCallPhone()
    }

}
