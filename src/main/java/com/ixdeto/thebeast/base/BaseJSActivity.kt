/*
 * A base screen that hosts a BeastBridgeWebView under a header bar, with a network-error overlay
 * and a retry button. initView wires the header buttons, the JS error listener and retry, while
 * initData reads the URL from the intent, starts the bridge and then hands the web view to the
 * subclass hook setWebViewParams. onResume and onPause keep page-view tracking paired for a fixed
 * set of URL paths and tell the page when it is shown again or hidden. The header back image and
 * the hardware back key share one rule: step back through web history, else close the screen.
 */
package com.ixdeto.thebeast.base

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout

import com.gyf.barlibrary.ImmersionBar
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.jsbridge.BeastBridgeWebView
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.scan.zxing.CaptureActivity
import kotlinx.android.synthetic.main.activity_js.*

 abstract class BaseJSActivity : BaseSlidingActivity() {
    /**
     * 获取URL
     */
    protected var mUrl: String? = null

    /**
     * 是否是返回按钮
     */
    protected var isHeaderClick: Boolean = false
    /**
     * 页面开始时间
     */
    private var pageStartTime: Long = 0

    override fun initView() {
        mContext = this
        isHeaderClick = false

        beast_header_view.setMaterialDesignLayout(ImmersionBar.getStatusBarHeight(mContext))
        // The left text only reaches the page when a left-button function has been registered; the
        // right text below is always forwarded. In both cases the button's current label is what
        // callTEXT sends.
        beast_header_view!!.tv_left_title!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (BaseSlidingActivity.leftBtnFunction != null) {
                    webView.callTEXT(beast_header_view.tv_left_title?.text.toString())
                }
            }
        })


        beast_header_view.img_left_image?.setOnClickListener {
            // 如果可以后退，返回上一级页面
            if (webView.canGoBack()) {
                webView.goBack()
            }
            // 如果不可以直接退出打开页面
            else {
                // Set before finish so later code can tell that the exit came from the header back
                // image.
                isHeaderClick = true
                finish()
            }
        }
        beast_header_view!!.tv_right_title!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                webView.callTEXT(beast_header_view.tv_right_title?.text.toString())
            }
        })
        webView.setOnJsErrorListener(object : BeastBridgeWebView.OnJsErrorListener {

            override fun onJsError(failUrl: String, errorCode: Int) {
                // The error overlay is shown for every failing URL except the network-error
                // constant.
                if (failUrl != Constant.NETWORK_ERROR_NETWORK) {
                    rly_error.visibility = View.VISIBLE
                }
            }
        })
        // Hides both overlays, then reloads mUrl only when it is non-empty; with no URL the
        // overlays just close.
        error_btn_retry.setOnClickListener {
            rly_retry.visibility = View.GONE
            rly_error.visibility = View.GONE
            if (!mUrl.isNullOrEmpty())
            {
                webView.loadUrl(mUrl)
            }

        }
    }

    override fun initData() {
        try {
            // Any exception in this block is printed and swallowed, so a failure here also skips
            // setWebViewParams.
            mUrl = intent?.getStringExtra(Constant.WEBVIEW_URL)
            if (mUrl != null && mUrl!!.contains("/eula"))
            {
                beast_header_view.setMiddleText("示例商店协议")
            }
            if (!mUrl.isNullOrEmpty())
            {
                // With a null or empty URL the bridge is not started, but setWebViewParams still
                // runs.
                webView.initBridge(mUrl, mContext, beast_header_view)
            }
            setWebViewParams(webView)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 设置WebView相关操作
     */
    protected abstract fun setWebViewParams(webView:BeastBridgeWebView)


    override fun initLayout(): Int {
        return R.layout.activity_js
    }

    /**
     * 添加View
     */
    protected abstract fun setLayout(webView: FrameLayout)

    public override fun openScan() {
        // The scan function and callback id are copied into CaptureActivity's static fields before
        // it starts, so the scanner can hand its result back to the same bridge call.
        if (BaseSlidingActivity.mScanFunction != null) {
            val intent = Intent(mContext, CaptureActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            CaptureActivity.mScanFunction = BaseSlidingActivity.mScanFunction
            CaptureActivity.callbackId = BaseSlidingActivity.mCallbackId
            startActivity(intent)
            overridePendingTransition(R.anim.activity_push_right_in, R.anim.activity_push_right_out)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Passes every result on to the web view so it can handle activities it launched itself.
        webView.onWebViewActivityResult(requestCode, resultCode, intent)
    }

    override fun finish() {
        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        webView.destroy()
    }

    // The first onResume follows the initial load, so callReturn is skipped then and only sent on
    // later returns to this screen.
    private var isFirstResume = true
    override fun onResume() {
        super.onResume()
        rly_retry.visibility = View.GONE
        rly_error.visibility = View.GONE
        if (isFirstResume) {
            isFirstResume = false
        } else {
            if (webView != null) {
                webView.callReturn()
            }
        }
        var str: String? = null
        // Paths are matched by substring in this order and the first match wins; a URL containing
        // both "/club" and "/benefit" is tracked as the club page. URLs matching none get no page
        // event, though the timer below still resumes.
        if (mUrl != null) {
            if (mUrl!!.contains("/eula")) {
                str = UIUtils.getString(R.string.page_tbsEula)
                BeastTrackUtils.onPageStart(str)
            } else if (mUrl!!.contains("/score")) {
                str = UIUtils.getString(R.string.page_scoreRule)
                BeastTrackUtils.onPageStart(str)
            }else if (mUrl!!.contains("/about-us")) {
                str = UIUtils.getString(R.string.page_aboutUs)
                BeastTrackUtils.onPageStart(str)
            }else if (mUrl!!.contains("/club")) {
                str = UIUtils.getString(R.string.page_tbsClub)
                BeastTrackUtils.onPageStart(str)
            }else if (mUrl!!.contains("/benefit")) {
                str = UIUtils.getString(R.string.page_benefit)
                BeastTrackUtils.onPageStart(str)
            }
        }
        BeastTrackUtils.onTimerResume(this@BaseJSActivity)
        // Read by onPause to measure how long the page was visible.
        pageStartTime = System.currentTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        var str: String? = null
        // Mirrors the chain in onResume so every page start tracked there gets a matching end
        // event plus a ViewScreenTime report built from pageStartTime.
        if (mUrl != null) {
            if (mUrl!!.contains("/eula")) {
                str = UIUtils.getString(R.string.page_tbsEula)
                BeastTrackUtils.onPageEnd(str)
                Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
            } else if (mUrl!!.contains("/score")) {
                str = UIUtils.getString(R.string.page_scoreRule)
                BeastTrackUtils.onPageEnd(str)
                Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
            }else if (mUrl!!.contains("/about-us")) {
                str = UIUtils.getString(R.string.page_aboutUs)
                BeastTrackUtils.onPageEnd(str)
                Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
            }else if (mUrl!!.contains("/club")) {
                str = UIUtils.getString(R.string.page_tbsClub)
                BeastTrackUtils.onPageEnd(str)
                Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
            }else if (mUrl!!.contains("/benefit")) {
                str = UIUtils.getString(R.string.page_benefit)
                BeastTrackUtils.onPageEnd(str)
                Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
            }
        }
        BeastTrackUtils.onTimerPause(this@BaseJSActivity)
        // Tells the page it is being hidden, the counterpart of callReturn in onResume.
        if (webView != null) {
            webView!!.callHide()
        }
    }

    /**
     * 按键拦截
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Consumes back presses: the web history is stepped back while possible, otherwise the
        // screen closes, and true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
