/*
 * Confirms through a CustomJSDialog before the card text of an ItemViewHolder row is applied to
 * all cards. On confirm, the et_for and et_message text is stored into the card at position in
 * adapter.bean, and the bean is handed to onItemChangeListener.
 */
package com.ixdeto.thebeast.view.order.customcard

import android.view.View
import com.ixdeto.thebeast.coustomview.dialog.CustomJSDialog

class ApplyDialogClickListener(private var adapter: CustomLabelAdapter, private val position: Int, private val holder: CustomLabelAdapter.Companion.ItemViewHolder):View.OnClickListener{

    override fun onClick(view: View) {

        val dialog = CustomJSDialog.getInstance(adapter.mContext)
        dialog.setTitle("将第一张卡片的内容应用给所有卡片,是否继续？")
        dialog.setPositiveButton(
                "确认", false
        ) { dialog, _ ->
                adapter.bean.pack?.customCard?.cards!![position].to = holder.et_for.text.toString()
                adapter.bean.pack?.customCard?.cards!![position].content = holder.et_message.text.toString()
                // If pack, customCard or cards is null, the !! throws before this call. When no
                // listener is set, the edits are still stored.
                adapter.onItemChangeListener?.onApplytoAllClick(adapter.bean)
                dialog.dismiss()
        }
        dialog.setNegativeButton(
                "取消", false
        ) { dialog, _ ->
            dialog.dismiss()
        }
        dialog.showDialog()
    }
}
