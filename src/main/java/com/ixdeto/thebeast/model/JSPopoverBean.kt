/*
 * Holds a popover's title, its close text and a list of text and color options. The list starts
 * empty rather than null.
 */
package com.ixdeto.thebeast.model

class JSPopoverBean {
    var title: String? = null
    var options: ArrayList<Option>? = ArrayList()
    var closeButtonText: String? = null

    class Option {
        var text: String? = null
        var color: String? = null
    }
}
