/*
 * Shows a list of popover options as rows and reports row taps to a listener. Rows are inflated in
 * onCreateNormalViewHolder, which caches each row's views in a CouponViewHolder.
 * onBindNormalViewHolder then tags the row with its option, wires the tap on the border view, and
 * passes the row to loadData. loadData fills the name and an optional text color, and hides the
 * selector icon.
 */
package com.ixdeto.thebeast.view.order.idcard.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseLoadingAdapter
import com.ixdeto.thebeast.model.JSPopoverBean

class JSPopoverAdapter(recyclerView: RecyclerView, repositories: ArrayList<JSPopoverBean.Option>) : BaseLoadingAdapter<JSPopoverBean.Option>(recyclerView, repositories) {


    /**
     * Stays null until setOnItemClickListener is called, and taps before that are ignored through
     * the safe call.
     */
    private var onItemClickListener: OnItemClickListener? = null
    var currentPosition = -1

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.onItemClickListener = listener
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    override fun onCreateNormalViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_dialog_card, parent, false)
        val viewHolder = CouponViewHolder(view)
        // The holder's lateinit fields must all be assigned here, because loadData reads them on
        // bind and an unassigned one would throw.
        viewHolder.lly_coupon_border = view.findViewById(R.id.lly_coupon_border) as LinearLayout
        viewHolder.tv_name = view.findViewById(R.id.tv_dialog_card_name) as TextView
        viewHolder.iv_selector = view.findViewById(R.id.iv_selector) as ImageView
        return viewHolder
    }

    override fun onBindNormalViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as CouponViewHolder
        val itemView = viewHolder.itemView
        // The row's tag holds the option object at this position, so code with only the view can
        // get back its data.
        itemView.tag = mTs[position]

        // The lambda captures the position as of this bind, and each rebind replaces it, so a tap
        // always reports the position the row was last bound to.
        viewHolder.lly_coupon_border.setOnClickListener { v ->
            onItemClickListener?.onItemClick(v, position)
        }
        this.loadData(viewHolder, position)
    }

    private fun loadData(viewHolder: CouponViewHolder, position: Int) {
        viewHolder.tv_name.text = mTs[position]?.text
        // Color.parseColor throws IllegalArgumentException on a malformed string, so a color
        // that cannot be parsed is skipped.
        if (mTs[position]?.color != null) {
            try {
                viewHolder.tv_name.setTextColor(Color.parseColor(mTs[position]!!.color))
            } catch (e: IllegalArgumentException) {
            }
        }
        // The selector icon is hidden on every bind, whatever the option's data.
        viewHolder.iv_selector.visibility = View.GONE
    }

    companion object {
        /**
         * Holds cached row views so binding does not repeat findViewById on every call.
         */
        class CouponViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            lateinit var lly_coupon_border: LinearLayout
            lateinit var tv_name: TextView
            lateinit var iv_selector: ImageView
        }
    }
}
