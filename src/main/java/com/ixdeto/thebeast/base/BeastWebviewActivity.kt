/*
 * Hosts a JS-bridge web page that serves as an order confirmation screen, the benefit page reached
 * by deep link, or the base class's default page. A non-empty "confirm" extra marks the
 * confirmation mode: it is put in a static field of the web view class, the header is retitled,
 * and resume and pause report page timing. For the benefit link, initData builds the URL from
 * saved preferences for logged-in users, or stores the link and asks for login. Results for
 * request code 5 open order detail or a purchase-success destination, then close the page.
 */
package com.ixdeto.thebeast.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout

import com.airbnb.deeplinkdispatch.DeepLink
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.jsbridge.BeastBridgeWebView
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.order.orderdetail.activity.OrderDetailSlidingActivity
import com.ixdeto.thebeast.view.order.pay.BuySucceedSlidingActivity

@DeepLink("beastapp://benefit")
class BeastWebviewActivity : BaseJSActivity() {
    private var pageData: String? = null
    private var pageStartTime: Long = 0
    override fun setWebViewParams(webView: BeastBridgeWebView) {
        // Read here rather than in onCreate-time fields, so onResume and onPause rely on this
        // override running before them to see the confirmation mode.
        pageData = intent?.getStringExtra("confirm")
        if (!pageData.isNullOrEmpty()) {
            // The value goes into a static field, so it is shared by every bridge web view, not
            // only this page's.
            BeastBridgeWebView.mOpenData = pageData
            findViewById<BeastHeaderView>(R.id.beast_header_view)
                    .setMiddleText(UIUtils.getString(R.string.sure_order))
        }
    }

    override fun initHeaderView() {}
    override fun setLayout(webView: FrameLayout) {}
    override fun refreshCartSize() {
        findViewById<BeastHeaderView>(R.id.beast_header_view).setCartSize()
    }

    override fun onResume() {
        super.onResume()
        if (!pageData.isNullOrEmpty()) {
            BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_order))
            BeastTrackUtils.onTimerResume(mContext)
        }
        // Set on every resume, even outside confirmation mode, so the duration reported in onPause
        // covers only the latest visible stretch.
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        if (!pageData.isNullOrEmpty()) {
            BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_order))
            Sensor.t("ViewScreenTime", mapOf("view_time" to (TimeUtils.getVisitTimeDuration(pageStartTime))))
            BeastTrackUtils.onTimerPause(mContext)
        }
    }

    override fun initData() {
        intent?.let {
            // Both the flag and the exact URI must match; any other deep link falls through to the
            // base initialisation.
            if (it.getBooleanExtra("is_deep_link_flag", false)
                    && it.getStringExtra("deep_link_uri") == "beastapp://benefit") {
                // 优惠叠加页面
                if (PreferenceUtils.isLogined(mContext)) {
                    // The benefit entry is preferred, and the club entry is used only when it is
                    // empty; the URL is a plain concatenation with the static address, so no
                    // separator is added.
                    mUrl = if (PreferenceUtils.get_entry_benefit(mContext).isEmpty()) {
                        PreferenceUtils.getStaticAddress(mContext) + PreferenceUtils.get_entry_club(mContext)
                    } else {
                        PreferenceUtils.getStaticAddress(mContext) + PreferenceUtils.get_entry_benefit(mContext)
                    }
                    findViewById<BeastBridgeWebView>(R.id.webView).initBridge(mUrl, mContext, findViewById<BeastHeaderView>(R.id.beast_header_view))
                } else {
                    // 保存deeplink参数，登录成功后，使用这个参数跳转到benefit页面
                    FileUtils.deeplink_after_login = "beastapp://benefit"
                    // The activity closes first and then the login dialog is shown; the saved link
                    // lets the login flow come back to the benefit page.
                    finish()
                    UIUtils.alertDialogLogin(this, false)
                }
            } else {
                super.initData()
            }
        }
    }


    override fun finish() {
        // A back press sets the flag, so that exit does not report RESULT_OK, while every other
        // finish path does.
        if (!isHeaderClick) {
            setResult(Activity.RESULT_OK, Intent())
        }
        super.finish()
    }

    override fun onBackPressed() {
        // Set before calling super so that, if the back press ends in finish, the override above
        // already sees it.
        isHeaderClick = true
        super.onBackPressed()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 5 && Activity.RESULT_OK == resultCode && data != null) {
            val openOrderDetailPage = data.getBooleanExtra("KEY_OF_OPEN_ORDER_DEATIL", false)
            val orderCode = data.getStringExtra(Constant.ORDER_CODE)
            if (openOrderDetailPage) {
                startActivity(Intent(mContext, OrderDetailSlidingActivity::class.java).putExtra(Constant.ORDER_CODE, orderCode))
                finish()
            } else {
                val payResult = GsonUtils.mGson.fromJson(data.getStringExtra("ResultIntentStringExtraJSCallbackParam"), Boolean::class.java)
                println("onActivityResult payresult=beastwebview---" + payResult)
                // A false result leaves the page open and the stored pay-success link untouched.
                if (payResult) {
                    if (!FileUtils.deepLinkAfterPaySuccess.isNullOrEmpty()) {
                        BeastDeepLinkHelper.directToActivity(mContext, FileUtils.deepLinkAfterPaySuccess)
                    } else {
                        val extras = Bundle()
                        extras.putString(Constant.ORDER_CODE, orderCode)
                        startActivity(Intent(mContext, BuySucceedSlidingActivity::class.java)
                                .putExtras(extras))
                    }
                    // Cleared after use so a later successful payment does not reuse the same
                    // redirect.
                    FileUtils.deepLinkAfterPaySuccess = ""
                    finish()
                }
            }
        }
    }

}
