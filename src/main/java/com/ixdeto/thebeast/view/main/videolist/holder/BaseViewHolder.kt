/*
 * Base for the list's holders: the adapter calls onBind with the position and item, and T limits
 * which items a holder takes.
 */
package com.ixdeto.thebeast.view.main.videolist.holder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.view.main.videolist.model.BaseItem

abstract class BaseViewHolder<T : BaseItem>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun onBind(position: Int, iItem: T)
}
