/*
 * Holds share request fields, a list of per-platform entries and four platform name constants.
 * Only the nested platform entry implements Parcelable. It writes and reads its eight strings in
 * one fixed order so it can be passed through Android parcels.
 */
package com.ixdeto.thebeast.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 商城内 分享功能
 */
class JSShareBean {

    //标题
    var title: String? = null

    //内容
    var content: String? = null

    //页面URL
    var link: String? = null

    //目标渠道
    var target: String? = null


    var type: String? = null
    var path: String? = null
    var image: String? = null
    var imageLink: String? = null
    var platforms: ArrayList<JSSharePlatformBean>? = ArrayList()

    companion object{

        /**
         * 微信好友
         */
        const val PLATFORM_WECHAT = "WECHAT"

        /**
         * 微博
         */
        const val PLATFORM_WEIBO = "WEIBO"

        /**
         * QQ
         */
        const val PLATFORM_QQ = "QQ"

        /**
         * 微信朋友圈
         */
        const val PLATFORM_MOMENT = "MOMENT"

    }


    class JSSharePlatformBean() : Parcelable {
        var type: String? = null
        var title: String? = null
        var content: String? = null
        var link: String? = null
        var target: String? = null
        var image: String? = null
        var imageLink: String? = null
        var path: String? = null
        /**
         * Reads in exactly the order writeToParcel writes, not the declaration order. For example,
         * imageLink comes fifth, before target and image. Reordering one side alone shifts every
         * later field.
         */
        constructor(parcel: Parcel) : this() {
            type = parcel.readString()
            title = parcel.readString()
            content = parcel.readString()
            link = parcel.readString()
            imageLink = parcel.readString()
            target = parcel.readString()
            image = parcel.readString()
            path = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(type)
            parcel.writeString(title)
            parcel.writeString(content)
            parcel.writeString(link)
            parcel.writeString(imageLink)
            parcel.writeString(target)
            parcel.writeString(image)
            parcel.writeString(path)
        }

        /**
         * Returns 0 because only strings are written and no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Named CREATOR so the Android framework can find it to rebuild entries. newArray returns
         * an all-null array of the requested size.
         */
        companion object CREATOR : Parcelable.Creator<JSSharePlatformBean> {
            override fun createFromParcel(parcel: Parcel): JSSharePlatformBean {
                return JSSharePlatformBean(parcel)
            }

            override fun newArray(size: Int): Array<JSSharePlatformBean?> {
                return arrayOfNulls(size)
            }
        }


    }

}
