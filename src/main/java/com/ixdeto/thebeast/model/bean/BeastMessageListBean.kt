package com.ixdeto.thebeast.model.bean

/**
 * One page of the member's messages and the total count of messages of that type.
 */
class BeastMessageListBean {
    var total: Int = 0
    var items: ArrayList<BeastMessageBean>? = ArrayList()
}
