/*
 * Holds one variant combination: the linked product variant, its delivery areas with sold-out
 * flags, and tied dimensions that each list priced choices with sold-out and selection flags.
 * Every list starts empty, but being nullable they can still be set to null.
 */
package com.ixdeto.thebeast.model.bean

class FlowerMonthVariantBean {

    var variant: ProductVariantBean.Variant? = null // 该组合关联的商品规格

    var distAreas: ArrayList<FlowerMonthDistAreaBean>? = arrayListOf()

    class FlowerMonthDistAreaBean {
        var name: String? = null
        var code: String? = null
        var soldOut: Boolean = false
    }

    var dimensions: ArrayList<TiedDimensionBean>? = arrayListOf()

    class TiedDimensionBean {

        companion object {
            const val SOURCE_GIFT = "SOURCE_GIFT"
            const val SOURCE_ADDIBLE = "SOURCE_ADDIBLE" // 加价购

            const val SELECT_TYPE_SINGLE = "SELECT_TYPE_SINGLE"
            const val SELECT_TYPE_MULTI  = "SELECT_TYPE_MULTI"
        }

        var name:       String? = null                  // 套餐规格名称
        var note:       String? = null                  // 类别备注
        var source:     String? = null                  // 规格来源 - 赠品 / 加价购
        var selectType: String? = null                  // 选择类别 - 单选 / 多选
        var seq:        Int = 0                         // 排序号
        var choices:    ArrayList<TiedChoiceBean>? = arrayListOf()  // 可选产品
    }

    class TiedChoiceBean {

        var spvId:      String? = null         // 产品规格 id
        var name:       String? = null          // 名称
        var soldOut:    Boolean = false             // 是否售罄
        var price:      Float = 0f
        /**
         * Nothing in this class limits how many choices are selected, even when the owning
         * dimension's selectType is SELECT_TYPE_SINGLE.
         */
        var isSelected: Boolean = false

    }
}
