/*
 * Creates the WeChat API handle and the Weibo auth info lazily, each only once, and keeps them in
 * companion-object fields shared by every caller in the process. authWeixin builds an
 * authorization request with the user-info scope and sends it through the cached WeChat handle if
 * the WeChat app is installed; otherwise it shows a toast. setSinaContext installs the Weibo SDK
 * with its auth info on its first call, and later calls do nothing.
 */
package com.ixdeto.thebeast.view.login.social

import com.sina.weibo.sdk.WbSdk
import com.sina.weibo.sdk.auth.AuthInfo
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils

class SocialLoginHelper {

    companion object {

        private var iwxapi: IWXAPI? = null

        fun getWeixinApi(): IWXAPI {
            if (iwxapi == null) {
                iwxapi = WXAPIFactory.createWXAPI(UIUtils.getContext(), Constant.WX_APP_ID, true)
                // Registration happens only when the handle is created, so later calls reuse the
                // registered instance without registering again.
                iwxapi!!.registerApp(Constant.WX_APP_ID)
            }
            return iwxapi!!
        }

        /**
         * 微信登录
         */
        fun authWeixin() {
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "wechat_sdk_demo_test"
            // Both calls to getWeixinApi return the same cached handle, which the first call
            // creates if needed.
            if (getWeixinApi().isWXAppInstalled) {
                getWeixinApi().sendReq(req)
            } else {
                ToastUtils.show(UIUtils.getString(R.string.install_weixin))
            }
        }


        private var mAuthInfo: AuthInfo? = null

        /**
         * 新浪微博设置上下文，获取tokn用
         */
        fun setSinaContext() {
            if (mAuthInfo == null) {
                mAuthInfo = AuthInfo(UIUtils.getContext(), Constant.SINA_APP_KEY,
                        Constant.SINA_REDIRECT_URL, Constant.SINA_SCOPE)
                WbSdk.install(UIUtils.getContext(), mAuthInfo);
            }
        }
    }
}
