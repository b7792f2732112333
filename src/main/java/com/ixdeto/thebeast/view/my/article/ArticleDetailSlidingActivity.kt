/*
 * Shows an article page in a bridged web view, opened either through the article deep link or
 * through intent extras carrying a title and URL. initData resolves the article id and URL, starts
 * the bridge, and wires the retry and error overlays that initView hid. onResume and onPause work
 * as a pair: page tracking starts and ends with the article id, pageStartTime is recorded and then
 * used for the viewing-time event, and the web view is told when the page returns or hides. Back
 * presses walk the web history before closing the activity.
 */
package com.ixdeto.thebeast.view.my.article

import android.app.Activity
import android.content.Intent
import android.view.View

import com.airbnb.deeplinkdispatch.DeepLink
import com.gyf.barlibrary.ImmersionBar
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.presenter.my.article.ArticleDetailPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.NetWorkUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.UIUtils

import kotlinx.android.synthetic.main.fragment_article_detail.*

import java.text.SimpleDateFormat
import java.util.Calendar

@DeepLink("beastapp://article/{articleid}")
class ArticleDetailSlidingActivity : BaseSlidingActivity(), ArticleDetailPresenter.AuthCallBack {

    /**
     * Used as the page name in tracking; it stays null if the extras lack it, and the string
     * "null" then appears in tracking names.
     */
    private var mArticleId: String? = null
    private var webUrl: String? = null

    override fun initLayout(): Int {
        return R.layout.fragment_article_detail
    }

    override fun initView() {
        this.mContext = this
        rly_retry.visibility = View.GONE
        rly_error.visibility = View.GONE
    }

    override fun initHeaderView() {
        header_view.setMaterialDesignLayout(ImmersionBar.getStatusBarHeight(header_view.mContext as Activity))
        header_view.setLeftDrawable(R.mipmap.ic_back)
        header_view.img_left_image.setOnClickListener {
            finish()
        }
    }

    /**
     * Lets callReturn run only on returns to the page, not on the first resume after the page is
     * created.
     */
    private var isFirstResume = true
    override fun onResume() {
        super.onResume()
        ImmersionBar.with(this).transparentStatusBar().init()  //初始化状态栏参数
        if (isFirstResume) isFirstResume = false //首次不刷新页面
        else beast_web_view.callReturn()
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_article) + "/" + mArticleId)
        BeastTrackUtils.onTimerResume(mContext) //统计时长
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_article) + "/" + mArticleId)
        Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
        BeastTrackUtils.onTimerPause(mContext) //统计时长
        beast_web_view.callHide()
    }

    override fun initData() {
        // The empty catch means a failure in formatting or logging never stops the page from
        // loading.
        try {
            val photographTime = Calendar.getInstance().time
            val stringtime2 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(photographTime)
            NetWorkUtils.logMessage(mContext, "SystemInfo", "info", PreferenceUtils.getAccountMobilephone(mContext) + ":" + stringtime2 + ":" + "2ArticleDetailSlidingActivit", "https://www.store.example")
        } catch (e: Exception) {
        }
        val intent = intent
        // Deep-link path: with articleid "42", the URL becomes static address + article path +
        // "?articleId=42". Otherwise the id comes from the WEBVIEW_TITLE extra and the full URL
        // comes from WEBVIEW_URL.
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            val extras = intent.extras
            mArticleId = extras?.getString("articleid")
            webUrl = PreferenceUtils.getStaticAddress(mContext) + PreferenceUtils.get_Article_Detal(mContext) + "?articleId=" + mArticleId
        } else {
            mArticleId = intent.getStringExtra(Constant.WEBVIEW_TITLE)
            webUrl = intent.getStringExtra(Constant.WEBVIEW_URL)
        }
        try {
            val photographTime = Calendar.getInstance().time
            val stringtime2 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(photographTime)
            NetWorkUtils.logMessage(mContext, "SystemInfo", "info", PreferenceUtils.getAccountMobilephone(mContext) + ":" + stringtime2 + ":" + "3ArticleDetailSlidingActivity～" + webUrl, webUrl.toString())
        } catch (e: Exception) {
        }

        // With no URL the bridge is never started, and retry also loads nothing.
        if (webUrl != null) {
            beast_web_view.initBridge(webUrl!!, mContext, header_view)
        }
        // A network error shows the retry overlay; any other error code shows the generic error
        // overlay.
        beast_web_view.setOnJsErrorListener { error, _ ->
            when (error) {
                Constant.NETWORK_ERROR_NETWORK -> {
                    rly_retry.visibility = View.VISIBLE
                }
                else -> {
                    rly_error.visibility = View.VISIBLE
                }
            }
        }
        // Both overlays are hidden before reloading, so a new error shows only the overlay for
        // that error.
        error_btn_retry.setOnClickListener {
            rly_retry.visibility = View.GONE
            rly_error.visibility = View.GONE
            if (webUrl != null) {
                beast_web_view.loadUrl(webUrl!!)
            }
        }
        Sensor.upPData(mapOf("current_page_type" to "专题页", "current_page_name" to "", "current_page_id" to this.mArticleId.toString()))
    }

    /**
     * Written in onResume and read in onPause to work out how long the page was viewed.
     */
    private var pageStartTime: Long = 0

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is forwarded to the web view, whatever its request code.
        beast_web_view.onWebViewActivityResult(requestCode, resultCode, data)
    }

    override fun refreshCartSize() {

    }

    override fun onDestroy() {
        super.onDestroy()
        beast_web_view.destroy()
    }

    /**
     * Goes back through the web view's history until it has none left, then falls through to the
     * normal close.
     */
    override fun onBackPressed() {
        if (beast_web_view.canGoBack()) {
            beast_web_view.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * A failed auth from the presenter callback opens the login dialog.
     */
    override fun onAuthFailed() {
        UIUtils.alertDialogLogin(mContext, false)
    }
}
