/*
 * Hosts a web view that is filled either from a deep link or from plain intent extras, and ties
 * the header buttons, error panels and lifecycle to it. initData chooses a title and start URL and
 * hands the URL to the web view's bridge. Later loads go through loadUrl, and both paths record
 * mLastUrl so the retry button can reload it. onResume and onPause bracket page tracking according
 * to the prefix of mHomeLink, and tell the web view about returns and hides. A result for request
 * code 5 opens an order detail or purchase-success screen and closes this one.
 */
package com.ixdeto.thebeast

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.airbnb.deeplinkdispatch.DeepLink
import com.gyf.barlibrary.BarHide
import com.gyf.barlibrary.ImmersionBar
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper
import com.ixdeto.thebeast.utils.BeastLinkUtil
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.ProgressDialogUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.utils.UriUtil
import com.ixdeto.thebeast.view.order.orderdetail.activity.OrderDetailSlidingActivity
import com.ixdeto.thebeast.view.order.pay.BuySucceedSlidingActivity
import kotlinx.android.synthetic.main.fragment_home.*

@DeepLink("beastapp://shop/{shopId}", "beastapp://shop-story/{shopId}", "beastapp://entry?")
class HomeSlidingActivity : BaseSlidingActivity() {

    private var mLastUrl = "" //用于记录最新的url
    // Taken from the "shopId" bundle entry for shop links, or from the ENTRY_SHOP extra otherwise;
    // it goes into shop URLs and shop page-tracking names.
    private var mShopId: String? = ""

    // The link that opened this screen. An empty value skips page tracking and the view-time event
    // in onResume and onPause.
    private var mHomeLink: String? = ""
    // Set at the end of every onResume so that onPause can report how long the page was visible.
    private var pageStartTime: Long = 0
    // Keeps onResume from calling callReturn on the first resume, so the page is only told about
    // returns after a pause.
    private var isFirstResume = true

    override fun initView() {
        mContext = this@HomeSlidingActivity
        beast_web_view.setOnPageFinishListener { view, url ->
            UIUtils.getMainHandler().postDelayed({ ProgressDialogUtils.dismiss() }, 2000)
        }
        // On a web error the web view is hidden. A network error code shows the retry panel, and
        // any other code shows the general error panel.
        beast_web_view.setOnJsErrorListener { errorCode, msg ->
            if (ProgressDialogUtils.showFlag) {
                ProgressDialogUtils.dismiss()
            }
            if (beast_web_view != null) {
                beast_web_view.visibility = View.INVISIBLE
            }
            if (errorCode == Constant.NETWORK_ERROR_NETWORK) {
                rly_retry.visibility = View.VISIBLE
            } else {
                rly_error.visibility = View.VISIBLE
            }
        }
        // Hides both panels and reloads mLastUrl; if no URL has been recorded yet, nothing is
        // reloaded.
        error_btn_retry.setOnClickListener {
            rly_retry.visibility = View.GONE
            rly_error.visibility = View.GONE
            if (!TextUtils.isEmpty(mLastUrl)) {
                beast_web_view.loadUrl(mLastUrl)
            }
        }
    }

    override fun initHeaderView() {
        // The header layout is offset by the status bar height, because onResume makes the status
        // bar transparent.
        header_view.setMaterialDesignLayout(ImmersionBar.getStatusBarHeight((header_view.mContext as Activity)))
        header_view.setLeftDrawable(R.mipmap.ic_back)
        // Walks back through the web history first and only closes the activity when there is
        // nothing left, the same as onBackPressed.
        header_view.img_left_image.setOnClickListener {
            if (beast_web_view.canGoBack()) {
                beast_web_view.goBack()
            } else {
                finish()
            }
        }

        // The left title text is passed to the page only when leftBtnFunction is set; the right
        // title always passes its text.
        header_view.tv_left_title.setOnClickListener {
            if (leftBtnFunction != null) {
                beast_web_view.callTEXT(
                    header_view.tv_left_title.text.toString()
                )
            }
        }
        header_view.tv_right_title.setOnClickListener {
            beast_web_view.callTEXT(
                header_view.tv_right_title.text.toString()
            )
        }

    }

    override fun initData() {
        var title: String? = ""
        var url: String? = ""
        val bundle = intent.extras
        // A deep-link launch carries the whole link in "deep_link_uri". A missing or empty link
        // returns before any title or URL is set, so the bridge is never started.
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            val query = intent.getStringExtra("deep_link_uri")
            if (query.isNullOrEmpty()) {
                return
            }
            mHomeLink = query
            // The prefix picks the route. Entry links take their title from the parsed link and
            // their URL from getEntryLink. Shop and shop-story links join the static address, a
            // stored path and the shop id, so a shopId of 42 ends in "?shopId=42".
            if (query.startsWith("beastapp://entry?")) {
                val deepLinkBean = UriUtil.getDeepLinkBean(query)
                title = deepLinkBean.title
                url = BeastLinkUtil.getEntryLink(query, true)
            } else if (query.startsWith(shopHead)) {
                title = UriUtil.getTitle(mHomeLink)
                // Without an extras bundle, url keeps its initial empty value, and that value
                // still reaches initBridge below.
                if (bundle != null) {
                    mShopId = bundle.getString("shopId")

                    url = PreferenceUtils.getStaticAddress(mContext) +
                            PreferenceUtils.get_ENTRY_SHOP(mContext) +
                            "?shopId=" + mShopId
                }
            } else if (query.startsWith("beastapp://shop-story/")) {
                title = UriUtil.getTitle(mHomeLink)
                if (bundle != null) {
                    mShopId = bundle.getString("shopId")
                    url = PreferenceUtils.getStaticAddress(mContext) +
                            PreferenceUtils.get_ENTRY_SHOP_STORY(mContext) +
                            "?shopId=" + mShopId
                }
                // Only shop-story pages report a page view here, with the page type, the title and
                // the shop id.
                Sensor.upPData(
                    mapOf(
                        "current_page_type" to "封面故事页",
                        "current_page_name" to title!!,
                        "current_page_id" to mShopId.toString()
                    )
                )
            }
        } else {
            // A normal launch reads the URL, title, home link and shop id straight from extras;
            // any missing extra is null.
            url = intent.getStringExtra(Constant.WEBVIEW_URL)
            title = intent.getStringExtra(Constant.WEBVIEW_TITLE)
            mHomeLink = intent.getStringExtra(Constant.WEBVIEW_HOME_LINK)
            mShopId = intent.getStringExtra(Constant.ENTRY_SHOP)
        }
        setTitle(title)
        // Only a non-null URL sets the back icon, becomes mLastUrl and starts the bridge together
        // with header_view.
        url?.let {
            leftBackShowOrHide(it)
            mLastUrl = it
            beast_web_view.initBridge(it, mContext, header_view)
        }

    }

    override fun initLayout(): Int {
        return R.layout.fragment_home
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, and also clears any error panel left over from before the pause.
        ImmersionBar.with(this).transparentStatusBar().hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init()
        rly_retry.visibility = View.GONE
        rly_error.visibility = View.GONE

        // Entry links are tracked by the name parsed from the link, and shop links by the shop
        // page string plus "/" and mShopId. A shop-story link or an entry link whose query does
        // not start with "name=" matches neither prefix and is not tracked.
        if (!mHomeLink.isNullOrEmpty()) {
            if (mHomeLink!!.startsWith(entryHead)) {
                BeastTrackUtils.onPageStart(UriUtil.getDeepLinkBean(mHomeLink).name)
            } else if (mHomeLink!!.startsWith(shopHead)) {
                BeastTrackUtils.onPageStart("${UIUtils.getString(R.string.page_shop)}/$mShopId")
            }
        }

        BeastTrackUtils.onTimerResume(mContext)
        if (header_view != null) {
            header_view.setCartSize()
        }
        // The first resume only clears the flag; later resumes notify the page through callReturn.
        if (isFirstResume) {
            isFirstResume = false
        } else {
            if (beast_web_view != null) {
                beast_web_view.callReturn()
            }
        }
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()

        // Uses the same prefixes as onResume so each page start has a matching end. The view-time
        // event is sent for any non-empty mHomeLink, including shop-story links.
        if (!mHomeLink.isNullOrEmpty()) {
            if (mHomeLink!!.startsWith(entryHead)) {
                BeastTrackUtils.onPageEnd(UriUtil.getDeepLinkBean(mHomeLink).name)
            } else if (mHomeLink!!.startsWith(shopHead)) {
                BeastTrackUtils.onPageEnd("${UIUtils.getString(R.string.page_shop)}/$mShopId")
            }
            Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
        }
        BeastTrackUtils.onTimerPause(mContext)

        // Tells the page it is being hidden, the counterpart of callReturn in onResume.
        if (beast_web_view != null) {
            beast_web_view.callHide()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        beast_web_view.destroy()
    }

    override fun refreshCartSize() {
        header_view.setCartSize()
    }

    /**
     * 在当前webview中加载url
     */
    fun loadUrl(url: String?) {
        // Null or empty URLs are ignored. Other URLs are loaded with the web view's own headers
        // and become mLastUrl for retry.
        if (!url.isNullOrEmpty()) {
            mLastUrl = url
            UIUtils.printLog(url)
            beast_web_view.loadUrl(
                url,
                beast_web_view.getHeaders()
            )
            // Only an exact match with static address plus index path counts as the home page;
            // that match resets the title and, after a delay, clears the history.
            if (url == PreferenceUtils.getStaticAddress(mContext) +
                PreferenceUtils.get_ENTRY_INDEX(mContext)
            ) {
                setTitle(getString(R.string.the_beast))
                //加载首页后清空历史,防止栈内出现超过一个首页
                beast_web_view.postDelayed(
                    {
                        // The view may already be gone when the delayed task runs.
                        if (beast_web_view != null) {
                            beast_web_view.clearHistory()
                        }
                    },
                    Constant.CLEAR_HOME_FRAGMENT_DELAYED
                )
            }
            leftBackShowOrHide(url)
        }
    }

    /**
     * 左侧图标显示和隐藏
     */
    private fun leftBackShowOrHide(url: String) {
        // The icon is first made visible again, so it can reappear after a home page hid it.
        header_view.img_left_image.visibility = View.VISIBLE
        header_view.setLeftDrawable(R.mipmap.ic_back)
        val indexHead = PreferenceUtils.get_ENTRY_INDEX(mContext)
        // A substring test, so any URL containing the index path, with or without a query, hides
        // the back icon. An empty index path is skipped because every URL would contain it.
        if (!indexHead.isNullOrEmpty() &&
            url.contains(indexHead)
        ) {
            header_view.img_left_image.visibility = View.GONE
        }
    }

    fun setTitle(title: String?) {
        // A null or empty title leaves the current header text in place.
        if (!title.isNullOrEmpty()) {
            if (title == getString(R.string.the_beast)) {
                header_view.setMiddleText(getString(R.string.the_beast))
            } else {
                header_view.setMiddleText(title)
            }
        }
    }

    override fun onBackPressed() {

        //web相关返回
        if (beast_web_view.canGoBack()) {
            beast_web_view.goBack()
            return
        }
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The web view receives every result before the request-code-5 handling below.
        beast_web_view.onWebViewActivityResult(requestCode, resultCode, data)
        // Only an OK result for request code 5 that carries data is acted on here.
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                //直接命中订单详情页
                val orderDetail = data.getBooleanExtra("KEY_OF_OPEN_ORDER_DEATIL", false)
                val currentOrderCode = data.getStringExtra(Constant.ORDER_CODE)

                // The order-detail flag opens the order detail for the returned order code and
                // closes this screen.
                if (orderDetail) {
                    startActivity(
                        Intent(mContext, OrderDetailSlidingActivity::class.java)
                            .putExtra(Constant.ORDER_CODE, currentOrderCode)
                    )
                    finish()

                } else {
                    //payresult的值有两个：false和true
                    val payResultJson = data.getStringExtra("ResultIntentStringExtraJSCallbackParam")
                    // The result extra is a JSON boolean, so "true" or "false" is parsed into
                    // payResult.
                    val payResult = GsonUtils.mGson.fromJson<Boolean>(payResultJson, Boolean::class.java)
                    println("onActivityResult payresult=deeplinkwebview---$payResult")

                    // On success, a stored after-pay deep link takes priority over the
                    // purchase-success screen. The stored link is then cleared so it is used only
                    // once. On failure nothing happens and this screen stays open.
                    if (payResult) {
                        val deepLinkAfterPaySuccess = FileUtils.deepLinkAfterPaySuccess

                        if (!deepLinkAfterPaySuccess.isNullOrEmpty()) {
                            BeastDeepLinkHelper.directToActivity(mContext, deepLinkAfterPaySuccess)
                        } else {
                            val bundle = Bundle()
                            bundle.putString(Constant.ORDER_CODE, currentOrderCode)
                            startActivity(
                                Intent(mContext, BuySucceedSlidingActivity::class.java).putExtras(
                                    bundle
                                )
                            )
                        }
                        FileUtils.deepLinkAfterPaySuccess = ""
                        finish()
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Prefixes matched against mHomeLink; entryHead also requires the query to begin with
         * "name=".
         */
        const val shopHead = "beastapp://shop/"
        const val entryHead = "beastapp://entry?name="
    }
}
