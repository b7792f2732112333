/*
 * Data for a product list sheet: a title, primary and secondary buttons that each have an emphasis
 * flag, plus packs and addible packs, each holding a product with a count and labels.
 */
package com.ixdeto.thebeast.model.bean

class JSShowProductListBean {

    var title: String? = null
    var primaryButtonEmphasize: Boolean = false
    var primaryButtonText: String? = null
    var secondaryButtonEmphasize: Boolean = false
    var secondaryButtonText: String? = null
    var packs: ArrayList<Packs>? = arrayListOf()
    var labels: ArrayList<OrderPacks.Labels>? = arrayListOf()
    var addiblePacks: ArrayList<AddiblePacks>? = arrayListOf()


    /**
     * Unlike Packs, an addible pack has no variant text.
     */
    class AddiblePacks{
        var product: Product? = null
        var count:Int = 0
        var labels:ArrayList<OrderPacks.Labels>? = arrayListOf()
    }


    /**
     * Shared by Packs and AddiblePacks; rawPrice and price both default to 0.0.
     */
    class Product {
        var pic: String? = null
        var brand: String? = null
        var name: String? = null
        var rawPrice: Double = 0.0
        var price: Double = 0.0
    }

    class Packs {
        var product: Product? = null
        var count: Int = 0
        var variant: String? = null
        var labels: ArrayList<OrderPacks.Labels>? = arrayListOf()
    }
}
