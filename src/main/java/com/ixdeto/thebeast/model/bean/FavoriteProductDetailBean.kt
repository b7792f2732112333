/*
 * Pairs an id, owner id and createTime with a Product that holds name, price, summary, images and
 * a valid flag.
 */
package com.ixdeto.thebeast.model.bean

class FavoriteProductDetailBean {

    var id: String? = null
    var ownerId: Long = 0
    var product: Product? = null
    var createTime: String? = null

    inner class Product {

        var id: Long = 0
        var name: String? = null
        var price: Double = 0.toDouble()
        var summary: String? = null
        var createTime: String? = null
        var images: String? = null
        var valid: Boolean = false
    }
}
