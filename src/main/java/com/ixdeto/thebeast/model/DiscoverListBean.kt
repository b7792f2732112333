package com.ixdeto.thebeast.model

/**
 * One page of the discover list: the items of this page and the total count of the list.
 */
class DiscoverListBean {
    var total: Int = 0
    var items: ArrayList<DiscoverBean>? = ArrayList()
}
