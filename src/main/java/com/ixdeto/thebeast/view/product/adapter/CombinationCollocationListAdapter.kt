/*
 * Binds a vertical list of combination groups, each showing a title, current and struck-through
 * raw price, a savings line, a horizontal row of product tiles and detail and add-to-cart buttons.
 * The sku code set passed to the constructor decides which spv of a group is shown and which of
 * its single spvs comes first. Each group bind builds a fresh inner adapter whose count and items
 * come from indexes computed earlier in the same bind. Clicks go to a listener that only has an
 * effect once set through its setter, and sold-out groups get a greyed title, a disabled cart
 * button and an overlay on every tile.
 */
package com.ixdeto.thebeast.view.product.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.CombinationCollocationListBean
import com.ixdeto.thebeast.utils.PriceUtils
import com.ixdeto.thebeast.utils.UIUtils

import java.util.ArrayList
import java.util.HashSet

class CombinationCollocationListAdapter
    (
    private val mContext: Context,
    private val combinationCollocationList: ArrayList<CombinationCollocationListBean.CombinationCollocationItemBean>,
    private val skuCodeSet: HashSet<String>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Width shared by every product tile: the screen width less 38dp, 38dp and 24dp, split in
    // three. With a 1080px screen and dp2px giving 114, 114 and 72, it is (1080-114-114-72)/3 =
    // 260px.
    val combinationCollocationProductItemWidth: Int

    init {
        combinationCollocationProductItemWidth =
                (UIUtils.getScreenWidth(mContext) - UIUtils.dp2px(38f) - UIUtils.dp2px(38f) - UIUtils.dp2px(24f)) / 3
    }

    // One decoration instance is reused by every inner list; it pads each tile but the first on
    // the left, and the 24dp in the width sum above matches two such 12dp gaps.
    private val tempItemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Gap between neighbouring product items
            if (parent.getChildAdapterPosition(view) > 0) {
                outRect.left = UIUtils.dp2px(12f)
            }
        }
    }
    companion object {
        /**
         * Views of one group row; the !! on viewLineDivide makes creation fail if the layout lacks
         * it.
         */
        class CombinationCollocationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tvTitle = view.findViewById<View>(R.id.tvTitle) as TextView
            val tvCurrentPrice = view.findViewById<View>(R.id.tvCurrentPrice) as TextView
            val tvRawPrice = view.findViewById<View>(R.id.tvRawPrice) as TextView
            val tvPriceDesc = view.findViewById<View>(R.id.tvPriceDesc) as TextView
            val recyclerViewCombinationCollectionItemList = view.findViewById<View>(R.id.recyclerViewCombinationCollectionItemList) as RecyclerView
            val tvGoToDetail = view.findViewById<View>(R.id.tvGoToDetail) as TextView
            val tvAddToCart = view.findViewById<View>(R.id.tvAddToCart) as TextView
            val viewLineDivide = view.findViewById<View>(R.id.viewLineDivide)!!
        }

        class CombinationCollocationProductItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val layoutProduct = view.findViewById<View>(R.id.layoutProduct) as FrameLayout
            val imgProduct = view.findViewById<View>(R.id.imgProduct) as ImageView
            val imgSoldMongolia = view.findViewById<View>(R.id.imgSoldMongolia) as View
            val tvCurrentPrice = view.findViewById<View>(R.id.tvCurrentPrice) as TextView
            val tvCount = view.findViewById<View>(R.id.tvCount) as TextView
        }

    }

    // Null until set; before that every button and tile click is dropped by the safe calls.
    private var combinationCollocationButtonClickListener: CombinationCollocationButtonClickListener? = null
    fun setCombinationCollocationButtonClickListener(listener: CombinationCollocationButtonClickListener) {
        this.combinationCollocationButtonClickListener = listener
    }

    // There is one view type, so viewType is ignored and every row is a group row.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CombinationCollocationViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_item_combination_collocation_list, parent, false))
    }

    override fun getItemCount() = combinationCollocationList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, groupPosition: Int) {
        if (holder is CombinationCollocationViewHolder) {
            // Only the last group hides its divider.
            holder.viewLineDivide.visibility = if (groupPosition == combinationCollocationList.size - 1) View.GONE else View.VISIBLE
            // letterSpacing is in ems, so 1 divided by the text size in pixels gives about 1px of
            // spacing; at 42px that is 1/42 ≈ 0.024em.
            holder.tvTitle.letterSpacing = 1 / holder.tvTitle.textSize
            val combinationCollocation = combinationCollocationList[groupPosition]

            if (combinationCollocation.soldOut) {
                // Both style methods set the same properties, so a recycled row never keeps the
                // other state's look.
                setCombinationItemSoldout(holder)
            } else {
                setCombinationItemNormal(holder)
            }

            PriceUtils.formatTo2(mContext, combinationCollocation.price, holder.tvCurrentPrice)
            PriceUtils.formatTo2(mContext, combinationCollocation.rawPrice, holder.tvRawPrice)
            // The strike-through flag is OR-ed in so other paint flags survive; setting it again
            // on a recycled view changes nothing.
            holder.tvRawPrice.paintFlags = holder.tvRawPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

            // tempCount is the tile count, tempSpvCount the spv count and tempSpvIndex the chosen
            // spv; all stay 0 when variant or spvs is null, which leaves the inner list empty.
            var tempCount = 0
            var tempSpvCount = 0
            var tempSpvIndex = 0
            combinationCollocation.variant?.let {
                it.spvs?.let {
                    tempSpvCount = it.size
                    // Pick the first spv that contains one of the given sku codes
                    check@ for ((index, productVariantSpvsBean) in it.withIndex()) {
                        if (productVariantSpvsBean.skuCodes != null) {
                            for (skuCode in productVariantSpvsBean.skuCodes!!) {
                                if (skuCodeSet.contains(skuCode)) {
                                    tempSpvIndex = index
                                    break@check
                                }
                            }
                        }
                    }

                    // With no match tempSpvIndex is still 0, so the first spv is used; getOrNull
                    // gives null for an empty spvs list and tempCount stays 0.
                    it.getOrNull(tempSpvIndex)?.combinedSingleSpvs?.let {
                        var firstSkuCodeIndex = 0
                        // Same search inside the chosen spv's single spvs; with no match the index
                        // stays 0 and nothing moves.
                        check@ for ((index, productVariantCombinedSingleSpvsBean) in it.withIndex()) {
                            if (productVariantCombinedSingleSpvsBean.skuCodes != null) {
                                for (skuCode in productVariantCombinedSingleSpvsBean.skuCodes!!) {
                                    if (skuCodeSet.contains(skuCode)) {
                                        firstSkuCodeIndex = index
                                        break@check
                                    }
                                }
                            }
                        }

                        // Move the matching single spv to the front
                        if (firstSkuCodeIndex != 0) {
                            // This reorders the model's own list, so a later bind finds the match
                            // at index 0 and skips the move. A match at index 2 of [A, B, C] gives
                            // [C, A, B].
                            val element = it[firstSkuCodeIndex]
                            it.removeAt(firstSkuCodeIndex)
                            it.addFirst(element)
                        }

                        it?.let {
                            tempCount = it.size
                        }
                    }
                }
            }

            // With tiles present the count is appended to the name in parentheses; otherwise the
            // bare name is shown.
            if (tempCount != 0) {
                holder.tvTitle.text = "${combinationCollocation.name}(共${tempCount}款)"
            } else {
                holder.tvTitle.text = combinationCollocation.name
            }
            
            val spannableStringBuilder = SpannableStringBuilder()
            // The prefix differs when the group has more than one spv; the amount is the absolute
            // gap between the group's price and raw price, so 99 and 129 give 30 either way round.
            spannableStringBuilder.append(if (tempSpvCount > 1) "最高省" else "省")
            val priceStyledText = PriceUtils.setMoneyFormat(Math.abs(combinationCollocation.price - combinationCollocation.rawPrice))
            spannableStringBuilder.append(PriceUtils.getStyledText(mContext, priceStyledText, holder.tvPriceDesc, 2, true))
            holder.tvPriceDesc.text = spannableStringBuilder

            val combinationCollectionItemList = holder.recyclerViewCombinationCollectionItemList

            combinationCollectionItemList.isNestedScrollingEnabled = false
            combinationCollectionItemList.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
            // A new adapter is built on each bind and closes over this bind's tempCount,
            // tempSpvIndex, combinationCollocation and groupPosition, so each row's tiles come
            // from its own group.
            combinationCollectionItemList.adapter = object : RecyclerView.Adapter<CombinationCollocationProductItemViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
                        : CombinationCollocationProductItemViewHolder {

                    return CombinationCollocationProductItemViewHolder(LayoutInflater.from(mContext)
                            .inflate(R.layout.layout_item_product_in_combination_collocation_list, parent, false))
                }

                override fun getItemCount() = tempCount

                override fun onBindViewHolder(holder: CombinationCollocationProductItemViewHolder, childPosition: Int) {
                    holder.tvCount.letterSpacing = 1 / holder.tvCount.textSize

                    if (tempCount != 0) {
                        // The !! calls rely on tempCount being non-zero, which only happens when
                        // variant, spvs and the chosen spv's combinedSingleSpvs were all present;
                        // the match moved to the front is tile 0.
                        val productCombinationChildItem = combinationCollocation.variant!!.spvs!![tempSpvIndex].combinedSingleSpvs!![childPosition]

                        PriceUtils.formatTo2(mContext, productCombinationChildItem.rawPrice, holder.tvCurrentPrice)

                        productCombinationChildItem.image?.let { Glide.with(mContext).load(it).into(holder.imgProduct) }
                        if (combinationCollocation.soldOut) {
                            // The overlay follows the whole group's sold-out flag, not the single
                            // product's.
                            holder.imgSoldMongolia.visibility = View.VISIBLE
                        } else {
                            holder.imgSoldMongolia.visibility = View.GONE
                        }

                        // Tapping any tile opens the group's detail, the same as the detail
                        // button.
                        holder.imgProduct.setOnClickListener {
                            combinationCollocationButtonClickListener?.onGoToDetail(groupPosition)
                        }
                        holder.tvCount.text = "x" + productCombinationChildItem.minAmount
                    }

                    (holder.layoutProduct.layoutParams as LinearLayout.LayoutParams).apply {
                        // The cast needs layoutProduct's parent to be a LinearLayout. Height keeps
                        // a 92:96 width-to-height ratio, so 260px wide gives 260*96/92 = 271px
                        // with integer division.
                        width = combinationCollocationProductItemWidth
                        height = this.width * 96 / 92
                    }.let { holder.layoutProduct.layoutParams = it }
                }
            }

            combinationCollectionItemList.adapter?.let {
                // The decoration is added only when there are at least two tiles; removing it
                // first keeps a rebound inner RecyclerView from holding it twice and doubling the
                // gaps.
                if (it.itemCount > 1) {
                    combinationCollectionItemList.removeItemDecoration(tempItemDecoration)
                    combinationCollectionItemList.addItemDecoration(tempItemDecoration)
                }
            }

            holder.tvGoToDetail.setOnClickListener { combinationCollocationButtonClickListener?.onGoToDetail(groupPosition) }
            // The listener gets this bind's spv count, 0 when the group has no spvs, along with
            // the group position.
            holder.tvAddToCart.setOnClickListener { combinationCollocationButtonClickListener?.onAddToCart(tempSpvCount, groupPosition) }
        }
    }

    private fun setCombinationItemNormal(holder: CombinationCollocationViewHolder) {
        holder.tvTitle.setTextColor(Color.parseColor("#282828"))
        holder.tvTitle.maxWidth = UIUtils.getScreenWidth(mContext)
        holder.tvAddToCart.text = "加入购物车"
        holder.tvAddToCart.isEnabled = true
    }

    // Greys the title, caps its width at 230dp and disables the cart button with sold-out text.
    private fun setCombinationItemSoldout(holder: CombinationCollocationViewHolder) {
        holder.tvTitle.setTextColor(Color.parseColor("#C9C9C9"))
        holder.tvTitle.maxWidth = UIUtils.dp2px(230f)
        holder.tvAddToCart.text = "已售罄"
        holder.tvAddToCart.isEnabled = false
    }

    // Receives group positions from the row buttons and tiles; onAddToCart also receives the spv
    // count.
    interface CombinationCollocationButtonClickListener {
        fun onGoToDetail(position: Int)
        fun onAddToCart(tempSpvCount: Int, position: Int)
    }
}
