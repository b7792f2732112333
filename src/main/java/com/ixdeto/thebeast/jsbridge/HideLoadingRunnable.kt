/*
 * Closes both the JS loading dialog and the general progress dialog, so whichever is open goes
 * away.
 */
package com.ixdeto.thebeast.jsbridge

import com.ixdeto.thebeast.utils.JSProgressDialogUtils
import com.ixdeto.thebeast.utils.ProgressDialogUtils

/**
 * 隐藏加载框
 */
internal object HideLoadingRunnable : Runnable {

    override fun run() {
        JSProgressDialogUtils.dismiss()
        ProgressDialogUtils.dismiss()
    }
}
