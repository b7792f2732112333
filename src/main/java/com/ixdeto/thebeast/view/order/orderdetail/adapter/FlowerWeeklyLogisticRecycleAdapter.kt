/*
 * Shows one row per package of a weekly flower delivery as a numbered step on a horizontal
 * timeline, with the date, status and background chosen from the package state. onBindViewHolder
 * first styles the row by state type. It then changes the number size and colours when the package
 * is highlighted and not cancelled. Last, it makes the row tappable, opening the logistics detail
 * screen, only when a status was shown and logistics data exists. The ViewHolder looks up its
 * child views once and sets each row's width to a quarter of the screen.
 */
package com.ixdeto.thebeast.view.order.orderdetail.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.OrderDetailBean
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.StringUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.order.logistic.activity.OrderLogisticsDetailSlidingActivity

import java.util.ArrayList

//包裹物流list
class FlowerWeeklyLogisticRecycleAdapter(private val mContext: Context, private val order_code: String, private val packagesList: ArrayList<OrderDetailBean.Packages>) : RecyclerView.Adapter<FlowerWeeklyLogisticRecycleAdapter.Companion.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflating with the parent but attachToRoot false gives the row layout params from the
        // RecyclerView, while the RecyclerView attaches the row itself.
        val view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_flower_weekly_deliver_logistic_list, parent, false)
        return ViewHolder(view, mContext)
    }

    /**
     * The list is held by reference, so the caller must notify the adapter after changing it; an
     * empty list shows no rows.
     */
    override fun getItemCount(): Int {
        return packagesList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The connecting lines are hidden at the ends of the timeline: with three packages, row 0
        // hides its left line and row 2 its right; a single package hides both.
        holder.line_left.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
        holder.line_right.visibility = if (position == packagesList.size - 1) View.INVISIBLE else View.VISIBLE
        holder.tv_number.text = (position + 1).toString()
        val packages = packagesList[position]
        val logistics = packages.logistics
        holder.tv_date.text = packages.receiveDate
        // Only the first three branches below set this to true; it later decides whether the row
        // can be tapped.
        var isShowState = false//是否显示右边已完成等信息
        // When state or its type is null, none of the styling below runs, so the row keeps
        // whatever the inflated or reused views already show.
        if (packages.state != null && packages.state!!.type != null) {
            holder.img_state.visibility = View.VISIBLE
            when {
                packages.state!!.type.equals(Constant.PACKAGE_STATE.ALREADY_RECEIVE, true) -> {//已完成
                    holder.tv_date.setTextColor(Color.parseColor("#000000"))
                    holder.bg_flower_weekly_deliver_logistic.setImageResource(R.mipmap.ic_flower_weekly_logistic_finished)//背景图
                    holder.layout_state.visibility = View.VISIBLE
                    holder.img_state.setImageResource(R.mipmap.ic_flower_weekly_delivered_right)
                    holder.tv_state.text = "已完成"
                    holder.tv_state.setTextColor(Color.parseColor("#6AA55C"))
                    isShowState = true
                }
                packages.state!!.type.equals(Constant.PACKAGE_STATE.WAITING_RECEIVE, true) -> {//待收货
                    holder.tv_date.setTextColor(Color.parseColor("#000000"))
                    holder.bg_flower_weekly_deliver_logistic.setImageResource(R.mipmap.ic_flower_weekly_logistic_delivering)//背景图
                    holder.layout_state.visibility = View.VISIBLE
                    holder.img_state.setImageResource(R.mipmap.ic_flower_weekly_delivering_right)
                    holder.tv_state.text = "待收货"
                    holder.tv_state.setTextColor(Color.parseColor("#E19448"))
                    isShowState = true
                }
                // A waiting-send package matches only when highlighted, and then it looks exactly
                // like waiting-receive; an unhighlighted one falls through to the else branch.
                packages.state!!.type.equals(Constant.PACKAGE_STATE.WAITING_SEND, true) && packages.highlight -> {//待发货
                    holder.tv_date.setTextColor(Color.parseColor("#000000"))
                    holder.bg_flower_weekly_deliver_logistic.setImageResource(R.mipmap.ic_flower_weekly_logistic_delivering)//背景图
                    holder.layout_state.visibility = View.VISIBLE
                    holder.img_state.setImageResource(R.mipmap.ic_flower_weekly_delivering_right)
                    holder.tv_state.text = "待收货"
                    holder.tv_state.setTextColor(Color.parseColor("#E19448"))
                    isShowState = true
                }
                // Cancelled rows show the label but hide the state image and leave isShowState
                // false, so they never open logistics.
                packages.state!!.type.equals(Constant.PACKAGE_STATE.UNSENT_CANCEL, true) -> {//已取消
                    holder.tv_date.setTextColor(Color.parseColor("#000000"))
                    holder.bg_flower_weekly_deliver_logistic.setImageResource(R.mipmap.ic_flower_weekly_logistic_undilivered)//背景图
                    holder.layout_state.visibility = View.VISIBLE
                    holder.img_state.visibility = View.GONE
                    holder.tv_state.text = "已取消"
                    holder.tv_state.setTextColor(Color.parseColor("#9A9A9A"))
                }
                else -> {//未送达
                    // Any other type greys the date and hides the whole status area; INVISIBLE
                    // keeps the area's space in the layout.
                    holder.tv_date.setTextColor(Color.parseColor("#838383"))
                    holder.bg_flower_weekly_deliver_logistic.setImageResource(R.mipmap.ic_flower_weekly_logistic_undilivered)//背景图
                    holder.layout_state.visibility = View.INVISIBLE
                }
            }
        }

        // The cast assumes layout_number sits inside a LinearLayout; the same params object is
        // changed and set back so the view is laid out again.
        val params = holder.layout_number.layoutParams as LinearLayout.LayoutParams
        // This runs after the state styling and overrides its date colour, background, image and
        // label colour, but not the label text or its visibility. A null state counts as not
        // cancelled here, so a highlighted package without a state still gets the large number.
        if (packages.highlight && !packages.state?.type.equals(Constant.PACKAGE_STATE.UNSENT_CANCEL, true)) {//高亮且未取消，放大序号
            // Highlighted numbers are 20sp in a 40x40dp box; others are 15sp in a 31x30dp box.
            holder.tv_number.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            params.width = UIUtils.dip2px(40.0)
            params.height = UIUtils.dip2px(40.0)
            holder.layout_number.layoutParams = params
            holder.tv_date.setTextColor(Color.parseColor("#000000"))
            holder.bg_flower_weekly_deliver_logistic.setImageResource(R.mipmap.ic_flower_weekly_logistic_delivering)//背景图
            holder.img_state.setImageResource(R.mipmap.ic_flower_weekly_delivering_right)
            holder.tv_state.setTextColor(Color.parseColor("#E19448"))
        } else {//普通序号
            holder.tv_number.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            params.width = UIUtils.dip2px(31.0)
            params.height = UIUtils.dip2px(30.0)
            holder.layout_number.layoutParams = params
        }

        //右侧显示了状态信息且有物流信息，才可以查看物流
        if (isShowState && logistics != null) {
            // The listener captures logistics and position from this bind; packagesList[position]
            // is read again when the tap happens.
            holder.layout_logistics_flower_weekly_deliver.isClickable = true
            holder.layout_logistics_flower_weekly_deliver.setOnClickListener {
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_order_detail_logistic))
                val intent = Intent(mContext, OrderLogisticsDetailSlidingActivity::class.java)
                val bundle = Bundle()
                bundle.putString(Constant.ORDER_CODE, order_code)
                bundle.putString(Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_CODE, logistics.id)
                bundle.putString(Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_PACKAGE_ID, packagesList[position].id)
                bundle.putString(Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_FLAG, Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_LIST)//订单物流
                bundle.putString(Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_TYPE, logistics.type)
                bundle.putString(Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_COMPANY_NAME, logistics.companyName)
                bundle.putString(Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_COMPANY_PHONE, logistics.companyPhone)
                bundle.putInt(Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_POSITION, position)
                // Header text for the detail screen; for position 1 it is "第2束花，" plus the
                // formatted send date plus "配送".
                bundle.putString(Constant.ORDER_LOGISTIC.ORDER_LOGISTIC_FLOWER_WEEKLY_DELIVER_DESC, "第" + (position + 1) + "束花，" + StringUtils.formatDate(packages.sendDate) + "配送")//物流模块头部描述
                intent.putExtras(bundle)
                mContext.startActivity(intent)
            }
        } else {
            // Holders are reused, so a row without a status or logistics must drop any listener
            // left from an earlier bind and stop being clickable.
            holder.layout_logistics_flower_weekly_deliver.setOnClickListener(null)
            holder.layout_logistics_flower_weekly_deliver.isClickable = false
        }
    }

    companion object {

        /**
         * Declared inside the companion object, so the adapter's type parameter refers to it as
         * Companion.ViewHolder.
         */
        class ViewHolder(view: View, mContext: Context) : RecyclerView.ViewHolder(view) {
            var layout_logistics_flower_weekly_deliver: LinearLayout = view.findViewById(R.id.layout_logistics_flower_weekly_deliver) as LinearLayout //物流模块
            var tv_number: TextView = view.findViewById(R.id.tv_number) as TextView
            var bg_flower_weekly_deliver_logistic: ImageView = view.findViewById(R.id.bg_flower_weekly_deliver_logistic) as ImageView
            var layout_number: RelativeLayout = view.findViewById(R.id.layout_number) as RelativeLayout
            var line_left: View = view.findViewById(R.id.line_left)
            var line_right: View = view.findViewById(R.id.line_right)
            var tv_date: TextView = view.findViewById(R.id.tv_date) as TextView
            var tv_state: TextView = view.findViewById(R.id.tv_state) as TextView
            var img_state: ImageView = view.findViewById(R.id.img_state) as ImageView
            var layout_state: LinearLayout = view.findViewById(R.id.layout_state) as LinearLayout
            init {
                // The cast assumes the logistics layout's parent is a LinearLayout. Each row takes
                // a quarter of the screen width, for example 270 px on a 1080 px wide screen,
                // whatever the number of packages.
                val params = layout_logistics_flower_weekly_deliver.layoutParams as LinearLayout.LayoutParams
                params.width = UIUtils.getScreenWidth(mContext) / 4
                layout_logistics_flower_weekly_deliver.layoutParams = params
            }

        }
    }
}
