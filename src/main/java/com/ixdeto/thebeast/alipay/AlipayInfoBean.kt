package com.ixdeto.thebeast.alipay

/**
 * Answer of the pay-order request for Alipay: the signed order string handed to the Alipay SDK.
 */
class AlipayInfoBean {
    var orderInfo: String? = null
}
