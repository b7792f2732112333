/*
 * Runnable singleton that, when run, only dismisses the shared progress dialog through
 * ProgressDialogUtils.
 */
package com.ixdeto.thebeast.view.order.orderdetail.activity

import com.ixdeto.thebeast.utils.ProgressDialogUtils

internal object DismissProgressRunnable : Runnable {
    override fun run() {
        ProgressDialogUtils.dismiss()
    }
}
