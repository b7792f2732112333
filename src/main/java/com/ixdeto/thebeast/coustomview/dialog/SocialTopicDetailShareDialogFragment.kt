/*
 * Shows a share sheet at the bottom of the screen, with a white background and full screen width.
 * It offers two share actions and a cancel button. The host sets shareItemListener; each share
 * click reports to it and then closes the sheet, and cancel only closes it. Touching outside and
 * the back key do not close the sheet, so its three buttons are the only way out.
 */
package com.ixdeto.thebeast.coustomview.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout

import androidx.fragment.app.DialogFragment

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.utils.UIUtils

class SocialTopicDetailShareDialogFragment : DialogFragment(), View.OnClickListener {

    private lateinit var ll_shareWechat: LinearLayout
    private lateinit var ll_sharePost: LinearLayout
    private lateinit var btn_cancel: Button
    /**
     * The host sets this before the sheet is used; when it is null, the share buttons still close
     * the sheet but report nothing.
     */
    var shareItemListener: ShareItemListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run in onCreate, before the dialog exists, for the no-title style to apply;
        // theme 0 keeps the default theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // The window attributes are rewritten on every start, so the bottom gravity and full width
        // hold each time the dialog becomes visible again.
        val window = dialog!!.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        val layoutParams = window.attributes
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.width = UIUtils.getScreenWidth(activity)
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = layoutParams
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialogfragment_social_topic_detail_share, container, false)
        ll_shareWechat = view.findViewById(R.id.ll_shareWechat)
        ll_sharePost = view.findViewById(R.id.ll_sharePost)
        // This id comes from the com.sobot.chat R class, not the app's, and onClick matches that
        // same id, so both places must change together.
        btn_cancel = view.findViewById(com.sobot.chat.R.id.btn_cancel)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.setCanceledOnTouchOutside(false)
        // Consume the back key so the dialog is closed only through its buttons
        dialog?.setOnKeyListener { dialog, keyCode, event ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
        ll_shareWechat.setOnClickListener(this)
        ll_sharePost.setOnClickListener(this)
        btn_cancel.setOnClickListener(this)
        initData()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_shareWechat->{
                shareItemListener?.onShareWeChat()
                dismiss()
            }
            R.id.ll_sharePost->{
                shareItemListener?.onSavePost()
                dismiss()
            }
            com.sobot.chat.R.id.btn_cancel->{dismiss()}
        }
    }

    interface ShareItemListener {
        fun onShareWeChat()
        fun onSavePost()
    }

    /**
     * Every close, including the ones in onClick, goes through dismissAllowingStateLoss, so a
     * click that arrives after the host saved its state closes the sheet instead of throwing.
     */
    override fun dismiss() {
        this.dismissAllowingStateLoss()
    }

    private fun callLogin() {
        UIUtils.alertDialogLogin(activity, false)
    }

    private fun initData() {

    }
}
