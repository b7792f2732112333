package com.ixdeto.thebeast

import android.app.Activity
import android.app.DialogFragment
import android.content.Intent
import android.content.SharedPreferences
import android.media.MediaMetadataRetriever
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import beastserver.BeastServer
import com.google.android.material.tabs.TabLayout
import com.ixdeto.thebeast.StandInBackend.await
import com.ixdeto.thebeast.StandInBackend.idle
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.view.advertise.AdvertisementActivity
import com.ixdeto.thebeast.view.advertise.VideoActivity
import com.ixdeto.thebeast.view.main.views.VIPLevelUpNoticeDialog
import com.umeng.message.PushAgent
import com.umeng.message.entity.UMessage
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowNetworkInfo

/** The main screen's launch extras and push; against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    /**
     * A getter, so each access reads the application of the test that is running instead of one
     * captured earlier.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MainApplication

    /** A fresh install: PreferenceUtils keeps the first test's preferences for the JVM. */
    @Before
    fun freshSettings() {
        // get(null) reads a static field; if no test has read preferences yet it is null and there
        // is nothing to clear. commit writes at once, so the next read already sees the empty
        // store.
        PreferenceUtils::class.java.getDeclaredField("sSharedPreferences").apply { isAccessible = true }
                .get(null)?.let { (it as SharedPreferences).edit().clear().commit() }
    }

    /** The launcher caches the boot ad; the next start shows it, skip returns OK, a tap opens its link (the store tab). */
    @Test
    fun imageBootAdShowsOnceCached() {
        StandInBackend.pointAppAt()
        // The flag lives outside any one activity, so a test that ran earlier may have set it.
        FileUtils.isAdvertiseShowed = false
        // With the picture not yet cached, this start only leads the launcher to download it.
        assertNull("no ad before its picture is cached", adOf(launch()))
        // This start waits until the launcher has recorded the picture's download, and then it
        // must start the ad.
        val main = launch(cached("bootad-720x1280.png"))
        val ad = adOf(main)!!
        assertEquals(AdvertisementActivity::class.java.name, ad.component!!.className)
        // Two ad screens built from one intent, one for the skip path and one for the tap path,
        // because each path ends its own screen.
        val skipped = Robolectric.buildActivity(AdvertisementActivity::class.java, ad).setup().get()
        skipped.findViewById<View>(R.id.layout_ad_countdown).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(skipped).resultCode)
        val shown = Robolectric.buildActivity(AdvertisementActivity::class.java, ad).setup().get()
        shown.findViewById<View>(R.id.img_advertise).performClick()
        assertTrue(shown.isFinishing)
        val link = shadowOf(shown).nextStartedActivity
        assertEquals("beastapp://beastStore", link.dataString)
        assertSame("the main screen under the ad takes it", main.get(), StandInBackend.deliver(StandInBackend.dispatch(link)!!, main).get())
        idle()
        assertFalse(main.get().isFinishing)
        // Position 3 is the store tab.
        assertEquals(3, main.get().findViewById<TabLayout>(R.id.tablayout_tab).selectedTabPosition)
    }

    /** A member's video boot ad is fetched on Wi-Fi only; the next start plays it, skip closes it. */
    @Test
    fun videoBootAdOnWifi() {
        StandInBackend.pointAppAt()
        StandInBackend.logIn()
        FileUtils.isAdvertiseShowed = false
        // On mobile data the fetch is refused, so the launch that follows starts no ad.
        network(ConnectivityManager.TYPE_MOBILE)
        // Only triggers the launcher's fetch; launch() below builds its own launcher intent.
        StandInBackend.launchFromLauncher()
        assertNull("not fetched on the mobile network", adOf(launch()))
        network(ConnectivityManager.TYPE_WIFI)
        StandInBackend.launchFromLauncher()
        val file = cached("bootad-64x112.mp4")
        val ad = adOf(launch(file))!!
        assertEquals(VideoActivity::class.java.name, ad.component!!.className)
        // Robolectric has no decoder: the size the file's header gives
        ShadowMediaMetadataRetriever.addMetadata(file.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64")
        ShadowMediaMetadataRetriever.addMetadata(file.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "112")
        val video = Robolectric.buildActivity(VideoActivity::class.java, ad).setup().get()
        val player = shadowOf(video.findViewById<VideoView>(R.id.videoView))
        // The screen plays the cached local file, not a remote address.
        assertEquals(file.path, player.videoPath)
        // Robolectric never prepares the view by itself, so the prepared callback is fired by hand
        // with a null player.
        player.onPreparedListener.onPrepared(null)
        video.findViewById<View>(R.id.tv_skip).performClick()
        assertTrue(video.isFinishing)
    }

    /** Without consent the main screen asks; the link opens the policy, decline closes, confirm starts the SDKs. */
    @Test
    fun privacyConsent() {
        StandInBackend.pointAppAt()
        // The preferences were emptied in @Before, so no consent is stored and the dialog comes up
        // again on this second screen too.
        val declined = mainScreen()
        privacyDialog(declined).view.findViewById<View>(R.id.btn_close).performClick()
        assertTrue(declined.isFinishing)
        val main = mainScreen()
        val dialog = privacyDialog(main)
        val policy = dialog.view.findViewById<TextView>(R.id.tw_policy)
        (policy.text as Spanned).getSpans(0, policy.text.length, ClickableSpan::class.java)[0].onClick(policy)
        // The clickable span in the policy text starts the web page holding the policy.
        val page = shadowOf(main).nextStartedActivity
        assertEquals(HomeSlidingActivity::class.java.name, page.component!!.className)
        assertTrue(page.hasExtra(Constant.WEBVIEW_URL))
        // Cleared first, so a handler that shows up after confirm can only have come from the SDKs
        // that confirm started.
        Thread.setDefaultUncaughtExceptionHandler(null)
        dialog.view.findViewById<View>(R.id.btn_confirm).performClick()
        // Confirm stores a consent marker; the check only asks that it is longer than one
        // character.
        assertTrue(PreferenceUtils.getPrivacyRuleIsShowed(app).length > 1)
        assertNotNull("the crash handler (and analytics) started", Thread.getDefaultUncaughtExceptionHandler())
    }

    /** A guest gets the new-member voucher, then the operation ad (its tap opens its link), once a day. */
    @Test
    fun guestPopUps() {
        StandInBackend.pointAppAt()
        // Consent is stored beforehand, so the screens below start as they would after the privacy
        // dialog.
        PreferenceUtils.setPrivacyRuleIsShowed(app, "privacyDialogShowed")
        var main = mainScreen()
        // The first start shows the voucher; the operation ad follows on the next start.
        val voucher = await { main.fragmentManager.findFragmentByTag("TAG_NEW_VOUCHER") }!!
        voucher.view.findViewById<View>(R.id.tv_cancel).performClick()
        main = mainScreen()
        val ad = await { main.fragmentManager.findFragmentByTag("TAG_OPERATION_ADV") }!!
        ad.view.findViewById<View>(R.id.imgAdv).performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).nextStartedActivity.action)
        main = mainScreen()
        // Waits for the third start's image answer, so a missing ad is not just one that has not
        // loaded yet.
        await { main.mOpenImageBean }
        idle()
        assertNull("shown once today", main.fragmentManager.findFragmentByTag("TAG_OPERATION_ADV"))
    }

    /** A member whose level rose gets the level-up notice once; its button opens the benefits. */
    @Test
    fun levelUpNotice() {
        StandInBackend.pointAppAt()
        // Points are added to the account keyed by "+86-" and the phone number logIn returns,
        // enough here for the notice to name the gold card.
        BeastServer.addLevelPoints("+86-" + StandInBackend.logIn(), 2000)
        val main = mainScreen()
        val dialog = await { ShadowDialog.getLatestDialog() as? VIPLevelUpNoticeDialog }!!
        assertEquals("恭喜成为金卡会员", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        dialog.findViewById<View>(R.id.btn_check_more).performClick()
        assertEquals("beastapp://benefit", shadowOf(main).nextStartedActivity.dataString)
        // A second start must not bring another level-up dialog; the first start's dialog is
        // excluded by identity.
        mainScreen()
        assertFalse(await { ShadowDialog.getLatestDialog().takeIf { it !== dialog } } is VIPLevelUpNoticeDialog)
    }

    /** The app registers for push and, with a member logged in, sets the alias to the member id. */
    @Test
    fun pushAliasIsMemberId() {
        StandInBackend.pointAppAt()
        StandInBackend.logIn()
        val push = PushAgent.getInstance(app)
        // Registration is finished before onCreate is run again below.
        assertTrue(push.registrationId.isNotEmpty())
        // Run again after logIn, so the alias is taken from the member id that is now stored.
        app.onCreate()
        val member = PreferenceUtils.getMemberId(app)!!
        assertEquals(member, push.getAlias("IXDETO"))
        PreferenceUtils.setMemberId(app, "")
        // With an empty member id, onCreate leaves the earlier alias in place.
        app.onCreate()
        assertEquals("an empty member id is no alias", member, push.getAlias("IXDETO"))
    }

    /** A push click opens the main screen, which routes the message's link; no link opens the index. */
    @Test
    fun pushClickOpensLink() {
        StandInBackend.pointAppAt()
        val click = PushAgent.getInstance(app).notificationClickHandler
        // The message's extras carry the link under DEEPLINK_STRING.
        click.handleMessage(app, UMessage().apply { extra = mapOf(Constant.DEEPLINK_STRING to "beastapp://my") })
        val open = shadowOf(app).nextStartedActivity
        assertEquals(MainTabHostFragmentActivity::class.java.name, open.component!!.className)
        // Built from the intent the click handler started; the main screen then starts the
        // message's link itself.
        val main = Robolectric.buildActivity(MainTabHostFragmentActivity::class.java, open).setup()
        val link = shadowOf(main.get()).nextStartedActivity
        assertEquals("beastapp://my", link.dataString)
        assertSame(main.get(), StandInBackend.deliver(StandInBackend.dispatch(link)!!, main).get())
        idle()
        // Position 4 is the my tab.
        assertEquals(4, main.get().findViewById<TabLayout>(R.id.tablayout_tab).selectedTabPosition)
        click.handleMessage(app, UMessage())
        assertEquals("beastapp://index", shadowOf(app).nextStartedActivity.getStringExtra(Constant.DEEPLINK_STRING))
    }

    /** The main screen as the launcher opens it; when given, once the launcher's download of that file is done. */
    private fun launch(after: File? = null): ActivityController<MainTabHostFragmentActivity> {
        // The download counts as done once PreferenceUtils' content-length records list an entry
        // keyed by the file's name.
        if (after != null) await { PreferenceUtils.getListMapInfo(app, Constant.URL_CONTENT_LENGTH).firstOrNull { it.containsKey(after.name) } }
        return Robolectric.buildActivity(MainTabHostFragmentActivity::class.java, StandInBackend.launchFromLauncher()!!).setup()
    }

    /**
     * Every call builds a new main screen and idles the main looper, so its first answers have
     * arrived.
     */
    private fun mainScreen() = Robolectric.buildActivity(MainTabHostFragmentActivity::class.java,
            Intent(app, MainTabHostFragmentActivity::class.java)).setup().get().also { idle() }

    /** The splash ad the main screen started (request 101), or null. */
    private fun adOf(main: ActivityController<out Activity>): Intent? = shadowOf(main.get()).nextStartedActivityForResult?.takeIf { it.requestCode == 101 }?.intent

    /**
     * The folder the launcher downloads ads into; only the path and name are used, so the file
     * doesn't have to exist yet.
     */
    private fun cached(name: String) = File(FileUtils.getDiskCacheDir(app, Constant.CACHE_FILE_PATH.ADVERTISE_CACHE), name)

    private fun privacyDialog(main: Activity) = await { main.fragmentManager.findFragmentByTag("") as? DialogFragment }!!

    /**
     * Sets a connected active network of the given type, which decides whether the video fetch
     * goes ahead.
     */
    private fun network(type: Int) = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))
}
