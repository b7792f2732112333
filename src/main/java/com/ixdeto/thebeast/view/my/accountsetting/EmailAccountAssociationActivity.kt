/*
 * Links an email account to the signed-in user. A tap on the relate button reads both fields. If
 * one is empty, a reminder appears in the error TextView; otherwise getDataAssociate posts the
 * credentials as JSON through NetApi.getAssociate. That same TextView carries every outcome: it is
 * cleared before the request, then shows the server message, an error text or a fixed server
 * reminder. Page timing works as in the other account screens, with onResume stamping
 * pageStartTime for onPause.
 */
package com.ixdeto.thebeast.view.my.accountsetting

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.UIUtils

import java.util.TreeMap

import okhttp3.MediaType
import okhttp3.RequestBody

class EmailAccountAssociationActivity : BaseSlidingActivity(), View.OnClickListener {

    private var pageStartTime: Long = 0

    override fun initLayout(): Int {
        return R.layout.activity_email_acc_association
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_relate).setOnClickListener(this)
    }

    override fun initHeaderView() {
        findViewById<BeastHeaderView>(R.id.header_view).leftView.setOnClickListener {
            finish()
        }
    }

    override fun initData() {
    }

    override fun onResume() {
        super.onResume()
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_bindEmail))
        BeastTrackUtils.onTimerResume(this)
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_bindEmail))
        Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
        BeastTrackUtils.onTimerPause(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_relate -> {
                // Both values are taken untrimmed, so input of only spaces passes the empty checks
                // below.
                val email = findViewById<EditText>(R.id.edit_email_account).text.toString()
                val password = findViewById<EditText>(R.id.edit_email_password).text.toString()
                when {
                    // Email is checked first, so with both fields empty only the email reminder is
                    // shown.
                    email.isEmpty() -> {
                        findViewById<TextView>(R.id.tv_error_warnning).text = UIUtils.getString(R.string.remind_email)
                        return
                    }
                    password.isEmpty() -> {
                        findViewById<TextView>(R.id.tv_error_warnning).text = UIUtils.getString(R.string.remind_password)
                        return
                    }
                    else -> {
                        getDataAssociate(email, password)
                    }
                }

            }
        }
    }

    fun getDataAssociate(account: String, password: String) {
        // Clears any earlier warning so a stale message is not left beside the new request.
        findViewById<TextView>(R.id.tv_error_warnning).text = ""
        // TreeMap sorts its keys, so the JSON body always lists credential, loginType, principal
        // and unionId in that order.
        val userMap = TreeMap<String, String>()
        userMap["loginType"] = "email"
        userMap["principal"] = account
        userMap["credential"] = password
        // unionId is still sent, set to an empty string, so the body always has all four keys.
        userMap["unionId"] = ""
        val body = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson(userMap))
        NetApi.getAssociate(body)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.composeShowLoading(mContext as Activity))
                .subscribe(object : BaseObserver<String>(mContext as Context) {
                    override fun onHandleSuccess(value: BaseEntity<String>) {
                        findViewById<TextView>(R.id.tv_error_warnning).text = value.message
                        // The message is set just before finish closes the screen on success.
                        finish()
                    }

                    override fun onHandleAuthentication() {
                        // An authentication failure opens the login dialog instead of writing to
                        // the warning TextView.
                        UIUtils.alertDialogLogin(mContext as Activity)
                    }

                    override fun onHandleError(msg: String) {
                        findViewById<TextView>(R.id.tv_error_warnning).text = msg
                    }

                    override fun onError(e: Throwable) {
                        // super.onError runs first, and then the TextView gets the fixed server
                        // reminder in place of the throwable's text.
                        super.onError(e)
                        findViewById<TextView>(R.id.tv_error_warnning).text = UIUtils.getString(R.string.remind_server)
                    }
                })
    }

    override fun refreshCartSize() {
    }
}
