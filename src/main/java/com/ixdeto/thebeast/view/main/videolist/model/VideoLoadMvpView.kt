package com.ixdeto.thebeast.view.main.videolist.model

import android.media.MediaPlayer

import com.waynell.videolist.widget.TextureVideoView

/**
 * Callbacks reporting the state of the video played in getVideoView().
 */
interface VideoLoadMvpView {

    fun getVideoView(): TextureVideoView
    fun videoResourceReady(videoPath: String)

    fun videoBeginning()

    fun videoStopped()

    fun videoPrepared(player: MediaPlayer)
}
