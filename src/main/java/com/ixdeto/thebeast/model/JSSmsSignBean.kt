/*
 * Holds two nullable strings, t and p, both null until they are set.
 */
package com.ixdeto.thebeast.model

class JSSmsSignBean {
    var t: String? = null

    var p: String? = null
}
