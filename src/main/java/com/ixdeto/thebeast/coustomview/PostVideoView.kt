/*
 * Renders the video area of a post item: a cover image, a TextureVideoView that plays a locally
 * cached copy of the video, and start, mute and full-screen controls. setAnnexData accepts only
 * VIDEO media. setVideoData resets the ready state, binds the controls, loads the cover and starts
 * a Glide download of the video file into progressTarget. The VideoLoadMvpView callbacks then take
 * over: videoResourceReady stores the local path, and videoBeginning and videoStopped swap the
 * video and the cover by alpha. pauseVideo, resumeVideo and startVideo share isSourceReady,
 * isPauseManual and the bean's currentPosition, and the seek to that position is skipped when it
 * is -1.
 */
package com.ixdeto.thebeast.coustomview

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.PostItemsBean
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

/**
 * postItem 中的视频区域自定义VIEW
 */
class PostVideoView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attributeSet, defStyleAttr), VideoLoadMvpView {


    /**
     * pauseVideo sets this to true, and resumeVideo resumes in place only while it is true;
     * otherwise resumeVideo goes through startVideo.
     */
    private var isPauseManual= false
    /**
     * This is set from outside this class; videoResourceReady starts playback by itself only while
     * it is true.
     */
    var isInScreenVisible: Boolean = false

    /**
     * This is true only after videoResourceReady has supplied a path. setVideoData clears it
     * together with videoLocalPath, so a view bound to a new bean does not reuse the previous
     * file.
     */
    private var isSourceReady = false
    private var mVideoBean: PostItemsBean.FunnyVideo? = null
    private var videoLocalPath: String? = null
    /**
     * Built once in init from a VideoLoadTarget wrapping this view plus the progressLoading bar,
     * and reused as the Glide target for every video download.
     */
    private val progressTarget: VideoProgressTarget

    var postVideoFullScreenClickCallBack : PostVideoFullScreenClickCallBack? = null
    /**
     * 视频View
     */
    lateinit var layoutVideoView : RelativeLayout
    lateinit var viewVideoView : TextureVideoView
    lateinit var imgCoverImage : ImageView

    lateinit var   btnToStart : ImageButton
    lateinit var progressLoading : ProgressBar
    lateinit var buttonFullScreen : FullScreenButton
    lateinit var buttonSilence : SilenceButton


    init {
        LayoutInflater.from(context).inflate(R.layout.post_video_view, this)

        layoutVideoView = findViewById(R.id.layoutVideoView)
        viewVideoView = findViewById(R.id.viewVideoView)
        imgCoverImage = findViewById(R.id.imgCoverImage)
        btnToStart = findViewById(R.id.btnToStart)
        progressLoading = findViewById(R.id.progressLoading)
        buttonFullScreen = findViewById(R.id.buttonFullScreen)
        buttonSilence = findViewById(R.id.buttonSilence)

        // The video starts at alpha 0 so the cover stays visible until videoBeginning sets the
        // alpha to 1.
        viewVideoView.alpha = 0f
        viewVideoView.scaleType = ScaleType.FIT_CENTER
        progressTarget = VideoProgressTarget(VideoLoadTarget(this), progressLoading)



    }

    fun setAnnexData(annexBean: PostItemsBean.MainMedia) {
        // The type match ignores case; any other type, or a null video, leaves the view and
        // mVideoBean unchanged.
        if ("VIDEO".equals(annexBean.type, ignoreCase = true)) {
            val videoBean = annexBean.video
            //视频
            if (videoBean != null) {
                setVideoData(videoBean)
                mVideoBean = videoBean
            }
        }

    }
    private fun setVideoData(videoBean : PostItemsBean.FunnyVideo) {
        isSourceReady = false
        videoLocalPath = null
        //显示视频区域的总容器
        layoutVideoView.visibility = View.VISIBLE
        buttonSilence.setOnSilenceStateChangeListener(object : SilenceButton.OnSilenceStateChangeListener {
            override fun onStateChange(value: Boolean) {
                if (value) {
                    viewVideoView.mute()
                } else {
                    viewVideoView.unMute()
                }

            }

        })
        // A bean with hasSound false starts the button in the silent state.
        buttonSilence.setIsSilence(!videoBean.hasSound)
        buttonFullScreen.setOnClickListener {
            postVideoFullScreenClickCallBack?.onFullScreenClick(videoBean)
        }
        btnToStart.setOnClickListener { resumeVideo() }
        viewVideoView.setOnClickListener { pauseVideo() }

        //显示封面图
        val  videoCoverImageBean  = videoBean.coverImage
        if (null != videoCoverImageBean) {
            val coverUrl = videoCoverImageBean.src
            if (coverUrl != null) {
                Glide.with(context)
                        .load(coverUrl)
                        .placeholder( ColorDrawable(0xffdcdcdc.toInt()))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(imgCoverImage)
                imgCoverImage.visibility = View.VISIBLE

            }
        }

        val url = videoBean.src
        if (url != null) {
            // Downloads the video through the OkHttp loader as a File kept in Glide's source disk
            // cache, and hands it to progressTarget.
            Glide.with(context)
                    .using(VideoListGlideModule.getOkHttpUrlLoader(), InputStream::class.java)
                    .load(GlideUrl(url))
                    .`as`(File::class.java)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(progressTarget)
        }

        //设置视频及封面图显示的尺寸
        val params = viewVideoView.layoutParams as RelativeLayout.LayoutParams
        val screenWidth= UIUtils.getScreenWidth(UIUtils.getContext())
        params.width = screenWidth
        // The height keeps the video's aspect ratio at full screen width. For example, a 1080
        // screen and a 1920x1080 video give 1080*1080/1920 = 607 with integer division. A zero
        // width or height falls back to a square.
        if (videoBean.width != 0&&videoBean.height != 0) {
            params.height = params.width*videoBean.height/videoBean.width
        }else {
            params.height = screenWidth
        }

        // Cover and video share one params object, so they always get the same size.
        imgCoverImage.layoutParams = params
        viewVideoView.layoutParams = params
    }




    override fun getVideoView(): TextureVideoView {
        return viewVideoView
    }

    override fun videoPrepared(player: MediaPlayer) {
    }

    override fun videoBeginning() {

        viewVideoView.alpha = 1f
        imgCoverImage.alpha = 0f
        btnToStart.visibility = View.GONE
        buttonFullScreen.visibility = View.VISIBLE
        buttonSilence.visibility = View.VISIBLE
    }

    override fun videoStopped() {

        viewVideoView.alpha = 0f
        imgCoverImage.alpha = 1f
        btnToStart.visibility =  View.VISIBLE
        buttonFullScreen.visibility = View.GONE
        buttonSilence.visibility = View.GONE
    }

    override fun videoResourceReady(videoPath: String) {
        isSourceReady = true
        videoLocalPath = videoPath
        if (videoLocalPath != null) {
            viewVideoView.setVideoPath(videoPath)
        }
        val videoBean = mVideoBean
        // Playback starts at once only if the bean is not marked isPause and the view is on
        // screen; it seeks to the saved position before resuming.
        if (videoBean != null && !videoBean.isPause&&isInScreenVisible  ) {
            if (videoBean.currentPosition != -1) {
                viewVideoView.setCurrentPosition(videoBean.currentPosition)
            }
            viewVideoView.resume()
        }
    }


    /**
     * This plays only from the cached file, so before videoResourceReady has run, tapping start
     * does nothing.
     */
    private fun startVideo() {
        val path = videoLocalPath
        val videoBean = mVideoBean
        if (isSourceReady && path != null && videoBean != null) {
            //走缓存
            viewVideoView.setVideoPath(path)
            //可以根据情况决定是否要静音
            viewVideoView.setSoundMute(!videoBean.hasSound)
            //如果之前播放过，跳到之前播放的位置
            if (videoBean.currentPosition != -1) {
                viewVideoView.setCurrentPosition(videoBean.currentPosition)
            }
            viewVideoView.start()
        }
    }

    //停止播放
    fun stopVideo()  {
        viewVideoView.stop()
        // Calls videoStopped directly so the cover and start button come back immediately.
        videoStopped()

    }

    //暂停播放
    fun pauseVideo()  {
        isPauseManual = true
        // The position is saved only if the video was actually playing, so pausing a stopped video
        // keeps the earlier saved position.
        if (viewVideoView.isPlaying) {
            viewVideoView.pause()
            mVideoBean?.currentPosition = viewVideoView.getCurrentPosition()
        }
        btnToStart.visibility = View.VISIBLE
    }

    //恢复播放
    fun resumeVideo()  {
        // Only a manual pause on a ready source that is not playing resumes in place. Every other
        // case falls back to startVideo, which sets the path again, applies mute and seeks.
        if (isSourceReady && isPauseManual && !viewVideoView.isPlaying) {
            val videoBean = mVideoBean!!
            if (videoBean.currentPosition != -1) {
                viewVideoView.setCurrentPosition(videoBean.currentPosition)
            }
            viewVideoView.resume()

        }else{
            startVideo()
        }
    }

    /**
     * Receives the bean whose full-screen button was tapped; it is assigned through
     * postVideoFullScreenClickCallBack.
     */
    interface PostVideoFullScreenClickCallBack {
        fun onFullScreenClick(videoBean: PostItemsBean.FunnyVideo)
    }

    companion object {

        /**
         * Holds a single imgUnboxingImage view and uses nothing from the enclosing PostVideoView.
         */
        class ImageViewHolder(mView : View) : RecyclerView.ViewHolder(mView){

            lateinit var imgUnboxingImage : ImageView
            init {

                imgUnboxingImage = mView.findViewById<View>(R.id.imgUnboxingImage) as ImageView

            }
        }
    }
}
