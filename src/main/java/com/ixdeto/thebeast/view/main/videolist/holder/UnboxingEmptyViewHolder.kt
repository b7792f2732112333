/*
 * Fills the empty-state row with a fixed placeholder message, ignoring the bound item and
 * position, so every bind writes the same text.
 */
package com.ixdeto.thebeast.view.main.videolist.holder

import android.view.View
import android.widget.TextView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.view.main.videolist.model.BaseItem

class UnboxingEmptyViewHolder(itemView: View) : BaseViewHolder<BaseItem>(itemView) {
    private val tvEmpty: TextView = itemView.findViewById(R.id.tv_integration_empty)
    override fun onBind(position: Int, iItem: BaseItem) {
        tvEmpty.text = "暂无晒单信息"
    }
}
