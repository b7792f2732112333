/*
 * Frame for a loading area with three looks: spinner, error image with retry button, or nothing.
 * init inflates and caches the child views, and the state setter switches their visibility and
 * text. The setter reads messages and the error listener when it runs, so set those first.
 */
package com.ixdeto.thebeast.view.base

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.ixdeto.thebeast.R

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    companion object {

        /**
         * Collects messages and the error listener, then build() copies them onto a fresh
         * LoadingView without touching state. Anything left unset stays null, and errorMessage
         * then reads as an empty string.
         */
        class Builder(internal var mContext: Context) {
            private var loadingMsg: String? = null
            private var completeMsg: String? = null
            private var onErrorClickListener: OnClickListener? = null
            private var errMsg: String? = null
            fun setCompleteMsg(completeMsg: String): Builder {
                this.completeMsg = completeMsg
                return this
            }

            fun setOnErrorClickListener(onErrorClickListener: OnClickListener): Builder {
                this.onErrorClickListener = onErrorClickListener
                return this
            }

            fun setErrMsg(errMsg: String): Builder {
                this.errMsg = errMsg
                return this
            }

            fun setLoadingMsg(loadingMsg: String): Builder {
                this.loadingMsg = loadingMsg
                return this
            }

            fun build(): LoadingView {
                val loadingView = LoadingView(mContext)
                loadingView.errorMessage = errMsg
                loadingView.loadingMessage = loadingMsg
                loadingView.onErrorClickListener = onErrorClickListener
                loadingView.completeMessage = completeMsg
                return loadingView
            }
        }

        /**
         * Values the state setter acts on. INIT and LOADING look the same: spinner shown, message
         * cleared.
         */
        const val STATE_INIT = 0
        const val STATE_LOADING = 1
        const val STATE_ERROR = 2
        const val STATE_COMPLITE = 3
    }

    /**
     * Source-only marker for Ints meant to hold one of the STATE_ constants.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class State

    var onErrorClickListener: OnClickListener? = null

    /**
     * The initial STATE_INIT goes straight to the backing field without running the setter, so the
     * children keep the layout's visibility until state is first assigned. A value outside 0..3 is
     * stored but changes no view.
     */
    @State
    var state: Int = STATE_INIT
        set(@State state) {
            field = state

            when (field) {
                // With errMsg never set, the message shows "" through the errorMessage getter. The
                // retry button gets the listener held right now, so a listener set later only
                // reaches it when STATE_ERROR is assigned again.
                STATE_ERROR -> {

                    loadingImageView?.visibility = View.GONE

                    imgDefaultError?.visibility = View.VISIBLE
                    messageView?.text = errorMessage

                    errorBtnRetry?.visibility = View.VISIBLE
                    errorBtnRetry?.setOnClickListener(onErrorClickListener)
                }
                // The branches other than error hide the retry button and clear this container's
                // own click listener. The button's listener is left as it was.
                STATE_INIT -> {
                    loadingImageView?.visibility = View.VISIBLE
                    imgDefaultError?.visibility = View.GONE
                    messageView?.text = ""
                    errorBtnRetry?.visibility = View.GONE
                    setOnClickListener(null)

                }
                STATE_LOADING -> {
                    loadingImageView?.visibility = View.VISIBLE
                    imgDefaultError?.visibility = View.GONE
                    messageView?.text = ""
                    errorBtnRetry?.visibility = View.GONE
                    setOnClickListener(null)
                }
                STATE_COMPLITE -> {
                    imgDefaultError?.visibility = View.GONE
                    loadingImageView?.visibility = View.GONE
                    messageView?.text = ""
                    errorBtnRetry?.visibility = View.GONE
                    setOnClickListener(null)
                }
            }
        }

    // Declared before init so the views found in loadViews() are not reset afterwards
    private var loadingImageView: LoadingImageView? = null
    private var messageView: TextView? = null
    private var imgDefaultError: ImageView? = null
    private var errorBtnRetry: Button? = null

    init {
        loadViews()
    }

    /**
     * Inflates the layout with this view as parent, then caches the four children. A missing id or
     * a view of another type makes the cast throw during construction.
     */
    private fun loadViews() {
        LayoutInflater.from(context).inflate(R.layout.layout_loading, this)
        loadingImageView = findViewById<View>(R.id.progressBar) as LoadingImageView
        messageView = findViewById<View>(R.id.messageView) as TextView
        imgDefaultError = findViewById<View>(R.id.imgDefaultError) as ImageView
        errorBtnRetry = findViewById<View>(R.id.errorBtnRetry) as Button
    }

    var errorMessage: String? = null
        get() = field ?: ""
    var completeMessage: String? = null
    var loadingMessage: String? = null
        get() = field ?: ""
}
