/*
 * Holds the nullable text and type strings for a left button.
 */
package com.ixdeto.thebeast.model

class JSLeftBtnBean {
    var text: String? = null
    var type: String? = null
}
