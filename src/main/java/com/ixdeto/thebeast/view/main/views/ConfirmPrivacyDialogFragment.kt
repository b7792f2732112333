/*
 * Shows a centered privacy-policy confirmation dialog with no title, which the back key and
 * outside touches cannot close. onCreateView binds the views, onViewCreated blocks those ways of
 * dismissing and then wires the controls and the policy text, and onStart sizes the window. The
 * confirm button and both close controls only forward to operationAdvertisementClickListener, so
 * the host decides whether to dismiss, and with no listener set taps do nothing. Two character
 * ranges of the notice text are colored links that open HomeSlidingActivity with a web address and
 * title in the extras.
 */
package com.ixdeto.thebeast.view.main.views

import android.app.Dialog
import android.app.DialogFragment
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.HomeSlidingActivity
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.utils.UIUtils

/**
 * 隐私政策确认弹窗
 *
 */
class ConfirmPrivacyDialogFragment : DialogFragment(){
    companion object{
        const val KEY_EXTRA_IMAGE_DATA = "KEY_EXTRA_IMAGE_DATA"
    }
    /**
     * Assigned in onCreateView; initView must run after that or reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var img_cancel: ImageView
    private var btn_confirm: Button? = null
    private var btn_close: TextView? = null
    private var tw_policy: TextView? = null
    /**
     * Set by the host before showing; every control tap is routed here.
     */
    var operationAdvertisementClickListener: OperationAdvertisementClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Theme 0 keeps the default dialog theme while STYLE_NO_TITLE removes the title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.run {
            // Removes the default window background; onStart then sets a transparent one so only
            // the inflated layout is drawn.
            setBackgroundDrawable(null)
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        val dialog = getDialog()
        // The !! throws if the dialog has no window.
        val window = dialog.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val dm = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(dm)
        val lp = window.attributes
        lp.gravity = Gravity.CENTER
        // For example, on a 1080-pixel-wide screen the width is (1080 * 0.8).toInt() = 864 pixels,
        // and the height follows the content.
        lp.width = (UIUtils.getScreenWidth(activity) * 0.8).toInt()
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = lp
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_dialog_privacy_confirm, container, false)
        img_cancel = view.findViewById(R.id.img_cancel)
        btn_confirm = view.findViewById(R.id.btn_confirm)
        btn_close = view.findViewById(R.id.btn_close)
        tw_policy = view.findViewById(R.id.tw_policy)
        return view
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog.setCanceledOnTouchOutside(false)
        // 拦截返回键，弹窗不可通过返回键关闭
        dialog.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) return@setOnKeyListener true
            // Keys other than back are not consumed and keep their default handling.
            false
        }

        // Both steps use the views bound in onCreateView, so this order must follow it.
        initView()
        initData()
    }

    override fun dismiss() {
        // Closing after the host has saved its state then does not throw IllegalStateException;
        // the dismissal may be lost on restore instead.
        super.dismissAllowingStateLoss()
    }

    private fun initView() {
        btn_confirm!!.setOnClickListener {
            operationAdvertisementClickListener?.onClickConfirm()
        }
        btn_close!!.setOnClickListener {
            operationAdvertisementClickListener?.onCloseOperationAdvertisement()
        }
        img_cancel.setOnClickListener {
            operationAdvertisementClickListener?.onCloseOperationAdvertisement()
        }
    }

    private fun initData() {
        // The spans use fixed character offsets into this string, so setSpan throws if the text is
        // shorter than 140 characters, and edited text moves the links onto other words.
        val privacySpannableString = SpannableString(getString(R.string.private_policy_notice))
        // Opens HomeSlidingActivity and passes the page address and title under the Constant keys.
        privacySpannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(activity, HomeSlidingActivity::class.java)
                val bundle = Bundle()
                bundle.putString(Constant.WEBVIEW_URL, "https://m.shop.example/rule")
                bundle.putString(Constant.WEBVIEW_TITLE, "示例商城个人信息保护政策")
                intent.putExtras(bundle)
                startActivity(intent)
            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Drops the underline that super.updateDrawState turns on for links.
                ds.isUnderlineText = false
            }
        }, 36, 58, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        // The second range gets an identical handler, so both links open the same page.
        privacySpannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(activity, HomeSlidingActivity::class.java)
                val bundle = Bundle()
                bundle.putString(Constant.WEBVIEW_URL, "https://m.shop.example/rule")
                bundle.putString(Constant.WEBVIEW_TITLE, "示例商城个人信息保护政策")
                intent.putExtras(bundle)
                startActivity(intent)
            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }, 118, 140, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        // Colors the same two ranges that the click spans cover.
        privacySpannableString.setSpan(ForegroundColorSpan(Color.parseColor("#dc5533")), 36, 58, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        privacySpannableString.setSpan(ForegroundColorSpan(Color.parseColor("#dc5533")), 118, 140, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        tw_policy!!.text = privacySpannableString
        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpans.
        tw_policy!!.movementMethod = LinkMovementMethod.getInstance()
    }


    /**
     * The fragment never dismisses itself from these taps, so implementations must call dismiss
     * when the dialog should close.
     */
    interface OperationAdvertisementClickListener {
        fun onClickConfirm() //点击确认

        fun onCloseOperationAdvertisement() //关闭对话框
    }
}
