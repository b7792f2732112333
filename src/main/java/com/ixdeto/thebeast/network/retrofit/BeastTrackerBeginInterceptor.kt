/*
 * Marks the start of a call by passing its URL and the current time to
 * BeastTrackUtils.beginE2EMonitor, then forwards the request unchanged.
 */
package com.ixdeto.thebeast.network.retrofit

import com.ixdeto.thebeast.utils.BeastTrackUtils
import okhttp3.Interceptor
import okhttp3.Response

class BeastTrackerBeginInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val beginTime = System.currentTimeMillis()
        val request = chain.request()
        BeastTrackUtils.beginE2EMonitor(request.url().toString(), beginTime)
        return chain.proceed(request)
    }
}
