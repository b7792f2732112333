/*
 * Shows a web page in the shared BaseJSActivity shell, taking its URL from the launching intent
 * and reporting page analytics. setWebViewParams replaces mUrl only when the intent extra is
 * non-empty. onResume and onPause both parse mUrl and bracket the page with start/end events and a
 * timer. The pageStartTime set on resume is what onPause turns into the reported view time. The
 * header, cart and layout hooks do nothing here.
 */
package com.ixdeto.thebeast.base

import android.widget.FrameLayout
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.jsbridge.BeastBridgeWebView
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import java.net.URL

class JSSecondActivity : BaseJSActivity() {
    private var pageStartTime = 0L

    override fun setWebViewParams(webView: BeastBridgeWebView) {
        var url = intent.getStringExtra(Constant.WEBVIEW_URL)
        if (!url.isNullOrEmpty()) {
            mUrl = url
        }
    }

    override fun refreshCartSize() {
    }

    override fun initHeaderView() {
    }

    override fun setLayout(webView: FrameLayout) {
    }

    override fun onResume() {
        super.onResume()
        try {
            val url = URL(mUrl)
            var pagePath = url.path
            if (pagePath.startsWith("/") && pagePath.length > 1) {
                pagePath = pagePath.substring(1)
                BeastTrackUtils.onPageStart(pagePath)
            }
            BeastTrackUtils.onTimerResume(mContext)
        } catch (e: Exception) {
            // A URL that cannot be parsed throws before any tracking call, so both the page event
            // and the timer call are skipped.
            e.printStackTrace()
        }
        // Set outside the try, so onPause always has a start time even when tracking failed.
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        try {
            val url = URL(mUrl)
            var pagePath = url.path
            if (pagePath.startsWith("/") && pagePath.length > 1) {
                pagePath = pagePath.substring(1)
                BeastTrackUtils.onPageEnd(pagePath)
                // Sent only when the path qualified, alongside the page end event.
                Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
            }
            BeastTrackUtils.onTimerPause(mContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
