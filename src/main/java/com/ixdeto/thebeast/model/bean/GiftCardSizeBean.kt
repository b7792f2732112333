/*
 * A response envelope with a code, a message and a nullable integer payload.
 */
package com.ixdeto.thebeast.model.bean

class GiftCardSizeBean {

    var code:String? = null
    var message:String? = null
    var data:Int? = null
}
