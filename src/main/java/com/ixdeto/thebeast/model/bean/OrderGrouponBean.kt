/*
 * Mutable holder for a groupon: ids, link, end time, target and reached counts, expiry and state.
 */
package com.ixdeto.thebeast.model.bean

class OrderGrouponBean {
    var groupId: String? = null
    var prodCode: String? = null
    var endTime: String? = null
    var link: String? = null
    var groupNumber: Int? = 0//总数
    var number: Int? = 0//已拼到
    var groupExpireTime: Long = 0L
    var state: String? = null//未拼中：notgroup，待成团：group，成功：success
    var stateName: String? = null//未拼中：:未拼中，待成团：待成团，成功：组团成功

    companion object {
        /**
         * Matches the notgroup value of state.
         */
        const val GROUPON_STATE_NOTGROUP      = "notgroup"
    }

}
