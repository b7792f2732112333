/*
 * Binds a list of order summaries to order-list rows, one freshly inflated item_order_all view per
 * getView call. For each order it fills a nested goods list, computes the total item count, and
 * sets the visibility, text and colour of the state label and action buttons from the order's
 * state, groupon, review, deposit and third-party fields. Pending payment or review orders start
 * an OrderCountDown on the state label; every countdown started is kept in timeDownerList. Button
 * taps are forwarded with the row position to an optional OrderListClickListener.
 */
package com.ixdeto.thebeast.view.order.orderlist.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.AutoZoomTextView
import com.ixdeto.thebeast.coustomview.MeasuredListView
import com.ixdeto.thebeast.model.bean.OrderSimpleBean
import com.ixdeto.thebeast.utils.ListViewUtils
import com.ixdeto.thebeast.utils.OrderCountDown
import com.ixdeto.thebeast.utils.PriceUtils
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.UIUtils

/**
 * orderList is read by position in getView, getItem and getCount, so the adapter always reflects
 * the list's current contents when the view asks.
 */
class OrderAllAdapter(private val context: Context, private val orderList: ArrayList<OrderSimpleBean>) : BaseAdapter() {

    /**
     * Holds the countdown most recently started by getView; each new countdown replaces the
     * reference.
     */
    var timeDowner: OrderCountDown? = null
    /**
     * Every countdown started by getView is appended here; nothing in this class removes or stops
     * entries, so the list grows with each bind of a pending order.
     */
    var timeDownerList: ArrayList<OrderCountDown> = ArrayList()

    private var orderListClickListener: OrderListClickListener? = null

    /**
     * The listener is optional; all click handlers call it through a safe call, so taps do nothing
     * until one is set.
     */
    fun setOnOrderListClickListener(listener: OrderListClickListener) {
        this.orderListClickListener = listener
    }

    /**
     * Inflates a new row and a new ViewHolder on every call without reusing convertView, so each
     * call also attaches fresh listeners and may start a new countdown.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val order = orderList[position]
        val holder = ViewHolder()
        val view = LayoutInflater.from(context).inflate(R.layout.item_order_all, parent, false)
        holder.tv_order_time = view.findViewById(R.id.tv_order_time) as TextView
        holder.tv_order_expired = view.findViewById(R.id.tv_order_expired) as AutoZoomTextView
        holder.tv_order_goods_num = view.findViewById(R.id.tv_order_goods_num) as TextView
        holder.tv_order_total_price = view.findViewById(R.id.tv_order_total_price) as TextView
        holder.tv_to_order_detail = view.findViewById(R.id.tv_to_order_detail) as TextView
        holder.tv_to_groupon_detail = view.findViewById(R.id.tv_to_groupon_detail) as TextView
        holder.tv_go_to_comment_order_earn_points = view.findViewById(R.id.tv_go_to_comment_order_earn_points) as TextView
        holder.tv_pay_or_confirm = view.findViewById(R.id.tv_pay_or_confirm) as TextView
        holder.listview_order_content = view.findViewById(R.id.listview_order_content) as MeasuredListView
        holder.layout_order_content = view.findViewById(R.id.layout_order_content) as LinearLayout
        holder.layout_order_present = view.findViewById(R.id.layout_order_present) as RelativeLayout
        holder.tv_order_present_content = view.findViewById(R.id.tv_order_present_content) as TextView
        holder.tv_order_present_num = view.findViewById(R.id.tv_order_present_num) as TextView
        holder.layout_idcard_check = view.findViewById(R.id.layout_idcard_check) as LinearLayout
        holder.tv_idcard_check_state = view.findViewById(R.id.tv_idcard_check_state) as TextView
        holder.img_idcard_check = view.findViewById(R.id.img_idcard_check) as ImageView
        holder.tv_go_to_check_out = view.findViewById(R.id.tv_go_to_check_out) as TextView
        holder.tv_third_party_order=view.findViewById(R.id.tv_third_party_order) as TextView

        val listview_order_content = holder.listview_order_content
        // The nested goods list gets an adapter only when both the order id and its packs are
        // present; otherwise it is left without one.
        if (order.id != null && order.packs != null) {
            val adapter = OrderListContentAdapter(context, order.id!!,
                    order.packs!!, Constant.FROM_ORDER_LIST)
            ListViewUtils.setListViewHeightBasedOnChildren(listview_order_content)
            listview_order_content.dividerHeight = 0
            listview_order_content.adapter = adapter
        }
        // The ID-card prompt ends up visible only for an overseas order whose identity audit
        // status is AUDIT_FAILURE and whose state is not cancelled; every other path hides it.
        if (order.hasOverseaProducts) {
            if (order.tsOrderIdentity != null) {
                if (order.tsOrderIdentity!!.auditStatus == "AUDIT_FAILURE") {
                    holder.layout_idcard_check.visibility = View.VISIBLE
                    holder.tv_idcard_check_state.text = "身份证照片不清晰，请重新上传"
                    holder.tv_idcard_check_state.setTextColor(Color.parseColor("#E19448"))
                    holder.img_idcard_check.visibility = View.VISIBLE
                    holder.layout_idcard_check.setOnClickListener({ orderListClickListener?.onClickToUpdateIdCard(position) })
                    // Runs after the prompt was made visible, so a cancelled order hides it again
                    // even though its click listener stays attached.
                    if (order.state != null && order.state!!.type != null) {
                        if (order.state!!.type == Constant.ORDER_STATE.ORDER_STATE_CANCELLED) {
                            holder.layout_idcard_check.visibility = View.GONE
                        }
                    }
                } else {
                    holder.layout_idcard_check.visibility = View.GONE
                }
            } else {
                holder.layout_idcard_check.visibility = View.GONE
            }
        } else {
            holder.layout_idcard_check.visibility = View.GONE
        }
        // The pay button is visible only when the state type is exactly PAYING; a missing state or
        // a missing type hides it.
        if (order.state != null) {
            if (order.state!!.type != null) {
                if (order.state!!.type == Constant.ORDER_STATE.ORDER_STATE_PAYING) {
                    holder.tv_pay_or_confirm.visibility = View.VISIBLE
                } else {
                    holder.tv_pay_or_confirm.visibility = View.GONE
                }
            } else {
                holder.tv_pay_or_confirm.visibility = View.GONE
            }
        } else {
            holder.tv_pay_or_confirm.visibility = View.GONE
        }
        // A null state or type counts as not paying here, so such an order still shows the groupon
        // button when it has a grouponVO whose state is not notgroup.
        holder.tv_to_groupon_detail.visibility = if ((order.state?.type != Constant.ORDER_STATE.ORDER_STATE_PAYING && order.grouponVO != null
                        && order.grouponVO!!.state != "notgroup")) View.VISIBLE else View.GONE

        if (order.shareOrder == null) {
            holder.tv_go_to_comment_order_earn_points.visibility = View.GONE
        } else {
            holder.tv_go_to_comment_order_earn_points.visibility = View.VISIBLE
            // The same button is restyled for two cases: an order already reviewed gets a 78dp
            // width with the detail-style look, and an unreviewed one gets 93dp with the pay-style
            // look.
            val layoutParams = holder.tv_go_to_comment_order_earn_points.layoutParams as LinearLayout.LayoutParams
            if (order.shareOrder!!.hasComment) {
                layoutParams.width = UIUtils.dp2px(78)
                holder.tv_go_to_comment_order_earn_points.text = "我的评价"
                holder.tv_go_to_comment_order_earn_points.setBackgroundResource(R.drawable.selector_color_bg_order_go_to_detail)
                holder.tv_go_to_comment_order_earn_points.setTextColor(UIUtils.getColorStateList(R.drawable.selector_color_tv_order_go_to_detail))
            } else {
                layoutParams.width = UIUtils.dp2px(93)
                holder.tv_go_to_comment_order_earn_points.text = "评价赚积分"
                holder.tv_go_to_comment_order_earn_points.setBackgroundResource(R.drawable.selector_color_bg_order_go_to_pay)
                holder.tv_go_to_comment_order_earn_points.setTextColor(UIUtils.getColorStateList(R.drawable.selector_color_tv_order_go_to_pay))
            }
            // Reassigning the mutated params makes the width change take effect.
            holder.tv_go_to_comment_order_earn_points.layoutParams = layoutParams//此方法就是让其生效的方法
        }

        //设置需要的数据
        holder.tv_order_time.text = TimeUtils.getStringDateByLong(order.createTime)
        //设置商品总个数
        var num = 0
        // Sums count over all packs; for packs with counts 2 and 3 the label shows 5, and a null
        // or empty list shows 0.
        if (order.packs != null && order.packs!!.size > 0) {
            for (i in 0 until order.packs!!.size) {
                num += order.packs!![i].count
            }
        }
        holder.tv_order_goods_num.text = context.getString(R.string.describe_order_goods_num, num.toString())

        // The price is converted to Double and handed to PriceUtils, which writes it into the
        // total price view.
        PriceUtils.formatTo2(context, order.price.toDouble(), holder.tv_order_total_price)

        // The chain picks the label colour by state type: DONE uses green, DELIVERING or
        // WAITING_DELIVER uses orange, any other type except PAYING and HOLD_REVIEW uses grey, and
        // PAYING or HOLD_REVIEW falls to the countdown branch. A null state or type leaves the
        // label untouched.
        if (order.state != null && order.state!!.type != null) {
            if (order.state!!.type != Constant.ORDER_STATE.ORDER_STATE_PAYING
                    && order.state!!.type != Constant.ORDER_STATE.ORDER_STATE_HOLD_REVIEW
                    && order.state!!.type != Constant.ORDER_STATE.ORDER_STATE_DELIVERING
                    && order.state!!.type != Constant.ORDER_STATE.ORDER_STATE_WAITING_DELIVER
                    && order.state!!.type == Constant.ORDER_STATE.ORDER_STATE_DONE) {
                holder.tv_order_expired.text = order.state!!.name
                holder.tv_order_expired.setTextColor(Color.parseColor("#6AA55C"))
            } else if (order.state!!.type != Constant.ORDER_STATE.ORDER_STATE_PAYING
                    && order.state!!.type != Constant.ORDER_STATE.ORDER_STATE_HOLD_REVIEW
                    && (order.state!!.type == Constant.ORDER_STATE.ORDER_STATE_DELIVERING
                    || order.state!!.type == Constant.ORDER_STATE.ORDER_STATE_WAITING_DELIVER)) {
                holder.tv_order_expired.text = order.state!!.name
                holder.tv_order_expired.setTextColor(Color.parseColor("#E19448"))
            } else if (order.state!!.type != Constant.ORDER_STATE.ORDER_STATE_PAYING
                    && order.state!!.type != Constant.ORDER_STATE.ORDER_STATE_HOLD_REVIEW) {
                holder.tv_order_expired.text = order.state!!.name
                holder.tv_order_expired.setTextColor(Color.parseColor("#838383"))
            } else {
                // Groupon orders awaiting review count down to the group expiry
                if (order.state!!.type == Constant.ORDER_STATE.ORDER_STATE_HOLD_REVIEW) {
                    // This writes into the order bean itself, so a review order with no groupon
                    // gets payExpireTime 0 and falls to the grey state-name branch below.
                    order.payExpireTime = order.grouponVO?.groupExpireTime ?: 0L
                }
                // A zero expiry means there is nothing to count down, so the state name is shown
                // instead of starting a timer.
                if (order.payExpireTime != 0L) {
                    if (order.state!!.type == Constant.ORDER_STATE.ORDER_STATE_PAYING) {
                        holder.tv_order_expired.setTextColor(Color.parseColor("#C44747"))
                    } else {
                        holder.tv_order_expired.setTextColor(Color.parseColor("#E36A52"))
                    }
                    // The countdown receives the state label, the order and the pay button, with a
                    // 1000 ms step and the ORDER_LIST tag, and is started right after being
                    // recorded in timeDownerList.
                    timeDowner = OrderCountDown(context, holder.tv_order_expired, order, 1000L, "ORDER_LIST", holder.tv_pay_or_confirm)
                    timeDownerList.add(timeDowner!!)
                    timeDowner!!.start()
                } else {
                    holder.tv_order_expired.text = order.state!!.name
                    holder.tv_order_expired.setTextColor(Color.parseColor("#838383"))
                }
            }
        }


        //监听事件
        holder.tv_to_groupon_detail.setOnClickListener({ orderListClickListener?.onClickToGroupon(position) })
        holder.tv_to_order_detail.setOnClickListener(View.OnClickListener { orderListClickListener?.onClickToDetail(position) })
        holder.tv_pay_or_confirm.setOnClickListener(View.OnClickListener { orderListClickListener?.onClickToPay(position) })
        // This block runs after the state block, so for NOTSTARTED, STARTED and FINISHED deposit
        // pay statuses the label text becomes state.desc in orange, replacing what was set above
        // at bind time. Any other non-null status leaves the check-out button and label as they
        // were.
        if (order.finalOrderVO?.payStatus != null) {
            if (order.finalOrderVO?.payStatus == "NOTSTARTED") {
                holder.tv_go_to_check_out.text = UIUtils.getString(R.string.check_out_deposit_product)
                holder.tv_go_to_check_out.visibility = View.VISIBLE
                holder.tv_order_expired.text = order.state?.desc
                holder.tv_order_expired.setTextColor(Color.parseColor("#E19448"))
            } else if (order.finalOrderVO?.payStatus == "STARTED") {
                holder.tv_go_to_check_out.text = UIUtils.getString(R.string.buy_deposit_product)
                holder.tv_go_to_check_out.visibility = View.VISIBLE
                holder.tv_order_expired.text = order.state?.desc
                holder.tv_order_expired.setTextColor(Color.parseColor("#E19448"))
            } else if ((order.finalOrderVO?.payStatus ?: null) == "FINISHED") {
                holder.tv_go_to_check_out.visibility = View.GONE
                holder.tv_order_expired.text = order.state?.desc
                holder.tv_order_expired.setTextColor(Color.parseColor("#E19448"))
            }
        }
        // The raw enum value is shown by default; two known values are replaced with bracketed
        // labels. When the enum is null the view's visibility is not changed here.
        if (order.thirdpartyOrderTypeEnum != null) {
            holder.tv_third_party_order.visibility = View.VISIBLE
            holder.tv_third_party_order.text = order.thirdpartyOrderTypeEnum
            if (order.thirdpartyOrderTypeEnum == "TIAN_MAO") {
                holder.tv_third_party_order.text = "[天猫]"
            } else if (order.thirdpartyOrderTypeEnum == "JING_DONG") {
                holder.tv_third_party_order.text = "[京东]"
            }
        }
        // The check-out listener is attached whether or not the button was made visible above.
        holder.tv_go_to_check_out.setOnClickListener { orderListClickListener?.onClickToCheckOut(position) }

        // With exactly one shareable item, the tap goes to the comment detail if already reviewed,
        // otherwise to posting a comment; any other total opens the comment list. A null
        // shareOrder makes the tap a no-op.
        holder.tv_go_to_comment_order_earn_points.setOnClickListener {
            order.shareOrder?.let {
                if (it.total == 1) {
                    if (it.hasComment) {
                        orderListClickListener?.onClickToCommentDetail(position)
                    } else {
                        orderListClickListener?.onClickToPostComment(position)
                    }
                } else {
                    orderListClickListener?.onClickToMyCommentList(position)
                }
            }
        }

        return view
    }

    override fun getItem(position: Int): Any {
        return orderList[position]
    }

    override fun getCount(): Int {
        return orderList.size
    }

    /**
     * The id is the position itself, so ids are not stable when orderList is reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    companion object {

        /**
         * Caches the row's child views for one getView call; every field is lateinit and assigned
         * right after inflation, and reading one before that throws.
         */
        internal class ViewHolder {
            lateinit var layout_order_content: LinearLayout
            lateinit var layout_order_present: RelativeLayout
            lateinit var listview_order_content: MeasuredListView
            lateinit var tv_order_time: TextView
            lateinit var tv_order_expired: AutoZoomTextView
            lateinit var tv_order_goods_num: TextView
            lateinit var tv_order_total_price: TextView
            lateinit var tv_order_present_content: TextView
            lateinit var tv_order_present_num: TextView
            lateinit var tv_to_order_detail: TextView
            lateinit var tv_to_groupon_detail: TextView
            lateinit var tv_pay_or_confirm: TextView
            lateinit var tv_go_to_comment_order_earn_points: TextView
            lateinit var layout_idcard_check: LinearLayout
            lateinit var tv_idcard_check_state: TextView
            lateinit var img_idcard_check: ImageView
            lateinit var tv_go_to_check_out: TextView
            lateinit var tv_third_party_order:TextView
        }
    }

    /**
     * Each callback receives the adapter position, which the implementer maps back to an entry of
     * orderList.
     */
    interface OrderListClickListener {
        fun onClickToGroupon(position: Int)

        fun onClickToDetail(position: Int)

        fun onClickToPay(position: Int)

        fun onClickToCommentDetail(position: Int)

        fun onClickToPostComment(position: Int)

        fun onClickToMyCommentList(position: Int)

        fun onClickToUpdateIdCard(position: Int)

        fun onClickToCheckOut(position: Int)
    }
}
