/*
 * Describes one point change: its delta, time, reason and order, with an order-type string and a
 * list of order codes.
 */
package com.ixdeto.thebeast.model.bean

import java.util.ArrayList

class MemberPointBean {
    var delta: Double = 0.toDouble()
    var time: Long = 0
    var reason: String? = null
    var orderId: String? = null
    var thirdpartyOrderTypeEnum: String? = null
    var thirdpartyOrderCodes: ArrayList<String>? = ArrayList()

    /**
     * These const vals compile to static final strings.
     */
    companion object {
        const val TIAN_MAO = "TIAN_MAO"
        const val JING_DONG = "JING_DONG"
    }
}
