package com.ixdeto.thebeast

import android.content.Context
import beastserver.BeastServer
import com.ixdeto.thebeast.network.retrofit.RetrofitFactory
import com.ixdeto.thebeast.utils.PreferenceUtils
import java.io.IOException
import java.net.ServerSocket
import org.robolectric.RuntimeEnvironment

/**
 * Points the app at the stand-in backend through its own settings, as the developer screen stores them
 * (scheme http://, host 127.0.0.1, ":port", SSL off). The server starts once per test JVM.
 */
object StandInBackend {
    val port: Int by lazy { BeastServer.start() }

    private var guarded = false

    fun pointAppAt(port: Int = this.port) {
        val c = RuntimeEnvironment.getApplication()
        PreferenceUtils.setBaseScheme(c, "http://")
        PreferenceUtils.setBaseUrl(c, "127.0.0.1")
        PreferenceUtils.setBasePort(c, ":$port")
        PreferenceUtils.setUseSSL(c, Constant.KeyOfShouldUseSSL.SSL_CLOSE)
        PreferenceUtils.setStaticAddress(c, "http://127.0.0.1:$port")
        PreferenceUtils.setH5DomainUrl(c, "http://127.0.0.1:$port")
        PreferenceUtils.setDomainUrl(c, "http://127.0.0.1:$port")
        // MainApplication.onCreate read the SSL setting before the test could store it
        MainApplication.httpSSL = false
        RetrofitFactory.BASE_URL = "http://127.0.0.1:$port/"
        if (!guarded) {
            // no run calls a fixed address the code names (the launcher's HTTP-DNS lookup): only 127.0.0.1 is reached
            RetrofitFactory.okHttpClientBuilder.addInterceptor(okhttp3.Interceptor { chain ->
                if (chain.request().url().host() != "127.0.0.1") throw IOException("not reached in tests: " + chain.request().url())
                chain.proceed(chain.request())
            })
            guarded = true
        }
    }

    /** A port nothing listens on. */
    fun closedPort(): Int = ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { it.localPort }
}
