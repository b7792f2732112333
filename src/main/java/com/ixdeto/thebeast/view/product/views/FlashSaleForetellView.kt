/*
 * Stacks a FlashSaleView and a ForetellView in the inflated frame and shows at most one of them:
 * the flash-sale countdown by default, the preview once setForetell has been called. setRunnable
 * creates both children and must run first. Before it, most methods do nothing because they use
 * safe calls, while setSwitchRemindListener fails on its !! dereference. The same Runnable is
 * handed to both children as their timeout task.
 */
package com.ixdeto.thebeast.view.product.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.ProductDetailsBean
import com.ixdeto.thebeast.model.bean.ProductVariantBean

class FlashSaleForetellView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Latched true by setForetell and never cleared here, so once a preview has been shown every
     * later setFlashSale is ignored.
     */
    private var isPrevue: Boolean = false    //根据是否有预告来这是秒杀时间与预告时间
    private var layoutFlashSaleForetellView: FrameLayout? = null

    private var mFlashSaleView: FlashSaleView? = null

    private var mForetellView: ForetellView? = null

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_flashsale_prevue, this)
        initView()
    }
    fun setSwitchRemindListener(switchRemindListener: ForetellView.SwitchRemindListener?) {
        // A null listener is ignored rather than clearing the one already set.
        if (null != switchRemindListener)
        mForetellView!!.setSwitchRemindListener(switchRemindListener)
    }


    fun setRunnable(context: Context, runnable: Runnable) {
       mFlashSaleView=FlashSaleView(context ,runnable)
       mForetellView=ForetellView(context,runnable)
        // Both children share one FrameLayout at full width and wrapped height, so they overlap;
        // hiding the ForetellView leaves the flash-sale view showing until setForetell runs.
        layoutFlashSaleForetellView!!.addView(mFlashSaleView,ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT))
        layoutFlashSaleForetellView!!.addView(mForetellView,ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT))
        mForetellView!!.visibility=View.GONE
        mForetellView!!.visibility=View.GONE

    }

    private fun initView() {
        layoutFlashSaleForetellView = findViewById<View>(R.id.frameLayout_flashsale_prevue) as FrameLayout
    }

    fun setFlashSale(flashSale: ProductVariantBean.FlashSale) {
        if (!isPrevue) {
            mForetellView?.visibility = View.GONE
            mFlashSaleView?.setFlashSale(flashSale)
        }
    }

    fun setForetell(prevue: ProductDetailsBean.Prevue) {
        mFlashSaleView?.visibility = View.GONE
        mForetellView?.setForetell(prevue)
        isPrevue = true
    }

    /** 隐藏秒杀时间  */
    fun hideFlashSale() {
        mFlashSaleView?.visibility = View.GONE
    }


    /**
     * 设置预告提醒图标为关闭状态
     */
    fun setPrevueRemindOff() {
        mForetellView?.setSwitchOff()
    }


    /**
     * 设置预告提醒图标为打开状态
     */
    fun setPrevueRemindOn() {
        mForetellView?.setSwitchOn()
    }

    /**
     * 隐藏秒杀时间或预告时间
     */
    fun hide() {
        mFlashSaleView?.visibility = View.GONE
        mForetellView?.visibility = View.GONE
    }

}
