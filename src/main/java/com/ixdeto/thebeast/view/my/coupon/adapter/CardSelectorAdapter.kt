/*
 * Feeds a RecyclerView with selectable card rows, each showing the item's text, an optional icon
 * and a hint. The row whose index equals currentPosition gets the selected border, colour and
 * marker. A click on a row's border passes that row's position to the registered
 * OnItemClickListener. The adapter itself never changes currentPosition, so whatever changes it
 * must also cause a rebind before the highlight moves.
 */
package com.ixdeto.thebeast.view.my.coupon.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseLoadingAdapter
import com.ixdeto.thebeast.model.JSSelectBean
import com.ixdeto.thebeast.utils.UIUtils

class CardSelectorAdapter(recyclerView: RecyclerView, repositories: ArrayList<JSSelectBean.SelectItem>) : BaseLoadingAdapter<JSSelectBean.SelectItem>(recyclerView, repositories) {
    private var onItemClickListener: OnItemClickListener? = null
    /**
     * Set in onCreateNormalViewHolder; RecyclerView creates a holder before binding it, so
     * loadData can hand it to Glide.
     */
    private lateinit var mContext:Context
    /**
     * Index of the highlighted row; 0 marks the first row until a caller changes it.
     */
    var currentPosition = 0

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateNormalViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_dialog_card, parent, false)
        mContext=parent.context
        return CouponViewHolder(view)
    }

    override fun onBindNormalViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as CouponViewHolder
        // The tag carries the bound item, so code holding only the view can read the item back.
        viewHolder.itemView.tag = mTs[position]
        // The lambda keeps the position from this bind; with no listener set, clicks do nothing.
        viewHolder.mLlyBorder.setOnClickListener { v ->
            onItemClickListener?.onItemClick(v, position)
        }
        loadData(viewHolder, position)
    }

    private fun loadData(viewHolder: CouponViewHolder, position: Int) {
        viewHolder.mTvName.text = mTs[position]?.text
        // Both branches set all three views because holders are recycled, so a holder that was
        // once selected must be reset when it is bound to another row.
        if (position == currentPosition) {
            viewHolder.mLlyBorder.setBackgroundResource(R.drawable.dialog_coupon_selector_selected)
            viewHolder.mTvName.setTextColor(UIUtils.getColor(R.color.text_color_selected))
            viewHolder.mIvSelector.visibility = View.VISIBLE
        } else {
            viewHolder.mLlyBorder.setBackgroundResource(R.drawable.dialog_coupon_selector_normal)
            viewHolder.mTvName.setTextColor(UIUtils.getColor(R.color.button_text_black))
            viewHolder.mIvSelector.visibility = View.INVISIBLE
        }

        // Clearing when there is no icon drops any image or pending load left over from the
        // holder's previous item.
        if(!mTs[position]?.icon.isNullOrEmpty())
            Glide.with(mContext).load(mTs[position]!!.icon).into(viewHolder.img_icon)
        else
            Glide.clear(viewHolder.img_icon)

        viewHolder.tv_right_text.text = mTs[position]?.hint.toString()

    }

    class CouponViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val mLlyBorder: LinearLayout = view.findViewById<View>(R.id.lly_coupon_border) as LinearLayout
        val mTvName: TextView = view.findViewById<View>(R.id.tv_name) as TextView
        val mIvSelector: ImageView = view.findViewById<View>(R.id.iv_selector) as ImageView
        val img_icon: ImageView = view.findViewById<View>(R.id.img_icon) as ImageView
        val tv_right_text: TextView = view.findViewById<View>(R.id.tv_right_text) as TextView
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }
}
