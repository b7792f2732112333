/*
 * Sets up the whole process when the app starts, before any screen opens: multidex, the image
 * loader, sharing, push, crash logging and analytics. Most third-party SDKs, the crash handler and
 * analytics start only once the stored privacy marker is longer than one character. Push
 * registration, alias binding and the notification click handler are set up on every start. The
 * companion object holds process-wide state that other code reads through its getters: the
 * application context, main-thread handles, a file cache, request header maps and page-tracking
 * fields.
 */
package com.ixdeto.thebeast

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.LruCache
import androidx.multidex.MultiDex
import com.facebook.drawee.backends.pipeline.Fresco
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsAnalyticsAutoTrackEventType
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sobot.chat.SobotApi
import com.tendcloud.tenddata.TalkingDataSDK
import com.ixdeto.thebeast.tracker.print.BeastTrackerPrint
import com.ixdeto.thebeast.utils.CrashHandler
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.StringUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.api.UPushAliasCallback
import com.umeng.message.entity.UMessage
import com.umeng.socialize.PlatformConfig
import com.umeng.socialize.UMShareAPI
import java.io.File
import org.android.agoo.huawei.HuaWeiRegister
import org.android.agoo.xiaomi.MiPushRegistar

class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        UMShareAPI.get(this)
        // Must be set before initUtm and the later preference calls, because they read mContext;
        // initUtm does nothing while it is null.
        mContext = applicationContext
        mMainThread = Thread.currentThread()
        mMainThreadId = android.os.Process.myTid().toLong()
        mMainLooper = mainLooper
        // A Handler with no arguments binds to the current thread's Looper, which is the main
        // thread during onCreate.
        mMainHandler = Handler()
        try {
            // If the flavor text does not parse as an integer, the catch sets 0. This runs before
            // initUtm, because the stored utm begins with this value.
            BuildConfigFLAVOR = "_Official".replace("_", "").toInt()
        } catch (e: Exception) {
            BuildConfigFLAVOR = 0
        }

        // httpSSL is false only when the stored SSL preference equals SSL_CLOSE, ignoring case;
        // any other stored value leaves it true.
        httpSSL = true != PreferenceUtils.getUseSSL(UIUtils.getContext()).equals(Constant.KeyOfShouldUseSSL.SSL_CLOSE, ignoreCase = true)
        Fresco.initialize(mContext)
        
        PlatformConfig.setQQZone(Constant.QQ_APP_ID, Constant.QQ_APP_KEY) // QQ AppID, QQ AppKey
        initUtm()
        // An empty or one-character privacy marker skips these three SDKs, so they stay
        // uninitialised for the whole process.
        if (PreferenceUtils.getPrivacyRuleIsShowed(mContext!!).length > 1) {
            SobotApi.initSobotSDK(mContext, Constant.SOBOT_APP_KEY, Constant.SOBOT_UID + PreferenceUtils.getMemberId(mContext!!))
            TalkingDataSDK.init(mContext, Constant.TALKDATA_APP_ID, "CHN2049", "")
            UMConfigure.init(this, Constant.UMENG_PUSH_APP_KEY, "Umeng", UMConfigure.DEVICE_TYPE_PHONE, Constant.UMENG_PUSH_SECRET_KEY)
        }
        //获取消息推送代理示例
        val mPushAgent = PushAgent.getInstance(this)
        //注册推送服务，每次调用register方法都会回调该接口

        mPushAgent.register(object : IUmengRegisterCallback {

            override fun onSuccess(deviceToken: String) {
                //注册成功会返回device token
                Log.i("Umeng", "注册成功：deviceToken：-------->  $deviceToken")
            }

            override fun onFailure(code: String, message: String) {
                Log.e("Umeng", "注册失败：-------->  s:$code,s1:$message")
            }
        })
        //小米通道


        MiPushRegistar.register(this, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY")


        //华为通道
        HuaWeiRegister.register(this)
        // The existing alias is deleted first, and the new alias is set inside the delete callback
        // whether or not the delete worked. This makes setAlias always follow the delete for the
        // same member id.
        if (!PreferenceUtils.getMemberId(mContext!!).isNullOrEmpty()){
            mPushAgent.deleteAlias(PreferenceUtils.getMemberId(mContext!!),"IXDETO", object : UPushAliasCallback{
                override fun onMessage(p0: Boolean, p1: String?) {
                    mPushAgent.setAlias(PreferenceUtils.getMemberId(mContext!!),"IXDETO",object : UPushAliasCallback{
                        override fun onMessage(success: Boolean, message: String?) {
                            Log.e("UmengMessage", "addAlias isSuccess=$success")
                            Log.e("UmengMessage", "message=$message")
                            Log.e("UmengMessage","memberid="+PreferenceUtils.getMemberId(mContext!!))
                        }
                    })
                }
            })
        }
        val messageHandler = object : UmengNotificationClickHandler() {//用户点击推送消息执行方法

            override fun dealWithCustomAction(context: Context?, uMessage: UMessage) {

            }

            override fun handleMessage(context: Context?, uMessage: UMessage?) {
                super.handleMessage(context, uMessage)
                try {
                    if (uMessage != null) {
                        // A missing extra map, a missing key or an empty value all fall back to
                        // the index deep link, so a tap always opens the main tab screen.
                        var deepLink = if (uMessage.extra != null) uMessage.extra[Constant.DEEPLINK_STRING] else ""
                        if (deepLink.isNullOrEmpty()) {
                            deepLink = "beastapp://index"
                        }
                        if (StringUtils.isNotEmpty(deepLink)) {
                            // 打开对应页面
                            val intent = Intent(mContext, MainTabHostFragmentActivity::class.java)
                            // NEW_TASK is needed because the activity is started from the
                            // application context rather than from an activity.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                            intent.putExtra(Constant.DEEPLINK_STRING, deepLink)
                            mContext!!.startActivity(intent)
                        }
                    }
                } catch (e: Exception) {

                }
            }
        }
        // Attach the handler after it is built so that notification taps go through handleMessage
        // above.
        mPushAgent.notificationClickHandler = messageHandler
        initTrackerPrint(mContext!!)
        // Uses the same privacy check as above, so crash logging and analytics start only after
        // the marker is set.
        if (PreferenceUtils.getPrivacyRuleIsShowed(mContext!!).length > 1) {
            // Crash logs go to Live/log under the external storage root.
            val dir = ("${Environment.getExternalStorageDirectory().path}${File.separator}Live${File.separator}log${File.separator}")
            CrashHandler.getInstance().init(this, dir)
            // The analytics project is "production" only when the stored base URL equals the
            // production API host; any other host sends to "default".
            val dataUrl: String = ("https://datasink.ixdeto.com/sa?project=${if (PreferenceUtils.getBaseUrl(mContext!!) == "api.ixdeto.com") "production" else "default"}")
            val sa = SAConfigOptions(dataUrl)
            // The flags are combined with a bitwise or, so app start, end, click and screen-view
            // events are all tracked automatically.
            sa.setAutoTrackEventType(SensorsAnalyticsAutoTrackEventType.APP_START or SensorsAnalyticsAutoTrackEventType.APP_END or SensorsAnalyticsAutoTrackEventType.APP_CLICK or SensorsAnalyticsAutoTrackEventType.APP_VIEW_SCREEN )
                    .enableJavaScriptBridge(true)

            SensorsDataAPI.startWithConfigOptions(this, sa)
        }

    }

    /**
     * Sets up the tracker overlay's info bar and window manager; onTrimMemory and onTerminate
     * remove the view again.
     */
    private fun initTrackerPrint(context: Context) {
        BeastTrackerPrint.initInfoBar(context)
        BeastTrackerPrint.initWindowManager(context)
    }

    private fun initUtm() {
        mContext?.let {
            if (!PreferenceUtils.getHasUtm(it)) {
                // Stored only once per install, guarded by the has-utm flag. For example, flavor 0
                // at 5000 ms gives "0" + UTM_TAG + "5".
                PreferenceUtils.setUtm(it, "${BuildConfigFLAVOR}${Constant.UTM_TAG}${System.currentTimeMillis() / 1000}")
                PreferenceUtils.setHasSetUtm(it, true)
            }
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed before onCreate runs, so classes in secondary dex files can be loaded during
        // start-up.
        MultiDex.install(this)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mMemoryCache.evictAll()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Runs on every trim level, not just severe ones: the overlay is removed and the whole
        // file cache is cleared.
        BeastTrackerPrint.removeView()
        mMemoryCache.evictAll()
    }

    override fun onTerminate() {
        super.onTerminate()
        BeastTrackerPrint.removeView()
    }

    companion object {
        var IsLatestVersion = false

        var cacheable = true
        var httpSSL = true


        private val maxMemory = Runtime.getRuntime().maxMemory().toInt()
        /**
         * LruCache counts each entry as 1 unless sizeOf is overridden, so this is a limit on the
         * number of entries. For example, a max memory of 268435456 allows 33554432 files.
         */
        private val cacheSize = maxMemory / 8

        var trackSend = true

        var BuildConfigFLAVOR = 0

        private var mContext: Context? = null
        private var mMainThread: Thread? = null

        private var mMainThreadId: Long = 0
        private var mMainLooper: Looper? = null
        private var mMainHandler: Handler? = null

        //添加缓存
        var mMemoryCache = LruCache<String, File>(cacheSize)

        val memoryCache: LruCache<String, File>
            get() = mMemoryCache

        val context: Context?
            get() = mContext

        val mainThread: Thread?
            get() = mMainThread

        val mainThreadId: Long
            get() = mMainThreadId

        val mainThreadLooper: Looper?
            get() = mMainLooper

        val mainHandler: Handler?
            get() = mMainHandler

        private val mheaders = hashMapOf<String, String>()

        private val h5headers = hashMapOf<String, String>()



        //页面跟踪
        var refer_page_type = ""
        var refer_page_name = ""
        var refer_page_id = ""
        var current_page_type = ""
        var current_page_name = ""
        var current_page_id = ""

        var anonymousId = ""

        var mainHeaders: HashMap<String, String>
            get() = mheaders
            set(headers) {
                // Clears and refills the same map rather than replacing it, so any reference
                // already taken from the getter sees the new headers.
                mheaders.clear()
                mheaders.putAll(headers)
            }
        var h5Headers: HashMap<String, String>
            get() = h5headers
            set(headers) {
                // Copies only while the map is empty, so the first non-empty assignment stays and
                // every later assignment is ignored.
                if (h5headers.isEmpty()) {
                    h5headers.clear()
                    h5headers.putAll(headers)
                }

            }
        val dPlus = true
    }

}
