/*
 * Shows a bottom action sheet built from a JSPopoverBean and reports the outcome to the page
 * through bji's callback, using the callback id parsed from data. The dialog calls onSetParams,
 * where all view setup and click wiring happen. run then anchors the window at the bottom, shows
 * it unless the activity is finishing, and makes it full width. The local closedByButton flag and
 * the shared bji.mCurrentPosition let onDismiss tell whether a reply was already sent.
 */
package com.ixdeto.thebeast.jsbridge

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.dialog.ActionSheetDialog
import com.ixdeto.thebeast.model.JSPopoverBean
import com.ixdeto.thebeast.utils.OnClickEvent
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.order.idcard.adapter.JSPopoverAdapter

/**
 * 底部弹出的操作列表
 */
internal class ActionSheetRunnable(private val bji: BeastJsInterface, private val bean: JSPopoverBean, private val data: String) : Runnable {

    /**
     * The page hears back once per choice: null from the close button, the item index on a pick,
     * and jsonNull from onDismiss when the sheet closes any other way.
     */
    override fun run() {
        val dialog = ActionSheetDialog(bji.context)
        // Captured by both the button listener and onDismiss, so the two can see whether the close
        // button was the path taken.
        var closedByButton = false

        dialog.setOnSetParamsListener(object : ActionSheetDialog.OnSetParamsListener {
            override fun onSetParams() {
                dialog.setRecyclerViewLayout(LinearLayoutManager(bji.context))
                dialog.setTitleCenter()
                dialog.setDialogMargin(20, 0, 20, 20)
                dialog.setButtonLineHide()
                val button = dialog.button
                button.text = bean.closeButtonText
                button.setTextColor(UIUtils.getColor(R.color.text_color_selected))
                button.setBackgroundResource(R.drawable.action_sheet_popover_button)
                button.setOnClickListener(object : OnClickEvent() {
                    override fun singleClick(v: View) {
                        // Set before dismiss() so that onDismiss, which checks this flag, does not
                        // send a second reply.
                        closedByButton = true
                        // The `!!` throws if no callback is registered; the callback id is parsed
                        // from data again on each reply.
                        bji.mBeastJsCallback!!.onCallBack(null, bji.getMessageObject(data).callbackId)
                        dialog.dismiss()
                    }
                })
                // 48dp is converted to pixels, then passed through Float back to Int for the
                // button height.
                val height = UIUtils.dip2px(48.0).toFloat()
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height.toInt())
                // setMargins takes pixels, so this 20px top gap does not scale with screen
                // density.
                params.setMargins(0, 20, 0, 0)
                button.layoutParams = params
                dialog.recyclerView.setBackgroundResource(R.drawable.action_sheet_popover_recycleview)
                dialog.setTitleBack(R.drawable.action_sheet_popover_title)
                // Null options become an empty list, so the sheet then shows only the title and
                // the close button.
                val adapter = JSPopoverAdapter(dialog.recyclerView, bean.options ?: ArrayList())
                adapter.setLoadingComplete()
                adapter.setOnItemClickListener(object : JSPopoverAdapter.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        // Recording the index makes mCurrentPosition differ from -1, so onDismiss
                        // skips its jsonNull reply; Gson turns index 2 into "2".
                        bji.mCurrentPosition = position
                        bji.mBeastJsCallback!!.onCallBack(bji.mGson.toJson(position), bji.getMessageObject(data).callbackId)
                        dialog.dismiss()
                    }
                })
                dialog.setRecyclerViewAdapter(adapter)
                dialog.setTitle(bean.title)
            }

            override fun onDismiss() {
                // jsonNull is sent only while mCurrentPosition is still -1, so this relies on the
                // field being -1 before the sheet opens.
                if (!closedByButton && bji.mCurrentPosition == -1) {
                    bji.mBeastJsCallback!!.onCallBack(bji.getJsonNull(), bji.getMessageObject(data).callbackId)
                }
            }
        })

        // A null window throws here, before anything is shown.
        val window = dialog.window ?: throw NullPointerException()
        val attributes = window.attributes
        window.setGravity(Gravity.BOTTOM)
        // The sheet is not shown on a finishing activity, but the sizing below still runs.
        if (!bji.context.isFinishing) {
            dialog.show()
        }
        // The size is applied after show(), onto attributes refreshed from the window, and then
        // written back so it takes effect.
        attributes.copyFrom(window.attributes)
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = attributes
    }
}
