/*
 * Carries a title, an icon and a list of content entries, and can be written to a Parcel and
 * rebuilt from it. The outer bean writes title and icon as strings and its entries as a typed
 * list. Each ContentBean writes its link type and its string list as a Serializable, and every
 * Parcel constructor reads the fields back in that same order.
 */
package com.ixdeto.thebeast.model.benefit

import android.os.Parcel
import android.os.Parcelable

class BenefitReceiveAlertBean() : Parcelable {
    var title: String? = null
    var icon: String? = null
    var items: ArrayList<ContentBean>? = ArrayList()



    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        icon = parcel.readString()
        // items already holds the empty list from its initializer, which readTypedList fills in
        // place.
        parcel.readTypedList(items, ContentBean.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(icon)
        parcel.writeTypedList(items)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BenefitReceiveAlertBean> {
        override fun createFromParcel(parcel: Parcel): BenefitReceiveAlertBean {
            return BenefitReceiveAlertBean(parcel)
        }

        override fun newArray(size: Int): Array<BenefitReceiveAlertBean?> {
            return arrayOfNulls(size)
        }
    }

    class ContentBean() : Parcelable {
        var linkType: String? = null
        var contents: ArrayList<String>? = ArrayList()

        constructor(parcel: Parcel) : this() {
            linkType = parcel.readString()
            // If the written list was null, the empty list from the initializer is kept, so
            // contents is not null after unparceling.
            val list = parcel.readSerializable() as ArrayList<String>?
            if (list != null) {
                contents = list
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(linkType)
            parcel.writeSerializable(contents)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ContentBean> {
            override fun createFromParcel(parcel: Parcel): ContentBean {
                return ContentBean(parcel)
            }

            override fun newArray(size: Int): Array<ContentBean?> {
                return arrayOfNulls(size)
            }
        }

    }


}
