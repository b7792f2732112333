package com.ixdeto.thebeast.model.bean

/**
 * The review state of an order's products: how many products there are to review and whether
 * the member has already commented.
 */
class OrderProductCommentBean {
    var total: Int = 0
    var hasComment: Boolean = false
}
