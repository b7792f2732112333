package com.ixdeto.thebeast.view.product

import android.app.AlertDialog
import android.graphics.Color
import android.os.CountDownTimer
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.deeplinkdispatch.DeepLink
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.model.bean.AddressBean
import com.ixdeto.thebeast.model.bean.BaseArrayEntity
import com.ixdeto.thebeast.model.bean.CouponBean
import com.ixdeto.thebeast.model.bean.ProductDetailsBean
import com.ixdeto.thebeast.model.bean.ProductVariantBean
import com.ixdeto.thebeast.network.retrofit.BaseArrayObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.presenter.base.IGetLocation
import com.ixdeto.thebeast.presenter.product.ProductDetailPresenter
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils

/**
 * The {id} segment of the deep link URI is the product to open.
 */
@DeepLink("beastapp://product/{id}")
class ProductDetailSlidingActivity : BaseSlidingActivity(), IGetLocation,
        ProductDetailPresenter.GetCartSizeCallBack, ProductDetailPresenter.GetOrderPreviewCallBack,
        ProductDetailPresenter.GetProductHasFavoritedCallBack,
        ProductDetailPresenter.FavoriteProductCallBack,
        ProductDetailPresenter.AddToCartCallBack, ProductDetailPresenter.ProductCanSendCallBack,
        ProductDetailPresenter.GetProductSpvCallBack,
        ProductDetailPresenter.DealProductPrevueRemindCallBack {

    /**
     * Starts non-null but is typed nullable, so callers must still null-check it or assert it is
     * non-null.
     */
    internal var mProductBean: ProductDetailsBean? = ProductDetailsBean()
    val list: ArrayList<CouponBean> = ArrayList()
    internal var initStart = false
    private var ll_coupon: LinearLayout? = null
    private var ll_coupon_items: LinearLayout? = null

    internal fun getCouponsList() {
        if (mProductBean == null) {
            return
        }
        // Both ids are required by getProdCoupons, so the request is skipped when either one is
        // null or empty.
        if (mProductBean!!.id.isNullOrEmpty() || mProductBean!!.productId.isNullOrEmpty()) {
            return
        }
        // Bound to the screen's lifecycle, so the callbacks stop once it is destroyed. No loading
        // indicator is shown for this request.
        NetApi.getProdCoupons(mProductBean!!.id!!, false, mProductBean!!.productId!!)
                .compose(mContext!!.bindToLifecycle())
                .compose(RxSchedulers.composeNoLoading())
                .subscribe(object : BaseArrayObserver<CouponBean>(mContext) {
                    override fun onHandleError(msg: String) {
                        ToastUtils.show(msg)
                    }

                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(mContext)
                    }

                    override fun onHandleSuccess(t: BaseArrayEntity<CouponBean>) {
                        // A null or empty coupon list hides the whole coupon row and leaves list
                        // unchanged.
                        if (t.data.isNullOrEmpty()) {
                            ll_coupon!!.visibility = View.GONE
                            return
                        }
                        // list is replaced, not appended to, so it always holds only the coupons
                        // from the latest successful response.
                        list.clear()
                        list.addAll(t.data!!)

                        ll_coupon!!.visibility = View.VISIBLE
                        val textView1: TextView = TextView(mContext)
                        val textView2: TextView = TextView(mContext)
                        val textView3: TextView = TextView(mContext)
                        val textView4: TextView = TextView(mContext)
                        val textView5: TextView = TextView(mContext)
                        val textView6: TextView = TextView(mContext)

                        val metrics = DisplayMetrics()
                        windowManager.defaultDisplay.getMetrics(metrics)
                        // Screen width is converted to dp so it can be compared with chip widths,
                        // which are also converted to dp below.
                        val screenWidth = UIUtils.px2dip(metrics.widthPixels)
                        // widest the coupon row may grow, in dp
                        val layoutMaxWidth = screenWidth - 130
                        var layoutNowWidth = 0
                        // At most six coupons become chips, and only in list order. Entries from
                        // index 6 on stay in list but are never drawn.
                        list.forEachIndexed { index, couponBean ->
                            if (index >= 6) return@forEachIndexed
                            if (index == 0) {
                                textView1.textSize = 12f
                                textView1.text = couponBean.couponContentDesc
                                textView1.setTextColor(Color.parseColor("#DD4F14"))
                                textView1.setPadding(UIUtils.dip2px(6.0), UIUtils.dip2px(2.0), UIUtils.dip2px(6.0), UIUtils.dip2px(2.0))
                                textView1.setBackgroundColor(Color.parseColor("#F5F5F7"))
                                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                layoutParams.setMargins(UIUtils.dip2px(0.0), UIUtils.dip2px(13.0), UIUtils.dip2px(8.0), 0)

                                textView1.layoutParams = layoutParams
                                // measure(0, 0) measures with UNSPECIFIED specs, so the chip
                                // reports its natural single-line width before it is attached to
                                // any parent.
                                textView1.measure(0, 0)
                                layoutNowWidth += UIUtils.px2dip(textView1.measuredWidth)
                                // The running total is in dp and includes the chip being tested.
                                // Example: a 360 dp screen gives a 230 dp budget; chips of 80, 90
                                // and 70 dp total 80, 170 and 240, so only the first two are
                                // added.
                                if (layoutNowWidth < layoutMaxWidth) {
                                    ll_coupon_items?.addView(textView1 as View?)
                                } else {
                                    // This only skips the current index. The total has already
                                    // grown past the budget and never shrinks, so every later chip
                                    // fails the same test.
                                    return@forEachIndexed
                                }
                            }
                            if (index == 1) {
                                textView2.textSize = 12f
                                textView2.text = couponBean.couponContentDesc
                                textView2.setTextColor(Color.parseColor("#DD4F14"))
                                textView2.setPadding(UIUtils.dip2px(8.0), UIUtils.dip2px(2.0), UIUtils.dip2px(8.0), UIUtils.dip2px(2.0))
                                textView2.setBackgroundColor(Color.parseColor("#F5F5F7"))
                                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                layoutParams.setMargins(UIUtils.dip2px(0.0), UIUtils.dip2px(13.0), UIUtils.dip2px(6.0), 0)
                                textView2.layoutParams = layoutParams
                                textView2.measure(0, 0)
                                layoutNowWidth += UIUtils.px2dip(textView2.measuredWidth)
                                if (layoutNowWidth < layoutMaxWidth) {
                                    ll_coupon_items?.addView(textView2 as View?)
                                } else {
                                    return@forEachIndexed
                                }
                            }
                            if (index == 2) {
                                textView3.textSize = 12f
                                textView3.text = couponBean.couponContentDesc
                                textView3.setTextColor(Color.parseColor("#DD4F14"))
                                textView3.setPadding(UIUtils.dip2px(8.0), UIUtils.dip2px(2.0), UIUtils.dip2px(8.0), UIUtils.dip2px(2.0))
                                textView3.setBackgroundColor(Color.parseColor("#F5F5F7"))
                                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                layoutParams.setMargins(UIUtils.dip2px(0.0), UIUtils.dip2px(13.0), UIUtils.dip2px(6.0), 0)
                                textView3.layoutParams = layoutParams
                                textView3.measure(0, 0)
                                layoutNowWidth += UIUtils.px2dip(textView3.measuredWidth)
                                if (layoutNowWidth < layoutMaxWidth) {
                                    ll_coupon_items?.addView(textView3 as View?)
                                } else {
                                    return@forEachIndexed
                                }
                            }
                            if (index == 3) {
                                textView4.textSize = 12f
                                textView4.text = couponBean.couponContentDesc
                                textView4.setTextColor(Color.parseColor("#DD4F14"))
                                textView4.setPadding(UIUtils.dip2px(8.0), UIUtils.dip2px(2.0), UIUtils.dip2px(8.0), UIUtils.dip2px(2.0))
                                textView4.setBackgroundColor(Color.parseColor("#F5F5F7"))
                                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                layoutParams.setMargins(UIUtils.dip2px(0.0), UIUtils.dip2px(13.0), UIUtils.dip2px(6.0), 0)
                                textView4.layoutParams = layoutParams
                                textView4.measure(0, 0)
                                layoutNowWidth += UIUtils.px2dip(textView4.measuredWidth)
                                if (layoutNowWidth < layoutMaxWidth) {
                                    ll_coupon_items?.addView(textView4 as View?)
                                } else {
                                    return@forEachIndexed
                                }
                            }
                            if (index == 4) {
                                textView5.textSize = 12f
                                textView5.text = couponBean.couponContentDesc
                                textView5.setTextColor(Color.parseColor("#DD4F14"))
                                textView5.setPadding(UIUtils.dip2px(8.0), UIUtils.dip2px(2.0), UIUtils.dip2px(8.0), UIUtils.dip2px(2.0))
                                textView5.setBackgroundColor(Color.parseColor("#F5F5F7"))
                                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                layoutParams.setMargins(UIUtils.dip2px(0.0), UIUtils.dip2px(13.0), UIUtils.dip2px(6.0), 0)
                                textView5.layoutParams = layoutParams
                                textView5.measure(0, 0)
                                layoutNowWidth += UIUtils.px2dip(textView5.measuredWidth)
                                if (layoutNowWidth < layoutMaxWidth) {
                                    ll_coupon_items?.addView(textView5 as View?)
                                } else {
                                    return@forEachIndexed
                                }
                            }
                            if (index == 5) {
                                textView6.textSize = 12f
                                textView6.text = couponBean.couponContentDesc
                                textView6.setTextColor(Color.parseColor("#DD4F14"))
                                textView6.setPadding(UIUtils.dip2px(8.0), UIUtils.dip2px(2.0), UIUtils.dip2px(8.0), UIUtils.dip2px(2.0))
                                textView6.setBackgroundColor(Color.parseColor("#F5F5F7"))
                                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                layoutParams.setMargins(UIUtils.dip2px(0.0), UIUtils.dip2px(13.0), UIUtils.dip2px(6.0), 0)
                                textView6.layoutParams = layoutParams
                                textView6.measure(0, 0)
                                layoutNowWidth += UIUtils.px2dip(textView6.measuredWidth)
                                if (layoutNowWidth < layoutMaxWidth) {
                                    ll_coupon_items?.addView(textView6 as View?)
                                } else {
                                    return@forEachIndexed
                                }
                            }
                        }


                        // initStart is cleared only after coupons were rendered. It stays
                        // unchanged on empty data, on error and on an authentication failure.
                        initStart = false
                    }

                })
    }

    /**
     * 领取优惠券Dialog
     */
    private fun showCouponsListDialog() {
        // The same endpoint as getCouponsList, but with the flag set to true. Both ids are
        // dereferenced without a check, so they must already be set.
        NetApi.getProdCoupons(mProductBean!!.id!!, true, mProductBean!!.productId!!)
                .compose(mContext!!.bindToLifecycle())
                .compose(RxSchedulers.composeNoLoading())
                .subscribe(object : BaseArrayObserver<CouponBean>(mContext) {
                    override fun onHandleSuccess(t: BaseArrayEntity<CouponBean>) {
                        val coupons = t.data
                        if (coupons.isNullOrEmpty()) {
                            return
                        }
                        // A coupon with a null description becomes a blank row, so each row stays
                        // aligned with its coupon's position.
                        val items = coupons.map { it.couponContentDesc ?: "" }.toTypedArray<CharSequence>()
                        // The listener is null, so tapping a row only dismisses the dialog. An
                        // empty result shows no dialog at all.
                        AlertDialog.Builder(mContext).setItems(items, null).show()
                    }

                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(mContext)
                    }

                    override fun onHandleError(msg: String) {
                        ToastUtils.show(msg)
                    }
                })
    }

    /**
     * Turns a fraction in (0, 1) into tenths text. 0.75 gives "7.5" and 0.5 gives "5". Values of 0
     * or less and 1 or more give "".
     */
    internal fun doRatio(ratioStr: Float): String {
        var effectDecimal = ""
        if (ratioStr >= 1 || ratioStr <= 0) {
        } else {
            val decimalText = ratioStr * 10
            // Whole tenths drop the ".0", so 0.5 gives "5" rather than "5.0".
            effectDecimal = if (decimalText == decimalText.toInt().toFloat()) {
                decimalText.toInt().toString()
            } else {
                decimalText.toString()
            }
        }
        return effectDecimal
    }

    override fun initLayout(): Int {
        return R.layout.fragment_product_detail
    }

    /**
     * expiresAt is read once at construction and treated as the remaining milliseconds, not as a
     * clock time.
     */
    private inner class SpvCountDown constructor(
            internal var mFlashSale: ProductVariantBean.FlashSale,
            countDownInterval: Long
    ) : CountDownTimer(mFlashSale.expiresAt, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            // Writes the remaining time back so other readers of mFlashSale see a live countdown.
            // Precision is limited to countDownInterval.
            mFlashSale.expiresAt = millisUntilFinished
        }

        override fun onFinish() {
            // Set explicitly because the last onTick usually leaves a small non-zero remainder.
            mFlashSale.expiresAt = 0
        }
    }

    override fun onGetRingFail() {

    }

    override fun onGetRingSuccess(ringList: ArrayList<AddressBean.Ring>) {

    }

    companion object
}
