/*
 * Data holder for one message; unread starts true and createTime 0.
 */
package com.ixdeto.thebeast.model.bean

class BeastMessageBean {
    var id: String? = null
    var title: String? = null
    var content: String? = null
    var image: String? = null
    var createTime: Long = 0
    var unread = true
    var link: String? = null
}
