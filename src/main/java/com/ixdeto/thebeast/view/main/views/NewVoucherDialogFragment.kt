/*
 * Shows a promotional alert with a remotely loaded image and cancel and confirm buttons, and
 * closes only through those buttons. onCreateView binds the views, then onViewCreated blocks
 * outside touches and the back key, wires both buttons to onClick and starts the image load.
 * Either button stores false for the new-voucher alert preference before closing, and confirm also
 * calls the login helper and records a click event.
 */
package com.ixdeto.thebeast.view.main.views

import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.UIUtils

/**
 * 新人红包弹窗
 */
class NewVoucherDialogFragment : DialogFragment(), View.OnClickListener {

    /**
     * These are set in onCreateView, which runs before onViewCreated reads them, and reading them
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var img_alert_bg: ImageView
    private lateinit var tv_cancel: TextView
    private lateinit var tv_confirm: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This has to run in onCreate, before onCreateDialog builds the dialog, so that the
        // no-title style applies; theme 0 keeps the style's default theme.
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setBackgroundDrawable(activity.resources.getDrawable(R.drawable.bg_12_round))
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialogfragment_main_alert, container, false)
        img_alert_bg = view.findViewById(R.id.img_alert_bg) as ImageView
        tv_cancel = view.findViewById(R.id.tv_cancel) as TextView
        tv_confirm = view.findViewById(R.id.tv_confirm) as TextView
        return view
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog.setCanceledOnTouchOutside(false)
        // Returning true for back consumes both its down and up events, so the dialog stays open,
        // while other keys return false and are handled normally.
        dialog.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        tv_cancel.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)

        initData()
    }

    private fun initData() {

        // Because the memory cache is skipped, each showing cannot reuse a bitmap decoded earlier
        // and held in memory.
        Glide.with(this)
                .load(IMAGE_URL)
                .skipMemoryCache(true) //跳过内存缓存
                .into(img_alert_bg)
    }

    override fun onClick(v: View?) {
        // A null view or any other id matches no branch and does nothing.
        when (v?.id) {
            R.id.tv_cancel -> {
                setShouldNotShowAgain()
                dismiss()
            }
            R.id.tv_confirm -> {
                setShouldNotShowAgain()
                callLogin()
                dismiss()
            }
        }
    }

    override fun dismiss() {
        // Every dismiss, including the calls in onClick, goes to dismissAllowingStateLoss, so
        // closing after the activity has saved its state does not throw.
        super.dismissAllowingStateLoss()
    }

    private fun setShouldNotShowAgain() {
        PreferenceUtils.setShouldShowNewVoucherAlert(activity, false)

    }

    private fun callLogin() {
        UIUtils.alertDialogLogin(activity, false)
        Sensor.t("RegisterButtonClick", mapOf("button_name" to "注册领100元新人券礼包"))
    }

    companion object {
        const val IMAGE_URL = "https://img.store.example/app/index-pop-v5.png"
    }
}
