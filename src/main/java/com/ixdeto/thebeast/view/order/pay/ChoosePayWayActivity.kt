/*
 * Lets the user pay an order with Alipay or WeChat Pay and returns the server-confirmed payment
 * state to the caller as an activity result. initData reads the order, amount, allowed methods and
 * callback id from the intent. A click asks ChoosePayPresenter for payment info for orderCode and
 * payType. The presenter answers through onAlipaySuccess, which runs PayTask in pay(), or through
 * onWeChatPaySuccess, where completion later arrives as a broadcast. Both routes end in
 * getDataOrderPayState, whose callbacks put a JSON boolean, the callback id and the order code
 * into a RESULT_OK intent.
 */
package com.ixdeto.thebeast.view.order.pay

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tendcloud.tenddata.TalkingDataOrder
import com.tendcloud.tenddata.TalkingDataSDK
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.alipay.PayResult
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.presenter.order.pay.ChoosePayPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import kotlinx.android.synthetic.main.activity_choose_pay_way.*
import java.util.TreeMap

/**
 * 备注：选择支付方式
 */

class ChoosePayWayActivity : BaseSlidingActivity(), View.OnClickListener, ChoosePayPresenter.GetOrderStateCallBack,
        ChoosePayPresenter.DoPayPostCallBack {

    /**
     * When true, the dialog's negative button only finishes the screen; otherwise it also returns
     * a result carrying KEY_OF_OPEN_ORDER_DEATIL.
     */
    private var isFromOrderDetail: Boolean = false
    /**
     * Read from the intent; while it is null every presenter call is skipped through ?.let.
     */
    private var orderCode: String? = ""
    private var mwxApi: IWXAPI? = null
    private var mPresenter: ChoosePayPresenter? = null
    private var pageStartTime = 0L
    /**
     * initData replaces this with the intent list; if that list is null, no method layout is made
     * visible here.
     */
    private var methodsList: ArrayList<String>? = ArrayList()
    private var payType = ""
    /**
     * Echoed into every result intent so the caller can match the reply to its request.
     */
    private var callBackId: String? = ""
    /**
     * Read with a default of 0 and used only for the TalkingData paid-order event.
     */
    private var payAmount: Int = 0

    companion object {
        const val KEY_OF_OPEN_ORDER_DEATIL = "KEY_OF_OPEN_ORDER_DEATIL"

        /**
         * Message.what that pay() uses to hand the Alipay result to mHandler.
         */
        const val SDK_PAY_FLAG = 1
    }


    /**
     * Created while the activity is being constructed, so it is bound to that thread's Looper and
     * receives the Alipay result from pay()'s worker thread.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    @Suppress("UNCHECKED_CAST")
                    val payResult = PayResult(msg.obj as Map<String, String>)
                    val result = payResult.result

                    val resultStatus = payResult.resultStatus
                    // "9000" shows the success toast. "8000" shows a pending toast, and any other
                    // status shows the failure toast. Both non-success cases log a pay-failed
                    // event with the SDK message. Every branch then asks the server for the real
                    // order state, so the local status only decides the toast and the tracking.
                    when {
                        TextUtils.equals(resultStatus, "9000") -> {
                            ToastUtils.show("支付成功")
                            orderCode?.let { mPresenter?.getDataOrderPayState(it) }
                        }
                        else -> {

                            val properties = TreeMap<String, String>()
                            properties["message"] = result
                            properties["type"] = "alipay"
                            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_pay_failed), properties)
                            if (TextUtils.equals(resultStatus, "8000")) {
                                ToastUtils.show("支付结果确认中")
                            } else {
                                ToastUtils.show("支付失败")
                            }
                            orderCode?.let { mPresenter?.getDataOrderPayState(it) }
                        }
                    }
                }
            }
        }
    }

    override fun initLayout(): Int {
       return R.layout.activity_choose_pay_way
    }

    override fun refreshCartSize() {
    }

    override fun initView() {
        mContext = this
        layout_alipay.setOnClickListener(this)
        layout_weixin_pay.setOnClickListener(this)
        layout_unionpay.setOnClickListener(this)
    }

    override fun initHeaderView() {
        header_view.leftView.setOnClickListener { v ->
            mPresenter?.createDialog()
        }
    }

    override fun initData() {
        registerBroadcastReceiver()
        // This activity serves as the context and as both callback interfaces.
        mPresenter = ChoosePayPresenter(this, this, this)
        val intent = intent
        if (intent != null) {
            isFromOrderDetail = intent.getBooleanExtra("isFromOrderDetail", false)
            orderCode = intent.getStringExtra(Constant.ORDER_CODE)
            methodsList = intent.getStringArrayListExtra(Constant.PAY_WAY_LIST)
            payAmount = intent.getIntExtra(Constant.ORDER_PRICE, 0)
            callBackId = intent.getStringExtra("StartIntentStringExtraJSCallbackId")
        }
        if (methodsList != null) {
            // Each method is matched against two constants (ALIPAY/alipay, WEIXIN/weixin), so
            // either form in the list reveals its layout.
            if (methodsList!!.contains(Constant.PAY_WAY_TYPE.ALIPAY)
                    || methodsList!!.contains(Constant.PAY_WAY_TYPE.alipay)) {
                layout_alipay.visibility = View.VISIBLE
            }
            if (methodsList!!.contains(Constant.PAY_WAY_TYPE.WEIXIN)
                    || methodsList!!.contains(Constant.PAY_WAY_TYPE.weixin)) {
                layout_weixin_pay.visibility = View.VISIBLE
            }
        }

    }

    override fun onResume() {
        super.onResume()
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_pay))

        BeastTrackUtils.onTimerResume(mContext)
        // Start time for the view duration reported in onPause.
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_pay))
        Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
        BeastTrackUtils.onTimerPause(mContext)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the receiver registered in initData.
        unRegisterBroadcastReceiver()
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.layout_alipay -> {
                payType = "ALIPAY"
                orderCode?.let { mPresenter?.getDataOrderInfo(it, payType) }
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_pay_alipay))
            }
            R.id.layout_weixin_pay -> {
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_pay_weiChat))
                payType = "WEIXIN"
                // The API object is created and registered on each WeChat click, and
                // onWeChatPaySuccess later sends through it.
                mwxApi = WXAPIFactory.createWXAPI(mContext, Constant.WX_APP_ID)
                mwxApi!!.registerApp(Constant.WX_APP_ID)
                // The order-info request goes out only if the installed WeChat reports a support
                // level at least this value; otherwise the user only sees a toast.
                if (mwxApi!!.wxAppSupportAPI >= 570425345) {
                    orderCode?.let {
                        // The order code is saved to preferences before payment info is requested.
                        PreferenceUtils.setOrderCode(mContext, it)
                        mPresenter?.getDataOrderInfo(it, payType)
                    }
                } else {
                    ToastUtils.show("请确认安装微信最新版，谢谢！")
                }
                // 保存jsCallbackId
                mCallbackId = callBackId
            }
            R.id.layout_unionpay -> {

            }
        }
    }


    /**
     * Handles the dialog built by createDialog. Negative leaves the screen, and positive only
     * closes the dialog so the user stays.
     */
    var dialogButtonClickListener: DialogInterface.OnClickListener = DialogInterface.OnClickListener{ dialog, which ->
        when (which) {
            DialogInterface.BUTTON_NEGATIVE -> {
                dialog.dismiss()
                if (isFromOrderDetail) {
                    this.finish()
                } else {
                    // When not opened from order detail, it returns a false result plus the flag
                    // so the caller can open the order detail.
                    val intent = Intent()
                    intent.putExtra("ResultIntentStringExtraJSCallbackParam", GsonUtils.mGson.toJson(false))
                    intent.putExtra("ResultIntentStringExtraJSCallbackId", callBackId)
                    intent.putExtra(Constant.ORDER_CODE, orderCode)
                    intent.putExtra(KEY_OF_OPEN_ORDER_DEATIL, true)
                    setResult(Activity.RESULT_OK, intent)
                    this.finish()
                }

            }
            DialogInterface.BUTTON_POSITIVE -> dialog.dismiss()
        }
    }


    /**
     * WeChat completion arrives as this broadcast and triggers the same server state query as the
     * Alipay path.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            when (intent?.action) {
                Constant.BEAST_BROADCAST.WEIXIN_PAY_FINISH -> {
                    orderCode?.let { mPresenter?.getDataOrderPayState(it) }
                }
            }
        }
    }

    private fun registerBroadcastReceiver() {
        val filter = IntentFilter()
        filter.addAction(Constant.BEAST_BROADCAST.WEIXIN_PAY_FINISH)
        registerAppReceiver(broadcastReceiver, filter)
    }

    private fun unRegisterBroadcastReceiver() {
        unregisterReceiver(broadcastReceiver)
    }

    /**
     * 支付
     * @param orderInfo 支付的信息
     */
    fun pay(orderInfo: String) {

        // payV2 blocks until the Alipay flow ends, so it runs on a new thread, and its result map
        // is posted to mHandler under SDK_PAY_FLAG.
        val payRunnable = Runnable {
            val alipay = PayTask(this@ChoosePayWayActivity)
            val result = alipay.payV2(orderInfo, true)

            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }

        Thread(payRunnable).start()


    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is consumed and opens the same dialog as the header back button, so both
        // exits go through dialogButtonClickListener.
        if ((keyCode == KeyEvent.KEYCODE_BACK ) && event.action == KeyEvent.ACTION_DOWN) {
            mPresenter?.createDialog()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }


    /**
     * If the order is paid (data == true), TalkingData records it, the result is set and the
     * screen finishes. Otherwise the result carries the returned value and the screen stays open
     * with a failure toast, so the user can choose a method again.
     */
    override fun onGetOrderStateSuccess(value: BaseEntity<Boolean>) {
        if (value.data == true) TalkingDataSDK.onOrderPaySucc(TalkingDataOrder.createOrder(orderCode, payAmount, "CNY"),"CNY", PreferenceUtils.getMemberId(mContext))//支付成功回调方法

        val intent = Intent()
        intent.putExtra("ResultIntentStringExtraJSCallbackParam", GsonUtils.mGson.toJson(value.data))
        intent.putExtra("ResultIntentStringExtraJSCallbackId", callBackId)
        intent.putExtra(Constant.ORDER_CODE, orderCode)
        setResult(Activity.RESULT_OK, intent)
        if (value.data == true) {
            finish()
        } else {
            ToastUtils.show("支付失败")
        }
    }

    /**
     * If the state query fails, the result is set to false but the screen stays open, and the
     * toast shows the message.
     */
    override fun onGetOrderStateFailed(msg: String?) {
        val intent = Intent()
        intent.putExtra("ResultIntentStringExtraJSCallbackParam", GsonUtils.mGson.toJson(false))
        intent.putExtra("ResultIntentStringExtraJSCallbackId", callBackId)
        intent.putExtra(Constant.ORDER_CODE, orderCode)
        setResult(Activity.RESULT_OK, intent)
        ToastUtils.show(msg)
    }

    /**
     * Receives the order string from the presenter and starts the Alipay flow.
     */
    override fun onAlipaySuccess(orderInfo: String) {
       pay(orderInfo)
    }

    override fun onWeChatPaySuccess(payReq: PayReq) {
        // Nothing is sent if no WeChat click has created mwxApi.
        mwxApi?.sendReq(payReq)
    }

    /**
     * The presenter could not obtain payment info, and only its message is shown.
     */
    override fun oPayPostFailed(msg: String?) {
        ToastUtils.show(msg)
    }
}
