/*
 * Shows a bottom single-choice list from a JSSelectBean, preselecting bean.selectIndex. Every
 * dismissal sends a JSSelectResultBean with the final index and whether the user picked an item or
 * cancelled. bji.mCurrentPosition is shared state: it seeds the adapter's highlight, is updated on
 * click, and is read in onDismiss. run sets up the listener, shows the dialog unless the activity
 * is finishing, then sizes the window by option count.
 */
package com.ixdeto.thebeast.jsbridge

import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.dialog.SelectDialog
import com.ixdeto.thebeast.model.JSSelectBean
import com.ixdeto.thebeast.model.JSSelectResultBean
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.my.coupon.adapter.CardSelectorAdapter

/**
 * 底部弹出的单选列表
 */
internal class SelectRunnable(private val bji: BeastJsInterface, private val bean: JSSelectBean, private val data: String) : Runnable {

    override fun run() {
        val dialog = SelectDialog(bji.context)
        // -1 here means no preselection; it is resolved in onSetParams.
        bji.mCurrentPosition = bean.selectIndex
        dialog.setOnSetParamsListener(object : SelectDialog.OnSetParamsListener {
            // Stays USER_CANCEL unless an item is clicked, so the cancel button and any other
            // dismissal report a cancel with the current index.
            var resultType = JSSelectResultBean.SelectResultType.USER_CANCEL
            override fun onSetParams() {
                dialog.setRecyclerViewLayout(LinearLayoutManager(bji.context))
                dialog.setTitleCenter()
                dialog.llyDialog.setBackgroundColor(UIUtils.getColor(R.color.window_background))
                //沿用优惠券的选择器适配器
                val adapter = CardSelectorAdapter(dialog.recyclerView, bean.options ?: ArrayList())
                adapter.setLoadingComplete()
                // With 3 options and no preselection, index 2 is highlighted and reported on
                // cancel; empty options give -1, and null options leave it at -1.
                if (bji.mCurrentPosition == -1) {//未指定选中项时默认选中最后一项
                    if (null != bean.options) {
                        bji.mCurrentPosition = bean.options!!.size - 1
                        adapter.currentPosition = bean.options!!.size - 1
                    }
                } else {
                    adapter.currentPosition = bji.mCurrentPosition
                }
                adapter.setOnItemClickListener(object : CardSelectorAdapter.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        bji.mCurrentPosition = position
                        adapter.currentPosition = position
                        // Set before dismiss() so onDismiss reports USER_SELECT.
                        resultType = JSSelectResultBean.SelectResultType.USER_SELECT//记录为用户主动选择
                        // Redraws the rows so the highlight moves to the clicked item.
                        adapter.notifyDataSetChanged()
                        dialog.dismiss()
                    }
                })
                // Only dismisses; onDismiss then reports the cancel together with the index still
                // held.
                dialog.tv_select_cancel.setOnClickListener { v ->
                    dialog.dismiss()
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
                dialog.setRecyclerViewAdapter(adapter)
                dialog.setTitle(bean.title)
            }

            override fun onDismiss() {
                // This local bean shadows the JSSelectBean property within onDismiss.
                val bean = JSSelectResultBean()
                bean.index = bji.mCurrentPosition
                bean.action = resultType
                // The `!!` throws if no callback is registered.
                bji.mBeastJsCallback!!.onCallBack(bji.mGson.toJson(bean), bji.getMessageObject(data).callbackId)
            }
        })
        // A null window throws here, before anything is shown.
        val window = dialog.window ?: throw NullPointerException()
        val attributes = window.attributes
        window.setGravity(Gravity.BOTTOM)
        if (!bji.context.isFinishing) {
            dialog.show()
        }
        attributes.copyFrom(window.attributes)
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        if (null != bean.options) {
            // Heights switch above 5 options: 6 options on a 2000px screen give 1000px, while
            // exactly 5 options wrap content.
            if (bean.options!!.size > 5) {
                attributes.height = (UIUtils.getScreenHeight(bji.context) * 0.5).toInt()
            } else {
                attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        } else {
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        window.attributes = attributes
    }
}
