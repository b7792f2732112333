/*
 * Binds a list of coupons to rows in a selection list, on top of BaseLoadingAdapter, which
 * supplies the item list mTs and the normal-row hooks. onCreateNormalViewHolder inflates a row and
 * caches the context and price typeface, then onBindNormalViewHolder wires the click and hands off
 * to loadData. loadData picks the price text by discount type, colours the row by whether it
 * equals currentPosition, and turns a bean with an empty id into a "not selected" row.
 * currentPosition is written by the click handler and read during binding, but nothing here
 * refreshes rows, so the caller must notify the adapter for the highlight to move.
 */
package com.ixdeto.thebeast.view.my.coupon.adapter

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseLoadingAdapter
import com.ixdeto.thebeast.model.bean.CouponBean
import com.ixdeto.thebeast.utils.PriceUtils
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.UIUtils

import java.util.ArrayList

class CouponSelectorAdapter(recyclerView: RecyclerView, repositories: ArrayList<CouponBean>) : BaseLoadingAdapter<CouponBean>(recyclerView, repositories) {

    private var mContext: Context? = null
    private var onItemClickListener: OnItemClickListener? = null
    /**
     * Index of the highlighted row, with -1 meaning none. It is public, so the caller can
     * preselect a row before binding.
     */
    var currentPosition = -1
    private var fontFace: Typeface? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }


    override fun onCreateNormalViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_dialog_coupon, parent, false)
        // The context and typeface are replaced on every row creation. fontFace may stay null,
        // which loadData checks before applying it.
        mContext = parent.context
        fontFace = PriceUtils.getCouponTypeFace(mContext)
        return CouponViewHolder(itemView)
    }

    override fun onBindNormalViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as CouponViewHolder
        val itemView = viewHolder.itemView
        // Stores the bean itself on the row view, so code holding only the view can reach its
        // coupon.
        itemView.tag = mTs.get(position)

        // The position is captured at bind time. The listener runs before currentPosition changes,
        // so during onItemClick the field still holds the previous selection.
        viewHolder.mLlyBorder.setOnClickListener { v ->
            onItemClickListener?.onItemClick(v, position)
            this@CouponSelectorAdapter.currentPosition = position
        }

        loadData(viewHolder, position)
    }


    private fun loadData(viewHolder: CouponViewHolder, position: Int) {
        val bean = mTs[position]
        val discountType = bean?.discountType
        // Ratio coupons show tenths via doRatio and hide the currency tag. The description is
        // hidden again below whatever the ratio is.
        if (discountType != null && bean!!.discountType == "DISCOUNT_LINE") {
            viewHolder.tv_rmb_tag.visibility = View.GONE
            viewHolder.tv_price.text = doRatio(bean.discountRatio)
            // The "折" label is only shown for a ratio strictly between 0 and 1.
            if (bean.discountRatio > 0) {
                if (bean.discountRatio < 1) {
                    viewHolder.tv_discount.visibility = View.VISIBLE
                } else {
                    viewHolder.tv_discount.visibility = View.GONE
                    viewHolder.tv_vip_coupon_desc.visibility = View.GONE
                }
            } else {
                viewHolder.tv_discount.visibility = View.GONE
                viewHolder.tv_vip_coupon_desc.visibility = View.GONE
            }
            viewHolder.tv_vip_coupon_desc.visibility = View.GONE
            viewHolder.tv_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30F)
        } else if (discountType != null && bean!!.discountType == "FIXEDPRICE_LINE") {
            viewHolder.tv_rmb_tag.visibility = View.VISIBLE
            viewHolder.tv_price.text = PriceUtils.formatToInt(bean.discount)
            viewHolder.tv_discount.visibility = View.GONE
            if (bean.tag != null && bean.tag!!.isNotEmpty()) {
                viewHolder.tv_vip_coupon_desc.visibility = View.VISIBLE
                viewHolder.tv_vip_coupon_desc.text = bean.tag
            } else {
                viewHolder.tv_vip_coupon_desc.visibility = View.GONE
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // letterSpacing is measured in ems, so dividing 8 by the text size in pixels gives
                // about 8px of spacing at any size. For example, 8 / 24px gives 0.333em, which is
                // roughly 8px.
                viewHolder.tv_vip_coupon_desc.letterSpacing = 8 / viewHolder.tv_vip_coupon_desc.textSize
            }
            viewHolder.tv_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26F)
        } else {
            viewHolder.tv_rmb_tag.visibility = View.VISIBLE
            viewHolder.tv_price.text = PriceUtils.formatToInt(bean?.discount ?: 0.0)
            viewHolder.tv_discount.visibility = View.GONE
            viewHolder.tv_vip_coupon_desc.visibility = View.GONE
            viewHolder.tv_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30F)
        }

        if (fontFace != null) {
            viewHolder.tv_price.typeface = fontFace
        }
        viewHolder.mTvName.text = bean?.title
        // A missing start or expiry time is formatted from 0L rather than left blank.
        viewHolder.mTvDate.text = "使用期限:" + TimeUtils.getStringDateShortByLong(bean?.startTime
                ?: 0L) + "至" + TimeUtils.getStringDateShortByLong(bean?.expireTime ?: 0L)
        // Every coloured view is set in both branches. Rows are recycled, so a branch that skipped
        // a view would keep the colour from a previous binding.
        if (position == currentPosition) {
            viewHolder.mLlyBorder.setBackgroundResource(R.drawable.dialog_coupon_selector_selected)
            viewHolder.tv_rmb_tag.setTextColor(UIUtils.getColor(R.color.text_color_selected))
            viewHolder.tv_price.setTextColor(UIUtils.getColor(R.color.text_color_selected))
            viewHolder.tv_discount.setTextColor(UIUtils.getColor(R.color.text_color_selected))
            viewHolder.tv_vip_coupon_desc.setTextColor(UIUtils.getColor(R.color.text_color_selected))
            viewHolder.mTvName.setTextColor(UIUtils.getColor(R.color.text_color_selected))
            viewHolder.mTvDate.setTextColor(UIUtils.getColor(R.color.text_color_selected))
            viewHolder.mIvSelector.visibility = View.VISIBLE
            viewHolder.view_line.setBackgroundColor(UIUtils.getColor(R.color.text_color_selected))
        } else {
            viewHolder.mLlyBorder.setBackgroundResource(R.drawable.dialog_coupon_selector_normal)
            viewHolder.tv_rmb_tag.setTextColor(UIUtils.getColor(R.color.button_text_black))
            viewHolder.tv_price.setTextColor(UIUtils.getColor(R.color.button_text_black))
            viewHolder.tv_discount.setTextColor(UIUtils.getColor(R.color.button_text_black))
            viewHolder.tv_vip_coupon_desc.setTextColor(UIUtils.getColor(R.color.button_text_black))
            viewHolder.mTvName.setTextColor(UIUtils.getColor(R.color.button_text_black))
            viewHolder.mTvDate.setTextColor(UIUtils.getColor(R.color.button_text_black))
            viewHolder.mIvSelector.visibility = View.INVISIBLE
            viewHolder.view_line.setBackgroundColor(UIUtils.getColor(R.color.button_text_black))

        }

        // A null or empty id marks the option for using no coupon. The price, line, name and date
        // are hidden, and only mTvNotSelect shows.
        if (bean?.id.isNullOrEmpty()) {
            viewHolder.layout_price.visibility = View.GONE
            viewHolder.tv_price.visibility = View.GONE
            viewHolder.view_line.visibility = View.GONE
            viewHolder.mTvName.visibility = View.GONE
            viewHolder.mTvDate.visibility = View.GONE
            viewHolder.mTvNotSelect.visibility = View.VISIBLE
        } else {
            viewHolder.layout_price.visibility = View.VISIBLE
            viewHolder.tv_price.visibility = View.VISIBLE
            viewHolder.view_line.visibility = View.VISIBLE
            viewHolder.mTvName.visibility = View.VISIBLE
            viewHolder.mTvDate.visibility = View.VISIBLE
            viewHolder.mTvNotSelect.visibility = View.GONE
        }
    }

    /**
     * Converts a fraction to a tenths figure, returning "" for ratios outside the open range (0,
     * 1). For example, 0.5 becomes 5.0 and then "5", while 0.75 becomes 7.5 and stays "7.5"
     * because it is not whole.
     */
    private fun doRatio(ratio: Float): String {
        var result = ""
        if (ratio >= 1 || ratio <= 0) {
            return result
        }
        var mDouble = ratio * 10
        result = if (mDouble == mDouble.toInt().toFloat()) {
            mDouble.toInt().toString()
        } else {
            mDouble.toString()
        }
        return result
    }

    /**
     * Looks up each row view once when the holder is made. Each cast throws if the layout uses a
     * different view type for that id.
     */
    class CouponViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mLlyBorder: LinearLayout
        var mTvName: TextView
        var mTvDate: TextView
        var mIvSelector: ImageView
        var mTvNotSelect: TextView
        var tv_rmb_tag: TextView
        var tv_price: TextView
        var tv_discount: TextView
        /**
         * view_line is resolved in its initializer rather than in init and is kept as a plain
         * View, since only its background and visibility are changed.
         */
        var view_line = itemView.findViewById<View>(R.id.view_line)
        var layout_price: LinearLayout
        var tv_vip_coupon_desc: TextView

        init {
            mLlyBorder = itemView.findViewById<View>(R.id.lly_coupon_border) as LinearLayout
            mTvName = itemView.findViewById<View>(R.id.tv_name) as TextView
            mTvDate = itemView.findViewById<View>(R.id.tv_date) as TextView
            mIvSelector = itemView.findViewById<View>(R.id.iv_selector) as ImageView
            mTvNotSelect = itemView.findViewById<View>(R.id.tv_not_select) as TextView
            tv_rmb_tag = itemView.findViewById<View>(R.id.tv_rmb_tag) as TextView
            tv_price = itemView.findViewById<View>(R.id.tv_price) as TextView
            tv_discount = itemView.findViewById<View>(R.id.tv_discount) as TextView
            layout_price = itemView.findViewById<View>(R.id.layout_price) as LinearLayout
            tv_vip_coupon_desc = itemView.findViewById<View>(R.id.tv_vip_coupon_desc) as TextView
        }
    }

    /**
     * Callback for a tap on a row's border layout, given the tapped view and the position captured
     * when that row was bound.
     */
    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }
}
