/*
 * Turns a link type and its data into a mini-program page path and launches it through IWXAPI from
 * the given activity. gotoMiniProgramme first builds the path. It then decides whether the app is
 * present, using the SDK or a scan of installed packages, and either sends a WXLaunchMiniProgram
 * request or shows NoticeDialogFragment. weixinApi is recreated on every launch.
 */
package com.ixdeto.thebeast.utils

import androidx.fragment.app.FragmentActivity
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.jsbridge.Message
import com.ixdeto.thebeast.view.main.views.NoticeDialogFragment

object LinkUtil {
    private var weixinApi: IWXAPI? = null

    /**
     * Parses a JSON string into a raw Message using the shared Gson.
     */
    private fun getMessageObject(data: String): Message<*> {
        return GsonUtils.mGson.fromJson(data, Message::class.java)
    }

    fun gotoMiniProgramme(type: String, data: String, activity: FragmentActivity) {
        var targetUrl = ""
        // Any type not listed leaves targetUrl empty, so nothing is launched and no dialog is
        // shown.
        if (type == "new") {
            targetUrl = "pages/list/index?new=1"
        } else if (type == "article") {
            targetUrl = "pages/article/index?articleId=" + data
        } else if (type == "list") {
            targetUrl = "pages/list/index?listId=" + data
        } else if (type == "category") {
            targetUrl = "pages/list/index?categoryId=" + data
        } else if (type == "product") {
            targetUrl = "pages/product/detail/detail?code=" + data
        } else if (type == "shop-story") {
            targetUrl = "pages/shop-story/index?shopId=" + data
        } else if (type == "oversea") {
            targetUrl = "pages/list/index?overseasOnly=true"
        } else if (type == "group") {
            targetUrl = "pages/group-purchase/index?productId=" + data
        } else if (type == "bu") {
            // Splits at the first dash: "12-34" gives buid 12 and category 34; "12-" gives buid
            // only; "12" gives 12 for both, because substringAfter returns the whole string when
            // the dash is missing.
            val buid = data.substringBefore("-")
            val categoryId = data.substringAfter("-")

            if (buid.isNotEmpty()) {
                if (categoryId.isEmpty()) {
                    targetUrl = "pages/list/index?buid=$buid"
                } else {
                    targetUrl = "pages/list/index?buid=$buid&categoryId=$categoryId"
                }
            } else {
                // An empty buid, as in "-34", still launches the list page with an empty buid
                // parameter.
                targetUrl = "pages/list/index?buid="
            }

        } else if (type == "program") {
            // 直接使用传入的小程序路径
            targetUrl = data
        }
        if (!targetUrl.isEmpty()) {

            try {
                weixinApi = WXAPIFactory.createWXAPI(activity.baseContext, Constant.WX_APP_ID)
                // isWxInstalled is false only when the API object is null.
                val isWxInstalled = if (weixinApi != null)
                    weixinApi!!.isWXAppInstalled
                else
                    false
                val isWxSupportWx620 = weixinApi!!.wxAppSupportAPI >= 570425345

                var ifInstalledWx = false

                // When the SDK reports the app installed and its supported API level is below the
                // fixed threshold, that report decides; in every other case, the installed package
                // list is scanned for com.tencent.mm.
                if (isWxInstalled && !isWxSupportWx620) {
                    ifInstalledWx = true
                } else {
                    val packages = activity.baseContext.packageManager.getInstalledPackages(0)

                    packages?.let {
                        packages.forEach {
                            if (it.packageName == "com.tencent.mm") {
                                ifInstalledWx = true
                            }
                        }
                    }
                }

                if (ifInstalledWx) {
                    val req = WXLaunchMiniProgram.Req()
                    req.userName = Constant.WX_MINIPROGRAM_ID // 填小程序原始id

                    req.path = targetUrl    //拉起小程序页面的可带参路径，不填默认拉起小程序首页

                    weixinApi?.sendReq(req)
                } else {
                    // Shown whenever the app was not detected by either check.
                    NoticeDialogFragment().show(activity.fragmentManager, "99999999")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

}
