/*
 * Click listener that dismisses the share red-packet dialog fragment given at construction,
 * whatever view was clicked.
 */
package com.ixdeto.thebeast.view.appsetting

import android.view.View
import com.ixdeto.thebeast.view.order.pay.dialogfragment.ShareRedPacketDialogFragment

class ShareRedPacketDismissListener(private val shareRedPacketDialogFragment: ShareRedPacketDialogFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        shareRedPacketDialogFragment.dismiss()
    }
}
