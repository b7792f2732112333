/*
 * Holds an Int status that defaults to 0 and a nullable type string.
 */
package com.ixdeto.thebeast.model

class JSErrorBean {
    var status = 0
    var type: String? = null
}
