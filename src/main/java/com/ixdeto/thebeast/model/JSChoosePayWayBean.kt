/*
 * Holds an order id, method strings, a redirect and nested talk data with priced items.
 */
package com.ixdeto.thebeast.model

import java.util.ArrayList

class JSChoosePayWayBean {
    var orderId: String? = null
    var methods: ArrayList<String>? = ArrayList()
    var redirect: String? = null
    var talkData: TalkDataBean? = null

    class TalkDataBean {
        var orderId: String? = null
        /**
         * Both amount and unitPrice are non-null Ints that default to zero.
         */
        var amount: Int = 0
        var currencyType: String? = null
        /**
         * Unlike the nullable methods list, items is non-null and starts empty.
         */
        var items: ArrayList<ItemBean> = ArrayList()
    }

    class ItemBean {
        var id: String? = null
        var category: String? = null
        var name: String? = null
        var unitPrice: Int = 0
        var count: Int = 0 // 商品数量
    }
}
