/*
 * Runs the phone-change steps for the number currently on the account. getDataVerify asks the
 * server to send a verification code of type MODIFY_PHONE_OLD, signed from the number and that
 * type. getDataAuth then submits the number with the received code. Each request is tied to the
 * activity's lifecycle and reports through its own callback: Success, Fail with a message, or
 * Error with no message. Authentication problems open a login dialog instead.
 */
package com.ixdeto.thebeast.presenter.my.accountsetting

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.MemberBean
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.NetWorkUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.my.accountsetting.ModifyTelActivity

import java.util.TreeMap

import okhttp3.MediaType
import okhttp3.RequestBody

class ModifyTelPresenter(private val mModifyTelActivity: ModifyTelActivity, private val mGetVerifyCodeCallBack: GetVerifyCodeCallBack, private val mGetAuthCallBack: GetAuthCallBack) {
    fun getDataVerify(tel: String) {
        // With sorted keys the JSON comes out as captcha, content, phone, sign, type, and content
        // and captcha are sent empty.
        val map = TreeMap<String, String>()
        map["phone"] = tel
        map["type"] = "MODIFY_PHONE_OLD"
        map["content"] = ""
        map["captcha"] = ""
        // The sign is derived from the same number and type string that are placed in the map.
        map["sign"] = NetWorkUtils.getAbs(tel, "MODIFY_PHONE_OLD", mModifyTelActivity)
        val body = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson(map))
        NetApi.getModifyTelSMS(body)
                .compose(mModifyTelActivity.bindToLifecycle<BaseEntity<String>>())
                .compose(RxSchedulers.composeShowLoading(mModifyTelActivity))
                .subscribe(object : BaseObserver<String>(mModifyTelActivity) {
                    override fun onHandleSuccess(value: BaseEntity<String>) {
                        mGetVerifyCodeCallBack.onGetVerifyCodeSuccess()
                    }

                    override fun onHandleError(msg: String) {
                        mGetVerifyCodeCallBack.onGetVerifyCodeFail(msg)
                    }

                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(mModifyTelActivity)
                    }

                    // The base handling runs first, and then the caller is told of the failure
                    // without a message.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mGetVerifyCodeCallBack.onGetVerifyCodeError()
                    }
                })

    }


    interface GetVerifyCodeCallBack {
        fun onGetVerifyCodeSuccess()

        fun onGetVerifyCodeFail(msg: String)

        fun onGetVerifyCodeError()
    }

    /**
     * The type argument is sent unchanged as authType, with the number as principal and the code
     * as credential.
     */
    fun getDataAuth(tel: String, verify: String, type: String) {
        val map = TreeMap<String, String>()
        map["principal"] = tel
        map["credential"] = verify
        map["authType"] = type
        val body = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson(map))
        NetApi.getModifyTelAuth(body)
                .compose(mModifyTelActivity.bindToLifecycle<BaseEntity<MemberBean>>())
                .compose(RxSchedulers.composeShowLoading(mModifyTelActivity))
                .subscribe(object : BaseObserver<MemberBean>(mModifyTelActivity) {
                    override fun onHandleSuccess(value: BaseEntity<MemberBean>) {
                        // Success needs a MemberBean with a non-null id, which is passed on. Both
                        // inner branches return Unit, so the trailing elvis fires only when data
                        // itself is null. A missing id and missing data both report the server
                        // message, or the fixed fallback text when message is null.
                        value.data?.let {
                            if (it.id != null) {
                                mGetAuthCallBack.onGetAuthSuccess(it.id!!)
                            } else {
                                mGetAuthCallBack.onGetAuthFail(value.message ?: "服务器错误")
                            }
                        }?:mGetAuthCallBack.onGetAuthFail(value.message ?: "服务器错误")

                    }

                    override fun onHandleError(msg: String) {
                        mGetAuthCallBack.onGetAuthFail(msg)
                    }

                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(mModifyTelActivity)
                    }

                    // As with the code request, the base handling runs first and then
                    // onGetAuthError is called without a message.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mGetAuthCallBack.onGetAuthError()
                    }
                })

    }

    /**
     * onGetAuthSuccess receives the id taken from the server's MemberBean.
     */
    interface GetAuthCallBack {
        fun onGetAuthSuccess(id: String)

        fun onGetAuthFail(msg: String)

        fun onGetAuthError()
    }

}
