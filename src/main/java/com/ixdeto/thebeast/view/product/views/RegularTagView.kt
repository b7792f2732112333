/*
 * Builds a product price tag with an optional icon, a description and matching text and border
 * colors, all chosen from the constructor arguments. The icon comes from mapping the type name
 * through getTagResources, and the colors are parsed from the given strings or fall back to the
 * product_tag_regular color.
 */
package com.ixdeto.thebeast.view.product.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.ProductDetailsBean.PRICE_TAG_ICON_TYPE
import com.ixdeto.thebeast.utils.UIUtils

@SuppressLint("ViewConstructor")
class RegularTagView : ProductTagView {

    @ColorInt
    private val primColor = UIUtils.getColor(R.color.product_tag_regular)

    constructor(context: Context, typeName: String?, tagDescription: String?, edgeColor: String?, textColor: String?) : super(context) {
        typeName?.let {
            val res = getTagResources(it)
            // -1 marks an unknown type name, so the tag keeps no icon.
            if (res != -1) {
                this.setIconRes(res)
            }
        }
        tagDescription?.let {
            this.setDescription(it)
        }

        // Both colors must be non-empty to be used; if either is missing, text and border both use
        // the default color.
        if (edgeColor == null || edgeColor == "" || textColor == null || textColor == "") {
            setDescriptionTextColor(primColor)
            setBorderColor(primColor)
        } else {
            try {
                setDescriptionTextColor(Color.parseColor(textColor))
                setBorderColor(Color.parseColor(edgeColor)
                )
            } catch (e: IllegalArgumentException) {
                setDescriptionTextColor(primColor)
                setBorderColor(primColor)
            }
        }

    }


    @DrawableRes
    private fun getTagResources(name: String): Int {
        return when (name) {
            PRICE_TAG_ICON_TYPE.PHONE -> R.mipmap.icon_pricetag_app
            PRICE_TAG_ICON_TYPE.CROWN -> R.mipmap.icon_pricetag_viponly
            PRICE_TAG_ICON_TYPE.CAKE -> R.mipmap.icon_pricetag_birth
            PRICE_TAG_ICON_TYPE.VIP1 -> R.mipmap.ic_product_tag_v1
            PRICE_TAG_ICON_TYPE.VIP2 -> R.mipmap.ic_product_tag_v2
            PRICE_TAG_ICON_TYPE.VIP3 -> R.mipmap.ic_product_tag_v3
            PRICE_TAG_ICON_TYPE.VIP4 -> R.mipmap.ic_product_tag_v4
            else -> -1
        }
    }
}
