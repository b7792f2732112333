/*
 * Describes header buttons at one position, where position and type are plain strings matched
 * against the Location and Type constants.
 */
package com.ixdeto.thebeast.model

import java.util.ArrayList

class HeaderViewButtonBean {
    var position: String? = null
    /**
     * Starts as an empty list rather than null, but stays nullable, so readers must still handle
     * null.
     */
    var buttons: ArrayList<ButtonBean>? = ArrayList()


    class ButtonBean {
        var type: String? = null
        var text: String? = null
        var favorited = false
    }

    interface Location {
        companion object {
            val LT = "LT" //左上
            val RT = "RT" //右上
            val LB = "LB" //左下
            val RB = "RB" //右下

        }

    }

    interface Type {
        companion object {
            val TEXT = "TEXT" //文字
            val BURGER = "BURGER" //显示全部
            val BACK = "BACK" //返回
            val SHARE = "SHARE" //分享
            val FAVORITE = "FAVORITE" //收藏

            val SEARCH = "SEARCH"
            val CART = "CART" //购物车
        }
    }


}
