/*
 * Shows product cards in a RecyclerView, with an optional trailing footer row that marks the end
 * of the list. The host supplies the product list, the total product count through
 * setTotalNormalItemCount, and click and add-to-cart listeners. getItemCount and getItemViewType
 * both compare against that total to decide whether a footer row exists and where it sits.
 * onBindViewHolder sizes and arranges each card's views from the item's flags, then calls loadData
 * to fill in images, video, text, prices and status badges.
 */
package com.ixdeto.thebeast.view.product.adapter

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.SortProductBean
import com.ixdeto.thebeast.utils.FontLoader
import com.ixdeto.thebeast.utils.MyUtils
import com.ixdeto.thebeast.utils.NetWorkUtils
import com.ixdeto.thebeast.utils.PriceUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.waynell.videolist.widget.TextureVideoView
import java.util.ArrayList

/**
 * The adapter reads the passed list directly on every count and bind. isFromCategoryMain is one of
 * the three conditions for a full-width cover card. canAdd2Cart is public and mutable: a value of
 * 1 shows the cart button, any other value hides it. A change takes effect only for rows bound
 * afterwards.
 */
class SortProductRecyclerViewAdapter(private val mContext: Context, private val list: ArrayList<SortProductBean.Item>, private val isFromCategoryMain: Boolean, var canAdd2Cart: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Both listeners stay null until they are set, and clicks on a null listener do nothing.
     */
    private var onItemClickListener: OnItemClickListener? = null
    private var onItemAdd2CartListener: OnItemAdd2CartListener? = null
    /**
     * A value of 0 means no footer row is ever added; any other value is where the footer is
     * placed.
     */
    private var mTotalNormalItemCount: Int = 0

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    fun setOnItemAdd2CartListener(onItemAdd2CartListener: OnItemAdd2CartListener) {
        this.onItemAdd2CartListener = onItemAdd2CartListener
    }

    /**
     * Set this before notifying the adapter, because the item count and view types are derived
     * from this value.
     */
    fun setTotalNormalItemCount(totalCount: Int) {
        mTotalNormalItemCount = totalCount
    }

    /**
     * Any view type other than ITEM_PRODUCT_NORMAL gets the footer layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ITEM_PRODUCT_NORMAL) {
            val view = LayoutInflater.from(mContext).inflate(R.layout.list_item_fragment_favorite_product, parent, false)
            return NormalViewHolder(view)
        } else {
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_list_no_more, parent, false)
            return NoMoreViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        // The footer row is added only once the list holds exactly the total. For example, with a
        // total of 20 and 20 loaded items, the count is 21. With 15 of 20 loaded, the count is 15,
        // with no footer.
        if (0L != mTotalNormalItemCount.toLong()) {
            return if (list.size == mTotalNormalItemCount) {
                list.size + 1
            } else {
                list.size
            }
        }
        // 没有添加返回更多的
        return list.size
    }

    override fun getItemViewType(position: Int): Int {
        if (0L != mTotalNormalItemCount.toLong()) {
            // The footer sits at index equal to the total, one past the last product. With a total
            // of 20, position 20 is the footer and positions 0 to 19 are products.
            return if (position == mTotalNormalItemCount) {
                ITEM_PRODUCT_NO_MORE
            } else {
                ITEM_PRODUCT_NORMAL
            }
        }
        // 没有添加返回更多的
        return ITEM_PRODUCT_NORMAL
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Footer holders fall through this check and are left unbound.
        if (viewHolder is NormalViewHolder) {
            // A non-recyclable holder stays out of the shared pool. That matters because the
            // addRule calls below are never undone, so their rules would otherwise follow the view
            // into another product's row.
            viewHolder.setIsRecyclable(false)
            val productBean = list[position]
            // The default is a half-screen card minus 1dp. For example, on a 1080px screen where
            // dp2px(1f) is 3, the width is 537.
            var llyProductWidth = UIUtils.getScreenWidth(mContext) / 2 - UIUtils.dp2px(1f)
            productBean.bigPic?.let {
                // A full-screen-width card needs all of these: the item's bigPic is present and
                // flagged big, the adapter is used from the category main page, the item's
                // shouldBeBig is set, and the item has no playable video URL. A video always keeps
                // the card half width.
                if (it.isBigPic && isFromCategoryMain && productBean.shouldBeBig) {
                    val video = productBean.video
                    if (video != null && !video.url.isNullOrEmpty()) {
                        llyProductWidth = UIUtils.getScreenWidth(mContext) / 2 - UIUtils.dp2px(1f)
                    } else {
                        llyProductWidth = UIUtils.getScreenWidth(mContext)
                    }
                } else {
                    llyProductWidth = UIUtils.getScreenWidth(mContext) / 2 - UIUtils.dp2px(1f)
                }
            }
            var layoutParams: FrameLayout.LayoutParams = viewHolder.mLlyProduct.layoutParams as FrameLayout.LayoutParams
            layoutParams.width = llyProductWidth
            layoutParams.setMargins(UIUtils.dp2px(0f), UIUtils.dp2px(15f), UIUtils.dp2px(0f), UIUtils.dp2px(19f))
            viewHolder.mLlyProduct.layoutParams = layoutParams
            //文字数字字体设置
            val typeFaceBook = FontLoader.getFont("fonts/FGroteskBook.otf")
            viewHolder.mTvBrandName.typeface = typeFaceBook
            val typeFaceDemi = FontLoader.getFont("fonts/FGroteskDemi.otf")
            viewHolder.mTvPrice.typeface = typeFaceDemi
            viewHolder.mTvRawPrice.typeface = typeFaceDemi
            // One LayoutParams instance is shared by the product image, the mask and the video
            // view, so all three always have the same size.
            layoutParams = viewHolder.mIvProduct.layoutParams as FrameLayout.LayoutParams
            layoutParams.width = llyProductWidth
            // Height is width divided by 0.96, making the image slightly taller than wide. For
            // example, 537 / 0.96 = 559.375, which truncates to 559.
            layoutParams.height = (layoutParams.width / 0.96).toInt()
            viewHolder.mIvProduct.layoutParams = layoutParams
            viewHolder.viewMongolia.layoutParams = layoutParams
            // Visibility set here only reflects whether a URL exists. loadData may still switch
            // the video view to INVISIBLE when there is no WIFI.
            if (productBean.video != null && !productBean.video?.url.isNullOrEmpty()) {
                viewHolder.videoView.layoutParams = layoutParams
                viewHolder.videoView.visibility = View.VISIBLE
            } else {
                viewHolder.videoView.layoutParams = layoutParams
                viewHolder.videoView.visibility = View.GONE
            }
            // A newcomer tag goes to the right of the price. The raw price then drops below the
            // price, with its padding cleared so it lines up.
            if (productBean.newcomerTag) {
                viewHolder.tvNewMemberTag.visibility = View.VISIBLE
                val tvNewMemberTagParam = viewHolder.tvNewMemberTag.layoutParams as RelativeLayout.LayoutParams
                tvNewMemberTagParam.addRule(RelativeLayout.RIGHT_OF, R.id.tv_price)
                val layoutParam = viewHolder.mTvRawPrice.layoutParams as RelativeLayout.LayoutParams
                layoutParam.addRule(RelativeLayout.BELOW, R.id.tv_price)
                viewHolder.mTvRawPrice.setPadding(0, 0, 0, 0)
            } else {
                viewHolder.tvNewMemberTag.visibility = View.GONE
                // The raw price stays on the price line only when there is neither a newcomer tag
                // nor a stock warning. The 8dp left padding separates it from the price.
                if (productBean.stockWarn == null || "" == productBean.stockWarn) {
                    val layoutParam = viewHolder.mTvRawPrice.layoutParams as RelativeLayout.LayoutParams
                    layoutParam.addRule(RelativeLayout.RIGHT_OF, R.id.tv_price)
                    viewHolder.mTvRawPrice.setPadding(UIUtils.dp2px(8f), UIUtils.dp2px(2f), 0, 0)
                }
            }
            // A null or empty stock warning hides the reminder. Otherwise the reminder is placed
            // after the newcomer tag if that tag is visible, or directly after the price. In
            // either case the raw price moves below the price to make room.
            if (productBean.stockWarn == null || "" == productBean.stockWarn) {
                viewHolder.tvQuantityRemind.visibility = View.GONE
            } else {
                viewHolder.tvQuantityRemind.visibility = View.VISIBLE
                viewHolder.tvQuantityRemind.text = productBean.stockWarn
                if (viewHolder.tvNewMemberTag.visibility == View.VISIBLE) {
                    val pararm = viewHolder.tvQuantityRemind.layoutParams as RelativeLayout.LayoutParams
                    pararm.addRule(RelativeLayout.RIGHT_OF, R.id.tvNewMemberTag)
                } else {
                    val pararm = viewHolder.tvQuantityRemind.layoutParams as RelativeLayout.LayoutParams
                    pararm.addRule(RelativeLayout.RIGHT_OF, R.id.tv_price)
                }
                val layoutParam = viewHolder.mTvRawPrice.layoutParams as RelativeLayout.LayoutParams
                layoutParam.addRule(RelativeLayout.BELOW, R.id.tv_price)
                viewHolder.mTvRawPrice.setPadding(0, 0, 0, 0)
            }
            // The click reports the position captured at bind time, together with "BIG" or "SMALL"
            // depending on the item's shouldBeBig flag, whatever width the card actually got.
            viewHolder.mLlyProduct.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    onItemClickListener?.onItemClick(v, position, if (productBean.shouldBeBig) "BIG" else "SMALL")
                }
            })
            if (canAdd2Cart == 1) {
                viewHolder.ivAdd2cart.visibility = View.VISIBLE
                viewHolder.ivAdd2cart.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        onItemAdd2CartListener?.onItemAdd2Cart(v, position)
                    }
                })
            } else {
                viewHolder.ivAdd2cart.visibility = View.GONE
            }
            loadData(viewHolder, productBean)
            // The refund text is built as "约返", then the amount formatted to one digit by MyUtils,
            // then "元". The !! only runs after the null check above.
            if(productBean.refunds == null){
                viewHolder.tw_refund.visibility = View.GONE
            }else{
                viewHolder.tw_refund.visibility = View.VISIBLE
                viewHolder.tw_refund.text = "约返" + MyUtils.floatToOneDigitString(productBean.refunds!!) + "元"
            }
        }
    }

    /**
     * 加载显示数据
     * @param viewHolder
     * @param product
     */
    private fun loadData(viewHolder: NormalViewHolder, product: SortProductBean.Item) {
        // The selector image is always hidden in this list.
        viewHolder.mIvSelector.visibility = View.INVISIBLE
        //视频相关内容
        if (product.video != null && !product.video?.url.isNullOrEmpty() && NetWorkUtils.isWIFIState()) {
            Glide.with(mContext)
                    .load(product.video?.thumbnailUrl)
                    .placeholder(R.mipmap.img_the_beast_default_330_344)
                    .crossFade(400)
                    .fitCenter()
                    .into(viewHolder.mIvProduct)
            viewHolder.videoView.visibility = View.VISIBLE
            viewHolder.videoView.setVideoPath(product.video?.url)
            viewHolder.videoView.setVideoScaleType(18)
            viewHolder.videoView.start()
        } else {
            // If a video exists but is not played (empty URL or no WIFI), only its thumbnail is
            // shown. INVISIBLE rather than GONE keeps the video view's space in the layout.
            if (product.video != null) {
                viewHolder.videoView.visibility = View.INVISIBLE
                Glide.with(mContext)
                        .load(product.video?.thumbnailUrl)
                        .placeholder(R.mipmap.img_the_beast_default_330_344)
                        .crossFade(400)
                        .fitCenter()
                        .into(viewHolder.mIvProduct)
            } else {
                viewHolder.videoView.visibility = View.INVISIBLE
                //加载封面版本
                product.bigPic?.let {
                    if (it.isBigPic && isFromCategoryMain && product.shouldBeBig) {
                        Glide.with(mContext)
                                .load(it.src)
                                .placeholder(R.mipmap.img_the_beast_default_330_344)
                                .crossFade(400)
                                .fitCenter()
                                .into(viewHolder.mIvProduct)
                    } else {
                        Glide.with(mContext)
                                .load(product.featureImage)
                                .placeholder(R.mipmap.img_the_beast_default_330_344)
                                .crossFade(400)
                                .fitCenter()
                                .into(viewHolder.mIvProduct)
                    }
                } ?: run {
                    Glide.with(mContext)
                            .load(product.featureImage)
                            .placeholder(R.mipmap.img_the_beast_default_330_344)
                            .crossFade(400)
                            .fitCenter()
                            .into(viewHolder.mIvProduct)
                }
            }
        }
        // The brand name is written only when both brand and its name are non-null; otherwise the
        // TextView keeps the text it already had.
        if (product.brand != null) {
            product.brand?.let {
                if (null != it.name) {
                    viewHolder.mTvBrandName.text = it.name
                }
            }
        }
        viewHolder.mTvProductName.text = product.name
        PriceUtils.formatTo2(UIUtils.getContext(), product.price, viewHolder.mTvPrice)
        // An equal raw price is hidden, but it is still formatted below. Nothing in this method
        // sets it back to VISIBLE.
        if (product.price == product.rawPrice) {
            viewHolder.mTvRawPrice.visibility = View.GONE
        }
        PriceUtils.formatTo2(UIUtils.getContext(), product.rawPrice, viewHolder.mTvRawPrice)
        viewHolder.mTvRawPrice.paint?.let {
            // Combines strike-through with the paint's other flags.
            it.flags = it.flags or Paint.STRIKE_THRU_TEXT_FLAG
        }
        // The badge follows a fixed priority: off-shelf, then forecast, then sold out. The grey
        // mask covers the image for off-shelf and sold-out items, but not for forecast items.
        if (product.soldOut || product.offShelf || product.foretell) {
            viewHolder.mIvSoldOut.visibility = View.VISIBLE
            if (product.offShelf) {
                viewHolder.viewMongolia.visibility = View.VISIBLE
                Glide.with(mContext).load(R.mipmap.ic_product_undercarriage)
                        .into(viewHolder.mIvSoldOut)
            } else if (product.foretell) {
                viewHolder.viewMongolia.visibility = View.GONE
                Glide.with(mContext).load(R.mipmap.ic_product_foretell)
                        .into(viewHolder.mIvSoldOut)
            } else {
                viewHolder.viewMongolia.visibility = View.VISIBLE
                Glide.with(mContext).load(R.mipmap.ic_product_sold_out)
                        .into(viewHolder.mIvSoldOut)
            }
        } else {
            viewHolder.viewMongolia.visibility = View.GONE
            viewHolder.mIvSoldOut.visibility = View.GONE
        }
        if(product.activityDesc.isNullOrEmpty()) {
            viewHolder.tvActivityDesc.visibility = View.GONE
        }else{
            viewHolder.tvActivityDesc.visibility = View.VISIBLE
            viewHolder.tvActivityDesc.text = product.activityDesc
        }
        // Tags are joined in a fixed order. A customizable overseas item reads "定制 跨境商品". A
        // customizable-only item keeps the trailing space, as "定制 ".
        var tagListString = StringBuilder()
        if(product.customizable){
            tagListString.append("定制").append(" ")
        }
        if(product.isOversea){
            tagListString.append("跨境商品")
        }
        // An empty builder means neither flag was set, so the tag line is removed from the layout.
        if(tagListString.isNotEmpty()){
            viewHolder.tvTagList.visibility = View.VISIBLE
            viewHolder.tvTagList.text = tagListString.toString()
        }else{
            viewHolder.tvTagList.visibility = View.GONE
        }
    }

    /**
     * type is "BIG" or "SMALL", taken from the item's shouldBeBig flag.
     */
    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, type: String)
    }

    /**
     * position is the adapter position captured when the row was bound.
     */
    interface OnItemAdd2CartListener {
        fun onItemAdd2Cart(view: View, position: Int)
    }

    companion object {
        /**
         * These view type values are matched in onCreateViewHolder and returned by
         * getItemViewType; anything other than ITEM_PRODUCT_NORMAL is treated as the footer.
         */
        val ITEM_PRODUCT_NORMAL = 1
        val ITEM_PRODUCT_NO_MORE = 2

        /**
         * Looks up every child view once when the holder is created, so binding only assigns
         * values. All IDs come from list_item_fragment_favorite_product, and each cast assumes
         * that layout's view types.
         */
        class NormalViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
            var mIvSelector: ImageView
            var mIvProduct: ImageView
            var tvActivityDesc: TextView
            var tvTagList: TextView
            var mTvBrandName: TextView
            var mTvProductName: TextView
            var mTvPrice: TextView
            var mTvRawPrice: TextView
            var mTvPriceForecast: TextView
            var mTvNameForecast: TextView
            var mIvSoldOut: ImageView
            /**
             * Unlike the other fields, this is looked up in its initializer rather than in init.
             * Its LayoutParams are replaced during binding with the product image's shared
             * instance.
             */
            var viewMongolia = view.findViewById<View>(R.id.viewMongolia)
            var ivAdd2cart: ImageView
            var mLlyProduct: LinearLayout
            var mLlyForecast: LinearLayout
            var layoutPrice: RelativeLayout
            var tvNewMemberTag: TextView //新人特价标签
            var tvQuantityRemind: TextView //库存提示标签
            var videoView: TextureVideoView //视频
            var tw_refund:TextView //约返

            init {
                mIvSelector = view.findViewById(R.id.iv_selector)
                mIvProduct = view.findViewById(R.id.iv_product)
                tvActivityDesc = view.findViewById(R.id.tvActivityDesc)
                tvTagList = view.findViewById(R.id.tvTagList)
                mTvBrandName = view.findViewById(R.id.tv_brand_name)
                mTvProductName = view.findViewById(R.id.tv_product_name)
                mTvPrice = view.findViewById(R.id.tv_price)
                mTvRawPrice = view.findViewById(R.id.tv_raw_price)
                mTvPriceForecast = view.findViewById(R.id.tv_price_forecast)
                mTvNameForecast = view.findViewById(R.id.tv_name_forecast)
                mIvSoldOut = view.findViewById(R.id.iv_sold_out)
                ivAdd2cart = view.findViewById(R.id.iv_add2cart)
                mLlyProduct = view.findViewById(R.id.lly_product)
                mLlyForecast = view.findViewById(R.id.lly_forecast)
                layoutPrice = view.findViewById(R.id.layoutPrice)
                tvNewMemberTag = view.findViewById(R.id.tvNewMemberTag)
                tvQuantityRemind = view.findViewById(R.id.tvQuantityRemind)
                videoView = view.findViewById(R.id.video_view)
                tw_refund = view.findViewById(R.id.tw_refund)
            }
        }

        /**
         * The footer holder has no fields, and onBindViewHolder leaves it unbound, so it shows
         * item_list_no_more exactly as inflated.
         */
        class NoMoreViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view)
    }
}
