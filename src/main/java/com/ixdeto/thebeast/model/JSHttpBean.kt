/*
 * Holds url, method, data and headers, where headers start as an empty HashMap.
 */
package com.ixdeto.thebeast.model

import java.util.HashMap

class JSHttpBean {
    var url: String? = null
    var method: String? = null
    var data: String? = null
    var headers: HashMap<String, String>? = HashMap()
}
