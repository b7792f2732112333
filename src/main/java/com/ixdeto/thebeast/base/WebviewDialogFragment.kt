/*
 * Shows a web page in a centered dialog of fixed aspect ratio. Callers pass the URL, mask flag,
 * page data and close-on-mask flag as fragment arguments. onCreateView inflates the layout and
 * binds the bridge web view to the header. onViewCreated then reads the arguments and loads the
 * page in initData, and onStart sizes the window. http and https URLs load directly, while
 * app-scheme links are first turned into an entry link by BeastLinkUtil.getEntryLink.
 */
package com.ixdeto.thebeast.base

import android.app.DialogFragment
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.jsbridge.BeastBridgeWebView
import com.ixdeto.thebeast.utils.BeastLinkUtil
import com.ixdeto.thebeast.utils.UIUtils

class WebviewDialogFragment : android.app.DialogFragment() {
    companion object {
        /**
         * Argument keys read by initData; the bundle itself must be set before the dialog shows,
         * because initData dereferences it with !!.
         */
        const val WEBVIEW_URL = "WEBVIEW_URL"
        const val WEBVIEW_MASK = "WEBVIEW_MASK"
        const val WEBVIEW_PAGEDATA = "WEBVIEW_PAGEDATA"
        const val WEBVIEW_CLOSE_ON_MASK = "WEBVIEW_CLOSE_ON_MASK"
    }

    private var mView: View? = null
    private var url: String? = null
    private var mask = true
    private var data: String? = null
    private var closeOnMask = false
    private var webView: BeastBridgeWebView? = null
    private var beastHeaderView: BeastHeaderView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater?.inflate(R.layout.dialog_fragment_webview, container, false)
        webView = mView?.findViewById(R.id.webview_dialog) as BeastBridgeWebView
        beastHeaderView = mView?.findViewById(R.id.headerView) as BeastHeaderView
        // Consume move events so the web view does not scroll inside the dialog
        webView?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                return event.action == MotionEvent.ACTION_MOVE
            }
        })
        // The bridge is initialized before the view is returned, so the web view is ready when
        // onViewCreated loads the URL.
        webView?.initBridge(null, activity, beastHeaderView)
        return mView!!
    }

    @SensorsDataInstrumented
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Swallow the back key so it does not close the dialog
        dialog.setOnKeyListener { dialog, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK }
        initData()
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        val dm = DisplayMetrics()
        val window = dialog.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        activity.windowManager.defaultDisplay.getMetrics(dm)
        val lp = window.attributes
        lp.gravity = Gravity.CENTER
        // Worked example: on a 1080 px wide screen, if dip2px(56) gives 168, the width is 912 and
        // the height is 912 * 438 / 307 = 1301 after integer division.
        lp.width = UIUtils.getScreenWidth(activity) - UIUtils.dip2px(56)
        lp.height = lp.width * 438 / 307
        window.attributes = lp
    }

    override fun dismiss() {
        // Routing to dismissAllowingStateLoss avoids the IllegalStateException a plain dismiss
        // raises after the activity state is saved.
        super.dismissAllowingStateLoss()
    }

    private fun initData() {
        // Missing keys default to dimming on and to outside touches not cancelling the dialog.
        closeOnMask = arguments!!.getBoolean(WEBVIEW_CLOSE_ON_MASK, false)
        mask = arguments!!.getBoolean(WEBVIEW_MASK, true)
        url = arguments!!.getString(WEBVIEW_URL)
        data = arguments!!.getString(WEBVIEW_PAGEDATA)

        if (mask) {
            dialog.window?.setDimAmount(0.5f)
        } else {
            dialog.window?.setDimAmount(0f)
        }
        dialog.setCanceledOnTouchOutside(closeOnMask);
        // With no URL, the dim and cancel settings still apply but the web view stays blank.
        if (url.isNullOrEmpty()) {
            return
        }
        if (url!!.startsWith(Constant.SCHEME_HTTP) or url!!.startsWith(Constant.SCHEME_HTTPS)) {
            if (data != null) {
                if (webView != null) {
                    // The page data goes into a static field of BeastBridgeWebView before loading,
                    // so it is shared with any other bridge web view that reads it.
                    BeastBridgeWebView.mOpenData = data
                }
            }
            if (webView != null) {
                webView?.loadUrl(url)
                SensorsDataAutoTrackHelper.loadUrl2(webView, url)
            }
            return
        }
        // A URL with neither a web scheme nor the app prefix loads nothing.
        if (url!!.startsWith(Constant.BEAST_APP)) {
            var goToUrl = ""
            try {
                // Any failure leaves goToUrl empty, which the check below turns into no load.
                goToUrl = BeastLinkUtil.getEntryLink(url!!)
            } catch (e: Exception) {
            }
            if (!goToUrl.isNullOrEmpty() and (goToUrl.length > 0)) {
                if (data != null) {
                    if (webView != null) {
                        BeastBridgeWebView.mOpenData = data
                    }
                }
                if (webView != null) {
                    webView?.loadUrl(goToUrl)
                    SensorsDataAutoTrackHelper.loadUrl2(webView, goToUrl)
                }
            }

        }
    }

    @SensorsDataInstrumented
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    @SensorsDataInstrumented
    override fun onResume() {
        super.onResume()
        SensorsDataAutoTrackHelper.trackFragmentResume(this)
    }

    @SensorsDataInstrumented
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }

}
