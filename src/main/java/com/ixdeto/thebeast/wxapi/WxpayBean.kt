/*
 * Mutable holder of seven nullable strings, each null until assigned; it has no behavior of its
 * own.
 */
package com.ixdeto.thebeast.wxapi

class WxpayBean {

    var appId: String? = null
    var partnerId: String? = null
    var prepayId: String? = null
    var packageStr: String? = null
    var nonceStr: String? = null
    var timestamp: String? = null
    var sign: String? = null
}
