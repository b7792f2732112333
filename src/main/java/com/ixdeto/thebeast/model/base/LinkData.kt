/*
 * Pairs a link type with its value and passes both through Android Parcels, writing and reading
 * them in the same order.
 */
package com.ixdeto.thebeast.model.base

import android.os.Parcel
import android.os.Parcelable

class LinkData() : Parcelable {
    /**
     * list 搜索页
     * product 商品详情页
     * category 商品分类列表
     * program 小程序
     * none 无链接
     * deeplink 深链接
     */
    var type: String? = null
    /**
     * Its meaning depends on type; for deeplink, SensorLinkType passes it to DeepLinkInfo.
     */
    var value: String? =null

    /**
     * A null string written by writeToParcel is read back as null here.
     */
    constructor(parcel: Parcel) : this() {
        type = parcel.readString()
        value = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LinkData> {
        override fun createFromParcel(parcel: Parcel): LinkData {
            return LinkData(parcel)
        }

        override fun newArray(size: Int): Array<LinkData?> {
            return arrayOfNulls(size)
        }
    }
}
