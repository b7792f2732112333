/*
 * Bundles a product-list page (SortProductBean) with side data: a product discount, a search
 * suggestion, a banner, a label with an optional campaign, a tips text and a jump link. Like
 * SortProductBean, it is a set of mutable holders with no behaviour. Every nested object starts as
 * null and must be checked before use.
 */
package com.ixdeto.thebeast.model.bean

import com.ixdeto.thebeast.model.base.BannerBean

class SortProductBeanNew {
    var list: SortProductBean? = null
    // 商品优惠
    var productDiscount: ProductDiscount? = null
    // 集合页搜索联想
    var suggest: SearchSuggest? = null
    var banner: BannerBean? = null
    // 标签类
    var label: Lable? = null
    var tips: String? = null
    var jump: Link? = null
    class Link{
        var type: String? = null
        var value: String? = null
    }
    class ProductDiscount {
        var ratio: Float = 0f
        var extendedDesc: String? = null
        var linkText: String? = null
        var link: String? = null
    }
    class SearchSuggest {
        var link: String? = null
        var keyword: String? = null
    }

    class Lable {
        var campaign: Campaign? = null
        var count: Int = 0
        /**
         * jump is a nullable Boolean that defaults to false, so callers must treat null as a
         * separate case from false.
         */
        var jump: Boolean? = false
        var link: String? = null
        var linkDesc: String? = null
        var mode: String? = null
        var postage: String? = null
        var summary: String? = null
        var summaryColor: String? = null
        var type: String? = null
        var typeBgColor: String? = null
        var typeColor: String? = null
        var valid: Boolean = false
    }

    class Campaign {
        var fulfilled: Boolean? = null
        var id: Int = 0
        var linkDesc: String? = null
        var name: String? = null
    }
}
