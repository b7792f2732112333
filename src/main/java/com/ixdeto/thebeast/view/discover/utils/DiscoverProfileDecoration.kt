/*
 * getItemOffsets reserves a strip below each row except the last. onDraw paints the line in that
 * strip, starting at the row's bottom edge. Both use lineHeight, so the line fills the gap
 * exactly. Drawing in onDraw rather than onDrawOver puts the line beneath the rows' own content.
 */
package com.ixdeto.thebeast.view.discover.utils

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Thin grey line under every row of the profile list except the last, inset 15dp on both sides.
 */
class DiscoverProfileDecoration : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply {
        color = Color.parseColor("#E5E5E5")
        style = Paint.Style.FILL
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        // position < count - 1 leaves out the last row. With 5 items, rows 0 to 3 get the strip
        // and row 4 does not.
        outRect.set(0, 0, 0, if (position < count - 1) lineHeight(view) else 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val count = parent.adapter?.itemCount ?: 0
        // The inset is in pixels. At density 3.0 it is 45px on each side, inside the list's
        // padding.
        val inset = 15 * parent.resources.displayMetrics.density
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            // Children with no adapter position, such as rows being removed, are skipped along
            // with the last row.
            if (position < 0 || position >= count - 1) {
                continue
            }
            val top = child.bottom.toFloat()
            c.drawRect(parent.paddingLeft + inset, top, parent.width - parent.paddingRight - inset,
                    top + lineHeight(child), paint)
        }
    }

    /**
     * Half a dp, truncated, but never under 1px. Density 1.0 gives 0, raised to 1; 3.0 gives 1;
     * 4.0 gives 2.
     */
    private fun lineHeight(view: View): Int = Math.max(1, (0.5f * view.resources.displayMetrics.density).toInt())
}
