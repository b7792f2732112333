/*
 * Shows a product's current price, an optional struck-through old price and a row of tags, and
 * arranges them in one, two or three rows depending on the width offered. Callers pass a mixed
 * list to setData, which picks out price beans, tags and a flash sale by runtime type, sets the
 * price colour and rebuilds the tag row. onMeasure measures the three children at their natural
 * size, stores the chosen row count in mLayoutState and sets the height to match. onLayout then
 * reads that state to place the children. setData must run before anything calls isFlashSale,
 * which throws until then.
 */
package com.ixdeto.thebeast.view.product.views

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.dialog.ShowDiscountDetail
import com.ixdeto.thebeast.model.bean.CurPriceBean
import com.ixdeto.thebeast.model.bean.ProductDetailsBean
import com.ixdeto.thebeast.model.bean.ProductVariantBean
import com.ixdeto.thebeast.model.bean.RawPriceBean
import com.ixdeto.thebeast.utils.FontLoader
import com.ixdeto.thebeast.utils.PriceUtils
import com.ixdeto.thebeast.utils.UIUtils
import java.util.LinkedList

/**
 * Children are placed by hand in onLayout without calling super, so FrameLayout's own stacking of
 * the three children never applies.
 */
class PriceDetailView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {


    /**
     * Row counts held in mLayoutState: onMeasure picks one and onLayout dispatches on it.
     */
    companion object {
        private const val LAYOUT_STATE_ONELINE = 1
        private const val LAYOUT_STATE_TWOLINE = 2
        private const val LAYOUT_STATE_THREELINE = 3
    }


    /**
     * Vertical gap of 10dp between rows in the two- and three-row layouts, in pixels; for example,
     * 20px at density 2.
     */
    private var decorateHeight = (context.resources.displayMetrics.density * 10).toInt()
    /**
     * Stays ONELINE until the first onMeasure; onLayout uses whatever value the latest measure
     * pass left here.
     */
    private var mLayoutState = LAYOUT_STATE_ONELINE
    /**
     * Horizontal gap of 8dp between price, old price and tag row, and between tags. It is also the
     * padding of the discount icon.
     */
    private val viewDividerSize = (8 * context.resources.displayMetrics.density).toInt()
    @ColorInt
    private val mOldPriceColor = Color.parseColor("#C9C9C9")
    @ColorInt
    private val mFlashSalePriceColor = UIUtils.getColor(R.color.price_color_flash)
    @ColorInt
    private val mRegularPriceColor = UIUtils.getColor(R.color.black)
    /**
     * mIsSetFlashSale records that setData has run at least once.
     */
    private var mIsFlashSale: Boolean = false
    private var mIsSetFlashSale: Boolean = false
    var priceView = TextView(context)
    var oldPriceView = TextView(context)
    var tagView = LinearLayout(context)
    /**
     * Set only by the four-argument setData outside a flash sale. When it is non-null, the regular
     * tag row ends with a discount detail icon.
     */
    private var priceInfo:ProductVariantBean.PriceInfo? = null
    private var priceDataList = ArrayList<Any>()
    private var priceTags:LinkedList<ProductVariantBean.PriceTag>? = null

    /**
     * The three children must exist before initSubViews adds them, which the property initializers
     * above guarantee.
     */
    init {
        tagView.orientation = LinearLayout.HORIZONTAL
        initSubViews()
    }


    /**
     * PriceUtils.formatTo2 writes the formatted text straight into the target TextView; each
     * overload passes its own final argument, so the overloads are not interchangeable.
     */
    fun setPrice(price: Float) {
        PriceUtils.formatTo2(this.context, price.toDouble(), priceView, 5)
    }


    fun setPrice(priceStr: String) {
        PriceUtils.formatTo2(this.context, priceStr, priceView, 11)
    }


    fun setOldPrice(price: Float) {
        PriceUtils.formatTo2(this.context, price.toDouble(), oldPriceView, 5)
    }


    fun setOldPrice(priceStr: String) {
        PriceUtils.formatTo2(this.context, priceStr, oldPriceView,
                6)
    }

    /**
     * Items are sorted by runtime type and other types are ignored. If several items share a type,
     * the last one wins. Any FlashSale item switches the price to the flash colour and puts the
     * flash sale tag in the tag row; without one the tag row shows the list's price tags.
     */
    fun setData(priceDataList: ArrayList<Any>, flashSaleTimeupCallback: Runnable) {
        this.priceDataList = priceDataList
        oldPriceView.visibility = View.GONE
        val priceTagList = ArrayList<ProductDetailsBean.PriceTag>()
        var flashSale: ProductVariantBean.FlashSale? = null
        for (o in priceDataList) {
            if (o is CurPriceBean) {
                setupPriceView(o)
            } else if (o is RawPriceBean) {
                setupRawPriceView(o)
            } else if (o is ProductDetailsBean.PriceTag) {
                priceTagList.add(o)
            } else if (o is ProductVariantBean.FlashSale) {
                flashSale = o
            }
        }
        // Setting both flags here lets isFlashSale below return a value instead of throwing.
        mIsFlashSale = (flashSale != null)
        mIsSetFlashSale = true
        if (isFlashSale()) {
            priceView.setTextColor(mFlashSalePriceColor)
            flashSale?.let { setupTagView(it, flashSaleTimeupCallback) }
        } else {
            priceView.setTextColor(mRegularPriceColor)
            // Old tags are cleared. The first tag gets no left margin, and each later tag is
            // pushed right by viewDividerSize.
            tagView.removeAllViews()
            for ((i, priceTag) in priceTagList.withIndex()) {
                val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                if (i != 0) {
                    params.setMargins(viewDividerSize, 0, 0, 0)
                }
                tagView.addView(RegularTagView(context, priceTag.icon, priceTag.text, priceTag.edgeColor, priceTag.textColor), params)
            }
        }
    }

    /**
     * Only the non-flash-sale branch stores priceInfo and rebuilds the regular tag row. A flash
     * sale replaces the tags with the flash sale tag and leaves priceInfo as it was.
     */
    fun setData(priceDataList: ArrayList<Any>, priceInfo: ProductVariantBean.PriceInfo, priceTags:LinkedList<ProductVariantBean.PriceTag>, flashSaleTimeupCallback: Runnable) {
        this.priceDataList = priceDataList
        this.priceTags = priceTags
        oldPriceView.visibility = View.GONE
        val priceTagList = ArrayList<Any>()
        var flashSale: ProductVariantBean.FlashSale? = null
        for (o in priceDataList) {
            if (o is CurPriceBean) {
                setupPriceView(o)
            } else if (o is RawPriceBean) {
                setupRawPriceView(o)
            } else if (o is ProductDetailsBean.PriceTag) {
                priceTagList.add(o)
            } else if (o is ProductVariantBean.FlashSale) {
                flashSale = o
            }
        }
        mIsFlashSale = (flashSale != null)
        mIsSetFlashSale = true
        if (isFlashSale()) {
            priceView.setTextColor(mFlashSalePriceColor)
            flashSale?.let { setupTagView(it, flashSaleTimeupCallback) }
        } else {
            priceView.setTextColor(mRegularPriceColor)
            // priceInfo must be stored before setupTagView, which reads it to decide whether to
            // append the discount icon.
            this.priceInfo = priceInfo
            setupTagView(priceTags)

        }
    }

    /**
     * Replaces the whole tag row with a single flash sale tag.
     */
    private fun setupTagView(flashSale: ProductVariantBean.FlashSale, flashSaleTimeupCallback: Runnable) {
        tagView.removeAllViews()
        // A sold-out sale gets a tag without an expiry time; otherwise the tag is built with
        // expiresAt. The timeout callback is attached in both cases.
        val flashSaleTag: FlashSaleTag = if (!flashSale.soldOut)
            FlashSaleTag(context, flashSale.expiresAt)
        else
            FlashSaleTag(context)
        flashSaleTag.setTimeoutCallback(flashSaleTimeupCallback)
        tagView.addView(flashSaleTag)
    }

    /**
     * Fills the tag row from the given list in order, then appends the discount icon when
     * priceInfo is set.
     */
    private fun setupTagView(priceTagList:LinkedList<ProductVariantBean.PriceTag>) {
        tagView.removeAllViews()
        var i = 0
        var priceTagBean:ProductVariantBean.PriceTag
        var params : LinearLayout.LayoutParams
        val maxCount = priceTagList.size
        while (i < maxCount) {
            priceTagBean = priceTagList[i]
            params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            if (i != 0) {
                params.setMargins(viewDividerSize, 0, 0, 0)
            }
            // icon and text are forced non-null, so a tag lacking either throws here. Missing
            // colours are passed as empty strings.
            tagView.addView(RegularTagView(context, priceTagBean.icon!!, priceTagBean.text!!, priceTagBean.edgeColor ?:"",  priceTagBean.textColor ?:""), params)
            i++
        }

        val params2 = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params2.setMargins( 0, 0, 0, 0)
        // The icon has no margin and is padded by viewDividerSize on every side, which enlarges
        // its tap area.
        priceInfo?.let {
            val imageView = ImageView(context)
            imageView.setImageDrawable(UIUtils.getDrawable(R.drawable.icon_more_items))
            imageView.setPadding(viewDividerSize, viewDividerSize, viewDividerSize, viewDividerSize)
            imageView.setOnClickListener {
                // A new dialog is built on every click from the current priceInfo, and its
                // listener callbacks do nothing.
                ShowDiscountDetail(context,priceInfo).let {detail->
                    detail.setOnSetParamsListener(object : ShowDiscountDetail.OnSetParamsListener {
                        override fun onSetParams() {

                        }

                        override fun onDismiss() {

                        }
                    })
                    // Gravity is set before showing. After show, the window's current attributes
                    // are copied, widened to full width with wrapped height, applied again, and
                    // show is called a second time.
                    val win = detail.window!!
                    var lp = win.attributes
                    win.setGravity(Gravity.BOTTOM)
                    if (!detail.isShowing) {
                        detail.show()
                    }
                    lp.copyFrom(win.attributes)
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT
                    lp.height =WindowManager.LayoutParams.WRAP_CONTENT
                    win.setAttributes(lp)
                    detail.show()

                }
            }
            tagView.addView(imageView, params2)
        }




    }


    /**
     * A CurPriceBean without a price leaves priceView showing its earlier text.
     */
    private fun setupPriceView(curPriceBean: CurPriceBean) {
        curPriceBean.price?.let {
            setPrice(it)
        }
    }

    private fun setupRawPriceView(rawPriceBean: RawPriceBean) {
        rawPriceBean.price?.let {
            // setData hides it first, so it is shown only when this data has a raw price.
            oldPriceView.visibility = View.VISIBLE
            setOldPrice(it)
        }
    }

    /**
     * Guards against reading the flash sale state before setData has filled it.
     */
    private fun isFlashSale(): Boolean {
        if (!mIsSetFlashSale) {
            throw RuntimeException("You should setData() before use this function.")
        }
        return mIsFlashSale
    }

    /**
     * Price is 22sp fake-bold; old price is 14sp, grey and struck through, and starts hidden. Both
     * use the same font.
     */
    private fun initSubViews() {
        tagView.orientation = LinearLayout.HORIZONTAL
        priceView.paintFlags = Paint.FAKE_BOLD_TEXT_FLAG
        priceView.typeface = FontLoader.getFont("fonts/FGroteskDemi.otf")
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
        oldPriceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        oldPriceView.setTextColor(mOldPriceColor)
        oldPriceView.typeface = FontLoader.getFont("fonts/FGroteskDemi.otf")
        oldPriceView.paintFlags = oldPriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        oldPriceView.visibility = View.GONE
        // Children are added in the order price, old price, tags. Their final positions come from
        // onLayout, not from these FrameLayout params.
        addView(priceView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(oldPriceView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(tagView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // This is the width offered by the parent for this measure pass.
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // A measuredWidthAndState value has zero mode bits, so MeasureSpec reads it as UNSPECIFIED
        // and each child is measured at its natural size. On the first pass the value is 0.
        priceView.measure(priceView.measuredWidthAndState, priceView.measuredHeightAndState)
        // measure is called directly here, so oldPriceView gets a width even while it is GONE, and
        // that width still counts in the checks below.
        oldPriceView.measure(oldPriceView.measuredWidthAndState, oldPriceView.measuredHeightAndState)
        tagView.measure(tagView.measuredWidthAndState, tagView.measuredHeightAndState)
        // Example at density 2 (divider 16px): price 200, old price 100 and tags 150 give
        // oneLineWidth 482. With width 540 the limit is 480, so one row is rejected; twoLineWidth
        // is 316, which fits, so TWOLINE is chosen.
        val oneLineWidth = (viewDividerSize * 2
                + priceView.measuredWidth
                + oldPriceView.measuredWidth
                + tagView.measuredWidth)
        // The two-row check covers only price and old price, because the tag row moves to its own
        // row.
        val twoLineWidth = viewDividerSize * 1 + priceView.measuredWidth + oldPriceView.measuredWidth
        mLayoutState = when {
            // One row also needs 60px of slack beyond the content widths.
            oneLineWidth <= width - 60 -> LAYOUT_STATE_ONELINE
            // Three rows whenever price+old price does not fit the width.
            twoLineWidth > width -> LAYOUT_STATE_THREELINE
            else -> LAYOUT_STATE_TWOLINE
        }

        //设置自己的大小
        var measuredH: Int
        if (mLayoutState == LAYOUT_STATE_ONELINE) {
            // Height is priceView's height, raised to the tag row's height when that is taller.
            measuredH = if (priceView.measuredHeight > oldPriceView.measuredHeight) {
                priceView.measuredHeight
            } else {
                priceView.measuredHeight
            }
            if (measuredH < tagView.measuredHeight) {
                measuredH = tagView.measuredHeight
            }
        } else if (mLayoutState == LAYOUT_STATE_TWOLINE) {
            // Price height plus the row gap plus the taller of the tag row and the old price.
            measuredH = if (tagView.measuredHeight > oldPriceView.measuredHeight) {
                priceView.measuredHeight + decorateHeight + tagView.measuredHeight
            } else {
                priceView.measuredHeight + decorateHeight + oldPriceView.measuredHeight
            }
        } else {
            // For example, price 60, old price 40, tags 50 and gap 20 give 60+20+40+20+50 = 190px.
            measuredH = priceView.measuredHeight + decorateHeight + oldPriceView.measuredHeight + decorateHeight + tagView.measuredHeight
        }

        // Only the height is computed here; the width argument is passed through unchanged.
        setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(measuredH, MeasureSpec.EXACTLY))
    }

    /**
     * Each child is centred vertically in this view's height. The first starts 20dp from the left,
     * and each later child starts after the previous one's width plus viewDividerSize. For
     * example, a height of 80 and a price height of 60 give a price top of 10.
     */
    private fun layoutChildViewsInOneLine(l: Int, t: Int, r: Int, b: Int) {

        //布局价格1
        var startY = ((measuredHeight - priceView.measuredHeight) / 2)
        var startX = UIUtils.dp2px(20)

        var endX = startX + priceView.measuredWidth
        var endY = startY + priceView.measuredHeight
        priceView.layout(startX, startY, endX, endY)

        //布局老价格
        startY = ((measuredHeight - oldPriceView.measuredHeight) / 2)
        startX = endX + viewDividerSize
        endX = startX + oldPriceView.measuredWidth
        endY = startY + oldPriceView.measuredHeight
        oldPriceView.layout(startX, startY, endX, endY)

        //布局TAG View
        startY = ((measuredHeight - tagView.measuredHeight) / 2)
        startX = endX + viewDividerSize
        endX = startX + tagView.measuredWidth
        endY = startY + tagView.measuredHeight
        tagView.layout(startX, startY, endX, endY)
    }

    /**
     * The first row centres price and old price within the taller of the two. For example, price
     * 60 and old price 40 give tops of 0 and 10.
     */
    private fun layoutChildViewsInTwoLines(l: Int, t: Int, r: Int, b: Int) {

        //布局价格1
        var startY = (((if (priceView.measuredHeight > oldPriceView.measuredHeight)  priceView.measuredHeight else oldPriceView.measuredHeight) - priceView.measuredHeight) / 2)
        var startX = UIUtils.dp2px(20)

        var endX = startX + priceView.measuredWidth
        var endY = startY + priceView.measuredHeight
        priceView.layout(startX, startY, endX, endY)

        //布局老价格
        startY = ((if (priceView.measuredHeight > oldPriceView.measuredHeight) priceView.measuredHeight - oldPriceView.measuredHeight else 0) / 2)
        startX = endX + viewDividerSize
        endX = startX + oldPriceView.measuredWidth
        endY = startY + oldPriceView.measuredHeight
        oldPriceView.layout(startX, startY, endX, endY)

        //布局TAG View
        val totalHeight = (priceView.measuredHeight + decorateHeight)
        // The tag row starts below priceView plus the gap and is centred in the remaining height.
        // For example, price 60, gap 20, tags 50 and height 130 give totalHeight 80 and a tag top
        // of 80 + (130-80-50)/2 = 80.
        startY = totalHeight + ((measuredHeight - totalHeight - tagView.measuredHeight) / 2)
        startX = UIUtils.dp2px(20)
        endX = startX + tagView.measuredWidth
        endY = startY + tagView.measuredHeight
        tagView.layout(startX, startY, endX, endY)
    }

    /**
     * Stacks the three children 20dp from the left, each below the previous one plus
     * decorateHeight, which matches the three-row height sum in onMeasure.
     */
    private fun layoutChildInThreeLines(l: Int, t: Int, r: Int, b: Int) {

        //布局价格1
        var startY = 0
        var startX = UIUtils.dp2px(20)

        var endX = startX + priceView.measuredWidth
        var endY = startY + priceView.measuredHeight
        priceView.layout(startX, startY, endX, endY)

        //布局老价格
        startY += priceView.measuredHeight + decorateHeight
        startX = UIUtils.dp2px(20)
        endX = startX + oldPriceView.measuredWidth
        endY = startY + oldPriceView.measuredHeight
        oldPriceView.layout(startX, startY, endX, endY)

        //布局TAG View
        startY += oldPriceView.measuredHeight + decorateHeight
        startX = UIUtils.dp2px(20)
        endX = startX + tagView.measuredWidth
        endY = startY + tagView.measuredHeight
        tagView.layout(startX, startY, endX, endY)
    }

    /**
     * Coordinates given to child.layout are relative to this view, so the helpers ignore l, t, r
     * and b and work only from measured sizes.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        when (mLayoutState) {
            LAYOUT_STATE_ONELINE -> layoutChildViewsInOneLine(l, t, r, b)
            LAYOUT_STATE_TWOLINE -> layoutChildViewsInTwoLines(l, t, r, b)
            else -> layoutChildInThreeLines(l, t, r, b)
        }
    }
}
