/*
 * Binds the feed's title row; each bind only applies the bold font from fonts/FunctionBold.ttf to
 * its single text view and reads no item data.
 */
package com.ixdeto.thebeast.view.main.videolist.holder

import android.view.View
import android.widget.TextView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.utils.FontLoader
import com.ixdeto.thebeast.view.main.videolist.model.BaseItem

class TitleViewHolder(itemView: View) : BaseViewHolder<BaseItem>(itemView) {
    private var tvStringDiscover: TextView = itemView.findViewById(R.id.tv_string_Discover)
    override fun onBind(position: Int, iItem: BaseItem) {
        tvStringDiscover.typeface = FontLoader.getFont("fonts/FunctionBold.ttf")
    }
}
