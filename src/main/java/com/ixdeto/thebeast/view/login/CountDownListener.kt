/*
 * Drives the verify-code button from a countdown. Each tick shows the remaining whole seconds, and
 * when the countdown finishes the button is enabled again.
 */
package com.ixdeto.thebeast.view.login

import android.widget.TextView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.listener.IDownTimerListener

class CountDownListener(val callback: VerifyCodeCallback): IDownTimerListener {
    override fun onTick(millisUntilFinished: Long) {

        // Integer division drops the fraction, so 59500 ms shows as 59.
        callback.activity.findViewById<TextView>(R.id.tvGetVerifyCode).text = (millisUntilFinished / 1000).toString() + "秒后获取"
    }

    override fun onFinish() {

        callback.activity.setGetVerifyCodeButtonEnabled()
    }
}
