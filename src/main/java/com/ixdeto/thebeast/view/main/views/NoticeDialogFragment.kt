/*
 * Shows a notice dialog with one confirm button whose label is set in code, and closes only on a
 * click. onViewCreated blocks outside touches and the back key, and every click that reaches
 * onClick dismisses the dialog through dismissAllowingStateLoss.
 */
package com.ixdeto.thebeast.view.main.views

import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ixdeto.thebeast.R

/**
 * 通知弹窗
 */
class NoticeDialogFragment : DialogFragment(), View.OnClickListener {

    private lateinit var tv_confirm: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setBackgroundDrawable(activity.resources.getDrawable(R.drawable.bg_12_round))
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialogfragment_notice_alert, container, false)
        tv_confirm = view.findViewById(R.id.tv_confirm) as TextView
        return view
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog.setCanceledOnTouchOutside(false)
        // Returning true for back consumes it, so the dialog cannot be cancelled that way, and
        // other keys pass through.
        dialog.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        tv_confirm.setOnClickListener(this)
        initData()
    }

    private fun initData() {
        // This replaces whatever text the layout gives the button.
        tv_confirm.text = "确定"
    }

    override fun onClick(v: View?) {
        // Both branches dismiss, so the id does not matter, and only tv_confirm registers this
        // listener.
        when (v?.id) {
            R.id.tv_confirm -> {
                dismiss()
            }

            else -> dismiss()
        }
    }

    override fun dismiss() {
        super.dismissAllowingStateLoss()
    }
}
