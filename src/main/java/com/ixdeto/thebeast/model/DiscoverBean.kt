/*
 * Holds one entry of the discover/dynamic feed, so it can sit in a list as a BaseItem and pass
 * between Android components as a Parcelable. The outer class carries the entry's text, publisher,
 * attachments, star, share and comment data. Each nested bean writes and reads itself through its
 * own CREATOR. writeToParcel and the Parcel constructor must walk the fields in the same order and
 * with the same types, since a Parcel stores no field names and one mismatch shifts every later
 * read. itemType, set from the companion's constants, tells a list which kind of row an instance
 * stands for.
 */
package com.ixdeto.thebeast.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.ixdeto.thebeast.model.base.ImageData
import com.ixdeto.thebeast.model.discover.DiscoverAuthorInfoBean
import com.ixdeto.thebeast.view.main.videolist.model.BaseItem

/*
*  @描述：    发现／动态的类型实体
*/
@SuppressLint("ParcelCreator")
class DiscoverBean() : BaseItem(), Parcelable {

    /**
     * Row kind for list display; the no-argument constructor leaves it null, and the companion's
     * ITEM_TYPE_ constants are the values defined for it here.
     */
    var itemType: String? = null

    var totalCount: Int = 0

    var remindCount: Int = 0

    var mAuthorInfoBean: DiscoverAuthorInfoBean? = null

    /**
     * Starts as an empty list, so callers can add to it without a null check; after unparceling it
     * is non-null too, because of the fallback in the Parcel constructor.
     */
    var actionList: ArrayList<String>? = ArrayList()
    var id: String? = null
    var title: String? = null
    var publisher: Publisher? = null
    var content: String? = null
    var annex: Annex? = null
    var star: StarBean? = null
    var share: ShareBean? = null
    var isContentExpanded: Boolean = false
    var createTime = 0L
    var top = false
    var comment: CommentBean? = null


    /**
     * Rebuilds an instance by reading fields in exactly the order writeToParcel wrote them. Nested
     * beans are read with their own class's loader, so Android can find their CREATOR. Each
     * boolean comes back from a single byte, where any non-zero value means true, matching the 1/0
     * written below.
     */
    constructor(parcel: Parcel) : this() {
        itemType = parcel.readString()
        totalCount = parcel.readInt()
        remindCount = parcel.readInt()
        mAuthorInfoBean = parcel.readParcelable(DiscoverAuthorInfoBean::class.java.classLoader)
        id = parcel.readString()
        title = parcel.readString()
        publisher = parcel.readParcelable(Publisher::class.java.classLoader)
        content = parcel.readString()
        annex = parcel.readParcelable(Annex::class.java.classLoader)
        star = parcel.readParcelable(StarBean::class.java.classLoader)
        share = parcel.readParcelable(ShareBean::class.java.classLoader)
        isContentExpanded = parcel.readByte() != 0.toByte()
        createTime = parcel.readLong()
        top = parcel.readByte() != 0.toByte()
        comment = parcel.readParcelable(CommentBean::class.java.classLoader)
        // Read last as Serializable because it is written last; if the stored list is null, an
        // empty ArrayList is used instead.
        actionList = parcel.readSerializable() as ArrayList<String>? ?: ArrayList()
    }

    /**
     * Builds an entry from non-null parts; totalCount, remindCount, mAuthorInfoBean, createTime,
     * top, comment and actionList keep their defaults.
     */
    constructor(
        id: String,
        title: String,
        publisher: Publisher,
        content: String,
        annex: Annex,
        star: StarBean,
        share: ShareBean,
        isContentExpanded: Boolean
    ): this() {
        this.id = id
        this.title= title
        this.publisher = publisher
        this.content = content
        this.annex = annex
        this.star = star
        this.share = share
        this.isContentExpanded = isContentExpanded
        this.itemType = ""
    }

    /**
     * Same as the constructor above, but it accepts null for every part and lets the caller choose
     * the row kind, for example one of the ITEM_TYPE_ constants.
     */
    constructor(
        id: String?,
        title: String?,
        publisher: Publisher?,
        content: String?,
        annex: Annex?,
        star: StarBean?,
        share: ShareBean?,
        isContentExpanded: Boolean,
        itemType: String): this() {
        this.id = id
        this.title= title
        this.publisher = publisher
        this.content = content
        this.annex = annex
        this.star = star
        this.share = share
        this.isContentExpanded = isContentExpanded
        this.itemType = itemType
    }


    /**
     * Writes every field in the order the Parcel constructor reads them, so a new field must go at
     * the same position in both places. Nullable nested beans go straight to writeParcelable,
     * which records a null marker, so a null publisher, annex, star, share or comment comes back
     * as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(itemType)
        parcel.writeInt(totalCount)
        parcel.writeInt(remindCount)
        parcel.writeParcelable(mAuthorInfoBean, flags)
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeParcelable(publisher, flags)
        parcel.writeString(content)
        parcel.writeParcelable(annex, flags)
        parcel.writeParcelable(star, flags)
        parcel.writeParcelable(share, flags)
        parcel.writeByte(if (isContentExpanded) 1 else 0)
        parcel.writeLong(createTime)
        parcel.writeByte(if (top) 1 else 0)
        parcel.writeParcelable(comment, flags)
        parcel.writeSerializable(actionList)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }


    /**
     * Comment summary for an entry; only the count travels through the Parcel.
     */
    class CommentBean() : Parcelable {

        var count = 0


        constructor(parcel: Parcel) : this() {
            count = parcel.readInt()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(count)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion object CREATOR makes Kotlin emit a static CREATOR field on the
         * class, which is the field readParcelable looks up; each nested bean below repeats this
         * pattern.
         */
        companion object CREATOR : Parcelable.Creator<CommentBean> {
            override fun createFromParcel(parcel: Parcel): CommentBean {
                return CommentBean(parcel)
            }

            override fun newArray(size: Int): Array<CommentBean?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Author data for an entry; the three strings are parceled in declaration order.
     */
    class Publisher() : Parcelable {
        var id: String? = null
        var avatarUrl: String? = null
        var nickName: String? = null

        constructor(parcel: Parcel) : this() {
            this.id = parcel.readString()
            this.avatarUrl = parcel.readString()
            this.nickName = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(avatarUrl)
            parcel.writeString(nickName)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Publisher> {
            override fun createFromParcel(parcel: Parcel): Publisher {
                return Publisher(parcel)
            }

            override fun newArray(size: Int): Array<Publisher?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Attachment data made of a type string, an image list and an optional video.
     */
    class Annex() : Parcelable {
        var type: String? = null
        var images: ArrayList<ImageData>? = ArrayList()
        var video: VideoBean? = null

        constructor(parcel: Parcel) : this() {
            type = parcel.readString()
            video = parcel.readParcelable(VideoBean::class.java.classLoader)
            // readTypedList fills the existing images list, which the property initializer has
            // already created because this() runs first; ImageData here refers to its companion
            // Creator. The list is read after video because writeToParcel writes it after video.
            parcel.readTypedList(images, ImageData)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(type)
            parcel.writeParcelable(video, flags)
            parcel.writeTypedList(images)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Annex> {
            override fun createFromParcel(parcel: Parcel): Annex {
                return Annex(parcel)
            }

            override fun newArray(size: Int): Array<Annex?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Video attachment that also carries playback state, so a parceled entry keeps its pause flag,
     * sound flag and resume position along with the source, cover and size.
     */
    class VideoBean() : Parcelable {
        var src: String? = null
        var coverImage: ImageData? = null
        var width = 0
        var height = 0
        var isPause = false// 当前的播放状态、是否暂停
        var hasSound = false// 是否有声音
        var currentPosition = 0 //  恢复播放时的进度


        constructor(parcel: Parcel) : this() {
            src = parcel.readString()
            coverImage = parcel.readParcelable(ImageData::class.java.classLoader)
            width = parcel.readInt()
            height = parcel.readInt()
            isPause = parcel.readByte() != 0.toByte()
            hasSound = parcel.readByte() != 0.toByte()
            currentPosition = parcel.readInt()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(src)
            parcel.writeParcelable(coverImage, flags)
            parcel.writeInt(width)
            parcel.writeInt(height)
            parcel.writeByte(if (isPause) 1 else 0)
            parcel.writeByte(if (hasSound) 1 else 0)
            parcel.writeInt(currentPosition)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<VideoBean> {
            override fun createFromParcel(parcel: Parcel): VideoBean {
                return VideoBean(parcel)
            }

            override fun newArray(size: Int): Array<VideoBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Star count plus a flag, with the flag parceled as one byte.
     */
    class StarBean() : Parcelable {
        var count = 0
        var hasStar = false

        constructor(parcel: Parcel) : this() {
            count = parcel.readInt()
            hasStar = parcel.readByte() != 0.toByte()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(count)
            parcel.writeByte(if (hasStar) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<StarBean> {
            override fun createFromParcel(parcel: Parcel): StarBean {
                return StarBean(parcel)
            }

            override fun newArray(size: Int): Array<StarBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Share payload of four strings, parceled in declaration order.
     */
    class ShareBean() : Parcelable {
        var title: String? = null
        var content: String? = null
        var link: String? = null
        var image: String? = null

        constructor(parcel: Parcel) : this() {
            title = parcel.readString()
            content = parcel.readString()
            link = parcel.readString()
            image = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeString(content)
            parcel.writeString(link)
            parcel.writeString(image)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ShareBean> {
            override fun createFromParcel(parcel: Parcel): ShareBean {
                return ShareBean(parcel)
            }

            override fun newArray(size: Int): Array<ShareBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The ITEM_TYPE_ strings are the values for itemType, and the DISCOVER_ strings name
     * attachment kinds; each ITEM_TYPE_ value equals its constant's name.
     */
    companion object {


        val ITEM_TYPE_TITLE: String = "ITEM_TYPE_TITLE"

        val ITEM_TYPE_AUTHOR: String = "ITEM_TYPE_AUTHOR"

        val ITEM_TYPE_END: String = "ITEM_TYPE_END"

        val ITEM_TYPE_HOMEPAGE_TITLE: String = "ITEM_TYPE_HOMEPAGE_TITLE"

        val ITEM_TYPE_EMPTY: String = "ITEM_TYPE_EMPTY"
        val ITEM_TYPE_DYNAMIC_REMIND: String = "ITEM_TYPE_DYNAMIC_REMIND"

        val DISCOVER_IMAGE: String = "IMAGE"
        val DISCOVER_VIDEO: String = "VIDEO"

        @JvmField
        val CREATOR = object : Parcelable.Creator<DiscoverBean> {
            override fun createFromParcel(parcel: Parcel): DiscoverBean {
                return DiscoverBean(parcel)
            }

            override fun newArray(size: Int): Array<DiscoverBean?> {
                return arrayOfNulls(size)
            }
        }
    }

}
