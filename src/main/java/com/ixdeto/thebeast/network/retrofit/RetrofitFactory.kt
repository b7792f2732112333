/*
 * Builds, once per process, the OkHttp client and Retrofit service used for the app's API. Init
 * derives the base URL from the stored scheme, host and port. It then installs a chain of
 * interceptors, and the first of them rebuilds all headers for each request from preferences,
 * device and page state. That header map is also published to MainApplication and BeastTracker.
 */
package com.ixdeto.thebeast.network.retrofit

import android.content.pm.PackageInfo
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.MainApplication
import com.ixdeto.thebeast.alipay.Base64
import com.ixdeto.thebeast.network.deeplink.DeepLinkReceiver
import com.ixdeto.thebeast.tracker.BeastTracker
import com.ixdeto.thebeast.utils.DPlusDnsManager
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.NetWorkUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.UIUtils
import java.io.IOException
import java.io.Serializable
import java.net.URI
import java.util.HashMap
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitFactory {

    /**
     * Public and mutable, but Retrofit reads it only once, in init: changing it later moves
     * beastTracker, not the URL that instance calls use.
     */
    lateinit var BASE_URL: String
    /**
     * Shared builder, and getClient builds a new client from it on every call. Interceptors added
     * after init reach later clients but not the one inside instance.
     */
    lateinit var okHttpClientBuilder: OkHttpClient.Builder
    private lateinit var retrofitService: RetrofitService

    fun getClient(): OkHttpClient =
        okHttpClientBuilder.build()

    /**
     * Serialized to JSON and Base64-encoded on each request into the TBS-Sensors header.
     */
    class TBSSensorss(var anonymousId: String, var currentPageType: String, var currentPageName: String, var currentPageId: String) : Serializable

    init {
        //初始化 Base 地址
        BASE_URL = PreferenceUtils.getBaseScheme(UIUtils.getContext()) + PreferenceUtils.getBaseUrl(UIUtils.getContext()) + PreferenceUtils.getBasePort(UIUtils.getContext()) + "/"
        //初始化 OkHttp
        okHttpClientBuilder = OkHttpClient.Builder()
        //绑定设备
        val phone = PreferenceUtils.getAccountMobilephone(UIUtils.getContext())!!

        // Fixed once at init: the MD5 of the stored phone when it is non-empty, else ANDROID_ID. A
        // phone number saved later does not change it within this process.
        val anonymousId = if (phone.isNotEmpty()) UIUtils.getMD5(phone) else Settings.Secure.getString(UIUtils.getContext().contentResolver, Settings.Secure.ANDROID_ID)
        //拼接神策、当前页标题、类型、ID
        fun json() = GsonUtils.mGson.toJson(TBSSensorss(anonymousId,
                com.ixdeto.thebeast.MainApplication.current_page_type,
                com.ixdeto.thebeast.MainApplication.current_page_name,
                com.ixdeto.thebeast.MainApplication.current_page_id
        ))
        //拼接 Json 得到一个 Byte 数组
        fun array() = json().toByteArray()
        //绑定自定义 Interceptor 拼接请求头
        okHttpClientBuilder.addInterceptor(object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {

                // Built anew for each request, and every value is read at call time, so changes to
                // the token, network type or level apply to the next request.
                val headers = HashMap<String, String>()
                headers["Accept-Encoding"] = "*"
                headers["Authorization"] = PreferenceUtils.getTokenId(UIUtils.getContext()) ?: ""
                headers["NetType"] = NetWorkUtils.getNetType()
                headers["Platform"] = "Android/" + android.os.Build.VERSION.SDK_INT
                // Width then height in pixels, for example "1080x2340".
                headers["Resolution"] = UIUtils.getScreenWidth(UIUtils.getContext()).toString() + "x" + UIUtils.getScreenHeight(UIUtils.getContext())
                headers["TBS-Level"] = PreferenceUtils.getAccountLevelID(UIUtils.getContext()).toString()
                headers["TBS-Client"] = "1"
                headers["TBS-Channel"] = "CHN2049"

                // The payload is serialized on every request, so page type, name and ID are those
                // of the current page.
                headers["TBS-Sensors"] = Base64.encode(array())
                // If any of these reads throws, Device-Id, TBS-Version and User-Agent are left out
                // and the request still proceeds.
                try {
                    val deviceId = Settings.Secure.getString(UIUtils.getContext().contentResolver, Settings.Secure.ANDROID_ID)
                    val pInfo: PackageInfo = UIUtils.getContext().packageManager.getPackageInfo(UIUtils.getContext().packageName, 0)
                    val version = pInfo.versionName
                    val userAgent = "BEASTN/$version"
                    headers["Device-Id"] = deviceId
                    headers["TBS-Version"] = version
                    headers["User-Agent"] = userAgent
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                //会员一致性
                val accountID = PreferenceUtils.getBeastID(UIUtils.getContext())

                // TBS-Id is sent only in httpSSL mode and only for a non-empty account ID.
                if (MainApplication.httpSSL) {

                    if (!accountID.isNullOrEmpty()) {
                        headers["TBS-Id"] = accountID
                    }
                }

                //归因
                val utm = PreferenceUtils.getUtm(UIUtils.getContext())
                // With no stored utm, no TBS-USource header is sent.
                if (TextUtils.isEmpty(utm)) {
                    headers.remove("TBS-USource")
                } else {
                    if (utm!!.contains(Constant.UTM_TAG)) {
                        // The stored value is source + UTM_TAG + epoch seconds. UTM_TAG is applied
                        // as a regex, and the second part must parse as a Long.
                        val utms = utm.split(Constant.UTM_TAG.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        val tbsUSource = utms[0]
                        val beginTime = utms[1].toLong()
                        // utm 有效期为 24 小时（秒）
                        if (System.currentTimeMillis() / 1000 - beginTime < 86400) {
                            // Example: for a value stored at 1000 s, a request at 87399 s sends
                            // the source and one at 87400 s drops it.
                            headers["TBS-USource"] = tbsUSource
                        } else {
                            headers.remove("TBS-USource")
                        }
                    } else {
                        // A utm without the tag is only logged, and the header is not set.
                        Log.e("RetrofitFactory", DeepLinkReceiver::class.java.name + " 中 utm 拼接没有使用 Constant.UTM_TAG !")
                    }
                }

                //单独逻辑处理
                if (MainApplication.dPlus && !MainApplication.httpSSL) {
                    // With dPlus on and httpSSL off, Host becomes the host of the stored domain
                    // URL instead of the request URL's host. The DPlusDnsManager interceptor added
                    // later sees this header.
                    var uri = URI.create(PreferenceUtils.getDomainUrl(UIUtils.getContext()))
                    val host = uri.host
                    headers["Host"] = host
                }

                // header() replaces any existing value of the same name, so these entries override
                // headers the request already carried.
                val builder = chain.request().newBuilder()
                for ((key, value) in headers) {
                    builder.header(key, value)
                }

                // The same HashMap instance is stored in both fields and handed to BeastTracker,
                // so all three hold the latest request's headers.
                MainApplication.mainHeaders = headers
                MainApplication.h5Headers = headers

                com.ixdeto.thebeast.tracker.BeastTracker.setTrackerHeaders(headers)

                return chain.proceed(builder.build())
            }
        })
        // Application interceptors run in the order added: headers, DNS, logging, the two cookie
        // interceptors, then tracker timing, which is nearest the network.
        okHttpClientBuilder.addInterceptor(DPlusDnsManager.dPlusDnsInterceptor())
        okHttpClientBuilder.retryOnConnectionFailure(true)
        //HttpLoggingInterceptor
        okHttpClientBuilder.addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
        okHttpClientBuilder.addInterceptor(BeastReceivedCookiesInterceptor(UIUtils.getContext()))
        okHttpClientBuilder.addInterceptor(BeastAddCookiesInterceptor(UIUtils.getContext()))
        okHttpClientBuilder.addInterceptor(BeastTrackerFinishInterceptor())
        //超时时间
        okHttpClientBuilder.connectTimeout(Constant.TIME_OUT.toLong(), TimeUnit.MILLISECONDS)
        okHttpClientBuilder.readTimeout(Constant.TIME_OUT.toLong(), TimeUnit.MILLISECONDS)

        //默认使用 Retrofit
        retrofitService = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getClient()).build().create(RetrofitService::class.java)

    }

    val beastTracker: String
        get() {
            var baseUrl = BASE_URL
            if (baseUrl.contains("app/")) {
                baseUrl = baseUrl.replace("app/", "")
            }
            return "${baseUrl}_track/app"
        }

    /**
     * The service built in init, with Gson conversion and RxJava2 call adapters.
     */
    val instance: RetrofitService
        get() = retrofitService

}
