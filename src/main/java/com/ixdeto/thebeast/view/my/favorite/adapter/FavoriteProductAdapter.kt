/*
 * Shows a list of favourited products as rows, each with an image or autoplaying video, brand,
 * name, prices, status badge and tag labels. The hosting screen supplies the product list and a
 * separate list of items chosen for deletion. `isSelector` switches the rows into a selection mode
 * with a checkbox icon. `getView` builds each row, sets its layout and click handlers, then hands
 * it to `loadData` to fill in content. Taps are forwarded through `OnItemClickListener`. The
 * adapter never refreshes itself, so callers must notify it after changing the lists or the mode.
 */
package com.ixdeto.thebeast.view.my.favorite.adapter

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.FavoriteBean
import com.ixdeto.thebeast.utils.FontLoader
import com.ixdeto.thebeast.utils.MyUtils
import com.ixdeto.thebeast.utils.NetWorkUtils
import com.ixdeto.thebeast.utils.PriceUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.waynell.videolist.widget.TextureVideoView

import java.util.ArrayList

class FavoriteProductAdapter(private val mContext :Context, private val mProductSelector:ArrayList<FavoriteBean.Items>,
                              private var mDeleteSelector:ArrayList<FavoriteBean.Items> ):BaseAdapter() {

    /**
     * Callback for row taps: `onItemClick` comes from the selector icon and gets the row's item,
     * while `onItemProduct` comes from the product body and gets the row position.
     */
    interface OnItemClickListener {
        fun onItemClick(view: View, item: FavoriteBean.Items)
        fun onItemProduct(view: View, position: Int)
    }

    private var onItemClickListener: FavoriteProductAdapter.OnItemClickListener? = null
    /**
     * When true, rows show the selector icon, checked for items in `mDeleteSelector`. Rows only
     * pick this up the next time they are bound.
     */
    var isSelector = false

    fun setOnItemClickListener(listener: FavoriteProductAdapter.OnItemClickListener) {
        this.onItemClickListener = listener
    }

    /**
     * Replaces the deletion list by reference, so later changes to the passed list also show on
     * the next bind.
     */
    fun productSelector(list: ArrayList<FavoriteBean.Items>) {
        mDeleteSelector = list
    }

    /**
     * A new row is inflated on every call and `convertView` is not reused, so each layout rule and
     * visibility set below starts from the layout's defaults. For example, a raw price hidden on
     * one row never carries over to another.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = LayoutInflater.from(mContext).inflate(R.layout.list_item_fragment_favorite_product, parent, false)
        val viewHolder = ViewHolder(view)
        viewHolder.mIvSelector = view.findViewById(R.id.iv_selector)
        viewHolder.mIvProduct = view.findViewById(R.id.iv_product)
        viewHolder.mVideoView = view.findViewById(R.id.video_view)
        viewHolder.tvActivityDesc = view.findViewById(R.id.tvActivityDesc)
        viewHolder.tvTagList = view.findViewById(R.id.tvTagList)
        viewHolder.mTvBrandName = view.findViewById(R.id.tv_brand_name)
        viewHolder.mTvProductName = view.findViewById(R.id.tv_product_name)
        viewHolder.mTvPrice = view.findViewById(R.id.tv_price)
        viewHolder.mTvRawPrice = view.findViewById(R.id.tv_raw_price)
        viewHolder.mSoldOut = view.findViewById(R.id.iv_sold_out)
        viewHolder.viewMongolia = view.findViewById(R.id.viewMongolia)
        viewHolder.mLlyProduct = view.findViewById(R.id.lly_product)
        viewHolder.mLlyForecast = view.findViewById(R.id.lly_forecast)
        viewHolder.mTvPriceForecast = view.findViewById(R.id.tv_price_forecast)
        viewHolder.mTvNameForecast = view.findViewById(R.id.tv_name_forecast)
        viewHolder.tvNewMemberTag = view.findViewById(R.id.tvNewMemberTag)
        viewHolder.tv_refund = view.findViewById(R.id.tw_refund)
        view.tag = viewHolder

        // The 1dp side margin falls on the right of even positions (0, 2, 4) and on the left of
        // odd ones (1, 3, 5).
        if (position % 2 == 0) {
            val layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            layoutParams.setMargins(UIUtils.dp2px(0),UIUtils.dp2px(15),UIUtils.dp2px(1),UIUtils.dp2px(19))
            viewHolder.mLlyProduct.layoutParams = layoutParams
        } else {
            val layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            layoutParams.setMargins(UIUtils.dp2px(1),UIUtils.dp2px(15),UIUtils.dp2px(0),UIUtils.dp2px(19))
            viewHolder.mLlyProduct.layoutParams = layoutParams
        }

        val fontBook = FontLoader.getFont("fonts/FGroteskBook.otf")
        viewHolder.mTvBrandName.typeface = fontBook
        viewHolder.mTvPrice.typeface = fontBook
        viewHolder.mTvRawPrice.typeface = fontBook

        // Worked example, if the screen is 1080px wide and `dp2px(1)` gives 3px: the width is 540
        // - 3 = 537px and the height is 537 / 0.96 ≈ 559px. The image, overlay and video share
        // these params, so all three get the same size.
        val layoutParams = viewHolder.mIvProduct.layoutParams as FrameLayout.LayoutParams
        //根据屏幕宽度获取商品图宽高
        layoutParams.width = UIUtils.getScreenWidth(mContext) / 2 -UIUtils.dp2px(1)
        layoutParams.height = (layoutParams.width / 0.96).toInt()
        viewHolder.mIvProduct.layoutParams = layoutParams
        viewHolder.viewMongolia.layoutParams = layoutParams
        viewHolder.mVideoView.layoutParams = layoutParams

        // `item` may be null here; a null product takes the non-newcomer branch.
        val item = mProductSelector[position].item
        if (null != item && item.newcomerTag) {
            viewHolder.tvNewMemberTag.visibility = View.VISIBLE
            // For newcomer products the tag sits right of the price, and the raw price drops below
            // the price with no padding.
            val tvLayoutParams = viewHolder.tvNewMemberTag.layoutParams as RelativeLayout.LayoutParams
            tvLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_price)
            val priceLayoutParams = viewHolder.mTvRawPrice.layoutParams as RelativeLayout.LayoutParams
            priceLayoutParams.addRule(RelativeLayout.BELOW, R.id.tv_price)
            viewHolder.mTvRawPrice.setPadding(0, 0, 0, 0)
        } else {
            viewHolder.tvNewMemberTag.visibility = View.GONE
            //不是新人商品的时候重置price的位置
            val priceLayoutParams = viewHolder.mTvRawPrice.layoutParams as RelativeLayout.LayoutParams
            // Otherwise the raw price sits beside the price, offset by 8dp left and 2dp top
            // padding.
            priceLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_price)
            viewHolder.mTvRawPrice.setPadding(UIUtils.dp2px(8), UIUtils.dp2px(2), 0, 0)
        }

        // The selector click reads the item back from this tag instead of capturing it directly.
        viewHolder.itemView.tag = mProductSelector[position]
        viewHolder.mIvSelector.setOnClickListener {
            onItemClickListener?.onItemClick(it, viewHolder.itemView.tag as FavoriteBean.Items)
        }

        viewHolder.mLlyProduct.setOnClickListener {
            // `position` is captured when the row is built, so the listener reports the position
            // as it was at bind time.
            onItemClickListener?.onItemProduct(it, position)
        }

        loadData(viewHolder, position)
        return view
    }

    /**
     * Item ids are simply positions, so they are not stable when the list changes.
     */
    override fun getItem(position: Int): Any {
        return mProductSelector[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return mProductSelector.size
    }

    companion object {
        /**
         * Holds the row's views. The fields are assigned in `getView` right after construction;
         * reading a `lateinit` field before that throws.
         */
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            lateinit var mIvSelector: ImageView
            lateinit var mIvProduct:ImageView
            lateinit var mTvBrandName:TextView
            lateinit var mTvProductName:TextView
            lateinit var mTvPrice:TextView
            lateinit var mTvRawPrice:TextView
            lateinit var mSoldOut:ImageView
            lateinit var viewMongolia:View
            lateinit var mLlyProduct:LinearLayout
            lateinit var mLlyForecast:LinearLayout
            lateinit var mTvPriceForecast:TextView
            lateinit var mTvNameForecast:TextView
            lateinit var mVideoView:TextureVideoView
            lateinit var tvNewMemberTag: TextView
            lateinit var tvActivityDesc: TextView
            lateinit var tvTagList: TextView
            lateinit var tv_refund : TextView
        }
    }

    /**
     * Fills a row with the item's content. Rows whose wrapped product is null keep the layout
     * defaults and no selector handling.
     */
    private fun loadData(viewHolder: ViewHolder, position: Int) {
        val item = mProductSelector[position]
        if (null == item.item) {
            return
        }
        if (isSelector) {
            viewHolder.mIvSelector.visibility = View.VISIBLE
            viewHolder.mIvSelector.setImageResource(R.mipmap.ic_selector_normal)
            // `contains` relies on the equality of `FavoriteBean.Items` to match the row against
            // the deletion list.
            if (mDeleteSelector.size > 0) {
                if (mDeleteSelector.contains(mProductSelector[position])) {
                    viewHolder.mIvSelector.setImageResource(R.mipmap.ic_selector_choose)
                }
            }
        } else {
            viewHolder.mIvSelector.visibility = View.INVISIBLE
        }

        if (null == item.item) {
            return
        }
        // There are three image cases. With a video URL on Wi-Fi, the thumbnail loads and the
        // video plays on top. With a video URL off Wi-Fi, only the thumbnail shows. With no video
        // URL, the feature image is used.
        if (!item.item!!.video?.url.isNullOrEmpty() && NetWorkUtils.isWIFIState()) {
            Glide.with(mContext)
                    .load(item.item!!.video?.thumbnailUrl)
                    .placeholder(R.mipmap.img_the_beast_default_330_344)
                    .into(viewHolder.mIvProduct)
            viewHolder.mVideoView.visibility = View.VISIBLE
            viewHolder.mVideoView.setVideoPath(item.item?.video?.url)
            viewHolder.mVideoView.setVideoScaleType(18)
            viewHolder.mVideoView.start()

        } else if (!item.item!!.video?.url.isNullOrEmpty()) {
            Glide.with(mContext)
                    .load(item.item!!.video?.thumbnailUrl)
                    .placeholder(R.mipmap.img_the_beast_default_330_344)
                    .into(viewHolder.mIvProduct)
            viewHolder.mVideoView.visibility = View.INVISIBLE
        } else {
            Glide.with(mContext)
                    .load(item.item!!.featureImage)
                    .placeholder(R.mipmap.img_the_beast_default_330_344)
                    .into(viewHolder.mIvProduct)
            viewHolder.mVideoView.visibility = View.INVISIBLE
        }
        if(item.item!!.brand != null){
            viewHolder.mTvBrandName.text = item.item!!.brand!!.name
        }
        viewHolder.mTvProductName.text = item.item!!.name
        PriceUtils.formatTo2(mContext,item.item!!.price,viewHolder.mTvPrice)
        PriceUtils.formatTo2(mContext,item.item!!.rawPrice,viewHolder.mTvRawPrice)
        // The strike-through flag is OR-ed in, so the other paint flags are kept.
        viewHolder.mTvRawPrice.paint.flags = viewHolder.mTvRawPrice.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        // When the raw price equals the price, there is no discount to show, so the struck-out raw
        // price is hidden.
        if(item.item!!.rawPrice == item.item!!.price){
            viewHolder.mTvRawPrice.visibility = View.GONE
        }
        // Off-shelf wins over foretell, which wins over sold out. For example, an item both off
        // shelf and sold out gets the off-shelf icon with the overlay. Foretell shows its icon
        // without the overlay.
        if (item.item!!.soldOut || item.item!!.offShelf || item.item!!.foretell) {
            viewHolder.mSoldOut.visibility = View.VISIBLE
            if (item.item!!.offShelf) {
                viewHolder.viewMongolia.visibility = View.VISIBLE
                Glide.with(mContext).load(R.mipmap.ic_product_undercarriage).into(viewHolder.mSoldOut)
            } else if (item.item!!.foretell) {
                viewHolder.viewMongolia.visibility = View.GONE
                Glide.with(mContext).load(R.mipmap.ic_product_foretell).into(viewHolder.mSoldOut)
            } else {
                viewHolder.viewMongolia.visibility = View.VISIBLE
                Glide.with(mContext).load(R.mipmap.ic_product_sold_out).into(viewHolder.mSoldOut)
            }
        } else {
            viewHolder.mSoldOut.visibility = View.GONE
            viewHolder.viewMongolia.visibility = View.GONE
        }

        /*  活动描述标签 */
        if (item.item!!.activityDesc.isNullOrEmpty()) {
            viewHolder.tvActivityDesc.visibility = View.GONE
        } else {
            viewHolder.tvActivityDesc.visibility = View.VISIBLE
            viewHolder.tvActivityDesc.text = item.item!!.activityDesc
        }

        //定制、跨境标签
        val sbTagText = StringBuilder()
        // Builds the tag text: the customizable label plus a trailing space, then the overseas
        // label. For example, an item with both flags shows both labels separated by a space, and
        // an item with only the customizable flag shows that label followed by a space.
        if (item.item!!.customizable) {
            sbTagText.append("定制").append(" ")
        }

        if (item.item!!.isOversea) {
            sbTagText.append("跨境商品")
        }

        // When neither flag is set the builder stays empty and the tag view is hidden.
        if (sbTagText.isNotEmpty()) {
            viewHolder.tvTagList.visibility = View.VISIBLE
            viewHolder.tvTagList.text = sbTagText.toString()
        } else {
            viewHolder.tvTagList.visibility = View.GONE
        }

        // When a refund amount exists, it is formatted to one decimal place by
        // `floatToOneDigitString` and placed inside a fixed label. Otherwise the refund view is
        // removed from layout.
        if (item?.item?.refunds == null){
            viewHolder.tv_refund.visibility = View.GONE
        }else{
            viewHolder.tv_refund.visibility = View.VISIBLE
            viewHolder.tv_refund.text = "约返${MyUtils.floatToOneDigitString(item.item!!.refunds!!)}元"
        }

    }

}
