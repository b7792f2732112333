/*
 * Opens the dev screen through the app's deep link when a login view is long-pressed.
 */
package com.ixdeto.thebeast.view.login

import android.view.View

import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper

class DevLongClickListener(private val activity: LoginWithRegisterActivity) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        BeastDeepLinkHelper.directToActivity(activity.mContext, "beastapp://dev")
        // Returning false marks the long press as not consumed.
        return false
    }
}
