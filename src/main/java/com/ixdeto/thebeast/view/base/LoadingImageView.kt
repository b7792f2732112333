/*
 * Spins the image without end while it is attached to a window. The rotation animator is built
 * with the view, starts on attach and is ended on detach, so it only runs while the view is in a
 * window.
 */
package com.ixdeto.thebeast.view.base

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator

import androidx.appcompat.widget.AppCompatImageView

class LoadingImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Runs from 0 to 359 rather than 360, so the last frame of one cycle and the first frame of
     * the next are not the same angle.
     */
    private var loadingAnimator: ObjectAnimator? = ObjectAnimator.ofFloat(this, "rotation", 0f, 359f)

    init {
        loadingAnimator?.duration = 1500
        loadingAnimator?.interpolator = LinearInterpolator()
        loadingAnimator?.repeatCount = ValueAnimator.INFINITE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        loadingAnimator?.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        loadingAnimator?.end()
    }
}
