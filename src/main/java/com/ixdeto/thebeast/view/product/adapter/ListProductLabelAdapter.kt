/*
 * Lists a product's labels, each row showing a type badge, a summary and, when the label has a
 * link, an arrow; it can show all labels or only the first mNumber. getCount picks the row count
 * from mExpand, and getView reuses rows through a ViewHolder kept in the view's tag, filling each
 * row from its Label. Tapping a linked row turns the link into a BeastDeepLink and hands it to
 * clickListener together with the summary and a position string.
 */
package com.ixdeto.thebeast.view.product.adapter

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.ProductDetailsBean
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkBuilder
import com.ixdeto.thebeast.network.deeplink.links.BeastDeepLink

/**
 * mNumber is how many rows are shown while collapsed.
 */
class ListProductLabelAdapter(private val mContext: Context, private val mLabels: ArrayList<ProductDetailsBean.Label>, private val mNumber: Int) : BaseAdapter() {
    var clickListener: ClickListener? = null
    /**
     * Read only by getCount: true shows every label, false caps the rows at mNumber.
     */
    var mExpand = false

    override fun getCount(): Int {
        // With 5 labels and mNumber 3, the count is 3 when collapsed and 5 when expanded; with 2
        // labels it is 2 either way, since the cap only applies when there are at least mNumber
        // labels.
        return if (mLabels.size >= mNumber) {
            if (mExpand) {
                mLabels.size
            } else {
                mNumber
            }
        } else {
            mLabels.size
        }
    }

    override fun getItem(position: Int): Any {
        return mLabels[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: Companion.ViewHolder
        val view: View
        // A row is inflated and its views looked up only when there is nothing to reuse; otherwise
        // the holder stored in the tag supplies the existing views.
        if (convertView == null) {
            holder = Companion.ViewHolder()
            view = View.inflate(mContext, R.layout.item_product_details_label, null)
            holder.mTvLabel = view.findViewById<View>(R.id.tv_label) as TextView
            holder.mTvDescribe = view.findViewById<View>(R.id.tv_describe) as TextView
            holder.img_right_arrow = view.findViewById<View>(R.id.img_right_arrow) as ImageView
            holder.ll_activity = view.findViewById<View>(R.id.ll_activity) as LinearLayout
            view.setTag(holder)
        } else {
            view = convertView
            holder = view.getTag() as Companion.ViewHolder
        }
        val data = mLabels[position]
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so every
        // color field here must be in a form it accepts, such as #RRGGBB.
        if (data.typeBgColor != null) {
            if (holder.mTvLabel != null) {
                holder.mTvLabel!!.setBackgroundColor(Color.parseColor(data.typeBgColor))
            }
        }
        // Invalid labels are dimmed with Constant.LABLE_ALPHA, and valid ones are set back to full
        // opacity, so a reused row does not keep the dimming.
        if (!data.valid) {
            if (holder.mTvLabel != null) {
                holder.mTvLabel!!.alpha = Constant.LABLE_ALPHA
            }
        } else {
            if (holder.mTvLabel != null) {
                holder.mTvLabel!!.alpha = 1f
            }
        }
        if (data.typeColor != null) {
            if (holder.mTvLabel != null) {
                holder.mTvLabel!!.setTextColor(Color.parseColor(data.typeColor))
            }
        }
        if (data.type != null) {
            if (holder.mTvLabel != null) {
                holder.mTvLabel!!.text = data.type
            }
        }
        if (data.summary != null) {
            if (holder.mTvDescribe != null) {
                holder.mTvDescribe!!.text = data.summary
            }
            // letterSpacing is measured in ems, so 1 divided by the text size in pixels gives
            // about one pixel of spacing; for a 42px text size that is about 0.024 em. It is only
            // set on API 21 and up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (holder.mTvDescribe != null) {
                    holder.mTvDescribe!!.letterSpacing = 1f / holder.mTvDescribe!!.textSize
                }
            }
        }
        if (data.summaryColor != null) {
            if (holder.mTvDescribe != null) {
                holder.mTvDescribe!!.setTextColor(Color.parseColor(data.summaryColor))
            }
        }
        if (data.link != null && data.link != "") {
            if (holder.img_right_arrow != null) {
                holder.img_right_arrow!!.visibility = View.VISIBLE
            }
            view.setOnClickListener {
                // The link string is parsed with type "deeplink"; when that yields null, or no
                // clickListener is set, the tap does nothing.
                val link: BeastDeepLink? = BeastDeepLinkBuilder.buildByTypeAndCondition("deeplink", data.link)
                if (link != null) {
                    if (clickListener != null) {
                        // The index passed is "1-" followed by the row position, for example "1-2"
                        // for the third row.
                        clickListener!!.onClickDeepLink(link, data.summary, "1-" + position)
                    }
                }

            }
        } else {
            // Without a link, any click handler is cleared here and the arrow is hidden.
            view.setOnClickListener(null)
            if (holder.img_right_arrow != null) {
                holder.img_right_arrow!!.visibility = View.GONE
            }
        }
        //修改最后一行样式
        if (position == mLabels.size - 1 && mLabels.size < 4) {
            // With fewer than four labels, the row at the last label's position gets a plain white
            // background and all other rows get bg_bottom_line; with four or more labels, every
            // row gets bg_bottom_line. Rows cut off by the mNumber cap are never bound, so a
            // collapsed list may show no white row.
            if (holder.ll_activity != null) {
                holder.ll_activity!!.setBackgroundResource(android.R.color.white)
            }
        } else {
            if (holder.ll_activity != null) {
                holder.ll_activity!!.setBackgroundResource(R.drawable.bg_bottom_line)
            }
        }
        return view
    }

    /**
     * Receives the parsed deep link, the label's summary as the title, and the position string
     * built in getView.
     */
    interface ClickListener {
        fun onClickDeepLink(deeplink: BeastDeepLink, title: String?, index: String?)
    }

    companion object {
        /**
         * Holds a row's four views so they are looked up only when the row is first inflated.
         */
        class ViewHolder {
            var mTvLabel: TextView? = null
            var mTvDescribe: TextView? = null
            var img_right_arrow: ImageView? = null
            var ll_activity: LinearLayout? = null
        }
    }

}
