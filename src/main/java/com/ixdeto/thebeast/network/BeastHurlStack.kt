package com.ixdeto.thebeast.network

import com.android.volley.toolbox.HurlStack
import com.ixdeto.thebeast.network.https.MytmArray
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

/**
 * The HttpURLConnection stack of the tracker's Volley queue. HTTPS connections check the server
 * with the app's own trust manager ([MytmArray]), as the web view does.
 */
class BeastHurlStack : HurlStack(null, beastSocketFactory()) {

    companion object {
        private fun beastSocketFactory(): SSLSocketFactory {
            val context = SSLContext.getInstance("TLS")
            context.init(null, arrayOf(MytmArray()), SecureRandom())
            return context.socketFactory
        }
    }
}
