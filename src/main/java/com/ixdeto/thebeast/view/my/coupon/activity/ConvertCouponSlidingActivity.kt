/*
 * Sends a coupon exchange code to the server and closes the page with a result code when the
 * exchange succeeds. The button handler trims the code and rejects an empty one with a toast. It
 * then calls getDataExchange and records a tracking event. getDataExchange wraps the code in a
 * JSON body, and its observer writes any failure text into tv_remind so the user can correct the
 * code and try again.
 */
package com.ixdeto.thebeast.view.my.coupon.activity

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.model.bean.BaseArrayEntity
import com.ixdeto.thebeast.model.bean.CodeExchangeBean
import com.ixdeto.thebeast.network.retrofit.BaseArrayObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils

import java.util.TreeMap

import kotlinx.android.synthetic.main.activity_convert_coupon.*

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * 优惠券兑换页
 */
class ConvertCouponSlidingActivity : BaseSlidingActivity() {

    override fun initView() {
        mContext = this@ConvertCouponSlidingActivity
    }

    override fun initHeaderView() {
        header_view.setLeftDrawable(R.mipmap.ic_back)
        // The back arrow finishes without setting a result, unlike a successful exchange.
        header_view.img_left_image.setOnClickListener { finish() }
    }

    override fun initData() {
        btn_convert.setOnClickListener {
            val code = edt_convert.text.toString().trim()
            if (code.isEmpty()) {
                ToastUtils.show(UIUtils.getString(R.string.remind_convert_code))
                return@setOnClickListener
            }
            getDataExchange(code)
            // The tracking event is recorded as soon as the request is started, before the server
            // replies, so it counts attempts whether or not they succeed.
            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_exchange))
        }

        //  页面浏览
        Sensor.upPData(
                mapOf(
                        "current_page_type" to "兑换优惠券",
                        "current_page_name" to "",
                        "current_page_id" to "")
        )
    }

    /**
     * 提交兑换相关代码
     *
     * @param code 兑换码
     */
    private fun getDataExchange(code: String) {
        // A single-key map serialized by Gson gives a body of the form {"code": "<entered code>"}.
        val map = TreeMap<String, String>()
        map.put("code", code)

        // The body's media type is taken from Constant.NETWORK_HEADER.HEADER_GSON, which fits the
        // JSON produced by Gson here.
        val paramValue = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON),
                GsonUtils.mGson.toJson(map))
        NetApi.getCodeExchange(paramValue)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.composeShowLoading(this))
                .subscribe(object : BaseArrayObserver<CodeExchangeBean>(mContext) {
                    override fun onHandleSuccess(value: BaseArrayEntity<CodeExchangeBean>) {
                        // The returned list of CodeExchangeBean is not read; the caller is told
                        // only through UPDATE_CODE_AREA_RESULT.
                        setResult(Constant.BEAST_RESULT_CODE.UPDATE_CODE_AREA_RESULT)
                        finish()
                    }

                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(mContext)
                    }

                    // A business error from the server shows its own message, while a transport or
                    // parsing failure in onError shows the generic server reminder instead.
                    override fun onHandleError(msg: String) {
                        tv_remind.text = msg
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // Runs after the base handling in super.onError, so the on-page message is
                        // set even after the base observer has reacted to the failure.
                        tv_remind.text = UIUtils.getString(R.string.remind_server)
                    }
                })
    }

    override fun initLayout(): Int {
        return R.layout.activity_convert_coupon
    }

    override fun refreshCartSize() {

    }
}
