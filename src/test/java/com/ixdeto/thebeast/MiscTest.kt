/*
 * Robolectric tests for deep links, request headers, cookies, remote logging, tracking, QR
 * scanning, JS sharing, picture cropping, uploading and video playback, each driving real
 * activities and checking what StandInBackend received or answered. Most tests call
 * StandInBackend.pointAppAt first and then poll with StandInBackend.await until an asynchronous
 * answer arrives, or drain pending work with StandInBackend.idle. Links go through open, which
 * returns the intent the dispatcher resolved. Headers are read back with sentHeader, which sends
 * one request through the app's own OkHttp client. Camera frames for scanning are built by
 * frameOf.
 */
package com.ixdeto.thebeast

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.hardware.Camera
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.provider.Settings
import android.widget.CheckBox
import android.view.SurfaceView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import beastserver.BeastServer
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RetrofitFactory
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.ixdeto.thebeast.base.BeastWebviewActivity
import com.ixdeto.thebeast.jsbridge.BeastBridgeWebView
import com.ixdeto.thebeast.jsbridge.BeastJsInterface
import com.ixdeto.thebeast.jsbridge.BridgeWebView
import com.ixdeto.thebeast.model.DiscoverBean
import com.ixdeto.thebeast.tracker.print.BeastTrackerPrint
import com.ixdeto.thebeast.utils.NetWorkUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.view.appsetting.DebugModeActivity
import com.ixdeto.thebeast.view.discover.activity.UploadDiscoverContentActivity
import com.ixdeto.thebeast.coustomview.PostVideoView
import com.ixdeto.thebeast.view.login.LoginWithRegisterActivity
import com.ixdeto.thebeast.view.main.activity.ContentVideoActivity
import com.ixdeto.thebeast.view.picture.activity.MediaListCropActivity
import com.luck.picture.lib.entity.LocalMedia
import com.ixdeto.thebeast.view.social.SocialPostActivity
import java.io.File
import java.time.Duration
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixdeto.thebeast.view.login.social.ShareDialogActivity
import com.ixdeto.thebeast.view.product.ProductDetailSlidingActivity
import com.ixdeto.thebeast.view.scan.zxing.CaptureActivity
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowToast

/** Scan, video, upload, share, deep links, tracking, the developer screen. */
@RunWith(RobolectricTestRunner::class)
class MiscTest {

    /**
     * A getter rather than a stored value, so each access asks Robolectric for the application of
     * the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Opens a link as the system does (a VIEW intent resolved through the manifest); the screen it starts. */
    private fun open(link: String): Intent? = StandInBackend.dispatch(link)

    /** Each pattern of the link table opens its screen with the link's values as extras; others open nothing. */
    @Test
    fun deepLinkTableOpensEachScreen() {
        StandInBackend.pointAppAt()
        val table = mapOf(
                "beastapp://logistics/SF/SF123" to "view.order.logistic.activity.OrderLogisticsDetailSlidingActivity",
                "beastapp://campaign?id=7" to "view.product.AssembleBuyActivity",
                "beastapp://entry?name=vip" to "HomeSlidingActivity",
                "beastapp://beastStore" to "MainTabHostFragmentActivity",
                "beastapp://benefit" to "base.BeastWebviewActivity",
                "beastapp://cart" to "DeepLinkWebViewActivity",
                "beastapp://coupon" to "view.my.coupon.activity.MyCouponSlidingActivity",
                "beastapp://dev" to "view.appsetting.DebugModeActivity",
                "beastapp://discover" to "MainTabHostFragmentActivity",
                "beastapp://favourite" to "view.my.favorite.MyFavoriteSlidingActivity",
                "beastapp://index" to "MainTabHostFragmentActivity",
                "beastapp://message" to "view.my.message.MyMessageSlidingActivity",
                "beastapp://my" to "MainTabHostFragmentActivity",
                "beastapp://order-list" to "view.order.orderlist.activity.OrderListSlidingActivity",
                "beastapp://order" to "DeepLinkWebViewActivity",
                "beastapp://profile-settings" to "view.my.accountsetting.AccountSettingSlidingActivity",
                "beastapp://scan" to "MainTabHostFragmentActivity",
                "beastapp://score" to "view.my.score.MyIntegrationSlidingActivity",
                "beastapp://search?category=3" to "view.product.ProductListSlidingActivity",
                "beastapp://settings" to "view.appsetting.AppSettingSlidingActivity",
                "beastapp://article/12" to "view.my.article.ArticleDetailSlidingActivity",
                "beastapp://brand/5" to "view.product.BrandProductListSlidingActivity",
                "beastapp://order/O99" to "view.order.orderdetail.activity.OrderDetailSlidingActivity",
                "beastapp://product/101" to "view.product.ProductDetailSlidingActivity",
                "beastapp://shop-story/4" to "HomeSlidingActivity",
                "beastapp://shop/4" to "HomeSlidingActivity")
        for ((link, screen) in table) {
            val next = open(link)
            // The link is the assertion message, so a failure names the link; an unresolved link
            // gives null through the safe calls and fails here rather than with an exception.
            assertEquals(link, "com.ixdeto.thebeast.$screen", next?.component?.className)
            // The dispatcher puts the full original link into the DeepLink.URI extra, which every
            // row checks against its own key.
            assertEquals(link, next!!.getStringExtra(com.airbnb.deeplinkdispatch.DeepLink.URI))
        }
        // Path and query placeholders become string extras: the second path segment of logistics
        // arrives as "code" and the category query as "category".
        assertEquals("SF123", open("beastapp://logistics/SF/SF123")!!.getStringExtra("code"))
        assertEquals("3", open("beastapp://search?category=3")!!.getStringExtra("category"))
        // A link that matches no pattern resolves to no intent, so open returns null.
        assertNull(open("beastapp://nowhere/1"))
    }

    /** A link's "_a" becomes the TBS-USource header of the app's requests for 24 hours, and not after. */
    @Test
    fun deepLinkSourceTagsRequestsFor24Hours() {
        StandInBackend.pointAppAt()
        open("beastapp://index?_a=spring")
        assertTrue(PreferenceUtils.getUtm(app)!!.startsWith("spring" + Constant.UTM_TAG))
        assertEquals("spring", sentHeader("TBS-USource"))
        // Rewrites the stored value with a time in epoch seconds 86 401 s ago, one second past 24
        // hours (86 400 s), so the next request must drop the header.
        PreferenceUtils.setUtm(app, "spring" + Constant.UTM_TAG + (System.currentTimeMillis() / 1000 - 86_401))
        assertNull(sentHeader("TBS-USource"))
    }

    /** The app's tracker batches page and click events and posts them, Base64, to the stand-in. */
    @Test
    fun trackerPostsBatchedEvents() {
        StandInBackend.pointAppAt()
        // Ten full create-to-destroy cycles of the login screen each produce page events; the
        // tracker posts them only in batches, so the await below polls until at least ten have
        // arrived.
        repeat(10) { Robolectric.buildActivity(LoginWithRegisterActivity::class.java).setup().pause().stop().destroy() }
        val events = StandInBackend.await { BeastServer.trackedEvents().takeIf { it.size >= 10 } }!!
        // Each event is a JSON object whose "p" field carries the page name, here the string
        // resource of the quick login page.
        assertTrue(events.any { it.get("p")?.asString == app.getString(R.string.page_quick_login) })
    }

    /** The TBS-Sensors header of the app's requests names the page the user is on: the tab selected last. */
    @Test
    fun sensorsHeaderNamesCurrentPage() {
        StandInBackend.pointAppAt()
        // Only the TabLayout is kept; selecting a tab updates the current page that the header
        // reports on the next request.
        val tabs = Robolectric.buildActivity(MainTabHostFragmentActivity::class.java).setup().get().findViewById<TabLayout>(R.id.tablayout_tab)
        tabs.getTabAt(1)!!.select()
        // The header value is Base64 of a JSON text; it is decoded with the JDK decoder and
        // searched for the page type of tab 1, then of tab 2 after that tab is selected.
        assertTrue(String(java.util.Base64.getDecoder().decode(sentHeader("TBS-Sensors"))).contains("\"currentPageType\":\"选购\""))
        tabs.getTabAt(2)!!.select()
        assertTrue(String(java.util.Base64.getDecoder().decode(sentHeader("TBS-Sensors"))).contains("\"currentPageType\":\"发现\""))
    }

    /** The developer screen (beastapp://dev) stores a custom API host and a token; the app's calls carry the token. */
    @Test
    fun developerScreenSwitchesHostAndToken() {
        StandInBackend.pointAppAt()
        val phone = StandInBackend.logIn()
        val token = PreferenceUtils.getTokenId(app)!!
        val dev = Robolectric.buildActivity(DebugModeActivity::class.java, open("beastapp://dev")).setup().get()
        // Resetting first gives a known host, Constant.API_DOMAIN, against which the two refused
        // inputs below are checked as leaving it unchanged.
        dev.findViewById<View>(R.id.btn_reset_server).performClick()
        assertEquals(Constant.API_DOMAIN, PreferenceUtils.getBaseUrl(app))
        dev.findViewById<EditText>(R.id.edit_new_ip).setText("")   // an empty host is refused, the host stays
        dev.findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals("不能为空", ShadowToast.getTextOfLatestToast())
        assertEquals(Constant.API_DOMAIN, PreferenceUtils.getBaseUrl(app))
        // The space inside the address makes it malformed; the toast and the unchanged host show
        // it was refused before anything was stored.
        dev.findViewById<EditText>(R.id.edit_new_ip).setText("127.0.0 .1")   // a mistyped host is refused too, the screen stays
        dev.findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals("地址格式错误", ShadowToast.getTextOfLatestToast())
        assertEquals(Constant.API_DOMAIN, PreferenceUtils.getBaseUrl(app))
        // The port is StandInBackend's, so after the switch the app's requests still reach the
        // backend.
        dev.findViewById<EditText>(R.id.edit_new_ip).setText("127.0.0.1:${StandInBackend.port}")
        dev.findViewById<View>(R.id.btn_confirm).performClick()
        // The stored base URL keeps only the host, while the next line shows RetrofitFactory
        // building its full URL with scheme, port and trailing slash.
        assertEquals("127.0.0.1", PreferenceUtils.getBaseUrl(app))
        assertEquals("http://127.0.0.1:${StandInBackend.port}/", RetrofitFactory.BASE_URL)
        // With the token cleared, setting an empty token must leave it empty; restoring the saved
        // token then lets the member call below return the logged-in phone.
        PreferenceUtils.setTokenId(app, "")
        dev.findViewById<EditText>(R.id.edt_token).setText("")
        dev.findViewById<View>(R.id.btn_set_token).performClick()
        assertEquals("", PreferenceUtils.getTokenId(app))
        dev.findViewById<EditText>(R.id.edt_token).setText(token)
        dev.findViewById<View>(R.id.btn_set_token).performClick()
        // blockingFirst waits for the first item of the Rx stream, so the call completes before
        // the assertion.
        assertEquals(phone, NetApi.getDataMemberInfo().blockingFirst().data!!.mobile)
    }

    /** The session cookie the stand-in sets is stored and sent back; the app's remote log lines reach it. */
    @Test
    fun cookieAndRemoteLogRoundTrip() {
        StandInBackend.pointAppAt()
        PreferenceUtils.setCookie(app, "")
        // With the cookie cleared, this first exchange lets the backend set a session cookie that
        // the client stores; the returned header is not needed.
        sentHeader("Cookie")
        val cookie = PreferenceUtils.getCookie(app)!!
        assertTrue(cookie, cookie.startsWith("beast_sid="))
        // The second request carries the stored cookie unchanged, and the following line shows the
        // stored value did not change after that exchange.
        assertEquals(cookie, sentHeader("Cookie"))
        assertEquals(cookie, PreferenceUtils.getCookie(app))
        // The last argument becomes the "url" tag of the log line the backend records, which the
        // next lines read back.
        NetWorkUtils.logMessage(app, "SystemInfo", "info", "opened article 12", "beastapp://article/12")
        val line = StandInBackend.await { BeastServer.frontLogs().firstOrNull() }!!
        assertEquals("beastapp://article/12", line.getAsJsonObject("tags").get("url").asString)
    }

    /** beastapp://scan opens the scanner; a camera frame holding a product code opens its detail, other text is refused. */
    @Test
    fun scanOpensProductDetailFromCameraFrame() {
        StandInBackend.pointAppAt()
        // The scan link opens the tab host, which then starts the capture screen; idle runs the
        // posted work so that start is recorded.
        val main = Robolectric.buildActivity(MainTabHostFragmentActivity::class.java, open("beastapp://scan")).setup().get()
        StandInBackend.idle()
        val scan = shadowOf(main).nextStartedActivity
        val capture = Robolectric.buildActivity(CaptureActivity::class.java, scan).setup().get()
        val surface = capture.findViewById<SurfaceView>(R.id.surfaceViewCapture)
        // Robolectric's holder never creates a surface by itself, so its callbacks are invoked by
        // hand; the capture screen's camera field is then read and cast without a null check, so
        // it must already be set.
        shadowOf(surface).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surface.holder) }
        // The camera field is read by reflection with access checks lifted, because its shadow is
        // needed to push preview frames.
        val camera = CaptureActivity::class.java.getDeclaredField("camera").apply { isAccessible = true }
        // invokePreviewCallback hands the frame to whatever preview callback the capture screen
        // registered, as if the camera had produced it.
        fun show(text: String) = shadowOf(camera.get(capture) as Camera).invokePreviewCallback(frameOf(text))
        show("hello")
        // await returns the toast only once it has exactly this text, and assertEquals then checks
        // the returned value.
        assertEquals("无法识别该二维码", StandInBackend.await { ShadowToast.getTextOfLatestToast().takeIf { it == "无法识别该二维码" } })
        show("PROD101")
        val detail = StandInBackend.await { shadowOf(capture).nextStartedActivity }!!
        assertEquals(ProductDetailSlidingActivity::class.java.name, detail.component!!.className)
        // The decoded text is passed on unchanged as the product id, and the scan flag tells the
        // detail screen it was opened from a scan.
        assertEquals("PROD101", detail.getStringExtra(Constant.PRODUCT_ID))
        assertTrue(detail.getBooleanExtra(Constant.PRODUCT_SCAN, false))
    }

    /** A page's JS share opens the share panel; Weibo's stand-in fails the share and the page's callback hears FAIL. */
    @Test
    fun jsShareReportsResultToPage() {
        StandInBackend.pointAppAt()
        val url = "http://127.0.0.1:${StandInBackend.port}/h5/store"
        val page = Robolectric.buildActivity(BeastWebviewActivity::class.java,
                Intent(app, BeastWebviewActivity::class.java).putExtra(Constant.WEBVIEW_URL, url)).setup().get()
        val web = page.findViewById<BeastBridgeWebView>(R.id.webView)
        // the page has loaded (Robolectric's WebView reports no progress, so the client's onPageFinished stops early)
        BridgeWebView::class.java.getDeclaredMethod("onPageLoadFinished").apply { isAccessible = true }.invoke(web)
        // The object registered under the name androidBridge is the same BeastJsInterface that
        // pages call, so calling share on it stands in for page JavaScript.
        val bridge = shadowOf(web).getJavascriptInterface("androidBridge") as BeastJsInterface
        // Calls share with one platform, builds the share dialog from the intent the page started
        // for a result, and returns that request code with the dialog activity.
        fun share(platform: String): Pair<Int, ShareDialogActivity> {
            bridge.share("""{"callbackId":"cb7","data":{"platforms":[$platform]}}""")
            val request = shadowOf(page).nextStartedActivityForResult
            val controller = Robolectric.buildActivity(ShareDialogActivity::class.java, request.intent).setup()
            // If the dialog started an activity, its intent is delivered back to the dialog as a
            // new intent, which is how the platform's answer reaches it.
            shadowOf(controller.get()).nextStartedActivity?.let { controller.newIntent(it) }   // Weibo's answer
            return request.requestCode to controller.get()
        }
        val (request, weibo) = share("""{"target":"WEIBO","title":"Roses","link":"http://127.0.0.1/p/1"}""")
        // Passes the dialog's result code and intent to the page under the original request code,
        // as the system would when the dialog closes.
        shadowOf(page).callOnActivityResult(request, shadowOf(weibo).resultCode, shadowOf(weibo).resultIntent)
        StandInBackend.idle()
        // The page answers its callback by evaluating JavaScript, so the last evaluated script
        // must carry responseId cb7 and the FAIL state.
        val answer = shadowOf(web).lastEvaluatedJavascript
        assertTrue(answer, answer.contains("\"responseId\":\"cb7\"") && answer.contains("FAIL"))
        val untargeted = share("""{"title":"Roses"}""").second   // no target: closes at once, state unknown
        assertTrue(untargeted.isFinishing)
        // The result intent's callback parameter extra carries an UNKNOWN state when no target
        // platform was named.
        assertTrue(shadowOf(untargeted).resultIntent.getStringExtra("ResultIntentStringExtraJSCallbackParam")!!.contains("UNKNOWN"))
    }

    /** An NV21 preview frame (the camera's default size) showing text as a QR code. */
    private fun frameOf(text: String): ByteArray {
        // 640 by 480 is the preview size the frame is built for; the buffer layout below depends
        // on it.
        val w = 640
        val h = 480
        // A 400 by 400 bit matrix in which get(x, y) is true for a dark module.
        val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400)
        // NV21 holds a full luma plane of w*h bytes followed by interleaved chroma of w*h/2 bytes,
        // here 460 800 bytes in all; filling with 128 leaves the chroma neutral, and only luma is
        // written below.
        val frame = ByteArray(w * h * 3 / 2) { 128.toByte() }
        for (y in 0 until h) for (x in 0 until w) {
            // Centres the code: the offsets are 120 horizontally and 40 vertically, so frame pixel
            // (120, 40) reads matrix cell (0, 0) and pixels outside 120..519 by 40..439 stay
            // light.
            val cx = x - (w - 400) / 2
            val cy = y - (h - 400) / 2
            val dark = cx in 0 until 400 && cy in 0 until 400 && code.get(cx, cy)
            // Writes the luma plane at index y*w+x; 16 and 235 are the dark and light ends of
            // video-range luma, and 235.toByte() keeps the same bit pattern as an unsigned byte.
            frame[y * w + x] = if (dark) 16 else 235.toByte()
        }
        return frame
    }

    /** The developer screen's tracker box asks for the overlay permission, then shows the sent events over the app. */
    @Test
    fun trackerOverlayListsEvents() {
        StandInBackend.pointAppAt()
        val dev = Robolectric.buildActivity(DebugModeActivity::class.java).setup().get()
        val box = dev.findViewById<CheckBox>(R.id.tracker_checkbox)
        // Without the overlay permission, ticking the box starts the system overlay permission
        // screen for a result instead of showing the list.
        box.isChecked = true
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(dev).nextStartedActivityForResult.intent.action)
        box.isChecked = false
        // Granting the permission through ShadowSettings and ticking again is what attaches the
        // overlay list view.
        ShadowSettings.setCanDrawOverlays(true)
        box.isChecked = true
        Robolectric.buildActivity(LoginWithRegisterActivity::class.java).setup()
        StandInBackend.idle()
        val list = BeastTrackerPrint.mTrackListView
        assertTrue(list.isAttachedToWindow)
        // The newest event is last in the adapter, and the login page built just before must be
        // it.
        assertTrue(list.adapter.getItem(list.adapter.count - 1).toString().contains(app.getString(R.string.page_quick_login)))
        box.isChecked = false
        StandInBackend.idle()
        // Unticking removes the overlay view from the window.
        assertTrue(!list.isAttachedToWindow)
        // with the overlay off only the newest 20 events are kept; on again, the next page's event is the newest of the 20
        repeat(42) { Robolectric.buildActivity(LoginWithRegisterActivity::class.java).setup().pause().stop().destroy() }
        // 42 page cycles produce more than 20 events, so the list holding 20 shows that older
        // events are dropped.
        assertEquals(20, BeastTrackerPrint.mTrackList.size)
        box.isChecked = true
        Robolectric.buildActivity(LoginWithRegisterActivity::class.java).setup()
        StandInBackend.idle()
        assertEquals(20, list.adapter.count)
        // Index 19 is the last of the 20 kept entries, which must be the event of the login page
        // opened after ticking again.
        assertTrue(list.adapter.getItem(19).toString().contains(app.getString(R.string.page_quick_login)))
    }

    /** The crop screen crops two picked pictures to the chosen 4:3 (decoded under the GPU's texture limit) and hands them
     *  back, each with its cut file; opened with none it closes. */
    @Test
    fun cropScreenCropsPickedPicturesToChosenRatio() {
        StandInBackend.pointAppAt()
        val wide = File(app.cacheDir, "rose.png")
        // Pictures of 600 by 400 and 400 by 600, so one must be cut across its height and the
        // other across its width to reach 4:3.
        wide.outputStream().use { Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val tall = File(app.cacheDir, "lily.png")
        tall.outputStream().use { Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val picked = arrayListOf(LocalMedia().apply { path = wide.path; pictureType = "image/png" }, LocalMedia().apply { path = tall.path; pictureType = "image/png" })
        val crop = Robolectric.buildActivity(MediaListCropActivity::class.java, Intent(app, MediaListCropActivity::class.java)
                .putExtra(MediaListCropActivity.KEY_LIST_TO_CROP, picked)).setup().get()
        val pager = crop.findViewById<ViewPager>(R.id.view_pager_discover_image)
        // The pager has one page per picked picture.
        assertEquals(2, pager.adapter!!.count)
        crop.findViewById<View>(R.id.layout_crop_4_3).performClick()
        // Waits until the pager holds two children and each shows a decoded bitmap, so both
        // pictures are loaded before the next step.
        assertNotNull(StandInBackend.await { (0 until pager.childCount).all { ((pager.getChildAt(it) as ImageView).drawable as? BitmapDrawable)?.bitmap != null }.takeIf { it && pager.childCount == 2 } })
        crop.findViewById<View>(R.id.tv_image_list_crop_next_step).performClick()
        assertNotNull(StandInBackend.await { crop.isFinishing.takeIf { it } })
        assertEquals(Activity.RESULT_OK, shadowOf(crop).resultCode)
        @Suppress("UNCHECKED_CAST")
        val cut = shadowOf(crop).resultIntent.getSerializableExtra(MediaListCropActivity.KEY_LIST_AFTER_CROP) as List<LocalMedia>
        assertEquals(2, cut.size)
        // Each picture gets its own cut file: two cuts with two distinct paths.
        assertEquals(2, cut.map { it.cutPath }.toSet().size)
        for (m in cut) {
            assertTrue(m.isCut)
            assertEquals("CUT_TYPE_4_3", m.cutType)
            // inJustDecodeBounds reads only the size of each cut file without decoding its pixels.
            val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { BitmapFactory.decodeFile(m.cutPath, it) }
            // 4/3 is about 1.333; a tolerance of 0.02 allows for rounding to whole pixels.
            assertEquals(4f / 3f, size.outWidth.toFloat() / size.outHeight, 0.02f)
        }
        // Opened without KEY_LIST_TO_CROP, the screen finishes at once with RESULT_CANCELED and a
        // toast.
        val none = Robolectric.buildActivity(MediaListCropActivity::class.java).setup().get()
        assertTrue(none.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).resultCode)
        assertEquals("照片获取失败", ShadowToast.getTextOfLatestToast())
    }

    /** Two pictures of one name from two folders, handed over where they lie (as the picture library does), both upload: the developer screen's
     *  upload publishes them. */
    @Test
    fun uploadsTwoPicturesOfOneName() {
        StandInBackend.pointAppAt()
        StandInBackend.logIn("13900000003")          // an author of the discover tab
        val dev = Robolectric.buildActivity(DebugModeActivity::class.java).setup().get()
        // The developer screen's upload button starts the upload screen, built next from that
        // intent.
        dev.findViewById<View>(R.id.btn_upload_content).performClick()
        val upload = Robolectric.buildActivity(UploadDiscoverContentActivity::class.java, shadowOf(dev).nextStartedActivity).setup().get()
        val tiles = upload.findViewById<RecyclerView>(R.id.recycler_view_discover_image_video_list)
        // An explicit measure and layout make the RecyclerView create view holders;
        // findViewHolderForAdapterPosition finds only holders that are laid out.
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        tiles.layout(0, 0, 1080, 4000)
        tiles.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.img_to_add_image).performClick()
        // Two files both named rose.jpg, in the camera and download folders under the cache, so
        // they share a name but not a path.
        val picked = listOf("camera", "download").map { folder -> File(app.cacheDir, "$folder/rose.jpg").apply {
            parentFile!!.mkdirs()
            outputStream().use { Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        } }
        // Delivers the picker's answer as a list of LocalMedia under "extra_result_media", with
        // each path pointing at the file where it lies.
        shadowOf(upload).receiveResult(shadowOf(upload).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent()
                .putExtra("extra_result_media", ArrayList(picked.map { LocalMedia().apply { path = it.path; pictureType = "image/jpeg" } })))
        upload.findViewById<EditText>(R.id.edittext_discover_content).setText("两朵同名的玫瑰")
        upload.findViewById<View>(R.id.tv_discover_content_commit).performClick()
        // Publishing is asynchronous; the screen finishes once the backend has accepted the post.
        assertNotNull(StandInBackend.await { upload.isFinishing.takeIf { it } })
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast())
    }

    /** From a post: a video post's detail lays out its video under its cover; full screen plays the post's video and hands position and state back on leaving. */
    @Test
    fun fullScreenVideoReturnsPositionAndState() {
        StandInBackend.pointAppAt()
        val url = "http://127.0.0.1:${StandInBackend.port}/video/post504.mp4"
        // Registers a duration of 8 000 ms and no preparation delay for the post's video URL with
        // the shadow media player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(8_000, 0))
        val players = mutableListOf<ShadowMediaPlayer>()
        // Records every media player created from here on, so the test can find the one playing
        // the post's video.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        // as the discover feed opens a post
        val post = Robolectric.buildActivity(SocialPostActivity::class.java, Intent(app, SocialPostActivity::class.java)
                .putExtra("postId", "504").putExtra("position", 1).putExtra("refer_page_type", "发现")).setup().get()
        val video = post.findViewById<PostVideoView>(R.id.video_view)
        StandInBackend.await { video.imgCoverImage.takeIf { it.layoutParams === video.viewVideoView.layoutParams } }     // the post's answer sized them
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))     // the next frame lays them out
        // The video view has a height after layout, and the cover matches it because both share
        // one layout params object.
        assertTrue(video.viewVideoView.height > 0)
        assertEquals(video.viewVideoView.height, video.imgCoverImage.height)
        // The full-screen button starts ContentVideoActivity for a result, checked by class name
        // next.
        video.buttonFullScreen.performClick()
        val request = shadowOf(post).nextStartedActivityForResult
        assertEquals(ContentVideoActivity::class.java.name, request.intent.component!!.className)
        val controller = Robolectric.buildActivity(ContentVideoActivity::class.java, request.intent).setup()
        StandInBackend.idle()
        assertTrue(players.any { it.dataSource == DataSource.toDataSource(url) })
        // Stops recording further players once the check above has been made.
        ShadowMediaPlayer.setCreateListener(null)
        // Leaving through back sets the result that hands position and playing state back to the
        // post.
        controller.get().onBackPressed()
        val result = shadowOf(controller.get()).resultIntent
        // The returned time must equal the initial position passed in; the defaults -1 and true
        // apply where an extra is missing.
        assertEquals(request.intent.getIntExtra(ContentVideoActivity.EXTRA_KEY_FOR_INIT_CURRENT_POSITION, -1), result.getIntExtra("EXTRA_KEY_FOR_CONTENT_VIDEO_CURRENT_TIME", -1))
        assertEquals(request.intent.getBooleanExtra(ContentVideoActivity.EXTRA_KEY_FOR_IS_PLAYING, true), result.getBooleanExtra(ContentVideoActivity.EXTRA_KEY_FOR_IS_PLAYING, true))
    }

    /** The full-screen button's orientation holds past the two seconds after which the player follows the sensor. */
    @Test
    fun fullScreenButtonOrientationHolds() {
        val url = "http://127.0.0.1/video/post504.mp4"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(8_000, 0))
        val model = DiscoverBean.VideoBean().apply { src = url }
        val player = Robolectric.buildActivity(ContentVideoActivity::class.java, Intent(app, ContentVideoActivity::class.java)
                .putExtra(ContentVideoActivity.EXTRA_KEY_FOR_VIDEO_MODEL, model)).setup().get()
        player.findViewById<View>(R.id.btnFullScreen).performClick()
        // Three seconds of main-looper time pass the two seconds mentioned in the doc comment, yet
        // the requested orientation stays sensor landscape.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.requestedOrientation)
    }

    /** A header as the app's client sent it to the stand-in. */
    private fun sentHeader(name: String): String? {
        // A plain request to StandInBackend's port, sent through the app's client so that its
        // interceptors add their headers.
        val request = Request.Builder().url("http://127.0.0.1:${StandInBackend.port}/d?dn=localhost").build()
        // networkResponse().request() is the request as it went over the network, after every
        // interceptor ran, so it shows the headers actually sent; use closes the response.
        return RetrofitFactory.getClient().newCall(request).execute().use { it.networkResponse()!!.request().header(name) }
    }
}
