/*
 * Shows a registration-success screen that counts down three seconds and then closes itself. Every
 * exit path, whether the finish button, the header's left view or the timer's end, goes through
 * the overridden finish. That method stops the timer and broadcasts the login and cart-size
 * refresh intents. The onResume and onPause pair brackets page tracking and reports on-screen
 * time, measured from pageStartTime.
 */
package com.ixdeto.thebeast.view.register

import android.content.Intent
import android.os.CountDownTimer
import android.text.TextUtils
import android.widget.TextView
import com.gyf.barlibrary.ImmersionBar
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.UIUtils

class RegisterSuccessActivity : BaseSlidingActivity() {

    /**
     * Set in onResume and read in onPause to compute the view_time duration.
     */
    private var pageStartTime: Long = 0L

    private var successTimer: CountDownTimer? = null

    override fun initLayout(): Int {
        return R.layout.activity_register_success
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_finish).setOnClickListener {
            finish()
        }
    }

    override fun refreshCartSize() {
    }

    override fun initHeaderView() {
        val headerView = findViewById<BeastHeaderView>(R.id.header_view)
        headerView.leftView.setOnClickListener {
            this@RegisterSuccessActivity.finish()
        }
        headerView.relativeLayout_header.setBackgroundColor(UIUtils.getColor(R.color.login_register_bg_color))
    }

    override fun initData() {
        val tvTime = findViewById<TextView>(R.id.tv_time)
        // The timer runs 3000 ms in 1000 ms ticks; the reference is kept so finish can cancel it.
        successTimer = SuccessTimeDowner(tvTime, 3000, 1000).start()
    }

    override fun onResume() {
        super.onResume()
        ImmersionBar.with(this)
                .statusBarColor(R.color.login_register_bg_color)
                .navigationBarColor(R.color.status_bar_bg_color)
                .fullScreen(true)
                .statusBarDarkFont(true)
                .init()
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_register_success))
        BeastTrackUtils.onTimerResume(mContext)
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        // Releases the status bar setup applied in onResume.
        ImmersionBar.with(this).destroy()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_register_success))
        Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
        BeastTrackUtils.onTimerPause(mContext)
    }

    /**
     * Cancelling first stops any pending tick or onFinish after the screen has been closed by
     * another path.
     */
    override fun finish() {
        successTimer?.cancel()
        mContext.sendBroadcast(Intent(Constant.BEAST_BROADCAST.BROADCAST_LOGIN))
        mContext.sendBroadcast(Intent(Constant.BEAST_BROADCAST.REFRESH_CART_SIZE))
        super.finish()
    }

    /**
     * Declared inner so that onFinish calls this activity's finish.
     */
    inner class SuccessTimeDowner(val mView: TextView, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {
            finish()
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division turns the remaining time into whole seconds, so 2400 ms remaining
            // shows "2".
            val timeStr = (millisUntilFinished / 1000).toString()
            mView.text = timeStr + "秒后自动跳转，"
            // When "1" is shown, "0" is posted one second later, so the label still reaches zero
            // after the last tick.
            if (TextUtils.equals(timeStr, "1")) {
                mView.postDelayed({ mView.text = "0秒后自动跳转，" }, 1000)
            }
        }
    }
}
