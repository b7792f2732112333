/*
 * Holder that binds nothing; its row shows only what its inflated layout holds.
 */
package com.ixdeto.thebeast.view.main.videolist.holder

import android.view.View

import com.ixdeto.thebeast.view.main.videolist.model.BaseItem

class EndViewHolder(itemView: View) : BaseViewHolder<BaseItem>(itemView) {

    override fun onBind(position: Int, iItem: BaseItem) {
    }
}
