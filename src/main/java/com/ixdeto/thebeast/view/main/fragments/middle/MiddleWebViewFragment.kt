/*
 * Hosts a bridge WebView for one stored URL, shows a retry or error overlay when the WebView
 * reports a JS error, and reports page analytics on resume and pause. loadUrl stores the URL and
 * hands it to initBridge only once, and only when the view exists; initData passes a URL stored
 * before the view existed on to loadUrl. The retry button reloads the stored URL straight through
 * the WebView. onResume starts page tracking and sets pageStartTime, which onPause reads to report
 * view time. Tracking is chosen first by an entryHead deep link and then by substrings of the
 * stored URL.
 */
package com.ixdeto.thebeast.view.main.fragments.middle

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseFragment
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.jsbridge.BeastBridgeWebView
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.utils.UriUtil

class MiddleWebViewFragment : BaseFragment() {
    /**
     * Stays null until loadUrl is called. initData, the retry button and both tracking blocks read
     * it.
     */
    private var WEBVIEW_MIDDLE_URL: String? = null
    private var mContext: Context? = null
    /**
     * Guards initBridge so it runs once. It turns false only after a call that found the view
     * present.
     */
    private var isFirstLoad = true
    /**
     * Set only by setDeepLink. Only values starting with entryHead affect tracking.
     */
    private var deepLink: String? = null //收到DeepLink
    lateinit var beastHeaderView: BeastHeaderView     //自定义Header

    /**
     * 埋点参数
     */
    private var pageStartTime: Long = 0L   //页面加载开始时间

    override fun initView(view: View) {
        mContext = activity
        beastHeaderView = view.findViewById(R.id.beast_header_view)
        requireView().findViewById<RelativeLayout>(R.id.rly_retry).visibility = View.GONE //网络请求初始为不显示
        requireView().findViewById<RelativeLayout>(R.id.rly_error).visibility = View.GONE
        // The reason string picks the overlay: the network-error constant shows the retry panel,
        // and any other reason shows the error panel. errorCode is not read.
        requireView().findViewById<BeastBridgeWebView>(R.id.webView).setOnJsErrorListener(object : BeastBridgeWebView.OnJsErrorListener {
            override fun onJsError(reason: String, errorCode: Int) {
                if (reason == Constant.NETWORK_ERROR_NETWORK) {
                    requireView().findViewById<RelativeLayout>(R.id.rly_retry).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.rly_error).visibility = View.VISIBLE
                }

            }
        })
        //网络重试按钮功能
        requireView().findViewById<Button>(R.id.error_btn_retry).setOnClickListener {
            // Both overlays are hidden first. The reload uses the WebView's own loadUrl, not this
            // fragment's, so initBridge does not run again. With a null or empty URL, the click
            // only clears the overlays.
            requireView().findViewById<RelativeLayout>(R.id.rly_retry).visibility =
                View.GONE //网络请求初始为不显示
            requireView().findViewById<RelativeLayout>(R.id.rly_error).visibility =
                View.GONE
            if (!WEBVIEW_MIDDLE_URL.isNullOrEmpty()) {
                requireView().findViewById<BeastBridgeWebView>(R.id.webView)
                    .loadUrl(WEBVIEW_MIDDLE_URL)
            }
        }
    }


    override fun initHeaderView() {
        //title居左，隐藏返回键
        beastHeaderView.layout_left.visibility = View.GONE

    }


    /**
     * If loadUrl was called before the view existed, this is where the stored URL reaches
     * initBridge. If no URL was stored, nothing loads until loadUrl is called later.
     */
    override fun initData() {
        WEBVIEW_MIDDLE_URL?.let { loadUrl(it) }
    }

    override fun initLayout(): Int = R.layout.activity_js

    override fun refreshCartSize() {
    }

    /**
     * Only the first call passes the URL to initBridge; later calls just store it for retry and
     * page tracking. A call before the view exists stores it for initData to load.
     */
    fun loadUrl(url: String) {
        WEBVIEW_MIDDLE_URL = url
        if (isFirstLoad && view != null) {
            this.requireView().findViewById<BeastBridgeWebView>(R.id.webView)
                .initBridge(url, activity, beastHeaderView)
            isFirstLoad = false
        }
    }

    fun setDeepLink(link: String) {
        deepLink = link
    }

    override fun onResume() {
        super.onResume()
        // Resets both overlays on every resume, so a panel left from an earlier error is not shown
        // again.
        requireView().findViewById<RelativeLayout>(R.id.rly_retry).visibility = View.GONE //网络请求初始为不显示
        requireView().findViewById<RelativeLayout>(R.id.rly_error).visibility = View.GONE
        //        当前埋点通过deepLink判断
        if (deepLink != null && deepLink!!.startsWith(entryHead)) {
            BeastTrackUtils.onPageStart(UriUtil.getDeepLinkBean(deepLink).name)
        }
        //埋点判断
        WEBVIEW_MIDDLE_URL?.let {
            // The first matching substring wins. For example, a URL containing both "/score" and
            // "/club" is tracked only as the score page. A URL that matches no substring starts no
            // page, but the timer and the show event below still run.
            when {
                it.contains("/eula") -> {
                    BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_tbsEula))
                }
                it.contains("/score") -> {
                    BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_scoreRule))
                }
                it.contains("/about-us") -> {
                    BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_aboutUs))
                }
                it.contains("/club") -> {
                    BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_tbsClub))
                }
                it.contains("/benefit") -> {
                    BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_benefit))
                }
            }
        }
        BeastTrackUtils.onTimerResume(mContext)

        //页面事件埋点:页面展示埋点
        pageStartTime = TimeUtils.getTimeMillis()
        // Sent on every resume, whether or not a page matched. The page type is fixed and the name
        // and id are empty.
        Sensor.upPDataOnShow(false, mapOf(
                "current_page_type" to "门店",
                "current_page_name" to "",
                "current_page_id" to ""
        ))
    }

    override fun onPause() {
        super.onPause()
        // view_time is measured from the pageStartTime set in onResume. A matching deep link and a
        // matching URL therefore send two ViewScreenTime events for one visit.
        if (deepLink != null && deepLink!!.startsWith(entryHead)) {
            BeastTrackUtils.onPageEnd(UriUtil.getDeepLinkBean(deepLink).name)
            //应用内通用埋点
            Sensor.t("ViewScreenTime", mapOf(
                    "view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)
            ))
        }
        //埋点判断
        WEBVIEW_MIDDLE_URL?.let {
            // Uses the same substring order as onResume, so each URL ends the same page it
            // started.
            when {
                it.contains("/eula") -> {
                    BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_tbsEula))
                    Sensor.t("ViewScreenTime", mapOf(
                            "view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)
                    ))
                }
                it.contains("/score") -> {
                    BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_scoreRule))
                    Sensor.t("ViewScreenTime", mapOf(
                            "view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)
                    ))
                }
                it.contains("/about-us") -> {
                    BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_aboutUs))
                    Sensor.t("ViewScreenTime", mapOf(
                            "view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)
                    ))
                }
                it.contains("/club") -> {
                    BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_tbsClub))
                    Sensor.t("ViewScreenTime", mapOf(
                            "view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)
                    ))
                }
                it.contains("/benefit") -> {
                    BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_benefit))
                    Sensor.t("ViewScreenTime", mapOf(
                            "view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)
                    ))
                }
            }
        }

        // Called unconditionally, pairing with the onTimerResume call in every onResume.
        BeastTrackUtils.onTimerPause(mContext)
    }

    companion object {
        const val shopHead = "beastapp://shop/"
        const val entryHead = "beastapp://entry?name="
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Before the view exists (a link that opens this tab first) there is no header yet.
        // Alpha 255 makes the header background fully opaque.
        if (userVisibleHint && view != null) {
            beastHeaderView.relativeLayout_header.background.alpha = 255
        }
    }


}
