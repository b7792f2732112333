/*
 * Holds back the post-login broadcasts and the closing of the login activity until a view leaves
 * its window, instead of doing them straight away.
 */
package com.ixdeto.thebeast.view.login

import android.content.Intent
import android.view.View

import com.ixdeto.thebeast.Constant

class AttachStateListener(val callback: PostLoginCallback) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View?) {
    }

    /**
     * Same order as the no-toast path in PostLoginCallback: the login broadcast goes first, then
     * the cart-size refresh, and finish comes last.
     */
    override fun onViewDetachedFromWindow(v: View?) {
        callback.activity.mContext.sendBroadcast(Intent(Constant.BEAST_BROADCAST.BROADCAST_LOGIN))
        callback.activity.mContext.sendBroadcast(Intent(Constant.BEAST_BROADCAST.REFRESH_CART_SIZE))
        callback.activity.finish()
    }

}
