/*
 * Shows one list made of three sections in a fixed order: product packs first, then gift labels,
 * then add-on (addible) packs, each taken from its own constructor list. getCount, getItem,
 * getItemViewType and getView all turn a flat position into a section and an index by subtracting
 * the sizes of the earlier lists. Every row inflates the same layout and caches its views in one
 * ViewHolder. The row type only decides which of three sub-sections is visible and filled. Label
 * lists inside a row are shown in nested MeasuredListViews, each with its own adapter.
 */
package com.ixdeto.thebeast.view.product.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.MeasuredListView
import com.ixdeto.thebeast.model.bean.JSShowProductListBean
import com.ixdeto.thebeast.model.bean.OrderPacks
import com.ixdeto.thebeast.utils.ListViewUtils
import com.ixdeto.thebeast.utils.PriceUtils
import com.ixdeto.thebeast.view.order.orderdetail.adapter.OrderPresentAdapter
import com.ixdeto.thebeast.view.order.orderlist.adapter.OrderProductLabelAdapter

/**
 * The three lists are read on every call and never copied here. Their order sets the order of the
 * sections on screen.
 */
class ShowProductListAdapter(private val mContext: Context, private val packsList: ArrayList<JSShowProductListBean.Packs>,
                             private val labelsList: ArrayList<OrderPacks.Labels>,
                             private val addiblePacksList: ArrayList<JSShowProductListBean.AddiblePacks>) : BaseAdapter() {

    /**
     * BaseAdapter requires view types from 0 to getViewTypeCount() - 1, so these values must stay
     * below TYPE_COUNT.
     */
    companion object {
        // 产品
        const val TYPE_PACKS = 0
        // 赠品
        const val TYPE_LABELS = 1
        // 换购产品
        const val TYPE_ADDIBLE = 2

        // 三个类型
        const val TYPE_COUNT = 3

        /**
         * Holds the views of all three sections because every row type uses the same layout. The
         * fields are filled once, when a row is first inflated.
         */
        class ViewHolder {
            var layoutOrderGoodsContent: LinearLayout? = null
            var imgGoodsPhoto: ImageView? = null
            var tvGoodsBrand: TextView? = null
            var tvGoodsName: TextView? = null
            var tvGoodsSize: TextView? = null
            var tvGoodsPrice: TextView? = null
            var tvGoodsNum: TextView? = null
            var listViewProductLabel: MeasuredListView? = null
            var layoutOrderLastLine: View? = null
            var listViewPresent: MeasuredListView? = null
            var linePresent: View? = null
            var layoutHuanGouGoods: LinearLayout? = null
            var imgHuanGouGoodsPhoto: ImageView? = null
            var tvImgHuanGouGoodsBrand: TextView? = null
            var tvHuanGouGoodsName: TextView? = null
            var tvHuanGouGoodsPrice: TextView? = null
            var listViewHuanGouProductLabel: MeasuredListView? = null
        }
    }

    /**
     * The ListView only hands back a recycled row of the same type as the position being bound.
     */
    override fun getViewTypeCount() = TYPE_COUNT

    override fun getItemId(position: Int) = position.toLong()

    /**
     * Worked example with 2 packs, 1 label and 3 addible packs: positions 0 and 1 give packs[0]
     * and packs[1], position 2 gives labels[0], and positions 3 to 5 give addible[0] to
     * addible[2].
     */
    override fun getItem(position: Int): Any =
            if (position < packsList.size) {
                packsList[position]
            } else if (position in packsList.size until packsList.size + labelsList.size) {
                labelsList[position - packsList.size]
            } else {
                addiblePacksList[position - packsList.size - labelsList.size]
            }

    /**
     * The total row count is the sum of the three lists, so an empty list adds no rows.
     */
    override fun getCount() = packsList.size + labelsList.size + addiblePacksList.size

    /**
     * Uses the same boundaries as getItem. When labelsList is empty the middle range is empty, so
     * positions go straight from packs to addible packs.
     */
    override fun getItemViewType(position: Int): Int =
            when {
                position < packsList.size -> {
                    TYPE_PACKS
                }
                position in packsList.size until packsList.size + labelsList.size -> {
                    TYPE_LABELS
                }
                else -> {
                    TYPE_ADDIBLE
                }
            }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var viewHolder: ViewHolder?
        var reView = convertView
        // Inflates and looks up the views only when no recycled row is available. Later calls
        // reuse the holder stored in the tag.
        if (reView == null) {
            viewHolder = ViewHolder()
            reView = LayoutInflater.from(mContext).inflate(R.layout.item_product_not_enough, parent, false)

            viewHolder.layoutOrderGoodsContent = reView.findViewById<View>(R.id.layout_order_goods_content) as LinearLayout        //包裹普通商品（显示普通商品的item）
            viewHolder.imgGoodsPhoto = reView.findViewById<View>(R.id.img_goods_photo) as ImageView
            viewHolder.tvGoodsBrand = reView.findViewById<View>(R.id.tv_goods_brand) as TextView
            viewHolder.tvGoodsName = reView.findViewById<View>(R.id.tv_goods_name) as TextView
            viewHolder.tvGoodsSize = reView.findViewById<View>(R.id.tv_goods_size) as TextView
            viewHolder.tvGoodsPrice = reView.findViewById<View>(R.id.tv_goods_price) as TextView
            viewHolder.tvGoodsNum = reView.findViewById<View>(R.id.tv_goods_num) as TextView

            viewHolder.listViewProductLabel = reView.findViewById<View>(R.id.listview_product_label) as MeasuredListView
            // The pack's own label list is set not clickable.
            viewHolder.listViewProductLabel?.isClickable = false
            viewHolder.layoutOrderLastLine = reView.findViewById(R.id.layout_order_last_line)

            viewHolder.listViewPresent = reView.findViewById<View>(R.id.listview_present) as MeasuredListView      //用于包含赠品的item
            viewHolder.linePresent = reView.findViewById(R.id.line_present)

            viewHolder.layoutHuanGouGoods = reView.findViewById<View>(R.id.layout_huangou_goods) as LinearLayout
            viewHolder.imgHuanGouGoodsPhoto = reView.findViewById<View>(R.id.img_huangou_goods_photo) as ImageView
            viewHolder.tvImgHuanGouGoodsBrand = reView.findViewById<View>(R.id.tv_img_huangou_goods_brand) as TextView
            viewHolder.tvHuanGouGoodsName = reView.findViewById<View>(R.id.tv_huangou_goods_name) as TextView
            viewHolder.tvHuanGouGoodsPrice = reView.findViewById<View>(R.id.tv_huangou_goods_price) as TextView
            viewHolder.listViewHuanGouProductLabel = reView.findViewById<View>(R.id.listview_huangou_product_label) as MeasuredListView

            // Stores the holder so that a recycled row skips the findViewById lookups.
            reView.tag = viewHolder
        } else {
            // Recycled rows come from this getView, so their tag is always a ViewHolder.
            viewHolder = reView.tag as ViewHolder
        }

        // This runs for every row type. The present divider is shown whenever the adapter has any
        // gift label at all, not only on gift rows.
        if (labelsList.size == 0) {
            viewHolder.linePresent?.visibility = View.GONE
        } else {
            viewHolder.linePresent?.visibility = View.VISIBLE
        }

        when (getItemViewType(position)) {
            TYPE_PACKS -> {     // 产品
                // Each branch sets the visibility of all three sections, so nothing from an
                // earlier binding of the reused view stays visible.
                viewHolder.layoutOrderGoodsContent?.visibility = View.VISIBLE
                viewHolder.listViewPresent?.visibility = View.GONE
                viewHolder.layoutHuanGouGoods?.visibility = View.GONE


                val requestManager = Glide.with(mContext)

                val url = packsList[position].product?.pic ?: ""

                requestManager.load(url)
                        .placeholder(R.mipmap.img_the_beast_default_170_176)
                        .into(viewHolder.imgGoodsPhoto)

                viewHolder.tvGoodsBrand?.text = packsList[position].product?.brand
                viewHolder.tvGoodsName?.text = packsList[position].product?.name
                // Pack rows show rawPrice, while add-on rows show price. A missing price is
                // formatted as 0.0.
                PriceUtils.formatTo2(mContext, packsList[position].product?.rawPrice
                        ?: 0.0, viewHolder.tvGoodsPrice)
                viewHolder.tvGoodsSize?.text = packsList[position].variant
                // The count is passed as a string into the count_num format resource.
                viewHolder.tvGoodsNum?.text = mContext.getString(R.string.count_num, packsList[position].count.toString())

                // Inside this branch the local labelsList hides the constructor field. Here it is
                // the pack's own labels, with null becoming an empty list.
                val labelsList = packsList[position].labels ?: ArrayList()


                val adapter = OrderProductLabelAdapter(mContext, labelsList)

                // Label entries are laid out through the MeasuredListView, sized by ListViewUtils,
                // and shown with no dividers between them.
                ListViewUtils.setListViewHeightBasedOnChildren(viewHolder.listViewProductLabel)
                viewHolder.listViewProductLabel?.dividerHeight = 0
                viewHolder.listViewProductLabel?.adapter = adapter
            }
            TYPE_LABELS -> {     // 赠品

                viewHolder.layoutOrderGoodsContent?.visibility = View.GONE
                viewHolder.listViewPresent?.visibility = View.VISIBLE
                viewHolder.layoutHuanGouGoods?.visibility = View.GONE

                // Each labels row shows its own label of the adapter's labels list.
                val adapter = OrderPresentAdapter(mContext, arrayListOf(labelsList[position - packsList.size]))
                // The label index is the position minus the number of packs. For example, with 2
                // packs, position 2 gives labels[0], wrapped in a one-element list.
                ListViewUtils.setListViewHeightBasedOnChildren(viewHolder.listViewPresent)
                viewHolder.listViewPresent?.dividerHeight = 0
                viewHolder.listViewPresent?.adapter = adapter
            }
            TYPE_ADDIBLE -> {     // 换购产品

                viewHolder.layoutOrderGoodsContent?.visibility = View.GONE
                viewHolder.listViewPresent?.visibility = View.GONE
                viewHolder.layoutHuanGouGoods?.visibility = View.VISIBLE

                val requestManager = Glide.with(mContext)

                // In this branch labelsList is the constructor field again. For example, with 2
                // packs and 1 label, position 4 gives addiblePacksList[1].
                val url = addiblePacksList[position - packsList.size - labelsList.size].product?.pic ?: ""

                requestManager.load(url)
                        .placeholder(R.mipmap.img_the_beast_default_100_104)
                        .into(viewHolder.imgHuanGouGoodsPhoto)

                viewHolder.tvImgHuanGouGoodsBrand?.text = addiblePacksList[position - packsList.size - labelsList.size].product?.brand

                 viewHolder.tvHuanGouGoodsName?.text =addiblePacksList[position - packsList.size - labelsList.size].product?.name

                // Add-on rows read product.price, with 0.0 used when it is null.
                PriceUtils.formatTo2(mContext, addiblePacksList[position - packsList.size - labelsList.size].product?.price
                        ?: 0.0, viewHolder.tvHuanGouGoodsPrice)

                // The add-on pack's labels, with null treated as an empty list, feed the label
                // adapter of the add-on section.
                val labels = addiblePacksList[position - packsList.size - labelsList.size].labels ?: ArrayList()

                val adapter = OrderProductLabelAdapter(mContext, labels)

                ListViewUtils.setListViewHeightBasedOnChildren(viewHolder.listViewHuanGouProductLabel)
                viewHolder.listViewHuanGouProductLabel?.dividerHeight = 0
                viewHolder.listViewHuanGouProductLabel?.adapter = adapter
            }
        }
        // reView is non-null here because it was either passed in or inflated above.
        return reView!!
    }

}
