/*
 * Runs the launch screen. It builds the API base address from the saved SSL, host and port
 * preferences, fetches the server's system configuration and copies its settings into preferences
 * and static state. It then opens MainTabHostFragmentActivity, both when the request completes and
 * when it fails. initData must set RetrofitFactory.BASE_URL before getSystemConfiguration reads
 * it. dealConfig runs in the success callback and fills the advertisement fields and mIndexUrl,
 * which onComplete then puts into the launch intent. When MainApplication.dPlus is set,
 * getDataDPlus and then getDataH5DPlus add entries to the shared Constant.DPLUS_MAP_ARRAYLIST and
 * to the webview domain lists that dealConfig also fills.
 */
package com.ixdeto.thebeast

import android.content.Intent
import android.view.View
import android.view.WindowManager
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.SystemConfigBean
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.Factory.StringConverterFactory
import com.ixdeto.thebeast.network.retrofit.RetrofitFactory
import com.ixdeto.thebeast.network.retrofit.RetrofitService
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.DownLoadManager
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.NetWorkUtils
import com.ixdeto.thebeast.utils.NotificationsUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.StringUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.utils.UriUtil
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File
import java.net.URI
import java.net.URISyntaxException
import java.util.ArrayList
import java.util.HashMap
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class LaunchActivity : BaseSlidingActivity() {
    /**
     * These domain lists are emptied in initData and then filled by dealConfig and by
     * getDataH5DPlus. After each change the whole list is saved to preferences, so the saved copy
     * always matches the list at that moment.
     */
    private val webviewDomainWhiteList = ArrayList<String>()
    private val webviewDomainsVerifiedList = ArrayList<String>()
    private val webviewDomainsCacheList = ArrayList<String>()
    /**
     * Hosts that this activity has already mapped into Constant.DPLUS_MAP_ARRAYLIST. Both lookup
     * methods share it, so each host is mapped at most once per activity instance.
     */
    private val tempDomainList = ArrayList<String>()
    /**
     * Boot ads whose since/until window includes the moment dealConfig ran. Only the first entry
     * feeds the three advertisement fields below.
     */
    private val bootAdToShowList = ArrayList<SystemConfigBean.BootAdvertisementBean>()
    /**
     * These fields start as empty strings, and advertiseType starts as the image type. If the
     * configuration has no current ad, the launch intent still receives these defaults.
     */
    private var advertisementImageUrl: String? = ""
    private var advertisementImageLink: String? = ""
    private var advertiseType = Constant.ADVERTISE_IMAGE_KEY.ADVERTISE_TYPE_IMAGE
    private var deepLink: String? = ""
    private var mIndexUrl: String? = ""
    /**
     * Asks for a layout that draws behind the status and navigation bars and hides the status bar.
     * It then returns the launch layout id for the base class to inflate.
     */
    override fun initLayout(): Int {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        return R.layout.activity_launch
    }

    /**
     * Every other method passes mContext to preferences, tracking and intents, so it must be set
     * before they run.
     */
    override fun initView() {
        mContext = this
    }

    /**
     * The order of steps matters here. BASE_URL is built before getSystemConfiguration reads it,
     * and the domain lists are emptied before any asynchronous callback can add to them.
     */
    public override fun initData() {
        // Any saved SSL value other than SSL_CLOSE (compared ignoring case) gives an https base
        // address. The port preference is appended straight after the host, with no separator
        // added, and then a trailing slash.
        if(PreferenceUtils.getUseSSL(UIUtils.getContext()).equals(Constant.KeyOfShouldUseSSL.SSL_CLOSE, ignoreCase = true)){
            RetrofitFactory.BASE_URL = Constant.SCHEME_HTTP + PreferenceUtils.getBaseUrl(UIUtils.getContext()) + PreferenceUtils.getBasePort(UIUtils.getContext()) + "/"
        }else{
            RetrofitFactory.BASE_URL = Constant.SCHEME_HTTPS + PreferenceUtils.getBaseUrl(UIUtils.getContext()) + PreferenceUtils.getBasePort(UIUtils.getContext()) + "/"
        }
        //每次启动获取服务器配置信息，用于外部链接白名单
        webviewDomainWhiteList.clear()
        webviewDomainsCacheList.clear()
        webviewDomainsVerifiedList.clear()
        //获取系统配置
        getSystemConfiguration()

        // The host lookup chain starts only when the application flag is on. Its callbacks arrive
        // after this method has returned.
        if (MainApplication.dPlus) {
            getDataDPlus()
        }
        // The deep link is kept so it can be forwarded to the main activity on both the complete
        // and the error path.
        deepLink = intent.getStringExtra(Constant.DEEPLINK_STRING)
        // A saved privacy value longer than one character counts as passing this check, and only
        // then are analytics properties and the login sent. An empty or one-character value skips
        // the whole block.
        if (PreferenceUtils.getPrivacyRuleIsShowed(mContext).length > 1){
            // The level stays empty for a user who is not logged in.
            var level = ""
            if(PreferenceUtils.isLogined(mContext)){
                level = PreferenceUtils.getAccountLevel(mContext)
            }
            try {
                // The SensorsData SDK attaches super properties to every later event.
                // share_channel_track_id is registered as an empty string.
                val superProperties = JSONObject()
                superProperties.put("platform_type", "Android")
                superProperties.put("share_channel_track_id", "")
                SensorsDataAPI.sharedInstance().registerSuperProperties(superProperties)
                Sensor.upPData(mapOf("is_login" to PreferenceUtils.isLogined(mContext),
                        "vip_level" to level))
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // The !! throws if the saved phone is null, and an empty phone skips the login. The
            // analytics login id is the MD5 hash of the phone, not the number itself.
            val mobile = PreferenceUtils.getAccountMobilephone(mContext)!!
            if (mobile.isNotEmpty()) {
                SensorsDataAPI.sharedInstance().login(UIUtils.getMD5(mobile))
            }
        }
    }

    fun getSystemConfiguration() {
        // Builds a one-off Retrofit client on the current BASE_URL, with Gson conversion, RxJava2
        // calls and the short connect timeout. OkHttp builders are mutable, so the timeout also
        // stays set on RetrofitFactory's shared builder.
        val retrofitService = Retrofit.Builder()
                .baseUrl(RetrofitFactory.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(RetrofitFactory.okHttpClientBuilder.connectTimeout(Constant.TIME_OUT_SHORT, TimeUnit.MILLISECONDS).build())
                .build()
                .create(RetrofitService::class.java)
        retrofitService.getSystemConfiguration()
                .compose(RxSchedulers.composeNoLoading<BaseEntity<Any>>())
                .subscribe(object : BaseObserver<Any>(mContext) {
                    // A null data field is ignored, so the launch fields keep their defaults.
                    override fun onHandleSuccess(value: BaseEntity<Any>) {
                        val data = value.data
                        if (data != null)
                            dealConfig(data)
                    }

                    // An error message alone does not stop the launch. Navigation happens only in
                    // onComplete and onError.
                    override fun onHandleError(msg: String) {

                    }

                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(mContext)
                    }

                    // RxJava calls onComplete only after onHandleSuccess has run, so dealConfig
                    // has already set the ad fields and mIndexUrl that go into the intent. The
                    // analytics events are sent only when the same privacy check as in initData
                    // passes.
                    override fun onComplete() {
                        super.onComplete()
                        if (PreferenceUtils.getPrivacyRuleIsShowed(mContext).length > 1){
                            BeastTrackUtils.onEventImmediately(mContext)
                            val map1 = TreeMap<String, String>()
                            // The push state is reported as ON or OFF under the key "value".
                            map1["value"] = if (NotificationsUtils.isNotificationEnabled(mContext)) "ON" else "OFF"
                            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_push_enabled), map1)
                            BeastTrackUtils.onEventLaunch(mContext, UIUtils.getString(R.string.event_config_success))
                        }
                        val intent = Intent(mContext, MainTabHostFragmentActivity::class.java)
                        intent.putExtra(Constant.ADVERTISE_IMAGE_KEY.ADVERTISE_TYPE, advertiseType)
                        intent.putExtra(Constant.ADVERTISE_IMAGE_KEY.ADVERTISE_IMAGE_KEY_IMAGE, advertisementImageUrl)
                        intent.putExtra(Constant.ADVERTISE_IMAGE_KEY.ADVERTISE_IMAGE_KEY_LINK, advertisementImageLink)
                        intent.putExtra(Constant.DEEPLINK_STRING, deepLink)
                        intent.putExtra(Constant.EXTRA_INDEX_URL, mIndexUrl)
                        startActivity(intent)

                        // Calling finish removes the launch screen from the back stack, so
                        // pressing Back on the main screen does not return here.
                        finish()
                    }

                    // The failure path still opens the main screen with the ad fields and the deep
                    // link, but it sends none of the launch analytics events.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        val intent = Intent(mContext, MainTabHostFragmentActivity::class.java)
                        intent.putExtra(Constant.ADVERTISE_IMAGE_KEY.ADVERTISE_TYPE, advertiseType)
                        intent.putExtra(Constant.ADVERTISE_IMAGE_KEY.ADVERTISE_IMAGE_KEY_IMAGE, advertisementImageUrl)
                        intent.putExtra(Constant.ADVERTISE_IMAGE_KEY.ADVERTISE_IMAGE_KEY_LINK, advertisementImageLink)
                        intent.putExtra(Constant.DEEPLINK_STRING, deepLink)
                        startActivity(intent)

                        finish()
                    }
                })
    }

    /**
     * Converts the untyped data to JSON with Gson and back into SystemConfigBean. It saves the raw
     * JSON, then copies each section that is present into preferences or static state. Most
     * sections are guarded by null checks, so a section missing from the reply keeps its earlier
     * saved value.
     */
    private fun dealConfig(response: Any) {
        val jsonString = GsonUtils.mGson.toJson(response)
        val bean = GsonUtils.mGson.fromJson(jsonString, SystemConfigBean::class.java)
        // The raw JSON is saved before the bean is checked, so the stored copy matches what the
        // server sent.
        if (!jsonString.isNullOrEmpty()) {
            PreferenceUtils.setSystemConfiguration(mContext, jsonString)
        }
        bean?.let {
            mIndexUrl = bean.indexUrl
            // The server decides the scheme only when the saved SSL choice is the default. If
            // StringUtils.isContainsKey finds no "ssl" in the JSON text, https is used; otherwise
            // the ssl field picks the scheme. The host comes from the saved base URL parsed with
            // the chosen scheme, and the port is appended after it. The result replaces the
            // address set in initData.
            if (PreferenceUtils.getUseSSL(mContext).equals(Constant.KeyOfShouldUseSSL.SSL_DEFAULT, ignoreCase = true)) {
                if (!StringUtils.isContainsKey(jsonString, "\"ssl\"")) {
                    MainApplication.httpSSL = true
                    Constant.URLSCHEME = Constant.SCHEME_HTTPS
                    RetrofitFactory.BASE_URL = Constant.SCHEME_HTTPS + URI.create(Constant.URLSCHEME + PreferenceUtils.getBaseUrl(mContext)).host + PreferenceUtils.getBasePort(UIUtils.getContext()) + "/"
                } else {
                    MainApplication.httpSSL = bean.ssl
                    if (MainApplication.httpSSL) {
                        Constant.URLSCHEME = Constant.SCHEME_HTTPS
                        RetrofitFactory.BASE_URL = Constant.SCHEME_HTTPS + URI.create(Constant.URLSCHEME + PreferenceUtils.getBaseUrl(mContext)).host + PreferenceUtils.getBasePort(UIUtils.getContext()) + "/"
                    } else {
                        Constant.URLSCHEME = Constant.SCHEME_HTTP
                        RetrofitFactory.BASE_URL = Constant.SCHEME_HTTP + URI.create(Constant.URLSCHEME + PreferenceUtils.getBaseUrl(mContext)).host + PreferenceUtils.getBasePort(UIUtils.getContext()) + "/"
                    }
                }
            }
            // The beast id is saved only when the resolved SSL flag is on. A null id is stored as
            // an empty string.
            if (MainApplication.httpSSL) {
                PreferenceUtils.setBeastID(mContext, bean.beastId ?: "")
            }
            // This is an exact string comparison with the installed versionName, not an ordering.
            // For example, a server value of 2.1.0 against an installed 2.0.9 marks the app as
            // outdated, and so would a lower server value. Missing version info counts as latest.
            if (bean.upgrade?.version != null) {
                MainApplication.IsLatestVersion = bean.upgrade?.version == packageManager.getPackageInfo(packageName, 0).versionName
            } else {
                MainApplication.IsLatestVersion = true
            }
            // The tracker name is saved, and any value other than BEAST_TRACKER_ENUM.BEAST sets
            // BeastTrackUtils.isUmeng to true.
            if (!bean.tracker.isNullOrEmpty()) {
                PreferenceUtils.setBeastTracker(mContext, bean.tracker!!)
                bean.tracker?.let {
                    BeastTrackUtils.isUmeng = !StringUtils.equals(it, Constant.BEAST_TRACKER_ENUM.BEAST)
                }
            }

            // Server lists are appended to the lists that initData emptied. addAll keeps
            // duplicates, including any domain the H5 lookup added first.
            if (bean.webviewDomainWhitelist != null) {
                webviewDomainWhiteList.addAll(bean.webviewDomainWhitelist!!)
                PreferenceUtils.set_WEBVIEW_DOMAIN_WHITE_LIST(mContext, webviewDomainWhiteList)
            }
            if (bean.webviewVerifiedDomains != null) {
                webviewDomainsVerifiedList.addAll(bean.webviewVerifiedDomains!!)
                PreferenceUtils.set_WEBVIEW_VERIFIED_DOMAINS(mContext, webviewDomainsVerifiedList)
            }
            if (bean.webviewCacheDomains != null){
                webviewDomainsCacheList.addAll(bean.webviewCacheDomains!!)
                PreferenceUtils.set_WEBVIEW_CACHE_DOMAINS(mContext, webviewDomainsCacheList)
            }
            // An empty prefix list is not saved, so the list saved earlier stays.
            if (bean.qrcodePrefixes != null && bean.qrcodePrefixes!!.size > 0) {
                PreferenceUtils.set_QRCODE_PREFIX_LIST(mContext, bean.qrcodePrefixes!!)
            }
            /************************************购物车，商城，个人中心，帮助（金刚区）入口地址****************************************/
            if (bean.entry != null) {
                // Each known entry is saved only when it is non-null. Missing entries keep their
                // earlier value.
                bean.entry!!.cart?.let { PreferenceUtils.set_ENTRY_CART(mContext, it) }
                bean.entry!!.shop?.let { PreferenceUtils.set_ENTRY_SHOP(mContext, it) }
                bean.entry!!.order?.let { PreferenceUtils.set_ENTRY_ORDER(mContext, it) }
                bean.entry!!.index?.let { PreferenceUtils.set_ENTRY_INDEX(mContext, it) }
                bean.entry!!.faq?.let { PreferenceUtils.set_ENTRY_FAQ(mContext, it) }
                bean.entry!!.eula?.let { PreferenceUtils.set_ENTRY_EULA(mContext, it) }
                bean.entry!!.product?.let { PreferenceUtils.set_Html_Product(mContext, it) }
                // Values are JSON strings; the surrounding quotes are stripped before saving
                for ((key, value) in UriUtil.getEntry(jsonString, false)) {
                    // Keys are matched ignoring case, and keys not listed here are skipped.
                    // substring(1, length - 1) drops the first and last characters; for example, a
                    // value that prints as "/club" with its quotes is stored as /club.
                    when {
                        key.equals("product-detail", ignoreCase = true) -> PreferenceUtils.set_Product_Detal(mContext, value.toString().substring(1, value.toString().length - 1))
                        key.equals("article", ignoreCase = true) -> PreferenceUtils.set_Article_Detal(mContext, value.toString().substring(1, value.toString().length - 1))
                        key.equals("club", ignoreCase = true) -> PreferenceUtils.set_entry_club(mContext, value.toString().substring(1, value.toString().length - 1))
                        key.equals("about-us", ignoreCase = true) -> PreferenceUtils.set_entry_about(mContext, value.toString().substring(1, value.toString().length - 1))
                        key.equals("score", ignoreCase = true) -> PreferenceUtils.set_entry_score(mContext, value.toString().substring(1, value.toString().length - 1))
                        key.equals("bridge", ignoreCase = true) -> PreferenceUtils.set_entry_bridge(mContext, value.toString().substring(1, value.toString().length - 1))
                        key.equals("brand", ignoreCase = true) -> PreferenceUtils.set_entry_brand(mContext, value.toString().substring(1, value.toString().length - 1))
                        key.equals("benefit", ignoreCase = true) -> PreferenceUtils.set_entry_benefit(mContext, value.toString().substring(1, value.toString().length - 1))
                        key.equals("shop-story", ignoreCase = true) -> PreferenceUtils.set_ENTRY_SHOP_STORY(mContext, value.toString().substring(1, value.toString().length - 1))
                        else -> { }
                    }
                }

            }
            // The menu groups are stored re-serialized as JSON text.
            if (!bean.menuGroup.isNullOrEmpty()) {
                PreferenceUtils.set_APP_MENU(mContext, GsonUtils.mGson.toJson(bean.menuGroup))
            }
            // Every share field is written when the share section exists. A missing field
            // overwrites the old value with an empty string.
            if (bean.share != null) {
                PreferenceUtils.set_SHARE_CONTENT(mContext, bean.share!!.content ?: "")
                PreferenceUtils.set_SHARE_TITLE(mContext, bean.share!!.title ?: "")
                PreferenceUtils.set_SHARE_MENUTEXT(mContext, bean.share!!.menuText ?: "")
                PreferenceUtils.set_SHARE_LINK(mContext, bean.share!!.link ?: "")
                PreferenceUtils.set_SHARE_IMAGE(mContext, bean.share!!.image ?: "")
            }


            //Boot advertisements
            val advertisement = bean.bootAd
            // The list is emptied on each configuration, so only the latest ads from the server
            // are considered.
            bootAdToShowList.clear()

            // When the server sends no ads, nothing below runs. The ad fields keep their defaults
            // and should_show_ad keeps its earlier saved value.
            if (advertisement != null && advertisement.size > 0) {
                val bootAdvImagesCacheDir = FileUtils.getDiskCacheDir(UIUtils.getContext(), Constant.CACHE_FILE_PATH.ADVERTISE_CACHE)
                if (!bootAdvImagesCacheDir.exists()) {
                    bootAdvImagesCacheDir.mkdirs()
                }
                //Keep advertisements whose display period includes now
                for (i in advertisement.indices) {
                    val since = advertisement[i].since
                    val until = advertisement[i].until
                    val currentTimeMillis = System.currentTimeMillis()
                    // since and until are compared with System.currentTimeMillis, so they are
                    // epoch milliseconds. For whole numbers, an ad is current when since < now <
                    // until. For example, with since 1000 and until 5000, a now of 1000 is
                    // excluded, 1001 is included and 5000 is excluded.
                    if (since + 1 <= currentTimeMillis && until > currentTimeMillis) {
                        bootAdToShowList.add(advertisement[i])
                    }
                }
                //Pick up first advertisement for showing in future
                if (bootAdToShowList.size > 0) {
                    // The first current ad in server order is chosen. A null type falls back to an
                    // empty string.
                    advertisementImageUrl = bootAdToShowList[0].src
                    advertisementImageLink = bootAdToShowList[0].link
                    advertiseType = bootAdToShowList[0].type ?: ""
                    // The flag is set to true only if this ad's file already exists and is not
                    // empty. A download started further below finishes later, so an ad being
                    // fetched for the first time is flagged false on this launch.
                    if (!bootAdToShowList[0].src.isNullOrEmpty()) {
                        val currentBootAdvFilePath = bootAdvImagesCacheDir.toString() + File.separator + FileUtils.getFileNameByUrl(bootAdToShowList[0].src)
                        val currentBootAdvFile = File(currentBootAdvFilePath)
                        if (currentBootAdvFile.exists() && currentBootAdvFile.length() != 0L) {
                            PreferenceUtils.set_should_show_ad(mContext, true)
                        } else {
                            PreferenceUtils.set_should_show_ad(mContext, false)
                        }
                    }
                }
                //Save all advertisements for future using
                for (ad in advertisement) {
                    val type = ad.type
                    val bootAdvFilePath = bootAdvImagesCacheDir.toString() + File.separator + FileUtils.getFileNameByUrl(ad.src)
                    val bootAdvFile = File(bootAdvFilePath)
                    //缓存文件不存在，开启下载
                    if (!bootAdvFile.exists()) {
                        // A new DownLoadManager is made for each missing file, and all of them
                        // write into the ad cache directory.
                        val downLoadManager = DownLoadManager(bootAdvImagesCacheDir)
                        if (type == Constant.ADVERTISE_IMAGE_KEY.ADVERTISE_TYPE_IMAGE) {
                            ad.src?.let {
                                downLoadManager.startAdTask(it, FileUtils.getFileNameByUrl(it))
                            }
                        } else if (type == Constant.ADVERTISE_IMAGE_KEY.ADVERTISE_TYPE_VIDEO && NetWorkUtils.isWIFIState()) {
                            ad.src?.let {
                                downLoadManager.startAdTask(it, FileUtils.getFileNameByUrl(it))
                            }
                        }
                    }
                }
            }
            //初始化iconfont数据并下载最新的iconfont字库
            if (bean.iconFont != null) {
                // The font is refreshed only when the server version is greater than the saved
                // one. For example, saved 3 and server 4 starts a download, while 4 and 4 does
                // not.
                val fontBean = bean.iconFont!!
                val oldVersion = PreferenceUtils.getTbsFontVersion(mContext)
                val newVersion = fontBean.iconfontVersion

                if (fontBean != null && oldVersion < newVersion) {
                    //获取下载URL
                    val downUrl = fontBean.downLoadUrl
                    if (null != downUrl && downUrl.isNotEmpty()) {
                        //下载最新版iconfont，下载完成后把版本号更新到App缓存
                        val fontCacheDir = FileUtils.getDiskCacheDir(UIUtils.getContext(), Constant.CACHE_FILE_PATH.ICONFONT_CACHE)
                        if (!fontCacheDir.exists()) {
                            fontCacheDir.mkdirs()
                        }
                        val downLoadManager = DownLoadManager(fontCacheDir)
                        // The saved version is raised only from the completion callback, so it
                        // changes only once the download reports that it finished.
                        downLoadManager.setDownLoadCompleteListener(object : DownLoadManager.DownLoadCompleteListener {
                            override fun onDownLoadComplete(file: File) {
                                PreferenceUtils.setTbsFontVersion(mContext, newVersion)
                            }
                        })
                        // The font is saved under a fixed name from Constant, not a name taken
                        // from the URL. The icon map below is written right away, without waiting
                        // for this download.
                        downLoadManager.startAdTask(fontBean.downLoadUrl!!, Constant.CACHE_FILE_PATH.STRING_ICONFONT_FILE_NAME)
                        //更新iconfont的Map结构到缓存
                        if (fontBean.iconfontMap != null && fontBean.iconfontMap!!.size > 0) {
                            //将iconfont的Map写入到App缓存
                            PreferenceUtils.putHashMapData(mContext, Constant.TBS_FONT_KEY_MAP, fontBean.iconfontMap!!)
                        }
                    }
                }
            }
        }
    }

    /**
     * The launch screen has no cart badge, so this override does nothing.
     */
    override fun refreshCartSize() {

    }

    /**
     * The launch screen has no header view to set up.
     */
    override fun initHeaderView() {

    }

    // Looks up the API host over HTTP DNS and records the first returned address
    private fun getDataDPlus() {
        // The client uses the saved lookup host as its base address and the String converter,
        // because the observer receives the reply as a String. The saved base URL, or an empty
        // string if it is null, is the name sent for lookup.
        val retrofitService = Retrofit.Builder()
                .baseUrl(PreferenceUtils.getDPlusHost(mContext))
                .addConverterFactory(StringConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(RetrofitFactory.okHttpClientBuilder.connectTimeout(Constant.TIME_OUT_SHORT, TimeUnit.MILLISECONDS).build())
                .build()
                .create(RetrofitService::class.java)
        retrofitService.getDPlus(PreferenceUtils.getBaseUrl(mContext) ?: "")
                .compose(RxSchedulers.composeNoLoading())
                .subscribe(object : Observer<String> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    // The reply is split on ';', and trailing empty pieces are dropped. Gson
                    // parses each piece as a JSON string; for example, "a";"b"; gives a and b, and
                    // only a is used below. A piece that fails to parse is logged and skipped.
                    override fun onNext(tempString: String) {
                        if (tempString.isEmpty()) return
                        val strArr = tempString.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        val strArrayList = ArrayList<String>()
                        if (strArr.isNotEmpty()) {
                            for (aStrArr in strArr) {
                                try {
                                    strArrayList.add(GsonUtils.mGson.fromJson(aStrArr, String::class.java))
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }
                            if (strArrayList.size > 0) {
                                val dPlusMap = HashMap<String, String>()
                                var host: String? = null
                                var uri: URI? = null
                                try {
                                    // The host is read from the saved base URL, prefixed with the
                                    // current scheme.
                                    uri = URI(Constant.URLSCHEME + PreferenceUtils.getBaseUrl(mContext))
                                } catch (e: URISyntaxException) {
                                    // an invalid address leaves host unset
                                }

                                if (uri != null) {
                                    host = uri.host
                                }
                                // The host is mapped to the first address in a new one-entry map.
                                // contains compares maps by their entries, so an equal map already
                                // in the shared static list is not added again.
                                if (null != host && !tempDomainList.contains(host)) {
                                    dPlusMap.put(host, strArrayList[0])
                                    tempDomainList.add(host)
                                    if (!Constant.DPLUS_MAP_ARRAYLIST.contains(dPlusMap)) {
                                        Constant.DPLUS_MAP_ARRAYLIST.add(dPlusMap)
                                    }
                                }
                            }
                        }
                    }

                    // The H5 lookup starts only after this one ends, by error or by completion, so
                    // the two requests run one after the other.
                    override fun onError(e: Throwable) {
                        getDataH5DPlus()
                    }

                    override fun onComplete() {
                        getDataH5DPlus()
                    }
                })
    }

    // Looks up the H5 host over HTTP DNS and adds the first returned address to the webview domain lists
    private fun getDataH5DPlus() {
        // The host of the saved H5 address is the name sent to the lookup service.
        val uri = URI.create(PreferenceUtils.getH5DomainUrl(mContext))
        val host = uri.host
        val retrofitService = Retrofit.Builder()
                .baseUrl(PreferenceUtils.getDPlusHost(mContext))
                .addConverterFactory(StringConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(RetrofitFactory.okHttpClientBuilder.connectTimeout(Constant.TIME_OUT_SHORT, TimeUnit.MILLISECONDS).build())
                .build()
                .create(RetrofitService::class.java)
        retrofitService.getDPlus(host)
                .compose(RxSchedulers.composeNoLoading())
                .subscribe(object : Observer<String> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    // Parsing works the same way as in getDataDPlus. The first address is then
                    // added to each of the three webview domain lists if it is absent, and each
                    // list is saved when it changes.
                    override fun onNext(tempString: String) {
                        if (tempString.isEmpty()) return
                        val strArr = tempString.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        val strArrayList = ArrayList<String>()
                        if (strArr.isNotEmpty()) {
                            for (aStrArr in strArr) {
                                try {
                                    strArrayList.add(GsonUtils.mGson.fromJson(aStrArr, String::class.java))
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }
                            if (strArrayList.size > 0) {
                                if(!webviewDomainsCacheList.contains(strArrayList[0])){
                                    webviewDomainsCacheList.add(strArrayList[0])
                                    PreferenceUtils.set_WEBVIEW_CACHE_DOMAINS(mContext, webviewDomainsCacheList)
                                }
                                if(!webviewDomainWhiteList.contains(strArrayList[0])){
                                    webviewDomainWhiteList.add(strArrayList[0])
                                    PreferenceUtils.set_WEBVIEW_DOMAIN_WHITE_LIST(mContext, webviewDomainWhiteList)
                                }
                                if(!webviewDomainsVerifiedList.contains(strArrayList[0])){
                                    webviewDomainsVerifiedList.add(strArrayList[0])
                                    PreferenceUtils.set_WEBVIEW_VERIFIED_DOMAINS(mContext, webviewDomainsVerifiedList)
                                }
                                // The mapping follows the same rules as in getDataDPlus, keyed by
                                // the H5 host. When the API and H5 hosts are the same,
                                // tempDomainList skips this step, so the address from the first
                                // lookup is kept.
                                val dPlusMap = HashMap<String, String>()
                                var host: String? = null
                                var uri: URI? = null
                                try {
                                    uri = URI(PreferenceUtils.getH5DomainUrl(mContext))
                                } catch (e: URISyntaxException) {
                                    // an invalid address leaves host unset
                                }

                                if (uri != null) {
                                    host = uri.host
                                }
                                if (null != host && !tempDomainList.contains(host)) {
                                    dPlusMap.put(host, strArrayList[0])
                                    tempDomainList.add(host)
                                    if (!Constant.DPLUS_MAP_ARRAYLIST.contains(dPlusMap)) {
                                        Constant.DPLUS_MAP_ARRAYLIST.add(dPlusMap)
                                    }
                                }
                            }
                        }
                    }

                    // Both an error and completion end the lookup chain with no further action.
                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {

                    }
                })
    }

    companion object {
        const val TAG = "LaunchActivity"
    }


}
