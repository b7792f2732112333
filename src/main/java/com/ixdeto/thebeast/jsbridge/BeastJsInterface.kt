/*
 * Serves as the JavaScript bridge for one web page: each @JavascriptInterface method receives a
 * JSON string from the page, unwraps it with getMessageObject and turns its data part into a typed
 * bean. It then opens activities, edits the BeastHeaderView, shows dialogs, records analytics or
 * calls native helpers. Answers go back through mBeastJsCallback.onCallBack with the message's
 * callbackId, either at once or later: webView.startActivityForResult keeps the callback and id
 * until the started activity returns. Android runs JavaScript interface methods on a background
 * thread, so view work is posted to mHandler, and release() drops whatever is still queued. Some
 * state crosses pages through static fields on other classes, such as BaseSlidingActivity,
 * LoginWithRegisterActivity, FileUtils and BeastBridgeWebView.mOpenData, so the last page to write
 * one wins.
 */
package com.ixdeto.thebeast.jsbridge

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonParser
import com.gyf.barlibrary.ImmersionBar
import com.qw.soul.permission.SoulPermission
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tendcloud.tenddata.TalkingDataOrder
import com.tendcloud.tenddata.TalkingDataSDK
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.MainTabHostFragmentActivity
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseJSActivity
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.base.BeastWebviewActivity
import com.ixdeto.thebeast.base.JSSecondActivity
import com.ixdeto.thebeast.base.WebviewDialogFragment
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.coustomview.dialog.CustomJSDialog
import com.ixdeto.thebeast.coustomview.dialog.ShowProductListDialog
import com.ixdeto.thebeast.model.FancyDialogCallbackBean
import com.ixdeto.thebeast.model.HeaderViewButtonBean
import com.ixdeto.thebeast.model.JSAlertBean
import com.ixdeto.thebeast.model.JSButtonBean
import com.ixdeto.thebeast.model.JSCardAuthenticationBean
import com.ixdeto.thebeast.model.JSChoosePayWayBean
import com.ixdeto.thebeast.model.JSConfirmBean
import com.ixdeto.thebeast.model.JSCouponBean
import com.ixdeto.thebeast.model.JSErrorBean
import com.ixdeto.thebeast.model.JSFancyDialogBean
import com.ixdeto.thebeast.model.JSLeftBtnBean
import com.ixdeto.thebeast.model.JSOpenBean
import com.ixdeto.thebeast.model.JSOpenWXMiniProgramBean
import com.ixdeto.thebeast.model.JSOrderIdBean
import com.ixdeto.thebeast.model.JSPopoverBean
import com.ixdeto.thebeast.model.JSSelectBean
import com.ixdeto.thebeast.model.JSShareBean
import com.ixdeto.thebeast.model.JSShowNavigationBarBean
import com.ixdeto.thebeast.model.JSSmsSignBean
import com.ixdeto.thebeast.model.JSTitleBean
import com.ixdeto.thebeast.model.JSToastBean
import com.ixdeto.thebeast.model.JSUploadIdCardBean
import com.ixdeto.thebeast.model.JsLocationBean
import com.ixdeto.thebeast.model.JsNavigationColorBean
import com.ixdeto.thebeast.model.JsRecordBean
import com.ixdeto.thebeast.model.LogMessageBean
import com.ixdeto.thebeast.model.StatusBarHeightBean
import com.ixdeto.thebeast.model.WebviewNotifyBean
import com.ixdeto.thebeast.model.bean.CustomCardsBean
import com.ixdeto.thebeast.model.bean.JSShowProductListBean
import com.ixdeto.thebeast.model.bean.MemberBean
import com.ixdeto.thebeast.model.bean.ProductVariantBean
import com.ixdeto.thebeast.model.bean.RecordInfo
import com.ixdeto.thebeast.model.bean.WebviewDialogBean
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.BeastLinkUtil
import com.ixdeto.thebeast.utils.BeastLocationManager
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.JSProgressDialogUtils
import com.ixdeto.thebeast.utils.NetWorkUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.ShareUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.utils.downloadapk.UpgradeUtils
import com.ixdeto.thebeast.view.login.LoginWithRegisterActivity
import com.ixdeto.thebeast.view.my.certification.MyCertificationActivity
import com.ixdeto.thebeast.view.my.coupon.activity.SelectGiftCardActivity
import com.ixdeto.thebeast.view.order.customcard.CustomCardActivity
import com.ixdeto.thebeast.view.order.customcard.CustomLabelActivity
import com.ixdeto.thebeast.view.order.customlovecard.CustomLoveCardActivity
import com.ixdeto.thebeast.view.order.idcard.UploadIDCardActivity
import com.ixdeto.thebeast.view.order.pay.BuySucceedSlidingActivity
import com.ixdeto.thebeast.view.order.pay.ChoosePayWayActivity
import com.ixdeto.thebeast.view.order.pay.dialogfragment.ShareRedPacketDialogFragment
import com.ixdeto.thebeast.view.product.ProductSearchSlidingActivity
import com.ixdeto.thebeast.view.product.ShopCartActivity
import com.ixdeto.thebeast.view.product.WeekFlowerChooseActivity
import com.ixdeto.thebeast.view.product.customview.SpecificationSelectDialogFragment
import com.ixdeto.thebeast.view.voicecard.activity.VoiceCardActivity
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * 与JS交互的接口文件
 */
class BeastJsInterface(
    val context: Activity,
    private val headerView: BeastHeaderView,
    val webView: BeastBridgeWebView,
    val mBeastJsCallback: BeastJsCallback,
    private val url: String
) {

    /**
     * Shared Gson instance. Almost every method parses in two steps: Message.data is serialized
     * back to JSON, then parsed again into the target bean. This turns the loosely typed data map
     * into a typed bean.
     */
    val mGson = GsonUtils.mGson

    /**
     * Holds the last text title set by setTitle. The search buttons send it as refer_page_name. It
     * stays empty until the page sets a text title, and an image title does not change it.
     */
    private var pageTitle = ""

    /**
     * Holds the most recent fancyDialog so that closeFancyDialog and the dialog's own cancel
     * listener can dismiss it. Each fancyDialog call replaces it. It is null until the first call,
     * and closeFancyDialog relies on that.
     */
    private var mShareRedPacketDialogFragment: ShareRedPacketDialogFragment? = null

    /**
     * Replaced on every openWXMiniProgram call with a fresh API object for Constant.WX_APP_ID.
     */
    private var weixinApi: IWXAPI? = null

    companion object {
        private const val TAG = "BeastJsInterface"

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so the
     * interface must be built on the main thread for posted header and dialog work to run there.
     * Because the property is nullable, every mHandler?.post becomes a no-op if it is ever set to
     * null.
     */
    var mHandler: Handler? = Handler()


    /**
     * Drops every runnable and message still queued on mHandler. Posted header changes, dialogs
     * and loading dismissals then never run against a page that is going away. Call this when the
     * host view is torn down.
     */
    fun release() {
        mHandler?.removeCallbacksAndMessages(null)
    }


    /**
     * Parses the raw bridge string into a Message, which carries data and callbackId. Methods call
     * it again each time they need either field, so one bridge call may parse the same string
     * several times.
     */
    fun getMessageObject(data: String?): Message<*> {
        return mGson.fromJson(data, Message::class.java)
    }


    /**
     * Gson serializes null as the four-character string null. Methods send this as a bare
     * acknowledgement when they have no result to return.
     */
    fun getJsonNull(): String {
        return mGson.toJson(null)
    }

    /**
     * 跳转新页面接口
     */
    @JavascriptInterface
    fun open(data: String?) {
        // Null or empty input is dropped with no callback. Most methods below begin with the same
        // guard.
        if (data.isNullOrEmpty()) {
            return
        }
        // Turns the message data into a JSOpenBean through the toJson/fromJson round trip used
        // throughout this class.
        val bean = mGson.fromJson(
            mGson.toJson(getMessageObject(data).data),
            JSOpenBean::class.java
        )
        // The page data for the next page is handed over through a static field on
        // BeastBridgeWebView. It is written only when present, so an older value stays in place
        // when the new call has none.
        if (bean.data != null) {
            BeastBridgeWebView.mOpenData = mGson.toJson(bean.data)
        }
        val beanUrl = bean.url
        if (!beanUrl.isNullOrEmpty()) {
            if (beanUrl.startsWith(Constant.BEAST_APP)) {
                if (beanUrl.startsWith("beastapp://entry?")) {
                    if (context is BeastWebviewActivity) {
                        val url = BeastLinkUtil.getEntryLink(
                            beanUrl, true
                        )
                        val openWebview =
                            Intent(context, BeastWebviewActivity::class.java)
                                .putExtra(Constant.WEBVIEW_URL, url)
                        context.startActivity(openWebview)
                    } else {
                        BeastDeepLinkHelper.directToActivity(context, beanUrl)
                    }
                } else {
                    BeastDeepLinkHelper.directToActivity(context, beanUrl)
                }
                return
            }
        }
        // Any url not handled above opens in a JSSecondActivity, including a null or empty one.
        // The page gets no callback from open in any branch.
        val jsActivity = Intent(context, JSSecondActivity::class.java)
        jsActivity.putExtra(Constant.WEBVIEW_URL, bean.url)
        // Carries the hideNavigationBar flag under the plain key hide, which the receiving
        // activity must read under the same name.
        jsActivity.putExtra("hide", bean.hideNavigationBar)
        context.startActivity(jsActivity)
    }


    /**
     * 拉起支付接口
     */
    @JavascriptInterface
    fun pay(data: String?) {
        if (data.isNullOrEmpty()) {
            return
        }
        val bean = mGson.fromJson(
            mGson.toJson(getMessageObject(data).data),
            JSChoosePayWayBean::class.java
        )
        // Without an orderId, pay does nothing at all: no analytics, no activity and no callback.
        val orderId = bean.orderId
        if (orderId != null) {
            // Builds the analytics order. A missing talkData gives amount 0 and currency CNY.
            val talkingDataOrder = TalkingDataOrder.createOrder(
                orderId,
                bean.talkData?.amount ?: 0, bean.talkData?.currencyType ?: "CNY"
            )

            if (bean.talkData != null && bean.talkData!!.items != null) {
                for (talkDataBean in bean.talkData!!.items!!) {
                    var id = ""
                    // Numeric ids are normalized by parsing: 007 becomes 7. A non-numeric id such
                    // as A12, or a number past the Int range, makes parseInt throw, and the raw id
                    // is kept. A null id becomes an empty string.
                    id = try {
                        talkDataBean.id?.let { Integer.parseInt(it).toString() } ?: ""
                    } catch (e: Exception) {
                        talkDataBean.id ?: ""
                    }
                    talkingDataOrder.addItem(
                        id,
                        talkDataBean.category ?: "",
                        talkDataBean.name ?: "",
                        talkDataBean.unitPrice,
                        talkDataBean.count
                    )
                }
            }
            // The place-order event is recorded before the branch below, so an orderId that is
            // really an app deep link is still reported as an order.
            TalkingDataSDK.onPlaceOrder(talkingDataOrder,PreferenceUtils.getMemberId(context))

            // An orderId starting with Constant.BEAST_APP is opened as a URI with ACTION_VIEW
            // instead of the pay screen, and no result callback is registered for it.
            if (orderId.startsWith(Constant.BEAST_APP)) {
                val uri = Uri.parse(orderId)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                context.startActivity(intent)
                return
            }

            //拉起支付页面
            FileUtils.deepLinkAfterPaySuccess = bean.redirect
            // The redirect stored in FileUtils just above is a static hand-off read after a
            // successful payment. The methods are copied into an ArrayList because
            // putStringArrayListExtra needs one, and null methods give an empty list.
            val paywayList = ArrayList<String>()
            paywayList.addAll(bean.methods ?: ArrayList())
            val choosePayWayIntent = Intent(
                context,
                ChoosePayWayActivity::class.java
            ).putStringArrayListExtra(Constant.PAY_WAY_LIST, paywayList)

            choosePayWayIntent.putExtra(Constant.ORDER_CODE, orderId)
            // The price extra falls back to 0 when talkData is missing, matching the amount given
            // to the analytics order.
            choosePayWayIntent.putExtra(Constant.ORDER_PRICE, bean.talkData?.amount ?: 0)

            // Registers the callback and callbackId under REQUESTCODE_PAY so the pay screen's
            // result can later answer this page's call.
            webView.startActivityForResult(
                context,
                choosePayWayIntent, BeastBridgeWebView.REQUESTCODE_PAY, mBeastJsCallback, getMessageObject(data).callbackId
            )

            // The transition override applies to the activity just started, so it must stay after
            // the start call.
            context.overridePendingTransition(
                R.anim.activity_login_entry_anim,
                R.anim.activity_login_close_anim
            )


        }

    }

    /**
     * 发送通知通信
     */
    @JavascriptInterface
    fun broadcast(data: String?) {
        if (data.isNullOrEmpty()) {
            return
        }
        // Writes to standard output on every broadcast call.
        System.out.println("----------broadcast in jsInterface")
        // Only the data part of the message is forwarded, serialized as JSON. No callback is sent
        // back to the calling page.
        WebViewBroadcastManager.notifyWebViewBroadCast(
            context,
            mGson.toJson(getMessageObject(data).data)
        )
    }

    /**
     * 设置标题接口
     */
    @JavascriptInterface
    fun setTitle(data: String?) {
        if (data.isNullOrEmpty()) {
            return
        }
        val bean = mGson.fromJson(
            mGson.toJson(getMessageObject(data).data),
            JSTitleBean::class.java
        )
        // A missing type leaves the header unchanged and sends no callback.
        if (bean.type.isNullOrEmpty()) {
            return
        }
        // For text titles the header change is posted to the main thread, but pageTitle and the
        // page-name property are updated at once on the bridge thread. Image titles only change
        // the header. Any other type is ignored.
        if (bean.type == Constant.JS_TITLE_TYPE.TITLE_TYPE_TEXT) {
            mHandler?.post { headerView.setMiddleText(bean.value) }
            pageTitle = bean.value ?: ""
            Sensor.upPData(
                mapOf<String, Any>(
                    Pair(
                        "current_page_name",
                        bean.value ?: ""
                    )
                )
            )
        } else if (bean.type == Constant.JS_TITLE_TYPE.TITLE_TYPE_IMAGE) {
            mHandler?.post { headerView.setMiddleImage(bean.value, false) }
        }
    }

    /**
     * 设置右侧按钮
     */
    @JavascriptInterface
    fun setButton(data: String?) {
        if (data.isNullOrEmpty()) {
            return
        }
        val bean = mGson.fromJson(
            mGson.toJson(getMessageObject(data).data),
            JSButtonBean::class.java
        )
        // The text change is posted while the acknowledgement below goes out at once, so the page
        // may hear back before the button actually shows the text.
        mHandler?.post { headerView.setRightText(bean.text) }

        //需要告知前端方法已被执行
        //回调
        mBeastJsCallback.onCallBack(
            getJsonNull(),
            getMessageObject(data).callbackId
        )
    }

    @JavascriptInterface
    fun removeButton(data: String?) {
        if (data.isNullOrEmpty()) {
            return
        }
        // Removal is posted and the acknowledgement is sent right away, the same order as in
        // setButton.
        mHandler?.post { headerView.removeRightView() }
        //回调
        mBeastJsCallback.onCallBack(
            getJsonNull(),
            getMessageObject(data).callbackId
        )
    }

    /**
     * 数据采集
     */
    @JavascriptInterface
    fun track(data: String?) {
        if (data.isNullOrEmpty()) {
            return
        }
        // Reads the raw payload directly, not through Message, and expects top-level name, attrs
        // and count fields. Example: name x, attrs {a: "1"}, count 3 calls the counted overload
        // with 3. A missing count, or count 0, uses the plain overload. A missing name records
        // nothing. No callback is sent.
        try {
            val parser = JsonParser().parse((data))
            // A top-level value that is not a JSON object throws here. So does any attrs value
            // that is itself an object or array, since asString rejects those. Either way the
            // catch below drops the whole event.
            val obj = parser.asJsonObject!!

            var key: String? = null
            var count = 0

            val map: HashMap<String, String> = HashMap()
            if (obj.get("name") != null) {
                key = obj.get("name").asString
            }
            if (obj.get("attrs") != null) {
                val jObject = obj.get("attrs").asJsonObject!!
                for (i in jObject.keySet()) {
                    map[i] = jObject.get(i).asString
                }
            }
            if (obj.get("count") != null) {
                count = obj.get("count").asInt
            }

            if (key != null && count != 0) {
                //对该事件进行统计
                BeastTrackUtils.onEvent(context, key, map, count)
            } else if (key != null) {
                BeastTrackUtils.onEvent(context, key, map)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 设置左侧按钮
     */
    @JavascriptInterface
    fun setLeftButton(data: String?) {

        if (data.isNullOrEmpty()) {
            return
        }
        val bean = mGson.fromJson(
            mGson.toJson(getMessageObject(data).data),
            JSLeftBtnBean::class.java
        )
        // A missing type defaults to text, so a payload carrying only text still updates the
        // label.
        if (bean.type.isNullOrEmpty()) {
            bean.type = "text"
        }
        // For text buttons on a BaseSlidingActivity, the callback and id go into static fields for
        // the left button's click to answer. Since they are static, the last page to call this
        // owns the button. The label changes only when text is non-empty, and no acknowledgement
        // is sent here.
        if (bean.type == "text") {
            if (context is BaseSlidingActivity) {
                BaseSlidingActivity.leftBtnFunction = mBeastJsCallback
                BaseSlidingActivity.mCallbackId = getMessageObject(data).callbackId
            }
            //修改文字
            if (!bean.text.isNullOrEmpty()) {
                mHandler?.post { headerView.setLeftText(bean.text) }
            }
        } else if (bean.type == "back") {
            if (context !is MainTabHostFragmentActivity) {
                //当webview不为根Activity时，显示返回按钮供用户使用
                mHandler?.post { headerView.setLeftDrawable(R.mipmap.ic_back) }
            }
        }

    }

    /**
     * 移除左侧按钮
     */
    @JavascriptInterface
    fun removeLeftButton(data: String?) {

        if (data.isNullOrEmpty()) {
            return
        }
        // The header removal is posted while the acknowledgement is sent immediately.
        mHandler?.post { headerView.removeLeftViewWithOutMenu() }
        //回调
        mBeastJsCallback.onCallBack(
            getJsonNull(),
            getMessageObject(data).callbackId
        )

    }

    /**
     * 显示顶部提示栏
     */
    @JavascriptInterface
    fun toast(data: String?) {
        if (data.isNullOrEmpty()) {
            return
        }
        val bean = mGson.fromJson(
            mGson.toJson(getMessageObject(data).data),
            JSToastBean::class.java
        )
        // The bean is parsed on the bridge thread, and ToastUtils.show is given the callback and
        // id, so answering the page is left to it.
        mHandler?.post { ToastUtils.show(bean.text, mBeastJsCallback, getMessageObject(data).callbackId) }
    }


    /**
     * 展示商品信息列表弹窗
     */
    @JavascriptInterface
    fun showProductList(data: String?) {
        if (data.isNullOrEmpty()) {
            return
        }
        // Parsing, dialog creation and layout all run in the posted block, because the dialog and
        // its window must be used on the main thread.
        mHandler?.post {
            val bean = mGson.fromJson(
                mGson.toJson(getMessageObject(data).data),
                JSShowProductListBean::class.java
            )
            System.out.println("bean=" + mGson.toJson(bean))
            val showProductListDialog =
                ShowProductListDialog(
                    context,
                    bean,
                    mBeastJsCallback, getMessageObject(data).callbackId
                )

            // The dialog's window is asserted non-null. The gravity is set before show so the
            // sheet opens at the bottom.
            val window = showProductListDialog.window
            val params = window!!.attributes
            window.setGravity(Gravity.BOTTOM)
            // Showing is skipped while the activity is finishing, but the size below is still
            // applied to the window.
            if (!context.isFinishing) {
                showProductListDialog.show()
            }
            //设置宽高
            params.copyFrom(window.attributes)
            // The sheet always spans the full width. Only its height depends on the content counts
            // below.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            //满足条件自适应高度，否则为屏幕高度的75%
            var packSize = 0
            if (bean.packs != null) {
                packSize = bean.packs!!.size
            }
            var addtionalSize = 0
            if (bean.addiblePacks != null) {
                addtionalSize = bean.addiblePacks!!.size
            }
            var voiceCardSize = 0
            if (bean.labels != null) {
                voiceCardSize = bean.labels!!.size
            }
            // The sheet wraps its content only when packs, addiblePacks and labels total at most
            // 5, with fewer than 3 packs and fewer than 4 addiblePacks. Otherwise it is 75% of the
            // screen height. Examples: 2, 2 and 1 wraps. 3 packs alone gives 75%. Any total of 6
            // gives 75%, which is 1500 px on a 2000 px screen.
            if (packSize + addtionalSize + voiceCardSize <= 5) {
                if (packSize < 3 && addtionalSize < 4) {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                } else {
                    params.height =
                        (UIUtils.getScreenHeight(context) * 0.75f).toInt()
                }
            } else {
                //使用最大高度
                params.height =
                    (UIUtils.getScreenHeight(context) * 0.75f).toInt()
            }
            // Assigning the attributes back makes the window apply the new width and height.
            window.attributes = params
        }
    }

    /**
     * 显示普通弹窗
     */
    @JavascriptInterface
    fun confirm(data: String?) {
        if (data.isNullOrEmpty()) {
            return
        }
        // The dialog is built and shown in the posted block so every view call happens on the main
        // thread.
        mHandler?.post {
            val bean = mGson.fromJson(
                mGson.toJson(getMessageObject(data).data),
                JSConfirmBean::class.java
            )
            // The title is set only when given. The content is always set, to an empty string when
            // absent.
            val customJSDialog = CustomJSDialog.getInstance(context)
            if (!bean.title.isNullOrEmpty()) {
                customJSDialog.setTitle(bean.title)
            }

            if (!bean.content.isNullOrEmpty()) {
                customJSDialog.setContent(bean.content)
            } else {
                customJSDialog.setContent("")
            }

            // Both buttons receive the same callback and callbackId. Telling which button was
            // pressed is left to CustomJSDialog, while the shared listener only dismisses.
            customJSDialog.setPositiveButton(
                bean.primaryButtonText,
                bean.primaryButtonEmphasize, dialogButtonClickListener, mBeastJsCallback,
                getMessageObject(data).callbackId
            )
            customJSDialog.setNegativeButton(
                bean.secondaryButtonText,
                bean.secondaryButtonEmphasize,
                dialogButtonClickListener,
                mBeastJsCallback,
                getMessageObject(data).callbackId
            )
            // The dialog is not shown while the activity is finishing, which avoids showing a
            // window on a closing activity.
            if (!context.isFinishing) {
                customJSDialog.showDialog()
            }
        }
    }

    /**
     * Only dismisses the dialog. It is a property initializer, so it is ready at construction,
     * before any bridge call can use it.
     */
    private val dialogButtonClickListener: DialogInterface.OnClickListener =
        DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() }


    /**
     * 显示普通弹窗
     */
    @JavascriptInterface
    fun alert(data: String?) {
        if (data.isNullOrEmpty()) {
            return
        }
        mHandler?.post {
            val bean = mGson.fromJson(
                mGson.toJson(getMessageObject(data).data),
                JSAlertBean::class.java
            )
            // The same dialog-building steps as confirm, with one labeled button taken from
            // buttonText and buttonEmphasize.
            val customJSDialog = CustomJSDialog.getInstance(context)
            if (!bean.title.isNullOrEmpty()) {
                customJSDialog.setTitle(bean.title)
            }
            if (!bean.content.isNullOrEmpty()) {
                customJSDialog.setContent(bean.content)
            } else {
                customJSDialog.setContent("")
            }
            customJSDialog.setPositiveButton(
                bean.buttonText, bean.buttonEmphasize,
                dialogButtonClickListener, mBeastJsCallback,
                getMessageObject(data).callbackId
            )
            // The second button is given an empty label and no emphasis, and shares the callback
            // id with the first.
            customJSDialog.setNegativeButton(
                "",
                false,
                dialogButtonClickListener,
                mBeastJsCallback,
                getMessageObject(data).callbackId
            )
            if (!context.isFinishing) {
                customJSDialog.showDialog()
            }
        }
    }


    /**
     * 关闭当前webview页面
     */
    @JavascriptInterface
    fun closeWindow(data: String?) {
        // Ignores its payload, so even a null call closes the page. finish is posted through the
        // WebView so it runs on the main thread, and no callback is sent.
        webView.post { context.finish() }
    }

    /**
     * 支付成功回调
     */
    @JavascriptInterface
    fun paySuccess(data: String?) {
        if (data.isNullOrEmpty()) {
            return
        }
        val bean = mGson.fromJson(
            mGson.toJson(getMessageObject(data).data),
            JSChoosePayWayBean::class.java
        )
        // The order is built even when orderId is null, but it is only reported to analytics
        // inside the orderId check below.
        val talkingDataOrder = TalkingDataOrder.createOrder(
            bean.orderId,
            bean.talkData?.amount ?: 0, bean.talkData?.currencyType ?: "CNY"
        )
        //talkData中包含了商品的明细数据
        if (bean.talkData != null && bean.talkData!!.items != null) {
            for (talkDataBean in bean.talkData!!.items!!) {
                var id = ""
                id = try {
                    // Normalizes numeric ids through parseInt. A non-numeric id makes it throw,
                    // and the catch keeps the raw id instead.
                    talkDataBean.id?.let { Integer.parseInt(it) }.toString()
                } catch (e: Exception) {
                    talkDataBean.id ?: ""
                }
                talkingDataOrder.addItem(
                    id,
                    talkDataBean.category ?: "",
                    talkDataBean.name ?: "",
                    talkDataBean.unitPrice,
                    talkDataBean.count
                )
            }
        }
        // Records both place-order and pay-success for the member. An order that went through pay
        // and then paySuccess therefore records place-order twice.
        bean.orderId?.let {
            TalkingDataSDK.onPlaceOrder(talkingDataOrder, PreferenceUtils.getMemberId(context))
            TalkingDataSDK.onOrderPaySucc(
                talkingDataOrder,
                bean.talkData?.currencyType ?: "CNY",
                PreferenceUtils.getMemberId(context)
            )
        }

        //跳转至购买成功页面
        val buySuccessIntent =
            Intent(context, BuySucceedSlidingActivity::class.java)
        // The order code for the success page comes from parsing the same data again as a
        // JSOrderIdBean. The page opens even without an orderId, and no callback is sent.
        val bundle = Bundle()
        val orderIdBean =
            mGson.fromJson(
                mGson.toJson(getMessageObject(data).data),
                JSOrderIdBean::class.java
            )
        bundle.putString(Constant.ORDER_CODE, orderIdBean.orderId)
        buySuccessIntent.putExtras(bundle)
        context.startActivity(buySuccessIntent)

    }

    /**
     * 通知native前端出什么错误
     */
    @JavascriptInterface
    fun showError(data: String?) {

        if (data.isNullOrEmpty()) {
            return
        }
        // Parsing happens only when an error listener is set on the WebView. Otherwise the call is
        // dropped, and no callback is sent either way.
        val listener = webView.mOnJsErrorListener
        if (listener != null) {
            val bean = mGson.fromJson(
                mGson.toJson(getMessageObject(data).data),
                JSErrorBean::class.java
            )
            listener.onJsError(bean.type, bean.status)
        }
    }

    /**
     * 显示浮层提示
     */
    @JavascriptInterface
    fun showLoading(data: String?) {
        //不做处理
    }

    /**
     * 关闭浮层提示
     */
    @JavascriptInterface
    fun hideLoading(data: String?) {
        // Ignores its payload and posts the shared runnable, so the loading dialog is dismissed on
        // the main thread.
        mHandler?.post(HideLoadingRunnable)
    }

    /**
     * A single stateless object is reused for every call, so no runnable is allocated per call and
     * the posted work holds no reference to this interface.
     */
    private object HideLoadingRunnable : Runnable {
        override fun run() {
            JSProgressDialogUtils.dismiss()
        }
    }


    @JavascriptInterface
    fun select(data: String?) {
        if (data.isNullOrEmpty()) {
            return
        }
        //解析数据
        val bean = mGson.fromJson(
            mGson.toJson(getMessageObject(data).data),
            JSSelectBean::class.java
        )

        // The parsed bean and the raw data are both handed over, so the runnable can build its UI
        // and reach the callbackId on the main thread.
        mHandler?.post(SelectRunnable(this, bean, data))
    }

    /**
     * 选择商品规格
     */
    @JavascriptInterface
    fun selectProductVariant(data: String?) {
        if (data.isNullOrEmpty()) {
            return
        }
        // The catch covers only parsing. The cast to FragmentActivity runs later inside the posted
        // block, outside this try, so the host must be a FragmentActivity.
        try {
            val bean = mGson.fromJson(
                mGson.toJson(getMessageObject(data).data),
                ProductVariantBean::class.java
            )
            mHandler?.post {
                SpecificationSelectDialogFragment(
                    context,
                    bean,
                    mBeastJsCallback,
                    getMessageObject(data).callbackId
                ).show((context as FragmentActivity).supportFragmentManager, "TAG_SPECIFICATION_SELECT")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 有规格且有商品id时，跳转到每周送花选择页
     */
    @JavascriptInterface
    fun weekSendFlower(data: String?) {
        if (data.isNullOrEmpty()) {
            return
        }
        try {
            val bean = mGson.fromJson(
                mGson.toJson(getMessageObject(data).data),
                ProductVariantBean::class.java
            )
            // The choose page opens only when a variant is present and productId is non-empty.
            // Otherwise nothing happens, and no callback is sent in either case.
            if (bean.variant != null) {
                if (!bean.productId.isNullOrEmpty()) {
                    WeekFlowerChooseActivity.startWeekFlowerChooseActivity(
                        context, bean.productId, true, bean.deliveryType
                    )
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 选择地址接口
     */
    @JavascriptInterface
    fun selectAddress(data: String?) {
        if (data.isNullOrEmpty()) {
            return
        }
        val currentThread = Thread.currentThread()
        // Logs the full address payload and the name of the calling thread.
        Log.i(TAG, "web address : " + data + "Thread: " + currentThread.name)

        // Logged-in users get the address flow on the main thread. Otherwise a login prompt is
        // shown and the page gets no callback.
        if (PreferenceUtils.isLogined(context)) {
            mHandler?.post(SelectAddressRunnable(this, data))
        } else {
            UIUtils.alertDialogLogin(context)
        }

    }


    /**
     * 上传身份证方法
     */
    @JavascriptInterface
    fun uploadIdCard(data: String?) {

        if (data.isNullOrEmpty()) {
            return
        }
        // Only logged-in users reach the upload screen. Others get the login prompt and no
        // callback.
        if (PreferenceUtils.isLogined(context)) {
            val bean = mGson.fromJson(
                mGson.toJson(getMessageObject(data).data),
                JSUploadIdCardBean::class.java
            )
            val uploadIDCardIntent = Intent(
                context, UploadIDCardActivity::class.java
            )
            // The extras use plain string keys, which must match what UploadIDCardActivity reads.
            uploadIDCardIntent.putExtra("js", true)
            uploadIDCardIntent.putExtra("id", bean.addressId)
            uploadIDCardIntent.putExtra("NEED_UPLOAD_ID_CARD", bean.needCardPicture)
            uploadIDCardIntent.putExtra(Constant.RECEIVER_NAME, bean.idCardName)
            //将身份证上传成功的回调接口传到BeastBridgeWebview中去
            webView.startActivityForResult(
                context, uploadIDCardIntent, BeastBridgeWebView.REQUESTCODE_UPLOAD_IDCARD_INFO, mBeastJsCallback,
                getMessageObject(data).callbackId
            )
        } else {
            UIUtils.alertDialogLogin(context)
        }

    }

    /**
     * web唤醒native接口，实名认证
     */
    @JavascriptInterface
    fun selectIdCardAuthentication(data: String?) {
        if (data.isNullOrEmpty()) {
            return
        }
        if (PreferenceUtils.isLogined(context)) {
            val bean = mGson.fromJson(
                mGson.toJson(getMessageObject(data).data),
                JSCardAuthenticationBean::class.java
            )
            // Opens certification with KEY_EXTRA_IS_FROM_MY set to false and the photo check taken
            // from needCardPicture. Its result answers the page under
            // REQUESTCODE_SELECT_CERTIFICATION.
            val intent = Intent(context, MyCertificationActivity::class.java)
            intent.putExtra("KEY_EXTRA_IS_FROM_MY", false)
            intent.putExtra("KEY_EXTRA_SHOULD_CHECK_PHOTO", bean.needCardPicture)
            webView.startActivityForResult(
                context, intent, BeastBridgeWebView.REQUESTCODE_SELECT_CERTIFICATION, mBeastJsCallback,
                getMessageObject(data).callbackId
            )
        } else {
            UIUtils.alertDialogLogin(context)
        }
    }

    @JavascriptInterface
    fun share(data: String?) {
        if (data.isNullOrEmpty()) {
            return
        }
        val bean = mGson.fromJson(
            mGson.toJson(getMessageObject(data).data),
            JSShareBean::class.java
        )
        // KEY_SHARE_FROM is global. It is switched to the H5 source unless it already marks an
        // article-detail share, so a share started from an article detail keeps that source.
        if (Constant.KEY_SHARE_FROM != Constant.SHARE_DIALOG_FROM.FROM_ARTICLE_DETAIL) {
            Constant.KEY_SHARE_FROM = Constant.SHARE_DIALOG_FROM.FROM_H5_WEBVIEW
        }

        val shareIntent: Intent
        // A non-empty platforms list builds an intent for those platforms. A null or empty list
        // uses the generic share intent.
        shareIntent = if (!bean.platforms.isNullOrEmpty() && bean.platforms!!.size > 0) {
            //生成分享intent
            ShareUtils.generateShareIntentWithPlatform(context, bean)
        } else {
            ShareUtils.generateJSShareIntent(context, bean)

        }
        // The share result answers the page under REQUESTCODE_SHARE.
        webView.startActivityForResult(
            context,
            shareIntent, BeastBridgeWebView.REQUESTCODE_SHARE, mBeastJsCallback, getMessageObject(data).callbackId
        )
    }


    /**
     * 是否登录
     */
    @JavascriptInterface
    fun ensureLogged(data: String?) {
        if (data.isNullOrEmpty()) {
            return
        }
        // When logged out, the callback, callbackId and from-JS flag are written to statics on the
        // login activity before it starts, so it can answer this page when login ends. When
        // already logged in, the page is answered at once with alreadyLogged true.
        if (!PreferenceUtils.isLogined(context)) {
            var intentLogin = Intent(context, LoginWithRegisterActivity::class.java)

            //启动登录Activity
            LoginWithRegisterActivity.mLoginFunction = mBeastJsCallback
            //传递callbackID
            LoginWithRegisterActivity.callbackId = getMessageObject(data).callbackId
            LoginWithRegisterActivity.mIsFromJs = true
            context.startActivity(intentLogin)

            //打开动画
            context.overridePendingTransition(
                R.anim.activity_login_entry_anim,
                R.anim.activity_login_close_anim
            )
        } else {
            //已登录处理
            mBeastJsCallback.onCallBack(
                "{\"alreadyLogged\":true}",
                getMessageObject(data).callbackId
            )
        }
    }

    /**
     * 获取当前登录用户的信息接口
     */
    @JavascriptInterface
    fun getMember(data: String?) {
        if (data.isNullOrEmpty()) {
            return
        }

        // Always answers the page. It sends the stored member parsed and re-serialized, or null
        // when logged out or when the stored member fails to parse.
        if (PreferenceUtils.isLogined(context)) {
            try {
                val member = mGson.fromJson(
                    PreferenceUtils.getMember(context),
                    MemberBean.Member::class.java
                )
                mBeastJsCallback.onCallBack(
                    mGson.toJson(member),
                    getMessageObject(data).callbackId
                )
            } catch (e: Exception) {
                //为空也需要回调出去
                mBeastJsCallback.onCallBack(
                    getJsonNull(),
                    getMessageObject(data).callbackId
                )
            }
        } else {
            //为空也需要回调出去
            mBeastJsCallback.onCallBack(
                getJsonNull(),
                getMessageObject(data).callbackId
            )
        }

    }

    @JavascriptInterface
    fun cartChanged(data: String?) {
        // Ignores its payload and sends no callback. It only asks listeners to refresh the cart
        // count.
        context.sendBroadcast(Intent(Constant.BEAST_BROADCAST.REFRESH_CART_SIZE))
    }

    /**
     * 显示分享红包弹窗
     */
    @JavascriptInterface
    fun fancyDialog(data: String?) {
        if (data.isNullOrEmpty()) {
            return
        }
        val bean: JSFancyDialogBean
        //解析数据
        bean = mGson.fromJson(
            mGson.toJson(getMessageObject(data).data),
            JSFancyDialogBean::class.java
        )

        // A new dialog fragment is created on every call, replacing the field that
        // closeFancyDialog later dismisses. Its background image url goes in as an argument.
        mShareRedPacketDialogFragment = ShareRedPacketDialogFragment()
        val bundle = Bundle()
        bundle.putString("STRING_IMAGE_URL", bean.bgImage)
        mShareRedPacketDialogFragment!!.setArguments(bundle)
        // Cancel tells the page's fancyDialog handler close true and confirm false, then dismisses
        // the dialog itself.
        mShareRedPacketDialogFragment!!.setCancelShareListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View) {
                val fancyDialogCallbackBean = FancyDialogCallbackBean()
                fancyDialogCallbackBean.close = true
                fancyDialogCallbackBean.confirm = false
                webView.callHandler(
                    "fancyDialog", mGson.toJson(
                        fancyDialogCallbackBean
                    ), null
                )
                mShareRedPacketDialogFragment!!.dismiss()
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
        // Confirm tells the page confirm true but leaves the dialog open, so the page must close
        // it, for example through closeFancyDialog.
        mShareRedPacketDialogFragment!!.setConfirmShareListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View) {
                val fancyDialogCallbackBean = FancyDialogCallbackBean()
                fancyDialogCallbackBean.close = false
                fancyDialogCallbackBean.confirm = true
                webView.callHandler(
                    "fancyDialog", mGson.toJson(
                        fancyDialogCallbackBean
                    ), null
                )
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
        // Like confirm, but also sets shareProduct to true in the message to the page's
        // fancyDialog handler.
        mShareRedPacketDialogFragment!!.setConfirmShareWithProductListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View) {
                val fancyDialogCallbackBean = FancyDialogCallbackBean()
                fancyDialogCallbackBean.close = false
                fancyDialogCallbackBean.confirm = true
                fancyDialogCallbackBean.shareProduct = true
                webView.callHandler(
                    "fancyDialog", mGson.toJson(
                        fancyDialogCallbackBean
                    ), null
                )
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
        // Showing is posted and skipped once the activity is finishing or destroyed, and any
        // exception from show is swallowed. The acknowledgement below is sent before the dialog
        // appears.
        mHandler?.post {
            try {
                if (!context.isFinishing && !context.isDestroyed) {
                    mShareRedPacketDialogFragment!!.show(
                        context.fragmentManager,
                        "TAG_SHARE_RED_PACKET"
                    )
                }
            } catch (e: Exception) {
            }
        }
        //回调
        mBeastJsCallback.onCallBack(
            getJsonNull(),
            getMessageObject(data).callbackId
        )
    }


    /**
     * 关闭分享红包弹窗
     */
    @JavascriptInterface
    fun closeFancyDialog(data: String?) {
        // When no fancy dialog was ever created, the call returns without a callback. The field is
        // not cleared afterwards, so later calls dismiss the same fragment again and are still
        // acknowledged.
        if (data.isNullOrEmpty() || mShareRedPacketDialogFragment == null) {
            return
        }
        mHandler?.post { mShareRedPacketDialogFragment?.dismiss() }
        //回调
        mBeastJsCallback.onCallBack(
            getJsonNull(),
            getMessageObject(data).callbackId
        )

    }

    /**
     * 页面通知
     */
    @JavascriptInterface
    fun notify(data: String?) {
        if (data.isNullOrEmpty()) {
            return
        }
        val bean: WebviewNotifyBean
        //解析数据
        bean = mGson.fromJson(
            mGson.toJson(getMessageObject(data).data),
            WebviewNotifyBean::class.java
        )
        // The type is compared ignoring case, and only a cart size change triggers the cart
        // refresh broadcast. Any other type is ignored, and no callback is sent.
        if (bean.type.equals(
                Constant.STRING_WEBVIEW_JS_BRIDGE.CART_SIZE_CHANGE, true
            )
        ) {
            context.sendBroadcast(Intent(Constant.BEAST_BROADCAST.REFRESH_CART_SIZE))
        }
    }

    /**
     * 发送http请求接口
     */
    @JavascriptInterface
    fun http(data: String?) {
        if (data.isNullOrEmpty()) {
            return
        }
        // Logs the full request payload.
        Log.i(TAG, "bean : " + data)
        // The request runs as an AsyncTask on the shared thread pool, so the bridge thread is not
        // blocked. The task is given the callback and id to answer the page itself.
        webView.HttpTask(
            mGson.toJson(getMessageObject(data).data),
            mBeastJsCallback,
            getMessageObject(data).callbackId
        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * 下拉刷新
     */
    @JavascriptInterface
    fun pullDownRefresh(data: String?) {
        if (data.isNullOrEmpty()) {
            return
        }
        // Reload is posted to the view's thread, and the acknowledgement is sent before the reload
        // actually happens.
        webView.post { webView.reload() }

        //回调
        mBeastJsCallback.onCallBack(
            getJsonNull(),
            getMessageObject(data).callbackId
        )
    }

    /**
     * 录音接口
     */
    @JavascriptInterface
    fun record(data: String?) {
        if (data.isNullOrEmpty()) {
            return
        }
        val bean = mGson.fromJson(
            mGson.toJson(getMessageObject(data).data),
            JsRecordBean::class.java
        )
        // The recording's hash and url are also stored statically in FileUtils, beside the intent
        // extras, for whoever handles the result.
        val info = RecordInfo()
        info.hash = bean.hash
        info.url = bean.url
        FileUtils.recordInfo = info
        val intent = Intent(context, VoiceCardActivity::class.java)
        // An empty url is passed as null rather than as an empty string.
        intent.putExtra(
            "Extra name for url",
            if (bean.url.isNullOrEmpty()) null else bean.url
        )
        intent.putExtra("Extra name for hash", bean.hash)
        webView.startActivityForResult(
            context,
            intent,
            BeastBridgeWebView.REQUESTCODE_RECORD,
            mBeastJsCallback,
            getMessageObject(data).callbackId
        )
    }


    /**
     * 选择优惠券
     */
    @JavascriptInterface
    fun selectCoupon(data: String?) {
        if (data.isNullOrEmpty()) {
            return
        }
        val bean = mGson.fromJson(
            mGson.toJson(getMessageObject(data).data),
            JSCouponBean::class.java
        )
        // The progress dialog is shown on the main thread, because the request below turns off the
        // shared loading indicator.
        mHandler?.post { JSProgressDialogUtils.show(context, 0) }
        // The request body is the message data serialized as JSON with the Gson media type from
        // Constant.
        val body = RequestBody.create(
            MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON),
            mGson.toJson(getMessageObject(data).data)
        )
        // The first query value is always true, and the second is useBdayDiscount as text, for
        // example false. The observer is given the non-null raw data (the guard above checked it),
        // the bean and the context, and completing the call is up to it.
        NetApi.getJSCoupon("true", bean.useBdayDiscount.toString(), body)
            .compose(RxSchedulers.composeNoLoading())//请求不显示加载框 转由自己显示
            .subscribe(
                SelectCouponObserver(
                    this,
                    data!!,
                    bean,
                    context
                )
            )

    }

    /**
     * actionSheet
     */
    @JavascriptInterface
    fun actionSheet(data: String?) {
        if (data.isNullOrEmpty()) {
            return
        }
        //默认
        mCurrentPosition = -1

        //解析数据
        val bean = mGson.fromJson(
            mGson.toJson(getMessageObject(data).data),
            JSPopoverBean::class.java
        )

        // The runnable gets this interface, the bean and the raw data, and runs on the main
        // thread. mCurrentPosition was reset to -1 just before.
        mHandler?.post(ActionSheetRunnable(this, bean, data))
    }

    /**
     * Reset to -1 by actionSheet before each sheet. It is public, so code outside this class can
     * read and set it while the sheet is open.
     */
    var mCurrentPosition = -1

    /**
     * 设置左侧按钮接口
     */
    @JavascriptInterface
    fun setLeftButtons(data: String?) {
        if (data.isNullOrEmpty()) {
            return
        }
        val bean = mGson.fromJson(
            mGson.toJson(getMessageObject(data).data),
            HeaderViewButtonBean::class.java
        )
        // A null list is treated as empty, which removes every left view and sends no callback.
        var leftButtons = bean.buttons
        if (leftButtons == null) {
            //初始化leftButtons
            leftButtons = ArrayList()
        }
        // Zero buttons clear the left side. One fills the first left slot. Two or more fill the
        // first and second slots in order, and anything past two is ignored. Each show call sends
        // its own acknowledgement, so two buttons answer the same callbackId twice.
        if (leftButtons.size == 0) {
            //不显示图标
            mHandler?.post {
                headerView.removeLeftAll()
            }
        } else if (leftButtons.size == 1) {
            val bean = leftButtons[0]
            mHandler?.post {
                showLeftView(bean, getMessageObject(data).callbackId)
            }
        } else if (leftButtons.size >= 2) {
            val bean = leftButtons[0]
            val bean1 = leftButtons[1]
            //大于两个的展示前两个
            mHandler?.post {
                showLeftView(bean, getMessageObject(data).callbackId)
                showLeftSecondView(bean1, getMessageObject(data).callbackId)
            }
        }
    }


    /**
     * 设置右侧按钮接口
     */
    @JavascriptInterface
    fun setRightButtons(data: String?) {
        if (data.isNullOrEmpty()) {
            return
        }
        val bean = mGson.fromJson(
            mGson.toJson(getMessageObject(data).data),
            HeaderViewButtonBean::class.java
        )
        // A null list is treated as empty, which clears the right side with no callback.
        var rightButtons = bean.buttons
        if (rightButtons == null) {
            //初始化rightButtons
            rightButtons = ArrayList()
        }

        if (rightButtons.size == 0) {
            //不显示图标
            mHandler?.post {
                headerView.removeRightAll()
            }
        } else if (rightButtons.size == 1) {
            val bean = rightButtons[0]
            mHandler?.post {
                showRightView(bean, getMessageObject(data).callbackId)
            }
        } else if (rightButtons.size >= 2) {
            // On the right side the order is swapped: buttons[1] goes to the main right slot and
            // buttons[0] to the second slot. Example: share then cart puts cart in the main slot
            // and share in the second.
            val bean = rightButtons[0]
            val bean1 = rightButtons[1]
            //大于两个的展示前两个
            mHandler?.post {
                showRightView(bean1, getMessageObject(data).callbackId)
                showRightSecondView(bean, getMessageObject(data).callbackId)
            }
        }
    }

    /**
     * 设置按钮接口
     */
    @JavascriptInterface
    fun setButtons(data: String?) {
        if (data.isNullOrEmpty()) {
            return
        }
        val bean = mGson.fromJson(
            mGson.toJson(getMessageObject(data).data),
            HeaderViewButtonBean::class.java
        )

        //该方法只处理同侧buttons
        var buttons = bean.buttons
        // A null list is replaced with an empty one so the size checks below cannot throw.
        if (buttons == null) {
            //不可空,防止空指针
            buttons = ArrayList()
        }
        // A missing position does nothing and sends no callback. RT and LT are matched ignoring
        // case, and any other position is ignored. Unlike setLeftButtons and setRightButtons, the
        // one-button case clears that side first, while the two-button case does not.
        if (!bean.position.isNullOrEmpty()) {
            mHandler?.post {
                if (bean.position.equals(HeaderViewButtonBean.Location.RT, true)) {

                    if (buttons.size == 0) {
                        headerView.removeRightAll()
                    } else if (buttons.size == 1) {
                        headerView.removeRightAll()
                        val bean = buttons[0]
                        showRightView(bean, getMessageObject(data).callbackId)
                    } else if (buttons.size >= 2) {
                        // Same swap as setRightButtons: buttons[1] takes the main right slot and
                        // buttons[0] the second.
                        val bean = buttons[0]
                        val bean1 = buttons[1]
                        //大于两个的展示前两个
                        showRightView(bean1, getMessageObject(data).callbackId)
                        showRightSecondView(bean, getMessageObject(data).callbackId)
                    }

                } else if (bean.position.equals(
                        HeaderViewButtonBean.Location.LT, true
                    )
                ) {
                    if (buttons.size == 0) {
                        headerView.removeLeftAll()
                    } else if (buttons.size == 1) {
                        headerView.removeLeftAll()
                        val bean = buttons[0]
                        showLeftView(bean, getMessageObject(data).callbackId)
                    } else if (buttons.size >= 2) {
                        // On the left side the order is kept: buttons[0] takes the first slot and
                        // buttons[1] the second.
                        val bean = buttons[0]
                        val bean1 = buttons[1]
                        //大于两个的展示前两个
                        showLeftView(bean, getMessageObject(data).callbackId)
                        showLeftSecondView(bean1, getMessageObject(data).callbackId)
                    }
                }
            }
        }
    }

    /**
     * 展示左侧视图
     */
    private fun showLeftView(buttonBean: HeaderViewButtonBean.ButtonBean, callbackId: String) {
        /**
         * 设置按钮图标
         */
        if (buttonBean.type == HeaderViewButtonBean.Type.TEXT) {
            // Text buttons report clicks through callTEXT with the button's text, so the page
            // tells buttons apart by their text. Each setOnClickListener replaces the view's
            // earlier listener. An unmatched type changes nothing but is still acknowledged below.
            headerView.setLeftText(buttonBean.text)
            headerView.tv_left_title.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View) {
                    //需要传递callback回去
                    webView.callTEXT(buttonBean.text)
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
        } else if (buttonBean.type == HeaderViewButtonBean.Type.BACK) {
            // Back is not shown on the root tab activity. A click goes back in the WebView's
            // history when it can, and otherwise finishes the activity.
            if (context !is MainTabHostFragmentActivity) {
                //当webview不为根Activity时，显示返回按钮供用户使用
                headerView.setLeftDrawable(R.mipmap.ic_back)
                headerView.img_left_image.setOnClickListener(object : View.OnClickListener {
                    @SensorsDataInstrumented
                    override fun onClick(v: View) {
                        if (webView.canGoBack()) {
                            webView.goBack()
                        } else {
                            context.finish()
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    }
                })
            }
        } else if (buttonBean.type == HeaderViewButtonBean.Type.SHARE) {
            //分享接口
            headerView.setLeftDrawable(R.mipmap.ic_share)
            headerView.img_left_image.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View) {
                    webView.callSHARE()
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })

        } else if (buttonBean.type == HeaderViewButtonBean.Type.FAVORITE) {
            //喜欢接口
            headerView.setLeftDrawable(if (buttonBean.favorited) R.drawable.ic_favorite_black else R.drawable.ic_favorite_white)
            headerView.img_left_image.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View) {
                    //需要传递callback回去
                    webView.callFAVORITE()
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })

        } else if (buttonBean.type == HeaderViewButtonBean.Type.SEARCH) {
            //搜索接口
            headerView.setLeftDrawable(R.mipmap.ic_search)
            headerView.img_left_image.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View) {

                    BeastTrackUtils.onEvent(context, UIUtils.getString(R.string.event_search_btn))
                    Sensor.t("SearchButtonClick")
                    //进入搜索界面
                    val intent = Intent(context, ProductSearchSlidingActivity::class.java)
                    intent.putExtra("refer_page_type", "专题页")
                    intent.putExtra("refer_page_name", pageTitle)
                    // The refer page id is the text after articleId= in this page's url. A url
                    // ending in articleId=42&tab=1 gives 42&tab=1, and a url without the marker is
                    // passed whole.
                    intent.putExtra("refer_page_id", url.substringAfter("articleId="))
                    context.startActivity(intent)
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })

        } else if (buttonBean.type == HeaderViewButtonBean.Type.CART) {
            //购物车接口
            headerView.setLeftShoppingCarLayout()
            headerView.layout_shopping_car_left.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View) {
                    BeastTrackUtils.onEvent(context, UIUtils.getString(R.string.event_cart))
                    // The cart page url is the stored static address joined directly with the cart
                    // entry path.
                    context.startActivity(
                        Intent(
                            context,
                            ShopCartActivity::class.java
                        ).putExtra(
                            Constant.WEBVIEW_URL,
                            PreferenceUtils.getStaticAddress(context) + PreferenceUtils.get_ENTRY_CART(
                                context
                            )
                        )
                    )
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
        }
        //意味着方法已被成功执行
        mBeastJsCallback.onCallBack(
            getJsonNull(),
            callbackId
        )
    }

    /**
     * 展示左侧第二个视图
     */
    private fun showLeftSecondView(buttonBean: HeaderViewButtonBean.ButtonBean, callbackId: String) {

        /**
         * 设置按钮图标
         */
        if (buttonBean.type == HeaderViewButtonBean.Type.TEXT) {
            // Same per-type handling as showLeftView, applied to the second left text view and the
            // second left image view. It also acknowledges the call once.
            headerView.setSecondLeftTextView(buttonBean.text)
            headerView.tv_left_sencond.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View) {
                    //需要传递callback回去
                    webView.callTEXT(buttonBean.text)
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
        } else if (buttonBean.type == HeaderViewButtonBean.Type.BACK) {
            if (context !is MainTabHostFragmentActivity) {
                //当webview不为根Activity时，显示返回按钮供用户使用
                headerView.setSecondLeftImageView(R.mipmap.ic_back)
                headerView.img_left_image_sencond.setOnClickListener(object : View.OnClickListener {
                    @SensorsDataInstrumented
                    override fun onClick(v: View) {
                        if (webView.canGoBack()) {
                            webView.goBack()
                        } else {
                            context.finish()
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    }
                })
            }
        } else if (buttonBean.type == HeaderViewButtonBean.Type.SHARE) {
            //分享接口
            headerView.setSecondLeftImageView(R.mipmap.ic_share)
            headerView.img_left_image_sencond.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View) {
                    webView.callSHARE()
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })

        } else if (buttonBean.type == HeaderViewButtonBean.Type.FAVORITE) {
            //喜欢接口
            headerView.setSecondLeftImageView(if (buttonBean.favorited) R.drawable.ic_favorite_black else R.drawable.ic_favorite_white)
            headerView.img_left_image_sencond.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View) {
                    //需要传递callback回去
                    webView.callFAVORITE()
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })

        } else if (buttonBean.type == HeaderViewButtonBean.Type.SEARCH) {
            //搜索接口
            headerView.setSecondLeftImageView(R.mipmap.ic_search)
            headerView.img_left_image_sencond.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View) {

                    BeastTrackUtils.onEvent(context, UIUtils.getString(R.string.event_search_btn))
                    Sensor.t("SearchButtonClick")
                    //进入搜索界面
                    val intent = Intent(context, ProductSearchSlidingActivity::class.java)
                    intent.putExtra("refer_page_type", "专题页")
                    intent.putExtra("refer_page_name", pageTitle)
                    intent.putExtra("refer_page_id", url.substringAfter("articleId="))
                    context.startActivity(intent)
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)

                }
            })

        } else if (buttonBean.type == HeaderViewButtonBean.Type.CART) {
            //购物车接口
            headerView.setLeftSecondShoppingCarLayout()
            headerView.layout_shopping_car_left_second.setOnClickListener(object :
                View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View) {
                    BeastTrackUtils.onEvent(context, UIUtils.getString(R.string.event_cart))
                    context.startActivity(
                        Intent(
                            context,
                            ShopCartActivity::class.java
                        ).putExtra(
                            Constant.WEBVIEW_URL,
                            PreferenceUtils.getStaticAddress(context) + PreferenceUtils.get_ENTRY_CART(
                                context
                            )
                        )
                    )
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
        }

        //意味着方法已被成功执行
        mBeastJsCallback.onCallBack(
            getJsonNull(),
            callbackId
        )
    }


    /**
     * 展示右侧视图
     */
    private fun showRightView(buttonBean: HeaderViewButtonBean.ButtonBean, callbackId: String) {
        /**
         * 设置按钮图标
         */
        if (buttonBean.type == HeaderViewButtonBean.Type.TEXT) {
            // Same per-type handling as showLeftView, applied to the main right text view, right
            // image view and right cart layout, and it acknowledges the call once.
            headerView.setRightText(buttonBean.text)
            headerView.tv_right_title.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View) {
                    //需要传递callback回去
                    webView.callTEXT(buttonBean.text)
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
        } else if (buttonBean.type == HeaderViewButtonBean.Type.BACK) {
            if (context !is MainTabHostFragmentActivity) {
                //当webview不为根Activity时，显示返回按钮供用户使用
                headerView.setRightDrawable(R.mipmap.ic_back)
                headerView.img_right_image.setOnClickListener(object : View.OnClickListener {
                    @SensorsDataInstrumented
                    override fun onClick(v: View) {
                        if (webView.canGoBack()) {
                            webView.goBack()
                        } else {
                            context.finish()
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    }
                })
            }
        } else if (buttonBean.type == HeaderViewButtonBean.Type.SHARE) {
            //分享接口
            headerView.setRightDrawable(R.mipmap.ic_share)
            headerView.img_right_image.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View) {
                    webView.callSHARE()
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })

        } else if (buttonBean.type == HeaderViewButtonBean.Type.FAVORITE) {
            //喜欢接口
            headerView.setRightDrawable(if (buttonBean.favorited) R.drawable.ic_favorite_black else R.drawable.ic_favorite_white)
            headerView.img_right_image.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View) {
                    //需要传递callback回去
                    webView.callFAVORITE()
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })

        } else if (buttonBean.type == HeaderViewButtonBean.Type.SEARCH) {
            //搜索接口
            headerView.setRightDrawable(R.mipmap.ic_search)
            headerView.img_right_image.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View) {

                    // The search click records the same events and passes the same refer extras as
                    // the left-side search button.
                    BeastTrackUtils.onEvent(
                        context,
                        UIUtils.getString(R.string.event_search_btn)
                    )
                    Sensor.t("SearchButtonClick")
                    //进入搜索界面
                    val intent = Intent(context, ProductSearchSlidingActivity::class.java)
                    intent.putExtra("refer_page_type", "专题页")
                    intent.putExtra("refer_page_name", pageTitle)
                    intent.putExtra("refer_page_id", url.substringAfter("articleId="))
                    context.startActivity(intent)
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })


        } else if (buttonBean.type == HeaderViewButtonBean.Type.CART) {
            //购物车接口
            headerView.setRightShoppingCarLayout()
            headerView.layout_shopping_car.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View) {
                    BeastTrackUtils.onEvent(context, UIUtils.getString(R.string.event_cart))
                    context.startActivity(
                        Intent(
                            context,
                            ShopCartActivity::class.java
                        ).putExtra(
                            Constant.WEBVIEW_URL,
                            PreferenceUtils.getStaticAddress(context) + PreferenceUtils.get_ENTRY_CART(
                                context
                            )
                        )
                    )
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
        }
        //意味着方法已被成功执行
        mBeastJsCallback.onCallBack(
            getJsonNull(),
            callbackId
        )
    }

    /**
     * 展示右侧第二个视图
     */
    private fun showRightSecondView(buttonBean: HeaderViewButtonBean.ButtonBean, callbackId: String) {

        /**
         * 设置按钮图标
         */
        if (buttonBean.type == HeaderViewButtonBean.Type.TEXT) {
            // Same per-type handling as showLeftView, applied to the second right views, including
            // the second right cart layout, and it acknowledges the call once.
            headerView.setSecondRightTextView(buttonBean.text)
            headerView.tv_right_sencond.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View) {
                    //需要传递callback回去
                    webView.callTEXT(buttonBean.text)
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
        } else if (buttonBean.type == HeaderViewButtonBean.Type.BACK) {
            if (context !is MainTabHostFragmentActivity) {
                //当webview不为根Activity时，显示返回按钮供用户使用
                headerView.setSecondRightImageView(R.mipmap.ic_back)
                headerView.img_right_image_sencond.setOnClickListener(object : View.OnClickListener {
                    @SensorsDataInstrumented
                    override fun onClick(v: View) {
                        if (webView.canGoBack()) {
                            webView.goBack()
                        } else {
                            context.finish()
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    }
                })
            }
        } else if (buttonBean.type == HeaderViewButtonBean.Type.SHARE) {
            //分享接口
            headerView.setSecondRightImageView(R.mipmap.ic_share)
            headerView.img_right_image_sencond.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View) {
                    webView.callSHARE()
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })

        } else if (buttonBean.type == HeaderViewButtonBean.Type.FAVORITE) {
            //喜欢接口
            headerView.setSecondRightImageView(if (buttonBean.favorited) R.drawable.ic_favorite_black else R.drawable.ic_favorite_white)
            headerView.img_right_image_sencond.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View) {
                    //需要传递callback回去
                    webView.callFAVORITE()
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })

        } else if (buttonBean.type == HeaderViewButtonBean.Type.SEARCH) {
            //搜索接口
            headerView.setSecondRightImageView(R.mipmap.ic_search)
            headerView.img_right_image_sencond.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View) {

                    BeastTrackUtils.onEvent(context, UIUtils.getString(R.string.event_search_btn))
                    Sensor.t("SearchButtonClick")
                    //进入搜索界面
                    val intent = Intent(context, ProductSearchSlidingActivity::class.java)
                    intent.putExtra("refer_page_type", "专题页")
                    intent.putExtra("refer_page_name", pageTitle)
                    intent.putExtra("refer_page_id", url.substringAfter("articleId="))
                    context.startActivity(intent)
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)

                }
            })

        } else if (buttonBean.type == HeaderViewButtonBean.Type.CART) {
            //购物车接口
            headerView.setRightSecondShoppingCarLayout()
            headerView.layout_shopping_car_right_second.setOnClickListener(object :
                View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View) {
                    BeastTrackUtils.onEvent(context, UIUtils.getString(R.string.event_cart))
                    context.startActivity(
                        Intent(
                            context,
                            ShopCartActivity::class.java
                        ).putExtra(
                            Constant.WEBVIEW_URL,
                            PreferenceUtils.getStaticAddress(context) + PreferenceUtils.get_ENTRY_CART(
                                context
                            )
                        )
                    )
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
        }

        //意味着方法已被成功执行
        mBeastJsCallback.onCallBack(
            getJsonNull(),
            callbackId
        )
    }


    /**
     * 扫一扫
     */
    @JavascriptInterface
    fun scan(data: String?) {
        if (data.isNullOrEmpty()) {
            return
        }

        // Only a BaseSlidingActivity host gets the callback and id stored statically for the scan
        // result. For other hosts nothing answers the page from here.
        if (context is BaseSlidingActivity) {
            BaseSlidingActivity.mScanFunction = mBeastJsCallback
            BaseSlidingActivity.mCallbackId = getMessageObject(data).callbackId
        }
        // The camera permission is checked or requested first. When granted, scanning opens on a
        // BaseJSActivity or BaseSlidingActivity host, and any other host does nothing.
        SoulPermission.getInstance().checkAndRequestPermission(
            Manifest.permission.CAMERA, object :
                CheckRequestPermissionListener {
                override fun onPermissionOk(permission: Permission) {
                    if (context is BaseJSActivity) {
                        (context).openScan()
                    } else if (context is BaseSlidingActivity) {
                        (context).openScan()
                    }
                }

                override fun onPermissionDenied(permission: Permission) {
                    // On denial, the shared runnable posts a toast to the main thread. The page
                    // gets no callback.
                    mHandler?.post(ScanPermissionDeniedRunnable)
                }
            })
    }

    /**
     * A stateless singleton, so a denial posts no per-call allocation and keeps no reference to
     * this interface.
     */
    private object ScanPermissionDeniedRunnable :
        Runnable {
        override fun run() {
            ToastUtils.show(UIUtils.getString(R.string.permisson_camera))
        }

    }


    /**
     * H5弹窗
     */
    @JavascriptInterface
    fun webviewDialog(data: String?) {
        if (data.isNullOrEmpty()) {
            return
        }
        val bean: WebviewDialogBean
        //解析数据
        bean = mGson.fromJson(
            mGson.toJson(getMessageObject(data).data),
            WebviewDialogBean::class.java
        )
        // The mask, close-on-mask and url flags go in as fragment arguments. The page data is
        // added only when present.
        val arguments = Bundle()
        arguments.putBoolean("WEBVIEW_MASK", bean.mask)
        arguments.putBoolean("WEBVIEW_CLOSE_ON_MASK", bean.closeOnMask)
        arguments.putString("WEBVIEW_URL", bean.url)
        if (bean.data != null) {
            arguments.putString("WEBVIEW_PAGEDATA", mGson.toJson(bean.data))
        }
        // The fragment is kept statically in FileUtils so that closeWebviewDialog, possibly from
        // another page's bridge, can find it. A new call replaces the earlier reference.
        FileUtils.mWebviewDialogFragment = WebviewDialogFragment()
        FileUtils.mWebviewDialogFragment!!.setArguments(arguments)
        // Both the show and the acknowledgement are posted, so the page is answered only once the
        // show has been requested on the main thread.
        mHandler?.post {
            FileUtils.mWebviewDialogFragment!!.show(
                context.fragmentManager,
                "TAG_WEBVIEW"
            )
            //回调
            mBeastJsCallback.onCallBack(
                getJsonNull(),
                getMessageObject(data).callbackId
            )
        }
    }


    /**
     * 关闭H5弹窗
     */
    @JavascriptInterface
    fun closeWebviewDialog(data: String?) {
        if (data.isNullOrEmpty()) {
            return
        }
        mHandler?.post {
            // Closes only a dialog that is currently showing, then clears the static reference. If
            // none is showing, the page gets no callback.
            if (FileUtils.mWebviewDialogFragment != null && FileUtils.mWebviewDialogFragment!!.dialog != null && FileUtils.mWebviewDialogFragment!!.dialog.isShowing) {
                FileUtils.mWebviewDialogFragment?.dismiss()
                FileUtils.mWebviewDialogFragment = null
                //回调
                mBeastJsCallback.onCallBack(
                    getJsonNull(),
                    getMessageObject(data).callbackId
                )
            }
        }
    }

    /**
     * 设置头部按钮样式
     */
    @JavascriptInterface
    fun setNavigation(data: String?) {
        if (data.isNullOrEmpty()) {
            return
        }
        val bean = mGson.fromJson(
            mGson.toJson(getMessageObject(data).data),
            JsNavigationColorBean::class.java
        )
        mHandler?.post {
            // Empty colors are skipped, so either the background or the shadow can be changed
            // alone. No callback is sent.
            if (!bean.bgColor.isNullOrEmpty()) {
                headerView.setHeaderViewBackGroundColor(bean.bgColor!!)
            }
            if (!bean.shadowColor.isNullOrEmpty()) {
                headerView.showShadowLine(bean.shadowColor!!)
            }
        }
    }


    /**
     * 获取定位接口
     */
    @JavascriptInterface
    fun getLocation(data: String?) {
        // Runs only once the privacy rule flag is non-empty, and otherwise gives no answer. A new
        // location manager is created on each call.
        if (PreferenceUtils.getPrivacyRuleIsShowed(context).isNotEmpty()) {
            if (!data.isNullOrEmpty()) {
                val beastLocation = BeastLocationManager(context)

                // 0.0 for both coordinates is treated as no fix and answered with a null location.
                // Example: 31.2 and 0.0 is still reported as a location. The authorized flag is
                // sent in both cases.
                if (beastLocation.getCurrentLatitude() == 0.0 && beastLocation.getCurrentLongitude() == 0.0) {
                    val jsLoctionBean = JsLocationBean()
                    jsLoctionBean.authorized = beastLocation.getIsAuthorized()
                    jsLoctionBean.location = null
                    mBeastJsCallback.onCallBack(
                        mGson.toJson(jsLoctionBean),
                        getMessageObject(data).callbackId
                    )
                } else {
                    val jsLoctionBean = JsLocationBean()
                    jsLoctionBean.authorized = beastLocation.getIsAuthorized()
                    val location = JsLocationBean.JsLocation()
                    location.latitude = beastLocation.getCurrentLatitude()
                    location.longitude = beastLocation.getCurrentLongitude()
                    jsLoctionBean.location = location
                    mBeastJsCallback.onCallBack(
                        mGson.toJson(jsLoctionBean),
                        getMessageObject(data).callbackId
                    )
                }
            }
        }
    }

    /**
     * Js控制导航栏是否显示
     */
    @JavascriptInterface
    fun showNavigationBar(data: String?) {
        if (data.isNullOrEmpty()) {
            return
        }
        val bean = mGson.fromJson(
            mGson.toJson(getMessageObject(data).data),
            JSShowNavigationBarBean::class.java
        )
        // Everything runs in the posted block, and any exception is swallowed. A failure part-way
        // therefore leaves the header half-updated and sends no callback.
        mHandler?.post {
            try {
                bean?.let {
                    if (it.bgColor != null) {
                        headerView.setHeaderViewBackGroundColor(it.bgColor)
                    }

                    if (it.shadowColor != null) {
                        headerView.showShadowLine(it.shadowColor)
                    }

                    // The alpha is a 0 to 1 fraction scaled to 0 to 255 and truncated. Example:
                    // 0.5 gives 127.
                    if (it.alpha != null) {
                        headerView.relativeLayout_header.background.alpha =
                            (it.alpha!!.toFloat() * 255).toInt()
                    }

                    // Overlay mode only applies when the WebView sits in a FrameLayout. The header
                    // is taken out of its LinearLayout parent and out of the frame, then added
                    // last so it draws on top of the WebView. Removing it first keeps a view with
                    // a parent from being added again.
                    if (it.show) {
                        if (webView.layoutParams is FrameLayout.LayoutParams) {
                            //移除LinearLayout中的HeaderView
                            if (headerView.layoutParams is LinearLayout.LayoutParams) {
                                val linearLayout = headerView.parent as LinearLayout
                                if (linearLayout.indexOfChild(headerView) != -1) {
                                    linearLayout.removeView(headerView)
                                }
                            }
                            //将NavigationBar加入FrameLayout中
                            val frameLayout = webView.parent as FrameLayout
                            if (frameLayout.indexOfChild(headerView) != -1) {
                                frameLayout.removeView(headerView)
                            }
                            headerView.visibility = View.VISIBLE
                            frameLayout.addView(headerView)

                        }
                    } else {
                        // Hiding sets GONE and removes the header from the frame. It is not put
                        // back into the LinearLayout, so a later show call is needed to restore
                        // it.
                        headerView.visibility = View.GONE
                        if (webView.layoutParams is FrameLayout.LayoutParams) {
                            //移除FrameLayout中的HeaderView
                            val frameLayout = webView.parent as FrameLayout
                            if (frameLayout.indexOfChild(headerView) != -1) {
                                frameLayout.removeView(headerView)
                            }
                        }
                    }

                    // Without immersion, the status bar gets a solid color and the content fits
                    // below it. With immersion, the bar is transparent and the header is laid out
                    // using the status bar height. In both modes LIGHT picks light status text,
                    // and any other style picks dark text.
                    if (it.immersion == null || !it.immersion!!) {

                        if (it.statusStyle != JSShowNavigationBarBean.statusTheme.LIGHT) {

                            ImmersionBar.with(context!!).fitsSystemWindows(true)
                                .statusBarColor(R.color.status_bar_bg_color)
                                .navigationBarColor(R.color.status_bar_bg_color)
                                .fullScreen(false)
                                .statusBarDarkFont(true)
                                .init()
                            headerView.setNotMaterialDesignLayout(ImmersionBar.getStatusBarHeight(context!!))

                        } else {

                            ImmersionBar.with(context!!).fitsSystemWindows(true)
                                .statusBarColor(R.color.status_bar_bg_color)
                                .navigationBarColor(R.color.status_bar_bg_color)
                                .fullScreen(false)
                                .statusBarDarkFont(false)
                                .init()
                            headerView.setNotMaterialDesignLayout(ImmersionBar.getStatusBarHeight(context!!))

                        }
                    } else {

                        if (it.statusStyle != JSShowNavigationBarBean.statusTheme.LIGHT) {

                            ImmersionBar.with(context!!).transparentStatusBar()
                                .fitsSystemWindows(false)
                                .statusBarDarkFont(true)
                                .init()
                            headerView.setMaterialDesignLayout(ImmersionBar.getStatusBarHeight(context!!))

                        } else {

                            ImmersionBar.with(context!!).transparentStatusBar()
                                .fitsSystemWindows(false)
                                .statusBarDarkFont(false)
                                .init()
                            headerView.setMaterialDesignLayout(ImmersionBar.getStatusBarHeight(context!!))

                        }
                    }

                    // Answers the page with the status bar height as reported by ImmersionBar.
                    var bean = StatusBarHeightBean()
                    bean.height =ImmersionBar.getStatusBarHeight(context!!)
                    mBeastJsCallback.onCallBack(mGson.toJson(bean), getMessageObject(data).callbackId)
                }
            } catch (e: Exception) {

            }
        }
    }


    @JavascriptInterface
    fun openWXMiniProgram(data: String?) {
        if (data.isNullOrEmpty()) {
            return
        }
        try {
            val bean = mGson.fromJson(
                mGson.toJson(getMessageObject(data).data),
                JSOpenWXMiniProgramBean::class.java
            )

            // A null mini program path does nothing and sends no callback.
            if (bean.path == null) return

            weixinApi = WXAPIFactory.createWXAPI(context, Constant.WX_APP_ID)

            val isWxInstalled =
                weixinApi != null && weixinApi!!.isWXAppInstalled
            val isPaySupportApi =
                weixinApi!!.wxAppSupportAPI >= Build.PAY_SUPPORTED_SDK_INT
            // When canJump is false, the installed packages are scanned, and finding
            // com.tencent.mm makes it true.
            var canJump = isWxInstalled && !isPaySupportApi

            if (!canJump) {
                val packageManager = context.packageManager
                val pinfo = packageManager.getInstalledPackages(0)
                for (info in pinfo) {
                    if (info.packageName == "com.tencent.mm") {
                        canJump = true
                    }
                }
            }

            if (canJump) {
                // Targets the mini program id from Constant with the page path supplied by the
                // page. No callback is sent to the page.
                val req = WXLaunchMiniProgram.Req()
                req.userName = Constant.WX_MINIPROGRAM_ID
                req.path = bean.path
                weixinApi?.sendReq(req)
            } else {
                ToastUtils.show("APP没有找到去微信小程序的路！")
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun updateMobileVersion(data: String?) {
        try {
            // The download event is recorded before the storage permission is asked for. The
            // payload is ignored.
            BeastTrackUtils.onEvent(context, UIUtils.getString(R.string.event_download))
            SoulPermission.getInstance().checkAndRequestPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, object :
                    CheckRequestPermissionListener {
                    override fun onPermissionOk(permission: Permission) {
                        UpgradeUtils.upgrade(context, Constant.UPGRADE_SAVE_PATH)
                    }

                    override fun onPermissionDenied(permission: Permission) {
                        ToastUtils.show("很抱歉，未能获取存储权限。")
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun logMessage(data: String?) {
        try {
            if (!data.isNullOrEmpty()) {
                val bean = mGson.fromJson(
                    mGson.toJson(getMessageObject(data).data),
                    LogMessageBean::class.java
                )
                val title = bean.title
                val logMsg = bean.data
                val level = bean.level
                val url = this.url
                // Only the levels debug, info, warn and error are forwarded, together with this
                // page's url. Any other level is dropped, and a missing title, level or data
                // throws inside the try, dropping the message.
                if (level == "debug" || level == "info" || level == "warn" || level == "error") {
                    NetWorkUtils.logMessage(context, title!!, level!!, logMsg!!, url)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 选择礼品卡
     */
    @JavascriptInterface
    fun selectGiftCard(data: String?) {
        try {
            if (!data.isNullOrEmpty()) {
                val intent = Intent(context, SelectGiftCardActivity::class.java)
                // Passes the whole raw payload, not only its data field, under the data extra. The
                // result answers the page under REQUESTCODE_SELECT_GIFT_CARD.
                intent.putExtra("data", data)
                webView.startActivityForResult(context, intent, BeastBridgeWebView.REQUESTCODE_SELECT_GIFT_CARD, mBeastJsCallback, getMessageObject(data).callbackId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 短信签名
     */
    @JavascriptInterface
    fun sign(data: String?) {
        try {
            if (!data.isNullOrEmpty()) {
                val bean = mGson.fromJson(
                    mGson.toJson(getMessageObject(data).data),
                    JSSmsSignBean::class.java
                )
                val payload = bean.p
                val type = bean.t
                var result: String? = ""
                // An empty type leaves the result as an empty string, which reaches the page as a
                // quoted empty JSON string. Both branches of the type check call getAbs with the
                // payload and type. A missing payload throws inside the try, and the page gets no
                // answer.
                if (!type.isNullOrEmpty()) {
                    if (type == "SMS_LOGIN" || type == "VERIFY_CODE" || type == "REGISTER" || type == "RETRIEVE_PASSWORD") {
                        result = NetWorkUtils.getAbs(payload!!, type, context)
                    } else {
                        result = NetWorkUtils.getAbs(payload!!, type, context)
                    }
                }
                // The result is serialized as a JSON string, so a null result reaches the page as
                // null.
                mBeastJsCallback.onCallBack(mGson.toJson(result), getMessageObject(data).callbackId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 自定义商品卡片
     */
    @JavascriptInterface
    fun customProductCard(data: String?) {
        try {
            if (!data.isNullOrEmpty()) {
                val bean = mGson.fromJson(
                    mGson.toJson(getMessageObject(data).data),
                    CustomCardsBean::class.java
                )

                getMessageObject(data).callbackId
                // The style lover, matched ignoring case, opens the love-card page. The three
                // listed style codes open the label page with the style under the type extra, and
                // any other style opens CustomCardActivity. A null pack or customCard throws
                // inside the try, and nothing opens.
                if (bean.pack!!.customCard!!.cardStyle.equals("lover", true)){
                    //跳转情侣卡片页
                    val intent = Intent(context, CustomLoveCardActivity::class.java)
                    intent.putExtra("message", mGson.toJson(bean))
                    webView.startActivityForResult(context, intent, BeastBridgeWebView.REQUESTCODE_CUSTOM_CARD, mBeastJsCallback, getMessageObject(data).callbackId)
                }else if (bean.pack!!.customCard!!.cardStyle.equals("C202201", true) || bean.pack!!.customCard!!.cardStyle.equals("C202202", true) || bean.pack!!.customCard!!.cardStyle.equals("C202203", true)){
                    //跳转自定义标签页
                    val intent = Intent(context, CustomLabelActivity::class.java)
                    intent.putExtra("message", mGson.toJson(bean))
                    intent.putExtra("type", bean.pack!!.customCard!!.cardStyle)
                    webView.startActivityForResult(context, intent, BeastBridgeWebView.REQUESTCODE_CUSTOM_CARD, mBeastJsCallback, getMessageObject(data).callbackId)
                }else {
                    //跳转自定义卡片页
                    val intent = Intent(context, CustomCardActivity::class.java)
                    intent.putExtra("message", mGson.toJson(bean))
                    // Every branch passes the bean serialized as message and shares
                    // REQUESTCODE_CUSTOM_CARD, so one result path answers the page whichever card
                    // screen opened.
                    webView.startActivityForResult(context, intent, BeastBridgeWebView.REQUESTCODE_CUSTOM_CARD, mBeastJsCallback, getMessageObject(data).callbackId)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
