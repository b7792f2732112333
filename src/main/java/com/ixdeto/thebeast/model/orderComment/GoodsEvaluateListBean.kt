package com.ixdeto.thebeast.model.orderComment

/**
 * One page of goods evaluations (unboxing posts / product comments) and their total count.
 */
class GoodsEvaluateListBean {
    var total: Int = 0
    var items: ArrayList<GoodsEvaluateBean>? = ArrayList()
}
