/*
 * String codes for the comment actions that a comment's actionList may offer; the class holds
 * nothing else.
 */
package com.ixdeto.thebeast.model.discover

class DiscoverActionBean {
    companion object {
        //精选
        const val ACTION_SELECTED = "SELECTED"
        //隐藏
        const val ACTION_HIDDEN = "HIDDEN"
        //删除
        const val ACTION_DELETE = "DELETE"
        //回复
        const val ACTION_REPLY = "REPLY"
    }
}
