/*
 * Backs the settings screen: it measures and formats the cache size, asks for storage permission
 * before a download and starts the upgrade. The activity supplies the cache directories and serves
 * as the context for tracking and upgrading. The permission result is not returned; it goes back
 * through RequestDownLoadPermissionCallBack. isLatestVersion only reads the flag kept on
 * MainApplication.
 */
package com.ixdeto.thebeast.presenter.appsetting

import android.Manifest

import com.qw.soul.permission.SoulPermission
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.MainApplication
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.utils.downloadapk.UpgradeUtils
import com.ixdeto.thebeast.view.appsetting.AppSettingSlidingActivity

class AppSettingPresenter(private val mAppSettingSlidingActivity: AppSettingSlidingActivity, private val mRequestDownLoadPermissionCallBack: RequestDownLoadPermissionCallBack) {

    /**
     * Receives the answer to downLoadApk's request: onGranted when write-storage permission is
     * held or given, onDeny when it is refused.
     */
    interface RequestDownLoadPermissionCallBack {
        fun onDeny()
        fun onGranted()
    }

    val isLatestVersion: Boolean
        get() = MainApplication.IsLatestVersion

    /**
     * Adds the internal cache size to the external one, when that exists, in bytes. On any
     * exception it logs and returns the total reached so far, so a failure on the internal
     * directory gives 0.
     */
    fun getCacheSize(): Long {
        var size : Long = 0
        try {
            size = FileUtils.getFileSizes(mAppSettingSlidingActivity.cacheDir)
            // externalCacheDir is null when external storage is unavailable, so that directory is
            // skipped and not measured.
            if (mAppSettingSlidingActivity.externalCacheDir != null) {
                size += FileUtils.getFileSizes(mAppSettingSlidingActivity.externalCacheDir)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return size
    }

    fun downLoadApk() {
        try {
            // The event is recorded before the permission check, so it counts even when permission
            // is then denied.
            BeastTrackUtils.onEvent(mAppSettingSlidingActivity, UIUtils.getString(R.string.event_download))

            SoulPermission.getInstance()
                    .checkAndRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, object : CheckRequestPermissionListener {
                        override fun onPermissionOk(permission: Permission) {
                            mRequestDownLoadPermissionCallBack.onGranted()
                        }

                        override fun onPermissionDenied(permission: Permission) {
                            mRequestDownLoadPermissionCallBack.onDeny()
                        }
                    })

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun formatFileSize(cacheSize: Long): String {
        return FileUtils.FormetFileSize(cacheSize)
    }

    fun upGrade() {
        // The download is saved under Constant.UPGRADE_SAVE_PATH.
        UpgradeUtils.upgrade(mAppSettingSlidingActivity, Constant.UPGRADE_SAVE_PATH)
    }
}
