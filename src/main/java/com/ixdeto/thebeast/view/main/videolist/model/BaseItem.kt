/*
 * Defines the integer view-type codes, 0 through 11, shared by list items through BaseItem's
 * companion object; each code is distinct, so adapters can switch on them.
 */
package com.ixdeto.thebeast.view.main.videolist.model

abstract class BaseItem {
    companion object {
        const val VIEW_TYPE_MAIN_TITLE = 0
        const val VIEW_TYPE_ONE_IMAGE = 1
        const val VIEW_TYPE_IMAGE_LIST = 2
        const val VIEW_TYPE_VIDEO = 3
        const val VIEW_TYPE_AUTH_INFO = 4
        const val VIEW_TYPE_END = 5
        const val VIEW_TYPE_EMPTY = 6
        const val VIEW_TYPE_HOMEPAGETITLE = 7
        const val VIEW_TYPE_DYNAMIC_REMIND = 8
        const val VIEW_TYPE_HAS_NOT_UNBOXING_REMIND = 9
        const val VIEW_TYPE_UNBOXING_EMPTY = 10
        const val VIEW_TYPE_MEDIA_NONE = 11
    }
}
