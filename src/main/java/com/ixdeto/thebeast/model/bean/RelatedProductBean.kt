/*
 * Mutable holders for related-product data: a tips string and a list of groups, each pairing one
 * Lable with its SimpleProduct list. A Lable can carry a Campaign, and a SimpleProduct can carry a
 * Brand and a SortProductBean.PriceForecast. Every field is a var with a null or fixed default, so
 * unset fields read as null, 0 or false.
 */
package com.ixdeto.thebeast.model.bean

import java.util.ArrayList

class RelatedProductBean {
    var tips: String? = null
    var relatedProducts: ArrayList<RelatedProduct>? = null

    class RelatedProduct {
        var label: Lable? = null
        var products: ArrayList<SimpleProduct>? = null
    }

    class Lable {
        var type: String? = null
        var typeColor: String? = null
        var typeBgColor: String? = null
        var linkDesc: String? = null
        var link: String? = null
        var mode: String? = null
        var summary: String? = null
        var summaryColor: String? = null
        /**
         * count is non-null and reads 0 when never set, unlike the nullable strings beside it.
         */
        var count: Int = 0
        var postage: String? = null
        var valid: Boolean = false
        var campaign: Campaign? = null
        /**
         * jump is a nullable Boolean that starts as false, so readers must handle null as well as
         * true and false. Per the note, true sends the package page to the product page, and false
         * only shows a hint.
         */
        var jump: Boolean? = false  //关联商品：true -- 套餐页面跳转到商品页面     false -- 仅提示
    }

    class Campaign {
        var linkDesc: String? = null
        var name: String? = null
        /**
         * 是否达成（满减）
         */
        var fulfilled: Boolean? = null
        /**
         * 活动id
         */
        var id: Int = 0
    }

    class SimpleProduct {
        /**
         * @see SortProductBean.PriceForecast
         */
        var price: Float = 0.toFloat()
        /**
         * @see SortProductBean.PriceForecast
         */
        var rawPrice: Float = 0f
        /**
         * The price fields stay 0 until set, so a zero price cannot be told apart from an unset
         * one.
         */
        var priceForecast: SortProductBean.PriceForecast? = null
        var id: String? = null
        var name: String? = null
        var labels: Array<String>? = null
        var summary: String? = null


        /**
         * 是否独享 【一妙海外】标签
         */
        var isOversea = false

        var invisible: String? = null
        /**
         * 不可售
         */
        var offShelf: Boolean = false
        /**
         * 可预见
         */
        var foretell: Boolean = false
        /**
         * 否可定制
         */
        var customizable: Boolean = false

        /**
         * 是否秒杀 【秒杀】标签
         */
        var rush: Boolean = false

        var monthSend: Boolean = false
        /**
         * A nullable string paired with the monthSend flag above.
         */
        var monthSendDistType: String? = null
        /**
         * 是否已售罄
         */
        var soldOut: Boolean = false
        /**
         * 是否vip独享
         */
        var vipOnly: Boolean = false

        var featureImage: String? = null

        var brand: Brand? = null

        /**
         * 商品活动
         */
        var activityDesc: String? = null
    }

    class Brand {
        /**
         * A Brand id is a Long and reads 0 when never set.
         */
        var id: Long = 0
        var name: String? = null
    }

}
