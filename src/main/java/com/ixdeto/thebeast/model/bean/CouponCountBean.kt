package com.ixdeto.thebeast.model.bean

/**
 * Each count defaults to 0 when the response omits it.
 */
class CouponCountBean {
    /**
     * usableCount  可使用优惠券数量
     */
    var usableCount: Int = 0
    /**
     * expiredCount 过期优惠券数量
     */
    var expiredCount: Int = 0
    /**
     * usedCount 作废优惠券数量
     */
    var usedCount: Int = 0
}
