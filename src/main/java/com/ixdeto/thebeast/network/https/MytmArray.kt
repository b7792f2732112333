/*
 * Checks TLS server certificate chains: a null or empty chain or auth type is rejected at once,
 * and any other chain goes to the platform's default X509 trust manager.
 */
package com.ixdeto.thebeast.network.https

import java.security.KeyStore
import java.security.cert.CertificateException
import java.security.cert.X509Certificate

import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class MytmArray : X509TrustManager {

    // 服务端证书交给系统默认的校验
    private val defaultTrustManager: X509TrustManager by lazy {
        // This is created lazily on the first server check. Passing a null KeyStore makes the
        // factory use the system's default trust anchors.
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    override fun checkClientTrusted(chain: Array<X509Certificate>?, authType: String?) {}

    override fun checkServerTrusted(chain: Array<X509Certificate>?, authType: String?) {
        // Throwing CertificateException here ends the handshake before the default manager is
        // consulted.
        if (chain == null || chain.isEmpty() || authType.isNullOrEmpty()) {
            throw CertificateException("Empty server certificate chain or auth type")
        }
        defaultTrustManager.checkServerTrusted(chain, authType)
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf<X509Certificate>()
}
