package com.ixdeto.thebeast

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import beastserver.BeastServer
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper
import com.ixdeto.thebeast.network.retrofit.RetrofitFactory
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.view.login.LoginWithRegisterActivity
import com.luck.picture.lib.PictureSelectorActivity
import java.io.File
import java.net.ServerSocket
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Points the app at the stand-in backend through its own settings, as the developer screen stores them
 * (scheme http://, host 127.0.0.1, ":port", SSL off), and its HTTP-DNS lookups at the stand-in too.
 * The server starts once per test JVM.
 */
object StandInBackend {
    val port: Int by lazy { BeastServer.start() }

    fun pointAppAt(port: Int = this.port) {
        val c = RuntimeEnvironment.getApplication()
        // a device always has an ANDROID_ID (RetrofitFactory sends it); Robolectric leaves it unset
        Settings.Secure.putString(c.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        PreferenceUtils.setBaseScheme(c, "http://")
        PreferenceUtils.setBaseUrl(c, "127.0.0.1")
        PreferenceUtils.setBasePort(c, ":$port")
        PreferenceUtils.setUseSSL(c, Constant.KeyOfShouldUseSSL.SSL_CLOSE)
        PreferenceUtils.setStaticAddress(c, "http://127.0.0.1:$port")
        PreferenceUtils.setH5DomainUrl(c, "http://127.0.0.1:$port")
        PreferenceUtils.setDomainUrl(c, "http://127.0.0.1:$port")
        PreferenceUtils.setDPlusHost(c, "http://127.0.0.1:$port/")
        // the object store by name, as its SDK addresses a named endpoint (it takes an IP address for a path-style host)
        PreferenceUtils.setOssEndpoint(c, "http://localhost:$port")
        // MainApplication.onCreate read the SSL setting before the test could store it
        MainApplication.httpSSL = false
        RetrofitFactory.BASE_URL = "http://127.0.0.1:$port/"
        // a test is a new start of the app: the link a test before opened does not make this one's first too soon
        BeastDeepLinkHelper.setLastDeepLinkTime(0)
    }

    /** A port nothing listens on. */
    fun closedPort(): Int = ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { it.localPort }

    /** Opens LaunchActivity from the manifest's launcher intent; the screen it starts (null if none within 10 s). */
    fun launchFromLauncher(): Intent? {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(LaunchActivity::class.java, launcher).setup().get()
        return await { shadowOf(activity).nextStartedActivity }
    }

    /**
     * Opens a link as the system opens it: the VIEW intent resolved through the manifest (DeepLinkActivity), which
     * dispatches it; the intent of the screen it starts, or null.
     */
    fun dispatch(view: Intent): Intent? {
        val handler = RuntimeEnvironment.getApplication().packageManager.resolveActivity(view, 0)!!.activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val dispatcher = Robolectric.buildActivity(Class.forName(handler) as Class<Activity>, view).setup().get()
        idle()
        return shadowOf(dispatcher).nextStartedActivity
    }

    fun dispatch(link: String): Intent? = dispatch(Intent(Intent.ACTION_VIEW, Uri.parse(link)))

    /**
     * Hands a started intent to its screen as the system does (Robolectric only records it): a screen the manifest
     * declares singleTask that is running gets it through onNewIntent, any other starts a new instance with it.
     * The controller of the screen that takes it.
     */
    fun deliver(intent: Intent, running: ActivityController<out Activity>? = null): ActivityController<out Activity> {
        val info = RuntimeEnvironment.getApplication().packageManager.getActivityInfo(intent.component!!, 0)
        if (running != null && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && running.get().javaClass.name == info.name)
            return running.newIntent(intent)
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>, intent).setup()
    }

    private var nextPhone = 13800000000L

    /**
     * Logs a new stand-in account in as a user does on the app's login screen (quick mode: phone, the SMS code
     * the stand-in sent, the EULA ticked, log in); PostLoginCallback stores the token and member. Returns the phone.
     */
    fun logIn(phone: String = (nextPhone++).toString()): String {
        val login = Robolectric.buildActivity(LoginWithRegisterActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.editTel).setText(phone)
        login.findViewById<View>(R.id.tvGetVerifyCode).performClick()
        val code = await { BeastServer.smsCode("+86-$phone") }
        login.findViewById<EditText>(R.id.editVerifyCode).setText(code)
        login.findViewById<View>(R.id.layoutBeastEula).performClick()
        login.findViewById<View>(R.id.btnLogin).performClick()
        checkNotNull(await { login.isFinishing.takeIf { it } }) { "login failed: " + login.findViewById<TextView>(R.id.tvRemind).text }
        return phone
    }

    /** A picture file of the given name and size, as a camera roll holds it. */
    fun photo(name: String, w: Int, h: Int): File = File(RuntimeEnvironment.getApplication().cacheDir, "$name-${System.nanoTime()}.jpg").apply {
        outputStream().use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    /** Chooses "从相册选取" in the camera-or-album sheet a screen shows (storage permission granted, as a user grants it). */
    fun chooseAlbum(screen: Activity) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        idle()
        val choices = screen.fragmentManager.findFragmentByTag("TAG_SELECT_HANDLE_LIST").view!!.findViewById<ListView>(R.id.listViewHandleList)
        choices.adapter.getView(1, null, choices).findViewById<View>(R.id.tvHandelText).performClick()
    }

    /**
     * Answers the gallery a screen started as a user does: the gallery opens the system picker, which answers with the
     * files; the gallery's result goes back to the screen.
     */
    fun pickInGallery(screen: Activity, vararg files: File) {
        val gallery = await { shadowOf(screen).nextStartedActivityForResult }!!
        val selector = Robolectric.buildActivity(PictureSelectorActivity::class.java, gallery.intent).setup().get()
        val picker = shadowOf(selector).nextStartedActivityForResult
        val clip = ClipData.newRawUri("", Uri.fromFile(files[0]))
        files.drop(1).forEach { clip.addItem(ClipData.Item(Uri.fromFile(it))) }
        shadowOf(selector).receiveResult(picker.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
        checkNotNull(await { selector.isFinishing.takeIf { it } }) { "the gallery did not answer" }
        shadowOf(screen).receiveResult(gallery.intent, shadowOf(selector).resultCode, shadowOf(selector).resultIntent)
    }

    /** Runs the main looper until value() gives non-null (the stand-in answers on its own thread); null after 10 s. */
    fun <T> await(value: () -> T?): T? {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            idle()
            value()?.let { return it }
            Thread.sleep(50)
        }
        return null
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
