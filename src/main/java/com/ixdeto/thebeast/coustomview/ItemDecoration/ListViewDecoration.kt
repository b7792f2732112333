/*
 * Reserves a bottom gap under every row except the last in getItemOffsets, and paints a rectangle
 * into that gap in onDraw. Both methods decide by comparing the adapter position with the
 * adapter's item count.
 */
package com.ixdeto.thebeast.coustomview.ItemDecoration

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a thin grey divider under every row of a vertical list except the last one.
 */
class ListViewDecoration : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { color = Color.parseColor("#E5E5E5") }

    /**
     * Half a dp in pixels, rounded down, but at least 1. Density 3 gives 1 (from 1.5), and density
     * 1 gives 0, raised to 1.
     */
    private fun dividerHeight(parent: RecyclerView): Int =
        Math.max(1, (0.5f * parent.resources.displayMetrics.density).toInt())

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        // A view with no adapter position gets no gap. Without an adapter the count is 0, so no
        // row gets one.
        if (position != RecyclerView.NO_POSITION && position < count - 1) {
            outRect.set(0, 0, 0, dividerHeight(parent))
        } else {
            outRect.set(0, 0, 0, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        val height = dividerHeight(parent)
        val count = parent.adapter?.itemCount ?: 0
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || position >= count - 1) {
                continue
            }
            val params = child.layoutParams as RecyclerView.LayoutParams
            // The rectangle starts just below the row's bottom margin and follows translationY, so
            // it moves with an animated row.
            val top = child.bottom + params.bottomMargin + Math.round(child.translationY)
            c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), (top + height).toFloat(), paint)
        }
    }
}
