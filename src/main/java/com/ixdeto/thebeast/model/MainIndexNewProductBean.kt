/*
 * Holds a list of product entries for a main index section plus a flag for showing more. Each
 * entry carries pricing, availability flags and display text. Its brand is held in Brand, a
 * sibling nested class.
 */
package com.ixdeto.thebeast.model

import com.ixdeto.thebeast.model.bean.SortProductBean
import java.util.ArrayList

class MainIndexNewProductBean {
    var products: ArrayList<ProductItem>? = null
    var showMore: Boolean = false
    class ProductItem {
        var id: String? = null
        var priceForecast: SortProductBean.PriceForecast? = null
        var name: String? = null
        /**
         * Both prices default to zero rather than null, so an absent value reads as 0, while
         * refunds stays null.
         */
        var rawPrice: Float = 0.toFloat()
        var brand: Brand? = null
        var offShelf: Boolean = false
        var rush: Boolean = false
        var refunds: Float? = null
        var monthSend: Boolean = false
        var soldOut: Boolean = false
        var invisible: String? = null
        var monthSendDistType: String? = null
        var foretell: Boolean = false
        var summary: String? = null
        var customizable: Boolean = false
        var price: Float = 0.toFloat()
        var featureImage: String? = null
        var isOversea: Boolean = false
        var vipOnly: Boolean = false
        var activityDesc: String? = null
        var labels: Array<String>? = null
    }
    class Brand {
        var name: String? = null
        var id: Int = 0
    }
}
