/*
 * Drives the pay-method screen. It shows a reminder after an unfinished payment, queries whether
 * an order is paid, and fetches the data each payment channel needs. getDataOrderInfo is the entry
 * point for paying: it turns the order code and pay type into one JSON body and sends it to either
 * the Alipay request or the WeChat request. Their observers turn the reply into an order string or
 * a PayReq for DoPayPostCallBack. Each request is tied to the activity lifecycle, and an
 * authentication failure opens the login dialog instead of calling a callback.
 */
package com.ixdeto.thebeast.presenter.order.pay

import com.tencent.mm.opensdk.modelpay.PayReq
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.coustomview.dialog.CustomJSDialog
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.order.pay.ChoosePayWayActivity
import com.ixdeto.thebeast.alipay.AlipayInfoBean
import com.ixdeto.thebeast.wxapi.WxpayBean
import okhttp3.MediaType
import okhttp3.RequestBody
import java.util.TreeMap

/**
 * The activity acts as lifecycle owner, observer context and dialog host. One callback handles the
 * state lookups and the other handles payment preparation.
 */
class ChoosePayPresenter(internal val mChoosePayWayActivity: ChoosePayWayActivity, private val mGetOrderStateCallBack: GetOrderStateCallBack, internal val mDoPayPostCallBack: DoPayPostCallBack) {

    fun createDialog() {
        // Builds a two-button prompt saying the last order was not paid: the positive button
        // continues payment and the negative button opens the order. Both buttons go to the
        // activity's single dialogButtonClickListener.
        val dialog = CustomJSDialog.getInstance(mChoosePayWayActivity)

        dialog.setTitle("温馨提示")
        dialog.setContent("你刚才的订单没有支付成功。请尽快支付以免宝贝被抢完哦。")
        dialog.setPositiveButton("继续支付", true, mChoosePayWayActivity.dialogButtonClickListener)
        dialog.setNegativeButton("查看订单", false, mChoosePayWayActivity.dialogButtonClickListener)
        dialog.showDialog()
    }

    /**
     * Uses composeNoLoading instead of the composeShowLoading used by the pay requests.
     */
    fun getDataOrderPayState(orderCode: String) {
        NetApi.getOrderPayState(orderCode)
                .compose(mChoosePayWayActivity.bindToLifecycle())
                .compose(RxSchedulers.composeNoLoading())
                .subscribe(
                        object : BaseObserver<Boolean>(mChoosePayWayActivity) {
                            override fun onHandleSuccess(value: BaseEntity<Boolean>) {
                                // Passes on the whole BaseEntity, not just its data, so the
                                // listener reads the Boolean itself and must cope with null data.
                                mGetOrderStateCallBack.onGetOrderStateSuccess(value)
                            }

                            override fun onHandleAuthentication() {
                                UIUtils.alertDialogLogin(mChoosePayWayActivity)
                            }

                            override fun onHandleError(msg: String) {
                                // Only the message reaches the listener on this path.
                                mGetOrderStateCallBack.onGetOrderStateFailed(msg)
                            }
                        }
                )
    }

    fun getDataOrderInfo(orderCode: String, payType: String) {
        // TreeMap keeps keys sorted and Gson writes a map in iteration order, so the body is
        // always like {"orderCode":"A1","payType":"ALIPAY"}.
        val paramsMap = TreeMap<String, String>()
        paramsMap.put("orderCode", orderCode)
        paramsMap.put("payType", payType)
        val requestBody = RequestBody.create(
                MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON),
                GsonUtils.mGson.toJson(paramsMap))

        // Only the exact strings ALIPAY and WEIXIN start a request. Any other payType, including a
        // lowercase one, sends nothing and calls no callback, even though the body has already
        // been built.
        if (payType == "ALIPAY") {
            doAlipayPost(requestBody, payType)
        } else if (payType == "WEIXIN") {
            doWechatPost(requestBody, payType)
        }
    }

    /**
     * payType is captured only to guard the success branch; the server already received it inside
     * the shared body.
     */
    private fun doAlipayPost(requestBody: RequestBody, payType: String) {
        NetApi.getPayOrderInfoByAlipay(requestBody)
                .compose(mChoosePayWayActivity.bindToLifecycle())
                .compose(RxSchedulers.composeShowLoading(mChoosePayWayActivity))
                .subscribe(
                        object : BaseObserver<AlipayInfoBean>(mChoosePayWayActivity) {
                            override fun onHandleSuccess(value: BaseEntity<AlipayInfoBean>) {
                                if (value.data != null) {
                                    // Always true when reached through getDataOrderInfo, since
                                    // only ALIPAY routes here; if it were false, the success path
                                    // would end with no callback.
                                    if (payType == "ALIPAY") {
                                        val orderInfo = value.data!!.orderInfo
                                        // A blank or missing order string takes the same path as a
                                        // server error and reaches oPayPostFailed with a fixed
                                        // message saying the order information could not be
                                        // fetched.
                                        if (orderInfo.isNullOrEmpty()) {
                                            onHandleError("获取订单信息失败")
                                        } else {
                                            // 网络请求成功，开始支付宝支付
                                            mDoPayPostCallBack.onAlipaySuccess(orderInfo!!)
                                        }
                                    }
                                } else {
                                    onHandleError("获取订单信息失败")
                                }
                            }

                            override fun onHandleAuthentication() {
                                UIUtils.alertDialogLogin(mChoosePayWayActivity)
                            }

                            override fun onHandleError(msg: String) {
                                mDoPayPostCallBack.oPayPostFailed(msg)
                            }
                        }
                )
    }

    /**
     * Copies the WeChat reply field by field into a PayReq: packageStr fills packageValue and
     * timestamp fills timeStamp, which are the field names PayReq uses.
     */
    private fun doWechatPost(requestBody: RequestBody, payType: String) {
        NetApi.getPayOrderInfoByWechat(requestBody)
                .compose(mChoosePayWayActivity.bindToLifecycle())
                .compose(RxSchedulers.composeShowLoading(mChoosePayWayActivity))
                .subscribe(
                        object : BaseObserver<WxpayBean>(mChoosePayWayActivity) {
                            override fun onHandleSuccess(value: BaseEntity<WxpayBean>) {
                                if (value.data != null) {
                                    // Always true when reached through getDataOrderInfo, since
                                    // only WEIXIN routes here.
                                    if (payType == "WEIXIN") {
                                        // 网络请求成功，开始微信支付
                                        val request = PayReq()
                                        // Only a null payload is rejected; the individual fields,
                                        // including the signature, are passed on exactly as
                                        // received.
                                        request.appId = value.data!!.appId
                                        request.partnerId = value.data!!.partnerId
                                        request.prepayId = value.data!!.prepayId
                                        request.packageValue = value.data!!.packageStr
                                        request.nonceStr = value.data!!.nonceStr
                                        request.timeStamp = value.data!!.timestamp
                                        request.sign = value.data!!.sign
                                        mDoPayPostCallBack.onWeChatPaySuccess(request)
                                    }
                                } else {
                                    // Calling this observer's own onHandleError means a missing
                                    // payload and a server error both reach oPayPostFailed.
                                    onHandleError("获取订单信息失败")
                                }
                            }

                            override fun onHandleAuthentication() {
                                UIUtils.alertDialogLogin(mChoosePayWayActivity)
                            }

                            override fun onHandleError(msg: String) {
                                mDoPayPostCallBack.oPayPostFailed(msg)
                            }
                        }
                )
    }

    interface GetOrderStateCallBack {
        /**
         * Accepts null, though this presenter only ever passes the message from onHandleError.
         */
        fun onGetOrderStateFailed(msg: String?)
        fun onGetOrderStateSuccess(value: BaseEntity<Boolean>)
    }

    /**
     * Receives either the Alipay order string or the filled PayReq; both channels report failure
     * through oPayPostFailed.
     */
    interface DoPayPostCallBack {
        fun onAlipaySuccess(orderInfo: String)
        fun onWeChatPaySuccess(payReq: PayReq)
        fun oPayPostFailed(msg: String?)
    }
}
