/*
 * Builds a product tile from layout_product_item: an image, a title, an activity note, a current
 * price, a struck-through old price and a badge image. Fonts and the strike-through are set once
 * at construction; the setters then fill in prices through PriceUtils and show or hide the note.
 * setSoldout and setPrevue share one badge view, so when both receive true, the image from the
 * later call is the one shown.
 */
package com.ixdeto.thebeast.view.main.views

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.utils.FontLoader
import com.ixdeto.thebeast.utils.PriceUtils

class BeastProductItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    var imageView: ImageView? = null
    var titleView: TextView? = null
    var tvNameForecast: TextView? = null
    var subtitleView: TextView? = null
    var priceView: TextView? = null
    var oldPriceView: TextView? = null
    var soldoutView: ImageView? = null
    private var bold: Typeface? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_product_item, this)

        imageView = findViewById(R.id.icon) as ImageView
        titleView = findViewById(R.id.titleView) as TextView
        tvNameForecast = findViewById(R.id.tvNameForecast) as TextView
        subtitleView = findViewById(R.id.subtitleView) as TextView
        priceView = findViewById(R.id.priceView) as TextView
        oldPriceView = findViewById(R.id.oldPriceView) as TextView
        soldoutView = findViewById(R.id.soldoutView) as ImageView

        setupSubviews()
    }

    private fun setupSubviews() {
        bold = FontLoader.getFont("fonts/FunctionBold.ttf")
        bold?.let {
            priceView?.typeface = it
            oldPriceView?.typeface = it
        }

        // The badge starts hidden, and only setSoldout or setPrevue called with true shows it;
        // passing false leaves it as it was.
        soldoutView?.visibility = View.GONE

        val regular = FontLoader.getFont("fonts/FunctionRegular.ttf")

        titleView?.typeface = regular
        // ORing the flag keeps the paint's existing flags while adding the line through the old
        // price.
        oldPriceView?.let { it.paintFlags = it.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG }
    }

    fun setSoldout(isSoldOut:Boolean) {
        if(isSoldOut) {
            // Glide loads the bundled mipmap into the badge asynchronously, while the view is made
            // visible right away.
            Glide.with(context)
                    .load(R.mipmap.ic_product_sold_out).into(soldoutView)
            soldoutView?.visibility = VISIBLE
        }
    }
    fun setPrevue(isPrevue:Boolean) {
        if(isPrevue) {
            Glide.with(context)
                    .load(R.mipmap.ic_product_foretell).into(soldoutView)
            soldoutView?.visibility = VISIBLE
        }
    }
    fun setPrice(price: Float) {
        priceView?.text = PriceUtils.getPriceString(price, true)
    }

    fun setOldPrice(price: Float) {
        oldPriceView?.text = PriceUtils.getPriceString(price, 10, 10, false, true)
    }
    fun setActivityDesc(activityDesc: String?) {
        // Null or empty hides the activity note with GONE; any other text shows it.
        if(activityDesc.isNullOrEmpty()) {
            tvNameForecast?.visibility = GONE
        } else {
            tvNameForecast?.visibility = VISIBLE
            tvNameForecast?.text = activityDesc
        }
    }

}
