/*
 * Binds one row per delivery package of an order detail, showing a heading and a nested list of
 * that package's packs. The constructor drops packages without packs, so getCount, getItem and
 * getView all index the filtered list rather than the one passed in. Each getView call reuses a
 * recycled row through its ViewHolder, picks the heading from the package's dates, and hands the
 * packs to a fresh OrderListContentAdapter.
 */
package com.ixdeto.thebeast.view.order.orderdetail.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.MeasuredListView
import com.ixdeto.thebeast.model.bean.OrderDetailBean
import com.ixdeto.thebeast.utils.ListViewUtils
import com.ixdeto.thebeast.view.order.orderlist.adapter.OrderListContentAdapter

class OrderDetailPackageAdapter constructor(private val mContext: Context, private val orderID: String, private var packages: ArrayList<OrderDetailBean.Packages>) : BaseAdapter() {

    /**
     * A package whose packs is null counts as size 0 and is removed, so every row shown has at
     * least one pack.
     */
    init {
        // keep only packages that contain at least one pack
        val collect = packages.filter { (it.packs?.size ?: 0) > 0 }

        // filter returns a new list, so the caller's ArrayList is left unchanged and its positions
        // may not match the positions here.
        packages = ArrayList(collect)

    }

    override fun getItem(position: Int): Any {
        return packages[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return packages.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var packageInfo = packages[position]
        var holder: ViewHolder
        var view: View

        // Only a freshly inflated row looks up its child views; a recycled row takes them from the
        // holder stored in its tag.
        if (convertView == null) {
            holder = ViewHolder()
            view = LayoutInflater.from(mContext).inflate(R.layout.item_order_detail_package, parent, false)
            holder.listview_order_content = view.findViewById<View>(R.id.listview_order_content) as MeasuredListView
            holder.order_package_num = view.findViewById<View>(R.id.order_package_num) as TextView
            holder.tv_receive_time = view.findViewById<View>(R.id.tv_receive_time) as TextView
            holder.listview_product_label = view.findViewById<View>(R.id.listview_product_label) as MeasuredListView
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }
        // receiveDate wins over sendDate when both are set. The separator after the number is
        // written only when a date line follows. Otherwise the date line is hidden, so a recycled
        // row does not keep old text. Numbers count from 1, so position 0 shows 1.
        if (!packageInfo.receiveDate.isNullOrEmpty()) {
            holder.order_package_num?.text = "包裹${position + 1} · "
            holder.tv_receive_time?.visibility = View.VISIBLE
            // A null or empty limitDeliveryTime adds nothing, leaving only a trailing space after
            // the date.
            holder.tv_receive_time?.text = "指定送达日期: ${packageInfo.receiveDate} ${if (packageInfo.limitDeliveryTime.isNullOrEmpty()) "" else packageInfo.limitDeliveryTime}"
        } else if (!packageInfo.sendDate.isNullOrEmpty()) {
            holder.order_package_num?.text = "包裹${position + 1} · "
            holder.tv_receive_time?.visibility = View.VISIBLE
            holder.tv_receive_time?.text = "预计发货日期: ${packageInfo.sendDate}"
        } else {
            holder.order_package_num?.text = "包裹${position + 1}"
            holder.tv_receive_time?.visibility = View.GONE
        }
        //绑定内容
        packageInfo.packs?.let {
            // A new adapter is built on every bind, so a recycled row always shows the current
            // package's packs.
            val adapter = OrderListContentAdapter(mContext, orderID, it, Constant.FROM_ORDER_DETAIL)
            ListViewUtils.setListViewHeightBasedOnChildren(holder.listview_order_content)
            holder.listview_order_content?.setDividerHeight(0)
            holder.listview_order_content?.adapter = adapter
        }

        return view
    }

    companion object {
        class ViewHolder {
            var listview_order_content: MeasuredListView? = null
            var order_package_num: TextView? = null
            var tv_receive_time: TextView? = null
            var listview_product_label: MeasuredListView? = null
        }
    }
}
