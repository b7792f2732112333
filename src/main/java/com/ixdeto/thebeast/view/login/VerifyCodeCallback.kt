/*
 * Reacts to the verify-code request. On success it clears the reminder, disables the button and
 * starts a countdown that CountDownListener displays and that ends by enabling the button again.
 * On failure or error it shows a message and enables the button at once.
 */
package com.ixdeto.thebeast.view.login

import android.widget.TextView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.TimeDownTimer
import com.ixdeto.thebeast.presenter.login.LoginPresenter
import com.ixdeto.thebeast.utils.UIUtils

class VerifyCodeCallback(val activity: LoginWithRegisterActivity) : LoginPresenter.GetVerifyCodeCallBack{
    override fun onGetCodeSuccess() {
        // post get code success action , refresh ui
        activity.findViewById<TextView>(R.id.tvRemind).text = ""
        activity.setGetVerifyCodeButtonDisabled()

        // 60_000 ms in 1000 ms steps gives about 60 ticks, and the timer is stored on the
        // activity.
        activity.mTimeDownTimer = TimeDownTimer(CountDownListener(this), 60_000, 1000)
        activity.mTimeDownTimer!!.start()
    }

    override fun onGetCodeFail(message: String?) {
        activity.findViewById<TextView>(R.id.tvRemind).text = message
        activity.setGetVerifyCodeButtonEnabled()
    }

    override fun onGetCodeError() {
        activity.findViewById<TextView>(R.id.tvRemind).text = UIUtils.getString(R.string.remind_server)
        activity.setGetVerifyCodeButtonEnabled()
    }
}
