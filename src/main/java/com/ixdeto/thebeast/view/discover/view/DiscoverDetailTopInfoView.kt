/*
 * Fills the top section of a discover detail screen: one media area (a single image, a paged image
 * list or a video) plus the publisher's avatar, name, description and creation time.
 * setDiscoverData picks the media mode from the annex type and image count and shows only that
 * container; it always finishes by filling the description. For video, Glide downloads the source
 * as a file into a progress target built around this view, and this view, as a VideoLoadMvpView,
 * gets the local path through videoResourceReady. videoBeginning and videoStopped switch between
 * the playing surface and the cover image with its start button.
 */
package com.ixdeto.thebeast.view.discover.view

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.RoundImageView
import com.ixdeto.thebeast.model.DiscoverBean
import com.ixdeto.thebeast.model.DiscoverBean.Companion.DISCOVER_IMAGE
import com.ixdeto.thebeast.model.DiscoverBean.Companion.DISCOVER_VIDEO
import com.ixdeto.thebeast.model.DiscoverBean.VideoBean
import com.ixdeto.thebeast.model.base.ImageData
import com.ixdeto.thebeast.utils.FontLoader
import com.ixdeto.thebeast.utils.ImageUrlHelper
import com.ixdeto.thebeast.utils.LoadBitmapUtils
import com.ixdeto.thebeast.utils.TimeUtils.formatnCustomDateByInterval
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.main.adapter.DiscoverImageListPagerAdapter
import com.ixdeto.thebeast.view.main.videolist.VideoListGlideModule
import com.ixdeto.thebeast.view.main.videolist.model.VideoLoadMvpView
import com.ixdeto.thebeast.view.main.videolist.target.VideoLoadTarget
import com.ixdeto.thebeast.view.main.videolist.target.VideoProgressTarget
import com.views.wenhaoxia.beastvideoview.FullScreenButton
import com.views.wenhaoxia.beastvideoview.SilenceButton
import com.waynell.videolist.widget.TextureVideoView

import java.io.File
import java.io.InputStream

import kotlin.jvm.JvmOverloads

/**
 * Implements VideoLoadMvpView so that the VideoLoadTarget created in init can be handed this view.
 */
class DiscoverDetailTopInfoView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attributeSet, defStyleAttr), VideoLoadMvpView {

    /**
     * Child views are all assigned in init with non-null casts, so a missing or mismatched id in
     * the layout throws at construction instead of leaving a field null.
     */
    private val imgDiscoverImage: SimpleDraweeView?
    private val layoutImageList: RelativeLayout?
    private val viewpagerContentMainImg: ViewPager?
    private val tvContentIndicator: TextView?
    private val layoutVideo: RelativeLayout?
    private val viewVideoView: TextureVideoView?
    private val imgCoverImage: ImageView?
    private val btnToStart: ImageButton?
    private val progressLoading: ProgressBar?
    private val btnFullScreen: FullScreenButton?
    private val btnSilence: SilenceButton?

    private val layoutAuthor: RelativeLayout?
    private val imgCreaterAvatar: RoundImageView?
    private val tvCreaterName: TextView?
    private val tvContentDesc: TextView?
    private val tvContentCreateTime: TextView?

    private var discoverInfoClickListener: DiscoverInfoClickListener? = null

    /**
     * Wraps a VideoLoadTarget for this view together with the loading progress bar, and is the
     * single target every video download is sent to.
     */
    private val progressTarget: VideoProgressTarget

    /**
     * The video last passed to setVideoData. It stays null for image posts, and videoResourceReady
     * and the start button read its isPause and currentPosition.
     */
    private var mVideoBean: VideoBean? = null

    /**
     * The non-null assertion holds because init always assigns viewVideoView.
     */
    override fun getVideoView(): TextureVideoView {
        return viewVideoView!!
    }

    override fun videoPrepared(player: MediaPlayer) {

    }

    /**
     * Shows the video surface, full-screen and silence buttons, and hides the cover and start
     * button. The start button calls this before starting playback.
     */
    override fun videoBeginning() {
        viewVideoView?.visibility = VISIBLE
        imgCoverImage?.visibility = GONE
        btnToStart?.visibility = GONE
        btnFullScreen?.visibility = VISIBLE
        btnSilence?.visibility = VISIBLE
    }

    /**
     * The reverse of videoBeginning. The full-screen button uses it before stopping playback here.
     */
    override fun videoStopped() {
        viewVideoView?.visibility = GONE
        imgCoverImage?.visibility = VISIBLE
        btnToStart?.visibility = VISIBLE
        btnFullScreen?.visibility = GONE
        btnSilence?.visibility = GONE
    }

    /**
     * Always sets the path, but plays only when the current video is not paused. A currentPosition
     * of -1 means no saved position, so playback starts from the beginning; any other value, such
     * as 5000, is seeked to first.
     */
    override fun videoResourceReady(videoPath: String) {
        viewVideoView?.setVideoPath(videoPath)
        mVideoBean?.apply {
            if (!isPause) {
                if (currentPosition != -1) {
                    viewVideoView?.setCurrentPosition(currentPosition)
                }
                viewVideoView?.start()
            }
        }
    }

    /**
     * Inflates the layout into this FrameLayout before any lookup. progressTarget is built last
     * because it needs progressLoading.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_view_discover_detail_top_info, this)

        imgDiscoverImage = findViewById<View>(R.id.imgDiscoverImage) as SimpleDraweeView

        layoutImageList = findViewById<View>(R.id.layoutImageList) as RelativeLayout
        viewpagerContentMainImg = findViewById<View>(R.id.viewpager_content_main_img) as ViewPager
        tvContentIndicator = findViewById<View>(R.id.tv_content_indicator) as TextView

        layoutVideo = findViewById<View>(R.id.layoutVideo) as RelativeLayout
        viewVideoView = findViewById<View>(R.id.view_videoView) as TextureVideoView
        imgCoverImage = findViewById<View>(R.id.img_cover_image) as ImageView
        btnToStart = findViewById<View>(R.id.btn_to_start) as ImageButton
        progressLoading = findViewById<View>(R.id.progress_loading) as ProgressBar
        btnFullScreen = findViewById<View>(R.id.button_FullScreen) as FullScreenButton
        btnSilence = findViewById<View>(R.id.button_Silence) as SilenceButton
        layoutAuthor = findViewById<View>(R.id.layoutAuthor) as RelativeLayout
        imgCreaterAvatar = findViewById<View>(R.id.img_create_avatar) as RoundImageView
        tvCreaterName = findViewById<View>(R.id.tv_creater_name) as TextView
        tvContentDesc = findViewById<View>(R.id.tv_content_desc) as TextView
        tvContentCreateTime = findViewById<View>(R.id.tv_content_create_time) as TextView

        progressTarget = VideoProgressTarget(VideoLoadTarget(this), progressLoading)
    }

    /**
     * The author click is bound right away. The listener is also stored because the full-screen
     * click reads the field at click time, so the full-screen click works even if this is called
     * after setDiscoverData.
     */
    fun setDiscoverInfoClickListener(listener: DiscoverInfoClickListener) {

        layoutAuthor?.setOnClickListener {
            listener.onClickAuthor()
        }
        discoverInfoClickListener = listener
    }

    /**
     * The type match ignores case. An image annex with a null or empty list, a null annex or an
     * unknown type leaves every media container as the layout set it, and only the description is
     * filled. One image uses the single-image view, and two or more use the pager.
     */
    fun setDiscoverData(discoverBean: DiscoverBean) {

        discoverBean.annex?.also { annex ->
            if (DISCOVER_IMAGE.equals(annex.type, true)) {
                annex.images?.also { images ->
                    if (images.size > 0) {
                        if (images.size == 1) {
                            setDiscoverImage(discoverBean)
                        } else {
                            setDiscoverImageList(discoverBean)
                        }
                    }
                }

            } else if (DISCOVER_VIDEO.equals(annex.type, true)) {
                setDiscoverVideo(discoverBean)
            }
        }

        setDiscoverDesc(discoverBean)
    }

    /**
     * Switches to the single-image container, then loads the image only when there is exactly one.
     */
    private fun setDiscoverImage(discoverBean: DiscoverBean) {
        showDiscoverImage()

        discoverBean.annex!!.let {
            it.images?.let {
                if (discoverBean.annex!!.images!!.size == 1) {
                    setDiscoverImage(it[0])
                }
            }
        }

    }

    /**
     * Scales to the screen width and keeps the aspect ratio with integer math. For example, an
     * 800x600 image on a 1080-wide screen gives a height of 1080*600/800 = 810. If either
     * dimension is 0, the layout size is left unchanged to avoid dividing by zero.
     */
    private fun setDiscoverImage(imageBean: ImageData) {
        if (imageBean.width != 0 && imageBean.height != 0) {
            val params = imgDiscoverImage!!.layoutParams as FrameLayout.LayoutParams
            params.width = UIUtils.getScreenWidth(UIUtils.getContext())
            params.height = params.width * imageBean.height / imageBean.width
            imgDiscoverImage?.setLayoutParams(params)
        }

        // A null or empty src loads nothing. Sources ending in "gif" (in any case) go through a
        // Fresco controller that autoplays the animation, and all others go through
        // LoadBitmapUtils.
        imageBean.src?.takeIf { it.isNotEmpty() }?.apply {
            if (toLowerCase().endsWith("gif")) {
                imgDiscoverImage?.controller = Fresco.newDraweeControllerBuilder()
                        .setAutoPlayAnimations(true)
                        .setUri(Uri.parse(ImageUrlHelper.getDailyGifUrl(this)))
                        .build()

            } else {
                LoadBitmapUtils.loadBitmap(imgDiscoverImage!!, ImageUrlHelper.getMainPageDailyImageUrl(this))
            }
        }

    }

    /**
     * Switches to the pager container and fills it only when there is more than one image.
     */
    private fun setDiscoverImageList(discoverBean: DiscoverBean) {
        showDiscoverImageList()

        discoverBean.annex!!.let {
            it.images?.let {
                if (discoverBean.annex!!.images!!.size > 1) {
                    setImageListData(discoverBean)
                }
            }
        }
    }

    /**
     * The pager is sized from the first image only. A missing width or height makes it a
     * screen-wide square.
     */
    private fun setImageListData(discoverBean: DiscoverBean) {

        val images = discoverBean.annex!!.images!!
        val adapter = DiscoverImageListPagerAdapter(images, false)
        adapter.setViewPager(viewpagerContentMainImg!!)
        viewpagerContentMainImg!!.adapter = adapter

        val data = discoverBean.annex!!.images!![0]
        val params = viewpagerContentMainImg!!.layoutParams as RelativeLayout.LayoutParams
        if (data.width != 0 && data.height != 0) {
            params.width = UIUtils.getScreenWidth(UIUtils.getContext())
            params.height = params.width * data.height / data.width

        } else {
            params.width = UIUtils.getScreenWidth(UIUtils.getContext())
            params.height = params.width
        }
        viewpagerContentMainImg!!.layoutParams = params

        viewpagerContentMainImg!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // adapter.toRealPosition maps the pager position to an image index, and 1 is added for
            // a 1-based label. For example, index 2 of 5 shows "3/5".
            override fun onPageSelected(position: Int) {
                tvContentIndicator?.apply {
                    text = "${adapter.toRealPosition(position) + 1}/${images.size}"
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        // onPageSelected does not fire for the initial page, so the label starts at "1/n" here.
        tvContentIndicator?.apply {
            text = "1/${images.size}"
        }
    }

    /**
     * The video container is shown even when annex.video is null. In that case nothing is loaded
     * into it.
     */
    private fun setDiscoverVideo(discoverBean: DiscoverBean) {
        showDiscoverVideo()

        discoverBean.annex!!.video?.also {
            setVideoData(discoverBean)
        }
    }

    private fun setVideoData(discoverBean: DiscoverBean) {

        discoverBean.annex!!.video!!.let { videoBean ->

            mVideoBean = videoBean

            // The cover is shown only when it has a non-null src, and it stays visible until
            // videoBeginning hides it.
            videoBean.coverImage?.takeIf { image -> image.src != null }
                    ?.also { image ->
                        Glide.with(context).load(image.src).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imgCoverImage)
                        imgCoverImage?.visibility = VISIBLE
                    }

            // Downloads the video as a File through the OkHttp loader into progressTarget, which
            // ends at videoResourceReady with the local path.
            videoBean.src?.also {
                Glide.with(context)
                        .using(VideoListGlideModule.getOkHttpUrlLoader(), InputStream::class.java)
                        .load(GlideUrl(it))
                        .`as`(File::class.java)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(progressTarget)
            }

            val params = (viewVideoView!!.layoutParams as RelativeLayout.LayoutParams).also {
                it.width = UIUtils.getScreenWidth(UIUtils.getContext())
            }

            // A zero dimension gives a square frame. Otherwise, a 720x1280 video on a 1080-wide
            // screen has 1280 > 720*4/3 = 960, so its height is capped at 1080*4/3 = 1440. A
            // 1920x1080 video gets 1080*1080/1920 = 607.
            if (videoBean.width == 0 || videoBean.height == 0) {
                params.height = params.width

            } else {
                // Videos taller than 3:4 are capped at a 3:4 frame
                if (videoBean.height > videoBean.width * 4 / 3) {
                    params.height = params.width * 4 / 3

                } else {
                    params.height = params.width * videoBean.height / videoBean.width
                }
            }

            // The cover and the video share one params object, so the cover exactly covers the
            // video frame.
            imgCoverImage?.layoutParams = params
            viewVideoView?.layoutParams = params
            viewVideoView?.setScaleType(com.waynell.videolist.widget.ScaleType.FIT_CENTER)


            btnSilence?.setOnSilenceStateChangeListener(object : SilenceButton.OnSilenceStateChangeListener {
                override fun onStateChange(silenceState: Boolean) {
                    if (silenceState) {
                        viewVideoView?.mute()

                    } else {
                        viewVideoView?.unMute()
                    }
                }
            })

            // The initial mute state comes from hasSound on both the button and the player. Later
            // toggles go through the listener above.
            btnSilence?.setIsSilence(!videoBean.hasSound)

            viewVideoView?.setSoundMute(!videoBean.hasSound)

            // Hands the bean and view to the listener first, then resets this inline player to its
            // stopped state.
            btnFullScreen?.setOnClickListener {
                discoverInfoClickListener?.onClickFullScreen(videoBean, viewVideoView)
                videoStopped()
                viewVideoView?.stop()

            }

            // Uses the same resume rule as videoResourceReady but ignores isPause, because the
            // user asked to play.
            btnToStart?.setOnClickListener {
                videoBeginning()

                mVideoBean?.let {
                    if (it.currentPosition != -1) {
                        viewVideoView?.setCurrentPosition(it.currentPosition)
                    }
                    viewVideoView?.start()
                }
            }
        }
    }

    /**
     * Public, so it can refresh the publisher and text without touching the media area.
     */
    fun setDiscoverDesc(discoverBean: DiscoverBean) {
        val localFont = FontLoader.getFont("fonts/FunctionBold.ttf")
        tvCreaterName?.typeface = localFont

        // Without a publisher, the avatar and name keep whatever they showed before.
        discoverBean.publisher?.also {
            Glide.with(UIUtils.getContext())
                    .load(it.avatarUrl)
                    .placeholder(R.drawable.img_round_avatar_default)
                    .into(imgCreaterAvatar)

            tvCreaterName?.apply {
                text = it.nickName
            }
        }

        // The description is shown only for non-empty content and hidden otherwise. The elvis
        // branch also runs if tvContentDesc is null, because the let block then yields null.
        discoverBean.content?.takeIf { !it.isNullOrEmpty() }?.let {
            tvContentDesc?.visibility = View.VISIBLE
            tvContentDesc?.apply {
                text = discoverBean.content
            }
        } ?: apply { tvContentDesc?.visibility = View.GONE }

        // A null or zero createTime hides the time label. Any other value is formatted by
        // formatnCustomDateByInterval.
        discoverBean.createTime?.takeIf { it != 0L }?.let {
            tvContentCreateTime?.visibility = View.VISIBLE
            tvContentCreateTime?.apply {
                text = formatnCustomDateByInterval(it)
            }
        } ?: apply { tvContentCreateTime?.visibility = View.GONE }
    }

    /**
     * Each show helper leaves exactly one of the three media containers visible.
     */
    private fun showDiscoverImage() {
        imgDiscoverImage?.visibility = View.VISIBLE
        layoutImageList?.visibility = View.GONE
        layoutVideo?.visibility = View.GONE
    }

    private fun showDiscoverImageList() {
        imgDiscoverImage?.visibility = View.GONE
        layoutImageList?.visibility = View.VISIBLE
        layoutVideo?.visibility = View.GONE
    }

    private fun showDiscoverVideo() {
        imgDiscoverImage?.visibility = View.GONE
        layoutImageList?.visibility = View.GONE
        layoutVideo?.visibility = View.VISIBLE
    }

    /**
     * Callbacks for the host. onClickFullScreen gets the video and its view before this view stops
     * its own playback.
     */
    interface DiscoverInfoClickListener {

        fun onClickAuthor()

        fun onClickFullScreen(videoBean: VideoBean, videoView: TextureVideoView?)
    }
}
