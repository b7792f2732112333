/*
 * Builds a product-detail tab strip of up to three tabs, all inflated from the same item layout.
 * The tabs are held as fields from construction but are only attached to the row when initData
 * supplies their data. initData picks which tabs to add by list size, then highlights the first.
 * Each tab's click handler calls selectItem with its fixed index, then forwards that index to the
 * registered TabItemClickListener. selectItem and the comment-count and discount setters work on
 * the tab views whether or not those views were attached.
 */
package com.ixdeto.thebeast.view.product.views

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.ProductDetailTabBean
import com.ixdeto.thebeast.utils.PriceUtils
import com.ixdeto.thebeast.utils.UIUtils

/*
1、最多三个Tab
2、二种状态，选中与不选中
3、数据展示
*/
class ProductDetailTabLayoutView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Receives the fixed index 0, 1 or 2 of the tapped tab, after the strip has already
     * re-coloured itself.
     */
    interface TabItemClickListener {
        fun onTabItemClick(position: Int)
    }

    private var mLayoutInflater: LayoutInflater? = null

    /**
     * Row that tabs are appended to in initData order; viewShadowLine is separate and changes only
     * through showShadowLine and hideShadowLine.
     */
    private var linearLayoutTab: LinearLayout
    private val viewShadowLine: View

    /**
     * These three views are created in init with linearLayoutTab as layout parent but not
     * attached, so their layout params suit a LinearLayout while addView later decides which ones
     * appear.
     */
    private val introductionTab: View
    private val commentTab: View
    private val combinationCollectionTab: View

    /**
     * Optional; when null, clicks still move the highlight but nothing is reported.
     */
    private var tabItemClickListener: TabItemClickListener? = null

    fun setOnTabItemClickListener(listener: TabItemClickListener) {
        tabItemClickListener = listener
    }

    /**
     * The container layout must be inflated into this FrameLayout first, because linearLayoutTab
     * has to be found before the tab items can be inflated against it.
     */
    init {
        mLayoutInflater = LayoutInflater.from(context)
        mLayoutInflater!!.inflate(R.layout.layout_product_detail_tab_view, this)
        linearLayoutTab = findViewById(R.id.linearLayoutTab)
        viewShadowLine  = findViewById(R.id.viewShadowLine)

        introductionTab = mLayoutInflater!!.inflate(R.layout.layout_product_detail_tab_item_view, linearLayoutTab, false)
        commentTab = mLayoutInflater!!.inflate(R.layout.layout_product_detail_tab_item_view, linearLayoutTab, false)
        combinationCollectionTab = mLayoutInflater!!.inflate(R.layout.layout_product_detail_tab_item_view, linearLayoutTab, false)
    }

    /**
     * Chooses tabs by list size. A size of 2 adds introduction and comment, with the comment
     * divider hidden. A size of 3 adds all three, with the comment divider shown. Any other
     * non-zero size adds only the introduction from element 0 and ignores the rest. An empty list
     * adds nothing, yet selectItem(0) still colours the unattached introduction view.
     */
    fun initData(mDataBean: ArrayList<ProductDetailTabBean>) {
        var mListSize = mDataBean.size
        if (mListSize != 0) {
            when (mListSize) {
                2 -> {
                    setIntroductionTab(mDataBean[0])
                    setCommentTab(mDataBean[1], false)
                }
                3 -> {
                    setIntroductionTab(mDataBean[0])
                    setCommentTab(mDataBean[1], true)
                    setCombinationCollectionTab(mDataBean[2])
                }
                else -> {
                    setIntroductionTab(mDataBean[0])
                }
            }
        }
        selectItem(0)
    }

    /**
     * Resets title and count of all three tabs to black, then colours the one at position. For
     * example, 1 leaves tabs 0 and 2 black and highlights the comment tab. A position outside 0..2
     * leaves every tab black.
     */
    fun selectItem(position: Int) {
        introductionTab!!.findViewById<TextView>(R.id.tvMainTitle).setTextColor(Color.parseColor("#000000"))
        introductionTab!!.findViewById<TextView>(R.id.tvCommentNum).setTextColor(Color.parseColor("#000000"))

        commentTab!!.findViewById<TextView>(R.id.tvMainTitle).setTextColor(Color.parseColor("#000000"))
        commentTab!!.findViewById<TextView>(R.id.tvCommentNum).setTextColor(Color.parseColor("#000000"))

        combinationCollectionTab!!.findViewById<TextView>(R.id.tvMainTitle).setTextColor(Color.parseColor("#000000"))
        combinationCollectionTab!!.findViewById<TextView>(R.id.tvCommentNum).setTextColor(Color.parseColor("#000000"))

        when (position) {
            0 -> {
                introductionTab!!.findViewById<TextView>(R.id.tvMainTitle).setTextColor(Color.parseColor("#DD4F14"))
                introductionTab!!.findViewById<TextView>(R.id.tvCommentNum).setTextColor(Color.parseColor("#DD4F14"))
            }
            1 -> {
                commentTab!!.findViewById<TextView>(R.id.tvMainTitle).setTextColor(Color.parseColor("#DD4F14"))
                commentTab!!.findViewById<TextView>(R.id.tvCommentNum).setTextColor(Color.parseColor("#DD4F14"))
            }
            2 -> {
                combinationCollectionTab!!.findViewById<TextView>(R.id.tvMainTitle).setTextColor(Color.parseColor("#DD4F14"))
                combinationCollectionTab!!.findViewById<TextView>(R.id.tvCommentNum).setTextColor(Color.parseColor("#DD4F14"))
            }
        }
    }


    /**
     * Zero makes the count GONE, so it takes no space. Any other value, negatives included, is
     * shown as its plain decimal string, replacing the capped text set in setCommentTab.
     */
    fun setTotalCommentCount(commentTotalCount: Int) {
        if (commentTotalCount == 0) {
            commentTab.findViewById<TextView>(R.id.tvCommentNum).setVisibility(View.GONE)
        } else {
            commentTab.findViewById<TextView>(R.id.tvCommentNum).setVisibility(View.VISIBLE)
            commentTab.findViewById<TextView>(R.id.tvCommentNum).setText(commentTotalCount.toString())
        }
    }

    /**
     * INVISIBLE keeps the tag's space in the layout, so the tab's size does not change when the
     * tag is toggled.
     */
    fun hideCombinationCollocationDiscountView() {
        combinationCollectionTab.findViewById<View>(R.id.tvTagMore).setVisibility(View.INVISIBLE)
    }

    fun showCombinationCollocationDiscountView() {
        combinationCollectionTab.findViewById<View>(R.id.tvTagMore).setVisibility(View.VISIBLE)
    }

    /**
     * Fills the first tab: title from the bean, tag hidden but keeping its space, count removed,
     * divider shown, and a 20dp left margin on the title block; the tab is then appended to the
     * row.
     */
    private fun setIntroductionTab(tabItemBean: ProductDetailTabBean) {
        introductionTab!!.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                selectItem(0)
                if (tabItemClickListener != null) tabItemClickListener!!.onTabItemClick(0)
            }
        })

        val tvMainTitle = introductionTab!!.findViewById(R.id.tvMainTitle) as TextView
        val layoutTitle = introductionTab!!.findViewById(R.id.layoutTitle) as RelativeLayout
        val tvCommentNum = introductionTab!!.findViewById(R.id.tvCommentNum) as TextView
        val tvTagMore = introductionTab!!.findViewById(R.id.tvTagMore) as TextView
        val viewLineDivide = introductionTab!!.findViewById(R.id.viewLineDivide) as View

        tvMainTitle.text = tabItemBean.title
        tvTagMore.visibility = View.INVISIBLE
        tvCommentNum.visibility = View.GONE
        viewLineDivide.visibility = View.VISIBLE

        // The cast needs layoutTitle's parent in the item layout to be a RelativeLayout;
        // setLayoutParams is called again so the changed margin is applied.
        val params = layoutTitle.layoutParams as RelativeLayout.LayoutParams
        params.setMargins(UIUtils.dp2px(20), 0, 0, 0)
        layoutTitle.setLayoutParams(params)

        linearLayoutTab!!.addView(introductionTab)
    }

    /**
     * viewDividerShow is true only when initData is also adding a third tab after this one.
     */
    private fun setCommentTab(tabItemBean: ProductDetailTabBean, viewDividerShow: Boolean) {
        commentTab!!.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                selectItem(1)
                if (tabItemClickListener != null) tabItemClickListener!!.onTabItemClick(1)
            }
        })

        val tvMainTitle = commentTab!!.findViewById(R.id.tvMainTitle) as TextView
        val tvCommentNum = commentTab!!.findViewById(R.id.tvCommentNum) as TextView
        val tvTagMore = commentTab!!.findViewById(R.id.tvTagMore) as TextView
        val viewLineDivide = commentTab!!.findViewById(R.id.viewLineDivide) as View

        tvMainTitle.text = tabItemBean.title
        tvTagMore.visibility = View.INVISIBLE

        // The count starts hidden and only setTotalCommentCount makes it visible. Values above 999
        // are written as "99+", so 1200 gives "99+" and 500 gives "500".
        tvCommentNum.visibility = View.GONE

        tvCommentNum.text = if (tabItemBean.number > 999) "99+" else tabItemBean.number.toString()
        viewLineDivide.visibility = if (viewDividerShow) View.VISIBLE else View.GONE

        linearLayoutTab!!.addView(commentTab)
    }

    /**
     * The third tab always shows its count and tag, and has no divider.
     */
    private fun setCombinationCollectionTab(tabItemBean: ProductDetailTabBean) {
        combinationCollectionTab!!.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                selectItem(2)
                if (tabItemClickListener != null) tabItemClickListener!!.onTabItemClick(2)
            }
        })

        val tvMainTitle = combinationCollectionTab!!.findViewById(R.id.tvMainTitle) as TextView
        val tvCommentNum = combinationCollectionTab!!.findViewById(R.id.tvCommentNum) as TextView
        val tvTagNote = combinationCollectionTab!!.findViewById(R.id.tvTagMore) as TextView
        val viewLineDivide = combinationCollectionTab!!.findViewById(R.id.viewLineDivide) as View

        tvMainTitle.setText(tabItemBean.title)
        tvTagNote.visibility = View.VISIBLE

        tvCommentNum.visibility = View.VISIBLE
        // Values above 99 become "99+", so 150 gives "99+" and 42 gives "42".
        tvCommentNum.text = if (tabItemBean.number > 99) "99+" else tabItemBean.number.toString()
        viewLineDivide.visibility = View.GONE

        val builder = SpannableStringBuilder()
        // The prefix is "最高省\n" when number is above 1, otherwise "省\n"; maxEconomize is appended
        // after being formatted by setMoneyFormat and styled by getStyledText.
        builder.append(if (tabItemBean.number > 1) "最高省\n" else "省\n")
        builder.append(PriceUtils.getStyledText(context, PriceUtils.setMoneyFormat(tabItemBean.maxEconomize), tvTagNote, 2, true))
        tvTagNote.text = builder

        // the discount text is shared by all tabs
        introductionTab.findViewById<TextView>(R.id.tvTagMore).text = builder
        // The introduction and comment tags were set INVISIBLE by their own setters, which run
        // earlier in initData, so this text keeps its space but is not seen unless their
        // visibility changes.
        commentTab.findViewById<TextView>(R.id.tvTagMore).text = builder
        tvTagNote.text = builder

        linearLayoutTab!!.addView(combinationCollectionTab)
    }

    /**
     * Shadow visibility is independent of which tab is selected.
     */
    fun showShadowLine() {
        viewShadowLine.visibility = View.VISIBLE
    }

    fun hideShadowLine() {
        viewShadowLine.visibility = View.GONE
    }
}
