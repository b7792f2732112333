/*
 * Shows a row with the count of new updates from a DiscoverBean's remindCount and forwards taps on
 * it to onDynamicRemindClick. When the count is zero the whole item view is hidden instead.
 * Visibility is set on both branches, so a recycled holder never keeps the state of its previous
 * item.
 */
package com.ixdeto.thebeast.view.main.videolist.holder

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.DiscoverBean
import com.ixdeto.thebeast.view.main.listener.VideoItemClickListener
import com.ixdeto.thebeast.view.main.videolist.model.BaseItem

class DynamicRemindViewHolder(itemView: View, private val mVideoItemClickListener: VideoItemClickListener) : BaseViewHolder<BaseItem>(itemView) {
    private val tvDynamicRemindCount = itemView.findViewById<View>(R.id.tvDynamicRemindCount) as TextView
    private val layoutDynamicRemindCount = itemView.findViewById<View>(R.id.layoutDynamicRemindCount) as LinearLayout

    override fun onBind(position: Int, iItem: BaseItem) {
        if (iItem is DiscoverBean) {
            onBindDiscover(position, iItem)
        }
    }

    private fun onBindDiscover(position: Int, iItem: DiscoverBean) {
        // Only exactly zero hides the row; any other count is shown as text.
        if (iItem.remindCount == 0) {
            itemView.visibility = View.GONE
        } else {
            itemView.visibility = View.VISIBLE
            // For example, a remindCount of 3 reads "3条新动态".
            tvDynamicRemindCount.text = iItem.remindCount.toString() + "条新动态"
            // Set on each bind, which replaces the previous listener on this view.
            layoutDynamicRemindCount.setOnClickListener {
                mVideoItemClickListener.onDynamicRemindClick()
            }
        }


    }
}
