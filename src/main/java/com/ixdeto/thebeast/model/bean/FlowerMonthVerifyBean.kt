/*
 * Four boolean flags for the permission, gift, first-order and limit checks, each false by
 * default.
 */
package com.ixdeto.thebeast.model.bean

class FlowerMonthVerifyBean {
    var hasPermission = false // 是否有权限
    var hasGetGift = false // 是否已经领取过赠品
    var hasFirstOrder = false // 是否是首次下单
    var hasLimit = false // 是否达到最大限制次数
}
