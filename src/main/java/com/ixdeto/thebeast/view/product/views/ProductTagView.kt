/*
 * A base tag view that inflates a layout with a description text and an icon. Callers can set the
 * text, its color and the icon, and can add a thin border.
 */
package com.ixdeto.thebeast.view.product.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

import com.ixdeto.thebeast.R

abstract class ProductTagView(context: Context) : FrameLayout(context) {

    private var descriptionView: TextView? = null
    private var iconView: ImageView? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_product_tag,
                this)
        descriptionView = findViewById<View>(R.id.descriptionView) as TextView
        iconView = findViewById<View>(R.id.iconView) as ImageView
    }

    fun setBorderColor(@ColorInt borderColor: Int) {
        val drawable = GradientDrawable()
        // The density is cut down to a whole number, so a density of 2.75 gives a 2 px stroke. The
        // padding matches the stroke so the content sits inside the border.
        val px = context.resources.displayMetrics.density.toInt()
        drawable.setStroke(px, borderColor)
        // Each call creates a new drawable and replaces whatever background was there before.
        background = drawable
        setPadding(px, px, px, px)
    }

    fun setDescription(des: String) {
        descriptionView!!.text = des
    }

    fun setDescriptionTextColor(@ColorInt color: Int) {
        descriptionView!!.setTextColor(color)
    }

    fun setIconRes(@DrawableRes drawableRes: Int) {
        iconView!!.setImageResource(drawableRes)
    }
}
