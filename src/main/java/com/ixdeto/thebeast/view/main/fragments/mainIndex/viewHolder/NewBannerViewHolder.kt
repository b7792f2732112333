/*
 * Binds a "new-banner" home-page module into a looping ViewPager of image and video fragments,
 * with a page indicator, timed auto-scroll and click and exposure tracking. onBind converts the
 * module data into NewBannerData, sizes the pager from the tallest media aspect ratio, installs a
 * fresh NewBannerViewPagerAdapter with its listeners, and reports bind-time exposure events. The
 * adapter repeats the items that have media many times so swiping seems endless, and each page
 * index is reduced with toRealPosition before it touches item lists, the indicator or tracking.
 * Auto-scroll runs on AutoScrollHandler messages, started and stopped by the pager's touch
 * listener or by callers of the public start and stop methods, and the handler reaches the holder
 * only through a weak reference.
 */
package com.ixdeto.thebeast.view.main.fragments.mainIndex.viewHolder

import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.MainPageDataBean
import com.ixdeto.thebeast.model.base.ImageData
import com.ixdeto.thebeast.model.base.SensorLinkType
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkBuilder
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.LinkUtil
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.main.fragments.mainIndex.fragments.MainIndexNewBannerImageFragment
import com.ixdeto.thebeast.view.main.fragments.mainIndex.fragments.MainIndexNewBannerVideoFragment
import com.ixdeto.thebeast.view.main.fragments.mainIndex.listener.MainItemClickListener
import com.ixdeto.thebeast.view.main.fragments.mainIndex.model.BaseMainItem
import com.ixdeto.thebeast.view.main.fragments.mainIndex.view.MainPageCustomIndicatorView
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * View holder for one banner module; activity supplies the FragmentManager for page fragments, and
 * mainItemClickListener receives the deep links built from clicks.
 */
class NewBannerViewHolder(internal val activity: FragmentActivity,itemView: View,private val mainItemClickListener: MainItemClickListener) :
    BaseMainViewHolder<BaseMainItem>(itemView) {
    private val viewPagerBanner: ViewPager
    val viewIndicator: MainPageCustomIndicatorView
    private val layoutViewPager:RelativeLayout

    init{
        layoutViewPager = itemView.findViewById<View>(R.id.layoutViewPager) as RelativeLayout
        viewPagerBanner = itemView.findViewById<View>(R.id.viewPagerBanner) as ViewPager
        viewIndicator = itemView.findViewById<View>(R.id.viewIndicator) as MainPageCustomIndicatorView
    }

    private var bannerData: MainPageDataBean.NewBannerData? = null
    /**
     * Snapshot of the indicator's params as inflated; it must stay after the init block that
     * assigns viewIndicator, and initIndicatorView copies it on every bind so alignment rules from
     * an earlier bind never pile up.
     */
    private val indicatorBaseParams = RelativeLayout.LayoutParams(viewIndicator.layoutParams as RelativeLayout.LayoutParams)
    /**
     * Holds the current module's items, including those without media; cleared and refilled on
     * each bind.
     */
    val bannerItemList = ArrayList<MainPageDataBean.NewBannerItemData>()

    /**
     * Built with the holder through the no-arg Handler constructor, so its messages run on the
     * Looper of the constructing thread.
     */
    private val mAutoPlayHandler = AutoScrollHandler(this)

    /**
     * Modules of another type, or with no items, return early and leave the views as the previous
     * bind set them.
     */
    override fun onBind(position: Int, iItem: BaseMainItem) {
        if (iItem is MainPageDataBean.ModuleData) {
            val moduleData = iItem.apply {
                // Because apply is inline, this return leaves onBind itself, not just the lambda.
                if (type != "new-banner") {
                    return
                }
            }
            // The Gson round trip turns whatever runtime shape data has into a typed
            // NewBannerData.
            bannerData = GsonUtils.mGson.fromJson(
                GsonUtils.mGson.toJson(
                    moduleData.data
                ), MainPageDataBean.NewBannerData::class.java
            )

            bannerItemList.clear()
            bannerData?.items?.let {
                bannerItemList.addAll(it)
            }


            bannerData?.let {
                // With no items the method returns before touching the indicator, padding, adapter
                // or listeners.
                if (bannerItemList.isEmpty()) {
                    return
                }

                initIndicatorView(it.identificationType, bannerItemList.size,it.leftPadding,it.rightPadding)

                // set the padding
                layoutViewPager.setPadding(
                    UIUtils.dp2px(it.leftPadding),
                    UIUtils.dp2px(it.topPadding),
                    UIUtils.dp2px(it.rightPadding),
                    UIUtils.dp2px(it.bottomPadding)
                )

                // set the viewPager height, compare the width and height of video/banner, use the max value
                val heightRatios = ArrayList<Float>()
                heightRatios.clear()
                // Collects height/width for every media and poster whose sizes are both positive;
                // zero or missing sizes are skipped, so they cannot divide by zero or shrink the
                // pager.
                for (item in bannerItemList) {
                    if (item.media != null) {
                        if(item.media!!.height > 0 && item.media!!.width > 0){
                            heightRatios.add(item.media!!.height / item.media!!.width.toFloat())
                        }
                    }
                    if (item.poster != null) {
                        if(item.poster!!.height > 0 && item.poster!!.width > 0){
                            heightRatios.add(item.poster!!.height / item.poster!!.width.toFloat())
                        }
                    }
                }

                // The tallest ratio wins so each page fits. Example: media 750 wide by 1000 high
                // gives 1.333, a 750x500 poster gives 0.667, so 1.333 is used; a 1080 px screen
                // with 16 dp side paddings at density 3 gives width 1080-48-48 = 984 and height
                // about 1312. With no ratio collected the pager keeps its current params.
                val maxHeightRatio = heightRatios.maxOrNull()
                maxHeightRatio?.let { ratio ->
                    // calculate the viewpager layout
                    val layoutParams = viewPagerBanner.layoutParams as RelativeLayout.LayoutParams
                    val targetWidth = UIUtils.getScreenWidth(UIUtils.getContext()) - UIUtils.dp2px(it.leftPadding)
                    val rightPadding = UIUtils.dp2px(it.rightPadding)
                    layoutParams.width = targetWidth - rightPadding
                    layoutParams.height = (layoutParams.width * ratio).toInt()
                    viewPagerBanner.layoutParams = layoutParams
                }

                // Pages index the items that have media, as the adapter does.
                val mediaItemList = bannerItemList.filter { it.media != null }
                // The adapter gets the full list and filters on media itself, so mediaItemList and
                // the adapter agree on indices only while both filter on media != null.
                val adapter = NewBannerViewPagerAdapter(bannerItemList,it.radius,it.leftPadding,it.rightPadding,it.videoMode,it.videoVoice,it.videoFormat,activity.supportFragmentManager)

                adapter.setImageListItemClickListener(object :NewBannerViewPagerAdapter.BannerItemClickListener{
                    override fun onClick(childPosition: Int) {
                        // childPosition arrives already reduced to a real index by getItem;
                        // toRealPosition leaves such a value unchanged, e.g. 2 % 3 = 2.
                        val img = mediaItemList[adapter.toRealPosition(childPosition)]
                        val variantType = img.link?.type ?: ""
                        val variantValue = img.link?.value ?: ""

                        // Mini-program items always send the sensor event, but navigate only when
                        // the link type is non-empty.
                        if (img.toMiniProgram){
                            if(variantType.isNullOrEmpty()){
                                //do nothing
                            }else{
                                LinkUtil.gotoMiniProgramme(variantType,variantValue, activity)
                            }

                            // sensors event
                            Sensor.t("OperationClick", mapOf(
                                "operation_module" to "新轮播",
                                "operation_module_number" to position + 1,
                                "operation_name" to (img.trackTitle ?: ""),
                                "module_number" to childPosition + 1,
                                "skip_page_type" to SensorLinkType().get_page_type(variantType,variantValue),
                                "skip_page_name" to "",
                                "skip_page_id" to SensorLinkType().get_page_id(variantType,variantValue)
                            ))

                        }else{
                            val linkData = img.link
                            val linkType = linkData?.type
                            // A missing link or link type only shows a toast; no navigation or
                            // tracking happens in that case.
                            if (linkData == null || linkType.isNullOrEmpty()) {
                                ToastUtils.show("没有收到服务器的回传地址")
                            } else {
                                // deepLink may be null; then nothing navigates, yet both tracking
                                // events below are still sent.
                                var deepLink = BeastDeepLinkBuilder.buildByTypeAndCondition(linkType, linkData.value)

                                // add track title
                                if (deepLink != null) {
                                    // True only when trackTitle is non-null and non-empty; a null
                                    // title yields null, which is not false.
                                    if (img.trackTitle?.isNullOrEmpty() == false) {
                                        deepLink.addQuery("title", img.trackTitle!!)
                                    }
                                    mainItemClickListener.onItemClickListener(deepLink)
                                }

                                // report statistics
                                val map = HashMap<String, String>()
                                // The index reads module-page, e.g. module position 3 showing real
                                // page 1 gives "3-1".
                                map["index"] = "${position}-${adapter.toRealPosition(childPosition)}"
                                map["title"] = img.trackTitle ?: ""
                                BeastTrackUtils.onEvent(
                                    UIUtils.getContext(),
                                    UIUtils.getString(R.string.event_index_banner),
                                    map
                                )
                                Sensor.t("OperationClick", mapOf(
                                    "operation_module" to "新轮播",
                                    "operation_module_number" to position + 1,
                                    "operation_name" to (img.trackTitle ?: ""),
                                    "module_number" to adapter.toRealPosition(childPosition) + 1,
                                    "skip_page_type" to SensorLinkType().get_page_type(variantType,variantValue),
                                    "skip_page_name" to "",
                                    "skip_page_id" to SensorLinkType().get_page_id(variantType,variantValue)
                                    ))
                            }
                        }
                    }
                })
                viewPagerBanner.adapter = adapter
                // Clearing first keeps a re-bound holder from stacking one listener per bind.
                viewPagerBanner.clearOnPageChangeListeners()
                viewPagerBanner.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
                    override fun onPageScrollStateChanged(state: Int) {
                    }

                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                    }

                    // childPosition is the looping page index, and position here is onBind's
                    // module position, since onPageScrolled's parameter is not in scope. Example:
                    // page 7 with 3 media items reduces to 1, which is stored, shown on the
                    // indicator and reported as module_number 2.
                    override fun onPageSelected(childPosition: Int) {
                        val img = mediaItemList[adapter.toRealPosition(childPosition)]
                        currentPosition = adapter.toRealPosition(childPosition)
                        viewIndicator.setToPosition(adapter.toRealPosition(childPosition))
                        // 同步展示图的tab index
                        val map = HashMap<String, String>()
                        map["index"] = "${position}-${adapter.toRealPosition(childPosition)}"
                        map["title"] = img.trackTitle ?: ""
                        BeastTrackUtils.onEvent(
                            UIUtils.getContext(),
                            UIUtils.getString(R.string.event_new_banner_item_browse),
                            map
                        )

                        val variantType = img.link?.type ?: ""
                        val variantValue = img.link?.value ?: ""

                        // sensors event 广告曝光
                        Sensor.t("HomePageAdvertiseExposure", mapOf(
                            "operation_module" to "新轮播",
                            "operation_module_number" to position + 1,
                            "operation_name" to (img.trackTitle ?: ""),
                            "module_number" to currentPosition + 1,
                            "skip_page_type" to SensorLinkType().get_page_type(variantType,variantValue),
                            "skip_page_name" to "",
                            "skip_page_id" to SensorLinkType().get_page_id(variantType,variantValue)
                        ))
                    }
                })

                // 当手点击轮播图时/离开时, 停止和开始播放
                viewPagerBanner.setOnTouchListener { _, event ->
                    when (event.action) {
                        // Touching or dragging pauses auto-scroll; lifting or cancelling restarts
                        // it with the current loopTime.
                        MotionEvent.ACTION_MOVE, MotionEvent.ACTION_DOWN -> {
                            stopAutoScroll()
                        }
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            startAutoScroll()
                        }
                    }
                    // Returning false leaves the event unconsumed, so the ViewPager still handles
                    // swipes and taps.
                    false
                }

                // banner浏览事件
                val params = HashMap<String, String>()
                // The bind-time browse event names page 0 and the first media item; with no media
                // items the title is empty.
                params["index"] = "${position}-0"
                params["title"] = mediaItemList.firstOrNull()?.trackTitle ?: ""
                BeastTrackUtils.onEvent(
                    UIUtils.getContext(),
                    UIUtils.getString(R.string.event_new_banner_item_browse),
                    params
                )

                // sensors event 广告曝光
                for ((index, img) in mediaItemList.withIndex()){
                    val variantType = img.link?.type ?: ""
                    val variantValue = img.link?.value ?: ""

                    Sensor.t("HomePageAdvertiseExposure", mapOf(
                        "operation_module" to "新轮播",
                        "operation_module_number" to position + 1,
                        "operation_name" to (img.trackTitle ?: ""),
                        "module_number" to index + 1,
                        "skip_page_type" to SensorLinkType().get_page_type(variantType,variantValue),
                        "skip_page_name" to "",
                        "skip_page_id" to SensorLinkType().get_page_id(variantType,variantValue)
                    ))
                }
            }
        }
    }

    /**
     * Real index of the shown page; onPageSelected overwrites it with the reduced index, and
     * scrollToNextItem increments it before moving the pager.
     */
    var currentPosition: Int = 0

    /**
     * Null, empty, "NONE" or an unknown type hides the indicator; "SCROLLBAR", "DOT" and "ALIGN"
     * centre it; "NUMBER" and "VERTICAL" align it right, with a 10 dp right margin for "VERTICAL".
     * albumSize is the full item count, including items without media.
     */
    private fun initIndicatorView(identificationType: String?, albumSize: Int, leftPadding: Float, rightPadding: Float) {
        // In the hiding branches this copy is never applied, so a hidden indicator keeps its last
        // params.
        var layoutParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(indicatorBaseParams)

        if(identificationType.isNullOrEmpty()){
            viewIndicator.visibility = View.GONE
        }else{
            when(identificationType){
                "NONE" -> {
                    viewIndicator.visibility = View.GONE
                }

                "SCROLLBAR", "DOT", "ALIGN" -> {
                    viewIndicator.visibility = View.VISIBLE
                    viewIndicator.setIndicatorView(identificationType,albumSize,leftPadding,rightPadding)

                    //set the align to center
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                    viewIndicator.layoutParams = layoutParams
                }

                "NUMBER", "VERTICAL" -> {
                    viewIndicator.visibility = View.VISIBLE
                    viewIndicator.setIndicatorView(identificationType,albumSize,leftPadding,rightPadding)

                    // set the align to right
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)

                    if("VERTICAL" == identificationType){
                        // set the margin
                        layoutParams.setMargins(0,0,UIUtils.dp2px(10f),0)
                    }
                    viewIndicator.layoutParams = layoutParams
                }

                else -> {
                    viewIndicator.visibility = View.GONE
                }
            }
        }
    }

    /**
     * 切换到下一个项目
     */
    fun scrollToNextItem() {
        // Only the value "NO" disables auto-play; any other value, including null, allows it.
        if("NO" == bannerData?.autoPlay){return}

        currentPosition += 1
        try {
            // Moves one looping page forward, e.g. with 3 items over 900 pages page 5 becomes 6,
            // which shows real item 0; any exception from the pager is swallowed so a timer tick
            // cannot crash.
            viewPagerBanner.currentItem = viewPagerBanner.currentItem + 1
        } catch (ignored: Exception) {
        }
    }

    /**
     * 开始自动滚动
     */
    fun startAutoScroll() {
        if("NO" == bannerData?.autoPlay){return}

        // The flag changes only when the handler processes a start or stop message, not when one
        // is sent.
        if (mAutoPlayHandler.isAutoScrolling) {
            return
        }

        // 图片轮播时长，默认10秒
        val delay = (bannerData?.loopTime)?.let {
            if(it > 0){
                it * 1000
            }else{
                10*1000
            }
        } ?: 10 *1000

        // The delay travels in arg1, and the handler keeps it as the repeat period.
        val message = mAutoPlayHandler.obtainMessage(AutoScrollHandler.WHAT_START_AUTO_SCROLL, delay, 0)
        message.sendToTarget()
    }

    /**
     * 停止自动滚动
     */
    fun stopAutoScroll() {
        // Nothing is sent if no loop is running; otherwise the stop message clears the flag and
        // pending steps.
        if (!mAutoPlayHandler.isAutoScrolling) {
            return
        }
        val message = mAutoPlayHandler.obtainMessage(AutoScrollHandler.WHAT_STOP_AUTO_SCROLL)
        message.sendToTarget()
    }

    companion object {
        /* 自动轮播的handler*/
        class AutoScrollHandler(holder: NewBannerViewHolder) : Handler() {
            /**
             * Weak so queued delayed messages do not keep the holder and its views alive; once it
             * is collected, each message is dropped.
             */
            private val mAutoLoopScrollBannerWeakReference: WeakReference<NewBannerViewHolder> = WeakReference(holder)
            var isAutoScrolling = false
            /**
             * Repeat period in milliseconds; -1 until the first valid start message.
             */
            private var mRepeatScrollTime = -1

            override fun handleMessage(msg: Message) {
                val pagerHolder = mAutoLoopScrollBannerWeakReference.get() ?: return

                when (msg.what) {
                    // The first step is scheduled one period later, not at once; a non-positive
                    // delay is logged and ignored, leaving the flag unchanged.
                    WHAT_START_AUTO_SCROLL -> {
                        // 多少时间轮训一次
                        if (msg.arg1 <= 0) {
                            Log.e(javaClass.simpleName, "Error delay time can not equal or less than 0")
                            return
                        }

                        mRepeatScrollTime = msg.arg1
                        isAutoScrolling = true
                        val scrollToNextMessage = obtainMessage(WHAT_LOOP_SCROLL_TO_NEXT)
                        sendMessageDelayed(scrollToNextMessage, mRepeatScrollTime.toLong())
                    }
                    WHAT_STOP_AUTO_SCROLL -> {
                        isAutoScrolling = false
                        // Removing queued steps ends the loop at once rather than one tick later.
                        removeMessages(WHAT_LOOP_SCROLL_TO_NEXT)
                    }
                    WHAT_LOOP_SCROLL_TO_NEXT -> {
                        pagerHolder.scrollToNextItem()
                        // Re-posts only while still scrolling, so a stop handled between ticks
                        // breaks the chain.
                        if (isAutoScrolling) {
                            val scrollToNextMessage = obtainMessage(WHAT_LOOP_SCROLL_TO_NEXT)   //产生下一条消息
                            sendMessageDelayed(scrollToNextMessage, mRepeatScrollTime.toLong())
                        }
                    }
                    else -> super.handleMessage(msg)
                }
            }


            /**
             * Start and stop codes are readable from outside, while the loop code is private so
             * only the handler schedules steps.
             */
            companion object {
                var WHAT_START_AUTO_SCROLL = 1                           //开始自动轮播
                    private set
                var WHAT_STOP_AUTO_SCROLL = 2                            //停止自动轮播
                    private set
                private var WHAT_LOOP_SCROLL_TO_NEXT = 3                  //轮播下一张
            }
        }
    }

    class NewBannerViewPagerAdapter(private val mDatas: ArrayList<MainPageDataBean.NewBannerItemData>, private val radius: Float, private val leftPadding: Float, private val rightPadding: Float, private val videoMode: String?, private val videoVoice: String?, private val videoFormat: String?, fragmentManager: FragmentManager):
        FragmentPagerAdapter(fragmentManager) {
        /**
         * With looping, getCount is the media count times this, e.g. 3 media items give 900 pages.
         */
        private val MULTIPLE_COUNT = 300                //轮播倍数
        /**
         * Decided from all items, including those without media, and fixed once the adapter is
         * built.
         */
        private var canLoop = mDatas.size > 1           //是否能够循环

        private var mImageListItemClickListener: BannerItemClickListener? = null

        /**
         * Each adapter takes the next generation into the upper 32 bits, e.g. the second adapter
         * gets 2 shl 32 = 8589934592, so its page 5 has id 8589934597 and can never match a page
         * id of another adapter.
         */
        private val idBase = (++adapterGeneration) shl 32

        override fun getItemId(position: Int): Long = idBase + position

        private companion object {
            /**
             * Shared by all adapters in the process and incremented once per adapter.
             */
            var adapterGeneration = 0L
        }

        /**
         * FragmentPagerAdapter calls getItem only when it holds no fragment for that page id. Here
         * that id adds a per-adapter base to the page index, so each looping page of each adapter
         * gets its own fragment.
         */
        override fun getItem(position: Int): Fragment {
            val realPosition = this.toRealPosition(position)
            val filterData = mDatas.filter {
                it.media != null
            }
            // The filter makes media non-null here, and realPosition stays below the filtered size
            // because toRealPosition reduces by that size.
            val fragmentImageData = filterData[realPosition].media!!

            return if(checkMediaIsVideo(fragmentImageData)){
                val filterPoster = mDatas.filter {
                    it.media != null
                }
                // Taken from the same filtered list, so the poster belongs to the same item; it
                // may be null.
                val fragmentPosterData = filterPoster[realPosition].poster
                createVideoFragment(fragmentImageData,fragmentPosterData,radius,leftPadding,rightPadding,videoMode,videoVoice,videoFormat,object :BannerItemClickListenerWithOutPosition{
                    override fun onClick() {
                        // The listener field is read at click time, so a listener set after the
                        // fragment was built still gets the click, with the real index bound here.
                        mImageListItemClickListener?.onClick(realPosition)
                    }
                })
            }else{
                createImageFragment(fragmentImageData,radius,leftPadding,rightPadding,object :BannerItemClickListenerWithOutPosition{
                    override fun onClick() {
                        mImageListItemClickListener?.onClick(realPosition)
                    }
                })
            }
        }

        fun setImageListItemClickListener(listener: BannerItemClickListener) {
            mImageListItemClickListener = listener
        }

        fun toRealPosition(position: Int): Int {
            val realCount = getRealCount()
            // Zero media items yields 0 instead of dividing by zero; page 7 with 3 items gives 1.
            return if (realCount == 0) 0 else position % realCount
        }

        private fun getRealCount(): Int {
            return mDatas.filter {
                it.media != null
            }.size
        }

        override fun getCount(): Int {
            return if (canLoop) getRealCount() * MULTIPLE_COUNT else getRealCount()
        }

        private fun createImageFragment(imageBean: ImageData, radius: Float, leftPadding: Float, rightPadding: Float, listener : BannerItemClickListenerWithOutPosition): MainIndexNewBannerImageFragment {
            val imageFragment =
                MainIndexNewBannerImageFragment.newInstance(imageBean,radius,leftPadding,rightPadding)
            imageFragment.mlistener = listener
            return imageFragment
        }

        private fun createVideoFragment(imageBean: ImageData, coverImageData: ImageData?, radius: Float, leftPadding: Float, rightPadding: Float, videoMode: String?, videoVoice: String?, videoFormat: String?, listener : BannerItemClickListenerWithOutPosition): MainIndexNewBannerVideoFragment {
            val videoFragment = MainIndexNewBannerVideoFragment.newInstance(imageBean,coverImageData,radius,leftPadding,rightPadding,videoMode,videoVoice,videoFormat)
            videoFragment.mlistener = listener
            return videoFragment
        }

        private fun checkMediaIsVideo(imageData: ImageData):Boolean{
            // Case-insensitive suffix test on the source, e.g. "clip.MP4" counts as video; a null
            // src counts as image.
            return (imageData.src?.toLowerCase(Locale.ROOT)?.endsWith("mp4")) ?: false
        }

        /**
         * Receives the real item index, not the looping page index.
         */
        interface BannerItemClickListener {
            fun onClick(childPosition: Int)
        }

        /**
         * Given to page fragments, which know no index; getItem binds the index for them.
         */
        interface BannerItemClickListenerWithOutPosition{
            fun onClick()
        }

    }
}
