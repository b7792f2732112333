/*
 * Holds one pack of an order: ids, a label, a count, a product, its SPV details and a list of
 * labels. Labels, SPV and Brand are inner classes, so each one can only be created from an
 * enclosing OrderPacks instance.
 */
package com.ixdeto.thebeast.model.bean

import java.util.ArrayList

class OrderPacks {

    var id: Int = 0
    var lable: String? = null
    var count: Int = 0
    var productId: String? = null
    /**
     * Defaults to a new SPV whose brand is in turn a new Brand, but both types stay nullable.
     */
    var spv: SPV? = SPV()
    var customCard: CustomCardsBean.Pack.CustomCard? = null
    var labels: ArrayList<Labels>? = ArrayList()

    inner class Labels {
        var type: String? = null
        var count: Int = 0
        var color: String? = null
        var link: String? = null
        var summary: String? = null
        var summaryColor: String? = null
        var typeColor: String? = null
        var typeBgColor: String? = null
        var name: String? = null
        var valid: Boolean = true
    }

    inner class SPV {

        var id: Long = 0
        var name: String? = null
        var summary: String? = null
        var skuCode: String? = null
        var price: Float = 0.toFloat()
        var rawPrice: Float = 0.toFloat()
        var image: String? = null
        var left: Int = 0
        var spvDesc: String? = null
        var brand: Brand? = Brand()
    }

    inner class Brand {
        var id: Int = 0
        var name: String? = null
    }
}
