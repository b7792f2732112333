/*
 * Holds only a nullable button text, which stays null until set.
 */
package com.ixdeto.thebeast.model

class JSButtonBean {
    var text: String? = null
}
