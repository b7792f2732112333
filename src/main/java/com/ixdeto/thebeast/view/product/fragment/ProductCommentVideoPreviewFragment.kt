/*
 * Plays one video from a VideoBean passed in the fragment arguments, with a cover image and a play
 * button laid over a VideoView. onCreate reads the bean and its src path, onCreateView binds the
 * views and click handlers, and both onStart and setUserVisibleHint load the path into the
 * VideoView and size the cover to screen width. The fragment is its own MediaPlayer listener:
 * onPrepared sizes the video to its aspect ratio, may start it, and shows the duration. The shared
 * handler and runnable refresh the position label during playback and are removed on pause, hide
 * and destroy.
 */
package com.ixdeto.thebeast.view.product.fragment

import android.content.res.Configuration
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.luck.picture.lib.tools.DateUtils
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.DiscoverBean
import com.ixdeto.thebeast.model.base.ImageData
import com.ixdeto.thebeast.utils.ToastUtils

class ProductCommentVideoPreviewFragment : Fragment(), MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private var layoutVideoView: RelativeLayout? = null

    private var imgPlay: ImageView? = null


    private var imgCoverImage: ImageView? = null


    private var tvVideoProgress: TextView? = null

    private var videoView: VideoView? = null

    private var mVideoModel: DiscoverBean.VideoBean? = null
    /**
     * Starts as an empty string and takes the bean's src; if the bean is missing it stays empty,
     * and onStart still passes it to setVideoPath.
     */
    private var videoPath: String? = ""

    var handler = Handler()

    // Refreshes the playback position label every 200 ms while the video view exists
    var runnable : Runnable = object : Runnable {
        override fun run() {
            try {
                if (videoView != null) {
                    tvVideoProgress!!.text = DateUtils.timeParse(videoView!!.currentPosition.toLong())
                    handler.postDelayed(this, 200)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * When true, the next onPrepared hides the overlays and starts playback, then resets the flag
     * so only one preparation starts automatically.
     */
    var shouldAutoPlay = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the fragment has no arguments, so it should be built through
        // newInstance; the early returns below only show a toast and do not stop view creation.
        mVideoModel = arguments!!.getParcelable(EXTRA_KEY_MEDIA)
        if (mVideoModel == null) {
            ToastUtils.show("视频获取失败")
            return
        }
        videoPath = mVideoModel!!.src


        if (videoPath == null) {
            ToastUtils.show("视频路径解析错误")
            return
        }


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_product_comment_preview_video, container, false)
        if (view != null) {
            findViews(view)
            initVideoView()
        }
        return view
    }

    private fun findViews(contentView: View) {
        layoutVideoView = contentView.findViewById(R.id.layoutVideoView)
        videoView = contentView.findViewById(R.id.videoView)
        imgPlay = contentView.findViewById(R.id.imgPlay)
        imgCoverImage = contentView.findViewById(R.id.imgCoverImage)
        tvVideoProgress = contentView.findViewById(R.id.tvVideoProgress)
        videoView!!.setOnCompletionListener(this)
        videoView!!.setOnPreparedListener(this)
        videoView!!.setOnErrorListener(this)
    }

    private fun initVideoView() {
        // Play hides the cover and button, starts the video and begins the position ticks.
        imgPlay!!.setOnClickListener {
            imgCoverImage!!.visibility = View.GONE
            imgPlay!!.visibility = View.GONE
            videoView!!.start()
            handler.post(runnable)
        }
        // Pausing does not remove the runnable, so the label keeps refreshing at the paused
        // position until onPause, a hide or onDestroy removes it.
        videoView!!.setOnClickListener {
            if (videoView!!.isPlaying) {
                videoView!!.pause()
            }
            imgPlay!!.visibility = View.VISIBLE
        }
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Only acts once attached; becoming visible reloads the path, which restarts preparation
        // and so runs onPrepared again, while becoming hidden pauses, restores both overlays and
        // stops the ticks.
        if (isAdded) {
            if (isVisibleToUser) {
                videoView!!.setVideoPath(videoPath)
                if (mVideoModel != null && mVideoModel!!.coverImage != null && mVideoModel!!.coverImage!!.src != null) {
                    initVideoCoverImageLayoutParam(mVideoModel!!.coverImage!!)
                }
            } else {
                videoView!!.pause()
                imgCoverImage!!.visibility = View.VISIBLE
                imgPlay!!.visibility = View.VISIBLE
                handler.removeCallbacks(runnable)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        videoView!!.setVideoPath(videoPath)
        if (mVideoModel != null && mVideoModel!!.coverImage != null && mVideoModel!!.coverImage!!.src != null) {
            val src = mVideoModel!!.coverImage!!.src
            initVideoCoverImageLayoutParam(mVideoModel!!.coverImage!!)


            Glide.with(this.activity!!).load(src).into(imgCoverImage!!)
        }
    }

    private fun initVideoCoverImageLayoutParam(imageBean: ImageData) {
        val srcHeight = imageBean.height
        val srcWidth = imageBean.width
        // A zero dimension would divide by zero below, so the cover keeps its layout size instead.
        if (srcHeight == 0 || srcWidth == 0) {
            return
        }
        // Width becomes the screen width and height keeps the image ratio, e.g. a 1080 px screen
        // and a 640x480 image give 1080*480/640 = 810; multiplying first means integer division
        // truncates only once.
        val layoutParams = imgCoverImage!!.layoutParams as RelativeLayout.LayoutParams
        layoutParams.width = resources.displayMetrics.widthPixels
        layoutParams.height = layoutParams.width * srcHeight / srcWidth
        imgCoverImage!!.layoutParams = layoutParams
    }


    override fun onPause() {
        super.onPause()
        videoView!!.pause()
        imgPlay!!.visibility = View.VISIBLE
        handler.removeCallbacks(runnable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing videoView after releasing the surface also stops the runnable, whose null check
        // ends its rescheduling.
        videoView!!.holder.surface.release()
        videoView = null
        handler.removeCallbacks(runnable)
    }

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        // Returning false leaves the error unhandled here, so VideoView's own error handling runs
        // and completion is then reported.
        return false
    }

    override fun onCompletion(mp: MediaPlayer) {
        if (imgPlay != null) {
            imgPlay!!.visibility = View.VISIBLE
        }
    }

    override fun onPrepared(mp: MediaPlayer) {
        // Portrait fits the screen width and landscape fits the screen height, e.g. a 1920x1080
        // video on a 1080 px wide portrait screen gets height 1080*1080/1920 = 607.
        mp.setOnVideoSizeChangedListener { player, width, height ->
            if (width != 0 && height != 0) {
                val params = videoView!!.layoutParams as RelativeLayout.LayoutParams
                if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    params.width = resources.displayMetrics.widthPixels
                    params.height = params.width * height / width
                    println("onVideoSizeChangedvideoView.width=" + params.width + "----height=" + params.height)
                } else {
                    params.height = resources.displayMetrics.heightPixels
                    params.width = params.height * width / height
                    println("onVideoSizeChangedvideoView.width=" + params.width + "----height=" + params.height)
                }
                videoView!!.layoutParams = params
            }
        }

        if (shouldAutoPlay) {
            shouldAutoPlay = false
            imgCoverImage!!.visibility = View.GONE
            imgPlay!!.visibility = View.GONE
            videoView!!.start()
            handler.post(runnable)
        } else {
            imgCoverImage!!.visibility = View.VISIBLE
            imgPlay!!.visibility = View.VISIBLE
        }
        // Shows the total duration until the runnable starts overwriting the label with the
        // current position.
        tvVideoProgress!!.text = DateUtils.timeParse(mp.duration.toLong())
    }


    companion object {

        private const val EXTRA_KEY_MEDIA = "EXTRA_KEY_MEDIA"
        /**
         * Stores the bean under EXTRA_KEY_MEDIA so onCreate can read it back, including after the
         * fragment is recreated from its arguments.
         */
        fun newInstance(mediaBean: DiscoverBean.VideoBean): ProductCommentVideoPreviewFragment {
            val bundle = Bundle()
            bundle.putParcelable(EXTRA_KEY_MEDIA, mediaBean)
            val fragment = ProductCommentVideoPreviewFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

}
