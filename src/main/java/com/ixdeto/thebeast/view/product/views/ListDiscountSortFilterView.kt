/*
 * Renders a product list's sort and filter bar (synthesis, new, price and filter entries) and
 * swaps it for a plain coloured background when the list is empty or has failed. Clicks on the
 * entries only go to a ClickLevelDiscountSortListener and never change the visuals, so the
 * listener's owner must call setSynthesisSort, setNewSort, setPriceSortState or
 * setSortFilterLayout afterwards. All those setters feed setSortState, which updates the selected
 * flags and icons and records the active sort in currentSortState. The click handlers read
 * currentSortState, so a repeat tap on the entry that is already active is dropped.
 */
package com.ixdeto.thebeast.view.product.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R

class ListDiscountSortFilterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /******基本参数 */
    private var tvSynthesis: TextView? = null //综合
    private var tvTime: TextView? = null //新品
    private var tvPrice: TextView? = null //价格
    private var tvFilter: TextView? = null //筛选
    private var imgPrice: ImageView? = null
    private var imgFilter: ImageView? = null
    private var layoutSort: LinearLayout? = null
    private var layoutSynthesisSort: LinearLayout? = null
    private var layoutTimeSort: LinearLayout? = null
    private var layoutPriceSort: LinearLayout? = null
    private var layoutFilter: LinearLayout? = null
    private var viewShadowLine: View? = null
    private var viewEmpty: View? = null

    companion object {
        const val STATE_SYNTHESIS: String = "STATE_SYNTHESIS"
        const val STATE_NEW: String = "STATE_NEW"
        const val STATE_PRICE_UP: String = "STATE_PRICE_UP"
        const val STATE_PRICE_DOWN: String = "STATE_PRICE_DOWN"
        const val STATE_FILTER_SELECTED: String = "STATE_FILTER_SELECTED"
        const val STATE_FILTER_DEFAULT: String = "STATE_FILTER_DEFAULT"
    }

    /**
     * Holds the active sort and starts at synthesis. It is only ever one of the four sort states,
     * because the filter states never write it. It is read by the click guards.
     */
    private var currentSortState: String = STATE_SYNTHESIS

    /**
     * Inflates the layout into this FrameLayout and looks up each child once. The casts fail at
     * construction if an id is missing or has another widget type.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_list_discount_sort_filter_view, this)
        //综合
        tvSynthesis = findViewById<View>(R.id.tv_synthesis_sort) as TextView
        //新品
        tvTime = findViewById<View>(R.id.tv_new) as TextView
        //价格
        tvPrice = findViewById<View>(R.id.tv_price) as TextView
        //筛选
        tvFilter = findViewById<View>(R.id.tv_filter) as TextView
        imgPrice = findViewById<View>(R.id.iv_price) as ImageView
        imgFilter = findViewById<View>(R.id.iv_filter) as ImageView
        layoutSort = findViewById<View>(R.id.lly_sort) as LinearLayout
        layoutSynthesisSort = findViewById<View>(R.id.layout_synthesis_sort) as LinearLayout
        layoutTimeSort = findViewById<View>(R.id.layout_time_sort) as LinearLayout
        layoutPriceSort = findViewById<View>(R.id.layout_price_sort) as LinearLayout
        layoutFilter = findViewById<View>(R.id.layout_filter) as LinearLayout
        viewShadowLine = findViewById(R.id.viewShadowLine)
        viewEmpty = findViewById(R.id.viewEmpty)
    }

    /**
     * 更多设置 综合 上新  价格  筛选
     */
    fun setClickLevelAndDiscountListener(clickLevelDiscountSortListener: ClickLevelDiscountSortListener?) {
        // Tapping synthesis while it is already active is ignored, so the listener is not asked to
        // reload the same order.
        layoutSynthesisSort?.setOnClickListener {
            if (currentSortState != STATE_SYNTHESIS) {
                clickLevelDiscountSortListener?.onSynthesisClick()
            }
        }
        layoutTimeSort?.setOnClickListener {
            if (currentSortState != STATE_NEW) {
                clickLevelDiscountSortListener?.onNewClick()
            }
        }
        // Price has no guard, so repeated taps keep reaching the listener, for example to switch
        // between ascending and descending.
        layoutPriceSort?.setOnClickListener {
            clickLevelDiscountSortListener?.onPriceClick()
        }
        layoutFilter?.setOnClickListener {
            clickLevelDiscountSortListener?.onFilterClick()
        }
    }

    /**
     * Sort states and filter states are handled apart. A sort state sets the three sort labels and
     * the price icon but leaves the filter untouched. A filter state touches only the filter label
     * and icon. Any other string matches no branch and changes nothing.
     */
    private fun setSortState(state: String) {
        when (state) {
            STATE_SYNTHESIS -> {
                tvSynthesis?.isSelected = true
                tvTime?.isSelected = false
                tvPrice?.isSelected = false
                imgPrice?.setImageResource(R.drawable.ic_put_away_normal)
                // The price icon is reset to its normal orientation here, because a previous
                // STATE_PRICE_DOWN may have left it flipped.
                imgPrice?.scaleY = 1f
                currentSortState = STATE_SYNTHESIS
            }
            STATE_NEW -> {
                tvSynthesis?.isSelected = false
                tvTime?.isSelected = true
                tvPrice?.isSelected = false
                imgPrice?.setImageResource(R.drawable.ic_put_away_normal)
                imgPrice?.scaleY = 1f
                currentSortState = STATE_NEW
            }
            STATE_PRICE_UP -> {
                tvSynthesis?.isSelected = false
                tvTime?.isSelected = false
                tvPrice?.isSelected = true
                imgPrice?.setImageResource(R.drawable.ic_put_away_up)
                imgPrice?.scaleY = 1f
                currentSortState = STATE_PRICE_UP
            }
            STATE_PRICE_DOWN -> {
                tvSynthesis?.isSelected = false
                tvTime?.isSelected = false
                tvPrice?.isSelected = true
                imgPrice?.setImageResource(R.drawable.ic_put_away_up)
                // Descending reuses the ascending arrow and mirrors it vertically, which turns it
                // upside down.
                imgPrice?.scaleY = -1f
                currentSortState = STATE_PRICE_DOWN
            }
            STATE_FILTER_SELECTED -> {
                tvFilter?.isSelected = true
                imgFilter?.setImageResource(R.drawable.ic_sort_selected)
            }
            STATE_FILTER_DEFAULT -> {
                tvFilter?.isSelected = false
                imgFilter?.setImageResource(R.drawable.ic_sort_normal)
            }
        }
    }

    /**
     * 设置上新按钮状态为综合 默认状态
     */
    fun setSynthesisSort() {
        setSortState(STATE_SYNTHESIS)
    }

    /**
     * 设置综合按钮状态为上新状态
     */
    fun setNewSort() {
        setSortState(STATE_NEW)
    }

    /**
     * 设置价格按钮的状态为上升或者下降状态
     */
    fun setPriceSortState(mCurSortOrder: String?) {
        // A null order leaves the bar as it is. Any non-null value other than
        // Constant.SORT_ORDER_ASC is shown as descending.
        if (mCurSortOrder == null) {return}
        //升序
        if (mCurSortOrder == Constant.SORT_ORDER_ASC) {
            setSortState(STATE_PRICE_UP)
        } else {
            setSortState(STATE_PRICE_DOWN)
        }
    }

    /**
     * 设置筛选按钮的样式   是否选中
     * @param filterString  筛选已选中的值
     */
    fun setSortFilterLayout(filterString: String?) {
        var filter = filterString
        if (!filter.isNullOrEmpty()){
            // Commas are removed before the empty check, so a value made only of separators counts
            // as no filter. For example, ",," becomes "" and gives the default state, while "a,b"
            // becomes "ab" and gives the selected state.
            filter = filter.replace(",","")
        }
        val isFilterEmpty = filter.isNullOrEmpty()
        val state = if (isFilterEmpty) {
            STATE_FILTER_DEFAULT
        } else {
            STATE_FILTER_SELECTED
        }
        setSortState(state)
    }

    /**
     * 设置筛选按钮的样式   是否选中
     * @param filterString  筛选已选中的值
     * @param isDiscountedSelected 是否选中折扣筛选项
     */
    fun setSortFilterLayout(filterString: String?, isDiscountedSelected: Boolean){
        var filter = filterString
        if (!filter.isNullOrEmpty()){
            filter = filter.replace(",","")
        }
        // The filter shows as selected if either the stripped string has content or the discount
        // option is on. For example, with an empty string and isDiscountedSelected set to true,
        // the result is STATE_FILTER_SELECTED.
        val state = if (filter.isNullOrEmpty() && !isDiscountedSelected) {
            STATE_FILTER_DEFAULT
        } else {
            STATE_FILTER_SELECTED
        }
        setSortState(state)
    }

    /*******EXPOSE METHOD ************/
    /**
     * 隐藏排序栏
     */
    fun hideSort() {
        // The empty view is hidden as well, so the result is a bar that takes up no space.
        layoutSort?.visibility = View.GONE
        viewEmpty?.visibility = View.GONE
    }

    /**
     * 显示排序栏
     *
     */
    fun showSort() {
        // The empty view is cleared first, so the bar never appears together with an empty or
        // error background.
        viewEmpty?.visibility = View.GONE
        layoutSort?.visibility = View.VISIBLE
    }

    /**
     * 设置列表为空显示此背景
     */
    fun setEmptyBackground() {
        // Hides the bar first, then reuses viewEmpty with a light grey fill. The only difference
        // from setErrorBackground is the colour.
        hideSort()
        viewEmpty?.visibility = View.VISIBLE
        viewEmpty?.background = ColorDrawable(Color.parseColor("#f5f5f5"))
    }

    /**
     * 设置列表为错误时显示此背景
     */
    fun setErrorBackground() {
        hideSort()
        viewEmpty?.visibility = View.VISIBLE
        viewEmpty?.background = ColorDrawable(Color.parseColor("#ffffff"))

    }

    /**
     * 显示阴影线
     */
    fun showShadowLine() {
        // Only the divider is affected. The sort bar's visibility stays as it is.
        viewShadowLine?.visibility = View.VISIBLE
    }

    fun hideShadowLine() {
    }

    /**
     * These callbacks are fired from the click handlers above. Synthesis and new are not fired
     * when their sort is already active.
     */
    interface ClickLevelDiscountSortListener {
        fun onSynthesisClick() //综合
        fun onNewClick() //新品
        fun onPriceClick() //价格
        fun onFilterClick() //筛选
    }
}
