package com.ixdeto.thebeast.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ixdeto.thebeast.MainApplication
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.view.login.LoginWithRegisterActivity
import java.security.MessageDigest
import java.util.regex.Pattern

/**
 * UI 相关的工具类: 应用 Context, 资源, 尺寸换算, 屏幕尺寸, 主线程 Handler, 登录失效弹窗.
 * Java callers use the statics (UIUtils.getContext()); Kotlin callers may also read UIUtils.context.
 */
object UIUtils {

    private const val TAG = "UIUtils"

    /**
     * The application context that MainApplication stores in onCreate.
     */
    @JvmStatic
    fun getContext(): Context = MainApplication.context!!

    /**
     * Property form of getContext() for Kotlin callers.
     */
    @get:JvmName("context")
    val context: Context
        get() = getContext()

    @JvmStatic
    fun getResources(): Resources = getContext().resources

    @JvmStatic
    fun getString(id: Int): String = getResources().getString(id)

    @JvmStatic
    fun getColor(id: Int): Int = ContextCompat.getColor(getContext(), id)

    @JvmStatic
    fun getDrawable(id: Int): Drawable = ContextCompat.getDrawable(getContext(), id)!!

    /**
     * Reads a color selector (the selector_color_* drawables are color state lists).
     */
    @JvmStatic
    fun getColorStateList(id: Int): ColorStateList = ContextCompat.getColorStateList(getContext(), id)!!

    /**
     * The handler of the main thread that MainApplication created; a new one on the main looper
     * when the application has not made one.
     */
    @JvmStatic
    fun getMainHandler(): Handler = MainApplication.mainHandler ?: Handler(Looper.getMainLooper())

    private fun density(): Float = getResources().displayMetrics.density

    @JvmStatic
    fun dp2px(dp: Number): Int = (dp.toFloat() * density() + 0.5f).toInt()

    @JvmStatic
    fun dip2px(dip: Number): Int = dp2px(dip)

    @JvmStatic
    fun px2dip(px: Int): Int = (px / density() + 0.5f).toInt()

    @JvmStatic
    fun sp2px(sp: Float): Int =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().displayMetrics).toInt()

    private fun displayMetrics(context: Context?): DisplayMetrics {
        val ctx = context ?: getContext()
        val metrics = DisplayMetrics()
        val wm = ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        if (wm != null) {
            wm.defaultDisplay.getMetrics(metrics)
        } else {
            metrics.setTo(ctx.resources.displayMetrics)
        }
        return metrics
    }

    @JvmStatic
    fun getScreenWidth(context: Context?): Int = displayMetrics(context).widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context?): Int = displayMetrics(context).heightPixels

    @JvmStatic
    fun printLog(msg: String?) {
        Log.d(TAG, msg ?: "null")
    }

    /**
     * MD5 of the string as 32 lower-case hex digits.
     */
    @JvmStatic
    fun getMD5(content: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(content.toByteArray(Charsets.UTF_8))
        val sb = StringBuilder()
        for (b in digest) {
            sb.append(String.format("%02x", b.toInt() and 0xff))
        }
        return sb.toString()
    }

    /**
     * 中国大陆手机号: 11 digits starting with 1 and a second digit 3-9.
     */
    @JvmStatic
    fun verifyContinentalTel(tel: String?): Boolean {
        if (tel == null) return false
        return Pattern.matches("^1[3-9]\\d{9}$", tel)
    }

    @JvmStatic
    fun checkEmailFormat(email: String?): Boolean {
        if (email == null) return false
        return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email)
    }

    /**
     * Shrinks the text size from the current size by 1sp steps until the text fits into
     * maxWidthDp, but not below minSize (sp).
     */
    @JvmStatic
    fun setMinTextSize(textView: TextView, minSize: Float, maxWidthDp: Int) {
        val maxWidth = dp2px(maxWidthDp)
        var sizeSp = textView.textSize / getResources().displayMetrics.scaledDensity
        val text = textView.text.toString()
        while (sizeSp > minSize) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
            if (textView.paint.measureText(text) <= maxWidth) {
                return
            }
            sizeSp -= 1f
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, minSize)
    }

    /**
     * Brand titles can be long: a title over 10 characters is shown at a smaller size.
     */
    @JvmStatic
    fun setBrandTitleSize(textView: TextView) {
        val length = textView.text?.length ?: 0
        if (length > 10) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        }
    }

    /**
     * Greys out an invalid label: icon and text drawn half transparent.
     */
    @JvmStatic
    fun VaildAlphaText(icon: TextView, text: TextView) {
        icon.alpha = 0.5f
        text.alpha = 0.5f
    }

    /**
     * The add-to-cart animation: the product image shrinks and fades while it flies to the top
     * right corner (where the cart is), then it is hidden.
     */
    @JvmStatic
    fun add2Cart(imageView: ImageView) {
        val animation = AnimationSet(true)
        animation.addAnimation(ScaleAnimation(1f, 0.1f, 1f, 0.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f))
        animation.addAnimation(TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_PARENT, 0.45f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_PARENT, -0.45f))
        animation.addAnimation(AlphaAnimation(1f, 0.3f))
        animation.duration = 600
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                imageView.visibility = View.INVISIBLE
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        imageView.startAnimation(animation)
    }

    @JvmStatic
    fun alertDialogLogin(activity: Activity?) {
        alertDialogLogin(activity, true)
    }

    /**
     * The server answered that the login is no longer valid: the local login is cleared and a
     * dialog offers to log in again. With finishOnCancel, cancelling also closes the screen that
     * needed the login.
     */
    @JvmStatic
    fun alertDialogLogin(activity: Activity?, finishOnCancel: Boolean) {
        PreferenceUtils.setLogin(getContext(), false)
        PreferenceUtils.setTokenId(getContext(), "")
        FileUtils.mCartSize = 0
        if (activity == null) {
            return
        }
        // A screen that closed itself for want of a login (a link opened logged out) goes straight to the login screen
        if (activity.isFinishing) {
            activity.startActivity(Intent(activity, LoginWithRegisterActivity::class.java))
            return
        }
        AlertDialog.Builder(activity)
                .setMessage("登录已失效，请重新登录")
                .setCancelable(false)
                .setPositiveButton("登录") { dialog, _ ->
                    dialog.dismiss()
                    activity.startActivity(Intent(activity, LoginWithRegisterActivity::class.java))
                    activity.overridePendingTransition(R.anim.activity_login_entry_anim, R.anim.activity_login_close_anim)
                }
                .setNegativeButton("取消") { dialog, _ ->
                    dialog.dismiss()
                    if (finishOnCancel) {
                        activity.finish()
                    }
                }
                .show()
    }
}
