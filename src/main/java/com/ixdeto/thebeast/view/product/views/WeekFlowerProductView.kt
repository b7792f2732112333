/*
 * Product card showing an image, a brand name, a description, the current price and an optional
 * struck-through original price, inflated from one layout. Each setter updates one child view on
 * its own, with images loaded through Glide and prices formatted by PriceUtils.formatTo2.
 */
package com.ixdeto.thebeast.view.product.views

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.utils.PriceUtils

class WeekFlowerProductView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private var imgProductIcon: ImageView? = null
    private var tvName: TextView? = null
    private var tvDescribe: TextView? = null
    private var tvPrice: TextView? = null
    private var tvRawPrice: TextView? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_week_flower_product_view, this)

        imgProductIcon = findViewById(R.id.img_product_icon)
        tvName = findViewById(R.id.tv_name)
        tvDescribe = findViewById(R.id.tv_describe)
        tvPrice = findViewById(R.id.tv_price)
        tvRawPrice = findViewById(R.id.tv_raw_price)
    }

    fun setProductImage(imageUrl: String?) {
        imageUrl?.let {
            // A non-null URL shows the default image as a placeholder until Glide finishes
            // loading.
            Glide.with(context).load(imageUrl).placeholder(R.mipmap.img_the_beast_default_130_136).into(imgProductIcon) ?: Glide.with(context).load(R.mipmap.img_the_beast_default_130_136).into(imgProductIcon)
        } ?: let {
            // A null URL loads the default image directly, so no earlier product's picture is left
            // in the view.
            Glide.with(context).load(R.mipmap.img_the_beast_default_130_136).into(imgProductIcon)
        }
    }

    fun setProductBrandName(productBrandName: String?) {
        tvName?.text = productBrandName
    }

    fun setProductDesc(productDesc: String?) {
        tvDescribe?.text = productDesc
    }

    fun setProductPrice(price: Double) {
        PriceUtils.formatTo2(context.applicationContext, price, tvPrice)
    }

    fun setProductRawPrice(curPrice: Double, rawPrice: Double) {
        // The original price appears only when it is higher. For example, 129.0 against a current
        // 99.0 shows it, while equal prices hide it with GONE, which frees its space.
        if (rawPrice > curPrice) {
            tvRawPrice?.visibility = View.VISIBLE
            // OR-ing in the flag keeps the other paint flags and makes repeated calls harmless.
            tvRawPrice?.paint?.let { it.flags = it.flags or Paint.STRIKE_THRU_TEXT_FLAG } //textView添加横线
            PriceUtils.formatTo2(context.applicationContext, rawPrice, tvRawPrice, 5)
        } else {
            tvRawPrice?.visibility = View.GONE
        }
    }
}
