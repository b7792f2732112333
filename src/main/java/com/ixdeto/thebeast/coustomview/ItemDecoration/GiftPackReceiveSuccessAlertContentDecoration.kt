package com.ixdeto.thebeast.coustomview.ItemDecoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of the gift list in the "gift pack received" alert: 10dp between rows, none above the
 * first row.
 */
class GiftPackReceiveSuccessAlertContentDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val space = (10 * parent.resources.displayMetrics.density).toInt()
        outRect.set(0, if (position > 0) space else 0, 0, 0)
    }
}
