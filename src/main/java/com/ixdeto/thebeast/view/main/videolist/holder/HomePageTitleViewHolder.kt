/*
 * Shows the discover section title in a bold font loaded through FontLoader, with the item's total
 * count in brackets.
 */
package com.ixdeto.thebeast.view.main.videolist.holder

import android.view.View
import android.widget.TextView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.DiscoverBean
import com.ixdeto.thebeast.utils.FontLoader
import com.ixdeto.thebeast.view.main.videolist.model.BaseItem

class HomePageTitleViewHolder(itemView: View) : BaseViewHolder<BaseItem>(itemView) {
    private val tvStringDiscover = itemView.findViewById<View>(R.id.tv_string_Discover) as TextView

    override fun onBind(position: Int, iItem: BaseItem) {
        if (iItem is DiscoverBean) {
            onBindDiscover(position, iItem)
        }
    }

    private fun onBindDiscover(position: Int, iItem: DiscoverBean) {
        // The font is looked up on every bind, not once per holder.
        val mTypeface = FontLoader.getFont("fonts/FunctionBold.ttf")
        tvStringDiscover.setTypeface(mTypeface)

        // For example, a totalCount of 12 shows "Gossip(12)".
        tvStringDiscover.text = "Gossip(" + iItem.totalCount + ")"
    }
}
