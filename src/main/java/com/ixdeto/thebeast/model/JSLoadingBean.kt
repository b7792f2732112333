/*
 * Holds one nullable text value, which stays null until set.
 */
package com.ixdeto.thebeast.model

class JSLoadingBean {
    var text: String? = null
}
