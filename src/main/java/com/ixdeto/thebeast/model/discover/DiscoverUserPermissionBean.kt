/*
 * String codes for the three discover user roles; the class holds nothing else.
 */
package com.ixdeto.thebeast.model.discover

class DiscoverUserPermissionBean {
    companion object {
        //普通用户
        const val DISCOVER_USER = "USER"
        //动态管理
        const val DISCOVER_ADMIN = "ADMIN"
        //动态作者
        const val DISCOVER_AUTHOR = "AUTHOR"
    }
}
