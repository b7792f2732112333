/*
 * Holds the text for a one-button alert, whose emphasis flag defaults to false.
 */
package com.ixdeto.thebeast.model

class JSAlertBean {
    var title: String? = null
    var content: String? = null
    var buttonText: String? = null
    var buttonEmphasize: Boolean = false
}
