/*
 * Runs the phone-change steps for the new number. getDataVerify requests a code of type
 * MODIFY_PHONE_NEW, signed from the number and that type. getDataAuth submits the new number with
 * the code, an old token from the caller and the stored token id. On a complete response it saves
 * the returned id as the token id and the member's mobile as the account number, and only then
 * reports success. The callbacks follow the same Success, Fail and Error split as
 * ModifyTelPresenter.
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
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.my.accountsetting.ModifyTelTwoActivity

import java.util.TreeMap

import okhttp3.MediaType
import okhttp3.RequestBody

class ModifyTelTwoPresenter(private val mModifyTelTwoActivity: ModifyTelTwoActivity, private val mGetVerifyCodeCallBack: GetVerifyCodeCallBack, private val mGetAuthCallBack: GetAuthCallBack) {

    fun getDataVerify(tel: String) {
        // With sorted keys the order is captcha, content, phone, sign, type; only the type, and so
        // the sign, differ from the old-number request.
        val map = TreeMap<String, String>()
        map["phone"] = tel
        map["type"] = "MODIFY_PHONE_NEW"
        map["content"] = ""
        map["captcha"] = ""
        map["sign"] = NetWorkUtils.getAbs(tel, "MODIFY_PHONE_NEW", mModifyTelTwoActivity)
        val body = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson(map))
        NetApi.getModifyTelSMS(body)
                .compose(mModifyTelTwoActivity.bindToLifecycle<BaseEntity<String>>())
                .compose(RxSchedulers.composeShowLoading(mModifyTelTwoActivity))
                .subscribe(object : BaseObserver<String>(mModifyTelTwoActivity) {
                    override fun onHandleSuccess(value: BaseEntity<String>) {
                        mGetVerifyCodeCallBack.onGetVerifyCodeSuccess()
                    }

                    override fun onHandleError(msg: String) {
                        mGetVerifyCodeCallBack.onGetVerifyCodeFail(msg)
                    }

                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(mModifyTelTwoActivity)
                    }

                    // The base handling runs first, and then the caller hears of the failure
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
     * Only tel goes in the JSON body, as verifiedMobile; captcha, oldToken and the stored token
     * travel as separate NetApi arguments.
     */
    fun getDataAuth(memberId: String, captcha: String, oldToken: String, tel: String) {
        val map = TreeMap<String, String>()
        map["verifiedMobile"] = tel
        val body = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson(map))
        // A missing stored token is sent as an empty string rather than failing locally.
        val mToken = PreferenceUtils.getTokenId(mModifyTelTwoActivity)
        NetApi.getModifyTelAuth(captcha, oldToken, body, mToken ?: "")
                .compose(mModifyTelTwoActivity.bindToLifecycle<BaseEntity<MemberBean>>())
                .compose(RxSchedulers.composeShowLoading(mModifyTelTwoActivity))
                .subscribe(object : BaseObserver<MemberBean>(mModifyTelTwoActivity) {
                    override fun onHandleSuccess(value: BaseEntity<MemberBean>) {
                        value.data?.let {
                            // A non-empty id and a non-null member are both required. If either is
                            // missing, or if data is null and the trailing elvis fires,
                            // onGetAuthFail gets the server message or the fixed fallback text.
                            if (!it.id.isNullOrEmpty() && it.member != null) {
                                // An empty mobile number leaves the result unreported
                                if (!it.id.isNullOrEmpty() && !it.member!!.mobile.isNullOrEmpty()) {
                                    // The id and mobile are written before the callback, so the
                                    // success handler already finds the new token id and number in
                                    // preferences.
                                    PreferenceUtils.setTokenId(mModifyTelTwoActivity, it.id!!)
                                    PreferenceUtils.setAccountMobilephone(UIUtils.getContext(), it.member!!.mobile!!)
                                    mGetAuthCallBack.onGetAuthSuccess()
                                }
                            } else {
                                mGetAuthCallBack.onGetAuthFail(value.message ?: "服务器错误")
                            }
                        }?:mGetAuthCallBack.onGetAuthFail(value.message ?: "服务器错误")

                    }

                    override fun onHandleError(msg: String) {
                        mGetAuthCallBack.onGetAuthFail(msg)
                    }

                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(mModifyTelTwoActivity)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mGetAuthCallBack.onGetAuthError()
                    }
                })

    }

    /**
     * onGetAuthSuccess carries no data; the new id and mobile are saved to preferences before it
     * is called.
     */
    interface GetAuthCallBack {
        fun onGetAuthSuccess()

        fun onGetAuthFail(msg: String)

        fun onGetAuthError()
    }

}
