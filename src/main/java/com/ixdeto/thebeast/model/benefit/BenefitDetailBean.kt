/*
 * Holds the detail of one benefit as plain mutable fields, with nested beans for its state, quota
 * and long description. The outer class and its state and quota beans are not Parcelable. Only the
 * description tree (BenefitDetailDescBean with ContentBean, DescBean and ListBean) can be written
 * to a Parcel and rebuilt from it. Each of these beans writes its fields in a fixed order, and its
 * Parcel constructor must read them back in that same order.
 */
package com.ixdeto.thebeast.model.benefit

import android.os.Parcel
import android.os.Parcelable

class BenefitDetailBean {

    var id = 0

    var name: String? = null

    /**
     * Starts true, while redeemable starts false.
     */
    var enumerable = true


    var detailIcon: String? = null

    //未点击的ICON
    var icon: String? = null
    //点击的ICON
    var pressedIcon: String? = null

    var redeemable = false

    /**
     * Starts as an empty list rather than null, but the nullable type still allows null to be
     * assigned.
     */
    var briefDesc: ArrayList<String>? = ArrayList()
    var detailDesc: BenefitDetailDescBean? = null

    var quota: BenefitQuotaBean? = null
    var state: BenefitStateBean? = null

    /**
     * Known values for BenefitStateBean.type. Because type is a plain String, nothing limits it to
     * these.
     */
    companion object {
        const val BENEFIT_STATE_TYPE_USED = "USED"
        const val BENEFIT_STATE_TYPE_VALID = "VALID"
        const val BENEFIT_STATE_TYPE_PRE = "PRE"
        const val BENEFIT_STATE_TYPE_EXPIRED = "EXPIRED"
        const val BENEFIT_STATE_TYPE_INVALID = "INVALID"
    }

    class BenefitStateBean{
        var desc: String? = null
        var type: String?  = null

    }

    class BenefitQuotaBean{
        var desc: String? = null
        /**
         * left and total are separate ints that both start at 0.
         */
        var left = 0
        var total = 0
    }

    class BenefitDetailDescBean() : Parcelable {
        var content: ContentBean? = null
        var desc: DescBean? = null



        /**
         * Reads content before desc, matching the order writeToParcel uses. Each read uses the
         * nested class's class loader, and a null written by writeParcelable reads back as null.
         */
        constructor(parcel: Parcel) : this() {
            content = parcel.readParcelable(ContentBean::class.java.classLoader)
            desc = parcel.readParcelable(DescBean::class.java.classLoader)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(content, flags)
            parcel.writeParcelable(desc, flags)
        }

        /**
         * Returns 0 because no field holds a file descriptor.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Named CREATOR so that it becomes the static CREATOR field Android looks up when
         * rebuilding this Parcelable. newArray returns an array of nulls for the caller to fill.
         */
        companion object CREATOR : Parcelable.Creator<BenefitDetailDescBean> {
            override fun createFromParcel(parcel: Parcel): BenefitDetailDescBean {
                return BenefitDetailDescBean(parcel)
            }

            override fun newArray(size: Int): Array<BenefitDetailDescBean?> {
                return arrayOfNulls(size)
            }
        }

    }

    class ContentBean() : Parcelable {
        var title: String? = null
        var items: ArrayList<ListBean>? = ArrayList()

        /**
         * items already holds the empty list from its initializer when this body runs, and
         * readTypedList fills that existing list rather than returning a new one.
         */
        constructor(parcel: Parcel) : this() {
            title = parcel.readString()
            parcel.readTypedList(items, ListBean.CREATOR)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeTypedList(items)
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

    class DescBean() : Parcelable {
        var title: String? = null
        var items: ArrayList<String>? = ArrayList()

        /**
         * A null items list is written as a null Serializable. In that case the empty list from
         * the initializer is kept, so items is never null after unparceling.
         */
        constructor(parcel: Parcel) : this() {
            title = parcel.readString()
            val list = parcel.readSerializable() as ArrayList<String>?
            if (list != null) {
                items = list
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeSerializable(items)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<DescBean> {
            override fun createFromParcel(parcel: Parcel): DescBean {
                return DescBean(parcel)
            }

            override fun newArray(size: Int): Array<DescBean?> {
                return arrayOfNulls(size)
            }
        }

    }

    class ListBean() : Parcelable {
        var link: String? = null
        var title: String? = null
        var linkTitle: String? = null

        /**
         * Reads link, title and linkTitle in the same order writeToParcel writes them. Swapping
         * any two would put values into the wrong fields.
         */
        constructor(parcel: Parcel) : this() {
            link = parcel.readString()
            title = parcel.readString()
            linkTitle = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(link)
            parcel.writeString(title)
            parcel.writeString(linkTitle)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ListBean> {
            override fun createFromParcel(parcel: Parcel): ListBean {
                return ListBean(parcel)
            }

            override fun newArray(size: Int): Array<ListBean?> {
                return arrayOfNulls(size)
            }
        }

    }

}
