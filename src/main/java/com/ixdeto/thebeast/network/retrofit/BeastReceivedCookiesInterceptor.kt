/*
 * OkHttp interceptor that runs when a response carries Set-Cookie headers. It keeps only the part
 * of each header before the first semicolon and saves these parts through PreferenceUtils, each
 * followed by a semicolon. The response itself is returned unchanged.
 */
package com.ixdeto.thebeast.network.retrofit

import android.content.Context

import com.ixdeto.thebeast.utils.PreferenceUtils

import io.reactivex.Observable

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 返回拦截，主要做：cookie 拦截
 */
class BeastReceivedCookiesInterceptor(private val context: Context) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse = chain.proceed(chain.request())

        if (!originalResponse.headers("Set-Cookie").isEmpty()) {
            val cookies = StringBuffer()
            Observable.fromIterable(originalResponse.headers("Set-Cookie"))
                    .map { it.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0] }
                    .subscribe { cookieBean -> cookies.append(cookieBean).append(";") }
            PreferenceUtils.setCookie(context, cookies.toString())
        }

        return originalResponse
    }

}
