/*
 * Runs the first step of changing the account's phone number: a tap on btn_auth asks the presenter
 * to send a verification code to "header-tel". On success, the same button is rewired to submit
 * the typed code. When that check passes, ModifyTelTwoActivity opens with the returned id. Every
 * failure or error message appears in tv_remind. onResume and onPause bracket page tracking and
 * the visit-time report.
 */
package com.ixdeto.thebeast.view.my.accountsetting

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.presenter.my.accountsetting.ModifyTelPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.UIUtils

/**
 * 修改手机
 */
class ModifyTelActivity : BaseSlidingActivity(), ModifyTelPresenter.GetAuthCallBack, ModifyTelPresenter.GetVerifyCodeCallBack {
    /**
     * Assigned in initData, and the first button handler dereferences it with !!, so it must exist
     * before any tap.
     */
    private var mPresenter: ModifyTelPresenter ? =null
    /**
     * Read from the "tel" intent extra and joined with mTelHeader as "header-tel" for both
     * presenter requests.
     */
    private var mTel: String? = null
    /**
     * Set on each resume so that onPause measures only the latest visible stretch.
     */
    private var pageStartTime: Long = 0
    private var mTelHeader: String? = null

    override fun initLayout(): Int =
            R.layout.activity_modified_tel

    override fun initView() {
        mContext = this
        // Clearing the field fires onTextChanged with empty text, which hides this icon again.
        findViewById<ImageView>(R.id.iv_cancel_verify).setOnClickListener {
            val edtVerify = findViewById<EditText>(R.id.edt_verify)
            edtVerify.setText("")
        }

        val edtVerify = findViewById<EditText>(R.id.edt_verify)
        edtVerify.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Tests the untrimmed text, so typing only spaces shows the icon, while the focus
            // listener, which trims, hides it.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val ivCancelVerify = findViewById<ImageView>(R.id.iv_cancel_verify)
                if (s!= null && s.isNotEmpty()){
                    ivCancelVerify.visibility = View.VISIBLE
                } else {
                    ivCancelVerify.visibility = View.GONE
                }
            }

        })
        // Losing focus always hides the clear icon; gaining focus shows it only if the trimmed
        // text is non-empty.
        edtVerify.onFocusChangeListener = View.OnFocusChangeListener { _, b ->
            val ivCancelVerify = findViewById<ImageView>(R.id.iv_cancel_verify)
            if (b){
                val etvVerify = edtVerify.text.toString()
                if (etvVerify.trim().isNotEmpty()){
                    ivCancelVerify.visibility = View.VISIBLE
                } else {
                    ivCancelVerify.visibility = View.GONE
                }
            } else {
                ivCancelVerify.visibility = View.GONE
            }
        }

        val btnAuth = findViewById<Button>(R.id.btn_auth)
        // First stage only: onGetVerifyCodeSuccess replaces this listener.
        btnAuth.setOnClickListener {
            mPresenter!!.getDataVerify("$mTelHeader-$mTel")
        }
    }

    override fun initHeaderView() {
        val headerView = findViewById<BeastHeaderView>(R.id.header_view)
        headerView.leftView.setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        mPresenter = ModifyTelPresenter(this, this,this)
        mTel = intent.getStringExtra("tel")
        mTelHeader = PreferenceUtils.getMemberTelHeader(UIUtils.getContext())
        Sensor.upPData(mapOf("current_page_type" to "修改手机","current_page_name" to "", "current_page_id" to ""))
    }

    override fun onResume() {
        super.onResume()
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_changePhoneFirst))
        BeastTrackUtils.onTimerResume(this)
        pageStartTime = TimeUtils.getTimeMillis()
    }


    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_changePhoneFirst))
        // Elapsed time since pageStartTime, sent as the screen's view time.
        val pageEndDuration = TimeUtils.getVisitTimeDuration(pageStartTime)
        Sensor.t("ViewScreenTime",mapOf("view_time" to pageEndDuration))
        BeastTrackUtils.onTimerPause(this)
    }

    /**
     * Moves the screen to its second stage: clears old messages, shows where the code went,
     * relabels the button and swaps its action.
     */
    override fun onGetVerifyCodeSuccess() {
        val txtRemind = findViewById<TextView>(R.id.tv_remind)
        txtRemind.text = ""
        val tel = mTel
        // Masks digits four to seven, so "13812345678" gives "138****5678".
        // replaceRange swaps only that position, even if those four characters recur. The
        // length check keeps the range 3 to 7 inside the number.
        if (!tel.isNullOrEmpty() && tel.length > 7) {
            var telend = tel.replaceRange(3, 7, "****")
            findViewById<TextView>(R.id.tv_tel_alter).text = UIUtils.getString(R.string.had_to_phone) + "$telend" + UIUtils.getString(R.string.had_to_send_phone)
        }
        findViewById<Button>(R.id.btn_auth).text = getString(R.string.modify_tel_auth)
        val btnAuth = findViewById<Button>(R.id.btn_auth)
        // Replaces the code-request listener, so later taps submit the typed code and never
        // request a new one.
        btnAuth.setOnClickListener {
            val txtRemind = findViewById<TextView>(R.id.tv_remind)
            txtRemind.text = ""
            val edtVerify = findViewById<EditText>(R.id.edt_verify)
            val verifyText = edtVerify.text.toString().trim()
            // A blank or whitespace-only code shows a reminder and sends nothing.
            if (verifyText.isEmpty()) {
                val txtRemind = findViewById<TextView>(R.id.tv_remind)
                txtRemind.text = UIUtils.getString(R.string.remind_verify)
                return@setOnClickListener
            }
            // Sends the same "header-tel" string used for the code request, with "MOBILE_VERIFY"
            // as the check type.
            mPresenter?.getDataAuth("$mTelHeader-$mTel",verifyText,"MOBILE_VERIFY")
        }
    }

    /**
     * Shows the message passed in as msg, while onGetVerifyCodeError shows a fixed server-error
     * string.
     */
    override fun onGetVerifyCodeFail(msg: String) {
        val txtRemind = findViewById<TextView>(R.id.tv_remind)
        txtRemind.text = msg
    }

    override fun onGetVerifyCodeError() {
        val txtRemind = findViewById<TextView>(R.id.tv_remind)
        txtRemind.text = UIUtils.getString(R.string.remind_server)
    }

    /**
     * The id from the passed check goes to the next step. finish() closes this screen, so back
     * navigation does not return to it.
     */
    override fun onGetAuthSuccess(id: String) {
        val txtRemind = findViewById<TextView>(R.id.tv_remind)
        txtRemind.text = ""
        val intent = Intent(mContext, ModifyTelTwoActivity::class.java)
        intent.putExtra("id", id)
        startActivity(intent)
        finish()
    }

    override fun onGetAuthFail(msg: String) {
        val txtRemind = findViewById<TextView>(R.id.tv_remind)
        txtRemind.text = msg
    }

    override fun onGetAuthError() {
        val txtRemind = findViewById<TextView>(R.id.tv_remind)
        txtRemind.text = UIUtils.getString(R.string.remind_server)
    }

    /**
     * Left empty; this screen has no cart count to update.
     */
    override fun refreshCartSize() {

    }
}
