/*
 * Pairs a message and code with an untyped data payload.
 */
package com.ixdeto.thebeast.model

class ObjectDataBean {
    var message: String? = null
    var code: String? = null
    var data: Any? = null
}
