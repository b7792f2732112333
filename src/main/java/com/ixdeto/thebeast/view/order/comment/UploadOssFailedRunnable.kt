package com.ixdeto.thebeast.view.order.comment

import com.ixdeto.thebeast.utils.JSProgressDialogUtils

/**
 * Run on the UI thread when the OSS upload fails: closes the upload progress dialog.
 */
class UploadOssFailedRunnable : Runnable {
    override fun run() {
        JSProgressDialogUtils.dismiss()
    }
}
