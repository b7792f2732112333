/*
 * Holds a single nullable bgImage string, which stays null until set.
 */
package com.ixdeto.thebeast.model

class JSFancyDialogBean {
    var bgImage: String? = null
}
