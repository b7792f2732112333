/*
 * A five-star satisfaction rating widget: it inflates a row of five star images, can resize and
 * space them from XML attributes, and shows a rating by switching each image between a normal and
 * a selected drawable. The constructor fills the nullable view fields that every other method
 * reads. `setStar` only redraws the stars, while taps redraw them and report the count, but only
 * after `setStarChangedCallBack` has been called.
 */
package com.ixdeto.thebeast.view.order.comment.customView

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.utils.UIUtils

/**
 * 用于评论部分星星
 */
class OrderCommentDegreeOfSatisfactionView : FrameLayout {

    /**
     * Filled by `findViewById` in the constructor. The `?.` calls below quietly skip a missing
     * view, but `setLayoutParam` uses `!!` and throws if any view is missing.
     */
    private var layoutSatisfaction: LinearLayout? = null
    private var imageView1: ImageView? = null
    private var imageView2: ImageView? = null
    private var imageView3: ImageView? = null
    private var imageView4: ImageView? = null
    private var imageView5: ImageView? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Passing `this` as the root attaches the inflated children to this `FrameLayout`, which
        // is what lets the `findViewById` calls below find them.
        LayoutInflater.from(context)
            .inflate(R.layout.layout_view_order_comment_degree_of_satisfaction, this)
        layoutSatisfaction = findViewById(R.id.layoutSatisfaction)
        imageView1 = findViewById(R.id.imageView1)
        imageView2 = findViewById(R.id.imageView2)
        imageView3 = findViewById(R.id.imageView3)
        imageView4 = findViewById(R.id.imageView4)
        imageView5 = findViewById(R.id.imageView5)
        // `attrs` is null when the view is built from code, and then the sizes from the layout
        // file stay as they are.
        if (attrs != null) {
            val ta =
                context.obtainStyledAttributes(attrs, R.styleable.BeastSatisfactionStarView)
            // Both are dp values, and 0 means unset.
            val padding = ta.getInt(R.styleable.BeastSatisfactionStarView_bssv_starPadding, 0)
            val width =
                ta.getInt(R.styleable.BeastSatisfactionStarView_bssv_starWidth, 0)
            // Resizing happens only when both attributes are given. For example, starPadding 8
            // with starWidth 0 leaves the layout untouched.
            if (padding != 0 && width != 0) {
                setLayoutParam(padding, width)
            }
            // The `TypedArray` must be recycled once both values have been read.
            ta.recycle()
        }
    }

    /**
     * Each listener redraws the stars before it reports the 1-based count of the tapped star.
     * Calling this again replaces all five listeners, and before the first call taps do nothing.
     */
    fun setStarChangedCallBack(callback: StarChangedCallBack) {
        imageView1?.setOnClickListener {
            setStarOne()
            callback.onStarChanged(1)
        }
        imageView2?.setOnClickListener {
            setStarTwo()
            callback.onStarChanged(2)
        }
        imageView3?.setOnClickListener {
            setStarThree()
            callback.onStarChanged(3)
        }
        imageView4?.setOnClickListener {
            setStarFour()
            callback.onStarChanged(4)
        }
        imageView5?.setOnClickListener {
            setStarFive()
            callback.onStarChanged(5)
        }
    }

    /**
     * Spaces the stars by giving star 2 a left margin, star 3 both margins and star 4 a right
     * margin. Each of the four gaps therefore gets one padding: with padding 8, adjacent stars sit
     * 8dp apart and the outer edges of stars 1 and 5 get none.
     */
    private fun setLayoutParam(padding: Int, width: Int) {
        val layoutParamsLayout = layoutSatisfaction!!.layoutParams as ViewGroup.LayoutParams
        // These casts need each star image to be a direct child of a `LinearLayout`, or they throw
        // `ClassCastException`.
        val layoutParamsImageView1 = imageView1!!.layoutParams as LinearLayout.LayoutParams
        val layoutParamsImageView2 = imageView2!!.layoutParams as LinearLayout.LayoutParams
        val layoutParamsImageView3 = imageView3!!.layoutParams as LinearLayout.LayoutParams
        val layoutParamsImageView4 = imageView4!!.layoutParams as LinearLayout.LayoutParams
        val layoutParamsImageView5 = imageView5!!.layoutParams as LinearLayout.LayoutParams
        if (padding != 0) {
            layoutParamsImageView2.setMargins(UIUtils.dp2px(padding.toFloat()), 0, 0, 0)
            layoutParamsImageView3.setMargins(
                UIUtils.dp2px(padding.toFloat()),
                0,
                UIUtils.dp2px(padding.toFloat()),
                0
            )
            layoutParamsImageView4.setMargins(0, 0, UIUtils.dp2px(padding.toFloat()), 0)
        }
        // The width is used as both width and height, so the stars are square, and the row height
        // is set to match them.
        if (width != 0) {
            val imageWidth = UIUtils.dp2px(width.toFloat())
            layoutParamsImageView1.width = imageWidth
            layoutParamsImageView2.width = imageWidth
            layoutParamsImageView3.width = imageWidth
            layoutParamsImageView4.width = imageWidth
            layoutParamsImageView5.width = imageWidth
            layoutParamsImageView1.height = imageWidth
            layoutParamsImageView2.height = imageWidth
            layoutParamsImageView3.height = imageWidth
            layoutParamsImageView4.height = imageWidth
            layoutParamsImageView5.height = imageWidth
            layoutParamsLayout.height = UIUtils.dp2px(width.toFloat())
        }
        // Setting the params back makes each view request a new layout, so the new sizes take
        // effect.
        layoutSatisfaction!!.layoutParams = layoutParamsLayout
        imageView1!!.layoutParams = layoutParamsImageView1
        imageView2!!.layoutParams = layoutParamsImageView2
        imageView3!!.layoutParams = layoutParamsImageView3
        imageView4!!.layoutParams = layoutParamsImageView4
        imageView5!!.layoutParams = layoutParamsImageView5
    }

    /**
     * Shows a rating without calling the callback. Values outside 0 to 5 leave the stars
     * unchanged.
     */
    fun setStar(starNumber: Int) {
        when (starNumber) {
            0 -> setStarZero()
            1 -> setStarOne()
            2 -> setStarTwo()
            3 -> setStarThree()
            4 -> setStarFour()
            5 -> setStarFive()
        }
    }

    /**
     * Each `setStar` variant sets all five images, selected up to its count and normal after it,
     * so the previous state never matters. Here the count is zero, so all five are normal.
     */
    private fun setStarZero() {
        imageView1?.let { setStarImageNormal(it) }
        imageView2?.let { setStarImageNormal(it) }
        imageView3?.let { setStarImageNormal(it) }
        imageView4?.let { setStarImageNormal(it) }
        imageView5?.let { setStarImageNormal(it) }
    }

    private fun setStarOne() {
        imageView1?.let { setStarImageSelected(it) }
        imageView2?.let { setStarImageNormal(it) }
        imageView3?.let { setStarImageNormal(it) }
        imageView4?.let { setStarImageNormal(it) }
        imageView5?.let { setStarImageNormal(it) }
    }

    private fun setStarTwo() {
        imageView1?.let { setStarImageSelected(it) }
        imageView2?.let { setStarImageSelected(it) }
        imageView3?.let { setStarImageNormal(it) }
        imageView4?.let { setStarImageNormal(it) }
        imageView5?.let { setStarImageNormal(it) }
    }

    private fun setStarThree() {
        imageView1?.let { setStarImageSelected(it) }
        imageView2?.let { setStarImageSelected(it) }
        imageView3?.let { setStarImageSelected(it) }
        imageView4?.let { setStarImageNormal(it) }
        imageView5?.let { setStarImageNormal(it) }
    }

    private fun setStarFour() {
        imageView1?.let { setStarImageSelected(it) }
        imageView2?.let { setStarImageSelected(it) }
        imageView3?.let { setStarImageSelected(it) }
        imageView4?.let { setStarImageSelected(it) }
        imageView5?.let { setStarImageNormal(it) }
    }

    private fun setStarFive() {
        imageView1?.let { setStarImageSelected(it) }
        imageView2?.let { setStarImageSelected(it) }
        imageView3?.let { setStarImageSelected(it) }
        imageView4?.let { setStarImageSelected(it) }
        imageView5?.let { setStarImageSelected(it) }
    }

    /**
     * The only two images a star can show.
     */
    private fun setStarImageNormal(imageView: ImageView) {
        imageView.setImageResource(R.drawable.icon_satisfaction_normal)
    }

    private fun setStarImageSelected(imageView: ImageView) {
        imageView.setImageResource(R.drawable.icon_satisfaction_selected)
    }

    /**
     * Receives the tapped star's count, from 1 to 5. It is never called with 0.
     */
    interface StarChangedCallBack{
        fun onStarChanged(starNumber: Int)
    }


}
