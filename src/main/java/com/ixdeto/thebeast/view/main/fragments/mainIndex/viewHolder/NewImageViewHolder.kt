/*
 * Shows a horizontal strip of images or videos inside one module of a main-page list. onBind
 * converts the module's data to NewImageData and keeps only items that have a media source. It
 * then works out each item's width share, the strip's height and the gaps between items, and
 * attaches a new adapter. A scroll listener passes scroll state to the video-activation calculator
 * and reports each newly, fully visible item through trackBrowse. releaseAllVideoManager lets the
 * owner pause the strip's videos.
 */
package com.ixdeto.thebeast.view.main.fragments.mainIndex.viewHolder

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.MainPageDataBean
import com.ixdeto.thebeast.model.base.SensorLinkType
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.main.fragments.mainIndex.adapter.MainIndexNewImageListItemAdapter
import com.ixdeto.thebeast.view.main.fragments.mainIndex.listener.MainItemClickListener
import com.ixdeto.thebeast.view.main.fragments.mainIndex.model.BaseMainItem
import com.waynell.videolist.visibility.calculator.SingleListViewItemActiveCalculator
import com.waynell.videolist.visibility.scroll.ItemsProvider
import com.waynell.videolist.visibility.scroll.RecyclerViewItemPositionGetter
import java.util.HashMap

class NewImageViewHolder(
        private val activity: FragmentActivity,
        itemView: View,
        private val mainItemClickListener: MainItemClickListener
) : BaseMainViewHolder<BaseMainItem>(itemView) {

    private val layoutNewImage: FrameLayout = itemView.findViewById(R.id.layoutNewImage)
    private val recyclerViewNewImage: RecyclerView = itemView.findViewById(R.id.recyclerViewNewImage)
    /**
     * Set on each bind that has type "new-image"; the item decoration reads it when it lays out
     * children.
     */
    private var newImageData: MainPageDataBean.NewImageData? = null

    private var itemDecoration: RecyclerView.ItemDecoration? = null
    /**
     * The same list object lives for the holder's lifetime; onBind clears and refills it, and it
     * is passed straight to the adapter.
     */
    private var imageItemList = ArrayList<MainPageDataBean.NewImageItemData>()
    private var mLayoutManager: LinearLayoutManager? = null

    internal var newImageAdapter: MainIndexNewImageListItemAdapter? = null
    internal var mCalculator: SingleListViewItemActiveCalculator? = null// 可播放视频的自动触发

    internal var mScrollState: Int = 0// 滑动时的状态
    /**
     * With tempTrackIndex, this makes browse tracking report each item position at most once as
     * the strip is scrolled forward.
     */
    internal var firstTrackFlag: Boolean = true
    /**
     * Highest last fully visible position reported so far.
     */
    internal var tempTrackIndex: Int = 0

    override fun onBind(position: Int, iItem: BaseMainItem) {
        if (iItem is MainPageDataBean.ModuleData) {
            if (iItem.type != "new-image") {
                return
            }
            // Serializing the generic data to JSON and parsing it back yields a typed
            // NewImageData.
            newImageData = GsonUtils.mGson.fromJson(
                    GsonUtils.mGson.toJson(iItem.data), MainPageDataBean.NewImageData::class.java)
            imageItemList.clear()
            // Items whose media is null or whose src is null or empty are dropped before any
            // layout is worked out.
            newImageData?.items?.filter { it.media != null }?.filter { !it.media!!.src.isNullOrEmpty() }?.let {
                imageItemList.addAll(it)
            }
            newImageData?.let { newImageData ->
                var totalImageWidth = 0f

                // With no usable items, padding, size and adapter are left as the previous bind
                // set them.
                if (imageItemList.isNotEmpty()) {
                    layoutNewImage.setPadding(
                            UIUtils.dp2px(newImageData.leftPadding).toInt(),
                            UIUtils.dp2px(newImageData.topPadding).toInt(),
                            UIUtils.dp2px(newImageData.rightPadding).toInt(),
                            UIUtils.dp2px(newImageData.bottomPadding).toInt()
                    )

                    imageItemList.forEach {
                        totalImageWidth += it.imageWidth
                    }

                    // Widths are in units where 375 fills the whole list width. Items with width 0
                    // share what is left: total 300 with two such items gives each (375 - 300) / 2
                    // = 37.5.
                    if (totalImageWidth <= 375) {
                        val zeroWidthItems = ArrayList<MainPageDataBean.NewImageItemData>()
                        zeroWidthItems.addAll(imageItemList.filter { it.imageWidth == 0f })
                        zeroWidthItems.size.let { size ->
                            if (size != 0) {
                                imageItemList.forEach {
                                    if (it.imageWidth == 0f) {
                                        it.imageWidth = (375 - totalImageWidth) / size
                                    }
                                }
                            }
                        }
                    } else {
                        // When the declared widths exceed the full 375, items with width 0 are
                        // removed rather than given a share.
                        ArrayList(imageItemList.filter { it.imageWidth != 0f }).let { it ->
                            imageItemList.clear()
                            imageItemList.addAll(it)
                        }
                    }
                    itemDecoration = object : RecyclerView.ItemDecoration() {
                        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                            super.getItemOffsets(outRect, view, parent, state)
                            // Inner edges get half of lineGap on each side, so neighbours end up
                            // one full lineGap apart. The ends get none: with lineGap 10dp, item 0
                            // has right 5dp, middle items 5dp on both sides, and the last item
                            // left 5dp. A single item matches case 0.
                            when (parent.getChildLayoutPosition(view)) {
                                0 -> {
                                    outRect.left = 0
                                    outRect.right = UIUtils.dp2px(this@NewImageViewHolder.newImageData!!.lineGap) / 2
                                }
                                imageItemList.size - 1 -> {
                                    outRect.left = UIUtils.dp2px(this@NewImageViewHolder.newImageData!!.lineGap) / 2
                                    outRect.right = 0
                                }
                                else -> {
                                    outRect.left = UIUtils.dp2px(this@NewImageViewHolder.newImageData!!.lineGap) / 2
                                    outRect.right = UIUtils.dp2px(this@NewImageViewHolder.newImageData!!.lineGap) / 2
                                }
                            }
                        }
                    }

                    // Collects height-to-list-width ratios from media and poster sizes that are
                    // positive. Example: a 750x1000 media with imageWidth 187.5 gives 1000/750 ×
                    // 0.5 ≈ 0.667.
                    ArrayList<Float>().run {
                        clear()
                        val imageHeightList = this
                        imageItemList.forEach { imageItem ->
                            imageItem.media?.let {
                                if (it.height > 0 && it.width > 0) {
                                    imageHeightList.add(it.height.toFloat() / it.width * (imageItem.imageWidth.toFloat() / 375))
                                }
                            }
                            imageItem.poster?.let {
                                if (it.height > 0 && it.width > 0) {
                                    imageHeightList.add(it.height.toFloat() / it.width * (imageItem.imageWidth.toFloat() / 375))
                                }
                            }
                        }
                        // The tallest ratio sets the strip height, so every item fits. If no item
                        // has a valid size, the list is empty and the layout params stay
                        // unchanged.
                        imageHeightList.max()?.let {
                            (recyclerViewNewImage.layoutParams as FrameLayout.LayoutParams).run {

                                // List width in pixels is the screen width minus the horizontal
                                // padding. Example: a 1000px width with ratio 0.667 gives a height
                                // of 666px.
                                width = UIUtils.getScreenWidth(UIUtils.getContext()) -
                                        UIUtils.dp2px(newImageData.leftPadding) -
                                        UIUtils.dp2px(newImageData.rightPadding)

                                height = (width * it).toInt()
                                recyclerViewNewImage.layoutParams = this
                            }
                        }
                    }
                    recyclerViewNewImage.run {
                        isNestedScrollingEnabled = false
                        // A fresh horizontal layout manager is created per bind; the calculator's
                        // position getter below is tied to it.
                        mLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                        layoutManager = mLayoutManager
                        if (itemDecorationCount == 0) {
                            addItemDecoration(itemDecoration!!)
                        }
                        // The adapter gets the holder's module position and the video settings.
                        // The click listener is attached before the adapter is set on the list.
                        newImageAdapter = MainIndexNewImageListItemAdapter(
                                activity,
                                context,
                                this,
                                imageItemList,
                                newImageData.radius,
                                newImageData.videoMode,
                                newImageData.videoVoice,
                                newImageData.videoFormat,
                                position
                        ).apply { setMainItemClickListener(mainItemClickListener) }

                        adapter = newImageAdapter
                        // Requires the adapter to implement ItemsProvider. The calculator picks
                        // the active video item from the visible positions.
                        mCalculator = SingleListViewItemActiveCalculator(
                                newImageAdapter as ItemsProvider,
                                RecyclerViewItemPositionGetter(mLayoutManager, this)
                        )
                        // The holder is rebound, so the previous bind's listener is dropped first.
                        clearOnScrollListeners()
                        addOnScrollListener(object : RecyclerView.OnScrollListener() {
                            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                                super.onScrollStateChanged(recyclerView, newState)
                                mScrollState = recyclerViewNewImage.scrollState
                                // Activation is recomputed only once scrolling stops and there are
                                // items.
                                if (recyclerViewNewImage.scrollState == RecyclerView.SCROLL_STATE_IDLE
                                        && newImageAdapter!!.itemCount > 0) {
                                    mCalculator!!.onScrollStateIdle()
                                }
                            }

                            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                                super.onScrolled(recyclerView, dx, dy)
                                // Called on every scroll step with the latest state recorded in
                                // onScrollStateChanged.
                                mCalculator!!.onScrolled(mScrollState)
                                (recyclerView.layoutManager as? LinearLayoutManager)?.let {
                                    val count = it.itemCount
                                    val lastPositionTemp = it.findLastCompletelyVisibleItemPosition()
                                    // On the first scroll callback, every position from 0 to the
                                    // last fully visible one is reported. Example: last = 1
                                    // reports 0 and 1.
                                    if (firstTrackFlag) {
                                        if (lastPositionTemp in 0 until count && lastPositionTemp >= 0)
                                            for (index in 0..lastPositionTemp) {
                                                trackBrowse(context, index)
                                            }
                                        tempTrackIndex = lastPositionTemp
                                        firstTrackFlag = false
                                    } else {
                                        // Afterwards only a new highest position is reported.
                                        // Example: after 1, reaching 2 reports 2, and scrolling
                                        // back to 1 reports nothing.
                                        if (lastPositionTemp > tempTrackIndex &&
                                                lastPositionTemp >= 0
                                                && lastPositionTemp < count) {
                                            tempTrackIndex = lastPositionTemp
                                            trackBrowse(context, lastPositionTemp)
                                        }
                                    }
                                }
                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * Sends two exposure events for one item. The index check skips positions past the current
     * list.
     */
    internal fun trackBrowse(context: Context, index: Int) {
        if (index < imageItemList.size) {
            BeastTrackUtils.onEvent(context,
                UIUtils.getString(R.string.event_new_image_browse),
                HashMap<String, String>().apply {
                    // A missing title is sent as an empty string.
                    put("title", imageItemList[index].trackTitle ?: "")
                    put("index", index.toString())
                })

            // position + 1 and index + 1 make the module number and item number 1-based. A missing
            // link type or value is passed as an empty string to both page lookups.
            Sensor.t(
                "HomePageAdvertiseExposure",
                mapOf(
                    "operation_module" to "新图片",
                    "operation_module_number" to position+1,
                    "operation_name" to (imageItemList[index].trackTitle ?: ""),
                    "module_number" to index+1,
                    "skip_page_type" to SensorLinkType().get_page_type(imageItemList[index].link?.type ?:"",imageItemList[index].link?.value ?:""),
                    "skip_page_name" to "",
                    "skip_page_id" to SensorLinkType().get_page_id(imageItemList[index].link?.type ?:"",imageItemList[index].link?.value ?:"")
                )
            )
        }
    }

    /**
     * Has no effect before the first bind creates the adapter.
     */
    fun releaseAllVideoManager() {
        newImageAdapter?.pauseOtherVideo(recyclerViewNewImage)
    }
}
