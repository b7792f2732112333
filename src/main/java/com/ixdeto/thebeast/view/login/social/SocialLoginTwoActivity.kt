/*
 * Screen where a user signing in through a third-party account confirms a phone number with an SMS
 * code and, when required, a password. The intent extras read in initData set the number, its
 * area-code prefix and whether a password is needed, and a code is requested as soon as the page
 * opens. getDataVerify requests the code and starts the resend countdown, and the login button
 * checks the inputs before getDataAuth sends code, number and password. The server reply either
 * completes the login, storing the account in preferences and global headers, or hands off to
 * AccountMergeActivity. finish() is overridden to notify a waiting web page and to fall back to
 * the login screen when no token was stored.
 */
package com.ixdeto.thebeast.view.login.social

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.inputmethod.InputMethodManager
import com.gyf.barlibrary.ImmersionBar
import com.tendcloud.tenddata.TalkingDataProfile
import com.tendcloud.tenddata.TalkingDataSDK
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.MainApplication
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.base.BeastWebviewActivity
import com.ixdeto.thebeast.coustomview.TimeDownTimer
import com.ixdeto.thebeast.coustomview.listener.IDownTimerListener
import com.ixdeto.thebeast.model.bean.AccountMergeBean
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.NetWorkUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.login.LoginWithRegisterActivity
import com.ixdeto.thebeast.view.login.accountmerge.AccountMergeActivity
import kotlinx.android.synthetic.main.activity_social_login_two_second.*
import java.util.TreeMap

/**
 *
 * 手机接收验证码界面
 */
class SocialLoginTwoActivity : BaseSlidingActivity() {

    /**
     * Countdown for the resend button, created anew on each successful code request and cancelled
     * in onDestroy so its callbacks stop touching views after the screen is gone.
     */
    var mTimeDownTimer: TimeDownTimer? = null
    /**
     * Set only when the server returns a primary account with a member and no account to merge;
     * finish() reads it to decide whether to notify the web page.
     */
    private var loginSuccess = false
    /**
     * Toggled by the show/hide control; true means the password field shows plain text.
     */
    private var isSee = false

    private var mTel: String? = null
    private var mTelHeader:String?=null
    /**
     * Read from the "need" extra, defaulting to true when the extra is absent; false hides the
     * password row and makes getDataAuth send an empty password.
     */
    private var mNeedPassword: Boolean = false
    /**
     * Set in onResume and turned into a viewing duration in onPause.
     */
    private var pageStartTime: Long = 0
    //是否有选中传送服务条款和隐私条款
    var isConfirmed = false

    //page跳转类型
    var loginType = ""


    override fun initView() {

        // The request bodies and callbacks below cast mContext to Activity, so it must be this
        // screen.
        mContext = this
        tv_get_verify.setOnClickListener {
            if (mTel.isNullOrEmpty()) {
                ToastUtils.show(UIUtils.getString(R.string.remind_tel))
                return@setOnClickListener
            } else {
                // The server expects the prefix and number joined by a hyphen, e.g. "+86" and
                // "13812345678" become "+86-13812345678"; the same format is used by initData and
                // the login button.
                val tell = "${mTelHeader}-$mTel"
                getDataVerify(tell)
            }
            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_verification_code_thirdLogin))
        }

        tv_see_password.setOnClickListener {

            isSee = !isSee
            if (isSee) {
                tv_see_password.text = "隐藏"
                edt_password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                tv_see_password.text = "显示"
                edt_password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_plaintext_thirdLoginSecond))

        }

        btn_login.setOnClickListener {
            // Clears the previous message so only the first failing check below is shown.
            tv_remind.text = ""
            val tel = mTel
            val verify = edt_verify.text.toString().trim()
            val password = edt_password.text.toString().trim()

            // Checks run in a fixed order and stop at the first failure: empty code, then empty
            // password when one is required, then unaccepted terms, then the mainland number
            // check.
            if (verify.isEmpty()) {
                tv_remind.text = UIUtils.getString(R.string.remind_verify)
                return@setOnClickListener
            }

            // A blank password passes when mNeedPassword is false, because the field is hidden in
            // that case.
            if (password.isEmpty() && mNeedPassword) {
                tv_remind.text = UIUtils.getString(R.string.remind_password)
                return@setOnClickListener
            }
            if (!isConfirmed) {
                ToastUtils.show("请先勾选同意《示例商城服务条款》和《隐私政策》")
                hideKeyboard()
                return@setOnClickListener
            }
            // The mainland format check applies only to the "+86" prefix; numbers with any other
            // prefix go through unchecked.
            if (mTelHeader=="+86" && !UIUtils.verifyContinentalTel(tel)) {
                tv_remind.text = UIUtils.getString(R.string.remind_current_tel)
                return@setOnClickListener
            }
            val telNumber="${mTelHeader}-$tel"
            // Without a required password an empty string is sent, so the request body always
            // carries the password key.
            if (mNeedPassword) {
                getDataAuth(verify, password,telNumber)
            } else {
                getDataAuth(verify, "",telNumber)
            }
            // This event is recorded after the request is dispatched, whatever the request's
            // outcome.
            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_finish_login))
        }

        //验证码输入框出现取消按钮
        iv_cancel_verify.setOnClickListener { edt_verify.setText("") }
        // Shows the clear icon only while the code field holds text, whitespace included.
        edt_verify.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                if (charSequence == null || charSequence.isEmpty()) {
                    iv_cancel_verify.visibility = View.INVISIBLE
                } else {
                    iv_cancel_verify.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })
        // On focus the icon appears only when the trimmed text is non-empty, so a field holding
        // only spaces shows it while typing but not on refocus; losing focus always hides it.
        edt_verify.onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                if (edt_verify.text.toString().trim().isNotEmpty()) {
                    iv_cancel_verify.visibility = View.VISIBLE
                }
            } else {
                iv_cancel_verify.visibility = View.INVISIBLE
            }
        }
        //密码输入框出现取消按钮
        iv_cancel_password.setOnClickListener { edt_password.setText("") }
        // Same clear-icon rule as the code field, applied to the password field.
        edt_password.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.isEmpty()) {
                    iv_cancel_password.visibility = View.INVISIBLE
                } else {
                    iv_cancel_password.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        // Mirrors the code field's focus rule so only the focused field shows its clear icon.
        edt_password.onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                if (edt_password.text.toString().trim().isNotEmpty()) {
                    iv_cancel_password.visibility = View.VISIBLE
                }
            } else {
                iv_cancel_password.visibility = View.INVISIBLE
            }
        }

        // Tapping the row toggles acceptance of the terms and swaps the check image; the login
        // button refuses to proceed while this is false.
        layoutBeastEula.setOnClickListener {
            isConfirmed = !isConfirmed
            if (isConfirmed) {
                iv_comfirmed.setBackgroundResource(R.drawable.selected)
            } else {
                iv_comfirmed.setBackgroundResource(R.drawable.un_selected)
            }
        }

        //设置空开间距
        tvBeastEula2.letterSpacing = (0.5 / tvBeastEula2.textSize).toFloat()

        // Reports the page type to the analytics helper, with page name and id left empty.
        Sensor.upPData(mapOf("current_page_type" to "用户手机认证页面","current_page_name" to "","current_page_id" to ""))
    }

    override fun initHeaderView() {
        // The back arrow goes through the overridden finish(), so leaving without a stored token
        // reopens the login screen.
        header_view.leftView.setOnClickListener { finish() }
        header_view.relativeLayout_header.setBackgroundColor(header_view.resources.getColor(R.color.login_register_bg_color))
    }

    override fun initData() {
        // mTel and mTelHeader may be null if the extras are missing; they are used without checks
        // when building the phone string below.
        mTel = intent.getStringExtra("tel")
        mTelHeader=intent.getStringExtra("telHeader")
        loginType = intent.getStringExtra("LoginType") ?: ""
        mNeedPassword = intent.getBooleanExtra("need", true)

        // The "merge" extra only changes the title and prompt text; the later flow is the same.
        if (intent.getBooleanExtra("merge", false)) {
            social_login_title.text = "手机验证"
            tv_tel_alter.text = "还差一点点，请先验证手机号"
        }

        if (!mNeedPassword) {
            lly_password.visibility = View.GONE
        }
        // Masks the middle digits for display: "13812345678" (11 characters) becomes "138****5678"
        // by replacing indices 3 to 6; numbers of seven characters or fewer are shown unmasked.
        var tel = ""
        mTel?.let {
            if (it.length > 7) {
                tel = it.replaceRange(3, 7, "****")
            } else {
                tel = it
            }
        }
        tv_tel_alter.text = "${UIUtils.getString(R.string.had_to_phone)}$tel" + UIUtils.getString(R.string.had_to_send_phone)
        // A code is requested as soon as the data is loaded, so the countdown starts without the
        // user pressing the button.
        getDataVerify("${mTelHeader}-$mTel")

        // Builds the tappable terms text after the views exist.
        initEulaTextLink()
    }

    override fun refreshCartSize() {

    }

    override fun finish() {
        // The parent finish runs first; the checks below still run because they only use static
        // state and preferences.
        super.finish()
        //从H5进入登录流程时，登录成功后回调js
        if (LoginWithRegisterActivity.mIsFromJs && loginSuccess) {
            LoginWithRegisterActivity.mLoginFunction?.onCallBack("{\"logged\":true}", LoginWithRegisterActivity.callbackId)
            LoginWithRegisterActivity.mIsFromJs = false
            LoginWithRegisterActivity.mLoginFunction = null
        }
        // With no token id saved, the user is sent back to the login screen. The merge branch
        // stores the primary id first, so it skips this whenever that id is present.
        val token = PreferenceUtils.getTokenId(mContext)
        if (token.isNullOrEmpty()) {
            val intent = Intent(mContext, LoginWithRegisterActivity::class.java)
            startActivity(intent)
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_social_login_two_second
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Closes this screen when the merge screen reports RESULT_OK; other results and request
        // codes are ignored.
        when (requestCode) {
            REQUEST_FOR_MERGE -> if (resultCode == RESULT_OK) {
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The status bar setup is applied in onResume and destroyed in onPause, so it is rebuilt
        // each time the page returns to the front.
        ImmersionBar.with(this)
                .statusBarColor(R.color.login_register_bg_color)
                .navigationBarColor(R.color.status_bar_bg_color)
                .fullScreen(true)
                .statusBarDarkFont(true)
                .init()
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_third_login_second))
        BeastTrackUtils.onTimerResume(mContext)

        // Recorded after page tracking starts; onPause measures from this value.
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()

        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_third_login_second))
        // Duration from the last onResume to now, sent as the "view_time" property of a
        // ViewScreenTime event.
        var viewTime = TimeUtils.getVisitTimeDuration(pageStartTime)
        Sensor.t("ViewScreenTime", mapOf("view_time" to viewTime))
        BeastTrackUtils.onTimerPause(mContext)
        ImmersionBar.with(this).destroy()
    }

    override fun onDestroy() {
        super.onDestroy()
        mTimeDownTimer?.cancel()
        mTimeDownTimer = null
    }

    /**
     * 获取验证码
     */
    private fun getDataVerify(tel: String) {
        // A TreeMap sorts the keys, so the JSON always lists captcha, content, phone, sign, type
        // in that order.
        val map = TreeMap<String, String>()
        map["phone"] = tel
        map["type"] = "VERIFY_CODE"
        map["content"] = ""
        map["captcha"] = ""
        // The signature is computed from the phone string and the request type, so both must match
        // the values sent in the map.
        map["sign"] = NetWorkUtils.getAbs(tel, "VERIFY_CODE", mContext)
        val body = okhttp3.RequestBody.create(okhttp3.MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson(map))
        // bindToLifecycle ties the request to this screen's lifecycle, and the loading composer
        // shows a loading indicator while the call runs.
        NetApi.getModifyTelSMS(body)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.composeShowLoading<BaseEntity<String>>(mContext as Activity))
                .subscribe(object : BaseObserver<String>(mContext) {
                    override fun onHandleSuccess(data: BaseEntity<String>) {
                        tv_remind.text = ""
                        //获取验证码后禁用获取按钮
                        tv_get_verify.isClickable = false
                        tv_get_verify.setBackgroundResource(R.drawable.bg_register_get_code_disabled)
                        //设置倒计时
                        mTimeDownTimer = TimeDownTimer(object : IDownTimerListener {
                            override fun onTick(value: Long) {
                                val timer = (value / 1000).toString()
                                tv_get_verify.text = timer + "秒后获取"
                            }

                            // Restores the button's clickability, normal background and label once
                            // the countdown ends.
                            override fun onFinish() {
                                tv_get_verify.isClickable = true
                                tv_get_verify.setBackgroundResource(R.drawable.bg_register_get_code_normal)
                                tv_get_verify.text = "获取验证码"
                            }
                        }, 60 * 1000, 1000)
                        mTimeDownTimer?.start()

                    }

                    // Server reports an authentication problem; a login dialog is shown instead of
                    // an inline message.
                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(mContext as Activity?)
                    }

                    // Server-side rejection: the message is shown inline and the button label and
                    // clickability are reset so the user can retry.
                    override fun onHandleError(msg: String) {
                        tv_remind.text = msg
                        tv_get_verify.isClickable = true
                        tv_get_verify.text = UIUtils.getString(R.string.get_verify_code)
                    }

                    // Transport or parsing failure: after the base observer's handling, a generic
                    // server message is shown and the button is reset the same way.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        tv_remind.text = UIUtils.getString(R.string.remind_server)
                        tv_get_verify.isClickable = true
                        tv_get_verify.text = UIUtils.getString(R.string.get_verify_code)
                    }
                })
    }

    /**
     * 短信验证+登录
     */
    @SuppressLint("CheckResult")
    private fun getDataAuth(captcha: String, password: String,tel:String) {
        // The code travels as its own argument to getAuth, while the body carries only the joined
        // phone string and password.
        val map = TreeMap<String, String>()
        map["verifiedMobile"] = tel
        map["password"] = password
        
        val body = okhttp3.RequestBody.create(okhttp3.MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson(map))
        NetApi.getAuth(captcha, "", body)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.composeShowLoading<BaseEntity<AccountMergeBean>>(mContext as Activity))
                .subscribe(object : BaseObserver<AccountMergeBean>(mContext) {
                    // The reply decides the path: no primary account is an error; a primary
                    // without a subtle account logs in directly; a subtle account present leads to
                    // the merge screen.
                    override fun onHandleSuccess(data: BaseEntity<AccountMergeBean>) {
                        val mAccount = data.data
                        if (mAccount?.primary != null) {
                            if (mAccount.subtle == null) {
                                // A direct login needs member data; without it the observer's own
                                // onHandleError shows the retry message and nothing is saved.
                                if (mAccount.primary?.member == null) {
                                    onHandleError("验证失败，请重试")
                                    return
                                }
                                loginSuccess = true
                                val loginInfo = mAccount.primary
                                //保存主账户
                                PreferenceUtils.setToken(UIUtils.getContext(), GsonUtils.mGson.toJson(loginInfo))

                                val loginId = loginInfo?.id

                                loginId?.let {
                                    PreferenceUtils.setLogin(UIUtils.getContext(), true)
                                    PreferenceUtils.setTokenId(UIUtils.getContext(), it)
                                    MainApplication.mainHeaders["Authorization"] = it
                                    MainApplication.h5Headers["Authorization"] = it
                                }

                                if (loginInfo?.member != null) {
                                    val regBean = loginInfo.member
                                    //打点埋点
                                    if (loginInfo.member!!.enroll) {
                                        TalkingDataSDK.onRegister(loginInfo.member!!.id ?: "", TalkingDataProfile.createProfile(), "")
                                    }

                                    // Each member field falls back to an empty string when absent;
                                    // the level id falls back to -2.
                                    PreferenceUtils.setMember(UIUtils.getContext(), GsonUtils.mGson.toJson(regBean))
                                    PreferenceUtils.setMemberId(UIUtils.getContext(), loginInfo.member!!.id ?: "")
                                    PreferenceUtils.setMemberTelHeader(UIUtils.getContext(), loginInfo.member!!.mobileAreaCode ?: "")
                                    PreferenceUtils.setAccountMobilephone(UIUtils.getContext(), loginInfo.member!!.mobile ?: "")
                                    PreferenceUtils.setAccountName(UIUtils.getContext(), loginInfo.member!!.profile?.nickName ?: "")
                                    PreferenceUtils.setAccountTitle(UIUtils.getContext(), loginInfo.member!!.profile?.title?.name ?: "")
                                    PreferenceUtils.setAccountLevel(UIUtils.getContext(), loginInfo.member!!.level?.name
                                            ?: "")
                                    PreferenceUtils.setAccountLevelID(UIUtils.getContext(), loginInfo.member!!.level?.id
                                            ?: -2)
                                    PreferenceUtils.setAccountPoint(UIUtils.getContext(), loginInfo.member!!.point ?: "")
                                    PreferenceUtils.setAccountBirthday(UIUtils.getContext(), loginInfo.member!!.profile?.birthday ?: "")

                                } else {
                                    onHandleError("验证失败，请重试")
                                    return
                                }

                                // Both branches broadcast the login and close the screen; they
                                // differ only in showing the server's toast text or the local
                                // success string.
                                if (!mAccount.toast.isNullOrEmpty()) {
                                    ToastUtils.show(mAccount.toast)
                                    mContext.sendBroadcast(Intent(Constant.BEAST_BROADCAST.BROADCAST_LOGIN))
                                    this@SocialLoginTwoActivity.finish()

                                } else {
                                    ToastUtils.show(UIUtils.getString(R.string.phone_auth_success))
                                    mContext.sendBroadcast(Intent(Constant.BEAST_BROADCAST.BROADCAST_LOGIN))
                                    this@SocialLoginTwoActivity.finish()
                                }

                            } else {
                                // Saving the primary id here means the overridden finish() does
                                // not reopen the login screen when that id is present.
                                mAccount.primary?.id?.let {
                                    PreferenceUtils.setTokenId(UIUtils.getContext(), it)
                                }
                                val intent = Intent(mContext, AccountMergeActivity::class.java)
                                // The primary and subtle accounts, the attention data and the
                                // mergeable value are passed as extras for the merge screen to
                                // present.
                                intent.putExtra(Constant.ACCOUNT_MERGE.MERGE_PRIMARY, mAccount.primary)
                                intent.putExtra(Constant.ACCOUNT_MERGE.MERGE_SUBTLE, mAccount.subtle)
                                intent.putExtra(Constant.ACCOUNT_MERGE.MERGE_ATTENTION, mAccount.attention)
                                intent.putExtra(Constant.ACCOUNT_MERGE.MERGEABLE, mAccount.mergeable)
                                startActivityForResult(intent, REQUEST_FOR_MERGE)
                                this@SocialLoginTwoActivity.finish()
                            }

                        } else {
                            onHandleError("验证失败，请重试")
                            return
                        }
                    }

                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(mContext as Activity?)
                    }

                    // Used both for server errors and for the reply checks above, so every failure
                    // ends as text in tv_remind.
                    override fun onHandleError(msg: String) {
                        tv_remind.text = msg
                    }

                    // Network or parsing failures show the generic server message after the base
                    // observer's own handling.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        tv_remind.text = UIUtils.getString(R.string.remind_server)
                    }
                })
    }

    private fun initEulaTextLink() {
        // The span offsets below are character positions in this string resource: 7 to 16 and 17
        // to the end. Editing the string's text requires updating them.
        val spannedItemContent = SpannableString(getString(R.string.register_beast_eula1))


        // First link opens the in-app web view at the static address plus the terms entry path,
        // both read from preferences.
        spannedItemContent.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_beast_eula_quick_login))
                mContext.startActivity(Intent(mContext, BeastWebviewActivity::class.java)
                        .putExtra(Constant.WEBVIEW_URL, PreferenceUtils.getStaticAddress(mContext) + PreferenceUtils.get_ENTRY_EULA(mContext)))
            }

            // Keeps the default link styling from the parent and forces an underline.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
            }
        }, 7, 16, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        // Second link covers the rest of the string and opens a fixed page address in the same web
        // view.
        spannedItemContent.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_beast_eula_quick_login))
                mContext.startActivity(Intent(mContext, BeastWebviewActivity::class.java)
                        .putExtra(Constant.WEBVIEW_URL, "https://m.store.example/rule"))
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
            }
        }, 17, spannedItemContent.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        // Colors both link ranges black over the same offsets as the clickable spans.
        spannedItemContent.setSpan(ForegroundColorSpan(Color.parseColor("#000000")), 7, 16, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        spannedItemContent.setSpan(ForegroundColorSpan(Color.parseColor("#000000")), 17, spannedItemContent.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        tvBeastEula2.text = spannedItemContent
        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpans.
        tvBeastEula2.movementMethod = LinkMovementMethod.getInstance()
    }


    /**
     * Hides the soft keyboard for the focused view's window; does nothing when no view has focus
     * or it has no window token.
     */
    private fun hideKeyboard() {
        if (currentFocus != null && currentFocus!!.windowToken != null) {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

        }

    }

    companion object {
        /**
         * Request code used when starting AccountMergeActivity and matched in onActivityResult.
         */
        const val REQUEST_FOR_MERGE = 2
    }
}
