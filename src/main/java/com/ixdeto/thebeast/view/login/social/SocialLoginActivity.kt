/*
 * Screen where a user coming from a social login confirms a phone number before continuing.
 * initData reads the member and login type from the intent and shows the avatar and nickname.
 * initView wires the phone field, which regroups digits as 3-4-4 and limits length under +86, and
 * the next button, which validates the number and posts "code-number" to the check endpoint. On
 * success SocialLoginTwoActivity gets the member, the needPassword flag, the digits, the area code
 * and the login type, and mFinish2Login is cleared so finish() does not reopen
 * LoginWithRegisterActivity. The area code comes back from CountryAreaActivity through
 * onActivityResult.
 */
package com.ixdeto.thebeast.view.login.social

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.gyf.barlibrary.ImmersionBar
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.coustomview.RoundImageView
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.CheckVerifiedBean
import com.ixdeto.thebeast.model.bean.MemberBean
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.FontLoader
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.login.CountryAreaActivity
import com.ixdeto.thebeast.view.login.LoginWithRegisterActivity

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 *
 * 第三方登录手机号认证
 */
class SocialLoginActivity : BaseSlidingActivity() {
    /**
     * Request code matched in onActivityResult to recognise the country area picker's result.
     */
    companion object {
        //进入国家区号界面码
        const val REQUEST_CODE_AREA: Int = 1
    }

    //从其他界面传递过来的用户信息
    private var mMemberBean: MemberBean? = null
    //添加的字符串显示到edittext中
    private val addString: String = " "
    /**
     * Toggled by onTextChanged so the nested call caused by its own setText skips reformatting;
     * each user edit therefore runs the watcher twice, once formatting and once passing through.
     */
    private var isRun: Boolean = false
    /**
     * Set in onResume and read in onPause to report how long the page was visible.
     */
    private var pageStartTime = 0L

    /**
     * Filled from the "LoginType" intent extra, defaulting to empty; only WECHAT, WEIXIN, QQ and
     * WEIBO send a GetCode event, and the value is forwarded unchanged to the next screen.
     */
    var loginType = ""

    override fun initView() {
        mContext = this
        val typeface = FontLoader.getFont("fonts/FunctionBold.ttf");
        findViewById<TextView>(R.id.tv_code).typeface = typeface
        findViewById<TextView>(R.id.tv_name).typeface = typeface

        findViewById<Button>(R.id.btn_login).setOnClickListener {
            // Spaces inserted by the formatter are stripped before checking, so "138 0013 8000"
            // becomes "13800138000"; an empty result only shows the reminder text.
            val verifyTelAndContinue = {
                findViewById<TextView>(R.id.tv_remind).text = ""
                val tel = findViewById<EditText>(R.id.edt_tel).text.toString().trim().replace(" ", "")
                if (tel.isEmpty()) {
                    findViewById<TextView>(R.id.tv_remind).text = UIUtils.getString(R.string.remind_tel)
                } else {
                    val mAreaCode = findViewById<TextView>(R.id.tv_code).text.toString().trim();
                    // Numbers under any other area code skip local validation; +86 numbers must
                    // pass verifyContinentalTel. The body is sent as a quoted JSON string such as
                    // "+86-13800138000".
                    if (mAreaCode != "+86" || UIUtils.verifyContinentalTel(tel)) {
                        //验证该用户手机号是否手机号
                        getDataCheckVerified("\"$mAreaCode-$tel\"")
                        //神策data
                        BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_next))
                        // `or` on two Booleans evaluates both sides but gives the same result as
                        // `||` here.
                        if ((loginType == "WECHAT") or (loginType == "WEIXIN")) {
                            Sensor.t("GetCode",
                                    mapOf("service_type" to "微信手机验证"))
                        }
                        if (loginType == "QQ") {
                            Sensor.t("GetCode",
                                    mapOf("service_type" to "QQ手机验证"))
                        }
                        if (loginType == "WEIBO") {
                            Sensor.t("GetCode",
                                    mapOf("service_type" to "微博手机验证"))
                        }
                    } else {
                        findViewById<TextView>(R.id.tv_remind).text = UIUtils.getString(R.string.remind_current_tel)
                    }
                }
            }
            // The lambda is built and run on every click, so each press reads the current field
            // and area code afresh.
            verifyTelAndContinue()
        }

        // The chosen code arrives in onActivityResult under REQUEST_CODE_AREA.
        findViewById<LinearLayout>(R.id.lly_area_code).setOnClickListener {
            startActivityForResult(Intent(mContext, CountryAreaActivity::class.java), REQUEST_CODE_AREA)
            //神策data
            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_area_code))
        }

        findViewById<ImageView>(R.id.iv_cancel_tel).setOnClickListener { findViewById<EditText>(R.id.edt_tel).setText("") }

        findViewById<EditText>(R.id.edt_tel).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Any earlier error message is cleared as soon as the user edits the number.
                findViewById<TextView>(R.id.tv_remind).text = ""
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //遵循三四格式输入，如果是中国区号则限制输入长度
                val areaCode = findViewById<TextView>(R.id.tv_code).text.toString().trim()
                // The filter is recomputed on each change from the displayed area code, so
                // switching away from +86 drops the length limit on the next edit.
                if (areaCode == "+86") {
                    findViewById<EditText>(R.id.edt_tel).filters = arrayOf(InputFilter.LengthFilter(Constant.BEAST_TEL_LENGTH.CONTINENTAL_TEL))
                } else if (findViewById<EditText>(R.id.edt_tel).filters.isNotEmpty()) {
                    findViewById<EditText>(R.id.edt_tel).filters = arrayOf<InputFilter>()
                }

                // 用户清除电话号码按钮逻辑
                if (s != null && s.isNotEmpty()) {
                    findViewById<ImageView>(R.id.iv_cancel_tel).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.iv_cancel_tel).visibility = View.INVISIBLE
                }

                //遵循三四格式显示
                if (isRun) {
                    isRun = false
                } else {
                    isRun = true
                    val stringBuilder = StringBuilder()
                    var index = 0
                    stringBuilder.append("")
                    val str = s.toString().replace(" ", "")
                    // Worked example: "13800138000" gives "138 " (index 3), then "0013 " (index
                    // 7), then stops because 7+4 is not below 11 and appends "8000", producing
                    // "138 0013 8000". "1234" gives "123 4", and three or fewer digits stay as
                    // typed.
                    if (3 < str.length) {
                        stringBuilder.append(str.substring(0, 3)).append(addString)
                        index = 3
                    }
                    while (index + 4 < str.length) {
                        stringBuilder.append(str.substring(index, index + 4)).append(addString)
                        index += 4
                    }
                    stringBuilder.append(str.substring(index, str.length))
                    // This setText re-enters onTextChanged, where isRun is true and is reset. The
                    // cursor is then forced to the end even if the user edited in the middle.
                    findViewById<EditText>(R.id.edt_tel).setText(stringBuilder.toString())
                    findViewById<EditText>(R.id.edt_tel).setSelection(findViewById<EditText>(R.id.edt_tel).text.length)
                }
            }
        })

        //电话输入获取到焦点时才显示清除按钮，否则隐藏
        findViewById<EditText>(R.id.edt_tel).onFocusChangeListener = object : View.OnFocusChangeListener {
            // On focus the button reappears only if the field holds text; losing focus always
            // hides it.
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    val tel = findViewById<EditText>(R.id.edt_tel).text.toString().trim()
                    if (tel.isNotEmpty()) {
                        findViewById<ImageView>(R.id.iv_cancel_tel).visibility = View.VISIBLE
                    }
                } else {
                    findViewById<ImageView>(R.id.iv_cancel_tel).visibility = View.INVISIBLE
                }
            }
        }
        // Reports the page type once, when the views are set up.
        Sensor.upPData(mapOf("current_page_type" to "用户手机认证页面",
        "current_page_name" to "",
        "current_page_id" to ""))
    }

    override fun initHeaderView() {
        findViewById<BeastHeaderView>(R.id.header_view).apply {
            // finish() here opens the login screen because mFinish2Login is still true.
            leftView.setOnClickListener { finish() }
            relativeLayout_header.setBackgroundColor(UIUtils.getColor(R.color.login_register_bg_color))
        }
    }

    override fun initData() {
        // The member extra is cast to MemberBean only when present; a null avatarUrl is passed to
        // Glide as "", and the nickname is shown from the same profile.
        intent?.apply {
            val tempMemberBean = getSerializableExtra(Constant.MEMBER)
            if (tempMemberBean != null) {
                mMemberBean = tempMemberBean as MemberBean
                mMemberBean?.apply {
                    member?.apply {
                        profile?.apply {
                            //展示头像和名字
                            Glide.with(mContext as FragmentActivity).load(if (avatarUrl.isNullOrEmpty()) "" else avatarUrl)
                                    .placeholder(R.mipmap.ic_social_login_default_header)
                                    .into(findViewById<RoundImageView>(R.id.civ_header))
                            findViewById<TextView>(R.id.tv_name).text = nickName
                        }
                    }
                }
            }
        }
        loginType = intent.getStringExtra("LoginType") ?: ""
    }

    override fun onResume() {
        super.onResume()
        // Status bar styling is applied on each resume and released in onPause.
        ImmersionBar.with(this).statusBarColor(R.color.login_register_bg_color)
                .navigationBarColor(R.color.status_bar_bg_color).fullScreen(true).statusBarDarkFont(true).init()
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_third_login))
        BeastTrackUtils.onTimerResume(mContext)
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        ImmersionBar.with(this).destroy()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_third_login))
        // Duration is measured from pageStartTime set in the latest onResume.
        Sensor.t("ViewScreenTime",
                mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
        BeastTrackUtils.onTimerPause(mContext)
    }

    override fun initLayout(): Int {
        return R.layout.activity_social_login_second
    }

    /*
    * 获取选择区号返回的结果
    * */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked; a result is applied only when both "code" and "area" are
        // non-empty. Clearing the number lets the watcher reapply the filter and formatting under
        // the new code.
        if (requestCode == REQUEST_CODE_AREA && data != null) {
            val areaCode = data.getStringExtra("code")
            val resultArea = data.getStringExtra("area")
            if (areaCode != null && areaCode.isNotEmpty() && resultArea != null && resultArea.isNotEmpty()) {
                findViewById<TextView>(R.id.tv_code).text = areaCode
                findViewById<EditText>(R.id.edt_tel).setText("")
            }
        }
    }

    //销毁时是否跳转到登录界面，验证成功进入下一步时不需要跳转
    private var mFinish2Login = true

    /**
     * The login screen starts after super.finish(), and the flag is reset to true afterwards, so
     * only the one finish that follows a successful check skips it.
     */
    override fun finish() {
        super.finish()
        if (mFinish2Login) {
            startActivity(Intent(mContext, LoginWithRegisterActivity::class.java))
        }
        mFinish2Login = true
    }

    /*
     * 该手机号是否已注册
     * */
    private fun getDataCheckVerified(tel: String) {
        // The request is tied to the activity lifecycle and shows a loading indicator while it
        // runs.
        NetApi.getCheckVerifiedMobile(RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), tel))
                .compose(bindToLifecycle())
                .compose(RxSchedulers.composeShowLoading<BaseEntity<CheckVerifiedBean>>(mContext as Activity))
                .subscribe(object : BaseObserver<CheckVerifiedBean>(mContext) {
                    override fun onHandleSuccess(baseEntity: BaseEntity<CheckVerifiedBean>) {
                        // The number passed on has the formatter's spaces removed; a missing
                        // needPassword counts as false.
                        startActivity(Intent(mContext, SocialLoginTwoActivity::class.java)
                                .putExtra(Constant.MEMBER, mMemberBean)
                                .putExtra("need", baseEntity.data?.needPassword ?: false)
                                .putExtra("tel", findViewById<EditText>(R.id.edt_tel).text.toString().trim().replace(addString, ""))
                                .putExtra("telHeader", findViewById<TextView>(R.id.tv_code).text.toString().trim())
                                .putExtra("LoginType", loginType))
                        // Must be cleared before finish() so that closing this screen does not
                        // also launch the login screen.
                        mFinish2Login = false
                        finish()
                    }

                    // An authentication failure opens the login dialog instead of continuing.
                    override fun onHandleAuthentication() {
                        //跳转到登录页面
                        UIUtils.alertDialogLogin(mContext as Activity)
                    }

                    // Server-side error messages are shown directly under the number field.
                    override fun onHandleError(msg: String) {
                        findViewById<TextView>(R.id.tv_remind).text = msg
                    }

                    override fun onError(throwable: Throwable) {
                        // The base handling runs first, then a generic server reminder replaces
                        // the text.
                        super.onError(throwable)
                        findViewById<TextView>(R.id.tv_remind).setText(R.string.remind_server)
                    }
                })
    }

    /**
     * Intentionally empty; this screen shows no cart.
     */
    override fun refreshCartSize() {
    }
}
