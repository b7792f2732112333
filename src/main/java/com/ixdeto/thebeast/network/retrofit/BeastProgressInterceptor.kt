/*
 * OkHttp interceptor that lets the request run, then rebuilds the response with its body wrapped
 * in a ProgressResponseBody together with the listener. Status and headers are left unchanged.
 */
package com.ixdeto.thebeast.network.retrofit

import com.ixdeto.thebeast.utils.downloadapk.listener.ProgressListener
import com.ixdeto.thebeast.utils.downloadapk.model.ProgressResponseBody

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 返回拦截，主要做：进度条拦截
 */
class BeastProgressInterceptor(private val listener: ProgressListener) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse = chain.proceed(chain.request())
        return originalResponse.newBuilder()
                .body(ProgressResponseBody(originalResponse.body(), listener))
                .build()
    }
}
