/*
 * Groups an order number with its goods, a point count and tip strings. It is not Parcelable, and
 * goodsList starts as an empty list.
 */
package com.ixdeto.thebeast.model.orderComment

/**
 * @description 订单商品基本信息
 */
class UnboxingOrderBean {

    var orderNo: String? = null
    var goodsList: ArrayList<UnboxingGoodsBean>? = ArrayList()
    var pointNum: Int = 0
    var evaluateTip: String? = null

    var selectedTip: String? = null
}
