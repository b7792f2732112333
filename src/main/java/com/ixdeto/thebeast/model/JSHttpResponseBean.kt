/*
 * Holds a status defaulting to 0, a nullable body and headers starting empty.
 */
package com.ixdeto.thebeast.model

import java.util.HashMap

class JSHttpResponseBean {
    var status: Int = 0
    var body: String? = null
    var headers: HashMap<String, String>? = HashMap()
}
