/*
 * Plain holder for a flag that something is still unevaluated and the tip text shown with it.
 */
package com.ixdeto.thebeast.model.orderComment

/**
 * @description 好评应援
 */
class CommentRemindBean {
    var hasNotEvaluate: Boolean = false
    var tip: String? = null
}
