/*
 * Declares distinct integer view-type codes, 0 through 9, in the companion object of an abstract
 * base type that holds no state of its own.
 */
package com.ixdeto.thebeast.view.main.fragments.mainIndex.model

abstract class BaseMainItem{
    companion object{
        const val VIEW_IMAGE_LIST = 0 // 图文列表
        const val VIEW_NEW_ARRIVAL = 1 // 新品上市
        const val VIEW_ONE_IMAGE = 2 // 一张图片
        const val VIEW_VIDEO = 3 // 视频
        const val VIEW_IMAGE_NORMAL = 4
        const val VIEW_NEW_IMAGE = 5
        const val VIEW_NEW_BANNER = 6 // banner
        const val VIEW_NEW_LINE = 7 // 线
        const val VIEW_NEW_LIST = 8
        const val VIEW_NEW_TIME = 9
    }
}
