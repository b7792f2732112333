/*
 * Shows an order's price steps as list rows inflated from item_order_product_info. Each row shows
 * the step name and an optional description, which is hidden when empty. The price is written into
 * the row by PriceUtils.formatTo2, with the typeface from FontLoader applied first. The ViewHolder
 * in the row's tag lets recycled rows skip their view lookups.
 */
package com.ixdeto.thebeast.view.order.orderdetail.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.OrderDetailBean
import com.ixdeto.thebeast.utils.FontLoader
import com.ixdeto.thebeast.utils.PriceUtils

import java.util.ArrayList

class OrderProductInfoAdapter(private val mContext: Context,
                              private val priceList: ArrayList<OrderDetailBean.PriceSteps>) : BaseAdapter() {
    override fun getItem(position: Int): Any {
        return priceList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return priceList.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val viewHolder: ViewHolder
        var view: View?
        val steps = priceList[position]
        if (convertView == null) {
            viewHolder = ViewHolder()
            view = LayoutInflater.from(mContext).inflate(R.layout.item_order_product_info, parent, false)
            viewHolder.tv_order_product_info_name = view.findViewById(R.id.tv_order_product_info_name)
            viewHolder.tv_order_product_info_desc = view.findViewById(R.id.tv_order_product_info_desc)
            viewHolder.tv_order_product_info = view.findViewById(R.id.tv_order_product_info)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = view.tag as ViewHolder
        }
        // The holder fields are nullable, so a missing view id skips the assignment instead of
        // throwing.
        viewHolder.tv_order_product_info_name?.text = steps.name
        // GONE removes the description's space entirely when it is empty. The VISIBLE branch
        // restores it on a recycled row that last hid it.
        if (!steps.desc.isNullOrEmpty()){
            viewHolder.tv_order_product_info_desc?.visibility = View.VISIBLE
            viewHolder.tv_order_product_info_desc?.text = steps.desc
        }else{
            viewHolder.tv_order_product_info_desc?.visibility = View.GONE
        }
        // The typeface is set on every bind, not only at inflation, and before PriceUtils writes
        // the price text.
        viewHolder.tv_order_product_info?.typeface = FontLoader.getFont("fonts/FGroteskBook.otf")
        // This call fills the price view itself, so getView sets no price text of its own.
        PriceUtils.formatTo2(mContext,steps.price,viewHolder.tv_order_product_info,true)
        return view!!
    }

    companion object {
        class ViewHolder {
            var tv_order_product_info_name: TextView? = null
            var tv_order_product_info_desc:TextView?=null
            var tv_order_product_info: TextView?=null
        }
    }
}
