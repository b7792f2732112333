/*
 * Models a page of comments on a discover item. The list bean holds paging numbers, the comment
 * items and an optional more marker, while the nested types carry each comment, its commentator
 * and the load-more range. DiscoverCommentBean, Commentator and DiscoverCommentMoreBean are
 * Parcelables whose writeToParcel and Parcel constructor must keep the same field order. A comment
 * parcels its commentator and its reply through writeParcelable, so a chain of replies is written
 * and read recursively. The outer list bean itself is not Parcelable.
 */
package com.ixdeto.thebeast.model.discover

import android.os.Parcel
import android.os.Parcelable

class DiscoverCommentListBean {
    /**
     * total : long
     * offset : int
     * limit : int
     * items : [DiscoverCommentBean]
     * more : DiscoverCommentMoreBean
     */
    var total: Long = 0
    var offset: Int = 0
    var limit: Int = 0
    /**
     * Starts as an empty list rather than null, though the nullable type still lets null be
     * assigned.
     */
    var items: ArrayList<DiscoverCommentBean>? = ArrayList()
    var more: DiscoverCommentMoreBean? = null

    class DiscoverCommentBean() : Parcelable {
        /**
         * "id": int
         * "commentator":"由好多字段构成的json数据"
         * "content": string
         * "createTime": long
         * "actionList":"[ACTION_SELECTED，ACTION_HIDDEN，ACTION_DELETE，ACTION_REPLY]"
         * "reply": "嵌套有本身"
         */

        var id: Int = 0
        var commentator: Commentator? = null
        var content: String? = null
        var createTime: Long = 0
        var selected: Boolean = false
        var actionList: ArrayList<String>? = ArrayList()
        /**
         * A reply is itself a DiscoverCommentBean, so replies can nest to any depth, and each
         * level is parceled in turn.
         */
        var reply: DiscoverCommentBean? = null

        //增加一个标志来判断是否是更多评论
        var isMoreItem: Boolean = false
        //判断是否加载失败
        var isMoreFailed: Boolean = false
        //MoreBean
        var more: DiscoverCommentMoreBean? = null
        //判断是否是滑动精选回来的
        var isScrollSelected: Boolean = false

        //增加一个Parcelable的构造函数
        constructor(parcel: Parcel) : this() {
            id = parcel.readInt()
            commentator = parcel.readParcelable(Commentator::class.java.classLoader)
            content = parcel.readString()
            createTime = parcel.readLong()
            selected = parcel.readByte() != 0.toByte()
            // actionList is parceled through Java serialization, not as a Parcelable. A null list
            // comes back null and is replaced by an empty list, so actionList is never null after
            // unparceling.
            val serializable = parcel.readSerializable()
            @Suppress("UNCHECKED_CAST")
            val actionList = serializable as ArrayList<String>?
            this.actionList = if(actionList == null) ArrayList() else actionList
            // Passing DiscoverCommentBean's class loader lets the nested reply be rebuilt through
            // this same CREATOR, and a null reply reads back as null.
            reply = parcel.readParcelable(DiscoverCommentBean::class.java.classLoader)
            isMoreItem = parcel.readByte() != 0.toByte()
            isMoreFailed = parcel.readByte() != 0.toByte()
            isScrollSelected = parcel.readByte() != 0.toByte()
        }

        /**
         * Besides building instances from a Parcel, this companion holds the comment type codes,
         * which take no part in parceling.
         */
        companion object CREATOR : Parcelable.Creator<DiscoverCommentBean> {
            /**
             * 评论类型
             */
            //全部
            const val DISCOVER_COMMENT_TYPE_ALL: String = "all"
            //精选
            const val DISCOVER_COMMENT_TYPE_SELECTED = "selected"
            //我的
            const val DISCOVER_COMMENT_TYPE_MY = "self"

            override fun createFromParcel(parcel: Parcel): DiscoverCommentBean {
                return DiscoverCommentBean(parcel)
            }

            override fun newArray(size: Int): Array<DiscoverCommentBean?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            parcel.writeParcelable(commentator, flags)
            parcel.writeString(content)
            parcel.writeLong(createTime)
            parcel.writeByte(if (selected) 1.toByte() else 0.toByte())
            parcel.writeSerializable(actionList)
            parcel.writeParcelable(reply, flags)
            parcel.writeByte(if (isMoreItem) 1.toByte() else 0.toByte())
            parcel.writeByte(if (isMoreFailed) 1.toByte() else 0.toByte())
            parcel.writeByte(if (isScrollSelected) 1.toByte() else 0.toByte())
        }

        override fun describeContents(): Int {
            return 0
        }

    }

    /**
     * 评论者实体
     */
    class Commentator() : Parcelable {

        /**
         * The property defaults run first through the primary constructor, and then this body
         * overwrites id, nickName and avatarUrl in the order writeToParcel writes them.
         */
        constructor(parcel: Parcel) : this() {
            id = parcel.readInt()
            nickName = parcel.readString()
            avatarUrl = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            parcel.writeString(nickName)
            parcel.writeString(avatarUrl)
        }

        override fun describeContents(): Int {
            return 0
        }

        var id: Int = 0
        var nickName: String? = null
        var avatarUrl: String? = null

        companion object CREATOR : Parcelable.Creator<Commentator> {
            override fun createFromParcel(parcel: Parcel): Commentator {
                return Commentator(parcel)
            }

            override fun newArray(size: Int): Array<Commentator?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * 加载更多实体
     */
    class DiscoverCommentMoreBean() : Parcelable {
        var count: Int = 0
        var start: Int = 0
        var end: Int = 0
        var commentId: Int = 0

        /**
         * The four ints are read in the order writeToParcel writes them: count, start, end,
         * commentId.
         */
        constructor(parcel: Parcel) : this() {
            count = parcel.readInt()
            start = parcel.readInt()
            end = parcel.readInt()
            commentId = parcel.readInt()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(count)
            parcel.writeInt(start)
            parcel.writeInt(end)
            parcel.writeInt(commentId)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<DiscoverCommentMoreBean> {
            override fun createFromParcel(parcel: Parcel): DiscoverCommentMoreBean {
                return DiscoverCommentMoreBean(parcel)
            }

            override fun newArray(size: Int): Array<DiscoverCommentMoreBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
