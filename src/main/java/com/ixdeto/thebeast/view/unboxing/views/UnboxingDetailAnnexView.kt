/*
 * A FrameLayout that shows one annex either as a vertical list of images or as a single video,
 * with a tappable product title line above it. setAnnexData picks the mode from the annex type.
 * Image mode builds a RecyclerView adapter that sizes each image to the screen width. Video mode
 * loads a cover image and downloads the video file through Glide into progressTarget; this view is
 * the VideoLoadMvpView given to that target, and its videoResourceReady, videoBeginning and
 * videoStopped methods swap the cover and the player. mVideoBean keeps the saved position and
 * pause flag shared by pause, resume and the ready callback, while isSourceReady and
 * videoLocalPath decide whether playback can start.
 */
package com.ixdeto.thebeast.view.unboxing.views

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.os.Build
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

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.DiscoverBean
import com.ixdeto.thebeast.model.base.ImageData
import com.ixdeto.thebeast.utils.ImageUrlHelper
import com.ixdeto.thebeast.utils.PriceUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.main.videolist.VideoListGlideModule
import com.ixdeto.thebeast.view.main.videolist.model.VideoLoadMvpView
import com.ixdeto.thebeast.view.main.videolist.target.VideoLoadTarget
import com.ixdeto.thebeast.view.main.videolist.target.VideoProgressTarget
import com.views.wenhaoxia.beastvideoview.FullScreenButton
import com.views.wenhaoxia.beastvideoview.SilenceButton
import com.waynell.videolist.widget.ScaleType
import com.waynell.videolist.widget.TextureVideoView

import java.io.File
import java.io.InputStream

class UnboxingDetailAnnexView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attributeSet, defStyleAttr),
        VideoLoadMvpView {

    var recyclerViewImageList: RecyclerView
    var tvUnboxingProductTitle: TextView
    var layoutVideoView: RelativeLayout
    var viewVideoView: TextureVideoView
    var imgCoverImage: ImageView
    var btnToStart: ImageButton
    var progressLoading: ProgressBar
    var buttonFullScreen: FullScreenButton
    var buttonSilence: SilenceButton
    /**
     * Set true only by videoResourceReady and reset by setVideoData; startVideo and the resume
     * branch of resumeVideo do nothing useful while it is false.
     */
    private var isSourceReady: Boolean = false
    private var videoLocalPath: String? = null
    /**
     * Stored by setAnnexData after setVideoData runs; its currentPosition is seeked to on play
     * unless it is -1, and pauseVideo writes the paused position back into it.
     */
    private var mVideoBean: DiscoverBean.VideoBean? = null
    /**
     * Set only by pauseVideo; resumeVideo takes its resume branch only when this is true,
     * otherwise it falls back to startVideo.
     */
    private var isPauseManual: Boolean = false
    var unboxingAnnexViewClickCallBack: UnboxingAnnexViewClickCallBack? = null
    var unboxingVideoFullScreenClickCallBack: UnboxingVideoFullScreenClickCallBack? = null

    /**
     * Read only by videoResourceReady: when false, a finished download sets the video path but
     * does not resume playback.
     */
    var isInScreenVisible: Boolean = false

    /**
     * Created once, so every setVideoData call loads into the same target, which wraps a
     * VideoLoadTarget built on this view and the progress bar.
     */
    private val progressTarget: VideoProgressTarget

    init {
        LayoutInflater.from(context).inflate(R.layout.view_unboxing_detail_annex_view, this)
        recyclerViewImageList = findViewById(R.id.recyclerViewImageList)
        tvUnboxingProductTitle = findViewById(R.id.tvUnboxingProductTitle)
        layoutVideoView = findViewById(R.id.layoutVideoView)
        viewVideoView = findViewById(R.id.viewVideoView)
        imgCoverImage = findViewById(R.id.imgCoverImage)
        btnToStart = findViewById(R.id.btnToStart)
        progressLoading = findViewById(R.id.progressLoading)
        buttonFullScreen = findViewById(R.id.buttonFullScreen)
        buttonSilence = findViewById(R.id.buttonSilence)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // letterSpacing is in ems, so dividing 0.5 by the text size in pixels gives about half
            // a pixel of spacing, e.g. textSize 30px gives 0.0167em, which is 0.5px.
            tvUnboxingProductTitle.letterSpacing = (0.5 / tvUnboxingProductTitle.textSize).toFloat()
        }
        tvUnboxingProductTitle.setOnClickListener {
            unboxingAnnexViewClickCallBack?.onProductLinkClick()
        }
        // The player starts fully transparent so the cover image shows until videoBeginning raises
        // its alpha.
        viewVideoView.alpha = 0f
        viewVideoView.setScaleType(ScaleType.FIT_CENTER)
        progressTarget = VideoProgressTarget(VideoLoadTarget(this), progressLoading)
    }


    /**
     * The type match ignores case; any other type, or a null image list or video, leaves the view
     * as it was.
     */
    fun setAnnexData(annexBean: DiscoverBean.Annex) {
        if (annexBean.type.equals("IMAGE", true)) {
            annexBean.images?.let {
                setImageList(it)
            }
        } else if (annexBean.type.equals("VIDEO", true)) {
            annexBean.video?.let {
                setVideoData(it)
                mVideoBean = it
            }
        }
    }

    /**
     * Hides the video area and installs a new adapter over the given list on every call; nested
     * scrolling is turned off so the list scrolls with its container.
     */
    private fun setImageList(imageList: ArrayList<ImageData>) {
        layoutVideoView.visibility = View.GONE
        recyclerViewImageList.visibility = View.VISIBLE
        recyclerViewImageList.isNestedScrollingEnabled = false
        recyclerViewImageList.layoutManager = LinearLayoutManager(recyclerViewImageList.context, LinearLayoutManager.VERTICAL, false)
        val imageListAdapter = object : RecyclerView.Adapter<ImageViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
                return ImageViewHolder(LayoutInflater.from(recyclerViewImageList.context).inflate(R.layout.layout_item_unboxing_detail_image_list, parent, false))
            }

            override fun getItemCount(): Int = imageList.size

            override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
                val imageData = imageList[position]
                val layoutParams = holder.imgUnboxingImage.layoutParams as FrameLayout.LayoutParams
                // Images fill the screen width and keep their aspect ratio. For example, on a
                // 1080px screen an 800x600 image gets height 1080*600/800 = 810. The
                // multiplication runs before the integer division, and a zero width or height
                // falls back to a square.
                if (imageData.width != 0 && imageData.height != 0) {
                    layoutParams.width = UIUtils.getScreenWidth(UIUtils.getContext())
                    layoutParams.height = UIUtils.getScreenWidth(UIUtils.getContext()) * imageData.height / imageData.width
                } else {
                    layoutParams.width = UIUtils.getScreenWidth(UIUtils.getContext())
                    layoutParams.height = layoutParams.width
                }
                holder.imgUnboxingImage.layoutParams = layoutParams
                imageData.src?.let {
                    if (it.isNotEmpty()) {
                        // The suffix test ignores case, so ".gif" and ".GIF" both load as animated
                        // GIFs from the raw src; other images go through ImageUrlHelper.
                        if (it.toLowerCase().endsWith("GIF".toLowerCase())) {
                            Glide.with(recyclerViewImageList.context)
                                    .load(it)
                                    .asGif()
                                    .into(holder.imgUnboxingImage)
                        } else {
                            Glide.with(recyclerViewImageList.context)
                                    .load(ImageUrlHelper.getProductIntroductionDetailImageUrl(it))
                                    .into(holder.imgUnboxingImage)
                        }
                    }
                }
            }

        }
        recyclerViewImageList.adapter = imageListAdapter
    }

    private fun setVideoData(videoBean: DiscoverBean.VideoBean) {
        // Clears the previous video's readiness and path so nothing plays the old file before the
        // new download finishes.
        isSourceReady = false
        videoLocalPath = null
        layoutVideoView.visibility = View.VISIBLE
        recyclerViewImageList.visibility = View.GONE

        buttonSilence.setOnSilenceStateChangeListener(object : SilenceButton.OnSilenceStateChangeListener {
            override fun onStateChange(silence: Boolean) {
                if (silence) {
                    viewVideoView.mute()
                } else {
                    viewVideoView.unMute()
                }
            }
        })
        // The silence button starts muted when the video has no sound, and its listener mutes or
        // unmutes the player on each change.
        buttonSilence.setIsSilence(!videoBean.hasSound)
        buttonFullScreen.setOnClickListener {
            unboxingVideoFullScreenClickCallBack?.onFullScreenClick(videoBean)
        }

        // Tapping the start button resumes or starts playback, and tapping the playing video
        // pauses it.
        btnToStart.setOnClickListener {
            resumeVideo()
        }

        viewVideoView.setOnClickListener {
            pauseVideo()
        }

        // The cover is loaded only when a source exists, with a grey placeholder while it loads.
        if (videoBean.coverImage != null && videoBean.coverImage!!.src != null) {
            Glide
                    .with(context)
                    .load(videoBean.coverImage!!.src ?: "")
                    .placeholder(ColorDrawable(0xFFDCDCDC.toInt()))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imgCoverImage)
            imgCoverImage.visibility = View.VISIBLE
        }
        // Fetches the video as a local File through the OkHttp-backed loader, cached as source
        // data, and reports into progressTarget.
        if (videoBean.src != null) {
            val url = videoBean.src ?: ""
            val modelLoader = VideoListGlideModule.getOkHttpUrlLoader()
            val inputStreamMRequestBuilder = Glide.with(context)
                    .using(modelLoader, InputStream::class.java)
                    .load(GlideUrl(url))
            inputStreamMRequestBuilder.`as`(File::class.java).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(progressTarget)
        }
        // One LayoutParams object is assigned to both the cover and the player so they always
        // share a size. For example, a 720x1280 video on a 1080px screen is 1080*1280/720 = 1920px
        // tall, and zero dimensions give a square.
        val layoutParams = viewVideoView.layoutParams as RelativeLayout.LayoutParams
        layoutParams.width = UIUtils.getScreenWidth(UIUtils.getContext())
        if (videoBean.width != 0 && videoBean.height != 0) {
            layoutParams.height = UIUtils.getScreenWidth(UIUtils.getContext()) * videoBean.height / videoBean.width
        } else {
            layoutParams.height = layoutParams.width
        }
        imgCoverImage.layoutParams = layoutParams
        viewVideoView.layoutParams = layoutParams
    }

    /**
     * Renders as a leading space, the styled price, " | " and the name; the Double overload below
     * does the same.
     */
    fun setProductTitle(price: Float, spvName: String) {
        tvUnboxingProductTitle.text = " ${PriceUtils.getStyledText(UIUtils.getContext(), PriceUtils.setMoneyFormat(price), tvUnboxingProductTitle, 0, true)} | $spvName"
    }

    fun setProductTitle(price: Double, spvName: String) {
        tvUnboxingProductTitle.text = " ${PriceUtils.getStyledText(UIUtils.getContext(), PriceUtils.setMoneyFormat(price), tvUnboxingProductTitle, 0, true)} | $spvName"
    }

    override fun getVideoView(): TextureVideoView {
        return viewVideoView
    }

    override fun videoPrepared(player: MediaPlayer) {

    }

    /**
     * Reveals the player by alpha rather than visibility, hides the cover and start button, and
     * shows the full-screen and silence controls.
     */
    override fun videoBeginning() {
        viewVideoView.alpha = 1f
        imgCoverImage.alpha = 0f
        btnToStart.visibility = View.GONE
        buttonFullScreen.visibility = View.VISIBLE
        buttonSilence.visibility = View.VISIBLE
    }

    /**
     * Reverses videoBeginning: the cover returns, the start button shows again, and the video
     * controls hide.
     */
    override fun videoStopped() {
        viewVideoView.alpha = 0f
        imgCoverImage.alpha = 1f
        btnToStart.visibility = View.VISIBLE
        buttonFullScreen.visibility = View.GONE
        buttonSilence.visibility = View.GONE
    }

    /**
     * Marks the source ready and sets the path. Playback resumes automatically only when a bean
     * exists, it is not flagged paused, and the view is marked visible; in that case it first
     * seeks to the saved position unless that is -1.
     */
    override fun videoResourceReady(videoPath: String) {
        isSourceReady = true
        this.videoLocalPath = videoPath
        if (this.videoLocalPath != null) {
            viewVideoView.setVideoPath(videoPath)
        }
        if (mVideoBean != null && !mVideoBean!!.isPause && isInScreenVisible) {
            if (mVideoBean!!.currentPosition != -1) {
                viewVideoView.currentPosition = mVideoBean!!.currentPosition
            }
            viewVideoView.resume()
        }
    }

    /**
     * Returns early with no bean, and does nothing until the download is ready. Otherwise it sets
     * the path, mutes when the video has no sound, seeks to the saved position unless it is -1,
     * and starts.
     */
    private fun startVideo() {
        if (mVideoBean == null) {
            return
        }
        if (isSourceReady && videoLocalPath != null) {
            viewVideoView.setVideoPath(videoLocalPath)
            viewVideoView.setSoundMute(!mVideoBean!!.hasSound)
            if (mVideoBean!!.currentPosition != -1) {
                viewVideoView.currentPosition = mVideoBean!!.currentPosition
            }
            viewVideoView.start()
        }
    }

    /**
     * Stops the player and restores the cover-and-start-button state.
     */
    fun stopVideo() {
        viewVideoView.stop()
        videoStopped()
    }

    /**
     * The position is saved only if the video was playing, but the start button is shown either
     * way.
     */
    fun pauseVideo() {
        isPauseManual = true
        if (viewVideoView.isPlaying) {
            viewVideoView.pause()
            mVideoBean?.currentPosition = viewVideoView.currentPosition
        }
        btnToStart.visibility = View.VISIBLE
    }

    /**
     * Resumes from the saved position only after a manual pause, with the source ready and the
     * player idle. In every other case it calls startVideo, which stays a no-op until the download
     * is ready.
     */
    fun resumeVideo() {
        if (isSourceReady && isPauseManual && !viewVideoView.isPlaying) {
            if (mVideoBean!!.currentPosition != -1) {
                viewVideoView.currentPosition = mVideoBean!!.currentPosition
            }
            viewVideoView.resume()
        } else {
            startVideo()
        }
    }


    /**
     * Fired when the product title is tapped.
     */
    interface UnboxingAnnexViewClickCallBack {
        fun onProductLinkClick()
    }

    /**
     * Fired by the full-screen button, with the video bean that setVideoData last bound.
     */
    interface UnboxingVideoFullScreenClickCallBack {
        fun onFullScreenClick(videoBean: DiscoverBean.VideoBean)
    }

    companion object {

        /**
         * onBindViewHolder casts this image's layout params to FrameLayout.LayoutParams, so the
         * item layout must place it directly in a FrameLayout.
         */
        class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var imgUnboxingImage: ImageView = view.findViewById(R.id.imgUnboxingImage)
        }
    }
}
