package com.ixdeto.thebeast.view.social

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Horizontal image row of a new post: a 10dp gap after every item except the last one.
 */
class PostTopicItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        val gap = (10 * view.resources.displayMetrics.density + 0.5f).toInt()
        outRect.set(0, 0, if (position in 0 until count - 1) gap else 0, 0)
    }
}
