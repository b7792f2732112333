/*
 * Holds one uploaded media item's id, address, kind, pixel dimensions and size, and passes it
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must write
 * and read the six fields in the same order and with the same types. The CREATOR companion sends
 * unparceling into that constructor and also holds the string codes used in type.
 */
package com.ixdeto.thebeast.model.discover

import android.os.Parcel
import android.os.Parcelable

class BaseMediaBeanUploaded() : Parcelable {
    companion object CREATOR : Parcelable.Creator<BaseMediaBeanUploaded> {
        override fun createFromParcel(parcel: Parcel): BaseMediaBeanUploaded {
            return BaseMediaBeanUploaded(parcel)
        }

        override fun newArray(size: Int): Array<BaseMediaBeanUploaded?> {
            return arrayOfNulls(size)
        }

        //图片
        const val IMAGE = "IMAGE"
        //视频
        const val VIDEO = "VIDEO"
        //音频
        const val AUDIO = "AUDIO"
    }

    /**
     * mediaId : int
     * url : string
     * type : IMAGE / VIDEO / AUDIO
     * width : int
     * height : int
     * size : float
     */

    var mediaId: Int = 0
    /**
     * url and type may be null and still parcel correctly, because writeString and readString
     * carry null through.
     */
    var url: String? = null
    var type: String? = null
    var width: Int = 0
    var height: Int = 0
    var size: Float = 0f

    //增加一个Parcelable的构造函数
    constructor(parcel: Parcel) : this() {
        mediaId = parcel.readInt()
        url = parcel.readString()
        type = parcel.readString()
        width = parcel.readInt()
        height = parcel.readInt()
        size = parcel.readFloat()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(mediaId)
        parcel.writeString(url)
        parcel.writeString(type)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeFloat(size)
    }

    override fun describeContents(): Int {
        return 0
    }

}
