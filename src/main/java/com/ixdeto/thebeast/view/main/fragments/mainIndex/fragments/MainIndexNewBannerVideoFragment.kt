/*
 * Plays one video banner page inside a pager. It reads the media, cover, corner radius, side
 * padding and the video mode, voice and format strings from its arguments. It builds a
 * VideoManager that is driven by a BeastVideoViewWithTextureVideoView. onCreate reads the
 * arguments and any saved state first. onCreateView then creates a fresh manager, finds and sizes
 * the views, wires the listeners and may start preparing. The TextureView hands its surface to the
 * manager once the surface exists, and playback events return through the InteractiveCallback
 * methods, which update the view. Pauses are tracked by two flags, one for lifecycle onPause and
 * one for pager visibility, plus a saved position that every resume path and click handler seeks
 * to before playing.
 */
package com.ixdeto.thebeast.view.main.fragments.mainIndex.fragments

import android.content.Intent
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.DiscoverBean
import com.ixdeto.thebeast.model.base.ImageData
import com.ixdeto.thebeast.presenter.video.VideoManager
import com.ixdeto.thebeast.utils.ImageUrlHelper
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.main.activity.ContentVideoActivity
import com.ixdeto.thebeast.view.main.fragments.mainIndex.viewHolder.NewBannerViewHolder
import com.views.wenhaoxia.beastvideoview.BeastVideoViewWithTextureVideoView
import com.views.wenhaoxia.beastvideoview.PlayButton
import com.views.wenhaoxia.beastvideoview.SilenceButton

/**
 * Acts both as the page fragment and as the VideoManager's callback target, so the manager reports
 * playing, loading, progress, completion and size changes straight into this class.
 */
class MainIndexNewBannerVideoFragment : Fragment(), VideoManager.InteractiveCallback {


    /**
     * Argument keys are written by newInstance and read in onCreate; the three state keys are
     * written in onSaveInstanceState and read back in onCreate.
     */
    companion object {
        private const val EXTRA_KEY_MEDIA = "EXTRA_KEY_MEDIA"
        private const val EXTRA_KEY_RADIUS = "EXTRA_KEY_RADIUS"
        private const val EXTRA_KEY_COVER_IMAGE = "EXTRA_KEY_COVER_IMAGE"
        private const val EXTRA_KEY_LEFT_PADDING = "EXTRA_KEY_LEFT_PADDING"
        private const val EXTRA_KEY_RIGHT_PADDING = "EXTRA_KEY_RIGHT_PADDING"
        private const val EXTRA_KEY_VIDEO_MODE = "EXTRA_KEY_VIDEO_MODE"
        private const val EXTRA_KEY_VIDEO_VOICE = "EXTRA_KEY_VIDEO_VOICE"
        private const val EXTRA_KEY_VIDEO_FORMAT = "EXTRA_KEY_VIDEO_FORMAT"
        private const val EXTRA_KEY_FOR_PLAYING_STATE = "ExtraKeyForPlayingState"
        private const val EXTRA_KEY_FOR_CURRENT_TIME = "ExtraKeyForCurrentTime"
        private const val EXTRA_KEY_FOR_IS_PAUSED_ON_ONPAUSE = "ExtraKeyIsPausedOnOnPause"
        /**
         * Packs everything into the arguments Bundle so the values survive fragment recreation;
         * null mode, voice and format strings are allowed here because onCreate substitutes
         * "AUTO", "CLOSE" and "CONTAIN".
         */
        fun newInstance(imageData: ImageData, coverImage: ImageData?, radius: Float, leftPadding: Float, rightPadding: Float, videoMode: String?, videoVoice: String?, videoFormat: String?): MainIndexNewBannerVideoFragment {
            val args = Bundle()
            args.putParcelable(EXTRA_KEY_MEDIA, imageData)
            args.putParcelable(EXTRA_KEY_COVER_IMAGE, coverImage)
            args.putFloat(EXTRA_KEY_RADIUS, radius)
            args.putFloat(EXTRA_KEY_LEFT_PADDING, leftPadding)
            args.putFloat(EXTRA_KEY_RIGHT_PADDING, rightPadding)
            args.putString(EXTRA_KEY_VIDEO_MODE, videoMode)
            args.putString(EXTRA_KEY_VIDEO_VOICE, videoVoice)
            args.putString(EXTRA_KEY_VIDEO_FORMAT, videoFormat)
            val fragment = MainIndexNewBannerVideoFragment()
            fragment.arguments = args
            return fragment
        }


    }

    lateinit var cardViewItemImage: CardView
    var videoView: BeastVideoViewWithTextureVideoView? = null
    lateinit var layoutVideoView: RelativeLayout
    var videoManager: VideoManager? = null
    private var mImageData: ImageData? = null
    private var mCoverImageData: ImageData? = null
    private var mRadius = 0f
    private var mLeftPadding = 0f
    private var mRightPadding = 0f
    private var mVideoMode: String? = null
    private var mVideoVoice: String? = null
    private var mVideoFormat: String? = null
    /**
     * Set from the media src in onCreate; it stays "" when onCreate returns early because no media
     * was passed, and that value is still handed to setDataSource.
     */
    private var videoPath: String? = ""
    /**
     * Position in the units of VideoManager.currentPosition, or -1 for none. Every play path seeks
     * here first when it is not -1, and it is refreshed whenever the page is hidden while playing.
     */
    private var savedStateCurrentTime = -1
    private var savedStateIsPlaying: Boolean = false
    /**
     * True only while playback was paused by onPause itself, so onResume restarts just that pause
     * and not one the user made.
     */
    private var isPauseByOnPause = false
    /**
     * Same idea as the flag above, but set when the pager hides this page.
     */
    private var isPauseByInVisible = false

    /**
     * Invoked when the outer video layout is clicked.
     */
    var mlistener: NewBannerViewHolder.NewBannerViewPagerAdapter.BannerItemClickListenerWithOutPosition? = null

    /**
     * If onPause had paused playback, the state is saved as playing so that a recreated fragment
     * prepares and auto-plays again. Otherwise the manager's live playing state is saved, or false
     * when there is no manager.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(EXTRA_KEY_FOR_PLAYING_STATE, videoManager?.isPlaying ?: false)
        outState.putInt(EXTRA_KEY_FOR_CURRENT_TIME, videoManager?.currentPosition ?: -1)
        if (isPauseByOnPause) {
            outState.putSerializable(EXTRA_KEY_FOR_IS_PAUSED_ON_ONPAUSE, true)
            outState.putBoolean(EXTRA_KEY_FOR_PLAYING_STATE, true)
        } else {
            outState.putBoolean(EXTRA_KEY_FOR_PLAYING_STATE, videoManager?.isPlaying ?: false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The double-bang calls require the arguments Bundle, so the fragment must be built
        // through newInstance.
        mImageData = arguments!!.getParcelable(EXTRA_KEY_MEDIA)
        mCoverImageData = arguments!!.getParcelable(EXTRA_KEY_COVER_IMAGE)
        mRadius = arguments!!.getFloat(EXTRA_KEY_RADIUS)
        mLeftPadding = arguments!!.getFloat(EXTRA_KEY_LEFT_PADDING)
        mRightPadding = arguments!!.getFloat(EXTRA_KEY_RIGHT_PADDING)
        mVideoMode = arguments!!.getString(EXTRA_KEY_VIDEO_MODE) ?: "AUTO"
        mVideoVoice = arguments!!.getString(EXTRA_KEY_VIDEO_VOICE) ?: "CLOSE"
        mVideoFormat = arguments!!.getString(EXTRA_KEY_VIDEO_FORMAT) ?: "CONTAIN"
        // With no media or no src, a toast is shown and saved-state restore is skipped, so the
        // fields keep their defaults.
        if (mImageData == null) {
            ToastUtils.show("视频获取失败")
            return
        }

        videoPath = mImageData!!.src

        if (videoPath == null) {
            ToastUtils.show("视频路径解析错误")
            return
        }

        // Restored values feed setupVideoManager, which runs later in onCreateView and decides
        // from them whether to prepare at once.
        savedInstanceState?.let {
            savedStateIsPlaying = it.getBoolean(EXTRA_KEY_FOR_PLAYING_STATE, false)
            savedStateCurrentTime = it.getInt(EXTRA_KEY_FOR_CURRENT_TIME, -1)
            isPauseByOnPause = it.getBoolean(EXTRA_KEY_FOR_IS_PAUSED_ON_ONPAUSE, false)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // onCreateView can run again on the same instance after its view was destroyed, so any
        // previous manager is released before a new one replaces it.
        videoManager?.release()
        videoManager = VideoManager(activity!!)
        val contentView = inflater.inflate(R.layout.layout_fragment_main_index_new_banner_item_video, container, false)
        // findViews must run before setItemLayoutParams because the lateinit views are used there.
        // setupVideoManager may call prepare before setupVideoView installs the surface listener;
        // the surface is supplied later, when the texture becomes available.
        if (contentView != null) {
            findViews(contentView)
            setItemLayoutParams()
        }
        setupVideoManager()
        setupVideoView()
        return contentView
    }

    private fun setupVideoView() {
        // Returning true from onSurfaceTextureDestroyed lets the TextureView release the
        // SurfaceTexture itself.
        videoView?.displayView?.setSurfaceTextureListener(object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
                return true
            }

            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                // A new Surface wraps the texture each time it becomes available, for example
                // after the view is reattached.
                videoManager?.setSurface(Surface(surface))
            }


        })
        videoView?.setOnSilenceStateChangeListener(object : SilenceButton.OnSilenceStateChangeListener {
            override fun onStateChange(silence: Boolean) {
                videoManager?.setSilence(silence)
            }

        })
        // Button and player are both muted when the voice setting is "CLOSE", which is also the
        // default, so they start in the same state.
        videoView?.setIsSilence(mVideoVoice == "CLOSE")
        videoManager?.setSilence(mVideoVoice == "CLOSE")
    }

    private fun setupVideoManager() {
        videoManager?.setDataSource(videoPath)
        // Handler() binds to the calling thread's looper, here the main thread, because
        // onCreateView runs there.
        videoManager?.setCallbackHandler(Handler())
        if (mCoverImageData != null && mCoverImageData!!.src != null && !mCoverImageData!!.src.isNullOrEmpty()) {
            val path = mCoverImageData!!.src!!
            // Matching is case-insensitive on the ending only, so "a.GIF" loads as an animated GIF
            // and any other path loads as a still banner image.
            if (path.toLowerCase().endsWith("gif")) {
                val gifRequest = Glide.with(UIUtils.getContext())
                        .load(ImageUrlHelper.getBannerGifUrl(mCoverImageData!!.src))
                        .asGif()
                        .placeholder(R.mipmap.img_the_beast_default_330_344)
                gifRequest.into(videoView?.overviewImageView)
            } else {
                val request = Glide.with(UIUtils.getContext())
                        .load(ImageUrlHelper.getMainPageBannerImageUrl(mCoverImageData!!.src))
                        .placeholder(R.mipmap.img_the_beast_default_330_344)

                request.into(videoView?.overviewImageView)
            }
        }

        videoView?.setOnUserChangeProgressListener { progress -> videoManager?.seekTo(progress) }
        videoManager?.setCallback(this)
        // Toggles on the button's own playing state rather than asking the manager.
        videoView?.setOnStartButtonClickListener(object : BeastVideoViewWithTextureVideoView.OnStartButtonClickListener {
            override fun onClick(view: PlayButton) {
                if (view.isPlaying) {
                    videoManager?.pause()
                } else {
                    videoManager?.play()
                }
            }
        })


        // Cover and start clicks behave alike. A prepared player seeks to any saved position and
        // plays. Otherwise it prepares first, and in the prepared callback it seeks, hides the
        // cover and plays.
        videoView?.setOverviewOnClickListener(object : BeastVideoViewWithTextureVideoView.CoverLayoutClickListener {
            override fun onClickCover() {
                if (videoManager?.isPrepared == true) {
                    if (savedStateCurrentTime != -1) {
                        videoManager?.seekTo(savedStateCurrentTime)
                    }
                    videoManager?.play()
                } else {
                    videoManager?.prepare(object : MediaPlayer.OnPreparedListener {
                        override fun onPrepared(mp: MediaPlayer?) {
                            if (savedStateCurrentTime != -1) {
                                videoManager?.seekTo(savedStateCurrentTime)
                            }
                            videoView?.hideOverView()
                            videoManager?.play()
                        }
                    })
                }
            }

            override fun onClickStart() {
                if (videoManager?.isPrepared == true) {
                    if (savedStateCurrentTime != -1) {
                        videoManager?.seekTo(savedStateCurrentTime)
                    }
                    videoManager?.play()
                } else {
                    videoManager?.prepare(object : MediaPlayer.OnPreparedListener {
                        override fun onPrepared(mp: MediaPlayer?) {
                            if (savedStateCurrentTime != -1) {
                                videoManager?.seekTo(savedStateCurrentTime)
                            }
                            videoView?.hideOverView()
                            videoManager?.play()
                        }
                    })
                }
            }

        })

        videoView?.setFullScreen(false)
        // Full screen hands the current playback state to ContentVideoActivity. Missing sizes
        // become 0 and position 0, and silence defaults to true when there is no manager.
        videoView?.setOnFullScreenButtonClickListener {
            val videoModel = DiscoverBean.VideoBean()
            videoModel.src = mImageData?.src
            videoModel.coverImage = mCoverImageData
            videoModel.width = mImageData?.width ?: 0
            videoModel.height = mImageData?.height ?: 0
            val activity = activity!!
            val intent = Intent(activity,
                    ContentVideoActivity::class.java)
            intent.putExtra("ExtraKeyForVideoModel", videoModel)
            val coverImage = videoModel.coverImage
            if (coverImage != null) {
                intent.putExtra("ExtraKeyForVideoCoverImageUrl", coverImage.src)
            }
            intent.putExtra("ExtraKeyForIsPlaying", videoManager?.isPlaying ?: false)
            intent.putExtra("ExtraKeyForIsSlience", videoManager?.isSilence ?: true)
            intent.putExtra("ExtraKeyForInitCurrentPosition", videoManager?.currentPosition ?: 0)
            activity.startActivity(intent)
        }

        // AUTO and CONTROL prepare and play at once, and so does any mode restored as playing. For
        // example, a CLICK page restored while playing still prepares here, and otherwise CLICK
        // waits for a cover or start click.
        if (mVideoMode == "AUTO" || mVideoMode == "CONTROL" || savedStateIsPlaying) {
            videoManager?.prepare(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(mp: MediaPlayer) {
                    if (savedStateCurrentTime != -1) {
                        videoManager?.seekTo(savedStateCurrentTime)
                    }
                    videoView?.hideOverView()
                    videoManager?.play()
                }
            })
        }

        // The cover starts visible unless the page was restored as playing. For AUTO on a fresh
        // start, showOverView runs now and the prepared callback hides it later; CLICK always
        // shows it.
        if (!savedStateIsPlaying || mVideoMode == "CLICK") {
            videoView?.showOverView()
        }

        // Only CONTROL and CLICK get the control bar; AUTO plays without one.
        videoView?.setNeedControlView(mVideoMode == "CONTROL" || mVideoMode == "CLICK")
    }


    /**
     * Applies only when the cover has positive sizes. Width is the screen width minus both
     * paddings in px, and height keeps the cover's aspect ratio with integer truncation. Example:
     * a 1080 px screen with 16 dp paddings at density 3 gives 1080 - 48 - 48 = 984, and a 750x500
     * cover gives 984*500/750 = 656.
     */
    private fun setItemLayoutParams() {
        if (mCoverImageData != null && mCoverImageData!!.height > 0 && mCoverImageData!!.width > 0) {

            // The cast assumes the video layout sits in a FrameLayout parent.
            val coverLayoutParams = layoutVideoView.layoutParams as FrameLayout.LayoutParams
            coverLayoutParams.width = UIUtils.getScreenWidth(UIUtils.getContext()) - UIUtils.dp2px(mLeftPadding) - UIUtils.dp2px(mRightPadding)
            coverLayoutParams.height = coverLayoutParams.width * mCoverImageData!!.height / mCoverImageData!!.width
            layoutVideoView.layoutParams = coverLayoutParams
            cardViewItemImage.setLayoutParams(coverLayoutParams)

            val videoViewParams = videoView!!.layoutParams as RelativeLayout.LayoutParams
            videoViewParams.width = UIUtils.getScreenWidth(UIUtils.getContext()) - UIUtils.dp2px(mLeftPadding) - UIUtils.dp2px(mRightPadding)
            videoViewParams.height = coverLayoutParams.width * mCoverImageData!!.height / mCoverImageData!!.width
            videoView!!.layoutParams = videoViewParams
        }

        // The corner radius is converted from dp and set even when no cover size is known.
        cardViewItemImage.radius = UIUtils.dp2px(mRadius).toFloat()
    }

    private fun findViews(contentView: View) {
        cardViewItemImage = contentView.findViewById<View>(R.id.cardViewItemImage) as CardView
        layoutVideoView = contentView.findViewById(R.id.layoutVideoView) as RelativeLayout
        // The nullable cast lets a layout without this id leave videoView null instead of
        // throwing.
        videoView = contentView.findViewById<View>(R.id.surfaceView) as BeastVideoViewWithTextureVideoView?
        layoutVideoView.setOnClickListener {
            mlistener?.onClick()
        }
    }


    /**
     * This hint can arrive before the view exists, so isAdded gates all work. When hidden while
     * playing, the position is saved, the flag is set and playback pauses. When shown again, only
     * AUTO and CONTROL seek back and resume; a CLICK page stays paused with the flag left set.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isAdded) {
            if (isVisibleToUser) {
                if (videoManager?.isPrepared == true) {
                    if (isPauseByInVisible) {
                        if (mVideoMode == "AUTO" || mVideoMode == "CONTROL") {
                            if (savedStateCurrentTime != -1) {
                                videoManager?.seekTo(savedStateCurrentTime)
                            }
                            videoManager?.play()
                            isPauseByInVisible = false
                        }
                    }
                }

            } else {
                if (videoManager?.isPrepared == true) {
                    if (videoManager?.isPlaying == true) {
                        savedStateCurrentTime = videoManager?.currentPosition ?: -1
                        isPauseByInVisible = true
                        videoManager?.pause()
                    }
                }

            }
        }
    }

    /**
     * Resumes only when onPause did the pausing and the player is prepared, then clears the flag
     * so a later resume does nothing extra.
     */
    override fun onResume() {
        super.onResume()
        if (videoManager?.isPrepared == true) {
            if (isPauseByOnPause) {
                videoManager?.play()
                isPauseByOnPause = false
            }
        }

    }

    /**
     * Pausing an unprepared or already paused player does nothing, so the flag stays false and
     * onResume will not start it.
     */
    override fun onPause() {
        super.onPause()
        if (videoManager?.isPrepared == true) {
            if (videoManager?.isPlaying == true) {
                isPauseByOnPause = true
                videoManager?.pause()
            }
        }
    }

    /**
     * The manager is released, reset and dropped, then the view references are cleared. The
     * callbacks below use safe calls, so late events after this become no-ops.
     */
    override fun onDestroy() {
        super.onDestroy()
        videoManager?.release()
        videoManager?.reset()
        videoManager = null
        releaseVideoView()
    }

    private fun releaseVideoView() {
        videoView?.displayView = null
        videoView = null
    }


    /**
     * Network state changes are ignored by this page.
     */
    override fun onNetWorkStateChange(connectState: Int) {

    }

    /**
     * These callbacks only mirror the manager's state onto the view, which has been null since
     * onDestroy.
     */
    override fun playVideoCallback(isPlaying: Boolean) {
        videoView?.setPlaying(isPlaying)
    }

    override fun loadingCallback(isLoading: Boolean) {
        videoView?.setLoading(isLoading)
    }

    override fun onBufferProcessChange(process: Float) {
        videoView?.setBufferProgress(process)
    }

    override fun onProcessChange(currentPosition: Int, totalDuration: Int) {
        videoView?.setCurrentTime(currentPosition)
        videoView?.setTotalTime(totalDuration)
    }

    /**
     * AUTO loops by restarting the finished MediaPlayer directly. CONTROL and CLICK stop and show
     * the play button instead.
     */
    override fun onPlayComplete(mp: MediaPlayer) {
        if (mVideoMode == "CONTROL" || mVideoMode == "CLICK") {
            videoView?.setPlaying(false)
        } else {
            mp.start()
            videoView?.setPlaying(true)
        }

    }

    /**
     * Errors are only printed and do not change the view.
     */
    override fun onError(errCode: Int, errMsg: String?) {
        println("mediaplayer=====" + errMsg)
    }

    /**
     * Reports with a zero dimension are ignored. CONTAIN sizes the view to the video's aspect: 984
     * px wide with a 1920x1080 video gives 984*1080/1920 = 553. Other formats follow the cover's
     * aspect when the cover width is positive and otherwise keep the current params.
     */
    override fun onVideoSizeChanged(mp: MediaPlayer?, width: Int, height: Int) {
        if (width != 0 && height != 0) {
            val videoViewParams = videoView!!.layoutParams as RelativeLayout.LayoutParams
            if (mVideoFormat == "CONTAIN") {
                videoViewParams.width = UIUtils.getScreenWidth(UIUtils.getContext()) - UIUtils.dp2px(mLeftPadding) - UIUtils.dp2px(mRightPadding)
                videoViewParams.height = videoViewParams.width * height / width
            } else {
                //fill: size follows the cover image's aspect ratio
                mCoverImageData?.takeIf { it.width > 0 }?.let {
                    val videoWidth = UIUtils.getScreenWidth(UIUtils.getContext()) - UIUtils.dp2px(mLeftPadding) - UIUtils.dp2px(mRightPadding)
                    val videoHeight = it.height * videoWidth / it.width
                    videoViewParams.width = videoWidth
                    videoViewParams.height = videoHeight
                }

            }

            // The buffer and transform use the player's own video size, which can differ from the
            // reported width and height.
            val mediaWidth = mp?.videoWidth ?: 0
            val mediaHeight = mp?.videoHeight ?: 0

            if (mediaWidth != 0 && mediaHeight != 0) {
                // Matching the texture's buffer size to the video lets transformVideo scale from
                // the true frame size.
                videoView?.displayView?.surfaceTexture?.setDefaultBufferSize(mediaWidth, mediaHeight)
                videoView?.displayView?.requestLayout()

                videoView?.displayView?.transformVideo(mediaWidth, mediaHeight)
            }
            videoView!!.setLayoutParams(videoViewParams)
            println("onVideoSizeChangedvideoView.width=" + videoViewParams.width + "----height=" + videoViewParams.height)
        }
    }

}
