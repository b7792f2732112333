/*
 * Shows a dialog with a QR code built from a token that QrCodePresenter fetches, then polls that
 * token's status every three seconds. initData raises the window brightness and requests a token.
 * onGetQrcodeTokenSuccess draws the bitmap and starts the countdown timer, whose ticks ask the
 * presenter for the token's status. A CONFIRMED status dismisses the dialog. Expired or failed
 * checks stop the timer and fetch a new token. QRCodeToken and checkQrCodeStatusCountDown are
 * state shared across these callbacks, and dismiss puts back the brightness saved at start.
 */
package com.ixdeto.thebeast.view.my.qrcode

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.gyf.barlibrary.BarHide
import com.gyf.barlibrary.ImmersionBar
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.presenter.my.qrcode.QrCodePresenter
import com.ixdeto.thebeast.utils.QrCodeUtils
import com.ixdeto.thebeast.utils.UIUtils

class MyQrCodeDialogFragment : DialogFragment(), View.OnClickListener, QrCodePresenter.GetQrCodeTokenCallBack, QrCodePresenter.CheckQrCodeStatusCallBack {

    private var mView: View? = null
    private var mQrCodePresenter: QrCodePresenter? = null
    /**
     * Filled from the system brightness setting in onViewCreated and written back in dismiss; it
     * stays 0F when that setting is not found.
     */
    private var currentLightNumber: Float = 0F
    /**
     * Run by the timer's onFinish; it hides the code and requests a new token, as the retry path
     * does.
     */
    private var checkQrCodeTimeoutCallback: Runnable? = null
    private var checkQrCodeStatusCountDown: CountDownTimer? = null

    /**
     * Empty until the first token arrives; onTick skips the status check while it is empty.
     */
    private var QRCodeToken: String = ""

    lateinit var iv_close: ImageView
    lateinit var tv_again_alert: TextView
    lateinit var iv_code_img: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
        // The presenter gets this fragment as both callback interfaces, so its results come back
        // through the override methods below.
        mQrCodePresenter = QrCodePresenter(activity!!, this as QrCodePresenter.GetQrCodeTokenCallBack, this as QrCodePresenter.CheckQrCodeStatusCallBack)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.activity_my_qrcode, container, false)
        iv_close = mView?.findViewById<View>(R.id.iv_close) as ImageView
        iv_code_img = mView?.findViewById<View>(R.id.iv_code_img) as ImageView
        tv_again_alert = mView?.findViewById<View>(R.id.tv_again_alert) as TextView
        return mView
    }

    @SensorsDataInstrumented
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog!!.setCanceledOnTouchOutside(false)
        // Returning true consumes the back key; with outside touches disabled, the dialog closes
        // only through dismiss.
        dialog!!.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {           // 屏蔽返回键
                true
            } else false
        }

        iv_close.setOnClickListener(this)
        tv_again_alert.setOnClickListener(this)

        // Reads the system setting before initData changes the window brightness, so dismiss has a
        // value to restore.
        getCurrentLightNumber(activity!!)
        initData()
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    private fun initData() {
        // 255 * (1/255) gives 1.0f, the full window brightness.
        setLight(activity!!, 255)
        iv_code_img.visibility = View.INVISIBLE
        tv_again_alert.visibility = View.GONE
        mQrCodePresenter?.getQrCodeToken()
        checkQrCodeTimeoutCallback = Runnable {
            iv_code_img.visibility = View.INVISIBLE
            tv_again_alert.visibility = View.GONE
            mQrCodePresenter?.getQrCodeToken()
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        if (v?.id == R.id.iv_close) {
            dismiss()
        } else if (v?.id == R.id.tv_again_alert) {
            stopCheckCountDown()
            iv_code_img.visibility = View.INVISIBLE
            tv_again_alert.visibility = View.GONE
            mQrCodePresenter?.getQrCodeToken()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private fun startCheckCountDown() {
        // CountDownTimer calls onTick right after start and then every 3000 ms. The
        // Integer.MAX_VALUE ms span (about 24.8 days) means onFinish comes only after a very long
        // run.
        checkQrCodeStatusCountDown = object : CountDownTimer(Integer.MAX_VALUE.toLong(), (1000 * 3).toLong()) {
            override fun onTick(millisUntilFinished: Long) {
                if (QRCodeToken.isNotEmpty()) {
                    mQrCodePresenter?.checkQrCodeTokenStatus(QRCodeToken)
                }
            }

            override fun onFinish() {
                checkQrCodeTimeoutCallback?.run()
            }
        }
        checkQrCodeStatusCountDown!!.start()
    }

    /**
     * Cancelling and nulling the field makes repeated calls harmless and lets the next start
     * create a fresh timer.
     */
    private fun stopCheckCountDown() {
        if (checkQrCodeStatusCountDown != null) {
            checkQrCodeStatusCountDown!!.cancel()
            checkQrCodeStatusCountDown = null
        }
    }

    override fun dismiss() {
        stopCheckCountDown()
        // Maps the saved value back to a 0–1 float; for example, 128 gives 128/255 ≈ 0.50.
        setLight(activity!!, currentLightNumber.toInt())                            // 关闭此页面时
        ImmersionBar.with(activity).hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init()
        // Allowing state loss lets async presenter callbacks dismiss the dialog after the activity
        // has saved its state.
        super.dismissAllowingStateLoss()
    }

    /**
     * 获取当前屏幕亮度值
     */
    private fun getCurrentLightNumber(context: Activity) {
        try {
            val number = Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS)
            currentLightNumber = number.toFloat()
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
        }

    }

    /**
     * 设置屏幕亮度
     */
    private fun setLight(context: Activity, progress: Int) {
        val window = context.window
        val lp = window.attributes
        lp.screenBrightness = progress * (1.0f / 255)
        window.attributes = lp
    }

    /**
     * 获取二维码中的QrCodeToken 成功
     */
    override fun onGetQrcodeTokenSuccess(token: String) {
        // A null view means the view has been torn down, so the widgets are not touched.
        if (view == null) return
        QRCodeToken = token
        iv_code_img.visibility = View.VISIBLE
        tv_again_alert.visibility = View.GONE
        // Turns the token into a bitmap; startCheckCountDown below then begins polling this token.
        iv_code_img.setImageBitmap(QrCodeUtils.create2DCode(token))
        startCheckCountDown()
    }

    /**
     * 登录失败
     */
    override fun onAuthFailed() {
        // Closes this dialog (restoring brightness) before showing the login prompt on the host
        // activity.
        dismiss()
        UIUtils.alertDialogLogin(activity, false)
    }

    /**
     * 获取QrcodeToken 失败
     */
    override fun onGetQrcodeTokenFailed(msg: String) {
        // Only shows the retry text; no timer is running, so nothing happens until the user taps
        // it.
        tv_again_alert.visibility = View.VISIBLE
        iv_code_img.visibility = View.INVISIBLE
    }

    /**
     * 检查二维码状态 成功
     */
    override fun onQrCodeStatusSuccess(status: String) {
        // The match ignores case; any other status leaves the timer polling.
        if (status.isNotEmpty() && status.equals("CONFIRMED", true)) {
            stopCheckCountDown()
            dismiss()
        }
    }

    /**
     * 检查二维码状态 过期
     */
    override fun onQrCodeStatusExpired() {
        // A fresh token is requested; its success callback starts a new polling timer.
        stopCheckCountDown()
        iv_code_img.visibility = View.INVISIBLE
        tv_again_alert.visibility = View.GONE
        mQrCodePresenter?.getQrCodeToken()
    }

    /**
     * 检查二维码状态 失败
     */
    override fun onQrCodeStatusFailed() {
        stopCheckCountDown()
        iv_code_img.visibility = View.INVISIBLE
        tv_again_alert.visibility = View.GONE
        mQrCodePresenter?.getQrCodeToken()
    }

    override fun onDestroyView() {
        // Stops the ticks so the presenter is not called after the view is destroyed.
        stopCheckCountDown()
        super.onDestroyView()
    }

    @SensorsDataInstrumented
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    @SensorsDataInstrumented
    override fun onResume() {
        super.onResume()
        SensorsDataAutoTrackHelper.trackFragmentResume(this)
    }

    @SensorsDataInstrumented
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }

}
