package com.ixdeto.thebeast.view.social

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * A long press on a picked image starts dragging it; the "add" tile cannot be dragged. Touches
 * are only watched, so the rows' own clicks keep working.
 */
class ImageTouchListener(private val recyclerView: RecyclerView,
                         view: View,
                         private val activity: PostTopicActivity) : RecyclerView.SimpleOnItemTouchListener() {

    private val gestureDetector = GestureDetector(view.context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onLongPress(e: MotionEvent) {
            val child = recyclerView.findChildViewUnder(e.x, e.y) ?: return
            val holder = recyclerView.getChildViewHolder(child)
            if (holder.layoutPosition < activity.imageListToUpload.size) {
                activity.itemTouchHelper?.startDrag(holder)
            }
        }
    })

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(e)
        return false
    }
}
