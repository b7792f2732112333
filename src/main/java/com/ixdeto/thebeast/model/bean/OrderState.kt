/*
 * Holds an order's state as a type, name and description, all nullable.
 */
package com.ixdeto.thebeast.model.bean

class OrderState {

    var type: String? = null
    var name: String? = null
    var desc: String? = null
}
