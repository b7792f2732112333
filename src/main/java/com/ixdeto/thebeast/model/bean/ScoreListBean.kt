package com.ixdeto.thebeast.model.bean

/**
 * One page of the member's point records and the total count of records.
 */
class ScoreListBean {
    var total: Int = 0
    var items: ArrayList<MemberPointBean>? = ArrayList()
}
