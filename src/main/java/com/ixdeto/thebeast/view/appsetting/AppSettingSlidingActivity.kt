package com.ixdeto.thebeast.view.appsetting

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import com.airbnb.deeplinkdispatch.DeepLink
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper
import com.ixdeto.thebeast.presenter.appsetting.AppSettingPresenter
import com.ixdeto.thebeast.utils.CacheCleanManager
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_app_setting.*

@DeepLink("beastapp://settings")
class AppSettingSlidingActivity : BaseSlidingActivity(),View.OnClickListener,AppSettingPresenter.RequestDownLoadPermissionCallBack {

    private var mPresenter : AppSettingPresenter? = null
    // Tap timing state for InitViewOnClickListener; mCount starts at 1 because the first tap
    // counts as one.
    var newTimeStamp = 0L
    var oldTimeStamp = 0L
    var mCount = 1

    override fun initView() {
        mContext = this
        layout_feedback.setOnClickListener(this)
        layout_about_us.setOnClickListener(this)
        layout_clean_cache.setOnClickListener(this)
        layout_developer_mode.setOnClickListener(this)
        rly_mark.setOnClickListener(this)
        layout_privacy_policy.setOnClickListener(this)


        // The hidden entry accepts taps until the debug flag is "true", then the developer row
        // shows and tapping is turned off.
        layout_into_debug.isClickable = true
        layout_into_debug.setOnClickListener(InitViewOnClickListener())

        if (PreferenceUtils.getDebugFlag(mContext).equals("true")) {
            layout_developer_mode.visibility = View.VISIBLE
            layout_into_debug.isClickable = false
        }
    }

    override fun initHeaderView() {
        header_view.setLeftDrawable(R.mipmap.ic_back)
        header_view.img_left_image.setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        mPresenter = AppSettingPresenter(this,this)
    }

    override fun onResume() {
        super.onResume()
        try {
            // The version tap listener is set only when an update exists, so tapping the version
            // does nothing on the latest build.
            if(mPresenter!!.isLatestVersion) {
                tv_tbs_version.text = "V" + mContext.packageManager.getPackageInfo(
                        mContext.packageName, 0).versionName + " 已经是最新版本"
                img_tbs_arrow.visibility = View.GONE
            } else {
                tv_tbs_version.text = "V" + mContext.packageManager.getPackageInfo(
                        mContext.packageName, 0).versionName + " ${"更新新版本"}"
                downloadApk()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // Re-read on every resume, so the size reflects changes made while away.
        tv_cache_size.text = mPresenter!!.formatFileSize(mPresenter!!.getCacheSize())
    }

    private fun downloadApk() {
        tv_tbs_version.setOnClickListener {
            mPresenter!!.downLoadApk()
        }
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.layout_feedback -> {
                mContext.startActivity(Intent(mContext, FeedBackActivity::class.java))
            }

            R.id.rly_mark -> {
            try {
                val uri = Uri.parse("market://details?id=" + packageName)
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                // Without an app that handles market links, startActivity throws and the toast
                // below is shown.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(goToMarket)
            } catch (e: Exception) {
                ToastUtils.show("没有对应的应用市场")
                e.printStackTrace()
            }
            }

            R.id.layout_about_us -> {
                BeastDeepLinkHelper.directToActivity(mContext,"beastapp://entry?name=subbrand")
            }

            R.id.layout_clean_cache -> {
                // The size is read for the toast before cleaning, so it reports what is removed;
                // the label changes only if there was something to remove. Cleaning runs either
                // way.
                if(mPresenter!!.getCacheSize() > 0L) {
                    tv_cache_size.text = "0 MB"
                    ToastUtils.show("已清除缓存" + mPresenter!!.formatFileSize(mPresenter!!.getCacheSize()))
                }
                CacheCleanManager.cleanInternalCache(mContext)
            }

            R.id.layout_developer_mode -> {
                BeastDeepLinkHelper.directToActivity(this@AppSettingSlidingActivity, "beastapp://dev")
            }

            R.id.layout_privacy_policy -> {
                BeastDeepLinkHelper.directToActivity(this@AppSettingSlidingActivity, "beastapp://entry?name=rule")
            }
        }
    }

    // The upgrade runs only after storage permission is granted.
    override fun onGranted() {
        mPresenter!!.upGrade()
    }

    override fun onDeny() {
        ToastUtils.show("很抱歉，未能获取存储权限。")
    }

    override fun initLayout(): Int {
        return R.layout.activity_app_setting
    }

    override fun refreshCartSize() {
    }

    // Ten taps, each within 500 ms of the previous one, unlock developer mode.
    private inner class InitViewOnClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            oldTimeStamp = newTimeStamp
            newTimeStamp = System.currentTimeMillis()
            // Taps at 0, 400 and 800 ms give counts 1, 2, 3; a next tap at 1400 ms (600 ms gap)
            // resets to 1. The first tap compares against 0 and always resets.
            if ((newTimeStamp - oldTimeStamp) <= 500) {
                mCount++
            } else {
                mCount = 1
            }
            System.out.println("--------mCount=" + mCount)

            if (mCount >= 10) {
                // Reset so a later unlock needs the full run of taps again.
                mCount = 1
                runOnUiThread(object : Runnable {
                    override fun run() {
                        layout_developer_mode.visibility = View.VISIBLE
                        layout_into_debug.isClickable = false
                        // Persisting the flag lets initView show the developer row on later
                        // visits.
                        PreferenceUtils.setDebugFlag(mContext,"true")
                    }
                })
            }
        }
    }
}
