/*
 * Shows a two-column grid of recommended products under a title and reports browse events for
 * them. setRecommendData copies the given list, installs an adapter that binds an image or
 * autoplaying video, brand, name, prices and refund text for each item, and adds a scroll listener
 * that logs items as they become fully visible. A click goes first to the optional
 * RecommendItemClickListener and then to the event log. Both the click path and the scroll path
 * parse an item's markInfo JSON for RecommendType and traceInfo. trackBrowse keeps its parsed
 * result in fields that it resets on each call.
 */
package com.ixdeto.thebeast.view.product.views

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixdeto.thebeast.MainTabHostFragmentActivity
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.SortProductBean
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.FontLoader
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.MyUtils
import com.ixdeto.thebeast.utils.NetWorkUtils
import com.ixdeto.thebeast.utils.PriceUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.product.fragment.ProductIntroductionAndRecommendFragment
import com.waynell.videolist.widget.TextureVideoView
import java.util.HashMap

class RecommendProductRecyclerViewWithGridLayoutManager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Optional; when it is null, a click only logs the browse event.
     */
    var mRecommendItemClickListener: RecommendItemClickListener? = null
    var recyclerViewRecommendList: RecyclerView? = null
    var tv_product_introduction_group_title: TextView

    /**
     * Last markInfo parsed by trackBrowse; only trackBrowse reads or writes it.
     */
    private var sourceBean: ProductIntroductionAndRecommendFragment.MarkInfo? = null
    internal var source: String? = null
    internal var traceInfo: String? = null
    /**
     * Highest fully visible index already reported by the scroll listener; later scrolls log only
     * positions beyond it.
     */
    internal var tempTrackIndex = 0
    /**
     * True until the scroll listener first runs; that first run logs every item from 0 up to the
     * last fully visible one.
     */
    internal var firstTrackFlag = true

    companion object {
        /**
         * Caches the child views of layout_item_recommend_list2, so binding does no lookups.
         */
        class RecommendViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var imgProduct: ImageView = view.findViewById(R.id.imgProduct)
            var videoProduct: TextureVideoView = view.findViewById(R.id.video_view)
            var tvBrandName: TextView = view.findViewById(R.id.tvBrandName)
            var tvProductName: TextView = view.findViewById(R.id.tvProductName)
            var tvProductPrice: TextView = view.findViewById(R.id.tvProductPrice)
            var tvProductRawPrice: TextView = view.findViewById(R.id.tvProductRawPrice)
            var tw_refund: TextView = view.findViewById(R.id.tw_refund)
        }
    }

    interface RecommendItemClickListener {
        fun onRecommendItemClick(position: Int)
    }

    /**
     * Copy of the last list given to setRecommendData, read by click tracking and trackBrowse.
     */
    internal var mRecommendProductList = ArrayList<SortProductBean.Item>()

    init {
        // Inflates the layout into this view, so the title and list lookups below find their
        // children.
        LayoutInflater.from(context).inflate(R.layout.layout_recommend_product_list2, this)
        tv_product_introduction_group_title = findViewById(R.id.tv_product_introduction_group_title)
        initViews()
    }

    private fun initViews() {
        recyclerViewRecommendList = findViewById<View>(R.id.recyclerViewRecommendList) as RecyclerView
        recyclerViewRecommendList?.apply {
            // Disables nested scrolling, so the list does not take scroll gestures from an outer
            // scrolling parent.
            this.isNestedScrollingEnabled = false
            setHasFixedSize(true)
            // the list is laid out in full inside its parent, so it never scrolls by itself
            layoutManager = object : GridLayoutManager(context, 2) {
                override fun canScrollVertically() = false
            }
        }
    }

    fun setRecommendItemClickListener(listener: RecommendItemClickListener) {
        this.mRecommendItemClickListener = listener
    }

    /**
     * Clears and refills the copy before building the adapter, so tracking by index matches the
     * new data.
     */
    fun setRecommendData(recommendProductList: ArrayList<SortProductBean.Item>) {
        mRecommendProductList.clear()
        mRecommendProductList.addAll(recommendProductList)
        recyclerViewRecommendList?.apply {
            adapter = object : RecyclerView.Adapter<RecommendViewHolder>() {
                // Binding reads the list passed to setRecommendData, while clicks and tracking
                // read mRecommendProductList.
                override fun onBindViewHolder(holder: RecommendViewHolder, position: Int) {
                    holder.tvBrandName.typeface = FontLoader.getFont("fonts/FGroteskBook.otf")
                    holder.tvProductRawPrice.typeface = FontLoader.getFont("fonts/FGroteskBook.otf")
                    holder.tvProductPrice.typeface = FontLoader.getFont("fonts/FGroteskDemi.otf")
                    // ORs in the strike-through flag, so the flags already on that TextView are
                    // kept.
                    holder.tvProductRawPrice.paintFlags = holder.tvProductRawPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

                    val item = recommendProductList[position]
                    // Sizes the video view and the image to the same cell: half the screen width,
                    // with height in a 195:187 ratio. For example, a 1080 px screen gives 540 wide
                    // and 540 * 195 / 187 = 563 high, in integer math.
                    if (!item.video?.url.isNullOrEmpty()) {
                        holder.videoProduct.visibility = View.VISIBLE
                        val imgLayoutParams = holder.videoProduct.layoutParams as LayoutParams
                        imgLayoutParams.width = UIUtils.getScreenWidth(context) / 2
                        imgLayoutParams.height = imgLayoutParams.width * 195 / 187
                        holder.videoProduct.layoutParams = imgLayoutParams
                        // Both views share one LayoutParams object, so the image and the video
                        // always overlap exactly.
                        holder.imgProduct.layoutParams = imgLayoutParams
                    } else {
                        val imgLayoutParams = holder.imgProduct.layoutParams as LayoutParams
                        imgLayoutParams.width = UIUtils.getScreenWidth(context) / 2
                        imgLayoutParams.height = imgLayoutParams.width * 195 / 187
                        holder.imgProduct.layoutParams = imgLayoutParams
                        holder.videoProduct.layoutParams = imgLayoutParams
                        holder.videoProduct.visibility = View.GONE
                    }

                    // When featureImage is empty, nothing is loaded, and the video visibility set
                    // above stays in place.
                    if (!item.featureImage.isNullOrEmpty()) {
                        // The video plays only on Wi-Fi and only when it has a thumbnail.
                        // Otherwise a still is shown: the thumbnail when there is one, else
                        // featureImage, and the video view is hidden.
                        if (!NetWorkUtils.isWIFIState() || item.video?.thumbnailUrl.isNullOrEmpty()) {
                            if (item.video?.thumbnailUrl.isNullOrEmpty()) {
                                Glide.with(context)
                                    .load(item.featureImage)
                                    .placeholder(R.mipmap.img_the_beast_default_330_344)
                                    .into(holder.imgProduct)
                            } else {
                                Glide.with(context)
                                    .load(item.video?.thumbnailUrl)
                                    .placeholder(R.mipmap.img_the_beast_default_330_344)
                                    .into(holder.imgProduct)
                            }
                            holder.videoProduct.visibility = View.GONE
                        } else {
                            // On Wi-Fi the thumbnail fills the image view under the video while
                            // the video starts playing.
                            Glide.with(context)
                                .load(item.video?.thumbnailUrl)
                                .placeholder(R.mipmap.img_the_beast_default_330_344)
                                .into(holder.imgProduct)
                            holder.videoProduct.setVideoPath(item.video?.url)
                            holder.videoProduct.setVideoScaleType(18)
                            holder.videoProduct.start()
                            holder.videoProduct.visibility = View.VISIBLE
                        }
                    }

                    // When the brand or its name is null, the text is left unchanged.
                    if (item.brand != null && item.brand!!.name != null) {
                        holder.tvBrandName.text = item.brand!!.name
                    }

                    holder.tvProductName.text = item.name

                    PriceUtils.formatTo2(UIUtils.getContext(), item.price, holder.tvProductPrice)
                    // The struck-through raw price is hidden when it equals the price or is 0.0.
                    // For example, price 99.0 with raw price 129.0 shows both; price 99.0 with raw
                    // price 99.0 shows only 99.0.
                    if (item.price == item.rawPrice || item.rawPrice == 0.0) {
                        holder.tvProductRawPrice.visibility = View.GONE
                    } else {
                        holder.tvProductRawPrice.visibility = View.VISIBLE
                        PriceUtils.formatTo2(UIUtils.getContext(), item.rawPrice, holder.tvProductRawPrice)
                    }

                    // The position is captured at bind time. The listener is told first, and then
                    // the event is logged.
                    holder.itemView.setOnClickListener {
                        mRecommendItemClickListener?.onRecommendItemClick(position)
                        try {
                            // The event name depends on the host: MainTabHostFragmentActivity logs
                            // the suggest event, and any other context logs the discover event.
                            val evenType = if (context is MainTabHostFragmentActivity) R.string.event_me_suggest_browse else R.string.event_discover_browse
                            val mapParam = HashMap<String, String>()
                            mapParam["productId"] = mRecommendProductList[position].id ?: ""
                            mapParam["index"] = position.toString()
                            // The clicked item's markInfo gives RecommendType and traceInfo, as in
                            // trackBrowse; one that fails to parse leaves them out.
                            val markInfo = try {
                                GsonUtils.mGson.fromJson(mRecommendProductList[position].markInfo, ProductIntroductionAndRecommendFragment.MarkInfo::class.java)
                            } catch (e: Exception) {
                                null
                            }
                            if (!markInfo?.getRecommendType().isNullOrEmpty()) {
                                mapParam["RecommendType"] = markInfo!!.getRecommendType()!!
                            }
                            if (!markInfo?.getTraceInfo().isNullOrEmpty()) {
                                mapParam["traceInfo"] = markInfo!!.getTraceInfo()!!
                            }
                            // Any exception while building or sending the event is swallowed, so a
                            // click never fails because of tracking.
                            BeastTrackUtils.onEvent(context, UIUtils.getString(evenType), mapParam)
                        } catch (ignored: Exception) {
                        }
                    }
                    // The refund label appears only when refunds is set, with the value formatted
                    // to one decimal place between a fixed prefix and suffix.
                    if (item.refunds == null) {
                        holder.tw_refund.visibility = View.GONE
                    } else {
                        holder.tw_refund.visibility = View.VISIBLE
                        holder.tw_refund.text = "约返" + MyUtils.floatToOneDigitString(item.refunds!!) + "元"
                    }
                }

                override fun getItemCount() = recommendProductList.size

                // Inflates with attachToRoot set to false, because RecyclerView attaches each item
                // view itself.
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendViewHolder = RecommendViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_recommend_list2, parent, false))
            }
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val layoutManager = recyclerView.layoutManager
                    // The grid manager is a GridLayoutManager, which extends LinearLayoutManager,
                    // so this check passes.
                    if (layoutManager is LinearLayoutManager) {
                        val itemCount = layoutManager.getItemCount()
                        val lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                        if (firstTrackFlag) {
                            if (lastVisibleItemPosition >= 0 && itemCount > lastVisibleItemPosition) {
                                if (lastVisibleItemPosition >= 0) {
                                    // On the first callback, every index from 0 to the last fully
                                    // visible one is logged, for example 0 to 3 when four cells
                                    // fit.
                                    for (i in 0..lastVisibleItemPosition) {
                                        trackBrowse(this@apply.context, i)
                                    }
                                }
                            }
                            // Stored even when no item is fully visible (-1), so any later visible
                            // item counts as new.
                            tempTrackIndex = lastVisibleItemPosition
                            firstTrackFlag = false
                        } else {
                            // Later callbacks log only the new last fully visible index once it
                            // passes the highest one seen. A jump from 3 to 6 logs only 6, not 4
                            // or 5.
                            if (lastVisibleItemPosition > tempTrackIndex && lastVisibleItemPosition >= 0 && lastVisibleItemPosition < itemCount) {
                                tempTrackIndex = lastVisibleItemPosition
                                trackBrowse(this@apply.context, lastVisibleItemPosition)
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Logs one browse event for the item at position and ignores positions at or beyond the list
     * size.
     */
    internal fun trackBrowse(context: Context, position: Int) {
        if(position < mRecommendProductList.size) {
            // Resets to empty strings before parsing, so an item without markInfo, or with
            // markInfo that fails to parse, does not carry over the previous item's values.
            this.source = ""
            this.traceInfo = ""
            try {
                if (!mRecommendProductList[position].markInfo.isNullOrEmpty()) {
                    sourceBean = GsonUtils.mGson.fromJson(mRecommendProductList[position].markInfo, ProductIntroductionAndRecommendFragment.MarkInfo::class.java)
                    if (!sourceBean!!.getRecommendType().isNullOrEmpty()) {
                        source = sourceBean!!.getRecommendType()
                    }
                    if (!sourceBean!!.getTraceInfo().isNullOrEmpty()) {
                        traceInfo = sourceBean!!.getTraceInfo()
                    }
                }
            } catch (ignored: java.lang.Exception) {
            }
            val evenType = if (context is MainTabHostFragmentActivity) R.string.event_me_suggest_browse else R.string.event_discover_browse
            val mapParam = HashMap<String, String>()
            mapParam["productId"] = mRecommendProductList[position].id ?: ""
            mapParam["index"] = position.toString()
            // Each key is added only when its value is non-empty, so an event may carry just
            // productId and index.
            if (!source.isNullOrEmpty()) {
                mapParam["RecommendType"] = source.toString()
            }
            if (!traceInfo.isNullOrEmpty()) {
                mapParam["traceInfo"] = traceInfo.toString()
            }
            BeastTrackUtils.onEvent(context, UIUtils.getString(evenType), mapParam)
        }
    }

    fun show(){
        try {
            // Wrapped in try/catch, so callers can call this without guarding.
            this.visibility = View.VISIBLE
        } catch (ignored: Exception) {

        }
    }

    fun hide(){
        try {
            this.visibility = View.GONE
        } catch (ignored: Exception) {

        }
    }

    fun setTitle(titleString : String){
        tv_product_introduction_group_title.text = titleString
    }

    fun clearTitleCenterHorizontal(){
        // NO_GRAVITY drops any horizontal centering the layout gives the title, so the text aligns
        // to the start.
        tv_product_introduction_group_title.gravity = Gravity.NO_GRAVITY
    }
}
