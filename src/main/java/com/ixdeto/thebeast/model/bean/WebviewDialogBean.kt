/*
 * Holds a dialog's url, mask flags and an untyped data payload.
 */
package com.ixdeto.thebeast.model.bean

class WebviewDialogBean {
    var url: String? = null
    var mask = true
    var closeOnMask = false
    var data: Any? = null
}
