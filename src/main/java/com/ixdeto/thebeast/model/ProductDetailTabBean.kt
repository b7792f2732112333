/*
 * Holds a product-detail tab's title with a count and a float amount, both defaulting to zero.
 */
package com.ixdeto.thebeast.model

class ProductDetailTabBean {
    var title: String? = null
    var number: Int = 0
    var maxEconomize: Float = 0.0f
}
