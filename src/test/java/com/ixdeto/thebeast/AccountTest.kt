package com.ixdeto.thebeast

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import beastserver.BeastServer
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import com.ixdeto.thebeast.base.BeastWebviewActivity
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.view.appsetting.AppSettingSlidingActivity
import com.ixdeto.thebeast.view.appsetting.FeedBackActivity
import com.ixdeto.thebeast.view.login.LoginWithRegisterActivity
import com.ixdeto.thebeast.view.my.accountsetting.AccountSettingSlidingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.time.Duration
import javax.imageio.ImageIO

/** The account tab, member QR code, privileges, customer service, settings, upgrade; against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    /** Logged out to start with (the app keeps its preferences object for the whole process). */
    @Before
    fun setUp() {
        StandInBackend.pointAppAt()
        PreferenceUtils.setLogin(RuntimeEnvironment.getApplication(), false)
        PreferenceUtils.setTokenId(RuntimeEnvironment.getApplication(), "")
    }

    /** The member card shows the stand-in's member and level; a birthday set from it makes its points claimable; menus and header open their screens. */
    @Test
    fun accountTabMemberCardPointsAndMenus() {
        val phone = StandInBackend.logIn()
        val (tabHost, tab) = accountTab()
        val main = tabHost.get()
        // the stand-in names a new member after its phone
        assertNotNull(await { text(tab, R.id.tvAccountName).takeIf { it == "用户" + phone.takeLast(4) } })
        assertNotNull(await { text(tab, R.id.tvAccountLevel).takeIf { it == "普通会员" } })   // the level info the app asks for after the member
        val points = text(tab, R.id.tvScoreNum).toInt()   // a new account's seeded point records
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.layoutAccountIndexBuList).visibility)
        // the remind opens the profile; the birthday set there makes the stand-in's 100 points claimable
        tab.findViewById<View>(R.id.tvAlertReceiveScore).performClick()
        val profile = start(shadowOf(main).nextStartedActivity)
        profile.findViewById<View>(R.id.lly_modified_birthday).performClick()
        pick()
        confirm()
        assertNotNull(await { text(profile, R.id.tv_birthday).takeIf { it.matches(Regex("\\d{4}-\\d{2}-\\d{2}")) } })
        tabHost.pause().resume()
        val remind = await { tab.findViewById<TextView>(R.id.tvAlertReceiveScore).takeIf { it.text.startsWith("个人资料已完善") } }!!
        (remind.text as android.text.Spanned).getSpans(0, remind.length(), android.text.style.ClickableSpan::class.java)[0].onClick(remind)
        assertNotNull(await { text(tab, R.id.tvScoreNum).takeIf { it == (points + 100).toString() } })
        menu(tab, 0).performClick()
        assertEquals("beastapp://order-list", shadowOf(main).nextStartedActivity.dataString)
        tab.findViewById<View>(R.id.img_search).performClick()
        assertEquals(AppSettingSlidingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        tab.findViewById<View>(R.id.layout_shopping_car).performClick()
        assertTrue(shadowOf(main).nextStartedActivity.component!!.className.endsWith(".MyMessageSlidingActivity"))
    }

    /** A third-party member who has chosen no title: the card shows its nickname. */
    @Test
    fun accountTabNicknameWithoutTitle() {
        PreferenceUtils.setTokenId(RuntimeEnvironment.getApplication(), BeastServer.socialMember("WECHAT"))
        PreferenceUtils.setLogin(RuntimeEnvironment.getApplication(), true)
        val (_, tab) = accountTab()
        assertNotNull(await { text(tab, R.id.tvAccountName).takeIf { it.startsWith("WECHAT用户") } })
    }

    /** Logged out, the card asks to join and a menu that needs login asks for it. */
    @Test
    fun accountTabLoggedOutAsksForLogin() {
        val (tabHost, tab) = accountTab()
        val main = tabHost.get()
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.viewUnLogin).visibility)
        menu(tab, 1).performClick()
        assertEquals("beastapp://coupon", FileUtils.deeplink_after_login)
        login(main)
    }

    /** The QR code shows the stand-in's token, polls its status and fetches a new code once it has expired (403). */
    @Test
    fun qrCodeRenewsWhenExpired() {
        StandInBackend.logIn()
        val (tabHost, tab) = accountTab()
        val main = tabHost.get()
        await { tab.findViewById<TextView>(R.id.tvAccountName).text.takeIf { it.isNotEmpty() } }
        tab.findViewById<View>(R.id.imgMyQrCode).performClick()
        val dialog = await { main.supportFragmentManager.findFragmentByTag("TAG_MY_QR_CODE") }!!
        val code = { dialog.requireView().findViewById<android.widget.ImageView>(R.id.iv_code_img) }
        val first = await { code().drawable }
        assertNotNull(first)
        Thread.sleep(3100)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertNotNull(await { code().drawable.takeIf { it !== first && code().visibility == View.VISIBLE } })
    }

    /** A privilege's detail, receiving the gift pack, and the benefit page. */
    @Test
    fun privilegeDetailReceiveAndBenefitPage() {
        StandInBackend.logIn()
        val (tabHost, tab) = accountTab()
        val main = tabHost.get()
        val vipMenu = tab.findViewById<RecyclerView>(R.id.recyclerViewTopViewMenu)
        await { vipMenu.getChildAt(0) }!!.performClick()
        val detail = await { main.supportFragmentManager.findFragmentByTag("TAG_PRIVILEGE_DETAIL") }!!
        assertEquals("生日礼", await { detail.view?.findViewById<TextView>(R.id.tvPrivilegeName)?.text?.toString() })
        val toReceive = tab.findViewById<RecyclerView>(R.id.recyclerViewBenefitToReceive)
        await { toReceive.getChildAt(0) }!!.findViewById<View>(R.id.tvBenefitReceive).performClick()
        val received = await { main.supportFragmentManager.findFragmentByTag("TAG_RECEIVE_BENEFIT")?.view }!!
        val page = open("beastapp://benefit") as BeastWebviewActivity
        assertTrue(shadowOf(page.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl.startsWith("http://127.0.0.1"))
        // the screen turned with the gift pack's dialog up: the dialog comes back with its title
        tabHost.recreate()
        val restored = await { tabHost.get().supportFragmentManager.findFragmentByTag("TAG_RECEIVE_BENEFIT")?.view }!!
        assertEquals(text(received, R.id.tvAlertTitle), text(restored, R.id.tvAlertTitle))
    }

    /** Logged out, the benefit link keeps itself for after the login and closes. */
    @Test
    fun benefitPageLoggedOutAsksForLogin() {
        val page = open("beastapp://benefit")
        assertTrue(page.isFinishing)
        assertEquals("beastapp://benefit", FileUtils.deeplink_after_login)
    }

    /** The consultation menu's chooser: online chat (no chat opens), the hotline's dial intent. */
    @Test
    fun serviceChooserChatAndHotline() {
        StandInBackend.logIn()
        val (tabHost, tab) = accountTab()
        val main = tabHost.get()
        menu(tab, 3).performClick()
        idle()
        val chooser = main.fragmentManager.findFragmentByTag("TAG_SELECT_SERVICE_TYPE")
        chooser.view!!.findViewById<View>(R.id.tvServiceOnline).performClick()
        idle()
        assertNull(shadowOf(main).nextStartedActivity)
        menu(tab, 3).performClick()
        idle()
        main.fragmentManager.findFragmentByTag("TAG_SELECT_SERVICE_TYPE").view!!.findViewById<View>(R.id.tvServiceCallPhone).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE)
        confirm()
        val call = await { shadowOf(main).nextStartedActivity }!!
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:" + main.getString(R.string.service_phone).replace("-", "").trim(), call.dataString)
    }

    /** Logged out, online chat asks for login. */
    @Test
    fun serviceChatLoggedOutAsksForLogin() {
        val (tabHost, tab) = accountTab()
        val main = tabHost.get()
        menu(tab, 3).performClick()
        idle()
        main.fragmentManager.findFragmentByTag("TAG_SELECT_SERVICE_TYPE").view!!.findViewById<View>(R.id.tvServiceOnline).performClick()
        login(main)
    }

    /** Settings: feedback sent, market, about us, privacy, clear cache, developer mode after ten quick taps. */
    @Test
    fun appSettings() {
        StandInBackend.logIn()
        StandInBackend.launchFromLauncher()   // stores the configuration's entries
        val app = RuntimeEnvironment.getApplication()
        java.io.File(app.cacheDir, "cached.bin").writeBytes(ByteArray(300_000))
        val settings = open("beastapp://settings") as AppSettingSlidingActivity
        val size = settings.findViewById<TextView>(R.id.tv_cache_size)
        val before = size.text.toString()
        settings.findViewById<View>(R.id.layout_clean_cache).performClick()
        assertTrue("$before -> ${size.text}", size.text.toString() != before && !java.io.File(app.cacheDir, "cached.bin").exists())
        settings.findViewById<View>(R.id.rly_mark).performClick()
        assertEquals(Uri.parse("market://details?id=" + app.packageName), shadowOf(settings).nextStartedActivity.data)
        settings.findViewById<View>(R.id.layout_about_us).performClick()
        val about = shadowOf(settings).nextStartedActivity
        assertEquals("beastapp://entry?name=subbrand", about.dataString)
        val page = shadowOf(start(StandInBackend.dispatch(about)!!).findViewById<android.webkit.WebView>(R.id.beast_web_view)).lastLoadedUrl
        assertEquals("http://127.0.0.1:${StandInBackend.port}/h5/subbrand", page)
        assertEquals(200, (java.net.URL(page).openConnection() as java.net.HttpURLConnection).responseCode)
        Thread.sleep(600) // the app drops a link that follows another within 600 ms
        settings.findViewById<View>(R.id.layout_privacy_policy).performClick()
        assertEquals("beastapp://entry?name=rule", shadowOf(settings).nextStartedActivity.dataString)
        repeat(10) { settings.findViewById<View>(R.id.layout_into_debug).performClick() }
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.layout_developer_mode).visibility)
        settings.findViewById<View>(R.id.layout_feedback).performClick()
        val feedback = start(shadowOf(settings).nextStartedActivity) as FeedBackActivity
        feedback.findViewById<TextView>(R.id.edit_feedback).setText("花很好看")
        feedback.findViewById<com.ixdeto.thebeast.coustomview.ScocialHeadView>(R.id.header_view).rightView.performClick()
        assertNotNull(await { feedback.isFinishing.takeIf { it } })
        assertEquals("谢谢您的反馈", ShadowToast.getTextOfLatestToast())
    }

    /** An empty feedback is refused on the screen. */
    @Test
    fun emptyFeedbackRefused() {
        val feedback = Robolectric.buildActivity(FeedBackActivity::class.java).setup().get()
        feedback.findViewById<com.ixdeto.thebeast.coustomview.ScocialHeadView>(R.id.header_view).rightView.performClick()
        assertEquals(feedback.getString(R.string.remind_feedback), ShadowToast.getTextOfLatestToast())
        assertTrue(!feedback.isFinishing)
    }

    /** Profile settings: rows open their screens, the title is saved at the stand-in, logout broadcasts and the tab shows logged out. */
    @Test
    fun profileSettingsRowsTitleAndLogout() {
        StandInBackend.logIn()
        val settings = open("beastapp://profile-settings") as AccountSettingSlidingActivity
        val rows = mapOf(R.id.layout_modify_name to "ModifyNameActivity", R.id.lly_modified_tel to "ModifyTelActivity",
                R.id.lly_modified_password to "ModifyPasswordActivity", R.id.layout_my_location to "MyLocationSlidingActivity",
                R.id.layout_account_association to "AccountAssociationActivity", R.id.layout_my_homepage to "MyHomePageActivity",
                R.id.lly_certification to "MyCertificationActivity")
        for ((row, screen) in rows) {
            settings.findViewById<View>(row).performClick()
            assertTrue(screen, shadowOf(settings).nextStartedActivity.component!!.className.endsWith(".$screen"))
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        settings.findViewById<View>(R.id.layout_avatar).performClick()
        assertNotNull(await { shadowOf(settings).nextStartedActivityForResult?.intent?.takeIf { it.action == Intent.ACTION_PICK } })
        settings.findViewById<View>(R.id.lly_modified_salutation).performClick()
        pick()
        assertNotNull(await { text(settings, R.id.tv_salutation).takeIf { it == "先生" } })
        // the area chooser holds the stand-in's first province, its first city and district
        settings.findViewById<View>(R.id.tv_my_domicile).performClick()
        val areas = ShadowDialog.getLatestDialog()
        assertNotNull(await {                                   // confirmed once the stand-in's lists have loaded
            areas.findViewById<View>(R.id.tv_sure).performClick()
            text(settings, R.id.tv_my_domicile).takeIf { it == "上海市 上海市 静安区" }
        })
        settings.findViewById<View>(R.id.layout_account_unregiste).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        settings.findViewById<View>(R.id.tv_exit).performClick()
        confirm()
        assertNotNull(await { settings.isFinishing.takeIf { it } })
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.any { it.action == Constant.BEAST_BROADCAST.LOG_OUT })
        val (_, tab) = accountTab()
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.viewUnLogin).visibility)
    }

    /** A new avatar: picked in the gallery, cropped square, uploaded to the object store; the member the account tab
     *  loads holds the stored picture. */
    @Test
    fun avatarIsPickedCroppedAndUploaded() {
        StandInBackend.logIn()
        val app = RuntimeEnvironment.getApplication()
        val settings = open("beastapp://profile-settings") as AccountSettingSlidingActivity
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        settings.findViewById<View>(R.id.layout_avatar).performClick()
        val gallery = await { shadowOf(settings).nextStartedActivityForResult?.takeIf { it.intent.action == Intent.ACTION_PICK } }!!
        val photo = StandInBackend.photo("avatar", 400, 300)
        shadowOf(settings).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val clip = shadowOf(settings).nextStartedActivityForResult
        val crop = start(clip.intent)
        // decoded under the GPU's texture limit
        assertNotNull(await { (crop.findViewById<ImageView>(R.id.cropViewAvatar).drawable as? BitmapDrawable)?.bitmap })
        crop.findViewById<View>(R.id.tvClipAvatarConfirm).performClick()
        assertTrue(crop.isFinishing)
        shadowOf(settings).receiveResult(clip.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        val shown = await { PreferenceUtils.getAvatarUrl(app)?.takeIf { it.contains("/image/") } }!!
        val key = shown.substring(shown.indexOf("image/"))
        accountTab()
        val stored = await {
            PreferenceUtils.getMember(app)?.let { JsonParser.parseString(it).asJsonObject.getAsJsonObject("profile")?.get("avatarUrl")?.asString }
                    ?.takeIf { it.endsWith(key) }
        }!!
        val picture = URL(stored).openStream().use { ImageIO.read(it) }
        assertEquals(picture.width.toFloat(), picture.height.toFloat(), 1f)      // the square crop (its float rect cut to whole pixels)
    }

    /** Logged out, the profile-settings link keeps itself for after the login and closes. */
    @Test
    fun profileSettingsLoggedOutAsksForLogin() {
        val page = open("beastapp://profile-settings")
        assertTrue(page.isFinishing)
        assertEquals("beastapp://profile-settings", FileUtils.deeplink_after_login)
    }

    /** The configuration names another version: the version row downloads the APK from the stand-in and opens the installer on it. */
    @Test
    fun versionRowDownloadsUpgrade() {
        StandInBackend.launchFromLauncher()
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val settings = open("beastapp://settings")
        settings.findViewById<View>(R.id.tv_tbs_version).performClick()
        val installer = await { shadowOf(settings).nextStartedActivity }!!
        assertEquals("application/vnd.android.package-archive", installer.type)
        assertTrue(installer.dataString, installer.dataString!!.endsWith("/" + Constant.UPGRADE_SAVE_PATH + "/beast_app.apk"))
        val apk = java.io.File(android.os.Environment.getExternalStorageDirectory(), Constant.UPGRADE_SAVE_PATH + "/beast_app.apk")
        assertTrue(apk.length() > 0)
    }

    /** A page's JS updateMobileVersion asks for storage; refused, it says so and downloads nothing. */
    @Test
    fun jsUpgradeWithoutStorageRefused() {
        val app = RuntimeEnvironment.getApplication()
        val page = Robolectric.buildActivity(BeastWebviewActivity::class.java, Intent(app, BeastWebviewActivity::class.java)
                .putExtra(Constant.WEBVIEW_URL, "http://127.0.0.1:${StandInBackend.port}/h5/about-us")).setup().get()
        val web = shadowOf(page.findViewById<android.webkit.WebView>(R.id.webView))
        (web.getJavascriptInterface("androidBridge") as com.ixdeto.thebeast.jsbridge.BeastJsInterface).updateMobileVersion("{}")
        idle()
        val ask = shadowOf(page).lastRequestedPermission
        page.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(android.content.pm.PackageManager.PERMISSION_DENIED))
        idle()
        assertEquals("很抱歉，未能获取存储权限。", ShadowToast.getTextOfLatestToast())
    }

    private fun accountTab(): Pair<org.robolectric.android.controller.ActivityController<MainTabHostFragmentActivity>, View> {
        val controller = Robolectric.buildActivity(MainTabHostFragmentActivity::class.java).setup()
        val main = controller.get()
        idle()
        main.findViewById<TabLayout>(R.id.tablayout_tab).getTabAt(4)!!.select()
        idle()
        val tab = main.supportFragmentManager.fragments.first { it is com.ixdeto.thebeast.view.main.fragments.accountIndex.AccountHomePageFragment }
        shadowOf(main).clearNextStartedActivities()
        return controller to tab.requireView()
    }

    private fun text(root: Any, id: Int): String =
            (if (root is Activity) root.findViewById<TextView>(id) else (root as View).findViewById<TextView>(id)).text.toString()

    /** The confirm ("确定") of the app's picker on top. */
    private fun pick() {
        find(ShadowDialog.getLatestDialog().window!!.decorView) { it is TextView && it.text == "确定" }!!.performClick()
        idle()
    }

    private fun find(v: View, test: (View) -> Boolean): View? = if (test(v)) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), test) } }

    private fun menu(tab: View, position: Int): View {
        val menus = tab.findViewById<RecyclerView>(R.id.recyclerViewMiddleHorizontalList)
        menus.scrollToPosition(position)
        return await { menus.findViewHolderForAdapterPosition(position)?.itemView }!!
    }

    /** The beastapp:// link as a VIEW intent, through the manifest's DeepLinkActivity, to the screen it opens. */
    private fun open(link: String): Activity {
        return start(StandInBackend.dispatch(link)!!)
    }

    private fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        idle()
        return activity
    }

    /** The confirm button of the app's CustomJSDialog on top. */
    private fun confirm() {
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_alert_confirm).performClick()
        idle()
    }

    /** The login prompt is up; its button opens the login screen. */
    private fun login(activity: Activity) {
        val prompt = await { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing } }!!
        prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(LoginWithRegisterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /** StandInBackend.await, the looper's clock moving on with the real one (layout passes, timers). */
    private fun <T> await(value: () -> T?): T? = StandInBackend.await {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        value()
    }

    private fun idle() = StandInBackend.idle()
}
