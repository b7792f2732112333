/*
 * Adapts a list of image and video tiles for a RecyclerView, choosing the video layout for any
 * item whose media src ends in mp4 and sizing each tile as imageWidth divided by 375 times the
 * screen width. Image tiles load through Glide and, on click, either open a mini programme or
 * build a deep link for the click listener, logging tracking events either way. Video tiles get a
 * fresh VideoManager on each bind, wired to the view's texture surface, mute toggle, progress and
 * controls. Depending on the video mode string, a video starts at once, loops, or waits for a tap.
 * Holders are never recycled and are stored as their item view's tag, so getListItem and
 * pauseOtherVideo find them by scanning the attached children, with mHolderHelper giving each
 * holder's last bound position.
 */
package com.ixdeto.thebeast.view.main.fragments.mainIndex.adapter

import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Handler
import android.os.Parcelable
import android.util.ArrayMap
import android.util.Log
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.DiscoverBean
import com.ixdeto.thebeast.model.MainPageDataBean
import com.ixdeto.thebeast.model.base.ImageData
import com.ixdeto.thebeast.model.base.SensorLinkType
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkBuilder
import com.ixdeto.thebeast.presenter.video.VideoManager
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.LinkUtil
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.main.activity.ContentVideoActivity
import com.ixdeto.thebeast.view.main.fragments.mainIndex.listener.MainItemClickListener
import com.views.wenhaoxia.beastvideoview.BeastVideoViewWithTextureVideoView
import com.waynell.videolist.visibility.items.ListItem
import com.waynell.videolist.visibility.scroll.ItemsProvider

import java.util.Locale

/**
 * radius is in dp and converted with dp2px for each card. mVideoMode is compared against AUTO,
 * CONTROL and CLICK, an mVideoVoice of CLOSE mutes playback, and an mVideoFormat of CONTAIN sizes
 * the video from its own aspect. groupPosition is only used in tracking data.
 */
class MainIndexNewImageListItemAdapter(
        private val activity: FragmentActivity,
        private val context: Context,
        private val mRecyclerView: RecyclerView,
        private val imageItemList: ArrayList<MainPageDataBean.NewImageItemData>,
        private val radius: Float,
        private val mVideoMode: String?,
        private val mVideoVoice: String?,
        private val mVideoFormat: String?,
        private val groupPosition: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemsProvider {

    /**
     * Receives the deep link built for a clicked image or video cover; while null, clicks are
     * still tracked but nothing navigates.
     */
    private var mainItemClickListener: MainItemClickListener? = null

    /**
     * Maps each bound holder to the position it was last bound at. getListItem relies on this
     * because the holder itself is found through the view tag, not through the RecyclerView.
     */
    private val mHolderHelper: ArrayMap<RecyclerView.ViewHolder, Int> = ArrayMap()

    companion object {
        private const val ITEM_TYPE_IMAGE = 1
        private const val ITEM_TYPE_VIDEO = 2
        const val TAG = "MainIndexNew"

        // Image tile: the CardView gets the corner radius and the layout size, and the ImageView
        // receives the Glide load.
        class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val cardViewItemImage: CardView = view.findViewById(R.id.cardViewItemImage)
            val imgImageView: ImageView = view.findViewById(R.id.imgImageView)
        }

        // Video tile that also serves as a ListItem, so it can be activated or deactivated by
        // position. videoManager is replaced on every bind and released on detach.
        class VideoViewHolder(view: View, private val mVideoMode: String?, private val context: Context) : RecyclerView.ViewHolder(view), ListItem {
            var videoManager: VideoManager? = null
            val cardViewItemVideo: CardView = view.findViewById(R.id.cardViewItemVideo)
            val layoutVideoView: RelativeLayout = view.findViewById(R.id.layoutVideoView)
            val videoView: BeastVideoViewWithTextureVideoView = view.findViewById(R.id.videoView)

            /**
             * In AUTO and CONTROL modes this prepares the player and, once preparation reports
             * back, hides the cover and plays. CLICK only shows the cover. Any other mode leaves
             * the tile as it is.
             */
            override fun setActive(newActiveView: View?, newActiveViewPosition: Int) {
                if (mVideoMode == "AUTO" || mVideoMode == "CONTROL") {
                    videoManager?.apply {
                        // 预加载完成后播放
                        prepare(object : MediaPlayer.OnPreparedListener {
                            override fun onPrepared(mp: MediaPlayer?) {
                                videoView.hideOverView()
                                videoManager?.play()
                            }
                        })
                    }
                }

                if (mVideoMode == "CLICK") {
                    videoView.showOverView()
                }
            }

            /**
             * Pauses the player and shows the cover again. The position argument is not used, so
             * callers may pass a child index or -1.
             */
            override fun deactivate(currentView: View?, position: Int) {
                videoManager?.pause()
                videoView.showOverView()
            }

        }
    }

    /**
     * Only scans children that are currently attached, so the result is null when the position is
     * off screen or is an image tile. A holder is matched by its last bound position, which
     * onBindViewHolder records before anything else.
     */
    override fun getListItem(position: Int): ListItem? {
        var listItem: ListItem? = null
        val childCount = mRecyclerView.childCount
        for (i in 0 until childCount) {
            val childAt = mRecyclerView.getChildAt(i)
            if (childAt != null) {
                val tag = childAt.tag
                if (tag != null && tag is VideoViewHolder) {
                    val itemPosition = mHolderHelper[tag]
                    if (itemPosition != null && itemPosition == position) {
                        listItem = tag
                        break
                    }
                }
            }
        }

        return listItem
    }

    /**
     * Deactivates every attached video holder, including the one about to play. Callers run this
     * first and then hide their own cover and play, so only one tile ends up playing. The index
     * passed is the child index, not the adapter position.
     */
    fun pauseOtherVideo(recyclerView: RecyclerView) {
        val childCount = recyclerView.childCount
        for (i in 0 until childCount) {
            val childAt = recyclerView.getChildAt(i)
            if (childAt != null) {
                val tag = childAt.tag
                if (tag != null && tag is VideoViewHolder) {
                    tag.deactivate(childAt, i)
                }
            }
        }
    }

    /**
     * Exposes the adapter's item count as the ItemsProvider size, so both counts come from
     * imageItemList.
     */
    override fun listItemSize(): Int {
        return itemCount
    }

    fun setMainItemClickListener(listener: MainItemClickListener) {
        mainItemClickListener = listener
    }

    /**
     * Any view type other than ITEM_TYPE_VIDEO inflates the image layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ITEM_TYPE_VIDEO) {
            VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_main_new_image_item_video, parent, false), mVideoMode, context)
        } else {
            ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_main_new_image_item_image, parent, false))
        }
    }


    /**
     * The check ignores case and has no dot before the suffix, so "clip.MP4" counts as video. A
     * null media or src falls back to the image type.
     */
    override fun getItemViewType(position: Int): Int {
        val media = imageItemList[position].media
        if (media != null) {
            val src = media.src
            if (src != null) {
                if (src.lowercase(Locale.ROOT).endsWith("mp4")) {
                    return ITEM_TYPE_VIDEO
                }
            }
        }

        return ITEM_TYPE_IMAGE
    }


    override fun getItemCount(): Int {
        return imageItemList.size
    }

    /**
     * Non-recyclable holders keep their own players instead of being rebound to other positions
     * while a video is loaded. The tag and the map entry must be set before anything else, because
     * getListItem and pauseOtherVideo find holders only through them.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.setIsRecyclable(false)
        holder.itemView.tag = holder
        mHolderHelper[holder] = position
        val imageItem = imageItemList[position]
        if (holder is ImageViewHolder) {
            holder.cardViewItemImage.radius = UIUtils.dp2px(radius).toFloat()
            val media = imageItem.media
            if (media != null) {
                // Sizes the tile only when media has positive dimensions; otherwise the inflated
                // layout size stays.
                setImageItemLayout(media, imageItem, holder, position)
                setImageItemSrc(media, holder)
            }

            // 加图片的点击数据埋点
            holder.itemView.setOnClickListener {
                // Mini programme path: nothing happens unless the link type is non-empty, and a
                // missing value becomes an empty string.
                if (imageItem.toMiniProgram) {
                    val type: String? = imageItem.link?.type
                    val value: String = imageItem.link?.value ?: ""
                    if (!type.isNullOrEmpty()) {
                        LinkUtil.gotoMiniProgramme(type, value, activity);

                        // Any exception from the tracking call is swallowed, so a tracking failure
                        // cannot undo the navigation that has already started.
                        try {
                            Sensor.t("OperationClick", mapOf(
                                "operation_module" to "图片",
                                "operation_module_number" to position + 1,
                                "operation_name" to (imageItem.trackTitle ?: ""),
                                "module_number" to 1,
                                "skip_page_type" to SensorLinkType().get_page_type(type ?: "", value),
                                "skip_page_name" to "",
                                "skip_page_id" to SensorLinkType().get_page_id(type ?: "", value)))
                        } catch (e: Exception) {

                        }
                    }
                } else {
                    // Deep link path: if the builder returns null, neither the listener nor the
                    // tracking calls run.
                    val link = imageItem.link
                    if (link != null && link.type != null) {
                        val type = link.type
                        if (!type.isNullOrEmpty()) {
                            BeastDeepLinkBuilder.buildByTypeAndCondition(link.type!!, link.value)
                                ?.apply {
                                    if (!imageItem.trackTitle.isNullOrEmpty()) {
                                        addQuery("title", imageItem.trackTitle!!)
                                    }
                                    mainItemClickListener?.onItemClickListener(this)
                                    // The index is "group-position"; for example, group 2 and item
                                    // 0 give "2-0".
                                    BeastTrackUtils.onEvent(UIUtils.getContext(), UIUtils.getString(R.string.event_new_image_item_click), hashMapOf("index" to "${groupPosition}-${position}", "title" to (imageItem.trackTitle ?: "")))
                                    val type = imageItem.link?.type ?: ""
                                    val value = imageItem.link?.value ?: ""

                                    Sensor.t("OperationClick", mapOf(
                                        "operation_module" to "新图片",
                                        "operation_module_number" to groupPosition + 1,
                                        "operation_name" to (imageItem.trackTitle ?: ""),
                                        "module_number" to position + 1,
                                        "skip_page_type" to SensorLinkType().get_page_type(type ?: "", value),
                                        "skip_page_name" to "",
                                        "skip_page_id" to SensorLinkType().get_page_id(type ?: "", value)))
                                }
                        }
                    }

                }
            }
        } else if (holder is VideoViewHolder) {
            // Layout and poster are set even when there is no video source, so a tile without src
            // still shows its cover at the right size.
            setItemLayoutParams(imageItem.poster, imageItem.imageWidth, holder)
            setVideoItemPosterSrc(imageItem, holder)

            if (!imageItem.media?.src.isNullOrEmpty()) {
                // 视频模式 playMode{
                // AUTO: "自动播放",
                // CONTROL: "手动播放且有播放控制按钮",
                // CLICK: "点击封面播放且有播放控制按钮"
                // }

                holder.videoManager?.release()
                // The previous manager is released first, so a rebind of this holder does not
                // leave the old player running. The new one is built before setupVideoManager and
                // setupVideoView use it.
                holder.videoManager = VideoManager(context)
                // 设置视频的数据源
                setupVideoManager(holder.videoManager!!, imageItem.media!!.src!!, imageItem.imageWidth, imageItem.poster, imageItem.media, holder, imageItem, position)
                // 设置画面输出和静音按钮的响应
                setupVideoView(holder.videoManager!!, holder)

            }
        }
    }

    /**
     * An src ending in gif (any case) is loaded as an animated GIF into the cover image; any other
     * src is loaded as a still. The cover is shown in every case, even when there is no poster.
     */
    private fun setVideoItemPosterSrc(imageItem: MainPageDataBean.NewImageItemData, holder: VideoViewHolder) {
        if (imageItem.poster != null) {
            if (imageItem.poster!!.src != null) {
                if (!imageItem.poster!!.src.isNullOrEmpty()) {
                    if (imageItem.poster!!.src!!.toLowerCase().endsWith("gif")) {
                        Glide.with(UIUtils.getContext()).load(imageItem.poster!!.src).asGif()
                            .placeholder(R.mipmap.img_the_beast_default_330_344).into(holder.videoView.overviewImageView);
                    } else {
                        Glide.with(UIUtils.getContext()).load(imageItem.poster!!.src)
                            .placeholder(R.mipmap.img_the_beast_default_330_344).into(holder.videoView.overviewImageView);
                    }
                }
            }
        }

        holder.videoView.showOverView()
    }


    /**
     * Same gif or still choice as for the video poster, targeting the tile's ImageView; a null or
     * empty src loads nothing.
     */
    private fun setImageItemSrc(media: ImageData, holder: ImageViewHolder) {
        if (media.src != null) {
            if (!media.src.isNullOrEmpty()) {
                if (media.src!!.toLowerCase().endsWith("gif")) {
                    Glide.with(UIUtils.getContext()).load(media.src).asGif().placeholder(R.mipmap.img_the_beast_default_330_344).into(holder.imgImageView)
                } else {
                    Glide.with(UIUtils.getContext()).load(media.src).placeholder(R.mipmap.img_the_beast_default_330_344).into(holder.imgImageView)
                }
            }
        }
    }

    private fun setupVideoView(videoManager: VideoManager, holder: VideoViewHolder) {
        // The player only gets an output surface once the TextureView's SurfaceTexture becomes
        // available. Before that, playback has nowhere to render.
        holder.videoView.displayView?.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                videoManager.apply {
                    setSurface(Surface(surface))
                }
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {

            }

            // Returning true lets the TextureView release the SurfaceTexture itself after
            // destruction.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            }

        }

        // Forwards the view's mute toggle to the player, so the button and the audio stay in step.
        holder.videoView.setOnSilenceStateChangeListener { isSilence ->
            videoManager.apply {
                setSilence(isSilence)
            }
        }

        // The initial mute state is set on both the view and the player, because the listener
        // above only fires on later user toggles.
        holder.videoView.setIsSilence(mVideoVoice == "CLOSE")

        videoManager.setSilence(mVideoVoice == "CLOSE")
    }

    /**
     * Sets the source and callbacks, then wires the cover, the start button and the full-screen
     * button. In AUTO and CONTROL modes it starts preparing immediately, which also pauses every
     * other attached video.
     */
    private fun setupVideoManager(videoManager: VideoManager, videoPath: String, imageWidth: Float, coverImageData: ImageData?, media: ImageData?, holder: VideoViewHolder, imageItemData: MainPageDataBean.NewImageItemData, position: Int) {
        videoManager.apply {
            this.setDataSource(videoPath)
            // Handler() binds to the looper of the calling thread, which here is the thread
            // running onBindViewHolder.
            setCallbackHandler(Handler())
            holder.videoView.setOnUserChangeProgressListener { progress ->
                videoManager.seekTo(progress)
            }
            setCallback(object : VideoManager.InteractiveCallback {
                // CONTROL and CLICK stop at the end and show the paused state. Every other mode,
                // including a null mode, restarts the same MediaPlayer and loops.
                override fun onPlayComplete(mp: MediaPlayer) {
                    if (mVideoMode == "CONTROL" || mVideoMode == "CLICK") {
                        holder.videoView.setPlaying(false)
                    } else {
                        mp.start()
                        holder.videoView.setPlaying(true)
                    }

                }

                override fun onProcessChange(currentPosition: Int, totalDuration: Int) {
                    holder.videoView.run {
                        setCurrentTime(currentPosition)
                        setTotalTime(totalDuration)
                    }
                }

                override fun onBufferProcessChange(process: Float) {
                    holder.videoView.setBufferProgress(process)
                }

                override fun loadingCallback(isLoading: Boolean) {
                    holder.videoView.setLoading(isLoading)
                }

                override fun playVideoCallback(isPlaying: Boolean) {
                    holder.videoView.setPlaying(isPlaying)
                }

                override fun onNetWorkStateChange(connectState: Int) {

                }

                override fun onError(errCode: Int, errMsg: String?) {

                }

                // Zero-size reports are ignored. With CONTAIN, the view width is the screen width
                // times the ratio and the height follows the video aspect: screen 1080, imageWidth
                // 375, video 1920x1080 gives 1080 by 607. Otherwise the height follows the cover's
                // aspect, and without a usable cover the current size is kept.
                override fun onVideoSizeChanged(mp: MediaPlayer?, newVideoWidth: Int, newVideoHeight: Int) {
                    if (newVideoWidth != 0 && newVideoHeight != 0) {
                        val videoView: BeastVideoViewWithTextureVideoView = holder.videoView
                        val videoViewLayoutParams = videoView.layoutParams as RelativeLayout.LayoutParams
                        val ratio = imageWidth / 375
                        if (mVideoFormat == "CONTAIN") {
                            videoViewLayoutParams.width = (UIUtils.getScreenWidth(context) * ratio).toInt()
                            videoViewLayoutParams.height = (videoViewLayoutParams.width * newVideoHeight / newVideoWidth)
                        } else {
                            if (coverImageData != null && coverImageData.width != 0) {
                                val width = (UIUtils.getScreenWidth(context) * ratio).toInt()
                                val height = (width * coverImageData.height / coverImageData.width)
                                videoViewLayoutParams.width = width
                                videoViewLayoutParams.height = height
                            }

                        }

                        val mediaWidth = mp?.videoWidth ?: 0
                        val mediaHeight = mp?.videoHeight ?: 0

                        if (mediaWidth != 0 && mediaHeight != 0) {
                            // Sizes the texture buffer to the decoded frame before transformVideo,
                            // so the frame is scaled from its true resolution.
                            holder.videoView.displayView?.surfaceTexture?.setDefaultBufferSize(mediaWidth, mediaHeight)// 或许也可以crop掉变黑的一块区域
                            holder.videoView.displayView?.requestLayout()
                            holder.videoView.displayView?.transformVideo(mediaWidth, mediaHeight)
                        }

                        // Reassigning the params makes the view lay itself out again at the new
                        // size.
                        holder.videoView.layoutParams = videoViewLayoutParams
                        println("onVideoSizeChangedvideoView.width=${videoViewLayoutParams.width}----height=${videoViewLayoutParams.height}")
                    }
                }
            })
        }

        holder.videoView.setOverviewOnClickListener(object : BeastVideoViewWithTextureVideoView.CoverLayoutClickListener {
            // Pauses the other videos first. Then it plays at once if the player is already
            // prepared; otherwise it plays only after preparation finishes.
            override fun onClickStart() {
                pauseOtherVideo(mRecyclerView)
                // 已预加载则直接播放，否则预加载完成后播放
                if (videoManager.isPrepared) {
                    holder.videoView.hideOverView()
                    videoManager.play()
                } else {
                    videoManager.prepare { mp ->
                        holder.videoView.hideOverView()
                        videoManager.play()
                    }
                }
            }

            // A tap on the cover itself follows the same deep link and tracking path as an image
            // tile.
            override fun onClickCover() {
                val link = imageItemData.link
                if (link != null && link.type != null) {
                    val type = link.type
                    if (!type.isNullOrEmpty()) {
                        BeastDeepLinkBuilder.buildByTypeAndCondition(link.type!!, link.value)
                            ?.apply {
                                if (!imageItemData.trackTitle.isNullOrEmpty()) {
                                    addQuery("title", imageItemData.trackTitle!!)
                                }
                                mainItemClickListener?.onItemClickListener(this)
                                BeastTrackUtils.onEvent(UIUtils.getContext(), UIUtils.getString(R.string.event_new_image_item_click), hashMapOf("index" to "${groupPosition}-${position}", "title" to (imageItemData.trackTitle ?: "")))

                                val type = imageItemData.link?.type ?: ""
                                val value = imageItemData.link?.value ?: ""

                                Sensor.t("OperationClick", mapOf(
                                    "operation_module" to "新图片",
                                    "operation_module_number" to groupPosition + 1,
                                    "operation_name" to (imageItemData.trackTitle ?: ""),
                                    "module_number" to position + 1,
                                    "skip_page_type" to SensorLinkType().get_page_type(type ?: "", value),
                                    "skip_page_name" to "",
                                    "skip_page_id" to SensorLinkType().get_page_id(type ?: "", value)))
                            }
                    }
                }
            }
        })


        // The button's own playing flag decides the direction: if it shows playing, the player is
        // paused, otherwise it plays.
        holder.videoView.setOnStartButtonClickListener { button ->
            if (button.isPlaying) {
                videoManager.apply {
                    pause()
                }
            } else {
                videoManager.apply {
                    play()
                }
            }
        }


        holder.videoView.run {
            setFullScreen(false)
            // Hands the source, cover, mute flag, playing flag and current position to
            // ContentVideoActivity, so full screen can continue from where this tile is. This
            // tile's own player is not paused here.
            setOnFullScreenButtonClickListener {
                val videoBean = DiscoverBean.VideoBean()
                videoBean.src = media?.src
                videoBean.coverImage = coverImageData
                videoBean.width = media?.width ?: 0
                videoBean.height = media?.height ?: 0
                this@MainIndexNewImageListItemAdapter.context.startActivity(Intent(this@MainIndexNewImageListItemAdapter.context, ContentVideoActivity::class.java).apply {
                    putExtra("ExtraKeyForVideoModel", videoBean as Parcelable)
                    if (videoBean.coverImage != null) {
                        putExtra("ExtraKeyForVideoCoverImageUrl", videoBean.coverImage!!.src)
                    }
                    putExtra("ExtraKeyForIsPlaying", videoManager.isPlaying)
                    putExtra("ExtraKeyForIsSlience", videoManager.isSilence)
                    putExtra("ExtraKeyForInitCurrentPosition", videoManager.currentPosition)
                })
            }
        }

        // Binding an AUTO or CONTROL tile pauses the other attached videos and plays as soon as
        // preparation finishes.
        if (mVideoMode == "AUTO" || mVideoMode == "CONTROL") {
            pauseOtherVideo(mRecyclerView)
            videoManager.prepare { mp ->
                holder.videoView.hideOverView()
                videoManager.play()
            }
        }

        if (mVideoMode == "CLICK") {
            holder.videoView.showOverView()
        }

        // Progress and start controls are shown only in CONTROL and CLICK modes; AUTO plays
        // without them.
        holder.videoView.setNeedControlView(mVideoMode == "CONTROL" || mVideoMode == "CLICK")
    }

    /**
     * With screen 1080, imageWidth 187.5 and media 300x200, the ratio is 0.5, so the tile is 540
     * wide and 360 high.
     */
    private fun setImageItemLayout(media: ImageData, imageItem: MainPageDataBean.NewImageItemData, holder: ImageViewHolder, position: Int) {
        if (media.width > 0 && media.height > 0) {
            val ratio = imageItem.imageWidth / 375
            val imageViewLayoutParams = holder.imgImageView.layoutParams as FrameLayout.LayoutParams
            imageViewLayoutParams.width = (UIUtils.getScreenWidth(context) * ratio).toInt()
            imageViewLayoutParams.height = (UIUtils.getScreenWidth(context) * ratio * media.height / media.width).toInt()

            // Sum of the pixel widths of image items up to this one.
            val totalWidth = (0..position).sumOf { i ->
                val item = imageItemList[i]
                val m = item.media
                // Only image tiles with usable dimensions add width; video tiles and unsized
                // images count as zero.
                if (getItemViewType(i) == ITEM_TYPE_IMAGE && m != null && m.width > 0 && m.height > 0) {
                    (UIUtils.getScreenWidth(context) * (item.imageWidth / 375)).toInt()
                } else {
                    0
                }
            }


            // The last item widens by any gap of 1 to 19 px that integer truncation left when the
            // list has fewer than five items. With screen 1081 and two tiles at imageWidth 187.5,
            // each is 540, the total is 1080, and the last tile grows to 541.
            if (position == imageItemList.size - 1 &&
                    imageItemList.size < 5 &&
                    UIUtils.getScreenWidth(context) - totalWidth > 0 &&
                    UIUtils.getScreenWidth(context) - totalWidth < 20) {
                imageViewLayoutParams.width += (UIUtils.getScreenWidth(context) - totalWidth)
            }

            // The same LayoutParams instance is assigned to both the image and its card, so they
            // keep the same size.
            holder.imgImageView.layoutParams = imageViewLayoutParams
            holder.cardViewItemImage.layoutParams = imageViewLayoutParams
        }
    }

    /**
     * Sizes the outer layout, the card and the video view from the cover's aspect using integer
     * division. Without a cover that has positive dimensions, the sizes stay unchanged, but the
     * corner radius is still applied.
     */
    private fun setItemLayoutParams(coverImageData: ImageData?, imageWidth: Float, holder: VideoViewHolder) {
        if (coverImageData != null && coverImageData.height > 0 && coverImageData.width > 0) {
            val ratio = imageWidth / 375
            val videoItemLayoutParams = holder.layoutVideoView.layoutParams as FrameLayout.LayoutParams
            videoItemLayoutParams.width = (UIUtils.getScreenWidth(context) * ratio).toInt()
            videoItemLayoutParams.height = videoItemLayoutParams.width * coverImageData.height / coverImageData.width
            holder.layoutVideoView.layoutParams = videoItemLayoutParams

            holder.cardViewItemVideo.layoutParams = videoItemLayoutParams


            val videoLayoutParams = holder.videoView.layoutParams as RelativeLayout.LayoutParams
            videoLayoutParams.width = (UIUtils.getScreenWidth(context) * ratio).toInt()
            videoLayoutParams.height = videoItemLayoutParams.width * coverImageData.height / coverImageData.width
            holder.videoView.layoutParams = videoLayoutParams
        }
        holder.cardViewItemVideo.radius = UIUtils.dp2px(radius).toFloat()
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder is ImageViewHolder) {
            Log.i(TAG, "onViewDetachedFromWindow holder=ImageViewHolder---$holder")
        } else if (holder is VideoViewHolder) {
            // Stops playback when a video scrolls off screen and shows its cover again. The holder
            // is never recycled, so its player is released here.
            holder.deactivate(holder.itemView, holder.adapterPosition)
            holder.videoManager?.release()
            Log.i(TAG, "onViewDetachedFromWindow holder=VideoViewHolder---$holder")
        }
    }

    /**
     * Only logs; playback resumes through a rebind, setActive or a tap, not here.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is ImageViewHolder) {
            Log.i(TAG, "onViewAttachedToWindow holder=ImageViewHolder---$holder")
        } else if (holder is VideoViewHolder) {
            Log.i(TAG, "onViewAttachedToWindow holder=VideoViewHolder---$holder")
        }
    }

}
