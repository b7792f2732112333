/*
 * Carries an author's profile fields and passes them across Android component boundaries as a
 * Parcelable. writeToParcel writes fifteen fields in a fixed order, and the Parcel constructor
 * reads them back in that same order. Adding, removing or reordering a field means changing both
 * sides together, or later fields will be read from the wrong bytes. Booleans travel as a single
 * byte, 1 for true and 0 for false.
 */
package com.ixdeto.thebeast.model.discover

import android.os.Parcel
import android.os.Parcelable

class DiscoverAuthorInfoBean() : Parcelable {

    /**
     * "authorId" :int
     * "nickName" : string
     * "avatarUrl" : string
     * "needReset": boolean(是否需要重置)
     * "age" : int
     * "gender" : string
     * "constellation" : string
     * "personalStatus" : string
     * "career" : string
     * "interest" : string
     * "profile" : string
     *
     */

    var authorId: Int = 0
    var nickName: String? = null
    var avatarUrl: String? = null
    var needReset: Boolean = false
    var age: Int = 0
    var gender: String? = null
    /**
     * genderValue, constellationValue and personalStatusValue do not appear in the field comment
     * above; each is parceled right after its paired field.
     */
    var genderValue: String? = null
    var constellation: String? = null
    var constellationValue: String? = null
    var personalStatus: String? = null
    var personalStatusValue: String? = null
    var career: String? = null
    var interest: String? = null
    var profile: String? = null
    var self: Boolean = false

    //增加一个Pacelable的构造函数
    constructor(parcel: Parcel) : this() {
        authorId = parcel.readInt()
        nickName = parcel.readString()
        avatarUrl = parcel.readString()
        // Any nonzero byte reads as true, but writeToParcel only ever writes 1 or 0.
        needReset = parcel.readByte() != 0.toByte()
        age = parcel.readInt()
        gender = parcel.readString()
        genderValue = parcel.readString()
        constellation = parcel.readString()
        constellationValue = parcel.readString()
        personalStatus = parcel.readString()
        personalStatusValue = parcel.readString()
        career = parcel.readString()
        interest = parcel.readString()
        profile = parcel.readString()
        // self is written last, so it is read last; it is also missing from the field comment
        // above.
        self = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(authorId)
        parcel.writeString(nickName)
        parcel.writeString(avatarUrl)
        parcel.writeByte(if (needReset) 1 else 0)
        parcel.writeInt(age)
        parcel.writeString(gender)
        parcel.writeString(genderValue)
        parcel.writeString(constellation)
        parcel.writeString(constellationValue)
        parcel.writeString(personalStatus)
        parcel.writeString(personalStatusValue)
        parcel.writeString(career)
        parcel.writeString(interest)
        parcel.writeString(profile)
        parcel.writeByte(if (self) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DiscoverAuthorInfoBean> {
        override fun createFromParcel(parcel: Parcel): DiscoverAuthorInfoBean {
            return DiscoverAuthorInfoBean(parcel)
        }

        override fun newArray(size: Int): Array<DiscoverAuthorInfoBean?> {
            return arrayOfNulls(size)
        }
    }

}
