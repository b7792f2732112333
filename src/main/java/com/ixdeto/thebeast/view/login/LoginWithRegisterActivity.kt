/*
 * Runs a login screen with two modes: SMS-code quick login, and password login by phone or email.
 * It also offers QQ, Weixin and Weibo sign-in. mLoginType is the single mode switch:
 * isInQuickLoginMode reads it, setUILoginType stores it and then reshapes the layout, and the
 * login button checks the fields in a fixed order before passing a user name and secret to
 * LoginPresenter. Weibo and Weixin results come back as broadcasts to broadcastReceiver, which
 * initData registers and onDestroy removes. Companion fields let a JavaScript caller wait for the
 * result, which the header back handler or finish() reports.
 */
package com.ixdeto.thebeast.view.login

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Toast
import androidx.core.content.ContextCompat

import com.gyf.barlibrary.ImmersionBar
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WbAuthListener
import com.sina.weibo.sdk.auth.WbConnectErrorMessage
import com.sina.weibo.sdk.auth.sso.SsoHandler
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.base.BeastWebviewActivity
import com.ixdeto.thebeast.coustomview.TimeDownTimer
import com.ixdeto.thebeast.jsbridge.BeastJsCallback
import com.ixdeto.thebeast.presenter.login.LoginPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.FontLoader
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.login.social.SocialLoginHelper
import com.ixdeto.thebeast.view.register.FindPasswordActivity
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_login_with_register.*

class LoginWithRegisterActivity : BaseSlidingActivity() {
    // The body is empty, so the system back key does nothing. The page can only be left through
    // the header back button or a login path that calls finish(), and both of those report the
    // outcome to a waiting JavaScript caller.
    override fun onBackPressed() {
    }

    // Created in initData. The login button and the verify-code button dereference it with !!, so
    // those listeners must not fire before initData has run.
    private var mPresenter: LoginPresenter? = null

    /**
     * 登录类型
     */
    var mLoginType: String = Constant.LOGIN_TYPE.TYPE_CODE
    // Kept so that onActivityResult can forward results to it, and so that the QQ button can start
    // OAuth through it.
    private var mShareAPI: UMShareAPI? = null

    // Only receives the two actions added in registerBroadcastReceiver. The Weibo action carries
    // uid and token extras, which AuthListener puts there. The Weixin action means login already
    // succeeded, so the page marks success, announces a general login broadcast and closes.
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == Constant.BEAST_BROADCAST.SINA_LOGIN) {
                val uid = intent.getStringExtra("uid")
                val token = intent.getStringExtra("token")

                // If either extra is missing, the broadcast is ignored and the page stays open
                // with no message.
                if (uid != null && token != null) {
                    tvRemind.visibility = View.INVISIBLE
                    mPresenter?.getDataLogin(uid, token, Constant.LOGIN_TYPE.TYPE_WEIBO)
                }
            } else if (intent.action == Constant.BEAST_BROADCAST.BROADCAST_LOGIN_SUCCESS_BY_WEIXIN) {
                // Must be set before finish() runs, because finish() sends the "logged" callback
                // to a JavaScript caller only when this flag is true.
                loginSuccess = true
                mContext?.sendBroadcast(Intent(Constant.BEAST_BROADCAST.BROADCAST_LOGIN))
                finish()
            }
        }
    }

    override fun initView() {
        // Must come first: the listeners wired below and the tracking calls all read mContext.
        mContext = this
        // Forces quick-login mode before any view is set up, so every init step that calls
        // isInQuickLoginMode starts from the SMS-code layout.
        mLoginType = Constant.LOGIN_TYPE.TYPE_CODE
        initFontAndLetterSpacing()
        initEulaTextLink()
        initChooseAreaCode()
        initSocialLoginClickListener()
        initForgetPasswordClickListener()
        initGetVerifyCodeClickListener()
        initChooseLoginType()
        initLayoutEditTelPhoneNumber()
        initLayoutEditVerifyCode()
        initLayoutEditPassword()
        initButtonLogin()

        // Reports a page-view record to Sensor, with a fixed page type and empty name and id
        // fields.
        var maps = HashMap<String,String>()
        maps.put("current_page_type","快捷注册/登陆页")
        maps.put("current_page_name","")
        maps.put("current_page_id","")
        Sensor.upPData(maps)
    }

    override fun initHeaderView() {
        // Leaving by this button counts as an aborted login. It clears the pending deep link and
        // clears loginSuccess so that finish() will not also send "logged". A JavaScript caller
        // receives {"abort":true} with its callbackId, and the caller state is reset so it cannot
        // fire twice.
        findViewById<ImageView>(R.id.headerViewBack).setOnClickListener {
            FileUtils.deeplink_after_login = ""
            loginSuccess = false
            if (mIsFromJs == true) { //返回登录失败
                if (mLoginFunction != null) {
                    mLoginFunction?.onCallBack("{\"abort\":true}",callbackId)
                }
                mIsFromJs = false
                mLoginFunction = null
            }

            finish()
        }
    }

    override fun initData() {
        // Pairs with unregisterReceiver in onDestroy. Registering here, rather than in onResume,
        // keeps Weibo and Weixin results arriving while another activity (the SDK's auth screen)
        // is in front.
        registerBroadcastReceiver()

        mShareAPI = UMShareAPI.get(this)
        mPresenter = LoginPresenter(this)
        // Both callbacks are given this activity, which is how presenter results reach the UI, the
        // internal button helpers and mTimeDownTimer.
        mPresenter?.setGetVerifyCodeCallBack(VerifyCodeCallback(this))
        mPresenter?.setPostLoginCallBack(PostLoginCallback(this))

        // Toggles consent on every tap and swaps the checkbox image. The login button refuses to
        // proceed while isConfirmed is false.
        layoutBeastEula.setOnClickListener {
            isConfirmed = !isConfirmed
            if (isConfirmed) {
                iv_comfirmed.setBackgroundResource(R.drawable.selected)
            } else {
                iv_comfirmed.setBackgroundResource(R.drawable.un_selected)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // The bar styling is applied on every resume and released in onPause, so it is rebuilt
        // each time the page comes back.
        ImmersionBar.with(this).statusBarColor(R.color.login_register_bg_color)
                .navigationBarColor(R.color.login_register_bg_color)
                .fullScreen(true)
                .statusBarDarkFont(true)
                .init()
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_quick_login))
        BeastTrackUtils.onTimerResume(mContext)
        // pageStartTime lives in the companion object, so it is shared by all instances. onPause
        // uses it to compute the visit duration sent as view_time.
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        ImmersionBar.with(this).destroy()

        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_quick_login))
        Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
        BeastTrackUtils.onTimerPause(mContext)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver was registered in initData, so it is always present here.
        unregisterReceiver(broadcastReceiver)
        // Stops any running countdown so it cannot touch views after destruction. The field is
        // then cleared.
        if (mTimeDownTimer != null) {
            mTimeDownTimer?.cancel()
        }
        mTimeDownTimer = null
    }

    override fun refreshCartSize() {
    }

    override fun finish() {
        // The close event is chosen by the mode at the moment of closing: quick mode logs the
        // quick-login close event, and any other mode logs the plain one.
        super.finish()

        if (isInQuickLoginMode()) {
            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_close_quick_login))
        } else {
            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_close_login))
        }
        overridePendingTransition(R.anim.activity_login_close_anim,R.anim.activity_login_close_anim_new)

        // Only a success flagged earlier (for example by the Weixin broadcast) produces
        // {"logged":true}. A back-button exit has already cleared loginSuccess and sent abort
        // instead.
        if(mIsFromJs == true && loginSuccess == true) { //返回登录成功
            if (mLoginFunction != null) {
                mLoginFunction?.onCallBack("{\"logged\":true}",callbackId)
            }
            mIsFromJs = false
            mLoginFunction = null
        }

        hideKeyboard()
    }

    override fun initLayout(): Int {
        return R.layout.activity_login_with_register
    }

    // Results are forwarded to the UMeng and Weibo SDKs first, so QQ and Weibo authorisation
    // complete whatever the request code. Only REQUEST_CODE_AREA results with both a code and an
    // area name go on to change the area code.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mShareAPI?.onActivityResult(requestCode, resultCode, data)
        mSsoHandler?.authorizeCallBack(requestCode, resultCode, data)

        if (requestCode != REQUEST_CODE_AREA || data == null) return

        val areaCode = data.getStringExtra("code")
        val areaName = data.getStringExtra("area")
        if (areaCode.isNullOrEmpty() || areaName.isNullOrEmpty()) return

        tvAreaCode.text = areaCode
        // The old number is cleared because it may be longer than the new limit or may carry the
        // +86 spacing.
        editTel.setText("")

        // "+86" selects the CONTINENTAL_TEL length, and any other code selects OTHER_TEL. The
        // limit counts the spaces the text watcher inserts.
        if (areaCode != "+86") {
            editTel.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(Constant.BEAST_TEL_LENGTH.OTHER_TEL))
        } else {
            editTel.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(Constant.BEAST_TEL_LENGTH.CONTINENTAL_TEL))
        }
    }

    private fun registerBroadcastReceiver() {
        val intentFilter: IntentFilter = IntentFilter(Constant.BEAST_BROADCAST.SINA_LOGIN)
        intentFilter.addAction(Constant.BEAST_BROADCAST.BROADCAST_LOGIN_SUCCESS_BY_WEIXIN)
        // RECEIVER_NOT_EXPORTED delivers only broadcasts from this app. AuthListener also pins its
        // intent to this package name.
        registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
    }

    private fun initChooseLoginType() {
        // In quick mode this switches to phone-password login. In any other mode it just
        // re-applies the current type, which clears the input fields.
        tvLoginByPassword.setOnClickListener {
            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_password_login))

            if (isInQuickLoginMode()) {
                setUILoginType(Constant.LOGIN_TYPE.TYPE_MOBILE)
            } else {
                setUILoginType(mLoginType)
            }
        }

        tvLoginByCode.setOnClickListener {
            setUILoginType(Constant.LOGIN_TYPE.TYPE_CODE)
            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_login_quick_login))
        }

        tvTelPhoneLogin.setOnClickListener {
            setUILoginType(Constant.LOGIN_TYPE.TYPE_MOBILE)
        }

        tvEmailLogin.setOnClickListener {
            setUILoginType(Constant.LOGIN_TYPE.TYPE_EMAIL)
        }
    }

    /**
     * 设置UI样式为不同的登录方式
     */
    private fun setUILoginType(loginType: String) {
        // Stored before the branch, because isInQuickLoginMode reads this new value to pick the
        // layout.
        mLoginType = loginType
        if (isInQuickLoginMode()) {
            refreshUiWithLoginTypeByCode()
        } else {
            refreshUiWithLoginTypeByPassword(loginType)
        }
    }

    /**
     * 快捷登录用户界面
     */
    private fun refreshUiWithLoginTypeByCode() {
        // Hides everything specific to password login and shows the verify-code row, the area code
        // and the consent row. The phone field is reset to numeric input.
        tvLoginTitle.text = "快捷登录注册"
        layoutLoginType.visibility = View.GONE
        layoutEditPassword.visibility = View.GONE
        layoutEditCode.visibility = View.VISIBLE
        viewLoginByPassword1.visibility = View.GONE
        viewLoginByPassword2.visibility = View.GONE
        tvForgetPassword.visibility = View.GONE
        tvLoginByCode.visibility = View.GONE
        tvLoginByPassword.visibility = View.VISIBLE
        layoutBeastEula.visibility = View.VISIBLE

        editTel.setText("")
        editTel.hint = UIUtils.getString(R.string.remind_tel)
        editTel.inputType = InputType.TYPE_CLASS_NUMBER
        // The length limit follows the chosen area code whenever this layout is shown.
        editTel.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(if (tvAreaCode.text.toString().trim() == "+86") Constant.BEAST_TEL_LENGTH.CONTINENTAL_TEL else Constant.BEAST_TEL_LENGTH.OTHER_TEL))
        layoutAreaCode.visibility = View.VISIBLE
    }

    /**
     * 密码登录用户界面
     */
    private fun refreshUiWithLoginTypeByPassword(loginType: String) {
        tvLoginTitle.text = "密码登录"
        layoutLoginType.visibility = View.VISIBLE
        layoutEditPassword.visibility = View.VISIBLE
        layoutEditCode.visibility = View.GONE
        viewLoginByPassword1.visibility = View.VISIBLE
        viewLoginByPassword2.visibility = View.VISIBLE
        tvForgetPassword.visibility = View.VISIBLE
        tvLoginByCode.visibility = View.VISIBLE
        tvLoginByPassword.visibility = View.GONE
        // Any type other than email, including social types, falls back to the phone layout.
        when (loginType) {
            Constant.LOGIN_TYPE.TYPE_EMAIL -> {
                refreshUiWithLoginTypeByEmail()
            }

            else -> {
                refreshUiWithLoginTypeByMobile()
            }
        }
    }

    // The active tab gets light text on the dark background, and the other tab gets the muted
    // colours. Both fields are cleared so values from the previous type do not carry over.
    private fun refreshUiWithLoginTypeByMobile() {
        layoutAreaCode.visibility = View.VISIBLE
        editTel.setText("")
        editTel.hint = UIUtils.getString(R.string.remind_tel)
        editTel.inputType = InputType.TYPE_CLASS_NUMBER
        editTel.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(if (tvAreaCode.text.toString().trim() == "+86") Constant.BEAST_TEL_LENGTH.CONTINENTAL_TEL else Constant.BEAST_TEL_LENGTH.OTHER_TEL))
        editPassword.setText("")
        tvTelPhoneLogin.setTextColor(Color.parseColor("#FFFFFF"))
        tvTelPhoneLogin.setBackgroundColor(Color.parseColor("#2B2B2B"))
        tvEmailLogin.setTextColor(Color.parseColor("#E5E5E4"))
        tvEmailLogin.setBackgroundColor(Color.parseColor("#C1B9B2"))
    }

    private fun refreshUiWithLoginTypeByEmail() {
        layoutAreaCode.visibility = View.GONE
        editTel.setText("")
        editTel.hint = UIUtils.getString(R.string.remind_email)
        // Email mode hides the area code and uses the EMAIL length limit instead of a phone-number
        // limit.
        editTel.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        editTel.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(Constant.BEAST_TEL_LENGTH.EMAIL))
        editPassword.setText("")
        tvEmailLogin.setTextColor(Color.parseColor("#FFFFFF"))
        tvEmailLogin.setBackgroundColor(Color.parseColor("#2B2B2B"))
        tvTelPhoneLogin.setTextColor(Color.parseColor("#E5E5E4"))
        tvTelPhoneLogin.setBackgroundColor(Color.parseColor("#C1B9B2"))
    }

    /**
     * 初始化手机号码输入空间
     */
    private val addString: String = " "
    // Re-entry guard for the phone watcher. It is true only between the watcher's own setText call
    // and the nested callback that setText triggers.
    private var isRun = false
    private fun initLayoutEditTelPhoneNumber() {
        editTel.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Each edit clears the error text and shows the clear icon only when there is input.
            // For +86 numbers outside email mode, it rebuilds the text with spaces and enables
            // "get code" only when the spaced text is a valid continental number. For other area
            // codes, any non-empty input enables it.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                tvRemind.text = ""
                imgCancelTel.visibility = if (s != null && s.isNotEmpty()) View.VISIBLE else View.INVISIBLE
                var content = ""
                if (tvAreaCode.text == "+86" && mLoginType != Constant.LOGIN_TYPE.TYPE_EMAIL) {
                    // setText below re-enters this callback; skip that nested call
                    if (isRun) {
                        isRun = false
                        // The nested call returns here, so only the outer call runs the button
                        // check below.
                        return;
                    }
                    isRun = true
                    // group mainland numbers as 3-4-4 separated by spaces
                    var digits = s.toString().replace(" ", "")
                    var _index = 0
                    if (3 < digits.length) {
                        content += digits.substring(0, 3) + addString
                        _index = 3
                    }
                    var i = _index
                    while (i + 4 < digits.length) {
                        content += digits.substring(i, i + 4) + addString
                        i += 4
                    }
                    content += digits.substring(i, digits.length)
                    editTel.setText(content)
                    // The cursor is moved to the end because setText resets it. This means an edit
                    // in the middle of the number puts the cursor back at the end.
                    editTel.setSelection(editTel.text.length)
                }

                // content is filled only by the formatting branch above. With +86 in email mode it
                // stays empty, and the check runs on that empty string.
                if (tvAreaCode.text == "+86") {
                    if (UIUtils.verifyContinentalTel(content)) {
                        setGetVerifyCodeButtonEnabled()
                    } else {
                        setGetVerifyCodeButtonDisabled()
                    }
                } else if (s == null || s.isEmpty()) {
                    setGetVerifyCodeButtonDisabled()
                } else {
                    setGetVerifyCodeButtonEnabled()
                }
            }
        })

        editTel.setOnFocusChangeListener { _, hasFocus ->
            imgCancelTel.visibility = if (hasFocus) {
                val inputText = editTel.text.toString()
                if (inputText.trim().isEmpty()) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
            } else {
                View.INVISIBLE
            }
        }

        imgCancelTel.setOnClickListener {
            editTel.setText("")
        }
    }

    /**
     * 初始化验证码输入空间
     */
    private fun initLayoutEditVerifyCode() {
        editVerifyCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Unlike the phone field, this shows the icon for any non-zero length, including
                // spaces only. The focus listener hides it for blank text.
                imgCancelVerifyCode.visibility = if (s.length > 0) View.VISIBLE else View.INVISIBLE
            }
        })

        editVerifyCode.setOnFocusChangeListener { _, hasFocus ->
            imgCancelVerifyCode.visibility = if (hasFocus) {
                val inputText = editVerifyCode.text.toString()
                if (inputText.trim().isEmpty()) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
            } else {
                View.INVISIBLE
            }
        }

        imgCancelVerifyCode.setOnClickListener {
            editVerifyCode.setText("")
        }
    }

    /**
     * 初始化密码输入框
     */
    private fun initLayoutEditPassword() {
        editPassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                imgCancelPassword.visibility = if (s != null && s.isNotEmpty()) View.VISIBLE else View.INVISIBLE
            }
        })

        editPassword.setOnFocusChangeListener { _, hasFocus ->
            imgCancelPassword.visibility = if (hasFocus) {
                val inputText = editPassword.text.toString()
                if (inputText.trim().isEmpty()) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
            } else {
                View.INVISIBLE
            }
        }

        imgCancelPassword.setOnClickListener {
            editPassword.setText("")
        }
    }

    /**
     * 登录按钮
     */
    private fun initButtonLogin() {
        btnLogin.setOnClickListener {
            // The checks run in a fixed order: empty identity, email or +86 number format, missing
            // code or password, then consent. Each failure shows a message in tvRemind, logs a
            // login-failed event with that message, and stops.
            BeastTrackUtils.onEvent(mContext, UIUtils.getString(if (isInQuickLoginMode()) R.string.event_quick_login_login else R.string.event_login_login))

            // Spaces are removed so that a formatted "138 1234 5678" is checked and sent as
            // 13812345678.
            var telPhoneEmail = editTel.text.toString().trim().replace(" ", "")
            val password = editPassword.text.toString().trim()
            val areaCode = tvAreaCode.text.toString().trim()
            val verifyCode = editVerifyCode.text.toString().trim()
            var maps = HashMap<String, String>()
            if (telPhoneEmail.isEmpty()) {
                maps.clear()
                // Phone and quick mode prompt for a phone number, and email mode prompts for an
                // email. Any other type just stops, with no message.
                if (mLoginType == Constant.LOGIN_TYPE.TYPE_MOBILE || isInQuickLoginMode()) {
                    tvRemind.text = UIUtils.getString(R.string.remind_tel)
                    maps.put("message",UIUtils.getString(R.string.remind_tel))
                    BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_login_failed), maps)
                } else {
                    if (mLoginType == Constant.LOGIN_TYPE.TYPE_EMAIL) {
                        tvRemind.text = UIUtils.getString(R.string.remind_email)
                        maps.put("message",UIUtils.getString(R.string.remind_email))
                        BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_login_failed), maps)
                    }
                }
                return@setOnClickListener
            } else if (mLoginType != Constant.LOGIN_TYPE.TYPE_MOBILE && !isInQuickLoginMode()) {
                if (mLoginType == Constant.LOGIN_TYPE.TYPE_EMAIL && !UIUtils.checkEmailFormat(telPhoneEmail)) {
                    tvRemind.text = UIUtils.getString(R.string.remind_email_format)
                    maps.put("message",UIUtils.getString(R.string.remind_email_format))
                    BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_login_failed), maps)
                    return@setOnClickListener
                }
            } else {
                // Only +86 numbers are format-checked. Other area codes pass with any non-empty
                // value.
                if (areaCode == "+86" && !UIUtils.verifyContinentalTel(telPhoneEmail)) {
                    tvRemind.text = UIUtils.getString(R.string.remind_current_tel)
                    maps.clear()
                    maps.put("message",UIUtils.getString(R.string.remind_current_tel))
                    BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_login_failed), maps)
                    return@setOnClickListener
                }
            }

            if (isInQuickLoginMode()) {
                if (verifyCode.isEmpty()) {
                    tvRemind.text = UIUtils.getString(R.string.remind_verify)
                    maps.clear()
                    maps.put("message",UIUtils.getString(R.string.remind_verify))
                    BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_login_failed), maps)
                    return@setOnClickListener
                }
            } else {
                // Password is required only for email and mobile types. Other types go on without
                // one.
                if ((mLoginType == Constant.LOGIN_TYPE.TYPE_EMAIL || mLoginType == Constant.LOGIN_TYPE.TYPE_MOBILE) && password.isEmpty()) {
                    tvRemind.text = UIUtils.getString(R.string.remind_password)
                    maps.clear()
                    maps.put("message",UIUtils.getString(R.string.remind_password))
                    BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_login_failed), maps)
                    return@setOnClickListener
                }
            }

            // Consent is checked after the field checks, so field errors are shown first. The
            // keyboard is hidden so the toast is visible.
            if (isConfirmed == false) {
                ToastUtils.show("请先勾选同意《示例商城服务条款》和《隐私政策》")
                hideKeyboard()
                return@setOnClickListener
            }

            val userName: String
            // Phone-based logins send area code and number joined by a hyphen, for example
            // "+86-13812345678". Email login sends the address alone.
            if (mLoginType == Constant.LOGIN_TYPE.TYPE_MOBILE || isInQuickLoginMode()) {
                userName = "$areaCode-$telPhoneEmail"
            } else {
                userName = telPhoneEmail
            }
            tvRemind.text = ""
            // Both branches make the same presenter call. The first also records the identity in
            // preferences when the stored record does not contain it. If the stored value is null,
            // the comparison with false fails and nothing is recorded.
            if ((isInQuickLoginMode() || mLoginType == Constant.LOGIN_TYPE.TYPE_EMAIL || mLoginType == Constant.LOGIN_TYPE.TYPE_MOBILE)
                && PreferenceUtils.getPrivacyRuleIsShowed(mContext)?.contains(telPhoneEmail) == false) {
                if (isInQuickLoginMode()) {
                    // Quick mode always sends the SMS code with the fixed type "SMS_LOGIN", not
                    // mLoginType.
                    mPresenter!!.getDataLogin(userName, verifyCode, "SMS_LOGIN")
                } else {
                    mPresenter!!.getDataLogin(userName, password, mLoginType)
                }
                PreferenceUtils.setPrivacyRuleIsShowed(mContext, telPhoneEmail)
            } else {
                if (isInQuickLoginMode()) {
                    mPresenter!!.getDataLogin(userName, verifyCode, "SMS_LOGIN")
                } else {
                    mPresenter!!.getDataLogin(userName, password, mLoginType)
                }
            }
        }
    }

    /**
     * 初始化字体与字间距
     */
    private fun initFontAndLetterSpacing() {
        tvRemind.text = ""
        tvAreaCode.typeface = FontLoader.getFont("fonts/FunctionBold.ttf")
        // letterSpacing is measured in ems, so dividing by the pixel textSize gives a fixed pixel
        // gap. For example, textSize 24 with 0.5 gives about 0.0208 em, which is 0.5 px at any
        // font size.
        tvLoginCampaignDesc.letterSpacing = 1f / tvLoginCampaignDesc.textSize
        tvTelPhoneLogin.letterSpacing = (0.5 / tvTelPhoneLogin.textSize).toFloat()
        tvEmailLogin.letterSpacing = (0.5 / tvEmailLogin.textSize).toFloat()
        tvSocialLoginTitle.letterSpacing = 1f / tvSocialLoginTitle.textSize
        tvWechatLogin.letterSpacing = (0.58 / tvWechatLogin.textSize).toFloat()
        tvQQLogin.letterSpacing = (0.58 / tvQQLogin.textSize).toFloat()
        tvSinaLogin.letterSpacing = (0.58 / tvSinaLogin.textSize).toFloat()
        tvRemind.letterSpacing = (0.46 / tvRemind.textSize).toFloat()
        tvBeastEula.letterSpacing = (0.5 / tvBeastEula.textSize).toFloat()
        tvGetVerifyCode.letterSpacing = (0.5 / tvGetVerifyCode.textSize).toFloat()
    }

    /**
     * 选择国家地区的区号
     */
    private fun initChooseAreaCode() {
        layoutAreaCode.setOnClickListener {
            // The chosen code and area name come back through onActivityResult under
            // REQUEST_CODE_AREA.
            startActivityForResult(Intent(mContext,
                    CountryAreaActivity::class.java),
                    REQUEST_CODE_AREA)
            if (isInQuickLoginMode()) {
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_area_code_quick_login))
            } else {
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_area_code))
            }
        }
    }

    /**
     * 初始化忘记密码的点击事件
     */
    private fun initForgetPasswordClickListener() {
        tvForgetPassword.setOnClickListener {
            startActivity(Intent(mContext, FindPasswordActivity::class.java))
            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_login_forget))
        }
    }

    private fun initGetVerifyCodeClickListener() {
        tvGetVerifyCode.setOnClickListener {
            // Uses the same validation as the login button: empty input or an invalid +86 number
            // stops with a message. The request sends the area code, a hyphen and the unspaced
            // number, for example "+86-13812345678".
            var content: String = editTel.text.toString().trim().replace(" ", "")
            if (content.isEmpty()) {
                tvRemind.text = UIUtils.getString(R.string.remind_tel)
                return@setOnClickListener
            } else if (tvAreaCode.text.toString().trim() == "+86"
                    && !UIUtils.verifyContinentalTel(content)) {
                tvRemind.text = UIUtils.getString(R.string.remind_current_tel)
                return@setOnClickListener
            }
            content = tvAreaCode.text.toString() + "-" + content
            tvRemind.text = ""
            mPresenter!!.getDataVerify(content)
            // Sets quick mode without refreshing the layout, so a later login is sent as an SMS
            // login.
            mLoginType = Constant.LOGIN_TYPE.TYPE_CODE
            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_quick_login_get_verify_code))
        }

        // The button starts disabled and is enabled only by the phone watcher once the input is
        // acceptable.
        setGetVerifyCodeButtonDisabled()
    }

    // Restores the default label. The disabled state below leaves the current text alone, so
    // whatever label is shown while disabled stays visible.
    internal fun setGetVerifyCodeButtonEnabled() {
        tvGetVerifyCode.text = UIUtils.getString(R.string.get_verify_code)
        tvGetVerifyCode.isEnabled = true
        tvGetVerifyCode.setTextColor(Color.parseColor("#ffffff"))
        tvGetVerifyCode.setBackgroundResource(R.drawable.bg_register_get_code_normal)
    }

    internal fun setGetVerifyCodeButtonDisabled() {
        tvGetVerifyCode.isEnabled = false
        tvGetVerifyCode.setTextColor(Color.parseColor("#b3ffffff"))
        tvGetVerifyCode.setBackgroundResource(R.drawable.bg_register_get_code_disabled)
    }

    /**
     * 注册第三方登录按钮点击事件
     */
    private fun initSocialLoginClickListener() {
        tvQQLogin.setOnClickListener {
            // The social buttons set mLoginType first, so isInQuickLoginMode turns false and later
            // tracking or finish() events use the non-quick names.
            mLoginType = Constant.LOGIN_TYPE.TYPE_QQ
            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_quick_login_qq))
            val media = SHARE_MEDIA.QQ
            // The result reaches mPresenter's umAuthListener once onActivityResult forwards the
            // SDK result to mShareAPI.
            mShareAPI?.doOauthVerify(this@LoginWithRegisterActivity, media, mPresenter?.umAuthListener)
        }

        tvWechatLogin.setOnClickListener {
            mLoginType = Constant.LOGIN_TYPE.TYPE_WEIXIN
            // Sets a shared global before starting Weixin auth. The receiver's Weixin success
            // branch is where this page then closes.
            Constant.KEY_WEIXIN_TYPE = Constant.WEIXIN_TYPE.WEIXIN_LOGIN
            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_quick_login_weixin))
            SocialLoginHelper.authWeixin()
        }

        tvSinaLogin.setOnClickListener {
            mLoginType = Constant.LOGIN_TYPE.TYPE_WEIBO
            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_quick_login_weibo))
            SocialLoginHelper.setSinaContext()
            // Kept in mSsoHandler so that onActivityResult can pass the authorisation result back
            // to it. AuthListener gets the application context, so it does not hold this activity.
            mSsoHandler = SsoHandler(this@LoginWithRegisterActivity)
            mSsoHandler?.authorize(AuthListener(applicationContext))
        }
    }

    private var mSsoHandler: SsoHandler? = null

    /**
     * 服务条款文字链接设置
     */
    private fun initEulaTextLink() {
        // The span offsets are character indices into the register_beast_eula1 text, so they must
        // be updated if that text changes. The first range opens the configured EULA address, and
        // the second range runs to the end of the text and opens a fixed rules page.
        val spannableString = SpannableString(getString(R.string.register_beast_eula1))
        val clickableSpan2 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_beast_eula_quick_login))
                mContext?.startActivity(Intent(mContext, BeastWebviewActivity::class.java)
                        .putExtra(Constant.WEBVIEW_URL, PreferenceUtils.getStaticAddress(mContext).plus(PreferenceUtils.get_ENTRY_EULA(mContext))))
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
            }
        }
        // SPAN_INCLUSIVE_INCLUSIVE lets the range grow if text is inserted at its edges.
        spannableString.setSpan(clickableSpan2, 7, 16, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        val clickableSpan1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_beast_eula_quick_login))
                mContext?.startActivity(Intent(mContext, BeastWebviewActivity::class.java).putExtra(Constant.WEBVIEW_URL, "https://m.store.example/rule"))
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
            }
        }
        spannableString.setSpan(clickableSpan1, 17, spannableString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#000000")), 7, 16, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#000000")), 17, spannableString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        tvBeastEula.text = spannableString
        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpans.
        tvBeastEula.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * 关闭软键盘
     */
    private fun hideKeyboard() {
        // Does nothing when no view has focus, because there is no window token to hide the
        // keyboard from.
        if (currentFocus != null && currentFocus!!.windowToken != null) {
            val imm: InputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    // Quick mode is the TYPE_CODE state. Every other type, social ones included, counts as
    // password mode here.
    private fun isInQuickLoginMode(): Boolean {
        return mLoginType == Constant.LOGIN_TYPE.TYPE_CODE
    }

    companion object {
        const val REQUEST_CODE_AREA = 1

        /**
         * Forwards a successful Weibo authorisation as a package-scoped broadcast, which
         * broadcastReceiver turns into a presenter login. A token with an invalid session only
         * shows a toast.
         */
        class AuthListener(mContext: Context) : WbAuthListener {

            override fun onSuccess(oauth2AccessToken: Oauth2AccessToken) {
                mAccessToken = oauth2AccessToken
                val phoneNum = mAccessToken?.phoneNum
                val uid = mAccessToken?.uid
                val token = mAccessToken?.token

                if (mAccessToken!!.isSessionValid) {
                    var intent: Intent = Intent(Constant.BEAST_BROADCAST.SINA_LOGIN)
                    intent.setPackage(mContext.packageName)
                    intent.putExtra("uid", uid)
                    intent.putExtra("token", token)
                    mContext.sendBroadcast(intent)
                } else {
                    Toast.makeText(mContext, "授权失败", Toast.LENGTH_LONG).show()
                }
            }

            override fun cancel() {
            }

            override fun onFailure(wbConnectErrorMessage: WbConnectErrorMessage) {
            }

            var mContext: Context = mContext
            private var mAccessToken: Oauth2AccessToken? = null

        }

        /**
         * Shared caller state. When mIsFromJs is true, the back handler or finish() answers
         * mLoginFunction once with callbackId and then resets both fields.
         */
        var mIsFromJs = false
        var mLoginFunction: BeastJsCallback? = null
        var callbackId = ""
        private var pageStartTime = 0L
    }

    // Consent flag, toggled by the consent row in initData. It starts false on every new instance.
    var isConfirmed = false
    internal var loginSuccess = false
    // Cancelled and cleared in onDestroy.
    internal var mTimeDownTimer: TimeDownTimer? = null
}
