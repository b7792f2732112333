/*
 * Inflates the middle section of the account page and reports taps on its rows through one
 * listener interface. The init block inflates the layout and looks up each row once.
 * setAccountClickMiddleModuleClickListener then stores the listener and attaches click handlers to
 * the coupon, integration and privilege rows. Until it is called, tapping those rows does nothing.
 */
package com.ixdeto.thebeast.view.my.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.ixdeto.thebeast.R

import kotlin.jvm.JvmOverloads

/**
 * 我的中间模块
 */

class AccountIndexMiddleModuleView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attributeSet, defStyleAttr) {

    private var mLlyLocation: LinearLayout? = null
    private var mLlyCoupon: LinearLayout? = null
    private var mLlyFavorite: LinearLayout? = null
    private var mLlyIntegration: LinearLayout? = null
    private var lly_privilege: LinearLayout? = null
    private var mAccountClickMiddleModuleClickListener: AccountClickMiddleModuleClickListener? = null

    /**
     * The layout is inflated with this view as its root, which makes findViewById below able to
     * reach its rows. A missing id makes the cast throw during construction.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_account_index_middle_module_view, this)
        mLlyLocation = findViewById<View>(R.id.lly_location) as LinearLayout

        mLlyCoupon = findViewById<View>(R.id.lly_coupon) as LinearLayout

        mLlyFavorite = findViewById<View>(R.id.lly_favorite) as LinearLayout

        mLlyIntegration = findViewById<View>(R.id.lly_integration) as LinearLayout

        lly_privilege = findViewById<View>(R.id.lly_privilege) as LinearLayout//特权

    }

    /**
     * Each click lambda reads the field when the tap happens, so calling this again replaces the
     * listener, and later taps go to the newest one.
     */
    fun setAccountClickMiddleModuleClickListener(accountClickMiddleModuleClickListener: AccountClickMiddleModuleClickListener) {

        this.mAccountClickMiddleModuleClickListener = accountClickMiddleModuleClickListener
        mLlyCoupon?.setOnClickListener {
            mAccountClickMiddleModuleClickListener?.onCouponClick()
        }

        mLlyIntegration?.setOnClickListener {
            mAccountClickMiddleModuleClickListener?.onScoreClick()
        }
        lly_privilege?.setOnClickListener {
            mAccountClickMiddleModuleClickListener?.onPrivilegeClick()//特权
        }

    }

    /**
     * Declares one callback for each row of the module.
     */
    interface AccountClickMiddleModuleClickListener {
        fun onLocationClick()//我的地址

        fun onCouponClick()//优惠券点击

        fun onFavoriteClick()//收藏点击

        fun onScoreClick()//积分点击
        fun onPrivilegeClick()//特权
    }
}
