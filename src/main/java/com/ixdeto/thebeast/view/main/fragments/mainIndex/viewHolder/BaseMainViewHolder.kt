/*
 * Base RecyclerView holder typed to a BaseMainItem subtype; each subclass implements onBind to
 * fill its item view from that item and position.
 */
package com.ixdeto.thebeast.view.main.fragments.mainIndex.viewHolder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.view.main.fragments.mainIndex.model.BaseMainItem

abstract class BaseMainViewHolder<T : BaseMainItem>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * 实现具体的绑定逻辑
     */
    abstract fun onBind(position: Int, iItem: T)

}
