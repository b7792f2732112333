/*
 * Times a call through BeastTrackUtils: it starts a record for the URL at the current time and
 * proceeds, then passes the response's timestamps and status code to the remaining tracking calls.
 */
package com.ixdeto.thebeast.network.retrofit

import com.ixdeto.thebeast.utils.BeastTrackUtils
import okhttp3.Interceptor
import okhttp3.Response

class BeastTrackerFinishInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response? {
        val beginTime = System.currentTimeMillis()
        val request = chain.request()
        BeastTrackUtils.beginE2EMonitor(request.url().toString(), beginTime)
        val response = chain.proceed(request)
        // With a null response, only beginE2EMonitor has run for this URL.
        response?.let {
            BeastTrackUtils.endE2EMonitor(it.request().url().toString(), it.sentRequestAtMillis())
            BeastTrackUtils.cancelE2EMonitor(it.request().url().toString(), it.receivedResponseAtMillis())
            BeastTrackUtils.reportE2EMonitor(it.request().url().toString(), System.currentTimeMillis(), it.code())
        }
        return response
    }
}
