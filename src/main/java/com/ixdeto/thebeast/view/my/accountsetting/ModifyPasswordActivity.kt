/*
 * A password-change screen where the user enters the old password in the first field and the new
 * one in the second. Each field has a clear button, which shows only while the field holds text
 * and has focus, and a show/hide toggle. The submit button checks the input locally and then
 * passes both values to ModifyPasswordPresenter, which reports back through onModifyPasswdSuccess
 * or onModifyPasswdFail. onResume and onPause pair up the status-bar styling and the page-time
 * tracking, with pageStartTime carrying the start time between them.
 */
package com.ixdeto.thebeast.view.my.accountsetting

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import com.gyf.barlibrary.ImmersionBar
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.presenter.my.accountsetting.ModifyPasswordPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import kotlinx.android.synthetic.main.activity_modified_password_second.*

class ModifyPasswordActivity : BaseSlidingActivity(), ModifyPasswordPresenter.ModifyPasswordCallBack {

    // Whether each field currently shows its text in plain form. These start false, so both fields
    // begin masked and each tap flips the state.
    var isSeeOne = false
    var isSeeTwo = false
    private var mPresenter: ModifyPasswordPresenter? = null
    // Set in onResume and read in onPause, so each visit's duration covers only the time the
    // screen was in the foreground.
    private var pageStartTime: Long = 0

    // Left empty because this screen has no cart count to show.
    override fun refreshCartSize() {
    }

    override fun onResume() {
        super.onResume()
        ImmersionBar.with(this).statusBarColor(R.color.login_register_bg_color).navigationBarColor(R.color.status_bar_bg_color).fullScreen(true).statusBarDarkFont(true).init()
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_changePassword))
        BeastTrackUtils.onTimerResume(this)
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        ImmersionBar.with(this).destroy()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_changePassword))
        // Reports how long the page was visible, measured from the pageStartTime captured in the
        // matching onResume.
        Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
        BeastTrackUtils.onTimerPause(this)
    }

    override fun initData() {
        // The activity serves as both the context and the callback, so results arrive in
        // onModifyPasswdSuccess or onModifyPasswdFail below.
        mPresenter = ModifyPasswordPresenter(this, this)
    }

    override fun initView() {

        iv_cancel_password_one.setOnClickListener {
            edt_password_one.setText("")
        }
        //显示删除按钮与隐藏按钮
        edt_password_one.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // This runs on every keystroke and checks the raw text, so even a single space
                // makes the clear button appear.
                if (s != null && s.isNotEmpty()) {
                    iv_cancel_password_one.visibility = View.VISIBLE
                } else {
                    iv_cancel_password_one.visibility = View.GONE
                }
            }

        })

        edt_password_one.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                // On regaining focus, the button state is rebuilt from the trimmed text, so text
                // made only of spaces keeps it hidden. Losing focus always hides it.
                if (hasFocus) {
                    val edtOne = edt_password_one.text.toString()
                    if (edtOne.trim().isNotEmpty()) {
                        iv_cancel_password_one.visibility = View.VISIBLE
                    } else {
                        iv_cancel_password_one.visibility = View.GONE
                    }
                } else {
                    iv_cancel_password_one.visibility = View.GONE

                }
            }

        })
        //点击显示密码一
        tv_see_password_one.setOnClickListener {
            isSeeOne = !isSeeOne
            if (isSeeOne) {
                tv_see_password_one.text = "隐藏"
                // The variation flag is swapped while TYPE_CLASS_TEXT is kept, so the field
                // switches between visible and masked characters without changing keyboard class.
                edt_password_one.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                tv_see_password_one.text = "显示"
                edt_password_one.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

            }
        }

        iv_cancel_password_two.setOnClickListener {
            edt_password_two.setText("")
        }

        //显示删除按钮与隐藏按钮
        edt_password_two.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && s.isNotEmpty()) {
                    iv_cancel_password_two.visibility = View.VISIBLE
                } else {
                    iv_cancel_password_two.visibility = View.GONE
                }
            }

        })

        //焦点改变是显示删除按钮
        edt_password_two.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    val edtTwo = edt_password_two.text.toString()
                    if (edtTwo.trim().isNotEmpty()) {
                        iv_cancel_password_two.visibility = View.VISIBLE
                    } else {
                        iv_cancel_password_two.visibility = View.GONE
                    }
                } else {
                    iv_cancel_password_two.visibility = View.GONE

                }
            }

        })

        //点击显示密密码二
        tv_see_password_two.setOnClickListener {
            // This works the same as the first field's toggle, with its own flag so the two fields
            // switch independently.
            isSeeTwo = !isSeeTwo
            if (isSeeTwo) {
                tv_see_password_two.text = "隐藏"
                edt_password_two.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                tv_see_password_two.text = "显示"
                edt_password_two.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

            }
        }


        //修改密码
        btn_modified.setOnClickListener {
            // Both values are trimmed, so leading or trailing spaces are never sent and a field
            // holding only spaces counts as empty.
            val etdOne = edt_password_one.text.toString().trim()
            val etdTwo = edt_password_two.text.toString().trim()
            // The checks run in order: old password present, new password present, then the new
            // password must be 6 to 16 characters long and contain only ASCII letters and digits.
            // For example, "abc12" fails because it has five characters, "abc 1234" fails on its
            // inner space, and "abc123" passes. The old password gets no format check.
            when {
                etdOne.isEmpty() -> ToastUtils.show(UIUtils.getString(R.string.please_enter_old_password))
                etdTwo.isEmpty() -> ToastUtils.show(UIUtils.getString(R.string.please_enter_new_password))
                else -> if (etdTwo.length < 6 || etdTwo.length > 16 || !etdTwo.matches(Regex("^[a-zA-Z0-9]+$"))) {
                    ToastUtils.show(UIUtils.getString(R.string.password_should_be))
                } else {
                    // The safe call skips the request if initData has not yet created the
                    // presenter.
                    mPresenter?.getDataModified(etdOne, etdTwo)
                }
            }
        }

        //神策信息
        Sensor.upPData(mapOf("current_page_type" to "忘记密码-修改密码4", "current_page_name" to "", "current_page_id" to ""))
    }

    // Supplies the layout whose synthetic view references are used throughout initView and
    // initHeaderView.
    override fun initLayout(): Int {
        return R.layout.activity_modified_password_second
    }

    override fun initHeaderView() {
        // The header's left view closes the screen without saving anything.
        header_view.getLeftView().setOnClickListener {
            finish()
        }
        // The header is painted the same colour as the status bar set in onResume, so the two
        // blend together.
        header_view.relativeLayout_header.setBackgroundColor(header_view.resources.getColor(R.color.login_register_bg_color))

    }

    // On success, a toast is shown and the screen closes.
    override fun onModifyPasswdSuccess() {
        ToastUtils.show("修改成功")
        finish()
    }

    // On failure, the screen stays open and the message from the presenter is shown as is, so the
    // user can correct the input and try again.
    override fun onModifyPasswdFail(msg: String) {
        ToastUtils.show(msg)
    }
}
