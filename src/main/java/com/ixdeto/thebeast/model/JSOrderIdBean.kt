/*
 * Holds one nullable order id string, which stays null until it is set.
 */
package com.ixdeto.thebeast.model

/**
 * 跳转订单页
 */
class JSOrderIdBean {
    var orderId: String? = null
}
