package com.ixdeto.thebeast

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import com.airbnb.deeplinkdispatch.DeepLink
import com.ixdeto.thebeast.base.BaseSlidingActivity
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
import kotlinx.android.synthetic.main.activity_js.*

/**
 * @description: 此类是用于通过 deeplink 打开H5:购物车或确认订单页
 */

@DeepLink("beastapp://order","beastapp://cart")
class DeepLinkWebViewActivity: BaseSlidingActivity() {

    // Address last handed to initBridge, which the retry button reloads; it stays null when no
    // recognised deep link arrived, so retry then does nothing.
    private var mLastUrl:String? = null
    // Lets onResume skip callReturn right after creation, so the page hears about a return only
    // when the activity comes back from another screen.
    private var isFirstResume: Boolean = true
    // Set on every resume; onPause turns it into the viewing duration sent with the ViewScreenTime
    // events.
    private var pageStartTime: Long = 0
    // Its prefix picks the cart or order page in initData and gates order-page tracking in
    // onResume and onPause.
    private var deepLinkUri:String? = null

    override fun initLayout(): Int {
        return R.layout.activity_js
    }

    override fun initView() {
        //重试
        rly_retry.visibility = View.GONE
        //重新加载
        rly_error.visibility = View.GONE
        // Network errors show the retry panel and any other error type shows the generic error
        // panel; the int argument is ignored.
        webView.setOnJsErrorListener(object : BeastBridgeWebView.OnJsErrorListener {
            override fun onJsError(errorType: String?, i: Int) {
                if (errorType == Constant.NETWORK_ERROR_NETWORK) {
                    rly_retry.visibility = View.VISIBLE
                } else {
                    rly_error.visibility = View.VISIBLE
                }
            }
        })

        //点击重试按钮，重新加载网址
        error_btn_retry.setOnClickListener {
            // Both panels are hidden before reloading, so a fresh error can show the right one
            // again.
            rly_error.visibility = View.GONE
            rly_retry.visibility = View.GONE
            val lastUrl = mLastUrl
            if (lastUrl != null) {
                webView.loadUrl(lastUrl)
            }
        }
    }

    override fun initHeaderView() {
        // The label text is forwarded to the page through callTEXT only while leftBtnFunction is
        // set.
        beast_header_view.tv_left_title.setOnClickListener{
            if (leftBtnFunction != null) {
                println("-------------setLeftButton----------")
                webView.callTEXT(beast_header_view.tv_left_title.text.toString())
            }
        }
        // Same rule as the hardware back key: step back through WebView history first, and close
        // the activity once none is left.
        beast_header_view.img_left_image.setOnClickListener{
            //回退
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                finish()
            }
        }
        beast_header_view.tv_right_title.setOnClickListener{
            webView.callTEXT(beast_header_view.tv_right_title.text.toString())
        }
    }

    override fun initData() {

        val intent = intent
        // Without is_deep_link_flag set to true nothing is loaded and the WebView stays empty.
        if(intent==null||!intent.getBooleanExtra("is_deep_link_flag", false)){

        }else{
            deepLinkUri = intent.getStringExtra("deep_link_uri")
            val uri = deepLinkUri
            if (uri != null && uri.startsWith("beastapp://cart")) {
                var url = PreferenceUtils.getStaticAddress(mContext) + PreferenceUtils.get_ENTRY_CART(mContext)
                mLastUrl = url
                webView.initBridge(url,mContext,beast_header_view)
                Sensor.upPData(mapOf(Pair("current_page_type", "购物车页-普通购物车"),Pair("current_page_name","购物车"),Pair("current_page_id", "")))
            }else if(uri != null && uri.startsWith("beastapp://order")){
                var url =PreferenceUtils.getStaticAddress(mContext) + PreferenceUtils.get_ENTRY_ORDER(mContext)
                mLastUrl = url
                // Only the order branch sets a header title here.
                beast_header_view.setMiddleText(UIUtils.getString(R.string.sure_order))
                webView.initBridge(url,mContext,beast_header_view)
            }
        }

    }

    override fun refreshCartSize() {

    }

    override fun onResume() {
        super.onResume()
        if (isFirstResume) {
            isFirstResume = false
        } else {
            //通知前端，从webview重新载入
            if (webView != null) {
                webView.callReturn()
            }
        }
        // Page tracking and the timer run only for the order link, though pageStartTime is reset
        // for both links.
        if(deepLinkUri != null && deepLinkUri!!.startsWith("beastapp://order")) {
            BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_order))
            BeastTrackUtils.onTimerResume(mContext)
        }
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()

        if(deepLinkUri != null && deepLinkUri!!.startsWith("beastapp://order")) {
            BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_order))
            // The same duration is sent twice, under the key "view_time" and under a Chinese key.
            Sensor.t("ViewScreenTime", mapOf(Pair("view_time", TimeUtils.getVisitTimeDuration(pageStartTime))))
            BeastTrackUtils.onTimerPause(mContext)
            Sensor.t("ViewScreenTime", mapOf(Pair("浏览时长", TimeUtils.getVisitTimeDuration(pageStartTime))))
        }
        //通知前端，webview 隐藏
        if (webView != null) {
            // Sent for both links, pairing with callReturn in onResume.
            webView.callHide()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the down event of the back key is consumed; returning true keeps the default back
        // handling from running.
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The bridge receives every result before the payment check below.
        webView.onWebViewActivityResult(requestCode,resultCode,data)
        // Request code 5 with RESULT_OK and data is handled as a payment return.
        if(requestCode ==  5&& resultCode == RESULT_OK && data !=null) {//支付成功
            val openOrderDetailPage = data.getBooleanExtra("KEY_OF_OPEN_ORDER_DEATIL", false)
            val orderCode = data.getStringExtra(Constant.ORDER_CODE)
            if(openOrderDetailPage) {
                startActivity(Intent(mContext, OrderDetailSlidingActivity::class.java).putExtra(Constant.ORDER_CODE,orderCode))
                finish()

            } else {
                // The extra holds the JS callback parameter as JSON and is parsed to a Boolean;
                // only true continues.
                var payresult = GsonUtils.mGson.fromJson(data.getStringExtra("ResultIntentStringExtraJSCallbackParam"),Boolean::class.java)
                println("onActivityResult payresult=deeplinkwebview---" + payresult)
                if (payresult) {//支付成功
                    // A deep link stored before payment takes priority over the default success
                    // screen.
                    val deepLinkAfterPaySuccess = FileUtils.deepLinkAfterPaySuccess//支付成功后跳转的deeplink
                    if (!deepLinkAfterPaySuccess.isNullOrEmpty()) {//支付成功后跳转到的页面
                        BeastDeepLinkHelper.directToActivity(mContext,deepLinkAfterPaySuccess)
                    } else {
                        val bundle = Bundle()
                        bundle.putString(Constant.ORDER_CODE,orderCode)
                        startActivity(Intent(mContext, BuySucceedSlidingActivity::class.java).putExtras(bundle))
                    }
                    // Cleared so the stored link is followed only once.
                    FileUtils.deepLinkAfterPaySuccess = ""
                    // On a false result the activity stays open.
                    finish()
                }
            }
        }
    }

}
