/*
 * Shows a product's upcoming-sale notice and runs a countdown to its VIP sale time. setForetell
 * fills the texts from a Prevue, stores vipSince in mCountTime and starts the timer. The timer
 * only counts down, and when it ends it runs the callback passed to the second constructor.
 * Detaching stops the timer and remembers that it was running, so the next attach restarts it.
 * Clicks on the reminder button go to SwitchRemindListener, and isOpenRemind decides which method
 * is called.
 */
package com.ixdeto.thebeast.view.product.views

import android.content.Context
import android.os.Build
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.ProductDetailsBean
import com.ixdeto.thebeast.utils.TimeUtils

/**
 * @Comment     预告
 */
class ForetellView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * True while the button offers to turn the reminder off, so a click then calls onSwitchOff
     * instead of onSwitchOn.
     */
    private var isOpenRemind = false
    private var tvLeftText: TextView?= null
    private var tvMiddleText: TextView?= null
    private var tvSwitchRemind: TextView?= null
    private var tvVipDesc: TextView?= null
    private var flashSaleTimer: CountDownTimer?  = null
    /**
     * Target time in epoch milliseconds, compared with System.currentTimeMillis(). It is set from
     * vipSince, not from the since value shown in the middle text.
     */
    private var mCountTime : Long = 0
    private var mSwitchRemindListener: SwitchRemindListener? = null
    private var mTimeoutCallback: Runnable? = null
    /**
     * Set on detach when a timer was running, so the next attach restarts the countdown from
     * mCountTime.
     */
    private var mResumeOnAttach = false

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_product_foretell, this)
        tvLeftText = findViewById<View>(R.id.tv_left_text) as TextView
        tvMiddleText = findViewById<View>(R.id.tv_middle_text) as TextView
        tvSwitchRemind = findViewById<View>(R.id.tv_switch_remind) as TextView
        tvVipDesc = findViewById<View>(R.id.tv_vip_desc) as TextView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // letterSpacing is measured in ems, so dividing by the text size in pixels gives about
            // 0.5 px of spacing at any font size, and 1 px for the switch label.
            tvLeftText!!.letterSpacing = (0.5/tvLeftText!!.textSize).toFloat()
            tvMiddleText!!.letterSpacing = (0.5/tvMiddleText!!.textSize).toFloat()
            tvSwitchRemind!!.letterSpacing = (1/tvSwitchRemind!!.textSize).toFloat()
        }
        setLeftText()
    }

    constructor(context: Context, callBack: Runnable?) : this(context, null, 0) {
        if (callBack != null) {
            setTimeoutCallback(callBack)
        }
    }

    fun setSwitchRemindListener(switchRemindListener: SwitchRemindListener) {
        this.mSwitchRemindListener = switchRemindListener
    }

    private fun setTimeoutCallback(timeoutCallback: Runnable) {
        this.mTimeoutCallback = timeoutCallback
    }

    private fun startForetellTimer() {
        flashSaleTimer?.cancel()
        // Recomputed from the clock on each start, so a restart after reattaching counts only the
        // time still left.
        var millisUntilFinished = mCountTime - System.currentTimeMillis()

        // The target is already past. With a callback, it runs one second later and the method
        // returns here; without one, the next check returns without creating a timer.
        if (millisUntilFinished < 0) {
            if (mTimeoutCallback != null) {
                postDelayed(mTimeoutCallback, 1000)
                return
            }
        }

        if (millisUntilFinished < 0) return
        var flashSaleTime = millisUntilFinished
        // Ticks every 500 ms, but onTick does nothing and only onFinish matters. For example, 90 s
        // left gives a single finish after 90 s.
        flashSaleTimer = object : CountDownTimer(flashSaleTime, 500) {
            override fun onTick(millisUntilFinished: Long) {


            }

            override fun onFinish() {
                // Cleared before the callback runs, so a later detach does not mark the finished
                // timer for a restart.
                flashSaleTimer = null
                mTimeoutCallback?.run()
            }
        }
        flashSaleTimer!!.start()
    }

    private fun setLeftText() {
            tvLeftText?.text = "即将开售:"
    }

    private fun setMiddleText(text: String) {
        tvMiddleText?.text = text
    }

    fun setSwitchOn() {
        tvSwitchRemind?.text = "开售提醒"
        isOpenRemind = false
    }

    fun setSwitchOff() {
        tvSwitchRemind?.text = "关闭提醒"
        isOpenRemind = true
    }

    private fun stopForeTellTimer() {
        flashSaleTimer?.cancel()
        flashSaleTimer = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (mResumeOnAttach) {
            mResumeOnAttach = false
            startForetellTimer()
        }
    }

    override fun onDetachedFromWindow() {
        // Read before stopping, because stopForeTellTimer sets flashSaleTimer to null.
        mResumeOnAttach = flashSaleTimer != null
        stopForeTellTimer()
        super.onDetachedFromWindow()
    }

    private fun setVipDesc(prevue: ProductDetailsBean.Prevue) {
        if (prevue.desc.isNullOrEmpty()) {
            tvVipDesc?.visibility = View.GONE
        } else {
            tvVipDesc?.visibility = View.VISIBLE
            tvVipDesc?.text = prevue.desc
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Only GONE stops the timer; INVISIBLE leaves it running. Becoming visible again does not
        // restart it; only setForetell does.
        if (visibility == View.GONE) {
            stopForeTellTimer()
        }
    }

    fun setForetell(prevue: ProductDetailsBean.Prevue) {
        visibility = View.VISIBLE
        setVipDesc(prevue)
        mCountTime = prevue.vipSince
        // remind true shows the turn-off label. The label changes only through setSwitchOn or
        // setSwitchOff, never from the click itself.
        if (prevue.remind) {
            setSwitchOff()
        } else {
            setSwitchOn()
        }
        setMiddleText(TimeUtils.formatForetellTime(prevue.since) + " 开售")
        startForetellTimer()
        // The handler is replaced on each call, so clicks use the latest prevue. A null id sends
        // nothing.
        tvSwitchRemind?.setOnClickListener {
            if (isOpenRemind) {
                prevue.id?.let { id -> mSwitchRemindListener?.onSwitchOff(id) }
            } else {
                prevue.id?.let { id -> mSwitchRemindListener?.onSwitchOn(id) }
            }
        }
    }

    interface SwitchRemindListener {
        fun onSwitchOn(id:String)
        fun onSwitchOff(id:String)
    }
}
