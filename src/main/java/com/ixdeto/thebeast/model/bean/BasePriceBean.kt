/*
 * Open base class holding one nullable price string for subclasses.
 */
package com.ixdeto.thebeast.model.bean

open class BasePriceBean {
    var price: String? = null


}
