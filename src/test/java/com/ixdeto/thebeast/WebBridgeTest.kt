package com.ixdeto.thebeast

import android.Manifest
import android.media.AudioRecord
import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.widget.ListView
import android.widget.TextView
import beastserver.BeastServer
import com.ixdeto.thebeast.base.BeastWebviewActivity
import com.ixdeto.thebeast.base.JSSecondActivity
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.coustomview.dialog.ActionSheetDialog
import com.ixdeto.thebeast.jsbridge.BeastBridgeWebView
import com.ixdeto.thebeast.jsbridge.BeastJsCallback
import com.ixdeto.thebeast.jsbridge.BeastJsInterface
import com.ixdeto.thebeast.jsbridge.BridgeWebView
import com.ixdeto.thebeast.jsbridge.WebViewBroadcastManager
import com.ixdeto.thebeast.model.bean.OrderPacks
import com.ixdeto.thebeast.presenter.voicecard.VoiceCardPresenter
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.UriUtil
import com.ixdeto.thebeast.view.voicecard.activity.VoiceCardActivity
import com.ixdeto.thebeast.view.voicecard.fragment.HandleRecordFragment
import com.ixdeto.thebeast.view.voicecard.fragment.RecordingFragment
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** The voice card, the web containers and the JavaScript bridge. */
@RunWith(RobolectricTestRunner::class)
class WebBridgeTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val base get() = "http://127.0.0.1:${StandInBackend.port}"

    /** Logged out, nothing consented: PreferenceUtils keeps one preferences object for the JVM. */
    @Before
    fun freshSettings() {
        PreferenceUtils::class.java.getDeclaredField("sSharedPreferences").apply { isAccessible = true }
                .get(null)?.let { (it as SharedPreferences).edit().clear().commit() }
    }

    /** A web screen as the page sees it: the activity, its bridge WebView and the androidBridge object. */
    private class Page<A : Activity>(val activity: A, val web: BeastBridgeWebView) {
        val bridge get() = shadowOf(web).getJavascriptInterface("androidBridge") as BeastJsInterface
        /** The last message the page got (after the page has loaded). */
        fun heard(): String { StandInBackend.idle(); return shadowOf(web).lastEvaluatedJavascript ?: "" }
    }

    private fun <A : Activity> loaded(activity: A, webId: Int = R.id.webView): Page<A> {
        val web = activity.findViewById<BeastBridgeWebView>(webId)
        // Robolectric's WebView reports no progress, so the client's onPageFinished stops early: the page "has loaded"
        BridgeWebView::class.java.getDeclaredMethod("onPageLoadFinished").apply { isAccessible = true }.invoke(web)
        web.dispatchWindowVisibilityChanged(View.VISIBLE)   // the window is shown (Robolectric's stays GONE)
        return Page(activity, web)
    }

    private fun webPage(url: String) = loaded(Robolectric.buildActivity(BeastWebviewActivity::class.java,
            Intent(app, BeastWebviewActivity::class.java).putExtra(Constant.WEBVIEW_URL, url)).setup().get())

    /** A beastapp:// link through the manifest's handler (DeepLinkActivity): the intent of the screen it opens. */
    private fun link(uri: String): Intent = StandInBackend.dispatch(uri)!!

    /** Lets the main looper's clock run on (the app's delayed answers). */
    private fun later(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun call(page: Page<*>, method: String, data: String, id: String = "cb1") =
            BeastJsInterface::class.java.getMethod(method, String::class.java).invoke(page.bridge, """{"callbackId":"$id","data":$data}""")

    /** JS record opens the voice card (request 6); it records, converts to MP3, plays, uploads; the page hears url and hash. */
    @Test
    @Config(shadows = [Microphone::class])
    fun voiceCardRecordsPlaysAndUploads() {
        StandInBackend.pointAppAt()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val page = webPage("$base/h5/order")
        call(page, "record", """{"url":"","hash":""}""", "cb6")
        val request = shadowOf(page.activity).nextStartedActivityForResult
        assertEquals(BeastBridgeWebView.REQUESTCODE_RECORD, request.requestCode)
        val card = Robolectric.buildActivity(VoiceCardActivity::class.java, request.intent).setup().get()
        // first use: the tutorial from the stand-in
        val tutorial = StandInBackend.await { card.supportFragmentManager.findFragmentByTag("TAG_VOICE_CARD") }
        assertNotNull(tutorial)
        fun record() {
            Microphone.samples = 0
            card.findViewById<View>(R.id.imageButtonStartRecording).performClick()
            StandInBackend.idle()
            assertTrue(card.currentFragment is RecordingFragment)
            StandInBackend.await { (Microphone.samples >= 88_200).takeIf { it } }
            card.findViewById<View>(R.id.imageButtonStopRecording).performClick()
            assertNotNull(StandInBackend.await { card.currentFragment as? HandleRecordFragment })
        }
        record()
        // play: the player gets the MP3 the stand-in's LAME encoder wrote
        val mp3 = java.io.File(card.cacheDir, "AudioCache/temp.mp3")
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.path), ShadowMediaPlayer.MediaInfo(1000, 0))
        card.findViewById<View>(R.id.buttonPlayProcess).performClick()
        assertNotNull(StandInBackend.await { card.presenter.isPlaying.takeIf { it } })
        // upload while logged out: refused (401), the card shows the failure and can be sent again
        card.findViewById<View>(R.id.imageButtonUpload).performClick()
        assertNotNull(StandInBackend.await { later(2); (card.presenter.state == VoiceCardPresenter.STATE_UPLOAD_FAILED).takeIf { it } })
        card.findViewById<View>(R.id.imageButtonGoBack).performClick()   // re-record
        record()
        StandInBackend.logIn()
        card.findViewById<View>(R.id.imageButtonUpload).performClick()
        assertNotNull(StandInBackend.await { later(2); card.isFinishing.takeIf { it } })
        shadowOf(page.activity).callOnActivityResult(request.requestCode, shadowOf(card).resultCode, shadowOf(card).resultIntent)
        val answer = page.heard()
        assertTrue(answer, answer.contains("\"responseId\":\"cb6\""))
        val url = Regex("""\\?"url\\?":\\?"([^"\\]+)""").find(answer)!!.groupValues[1]
        val sent = URL(url).readBytes()
        assertEquals(mp3.length(), sent.size.toLong())
        assertTrue(sent[0] == 'I'.code.toByte() || sent[0] == 0xff.toByte())
    }

    /** JS open of a web URL opens JSSecondActivity; the page sets title and button; a failed page shows the retry overlay. */
    @Test
    fun secondPageTitleButtonsAndRetry() {
        StandInBackend.pointAppAt()
        StandInBackend.launchFromLauncher()
        val page = webPage("$base/h5/index")
        call(page, "open", """{"url":"$base/h5/club"}""")
        val next = shadowOf(page.activity).nextStartedActivity
        assertEquals(JSSecondActivity::class.java.name, next.component!!.className)
        val second = loaded(Robolectric.buildActivity(JSSecondActivity::class.java, next).setup().get())
        assertEquals("$base/h5/club", shadowOf(second.web).lastLoadedUrl)
        call(second, "setTitle", """{"type":"text","value":"俱乐部"}""")
        call(second, "setButton", """{"text":"规则"}""", "cb2")
        assertTrue(second.heard().contains("\"responseId\":\"cb2\""))
        assertEquals("俱乐部", second.activity.findViewById<TextView>(R.id.tv_middle_title).text.toString())
        assertEquals("规则", second.activity.findViewById<TextView>(R.id.tv_right_title).text.toString())
        second.activity.findViewById<View>(R.id.tv_right_title).performClick()
        assertTrue(second.heard().contains("button.TEXT.规则"))
        call(second, "showError", """{"type":"$base/h5/club","status":500}""")
        assertEquals(View.VISIBLE, second.activity.findViewById<View>(R.id.rly_error).visibility)
        second.activity.findViewById<View>(R.id.error_btn_retry).performClick()
        assertEquals(View.GONE, second.activity.findViewById<View>(R.id.rly_error).visibility)
        // an entry link from a BeastWebviewActivity opens another one on the configured entry page
        call(page, "open", """{"url":"beastapp://entry?name=faq"}""")
        val entry = shadowOf(page.activity).nextStartedActivity
        assertEquals(BeastWebviewActivity::class.java.name, entry.component!!.className)
        assertTrue(entry.getStringExtra(Constant.WEBVIEW_URL)!!, entry.getStringExtra(Constant.WEBVIEW_URL)!!.contains("/h5/faq"))
    }

    /** beastapp://benefit opens the benefit page for a member; logged out it closes and keeps the link for after login. */
    @Test
    fun benefitLinkNeedsLogin() {
        StandInBackend.pointAppAt()
        StandInBackend.launchFromLauncher()
        val out = Robolectric.buildActivity(BeastWebviewActivity::class.java, link("beastapp://benefit")).setup().get()
        assertTrue(out.isFinishing)
        assertEquals("beastapp://benefit", FileUtils.deeplink_after_login)
        StandInBackend.logIn()
        val benefit = Robolectric.buildActivity(BeastWebviewActivity::class.java, link("beastapp://benefit")).setup().get()
        assertEquals("$base/h5/benefit", shadowOf(benefit.findViewById<BeastBridgeWebView>(R.id.webView)).lastLoadedUrl)
    }

    /** Entry, shop and shop-story links open HomeSlidingActivity on the configured page, with the app's headers. */
    @Test
    fun entryAndShopLinksOpenConfiguredPages() {
        StandInBackend.pointAppAt()
        StandInBackend.launchFromLauncher()
        var home: HomeSlidingActivity? = null
        for ((uri, url) in mapOf("beastapp://entry?name=faq" to "$base/h5/faq", "beastapp://shop/4" to "$base/h5/shop?shopId=4",
                "beastapp://shop-story/4" to "$base/h5/shop-story?shopId=4")) {
            home = Robolectric.buildActivity(HomeSlidingActivity::class.java, link(uri)).setup().get()
            val web = shadowOf(home.findViewById<BeastBridgeWebView>(R.id.beast_web_view))
            assertTrue("$uri -> ${web.lastLoadedUrl}", web.lastLoadedUrl.startsWith(url))
            assertTrue(web.lastAdditionalHttpHeaders["User-Agent"]!!.contains(" BEAST/"))
        }
        // the page fails to load (offline): the retry panel; retry loads it again
        val web = home!!.findViewById<BeastBridgeWebView>(R.id.beast_web_view)
        val url = shadowOf(web).lastLoadedUrl
        shadowOf(web).webViewClient.onReceivedError(web, -2, "net::ERR_INTERNET_DISCONNECTED", url)
        shadowOf(web).webViewClient.onPageFinished(web, url)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.rly_retry).visibility)
        web.loadUrl("about:blank")   // the failed load left the error page
        home.findViewById<View>(R.id.error_btn_retry).performClick()
        assertEquals(View.GONE, home.findViewById<View>(R.id.rly_retry).visibility)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
    }

    /** JS webviewDialog shows the page in a dialog; closeWebviewDialog closes it and answers; a second close does nothing. */
    @Test
    fun webviewDialogOpensAndCloses() {
        StandInBackend.pointAppAt()
        val page = webPage("$base/h5/cart")
        call(page, "webviewDialog", """{"url":"$base/h5/bridge","mask":true,"closeOnMask":true,"data":{"coupon":7}}""", "d1")
        assertTrue(page.heard().contains("\"responseId\":\"d1\""))
        val dialog = FileUtils.mWebviewDialogFragment!!
        assertTrue(dialog.dialog.isShowing)
        assertEquals("$base/h5/bridge", shadowOf(dialog.view!!.findViewById<BeastBridgeWebView>(R.id.webview_dialog)).lastLoadedUrl)
        call(page, "closeWebviewDialog", "{}", "d2")
        assertTrue(page.heard().contains("\"responseId\":\"d2\""))
        assertTrue(dialog.dialog?.isShowing != true)
        call(page, "closeWebviewDialog", "{}", "d3")
        assertTrue(!page.heard().contains("\"responseId\":\"d3\""))
    }

    /** The page loads with the token and TBS headers; JS http goes through the app's client; a login reaches the page. */
    @Test
    fun bridgeHeadersHttpAndBroadcasts() {
        StandInBackend.pointAppAt()
        var page = webPage("$base/h5/order")
        // logged out: the stand-in answers 401 and the page's screen asks for a login
        call(page, "http", """{"url":"/app/member","method":"GET"}""", "h1")
        assertTrue(StandInBackend.await { page.heard().takeIf { it.contains("\"responseId\":\"h1\"") } }!!.contains("401"))
        val phone = StandInBackend.logIn()
        page = webPage("$base/h5/order")
        val headers = shadowOf(page.web).lastAdditionalHttpHeaders
        assertEquals(PreferenceUtils.getTokenId(app), headers["Authorization"])
        assertEquals("127.0.0.1", headers["Host"])
        assertTrue(headers.keys.any { it.startsWith("TBS-") })
        call(page, "http", """{"url":"/app/member","method":"GET"}""", "h2")
        assertTrue(StandInBackend.await { page.heard().takeIf { it.contains("\"responseId\":\"h2\"") } }!!.contains(phone))
        WebViewBroadcastManager.notifyWebViewUserLogin(app)
        assertTrue(page.heard().contains("\"handlerName\":\"login\""))
        // the offline cache: a whitelisted page is fetched once into the cache, then answered from it
        val faq = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("$base/h5/faq")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = mapOf<String, String>()
        }
        val client = shadowOf(page.web).webViewClient
        val online = client.shouldInterceptRequest(page.web, faq)!!.data.readBytes()
        StandInBackend.await { MainApplication.memoryCache.get(UriUtil.changeUrlToKey("$base/h5/faq")) }
        val cached = client.shouldInterceptRequest(page.web, faq)!!
        assertEquals(null, cached.mimeType)
        assertEquals(String(online), String(cached.data.readBytes()))
    }

    /** Header and dialogs: buttons, toast (answers once gone), confirm (answers the button), action sheet. */
    @Test
    fun headerToastAndConfirm() {
        StandInBackend.pointAppAt()
        val page = webPage("$base/h5/product")
        call(page, "setTitle", """{"value":"无类型"}""")   // no type: ignored
        call(page, "setRightButtons", """{"buttons":[{"type":"TEXT","text":"收藏"}]}""")
        StandInBackend.idle()
        assertEquals("收藏", page.activity.findViewById<TextView>(R.id.tv_right_title).text.toString())
        assertTrue(page.activity.findViewById<TextView>(R.id.tv_middle_title).text.toString() != "无类型")
        call(page, "toast", """{"text":"已加入"}""", "t1")
        StandInBackend.idle()
        assertEquals("已加入", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        later(5)
        assertTrue(page.heard().contains("\"responseId\":\"t1\""))
        call(page, "confirm", """{"title":"删除?","content":"","primaryButtonText":"删除","secondaryButtonText":"取消"}""", "c1")
        StandInBackend.idle()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tv_alert_cancel).performClick()
        val answer = page.heard()
        assertTrue(answer, answer.contains("\"responseId\":\"c1\"") && answer.contains("false"))
    }

    /** Action sheet: its close button answers the page once, with null. */
    @Test
    fun actionSheetCloseAnswersOnce() {
        StandInBackend.pointAppAt()
        val page = webPage("$base/h5/order")
        val answers = ArrayList<String?>()
        val js = BeastJsInterface(page.activity, BeastHeaderView(page.activity), page.web, BeastJsCallback { json, _ -> answers += json }, "")
        js.actionSheet("""{"callbackId":"s1","data":{"title":"操作","options":[{"text":"复制"}],"closeButtonText":"取消"}}""")
        StandInBackend.idle()
        (ShadowDialog.getLatestDialog() as ActionSheetDialog).button.performClick()
        StandInBackend.idle()
        assertEquals(listOf<String?>(null), answers)
    }

    /** Product list sheet: each gift label has a row of its own, showing that gift alone. */
    @Test
    fun productListShowsEachGiftOnce() {
        StandInBackend.pointAppAt()
        val page = webPage("$base/h5/order")
        call(page, "showProductList", """{"title":"赠品","labels":[{"type":"赠品","name":"贺卡"},{"type":"赠品","name":"花瓶"}]}""")
        StandInBackend.idle()
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.listview_product_not_enough)
        val gifts = (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<ListView>(R.id.listview_present).adapter }
        assertEquals(listOf(listOf("贺卡"), listOf("花瓶")), gifts.map { a -> (0 until a.count).map { (a.getItem(it) as OrderPacks.Labels).name } })
    }

    /** Login and member: ensureLogged opens the login screen when logged out, answers alreadyLogged after; getMember hands the member. */
    @Test
    fun ensureLoggedAndMember() {
        StandInBackend.pointAppAt()
        val page = webPage("$base/h5/cart")
        call(page, "getMember", "{}", "m0")
        assertTrue(page.heard().let { it.contains("\"responseId\":\"m0\"") && it.contains("\"responseData\":\"null\"") })
        call(page, "ensureLogged", "{}", "l1")
        assertEquals(com.ixdeto.thebeast.view.login.LoginWithRegisterActivity::class.java.name,
                shadowOf(page.activity).nextStartedActivity.component!!.className)
        val phone = StandInBackend.logIn()
        call(page, "ensureLogged", "{}", "l2")
        assertTrue(page.heard().contains("alreadyLogged"))
        call(page, "getMember", "{}", "m1")
        assertTrue(page.heard().contains(phone))
    }

    /** Navigation: closeWindow closes the screen; broadcast reaches other pages' "broadcast" handler; a beastapp link opens its screen. */
    @Test
    fun navigationCloseBroadcastAndLinks() {
        StandInBackend.pointAppAt()
        val other = webPage("$base/h5/cart")
        val page = webPage("$base/h5/order")
        // the other page is in the background (its WebView not visible): it hears the broadcast
        other.web.dispatchWindowVisibilityChanged(View.GONE)
        call(page, "broadcast", """{"name":"coupon-used"}""")
        assertTrue(other.heard(), other.heard().contains("coupon-used"))
        call(page, "open", """{"url":"beastapp://product/101"}""")
        StandInBackend.idle()
        val opened = shadowOf(page.activity).nextStartedActivity
        assertEquals("beastapp://product/101", opened.data.toString())
        call(page, "closeWindow", "{}")
        StandInBackend.idle()
        assertTrue(page.activity.isFinishing)
    }

    /** Pay, identity, logging: the ID card needs a login; pay opens the pay screen (request 5), the payment broadcast answers; log lines reach the stand-in. */
    @Test
    fun payIdCardAndLogHandOff() {
        StandInBackend.pointAppAt()
        val page = webPage("$base/h5/order")
        call(page, "uploadIdCard", """{"addressId":"3"}""")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        StandInBackend.logIn()
        call(page, "uploadIdCard", """{"addressId":"3"}""", "i1")
        assertEquals(BeastBridgeWebView.REQUESTCODE_UPLOAD_IDCARD_INFO, shadowOf(page.activity).nextStartedActivityForResult.requestCode)
        call(page, "pay", """{"orderId":"O77","methods":["ALIPAY"]}""", "p1")
        val pay = shadowOf(page.activity).nextStartedActivityForResult
        assertEquals(BeastBridgeWebView.REQUESTCODE_PAY, pay.requestCode)
        assertEquals("O77", pay.intent.getStringExtra(Constant.ORDER_CODE))
        WebViewBroadcastManager.notifyWebViewPaymentFinish(app, false, "p1")
        assertTrue(page.heard().let { it.contains("\"responseId\":\"p1\"") && it.contains("false") })
        call(page, "logMessage", """{"title":"cart","level":"warn","data":"empty cart"}""")
        val line = StandInBackend.await { BeastServer.frontLogs().lastOrNull { it.get("content").asString == "empty cart" } }!!
        assertEquals("$base/h5/order", line.getAsJsonObject("tags").get("url").asString)
    }

    /** Device: getLocation answers only once the privacy terms were shown. */
    @Test
    fun locationWaitsForPrivacyConsent() {
        StandInBackend.pointAppAt()
        val page = webPage("$base/h5/store")
        call(page, "getLocation", "{}", "g1")
        assertTrue(!page.heard().contains("\"responseId\":\"g1\""))
        PreferenceUtils.setPrivacyRuleIsShowed(app, "1")
        call(page, "getLocation", "{}", "g2")
        assertTrue(page.heard().let { it.contains("\"responseId\":\"g2\"") && it.contains("authorized") })
    }
}

/**
 * The phone's microphone under Robolectric: one second of a 440 Hz stereo tone, then silence. Its minimum buffer holds whole
 * frames, as a device's does (Robolectric's own counts one channel, a size a stereo recorder refuses).
 */
@Implements(AudioRecord::class)
class Microphone {
    companion object {
        var samples = 0

        @JvmStatic
        @Implementation
        fun native_get_min_buff_size(rate: Int, channels: Int, format: Int) = channels * 2 * (rate / 4)
    }

    @Implementation
    fun native_read_in_short_array(buf: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
        val n = minOf(size, 88_200 - samples)
        for (i in 0 until n) buf[offset + i] = (8000 * Math.sin((samples + i) / 2 * 2 * Math.PI * 440 / 44100)).toInt().toShort()
        samples += n
        return n
    }
}
