/*
 * Draws the bottom action bar of a product page. It holds a cart icon with a count badge, a
 * customer-service tab with an unread dot, buy-now and add-to-cart buttons, and a booking button
 * that can replace those two. init inflates the layout and looks up every child.
 * setOnClickCallBack then maps each clickable view to one OnClickCallBack method and logs the
 * click to analytics. The host drives all later state by calling the visibility and clickability
 * methods. refresh puts both purchase buttons back and makes them usable again, while onBooked and
 * onCanBook hide them in favour of the booking button.
 */
package com.ixdeto.thebeast.view.product.views

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.utils.UIUtils

/**
 * 立即购买&添加购物车
 */
class BuyNowAddCartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private var layoutShopCart: RelativeLayout? = null
    private var tvCartSizes: TextView? = null
    private var layoutService: RelativeLayout? = null
    private var tvServiceNotice: TextView? = null
    private var tvBuy: TextView? = null
    private var tvAddCart: TextView? = null
    private var tv_remained: TextView? = null
    private var tv_add_book_list: TextView? = null


    init {
        LayoutInflater.from(context).inflate(R.layout.layout_buynow_addtocart, this)
        layoutShopCart = findViewById<View>(R.id.layout_shop_cart) as RelativeLayout
        tvCartSizes = findViewById<View>(R.id.tv_cart_sizes) as TextView
        layoutService = findViewById<View>(R.id.layout_service) as RelativeLayout
        tvServiceNotice = findViewById<View>(R.id.tv_service_notice) as TextView
        tvBuy = findViewById<View>(R.id.tv_buy) as TextView
        tvAddCart = findViewById<View>(R.id.tv_add_cart) as TextView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // letterSpacing is in em, so dividing by the pixel text size gives about half a pixel
            // of extra spacing whatever the size. For example, a 28 px text gives 0.5/28 ≈ 0.0179
            // em, and 0.0179 × 28 ≈ 0.5 px. The property exists only from Lollipop on.
            tvBuy!!.letterSpacing = (0.5 / tvBuy!!.textSize).toFloat()
            tvAddCart!!.letterSpacing = (0.5 / tvAddCart!!.textSize).toFloat()
        }
        tv_remained = findViewById<View>(R.id.tv_remained) as TextView
        tv_add_book_list = findViewById<View>(R.id.tv_add_book_list) as TextView

    }

    /**
     * Each call replaces the earlier listeners. View.setOnClickListener also makes a view
     * clickable, so calling this after setCannotBuyAddToCart would make the buttons respond again.
     */
    fun setOnClickCallBack(onClickCallBack: OnClickCallBack) {
        layoutShopCart?.setOnClickListener {
            onClickCallBack.onGoToShopCart()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        tvBuy?.setOnClickListener {
            onClickCallBack.onBuyNow()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        tvAddCart?.setOnClickListener {
            onClickCallBack.onAddToShopCart()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        layoutService?.setOnClickListener {
            onClickCallBack.onServiceClick()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        tv_add_book_list?.setOnClickListener {
            onClickCallBack.onBook()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    /**
     * 刷新
     */
    fun refresh() {
        // Undoes hideBuyNow, hideAddToCart and the disabled state. The booking views set by
        // onBooked or onCanBook keep their state.
        tvAddCart?.visibility = View.VISIBLE
        tvBuy?.visibility = View.VISIBLE
        setCanBuyAddToCart()
    }

    /**
     * 隐藏
     */
    fun hide() {
        this.visibility = View.GONE
    }

    /**
     * 显示
     */
    fun show() {
        this.visibility = View.VISIBLE
    }

    /**
     * 隐藏购物车数量
     */
    fun hideCartSize() {
        tvCartSizes?.visibility = View.GONE
    }

    /**
     * 设置购物车数量
     * @param cartSize 购物车数量
     */
    fun setCartSize(cartSize: Int) {
        // Zero or a negative count hides the badge. A count of 3 shows the text "3".
        if (cartSize > 0) {
            tvCartSizes?.visibility = View.VISIBLE
            tvCartSizes?.text = cartSize.toString()
        } else {
            tvCartSizes?.visibility = View.GONE
        }
    }

    /**
     * 显示客服提示
     * @param unReadMessage 未读消息数
     */
    fun showServiceNotice(unReadMessage: Int) {
        // The dot shows only when unread > 0 and the service tab is visible. For example, 2 unread
        // with the tab GONE still hides the dot. showService does not re-check this, so call this
        // method again after it.
        if (unReadMessage > 0 && layoutService != null && layoutService!!.visibility == View.VISIBLE) {
            tvServiceNotice?.visibility = View.VISIBLE
        } else {
            tvServiceNotice?.visibility = View.GONE
        }
    }

    /**
     * 显示客服tab
     */
    fun showService() {
        layoutService?.visibility = View.VISIBLE
    }

    /**
     * 隐藏客服tab
     */
    fun hideService() {
        layoutService?.visibility = View.GONE
    }

    /**
     * 可购买
     */
    fun setCanBuyAddToCart() {
        // Restores the enabled colours and backgrounds and makes both buttons clickable. It does
        // not change their visibility.
        setCanBuy()
        setCanAddToCart()

    }

    /**
     * 不可购买
     */

    fun setCannotBuyAddToCart() {
        setCannotBuy()
        setCannotAddToCart()
    }

    /**
     * 立即购买可点击
     */
    private fun setCanBuy() {
        tvBuy?.setTextColor(Color.parseColor("#000000"))
        tvBuy?.setBackgroundResource(R.drawable.btn_product_detail_buy)
        tvBuy?.isClickable = true
    }

    /**
     * 立即购买不可点击
     */
    private fun setCannotBuy() {
        tvBuy?.setTextColor(Color.parseColor("#C9C9C9"))
        tvBuy?.setBackgroundResource(R.drawable.btn_product_detail_cannot_buy)
        // Only clickability changes here, so the button stays visible but ignores taps.
        tvBuy?.isClickable = false
    }

    /**
     * 添加购物车可点击
     */
    private fun setCanAddToCart() {
        tvAddCart?.setBackgroundResource(R.drawable.btn_product_detail_add2cart)
        tvAddCart?.isClickable = true
    }

    /**
     * 添加购物车不可点击
     */
    private fun setCannotAddToCart() {
        tvAddCart?.setBackgroundResource(R.drawable.btn_product_detail_cannot_add2cart)
        // Only the background changes, and unlike tvBuy the text colour is left as it is.
        tvAddCart?.isClickable = false

    }

    fun setBuyText(text: String) {
        tvBuy?.text = text
    }

    fun hideAddToCart() {
        tvAddCart?.visibility = View.GONE
    }

    fun hideBuyNow() {
        tvBuy?.visibility = View.GONE
    }

    /**
     * Used once the user has already asked for a restock reminder. The booking button shows a
     * "booked" label and is made unclickable, so onBook cannot fire again.
     */
    fun onBooked() {
        tv_remained?.visibility = View.VISIBLE
        tv_remained?.text = UIUtils.getString(R.string.booked_remaind)
        tvBuy?.visibility = View.GONE
        tvAddCart?.visibility = View.GONE
        tv_add_book_list?.visibility = View.VISIBLE
        tv_add_book_list?.text = UIUtils.getString(R.string.booked)
        tv_add_book_list?.isClickable = false

    }

    fun onCanBook() {
        tv_remained?.visibility = View.VISIBLE
        tv_remained?.text = UIUtils.getString(R.string.want_book_remaind)
        tvBuy?.visibility = View.GONE
        tvAddCart?.visibility = View.GONE
        tv_add_book_list?.visibility = View.VISIBLE
        // Html.fromHtml renders two lines, with the second line in smaller type.
        tv_add_book_list?.text = Html.fromHtml("我也想买<br><small>（补货后提醒我）</small>")
        // Kept clickable so a tap reaches onBook through the listener wired in setOnClickCallBack.
        tv_add_book_list?.isClickable = true
    }

    /**
     * Each method matches one view wired in setOnClickCallBack and runs before the analytics call
     * for that click.
     */
    interface OnClickCallBack {
        fun onGoToShopCart()

        fun onServiceClick()

        fun onBuyNow()

        fun onAddToShopCart()

        fun onBook()
    }
}
