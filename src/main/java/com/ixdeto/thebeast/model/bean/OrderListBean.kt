package com.ixdeto.thebeast.model.bean

/**
 * One page of the member's orders and the total count of orders in that state.
 */
class OrderListBean {
    var total: Int = 0
    var items: ArrayList<OrderSimpleBean>? = ArrayList()
}
