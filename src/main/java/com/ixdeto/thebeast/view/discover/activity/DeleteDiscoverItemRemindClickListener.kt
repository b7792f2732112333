/*
 * Dialog button handler that dismisses its dialog for any button; a null dialog is ignored.
 */
package com.ixdeto.thebeast.view.discover.activity

import android.content.DialogInterface

object DeleteDiscoverItemRemindClickListener : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface?, i: Int) {
        di?.dismiss()
    }
}
