/*
 * Shows one product card in an unboxing detail. init inflates the layout and binds the child
 * views. It then wires taps to the optional callback, sets the fonts and sizes the image box from
 * the screen width. setProductData fills the text, image and prices. It also picks a sale state,
 * which sets the imgSoldOut badge, the viewMongolia overlay and whether add-to-cart is enabled.
 * Taps on the image area and on tvKnowMore both reach onKnowMoreClick.
 */
package com.ixdeto.thebeast.view.unboxing.views

import android.content.Context
import android.graphics.Paint
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.ProductDetailsBean
import com.ixdeto.thebeast.utils.FontLoader
import com.ixdeto.thebeast.utils.PriceUtils
import com.ixdeto.thebeast.utils.UIUtils

class UnboxingDetailProductView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attributeSet,
    defStyleAttr) {

    lateinit var tvSummary: TextView
    lateinit var layoutProductImage: FrameLayout
    lateinit var imgProductImage: ImageView
    lateinit var viewMongolia: View
    lateinit var imgSoldOut: ImageView
    lateinit var tvBrandName: TextView
    lateinit var tvProductName: TextView
    lateinit var tvPrice: TextView
    lateinit var tvRawPrice: TextView
    lateinit var tvKnowMore: TextView
    lateinit var tvAddCart: TextView
    /**
     * Nullable, so taps do nothing while it is unset. Each listener reads it when the tap happens.
     */
    var unboxingDetailProductClickCallBack: UnboxingDetailProductClickCallBack? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_unboxing_detail_product_view, this)
        tvSummary = findViewById(R.id.tvSummary)
        layoutProductImage = findViewById(R.id.layoutProductImage)
        imgProductImage = findViewById(R.id.imgProductImage)
        viewMongolia = findViewById(R.id.viewMongolia)
        imgSoldOut = findViewById(R.id.imgSoldOut)
        tvBrandName = findViewById(R.id.tvBrandName)
        tvProductName = findViewById(R.id.tvProductName)
        tvPrice = findViewById(R.id.tvPrice)
        tvRawPrice = findViewById(R.id.tvRawPrice)
        tvKnowMore = findViewById(R.id.tvKnowMore)
        tvAddCart = findViewById(R.id.tvAddCart)

        layoutProductImage.setOnClickListener {
            unboxingDetailProductClickCallBack?.onKnowMoreClick()
        }

        tvKnowMore.setOnClickListener {
            unboxingDetailProductClickCallBack?.onKnowMoreClick()
        }

        tvAddCart.setOnClickListener {
            unboxingDetailProductClickCallBack?.onAddToCart()
        }

        // Runs only after every view is found, because both helpers use those fields.
        initFont()
        initImageLayoutParam()
    }

    private fun initFont() {
        tvBrandName.typeface = FontLoader.getFont("fonts/FGroteskBook.otf")
        tvPrice.typeface = FontLoader.getFont("fonts/FGroteskDemi.otf")
        tvRawPrice.typeface = FontLoader.getFont("fonts/FGroteskDemi.otf")
        // ORs in the strike-through flag, so the paint flags already on the original price are
        // kept.
        tvRawPrice.paintFlags = tvRawPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // letterSpacing is measured in ems, so dividing 0.5 by the text size in pixels gives
            // about half a pixel between letters. For example, a 28 px text size gives 0.5/28 ≈
            // 0.018 em. The property needs API 21, hence the version check.
            tvSummary.letterSpacing = (0.5 / tvSummary.textSize).toFloat()
            tvKnowMore.letterSpacing = (0.5 / tvKnowMore.textSize).toFloat()
            tvAddCart.letterSpacing = (0.5 / tvAddCart.textSize).toFloat()
        }
    }

    private fun initImageLayoutParam() {
        // The cast throws ClassCastException unless the image box's layout params are
        // ConstraintLayout.LayoutParams.
        val params: ConstraintLayout.LayoutParams = layoutProductImage.layoutParams as ConstraintLayout.LayoutParams
        // The width is the screen width minus 104 dp. The height keeps a 283:271 ratio with
        // integer division. For example, a 1080 px screen where 104 dp is 312 px gives a width of
        // 768 and a height of 768*283/271 = 802.
        params.width = UIUtils.getScreenWidth(context) - UIUtils.dp2px(16 + 88)
        params.height = params.width * 283 / 271
        layoutProductImage.layoutParams = params
    }

    fun setProductData(productDetailsBean: ProductDetailsBean) {
        val summary = productDetailsBean.summary

        // A null or empty summary removes the line with GONE.
        tvSummary.visibility = if (summary.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        tvSummary.text = productDetailsBean.summary

        // The normal state is restored only when the product is fully sellable. This clears a
        // badge and overlay left by an earlier bind. The chain below can then still switch on the
        // foretell badge.
        if (!productDetailsBean.soldOut && !productDetailsBean.offShelf && productDetailsBean.buyable) {
            setNormalViewState()
        }

        // The order sets the priority: not buyable first, then off shelf, then foretell, then sold
        // out. So an item that is both off shelf and sold out shows the off-shelf badge. Only
        // foretell keeps add-to-cart enabled and has no overlay.
        if (!productDetailsBean.buyable) {//不在当前渠道下售卖
            setDisableViewStateWithMongolia()
            Glide.with(context).load(R.mipmap.ic_product_unable_sale_in_this_channel).into(imgSoldOut)
        } else if (productDetailsBean.offShelf) {//已下架
            setDisableViewStateWithMongolia()
            Glide.with(context).load(R.mipmap.ic_product_undercarriage).into(imgSoldOut)
        } else if (productDetailsBean.foretell) {//预告
            setForeStateView()
            Glide.with(context).load(R.mipmap.ic_product_foretell).into(imgSoldOut)
        } else if (productDetailsBean.soldOut) {//售罄
            setDisableViewStateWithMongolia()
            Glide.with(context).load(R.mipmap.ic_product_sold_out).into(imgSoldOut)
        }

        if (productDetailsBean.featureImage.isNullOrEmpty()) {
            Glide.with(context).load(R.mipmap.img_the_beast_default_330_344).into(imgProductImage)
        } else {
            Glide.with(context).load(productDetailsBean.featureImage).placeholder(R.mipmap
                .img_the_beast_default_330_344)
                .into(imgProductImage)
        }

        tvBrandName.text = productDetailsBean.brand?.name
        tvProductName.text = productDetailsBean.name
        PriceUtils.formatTo2(
            context,
            PriceUtils.setMoneyFormat(productDetailsBean.price),
            tvPrice, 4
        )
        // The original price shows only when it differs exactly from price and is not zero. For
        // example, a price of 99.0 with a rawPrice of 129.0 shows it, while a rawPrice of 0.0 or
        // 99.0 hides it.
        if (productDetailsBean.price != productDetailsBean.rawPrice && productDetailsBean.rawPrice != 0.0) {
            tvRawPrice.visibility = View.VISIBLE
            PriceUtils.formatTo2(
                context,
                PriceUtils.setMoneyFormat(productDetailsBean.rawPrice), tvRawPrice, 3
            )
        } else {
            tvRawPrice.visibility = View.GONE
        }
    }

    private fun setNormalViewState() {
        // INVISIBLE keeps the badge's space in the layout, while the overlay is removed with GONE.
        imgSoldOut.visibility = View.INVISIBLE
        viewMongolia.visibility = View.GONE
        tvAddCart.isEnabled = true
    }

    private fun setForeStateView() {
        imgSoldOut.visibility = View.VISIBLE
        viewMongolia.visibility = View.GONE
        tvAddCart.isEnabled = true
    }

    private fun setDisableViewStateWithMongolia() {
        imgSoldOut.visibility = View.VISIBLE
        viewMongolia.visibility = View.VISIBLE
        tvAddCart.isEnabled = false
    }

    private fun setDisableViewStateWithNoMongolia() {
        imgSoldOut.visibility = View.VISIBLE
        tvAddCart.isEnabled = false
    }

    interface UnboxingDetailProductClickCallBack {
        fun onKnowMoreClick()
        fun onAddToCart()
    }
}
