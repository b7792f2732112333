/*
 * Models one row of a review list by adding evaluator, content, annex, star, share, recommend,
 * prize and action data to the goods fields it inherits, along with UI state for highlighting and
 * expansion. It is Parcelable in one fixed field order. super.writeToParcel writes the parent's
 * fields first, then this class writes its own, and readFromParcel reads them back in the same
 * sequence. A field added to one method must be added at the same position in the other. Rows that
 * are not reviews, such as titles, empty states and reminders, reuse this type through itemType
 * and remindString.
 */
package com.ixdeto.thebeast.model.orderComment

import android.os.Parcel
import android.os.Parcelable

import com.ixdeto.thebeast.model.DiscoverBean

class GoodsEvaluateBean : UnboxingGoodsBean {
    var evaluator: EvaluatorBean? = null
    var content: String? = null
    var annex: DiscoverBean.Annex? = null
    var star: DiscoverBean.StarBean? = null
    var share: DiscoverBean.ShareBean? = null
    var createTime: Long = 0
    var recommend: RecommendBean? = null
    /**
     * Starts as an empty list, and readFromParcel never leaves it null because a null from the
     * parcel is replaced by a new empty list.
     */
    var actionList: ArrayList<String>? = ArrayList()
    var selected = false// 在优质点评中，表示此点评是否已加精
    var isContentExpanded = false// 是否展开点评内容
    var itemType: String? = null // ITEM_TYPE_EMPTY=参评者为空，ITEM_TYPE_AUTHOR=点评者作者
    /**
     * Must already be a non-null list when readFromParcel runs, since readTypedList fills this
     * list in place instead of assigning a new one.
     */
    var prizes: ArrayList<PrizesBean>? = ArrayList()

    /**
     * Text for reminder-style rows built through the type and remind constructor.
     */
    var remindString: String? = null

    constructor() : super()

    /**
     * Calls the no-argument super constructor rather than super(parcel), then reads everything
     * itself. This way the property initializers, including the empty actionList and prizes lists,
     * have run before any field is read, and the overridden readFromParcel runs only once.
     */
    constructor(parcel: Parcel) : super() {
        readFromParcel(parcel)
    }

    /**
     * Builds a non-review row: only itemType and remindString are set, and every other field keeps
     * its default.
     */
    constructor(type: String, remind: String) {
        itemType = type
        remindString = remind
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads the parent's fields first through super, then this class's fields in the order
     * writeToParcel wrote them. A mismatch in order or type would shift every later value.
     */
    override fun readFromParcel(parcel: Parcel) {
        super.readFromParcel(parcel)
        evaluator = parcel.readParcelable(EvaluatorBean::class.java!!.getClassLoader())
        content = parcel.readString()
        annex = parcel.readParcelable(DiscoverBean.Annex::class.java!!.getClassLoader())
        star = parcel.readParcelable(DiscoverBean.StarBean::class.java!!.getClassLoader())
        share = parcel.readParcelable(DiscoverBean.ShareBean::class.java!!.getClassLoader())
        createTime = parcel.readLong()
        recommend = parcel.readParcelable(RecommendBean::class.java!!.getClassLoader())
        // actionList travels as a Serializable, and the unchecked cast accepts null, which the
        // next line turns into an empty list.
        val list = parcel.readSerializable() as ArrayList<String>?
        actionList = list ?: ArrayList()
        // Booleans are stored as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // as true.
        selected = parcel.readByte() != 0.toByte()
        isContentExpanded = parcel.readByte() != 0.toByte()
        itemType = parcel.readString()
        remindString = parcel.readString()
        parcel.readTypedList(prizes, PrizesBean.CREATOR)
    }

    /**
     * Writes the parent's fields first, then this class's fields. Nested beans go through
     * writeParcelable, which also records a null so that readParcelable returns null for it.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(evaluator, flags)
        dest.writeString(content)
        dest.writeParcelable(annex, flags)
        dest.writeParcelable(star, flags)
        dest.writeParcelable(share, flags)
        dest.writeLong(createTime)
        dest.writeParcelable(recommend, flags)
        dest.writeSerializable(actionList)
        dest.writeByte((if (selected) 1 else 0).toByte())
        dest.writeByte((if (isContentExpanded) 1 else 0).toByte())
        dest.writeString(itemType)
        dest.writeString(remindString)
        dest.writeTypedList(prizes)
    }

    /**
     * Holds only string constants for action names and has no instance state.
     */
    class ActionBean {
        companion object {
            const val ACTION_EVALUATE = "EVALUATE"
            const val ACTION_REPLY = "REPLY"
            const val ACTION_HIDDEN = "HIDDEN"
            const val ACTION_SELECTED = "SELECTED"
            const val ACTION_DELETE = "DELETE"
        }
    }

    /**
     * Parcelable data for the evaluator, written as id, avatar URL, nickname and anonymous flag,
     * and read back in that order by the Parcel constructor.
     */
    class EvaluatorBean : Parcelable {
        var id: Int = 0
        var avatarUrl: String? = null
        var nickName: String? = null
        var anonymous: Boolean = false

        constructor() : super() {}

        constructor(`in`: Parcel) {
            id = `in`.readInt()
            avatarUrl = `in`.readString()
            nickName = `in`.readString()
            anonymous = `in`.readByte().toInt() != 0
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(id)
            dest.writeString(avatarUrl)
            dest.writeString(nickName)
            dest.writeByte((if (anonymous) 1 else 0).toByte())
        }

        /**
         * Naming the companion CREATOR gives the class the static CREATOR field that Android looks
         * up when unparceling it.
         */
        companion object CREATOR : Parcelable.Creator<EvaluatorBean> {
            override fun createFromParcel(parcel: Parcel): EvaluatorBean {
                return EvaluatorBean(parcel)
            }

            override fun newArray(size: Int): Array<EvaluatorBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Pairs an integer starNumber with a tip string. The Parcel constructor and writeToParcel both
     * keep the order starNumber, then tip.
     */
    class RecommendBean : Parcelable {

        var starNumber: Int = 0
        var tip: String? = null

        constructor() : super()

        constructor(parcel: Parcel) : super() {
            starNumber = parcel.readInt()
            tip = parcel.readString()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(starNumber)
            dest.writeString(tip)
        }

        companion object CREATOR : Parcelable.Creator<RecommendBean> {
            override fun createFromParcel(parcel: Parcel): RecommendBean {
                return RecommendBean(parcel)
            }

            override fun newArray(size: Int): Array<RecommendBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Four strings written and read in the order action, prizeType, prizeValue, prizeDesc. The
     * outer class parcels its list of these element by element with writeTypedList and
     * readTypedList, using this CREATOR.
     */
    class PrizesBean : Parcelable {
        var action: String? = null
        var prizeType: String? = null
        var prizeValue: String? = null
        var prizeDesc: String? = null

        constructor() : super()

        constructor(parcel: Parcel) : super() {
            action = parcel.readString()
            prizeType = parcel.readString()
            prizeValue = parcel.readString()
            prizeDesc = parcel.readString()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(action)
            dest.writeString(prizeType)
            dest.writeString(prizeValue)
            dest.writeString(prizeDesc)
        }


        companion object CREATOR : Parcelable.Creator<PrizesBean> {
            override fun createFromParcel(parcel: Parcel): PrizesBean {
                return PrizesBean(parcel)
            }

            override fun newArray(size: Int): Array<PrizesBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * GoodsEvaluateBean needs its own static CREATOR field because the parent's companion already
     * supplies one. Without this field the lookup would reach the inherited one and rebuild an
     * UnboxingGoodsBean, which drops all review fields.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GoodsEvaluateBean> = object : Parcelable.Creator<GoodsEvaluateBean> {
            override fun createFromParcel(parcel: Parcel): GoodsEvaluateBean {
                return GoodsEvaluateBean(parcel)
            }

            override fun newArray(size: Int): Array<GoodsEvaluateBean?> {
                return arrayOfNulls(size)
            }
        }

        const val IMAGE = "IMAGE"
        const val NONE = "NONE"
        const val VIDEO = "VIDEO"
        /**
         * The ITEM_TYPE_ constants are the itemType values. A row built from one of them through
         * the type and remind constructor carries no review data.
         */
        const val ITEM_TYPE_AUTHOR = "ITEM_TYPE_AUTHOR"
        const val ITEM_TYPE_EMPTY = "ITEM_TYPE_EMPTY"
        const val ITEM_TYPE_UNBOXING_EMPTY = "ITEM_TYPE_UNBOXING_EMPTY" //空空如也
        const val ITEM_TYPE_TITLE = "ITEM_TYPE_TITLE"
        const val ITEM_TYPE_DYNAMIC_REMIND = "ITEM_TYPE_DYNAMIC_REMIND"         //点评列表动态提醒
        const val ITEM_TYPE_HAS_NOT_UNBOXING_REMIND = "ITEM_TYPE_HAS_NOT_UNBOXING_REMIND" //订单应援，待开箱商品数
        const val ITEM_TYPE_END = "ITEM_TYPE_END"
        const val ITEM_TYPE_HOMEPAGE_TITLE = "ITEM_TYPE_HOMEPAGE_TITLE" // 首页开箱晒单点评、视频标题
    }
}
