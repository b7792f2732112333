/*
 * Carries an image's pixel size and source string through Android Parcels; CREATOR rebuilds each
 * instance with the Parcel constructor.
 */
package com.ixdeto.thebeast.model.base

import android.os.Parcel
import android.os.Parcelable

class ImageData : Parcelable {
    var width= 0
    var height=0
    var src: String? =null

    constructor()

    /**
     * Reads width, height, then src, mirroring writeToParcel; both sides must keep the same order
     * or the fields swap.
     */
    constructor(parcel: Parcel) : this() {
        width = parcel.readInt()
        height = parcel.readInt()
        src = parcel.readString()

    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(width)
            parcel.writeInt(height)
            parcel.writeString(src)
    }

    companion object CREATOR : Parcelable.Creator<ImageData> {
        override fun createFromParcel(parcel: Parcel): ImageData {
            return ImageData(parcel)
        }

        override fun newArray(size: Int): Array<ImageData?> {
            return arrayOfNulls(size)
        }
    }

}
