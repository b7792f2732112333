/*
 * Drives the forgot-password screen that follows sending a code by SMS or email, with the flow
 * chosen by the "phone" intent extra. initData reads the extras, masks the number or address for
 * display and, in the SMS flow, asks the presenter for a code straight away. In the email flow it
 * only shows a confirmation, and the next button closes the screen. The presenter answers through
 * two callbacks registered in initData: one starts a resend countdown, the other switches the page
 * to a success state that sets mIsCloseActivity. Both requests identify the account as the area
 * code, a dash, then the number.
 */
package com.ixdeto.thebeast.view.register

import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.gyf.barlibrary.ImmersionBar
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.coustomview.TimeDownTimer
import com.ixdeto.thebeast.coustomview.listener.IDownTimerListener
import com.ixdeto.thebeast.presenter.register.PassTelVerifyPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils

/**
 * 忘记密码 - 邮件或短信code确认
 */
class PassTelVerifyActivity : BaseSlidingActivity() {

    /**
     * Created in initData, which also registers the code and password callbacks on it.
     */
    private var mPresenter: PassTelVerifyPresenter? = null
    /**
     * Read from the "phone" extra, defaulting to true when absent; false means the email flow,
     * where the next button only finishes.
     */
    private var mIsPhone = false //用来区分是短信还是邮件
    /**
     * Holds the phone number in the SMS flow; the masking in initData also treats it as an email
     * address when it contains "@".
     */
    private var mTel: String? = "" // tel手机号
    private var mTimeDownTimer: TimeDownTimer? = null
    /**
     * Toggled by the show/hide label; true means the password is displayed as plain text.
     */
    private var isSee = false // 是否可见
    private var mCode: String? = "" //国际区号
    /**
     * Masked copy of mTel used in the sent-to messages; it stays equal to mTel when neither mask
     * applies.
     */
    private var replaceStr: String? = ""
    /**
     * Set only after a successful password change; once true, the next button finishes instead of
     * submitting.
     */
    private var mIsCloseActivity = false

    /**
     * Reset in each onResume, so onPause reports the time since the latest resume.
     */
    private var pageStartTime:Long = 0 // 记录进入页面的时间
    override fun initLayout(): Int {
        return R.layout.activity_pass_tel_verify_second
    }

    override fun initView() {

        //输入验证码
        val  edtVerify = findViewById<EditText>(R.id.edt_verify)
        edtVerify.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Shows the clear icon whenever the field has text and hides it when the field is
            // emptied, regardless of focus.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(s)) {
                    findViewById<ImageView>(R.id.iv_cancel_verify).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.iv_cancel_verify).visibility = View.INVISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // Any edit wipes the server message that a failed request left in tv_remind.
                findViewById<TextView>(R.id.tv_remind).text = ""
            }
        })

        // The icon appears on focus only if the trimmed text is non-empty and always hides on
        // blur, so only the focused field offers clearing.
        edtVerify.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if(hasFocus){
                if (edtVerify.text.toString().trim().isNotEmpty()){
                    findViewById<ImageView>(R.id.iv_cancel_verify).visibility = View.VISIBLE
                }
            }else{
                findViewById<ImageView>(R.id.iv_cancel_verify).visibility = View.INVISIBLE
            }
        }

        // 输入框的叉叉
        findViewById<ImageView>(R.id.iv_cancel_verify).setOnClickListener {
            // Clearing fires the watcher above, which hides the icon and wipes tv_remind.
            findViewById<EditText>(R.id.edt_verify).setText("")
        }

        // 输入密码
        val edtPassword = findViewById<EditText>(R.id.edt_password)
        edtPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                if (!TextUtils.isEmpty(s)) {
                    findViewById<ImageView>(R.id.iv_cancel_password).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.iv_cancel_password).visibility = View.INVISIBLE
                }
            }

            // Unlike the code field, editing the password leaves tv_remind untouched.
            override fun afterTextChanged(s: Editable?) {
            }
        })

        edtPassword.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if(hasFocus){
                if (edtPassword.text.toString().trim().isNotEmpty()){
                    findViewById<ImageView>(R.id.iv_cancel_password).visibility = View.VISIBLE
                }
            }else{
                findViewById<ImageView>(R.id.iv_cancel_password).visibility = View.INVISIBLE
            }
        }

        // 输入框的叉叉
        findViewById<ImageView>(R.id.iv_cancel_password).setOnClickListener {
            findViewById<EditText>(R.id.edt_password).setText("")
        }

        // 显示/隐藏
        findViewById<TextView>(R.id.tv_see_password).setOnClickListener {
            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_plaintext_validatePhone))

            // Flips the state, then sets the label to the action that undoes it: visible text
            // shows 隐藏 and hidden text shows 显示.
            isSee = !isSee
            if (isSee) {
                findViewById<TextView>(R.id.tv_see_password).text = "隐藏"
                findViewById<EditText>(R.id.edt_password).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                findViewById<TextView>(R.id.tv_see_password).text = "显示"
                findViewById<EditText>(R.id.edt_password).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }

        }

        // 下一步
        findViewById<Button>(R.id.btn_next).setOnClickListener {
            // Three outcomes: the email flow finishes at once; after a successful change the
            // screen finishes; otherwise both fields are checked and sent.
            if (mIsPhone) { //判断是短信还是邮件
                if (mIsCloseActivity) {
                    finish()
                    return@setOnClickListener
                } else {
                    val verifyStr = findViewById<EditText>(R.id.edt_verify).text.toString().trim()
                    val passwordStr = findViewById<EditText>(R.id.edt_password).text.toString().trim()

                    // Trimmed values are checked, so input made only of spaces counts as empty and
                    // shows a toast without a request.
                    if (verifyStr.isEmpty()) {
                        ToastUtils.show(UIUtils.getString(R.string.remind_verify))
                        return@setOnClickListener
                    }
                    if (passwordStr.isEmpty()) {
                        ToastUtils.show(UIUtils.getString(R.string.remind_password))
                        return@setOnClickListener
                    }
                    if (!mIsCloseActivity) {
                        // The account is sent as area code, dash, number; for example, code "86"
                        // and number "13812345678" give "86-13812345678".
                        mPresenter?.getDataModification(mCode + "-" + mTel, verifyStr, passwordStr)
                    }
                }
            } else {
                finish()
            }

            // Reached after the email-flow finish and after a submission, but not after the early
            // returns above.
            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_next_validatePhone))
        }

        // 获取验证码
        findViewById<TextView>(R.id.tv_get_verify).setOnClickListener {
            // Checks the number from the intent rather than user input; a missing extra stops here
            // with a toast.
            if (mTel.isNullOrEmpty()) {
                ToastUtils.show(UIUtils.getString(R.string.remind_tel))
                return@setOnClickListener
            }

            // Same account string as the password submission; the result arrives in the
            // GetVerifyCodeCallBack set in initData.
            mPresenter?.getDataVerify(mCode + "-" + mTel)


            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_verification_code_validatePhone))
        }

        // 页面打点
        Sensor.upPData(mapOf(
                "current_page_type" to "忘记密码认证手机号",
                "current_page_name" to "",
                "current_page_id" to ""
        ))
    }

    override fun initHeaderView() {

        val header = findViewById<BeastHeaderView>(R.id.header_view)
        header.leftView.setOnClickListener {
            finish()
        }
        // Same colour as the status bar set in onResume, so the header and the bar read as one
        // band.
        header.relativeLayout_header.setBackgroundColor(header.resources.getColor(R.color.login_register_bg_color))
    }

    override fun initData() {

        // The callbacks are registered here, before the automatic code request further down in
        // this method.
        mPresenter = PassTelVerifyPresenter(this)
        mPresenter?.apply {
            setGetVerifyCodeCallBack(object : PassTelVerifyPresenter.GetVerifyCodeCallBack {
                override fun onGetCodeSuccess() {

                    // Tells the user where the code went, using the masked number.
                    findViewById<TextView>(R.id.tv_result).text = UIUtils.getString(R.string.had_to_phone) + replaceStr + UIUtils.getString(R.string.had_to_send_phone)
                    findViewById<TextView>(R.id.tv_remind).text = ""
                    // Disables resending during the countdown; onFinish restores clickability,
                    // background and label.
                    findViewById<TextView>(R.id.tv_get_verify).isClickable = false
                    findViewById<TextView>(R.id.tv_get_verify).setBackgroundResource(R.drawable.bg_register_get_code_disabled)
                    mTimeDownTimer = TimeDownTimer(object : IDownTimerListener {
                        override fun onTick(millisUntilFinished: Long) {
                            // Integer division drops the fraction, so 59500 ms shows as 59.
                            findViewById<TextView>(R.id.tv_get_verify).text = "${millisUntilFinished / 1000}秒后获取"

                        }

                        override fun onFinish() {
                            findViewById<TextView>(R.id.tv_get_verify).isClickable = true
                            findViewById<TextView>(R.id.tv_get_verify).setBackgroundResource(R.drawable.bg_register_get_code_normal)
                            findViewById<TextView>(R.id.tv_get_verify).text = "获取验证码"
                        }
                    }, 60 * 1000, 1000)
                    // A new timer is created for each successful request; onDestroy cancels the
                    // one held here.
                    mTimeDownTimer?.start()
                }

                override fun onGetCodeFail(msg: String?) {
                    // Re-enables the resend label so the user can retry at once, and shows the
                    // presenter's message.
                    findViewById<TextView>(R.id.tv_get_verify).isClickable = true
                    findViewById<TextView>(R.id.tv_get_verify).text = UIUtils.getString(R.string.get_verify_code)
                    findViewById<TextView>(R.id.tv_remind).text = msg

                }

                // Used for request errors that carry no message; shows a generic server reminder
                // instead.
                override fun onGetCodeError() {
                    findViewById<TextView>(R.id.tv_get_verify).isClickable = true
                    findViewById<TextView>(R.id.tv_get_verify).text = UIUtils.getString(R.string.get_verify_code)
                    findViewById<TextView>(R.id.tv_remind).text = UIUtils.getString(R.string.remind_server)
                }
            })

            setGetModifyPasswdCallBack(object : PassTelVerifyPresenter.GetModifyPasswdCallBack {
                override fun onModifyPasswdSuccess() {
                    // Uses the taller 110dp gap because the input block is hidden next.
                    refreshSuccessLayout(UIUtils.dp2px(110f))

                    findViewById<LinearLayout>(R.id.lly_verify).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_tel_alert).text = "密码修改成功"
                    findViewById<TextView>(R.id.tv_result).text = UIUtils.getString(R.string.find_passwd_desc)
                    findViewById<Button>(R.id.btn_next).text = "确定"
                    // Makes the next button close the screen on its next press.
                    mIsCloseActivity = true
                }

                override fun onModifyPasswdFail(msg: String?) {
                    // The inputs stay visible, so the user can correct them and resubmit.
                    findViewById<TextView>(R.id.tv_remind).text = msg
                }

            })
        }

        mIsCloseActivity = false
        // Reads the "tel", "phone" and "area_code" extras; mTel and mCode stay null if their extra
        // is missing.
        mTel = intent.getStringExtra("tel")
        mIsPhone = intent.getBooleanExtra("phone", true)
        mCode = intent.getStringExtra("area_code")
        // Masks the middle of a phone number: characters at indices 3 to 6 become "****", so
        // "13812345678" shows as "138****5678".
        replaceStr = if (mIsPhone && mTel != null && mTel!!.length > 7) {
            mTel!!.replaceRange(3, 7, "****")

        } else if(mTel != null && mTel!!.indexOf("@") - 3 > 0){
            val start = mTel!!.substring(mTel!!.indexOf("@") - 3, mTel!!.indexOf("@"))
            mTel!!.replace(start, "***")
        }else{
            mTel
        }

        if (mIsPhone) {
            findViewById<TextView>(R.id.tv_tel_alert).text = "找回密码"
            // The SMS flow requests a code as soon as data loads, which starts the countdown on
            // success.
            mPresenter?.getDataVerify(mCode + "-" + mTel) // 获取验证码

        } else {
            // In the email flow there is no code entry: the page goes straight to a confirmation
            // with a 90dp button gap, and the next button only finishes.
            refreshSuccessLayout(UIUtils.dp2px(90f))
            findViewById<TextView>(R.id.tv_tel_alert).text = "邮件已发送"
            findViewById<TextView>(R.id.tv_result).text = UIUtils.getString(R.string.had_to_email) + replaceStr + UIUtils.getString(R.string.had_to_send_email)
            findViewById<LinearLayout>(R.id.lly_verify).visibility = View.GONE
            findViewById<Button>(R.id.btn_next).text = "确定"
        }
    }


    /**
     * Recentres the title and result text and sets their margins. buttonTopMargin is the next
     * button's top margin in pixels: dp2px(110f) after a password change, dp2px(90f) in the email
     * flow.
     */
    fun refreshSuccessLayout(buttonTopMargin: Int){
        findViewById<TextView>(R.id.tv_tel_alert).gravity = Gravity.CENTER
        var textParam: LinearLayout.LayoutParams = findViewById<TextView>(R.id.tv_tel_alert).layoutParams as LinearLayout.LayoutParams
        // Margins are left, top, right and bottom in pixels: 20dp at the sides and 70dp above the
        // title.
        textParam.setMargins(UIUtils.dp2px(20f), UIUtils.dp2px(70f),UIUtils.dp2px(20f),0)
        findViewById<TextView>(R.id.tv_tel_alert).layoutParams = textParam

        findViewById<TextView>(R.id.tv_result).gravity = Gravity.CENTER
        textParam =  findViewById<TextView>(R.id.tv_result).layoutParams as LinearLayout.LayoutParams
        textParam.setMargins(UIUtils.dp2px(20f), UIUtils.dp2px(12f),UIUtils.dp2px(20f),0)
        findViewById<TextView>(R.id.tv_result).layoutParams = textParam

        // Only the top margin varies between callers; the sides stay at 20dp.
        var buttonParam: LinearLayout.LayoutParams = findViewById<Button>(R.id.btn_next).layoutParams as LinearLayout.LayoutParams
        buttonParam.setMargins(UIUtils.dp2px(20f), buttonTopMargin,UIUtils.dp2px(20f),0)
        findViewById<Button>(R.id.btn_next).layoutParams = buttonParam
    }

    override fun onResume() {
        super.onResume()

        // The status bar styling is applied on each resume and released in onPause.
        ImmersionBar.with(this)
                .statusBarColor(R.color.login_register_bg_color)
                .navigationBarColor(R.color.status_bar_bg_color)
                .fullScreen(true)
                .statusBarDarkFont(true)
                .init()
        // Each tracking call here pairs with one in onPause: page start with page end, and timer
        // resume with timer pause.
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_verifyPhone)) //统计页面
        BeastTrackUtils.onTimerResume(this)//埋点，进入页面
        pageStartTime = TimeUtils.getTimeMillis() // 记录本次跳转时间
    }

    override fun onPause() {
        super.onPause()
        ImmersionBar.with(this).destroy()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_verifyPhone))
        // Reports the time since the pageStartTime set in the latest onResume.
        Sensor.t("ViewScreenTime", mapOf(
                "view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)
        ))
        BeastTrackUtils.onTimerPause(this)//埋点，离开页面
    }


    /**
     * Base-class hook with no action on this screen.
     */
    override fun refreshCartSize() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending ticks, whose listener updates this activity's views.
        mTimeDownTimer?.cancel()
        mTimeDownTimer = null
    }
}
