/*
 * A filter option with an id, a name, a selected flag and a sortLetters string that can move
 * between Android components as a Parcelable. The parcel constructor reads the four fields in
 * exactly the order writeToParcel writes them, and CREATOR rebuilds instances from that stream.
 * Equality and hashCode use only id and name, so isSelected and sortLetters never affect matching
 * in sets, maps or list lookups.
 */
package com.ixdeto.thebeast.model.bean

import android.os.Parcel
import android.os.Parcelable

open class FilterBaseBean() : Parcelable {
    var id: String? = null

    var name: String? = null

    var isSelected: Boolean = false //是否选中

    var sortLetters: String? = ""   //显示选项字母排序
        get() {
            return field
        }
        set(value) {
            field = value
        }

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        name = parcel.readString()
        // The flag travels as a single byte: true is written as 1 and false as 0, and any non-zero
        // byte reads back as true.
        isSelected = parcel.readByte() != 0.toByte()
        sortLetters = parcel.readString()
    }

    constructor(id: String, name: String) : this() {
        this.id = id
        this.name = name
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeByte(if (isSelected) 1 else 0)
        parcel.writeString(sortLetters)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        if (javaClass != other.javaClass) return false

        other as FilterBaseBean

        // For example, two options with id "a" and name "A" are equal even when only one of them
        // is selected.
        if (other.id == this.id && other.name == this.name) return true

        return false
    }

    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        return result
    }

    companion object CREATOR : Parcelable.Creator<FilterBaseBean> {
        override fun createFromParcel(parcel: Parcel): FilterBaseBean {
            return FilterBaseBean(parcel)
        }

        override fun newArray(size: Int): Array<FilterBaseBean?> {
            return arrayOfNulls(size)
        }
    }


}
