/*
 * Builds the rows of a ListView of ordered goods for the review screen. Position 0 always renders
 * a fixed title row, and every later position renders one UnboxingGoodsBean with its image, name
 * and an action button. The button's text, colour and click target depend on hasEvaluate. A click
 * first reports the product code for tracking, then routes to either the detail callback or the
 * post callback of the single registered listener. selectedString and pointNum are fixed at
 * construction and passed unchanged into those callbacks.
 */
package com.ixdeto.thebeast.view.order.comment.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.orderComment.UnboxingGoodsBean
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.order.comment.MyOrderCommentListActivity

class MyOrderCommentListAdapter(private val mActivity: MyOrderCommentListActivity, private val myOrderCommentList: ArrayList<UnboxingGoodsBean>, private val selectedString: String, private val pointNum: Int) : BaseAdapter() {
    companion object {
        const val TYPE_TITLE = 0
        const val TYPE_CONTENT = 1

        class TitleViewHolder {
            lateinit var tvTitle: TextView
        }

        class OrderCommentViewHolder {
            lateinit var imgCommentOrder: ImageView
            lateinit var tvCommentOrderTitle: TextView
            lateinit var tvCommentOrderStateToClick: TextView
        }
    }

    /**
     * Null until setMyOrderCommentListItemClickListener is called; every callback goes through ?.,
     * so clicks made before a listener is set do nothing.
     */
    private var myOrderCommentListItemClickListener: MyOrderCommentListItemClickListener? = null

    interface MyOrderCommentListItemClickListener {
        fun onGoToPostComment(code: String, selectedString: String, pointNum: Int, productCode: String, name: String, price: Float)
        fun onGoToCommentDetail(code: String, imageUrl: String, selectedString: String)
        fun onTrackProductCode(productCode: String)
    }

    fun setMyOrderCommentListItemClickListener(listener: MyOrderCommentListItemClickListener) {
        this.myOrderCommentListItemClickListener = listener
    }

    /**
     * Inflates a new row on every call and reaches its views through a local holder, so the
     * returned view carries no text or click listener from an earlier row.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Read before the type switch, so position must be below the list size even for the title
        // row, whose branch does not use the bean.
        val orderCommentBean = myOrderCommentList[position]
        var convertViewHolder = convertView
        when (getItemViewType(position)) {
            TYPE_TITLE -> {
                convertViewHolder = LayoutInflater.from(mActivity).inflate(R.layout.layout_item_beast_list_view_title, parent, false)
                val titleViewHolder = TitleViewHolder()
                titleViewHolder.tvTitle = convertViewHolder.findViewById(R.id.tvTitle)
                titleViewHolder.tvTitle.text = mActivity.getString(R.string.string_my_order_comment_list_title)
            }

            TYPE_CONTENT -> {
                convertViewHolder = LayoutInflater.from(mActivity).inflate(R.layout.layout_item_my_order_comment_list, parent, false)
                val orderCommentViewHolder = OrderCommentViewHolder()

                orderCommentViewHolder.imgCommentOrder = convertViewHolder.findViewById(R.id.imgCommentOrder)
                orderCommentViewHolder.tvCommentOrderTitle = convertViewHolder.findViewById(R.id.tvCommentOrderTitle)
                orderCommentViewHolder.tvCommentOrderStateToClick = convertViewHolder.findViewById(R.id.tvCommentOrderStateToClick)

                // With a null image no load starts and the layout's own drawable stays; the
                // placeholder shows only while a non-null URL is loading.
                orderCommentBean.image?.let {
                    Glide.with(mActivity).load(it).placeholder(R.mipmap.img_the_beast_default_130_136).into(orderCommentViewHolder.imgCommentOrder)
                }
                orderCommentViewHolder.tvCommentOrderTitle.text = orderCommentBean.spvName
                // Reviewed goods open the existing review, and unreviewed goods open the posting
                // flow; each branch sets its own label, colour selector and click target.
                if (orderCommentBean.hasEvaluate) {
                    orderCommentViewHolder.tvCommentOrderStateToClick.text = "查看评价"
                    orderCommentViewHolder.tvCommentOrderStateToClick.setTextColor(UIUtils.getColorStateList(R.drawable.selector_color_tv_my_comment_list_item_btn_to_click_to_detail))
                    orderCommentViewHolder.tvCommentOrderStateToClick.setOnClickListener {
                        // Tracking fires whenever productCode is present, even when code is null
                        // and no navigation follows.
                        orderCommentBean.productCode?.let { productCode ->
                            myOrderCommentListItemClickListener?.onTrackProductCode(productCode)
                        }

                        // A missing image is passed as an empty string to fit the callback's
                        // non-null parameter.
                        orderCommentBean.code?.let { taskCode ->
                            myOrderCommentListItemClickListener?.onGoToCommentDetail(taskCode, orderCommentBean.image
                                    ?: "", selectedString)
                        }
                    }
                } else {
                    // The label embeds pointNum, so a pointNum of 5 puts 5 into the text.
                    orderCommentViewHolder.tvCommentOrderStateToClick.text = "评价得${pointNum}积分"
                    orderCommentViewHolder.tvCommentOrderStateToClick.setTextColor(UIUtils.getColorStateList(R.drawable.selector_color_tv_my_comment_list_item_btn_to_click_to_post))
                    orderCommentViewHolder.tvCommentOrderStateToClick.setOnClickListener {
                        orderCommentBean.productCode?.let { productCode ->
                            myOrderCommentListItemClickListener?.onTrackProductCode(productCode)
                        }

                        // productCode and spvName fall back to empty strings, while price is
                        // passed through unchanged.
                        orderCommentBean.code?.let { taskCode ->
                            myOrderCommentListItemClickListener?.onGoToPostComment(taskCode, selectedString, pointNum, orderCommentBean.productCode
                                    ?: "", orderCommentBean.spvName
                                    ?: "", orderCommentBean.price)
                        }
                    }
                }
            }
        }
        // Both branches assign the view, so the assertion holds for the only two types
        // getItemViewType returns.
        return convertViewHolder!!
    }

    override fun getItem(position: Int): Any {
        return myOrderCommentList[position]
    }

    override fun getCount(): Int {
        return myOrderCommentList.size
    }

    /**
     * Only index 0 is a title, so a list of 4 beans shows one title and 3 goods rows, and element
     * 0's fields are never displayed.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            TYPE_TITLE
        } else {
            TYPE_CONTENT
        }
    }

    /**
     * Ids equal positions, so an item's id changes if the list is reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
