package com.ixdeto.thebeast.view.order.comment

import com.ixdeto.thebeast.jsbridge.BeastJsCallback

/**
 * Called once the "评价成功" toast is done: leaves the screen, whose RESULT_OK is already set.
 */
class PostCommentSuccessCallback(private val activity: PostOrderCommentActivity) : BeastJsCallback {
    override fun onCallBack(json: String?, callbackId: String?) {
        activity.finish()
    }
}
