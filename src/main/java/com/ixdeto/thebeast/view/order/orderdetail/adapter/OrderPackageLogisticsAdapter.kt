/*
 * Binds one row per package of an order, showing its latest logistics status, and opens the
 * logistics detail screen when that package has tracking entries. Each row takes one of three
 * forms. A package with logistics shows carrier, description and time. One with only a state shows
 * the state description. One with neither hides its whole layout. isEnabled decides clickability
 * both for the host list and, inside getView, for whether the tap listener and detail arrow
 * appear. Views are recycled through the ViewHolder kept in each row's tag.
 */
package com.ixdeto.thebeast.view.order.orderdetail.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.OrderDetailBean
import com.ixdeto.thebeast.view.order.logistic.activity.OrderLogisticsDetailSlidingActivity

class OrderPackageLogisticsAdapter constructor(private val mContext: Context, private val order_code: String, private val packages: ArrayList<OrderDetailBean.Packages>) : BaseAdapter() {

    override fun getItem(position: Int): Any {
        return packages[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return packages.size
    }

    /**
     * A row is enabled only when tsLogisticsDetailVO and its items are non-null and items is
     * non-empty. Any other package is disabled, even if it carries logistics.
     */
    override fun isEnabled(position: Int): Boolean {
        var items = packages[position].tsLogisticsDetailVO?.items
        return !(items == null || items.isEmpty())
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var packageInfo = packages[position]
        var logistic = packageInfo.logistics
        var state = packageInfo.state

        var holder: ViewHolder
        var view: View

        if (convertView == null) {
            holder = ViewHolder()
            view = LayoutInflater.from(mContext).inflate(R.layout.item_package_logistics_info, parent, false)
            holder.layout_whole_order_package_logistic = view.findViewById<View>(R.id.layout_whole_order_package_logistic) as LinearLayout
            holder.order_package_num = view.findViewById<View>(R.id.order_package_num) as TextView
            holder.layout_order_package_logistic = view.findViewById<View>(R.id.layout_order_package_logistic) as LinearLayout
            holder.tv_order_package_deliver_company = view.findViewById<View>(R.id.tv_order_package_deliver_company) as TextView
            holder.tv_logistics_new_state_desc = view.findViewById<View>(R.id.tv_logistics_new_state_desc) as TextView
            holder.tv_logistics_new_state_time = view.findViewById<View>(R.id.tv_logistics_new_state_time) as TextView
            holder.img_go_to_logistic_detail = view.findViewById<View>(R.id.img_go_to_logistic_detail) as ImageView
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        // Each branch sets the visibility of the views it shows or hides, since a recycled row may
        // keep settings from a package that took another branch.
        if (logistic != null) {
            holder.layout_whole_order_package_logistic?.visibility = View.VISIBLE

            holder.order_package_num?.text = "${mContext.getString(R.string.packages)}${position + 1} · "
            holder.tv_logistics_new_state_desc?.text = logistic.desc
            // The time line is hidden when dateTime is null or empty, instead of showing blank
            // text.
            if (logistic.dateTime.isNullOrEmpty()) {
                holder.tv_logistics_new_state_time?.visibility = View.GONE
            } else {
                holder.tv_logistics_new_state_time?.visibility = View.VISIBLE
                holder.tv_logistics_new_state_time?.text = logistic.dateTime
            }
            holder.tv_logistics_new_state_desc?.setTextColor(Color.parseColor("#1973E8"))
            // This is made visible again because the state branch hides it on the same recycled
            // view.
            holder.tv_order_package_deliver_company?.visibility = View.VISIBLE
            holder.tv_order_package_deliver_company?.text = logistic.companyName
            // Without tracking items, the arrow is made INVISIBLE rather than GONE, and the row
            // area is not clickable.
            if (!isEnabled(position)) {
                holder.img_go_to_logistic_detail?.visibility = View.INVISIBLE
                holder.layout_order_package_logistic?.isClickable = false
            } else {
                holder.img_go_to_logistic_detail?.visibility = View.VISIBLE
                holder.layout_order_package_logistic?.isClickable = true
                // The listener captures this binding's logistic and position; binding the row
                // again replaces it.
                holder.layout_order_package_logistic?.setOnClickListener {
                    val intent = Intent(mContext, OrderLogisticsDetailSlidingActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString(Constant.ORDER_CODE, order_code)
                    bundle.putString(Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_CODE, logistic.id)//运单号
                    bundle.putString(Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_PACKAGE_ID, packages[position].id)//包裹ID
                    bundle.putString(Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_FLAG, Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_LIST)
                    bundle.putString(Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_TYPE, logistic.type)
                    bundle.putString(Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_COMPANY_NAME, logistic.companyName)//物流公司
                    bundle.putString(Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_COMPANY_PHONE, logistic.companyPhone)//物流电话
                    // Position is the index in this adapter's list, while the label shows it plus
                    // one, so position 2 reads as number 3.
                    bundle.putInt(Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_POSITION, position)
                    bundle.putString(Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_FLOWER_WEEKLY_DELIVER_DESC, "")
                    intent.putExtras(bundle)
                    mContext.startActivity(intent)
                }
            }

        } else if (state != null) {
            // Only the state description is shown. Time, carrier and arrow are hidden, the area is
            // made not clickable, and the description gets a different colour from the logistics
            // branch.
            holder.layout_whole_order_package_logistic?.visibility = View.VISIBLE
            holder.order_package_num?.text = "${mContext.getString(R.string.packages)}${position + 1} · "
            holder.tv_logistics_new_state_time?.visibility = View.GONE
            holder.tv_order_package_deliver_company?.visibility = View.GONE
            holder.img_go_to_logistic_detail?.visibility = View.INVISIBLE
            holder.layout_order_package_logistic?.isClickable = false
            holder.tv_logistics_new_state_desc?.text = state.desc
            holder.tv_logistics_new_state_desc?.setTextColor(Color.parseColor("#E19448"))
        } else {
            // With neither logistics nor state, the row's whole layout is hidden, though the row
            // still counts in getCount.
            holder.layout_whole_order_package_logistic?.visibility = View.GONE
        }

        return view
    }

    companion object {
        class ViewHolder {
            var layout_whole_order_package_logistic: LinearLayout? = null
            var order_package_num: TextView? = null
            var layout_order_package_logistic: LinearLayout? = null
            var tv_order_package_deliver_company: TextView? = null
            var tv_logistics_new_state_desc: TextView? = null
            var tv_logistics_new_state_time: TextView? = null
            var img_go_to_logistic_detail: ImageView? = null
        }
    }
}
