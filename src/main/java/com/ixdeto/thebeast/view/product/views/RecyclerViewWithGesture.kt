/*
 * A RecyclerView that also watches its own touches for horizontal flings and reports them as left
 * or right to a CustomFlingListener. The constructor registers the view as its own touch listener
 * and feeds every event into a GestureDetector whose callbacks are this same object. Every
 * callback returns false, so the touch listener never consumes events and the list's normal
 * scrolling still runs after detection.
 */
package com.ixdeto.thebeast.view.product.views

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.GestureDetector.OnGestureListener
import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.utils.UIUtils

import kotlin.math.abs

class RecyclerViewWithGesture : RecyclerView, View.OnTouchListener, OnGestureListener {

    private var mGestureDetector: GestureDetector? = null
    private var customFlingListener: CustomFlingListener? = null

    companion object {
        private val FLING_MIN_DISTANCE_LEFT = UIUtils.dp2px(30)
        private val FLING_MIN_DISTANCE_RIGHT = UIUtils.dp2px(5)
        private val FLING_MIN_VELOCITY = 0
    }

    interface CustomFlingListener {
        fun onFlingLeft()
        fun onFlingRight()
    }

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) :
            this(context, attrs, 0)


    /**
     * Both shorter constructors delegate here, so the detector and touch listener are set up
     * whichever constructor inflation or code uses.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        setOnTouchListener(this)
        isLongClickable = true
        mGestureDetector = GestureDetector(context, this)
    }

    fun setCustomFlingListener(listener: CustomFlingListener) {
        customFlingListener = listener
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // The detector only reports an event as handled through a callback's return value, and all
        // of them return false, so RecyclerView's own onTouchEvent still receives every gesture.
        return mGestureDetector?.onTouchEvent(event) ?: false
    }

    override fun onShowPress(e: MotionEvent?) {

    }

    override fun onSingleTapUp(e: MotionEvent?): Boolean {
        return false
    }

    override fun onDown(e: MotionEvent?): Boolean {
        return false
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        e1?.let {
            e2?.let {
                // Left needs a longer drag than right: a move from x=400 to x=300 is 100 px left
                // and must exceed the 30 dp threshold, while a rightward move only has to exceed 5
                // dp. With the velocity minimum at 0, any nonzero horizontal speed passes.
                if (e1.x - e2.x > FLING_MIN_DISTANCE_LEFT && abs(velocityX) > FLING_MIN_VELOCITY) {
                    // Fling left
                    customFlingListener?.onFlingLeft()
                } else if (e2.x - e1.x > FLING_MIN_DISTANCE_RIGHT && abs(velocityX) > FLING_MIN_VELOCITY) {
                    // Fling right
                    customFlingListener?.onFlingRight()
                } else {}
            }
        }
        return false
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        return false
    }

    override fun onLongPress(e: MotionEvent?) {

    }

}
