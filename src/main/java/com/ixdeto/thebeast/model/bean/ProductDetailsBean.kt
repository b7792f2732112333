/*
 * Holds the data for one product's detail view as mutable properties, extending ProductVariantBean
 * and nesting small holder classes for price tags, labels, badges, tips, brand, price forecast,
 * preview, presale and sharing. Nothing here computes or validates; every property starts at a
 * default and is set from outside.
 */
package com.ixdeto.thebeast.model.bean

import com.ixdeto.thebeast.model.bean.mediaresource.BeastProductVideo
import java.util.ArrayList

class ProductDetailsBean : ProductVariantBean() {

    var code: String? = null
    var id: String? = null
    var name: String? = null
    var summary: String? = null
    var featureImage: String? = null
    var offShelf: Boolean = false
    var invisible: Boolean = false
    var monthSend: Boolean = false
    var foretell: Boolean = false
    var needVerifyAddress: Boolean = false
    var legacyDetails: Boolean = false
    var htmlLink: String? = null
    var useHTML: Boolean = false
    var buyable: Boolean = false
    var soldOut: Boolean = false
    var furniture: Boolean = false
    var favorited: Boolean = false
    var message: String? = null
    var newcomerTag: Boolean = false
    /**
     * Unlike the other flags this is a nullable Boolean, so it has a third unset state and
     * defaults to null rather than false.
     */
    var canCustomCard: Boolean? = null
    /**
     * The list fields start empty but are declared nullable, so readers must still handle null if
     * a caller assigns it.
     */
    var images: ArrayList<String>? = arrayListOf()
    var labels: ArrayList<Label>? = arrayListOf()
    var badges: ArrayList<Badge>? = arrayListOf()
    var tips: ArrayList<Tip>? = arrayListOf()
    var priceTags: ArrayList<PriceTag>? = arrayListOf() // 促销价格标签
    var arrival: ProductDetailsBean.Arrival? = null
    var priceForecast: PriceForecast? = null
    var prevue: Prevue? = null
    var share: Share? = null // 分享
    var brand: Brand? = null
    var h5url: String? = null
    /**
     * Has the enclosing type, so one detail bean can nest another; nothing here stops it from
     * referring to itself.
     */
    var data: ProductDetailsBean? = null
    var presell: Presell? = null
    var videos: ArrayList<BeastProductVideo>? = arrayListOf()     // 商品视频列表
    /**
     * Both prices default to 0.0, which cannot be told apart from a real zero price.
     */
    var price: Double = 0.0
    var rawPrice: Double = 0.0

    class PriceTag {
        var text: String? = null
        var edgeColor: String? = null
        var textColor: String? = null
        var icon: String? = null
    }

    /**
     * Its constants are non-const vals in an interface companion, read as PRICE_TAG_ICON_TYPE.VIP1
     * and so on; nothing here ties them to PriceTag.icon.
     */
    interface PRICE_TAG_ICON_TYPE {
        companion object {
            val VIP1 = "VIP1"
            val VIP2 = "VIP2"
            val VIP3 = "VIP3"
            val VIP4 = "VIP4"
            val CROWN = "CROWN"
            val PHONE = "PHONE"
            val CAKE = "CAKE"
        }
    }

    class Presell {
        var deliverAt: Long = 0
        var content: String? = null
    }

    class Arrival {
        var show = false
        var subscribe = false
    }

    class Label {

        var summary: String? = null
        var count: String? = null
        var summaryColor: String? = null
        var type: String? = null
        var typeColor: String? = null
        var typeBgColor: String? = null
        var valid: Boolean = false
        var link: String? = null

    }

    class Badge {
        var text: String? = null
        var icon: String? = null
        var color: String? = null
        var link: String? = null
    }

    class Discount {
        var vipLevel: String? = null
        var birthday: Boolean = false
        var appOnly: Boolean = false
    }

    class Tip {
        var title: String? = null
        var content: String? = null
        var presentation: String? = null
    }

    class Brand {
        /**
         * The brand id is a Long defaulting to 0, while the product id above is a nullable String.
         */
        var id: Long = 0;
        var name: String? = null
    }

    class PriceForecast {
        var since: Long = 0;
        var name: String? = null
        var range: ArrayList<Float>? = arrayListOf()
    }

    class Prevue {
        var id: String? = null
        var since: Long = 0;  //放出时间
        var desc: String? = null
        var remind = false
        /**
         * Like since, this defaults to 0 when unset.
         */
        var vipSince: Long = 0; //VIP放出时间
    }

    class Share {
        var title: String? = null
        var link: String? = null
        var image: String? = null
        var content: String? = null
    }

    companion object {
        const val DIST_TYPE_EXPRESS = "EXPRESS"
        const val DIST_TYPE_SHOP = "SHOP"
    }
}
