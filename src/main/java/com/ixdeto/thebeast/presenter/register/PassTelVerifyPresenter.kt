/*
 * Runs the two server calls for resetting a password by phone: one asks for an SMS verification
 * code and the other submits the code with a new password. Each request builds a JSON body from a
 * sorted map, is bound to the activity's lifecycle, and shows a loading indicator while it runs.
 * Results reach the screen only through the two callback interfaces, so the matching setter must
 * be called before a request, or its outcome is silently dropped.
 */
package com.ixdeto.thebeast.presenter.register

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.NetWorkUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.register.PassTelVerifyActivity

import java.util.TreeMap

import okhttp3.MediaType
import okhttp3.RequestBody

class PassTelVerifyPresenter(private val mPassTelVerifyActivity: PassTelVerifyActivity) {
    /**
     * Both callbacks stay null until their setters run, and every call on them is null-safe, so an
     * unset callback means the result is ignored.
     */
    private var mGetVerifyCodeCallBack: GetVerifyCodeCallBack? = null
    private var mGetModifyPasswdCallBack: GetModifyPasswdCallBack? = null

    fun setGetVerifyCodeCallBack(getVerifyCodeCallBack: GetVerifyCodeCallBack) {
        this.mGetVerifyCodeCallBack = getVerifyCodeCallBack
    }

    fun setGetModifyPasswdCallBack(getModifyPasswdCallBack: GetModifyPasswdCallBack) {
        this.mGetModifyPasswdCallBack = getModifyPasswdCallBack
    }

    fun getDataVerify(tel: String) {
        // A TreeMap keeps the keys in alphabetical order, so Gson writes the JSON fields in a
        // fixed order on every request.
        val map = TreeMap<String, String>()
        map["phone"] = tel
        map["type"] = "RETRIEVE_PASSWORD"
        map["content"] = ""
        map["captcha"] = ""
        // The sign is built from the same phone and type values placed in the map above, so the
        // two must stay in step.
        map["sign"] = NetWorkUtils.getAbs(tel, "RETRIEVE_PASSWORD", mPassTelVerifyActivity)
        val body = RequestBody.create(
                MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson(map))
        NetApi.getModifyTelSMS(body)
                .compose(mPassTelVerifyActivity.bindToLifecycle())
                .compose(RxSchedulers.composeShowLoading(mPassTelVerifyActivity))
                .subscribe((object : BaseObserver<String>(mPassTelVerifyActivity) {
                    override fun onHandleSuccess(value: BaseEntity<String>) {
                        mGetVerifyCodeCallBack?.onGetCodeSuccess()
                    }

                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(mPassTelVerifyActivity)
                    }

                    override fun onHandleError(msg: String) {
                        mGetVerifyCodeCallBack?.onGetCodeFail(msg)
                    }

                    // Calls the base handling first, then tells the screen that the request itself
                    // failed, which is separate from a server-reported failure.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mGetVerifyCodeCallBack?.onGetCodeError()
                    }
                }))
    }

    /**
     * Sends the phone as "principal", the SMS code as "from" and the new password as "to".
     */
    fun getDataModification(tel: String, verify: String, password: String) {
        val map = TreeMap<String, String>()
        map["principal"] = tel
        map["from"] = verify
        map["to"] = password
        val body = RequestBody.create(
                MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson(map))
        NetApi.getModification(body,
                PreferenceUtils.getCookie(UIUtils.getContext())?:"")
                .compose(mPassTelVerifyActivity.bindToLifecycle())
                .compose(RxSchedulers.composeShowJSLoadingWithText(mPassTelVerifyActivity, UIUtils.getString(R.string.loging)))
                .subscribe((object : BaseObserver<String>(mPassTelVerifyActivity) {
                    override fun onHandleSuccess(value: BaseEntity<String>) {
                        mGetModifyPasswdCallBack?.onModifyPasswdSuccess()
                    }

                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(mPassTelVerifyActivity)
                    }

                    override fun onHandleError(msg: String) {
                        mGetModifyPasswdCallBack?.onModifyPasswdFail(msg)
                    }
                }))
    }

    /**
     * Fail gets the server's message, while Error marks a request that failed before the server
     * returned a result.
     */
    interface GetVerifyCodeCallBack {
        fun onGetCodeSuccess()
        fun onGetCodeFail(msg: String?)
        fun onGetCodeError()
    }

    interface GetModifyPasswdCallBack {
        fun onModifyPasswdSuccess()
        fun onModifyPasswdFail(msg: String?)
    }
}
