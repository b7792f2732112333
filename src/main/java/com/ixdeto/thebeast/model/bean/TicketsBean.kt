/*
 * Holds one ticket's name, id, type and dimension id, with two string constants, LABEL and
 * ATTRIBUTE.
 */
package com.ixdeto.thebeast.model.bean

class TicketsBean {

    var name: String? = null
    var id: String? = null
    var type: String? = null
    var dimensionId: String? = null

    companion object {
        const val LABEL = "LABEL"
        const val ATTRIBUTE = "ATTRIBUTE"
    }
}
