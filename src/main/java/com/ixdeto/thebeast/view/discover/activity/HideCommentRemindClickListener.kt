/*
 * Dismisses its dialog whatever button was pressed; a null dialog is ignored.
 */
package com.ixdeto.thebeast.view.discover.activity

import android.content.DialogInterface

object HideCommentRemindClickListener : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface?, i: Int) {
        di?.dismiss()
    }
}
