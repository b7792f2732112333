/*
 * Builds a product tag that counts down to a flash-sale end time and shows the remaining time in
 * its description, or 已售完 when sold out. The countdown runs only while the tag is visible and
 * attached: onVisibilityChanged starts or stops it, and onDetachedFromWindow stops it. When the
 * end time passes, the Runnable set through setTimeoutCallback runs, either from the timer's
 * onFinish or posted one second later if the end was already past when the timer was started.
 */
package com.ixdeto.thebeast.view.product.views

import android.content.Context
import android.os.CountDownTimer
import android.util.Log
import android.view.View

import androidx.annotation.ColorInt

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.UIUtils

/**
 * 想要一个秒杀标签？ new 一个就完事  ^.^
 */
class FlashSaleTag : ProductTagView {

    //标签颜色
    @ColorInt
    private val primColor = UIUtils.getColor(R.color.product_tag_flash_sale)

    /**
     * Once true, both onVisibilityChanged and startFlashSaleTimer refuse to run a timer.
     */
    private var isSoldOut: Boolean = false

    //到期的时间， 如果是0 当成销售结束
    private var mEndTime: Long = 0
    private var flashSaleTimer: CountDownTimer? = null
    //到期执行的任务
    internal var mTimeoutCallback: Runnable? = null

    constructor(context: Context) : super(context) {
        // mEndTime is still 0 here, so the base constructor always marks the tag sold out; the
        // two-argument constructor then applies the real end time.
        if (mEndTime == 0L)
            setSoldout(true)
        else setSoldout(false)
        setBorderColor(primColor)
        setIconRes(R.mipmap.ic_product_tag_grab)
        setDescriptionTextColor(primColor)
    }

    //限时抢购的结束时间
    constructor(context: Context, limitTime: Long) : this(context) {
        mEndTime = limitTime
        // A limitTime of 0 keeps the tag sold out; any other value sets the flag back to false.
        setSoldout(mEndTime == 0L)
    }

    /**
     * 设置销售结束
     * 会隐藏到期回调
     */
    private fun setSoldout(isSoldOut: Boolean) {
        this.isSoldOut = isSoldOut
        if (this.isSoldOut) {
            stopFlashSaleTimer()
            setDescription("已售完")
        }
    }

    override fun onDetachedFromWindow() {
        // 移除的时候停止任务，重新添加时由 onVisibilityChanged 再启动
        stopFlashSaleTimer()
        super.onDetachedFromWindow()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (isSoldOut)  //已经抢完 退出
            return
        if (visibility == View.VISIBLE) { //显示的时候更新时间
            startFlashSaleTimer()
        } else { //隐藏的时候停止任务
            stopFlashSaleTimer()
        }
    }

    /**
     * 到期回调
     */
    fun setTimeoutCallback(timeoutCallback: Runnable) {
        this.mTimeoutCallback = timeoutCallback
    }

    /**
     * 开始倒计时
     */
    private fun startFlashSaleTimer() {
        if (isSoldOut) {
            Log.e(javaClass.simpleName, "Can not start a timer, which is solded out already")
            return
        }
        flashSaleTimer?.cancel()
        // Example: an end time 10,000 ms ahead ticks every 500 ms, refreshing the text about 20
        // times before onFinish runs the callback.
        val ttf = mEndTime - System.currentTimeMillis()
        if (ttf < 0) {
            //够贱吧  直接临时设置成已结束，上层如果更新SKU会及时纠正的
            postDelayed(mTimeoutCallback, 1000)
            return
        }
        flashSaleTimer = object : CountDownTimer(ttf, 500) {
            override fun onTick(millisUntilFinished: Long) {
                setDescription("距结束 " + TimeUtils.formatTimeFlashBuy(millisUntilFinished))
            }

            override fun onFinish() {
                mTimeoutCallback?.run()
            }
        }
        flashSaleTimer!!.start()
    }

    /**
     * 结束倒计时
     */
    private fun stopFlashSaleTimer() {
        flashSaleTimer?.cancel()
    }
}
