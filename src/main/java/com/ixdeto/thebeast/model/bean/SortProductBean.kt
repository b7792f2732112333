/*
 * Holds one page of a product list as mutable fields: the paging numbers (offset, limit, total),
 * the sort field and order, and a list of Item entries. Each Item refers to small holder classes
 * declared next to it for brand, video, labels, discount, price forecast and big picture. None of
 * these classes has any logic. Every field has a default, so a new object starts with zeros,
 * false, nulls or empty lists.
 */
package com.ixdeto.thebeast.model.bean

// 商品列表实体
class SortProductBean {
    var offset: Int = 0
    var limit: Int = 0
    var total: Int = 0
    var sortField: String? = null
    var sortOrder: String? = null
    /**
     * The list starts empty rather than null, but its type still allows null, so code that reads
     * it must handle both cases.
     */
    var items: ArrayList<Item>? = ArrayList()
    class Item {
        var id:String? = null
        var images:ArrayList<String>? = ArrayList()
        var featureImage: String? = null
        var brand:Brand? = null
        var video: VideoData? = null
        var name: String? = null
        var summary: String? = null
        var rawPrice: Double = 0.toDouble()
        var price: Double = 0.toDouble()
        var soldOut: Boolean = false
        var offShelf: Boolean = false
        var rush: Boolean = false
        var tips:String? = null
        var h5url:String? = null
        var variant: Boolean = false
        var labels:ArrayList<Label>? = ArrayList()
        var discount:Discount? = null
        var priceForecast:PriceForecast? = null
        var activityDesc:String? = null
        var isOversea = false
        var customizable = false

        // 会员专享
        var vipOnly: Boolean =false

        var foretell: Boolean = false
        var bigPic: BigPicBean? = null

        var shouldBeBig: Boolean = false

        // 新人专享
        var newcomerTag = false

        //库存传来提示
        var stockWarn: String? = null

        // This is a nullable boxed Float, unlike the other numeric fields, so it can hold null as
        // a value distinct from zero.
        var refunds: Float? = null

        var markInfo : String? = null
    }

    class Label {
        var type: String? = null
        var typeColor: String? = null
        var typeBgColor: String? = null
        var summary: String? = null
        var summaryColor: String? = null
        var link: String? = null
        var count: Int = 0  // count 表示数量
        var valid: Boolean = false
    }
    class Brand {
        var id: Long = 0
        var name: String? = null
    }

    class Discount {
        var appOnly: Boolean = false
        var vipLevel: String? = null
        var birthday: Boolean = false
    }

    class PriceForecast {
        var name: String? = null
        var since: Long = 0
        var range: ArrayList<Float>? = ArrayList()
    }

    class BigPicBean {
        var isBigPic: Boolean = false
        var src: String? = null

    }
    class VideoData{
        var url: String? = null
        var thumbnailUrl: String? = null
    }
}
