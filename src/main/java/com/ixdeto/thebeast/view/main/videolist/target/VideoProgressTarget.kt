package com.ixdeto.thebeast.view.main.videolist.target

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ProgressBar
import com.bumptech.glide.request.Request
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SizeReadyCallback
import com.bumptech.glide.request.target.Target
import java.io.File

/**
 * Wraps a VideoLoadTarget and shows the loading progress bar while the video file downloads; the
 * bar is hidden when the file is ready, when the download fails or when the load is cleared.
 */
class VideoProgressTarget(private val target: VideoLoadTarget, private val progressBar: ProgressBar?) : Target<File> {

    override fun onLoadStarted(placeholder: Drawable?) {
        progressBar?.visibility = View.VISIBLE
        target.onLoadStarted(placeholder)
    }

    override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
        progressBar?.visibility = View.GONE
        target.onLoadFailed(e, errorDrawable)
    }

    override fun onResourceReady(resource: File, glideAnimation: GlideAnimation<in File>?) {
        progressBar?.visibility = View.GONE
        target.onResourceReady(resource, glideAnimation)
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        progressBar?.visibility = View.GONE
        target.onLoadCleared(placeholder)
    }

    override fun getSize(cb: SizeReadyCallback) {
        target.getSize(cb)
    }

    override fun setRequest(request: Request?) {
        target.request = request
    }

    override fun getRequest(): Request? = target.request

    override fun onStart() {
        target.onStart()
    }

    override fun onStop() {
        target.onStop()
    }

    override fun onDestroy() {
        target.onDestroy()
    }
}
