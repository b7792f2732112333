/*
 * Turns a home-page "image-banner" module into a swipeable image carousel with a page-number
 * label, an optional bar indicator, click navigation and analytics events. onBind converts the
 * module data into a list of banner items, resets the indicator state and builds a fresh
 * BannerViewPagerAdapter and indicator adapter over that same list. Page changes come back through
 * onPageSelected, which moves currentPosition, the label and the selected indicator bar together
 * and sends browse and exposure events. scrollToNextItem advances the pager one page unless a
 * finger is on it, as tracked by the touch listener installed during bind. The adapter repeats the
 * list to simulate endless looping, and toRealPosition maps pager indexes back to data indexes.
 */
package com.ixdeto.thebeast.view.main.fragments.mainIndex.viewHolder

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.MainPageDataBean
import com.ixdeto.thebeast.model.base.SensorLinkType
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkBuilder
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.FontLoader
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.ImageUrlHelper
import com.ixdeto.thebeast.utils.LinkUtil
import com.ixdeto.thebeast.utils.LoadBitmapUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.main.fragments.mainIndex.listener.MainItemClickListener
import com.ixdeto.thebeast.view.main.fragments.mainIndex.model.BaseMainItem
import java.util.Locale

/**
 * 图片布局数据
 */
class MainImageListViewHolder(val activity: FragmentActivity, itemView: View, val mainItemClickListener: MainItemClickListener) : BaseMainViewHolder<BaseMainItem>(itemView) {
    /**
     * The pager showing one page per banner image; it is resized in onBind from the first image's
     * aspect ratio.
     */
    private val viewPagerBanner = itemView.findViewById<View>(R.id.viewPagerBanner) as ViewPager
    private val tvIndicatorMiddle = itemView.findViewById<View>(R.id.tvIndicatorMiddle) as TextView
    /**
     * Shows the one-based number of the current banner; onPageSelected rewrites it and onBind
     * resets it to "1".
     */
    var tvIndicatorPosition = itemView.findViewById<View>(R.id.tvIndicatorPosition) as TextView
    private val tvIndicatorTotalNum = itemView.findViewById<View>(R.id.tvIndicatorTotalNum) as TextView

    /**
     * Row of equal-width bars, one per banner, where the selected bar is drawn darker; it is
     * hidden when the module asks for it or has fewer than two items.
     */
    private val recyclerViewIndicator: RecyclerView = itemView.findViewById<View>(R.id.recyclerViewIndicator) as RecyclerView
    /**
     * Recreated on every bind; onPageSelected refreshes it after changing the selection flags in
     * indicatorList.
     */
    var indicatorAdapter: RecyclerView.Adapter<IndicatorViewHolder>? = null

    /**
     * The same list object is handed to BannerViewPagerAdapter, so the holder and the adapter read
     * the same items; it is cleared and refilled on every bind.
     */
    var bannerDatas = ArrayList<MainPageDataBean.ImageBannerItemData>()
    /**
     * Holds one entry per element of bannerDatas, in the same order, so a data index also selects
     * its indicator bar.
     */
    var indicatorList = ArrayList<IndicatorBean>()

    /**
     * 当前图片的数据位置
     */
    var currentPosition = 0
    /**
     * 手指触摸时不滚动
     */
    private var isOnTouch = false

    /**
     * Only a MainPageDataBean.ModuleData whose type is "image-banner" is handled; any other item
     * leaves the views unchanged except for resetting currentPosition.
     */
    override fun onBind(position: Int, iItem: BaseMainItem) {
        // A new bind starts from the first banner, matching the label "1" and the first selected
        // indicator set below.
        currentPosition = 0
        if (iItem is MainPageDataBean.ModuleData) {
            val type = iItem.type
            when (type) {
                "image-banner" -> {
                    // Serialising the loosely typed data and parsing it back gives a typed
                    // ImageBannerData without manual casting.
                    val bannerDataStr = GsonUtils.mGson.toJson(iItem.data)
                    val bannerData =
                        GsonUtils.mGson.fromJson(bannerDataStr, MainPageDataBean.ImageBannerData::class.java)
                    bannerDatas.clear()
                    // A null item list is treated as empty, so the rest of the bind runs with zero
                    // banners.
                    bannerDatas.addAll(bannerData.items ?: ArrayList())

                    //目前只有在显示两个以上的轮播图的强提下，才让轮播图显示指示器
                    if (bannerData.hideIdentification || bannerDatas.size < 2) {
                        hideIndicatorView()
                    } else {
                        showIndicatorView()
                    }

                    // Fonts and indicator data must be ready before the adapters below are built,
                    // because the indicator adapter reads indicatorList.
                    setFonts()
                    initIndicatorData()

                    //初始化banner尺寸
                    if (bannerDatas.size > 0) {
                        val bannerImage = bannerDatas[0].image
                        if (bannerImage != null && bannerImage.height != 0 && bannerImage.width != 0) {
                            // Assumes the pager sits directly in a RelativeLayout; the cast throws
                            // otherwise.
                            val layoutParams = viewPagerBanner.layoutParams as RelativeLayout.LayoutParams
                            layoutParams.width = UIUtils.getScreenWidth(UIUtils.getContext())
                            // Height keeps the first image's aspect ratio using integer math, e.g.
                            // screen width 1080 and image 750x300 gives 1080 * 300 / 750 = 432 px;
                            // other images share this size.
                            layoutParams.height = layoutParams.width * bannerImage.height / bannerImage.width
                            viewPagerBanner.layoutParams = layoutParams
                        }
                    }

                    // A new adapter per bind means its loop flag and count reflect the list as
                    // refilled above.
                    val bannerViewPagerAdapter = BannerViewPagerAdapter(bannerDatas)
                    bannerViewPagerAdapter.setImageListItemClickListener(object :
                        BannerViewPagerAdapter.BannerItemClickListener {
                        override fun onClick(childPosition: Int) {
                            // The adapter already passes a data index, and taking the modulo of an
                            // index below the item count leaves it unchanged.
                            val bannerItemData = bannerDatas[bannerViewPagerAdapter.toRealPosition(childPosition)]
                            // When toMiniProgram is set, link.type and link.value are read as the
                            // mini program id and path rather than as a deep link.
                            if (bannerItemData.toMiniProgram) {
                                /*
                                是否进入小程序。此字段为true时link.type[小程序原始id]，
                                link.value[小程序路径]
                                 */
                                val pageType = bannerItemData.link?.type ?: ""
                                val pageId = bannerItemData.link?.value ?: ""
                                // Navigation happens only with a non-empty id, but the click event
                                // below is still recorded.
                                if (pageType.isNotEmpty()) {
                                    LinkUtil.gotoMiniProgramme(pageType, pageId,activity)
                                }

                                // Module and item numbers are sent one-based, e.g. the third
                                // module's second image yields 3 and 2.
                                Sensor.t(
                                    "OperationClick",
                                    mapOf(
                                        Pair("operation_module", "图片轮播"),
                                        Pair("operation_module_number", position+1),
                                        Pair("operation_name", ""),
                                        Pair("module_number", childPosition+1),
                                        Pair(
                                            "skip_page_type",
                                            SensorLinkType().get_page_type(pageType, pageId)
                                        ),
                                        Pair("skip_page_name", ""),
                                        Pair(
                                            "skip_page_id",
                                            SensorLinkType().get_page_id(pageType, pageId)
                                        )
                                    )
                                )
                            } else {
                                val data = bannerItemData
                                val link = data.link
                                if (link?.type != null && !link.type.isNullOrEmpty()) {
                                    // A null builder means the type and value did not resolve to a
                                    // deep link, so nothing opens, yet the tracking event is still
                                    // sent.
                                    val builder = BeastDeepLinkBuilder.buildByTypeAndCondition(link.type!!, link.value)
                                    if (null != builder) {

                                        //添加打开deeplink标题
                                        if (!data.title.isNullOrEmpty()) {
                                            // The banner title travels to the opened page as a
                                            // "title" query parameter.
                                            builder.addQuery("title", data.title!!)
                                        }

                                        // Navigation itself is delegated to the listener supplied
                                        // by the owner of this holder.
                                        mainItemClickListener.onItemClickListener(builder)
                                    }

                                    //track
                                    BeastTrackUtils.onEvent(
                                        UIUtils.getContext(),
                                        UIUtils.getString(R.string.event_index_banner),
                                        hashMapOf(
                                            Pair(
                                                "index",
                                                "$position-${bannerViewPagerAdapter.toRealPosition(childPosition)}"
                                            ),
                                            Pair("title", data.trackTitle ?: "")
                                        )
                                    )
                                } else {
                                    // Reached when the item has no link type, so the user is told
                                    // no target arrived.
                                    ToastUtils.show("没有收到服务器的回传地址")
                                }

                                // Sent for every non-mini-program click, whether or not navigation
                                // happened.
                                Sensor.t(
                                    "OperationClick",
                                    mapOf(
                                        Pair("operation_module", "图片轮播"),
                                        Pair("operation_module_number", position+1),
                                        Pair("operation_name", ""),
                                        Pair("module_number", childPosition+1),
                                        Pair(
                                            "skip_page_type",
                                            SensorLinkType().get_page_type(
                                                link?.type ?: "",
                                                link?.value ?: ""
                                            )
                                        ),
                                        Pair("skip_page_name", ""),
                                        Pair(
                                            "skip_page_id",
                                            SensorLinkType().get_page_id(
                                                link?.type ?: "",
                                                link?.value ?: ""
                                            )
                                        )
                                    )
                                )
                            }
                        }

                    })
                    // The pager reference is passed before the adapter is attached.
                    bannerViewPagerAdapter.setViewPager(viewPagerBanner)
                    viewPagerBanner.adapter = bannerViewPagerAdapter

                    // Holders are reused across binds, so old listeners tied to a previous adapter
                    // and list are removed before the new one is added.
                    viewPagerBanner.clearOnPageChangeListeners()
                    // In onPageSelected, position still means onBind's module position, because
                    // the callback's own parameter is named position1.
                    viewPagerBanner.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                        /**
                         * 滑动时的回调
                         */
                        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                        }

                        /**
                         * 滚动停留后
                         */
                        override fun onPageSelected(position1: Int) {
                            // Looping pages repeat the data, e.g. 3 banners and pager index 7 give
                            // data index 1.
                            val itemData = bannerDatas[bannerViewPagerAdapter.toRealPosition(position1)]
                            // Keeps currentPosition on the data index, replacing any increment
                            // made by scrollToNextItem.
                            currentPosition = bannerViewPagerAdapter.toRealPosition(position1)

                            tvIndicatorPosition.text = (bannerViewPagerAdapter.toRealPosition(position1) + 1).toString()

                            // The bounds check avoids an index error if indicatorList and the
                            // adapter's list ever differ in size.
                            if (bannerViewPagerAdapter.toRealPosition(position1) < indicatorList.size) {
                                for (indicator in indicatorList) {
                                    indicator.isSelected = false
                                }
                                indicatorList[bannerViewPagerAdapter.toRealPosition(position1)].isSelected = true
                                // A full refresh is needed since both the old and the new selected
                                // bars change color.
                                indicatorAdapter?.notifyDataSetChanged()
                            }

                            // Both branches send the same browse event; they differ only in
                            // sending an empty title or the track title.
                            if (itemData?.trackTitle.isNullOrEmpty()) {
                                BeastTrackUtils.onEvent(
                                    UIUtils.getContext(),
                                    UIUtils.getString(R.string.event_new_banner_item_browse),
                                    hashMapOf(
                                        Pair(
                                            "index",
                                            "$position-${bannerViewPagerAdapter.toRealPosition(position1)}"
                                        ),
                                        Pair("title", "")
                                    )
                                )
                            } else {
                                BeastTrackUtils.onEvent(
                                    UIUtils.getContext(),
                                    UIUtils.getString(R.string.event_new_banner_item_browse),
                                    hashMapOf(
                                        Pair(
                                            "index",
                                            "$position-${bannerViewPagerAdapter.toRealPosition(position1)}"
                                        ),
                                        Pair("title", itemData?.trackTitle ?: "")
                                    )
                                )
                            }

                            // An exposure event is sent on every page change, using
                            // currentPosition + 1 as the item number.
                            Sensor.t(
                                "HomePageAdvertiseExposure",
                                mapOf(
                                    Pair("operation_module", "图片轮播"),
                                    Pair("operation_module_number", position+1),
                                    Pair("operation_name", itemData?.trackTitle ?: ""),
                                    Pair("module_number", currentPosition + 1),
                                    Pair(
                                        "skip_page_type",
                                        SensorLinkType().get_page_type(
                                            itemData?.link?.type ?: "",
                                            itemData?.link?.value ?: ""
                                        )
                                    ),
                                    Pair("skip_page_name", ""),
                                    Pair(
                                        "skip_page_id",
                                        SensorLinkType().get_page_id(
                                            itemData?.link?.type ?: "",
                                            itemData?.link?.value ?: ""
                                        )
                                    )
                                )
                            )
                        }

                        /**
                         * 滚动状态变化时的回调
                         */
                        override fun onPageScrollStateChanged(state: Int) {
                        }
                    })

                    //显示指示器
                    tvIndicatorPosition.text = 1.toString()
                    // The total counts real banners, not the looped page count.
                    tvIndicatorTotalNum.text = bannerDatas.size.toString()

                    // Records whether a finger is on the pager so scrollToNextItem can skip its
                    // automatic advance.
                    viewPagerBanner.setOnTouchListener(object : View.OnTouchListener {
                        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                            // The event is force-unwrapped, so a null event throws.
                            if (MotionEvent.ACTION_MOVE == event!!.action || MotionEvent.ACTION_DOWN == event.action) {
                                isOnTouch = true
                            } else if (MotionEvent.ACTION_UP == event.action || MotionEvent.ACTION_CANCEL == event.action) {
                                isOnTouch = false
                            }
                            // Returning false leaves the event unconsumed, so the pager still
                            // performs the swipe.
                            return false
                        }
                    })

                    //recycler指示器
                    recyclerViewIndicator.layoutManager =
                        LinearLayoutManager(UIUtils.getContext(), LinearLayoutManager.HORIZONTAL, false)
                    // Bars are drawn straight from indicatorList, so the selection flags set
                    // elsewhere decide the colors.
                    indicatorAdapter = object : RecyclerView.Adapter<IndicatorViewHolder>() {
                        override fun onBindViewHolder(holder: IndicatorViewHolder, position: Int) {
                            // Assumes the bar's parent in the item layout is a RelativeLayout.
                            val layoutParams = holder.viewIndicatorItem.layoutParams as RelativeLayout.LayoutParams
                            layoutParams.height = UIUtils.dp2px(4)
                            // Bars split the screen width equally, e.g. 1080 px across 4 banners
                            // gives 270 px each; an item count of zero is replaced by 1 to avoid
                            // division by zero.
                            layoutParams.width =
                                UIUtils.getScreenWidth(UIUtils.getContext()) / (if (itemCount == 0) 1 else itemCount)
                            // The selected bar uses the darker gray and all others the lighter
                            // gray.
                            holder.viewIndicatorItem.background =
                                ColorDrawable(Color.parseColor(if (indicatorList[position].isSelected) "#666666" else "#CCCCCC"))
                        }


                        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IndicatorViewHolder {
                            val itemView = LayoutInflater.from(parent.context)
                                .inflate(R.layout.layout_item_main_index_banner_indicator, parent, false)
                            return IndicatorViewHolder(itemView)
                        }

                        override fun getItemCount(): Int {
                            // One bar per banner, since initIndicatorData builds one entry per
                            // item.
                            return indicatorList.size
                        }

                    }
                    // Attached after the layout manager is set, so the first layout pass has both.
                    recyclerViewIndicator.adapter = indicatorAdapter

                    //首个位置的浏览统计
                    BeastTrackUtils.onEvent(
                        UIUtils.getContext(),
                        UIUtils.getString(R.string.event_new_banner_item_browse),
                        hashMapOf(
                            Pair(
                                "index",
                                "$position-${0}"
                            ),
                            Pair(
                                "title",
                                if (bannerDatas.size > 0) {
                                    // Guarded because the list can be empty, in which case the
                                    // title is sent empty.
                                    bannerDatas[0].trackTitle ?: ""
                                } else {
                                    ""
                                }
                            )
                        )
                    )


                    //神策sdk 埋点
                    bannerDatas.forEachIndexed { itemIndex, item ->
                        Sensor.t(
                            "HomePageAdvertiseExposure",
                            mapOf(
                                Pair("operation_module", "图片轮播"),
                                Pair("operation_module_number", position + 1),
                                Pair(
                                    "operation_name",
                                    item.trackTitle ?: ""
                                ),
                                Pair("module_number", itemIndex + 1),
                                Pair(
                                    "skip_page_type",
                                    SensorLinkType().get_page_type(
                                        item?.link?.type ?: "",
                                        item?.link?.value ?: ""
                                    )
                                ),
                                Pair("skip_page_name", ""),
                                Pair(
                                    "skip_page_id",
                                    SensorLinkType().get_page_id(
                                        item?.link?.type ?: "",
                                        item?.link?.value ?: ""
                                    )
                                )
                        ))
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the selection list to match bannerDatas, with only the first entry selected,
     * matching the first page the pager shows after bind.
     */
    private fun initIndicatorData() {
        indicatorList.clear()
        bannerDatas.forEach {
            val indicatorData = IndicatorBean()
            indicatorData.isSelected = false
            indicatorList.add(indicatorData)
        }
        // An empty banner list leaves indicatorList empty, and nothing is selected.
        if (indicatorList.size > 0) {
            indicatorList[0].isSelected = true
        }
    }

    /**
     * Affects only the bar indicator; the numeric label views are handled by showIndicator and
     * hideIndicator.
     */
    private fun showIndicatorView() {
        recyclerViewIndicator.visibility = View.VISIBLE
    }

    /**
     * GONE rather than INVISIBLE, so the bar row takes no space.
     */
    private fun hideIndicatorView() {
        recyclerViewIndicator.visibility = View.GONE
    }

    /**
     * Hides the numeric "current / total" label views together.
     */
    private fun hideIndicator() {
        tvIndicatorMiddle.visibility = View.GONE
        tvIndicatorPosition.visibility = View.GONE
        tvIndicatorTotalNum.visibility = View.GONE
    }

    /**
     * Shows the three numeric label views together.
     */
    private fun showIndicator() {
        tvIndicatorMiddle.visibility = View.VISIBLE
        tvIndicatorPosition.visibility = View.VISIBLE
        tvIndicatorTotalNum.visibility = View.VISIBLE
    }

    private fun setFonts() {
        // One typeface is loaded and applied to all three label views.
        val indicatorTypeface = FontLoader.getFont("fonts/FGroteskDemi.otf")
        tvIndicatorMiddle.typeface = indicatorTypeface
        tvIndicatorPosition.typeface = indicatorTypeface
        tvIndicatorTotalNum.typeface = indicatorTypeface
    }

    /**
     * 自动轮动到下一张照片
     */
    fun scrollToNextItem() {
        if (isOnTouch) {//手指触摸时不滚动
            return
        }
        // currentPosition holds the data index last set by onPageSelected (or 0 after a bind). The
        // pager itself is advanced from its own current pager index.
        currentPosition++
        try {
            // Advances by pager index rather than data index, so with looping the next page wraps
            // naturally through toRealPosition; any exception thrown here is discarded.
            viewPagerBanner.setCurrentItem(viewPagerBanner.currentItem + 1)
        } catch (e: Exception) {
        }
    }

    companion object {

        /**
         * Selection flag for one indicator bar, kept in indicatorList at the same index as its
         * banner.
         */
        class IndicatorBean {
            var isSelected = false
        }

        /**
         * Holds the single view that is sized and colored as one indicator bar.
         */
        class IndicatorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var viewIndicatorItem = view.findViewById<View>(R.id.viewIndicatorItem)
        }
    }

    /**
     * ViewPagerAdapter
     */
    class BannerViewPagerAdapter(private val mDatas: ArrayList<MainPageDataBean.ImageBannerItemData>) :
        PagerAdapter() {
        /**
         * Optional; instantiateItem checks for null, so clicks do nothing until a listener is set.
         */
        private var mImageListItemClickListener: BannerItemClickListener? = null
        fun setImageListItemClickListener(listener: BannerItemClickListener) {
            mImageListItemClickListener = listener
        }

        /**
         * 点击事件监听
         */
        interface BannerItemClickListener {
            /**
             * Receives the data index of the clicked banner, not the pager index.
             */
            fun onClick(childPosition: Int)
        }

        private var viewPager: ViewPager? = null
        /**
         * Number of times the list is repeated to simulate endless looping.
         */
        private val MULTIPLE_COUNT = 300

        private var canLoop = false

        init {
            // Decided once from the list size at construction; looping needs at least two items.
            canLoop = mDatas.size > 1
        }

        fun setViewPager(viewPager: ViewPager) {
            this.viewPager = viewPager
        }

        /**
         * Maps a pager index to a data index by modulo, and returns 0 when the list is empty so
         * callers avoid division by zero.
         */
        fun toRealPosition(position: Int): Int {
            val realCount: Int = realCount
            return if (realCount == 0) 0 else position % realCount
        }

        /**
         * 获取真实数量
         */
        private val realCount: Int
            get() = mDatas.size


        /**
         * @return 返回模拟最大数量以实现无限轮播
         */
        override fun getCount(): Int {
            // E.g. 3 banners give 900 pages while 1 banner gives exactly 1, so a single image
            // cannot be swiped.
            return if (canLoop) realCount * MULTIPLE_COUNT else realCount
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // Works because instantiateItem returns the page view itself as the key object.
            return view == `object`
        }


        /**
         * 创建条目视图
         */
        override fun instantiateItem(container: ViewGroup, mPosition: Int): Any {
            // Page views for different pager indexes with the same data index show the same
            // banner.
            val realPosition: Int = toRealPosition(mPosition)
            val image = mDatas[realPosition].image
            val holder = LocalImageHolder()
            val view: View = LayoutInflater.from(container.context).inflate(
                R.layout.layout_banner_item,
                container, false
            )
            holder.imgContent = view.findViewById(R.id.imgContent)

            // Items without an image source still get a page and a click handler, just without a
            // loaded picture.
            if (image?.src != null && !image.src.isNullOrEmpty()) {
                // A case-insensitive "gif" suffix selects an animated Fresco controller that plays
                // automatically; other sources go through the plain bitmap loader.
                if (image.src!!.toLowerCase(Locale.ROOT).endsWith("gif")) {
                    holder.imgContent!!.controller = Fresco.newDraweeControllerBuilder()
                        .setAutoPlayAnimations(true)
                        .setUri(Uri.parse(ImageUrlHelper.getBannerGifUrl(image.src)))
                        .build()
                } else {
                    LoadBitmapUtils.loadBitmap(
                        holder.imgContent!!, ImageUrlHelper.getMainPageBannerImageUrl(image.src)
                    )
                }
            }


            // The data index, not the pager index, is passed to the listener.
            view.setOnClickListener {
                if (null != mImageListItemClickListener) {
                    mImageListItemClickListener?.onClick(realPosition)
                }
            }
            // The view must be added to the container before it is returned as this page's key.
            container.addView(view)
            return view
        }

        /**
         * 销毁条目
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object` : Any) {
            // Removes exactly the view instantiateItem returned for this page.
            if (`object` is View) {
                container.removeView(`object`)
            }
        }

        companion object {
            /**
             * Small holder for the image view of one banner page inside instantiateItem.
             */
            class LocalImageHolder {
                var imgContent: SimpleDraweeView? = null
            }
        }
    }

}
