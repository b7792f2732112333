/*
 * Shows each string of the list as a row, highlighting the row whose position equals
 * currentPosition with a selected text color and a visible selector icon. Clicks on a row's border
 * layout go to the registered OnItemClickListener with that row's position. The adapter never
 * changes currentPosition itself, so the caller must set it and rebind rows for the highlight to
 * move.
 */
package com.ixdeto.thebeast.view.my.address.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseLoadingAdapter
import com.ixdeto.thebeast.utils.UIUtils

class SelectRingAdapter(recyclerView: RecyclerView, repositories: ArrayList<String>) : BaseLoadingAdapter<String>(recyclerView, repositories) {

    private var mContext: Context? = null
    /**
     * -1 matches no position, so no row is highlighted until the caller sets a real index.
     */
    var currentPosition: Int = -1
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateNormalViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.list_item_dialog_selected_ring, parent, false)
        mContext = parent.context
        return CouponViewHolder(view)

    }

    override fun onBindNormalViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder: CouponViewHolder = holder as CouponViewHolder
        // The tag holds the row's string, so code given only the view can read which item it
        // shows.
        viewHolder.itemView.tag = mTs[position]
        // The listener reads the position captured at bind time; with no listener registered the
        // click does nothing.
        viewHolder.mLlyBorder.setOnClickListener {
            if (onItemClickListener != null) {
                onItemClickListener!!.onItemClick(it, position)
            }
        }
        loadData(viewHolder, position)
    }

    private fun loadData(viewHolder: CouponViewHolder, position: Int) {
        viewHolder.mTvName.text = mTs[position]

        // With currentPosition 2, only row 2 gets the selected color and icon. Both branches set
        // both properties because recycled views keep the last row's styling.
        if (position == currentPosition) {
            viewHolder.mTvName.setTextColor(UIUtils.getColor(R.color.text_color_selected))
            viewHolder.mIvSelector.visibility = View.VISIBLE
        } else {
            viewHolder.mTvName.setTextColor(UIUtils.getColor(R.color.button_text_black))
            // INVISIBLE rather than GONE keeps the icon's space, so text stays aligned whether or
            // not a row is selected.
            viewHolder.mIvSelector.visibility = View.INVISIBLE
        }

    }

    /**
     * Looks up the three child views once per holder, not on every bind.
     */
    class CouponViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var mLlyBorder: LinearLayout = v.findViewById<View>(R.id.lly_coupon_border) as LinearLayout
        var mTvName: TextView = v.findViewById<View>(R.id.tv_title) as TextView
        var mIvSelector: ImageView = v.findViewById<View>(R.id.iv_selector) as ImageView
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }
}
