/*
 * OkHttp interceptor that adds the cookie string kept by PreferenceUtils to every outgoing request
 * as a Cookie header, then passes the request down the chain.
 */
package com.ixdeto.thebeast.network.retrofit

import android.content.Context

import com.ixdeto.thebeast.utils.PreferenceUtils

import io.reactivex.Observable

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 请求拦截，主要做：cookie 拦截
 */
class BeastAddCookiesInterceptor(private val context: Context) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        // The cookie is read from preferences on each request rather than held in this class.
        Observable.just(PreferenceUtils.getCookie(context))
                .subscribe { beastCookie -> builder.addHeader("Cookie", beastCookie) }

        return chain.proceed(builder.build())
    }
}
