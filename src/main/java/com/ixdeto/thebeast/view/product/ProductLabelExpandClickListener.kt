/*
 * Toggles a list of product labels between collapsed and expanded. It flips the adapter's expand
 * flag, sets the link text and arrow icon to match the new state, and then redraws the list.
 */
package com.ixdeto.thebeast.view.product

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.ProductDetailsBean
import com.ixdeto.thebeast.view.product.adapter.ListProductLabelAdapter

/**
 * 标签数量点击监听
 */
class ProductLabelExpandClickListener(private val labelAdapter: ListProductLabelAdapter,
                                      private val tvShowMore: TextView,
                                      private val arrowImageView: ImageView,
                                      private val response: ProductDetailsBean,
                                      private val number: Int) : View.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // The flag lives on the adapter, so the branch below reads the new value after the flip.
        labelAdapter.mExpand = !labelAdapter.mExpand
        if (labelAdapter.mExpand) {
            tvShowMore.text = "收起"
            arrowImageView.setBackgroundResource(R.drawable.icon_arrow_down_black)
        } else {
            // Collapsed text counts the hidden labels: with 7 labels and number 3 it reads
            // 查看其他4活动. Throws if labels is null.
            tvShowMore.text = "查看其他${response.labels!!.size - number}活动"
            arrowImageView.setBackgroundResource(R.drawable.icon_arrow_up_black)
        }
        // Without this, the list keeps showing the old expand state until something else redraws
        // it.
        labelAdapter.notifyDataSetChanged()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
