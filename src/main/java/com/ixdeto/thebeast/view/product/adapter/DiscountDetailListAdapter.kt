/*
 * Shows the price steps of one product variant as list rows, each with the step's name and its
 * price change in the step's own font color. The row count comes from priceSteps, a null list
 * giving no rows, and getView formats each amount through PriceUtils.formatTo2. Row views are
 * recycled: a new row's two TextViews are looked up once, stored in a ViewHolder set as the view's
 * tag, and read back from the tag when the list hands the row back.
 */
package com.ixdeto.thebeast.view.product.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.ProductVariantBean
import com.ixdeto.thebeast.utils.PriceUtils

class DiscountDetailListAdapter(private val mContext: Context, private val priceInfo: ProductVariantBean.PriceInfo) : BaseAdapter() {

    companion object {

        // 缓存ViewHolder
        class ViewHolder {
            var mTvDiscountTitle: TextView? = null
            var mTvDiscountNumber: TextView? = null
        }
    }

    override fun getCount(): Int {

        // A null priceSteps gives zero rows, so the list never asks getItem or getView for a
        // position, which is why those methods can use !! on priceSteps.
        return if (priceInfo.priceSteps != null) {
            priceInfo.priceSteps!!.size
        } else {
            0
        }
    }

    override fun getItem(position: Int): Any {

        return priceInfo.priceSteps!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        // 使用ViewHolder优化ListView
        // 减少每次调用getView()时要执行的findViewById()的调用, 提高效率

        val viewHolder: ViewHolder?
        val view: View?

        // 1.判断缓存的view是否为空
        if (convertView == null) {

            // 初始化viewHolder
            viewHolder = ViewHolder()
            // 填充自定义布局
            view = View.inflate(mContext, R.layout.item_discount_detail_label, null)
            // 获取孩子节点
            viewHolder.mTvDiscountTitle = view!!.findViewById<View>(R.id.tv_discount_title) as TextView
            viewHolder.mTvDiscountNumber = view.findViewById<View>(R.id.tv_discount_number) as TextView

            // 3.将viewHolder标记
            view.tag = viewHolder
        } else {

            // The cast of the tag to ViewHolder only holds because every convertView passed in was
            // inflated by this adapter and tagged in the branch above.
            view = convertView
            // 4.取出缓存的viewHolder
            viewHolder = view.tag as ViewHolder
        }

        viewHolder.mTvDiscountTitle?.text = priceInfo.priceSteps!![position].name
        PriceUtils.formatTo2(mContext, priceInfo.priceSteps!![position].priceChange.toDouble(), viewHolder.mTvDiscountNumber)
        // fontColor must be a color string that Color.parseColor accepts, such as "#RRGGBB";
        // parseColor throws IllegalArgumentException for any other value.
        viewHolder.mTvDiscountNumber?.setTextColor(Color.parseColor(priceInfo.priceSteps!![position].fontColor))
        return view
    }

}
