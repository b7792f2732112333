/*
 * Handles the coupon-list response by copying the coupons, appending a blank CouponBean, and
 * posting a task to bji.mHandler that opens a CouponDialog at the bottom. The dialog receives the
 * bridge callback, the callback id parsed from data, and jsCouponBean.couponId, so replies to the
 * page come from CouponDialog. The window height grows with the list size. Failures prompt login
 * or show a toast and send no reply.
 */
package com.ixdeto.thebeast.jsbridge

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup

import com.ixdeto.thebeast.model.JSCouponBean
import com.ixdeto.thebeast.model.bean.BaseArrayEntity
import com.ixdeto.thebeast.model.bean.CouponBean
import com.ixdeto.thebeast.network.retrofit.BaseArrayObserver
import com.ixdeto.thebeast.coustomview.dialog.CouponDialog
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils

/**
 * 选择优惠券列表的请求监听
 */
internal class SelectCouponObserver(private val bji: BeastJsInterface, private val data: String,
                                    private val jsCouponBean: JSCouponBean, context: Context) : BaseArrayObserver<CouponBean>(context) {

    override fun onHandleSuccess(entity: BaseArrayEntity<CouponBean>) {
        val list = ArrayList<CouponBean>()
        // A null data field still yields a list holding just the appended blank entry.
        if (null != entity.data) {
            list.addAll(entity.data!!)
        }
        // Always appended, so list.size counts one more than the coupons returned.
        list.add(CouponBean())
        // When mHandler is null, no dialog is shown and the page gets no reply.
        if (null != bji.mHandler) {
            bji.mHandler!!.post(object : Runnable {
                override fun run() {
                    val instance = CouponDialog.getInstance(bji.context, list, bji.mBeastJsCallback, bji.getMessageObject(data).callbackId, jsCouponBean.couponId)
                    val window = instance.window ?: throw NullPointerException()
                    val attributes = window.attributes
                    window.setGravity(Gravity.BOTTOM)
                    // show() is skipped when this instance is already showing or the activity is
                    // finishing; the size is still applied.
                    if (!instance.isShowing && !bji.context.isFinishing) {
                        instance.show()
                    }
                    attributes.copyFrom(window.attributes)
                    attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
                    // The count includes the blank entry: 4 coupons give size 5 and 75% of the
                    // screen height, while 3 coupons give size 4 and wrap content.
                    if (list.size >= 5) {
                        attributes.height = (UIUtils.getScreenHeight(bji.context) * 0.75f).toInt()
                    } else if (list.size == 0) {
                        attributes.height = (UIUtils.getScreenHeight(bji.context) * 0.25f).toInt()
                    } else {
                        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                    window.attributes = attributes
                }
            })
        }
    }

    override fun onHandleAuthentication() {
        UIUtils.alertDialogLogin(bji.context)
    }

    override fun onHandleError(msg: String) {
        ToastUtils.show(msg)
    }
}
