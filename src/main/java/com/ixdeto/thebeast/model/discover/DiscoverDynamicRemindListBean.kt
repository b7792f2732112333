/*
 * Describes a page of reminders about discover activity. The list bean carries paging numbers and
 * items, and each item points at a discover item and a comment. Each item also holds a
 * DynamicState whose type is expected to match one of the state constants. None of these types is
 * Parcelable.
 */
package com.ixdeto.thebeast.model.discover

class DiscoverDynamicRemindListBean {
    /**
     * total : long
     * offset : int
     * limit : int
     * items : [DiscoverDynamicRemindBean]
     */
    var total: Long = 0
    var limit: Int = 0
    var offset: Int = 0
    /**
     * items starts as an empty list, but the nullable type lets null be assigned.
     */
    var items: ArrayList<DiscoverDynamicRemindBean>? = ArrayList()

    class DiscoverDynamicRemindBean() {

        var id: Int = 0
        var title: String? = null
        var createTime: Long = 0
        var commentId: Int = 0
        var content: String? = null
        var hasRead: Boolean = false
        var discoverId: Int = 0
        var thumbnail: String? = null
        var state: DynamicState? = null
    }

    /**
     * 动态文章状态
     * state":"有嵌套具体  NORMAL："正常" COMMENT_DELETED：“评论被删除” ARTICLE_DELETED：“文章被删除”
     * type : string
     * desc : string
     */
    class DynamicState {
        var type: String? = null
        var desc: String? = null

        companion object {
            //正常
            const val STATE_NORMAL = "NORMAL"
            //文章已经删除
            const val STATE_ARTICLE_DELETED = "ARTICLE_DELETED"
            //评论已经删除
            const val STATE_COMMENT_DELETED = "COMMENT_DELETED"
        }

    }
}
