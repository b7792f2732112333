/*
 * Runs the first step of password recovery. The user picks phone or email, then enters the account
 * and an image captcha, and the screen asks FindPasswordPresenter to check them. initData creates
 * the presenter, sets MOBILE as the default type, registers this activity as its callback and
 * requests the captcha image, which comes back through onGetImageVerifySuccess. The presenter's
 * mLoginType is the shared state: the tab handlers write it, and the phone formatter, the Next
 * button and onAuthSuccess read it. The area-code picker returns its choice through
 * onActivityResult, and a successful check hands off to PassTelVerifyActivity.
 */
package com.ixdeto.thebeast.view.register

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.gyf.barlibrary.ImmersionBar
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.presenter.register.FindPasswordPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.login.CountryAreaActivity

import kotlinx.android.synthetic.main.activity_find_password_second.*

import okhttp3.ResponseBody

class FindPasswordActivity : BaseSlidingActivity(), FindPasswordPresenter.FindPassWordCallBack{


    /**
     * Created in initData. The click handlers dereference it with !!, so they rely on initData
     * having run before any of them fires.
     */
    private var mPresenter: FindPasswordPresenter? = null
    /**
     * Re-entry guard for the phone-number TextWatcher. It is set just before the watcher rewrites
     * the field, so the nested callback can tell it was caused by that rewrite.
     */
    private var isRun: Boolean = false
    /**
     * Separator placed between digit groups. It is stripped again before the number is sent or
     * forwarded.
     */
    private val addString = " "
    /**
     * Set in onResume and read in onPause to report how long the page was visible.
     */
    private var pageStartTime: Long = 0

    override fun onGetImageVerifySuccess(value: ResponseBody) {
        // BitmapFactory.decodeStream returns null when the bytes cannot be decoded, and passing
        // null to setImageBitmap leaves the captcha view empty.
        val inputStream = value.byteStream()
        val mBitmap = BitmapFactory.decodeStream(inputStream)
        iv_verify.setImageBitmap(mBitmap)
    }

    override fun onAuthSuccess() {
        val intent=Intent(this,PassTelVerifyActivity::class.java)
        // Spaces added by the phone formatter are removed, so the next screen gets bare digits or
        // the bare email.
        intent.putExtra("tel",edt_tel.text.toString().trim().replace(" ", ""))
        intent.putExtra("area_code",tv_code.text.toString())
        // The extra is true only when the mobile tab was active at the moment the check succeeded.
        intent.putExtra("phone","MOBILE"==mPresenter!!.mLoginType)
        startActivity(intent)
        // Finishing here means Back from the verification screen skips this one.
        finish()
    }

    override fun onAuthFail(msg: String?) {
        tv_remind.visibility = View.VISIBLE
        tv_remind.text = msg
    }

    override fun onAuthError() {
        tv_remind.visibility = View.VISIBLE
        tv_remind.text = UIUtils.getString(R.string.remind_server)
    }

    override fun initLayout(): Int {
        return R.layout.activity_find_password_second
    }

    override fun initHeaderView() {
        header_view.relativeLayout_header.setBackgroundColor(UIUtils.getColor(R.color.login_register_bg_color))
        header_view.leftView.setOnClickListener { finish() }
    }

    override fun initData() {
        // The presenter starts in MOBILE mode to match the phone tab, which the layout shows
        // first.
        mPresenter = FindPasswordPresenter(this)
        mPresenter!!.mLoginType = "MOBILE"
        mPresenter!!.setFindPassWordCallBack(this)
        tv_remind.visibility = View.INVISIBLE
        // The first captcha image is requested as soon as the presenter exists; tapping iv_verify
        // requests a new one.
        mPresenter!!.getDataIvVerify()
    }

    override fun refreshCartSize() {

    }

    override fun initView() {
        tv_phone_login.setOnClickListener {
            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_mobile))
            tv_phone_login.setTextColor(UIUtils.getColor(R.color.text_color_selected_second))
            tv_email_login.setTextColor(UIUtils.getColor(R.color.text_color_normal))
            edt_tel.hint = UIUtils.getString(R.string.remind_tel)
            lly_area_code.visibility = View.VISIBLE
            mPresenter!!.mLoginType = "MOBILE"
            tv_remind.visibility = View.INVISIBLE
            edt_tel.inputType = InputType.TYPE_CLASS_PHONE
            // The maximum length depends on the current area code, so returning to this tab
            // re-reads tv_code. This limit also counts the separator spaces the formatter inserts.
            edt_tel.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(if (tv_code.text.toString().trim() == "+86") Constant.BEAST_TEL_LENGTH.CONTINENTAL_TEL else Constant.BEAST_TEL_LENGTH.OTHER_TEL))
            // Both fields are cleared because a value typed under the other tab would not fit the
            // new input type and length limit.
            edt_tel.setText("")
            edt_verify.setText("")
            // These hard-coded colours come after the resource colours above, so the final text
            // colour is the one set here.
            tv_phone_login.setTextColor(Color.parseColor("#FFFFFF"))
            tv_phone_login.setBackgroundColor(Color.parseColor("#2B2B2B"))
            tv_email_login.setTextColor(Color.parseColor("#E5E5E4"))
            tv_email_login.setBackgroundColor(Color.parseColor("#C1B9B2"))
        }

        tv_email_login.setOnClickListener {
            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_email))
            tv_phone_login.setTextColor(UIUtils.getColor(R.color.text_color_normal))
            tv_email_login.setTextColor(UIUtils.getColor(R.color.text_color_selected_second))
            edt_tel.hint = UIUtils.getString(R.string.remind_email)
            lly_area_code.visibility = View.GONE
            tv_remind.visibility = View.INVISIBLE
            mPresenter!!.mLoginType = "EMAIL"
            edt_tel.inputType = InputType.TYPE_CLASS_TEXT
            // Email mode uses a plain text keyboard and its own length limit, and hides the
            // area-code row.
            edt_tel.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(Constant.BEAST_TEL_LENGTH.EMAIL))
            edt_tel.setText("")
            edt_verify.setText("")
            tv_email_login.setTextColor(Color.parseColor("#FFFFFF"))
            tv_email_login.setBackgroundColor(Color.parseColor("#2B2B2B"))
            tv_phone_login.setTextColor(Color.parseColor("#E5E5E4"))
            tv_phone_login.setBackgroundColor(Color.parseColor("#C1B9B2"))
        }

        lly_area_code.setOnClickListener {
            val intent= Intent(mContext,CountryAreaActivity::class.java)
            // Request code 1 is the value onActivityResult checks to accept the picked country
            // code.
            startActivityForResult(intent,1)
            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_area_code_forget))
        }

        edt_tel.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The clear button follows the field's content on every change, whether or not the
                // field has focus.
                if (!TextUtils.isEmpty(s)) {
                    iv_cancel_tel.visibility = View.VISIBLE
                } else {
                    iv_cancel_tel.visibility = View.INVISIBLE
                }

                // setText below re-enters this listener; skip that nested call
                if (isRun) {
                    isRun = false
                    return
                }
                isRun = true


                // Only MOBILE mode is reformatted; email text is left as typed.
                if (mPresenter?.mLoginType == "MOBILE") {

                    // group the phone number as 3-4-4 digits separated by spaces
                    val mString = s.toString().replace(" ", "")
                    var mStrResult = ""
                    val length = mString.length
                    var i = 0

                    // A group of three is split off only when there are more than three digits.
                    // Exactly three digits stay as "138" with no trailing space.
                    if (3 < length) {
                        mStrResult += mString.substring(0, 3) + addString
                        i = 3
                    }

                    while (true) {

                        // A group of four plus a space is added only while digits remain after it.
                        // So eight digits give "123 4567 8", and seven give "123 4567".
                        if (i + 4 < length) {
                            mStrResult += mString.substring(i, i + 4) + addString

                            i += 4
                        } else {
                            mStrResult += mString.substring(i, length)

                            break
                        }
                    }
                    // This setText fires onTextChanged again; the isRun check above returns early
                    // from that nested call and clears the flag.
                    edt_tel.setText(mStrResult)
                    // Moves the cursor to the end, because setText would otherwise reset it.
                    edt_tel.setSelection(edt_tel.text.length)
                }

            }

            override fun afterTextChanged(s: Editable) {
            }


        })

        edt_tel.onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // The clear button appears on focus only when there is text, and it is always
                // hidden when focus leaves.
                if (hasFocus) {
                    if (edt_tel.text.toString().isNotEmpty()) {
                        iv_cancel_tel.visibility = View.VISIBLE
                    }
                } else {
                    iv_cancel_tel.visibility = View.INVISIBLE
                }
            }

        }


        iv_cancel_tel.setOnClickListener { edt_tel.setText("") }

        edt_verify.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(s)) {
                    iv_cancel_verify.visibility = View.VISIBLE
                } else {
                    iv_cancel_verify.visibility = View.INVISIBLE
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        edt_verify.onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    if (edt_verify.text.toString().isNotEmpty()) {
                        iv_cancel_verify.visibility = View.VISIBLE
                    }
                } else {
                    iv_cancel_verify.visibility = View.INVISIBLE
                }
            }
        }

        // Clearing the field also triggers the verify TextWatcher, which hides this button again.
        iv_cancel_verify.setOnClickListener { edt_verify.setText("") }

        // Tapping the image clears any old message and fetches a fresh captcha.
        iv_verify.setOnClickListener {
            tv_remind.visibility = View.INVISIBLE
            mPresenter!!.getDataIvVerify()
        }

        btn_next.setOnClickListener {
            val username = edt_tel.text.toString().trim().replace(" ", "")
            val verify = edt_verify.text.toString().trim()
            val areaCode = tv_code.text.toString().trim()
            // Checks run in order and stop at the first failure. Mobile must be non-empty, and
            // with +86 it must also pass verifyContinentalTel; other area codes are only checked
            // for non-empty. Email is only checked for non-empty, and the captcha is checked last
            // for every type.
            if (mPresenter!!.mLoginType == "MOBILE") {
                if (username.isEmpty()) {
                    tv_remind.visibility = View.VISIBLE
                    tv_remind.text = UIUtils.getString(R.string.remind_tel)
                    return@setOnClickListener
                }else if(areaCode == "+86" && !UIUtils.verifyContinentalTel(username)) {
                    tv_remind.visibility = View.VISIBLE
                    tv_remind.text = UIUtils.getString(R.string.remind_current_tel)
                    return@setOnClickListener
                }
            }else if (username.isEmpty()) {
                tv_remind.visibility = View.VISIBLE
                tv_remind.text = UIUtils.getString(R.string.remind_email)
                return@setOnClickListener
            }
            if (verify.isEmpty()) {
                tv_remind.visibility = View.VISIBLE
                tv_remind.text = UIUtils.getString(R.string.remind_verify)
                return@setOnClickListener
            }

            tv_remind.visibility = View.INVISIBLE

            // The account is sent as area code, a hyphen, then the unspaced value, for example
            // "+86-13812345678". tv_code is read even in email mode. The result arrives through
            // onAuthSuccess, onAuthFail or onAuthError.
            mPresenter!!.getDataAuth("$areaCode-$username", verify, "CAPTCHA_VERIFY")
            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_next_forget))
            Sensor.t("GetCode", mapOf("service_type" to "\u627e\u56de\u5bc6\u7801"))

        }

    }

    override fun onResume() {
        super.onResume()
        // The status bar set up here is released in onPause.
        ImmersionBar.with(this).statusBarColor(R.color.login_register_bg_color)
                .navigationBarColor(R.color.status_bar_bg_color)
                .fullScreen(true)
                .statusBarDarkFont(true)
                .init()
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_forget))
        BeastTrackUtils.onTimerResume(mContext)
        // Resetting the start time on every resume means each onPause reports only the latest
        // visible stretch.
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        ImmersionBar.with(this).destroy()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_forget))
        Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
        BeastTrackUtils.onTimerPause(mContext)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // data is null when the picker closes without returning a result, and then nothing
        // changes.
        if (requestCode==1&&data!=null){
           val code= data.getStringExtra("code")
           val area= data.getStringExtra("area")
           // The code is applied only when both extras are present and non-empty.
           if(!code.isNullOrEmpty()&&!area.isNullOrEmpty()){
               tv_code.text=code
               // The number is cleared because its digits and length may not fit the new code's
               // limit.
               edt_tel.setText("")
               // The length filter follows the chosen code.
               if (code!="+86"){
                   edt_tel.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(Constant.BEAST_TEL_LENGTH.OTHER_TEL))
               } else {
                   edt_tel.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(Constant.BEAST_TEL_LENGTH.CONTINENTAL_TEL))
               }
           }
        }
    }

}
