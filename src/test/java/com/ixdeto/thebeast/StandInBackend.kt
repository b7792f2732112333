package com.ixdeto.thebeast

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import beastserver.BeastServer
import com.ixdeto.thebeast.network.retrofit.RetrofitFactory
import com.ixdeto.thebeast.utils.PreferenceUtils
import java.net.ServerSocket
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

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
        // MainApplication.onCreate read the SSL setting before the test could store it
        MainApplication.httpSSL = false
        RetrofitFactory.BASE_URL = "http://127.0.0.1:$port/"
    }

    /** A port nothing listens on. */
    fun closedPort(): Int = ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { it.localPort }

    /** Opens LaunchActivity from the manifest's launcher intent; the screen it starts (null if none within 10 s). */
    fun launchFromLauncher(): Intent? {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(LaunchActivity::class.java, launcher).setup().get()
        var next: Intent? = null
        val end = System.currentTimeMillis() + 10_000
        while (next == null && System.currentTimeMillis() < end) {
            idle()
            next = shadowOf(activity).nextStartedActivity
            if (next == null) Thread.sleep(50)
        }
        return next
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
