package com.ixdeto.thebeast.view.social

import com.ixdeto.thebeast.utils.JSProgressDialogUtils

/**
 * Run on the UI thread when the OSS upload of a post's media fails: closes the progress dialog.
 */
class OssUploadFailedRunnable : Runnable {
    override fun run() {
        JSProgressDialogUtils.dismiss()
    }
}
