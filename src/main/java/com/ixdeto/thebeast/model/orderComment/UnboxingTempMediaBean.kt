/*
 * Holds one image or video entry with its nickname, content and satisfaction while an unboxing
 * post is being prepared, and makes it Parcelable. The Parcel constructor first delegates to the
 * empty primary constructor. It then reads fields in the exact order writeToParcel writes them:
 * type, image, video, nickName, content, satisfaction.
 */
package com.ixdeto.thebeast.model.orderComment

import android.os.Parcel
import android.os.Parcelable

import com.ixdeto.thebeast.model.DiscoverBean
import com.ixdeto.thebeast.model.base.ImageData

/**
 * @description 开箱晒单时临时保存的图片或视频信息
 */
class UnboxingTempMediaBean() : Parcelable {
    var type :String? = null
    var image: ImageData? = null
    var video: DiscoverBean.VideoBean? = null
    var nickName: String? = null
    var content: String? = null
    /**
     * Defaults to 0 when never set and is parceled as a plain Int.
     */
    var satisfaction:Int = 0

    constructor(parcel: Parcel) : this() {
        type = parcel.readString()
        image = parcel.readParcelable(ImageData::class.java.classLoader)
        video = parcel.readParcelable(DiscoverBean.VideoBean::class.java.classLoader)
        nickName = parcel.readString()
        content = parcel.readString()
        satisfaction = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        // image and video may each be null. writeParcelable records that, and readParcelable on
        // the read side returns null for it.
        parcel.writeParcelable(image, flags)
        parcel.writeParcelable(video, flags)
        parcel.writeString(nickName)
        parcel.writeString(content)
        parcel.writeInt(satisfaction)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UnboxingTempMediaBean> {
        override fun createFromParcel(parcel: Parcel): UnboxingTempMediaBean {
            return UnboxingTempMediaBean(parcel)
        }

        override fun newArray(size: Int): Array<UnboxingTempMediaBean?> {
            return arrayOfNulls(size)
        }
    }

}
