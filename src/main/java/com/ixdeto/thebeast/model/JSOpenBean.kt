/*
 * Holds a nullable URL, an untyped data value and a flag that starts false.
 */
package com.ixdeto.thebeast.model

class JSOpenBean {
    var url: String? = null
    var data: Any? = null
    var hideNavigationBar = false
}
