/*
 * Reads the active network state on demand and fills request-header maps with the UTM source and
 * the beast id. It also builds a hashed request signature and posts log messages. Each query goes
 * through netInfo, which asks ConnectivityManager afresh on every access, so no network state is
 * cached. The header helpers change the given map in place and return that same map, so calls can
 * be chained.
 */
package com.ixdeto.thebeast.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.provider.Settings
import android.util.Log

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.MainApplication
import com.ixdeto.thebeast.network.deeplink.DeepLinkReceiver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers

import java.util.TreeMap

import okhttp3.MediaType
import okhttp3.RequestBody

import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.network.retrofit.BaseObserver

internal object NetWorkUtils {

    private val TAG = NetWorkUtils::class.java.simpleName

    /**
     * Returns the type name of the active network only when it is connected; otherwise it returns
     * "".
     */
    fun getNetType(): String {
        var type = ""
        if (networkActive()) {
            val networkInfo = netInfo
            if (networkInfo != null) {
                type = networkInfo.typeName ?: ""
                if (type.isNullOrEmpty()) {
                    return ""//获取失败结果
                } else {
                    return type
                }
            }
        }
        return type
    }

    /**
     * 获取当前活动的网络信息
     */
    private val netInfo: NetworkInfo?
        get() {
            val connectivity = UIUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)
            return if (connectivity != null) {
                val connectivityManager = UIUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // 获取NetworkInfo对象
                connectivityManager.activeNetworkInfo
            } else null
        }

    /**
     * 判断网络是否可用
     */
    fun networkActive(): Boolean {
        //有活动的网络
        if (netInfo != null) {
            // The getter runs again here, so the value is re-read from ConnectivityManager rather
            // than taken from the null check above.
            return netInfo!!.isConnected
        }
        return false
    }

    /**
     * 是否是WIFI
     * @return
     */
    fun isWIFIState(): Boolean {
            // True only when an active network exists and its type is TYPE_WIFI, whether or not it
            // is connected.
            if (netInfo != null && netInfo!!.type == ConnectivityManager.TYPE_WIFI) {
                return true
            }
            return false
        }

    /**
     * The stored UTM is expected as "<source><UTM_TAG><epoch seconds>". The tag is split as a
     * regular expression, and the second part must parse as a Long.
     */
    fun setHeaderUtm(header: MutableMap<String, String?>): MutableMap<String, String?> {
        val utm = PreferenceUtils.getUtm(UIUtils.getContext())
        if (!utm.isNullOrEmpty()) {
            if (!utm.contains(Constant.UTM_TAG)) {
                Log.e(TAG, DeepLinkReceiver::class.java.name + " 中 utm 拼接没有使用 Constant.UTM_TAG !")
                return header
            }
            val utmString = utm.split(Constant.UTM_TAG.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val utmSource = utmString[0]
            val utmSourceTime = java.lang.Long.parseLong(utmString[1])
            val currentTime = System.currentTimeMillis() / 1000
            //如果一天以内，加入 utmSource
            val timeInterval = currentTime - utmSourceTime
            // For example, a timestamp 3600 s old is under 86400 s, so TBS-USource is set. At
            // 90000 s old, the header is removed instead.
            if (timeInterval < 24 * 60 * 60) {
                header["TBS-USource"] = utmSource
            } else {
                if (header.containsKey("TBS-USource")) {
                    header.remove("TBS-USource")
                }
            }
        } else {
            if (header.containsKey("TBS-USource")) {
                header.remove("TBS-USource")
            }
        }
        return header
    }

    /**
     * TBS-Id is added only when httpSSL is true and an id is stored; an existing entry is never
     * removed here.
     */
    fun setHeaderBeastID(header: MutableMap<String, String?>): MutableMap<String, String?> {
        val beastId = PreferenceUtils.getBeastID(UIUtils.getContext())
        if (MainApplication.httpSSL) {
            if (!beastId.isNullOrEmpty()) {
                header["TBS-Id"] = beastId
            }
        }
        return header
    }

    /**
     * Produces a digest of tel, type and a salt. The digest changes when the app version or the
     * hour returned by TimeUtils.getHour changes.
     */
    fun getAbs(tel: String, type: String, mContext: Context): String {
        var androidId = ""
        var two = ""
        var end = ""
        try {
            androidId = Settings.Secure.getString(UIUtils.getContext().contentResolver,
                    Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The second and last chars of ANDROID_ID enter the salt; they stay empty if the id has at
        // most one char or the lookup threw.
        if (androidId.length > 1) {
            two = "" + androidId[1]
            end = "" + androidId[androidId.length - 1]
        }
        //安卓id 的第二位 版本号 安卓id的最后一位 常量值 当前的时间点
        val mSalt = "Int" + two + DeviceUtils.getVersionName(mContext) + end + "YOUR_SALT_CONSTANT" + TimeUtils.getHour()
        val source = tel + type + mSalt
        return UIUtils.getMD5(UriUtil.changeUrlToKey(source))
    }

    fun logMessage(mContext: Context, title: String, level: String, content: String, url: String) {
        // A TreeMap sorts the keys, so the JSON fields always come out in alphabetical order.
        val map = TreeMap<String, Any>()
        map["title"] = title
        map["level"] = level
        map["content"] = content
        val tagMap = TreeMap<String, String>()
        // The tags object is sent only when a url is given.
        if (url.isNotEmpty()) {
            tagMap["url"] = url
            map["tags"] = tagMap
        }
        val mJson = GsonUtils.mGson.toJson(map)
        val jsonBody = RequestBody.create(MediaType
                .parse(Constant.NETWORK_HEADER.HEADER_GSON), mJson)
        // The request is fire-and-forget: it runs without a loading indicator, and every callback
        // ignores its outcome.
        NetApi.logMessage(jsonBody)
                .compose(RxSchedulers.composeNoLoading())
                .subscribe(object : BaseObserver<String>(mContext) {
                    override fun onHandleSuccess(value: BaseEntity<String>) {

                    }

                    override fun onHandleError(msg: String) {

                    }

                    override fun onHandleAuthentication() {

                    }
                })

    }
}
