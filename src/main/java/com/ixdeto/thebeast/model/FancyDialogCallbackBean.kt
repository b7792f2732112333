/*
 * Holds three flags that report which action a dialog callback took.
 */
package com.ixdeto.thebeast.model

class FancyDialogCallbackBean {
    var close: Boolean = false
    var confirm:Boolean = false
    var shareProduct: Boolean = false
}
