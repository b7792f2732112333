/*
 * Runs the login screen's network calls: it fetches the login options, asks for an SMS login code
 * and posts credentials, then reports each outcome through one of three callback interfaces that
 * the activity registers with setters. Every request turns a TreeMap into a JSON body with Gson,
 * binds the call to the activity lifecycle and applies a loading transformer. A BaseObserver then
 * sends success, authentication, server-error and transport-error outcomes to the matching
 * callback. Third-party authorization through umAuthListener passes the platform id and access
 * token into getDataLogin, and a successful login also notifies web views.
 */
package com.ixdeto.thebeast.presenter.login

import com.ixdeto.thebeast.Constant.LOGIN_TYPE
import com.ixdeto.thebeast.Constant.NETWORK_HEADER
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.jsbridge.WebViewBroadcastManager
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.MemberBean
import com.ixdeto.thebeast.model.bean.OpBean
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.NetWorkUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.login.LoginWithRegisterActivity
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.bean.SHARE_MEDIA

import java.util.TreeMap

import okhttp3.MediaType
import okhttp3.RequestBody

class LoginPresenter(private val mLoginActivity: LoginWithRegisterActivity) {


    /**
     * All three callbacks stay null until their setters run, and every notification uses a safe
     * call, so a result that arrives before registration is dropped.
     */
    private var mGetLoginOpCallBack: GetLoginOpCallBack? = null
    private var mPostLoginCallBack: PostLoginCallBack? = null
    private var mGetVerifyCodeCallBack: GetVerifyCodeCallBack? = null
    /**
     * The id key is chosen from the activity's mLoginType, not from the platform argument: QQ
     * reads "uid" and WeChat reads "unionid". A missing key becomes an empty string and is still
     * sent to getDataLogin, and any other login type does nothing here.
     */
    var umAuthListener = object : UMAuthListener {
        override fun onComplete(platform: SHARE_MEDIA, action: Int, data: Map<String, String>?) {
            if (data != null) {
                if (mLoginActivity.mLoginType == LOGIN_TYPE.TYPE_QQ) {
                    val s = data["uid"] ?: ""
                    val s1 = data["access_token"] ?: ""
                    getDataLogin(s, s1, mLoginActivity.mLoginType!!)
                }

                if (mLoginActivity.mLoginType == LOGIN_TYPE.TYPE_WEIXIN) {
                    val s = data["unionid"] ?: ""
                    val s1 = data["access_token"] ?: ""
                    getDataLogin(s, s1, mLoginActivity.mLoginType!!)
                }
            }
        }

        // Cancel, error and start are ignored, so when authorization is abandoned or fails the
        // presenter's callbacks are never told.
        override fun onCancel(platform: SHARE_MEDIA, action: Int) {

        }

        override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {

        }

        override fun onStart(share_media: SHARE_MEDIA) {

        }
    }

    interface PostLoginCallBack {
        fun onLoginSuccess(bean: MemberBean, type: String)
        fun onLoginError()
        fun onLoginFail(msg: String?)
    }

    interface GetLoginOpCallBack {
        fun onGetOpSuccess(bean: OpBean)
        fun onGetOpFail()
    }

    interface GetVerifyCodeCallBack {
        fun onGetCodeSuccess()
        fun onGetCodeFail(msg: String?)
        fun onGetCodeError()
    }

    fun setGetLoginOpCallBack(getLoginOpCallBack: GetLoginOpCallBack) {
        this.mGetLoginOpCallBack = getLoginOpCallBack
    }

    fun setPostLoginCallBack(postLoginCallBack: PostLoginCallBack) {
        this.mPostLoginCallBack = postLoginCallBack
    }

    fun setGetVerifyCodeCallBack(getVerifyCodeCallBack: GetVerifyCodeCallBack) {
        this.mGetVerifyCodeCallBack = getVerifyCodeCallBack
    }

    /**
     * 获取登录的option
     */
    fun getLoginOp() {
        NetApi.getLoginOp()
                .compose(mLoginActivity.bindToLifecycle())
                .compose(RxSchedulers.composeNoLoading())
                .subscribe(object : BaseObserver<OpBean>(mLoginActivity) {
                    override fun onHandleSuccess(value: BaseEntity<OpBean>) {
                        val data = value.data
                        // Success needs both a non-null payload and a registered callback; a null
                        // payload is reported as onGetOpFail.
                        if (data != null && mGetLoginOpCallBack != null) {
                            mGetLoginOpCallBack!!.onGetOpSuccess(data)
                        } else mGetLoginOpCallBack?.onGetOpFail()
                    }

                    // An authentication failure shows the login dialog instead of calling any
                    // callback.
                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(mLoginActivity)
                    }

                    override fun onHandleError(msg: String) {
                        mGetLoginOpCallBack?.onGetOpFail()
                    }

                    // super.onError runs first so the base observer can do its own handling before
                    // the fail callback.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mGetLoginOpCallBack?.onGetOpFail()
                    }
                })
    }

    /**
     * 获取登陆的验证码
     */
    fun getDataVerify(tel: String) {
        // The TreeMap sorts its keys, so the JSON fields always go out in alphabetical order:
        // captcha, content, phone, sign, type.
        val map = TreeMap<String, String>()
        map["phone"] = tel
        map["type"] = "SMS_LOGIN"
        map["content"] = ""
        map["captcha"] = ""
        // The sign comes from the same phone and "SMS_LOGIN" type values that are placed in the
        // map.
        map["sign"] = NetWorkUtils.getAbs(tel, "SMS_LOGIN", mLoginActivity)

        Sensor.t("GetCode", mapOf(
                "service_type" to "快捷登录注册"
        ))

        val body = RequestBody.create(MediaType.parse(NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson(map))
        // Unlike getLoginOp, this request uses the showing-loading transformer.
        NetApi.getModifyTelSMS(body)
                .compose(mLoginActivity.bindToLifecycle())
                .compose(RxSchedulers.composeShowLoading(mLoginActivity))
                .subscribe(object : BaseObserver<String>(mLoginActivity) {
                    // The response body is not read; any handled success counts as a sent code.
                    override fun onHandleSuccess(value: BaseEntity<String>) {
                        mGetVerifyCodeCallBack?.onGetCodeSuccess()
                    }

                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(mLoginActivity)
                    }

                    override fun onHandleError(msg: String) {
                        mGetVerifyCodeCallBack?.onGetCodeFail(msg)
                    }

                    // Transport errors go to onGetCodeError, while server-reported failures go to
                    // onGetCodeFail with the message.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mGetVerifyCodeCallBack?.onGetCodeError()
                    }
                })
    }

    /**
     * 登录
     * principal 账号
     * credential 凭证
     */

    fun getDataLogin(tel: String, password: String, type: String) {
        // map1 holds only the tracking label for the login type. The observer below captures it,
        // and the failure handlers later overwrite it with the event payload.
        val map1 = TreeMap<String, String>()
        map1.clear()
        // For example, TYPE_WEIXIN maps to "WECHAT". Only mobile and email logins fire a login
        // event here, and an unmatched type leaves map1 empty.
        when (type) {
            LOGIN_TYPE.TYPE_MOBILE -> {
                BeastTrackUtils.onEvent(mLoginActivity, UIUtils.getString(R.string.event_login_mobile))
                map1["type"] = "MOBILE"
            }
            LOGIN_TYPE.TYPE_EMAIL -> {
                map1["type"] = "EMAIL"
                BeastTrackUtils.onEvent(mLoginActivity, UIUtils.getString(R.string.event_login_email))
            }
            LOGIN_TYPE.TYPE_WEIXIN -> map1["type"] = "WECHAT"
            LOGIN_TYPE.TYPE_QQ -> map1["type"] = "QQ"
            LOGIN_TYPE.TYPE_WEIBO -> map1["type"] = "WEIBO"
        }
        // The request body carries the raw type as authType, not the label stored in map1.
        val map = TreeMap<String, String>()
        map["principal"] = tel
        map["credential"] = password
        map["authType"] = type
        val body = RequestBody.create(MediaType.parse(NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson(map))
        NetApi.getLogin(body)
                .compose(mLoginActivity.bindToLifecycle())
                .compose(RxSchedulers.composeShowJSLoadingWithText(mLoginActivity, UIUtils.getString(R.string.loging)))
                .subscribe(object : BaseObserver<MemberBean>(mLoginActivity) {
                    override fun onHandleSuccess(value: BaseEntity<MemberBean>) {
                        // Web views are notified before the payload is checked, so they hear of
                        // the login even when data is null.
                        callAllLogin()
                        val data = value.data
                        if (data != null) {
                            // For email and third-party logins, a returned mobile number is added
                            // to the stored privacy-rule list when that list exists and does not
                            // contain it yet. Mobile logins skip this step.
                            if (map1["type"] == "EMAIL" || map1["type"] == "WECHAT" || map1["type"] == "QQ" || map1["type"] == "WEIBO") {
                                if (!data.member?.mobile.isNullOrEmpty() && PreferenceUtils.getPrivacyRuleIsShowed(mLoginActivity) != null) {
                                    if (!(PreferenceUtils.getPrivacyRuleIsShowed(mLoginActivity)!!.contains(data.member?.mobile!!))) {
                                        PreferenceUtils.setPrivacyRuleIsShowed(mLoginActivity, data.member!!.mobile!!)
                                    }
                                }
                            }
                            if (mPostLoginCallBack != null) {
                                mPostLoginCallBack!!.onLoginSuccess(data, type)
                            } else {
                                mPostLoginCallBack?.onLoginError()
                            }
                        } else {
                            mPostLoginCallBack?.onLoginError()
                        }

                    }

                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(mLoginActivity)
                    }

                    // map1 is cleared here, so the failure event carries only the server message
                    // and not the login type.
                    override fun onHandleError(msg: String) {
                        mPostLoginCallBack?.onLoginFail(msg)
                        map1.clear()
                        map1["message"] = msg
                        BeastTrackUtils.onEvent(mLoginActivity, UIUtils.getString(R.string.event_login_failed), map1)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mPostLoginCallBack?.onLoginError()
                        map1.clear()
                        // Transport failures are tracked with the generic server-reminder string,
                        // because no server message is available.
                        map1["message"] = UIUtils.getString(R.string.remind_server)
                        BeastTrackUtils.onEvent(mLoginActivity, UIUtils.getString(R.string.event_login_failed), map1)

                    }
                })
    }

    /**
     * Kept separate so the success path can signal web views with the activity as context.
     */
    internal fun callAllLogin() {
        WebViewBroadcastManager.notifyWebViewUserLogin(mLoginActivity)
    }

}
