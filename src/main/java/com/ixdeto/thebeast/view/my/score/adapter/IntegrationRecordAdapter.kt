/*
 * Binds each MemberPointBean in the given list to one row inflated from
 * item_integration_record_list. Each row shows the reason, the signed point change, the formatted
 * time and up to two optional order lines. The adapter reads the caller's list directly, so
 * changes to that list appear only after the caller notifies the adapter. ViewHolder looks up the
 * row's views once when the row is inflated, so onBindViewHolder only sets text and visibility.
 */
package com.ixdeto.thebeast.view.my.score.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.MemberPointBean
import com.ixdeto.thebeast.utils.PriceUtils
import com.ixdeto.thebeast.utils.TimeUtils

/**
 * 积分记录列表
 */
class IntegrationRecordAdapter(private val integrationList: ArrayList<MemberPointBean>, private val context: Context) : RecyclerView.Adapter<IntegrationRecordAdapter.Companion.ViewHolder>() {
    companion object {
        /**
         * Each lookup is cast at construction, so a layout missing one of these ids, or holding a
         * non-TextView under it, fails when the row is inflated rather than when it is bound.
         */
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var tv_integration_desc = view.findViewById<View>(R.id.tv_integration_desc) as TextView
            var tv_integration_count = view.findViewById<View>(R.id.tv_integration_count) as TextView
            var tv_integration_record_time = view.findViewById<View>(R.id.tv_integration_record_time) as TextView
            var tv_integration_order_id = view.findViewById<View>(R.id.tv_integration_order_id) as TextView
            var layout_order_last_line: View = view.findViewById(R.id.layout_order_last_line)
            var tv_integration_third_party_order_id = view.findViewById<View>(R.id.tv_integration_third_party_order_id) as TextView
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_integration_record_list, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return integrationList.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val bean = integrationList[position]
        viewHolder.tv_integration_desc.text = bean.reason
        // Only a strictly positive delta gets an explicit "+". Zero and negative values are shown
        // exactly as PriceUtils formats them. For example, a delta of 5 shows as "+" followed by
        // the formatted 5.
        if (bean.delta > 0) {
            viewHolder.tv_integration_count.text = "+" + PriceUtils.formatToDouble(bean.delta)
        } else {
            viewHolder.tv_integration_count.text = PriceUtils.formatToDouble(bean.delta)
        }
        viewHolder.tv_integration_record_time.text = TimeUtils.getStringDateByLong(bean.time)
        // Visibility is set in both branches because holders are recycled, so a row without an
        // order id would otherwise keep showing a previous row's order line.
        if (null != bean.orderId) {
            viewHolder.tv_integration_order_id.visibility = View.VISIBLE
            viewHolder.tv_integration_order_id.text = "订单号：" + bean.orderId!!
        } else {
            viewHolder.tv_integration_order_id.visibility = View.GONE
        }

        // The third-party line is shown only when the type name is non-null and non-empty and
        // there is at least one code. An empty code list hides the line.
        if (bean.thirdpartyOrderTypeEnum == null || (bean.thirdpartyOrderTypeEnum == "") || bean.thirdpartyOrderCodes.isNullOrEmpty()) {
            viewHolder.tv_integration_third_party_order_id.visibility = View.GONE
        } else {
            viewHolder.tv_integration_third_party_order_id.visibility = View.VISIBLE
            // For example, codes ["A", "B"] build "; A; B", and removing the leading "; " leaves
            // "A; B" after the type name and label.
            var orderStr = ""
            for (order in bean.thirdpartyOrderCodes!!) {
                orderStr +=  "; $order"
            }
            viewHolder.tv_integration_third_party_order_id.text =  bean.thirdpartyOrderTypeEnum + "订单号：" + orderStr.removePrefix("; ")
        }
    }
}
