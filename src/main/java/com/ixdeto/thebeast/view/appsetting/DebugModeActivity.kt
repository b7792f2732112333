package com.ixdeto.thebeast.view.appsetting

import android.Manifest
import android.annotation.TargetApi
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.airbnb.deeplinkdispatch.DeepLink
import com.qw.soul.permission.SoulPermission
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.MainApplication
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.base.BeastWebviewActivity
import com.ixdeto.thebeast.base.JSSecondActivity
import com.ixdeto.thebeast.base.TestJSActivity
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.coustomview.ZProgressHUD
import com.ixdeto.thebeast.coustomview.dialog.AreaSelectorDialog
import com.ixdeto.thebeast.coustomview.dialog.UploadingDialogActivity
import com.ixdeto.thebeast.model.JSOpenBean
import com.ixdeto.thebeast.model.JSShareBean
import com.ixdeto.thebeast.model.base.ImageData
import com.ixdeto.thebeast.network.retrofit.RetrofitFactory
import com.ixdeto.thebeast.tracker.BeastTracker
import com.ixdeto.thebeast.tracker.print.BeastTrackerPrint
import com.ixdeto.thebeast.utils.JSProgressDialogUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.ProgressDialogUtils
import com.ixdeto.thebeast.utils.ShareUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.utils.UriUtil
import com.ixdeto.thebeast.view.discover.activity.DiscoverDetailActivity
import com.ixdeto.thebeast.view.discover.activity.DiscoverDynamicsRemindActivity
import com.ixdeto.thebeast.view.discover.activity.DiscoverEditCommentActivity
import com.ixdeto.thebeast.view.discover.activity.DiscoverEditProfileActivity
import com.ixdeto.thebeast.view.discover.activity.DiscoverPersonalHomePageActivity
import com.ixdeto.thebeast.view.discover.activity.UploadDiscoverContentActivity
import com.ixdeto.thebeast.view.login.LoginWithRegisterActivity
import com.ixdeto.thebeast.view.login.social.SocialLoginActivity
import com.ixdeto.thebeast.view.main.views.OperationAdvertisementDialogFragment
import com.ixdeto.thebeast.view.order.comment.MyOrderCommentListActivity
import com.ixdeto.thebeast.view.order.comment.OrderCommentDetailActivity
import com.ixdeto.thebeast.view.order.comment.PostOrderCommentActivity
import com.ixdeto.thebeast.view.order.idcard.UploadIDCardActivity
import com.ixdeto.thebeast.view.order.orderdetail.activity.OrderDetailSlidingActivity
import com.ixdeto.thebeast.view.order.orderdetail.dialog.OrderCancelReasonDialogFragment
import com.ixdeto.thebeast.view.order.orderlist.activity.OrderListSlidingActivity
import com.ixdeto.thebeast.view.order.pay.BuySucceedSlidingActivity
import com.ixdeto.thebeast.view.order.pay.dialogfragment.ShareRedPacketDialogFragment
import com.ixdeto.thebeast.view.picture.activity.MediaListCropActivity
import com.ixdeto.thebeast.view.product.WeekFlowerChooseActivity
import com.ixdeto.thebeast.view.product.filter.FilterDetailSortableActivity
import com.ixdeto.thebeast.view.product.filter.FilterMainActivity
import com.ixdeto.thebeast.view.register.RegisterSuccessActivity
import com.ixdeto.thebeast.view.scan.zxing.CaptureActivity
import com.ixdeto.thebeast.view.voicecard.activity.VoiceCardActivity
import java.net.URI
import java.net.URISyntaxException
import java.util.Random

/**
 * 设置URL
 */
@DeepLink("beastapp://dev")
class DebugModeActivity : BaseSlidingActivity(), View.OnClickListener {
    /**
     * Selects which JSProgressDialogUtils.show overload btn_toast_loading uses, by its value
     * modulo 3. It grows by one per tap, so taps 1, 2, 3 and 4 use the variants for remainders 0,
     * 1, 2 and then 0 again; it is never reset while the activity lives.
     */
    private var progressCounter = 0
    /**
     * Last API address accepted by btn_confirm, with a scheme added by setUrlAddScheme when the
     * field had none; it becomes empty when the field was empty.
     */
    private var newIpString = ""
    /**
     * Last static address taken by btn_confirm_static_address, after setUrlAddScheme has prefixed
     * a scheme if one was missing.
     */
    private var newStaticAddressString = ""

    /**
     * Header image URLs for btn_title, which picks one index uniformly. The first two entries are
     * the same string, so that image comes up with probability 2 in 7 rather than 1 in 7.
     */
    private val imgTitles = arrayOf("http://img.store.example/apppictures/2016-10-27/b3694902be2681a3ab6083911d56571b.png", "http://img.store.example/apppictures/2016-10-27/b3694902be2681a3ab6083911d56571b.png", "http://img.store.example/apppictures/2016-11-15/492a5ef261360290bcf1cb5826d72e13.png", "http://img.store.example/apppictures/2016-12-05/fa3682b41443e74797fbfa68f0e02d5d.png", "http://img.store.example/apppictures/2016-11-21/520fd7052102aa9c827cfdb07c1e907f.png", "http://img.store.example/apppictures/2016-10-26/90d6bf56f7b722daf310f720d49abe30.png", "http://img.store.example/apppictures/2016-10-27/ca1db87bf7fc9525274e56ecab53a752.png")
    /**
     * Registers this activity as the click listener for every control on the page, so all taps go
     * through onClick and are told apart by view id. A new control needs a line here and a branch
     * in onClick; each id must exist in activity_debug_mode, since a null result from findViewById
     * would throw on the setOnClickListener call.
     */
    private fun setClickListener() {
        findViewById<Button>(R.id.btn_reset_server).setOnClickListener(this)
        findViewById<Button>(R.id.btn_reset_static).setOnClickListener(this)
        findViewById<Button>(R.id.btn_reset_ssl).setOnClickListener(this)
        findViewById<Button>(R.id.btn_online).setOnClickListener(this)
        findViewById<Button>(R.id.btn_offline).setOnClickListener(this)
        findViewById<Button>(R.id.btn_offline2).setOnClickListener(this)
        findViewById<Button>(R.id.btn_offline3).setOnClickListener(this)
        findViewById<Button>(R.id.btn_preline).setOnClickListener(this)
        findViewById<Button>(R.id.btn_go).setOnClickListener(this)
        findViewById<Button>(R.id.btn_confirm).setOnClickListener(this)
        findViewById<Button>(R.id.btn_confirm_static_address).setOnClickListener(this)
        findViewById<Button>(R.id.btn_title).setOnClickListener(this)
        findViewById<Button>(R.id.btn_product_details).setOnClickListener(this)
        findViewById<Button>(R.id.btn_goto).setOnClickListener(this)
        findViewById<Button>(R.id.btn_main).setOnClickListener(this)
        findViewById<Button>(R.id.btn_js).setOnClickListener(this)
        findViewById<Button>(R.id.btn_order_list).setOnClickListener(this)
        findViewById<Button>(R.id.btn_order_detail).setOnClickListener(this)
        findViewById<Button>(R.id.btn_filter_activity).setOnClickListener(this)
        findViewById<Button>(R.id.switch_cache).setOnClickListener(this)
        findViewById<Button>(R.id.btn_lrucache).setOnClickListener(this)
        findViewById<Button>(R.id.btn_red_package).setOnClickListener(this)
        findViewById<Button>(R.id.btn_app_setting).setOnClickListener(this)
        findViewById<Button>(R.id.btn_buy_succeed).setOnClickListener(this)
        findViewById<Button>(R.id.btn_uploading).setOnClickListener(this)
        findViewById<Button>(R.id.btn_start).setOnClickListener(this)
        findViewById<Button>(R.id.btn_stop).setOnClickListener(this)
        findViewById<Button>(R.id.btn_volley_get).setOnClickListener(this)
        findViewById<Button>(R.id.btn_volley_post).setOnClickListener(this)
        findViewById<Button>(R.id.btn_shopping_car).setOnClickListener(this)
        findViewById<Button>(R.id.btn_week_flower).setOnClickListener(this)
        findViewById<Button>(R.id.btn_video).setOnClickListener(this)
        findViewById<Button>(R.id.btn_scan).setOnClickListener(this)
        findViewById<Button>(R.id.btn_beast).setOnClickListener(this)
        findViewById<Button>(R.id.btn_testwebview).setOnClickListener(this)
        findViewById<Button>(R.id.btn_progress).setOnClickListener(this)
        findViewById<Button>(R.id.btn_home).setOnClickListener(this)
        findViewById<Button>(R.id.btn_filter_main).setOnClickListener(this)
        findViewById<Button>(R.id.btn_filter_brand).setOnClickListener(this)
        findViewById<Button>(R.id.btn_area_dialog).setOnClickListener(this)
        findViewById<Button>(R.id.btn_idcard).setOnClickListener(this)
        findViewById<Button>(R.id.btn_social_login).setOnClickListener(this)
        findViewById<Button>(R.id.btn_refresh).setOnClickListener(this)
        findViewById<Button>(R.id.videoProductTest).setOnClickListener(this)
        findViewById<Button>(R.id.btn_js_open).setOnClickListener(this)
        findViewById<Button>(R.id.btn_toast_loading).setOnClickListener(this)
        //注册成功
        findViewById<Button>(R.id.btn_register_success).setOnClickListener(this)
        findViewById<Button>(R.id.btn_https).setOnClickListener(this)
        findViewById<Button>(R.id.btn_upload_avatar).setOnClickListener(this)
        findViewById<Button>(R.id.btn_upload_content).setOnClickListener(this)
        findViewById<Button>(R.id.btn_upload_content_crop).setOnClickListener(this)

        findViewById<Button>(R.id.btn_discover_detail).setOnClickListener(this)
        findViewById<Button>(R.id.btn_discover_homepage).setOnClickListener(this)
        findViewById<Button>(R.id.btn_discover_edit_comment).setOnClickListener(this)
        findViewById<Button>(R.id.btn_discover_edit_profile).setOnClickListener(this)
        findViewById<Button>(R.id.btn_discover_dynamic).setOnClickListener(this)

        findViewById<Button>(R.id.btn_my_order_comment).setOnClickListener(this)
        findViewById<Button>(R.id.btn_post_order_comment).setOnClickListener(this)
        findViewById<Button>(R.id.btn_order_comment_detail).setOnClickListener(this)
        findViewById<Button>(R.id.btn_set_token).setOnClickListener(this)
        findViewById<Button>(R.id.btn_order_cancel_reason).setOnClickListener(this)

        findViewById<Button>(R.id.tvMyCertification).setOnClickListener(this)
        findViewById<Button>(R.id.tvChooseCertification).setOnClickListener(this)
        findViewById<Button>(R.id.tvIndicator).setOnClickListener(this)
        findViewById<Button>(R.id.tvAdvAlert).setOnClickListener(this)
        findViewById<Button>(R.id.tvShareNull).setOnClickListener(this)
        findViewById<Button>(R.id.tvShareTargetNull).setOnClickListener(this)
        findViewById<Button>(R.id.tvShare1).setOnClickListener(this)
        findViewById<Button>(R.id.tvShare2).setOnClickListener(this)
        findViewById<Button>(R.id.tvShare3).setOnClickListener(this)
        findViewById<Button>(R.id.tvShare4).setOnClickListener(this)
    }

    /**
     * Sets up the page in a fixed order: click listeners first, then each checkbox takes its state
     * from the matching global flag before its change listener is attached, so restoring the state
     * does not fire the listener and rewrite preferences or add the overlay.
     */
    override fun initView() {
        setClickListener()
        val cb = findViewById<CheckBox>(R.id.checkbox)
        cb.isChecked = MainApplication.httpSSL
        val cb2 = findViewById<CheckBox>(R.id.tracker_checkbox)
        cb2.isChecked = BeastTrackerPrint.trackDebug
        // Runs whenever the HTTPS box changes. It reads both edit fields, reduces them to domain
        // names through UriUtil.getDomainName and stores the API one as the base URL, then
        // rebuilds both addresses with the chosen scheme. Any exception in this block is printed
        // and swallowed, and the preferences written before the failing step are kept.
        findViewById<CheckBox>(R.id.checkbox).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                try {
                    val domainurl = findViewById<EditText>(R.id.edit_new_ip).text.toString().trim()
                    val staticAddress = findViewById<EditText>(R.id.edit_new_static_address).text.toString().trim()
                    val url = UriUtil.getDomainName(domainurl)
                    val staticUrl = UriUtil.getDomainName(staticAddress)
                    PreferenceUtils.setBaseUrl(mContext, url)
                    try {
                        val uri = URI.create(domainurl)
                        val port = uri.port
                        if (port != -1) {
                            PreferenceUtils.setBasePort(mContext, ":" + (port) + Constant.PORT)
                        } else {
                            PreferenceUtils.setBasePort(mContext, Constant.PORT)
                        }
                    } catch (e: Exception) {
                        PreferenceUtils.setBasePort(mContext, Constant.PORT)
                    }
                    var UrlPrefix = ""
                    var staticUrlPrefix = ""
                    // Checked: switches the global flag, the stored SSL mode, the stored base
                    // scheme and Constant.URLSCHEME to HTTPS. Constant.URLSCHEME must be assigned
                    // before BASE_URL is rebuilt, because that rebuild parses URLSCHEME plus the
                    // stored base URL to get the host.
                    if (isChecked) {
                        MainApplication.httpSSL = true
                        PreferenceUtils.setUseSSL(mContext, Constant.KeyOfShouldUseSSL.SSL_OPEN)
                        PreferenceUtils.setBaseScheme(mContext, Constant.SCHEME_HTTPS)
                        UrlPrefix = Constant.SCHEME_HTTPS + url
                        staticUrlPrefix = Constant.SCHEME_HTTPS + staticUrl
                        findViewById<EditText>(R.id.edit_new_static_address).setText("$staticUrlPrefix/")
                        Constant.URLSCHEME = Constant.SCHEME_HTTPS
                        // BASE_URL is SCHEME_HTTPS, then the host parsed back out of the stored
                        // base URL, then the stored port string, then a trailing slash. Taking
                        // only .host drops any path the user typed. The API field is then
                        // overwritten with this rebuilt value, so the field shows exactly what
                        // Retrofit will use.
                        RetrofitFactory.BASE_URL = Constant.SCHEME_HTTPS + URI.create(Constant.URLSCHEME + PreferenceUtils.getBaseUrl(mContext)).host +PreferenceUtils.getBasePort(UIUtils.getContext())+"/"
                        findViewById<EditText>(R.id.edit_new_ip).setText(RetrofitFactory.BASE_URL)
                    } else {
                        // Unchecked: the same steps as the HTTPS branch, with SCHEME_HTTP and the
                        // SSL_CLOSE mode.
                        MainApplication.httpSSL = false
                        PreferenceUtils.setUseSSL(mContext, Constant.KeyOfShouldUseSSL.SSL_CLOSE)
                        PreferenceUtils.setBaseScheme(mContext, Constant.SCHEME_HTTP)
                        UrlPrefix = Constant.SCHEME_HTTP + url
                        staticUrlPrefix = Constant.SCHEME_HTTP + staticUrl
                        findViewById<EditText>(R.id.edit_new_static_address).setText("$staticUrlPrefix/")
                        Constant.URLSCHEME = Constant.SCHEME_HTTP
                        RetrofitFactory.BASE_URL = Constant.SCHEME_HTTP + URI.create(Constant.URLSCHEME + PreferenceUtils.getBaseUrl(mContext)).host +PreferenceUtils.getBasePort(UIUtils.getContext())+"/"
                        findViewById<EditText>(R.id.edit_new_ip).setText(RetrofitFactory.BASE_URL)
                    }
                    // Stores the scheme-prefixed API domain as the domain URL, and the
                    // scheme-prefixed static domain as both the static address and the H5 domain
                    // URL. These two preferences are always kept equal in this file.
                    PreferenceUtils.setDomainUrl(mContext, UrlPrefix)
                    PreferenceUtils.setStaticAddress(mContext, staticUrlPrefix)
                    PreferenceUtils.setH5DomainUrl(mContext, staticUrlPrefix)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })
        // Turns the tracker overlay on or off. BeastTrackerPrint.trackDebug follows the box in
        // every case; the window view is added only after the overlay permission check, and
        // removed when the box is cleared.
        findViewById<CheckBox>(R.id.tracker_checkbox).setOnCheckedChangeListener { buttonView, isChecked ->
            BeastTrackerPrint.trackDebug = isChecked
            if (isChecked) {
                try {
                    // Tries to attach the overlay at once and ignores any failure, for example a
                    // missing permission or a view that is already attached. The permission
                    // branches below then retry.
                    BeastTrackerPrint.wm.addView(BeastTrackerPrint.mTrackListView, BeastTrackerPrint.wmParams)
                } catch (e: Exception) {}
                try {
                    // On API 23 and above without overlay permission, the system settings screen
                    // is opened and onActivityResult adds the view once the user returns with
                    // permission granted. With permission already present, the view is removed
                    // first so that the addView below cannot fail because the attempt above had
                    // already attached it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(this)) {
                            //若没有权限，提示获取
                            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + packageName))
                            startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE)
                        }else{
                            try {
                                BeastTrackerPrint.wm.removeViewImmediate(BeastTrackerPrint.mTrackListView)
                            } catch (e: Exception) {}
                            BeastTrackerPrint.wm.addView(BeastTrackerPrint.mTrackListView, BeastTrackerPrint.wmParams)
                        }
                    } else {
                        // Below API 23, asks for SYSTEM_ALERT_WINDOW through SoulPermission and
                        // attaches the overlay only on success. A denial leaves the box checked
                        // and trackDebug true, but shows no overlay.
                        SoulPermission.getInstance().checkAndRequestPermission(
                                Manifest.permission.SYSTEM_ALERT_WINDOW, object : CheckRequestPermissionListener {
                            override fun onPermissionOk(permission: Permission) {
                                BeastTrackerPrint.wm.addView(BeastTrackerPrint.mTrackListView, BeastTrackerPrint.wmParams)
                            }

                            override fun onPermissionDenied(permission: Permission) {
                            }
                        })
                    }
                } catch (e:Exception) {
                    // If anything in the permission path throws, the SoulPermission request is
                    // used as a fallback on every API level.
                    SoulPermission.getInstance().checkAndRequestPermission(
                            Manifest.permission.SYSTEM_ALERT_WINDOW, object : CheckRequestPermissionListener {
                        override fun onPermissionOk(permission: Permission) {
                            BeastTrackerPrint.wm.addView(BeastTrackerPrint.mTrackListView, BeastTrackerPrint.wmParams)
                        }

                        override fun onPermissionDenied(permission: Permission) {
                        }
                    })
                }
            } else {
                // Clearing the box detaches the overlay; the exception thrown when it was never
                // attached is ignored.
                try {
                    BeastTrackerPrint.wm.removeViewImmediate(BeastTrackerPrint.mTrackListView)
                } catch (e: Exception) {}
            }
        }

        // Mirrors MainApplication.trackSend in both directions: the box is loaded from the flag,
        // and every change writes the flag back.
        val track_send_cb = findViewById<CheckBox>(R.id.tracker_send_checkbox)
        track_send_cb.isChecked = MainApplication.trackSend
        findViewById<CheckBox>(R.id.tracker_send_checkbox).setOnCheckedChangeListener { _, isChecked ->
            MainApplication.trackSend = isChecked
        }
        //监听快速发送
        if (BeastTracker.mCount == 1) {
            findViewById<CheckBox>(R.id.quickly_send_checkbox).isChecked = true
        }
        findViewById<CheckBox>(R.id.quickly_send_checkbox).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                BeastTracker.mCount = 1
            }
        }
        //设置url显示
        val urlstrings = RetrofitFactory.BASE_URL
        findViewById<EditText>(R.id.edit_new_ip).setText(urlstrings)
        findViewById<EditText>(R.id.edit_new_static_address).setText(PreferenceUtils.getStaticAddress(UIUtils.getContext()) + "/")
        //判断是线上版本还是测试版本
        if (urlstrings.contains("api.")) {
            setOnlineTextColor(1)
        } else if (urlstrings.contains("pre.")) {
            setOnlineTextColor(5)
        } else if (urlstrings.contains(offlineAPi)) {
            setOnlineTextColor(2)
        } else if (urlstrings.contains(offlineAPi2)) {
            setOnlineTextColor(3)
        } else if (urlstrings.contains(offlineAPi3)) {
            setOnlineTextColor(4)
        }
    }

    /**
     * The header's left view closes the page; nothing is saved on exit, because every change is
     * stored as it is made.
     */
    override fun initHeaderView() {
        val headerView = findViewById<BeastHeaderView>(R.id.header_view)
        headerView.leftView.setOnClickListener {
            finish()
        }
    }

    /**
     * Fills the result label with a fixed text, which a QR scan result later replaces. It also
     * loads the stored member id and token, so btn_set_token can save an edited token.
     */
    override fun initData() {
        findViewById<TextView>(R.id.tv_result).text = "_Official"
        findViewById<EditText>(R.id.edt_memberid).setText(PreferenceUtils.getMemberId(mContext))
        findViewById<EditText>(R.id.edt_token).setText(PreferenceUtils.getTokenId(mContext))
    }


    /**
     * Dispatches every click by view id. httpprefix is worked out once from
     * MainApplication.httpSSL when the click starts, so a branch that changes httpSSL during the
     * click, such as btn_reset_ssl, does not use it. Nested callOnClick calls enter this method
     * again and work out their own prefix.
     */
    override fun onClick(v: View?) {
        val httpprefix = if (MainApplication.httpSSL) Constant.SCHEME_HTTPS else Constant.SCHEME_HTTP
        val domainurl: String
        val staticAddress: String
        when (v?.id) {
            // Applies the typed API address. An empty field only shows a toast, and BASE_URL is
            // still rebuilt below from the base URL that was already stored. A value that
            // URI.create rejects shows a format-error toast and returns before any preference or
            // BASE_URL changes.
            R.id.btn_confirm -> {//确认设置新地址
                domainurl = findViewById<EditText>(R.id.edit_new_ip).text.toString().trim()
                newIpString = if (domainurl.isEmpty()) "" else setUrlAddScheme(domainurl, findViewById(R.id.edit_new_ip))
                if (newIpString.isNotEmpty()) {
                    val eachUrl = try {
                        URI.create(newIpString)
                    } catch (e: IllegalArgumentException) {
                        ToastUtils.show("地址格式错误")
                        return
                    }
                    PreferenceUtils.setBaseUrl(mContext, eachUrl.host)
                    val port = eachUrl.port
                    if (port != -1) {
                        PreferenceUtils.setBasePort(mContext, ":" + (port) + Constant.PORT)
                    } else {
                        PreferenceUtils.setBasePort(mContext, Constant.PORT)
                    }
                    // The domain URL keeps the full text as entered, including any path or
                    // trailing slash, unlike the base URL, which keeps only the host.
                    PreferenceUtils.setDomainUrl(mContext, newIpString)
                    ToastUtils.show("成功设置新域名,域名为:$newIpString")
                } else {
                    ToastUtils.show("不能为空")
                }
                // Runs on both the empty and the non-empty path. The scheme comes from httpSSL,
                // while the host is parsed from Constant.URLSCHEME plus the stored base URL.
                RetrofitFactory.BASE_URL = httpprefix + URI.create(Constant.URLSCHEME + PreferenceUtils.getBaseUrl(mContext)).host +PreferenceUtils.getBasePort(UIUtils.getContext())+"/"
            }
            // Applies the typed static address without parsing it. A missing scheme is added
            // through setUrlAddScheme, which also writes the prefixed value back into the field;
            // the result goes to both the static address and the H5 domain preferences.
            R.id.btn_confirm_static_address -> {
                staticAddress = findViewById<EditText>(R.id.edit_new_static_address).text.toString().trim()
                newStaticAddressString = setUrlAddScheme(staticAddress, findViewById(R.id.edit_new_static_address))
                if (newStaticAddressString.isNotEmpty()) {
                    PreferenceUtils.setStaticAddress(mContext, newStaticAddressString)
                    PreferenceUtils.setH5DomainUrl(mContext, newStaticAddressString)
                    ToastUtils.show("成功设置static_address为:" + newStaticAddressString)
                } else {
                    ToastUtils.show("不能为空")
                }
            }
            // Restores the default static domain. The field uses Constant.URLSCHEME, while the two
            // stored values take their scheme from MainApplication.httpSSL; the two agree only
            // while those settings match. The API address, token and login state are left alone.
            R.id.btn_reset_static -> {
                findViewById<EditText>(R.id.edit_new_static_address).setText(Constant.URLSCHEME + Constant.STATIC_DOMAIN + "/")
                PreferenceUtils.setStaticAddress(mContext, (if (MainApplication.httpSSL) Constant.SCHEME_HTTPS else Constant.SCHEME_HTTP) + Constant.STATIC_DOMAIN)
                PreferenceUtils.setH5DomainUrl(mContext, (if (MainApplication.httpSSL) Constant.SCHEME_HTTPS else Constant.SCHEME_HTTP) + Constant.STATIC_DOMAIN)
            }
            // Restores the default API domain, with the default port string, in the field, the
            // stored base URL and the stored domain URL, and rebuilds BASE_URL from them. The
            // domain URL is stored here as the bare domain, with no scheme.
            R.id.btn_reset_server -> {
                findViewById<EditText>(R.id.edit_new_ip).setText(Constant.URLSCHEME + Constant.API_DOMAIN + "/")
                PreferenceUtils.setBaseUrl(mContext, Constant.API_DOMAIN)
                PreferenceUtils.setBasePort(mContext, Constant.PORT)
                PreferenceUtils.setDomainUrl(mContext, Constant.API_DOMAIN)
                RetrofitFactory.BASE_URL = httpprefix + URI.create(Constant.URLSCHEME + PreferenceUtils.getBaseUrl(mContext)).host +PreferenceUtils.getBasePort(UIUtils.getContext())+"/"
            }
            // Forces HTTPS on. Both fields are first reduced to domain names, and a
            // URISyntaxException from either one shows a toast and returns before any state
            // changes. The API domain is checked first, so when both fields are malformed only one
            // toast appears.
            R.id.btn_reset_ssl -> {
                domainurl = findViewById<EditText>(R.id.edit_new_ip).text
                        .toString().trim()
                staticAddress = findViewById<EditText>(R.id.edit_new_static_address).text
                        .toString().trim()
                var url = ""
                var staticUrl = ""
                try {
                    url = UriUtil.getDomainName(domainurl)
                    try {
                        staticUrl = UriUtil.getDomainName(staticAddress)
                    } catch (e: URISyntaxException) {
                        e.printStackTrace()
                        ToastUtils.show("地址格式错误")
                        return
                    }

                } catch (e: URISyntaxException) {
                    e.printStackTrace()
                    ToastUtils.show("地址格式错误")
                    return
                }

                // Unlike the checkbox listener, this stores the SSL_DEFAULT mode and takes the
                // stored scheme from Constant.URLSCHEME, which is not changed here. The HTTPS
                // checkbox itself is not updated, so its state can differ from httpSSL afterwards.
                MainApplication.httpSSL = true
                PreferenceUtils.setUseSSL(mContext, Constant.KeyOfShouldUseSSL.SSL_DEFAULT)
                PreferenceUtils.setBaseScheme(mContext, Constant.URLSCHEME)
                val UrlPrefix = Constant.SCHEME_HTTPS + url
                val staticUrlPrefix = Constant.SCHEME_HTTPS + staticUrl
                findViewById<EditText>(R.id.edit_new_ip).setText("$UrlPrefix/")
                findViewById<EditText>(R.id.edit_new_static_address).setText("$staticUrlPrefix/")
                // BASE_URL is rebuilt from the stored base URL, not from the field, so only the
                // scheme changes. The domain, static and H5 preferences are not rewritten by this
                // button.
                RetrofitFactory.BASE_URL = Constant.SCHEME_HTTPS + URI.create(Constant.URLSCHEME + PreferenceUtils.getBaseUrl(mContext)).host +PreferenceUtils.getBasePort(UIUtils.getContext())+"/"
            }

            // Sets the header's middle image to a random entry of imgTitles.
            R.id.btn_title -> {
                //标题
                val index = Random().nextInt(imgTitles.size)
                val url = imgTitles[index]
                findViewById<BeastHeaderView>(R.id.header_view).setMiddleImage(url, false)
            }
            // Switches to the production environment. It highlights its button, fills both fields
            // with the scheme, the host and a slash, stores the hosts, clears the token and login
            // flag, and rebuilds BASE_URL. The two callOnClick calls then run the confirm branches
            // on those fields, so the domain URL stored at the end is the field value with its
            // trailing slash, which replaces the value written a few lines above.
            R.id.btn_online -> {
                setOnlineTextColor(1)
                domainurl = httpprefix + onlineApi
                staticAddress = httpprefix + onlineStatic
                findViewById<EditText>(R.id.edit_new_ip).setText("$domainurl/")
                findViewById<EditText>(R.id.edit_new_static_address).setText("$staticAddress/")
                PreferenceUtils.setBaseUrl(mContext, onlineApi)
                PreferenceUtils.setBasePort(mContext, Constant.PORT)
                PreferenceUtils.setDomainUrl(mContext, domainurl)
                PreferenceUtils.setStaticAddress(mContext, staticAddress)
                PreferenceUtils.setH5DomainUrl(mContext, staticAddress)
                PreferenceUtils.setTokenId(mContext, "")
                PreferenceUtils.setLogin(mContext, false)
                RetrofitFactory.BASE_URL = httpprefix + URI.create(Constant.URLSCHEME + PreferenceUtils.getBaseUrl(mContext)).host +PreferenceUtils.getBasePort(UIUtils.getContext())+"/"
                findViewById<Button>(R.id.btn_confirm).callOnClick()
                findViewById<Button>(R.id.btn_confirm_static_address).callOnClick()

            }
            // Same sequence as btn_online, for the pre-release hosts, and it selects button 5.
            R.id.btn_preline -> {
                setOnlineTextColor(5)
                domainurl = httpprefix + prelineApi
                staticAddress = httpprefix + prelineStatic
                findViewById<EditText>(R.id.edit_new_ip).setText("$domainurl/")
                findViewById<EditText>(R.id.edit_new_static_address).setText("$staticAddress/")
                PreferenceUtils.setBaseUrl(mContext, prelineApi)
                PreferenceUtils.setBasePort(mContext, Constant.PORT)
                PreferenceUtils.setDomainUrl(mContext, domainurl)
                PreferenceUtils.setStaticAddress(mContext, staticAddress)
                PreferenceUtils.setH5DomainUrl(mContext, staticAddress)
                PreferenceUtils.setTokenId(mContext, "")
                PreferenceUtils.setLogin(mContext, false)
                RetrofitFactory.BASE_URL = httpprefix + URI.create(Constant.URLSCHEME + PreferenceUtils.getBaseUrl(mContext)).host +PreferenceUtils.getBasePort(UIUtils.getContext())+"/"
                findViewById<Button>(R.id.btn_confirm).callOnClick()
                findViewById<Button>(R.id.btn_confirm_static_address).callOnClick()
            }
            // Same sequence as btn_online, for the first test hosts, and it selects button 2.
            R.id.btn_offline -> {
                setOnlineTextColor(2)
                domainurl = httpprefix + offlineAPi
                staticAddress = httpprefix + offlineStatic
                findViewById<EditText>(R.id.edit_new_ip).setText("$domainurl/")
                findViewById<EditText>(R.id.edit_new_static_address).setText("$staticAddress/")
                PreferenceUtils.setBaseUrl(mContext, offlineAPi)
                PreferenceUtils.setBasePort(mContext, Constant.PORT)
                PreferenceUtils.setDomainUrl(mContext, domainurl)
                PreferenceUtils.setStaticAddress(mContext, staticAddress)
                PreferenceUtils.setH5DomainUrl(mContext, staticAddress)
                PreferenceUtils.setTokenId(mContext, "")
                PreferenceUtils.setLogin(mContext, false)
                RetrofitFactory.BASE_URL = httpprefix + URI.create(Constant.URLSCHEME + PreferenceUtils.getBaseUrl(mContext)).host +PreferenceUtils.getBasePort(UIUtils.getContext())+"/"
                findViewById<Button>(R.id.btn_confirm).callOnClick()
                findViewById<Button>(R.id.btn_confirm_static_address).callOnClick()
            }
            // Same sequence as btn_online, for the second test hosts, and it selects button 3.
            R.id.btn_offline2 -> {
                setOnlineTextColor(3)
                domainurl = httpprefix + offlineAPi2
                staticAddress = httpprefix + offlineStatic2
                findViewById<EditText>(R.id.edit_new_ip).setText("$domainurl/")
                findViewById<EditText>(R.id.edit_new_static_address).setText("$staticAddress/")
                PreferenceUtils.setBaseUrl(mContext, offlineAPi2)
                PreferenceUtils.setBasePort(mContext, Constant.PORT)
                PreferenceUtils.setDomainUrl(mContext, domainurl)
                PreferenceUtils.setStaticAddress(mContext, staticAddress)
                PreferenceUtils.setH5DomainUrl(mContext, staticAddress)
                PreferenceUtils.setTokenId(mContext, "")
                PreferenceUtils.setLogin(mContext, false)
                RetrofitFactory.BASE_URL = httpprefix + URI.create(Constant.URLSCHEME + PreferenceUtils.getBaseUrl(mContext)).host +PreferenceUtils.getBasePort(UIUtils.getContext())+"/"
                findViewById<Button>(R.id.btn_confirm).callOnClick()
                findViewById<Button>(R.id.btn_confirm_static_address).callOnClick()

            }
            // Same sequence as btn_online, for the third test hosts, and it selects button 4.
            R.id.btn_offline3 -> {
                setOnlineTextColor(4)
                domainurl = httpprefix + offlineAPi3
                staticAddress = httpprefix + offlineStatic3
                findViewById<EditText>(R.id.edit_new_ip).setText("$domainurl/")
                findViewById<EditText>(R.id.edit_new_static_address).setText("$staticAddress/")
                PreferenceUtils.setBaseUrl(mContext, offlineAPi3)
                PreferenceUtils.setBasePort(mContext, Constant.PORT)
                PreferenceUtils.setDomainUrl(mContext, domainurl)
                PreferenceUtils.setStaticAddress(mContext, staticAddress)
                PreferenceUtils.setH5DomainUrl(mContext, staticAddress)
                PreferenceUtils.setTokenId(mContext, "")
                PreferenceUtils.setLogin(mContext, false)
                RetrofitFactory.BASE_URL = httpprefix + URI.create(Constant.URLSCHEME + PreferenceUtils.getBaseUrl(mContext)).host +PreferenceUtils.getBasePort(UIUtils.getContext())+"/"
                findViewById<Button>(R.id.btn_confirm).callOnClick()
                findViewById<Button>(R.id.btn_confirm_static_address).callOnClick()
            }

            R.id.btn_beast -> {
            }
            // Shows the share-red-packet dialog with a fixed image passed under the
            // STRING_IMAGE_URL argument key. The cancel listener dismisses the dialog; the confirm
            // listener does nothing.
            R.id.btn_red_package -> {
                //抽奖红包提醒框
                val fragment: ShareRedPacketDialogFragment = ShareRedPacketDialogFragment()
                val bundle = Bundle()
                bundle.putString("STRING_IMAGE_URL", "https://img.store.example/app/index-pop.png")
                fragment.arguments = bundle
                fragment.setCancelShareListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        fragment.dismiss()
                    }
                })
                fragment.setConfirmShareListener(object: View.OnClickListener {
                    override fun onClick(v: View?) {
                    }
                })
                fragment.show(fragmentManager, "TAG_SHARE_RED_PACKET")
            }
            R.id.btn_product_details -> {
            }
            // Opens the login and register screen, with the same entry and exit animations the
            // share panels use.
            R.id.btn_goto -> {
                startActivity(Intent(this, LoginWithRegisterActivity::class.java))
                overridePendingTransition(R.anim.activity_login_entry_anim, R.anim.activity_login_close_anim)
            }
            R.id.btn_main -> {
            }
            R.id.btn_js -> {
                startActivity(Intent(this, TestJSActivity::class.java))
            }
            R.id.btn_order_list -> {
                startActivity(Intent(this, OrderListSlidingActivity::class.java))
            }
            R.id.btn_order_detail -> {
                startActivity(Intent(this, OrderDetailSlidingActivity::class.java))
            }
            R.id.btn_lrucache -> {
            }
            // Flips the global cache flag and shows its new value as "true" or "false".
            R.id.switch_cache -> {
                MainApplication.cacheable = !MainApplication.cacheable
                ToastUtils.show(MainApplication.cacheable.toString())
            }
            R.id.btn_app_setting -> {//通用设置页
                startActivity(Intent(this, AppSettingSlidingActivity::class.java))
            }
            // Opens the purchase-success screen with the trimmed order code from the field under
            // Constant.ORDER_CODE, then finishes this page, so Back does not return to it.
            R.id.btn_buy_succeed -> {
                val succeed = Intent(mContext, BuySucceedSlidingActivity::class.java)
                val order = Bundle()
                order.putString(Constant.ORDER_CODE, findViewById<EditText>(R.id.edt_order_code_to_buysucceed).text.toString().trim())
                succeed.putExtras(order)
                startActivity(succeed)
                finish()
            }
            R.id.btn_uploading -> {
                startActivity(Intent(mContext, UploadingDialogActivity::class.java))
            }
            // btn_start shows the shared progress dialog and btn_stop dismisses it; nothing here
            // dismisses it on its own.
            R.id.btn_start -> ProgressDialogUtils.show(mContext)
            R.id.btn_stop -> ProgressDialogUtils.dismiss()
            R.id.btn_week_flower -> startActivity(Intent(mContext, WeekFlowerChooseActivity::class.java))

            R.id.btn_filter_main -> startActivity(Intent(mContext, FilterMainActivity::class.java))
            R.id.btn_filter_brand -> startActivity(Intent(mContext, FilterDetailSortableActivity::class.java))
            R.id.btn_filter_activity -> {
            }

            // Shows the area picker pinned to the bottom. Gravity is set before show(); the
            // full-width, wrap-content size is copied into the window attributes and applied after
            // show(). window!! throws if the dialog has no window.
            R.id.btn_area_dialog -> {
                val areaSelectorDialog = AreaSelectorDialog(mContext)
                val window = areaSelectorDialog.window!!
                val lp = window.attributes
                window.setGravity(Gravity.BOTTOM)
                areaSelectorDialog.show()
                lp.copyFrom(window.attributes)
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                window.attributes = lp
            }

            R.id.btn_idcard -> {//身份证认证
                val idCard = Intent(mContext, UploadIDCardActivity::class.java)
                startActivity(idCard)
            }
            R.id.btn_social_login -> startActivity(Intent(mContext, SocialLoginActivity::class.java))
            R.id.btn_register_success -> startActivity(Intent(mContext, RegisterSuccessActivity::class.java))
            R.id.btn_discover_detail -> startActivity(Intent(mContext, DiscoverDetailActivity::class.java))
            R.id.btn_discover_homepage -> startActivity(Intent(mContext, DiscoverPersonalHomePageActivity::class.java))
            R.id.btn_discover_edit_comment -> startActivity(Intent(mContext, DiscoverEditCommentActivity::class.java))
            R.id.btn_discover_edit_profile -> startActivity(Intent(mContext, DiscoverEditProfileActivity::class.java))
            // Opens the dynamics reminder list with the remind type extra set to REMIND_TYPE_NEW.
            R.id.btn_discover_dynamic -> {
                val dynamic = Intent(mContext, DiscoverDynamicsRemindActivity::class.java)
                dynamic.putExtra("KEY_EXTRA_REMIND_TYPE", "REMIND_TYPE_NEW")
                startActivity(dynamic)
            }
            R.id.btn_upload_avatar -> {
            }
            R.id.btn_upload_content -> startActivity(Intent(this, UploadDiscoverContentActivity::class.java))
            R.id.btn_upload_content_crop -> {
                startActivity(Intent(this, MediaListCropActivity::class.java))
            }
            // Cycles through the three JSProgressDialogUtils.show overloads on successive taps, as
            // described at progressCounter. None of them is dismissed from this page.
            R.id.btn_toast_loading -> {
                if (progressCounter % 3 == 0) {
                    JSProgressDialogUtils.show(mContext, 0)
                } else if (progressCounter % 3 == 1) {
                    JSProgressDialogUtils.show(mContext, UIUtils.getString(R.string.loading), 0)
                } else {
                    JSProgressDialogUtils.show(mContext, UIUtils.getString(R.string.loading))
                }
                progressCounter++
            }
            R.id.btn_my_order_comment -> startActivity(Intent(mContext, MyOrderCommentListActivity::class.java))
            R.id.btn_post_order_comment -> startActivity(Intent(mContext, PostOrderCommentActivity::class.java))
            R.id.btn_order_comment_detail -> startActivity(Intent(mContext, OrderCommentDetailActivity::class.java))
            // Saves the token field only when it is not empty. In that case it also marks the user
            // as logged in; the text is stored untrimmed, so spaces stay in the token.
            R.id.btn_set_token -> {
                if (!findViewById<EditText>(R.id.edt_token).text.isNullOrEmpty()) {
                    PreferenceUtils.setLogin(mContext, true)
                    PreferenceUtils.setTokenId(mContext, findViewById<EditText>(R.id.edt_token).text.toString())
                }
            }
            // Shows the cancel-reason dialog and echoes the chosen reason in a toast; a null
            // reason shows up as "null" in the text.
            R.id.btn_order_cancel_reason -> {
                val dialog = OrderCancelReasonDialogFragment()
                dialog.clickCancelOrderCallBack = object : OrderCancelReasonDialogFragment.ClickCancelOrderCallBack {
                    override fun onClickCancelOrder(cancel_reason: String?) {
                        ToastUtils.show("取消原因为:$cancel_reason")
                    }
                }
                dialog.show(fragmentManager, "TAG_ORDER_CANCEL_REASON")
            }
            // Opens a fixed product deep link. A URL starting with Constant.BEAST_APP is sent as
            // an ACTION_VIEW intent, so the app's deep-link routing handles it. Any other URL
            // opens in BeastWebviewActivity, with the navigation bar shown.
            R.id.videoProductTest -> {
                val deepLink = "beastapp://product/PROD001015408".trim()
                if (!TextUtils.isEmpty(deepLink)) {
                    val openBean = JSOpenBean()
                    openBean.url = deepLink
                    openBean.hideNavigationBar = false
                    val urlIntent: Intent
                    if (openBean.url?.startsWith(Constant.BEAST_APP) == true) {
                        urlIntent = Intent(Intent.ACTION_VIEW, Uri.parse(openBean.url))
                    } else {
                        urlIntent = Intent(this, BeastWebviewActivity::class.java)
                        urlIntent.putExtra(Constant.WEBVIEW_URL, openBean.url)
                        urlIntent.putExtra("hide", openBean.hideNavigationBar)
                    }
                    startActivity(urlIntent)
                } else {
                    ToastUtils.show("请填入url!")
                }
            }
            R.id.btn_video -> {
            }
            // Starts the QR scanner with request code OVERLAY_PERMISSION_REQ_CODE + 1.
            // onActivityResult matches no request code for it; it handles the scan through the
            // generic RESULT_OK branch, which reads the qrscan_result extra.
            R.id.btn_scan -> {
                val intent = Intent(this, CaptureActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                this.startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE + 1)
            }
            R.id.btn_testwebview -> {
            }
            // Shows the shared ZProgressHUD with a loading message; this page never dismisses it.
            R.id.btn_progress -> {
                val zProgressHUD = ZProgressHUD.getInstance(this)
                zProgressHUD.setMessage("Loading...")
                zProgressHUD.show()
            }
            R.id.btn_home -> {
            }
            R.id.btn_refresh -> {
            }
            R.id.btn_https -> {
            }
            // Opens whatever link is typed in the deep-link field, routed as for videoProductTest.
            // An empty or blank field only shows a toast.
            R.id.btn_go -> {
                val deepLink = findViewById<EditText>(R.id.edt_deeplink).text.toString().trim()
                if (!TextUtils.isEmpty(deepLink)) {
                    val openBean = JSOpenBean()
                    openBean.url = deepLink
                    openBean.hideNavigationBar = false
                    val urlIntent: Intent
                    if (openBean.url?.startsWith(Constant.BEAST_APP) == true) {
                        urlIntent = Intent(Intent.ACTION_VIEW, Uri.parse(openBean.url))
                    } else {
                        urlIntent = Intent(this, BeastWebviewActivity::class.java)
                        urlIntent.putExtra(Constant.WEBVIEW_URL, openBean.url)
                        urlIntent.putExtra("hide", openBean.hideNavigationBar)
                    }
                    startActivity(urlIntent)
                } else {
                    ToastUtils.show("请填入url!")
                }
            }
            R.id.btn_shopping_car -> {
            }
            R.id.btn_volley_get -> {
            }
            R.id.btn_volley_post -> {
            }
            // Opens a fixed web URL in JSSecondActivity instead of BeastWebviewActivity. The
            // ACTION_VIEW route is taken only when the URL starts with Constant.BEAST_APP and
            // mContext is not null.
            R.id.btn_js_open -> {
                val openBean = JSOpenBean()
                openBean.url = "https://demo.example/"
                openBean.hideNavigationBar = false
                val urlIntent: Intent
                if (openBean.url!!.startsWith(Constant.BEAST_APP) && mContext != null) {
                    urlIntent = Intent(Intent.ACTION_VIEW, Uri.parse(openBean.url))
                } else {
                    urlIntent = Intent(this, JSSecondActivity::class.java)
                    urlIntent.putExtra(Constant.WEBVIEW_URL, openBean.url)
                    urlIntent.putExtra("hide", openBean.hideNavigationBar)
                }
                startActivity(urlIntent)
            }
            R.id.tvMyCertification -> {//我的资格证书
            }
            R.id.tvChooseCertification -> {//选择场次
            }
            // Opens the indicator test page.
            R.id.tvIndicator -> {//指示器
                startActivity(Intent(mContext, MainPageTestActivity::class.java))
            }
            // Shows the operation advertisement dialog with a 300 by 400 image passed as a
            // Parcelable under KEY_EXTRA_IMAGE_DATA. Both the close and the click callbacks just
            // dismiss the dialog.
            R.id.tvAdvAlert -> {//运营广告弹框
                val operationDialogFragment = OperationAdvertisementDialogFragment()
                val bundle1 = Bundle()
                val imageData = ImageData()
                imageData.src = "https://img.store.example/app/index-pop-v4.png"
                imageData.height = 400
                imageData.width = 300
                bundle1.putParcelable("KEY_EXTRA_IMAGE_DATA", imageData)
                operationDialogFragment.arguments = bundle1
                operationDialogFragment.operationAdvertisementClickListener = object : OperationAdvertisementDialogFragment.OperationAdvertisementClickListener {
                    override fun onCloseOperationAdvertisement() {
                        operationDialogFragment.dismiss()
                    }

                    override fun onClickOperationAdvertisement() {
                        operationDialogFragment.dismiss()
                    }
                }
                operationDialogFragment.show(fragmentManager, "TAG_OPERATION_ADV")
            }
            // Opens the share panel with a null platform list, to see how ShareUtils handles no
            // platforms.
            R.id.tvShareNull -> {//分享面板 分享到 null
                val gp = JSShareBean()
                gp.platforms = null
                startActivity(ShareUtils.generateShareIntentWithPlatform(mContext,gp))
                overridePendingTransition(R.anim.activity_login_entry_anim, R.anim.activity_login_close_anim)

            }
            // Opens the share panel with four platforms: the WECHAT target twice, plus one null
            // and one empty target. It shows how duplicates and missing targets come out in the
            // panel.
            R.id.tvShareTargetNull -> {//分享面板 分享到 target 为空
                val gp = JSShareBean()
                val list = ArrayList<JSShareBean.JSSharePlatformBean>()
                val web1 = JSShareBean.JSSharePlatformBean()
                web1.target = "WECHAT"
                list.add(web1)
                val web2 = JSShareBean.JSSharePlatformBean()
                web2.target = null
                list.add(web2)
                val web3 = JSShareBean.JSSharePlatformBean()
                web3.target = "WECHAT"
                list.add(web3)
                val web4 = JSShareBean.JSSharePlatformBean()
                web4.target = ""
                list.add(web4)
                gp.platforms = list
                startActivity(ShareUtils.generateShareIntentWithPlatform(mContext,gp))
                overridePendingTransition(R.anim.activity_login_entry_anim, R.anim.activity_login_close_anim)

            }
            // Opens the share panel with a single WECHAT platform and no content fields set.
            R.id.tvShare1 -> {//分享面板 1 个微信
                val gp = JSShareBean()
                val list = ArrayList<JSShareBean.JSSharePlatformBean>()
                val web1 = JSShareBean.JSSharePlatformBean()
                web1.target = "WECHAT"
                list.add(web1)
                gp.platforms = list
                startActivity(ShareUtils.generateShareIntentWithPlatform(mContext,gp))
                overridePendingTransition(R.anim.activity_login_entry_anim, R.anim.activity_login_close_anim)

            }
            // Opens the share panel with WECHAT and MOMENT targets and no content fields set.
            R.id.tvShare2 -> {//分享面板 微信 + 朋友圈
                val gp = JSShareBean()
                val list = ArrayList<JSShareBean.JSSharePlatformBean>()
                val web1 = JSShareBean.JSSharePlatformBean()
                web1.target = "WECHAT"
                list.add(web1)
                val web2 = JSShareBean.JSSharePlatformBean()
                web2.target = "MOMENT"
                list.add(web2)
                gp.platforms = list
                startActivity(ShareUtils.generateShareIntentWithPlatform(mContext,gp))
                overridePendingTransition(R.anim.activity_login_entry_anim, R.anim.activity_login_close_anim)

            }
            // Opens the share panel with image shares for WECHAT and MOMENT, each with an image,
            // title, text and link, plus a QQ entry with only its target set.
            R.id.tvShare3 -> {//分享面板 微信 + 朋友圈 图片 + qq
                val gp = JSShareBean()
                val list = ArrayList<JSShareBean.JSSharePlatformBean>()
                val web1 = JSShareBean.JSSharePlatformBean()
                web1.target = "WECHAT"
                web1.image = "https://img.store.example/image/20190709122847207898.jpg"
                web1.title = "示例商店"
                web1.content = "微信 图片"
                web1.type = Constant.TYPE_OF_SHARE.TYPE_SHARE_IMAGE
                web1.link = "https://www.store.example"
                list.add(web1)
                val web2 = JSShareBean.JSSharePlatformBean()
                web2.target = "MOMENT"
                web2.image = "https://img.store.example/image/20190709122847207898.jpg"
                web2.title = "示例商店"
                web2.content = "微信 图片"
                web2.type = Constant.TYPE_OF_SHARE.TYPE_SHARE_IMAGE
                web2.link = "https://www.store.example"
                list.add(web2)
                val web3 = JSShareBean.JSSharePlatformBean()
                web3.target = "QQ"
                list.add(web3)
                gp.platforms = list
                startActivity(ShareUtils.generateShareIntentWithPlatform(mContext,gp))
                overridePendingTransition(R.anim.activity_login_entry_anim, R.anim.activity_login_close_anim)

            }
            // Opens the share panel with four fully filled targets: a mini-program share for
            // WECHAT, using a page path, a link share for MOMENT, using imageLink instead of
            // image, and image shares for QQ and WEIBO.
            R.id.tvShare4 -> {//分享面板 微信 + 朋友圈 + qq + 微博  小程序
                val gp = JSShareBean()
                val list = ArrayList<JSShareBean.JSSharePlatformBean>()
                val web1 = JSShareBean.JSSharePlatformBean()
                web1.target = "WECHAT"
                web1.title = "示例商店"
                web1.content = "微信"
                web1.type = Constant.TYPE_OF_SHARE.TYPE_SHARE_MINIPROGRAM
                web1.link = "https://www.store.example"
                web1.path = "pages/group-purchase/index?productId=PROD000012884"
                list.add(web1)
                val web2 = JSShareBean.JSSharePlatformBean()
                web2.target = "MOMENT"
                web2.imageLink = "https://img.store.example/image/20190709122847207898.jpg"
                web2.title = "示例商店"
                web2.content = "朋友圈"
                web2.type = Constant.TYPE_OF_SHARE.TYPE_SHARE_LINK
                web2.link = "https://www.store.example"
                list.add(web2)
                val web3 = JSShareBean.JSSharePlatformBean()
                web3.target = "QQ"
                web3.image = "https://img.store.example/image/20190709122847207898.jpg"
                web3.title = "示例商店"
                web3.content = "QQ"
                web3.type = Constant.TYPE_OF_SHARE.TYPE_SHARE_IMAGE
                web3.link = "https://www.store.example"
                list.add(web3)
                val web4 = JSShareBean.JSSharePlatformBean()
                web4.target = "WEIBO"
                web4.image = "https://img.store.example/image/20190709122847207898.jpg"
                web4.title = "示例商店"
                web4.content = "微博"
                web4.type = Constant.TYPE_OF_SHARE.TYPE_SHARE_IMAGE
                web4.link = "https://www.store.example"
                list.add(web4)
                gp.platforms = list
                startActivity(ShareUtils.generateShareIntentWithPlatform(mContext,gp))
                overridePendingTransition(R.anim.activity_login_entry_anim, R.anim.activity_login_close_anim)

            }
        }
    }

    /**
     * Required by the base activity; this page has no cart count to refresh.
     */
    override fun refreshCartSize() {

    }

    /**
     * Handles the returns from the overlay settings screen and the scanner. The check for overlay
     * permission calls Settings.canDrawOverlays, which needs API 23; only the API 23 and above
     * path of the tracker checkbox starts that request. The branches run in order: the overlay
     * code first, then a record result with RESULT_OK, then any other RESULT_OK, which writes
     * qrscan_result into tv_result, possibly as null. Every remaining result, such as a cancelled
     * scan, shows the scan-failed toast.
     */
    @TargetApi(Build.VERSION_CODES.M)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this,
                        "权限授予失败，无法开启悬浮窗", Toast.LENGTH_SHORT).show()
            } else {
                BeastTrackerPrint.wm.addView(BeastTrackerPrint.mTrackListView, BeastTrackerPrint.wmParams)
            }
        } else if (requestCode == Constant.BEAST_REQUEST_CODE.ORDER_PREVIEW_TO_RECOED && resultCode == RESULT_OK) {
            ToastUtils.show("record ok")
        } else if (resultCode == RESULT_OK) {
            val result = data?.getStringExtra("qrscan_result")
            findViewById<TextView>(R.id.tv_result).text = result
        } else {
            ToastUtils.show("扫码失败")
        }
    }

    //根据选择的不同状态，改变对应的按钮颜色
    private fun setOnlineTextColor(i: Int) {
        // Marks exactly one of the five environment buttons as selected: 1 is production, 2 to 4
        // are the first to third test hosts, and 5 is pre-release. Any other value leaves all five
        // as they were.
        when (i) {
            1 -> {
                //线上
                findViewById<Button>(R.id.btn_online).isSelected = true
                findViewById<Button>(R.id.btn_offline).isSelected = false
                findViewById<Button>(R.id.btn_offline2).isSelected = false
                findViewById<Button>(R.id.btn_offline3).isSelected = false
                findViewById<Button>(R.id.btn_preline).isSelected = false
            }
            2 -> {
                findViewById<Button>(R.id.btn_online).isSelected = false
                findViewById<Button>(R.id.btn_offline).isSelected = true
                findViewById<Button>(R.id.btn_offline2).isSelected = false
                findViewById<Button>(R.id.btn_offline3).isSelected = false
                findViewById<Button>(R.id.btn_preline).isSelected = false
            }
            3 -> {
                findViewById<Button>(R.id.btn_online).isSelected = false
                findViewById<Button>(R.id.btn_offline).isSelected = false
                findViewById<Button>(R.id.btn_offline2).isSelected = true
                findViewById<Button>(R.id.btn_offline3).isSelected = false
                findViewById<Button>(R.id.btn_preline).isSelected = false
            }
            4 -> {
                findViewById<Button>(R.id.btn_online).isSelected = false
                findViewById<Button>(R.id.btn_offline).isSelected = false
                findViewById<Button>(R.id.btn_offline2).isSelected = false
                findViewById<Button>(R.id.btn_offline3).isSelected = true
                findViewById<Button>(R.id.btn_preline).isSelected = false
            }
            5-> {
                findViewById<Button>(R.id.btn_online).isSelected = false
                findViewById<Button>(R.id.btn_offline).isSelected = false
                findViewById<Button>(R.id.btn_offline2).isSelected = false
                findViewById<Button>(R.id.btn_offline3).isSelected = false
                findViewById<Button>(R.id.btn_preline).isSelected = true
            }
            else -> {
            }
        }
    }


    /**
     * 对所填地址进行处理 添加Scheme
     *
     * @param url
     * @param view
     * @return
     */
    private fun setUrlAddScheme(url: String, view: TextView): String {
        // Returns the address unchanged when it already starts with SCHEME_HTTP or SCHEME_HTTPS.
        // Otherwise it prefixes the scheme that matches the HTTPS checkbox and writes the result
        // back into the given field. For example, h:8080 with the box checked becomes SCHEME_HTTPS
        // followed by h:8080, and both the field and the return value show that.
        var url = url
        if (!url.startsWith(Constant.SCHEME_HTTP) && !url.startsWith(Constant.SCHEME_HTTPS)) {
            val cb = findViewById<CheckBox>(R.id.checkbox)
            url = if (cb.isChecked) Constant.SCHEME_HTTPS + url else Constant.SCHEME_HTTP + url
            view.text = url
        }
        return url
    }


    /**
     * Opens the voice card screen. Its public single-View signature fits a layout android:onClick
     * attribute, and nothing in this class calls it.
     */
    fun gotoVoiceCardActivity(button: View) {
        startActivity(Intent(baseContext, VoiceCardActivity::class.java))
    }

    /**
     * Supplies the layout that the base activity inflates before the init callbacks look up views
     * in it.
     */
    override fun initLayout(): Int {
        return R.layout.activity_debug_mode
    }

    /**
     * Environment hosts, kept without scheme or port; the click handlers add the scheme from
     * httpSSL and take the port from Constant.PORT. initView picks the highlighted button by
     * substring matches against these values, so renaming a host can change which button it
     * selects.
     */
    companion object {

        //线上域名
        const val onlineApi = "api.store.example"
        //线上static
        const val onlineStatic = "static.store.example"

        //线下域名
        const val offlineAPi = "api-test1.store.example"
        const val offlineAPi2 = "api-test2.store.example"
        const val offlineAPi3 = "api-test3.store.example"
        //线下static
        const val offlineStatic = "static-test1.store.example"
        const val offlineStatic2 = "static-test2.store.example"
        const val offlineStatic3 = "static-test3.store.example"
        //预发布
        const val prelineApi = "api-pre.store.example"
        const val prelineStatic = "static-pre.store.example"

        /**
         * Request code for the overlay permission screen; btn_scan uses this value plus one, so
         * the scan result never enters the overlay branch of onActivityResult.
         */
        const val OVERLAY_PERMISSION_REQ_CODE = 1 //用于开启悬浮窗
    }
}
