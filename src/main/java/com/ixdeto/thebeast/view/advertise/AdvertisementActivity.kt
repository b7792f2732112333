/*
 * Shows a full-screen advertisement image for a fixed countdown and then finishes with RESULT_OK.
 * initData reads the image URL and an optional link from the launching Intent and marks the ad as
 * shown. It then builds an AdvertisementPresenter with two callbacks: the check callback loads the
 * local image file and starts the countdown, and the timer callback updates the countdown text on
 * each tick and finishes when the countdown ends. Tapping the countdown also finishes early, a
 * deep-link target makes the image clickable, and back presses are ignored.
 */
package com.ixdeto.thebeast.view.advertise

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.WindowManager
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.gyf.barlibrary.ImmersionBar
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper
import com.ixdeto.thebeast.presenter.advertise.AdvertisementPresenter
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.LoadBitmapUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.UIUtils
import kotlinx.android.synthetic.main.layout_advertisement.*

class AdvertisementActivity : BaseSlidingActivity() {
    companion object {
        /**
         * Countdown length passed to the presenter through setRecLen before the ad check starts.
         */
        const val ADVERTISE_COUNT_DOWN_SECONDS = 3
    }

    // Set only in initData once an image URL is present, so it stays null when the activity
    // finishes early, and onDestroy relies on a safe call for that case.
    var mPresenter: AdvertisementPresenter? = null


    private fun initWindowFlags() {
        val decorView = this.window.decorView
        val window = this.window
        val option = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
        decorView.systemUiVisibility = option
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)

    }

    override fun initHeaderView() {

    }

    override fun initView() {
        // Tapping the countdown skips the rest of the ad and returns the same RESULT_OK as a
        // completed countdown, so the caller cannot tell the two apart.
        layout_ad_countdown.setOnClickListener {
            var intent = Intent()
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }


    override fun onResume() {
        super.onResume()
        // Applied again on every resume so the status bar stays transparent and the content is
        // drawn behind it.
        ImmersionBar.with(this).transparentStatusBar().fitsSystemWindows(false).init();
    }

    override fun initData() {
        // These flags are cleared before the URL check, so even an Intent without an image counts
        // as the ad having been shown.
        PreferenceUtils.set_should_show_ad(mContext, false)
        FileUtils.isAdvertiseShowed = true
        val hierarchy = GenericDraweeHierarchyBuilder(UIUtils.getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .build()
        img_advertise.hierarchy = hierarchy
        val advertisementImgUrl = intent.getStringExtra(Constant.ADVERTISE_IMAGE_KEY.ADVERTISE_IMAGE_KEY_IMAGE)
        val advertisementImageLink = intent.getStringExtra(Constant.ADVERTISE_IMAGE_KEY.ADVERTISE_IMAGE_KEY_LINK)
        // A null or empty URL ends the activity without setting a result and without creating the
        // presenter.
        if (advertisementImgUrl == null || advertisementImgUrl.isEmpty()) {
            //no ad image to show
            finish()
            return
        }
        mPresenter = AdvertisementPresenter(object :
                AdvertisementPresenter.TimeCountCallBack {
            override fun onShow(remainTime: Int) {
                // The text update is posted to the UI thread because the presenter may invoke this
                // callback from another thread.
                runOnUiThread {
                    tv_ad_countdown.text = remainTime.toString()
                }
            }

            override fun onShowFinish() {
                var intent = Intent()
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }, object : AdvertisementPresenter.CheckAndShowCallBack {
            override fun onSuccess(url: String) {
                runOnUiThread {
                    // The image is read from the local file that getFileName derives from the URL,
                    // not downloaded from the URL here.
                    LoadBitmapUtils.loadSDCardBitmap(img_advertise, mPresenter!!.getFileName(url))
                }
                // The countdown starts right after the image load is posted, so the three seconds
                // are counted from a successful check.
                mPresenter!!.startTimeCount()
            }

            override fun onFail() {
                finish()
            }

        })
        if (advertisementImageLink != null) {
            // The image becomes clickable only when the link passes checkIsDeepLink, and any other
            // link leaves it without a listener.
            if (mPresenter!!.checkIsDeepLink(advertisementImageLink)) {
                img_advertise.setOnClickListener {
                    BeastDeepLinkHelper.directToActivity(this, advertisementImageLink)
                    finish()
                }
            }
        }
        // This must run before checkAndShowAd, because that call's success callback starts the
        // countdown.
        mPresenter!!.setRecLen(ADVERTISE_COUNT_DOWN_SECONDS)
        mPresenter!!.checkAndShowAd(advertisementImgUrl)
    }

    // The empty override swallows the back key, so the user can leave the ad only by tapping the
    // countdown or the image, or by waiting it out.
    override fun onBackPressed() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the presenter's countdown together with the activity, so onShowFinish is not left
        // pending after destruction.
        mPresenter?.cancelTimeCount()
    }

    override fun finish() {
        super.finish()
        // Every exit path calls finish, so each one gets the same fade transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun refreshCartSize() {

    }

    override fun initLayout(): Int {
        return R.layout.layout_advertisement
    }


}
