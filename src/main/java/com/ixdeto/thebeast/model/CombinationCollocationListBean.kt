/*
 * Plain mutable holder for a group of combinable products, with their count and a maximum saving;
 * each nested item carries brand, variant, sold-out flag and two prices.
 */
package com.ixdeto.thebeast.model

import com.ixdeto.thebeast.model.bean.ProductVariantBean

class CombinationCollocationListBean {
    var count : Int = 0
    var maxEconomize : Float = 0f
    /**
     * The list starts empty but is nullable, so readers must still handle null.
     */
    var products : ArrayList<CombinationCollocationItemBean>? = arrayListOf()
    class CombinationCollocationItemBean {
        var brand : ProductVariantBean.Brand? = null
        var id : String? = null
        var name : String? = null
        var soldOut :Boolean = false
        var price : Double = 0.0
        var rawPrice : Double = 0.0
        var variant : ProductVariantBean.Variant? = null
    }
}
