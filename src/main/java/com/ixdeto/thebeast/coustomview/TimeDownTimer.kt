/*
 * Adapts CountDownTimer by forwarding each tick's remaining milliseconds and the final finish to
 * an IDownTimerListener.
 */
package com.ixdeto.thebeast.coustomview

import android.os.CountDownTimer

import com.ixdeto.thebeast.coustomview.listener.IDownTimerListener

 class TimeDownTimer(private val mIDownTimerListener: IDownTimerListener, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture,countDownInterval){

    override fun onFinish() {
        mIDownTimerListener.onFinish()
    }

    override fun onTick(millisUntilFinished: Long) {
        mIDownTimerListener.onTick(millisUntilFinished)
    }

}
