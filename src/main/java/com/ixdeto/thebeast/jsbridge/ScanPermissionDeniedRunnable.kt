/*
 * Shows a toast telling the user that camera access was refused.
 */
package com.ixdeto.thebeast.jsbridge

import com.ixdeto.thebeast.utils.ToastUtils

/**
 * 相机权限被拒绝时的提示
 */
internal object ScanPermissionDeniedRunnable : Runnable {
    override fun run() {
        ToastUtils.show("很抱歉，未能获取相机权限。")
    }

}
