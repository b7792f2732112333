/*
 * Shows a 限时抢购 banner whose right-hand text counts down to a flash sale's expiresAt time, or reads
 * 已售完 for a sold-out sale. setFlashSale makes the view visible and starts or stops the
 * CountDownTimer, and when the end is reached the timeout Runnable runs. The timer is stopped when
 * the view becomes GONE or is detached, and restartOnAttach remembers whether to start it again on
 * the next attach.
 */
package com.ixdeto.thebeast.view.product.views

import android.content.Context
import android.os.Build
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.ProductVariantBean
import com.ixdeto.thebeast.utils.TimeUtils

class FlashSaleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private var layoutFlashSaleView: RelativeLayout? = null
    private var tvLeftText: TextView? = null
    private var tvRightText: TextView? = null

    private var flashSaleTimer: CountDownTimer? = null
    /**
     * Set at detach only if a timer was still live; onAttachedToWindow consumes it once.
     */
    private var restartOnAttach = false

    internal var mTimeoutCallback: Runnable? = null
    //到期的时间， 如果是0 当成销售结束
    private var mEndTime: Long = 0

    // 传入到期执行任务
    private fun setTimeoutCallback(timeoutCallback: Runnable?) {
        this.mTimeoutCallback = timeoutCallback
    }

    /**
     * A null callback leaves any earlier timeout task in place.
     */
    constructor(context: Context, callBack: Runnable?) : this(context, null, 0) {
        if (null != callBack) {
            this.setTimeoutCallback(callBack)
        }
    }

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_flash_sale, this)
        layoutFlashSaleView = findViewById<View>(R.id.layout_flashsaleview) as RelativeLayout
        tvLeftText = findViewById<View>(R.id.tv_left_text) as TextView
        tvRightText = findViewById<View>(R.id.tv_right_text) as TextView
        tvLeftText!!.text = "限时抢购"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // letterSpacing is in ems, so dividing by the pixel text size gives a fixed pixel gap;
            // for example a 24 px text size yields 0.47/24 ≈ 0.0196 em, about 0.47 px.
            tvLeftText!!.letterSpacing = (0.47 / tvLeftText!!.textSize).toFloat()
            tvRightText!!.letterSpacing = (0.5 / tvRightText!!.textSize).toFloat()
        }

    }

    private fun startFlashSaleTimer() {
        flashSaleTimer?.cancel()
        val ttf = mEndTime - System.currentTimeMillis()
        // An end time already in the past skips the timer: with a callback it is posted one second
        // later, and without one nothing happens and the text keeps its last value.
        if (ttf < 0 && mTimeoutCallback != null) {
            //够贱吧  直接临时设置成已结束，上层如果更新SKU会及时纠正的
            postDelayed(mTimeoutCallback, 1000)
            return
        }
        if (ttf < 0) {
            return
        }
        flashSaleTimer = object : CountDownTimer(ttf, 500) {
            override fun onTick(millisUntilFinished: Long) {
                setRightText(TimeUtils.formatTimeFlashBuy(millisUntilFinished) + "后恢复原价")
            }

            override fun onFinish() {
                // Cleared before the callback so that a later detach does not mark a finished
                // countdown for restart.
                flashSaleTimer = null
                mTimeoutCallback?.run()
            }
        }
        flashSaleTimer!!.start()
    }

    private fun stopFlashSaleTimer() {
        flashSaleTimer?.cancel()
        flashSaleTimer = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (restartOnAttach) {
            restartOnAttach = false
            startFlashSaleTimer()
        }
    }

    override fun onDetachedFromWindow() {
        restartOnAttach = flashSaleTimer != null
        stopFlashSaleTimer()
        super.onDetachedFromWindow()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Only GONE stops the timer; becoming VISIBLE again does not restart it, which takes
        // another setFlashSale.
        if (visibility == View.GONE) {
            stopFlashSaleTimer()
        }
    }

    fun setRightText(text: String?) {
        tvRightText?.text = text;
    }

    fun setFlashSale(flashSale: ProductVariantBean.FlashSale) {
        visibility = View.VISIBLE
        if (!flashSale.soldOut) {
            mEndTime = flashSale.expiresAt
            startFlashSaleTimer()
        } else {
            setRightText("已售完")
            stopFlashSaleTimer()
        }
    }
}
