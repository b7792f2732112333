/*
 * Handles the response to a request for a product's coupons. It fills the owning product detail
 * activity's coupon list and shows that list in a dialog that slides up from the bottom. The
 * dialog is stored on owner.dialog and is reused until it is dismissed. When the user taps a group
 * in the dialog, a claim request is sent for that coupon. A successful claim shows a toast, marks
 * the coupon as received in the dialog and sends a tracking event built from the coupon's fields.
 */
package com.ixdeto.thebeast.view.product

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.ViewGroup

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.dialog.ProductDetailCouponDialog
import com.ixdeto.thebeast.model.bean.BaseArrayEntity
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.CouponBean
import com.ixdeto.thebeast.network.retrofit.BaseArrayObserver
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.PriceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.ToastWithTwoText
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.login.LoginWithRegisterActivity

/**
 * Reads and writes state on owner: its coupon list, dialog, product bean, context and window
 * manager. mProductBean and its id must be set before a non-empty response arrives.
 */
internal class ShowCouponsListObserver// 可获得的优惠券列表
(private val owner: ProductDetailSlidingActivity, context: Context) : BaseArrayObserver<CouponBean>(context) {
    override fun onHandleSuccess(value: BaseArrayEntity<CouponBean>) {
        // A null or empty list does nothing at all: no toast, no dialog, and the previous list
        // stays.
        if (!value.data.isNullOrEmpty()) {
            // The list is cleared before it is filled, so it is replaced rather than appended to.
            // This keeps the dialog's group positions in line with the indices used in
            // onClickMore.
            owner.listCouponDetail.clear()
            owner.listCouponDetail.addAll(value.data!!)

            // A new dialog is built only when none exists. An existing one is shown again without
            // repeating the window setup below. onDismiss sets it back to null, so the next
            // response builds a fresh dialog.
            if (owner.dialog == null) {
                // Both mProductBean and its id are asserted non-null here; either being null
                // throws a NullPointerException.
                owner.dialog = ProductDetailCouponDialog(owner.mContext, owner.listCouponDetail, owner.mProductBean!!.id!!).apply {
                    setcouponClickListener(object : ProductDetailCouponDialog.GetCouponClickListener {


                        override fun onClickMore(groupPosition: Int) {
                            // Claims the coupon at groupPosition for the current product. The
                            // request is bound to the activity's lifecycle and runs with no
                            // loading indicator.
                            NetApi.getProdCoupon(owner.listCouponDetail[groupPosition].id, owner.mProductBean!!.id!!)
                                    .compose<BaseEntity<CouponBean>>(owner.mContext.bindToLifecycle<BaseEntity<CouponBean>>())
                                    .compose<BaseEntity<CouponBean>>(RxSchedulers.composeNoLoading<BaseEntity<CouponBean>>())
                                    .subscribe(object : BaseObserver<CouponBean>(owner.mContext) {
                                        override fun onHandleSuccess(value: BaseEntity<CouponBean>) {
                                            ToastWithTwoText.createToastConfig(owner.mContext).ToastShow("领取成功!", "优惠券可至个人中心-我的卡券页查看")
                                            // Passes the claim response to the dialog so the
                                            // coupon at that position can show as received.
                                            owner.dialog?.gotCoupon(groupPosition, value)

                                            // Builds the amount text from discountType. The equals
                                            // call on a nullable String returns false for null, so
                                            // a missing or unknown type leaves the text empty.
                                            var discount = ""
                                            val couponData = value.data
                                            val type1 = couponData?.discountType
                                            if (type1.equals("CHEAPEN_LINE")) {
                                                discount = "减" + (couponData?.discount?.toString() ?: "") + "元"
                                            } else if (type1.equals("DISCOUNT_LINE")) {
                                                // A missing discountRatio falls back to 1.0f before
                                                // it is formatted by doRatio.
                                                discount = "打" + owner.doRatio(couponData?.discountRatio ?: 1.0f) + "折"
                                            } else if (type1.equals("FIXEDPRICE_LINE")) {
                                                discount = "定价" + PriceUtils.formatToInt(couponData?.discount ?: 0.0) + "元"
                                            }
                                            // Checks the same discountType again, this time to
                                            // produce a category label instead of an amount.
                                            var type2 = ""
                                            val discountType = couponData?.discountType
                                            if (discountType.equals("CHEAPEN_LINE")) {
                                                type2 = "满减"
                                            } else if (discountType.equals("DISCOUNT_LINE")) {
                                                type2 = "折扣"
                                            } else if (discountType.equals("FIXEDPRICE_LINE")) {
                                                type2 = "定价"
                                            }
                                            // Maps the coupon type to the channel where it can be
                                            // used. A null or unlisted type gives an empty label.
                                            var type3 = ""
                                            val type = couponData?.type
                                            if (type.equals("COUPON")) {
                                                type3 = "线上优惠券"
                                            } else if (type.equals("CARD")) {
                                                type3 = "免邮卡"
                                            } else if (type.equals("OFFLINE")) {
                                                type3 = "线下优惠券"
                                            } else if (type.equals("GENERAL")) {
                                                type3 = "线上线下通用优惠券"
                                            } else if (type.equals("THIRD_PARTY")) {
                                                type3 = "第三方"
                                            }
                                            // Sends the ReceiveDiscount event; a missing id or
                                            // title is sent as an empty string.
                                            Sensor.t("ReceiveDiscount",
                                                    mapOf("discount_id" to (couponData?.id ?: ""),
                                                          "discount_name" to (couponData?.title  ?: ""),
                                                          "discount_type" to type2,
                                                          "discount_amount_range" to discount,
                                                          "discount_use_channel" to type3
                                                    ))
                                        }

                                        // An auth failure on a claim opens the login screen, while
                                        // the list request below shows a login alert instead.
                                        override fun onHandleAuthentication() {
                                            val intent = Intent(owner.mContext, LoginWithRegisterActivity::class.java)
                                            owner.startActivity(intent)
                                        }

                                        override fun onHandleError(msg: String) {
                                            ToastUtils.show(msg)
                                        }
                                    })
                        }

                        // Clearing the reference makes the next successful response build and set
                        // up a new dialog.
                        override fun onDismiss() {
                            owner.dialog = null
                        }
                    })
                }

                val window = owner.dialog?.window
                // Removes the decor padding so the MATCH_PARENT width reaches the screen edges.
                window?.decorView?.setPadding(0, 0, 0, 0)
                val lp = window?.attributes
                lp?.width = ViewGroup.LayoutParams.MATCH_PARENT //设置宽度
                lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                lp?.horizontalMargin = 0f
                // The changed attributes take effect only after they are assigned back to the
                // window.
                window?.attributes = lp
                //底部弹出
                window?.setGravity(Gravity.BOTTOM)
                //设置动画
                window?.setWindowAnimations(R.style.dialog_anim)
                //设置背景色
                window?.decorView?.setBackgroundColor(Color.WHITE)

                val metrics = DisplayMetrics()
                owner.windowManager.defaultDisplay.getMetrics(metrics)
                val screenWidth = metrics.widthPixels
                // For example, a screen 1920 pixels high gives 1920 * 2 / 3 = 1280 pixels.
                val screenHeigh = metrics.heightPixels * 2 / 3 // 屏幕高度的2/3（像素）
                // With more than three coupons the dialog is fixed at full width and two-thirds of
                // the screen height. With three or fewer it keeps WRAP_CONTENT height.
                if (owner.listCouponDetail.size > 3) {
                    owner.dialog?.window?.setLayout(screenWidth, screenHeigh)
                }
            }

            // Runs on every non-empty response, whether the dialog was just built or reused.
            owner.dialog?.show()
        }
    }

    override fun onHandleError(msg: String) {
        ToastUtils.show(msg)
    }

    override fun onHandleAuthentication() {
        // mContext is cast to Activity; any other Context throws a ClassCastException.
        UIUtils.alertDialogLogin(owner.mContext as Activity)
    }
}
