/*
 * Mutable data holders for a product's purchase options. The outer bean carries the product id,
 * count and delivery settings, plus optional groupon, pack and strike-price data. Its nested
 * Variant lists dimensions, purchasable spv entries and dimension groups. Available is the per-spv
 * record with price, stock, quota, flash sale and tag lists, and it can nest further Available
 * entries. Every field is a public var with a default of null, zero, false or an empty list, so
 * callers must null-check the nullable ones before reading them.
 */
package com.ixdeto.thebeast.model.bean

import java.io.Serializable
import java.util.ArrayList
import java.util.LinkedList

/**
 * Holds no logic; code that reads it must treat each nullable reference, including variant and
 * pack, as possibly absent.
 */
open class ProductVariantBean : Serializable {
    var productId: String? = null

    var groupon: GrouponBean? = null
    var count: Int = 0
    var monthSendDistType: String? = null
    var deliveryType: String? = null
    /**
     * //规格选择
     */
    var variant: Variant? = null
    var pack: Pack? = null

    var selectAmount: Boolean = false
    var strikePriceTag: StrikePriceTag? = null

    class Variant : Serializable {
        /**
         * Each Dimension pairs a spec name with its possible values; the list starts empty, but
         * the type still allows null to be assigned.
         */
        var dimensions: ArrayList<Dimension>? = ArrayList()                //规格
        var spvs: ArrayList<Available>? = ArrayList()                      //spv
        var dimensionGroup: ArrayList<DimensionGroup>? = ArrayList()          //规格组合
    }

    class Pack : Serializable {
        /**
         * Here variant is a plain String, not the nested Variant type used by the outer bean.
         */
        var variant: String? = null
        var product: Product? = null
        var labels: ArrayList<Label>? = ArrayList()
        var count: Int = 0
    }

    class FlashSale() : Serializable {
        var expiresAt: Long = 0L
        var soldOut: Boolean = false

        /**
         * Delegates to the empty primary constructor first, which sets expiresAt to 0 and soldOut
         * to false, then overwrites both with the given values.
         */
        constructor(expiresAt: Long, soldOut: Boolean) : this() {
            this.expiresAt = expiresAt
            this.soldOut = soldOut
        }
    }

    class Dimension : Serializable {
        var name: String? = null                     //规格名
        var choices: ArrayList<String>? = ArrayList()          //规格值
    }

    class DimensionGroup : Serializable {
        var name: String? = null
        /**
         * Unlike the other lists in this file, value defaults to null rather than an empty list,
         * so readers must null-check it.
         */
        var value: ArrayList<Int>? = null
    }

    class PriceSteps {
        var fontColor: String? = null
        /**
         * Defaults to 0f, so a step where this value was never set reads as no price change.
         */
        var priceChange: Float = 0f
        var name: String? = null
    }

    class PriceInfo {
        var priceSteps: ArrayList<PriceSteps>? = ArrayList()
        var discountPrice: Float = 0f
        var desc: String? = null
    }

    class Available : Serializable {
        var id: Int = 0                              //spvId
        var name: String? = null                     //规格描述 + 单规格描述
        var image: String? = null                    //图片
        var group: ArrayList<Int>? = ArrayList()               //所属规格组
        var skuCodes: ArrayList<String>? = ArrayList()
        /**
         * Holds further Available records of the same type, so one spv can carry others inside it;
         * the list starts empty.
         */
        var combinedSingleSpvs: LinkedList<Available>? = LinkedList()
        var price: Double = 0.0                    //箱价
        var refunds: Float? = null                 //退款比例（如果需要退款）
        var refundsName: String? = null            //退款按钮文案（如果需要退款）
        var spvDesc: String? = null                //规格描述
        var stockWarn: String? = null              //库存不足提示
        var left: Int = 0                          //剩余库存
        var summary: String? = null                //活动信息
        var firstDeliveryDate: String? = null      //首次配送日期
        var deliveryDates: ArrayList<String>? = ArrayList()     //可配送日期
        var flashSale: FlashSale? = null           //秒杀活动
        var newcomerTag: Boolean = false
        var priceTags: LinkedList<PriceTag>? = LinkedList()
        /**
         * Typed from ProductDetailsBean, so this bean depends on that class being present.
         */
        var presell: ProductDetailsBean.Presell? = null
        var minAmount: Long = 0
        var brand: Brand? = null
        /**
         * Defaults to false, so a record where this value is never set reads as not purchasable.
         */
        var available: Boolean = false          //是否可以购买 false-不可购买 true-可购买
        var rawPrice: Double = 0.0               //原价（适用于有促销的情景）
        var quota: Quota? = null                    //限购
        var priceInfo:PriceInfo? = null
    }

    class GrouponBean {
        var number: Int = 0
        var range: ArrayList<Float>? = ArrayList()
        var link: String? = null
    }

    class Quota: Serializable {
        var total: Int = 0           //总限购数量
        var left: Int = 0            //剩余可购买个数
    }

    class VariantChoiceItemBean {
        var choice: String? = null
        /**
         * Meant to hold one of the three constants below, but it is a plain String, so any other
         * value is accepted without a check.
         */
        var selectType: String? = null

        companion object {
            const val SELECT_TYPE_SELECTED = "SELECT_TYPE_SELECTED"    //已经选中
            const val SELECT_TYPE_ABLE = "SELECT_TYPE_ABLE"          //可以选
            const val SELECT_TYPE_DISABLE = "SELECT_TYPE_DISABLE"      //不可选
        }

    }

    class Label : Serializable {
        var valid: Boolean = false
        var type: String? = null
        var count: String? = null
        var summary: String? = null
        var link: String? = null
        var summaryColor: String? = null
        var typeBgColor:String? = null
        var typeColor:String? = null
    }

    class Product : Serializable {
        var name: String? = null
        var pic: String? = null
        var price: Double = 0.0
        var brand: Brand? = null
        var rawPrice: Double = 0.0

    }

    class Brand : Serializable {
        var id = 0L
        var name: String? = null
    }

    class PriceTag {
        var text:String? = null
        var icon:String? = null
        var textColor:String? = null
        var edgeColor:String? = null
    }

    class StrikePriceTag : Serializable {
        var title1: String? = null
        var titleColor: String? = null
        var priceColor: String? = null
        var title2: String? = null
        var title3: String? = null
        var bgImage: String? = null

        /**
         * These three prices are nullable but start at 0f, so null appears only when it is
         * assigned explicitly.
         */
        var originalPrice: Float? = 0f
        var couponPrice: Float? = 0f
        var strikePrice: Float? = 0f
    }
}
