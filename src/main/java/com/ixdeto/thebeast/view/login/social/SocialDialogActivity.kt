/*
 * Shows a bottom-anchored share sheet that sends a title, description, link and image to WeChat
 * chat, WeChat Moments, QQ or Weibo, and reports the outcome to its caller as a JSON
 * ShareStateBean in the activity result. initView reads the intent extras and writes the chosen
 * share type into the shared static Constant.KEY_SHARE_TYPE. initData fills defaults, creates the
 * SDK handles, downloads the share image on background threads and then calls dealTarget, which
 * clicks the platform named by the target extra on its own. Each platform path ends in an SDK
 * callback, a broadcast, a cancel or an outside touch that sets the state, calls callShareFunction
 * and finishes. Analytics events are sent on every click and on every success, keyed by the static
 * Constant.KEY_SHARE_FROM.
 */
package com.ixdeto.thebeast.view.login.social

import android.Manifest
import android.annotation.SuppressLint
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
import android.view.View
import android.view.ViewGroup
import com.gyf.barlibrary.ImmersionBar
import com.qw.soul.permission.SoulPermission
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener
import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.model.bean.ShareStateBean
import com.ixdeto.thebeast.network.retrofit.Factory.StringConverterFactory
import com.ixdeto.thebeast.network.retrofit.RetrofitFactory
import com.ixdeto.thebeast.network.retrofit.RetrofitService
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.BitmapUtils
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.JSProgressDialogUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.StringUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_dialog_social.*
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * 分享入口页
 */

class SocialDialogActivity : BaseSlidingActivity(), View.OnClickListener, com.sina.weibo.sdk.share.WbShareCallback {
    /**
     * Weibo share handler, created and registered in initData; onNewIntent forwards Weibo results
     * to it, which then reach the onWbShare* callbacks below.
     */
    private var shareHandler: com.sina.weibo.sdk.share.WbShareHandler? = null
    /**
     * WeChat API handle built in initData with Constant.WX_APP_ID; all three WeChat share methods
     * dereference it with !!.
     */
    private var weixinApi: com.tencent.mm.opensdk.openapi.IWXAPI? = null
    private var mTitle: String? = null//分享的title
    private var content: String? = null//分享的内容描述
    private var imageLink: String? = null
    private var link: String? = null//链接
    private var image: String? = null
    private var target: String? = null
    /**
     * Event name picked in onClick and replaced with a success name in onResult and
     * onWbShareSuccess; it stays at its previous value, or null, when KEY_SHARE_FROM is
     * FROM_H5_WEBVIEW or unmatched, because those branches assign nothing.
     */
    private var key_share_from: String? = null//分享成功或失败的 值
    /**
     * Bitmap downloaded by getDataBitmap. weixinShareByWebpage, imageObj and qqShare clear it
     * after use, while weixinShareByImage and weixinShareByMiniProgram only read it.
     */
    private var mShareBitmap: Bitmap? = null
    /**
     * Thumbnail downloaded from miniProgramPic; weixinShareByMiniProgram prefers it, but only when
     * mShareBitmap is also non-null.
     */
    private var mShareBitmapByMiniProgram: Bitmap? = null

    /** 微信小程序参数 */
    private var wenxinShareMiniProgram: Boolean = false
    private var miniProgramPath: String?=""
    private var miniProgramPic: String?=""
    /**
     * JS callback id that callShareFunction echoes back in every result intent.
     */
    private var callBackId: String?=""

    /** 是否已点击分享 */
    internal var hasClicked: Boolean = false

    /**
     * Result returned to the caller; initView sets it to UNKNOWN, and the share paths move it to
     * SUCCESS or FAIL.
     */
    var mShareStateBean: ShareStateBean = ShareStateBean()


    /**
     * Reads all share extras and settles the share type before initData uses them to decide which
     * image to download.
     */
    override fun initView() {
        mShareStateBean.state = Constant.TYPE_SHARE_STATE.UNKNOWN
        // Reset so that onResume does not close the sheet before the user has picked anything.
        hasClicked = false

        target = intent.getStringExtra(Constant.SOCIAL_SHARE.TARGET)
        // A non-empty target hides the platform panel, because dealTarget will press the matching
        // button itself.
        checkTarget(target)
        mTitle = intent.getStringExtra(Constant.SOCIAL_SHARE.TITLE)
        content = intent.getStringExtra(Constant.SOCIAL_SHARE.CONTENT)
        imageLink = intent.getStringExtra(Constant.SOCIAL_SHARE.IMAGELINK)
        link = intent.getStringExtra(Constant.SOCIAL_SHARE.LINK)
        image = intent.getStringExtra(Constant.SOCIAL_SHARE.IMAGE)
        var share_type = intent.getStringExtra(Constant.SOCIAL_SHARE.TYPE)
        wenxinShareMiniProgram = intent.getBooleanExtra(Constant.SOCIAL_SHARE.WENXINSHAREMINIPROGRAM,false)
        miniProgramPic = intent.getStringExtra(Constant.SOCIAL_SHARE.MINIPROGRAMIMAGE)
        miniProgramPath = intent.getStringExtra(Constant.SOCIAL_SHARE.PATH)
        // This literal key must match the one the calling page used, or callBackId is null in the
        // returned result.
        callBackId = intent.getStringExtra("StartIntentStringExtraJSCallbackId")

        // Both image URLs get a scheme here, before any download or share reads them.
        image = setScheme(image)
        imageLink = setScheme(imageLink)

        // A missing type means a link share. Any other string that is neither the image type nor
        // the link type (compared ignoring case) becomes a mini-program share.
        if (share_type.isNullOrEmpty()) {
            share_type = Constant.TYPE_OF_SHARE.TYPE_SHARE_LINK
        }
        if (!share_type.isNullOrEmpty()) {
            if (StringUtils.equalsIgnoreCase(share_type, Constant.TYPE_OF_SHARE.TYPE_SHARE_IMAGE)) {
                // Written to a shared static, so the value outlives this activity; initData,
                // onClick and qqShare read it back from there.
                Constant.KEY_SHARE_TYPE = Constant.TYPE_OF_SHARE.TYPE_SHARE_IMAGE
            } else if (StringUtils.equalsIgnoreCase(share_type, Constant.TYPE_OF_SHARE.TYPE_SHARE_LINK)) {
                Constant.KEY_SHARE_TYPE = Constant.TYPE_OF_SHARE.TYPE_SHARE_LINK
            }else{
                Constant.KEY_SHARE_TYPE = Constant.TYPE_OF_SHARE.TYPE_SHARE_MINIPROGRAM
                miniProgramPath = intent.getStringExtra(Constant.SOCIAL_SHARE.PATH)
            }
        }
        // ImmersionBar is torn down here and again in onDestroy.
        ImmersionBar.with(this).destroy()
    }

    /**
     * Shows the picker only when no target was given; INVISIBLE keeps the panel's space in the
     * layout.
     */
    private fun checkTarget(target: String?) {
        if (target.isNullOrEmpty()) {
            layout_share.visibility = View.VISIBLE
        } else {
            layout_share.visibility = View.INVISIBLE
        }
    }

    /**
     * Every platform button routes to onClick; dealTarget triggers the same handlers through
     * callOnClick.
     */
    override fun initHeaderView() {
        btn_cancel.setOnClickListener(this)
        lly_weixin.setOnClickListener(this)
        lly_friend_circle.setOnClickListener(this)
        lly_qq.setOnClickListener(this)
        lly_sian.setOnClickListener(this)
    }

    /**神策埋点数据*/
    private var share_type: String = ""
    private var commodity_spu_id: String = ""
    private var commodity_name: String = ""
    /**
     * lateinit, so it must be assigned in initData before any onClick builds a ShareMethod event.
     */
    private lateinit var activity_type: ArrayList<String>
    private var original_price = 0.0
    private var discount_price = 0.0
    override fun initData() {
        share_type = intent.getStringExtra("share_type") ?: ""
        commodity_spu_id = intent.getStringExtra("commodity_spu_id") ?: ""
        commodity_name = intent.getStringExtra("commodity_name") ?: ""
        // A missing list becomes empty rather than null, so the event map always holds a list.
        activity_type = intent.getStringArrayListExtra("activity_type") ?: arrayListOf()
        original_price = intent.getDoubleExtra("original_price", 0.0)
        discount_price = intent.getDoubleExtra("discount_price", 0.0)

        // Anchors the window to the bottom at full width and content height, so the activity looks
        // like a bottom sheet.
        val window = window
        val attrs = window.attributes
        window.setGravity(Gravity.BOTTOM)
        attrs.copyFrom(window.attributes)
        attrs.width = ViewGroup.LayoutParams.MATCH_PARENT
        attrs.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = attrs
        // The Weibo handler must be registered and the WeChat API created before dealTarget can
        // trigger a share.
        SocialLoginHelper.setSinaContext()
        shareHandler = com.sina.weibo.sdk.share.WbShareHandler(this)
        shareHandler!!.registerApp()
        weixinApi = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID)

        // Defaults: the app name for the title and the official website for the link, so later
        // message builders never get null for these.
        if (mTitle.isNullOrEmpty()) {
            mTitle = UIUtils.getString(R.string.app_name)
        }
        if (link.isNullOrEmpty()) {
            link = UIUtils.getString(R.string.official_website)
        }
        // Content defaults to a single space. After this, the TextUtils.isEmpty check in qqShare
        // no longer swaps in the title.
        if (content.isNullOrEmpty()) {
            content = " "
        }

        if (StringUtils.equalsIgnoreCase(Constant.KEY_SHARE_TYPE, Constant.TYPE_OF_SHARE.TYPE_SHARE_IMAGE)) {
            if (!image.isNullOrEmpty()) {
                getDataBitmap(image!!)
            } else {
                dealTarget()
            }
        } else {
            if (!imageLink.isNullOrEmpty()) {
                getDataBitmap(imageLink!!)
            } else if (StringUtils.equalsIgnoreCase(Constant.KEY_SHARE_TYPE, Constant.TYPE_OF_SHARE.TYPE_SHARE_MINIPROGRAM)) {
                imageLink = image
                if (!imageLink.isNullOrEmpty()) {
                    getDataBitmap(imageLink!!)
                } else {
                    dealTarget()
                }
            } else {
                dealTarget()
            }
        }

        // This download never calls dealTarget, so an automatic target share may run before this
        // thumbnail arrives and then fall back to mShareBitmap.
        if (!miniProgramPic.isNullOrEmpty()) {
            //小程序图片
            getMINIProgramBitmap(miniProgramPic!!)
        }

        // Lets other parts of the app close the sheet or report a result by broadcast. onDestroy
        // unregisters the receiver without a guard.
        try {
            val intentFilter = IntentFilter(Constant.BEAST_BROADCAST.FINISH_SOCIAL_SHARE_DIALOG)
            intentFilter.addAction(Constant.BEAST_BROADCAST.SOCIAL_CALL_SHARE_SUCCESS)
            intentFilter.addAction(Constant.BEAST_BROADCAST.SOCIAL_CALL_SHARE_FAILED)
            registerReceiver(broadcastReceiver, intentFilter)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Weibo returns its share result as a new intent; doResultIntent dispatches it to this
     * activity's WbShareCallback methods.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        shareHandler!!.doResultIntent(intent, this)
    }

    private fun setScheme(url: String?): String? {

        var img: String? = url
        if (!url.isNullOrEmpty() && url!!.startsWith("//")) {
            img = "http:" + url
        }

        return img
    }

    override fun onResume() {
        super.onResume()
        // After a platform was chosen, coming back from the external app closes the sheet. finish
        // then reports UNKNOWN if no callback set a state.
        if (hasClicked) {
            finish()
        }
        //全屏
        val decorViews = window.decorView
        // Full-screen flags are applied again on every resume, because the system may clear them
        // while another app is in front.
        decorViews.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_FULLSCREEN

    }

    override fun refreshCartSize() {}
    override fun initLayout(): Int {
        return R.layout.activity_dialog_social
    }

    override fun onDestroy() {
        super.onDestroy()
        ImmersionBar.with(this).destroy()
        unregisterReceiver(broadcastReceiver)
        // Clears the shared article id so a later share from another source does not send a stale
        // id.
        FileUtils.discover_article_id = ""
    }

    /**
     * The WeChat paths get no callback in this class, so their outcome arrives only through these
     * broadcasts or through the onResume close.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Constant.BEAST_BROADCAST.FINISH_SOCIAL_SHARE_DIALOG -> {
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

    /**
     * Reports UNKNOWN only if no path has set a state yet, so an earlier SUCCESS or FAIL result is
     * not overwritten. setResult runs before super.finish so the caller receives it.
     */
    override fun finish() {
        if (mShareStateBean.state == Constant.TYPE_SHARE_STATE.UNKNOWN) {
            callShareFunction(mShareStateBean)
        }
        super.finish()
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out)
    }

    @SuppressLint("WrongConstant")
    override fun onClick(view: View?) {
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
        } else if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_H5_WEBVIEW) {

        } else if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_DISCOVER || Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_UNBOXING) {
            key_share_from = UIUtils.getString(R.string.event_discover_share)
        }
        when (view?.id) {
            R.id.btn_cancel -> {
                // Cancel counts as a failed share for the JS caller.
                hasClicked = true
                mShareStateBean.state = Constant.TYPE_SHARE_STATE.FAIL
                callShareFunction(mShareStateBean)
                finish()
            }
            R.id.lly_weixin -> {
                hasClicked = true
                // The mini-program flag wins over the share type, so a link-type request with the
                // flag set still goes out as a mini program.
                if (wenxinShareMiniProgram) {
                    weixinShareByMiniProgram()
                } else if (Constant.KEY_SHARE_TYPE.equals(Constant.TYPE_OF_SHARE.TYPE_SHARE_LINK, ignoreCase = true)) {
                    weixinShareByWebpage(false)
                } else if (Constant.KEY_SHARE_TYPE.equals(Constant.TYPE_OF_SHARE.TYPE_SHARE_IMAGE, ignoreCase = true)) {
                    weixinShareByImage(false)
                } else if (Constant.KEY_SHARE_TYPE.equals(Constant.TYPE_OF_SHARE.TYPE_SHARE_MINIPROGRAM, ignoreCase = true)) {
                    weixinShareByMiniProgram()
                }


                // Discover and unboxing shares attach their item id from FileUtils statics. For
                // any other source the next test compares two constants, not KEY_SHARE_FROM.
                val map = HashMap<String, String>()
                if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_DISCOVER) {
                    map.put("id", FileUtils.discover_article_id)
                } else if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_UNBOXING) {
                    map.put("id", FileUtils.unboxing_item_id)
                } else if (Constant.FROM_ORDER_DETAIL == Constant.SHARE_DIALOG_FROM.FROM_ORDER_DETAIL) {
                    //神策要求不传参数此处
                    map.put("id", "")
                }
                map.put("channel", Constant.EVENT_CHANNEL.WeChat)
                // The chat-or-timeline choice is stored in a shared static that code outside this
                // activity can read.
                Constant.KEY_WEIXIN_TYPE = Constant.WEIXIN_TYPE.WEIXIN_SHARE
                BeastTrackUtils.onEvent(mContext, key_share_from, map)


                // Sent on every WeChat click whether or not WeChat is installed; share_way is the
                // platform label.
                Sensor.t("ShareMethod", mapOf(
                        "share_type" to share_type,
                        "commodity_spu_id" to commodity_spu_id,
                        "commodity_name" to commodity_name,
                        "activity_type" to activity_type,
                        "original_price" to original_price,
                        "discount_price" to discount_price,
                        "share_way" to "微信"
                ))
            }
            R.id.lly_friend_circle -> {
                hasClicked = true
                // Moments handles only link and image types; with a mini-program type nothing is
                // sent, but the click is still logged.
                if (Constant.KEY_SHARE_TYPE.equals(Constant.TYPE_OF_SHARE.TYPE_SHARE_LINK, ignoreCase = true)) {
                    weixinShareByWebpage(true)
                } else if (Constant.KEY_SHARE_TYPE.equals(Constant.TYPE_OF_SHARE.TYPE_SHARE_IMAGE, ignoreCase = true)) {
                    weixinShareByImage(true)
                }
                val map1 = HashMap<String, String>()
                if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_DISCOVER) {
                    map1.put("id", FileUtils.discover_article_id)
                } else if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_UNBOXING) {
                    map1.put("id", FileUtils.unboxing_item_id)
                }
                map1.put("channel", Constant.EVENT_CHANNEL.Timeline)
                Constant.KEY_WEIXIN_TYPE = Constant.WEIXIN_TYPE.TIMELINE_SHARE
                BeastTrackUtils.onEvent(mContext, key_share_from, map1)


                Sensor.t("ShareMethod", mapOf(
                        "share_type" to share_type,
                        "commodity_spu_id" to commodity_spu_id,
                        "commodity_name" to commodity_name,
                        "activity_type" to activity_type,
                        "original_price" to original_price,
                        "discount_price" to discount_price,
                        "share_way" to "朋友圈"
                ))
            }
            R.id.lly_qq -> {
                hasClicked = true
                // The QQ share waits for storage permission and runs qqShare from the callback.
                // The ShareMethod event below fires at once, whatever the user answers.
                SoulPermission.getInstance().checkAndRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, object : CheckRequestPermissionListener {
                    override fun onPermissionOk(permission: Permission) {
                        qqShare()
                    }

                    override fun onPermissionDenied(permission: Permission) {
                        // On denial only a toast is shown; hasClicked is already true, so the next
                        // onResume closes the sheet.
                        ToastUtils.show("很抱歉，未能获取存储权限。")
                    }
                })

                Sensor.t("ShareMethod", mapOf(
                        "share_type" to share_type,
                        "commodity_spu_id" to commodity_spu_id,
                        "commodity_name" to commodity_name,
                        "activity_type" to activity_type,
                        "original_price" to original_price,
                        "discount_price" to discount_price,
                        "share_way" to "qq"
                ))
            }
            R.id.lly_sian -> {
                hasClicked = true
                // Weibo logs the click before the message is built.
                val mapSina = HashMap<String, String>()
                if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_DISCOVER) {
                    mapSina.put("id", FileUtils.discover_article_id)
                } else if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_UNBOXING) {
                    mapSina.put("id", FileUtils.unboxing_item_id)
                }
                mapSina.put("channel", Constant.EVENT_CHANNEL.Sina)
                BeastTrackUtils.onEvent(mContext, key_share_from, mapSina)
                // Both the link type and the image type send a text-only message of the title plus
                // the link; a mini-program type sends nothing.
                if (Constant.KEY_SHARE_TYPE.equals(Constant.TYPE_OF_SHARE.TYPE_SHARE_LINK, ignoreCase = true)) {
                    sendMultiMessage(true)
                } else if (Constant.KEY_SHARE_TYPE.equals(Constant.TYPE_OF_SHARE.TYPE_SHARE_IMAGE, ignoreCase = true)) {
                    sendMultiMessage(true)
                }


                Sensor.t("ShareMethod", mapOf(
                        "share_type" to share_type,
                        "commodity_spu_id" to commodity_spu_id,
                        "commodity_name" to commodity_name,
                        "activity_type" to activity_type,
                        "original_price" to original_price,
                        "discount_price" to discount_price,
                        "share_way" to "微博"
                ))
            }
        }

    }

    /**
     * Forwards to UMShareAPI so the QQ outcome reaches umShareListener; request code 257 closes
     * the sheet directly.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        com.umeng.socialize.UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            257 -> {
                finish()
            }
        }
    }

    private val textObj: TextObject
        get() {
            val textObject = TextObject()
            var text = mTitle
            if (!link.isNullOrEmpty()) {
                text += "\n" + link
            }

            content?.length
            textObject.text = text
            return textObject
        }

    /**
     * Wraps the downloaded bitmap and clears the field, so each bitmap goes into at most one image
     * object.
     */
    private val imageObj: ImageObject
        get() {
            val imageObject = ImageObject()
            imageObject.setImageObject(mShareBitmap)
            mShareBitmap = null
            return imageObject
        }

    /**
     * 分享到新浪微博
     */
    private fun sendMultiMessage(sina_hasText: Boolean) {
        val weiboMessage = WeiboMultiMessage()
        //分享文字
        if (sina_hasText) {
            weiboMessage.textObject = textObj
        }
        shareHandler!!.shareMessage(weiboMessage, false)
    }

    /**
     * 微信网页分享，isFriend 为 true 时分享到朋友圈，否则分享给好友
     */
    private fun weixinShareByWebpage(isFriend: Boolean) {
        // With WeChat missing, a toast is shown and nothing is sent or reported.
        if (weixinApi != null) {
            if (!weixinApi!!.isWXAppInstalled()) {
                ToastUtils.show(UIUtils.getString(R.string.install_weixin))
                return
            }
        }
        //初始化一个WXWebpageObject，填写url
        val webpage = com.tencent.mm.opensdk.modelmsg.WXWebpageObject()
        webpage.webpageUrl = link

        //用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        val msg = com.tencent.mm.opensdk.modelmsg.WXMediaMessage(webpage)
        msg.title = mTitle
        msg.description = content
        if (mShareBitmap != null) {
            // The downloaded bitmap is scaled with getZoomImage at 32.0, turned into thumbnail
            // bytes and cleared. Without a download, the bundled logo is scaled at 30.0 instead.
            mShareBitmap = BitmapUtils.getZoomImage(mShareBitmap, 32.0)
            msg.thumbData = BitmapUtils.bmpToByteArray(mShareBitmap, true)
            mShareBitmap = null
        } else {
            val defaultBitmap = BitmapUtils.getZoomImage(BitmapFactory.decodeResource(resources, R.mipmap.ic_app_logo_to_share), 30.0)
            msg.thumbData = BitmapUtils.bmpToByteArray(defaultBitmap, true)
        }

        //构造一个Req
        val req = com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req()
        // The prefix plus the current millisecond time gives each request its own transaction tag.
        req.transaction = buildTransaction("webpage")
        req.message = msg
        req.scene = if (isFriend) com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneTimeline else com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneSession

        //调用api接口发送数据到微信
        weixinApi!!.sendReq(req)
    }

    /**
     * Sends the full bitmap plus a scaled thumbnail, falling back to the bundled logo when no
     * download succeeded. This path has no WeChat-installed check.
     */
    private fun weixinShareByImage(isFriend: Boolean) {
        var bitmap: Bitmap? = mShareBitmap
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_app_logo_to_share)
        }
        //初始化 WXImageObject 和 WXMediaMessage 对象
        val imageObject = com.tencent.mm.opensdk.modelmsg.WXImageObject(bitmap)
        val msg = com.tencent.mm.opensdk.modelmsg.WXMediaMessage()
        msg.mediaObject = imageObject
        //设置缩略图
        msg.thumbData = BitmapUtils.bmpToByteArray(BitmapUtils.getZoomImage(bitmap, 32.0), true)
        //构造一个Req
        val req = com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req()
        req.transaction = buildTransaction("img")
        req.message = msg
        req.scene = if (isFriend) com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneTimeline else com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneSession
        //调用api接口发送数据到微信
        weixinApi!!.sendReq(req)
    }

    /**
     * Always sent to the chat scene; initView has already set the mini-program page path.
     */
    private fun weixinShareByMiniProgram(){
        //        WXMiniProgramObject 小程序对象
        val miniProgramObj = com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject()
        miniProgramObj.webpageUrl = link
        //        小程序原始id
        miniProgramObj.userName = Constant.WX_MINIPROGRAM_ID

        //        小程序页面路径
        miniProgramObj.path = miniProgramPath
        //        正式版:0，测试版:1，体验版:2
        miniProgramObj.miniprogramType = com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
//        用WXMiniProgramObject对象初始化一个WXMediaMessage对象
        val msg = com.tencent.mm.opensdk.modelmsg.WXMediaMessage(miniProgramObj)
//        小程序消息title
        msg.title = mTitle
//        小程序消息desc
        msg.description = content
        // Thumbnail choice: if both images were downloaded, the mini-program picture is used; if
        // only mShareBitmap was, that is used. If mShareBitmap is null, the logo is scaled at
        // 120.0 even when a mini-program picture exists.
        if (mShareBitmap != null) {
            msg.thumbData = if (mShareBitmapByMiniProgram != null)
                BitmapUtils.getRightSizeIMAGE(mShareBitmapByMiniProgram, 125.0)
            else BitmapUtils.getRightSizeIMAGE(mShareBitmap, 125.0)
        } else {
            msg.thumbData = BitmapUtils.bmpToByteArray(BitmapUtils.getZoomImage(BitmapFactory.decodeResource(resources, R.mipmap.ic_app_logo_to_share), 120.0), true)
        }
        //构造一个Req
        val req = com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage")
        req.scene = com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneSession
        req.message = msg
//调用api接口发送数据到微信
        weixinApi!!.sendReq(req)
    }

    /**
     * Prefix plus epoch milliseconds, e.g. "img" at 1234 ms gives "img1234"; a null prefix gives
     * just "1234".
     */
    private fun buildTransaction(type: String?): String {
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    /**
     * A touch outside the sheet counts as a failed share and closes it.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (android.view.MotionEvent.ACTION_OUTSIDE == event.action) {
            mShareStateBean.state = Constant.TYPE_SHARE_STATE.FAIL
            callShareFunction(mShareStateBean)
            finish()
            return true
        }
        return super.onTouchEvent(event)
    }


    /**
     * Serialises the state with Gson and stores it as RESULT_OK together with the callback id. A
     * later call replaces the earlier result.
     */
    fun callShareFunction(param: ShareStateBean) {

        val json = GsonUtils.mGson.toJson(param)
        val intent = Intent()
        intent.putExtra("ResultIntentStringExtraJSCallbackParam", json)
        intent.putExtra("ResultIntentStringExtraJSCallbackId", callBackId)
        setResult(Activity.RESULT_OK, intent)
    }

    /**
     * Receives the QQ share outcome through UMShareAPI.onActivityResult.
     */
    private val umShareListener = object : UMShareListener {
        override fun onStart(share_media: SHARE_MEDIA) {

        }

        // Replaces the click event name with the matching success name, adds an item id for
        // discover and unboxing shares, logs the QQ channel, then reports SUCCESS.
        override fun onResult(platform: SHARE_MEDIA) {
            val map = HashMap<String, String>()
            map.clear()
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

            } else if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_DISCOVER) {
                key_share_from = UIUtils.getString(R.string.event_discover_share_success)
                map.put("id", FileUtils.discover_article_id)
            } else if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_UNBOXING) {
                key_share_from = UIUtils.getString(R.string.event_discover_share_success)
                map.put("id", FileUtils.unboxing_item_id)
            }
            map.put("channel", Constant.EVENT_CHANNEL.QQ)
            BeastTrackUtils.onEvent(mContext, key_share_from, map)
            mShareStateBean.state = Constant.TYPE_SHARE_STATE.SUCCESS
            callShareFunction(mShareStateBean)
            finish()
        }

        // Both an error and a cancel report FAIL and close the sheet.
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
     * Link shares build a web card with the title, the content and, when imageLink is non-empty, a
     * thumbnail. Image shares send the image URL field with the app name as text. A mini-program
     * type sends nothing to QQ but is still logged below.
     */
    private fun qqShare() {
        if (mTitle != null) {
            val weburl = link
            if (TextUtils.isEmpty(content)) {
                content = mTitle
            }

            if (imageLink.isNullOrEmpty()) {
                imageLink = ""
            }
            if (Constant.KEY_SHARE_TYPE.equals(Constant.TYPE_OF_SHARE.TYPE_SHARE_LINK, ignoreCase = true)) {
                val image = UMImage(mContext, imageLink)
                val shareAction = ShareAction(this)
                        .withText(content)
                val web = UMWeb(weburl)
                web.title = mTitle//标题
                if (!imageLink.isNullOrEmpty()) {
                    web.setThumb(image)  //缩略图
                }
                web.description = content//描述
                shareAction.withMedia(web)
                        .setPlatform(SHARE_MEDIA.QQ)
                        .setCallback(umShareListener)
                        .share()
            }
        }
        if (Constant.KEY_SHARE_TYPE.equals(Constant.TYPE_OF_SHARE.TYPE_SHARE_IMAGE, ignoreCase = true)) {
            // The new val is not in scope inside its own initializer, so this image refers to the
            // image field, the URL.
            val image = UMImage(mContext, image)
            ShareAction(this)
                    .setPlatform(SHARE_MEDIA.QQ)
                    .setCallback(umShareListener)
                    .withText(UIUtils.getString(R.string.app_name))
                    .withMedia(image)
                    .share()
        }
        // Clears the bitmap and logs the QQ click event, whichever branch ran.
        mShareBitmap = null
        val map_friend = HashMap<String, String>()
        if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_DISCOVER) {
            map_friend.put("id", FileUtils.discover_article_id)
        } else if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_UNBOXING) {
            map_friend.put("id", FileUtils.unboxing_item_id)
        }
        map_friend.put("channel", Constant.EVENT_CHANNEL.QQ)
        BeastTrackUtils.onEvent(mContext, key_share_from, map_friend)
    }

    /**
     * Each call builds a new Retrofit client and shows the progress dialog. The request is
     * subscribed on the single scheduler, and the stream is decoded on the io scheduler. Success
     * and error both dismiss the dialog and call dealTarget, so an automatic share still goes
     * ahead when the download fails, using the default images.
     */
    private fun getDataBitmap(url: String) {

        JSProgressDialogUtils.show(mContext)
        Retrofit.Builder()
                .baseUrl(RetrofitFactory.BASE_URL)
                .addConverterFactory(StringConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(OkHttpClient.Builder().build()).build().create(RetrofitService::class.java)!!.download(url)
                .subscribeOn(Schedulers.single())
                .map { it.byteStream() }
                .observeOn(Schedulers.io())
                .subscribe({ inputStream ->
                    val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
                    // decodeStream may return null for unreadable data; the share methods then
                    // fall back to the bundled logo.
                    mShareBitmap = bitmap
                    JSProgressDialogUtils.dismiss()
                    dealTarget()
                }, { e ->
                    JSProgressDialogUtils.dismiss()
                    dealTarget()
                })

    }

    /**
     * Same download pipeline as getDataBitmap but only stores the mini-program thumbnail; it never
     * calls dealTarget.
     */
    private fun getMINIProgramBitmap(url: String) {

        JSProgressDialogUtils.show(mContext)
        Retrofit.Builder()
                .baseUrl(RetrofitFactory.BASE_URL)
                .addConverterFactory(StringConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(OkHttpClient.Builder().build()).build().create(RetrofitService::class.java)!!.download(url)
                .subscribeOn(Schedulers.single())
                .map { it.byteStream() }
                .observeOn(Schedulers.io())
                .subscribe({ inputStream ->
                    val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
                    mShareBitmapByMiniProgram = bitmap
                    JSProgressDialogUtils.dismiss()
                }, { e ->
                    JSProgressDialogUtils.dismiss()
                })

    }

    /**
     * Runs on the UI thread because the download callbacks arrive on io threads. The target is
     * matched ignoring case; an unknown target sets hasClicked but presses no button.
     */
    private fun dealTarget() {
        runOnUiThread {
            if (!target.isNullOrEmpty()) {
                // Set before the click, so returning from the external app closes the sheet
                // through onResume.
                hasClicked = true
                if (target.equals(Constant.STRING_SHARE_TARGET.Wechat, ignoreCase = true)) {
                    lly_weixin.callOnClick()
                } else if (target.equals(Constant.STRING_SHARE_TARGET.QQ, ignoreCase = true)) {
                    lly_qq.callOnClick()
                } else if (target.equals(Constant.STRING_SHARE_TARGET.Weibo, ignoreCase = true)) {
                    lly_sian.callOnClick()
                } else if (target.equals(Constant.STRING_SHARE_TARGET.Moment, ignoreCase = true)) {
                    lly_friend_circle.callOnClick()
                }
            }
        }
    }

    /**
     * A Weibo failure and a Weibo cancel both report FAIL to the caller.
     */
    override fun onWbShareFail() {
        mShareStateBean.state = Constant.TYPE_SHARE_STATE.FAIL
        callShareFunction(mShareStateBean)
        finish()
    }

    override fun onWbShareCancel() {
        mShareStateBean.state = Constant.TYPE_SHARE_STATE.FAIL
        callShareFunction(mShareStateBean)
        finish()
    }

    /**
     * Mirrors umShareListener.onResult with the Weibo channel: it picks the success event name,
     * adds the item id for discover and unboxing, logs, then reports SUCCESS and closes.
     */
    override fun onWbShareSuccess() {
        val mapSuccess = HashMap<String, String>()
        mapSuccess.clear()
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

        } else if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_DISCOVER) {
            key_share_from = UIUtils.getString(R.string.event_discover_share_success)
            mapSuccess.put("id", FileUtils.discover_article_id)
        } else if (Constant.KEY_SHARE_FROM == Constant.SHARE_DIALOG_FROM.FROM_UNBOXING) {
            key_share_from = UIUtils.getString(R.string.event_discover_share_success)
            mapSuccess.put("id", FileUtils.unboxing_item_id)
        }
        mapSuccess.put("channel", Constant.EVENT_CHANNEL.Sina)
        BeastTrackUtils.onEvent(mContext, key_share_from, mapSuccess)
        mShareStateBean.state = Constant.TYPE_SHARE_STATE.SUCCESS
        callShareFunction(mShareStateBean)
        finish()
    }

}
