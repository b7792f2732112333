/*
 * Asks in a CustomJSDialog whether to apply the card text to all cards, for rows bound through
 * ItemViewHolder2. Confirming saves the row's typed recipient and message into adapter.bean and
 * passes the bean on, while cancelling only closes the dialog.
 */
package com.ixdeto.thebeast.view.order.customcard

import android.view.View
import com.ixdeto.thebeast.coustomview.dialog.CustomJSDialog

class ApplyDialog2ClickListener(private var adapter: CustomLabelAdapter, private val position: Int, private val holder: CustomLabelAdapter.Companion.ItemViewHolder2):View.OnClickListener{

    override fun onClick(view: View) {

        val dialog = CustomJSDialog.getInstance(adapter.mContext)
        dialog.setTitle("将第一张卡片的内容应用给所有卡片,是否继续？")
        dialog.setPositiveButton(
                "确认", false
        ) { dialog, _ ->
                adapter.bean.pack?.customCard?.cards!![position].to = holder.et_for.text.toString()
                adapter.bean.pack?.customCard?.cards!![position].content = holder.et_message.text.toString()
                // The card at position is written first, so the listener receives a bean that
                // already holds this row's latest edits.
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
