/*
 * Shows a bottom-anchored share dialog. It takes a list of share entries from the launching intent
 * and either shares the only entry at once or lets the user pick one. It then hands the content to
 * the Weibo SDK, the WeChat SDK or Umeng for QQ. Each choice goes through dealShareContent, which
 * normalizes the fields and writes the global Constant.KEY_SHARE_TYPE, may download a cover bitmap
 * into mShareBitmap, and ends in checkTargetAndShare, which dispatches on the entry's target
 * string. Outcomes arrive through umShareListener, the Weibo callbacks or broadcasts, and each
 * sets mShareStateBean and calls callShareFunction to store a JSON result with the caller's
 * callback id before finishing. finish() reports the UNKNOWN state when no outcome was recorded,
 * and onResume closes the dialog once a share has been started.
 */
package com.ixdeto.thebeast.view.login.social

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager

import com.gyf.barlibrary.ImmersionBar
import com.qw.soul.permission.SoulPermission
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener
import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.share.WbShareCallback
import com.sina.weibo.sdk.share.WbShareHandler
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.model.JSShareBean.JSSharePlatformBean
import com.ixdeto.thebeast.model.bean.ShareStateBean
import com.ixdeto.thebeast.network.retrofit.Factory.StringConverterFactory
import com.ixdeto.thebeast.network.retrofit.RetrofitFactory
import com.ixdeto.thebeast.network.retrofit.RetrofitService
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.BitmapUtils
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.JSProgressDialogUtils
import com.ixdeto.thebeast.utils.StringUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.login.social.adapter.SharePlatformListAdapter
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import io.reactivex.schedulers.Schedulers

import java.io.InputStream

import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * Activity shown as a dialog that also implements WbShareCallback, so the Weibo handler reports
 * results back to it from onNewIntent.
 */
class ShareDialogActivity : BaseSlidingActivity(), WbShareCallback {

    /**
     * Entries from the intent, kept only when target is non-empty; the adapter shows this same
     * list, and its size decides between sharing at once and showing the chooser.
     */
    private val sharePlatformBeanList: ArrayList<JSSharePlatformBean> = ArrayList()
    /**
     * Cover image set by getDataBitmap; it stays null when there is no URL or the download or
     * decode fails. The webpage, Weibo image and QQ paths clear it after use, so one download
     * feeds one share.
     */
    private var mShareBitmap: Bitmap? = null
    /**
     * Analytics event name chosen by setKeyShareFromData and replaced by a success name in the
     * result callbacks; for H5 sources it keeps whatever value it already had, initially null.
     */
    private var key_share_from: String? = null

    /**
     * Share fields copied from the selected entry by dealShareContent, which also gives title,
     * link and content defaults, so the senders can rely on those three being non-empty.
     */
    private var link: String? = null
    private var content: String? = null
    private var mTitle: String? = null
    private var imageLink: String? = null
    private var image: String? = null


    // 微信分享
    private var weixinApi: IWXAPI? = null
    // 微博分享
    /** 微博分享接口实例  */
    private var shareHandler: WbShareHandler? = null
    /**
     * Result returned to the caller; state starts as UNKNOWN in initView and every outcome path
     * sets SUCCESS or FAIL before calling callShareFunction.
     */
    private var mShareStateBean: ShareStateBean = ShareStateBean()
    /**
     * Caller's JS callback id, echoed in every result intent so the caller can match the reply to
     * its request.
     */
    private var callBackId: String? = ""

    /**
     * Mini-program page path from the entry's path field, read only by weixinShareByMiniProgram.
     */
    private var miniProgramPath: String? = ""

    /**
     * True once a share or the cancel button has been triggered; onResume then closes the dialog
     * when the user comes back from the other app.
     */
    private var hasClicked = false

    /**
     * Handles the three actions registered in registerBroadcast: a plain close, or a success or
     * failure that is written to the result before closing.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Constant.BEAST_BROADCAST.FINISH_SOCIAL_SHARE_DIALOG -> {
                    // Closes without setting a state; if nothing was reported yet, finish() sends
                    // UNKNOWN.
                    finish()
                }

                Constant.BEAST_BROADCAST.SOCIAL_CALL_SHARE_SUCCESS -> {
                    mShareStateBean.state = Constant.TYPE_SHARE_STATE.SUCCESS
                    callShareFunction(mShareStateBean)
                    finish()
                }

                Constant.BEAST_BROADCAST.SOCIAL_CALL_SHARE_FAILED -> {
                    mShareStateBean.state = Constant.TYPE_SHARE_STATE.FAIL
                    callShareFunction(mShareStateBean)
                    finish()
                }
            }
        }
    }

    override fun initHeaderView() {

    }

    override fun refreshCartSize() {

    }

    override fun initLayout(): Int {
        return R.layout.activity_share_dialog
    }

    override fun initView() {
        // mContext is used later by the adapter, the progress dialog, analytics and the Umeng
        // image objects.
        mContext = this

        findViewById<Button>(R.id.btnCancel).setOnClickListener({
            // Cancel counts as a failed share so the caller always gets a definite state.
            hasClicked = true
            mShareStateBean.state = Constant.TYPE_SHARE_STATE.FAIL
            callShareFunction(mShareStateBean)
            finish()
        })

        // Baseline value: finish() only reports on its own while the state is still UNKNOWN.
        mShareStateBean.state = Constant.TYPE_SHARE_STATE.UNKNOWN

        hasClicked = false
        ImmersionBar.with(this).destroy()
    }

    override fun initData() {

        // The Weibo handler and WeChat API are set up before the entries are read, because with a
        // single entry this method shares right away.
        setWindowLayout()

        SocialLoginHelper.setSinaContext()

        shareHandler = WbShareHandler(this)
        // registerApp prepares the handler before any shareMessage call.
        shareHandler!!.registerApp()
        weixinApi = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID)

        registerBroadcast()

        // Read before the entries are checked, so even an immediate close for an empty list
        // returns the callback id.
        callBackId = intent.getStringExtra("StartIntentStringExtraJSCallbackId")

        sharePlatformBeanList.clear()
        val intent = intent
        if (intent != null) {
            // Entries with a null or empty target are dropped, because checkTargetAndShare could
            // not dispatch them.
            val platformList = intent.getParcelableArrayListExtra<JSSharePlatformBean>(Constant.SOCIAL_SHARE.PLATFORMS)
            if (platformList != null) {
                for (platformBean in platformList) {
                    if (!platformBean.target.isNullOrEmpty()) {
                        sharePlatformBeanList.add(platformBean)
                    }
                }
            }
        }
        // Nothing shareable, so the dialog closes at once and finish() reports UNKNOWN.
        if (sharePlatformBeanList.isEmpty()) {
            this.finish()
            return
        }


        // More than one entry shows the chooser. Exactly one hides it (INVISIBLE keeps its space)
        // and shares immediately, so a list holding only a WECHAT entry never waits for a tap.
        if (sharePlatformBeanList.size > 1) {
            findViewById<android.widget.RelativeLayout>(R.id.layoutShare).visibility = android.view.View.VISIBLE
        } else {
            findViewById<android.widget.RelativeLayout>(R.id.layoutShare).visibility = android.view.View.INVISIBLE
            val platformBean = sharePlatformBeanList[0]
            setKeyShareFromData()
            dealShareContent(platformBean)
        }


        // The list is wired up in both cases. All four callbacks run the same two steps, because
        // checkTargetAndShare picks the platform from the entry's target, not from which callback
        // fired.
        val recyclerView = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerViewShare)
        recyclerView.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        val listAdapter = SharePlatformListAdapter(mContext, sharePlatformBeanList)
        listAdapter.selectPlatformCallBack = (object : SharePlatformListAdapter.SelectPlatformCallBack {
            override fun selectQQ(jsSharePlatformBean: JSSharePlatformBean) {
                setKeyShareFromData()
                dealShareContent(jsSharePlatformBean)
            }

            override fun selectWechat(jsSharePlatformBean: JSSharePlatformBean) {
                setKeyShareFromData()
                dealShareContent(jsSharePlatformBean)
            }

            override fun selectFriendCircle(jsSharePlatformBean: JSSharePlatformBean) {
                setKeyShareFromData()
                dealShareContent(jsSharePlatformBean)
            }

            override fun selectWeibo(jsSharePlatformBean: JSSharePlatformBean) {
                setKeyShareFromData()
                dealShareContent(jsSharePlatformBean)
            }
        })
        recyclerView.adapter = listAdapter
    }

    /**
     * Logs the Sina channel event and then sends the Weibo message; link and image types both call
     * sendMultiMessage(true), and other share types send nothing.
     */
    private fun doWeiboShare() {
        hasClicked = true

        val eventMap = HashMap<String, String>()
        // Discover and unboxing sources attach their item id to the event; other sources send only
        // the channel.
        if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_DISCOVER) {
            eventMap["id"] = FileUtils.discover_article_id
        } else if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_UNBOXING) {
            eventMap["id"] = FileUtils.unboxing_item_id
        }
        eventMap["channel"] = Constant.EVENT_CHANNEL.Sina
        BeastTrackUtils.onEvent(mContext, key_share_from, eventMap)

        if (Constant.KEY_SHARE_TYPE.equals(Constant.TYPE_OF_SHARE.TYPE_SHARE_LINK, true)) {
            sendMultiMessage(true)
        } else if (Constant.KEY_SHARE_TYPE.equals(Constant.TYPE_OF_SHARE.TYPE_SHARE_IMAGE, true)) {
            sendMultiMessage(true)
        }
    }

    /**
     * Moments share: reuses the WeChat webpage and image senders with the timeline scene; a
     * mini-program type sends nothing here. The event is logged and Constant.KEY_WEIXIN_TYPE is
     * set only after the request has been sent.
     */
    private fun doFriendCircleShare() {
        hasClicked = true
        if (Constant.KEY_SHARE_TYPE.equals(Constant.TYPE_OF_SHARE.TYPE_SHARE_LINK, true)) {
            weixinShareByWebpage(true)
        } else if (Constant.KEY_SHARE_TYPE.equals(Constant.TYPE_OF_SHARE.TYPE_SHARE_IMAGE, true)) {
            weixinShareByImage(true)
        }

        val eventMap2 = HashMap<String, String>()
        if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_DISCOVER) {
            eventMap2["id"] = FileUtils.discover_article_id
        } else if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_UNBOXING) {
            eventMap2["id"] = FileUtils.unboxing_item_id
        }
        eventMap2["channel"] = Constant.EVENT_CHANNEL.Timeline
        // Global marker that separates timeline shares from chat shares.
        Constant.KEY_WEIXIN_TYPE = Constant.WEIXIN_TYPE.TIMELINE_SHARE
        BeastTrackUtils.onEvent(mContext, key_share_from, eventMap2)
    }

    /**
     * Chat share, and the only path that handles the mini-program type, since
     * weixinShareByMiniProgram always targets the chat scene.
     */
    private fun doWechatShare() {
        hasClicked = true
        if (Constant.KEY_SHARE_TYPE.equals(Constant.TYPE_OF_SHARE.TYPE_SHARE_LINK, true)) {
            weixinShareByWebpage(false)
        } else if (Constant.KEY_SHARE_TYPE.equals(Constant.TYPE_OF_SHARE.TYPE_SHARE_IMAGE, true)) {
            weixinShareByImage(false)
        }
        else if (Constant.KEY_SHARE_TYPE.equals(Constant.TYPE_OF_SHARE.TYPE_SHARE_MINIPROGRAM, true)) {
            weixinShareByMiniProgram()
        }

        val eventMap2 = HashMap<String, String>()
        if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_DISCOVER) {
            eventMap2["id"] = FileUtils.discover_article_id
        } else if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_UNBOXING) {
            eventMap2["id"] = FileUtils.unboxing_item_id
        }
        eventMap2["channel"] = Constant.EVENT_CHANNEL.WeChat
        Constant.KEY_WEIXIN_TYPE = Constant.WEIXIN_TYPE.WEIXIN_SHARE
        BeastTrackUtils.onEvent(mContext, key_share_from, eventMap2)
    }

    /**
     * hasClicked is set before the storage permission request, whatever its outcome; the QQ share
     * runs only once the permission is granted.
     */
    private fun doQQShare() {
        hasClicked = true

        SoulPermission.getInstance().checkAndRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE
                , object : CheckRequestPermissionListener {
            override fun onPermissionOk(permission: Permission) {
                qqShare()
            }

            override fun onPermissionDenied(permission: Permission) {
                ToastUtils.show("很抱歉，未能获取存储权限。")
            }
        })
    }

    /**
     * Maps the global share source to the event name logged when a share starts; discover and
     * unboxing share one name, and an H5 or unmatched source leaves key_share_from unchanged.
     */
    private fun setKeyShareFromData() {
        if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_SHARE_APP) {
            key_share_from = UIUtils.getString(R.string.event_share_app)
        } else if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_ORDER_DETAIL) {
            key_share_from = UIUtils.getString(R.string.event_order_detail_share)
        } else if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_PRODUCT_DETAIL) {
            key_share_from = UIUtils.getString(R.string.event_product_share)
        } else if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_ARTICLE_DETAIL) {
            key_share_from = UIUtils.getString(R.string.event_article_share)
        } else if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_BUY_SUCCESS) {
            key_share_from = UIUtils.getString(R.string.event_buysuccess_redpacket)
        } else if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_DISCOVER || Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_UNBOXING) {
            key_share_from = UIUtils.getString(R.string.event_discover_share)
        } else if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_H5_WEBVIEW) {
            // H5 页面分享时 key_share_from 保持不变
        }
    }

    /**
     * Normalizes one entry, picks the share type and either downloads an image first or shares at
     * once. Both routes end in checkTargetAndShare, whose senders read Constant.KEY_SHARE_TYPE, so
     * this must run before any do*Share call.
     */
    private fun dealShareContent(sharePlatFormBean: JSSharePlatformBean) {
        mTitle = sharePlatFormBean.title
        content = sharePlatFormBean.content
        imageLink = sharePlatFormBean.imageLink
        link = sharePlatFormBean.link
        image = sharePlatFormBean.image

        miniProgramPath = sharePlatFormBean.path

        var type = sharePlatFormBean.type

        // Protocol-relative URLs get a scheme before they are used for the download or for
        // thumbnails.
        image = setScheme(image)
        imageLink = setScheme(imageLink)

        //如果没有type就默认链接分享
        if (type.isNullOrEmpty()) {
            type = Constant.TYPE_OF_SHARE.TYPE_SHARE_LINK
        }
        // Always true after the default above. Matching ignores case, and any type that is neither
        // image nor link, including an unexpected value, becomes the mini-program type.
        if (!type.isNullOrEmpty()) {
            if (StringUtils.equalsIgnoreCase(type, Constant.TYPE_OF_SHARE.TYPE_SHARE_IMAGE)) {
                Constant.KEY_SHARE_TYPE = Constant.TYPE_OF_SHARE.TYPE_SHARE_IMAGE
            } else if (StringUtils.equalsIgnoreCase(type, Constant.TYPE_OF_SHARE.TYPE_SHARE_LINK)) {
                Constant.KEY_SHARE_TYPE = Constant.TYPE_OF_SHARE.TYPE_SHARE_LINK
            } else {
                Constant.KEY_SHARE_TYPE = Constant.TYPE_OF_SHARE.TYPE_SHARE_MINIPROGRAM
            }
        }

        // Defaults: the title falls back to the app name, the link to the official website string,
        // and empty content to a single space.
        if (mTitle.isNullOrEmpty()) {
            mTitle = UIUtils.getString(R.string.app_name)
        }
        if (link.isNullOrEmpty()) {
            link = UIUtils.getString(R.string.official_website)
        }
        if (content.isNullOrEmpty()) {
            content = " "
        }

        // The image type downloads image, and other types download imageLink, with mini-program
        // falling back to image. For example, a mini-program entry with empty imageLink and
        // non-empty image downloads image. With no URL at all the share runs without a bitmap, and
        // the WeChat senders use the bundled logo.
        if (StringUtils.equalsIgnoreCase(Constant.KEY_SHARE_TYPE, Constant.TYPE_OF_SHARE.TYPE_SHARE_IMAGE)) {
            if (!image.isNullOrEmpty()) {
                getDataBitmap(image!!, sharePlatFormBean)
            } else {
                checkTargetAndShare(sharePlatFormBean)
            }
        } else {
            if (!imageLink.isNullOrEmpty()) {
                getDataBitmap(imageLink!!, sharePlatFormBean)
            } else {
                if (StringUtils.equalsIgnoreCase(Constant.KEY_SHARE_TYPE, Constant.TYPE_OF_SHARE.TYPE_SHARE_MINIPROGRAM)) { // 小程序分享时，imageLink为空则改用image
                    imageLink = image
                    if (!imageLink.isNullOrEmpty()) {
                        getDataBitmap(imageLink!!, sharePlatFormBean)
                    }
                    else{  // 小程序分享时，所有图片（image，imageLink）都为空
                        checkTargetAndShare(sharePlatFormBean)
                    }
                }
                else{ // 图文分享时，所有图片（image，imageLink）都为空
                    checkTargetAndShare(sharePlatFormBean)
                }
            }
        }
    }


    private fun setScheme(url: String?): String? {
        if (!url.isNullOrEmpty() && url.startsWith("//")) {
            return "http:$url"
        }
        return url
    }


    /**
     * Matches the exact upper-case target. Any other value does nothing and leaves the dialog open
     * with hasClicked unchanged.
     */
    private fun checkTargetAndShare(sharePlatFormBean: JSSharePlatformBean) {
        val target = sharePlatFormBean.target
        when (target) {
            "WEIBO" -> doWeiboShare()
            "QQ" -> doQQShare()
            "WECHAT" -> doWechatShare()
            "MOMENT" -> doFriendCircleShare()
        }
    }

    private fun getDataBitmap(url: String, sharePlatFormBean: JSSharePlatformBean) {
        // Shows a progress dialog and downloads url through a fresh Retrofit instance built on
        // RetrofitFactory.BASE_URL and RetrofitService.download.
        JSProgressDialogUtils.show(mContext)
        val retrofit = Retrofit.Builder()
                .baseUrl(RetrofitFactory.BASE_URL)
                .addConverterFactory(StringConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(OkHttpClient.Builder().build())
                .build()
        val service = retrofit.create(RetrofitService::class.java)
        val call = service.download(url)
        // The request is subscribed on the single scheduler and the byte stream is decoded on an
        // io thread; use closes the stream after decoding.
        call.subscribeOn(Schedulers.single())
                .map { responseBody: ResponseBody -> responseBody.byteStream() }
                .observeOn(Schedulers.io())
                .subscribe(
                        { inputStream: InputStream? ->
                            val bitmap = inputStream?.use { BitmapFactory.decodeStream(it) }
                            // The bitmap is stored and the share continues on the main thread. A
                            // stream that BitmapFactory cannot decode yields null, which the
                            // senders treat as having no image.
                            runOnUiThread {
                                mShareBitmap = bitmap
                                JSProgressDialogUtils.dismiss()
                                checkTargetAndShare(sharePlatFormBean)
                            }
                        }, { throwable: Throwable? ->
                    runOnUiThread {
                        // On failure the dialog is dismissed and the share still goes ahead
                        // without a new bitmap, so the senders fall back to their defaults.
                        JSProgressDialogUtils.dismiss()
                        checkTargetAndShare(sharePlatFormBean)
                    }
                })
    }

    private fun registerBroadcast() {
        // Registered in initData and removed in onDestroy; a registration error is only printed.
        try {
            val filter = IntentFilter(Constant.BEAST_BROADCAST.FINISH_SOCIAL_SHARE_DIALOG)
            filter.addAction(Constant.BEAST_BROADCAST.SOCIAL_CALL_SHARE_SUCCESS)
            filter.addAction(Constant.BEAST_BROADCAST.SOCIAL_CALL_SHARE_FAILED)
            registerReceiver(broadcastReceiver, filter)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Weibo delivers its share result as a new intent, and doResultIntent routes it to this
        // activity's onWbShare* callbacks.
        shareHandler!!.doResultIntent(intent, this)
    }

    private fun setWindowLayout() {
        val win = this.window
        val lp = win.attributes
        // Anchors the window to the bottom at full width, with the height wrapping the content,
        // giving the dialog a bottom-sheet shape.
        win.setGravity(Gravity.BOTTOM)
        lp.copyFrom(win.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        win.attributes = lp
    }

    override fun onResume() {
        super.onResume()
        // Returning after a share was started closes the dialog; finish() then reports UNKNOWN
        // unless a callback has already set a state.
        if (hasClicked) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ImmersionBar.with(this).destroy()
        // Removes the receiver registered in initData and clears the shared discover article id,
        // so a later share does not log a stale id.
        this.unregisterReceiver(broadcastReceiver)
        FileUtils.discover_article_id = ""
    }

    override fun finish() {
        // Common exit for every path. A state still UNKNOWN is reported here, so the caller gets a
        // result even when no platform answered; SUCCESS and FAIL were already reported by the
        // code that set them.
        if (mShareStateBean.state == Constant.TYPE_SHARE_STATE.UNKNOWN) {
            callShareFunction(mShareStateBean)
        }
        super.finish()
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A touch outside the window counts as a cancel and reports FAIL.
        if (android.view.MotionEvent.ACTION_OUTSIDE == event.action) {
            mShareStateBean.state = Constant.TYPE_SHARE_STATE.FAIL
            callShareFunction(mShareStateBean)
            finish()
            return true
        }
        return super.onTouchEvent(event)
    }


    fun callShareFunction(param: ShareStateBean) {
        // Serializes the state bean with Gson and attaches it along with the callback id. The
        // result code is always RESULT_OK, so the caller must read the state from the JSON; each
        // call replaces the previous result.
        val result = Intent()
        result.putExtra("ResultIntentStringExtraJSCallbackParam", GsonUtils.mGson.toJson(param))
        result.putExtra("ResultIntentStringExtraJSCallbackId", callBackId)
        setResult(Activity.RESULT_OK, result)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result to Umeng so it can call umShareListener; request code 257 also
        // closes the dialog.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        if (requestCode == 257) {
            finish()
        }
    }

    // ------------------------------------------微博分享-----------------------------------------------//
    /**
     * 获取微博需要分享的文本内容
     */
    private val textObj: TextObject
        get() {
            // The Weibo text is the title, followed by a newline and the link when there is one:
            // title T and link L give "T\nL". After dealShareContent both values are non-empty.
            val textObject = TextObject()
            var newContent = mTitle
            if (!link.isNullOrEmpty()) {
                newContent = newContent + "\n" + link
            }
            textObject.text = newContent
            return textObject
        }

    /**
     * 获取微博需要分享的图片内容
     */
    private fun getImageObj(): ImageObject {
        val imageObject = ImageObject()
        // Hands the downloaded bitmap to Weibo and clears it so it is used only once.
        imageObject.setImageObject(mShareBitmap)
        mShareBitmap = null
        return imageObject
    }

    /**
     * 多种资源的分享
     * @param hasText 分享的内容是否有文本
     */
    private fun sendMultiMessage(hasText: Boolean) {
        val weiboMessage = WeiboMultiMessage()//初始化微博的分享消息
        // Only the text object is attached; with hasText false the message would carry no content.
        if (hasText) {
            weiboMessage.textObject = textObj
        }
        shareHandler!!.shareMessage(weiboMessage, false)
    }

    //------------------------------------------微信分享-----------------------------------------------//
    /**
     * 微信
     * 好友分享(默认)/朋友圈分享
     */
    private fun weixinShareByWebpage(isTimeLineCb: Boolean) {
        // Stops with a toast when WeChat is not installed; the check is skipped if the API was
        // never created.
        if (weixinApi != null) {
            if (!weixinApi!!.isWXAppInstalled) {
                ToastUtils.show(UIUtils.getString(R.string.install_weixin))
                return
            }
        }

        val webpage = WXWebpageObject()
        webpage.webpageUrl = link//初始化WXWebpageObject，填写网页的url
        val msg = WXMediaMessage(webpage)//用WXWebpageObject初始化一个WXMediaMessage对象
        msg.title = mTitle//填写标题
        msg.description = content//填写描述

        var thumb: Bitmap? = null
        // The thumbnail comes from the downloaded bitmap, scaled by BitmapUtils.getZoomImage with
        // 32.0 and then cleared; otherwise the bundled logo is scaled with 30.0.
        if (mShareBitmap != null) {
            thumb = mShareBitmap
            thumb = BitmapUtils.getZoomImage(thumb, 32.0)
            msg.thumbData = BitmapUtils.bmpToByteArray(thumb, true)//将主动拉取到的图片压缩并放入
            mShareBitmap = null
        } else {
            thumb = BitmapUtils.getZoomImage(
                    BitmapFactory.decodeResource(this.resources, R.mipmap.ic_app_logo_to_share),
                    30.0
            )
            msg.thumbData = BitmapUtils.bmpToByteArray(thumb, true)
        }

        // transaction tags this request, and scene picks Moments (timeline) or a chat.
        val req = SendMessageToWX.Req()//初始化微信的分享消息
        req.transaction = buildTransaction("webpage")//设置唯一标示
        req.message = msg
        req.scene = if (isTimeLineCb)
            SendMessageToWX.Req.WXSceneTimeline
        else
            SendMessageToWX.Req.WXSceneSession
        weixinApi!!.sendReq(req)
    }

    /**
     * 微信
     * 好友分享(默认)
     * 朋友圈分享
     */
    private fun weixinShareByImage(isTimeLineCb: Boolean) {
        // Falls back to the bundled logo when no bitmap was downloaded. The full bitmap is the
        // shared image and a copy zoomed with 32.0 becomes the thumbnail; mShareBitmap is not
        // cleared here.
        val bitmap = mShareBitmap ?: BitmapFactory.decodeResource(this.resources, R.mipmap.ic_app_logo_to_share)
        val req = SendMessageToWX.Req()//初始化微信的分享消息
        req.transaction = buildTransaction("img")//设置唯一标示
        val msg = WXMediaMessage()
        msg.mediaObject = WXImageObject(bitmap) //填写图片
        msg.thumbData = BitmapUtils.bmpToByteArray(BitmapUtils.getZoomImage(bitmap, 32.0), true)

        req.message = msg
        req.scene = if (isTimeLineCb)
            SendMessageToWX.Req.WXSceneTimeline
        else
            SendMessageToWX.Req.WXSceneSession
        weixinApi!!.sendReq(req)
    }

    /**
     * 微信
     * 小程序分享
     */
    private fun weixinShareByMiniProgram() {

        // webpageUrl is the link used where mini-programs are not supported; userName and path
        // identify the program and page, and the release type is always sent.
        val miniProgramObj = WXMiniProgramObject();
        miniProgramObj.webpageUrl = link;// 兼容低版本的网页链接
        miniProgramObj.userName = Constant.WX_MINIPROGRAM_ID;// 小程序原始id gh_xxx
        miniProgramObj.path = miniProgramPath;// 小程序页面路径
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 小程序版本（0 正式版 1 测试版 2 体验版）

        val msg = WXMediaMessage(miniProgramObj);//用WXMiniProgramObject初始化一个WXMediaMessage对象
        msg.title = mTitle;//填写标题
        msg.description = content //填写描述

        // Both branches build the thumbnail with getRightSizeIMAGE at 125.0, from the downloaded
        // bitmap when there is one and from the logo otherwise.
        if (mShareBitmap != null) {
            msg.thumbData = BitmapUtils.getRightSizeIMAGE(
                    mShareBitmap ?: BitmapFactory.decodeResource(this.resources, R.mipmap.ic_app_logo_to_share),
                    125.0
            );//将主动拉取到的图片压缩并放入
        }
        else{
            msg.thumbData = BitmapUtils.getRightSizeIMAGE(
                    BitmapFactory.decodeResource(this.resources, R.mipmap.ic_app_logo_to_share),
                    125.0
            );

        }

        val weixinApi = this.weixinApi!!
        val req = SendMessageToWX.Req()//初始化微信的分享消息
        req.transaction = buildTransaction("webpage")//设置唯一标示
        // Mini-programs are always sent to a chat, never to Moments.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        req.message = msg
        weixinApi.sendReq(req)
    }

    private fun buildTransaction(type: String?): String {
        // The tag is the type followed by the current milliseconds, so "img" at 12345 ms gives
        // "img12345"; a null type gives only the digits.
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    //------------------------------------------QQ分享-----------------------------------------------//
    private fun qqShare() {
        // Link shares need a title. They send a UMWeb card with the link, title and description,
        // plus a thumbnail loaded from imageLink, which is set to empty when missing.
        if (mTitle != null) {
            val toUrl = link
            if (TextUtils.isEmpty(content)) {
                content = mTitle
            }
            if (imageLink.isNullOrEmpty()) {
                imageLink = ""
            }

            if (Constant.KEY_SHARE_TYPE.equals(Constant.TYPE_OF_SHARE.TYPE_SHARE_LINK, true)) {
                val ourImage = UMImage(mContext, imageLink)
                val shareAction = ShareAction(this)
                        .withText(content)
                val web = UMWeb(toUrl)
                web.title = mTitle
                web.setThumb(ourImage)
                web.description = content
                shareAction.withMedia(web)
                        .setPlatform(SHARE_MEDIA.QQ)
                        .setCallback(umShareListener)
                        .share()
            }

        }

        // Image shares send the image URL as a UMImage, with the app name as the text.
        if (Constant.KEY_SHARE_TYPE.equals(Constant.TYPE_OF_SHARE.TYPE_SHARE_IMAGE, true)) {
            val imageToShare = UMImage(mContext, image)

            ShareAction(this)
                    .setPlatform(SHARE_MEDIA.QQ)
                    .setCallback(umShareListener)
                    .withText(UIUtils.getString(R.string.app_name))
                    .withMedia(imageToShare)
                    .share()
        }

        // The bitmap is cleared and the QQ channel event is logged as soon as the request is
        // handed to Umeng; the outcome arrives later in umShareListener.
        mShareBitmap = null
        val eventMap2 = HashMap<String, String>()
        if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_DISCOVER) {
            eventMap2["id"] = FileUtils.discover_article_id
        } else if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_UNBOXING) {
            eventMap2["id"] = FileUtils.unboxing_item_id
        }
        eventMap2["channel"] = Constant.EVENT_CHANNEL.QQ
        BeastTrackUtils.onEvent(mContext, key_share_from, eventMap2)
    }

    /**
     * Umeng reports the QQ outcome here. Success switches key_share_from to the matching success
     * event name, logs it with the QQ channel and reports SUCCESS; error and cancel both report
     * FAIL, and every path closes the dialog.
     */
    private val umShareListener: UMShareListener = object : UMShareListener {
        override fun onStart(share_media: SHARE_MEDIA) {}

        override fun onResult(platform: SHARE_MEDIA) {
            val eventMap = HashMap<String, String>()
            eventMap.clear()
            if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_SHARE_APP) {
                key_share_from = UIUtils.getString(R.string.event_share_app_success)
            } else if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_ORDER_DETAIL) {
                key_share_from = UIUtils.getString(R.string.event_order_detail_success)
            } else if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_PRODUCT_DETAIL) {
                key_share_from = UIUtils.getString(R.string.event_share_product_success)
            } else if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_ARTICLE_DETAIL) {
                key_share_from = UIUtils.getString(R.string.event_article_share_success)
            } else if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_BUY_SUCCESS) {
                key_share_from = UIUtils.getString(R.string.event_buysuccess_redpacket_success)
            } else if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_H5_WEBVIEW) {
                // H5 页面分享时 key_share_from 保持不变
            } else if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_DISCOVER) {
                key_share_from = UIUtils.getString(R.string.event_discover_share_success)
                // Discover and unboxing add their item id, as the start event does.
                eventMap["id"] = FileUtils.discover_article_id
            } else if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_UNBOXING) {
                key_share_from = UIUtils.getString(R.string.event_discover_share_success)
                eventMap["id"] = FileUtils.unboxing_item_id
            }
            eventMap["channel"] = Constant.EVENT_CHANNEL.QQ
            BeastTrackUtils.onEvent(mContext, key_share_from, eventMap)

            mShareStateBean.state = Constant.TYPE_SHARE_STATE.SUCCESS
            callShareFunction(mShareStateBean)
            finish()
        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
            mShareStateBean.state = Constant.TYPE_SHARE_STATE.FAIL
            callShareFunction(mShareStateBean)
            finish()
        }

        override fun onCancel(platform: SHARE_MEDIA) {
            mShareStateBean.state = Constant.TYPE_SHARE_STATE.FAIL
            callShareFunction(mShareStateBean)
            finish()
        }
    }

    /**
     * Weibo success works like the QQ success listener, but logs the Sina channel before reporting
     * SUCCESS and closing.
     */
    override fun onWbShareSuccess() {
        val eventMap = HashMap<String, String>()
        eventMap.clear()
        if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_SHARE_APP) {
            key_share_from = UIUtils.getString(R.string.event_share_app_success)
        } else if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_ORDER_DETAIL) {
            key_share_from = UIUtils.getString(R.string.event_order_detail_success)
        } else if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_PRODUCT_DETAIL) {
            key_share_from = UIUtils.getString(R.string.event_share_product_success)
        } else if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_ARTICLE_DETAIL) {
            key_share_from = UIUtils.getString(R.string.event_article_share_success)
        } else if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_BUY_SUCCESS) {
            key_share_from = UIUtils.getString(R.string.event_buysuccess_redpacket_success)
        } else if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_H5_WEBVIEW) {
            // H5 页面分享时 key_share_from 保持不变
        } else if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_DISCOVER) {
            key_share_from = UIUtils.getString(R.string.event_discover_share_success)
            eventMap["id"] = FileUtils.discover_article_id
        } else if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_UNBOXING) {
            key_share_from = UIUtils.getString(R.string.event_discover_share_success)
            eventMap["id"] = FileUtils.unboxing_item_id
        }
        eventMap["channel"] = Constant.EVENT_CHANNEL.Sina
        BeastTrackUtils.onEvent(mContext, key_share_from, eventMap)

        mShareStateBean.state = Constant.TYPE_SHARE_STATE.SUCCESS
        callShareFunction(mShareStateBean)
        finish()
    }

    /**
     * 微博分享失败
     */
    override fun onWbShareFail() {
        // Weibo failure and cancel both report FAIL and close the dialog.
        mShareStateBean.state = Constant.TYPE_SHARE_STATE.FAIL
        callShareFunction(mShareStateBean)
        finish()
    }

    /**
     * 微博分享取消
     */
    override fun onWbShareCancel() {
        mShareStateBean.state = Constant.TYPE_SHARE_STATE.FAIL
        callShareFunction(mShareStateBean)
        finish()
    }
}
