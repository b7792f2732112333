/*
 * Resolves host names to IP lists through a remote lookup service and lets OkHttp requests use
 * those IPs. The companion's interceptor asks the singleton for the addresses of the request's
 * host. getAddress serves a cached list while it is still fresh; otherwise it calls
 * requestDPlusForAddress, which fetches a semicolon-separated string from the lookup host and
 * splits it. Non-empty results are cached per host in a concurrent map, each with a lifetime taken
 * from availableLength when the entry is made. The interceptor puts the first IP into the URL and
 * keeps the original name in the Host header.
 */
package com.ixdeto.thebeast.utils

import com.ixdeto.thebeast.network.retrofit.Factory.StringConverterFactory
import com.ixdeto.thebeast.network.retrofit.RetrofitService
import io.reactivex.Observable
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.util.Calendar
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap

class DPlusDnsManager {
    /**
     * Read from preferences on every access, so each lookup builds its Retrofit client against the
     * host configured at that moment.
     */
    private val DPLUS_HOST: String get() = PreferenceUtils.getDPlusHost(UIUtils.getContext())
    private val DEFAULT_AVAILABLE_LENGTH:Long = 1000 * 5L
    private val ipReferenceMap : ConcurrentHashMap<String, AddressInfo> = ConcurrentHashMap<String, AddressInfo>()
    /**
     * Lifetime in milliseconds for new cache entries, 5000 by default. Changing it does not affect
     * stored entries, because each AddressInfo keeps its own copy.
     */
    var availableLength: Long = DEFAULT_AVAILABLE_LENGTH

    inner class AddressInfo (val ipAddresses: List<String>, private val availableLength: Long) {
        private val createTime: Long = Calendar.getInstance().timeInMillis

        fun isAvailable(): Boolean {
            val calendar = Calendar.getInstance()
            // Fresh through the end of its window inclusive: an entry created at 10,000 ms with a
            // 5,000 ms lifetime is available up to and including 15,000 ms.
            return calendar.timeInMillis <= createTime + availableLength
        }
    }

    companion object {
        @Volatile
        private var instance: DPlusDnsManager? = null

        fun getInstance():DPlusDnsManager{
            // Double-checked locking. The @Volatile field makes the instance written inside the
            // lock visible to threads that check outside it.
            if(instance == null){
                synchronized(DPlusDnsManager::class.java){
                    if(instance == null){
                        instance = DPlusDnsManager()
                    }
                }
            }
            return instance!!
        }

        fun dPlusDnsInterceptor(): Interceptor {
            // The public entry point passes true, so HTTPS requests pass through untouched and
            // only plain HTTP requests are rewritten.
            return dPlusDnsInterceptor(true)
        }

        /**
         * Rewrites the request URL to a resolved IP and keeps the original host in the Host header.
         */
        private fun dPlusDnsInterceptor(onlyFiltrateHttpRequest: Boolean):Interceptor{
            return object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    val builder: Request.Builder = chain.request().newBuilder()
                    if(onlyFiltrateHttpRequest) {
                        if(chain.request().isHttps){
                            return chain.proceed(builder.build())
                        }
                    }
                    val originHost: String = chain.request().url().host()
                    // Only the first address in the list is used. If the lookup emits nothing (an
                    // empty response) or fails, the builder keeps the original URL. The result
                    // reaches the builder only if the subscribe callback runs before chain.proceed
                    // below.
                    getInstance().getAddress(originHost)
                            .flatMap({ list ->
                                return@flatMap Observable.fromIterable(list)
                            })
                            .firstElement()
                            .subscribe({newHost ->
                                try {
                                    if(newHost != null && newHost.isNotEmpty()){
                                        val newUrl: HttpUrl = chain.request().url().newBuilder().host(newHost).build()
                                        // The request now targets the IP directly, so the Host
                                        // header carries the original name for the server.
                                        builder.header("Host", originHost).url(newUrl)
                                    }
                                }catch (e: IllegalArgumentException){
                                    e.printStackTrace()
                                }
                            }, {e->
                                e.printStackTrace()
                            })
                    return chain.proceed(builder.build())
                }
            }
        }
    }

    fun requestDPlusForAddress(host: String):Observable<List<String>>{
        return Retrofit.Builder()
                .baseUrl(DPLUS_HOST)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(StringConverterFactory())
                .build()
                .create(RetrofitService::class.java)
                .getDPlus(host)
                .filter { s -> return@filter s != "" }
                .map { s ->
                    val list = LinkedList<String>()
                    s.split(";".toRegex())
                            .dropLastWhile { it.isEmpty() }
                            .forEach { hostIP ->
                                if (!hostIP.isEmpty()) {
                                    list.add(hostIP)
                                }
                            }
                    list
                }
    }

    fun getAddress(host: String):Observable<List<String>>{
        val addr: AddressInfo? = ipReferenceMap[host]
        if(addr != null){
            if(addr.isAvailable()){
                return Observable.just(addr.ipAddresses)
            }else{
                // Expired entries are evicted here, when they are read, not on a timer.
                ipReferenceMap.remove(host)
            }
        }
        return requestDPlusForAddress(host)
                .doOnNext { ipList ->
                    if(ipList != null && !ipList.isEmpty()){
                        // Only non-empty lists are cached, so a host with no addresses is looked
                        // up again on the next call. Two concurrent misses for one host both query
                        // the service, and the later result replaces the earlier one.
                        ipReferenceMap[host] = AddressInfo(ipList, availableLength)
                    }
                }
    }
}
