/*
 * Builds and parses query strings and opens deep links by firing an ACTION_VIEW intent from an
 * Activity. The String overload of directToActivity parses the path, and the BeastDeepLink
 * overload drops NoneLink and passes on the link's uri, so both end in the Uri overload. That
 * overload records the call time in lastDeepLinkTime, which lives in the companion and is shared
 * by every caller in the process. It then logs article links, skips calls that come within 600 ms
 * of the previous one, rewrites two store entry URIs and starts the activity with a slide-in
 * transition.
 */
package com.ixdeto.thebeast.network.deeplink

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.network.deeplink.links.BeastDeepLink
import com.ixdeto.thebeast.network.deeplink.links.NoneLink
import com.ixdeto.thebeast.utils.NetWorkUtils
import com.ixdeto.thebeast.utils.PreferenceUtils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.regex.Pattern

class BeastDeepLinkHelper {
    /**
     * Lets a caller react when no installed activity can handle the link; onFailed runs only after
     * startActivity throws ActivityNotFoundException.
     */
    interface DirectActivityCallback {
        fun onFailed()
    }

    companion object {
        const val BEAST_DEEPLINK_INDEX = "beastapp://index"
        const val BEAST_DEEPLINK_DISCOVER = "beastapp://discover"
        const val BEAST_DEEPLINK_SCAN = "beastapp://scan"
        const val BEAST_DEEPLINK_CART = "beastapp://cart"
        const val BEAST_DEEPLINK_MY_INDEX = "beastapp://my"
        const val BEAST_DEEPLINK_SEARCH = "beastapp://search"
        /**
         * Paths with braces such as {brandId} are templates; nothing in this file fills them in.
         */
        const val BEAST_DEEPLINK_BRAND_LIST = "beastapp://brand/{brandId}"
        const val BEAST_DEEPLINK_DEV = "beastapp://dev"
        const val BEAST_DEEPLINK_COUPON = "beastapp://coupon"
        const val BEAST_DEEPLINK_ORDER_DETAIL = "beastapp://order/{orderId}"
        const val BEAST_DEEPLINK_ORDER_LIST = "beastapp://order-list"
        const val BEAST_DEEPLINK_PRODUCT_DETAIL = "beastapp://product/{id}"
        const val BEAST_DEEPLINK_ORDER_LOGISTIC_DETAIL = "beastapp://logistics/{provider-type}/{code}"
        const val BEAST_DEEPLINK_FAVORITE = "beastapp://favourite"
        const val BEAST_DEEPLINK_SCORE_LIST = "beastapp://score"
        const val BEAST_DEEPLINK_POINTS_BENEFIT = "beastapp://entry?name=points-benefit"
        const val BEAST_DEEPLINK_POINTS_WELFARE = "beastapp://entry?name=welfare"
        const val BEAST_DEEPLINK_PROFILE_SETTINGS = "beastapp://profile-settings"
        const val BEAST_DEEPLINK_STORE = "beastapp://beastStore"
        const val BEAST_DEEPLINK_APP_SETTINGS = "beastapp://settings"
        const val BEAST_DEEPLINK_ASSEMBLE_BUY = "beastapp://campaign?"
        const val BEAST_DEEPLINK_ENTRY = "beastapp://entry?"
        const val BEAST_DEEPLINK_ORDER_PREVIEW = "beastapp://order"
        const val BEAST_DEEPLINK_ARTICLE_DETAIL = "beastapp://article/{articleid}"
        const val BEAST_DEEPLINK_INVOICE = "beastapp://entry?name=receipt"
        const val BEAST_DEEPLINK_SHOP_STORY = "beastapp://shop-story/{shopId}"
        const val BEAST_DEEPLINK_SHOP_DETAIL = "beastapp://shop/{shopId}"
        const val BEAST_DEEPLINK_MESSAGE_LIST = "beastapp://message"
        const val BEAST_DEEPLINK_BENEFIT = "beastapp://benefit"

        /**
         * These are matched by exact string equality in directToActivity, so a store link with
         * extra or reordered parameters is not rewritten to BEAST_DEEPLINK_STORE.
         */
        private const val BEAST_DEEPLINK_STORE_STRING = "beastapp://entry?name=store&title=STORE"
        private const val BEAST_DEEPLINK_STORE_STRING2 = "beastapp://entry?name=store"

        //将查询字段字典拼接为查询字符串
        fun getQueryString(queryMap: Map<String, String>): String {
            // Joins the pairs with '&' in the map's iteration order and applies no URL encoding:
            // {a=1, b=2} gives "a=1&b=2", and an empty map gives an empty string.
            val stringBuilder = StringBuilder()
            var isFirst = true
            val iterator = queryMap.keys.iterator()
            while (iterator.hasNext()) {
                val key = iterator.next()
                val value = queryMap[key]
                if (isFirst) {
                    isFirst = false
                } else {
                    stringBuilder.append("&")
                }
                stringBuilder.append(key)
                stringBuilder.append("=")
                stringBuilder.append(value)
            }
            return stringBuilder.toString()
        }

        //获得查询字段字典
        fun getQueryMap(queryStr: String): Map<String, String>? {
            val map = HashMap<String, String>()

            // Each match optionally consumes one leading '&', takes everything up to '=' as the
            // key and takes everything up to the next '&' as the value. "a=1&b=" gives {a=1,
            // b=""}. A leading '?' stays in the first key ("?a=1" gives the key "?a"), and a
            // segment without '=' merges into the next key ("x&a=1" gives the key "x&a"). A
            // repeated key keeps its last value.
            val p = Pattern.compile("\\&?([^=]+)\\=([^&]*)")
            val m = p.matcher(queryStr)
            while (m.find()) {
                val key = m.group(1)
                val value = m.group(2)
                map[key] = value
            }

            // The result here is never null; when nothing matches it is an empty HashMap.
            return map
        }

        @JvmOverloads
        fun directToActivity(activity: Activity, deeplinkPath: String, callback: DirectActivityCallback? = null) {
            val uri = Uri.parse(deeplinkPath)
            this.directToActivity(activity, uri, callback)
        }

        @JvmOverloads
        fun directToActivity(activity: Activity, deepLink: BeastDeepLink, callback: DirectActivityCallback? = null) {
            // A NoneLink returns before the Uri overload runs, so it opens nothing and leaves
            // lastDeepLinkTime unchanged.
            if (deepLink is NoneLink) {
                return
            }
            this.directToActivity(activity, deepLink.uri, callback)
        }

        private var lastDeepLinkTime: Long = 0

        @JvmOverloads
        fun directToActivity(activity: Activity, uri: Uri, callback: DirectActivityCallback? = null) {
            val itemTime: Long

            val currentItemTime = System.currentTimeMillis()
            // On the first call lastDeepLinkTime is 0, so the gap equals the full epoch time and
            // the call goes through.
            itemTime = currentItemTime - getLastDeepLinkTime()
            // The time is stored before the gap check, so even an ignored call restarts the
            // window: with taps at 0, 400 and 800 ms, only the first opens, because each later gap
            // is 400 ms.
            setLastDeepLinkTime(currentItemTime)
            println("timeStep=$itemTime")

            try {
                // Logging happens before the throttle, so a throttled article link is still
                // logged; any exception while logging is swallowed and navigation continues.
                if (uri.toString().contains("article")) {
                    val calendar = Calendar.getInstance()
                    val date = calendar.time
                    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    val currentDateTimeString = simpleDateFormat.format(date)
                    NetWorkUtils.logMessage(activity, "SystemInfo", "info", PreferenceUtils.getAccountMobilephone(activity) + ":" + currentDateTimeString + ":" + "1DeepLinkGoToArticleDetailSlidingActivity", uri.toString())
                }
            } catch (e: Exception) {
            }

            // 两次跳转间隔过短时忽略，防止重复打开
            if (itemTime < 600) {
                return
            }

            try {
                var linkUri = uri
                // Both store entry strings are sent to BEAST_DEEPLINK_STORE instead.
                if (linkUri.toString() == BEAST_DEEPLINK_STORE_STRING || linkUri.toString() == BEAST_DEEPLINK_STORE_STRING2 ) {
                    linkUri = Uri.parse(BEAST_DEEPLINK_STORE)
                }
                val intent = Intent(Intent.ACTION_VIEW, linkUri)
                activity.startActivity(intent)
                // This line runs only when startActivity returned normally.
                activity.overridePendingTransition(R.anim.activity_push_right_in, R.anim.activity_push_right_out)
            } catch (e: ActivityNotFoundException) {
                // Only ActivityNotFoundException is caught here; the stack trace is printed and
                // the optional callback is notified, while other exceptions propagate to the
                // caller.
                e.printStackTrace()
                if (callback != null) {
                    callback.onFailed()
                }
            }

        }

        fun getLastDeepLinkTime(): Long {
            return lastDeepLinkTime
        }

        /**
         * Other code can read or reset the shared timestamp; setting it to 0 lets the next call
         * through at once.
         */
        fun setLastDeepLinkTime(lastDeepLinkTime: Long) {
            this.lastDeepLinkTime = lastDeepLinkTime
        }
    }
    /**
     * Instance-level shortcut to the String overload with no failure callback.
     */
    fun directToAct(context: Activity, deeplinkPath: String) {
        directToActivity(context, deeplinkPath)
    }

}
