package com.ixdeto.thebeast.view.main.videolist.target

import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.BaseTarget
import com.bumptech.glide.request.target.SizeReadyCallback
import com.bumptech.glide.request.target.Target
import com.ixdeto.thebeast.view.main.videolist.model.VideoLoadMvpView
import com.waynell.videolist.widget.TextureVideoView
import java.io.File

/**
 * Receives the downloaded video file and hands its path to the view, and reports the player's
 * state of that view's TextureVideoView: prepared, first frame shown (beginning), and stopped at
 * the end or on an error.
 */
class VideoLoadTarget(private val mvpView: VideoLoadMvpView) : BaseTarget<File>(), TextureVideoView.MediaPlayerCallback {

    override fun getSize(cb: SizeReadyCallback) {
        cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
    }

    override fun onResourceReady(resource: File, glideAnimation: GlideAnimation<in File>?) {
        // Registered here, before the view gets the path, because the player only starts after
        // that; the view's TextureVideoView exists by then.
        mvpView.videoView.setMediaPlayerCallback(this)
        mvpView.videoResourceReady(resource.absolutePath)
    }

    override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
        mvpView.videoStopped()
    }

    override fun onPrepared(mp: MediaPlayer) {
        mvpView.videoPrepared(mp)
    }

    override fun onCompletion(mp: MediaPlayer) {
        mvpView.videoStopped()
    }

    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {
    }

    override fun onVideoSizeChanged(mp: MediaPlayer, width: Int, height: Int) {
    }

    override fun onInfo(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            mvpView.videoBeginning()
        }
        return false
    }

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        mvpView.videoStopped()
        return true
    }
}
