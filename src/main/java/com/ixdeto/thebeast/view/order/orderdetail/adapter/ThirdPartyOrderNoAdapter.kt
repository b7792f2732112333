/*
 * Lists third-party order numbers, one string per row, inflated from item_third_party_order_no.
 * Each row has a copy control. Tapping it puts that row's number on the system clipboard as plain
 * text and shows a toast. Recycled rows reuse the ViewHolder kept in their tag.
 */
package com.ixdeto.thebeast.view.order.orderdetail.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import android.widget.Toast

import com.ixdeto.thebeast.R

import java.util.ArrayList

class ThirdPartyOrderNoAdapter(private val mContext: Context,
                               private val orderNo:ArrayList<String>):BaseAdapter() {
    override fun getItem(position: Int): Any {
       return orderNo[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return orderNo.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val viewHolder: ViewHolder
        var view: View?

        if (convertView == null){
            viewHolder = ViewHolder()
            view = LayoutInflater.from(mContext).inflate(R.layout.item_third_party_order_no,parent,false)
            viewHolder.tv_third_party_order_number = view.findViewById(R.id.tv_third_party_order_number)
            viewHolder.tvThirdPartyOrderCodeCopy = view.findViewById(R.id.tvThirdPartyOrderCodeCopy)
            view.tag = viewHolder
        }else{
            view = convertView
            viewHolder = view.tag as ViewHolder
        }
        viewHolder.tv_third_party_order_number?.text = orderNo[position]
        // The listener is replaced on every bind, and the lambda captures the current position. A
        // recycled row therefore copies the number it now shows, not the one from its earlier use.
        viewHolder.tvThirdPartyOrderCodeCopy?.setOnClickListener {
            val cm = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // 将文本内容放到系统剪贴板里。
            cm.primaryClip = ClipData.newPlainText("simple text", orderNo[position])
            // The toast appears right after the clipboard write, on the same tap, using mContext.
            Toast.makeText(mContext, "复制成功!", Toast.LENGTH_LONG).show()
        }


        return view!!
    }

    companion object{
        /**
         * Holds the number and copy views of one row. Both are nullable, so binding skips a view
         * the layout lacks.
         */
        class ViewHolder{
            var tv_third_party_order_number:TextView?=null
            var tvThirdPartyOrderCodeCopy:TextView?=null
        }
    }
}
