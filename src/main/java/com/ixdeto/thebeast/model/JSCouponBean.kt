/*
 * Holds a coupon id, the useBdayDiscount flag and packs, each pack having a count, an id and an
 * Spv.
 */
package com.ixdeto.thebeast.model

import java.util.ArrayList

class JSCouponBean {
    var couponId: String? = null
    var useBdayDiscount: Boolean = false
    var packs: ArrayList<Pack>? = ArrayList()


    class Pack {
        var count: Int = 0
        var id: String? = null
        var spv: Spv? = null
    }

    class Spv {
        /**
         * A non-null Long that defaults to 0.
         */
        var id: Long = 0
    }


}
