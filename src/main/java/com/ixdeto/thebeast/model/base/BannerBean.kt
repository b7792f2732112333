package com.ixdeto.thebeast.model.base

import android.os.Parcel
import android.os.Parcelable

class BannerBean() : Parcelable {
    var link :LinkData? = null
    var width= 0
    var height=0
    var src: String? =null

    /**
     * Reads link, width, height, then src, the same order writeToParcel writes them; changing one
     * order without the other mixes up the fields.
     */
    constructor(parcel: Parcel) : this() {
        link = parcel.readParcelable(LinkData::class.java.classLoader)
        width = parcel.readInt()
        height = parcel.readInt()
        src = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(link, flags)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeString(src)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Must be named CREATOR because Android looks up that field to rebuild the object from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<BannerBean> {
        override fun createFromParcel(parcel: Parcel): BannerBean {
            return BannerBean(parcel)
        }

        override fun newArray(size: Int): Array<BannerBean?> {
            return arrayOfNulls(size)
        }
    }
}
