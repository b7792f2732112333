/*
 * Wraps a nullable CouponBean list, null until assigned.
 */
package com.ixdeto.thebeast.model.bean

class CouponsBean {

    var coupons: List<CouponBean>? = null
}
