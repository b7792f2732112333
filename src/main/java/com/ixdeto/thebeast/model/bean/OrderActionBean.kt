/*
 * Groups nullable action data: a share value of any type, a webview string with a visibility flag,
 * and two link-and-title objects of identical shape.
 */
package com.ixdeto.thebeast.model.bean

class OrderActionBean {
    var share: Any? = null
    var webview: String? = null
    var wvVisible: Boolean = false
    var shoppingFundLink: ShoppingFundLink? = null
    var exchangeLink: ExchangeLinkBean? = null

    class ShoppingFundLink {
        var link:String? = null
        var title:String? = null
    }

    class ExchangeLinkBean {
        var link:String? = null
        var title:String? = null
    }
}
