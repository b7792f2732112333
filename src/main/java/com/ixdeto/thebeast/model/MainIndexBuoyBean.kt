/*
 * Holds an image list, a link, a duration, a size and an offset. The list starts empty and the
 * numbers start at zero.
 */
package com.ixdeto.thebeast.model

/**
 * 首页浮标
 */
class MainIndexBuoyBean {

    var images: ArrayList<String>? = ArrayList()

    var link: String? = null

    var duration: Long = 0

    var width: Float = 0f
    var height: Float = 0f

    var offsetX: Float = 0f
    var offsetY: Float = 0f

}
