package com.ixdeto.thebeast.view.product

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Horizontal category row above the product list: 15dp before the first title, 10dp between
 * titles and 15dp after the last one.
 */
class CategoryItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val density = view.resources.displayMetrics.density
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        val edge = (15 * density + 0.5f).toInt()
        val gap = (10 * density + 0.5f).toInt()
        outRect.set(if (position == 0) edge else 0, 0, if (position == count - 1) edge else gap, 0)
    }
}
