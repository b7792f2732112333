/*
 * Describes one post-list item: a type string beside four nullable payload slots, each a mutable
 * holder nested here, with further holders for authors, stars, media, links and annexes. Only the
 * media branch can cross a Parcel: MainMedia writes its type, its FunnyVideo and its FunnyImage
 * list, and FunnyVideo writes its own cover FunnyImage, so the three Parcelable classes form one
 * nested chain. Each reads its fields back in the exact order it wrote them.
 */
package com.ixdeto.thebeast.model

import android.os.Parcel
import android.os.Parcelable
import com.ixdeto.thebeast.model.base.ImageData

class PostItemsBean {

    /**
     * Kept as a plain string; nothing in this class ties its value to which payload field below is
     * set.
     */
    var type: String? = null
    var funnyPost: FunnyPost? = null
    var funnyReview: FunnyReview? = null
    var funnyOperate: FunnyOperate? = null
    var shareOrder: ShareOrder? = null

    class FunnyPost {
        var id: Int? = null
        var title: String? = null
        var content: String? = null
        var author: FunnyAuthor? = null
        var createTime: Long? = null
        var editable: Boolean? = null
        var topic: FunnyPostTopic? = null
        var media: MainMedia? = null
        var star: FunnyStar? = null
        var postStars: Array<FunnyPostStar>? = null
        var share: ShareBean? = null
        /**
         * Unlike most fields here, illegalPic and show are non-null with defaults, so readers need
         * no null checks for them.
         */
        var illegalPic = ""
        var show = true
    }

    class ShareOrder {
        var spvId: String? = null
        var code: String? = null
        var spvName: String? = null
        var productCode: String? = null
        /**
         * price is a non-null Float starting at 0, while selected below defaults to false but
         * stays nullable.
         */
        var price = 0F
        var image: String? = null
        var content: String? = null
        var evaluator: Evaluator? = null
        var star: Star? = null
        var annex: Annex? = null
        var selected: Boolean? = false
    }

    class Annex {
        var type: String? = null
        var images: ArrayList<FunnyBean.Image>? = null
        var video: DiscoverBean.VideoBean? = null
    }

    class Star {
        var code: String? = null
        var count: Int? = null
        /**
         * hasStar starts false here, whereas FunnyStar.hasStar starts null, so the two star
         * holders need different null handling.
         */
        var hasStar: Boolean? = false
    }

    class Evaluator {
        var id: String? = null
        var nickName: String? = null
        var avatarUrl: String? = null
        var anonymous: String? = null
    }

    class FunnyReview {
        var id: Int? = null
        var title: String? = null
        var shopName: String? = null
        var shopId: Int? = null
        var image: FunnyImage? = null
    }

    class FunnyOperate {
        var image: FunnyImage? = null
        var link: FunnyLink? = null
    }

    class FunnyLink {
        var type: String? = null
        var value: String? = null
    }

    class FunnyPostStar {
        var author: FunnyAuthor? = null
        var createTime: Long? = null
    }


    class FunnyAuthor {
        var nickName: String? = null
        var avatar: String? = null
    }


    class FunnyStar {
        var hasStar: Boolean? = null
        var count: Int? = null
    }


    /**
     * Parcel layout is the type string, then the video as a nested Parcelable, then the images as
     * a typed list; the constructor below must read in that same order.
     */
    class MainMedia() : Parcelable {

        var type: String? = null
        var video: FunnyVideo? = null
        var images: ArrayList<FunnyImage>? = null

        constructor(parcel: Parcel) : this() {
            type = parcel.readString()

            // FunnyVideo's class loader is passed so the nested object can be rebuilt; a null
            // video written by writeParcelable reads back as null.
            video = parcel.readParcelable(FunnyVideo::class.java.classLoader)

            // A null list written by writeTypedList comes back as null rather than an empty list,
            // and each element is rebuilt through FunnyImage.CREATOR.
            images = parcel.createTypedArrayList(FunnyImage.CREATOR)
        }






        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(type)
            parcel.writeParcelable(video, flags)
        	parcel.writeTypedList(images)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR gives the class the static CREATOR field Android looks up
         * when unparceling.
         */
        companion object CREATOR : Parcelable.Creator<MainMedia> {
            override fun createFromParcel(parcel: Parcel): MainMedia {
                return MainMedia(parcel)
            }

            override fun newArray(size: Int): Array<MainMedia?> {
                return arrayOfNulls(size)
            }
        }
    }

    class FunnyVideo() : Parcelable {
        var videoId: Int? = null
        var src: String? = null
        var coverImage: FunnyImage? = null
        var width = 0
        var height = 0
        var isPause = false
        var hasSound = false
        var currentPosition = 0

        /**
         * Read order mirrors writeToParcel: src, cover image, width, height, the two flags, then
         * currentPosition; videoId is not part of the layout.
         */
        constructor(parcel: Parcel) : this() {
            src = parcel.readString()
            coverImage = parcel.readParcelable(ImageData::class.java.classLoader)
            width = parcel.readInt()
            height = parcel.readInt()
            // Booleans travel as one byte each: true is written as 1, and any nonzero byte reads
            // back as true.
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

        companion object CREATOR : Parcelable.Creator<FunnyVideo> {
            override fun createFromParcel(parcel: Parcel): FunnyVideo {
                return FunnyVideo(parcel)
            }

            override fun newArray(size: Int): Array<FunnyVideo?> {
                return arrayOfNulls(size)
            }
        }
    }


    class FunnyPostTopic {
        var id: Int? = null
        var title: String? = null
    }


    /**
     * Parcels width, height and src in that order; imageId is not written, so an unparceled copy
     * keeps its default null.
     */
    class FunnyImage() : Parcelable {
        var imageId: Int? = null
        var width = 0
        var height = 0
        var src: String? = null

        constructor(parcel: Parcel) : this() {
            width = parcel.readInt()
            height = parcel.readInt()
            src = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(width)
            parcel.writeInt(height)
            parcel.writeString(src)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<FunnyImage> {
            override fun createFromParcel(parcel: Parcel): FunnyImage {
                return FunnyImage(parcel)
            }

            override fun newArray(size: Int): Array<FunnyImage?> {
                return arrayOfNulls(size)
            }
        }
    }
}
