/*
 * Carries only a type string, with no other payload fields.
 */
package com.ixdeto.thebeast.model

class WebviewNotifyBean {
    var type: String? = null
}
