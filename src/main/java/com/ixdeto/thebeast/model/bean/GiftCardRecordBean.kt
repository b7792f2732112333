/*
 * One page of gift card records, with offset, limit and total for paging; amounts and balances are
 * strings, not numbers.
 */
package com.ixdeto.thebeast.model.bean

class GiftCardRecordBean {

    var offset:Int? = 0
    var limit:Int? = 0
    var total:Int? = 0
    var items:ArrayList<GiftCardRecord>? = null

    class GiftCardRecord {

        var type:String? = null // DEPOSIT 充值  WITHDRAW 需要提现
        var cardNo:String? = null
        var orderNo:String? = null
        var amount:String? = null
        var balance:String? = null
        var createTime:String? = null
    }
}
