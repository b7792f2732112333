/*
 * Single-field holder for an address id, which stays null until set.
 */
package com.ixdeto.thebeast.model

class CurrentAddressIDBean {
    var addressId : String? = null //当前地址的id
}
