/*
 * Second step of changing the account phone number: the screen takes a new number with an area
 * code, asks for a verification code for it, then submits that code with the old token id from the
 * intent. Watchers on the number field group the digits 3-4-4 and show or hide the clear buttons.
 * The button handlers strip spaces, validate, and call the presenter created in initData, which
 * answers through the callback methods. A successful code request starts a 60-second countdown and
 * shows a masked number. A successful auth broadcasts a phone update and closes the screen.
 */
package com.ixdeto.thebeast.view.my.accountsetting

import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.TimeDownTimer
import com.ixdeto.thebeast.coustomview.listener.IDownTimerListener
import com.ixdeto.thebeast.presenter.my.accountsetting.ModifyTelTwoPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.login.CountryAreaActivity

import kotlinx.android.synthetic.main.activity_modified_tel_two.*

class ModifyTelTwoActivity : BaseSlidingActivity(), ModifyTelTwoPresenter.GetAuthCallBack,
    ModifyTelTwoPresenter.GetVerifyCodeCallBack {

    override fun refreshCartSize() {
    }

    // Read from the "id" intent extra and sent as the old identifier to getDataAuth; if it is
    // null, pressing the auth button does nothing.
    private var mOldTokenId: String? = null

    /**
     * 倒计时
     */
    private var timeDownTimer: TimeDownTimer? = null

    // Inserted between digit groups by the formatter; the handlers strip it with replace(" ", "")
    // before any number is sent.
    val addString = " "

    // Re-entry guard for the number watcher. The formatter sets it just before its own setText,
    // which calls onTextChanged again, so that nested call clears the flag and returns without
    // formatting a second time.
    var isRun = false

    private var mPresenter: ModifyTelTwoPresenter? = null

    // Set in onResume and read in onPause to report how long the page was visible.
    private var pageStartTime: Long = 0

    override fun initHeaderView() {
        header_view.leftView.setOnClickListener { finish() }
    }

    override fun initData() {
        mOldTokenId = intent.getStringExtra("id")

        mPresenter = ModifyTelTwoPresenter(this, this, this)
    }

    override fun onResume() {
        super.onResume()
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_changePhoneSecond))
        BeastTrackUtils.onTimerResume(this)

        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_changePhoneSecond))
        Sensor.t("ViewScreenTime",
            mapOf("view_time" to
                    TimeUtils.getVisitTimeDuration(pageStartTime))
        )
        BeastTrackUtils.onTimerPause(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops onTick and onFinish from updating tv_get_verify after the activity is
        // gone.
        timeDownTimer?.cancel()
        timeDownTimer = null
    }

    override fun initView() {
        lly_area_code.setOnClickListener {
            val intent = Intent(mContext, CountryAreaActivity::class.java)
            startActivityForResult(intent, REQUEST_CODE_AREA)
        }

        iv_cancel_tel.setOnClickListener({ edt_tel.setText("") })
        edt_tel.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 如果是中国区 则输入的限制
                val area = tv_code.text.toString()
                // The filter is rebuilt on every change from the area code shown at that moment.
                // For +86 the length limit counts the inserted spaces as well, and any other area
                // removes the limit.
                if (area.trim() == "+86") {
                    edt_tel.filters = arrayOf<InputFilter>(
                        InputFilter.LengthFilter(
                            Constant.BEAST_TEL_LENGTH.CONTINENTAL_TEL
                        )
                    )
                } else {
                    edt_tel.filters = arrayOf<InputFilter>()
                }
                if (!TextUtils.isEmpty(s)) {
                    iv_cancel_tel.visibility = View.VISIBLE

                } else {
                    iv_cancel_tel.visibility = View.GONE
                }

                // 格式化后的 setText 会再次触发回调，此时跳过
                if (isRun) {
                    isRun = false
                    return
                }
                // This must be set before setText at the end of this method, or the nested
                // callback would format again and loop.
                isRun = true

                // 按 3-4-4 分段加空格
                var tel = ""
                val phone = s.toString().replace(" ", "")
                val length = phone.length

                var i = 0
                val firstGroupLength = 3
                // Worked example: "13812345678" (11 digits) gives "138 " with i=3; then 3+4<11
                // adds "1234 " with i=7; then 7+4<11 is false, so "5678" is appended, giving "138
                // 1234 5678". The strict < keeps a space off the end, so "138" stays "138".
                if (firstGroupLength < length) {
                    tel += phone.substring(0, firstGroupLength) + addString
                    i = firstGroupLength
                }
                while (i + 4 < length) {
                    tel = tel + phone.substring(i, i + 4) + addString
                    i += 4
                }
                tel += phone.substring(i, length)
                edt_tel.setText(tel)
                // setText moves the cursor to the start, so it is put back at the end; after an
                // edit in the middle, the cursor still jumps to the end.
                edt_tel.setSelection(edt_tel.text.length)

            }

        })

        // The clear button shows only while the field has focus and non-blank text.
        edt_tel.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                val account = edt_tel.text.toString()
                if (account.trim().length > 0) {
                    iv_cancel_tel.visibility = View.VISIBLE
                } else {
                    iv_cancel_tel.visibility = View.GONE
                }
            } else {
                iv_cancel_tel.visibility = View.GONE
            }

        }

        iv_cancel_verify.setOnClickListener { edt_verify.setText("") }
        edt_verify.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The verification clear button follows the same rule: it is visible only while
                // the field holds text.
                if (s == null || s.isEmpty()) {
                    iv_cancel_verify.visibility = View.GONE
                } else {
                    iv_cancel_verify.visibility = View.VISIBLE
                }
            }

        })

        edt_verify.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                val account = edt_verify.text.toString()
                if (account.trim().length > 0) {
                    iv_cancel_verify.visibility = View.VISIBLE
                } else {
                    iv_cancel_verify.visibility = View.GONE
                }
            } else {
                iv_cancel_verify.visibility = View.GONE
            }

        }

        // 获取验证码
        tv_get_verify.setOnClickListener {
            // The code request sends area code plus digits joined by "-", for example
            // "+86-13812345678"; only an empty number is rejected here.
            val phone = edt_tel.text.toString()
            val tel = phone.trim().replace(" ", "")
            tv_remind.setText("")
            if (tel.length == 0) {
                tv_remind.setText(UIUtils.getString(R.string.remind_tel))
                return@setOnClickListener
            } else {
                mPresenter.let {
                    it?.getDataVerify(tv_code.text.toString() + "-" + tel)
                }
            }
        }

        // 完成认证
        btn_auth.setOnClickListener {
            tv_remind.text = ""
            val phone = edt_tel.text.toString()
            val tel = phone.trim().replace(" ", "")
            val verify = edt_verify.text.toString()
            val verifyCode = verify.trim()
            val areaCode = tv_code.text.toString().trim()
            if (tel.length == 0) {
                tv_remind.setText(UIUtils.getString(R.string.remind_tel))
                return@setOnClickListener
            }

            // 手机号是否合法
            if (areaCode == "+86") {
                // The pattern check applies only to +86 numbers; other areas need only a non-empty
                // number.
                if (!UIUtils.verifyContinentalTel(tel)) {
                    tv_remind.setText(UIUtils.getString(R.string.remind_current_tel))
                    return@setOnClickListener
                }
            }

            // 验证码不能为空
            if (verifyCode.length == 0) {
                tv_remind.setText(UIUtils.getString(R.string.remind_verify))
                return@setOnClickListener
            } else {

                // If the member id, the old token id or the presenter is null, the handler returns
                // without a message.
                val id = PreferenceUtils.getMemberId(mContext)
                val newTokenId = tv_code.text.toString().trim() + "-" + tel
                val oldTokenId = mOldTokenId
                mPresenter.let {
                    if (oldTokenId == null || id == null || it == null) {
                        return@setOnClickListener
                    }
                    it.getDataAuth(
                        id, verifyCode, oldTokenId, newTokenId
                    )
                }
            }

        }
    }


    override fun initLayout(): Int {
        return R.layout.activity_modified_tel_two
    }


    companion object {
        /** 区号请求码 */
        const val REQUEST_CODE_AREA = 1

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked, so any returned data whose code and area are both
        // non-empty replaces the shown area.
        if (requestCode == REQUEST_CODE_AREA && data != null) {
            val code = data.getStringExtra("code")
            val area = data.getStringExtra("area")
            if (!code.isEmpty() && !area.isEmpty()) {
                tv_code.text = code
                tv_area.text = area
                // Clearing the number makes the watcher apply the new area's length rule to fresh
                // input.
                edt_tel.setText("")
            }
        }

    }

    override fun onGetVerifyCodeSuccess() {
        tv_remind.setText("")
        // The button stays unclickable until the countdown's onFinish makes it clickable again.
        tv_get_verify.isClickable = false
        // 设置计时
        timeDownTimer = TimeDownTimer(object : IDownTimerListener {

            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 59500 ms remaining shows 59.
                tv_get_verify.text = (millisUntilFinished / 1000).toString() + "秒后获取"
            }

            override fun onFinish() {
                tv_get_verify.isClickable = true
                tv_get_verify.text = "获取验证码"
            }
        }, 60000, 1000)
        // A new timer is created and started on each successful request.
        timeDownTimer!!.start()


        var phone = edt_tel.text.toString()
        // 去掉格式化用的空格
        phone = phone.trim().replace(" ", "")
        // *号
        if (phone.length > 7) {
            // Indices 3 to 6 are replaced, so "13812345678" becomes "138****5678". Numbers of 7 or
            // fewer digits leave tv_tel_alter unchanged.
            val result = phone.replaceRange(3, 7, "****")
            tv_tel_alter.text = UIUtils.getString(R.string.had_to_phone) +
                    result + UIUtils.getString(R.string.had_to_send_phone)
        }


    }

    // The message from the presenter is shown as it is, while the error callbacks below show a
    // fixed server-error string.
    override fun onGetVerifyCodeFail(msg: String) {
        tv_remind.text = msg
    }

    override fun onGetVerifyCodeError() {
        tv_remind.setText(UIUtils.getString(R.string.remind_server))
    }


    override fun onGetAuthSuccess() {
        tv_remind.text = ""
        // The UPDATE_MOBILE_PHONE broadcast is sent before the toast and finish.
        mContext.sendBroadcast(Intent(Constant.BEAST_BROADCAST.UPDATE_MOBILE_PHONE))
        ToastUtils.show(UIUtils.getString(R.string.phone_auth_success))
        finish()
    }

    override fun onGetAuthFail(msg: String) {
        tv_remind.text = msg
    }

    override fun onGetAuthError() {
        tv_remind.setText(UIUtils.getString(R.string.remind_server))
    }

}
