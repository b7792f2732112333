/*
 * Holds one nullable text string, which is null until it is set.
 */
package com.ixdeto.thebeast.model

class JSToastBean {
    var text: String? = null
}
