/*
 * Holds a title, content and two button texts, each with an emphasis flag defaulting to false.
 */
package com.ixdeto.thebeast.model

class JSConfirmBean {
    var title: String? = null
    var content: String? = null
    var primaryButtonText: String? = null
    var primaryButtonEmphasize: Boolean = false
    var secondaryButtonText: String? = null
    var secondaryButtonEmphasize: Boolean = false
}
