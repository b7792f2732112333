/*
 * Runs the product detail screen's server requests and hands each result back to the activity
 * through small single-method listener interfaces. The activity registers one listener per kind
 * with the setters. Every request is bound to the activity's lifecycle, and results for a kind
 * with no listener set are dropped. A built-in area selector dialog drives a chain of lookups:
 * picking a province loads cities, picking a city loads districts, and picking a district stores
 * its label and index and then asks whether the product can be shipped there. Auth failures from
 * every request go to AuthCallBack, and most server error messages go to GetFailCallBack.
 */
package com.ixdeto.thebeast.presenter.product

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.WindowManager
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.MainApplication
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BeastWebviewActivity
import com.ixdeto.thebeast.coustomview.dialog.AreaSelectorDialog
import com.ixdeto.thebeast.coustomview.dialog.CustomJSDialog
import com.ixdeto.thebeast.model.CombinationCollocationListBean
import com.ixdeto.thebeast.model.ObjectDataBean
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.FavoriteProductDetailBean
import com.ixdeto.thebeast.model.bean.PrevueRemindStatusBean
import com.ixdeto.thebeast.model.bean.ProductDetailsBean
import com.ixdeto.thebeast.model.bean.ProductVariantBean
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.Factory.StringConverterFactory
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RetrofitFactory
import com.ixdeto.thebeast.network.retrofit.RetrofitService
import com.ixdeto.thebeast.network.retrofit.RxFilterException
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.presenter.base.GetLocationPresenter
import com.ixdeto.thebeast.presenter.base.IGetLocation
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.NotificationsUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.ProgressDialogUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.ShareUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.product.ProductDetailSlidingActivity
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.ArrayList
import java.util.TreeMap
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * Takes the concrete ProductDetailSlidingActivity rather than a plain Activity because the code
 * below reads its mProductId and skuCode and calls its bindToLifecycle(). The activity and the
 * IGetLocation are also passed to GetLocationPresenter.
 */
class ProductDetailPresenter(private val mProductDetailActivity: ProductDetailSlidingActivity, iGetLocation: IGetLocation) : GetLocationPresenter(mProductDetailActivity, iGetLocation) {

    /**
     * Public flags that the activity reads and writes. No method in this class reads any of them.
     */
    var mVariant: Boolean = false
    var mGetSpvOver: Boolean = false
    var mProductCanntBuy: Boolean = false
    var mGetSpvOverOpneDialog: Boolean = false
    var mHasFlashTime: Boolean = false
    var mNeedVerifyAddress: Boolean = false
    var mScan: Boolean = false
    var flashSale: Boolean = false
    var isVariantSelected: Boolean = false

    /**
     * Holds the district label from the last setArea call. It stays empty until a district is
     * picked.
     */
    var areaDetailString = ""
    var mIsCartOrBuyOrSelect = ""
    var mIsFirstStart = true
    /**
     * Quantity kept as a string. It starts at "1" and is not read in this class.
     */
    var selectedCount = "1"
    /**
     * These two values are passed as the status argument of onDealPrevueRemindSuccess so one
     * listener can tell an open result from a close result.
     */
    val FLAG_PREVUE_REMIND_OPEN = "FLAG_PREVUE_REMIND_OPEN"
    val FLAG_PREVUE_REMIND_CLOSE = "FLAG_PREVUE_REMIND_CLOSE"

    /**
     * -1 means no district has been picked in the area selector yet. Otherwise it holds an index
     * into options3Items as it stood at selection time.
     */
    var tempAddressIndex = -1


    //通知
    var isPushSettingOpen = NotificationsUtils.isNotificationEnabled(mProductDetailActivity)

    /**
     * Each listener field starts null and holds at most one listener. Every call on it goes
     * through ?., so a missing listener silently skips that result.
     */
    private var mAuthCallBack: AuthCallBack? = null
    //加入购物车
    private var mAddToCartCallBack: AddToCartCallBack? = null
    private var mGetFailCallBack: GetFailCallBack? = null
    private var mGetCartSizeCallBack: GetCartSizeCallBack? = null
    private var mGetOrderPreviewCallBack: GetOrderPreviewCallBack? = null
    private var mProductCanSendCallBack: ProductCanSendCallBack? = null
    private var mGetProductSpvCallBack: GetProductSpvCallBack? = null
    private var mGetWeekFlowerVerifyCallBack: GetWeekFlowerVerifyCallBack? = null
    private var mGetProductHasFavoritedCallBack: GetProductHasFavoritedCallBack? = null
    private var mFavoriteProductCallBack: FavoriteProductCallBack? = null
    //预上市提示
    private var mDealProductPrevueRemindCallBack: DealProductPrevueRemindCallBack? = null
    //获取组合购买、搭配购买的列表
    private var mGetCombinationCollocationListCallBack: GetCombinationCollocationListCallBack? = null

    /**
     * The last known favorite state. getDataHasFavoriteProduct sets it, and a successful toggle
     * flips it. getDataFavoriteProduct uses it to choose between removing and adding. Because it
     * defaults to false, a toggle sent before the first query always tries to add.
     */
    private var mFavorited: Boolean = false

    /**
     * Each setter replaces any listener set before; only one listener per kind is kept.
     */
    fun setGetCartSizeCallBack(getCartSizeCallBack: GetCartSizeCallBack) {
        mGetCartSizeCallBack = getCartSizeCallBack
    }

    fun setGetOrderPreviewCallBack(getOrderPreviewCallBack: GetOrderPreviewCallBack) {
        mGetOrderPreviewCallBack = getOrderPreviewCallBack
    }

    fun setProductCanSendCallBack(productCanSendCallBack: ProductCanSendCallBack) {
        mProductCanSendCallBack = productCanSendCallBack
    }

    fun setGetProductSpvCallBack(getProductSpvCallBack: GetProductSpvCallBack) {
        mGetProductSpvCallBack = getProductSpvCallBack
    }

    fun setGetWeekFlowerVerifyCallBack(getWeekFlowerVerifyCallBack: GetWeekFlowerVerifyCallBack) {
        mGetWeekFlowerVerifyCallBack = getWeekFlowerVerifyCallBack
    }

    fun setGetProductHasFavoritedCallBack(getProductHasFavoritedCallBack: GetProductHasFavoritedCallBack) {
        mGetProductHasFavoritedCallBack = getProductHasFavoritedCallBack
    }

    fun setFavoriteProductCallBack(favoriteProductCallBack: FavoriteProductCallBack) {
        mFavoriteProductCallBack = favoriteProductCallBack
    }

    fun setAddToCartCallBack(addToCartCallBack: AddToCartCallBack) {
        mAddToCartCallBack = addToCartCallBack
    }

    fun setAuthCallBack(authCallBack: AuthCallBack) {
        mAuthCallBack = authCallBack
    }

    fun setGetFailCallBack(getFailCallBack: GetFailCallBack) {
        mGetFailCallBack = getFailCallBack
    }

    fun setDealProductPrevueRemindCallBack(dealProductPrevueRemindCallBack: DealProductPrevueRemindCallBack) {
        mDealProductPrevueRemindCallBack = dealProductPrevueRemindCallBack
    }

    fun setGetCombinationCollocationListCallBack(getCombinationCollocationListCallBack: GetCombinationCollocationListCallBack) {
        mGetCombinationCollocationListCallBack = getCombinationCollocationListCallBack
    }

    /**
     * Opens the shared login prompt, passing false as UIUtils' flag.
     */
    fun doLogin() {
        UIUtils.alertDialogLogin(mProductDetailActivity, false)
    }

    /**
     * Builds the address prompt and returns it without showing it; the caller shows it. The
     * confirm button dismisses the prompt first and then opens the area selector, so the two
     * dialogs never stack. The !! means a null from getInstance throws here.
     */
    fun getValidateDialog(): CustomJSDialog {
        val instance = CustomJSDialog.getInstance(mProductDetailActivity)
        instance!!.setTitle("请选择配送地址")
        instance.setContent("")
        instance.setPositiveButton("确认", true, object : DialogInterface.OnClickListener{
            override fun onClick(dialogInterface : DialogInterface, i : Int) {
                dialogInterface.dismiss()
                showSelectorDialog()
            }
        } )
        instance.setNegativeButton("取消", false, object : DialogInterface.OnClickListener{
            override fun onClick(dialogInterface : DialogInterface, i : Int) {
                dialogInterface.dismiss()
            }
        })
        return instance
    }

    /**
     * Does nothing if the selector is null. The window is anchored to the bottom and shown first.
     * Its current attributes are then copied and widened to full screen width with content height,
     * and written back.
     */
    private fun showSelectorDialog() {
        if (areaSelectorDialog == null) {
            return
        }
        val dialogWindow = areaSelectorDialog!!.window
        val lp = dialogWindow!!.attributes
        dialogWindow!!.setGravity(Gravity.BOTTOM)
        areaSelectorDialog!!.show()
        lp.copyFrom(dialogWindow!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialogWindow.attributes = lp
    }

    /**
     * Created when the presenter is built. Kotlin runs property initializers and init blocks in
     * the order they appear, so this declaration must stay above the init block below, or the !!
     * there would throw.
     */
    var areaSelectorDialog:AreaSelectorDialog? = AreaSelectorDialog(mProductDetailActivity)

    init {
        // Each picker level feeds the next one. The index i is a position in the list the dialog
        // is showing.
        areaSelectorDialog!!.setOnAreaItemSelectedListener(object : AreaSelectorDialog.OnAreaItemSelectedListener {
            override fun option1(i : Int) {
                // Loads the cities for the chosen province, using that province's id from
                // options1Items.
                getDataCity(options1Items[i].id.toString())
            }

            override fun option2(i : Int) {
                // Loads the districts for the chosen city, using the id from options2Items.
                getDataDistrict(options2Items[i].id.toString())
            }

            override fun option3(position : Int) {

            }

            // The district is the last step, so no request is made in option3. setArea does the
            // work instead. It stores the label and index for getDataCanSendAgain, then checks
            // deliverability. The !! on skuCode throws if the activity has not set it yet.
            override fun setArea(string : String, index : Int) {
                areaDetailString = string
                tempAddressIndex = index
                getDataCanSend(mProductDetailActivity.mProductId.toString(), options3Items[index].id.toString(), mProductDetailActivity.skuCode!!)
            }

        })
    }

    /**
     * Does nothing if there is no bean or no share data. It marks the share origin in the global
     * Constant, collects the label types (a null type becomes ""), and starts the share screen
     * with request code 101, so the outcome arrives in the activity's onActivityResult. The
     * tracking event is sent right after the launch, not after a share completes.
     */
    fun shareProductInfo(mProductBean: ProductDetailsBean?) {
        if (mProductBean?.share != null) {
            Constant.KEY_SHARE_FROM = Constant.SHARE_DIALOG_FROM.FROM_PRODUCT_DETAIL
            val activityTypeList = ArrayList<String>()
            val labelEntityList = mProductBean.labels ?: null
            if (null != labelEntityList) {
                for (labelEntity in labelEntityList) {
                    activityTypeList.add(labelEntity.type ?: "")
                }
            }
            mProductDetailActivity.startActivityForResult(ShareUtils.generateProductDetailShareIntent(
                    mProductDetailActivity, mProductBean.share!!,
                    "商品详情页 - 分享商品",
                    mProductBean.id ?: "",
                    mProductBean.name ?: "",
                    activityTypeList,
                    mProductBean.rawPrice,
                    mProductBean.price), 101)
            mProductDetailActivity.overridePendingTransition(R.anim.activity_login_entry_anim,
                    R.anim.activity_login_close_anim)
            Sensor.t("ShareClick", mapOf(
                    "share_type" to "商品详情页 - 分享商品",
                    "commodity_spu_id" to (mProductBean.id ?: ""),
                    "commodity_name" to (mProductBean.name ?: ""),
                    "activity_type" to activityTypeList,
                    "original_price" to mProductBean.rawPrice,
                    "discount_price" to mProductBean.price))
        }
    }

    fun goToConfirmOrderActivity(response: String) {
        val intent = Intent(mProductDetailActivity, BeastWebviewActivity::class.java)
        val url = PreferenceUtils.getStaticAddress(mProductDetailActivity) + PreferenceUtils.get_ENTRY_ORDER(mProductDetailActivity) + "?from=" + "product"
        intent.putExtra(Constant.WEBVIEW_URL, url)
        intent.putExtra("confirm", response)
        Log.i("ProductDetailFragment", "order preview url : $url")
        Log.i("ProductDetailFragment", "order preview : $response")
        mProductDetailActivity.startActivity(intent)
    }

    /**
     * Tells the user that notifications are off. The confirm button starts the chain of settings
     * screens below; the cancel button only dismisses.
     */
    fun getNotOpenRemindDialog() : CustomJSDialog {
        val confirmJSDialog : CustomJSDialog  = CustomJSDialog.getInstance(mProductDetailActivity)
        confirmJSDialog.setTitle("你的系统提醒未打开")
        confirmJSDialog.setContent("去系统里开启青禾集的消息通知提醒，不错过商品的开售时间。")
        confirmJSDialog.setPositiveButton("去设置", true, object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface : DialogInterface, i : Int) {
                dialogInterface.dismiss()
                gotoMiuiPermission()
            }
        })
        confirmJSDialog.setNegativeButton("取消", false, object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface : DialogInterface, i : Int) {
                dialogInterface.dismiss()
            }
        })
        return confirmJSDialog
    }

    /**
     * 跳转到miui的权限管理页面

     */
    private fun gotoMiuiPermission() {
        val i = Intent("miui.intent.action.APP_PERM_EDITOR")
        val componentName = ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity")
        i.component = componentName
        i.putExtra("extra_pkgname", mProductDetailActivity.packageName)
        try {
            mProductDetailActivity.startActivity(i)
        } catch (e: Exception) {
            e.printStackTrace()
            gotoMeizuPermission()
        }

    }

    /**
     * 跳转到魅族的权限管理系统
     */
    private fun gotoMeizuPermission() {
        // Second step of the chain. It uses an implicit action with the default category and falls
        // through to gotoHuaweiPermission if no activity handles it.
        val intent = Intent("com.meizu.safe.security.SHOW_APPSEC")
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.putExtra("packageName", "com.ixdeto.thebeast")
        try {
            mProductDetailActivity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            gotoHuaweiPermission()
        }

    }

    /**
     * 华为的权限管理页面
     */
    private fun gotoHuaweiPermission() {
        // Third step of the chain. It targets an explicit component in a new task and, on any
        // failure, opens the standard app details settings screen.
        try {
            val intent = Intent()
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val comp = ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity")
            intent.component = comp
            mProductDetailActivity.startActivity(intent)

        } catch (e: Exception) {
            e.printStackTrace()
            mProductDetailActivity.startActivity(appDetailSettingIntent)
        }

    }

    /**
     * A getter, so every access builds a new Intent. On API 9 and above it opens the system app
     * details page for this package, using a package: URI.
     */
    private val appDetailSettingIntent: Intent
        get() {
            val localIntent = Intent()
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (Build.VERSION.SDK_INT >= 9) {
                localIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                localIntent.data = Uri.fromParts("package", mProductDetailActivity.packageName, null)
            } else if (Build.VERSION.SDK_INT <= 8) {
                localIntent.action = Intent.ACTION_VIEW
                localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails")
                localIntent.putExtra("com.android.settings.ApplicationPkgName", mProductDetailActivity.packageName)
            }
            return localIntent
        }

    /**
     * 获取商品详情html地址

     */
    fun getProductDetailsUrl(id: String, scan: Boolean, isFromUnboxing: Boolean): String {
        return getProductDetailsUrl(id, "", scan, isFromUnboxing)
    }

    /**
     * 获取商品详情html地址

     */
    private fun getProductDetailsUrl(id: String, channelId: String, scan: Boolean, isFromUnboxing: Boolean): String {
        var url: String
        var source = ""
        if (scan) {
            source = if (channelId.isNullOrEmpty()) "?source=SCAN" else "&source=SCAN"
        } else if (isFromUnboxing) {
            source = if (channelId.isNullOrEmpty()) "?source=SHOW" else "&source=SHOW"
        }
        url = if (channelId.isNullOrEmpty()) {
            RetrofitFactory.BASE_URL + "app/product/" + id + source
        } else {
            RetrofitFactory.BASE_URL + "app/product/" + id + "?channelId=" + channelId + source
        }
        return url
    }

    /**
     * 获取购物车中商品数目
     */
    fun getDataCartSize() {
        // Runs with no loading UI. A null count is not forwarded, and errors are ignored, except
        // that an auth failure reaches AuthCallBack.
        val observable = NetApi.cartSize

        observable.compose(mProductDetailActivity!!.bindToLifecycle())
        .compose(RxSchedulers.composeNoLoading())
        .subscribe(object : BaseObserver<Int>(mProductDetailActivity!!) {
            override fun onHandleSuccess(responseBody: BaseEntity<Int>) {
                if (responseBody.data != null) {
                    mGetCartSizeCallBack?.onGotCartSizeSuccess(responseBody.data)
                }
            }

            override fun onHandleError(errorMsg: String) {

            }

            override fun onHandleAuthentication() {
                mAuthCallBack?.onAuthFail()
            }
        })
    }


    /**
     * Sends a JSON body of the form {"pack":{"count":amount,"spvId":spvId}}. TreeMap sorts the
     * keys, so count comes before spvId.
     */
    fun getDataOrderPreview(spvId: String, amount: String) {
        val orderParams = TreeMap<String, Any>()
        val pack = TreeMap<String, String>()
        pack["spvId"] = spvId
        pack["count"] = amount
        orderParams["pack"] = pack
        val params = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson(orderParams))
        // A separate Retrofit with a string converter returns the raw body. This lets onNext read
        // code, message and data itself instead of going through BaseObserver.
        val retrofit = Retrofit.Builder().baseUrl(RetrofitFactory.BASE_URL)
                .addConverterFactory(StringConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(RetrofitFactory.getClient())
                .build()
        val service = retrofit.create(RetrofitService::class.java)
        service.getOrderPreview(params).compose<String>(mProductDetailActivity.bindToLifecycle<String>())
                .compose<String>(RxSchedulers.composeShowLoading(mProductDetailActivity))
                .subscribe(object : Observer<String> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(response: String) {
                        // The loading dialog opened by composeShowLoading is closed here and in
                        // onError. Those are the two ways this stream ends with a result.
                        ProgressDialogUtils.dismiss()
                        try {
                            val bean = GsonUtils.mGson.fromJson(response, ObjectDataBean::class.java)
                            if (bean != null) {
                                // A code that starts with the OK prefix counts as success. The
                                // data field is turned back into a JSON string for the listener,
                                // which can hand it on to goToConfirmOrderActivity.
                                if (bean.code != null && bean.code!!.startsWith(Constant.HTTP_STATUS_CODE.STATUS_OK)) {
                                    val data = GsonUtils.mGson.toJson(bean.data)
                                    if (data != null) {
                                        mGetOrderPreviewCallBack?.onGetOrderPreviewSuccess(data)
                                    }
                                } else if (bean.code == Constant.HTTP_STATUS_CODE.UNAUTHORIZED) {
                                    mAuthCallBack?.onAuthFail()
                                    Sensor.t("RegisterButtonClick", mapOf("button_name" to "立即购买"))
                                } else {
                                    // Any other code is reported only if it has a message. A parse
                                    // exception is printed and reaches no listener.
                                    if (!bean.message.isNullOrEmpty()) {
                                        mGetFailCallBack?.onGetFailMsg(bean.message!!)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }

                    override fun onError(e: Throwable) {
                        ProgressDialogUtils.dismiss()
                        // Falls back to a fixed text when the Throwable has no message.
                        mGetFailCallBack?.onGetFailMsg(e.message ?: "服务器错误")
                    }

                    override fun onComplete() {

                    }
                })
    }

    /**
     * 获取商品可选SPV
     */
    fun getDataProductSpvs(id: String) {
        // Runs with no loading UI. A null variant is not passed on, but the complete or error hook
        // still fires afterwards.
        val observable = NetApi.getProductSpvs(id)

        observable.compose(mProductDetailActivity!!.bindToLifecycle())
        .compose(RxSchedulers.composeNoLoading())
        .subscribe(object : BaseObserver<ProductVariantBean.Variant>(mProductDetailActivity!!) {
            override fun onHandleSuccess(responseBody: BaseEntity<ProductVariantBean.Variant>) {
                if (responseBody.data != null) {
                    mGetProductSpvCallBack?.onGetSPVSuccess(responseBody.data!!)
                }
            }

            // RxJava ends a stream with either onComplete or onError, never both. So the listener
            // gets exactly one of onGetSPVComplete and onGetSPVError, after BaseObserver's own
            // handling.
            override fun onComplete() {
                super.onComplete()
                mGetProductSpvCallBack?.onGetSPVComplete()
            }

            override fun onHandleError(errorMsg: String) {

            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mGetProductSpvCallBack?.onGetSPVError()
            }

            override fun onHandleAuthentication() {
                mAuthCallBack?.onAuthFail()
            }
        })
    }

    /**
     * Repeats the delivery check for the stored district, for example after the SKU changes. It
     * does nothing while no district has been picked. The district id is read from options3Items
     * as that list stands now, and mProductId!! and skuCode!! throw if either is null.
     */
    fun getDataCanSendAgain() {
        if (tempAddressIndex != -1) {
            getDataCanSend(mProductDetailActivity.mProductId!!.toString(), options3Items[tempAddressIndex].id.toString(), mProductDetailActivity.skuCode!!)
        }
    }


    /**
     * 检查当前商品是否可配送
     */
    fun getDataCanSend(productId: String, districtId: String, skuCode: String) {
        val observable = NetApi.getCheckCanSend(productId, districtId, skuCode)
        observable.compose(mProductDetailActivity!!.bindToLifecycle())
        .compose(RxSchedulers.composeShowJSLoading(mProductDetailActivity!!))
        .subscribe(object : BaseObserver<Boolean>(mProductDetailActivity!!) {
            override fun onHandleSuccess(responseBody: BaseEntity<Boolean>) {
                if (responseBody.data != null) {
                    mProductCanSendCallBack?.onCanSendSuccess(responseBody.data!!)
                }
            }

            override fun onHandleError(errorMsg: String) {

            }

            override fun onHandleAuthentication() {
                mAuthCallBack?.onAuthFail()
            }
        })
    }

    fun getDataHasFavoriteProduct(productId: String) {
        // Asks whether the item is a favorite, with the type fixed to "PRODUCT". A missing answer
        // counts as false. mFavorited is updated before the listener runs, so the listener sees
        // the same value it is given.
        val observable = NetApi.getHasFavorite("PRODUCT", productId)

        observable.compose(mProductDetailActivity!!.bindToLifecycle())
        .compose(RxSchedulers.composeNoLoading())
        .subscribe(object : BaseObserver<Boolean>(mProductDetailActivity!!) {
            override fun onHandleSuccess(responseBody: BaseEntity<Boolean>) {
                mFavorited = responseBody?.data ?: false
                mGetProductHasFavoritedCallBack?.onGetProductHasFavoritedSuccess(mFavorited)
            }

            override fun onHandleError(errorMsg: String) {

            }

            override fun onHandleAuthentication() {
                mAuthCallBack?.onAuthFail()
            }
        })
    }

    /**
     * Toggles the favorite. The request body is {"productId":id}. The tracking map's "value" is
     * the state being requested, so "true" means an add.
     */
    fun getDataFavoriteProduct(mProductId: String) {
        val map = HashMap<String, String>()
        val favoriteParams = TreeMap<String, String>()
        favoriteParams["productId"] = mProductId
        val params = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson(favoriteParams))
        var observable: Observable<BaseEntity<FavoriteProductDetailBean>>? = null
        //收藏商品
        if (mFavorited) {
            map["value"] = "false"
            observable = NetApi.getDelFavoriteProduct(mProductId, params)!!.compose<BaseEntity<FavoriteProductDetailBean>>(mProductDetailActivity.bindToLifecycle<BaseEntity<FavoriteProductDetailBean>>())
        } else {
            map["value"] = "true"
            observable = NetApi.getFavoriteProduct(mProductId, params)!!.compose<BaseEntity<FavoriteProductDetailBean>>(mProductDetailActivity.bindToLifecycle<BaseEntity<FavoriteProductDetailBean>>())
        }
        // The event is recorded before the request runs, so it is counted even if the request then
        // fails.
        BeastTrackUtils.onEvent(mProductDetailActivity, UIUtils.getString(R.string.event_product_favorite), map)
        if (null == observable) {
            return
        }
        observable!!.compose(RxSchedulers.composeShowJSLoading(mProductDetailActivity!!))
                .subscribe(object : BaseObserver<FavoriteProductDetailBean>(mProductDetailActivity!!) {
                    override fun onHandleSuccess(responseBody: BaseEntity<FavoriteProductDetailBean>) {
                        // The state is flipped only when the server confirms. A failed call leaves
                        // mFavorited unchanged and passes the error message to GetFailCallBack.
                        mFavorited = !mFavorited
                        mFavoriteProductCallBack?.onFavoriteProductSuccess(mFavorited)
                    }

                    override fun onHandleError(errorMsg: String) {
                        mGetFailCallBack?.onGetFailMsg(errorMsg)
                    }

                    override fun onHandleAuthentication() {
                        mAuthCallBack?.onAuthFail()
                        Sensor.t("RegisterButtonClick", mapOf("button_name" to "收藏商品"))
                    }
                })
    }

    /**
     * 添加到购物车

     * @param isDetailMain 是否当前页就能出现提示dialog
     */
    fun getDataAdd2Cart(id: String, count: String, isDetailMain: Boolean, spvName: String, mProductBean: ProductDetailsBean?) {
        // The body is a JSON array holding one item, {"count":count,"source":"RAW","spvId":id},
        // with keys in TreeMap order.
        val params = TreeMap<String, String>()
        params["count"] = count
        params["spvId"] = id
        params["source"] = "RAW"
        val list = ArrayList<TreeMap<String, String>>()
        list.add(params)
        val body = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson(list))
        // The add-to-cart event is sent before the request and regardless of its outcome, and only
        // when a product bean is given. The price fields are passed as read from the bean, the
        // need-point field is always 0, and label types that are null become "".
        if (mProductBean != null) {
            val activityTypeList = ArrayList<String>()
            val labelEntityList = mProductBean.labels ?: null

            if (null != labelEntityList) {
                for (labelEntity in labelEntityList) {
                    activityTypeList.add(labelEntity.type ?: "")
                }
            }
            Sensor.t("AddToShoppingCart", mapOf(
                    "refer_page_type" to MainApplication.refer_page_type,
                    "refer_page_name" to MainApplication.refer_page_name,
                    "refer_page_id" to MainApplication.refer_page_id,
                    "commodity_spu_id" to (mProductBean.id ?: ""),
                    "commodity_spv_id" to id,
                    "commodity_name" to (mProductBean.name ?: ""),
                    "activity_type" to activityTypeList,
                    "commodity_number" to count,
                    "original_price" to mProductBean.rawPrice,
                    "discount_price" to mProductBean.price,
                    "commodity_need_point" to 0))
        }
        val observable = NetApi.getAdd2Cart(body)
        observable.compose(mProductDetailActivity!!.bindToLifecycle())
        .compose(RxSchedulers.composeShowJSLoading(mProductDetailActivity!!))
        .subscribe(object : BaseObserver<ArrayList<Long>>(mProductDetailActivity!!) {
            // The response list is not read. isDetailMain and spvName go back to the listener
            // unchanged, so it can decide where to show the prompt.
            override fun onHandleSuccess(responseBody: BaseEntity<ArrayList<Long>>) {
                mAddToCartCallBack?.onAddToCartSuccess(isDetailMain, spvName)
            }

            override fun onHandleError(errorMsg: String) {
                mGetFailCallBack?.onGetFailMsg(errorMsg)
            }

            override fun onHandleAuthentication() {
                mAuthCallBack?.onAuthFail()
            }
        })
    }

    /**
     * Posts {"id","productName"} for the product code. On success it passes the server's title and
     * message with FLAG_PREVUE_REMIND_OPEN. A null data field produces no callback.
     */
    fun openPrevueRemind(productCode: String, id: String, productName: String) {
        val params = TreeMap<String, String>()
        params["id"] = id
        params["productName"] = productName
        val body = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson(params))
        val openPrevueRemind = NetApi.openPrevueRemind(productCode, body)
        openPrevueRemind!!.compose(mProductDetailActivity!!.bindToLifecycle())
        .compose(RxSchedulers.composeShowJSLoading(mProductDetailActivity!!))
        .subscribe(object : BaseObserver<PrevueRemindStatusBean>(mProductDetailActivity!!) {
            override fun onHandleSuccess(responseBody: BaseEntity<PrevueRemindStatusBean>) {
                if (responseBody.data != null) {
                    mDealProductPrevueRemindCallBack?.onDealPrevueRemindSuccess(responseBody.data!!.title, responseBody.data!!.message, FLAG_PREVUE_REMIND_OPEN)
                }
            }

            override fun onHandleError(errorMsg: String) {
                mGetFailCallBack?.onGetFailMsg(errorMsg)
            }

            override fun onHandleAuthentication() {
                mAuthCallBack?.onAuthFail()
            }
        })
    }

    /**
     * Sends the product code and id, and reports the result the same way as openPrevueRemind but
     * with FLAG_PREVUE_REMIND_CLOSE.
     */
    fun closePrevueRemind(productCode: String, id: String, productName: String) {
        val closePrevueRemind = NetApi.closePrevueRemind(productCode, id)
        closePrevueRemind!!.compose(mProductDetailActivity!!.bindToLifecycle())
        .compose(RxSchedulers.composeShowJSLoading(mProductDetailActivity!!))
        .subscribe(object : BaseObserver<PrevueRemindStatusBean>(mProductDetailActivity!!) {
            override fun onHandleSuccess(responseBody: BaseEntity<PrevueRemindStatusBean>) {
                if (responseBody.data != null) {
                    mDealProductPrevueRemindCallBack?.onDealPrevueRemindSuccess(responseBody.data!!.title, responseBody.data!!.message, FLAG_PREVUE_REMIND_CLOSE)
                }
            }

            override fun onHandleError(errorMsg: String) {
                mGetFailCallBack?.onGetFailMsg(errorMsg)
            }

            override fun onHandleAuthentication() {
                mAuthCallBack?.onAuthFail()
            }
        })
    }

    fun getCombinationCollocationList(productCode: String) {
        val observable = NetApi.getCombinationList(productCode)
        // RxFilterException turns abnormal responses into errors, which the second Consumer passes
        // on as failures. Each response is then mapped to its data.
        observable!!.compose(mProductDetailActivity!!.bindToLifecycle()).compose(RxSchedulers.composeNoLoading()).compose(RxFilterException.filterNormalException<CombinationCollocationListBean>())
                .map( { it.data }).subscribe(Consumer { bean ->
            if (bean != null) {
                // A list with at least one product is a success. A null or empty product list is
                // reported as a failure with an empty message.
                if (bean.products != null && bean.products!!.size != 0) {
                    mGetCombinationCollocationListCallBack?.onGetCombinationCollocationListSuccess(bean)
                } else {
                    mGetCombinationCollocationListCallBack?.onGetCombinationCollocationListFailed("")
                }
            }
        }, Consumer { throwable -> mGetCombinationCollocationListCallBack?.onGetCombinationCollocationListFailed(throwable.message) })
    }

    interface AuthCallBack {
        fun onAuthFail()
    }

    interface AddToCartCallBack {
        fun onAddToCartSuccess(isDetailMain: Boolean, spvName: String)
    }

    interface GetCartSizeCallBack {
        fun onGotCartSizeSuccess(value: Int?)
    }

    interface GetOrderPreviewCallBack {
        fun onGetOrderPreviewSuccess(response: String)
    }

    interface ProductCanSendCallBack {
        fun onCanSendSuccess(canSend: Boolean)
    }

    interface GetProductSpvCallBack {
        fun onGetSPVSuccess(variantBean: ProductVariantBean.Variant)

        fun onGetSPVComplete()

        fun onGetSPVError()
    }

    interface GetWeekFlowerVerifyCallBack {
        fun onGetFlowerVerifySuccess()
    }

    interface GetProductHasFavoritedCallBack {
        fun onGetProductHasFavoritedSuccess(favorited: Boolean)
    }

    interface FavoriteProductCallBack {
        fun onFavoriteProductSuccess(favorited: Boolean)
    }

    /**
     * Receives either a server message or a Throwable's message from the requests above.
     */
    interface GetFailCallBack {
        fun onGetFailMsg(msg: String)
    }

    /**
     * status is always one of FLAG_PREVUE_REMIND_OPEN or FLAG_PREVUE_REMIND_CLOSE. title and
     * message may be null because they come straight from the server data.
     */
    interface DealProductPrevueRemindCallBack {
        fun onDealPrevueRemindSuccess(title: String?, message: String?, status: String)
    }

    interface GetCombinationCollocationListCallBack {
        fun onGetCombinationCollocationListSuccess(combinationCollocationListBean: CombinationCollocationListBean)

        /**
         * msg is "" for an empty product list, or the Throwable's message, which may be null.
         */
        fun onGetCombinationCollocationListFailed(msg: String?)
    }

    companion object {
        const val SELECTED = "SELECTED"
        const val CART = "CART"
        const val BUY = "BUY"
    }
}
