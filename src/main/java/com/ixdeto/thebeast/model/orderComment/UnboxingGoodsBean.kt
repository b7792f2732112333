/*
 * Carries the basic goods data shared by order and review lists and makes it Parcelable, with
 * writeToParcel and readFromParcel keeping the same field order. readFromParcel is open so that a
 * subclass can read its own fields after calling super, and GoodsEvaluateBean does exactly that.
 */
package com.ixdeto.thebeast.model.orderComment

import android.os.Parcel
import android.os.Parcelable

import com.ixdeto.thebeast.view.main.videolist.model.BaseItem

/**
 * @description 商品品单通用bean（可开箱晒单体评商品列表的bean，订单详情）
 */
open class UnboxingGoodsBean : BaseItem, Parcelable {

    var code: String? = null//商品code
    var productCode: String? = null//商品productCode
    var spvId: Int = 0 //商品sku id
    var spvName: String? = null
    var price: Float = 0.toFloat()
    var spvDesc: String? = null//套装可视化显示
    var image: String? = null
    var hasEvaluate: Boolean = false //是否已点评

    constructor() {}

    /**
     * Calls the open readFromParcel from a constructor, so an override would run before the
     * subclass's property initializers. GoodsEvaluateBean therefore does not use this constructor.
     */
    constructor(parcel: Parcel) {
        readFromParcel(parcel)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(code)
        dest.writeString(productCode)
        dest.writeInt(spvId)
        dest.writeString(spvName)
        dest.writeFloat(price)
        dest.writeString(spvDesc)
        dest.writeString(image)
        // Stored as 1 or 0, and readFromParcel treats any nonzero byte as true.
        dest.writeByte((if (hasEvaluate) 1 else 0).toByte())
    }

    open fun readFromParcel(`in`: Parcel) {
        code = `in`.readString()
        productCode = `in`.readString()
        spvId = `in`.readInt()
        spvName = `in`.readString()
        price = `in`.readFloat()
        spvDesc = `in`.readString()
        image = `in`.readString()
        hasEvaluate = `in`.readByte().toInt() != 0
    }

    override fun describeContents(): Int {
        return 0
    }


    companion object CREATOR : Parcelable.Creator<UnboxingGoodsBean> {
        override fun createFromParcel(parcel: Parcel): UnboxingGoodsBean {
            return UnboxingGoodsBean(parcel)
        }

        override fun newArray(size: Int): Array<UnboxingGoodsBean?> {
            return arrayOfNulls(size)
        }
    }
}
