/*
 * Plays one video in a full-screen activity. The video comes from a DiscoverBean.VideoBean in the
 * launching intent. Taps on the VideoView controls go to VideoManager, and playback events come
 * back through the InteractiveCallback methods to update the view. Starting state is read from the
 * intent on first launch, or from the saved bundle after recreation. The prepare completion then
 * seeks and may resume playback. onPause and onResume hand a running video off through
 * isPauseByOnPause, and onBackPressed returns the position, playing state and silence state as the
 * activity result.
 */
package com.ixdeto.thebeast.view.main.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.view.SurfaceHolder
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout

import com.gyf.barlibrary.ImmersionBar
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.DiscoverBean
import com.ixdeto.thebeast.presenter.video.VideoManager
import com.ixdeto.thebeast.utils.UIUtils
import com.views.wenhaoxia.beastvideoview.FullScreenButton
import com.views.wenhaoxia.beastvideoview.PlayButton
import com.views.wenhaoxia.beastvideoview.ProgressControlView
import com.views.wenhaoxia.beastvideoview.SilenceButton
import com.views.wenhaoxia.beastvideoview.VideoView

class ContentVideoActivity : Activity(), VideoManager.InteractiveCallback{

    var videoManager: VideoManager? = null
    private var videoView: VideoView? = null
    private var mContext: Context? = null
    /**
     * Runs the delayed orientation task posted in onCreate; all its pending messages are removed
     * in onDestroy.
     */
    private val handler = Handler()
    private var videoModel: DiscoverBean.VideoBean? = null
    private var savedStateIsPlaying = false
    /**
     * -1 means no saved position, so the prepare callback skips the seek.
     */
    private var savedStateCurrentTime = -1
    private var coverImageUrl = ""
    /**
     * Start position from the intent; -1 means none was given.
     */
    private var currentPosition = -1
    /**
     * Once the user taps the full-screen button, the 2-second task no longer switches to sensor
     * orientation. The flag is kept across recreation through the bundle.
     */
    private var isFullScreenButtonPressed = false
    private var isPauseByOnPause = false // 用于记录是否因为onPause而暂停的播放.
    /**
     * Autoplay request from the intent, used once: the prepare callback clears it after starting
     * playback.
     */
    private var isPlaying = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.setFlags(
                 WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.fragment_product_video_play_lan)
        initImmersionBar()
        mContext = this

        videoView = findViewById(R.id.record_video_view)
        // The manager is created before the early return below, so onPause, onResume and
        // onSaveInstanceState still find it if the video model is missing.
        videoManager = VideoManager(mContext!!)
        if (videoModel == null) {
            videoModel = intent.getParcelableExtra<DiscoverBean.VideoBean>(EXTRA_KEY_FOR_VIDEO_MODEL)
        }
        // Without a video model, setup is skipped and the manager is never prepared, so onPause
        // and onResume do nothing with it.
        if (videoModel == null) {
            return
        }
        // Must run before both setup calls: setupVideoView reads savedStateIsSlience, and the
        // prepare callback reads the restored position and playing flags.
        getSavedInstanceStateData(savedInstanceState)
        setupVideoManager()
        setupVideoView()
        // After two seconds, rotation is unlocked to follow the sensor, unless the full-screen
        // button was pressed by then.
        handler.postDelayed({ if (!isFullScreenButtonPressed) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR }, 2000)
    }
    private fun initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.status_bar_bg_color)
                .navigationBarColor(R.color.status_bar_bg_color)
                .fullScreen(true)
                .statusBarDarkFont(true)
                .init()
    }

    /**
     * Only called on a first launch. If the silence extra is absent, the video starts muted.
     */
    private fun getIntentData() {
        isPlaying = intent.getBooleanExtra(EXTRA_KEY_FOR_IS_PLAYING,false)
        currentPosition = intent.getIntExtra(EXTRA_KEY_FOR_INIT_CURRENT_POSITION, -1)
        savedStateIsSlience = intent.getBooleanExtra(EXTRA_KEY_FOR_IS_SLIENCE, true)
        coverImageUrl = intent.getStringExtra(EXTRA_KEY_FOR_VIDEO_COVER_IMAGE_URL) ?: ""
    }
    /**
     * Starts as true and is overwritten from the intent or the bundle before setupVideoView
     * applies it.
     */
    private var savedStateIsSlience = true

    /**
     * After recreation the intent is not read again, so currentPosition stays -1 and isPlaying
     * stays false. The saved time and saved playing state drive the restore instead. A bundle
     * without the silence key keeps the current value.
     */
    private fun getSavedInstanceStateData(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            savedStateIsPlaying = savedInstanceState.getBoolean(EXTRA_KEY_FOR_PLAYING_STATE, false)
            savedStateCurrentTime = savedInstanceState.getInt(EXTRA_KEY_FOR_CURRENT_TIME, -1)
            savedStateIsSlience = savedInstanceState.getBoolean(EXTRA_KEY_FOR_IS_SLIENCE, savedStateIsSlience)
            isFullScreenButtonPressed = savedInstanceState.getBoolean(EXTRA_KEY_FOR_FULLSCREEN_BUTTON_PRESSED, false)
            isPauseByOnPause = savedInstanceState.getBoolean(EXTRA_KEY_FOR_IS_PAUSED_ON_ONPAUSE, false)
        } else {
            getIntentData()
        }
    }



    /**
     * The branch below decides which playing state is stored, and its put replaces the earlier
     * one. If onPause paused the video, true is stored, so the recreated activity resumes playback
     * in its prepare callback.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(EXTRA_KEY_FOR_IS_SLIENCE, videoManager!!.getIsSilence())
        outState.putBoolean(EXTRA_KEY_FOR_PLAYING_STATE, videoManager!!.isPlaying)
        outState.putInt(EXTRA_KEY_FOR_CURRENT_TIME, videoManager!!.currentPosition)
        outState.putBoolean(EXTRA_KEY_FOR_FULLSCREEN_BUTTON_PRESSED, isFullScreenButtonPressed)
        if (isPauseByOnPause) {
            outState.putBoolean(EXTRA_KEY_FOR_IS_PAUSED_ON_ONPAUSE, true)
            outState.putBoolean(EXTRA_KEY_FOR_PLAYING_STATE, true)
        } else {
            outState.putBoolean(EXTRA_KEY_FOR_PLAYING_STATE, videoManager!!.isPlaying)
        }
    }

    /**
     * The manager gets the display only once the surface exists. Silence is applied to both
     * manager and view so the button and the audio start in agreement. Later button changes are
     * forwarded to the manager.
     */
    private fun setupVideoView() {
        videoView!!.displayView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                videoManager!!.setDisplay(videoView!!.displayView.holder)
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

            override fun surfaceDestroyed(holder: SurfaceHolder) {

            }
        })
        videoManager!!.setSilence(savedStateIsSlience)
        videoView!!.setIsSilence(savedStateIsSlience)
        videoView!!.setOnSilenceStateChangeListener(object : SilenceButton.OnSilenceStateChangeListener {
            override fun onStateChange(isSilence: Boolean) {
                videoManager!!.setSilence(isSilence)
            }
        })
    }

    /**
     * Called from onDestroy after the manager is released. Once the view reference is null, any
     * later videoView!! access throws, so no callback may reach the view after this.
     */
    private fun releaseVideoView() {
        val holder = videoView!!.displayView.holder
        holder.surface.release()
        videoView!!.displayView = null
        videoView = null
    }

    /**
     * Handler() here binds to the thread running onCreate, the main thread, so manager callbacks
     * can touch views directly.
     */
    private fun setupVideoManager() {
        videoManager!!.setDataSource(videoModel!!.src)
        videoManager!!.setCallbackHandler(Handler())
        videoView!!.setOnUserChangeProgressListener(object : ProgressControlView.OnUserChangeProgressListener {
            override fun onProgressChange(progress: Float) {
                videoManager!!.seekTo(progress)
            }
        })
        videoManager!!.setCallback(this)
        videoView!!.setOnStartButtonClickListener(object : VideoView.OnStartButtonClickListener {
            override fun onClick(button: PlayButton) {
                // The button's own state picks the action, so each tap toggles between pause and
                // play.
                if (button.isPlaying) {
                    videoManager!!.pause()
                } else {
                    videoManager!!.play()
                }
            }
        })
        val orientation = resources.configuration.orientation
        // The initial full-screen look follows the current orientation; landscape counts as full
        // screen.
        val isFullScreen = orientation == Configuration.ORIENTATION_LANDSCAPE
        videoView!!.setFullScreen(isFullScreen)
        videoView!!.setOnFullScreenButtonClickListener(object : VideoView.OnFullScreenButtonClickListener {
            override fun onClick(button: FullScreenButton) {
                isFullScreenButtonPressed = true
                // From full screen this goes to portrait; otherwise it goes to landscape, in
                // either landscape direction by sensor.
                requestedOrientation = if (button.isFullScreen) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            }
        })
        // When both are set, the saved time is sought first and the intent position second.
        // Normally only one is set, because intent data is read only when there is no bundle.
        videoManager!!.prepare { player ->
            if (savedStateCurrentTime != -1) {
                videoManager!!.seekTo(savedStateCurrentTime)
            }
            if (currentPosition!= -1)
                videoManager!!.seekTo(currentPosition)
            // Playback starts if either the intent or the saved state asked for it. isPlaying is
            // cleared so the request applies once. isPauseByOnPause is cleared so onResume does
            // not call play a second time.
            if(isPlaying||savedStateIsPlaying){
                if (isPlaying)
                    isPlaying = false
                isPauseByOnPause = false
                videoView!!.hideOverView()
                videoManager!!.play()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Resumes only a video that onPause stopped; a video the user paused stays paused.
        if (videoManager!!.isPrepared && isPauseByOnPause) {
            videoManager!!.play()
            isPauseByOnPause = false
        }
    }

    override fun onPause() {
        super.onPause()
        // The flag is set only when something was actually playing, so a paused video is not
        // resumed later.
        if (videoManager!!.isPrepared) {
            if (videoManager!!.isPlaying) {
                isPauseByOnPause = true
                videoManager!!.pause()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending orientation task so it cannot run after destruction. The manager is
        // released before the surface it draws to.
        handler.removeCallbacksAndMessages(null)
        ImmersionBar.with(this).destroy()
        videoManager!!.release()
        releaseVideoView()
    }

    override fun onBackPressed() {
        val intent = Intent()
        // The caller has to read the time with this literal key, which is not one of the companion
        // constants.
        intent.putExtra("EXTRA_KEY_FOR_CONTENT_VIDEO_CURRENT_TIME", videoManager!!.currentPosition)
        intent.putExtra(ContentVideoActivity.EXTRA_KEY_FOR_IS_PLAYING ,videoManager!!.isPlaying)
        // The silence state is taken from the view, which the silence listener keeps in step with
        // the manager.
        intent.putExtra(ContentVideoActivity.EXTRA_KEY_FOR_IS_SLIENCE ,videoView!!.isSilence)
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

    override fun playVideoCallback(isPlaying: Boolean) {
        videoView!!.setPlaying(isPlaying)
    }

    override fun loadingCallback(isLoading: Boolean) {
        videoView!!.setLoading(isLoading)
    }

    override fun onBufferProcessChange(process: Float) {
        videoView!!.setBufferProgress(process)
    }

    override fun onProcessChange(currentPosition: Int, totalDuration: Int) {
        videoView!!.setCurrentTime(currentPosition)
        videoView!!.setTotalTime(totalDuration)
    }

    override fun onPlayComplete(mp: MediaPlayer) {
        // Resets the play button when the video ends; the manager is not reset here.
        videoView!!.setPlaying(false)
    }

    override fun onError(errCode: Int, errMsg: String?) {
    }

    override fun onNetWorkStateChange(connectState: Int) {

    }

    /**
     * Fits the video to the screen while keeping its aspect ratio, using integer arithmetic. For
     * example, in portrait with a screen width of 1080 and a 1920x1080 video, the height becomes
     * 1080*1080/1920 = 607. If that height exceeds the screen height, the height is capped and the
     * width is scaled down instead. In landscape the height takes the screen height, so 1080
     * gives a width of 1080*1920/1080 = 1920.
     */
    override fun onVideoSizeChanged(mp: MediaPlayer, width: Int, height: Int) {
        // Returns early on a zero dimension, which would otherwise divide by zero in the ratio
        // math below.
        if (width == 0 || height == 0) return
        val videoLayoutParams = videoView!!.layoutParams as RelativeLayout.LayoutParams
        System.out.println("onVideoSizeChangedwidth=" + width + "----height=" + height)
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            videoLayoutParams.width= UIUtils.getScreenWidth(mContext)
            videoLayoutParams.height=videoLayoutParams.width * height / width
            if (videoLayoutParams.height>UIUtils.getScreenHeight(mContext)) {
                videoLayoutParams.height=UIUtils.getScreenHeight(mContext)
                videoLayoutParams.width= videoLayoutParams.height * width / height

            }
        } else {
            videoLayoutParams.height=UIUtils.getScreenHeight(mContext)
            videoLayoutParams.width=videoLayoutParams.height * width / height
        }
        videoView!!.layoutParams = videoLayoutParams
    }

    /**
     * The public keys are for callers building the launch intent. The private keys are used only
     * in the saved bundle. EXTRA_KEY_FOR_IS_SLIENCE is used in the intent, the bundle and the
     * result.
     */
    companion object {
        const val EXTRA_KEY_FOR_VIDEO_MODEL = "ExtraKeyForVideoModel"
        const val EXTRA_KEY_FOR_IS_PLAYING = "ExtraKeyForIsPlaying"
        const val EXTRA_KEY_FOR_INIT_CURRENT_POSITION = "ExtraKeyForInitCurrentPosition"
        const val EXTRA_KEY_FOR_IS_SLIENCE = "ExtraKeyForIsSlience"
        const val EXTRA_KEY_FOR_VIDEO_COVER_IMAGE_URL = "ExtraKeyForVideoCoverImageUrl"
        private const val EXTRA_KEY_FOR_PLAYING_STATE = "ExtraKeyForPlayingState"
        private const val EXTRA_KEY_FOR_CURRENT_TIME = "ExtraKeyForCurrentTime"
        private const val EXTRA_KEY_FOR_FULLSCREEN_BUTTON_PRESSED = "ExtraKeyForFullScreenButtonPressed"
        private const val EXTRA_KEY_FOR_IS_PAUSED_ON_ONPAUSE = "ExtraKeyIsPausedOnOnPause"
    }
}
