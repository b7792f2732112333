package com.ixdeto.thebeast.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.jsbridge.BeastJsCallback
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.view.scan.zxing.CaptureActivity
import com.trello.rxlifecycle2.components.support.RxFragmentActivity

/**
 * 所有页面的基类.
 *
 * onCreate sets the layout that initLayout() names, then calls initView(), initHeaderView() and
 * initData() in that order. The screen listens for REFRESH_CART_SIZE (fetches the cart count and
 * calls refreshCartSize()) while it exists, and for OPENSCAN (opens the scanner) while it is in
 * front.
 */
abstract class BaseSlidingActivity : RxFragmentActivity() {

    /**
     * This screen; subclasses and the classes they hand it to use it as their context.
     */
    @JvmField
    var mContext: BaseSlidingActivity = this

    fun getMContext(): BaseSlidingActivity = mContext

    fun setMContext(context: BaseSlidingActivity) {
        mContext = context
    }

    companion object {
        /**
         * The page's handler of the header's left button (set through the JS bridge).
         */
        @JvmField
        var leftBtnFunction: BeastJsCallback? = null

        /**
         * The page's handler of the scan result (set through the JS bridge).
         */
        @JvmField
        var mScanFunction: BeastJsCallback? = null

        /**
         * The JS callback id that goes with leftBtnFunction / mScanFunction.
         */
        @JvmField
        var mCallbackId: String? = null
    }

    private val refreshCartSizeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            getDataCartSize()
        }
    }

    private val openScanReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            openScan()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        setContentView(initLayout())
        initView()
        initHeaderView()
        initData()
        registerAppReceiver(refreshCartSizeReceiver, IntentFilter(Constant.BEAST_BROADCAST.REFRESH_CART_SIZE))
    }

    override fun onResume() {
        super.onResume()
        registerAppReceiver(openScanReceiver, IntentFilter(Constant.BEAST_BROADCAST.OPENSCAN))
    }

    /**
     * Both broadcasts come from this app only; from Android 13 on the receiver says so, which
     * Android 14 requires of an app that targets it.
     */
    protected fun registerAppReceiver(receiver: BroadcastReceiver, filter: IntentFilter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(receiver, filter)
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            unregisterReceiver(openScanReceiver)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        try {
            unregisterReceiver(refreshCartSizeReceiver)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * Fetches the cart count of a logged-in member into FileUtils.mCartSize and shows it; a
     * logged-out user has an empty cart. Runs on every REFRESH_CART_SIZE broadcast; a screen
     * without a cart badge overrides it with nothing.
     */
    open fun getDataCartSize() {
        if (!PreferenceUtils.isLogined(this)) {
            FileUtils.mCartSize = 0
            refreshCartSize()
            return
        }
        NetApi.cartSize
                .compose(bindToLifecycle())
                .compose(RxSchedulers.composeNoLoading())
                .subscribe(object : BaseObserver<Int>(this@BaseSlidingActivity) {
                    override fun onHandleSuccess(value: BaseEntity<Int>) {
                        value.data?.let {
                            FileUtils.mCartSize = it
                            refreshCartSize()
                        }
                    }

                    override fun onHandleError(msg: String) {
                    }

                    override fun onHandleAuthentication() {
                    }
                })
    }

    /**
     * Opens the scanner.
     */
    open fun openScan() {
        val intent = Intent(mContext, CaptureActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        overridePendingTransition(R.anim.activity_push_right_in, R.anim.activity_push_right_out)
    }

    /**
     * The layout of this screen (an R.layout id).
     */
    abstract fun initLayout(): Int

    abstract fun initView()

    abstract fun initHeaderView()

    abstract fun initData()

    /**
     * Shows FileUtils.mCartSize in this screen's cart badge.
     */
    abstract fun refreshCartSize()
}
