package com.ixdeto.thebeast.view.product.adapter

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.RoundImageView
import com.ixdeto.thebeast.model.orderComment.GoodsEvaluateBean
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.order.comment.customView.OrderCommentDegreeOfSatisfactionView

/**
 * Binds each comment row (avatar, nickname, stars, featured tag, date, text, variant description,
 * divider) and builds a fresh nested media grid for the row's attachment, which can be one video
 * or a list of images.
 */
class ProductCommentListAdapter(private val mContext: Context, private val productCommentList: ArrayList<GoodsEvaluateBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Tile edge in pixels: screen width minus 20dp, 20dp, 40dp and 10dp of fixed spacing, split
     * three ways with integer division. For example, a 360px screen at density 1 gives (360 - 90)
     * / 3 = 90px.
     */
    private val mediaItemWidth = (UIUtils.getScreenWidth(mContext) - UIUtils.dp2px(20f) - UIUtils.dp2px(20f) - UIUtils.dp2px(40) - UIUtils.dp2px(10)) / 3

    // 两列时item之间的间距
    private val twoItemDecoration = object : RecyclerView.ItemDecoration() {
        // Item positions come from the adapter, so column placement assumes items fill the two
        // columns in order.
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val itemPosition = parent.getChildAdapterPosition(view)
            // Even positions are the left column and get a 5dp gap on their right. A NO_POSITION
            // value of -1 gives -1 % 2 = -1, so such a view gets no right gap.
            if (itemPosition % 2 == 0) {
                outRect.right = UIUtils.dp2px(5)
            }
            outRect.bottom = UIUtils.dp2px(5)
        }
    }

    // 三列时item之间的间距
    private val threeItemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val itemPosition = parent.getChildAdapterPosition(view)
            // Only positions 2, 5, 8… (the last column) skip the right gap. For example, position
            // 4 gives 4 % 3 = 1, so it gets 5dp.
            if (itemPosition % 3 != 2) {
                outRect.right = UIUtils.dp2px(5)
            }
            outRect.bottom = UIUtils.dp2px(5)
        }
    }

    companion object {
        /**
         * The casts throw during construction if the inflated layout lacks one of these ids or
         * holds a view of another type.
         */
        class CommentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val imageAvatar = view.findViewById<View>(R.id.imageAvatar) as RoundImageView
            val tvNickName = view.findViewById<View>(R.id.tvNickName) as TextView
            val tvIsSelected = view.findViewById<View>(R.id.tvIsSelected) as TextView
            val tvDate = view.findViewById<View>(R.id.tvDate) as TextView
            val viewDegreeOfSatisfaction = view.findViewById<View>(R.id.viewDegreeOfSatisfaction) as OrderCommentDegreeOfSatisfactionView
            val tvContent = view.findViewById<View>(R.id.tvContent) as TextView
            val recyclerViewMediaList = view.findViewById<View>(R.id.recyclerViewMediaList) as RecyclerView
            val tvVariantDesc = view.findViewById<View>(R.id.tvVariantDesc) as TextView
            val viewLineDivide = view.findViewById<View>(R.id.viewLineDivide) as View
        }

        /**
         * Holds one media tile: the picture, plus a play icon that is shown only for video.
         */
        class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val imageMediaPicture = view.findViewById<View>(R.id.imageMediaPicture) as ImageView
            val imgVideoPlay = view.findViewById<View>(R.id.imgVideoPlay) as ImageView
        }
    }

    /**
     * groupPosition is the comment's position in the outer list; childPosition is the tile index
     * inside that comment's media grid.
     */
    interface ProductCommentMediaItemClickListener {
        fun onItemClick(groupPosition: Int, childPosition: Int)
    }

    /**
     * Stays null until set, and clicks on tiles are ignored while it is null.
     */
    private var productCommentMediaItemClickListener: ProductCommentMediaItemClickListener? = null

    fun setProductCommentMediaItemClickListener(listener: ProductCommentMediaItemClickListener) {
        productCommentMediaItemClickListener = listener
    }

    override fun getItemCount(): Int {
        return productCommentList.size
    }

    /**
     * There is a single view type, so every row is inflated as a CommentViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CommentViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_item_product_comment_list, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CommentViewHolder) {
            val productCommentItemBean = productCommentList[position]

            // 设置头像
            productCommentItemBean.evaluator?.let {
                it.avatarUrl?.let {
                    Glide.with(mContext).load(it).placeholder(R.mipmap.img_the_beast_default_170_176).into(holder.imageAvatar)
                }
            }
            // 设置昵称
            holder.tvNickName.text = productCommentItemBean.evaluator?.nickName

            // 设置满意度
            holder.viewDegreeOfSatisfaction.setStar(productCommentItemBean.recommend?.starNumber ?: 0)

            // 设置是否加精
            holder.tvIsSelected.visibility = if (productCommentItemBean.selected) View.VISIBLE else View.GONE

            // 设置评论时间
            holder.tvDate.text = TimeUtils.getStringDateShortByLong(productCommentItemBean.createTime)

            // 设置评论内容
            holder.tvContent.text = productCommentItemBean.content

            // 设置规格描述
            if (productCommentItemBean.spvDesc.isNullOrEmpty()) {
                holder.tvVariantDesc.visibility = View.GONE
            } else {
                holder.tvVariantDesc.visibility = View.VISIBLE
                holder.tvVariantDesc.text = productCommentItemBean.spvDesc
            }

            // 设置分割线的显示与隐藏
            holder.viewLineDivide.visibility = if (position == productCommentList.size - 1) {
                View.GONE
            } else {
                View.VISIBLE
            }

            // 设置附件列表
            if (productCommentItemBean.annex == null) {
                holder.recyclerViewMediaList.visibility = View.GONE
                return
            }

            // 过滤不合格的数据
            if (productCommentItemBean.annex!!.type == null) {
                holder.recyclerViewMediaList.visibility = View.GONE
                return
            }
            // A VIDEO attachment without a video object, or an IMAGE attachment with a null or
            // empty image list, is treated as having no media.
            if (productCommentItemBean.annex!!.type == "VIDEO" && productCommentItemBean.annex!!.video == null) {
                holder.recyclerViewMediaList.visibility = View.GONE
                return
            }
            if (productCommentItemBean.annex!!.type == "IMAGE" && productCommentItemBean.annex!!.images == null) {
                holder.recyclerViewMediaList.visibility = View.GONE
                return
            }
            if (productCommentItemBean.annex!!.type == "IMAGE" && productCommentItemBean.annex!!.images!!.isEmpty()) {
                holder.recyclerViewMediaList.visibility = View.GONE
                return
            }

            // A non-null type other than VIDEO or IMAGE passes the filters above and keeps 0 here.
            // That gives a visible, empty list laid out with three columns.
            var layoutCount = 0

            // 根据不同type获取列表item个数
            if (productCommentItemBean.annex!!.type == "VIDEO") {
                layoutCount = 1
            } else if (productCommentItemBean.annex!!.type == "IMAGE") {
                layoutCount = productCommentItemBean.annex!!.images!!.size
            }

            // 设置列表
            holder.recyclerViewMediaList.visibility = View.VISIBLE
            // Nested scrolling is turned off so the inner grid does not scroll on its own inside
            // the outer list.
            holder.recyclerViewMediaList.isNestedScrollingEnabled = false
            // The column count and decoration must be set from layoutCount before the adapter is
            // attached.
            setRecyclerLayoutManager(holder.recyclerViewMediaList, layoutCount)
            // A new adapter is created on each bind. It captures this row's position, bean and
            // layoutCount.
            holder.recyclerViewMediaList.adapter = object : RecyclerView.Adapter<ItemViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, i: Int): ItemViewHolder {
                    return ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_item_product_comment_item_media_list, parent, false))
                }

                override fun getItemCount(): Int {
                    return layoutCount
                }

                override fun onBindViewHolder(holder: ItemViewHolder, childPosition: Int) {
                    // 设置每个附件的宽
                    setRecyclerItemLayoutParams(holder.imageMediaPicture, itemCount)

                    holder.imageMediaPicture.setOnClickListener {
                        // Reports the outer position captured at bind time together with the tile
                        // index.
                        productCommentMediaItemClickListener?.onItemClick(position, childPosition)
                    }

                    // The VIDEO case always has one tile, showing the cover image with the play
                    // icon visible.
                    if (productCommentItemBean.annex!!.type == "VIDEO") {
                        productCommentItemBean.annex!!.video?.coverImage?.src?.let {
                            Glide.with(mContext).load(it).into(holder.imageMediaPicture)
                        }
                        holder.imgVideoPlay.visibility = View.VISIBLE

                    } else if (productCommentItemBean.annex!!.type == "IMAGE") {
                        // childPosition is below images.size because layoutCount was taken from
                        // that size.
                        productCommentItemBean.annex!!.images?.get(childPosition)?.src?.let {
                            Glide.with(mContext).load(it).into(holder.imageMediaPicture)
                        }
                        holder.imgVideoPlay.visibility = View.GONE
                    }

                    // The play icon covers part of the picture, so it forwards the same click as
                    // the picture.
                    holder.imgVideoPlay.setOnClickListener {
                        productCommentMediaItemClickListener?.onItemClick(position, childPosition)
                    }
                }
            }
        }

    }

    /**
     * The cast requires the picture's parent to be a RelativeLayout. Tiles are kept square by
     * copying width into height.
     */
    private fun setRecyclerItemLayoutParams(imageMediaPicture: ImageView, count: Int) {
        val layoutParams = imageMediaPicture.layoutParams as RelativeLayout.LayoutParams
        if (count != 1) {
            layoutParams.width = mediaItemWidth
            layoutParams.height = layoutParams.width
        } else {
            // A single tile spans two tile widths plus the 5dp gap between them. With a 90px tile
            // at density 1, that gives 185 x 185px.
            layoutParams.width = mediaItemWidth * 2 + UIUtils.dp2px(5)
            layoutParams.height = layoutParams.width
        }
        // Assigning the params back makes the view lay out again with the new size.
        imageMediaPicture.layoutParams = layoutParams
    }

    /**
     * Both decorations are removed first, so a reused inner list never stacks a decoration or
     * keeps the one from a previous comment.
     */
    private fun setRecyclerLayoutManager(recyclerView: RecyclerView, count: Int) {
        recyclerView.removeItemDecoration(twoItemDecoration)
        recyclerView.removeItemDecoration(threeItemDecoration)
        // Counts map to columns as follows: 1 gives one column; 2 and 4 give two columns (4 forms
        // a 2 x 2 grid); every other count, including 0, 3 and 5 or more, gives three columns. For
        // example, 5 images form a row of 3 and then a row of 2.
        when (count) {
            1 -> {
                // A single tile needs no spacing decoration.
                val layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
                recyclerView.layoutManager = layoutManager
            }
            2, 4 -> {
                val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
                recyclerView.removeItemDecoration(twoItemDecoration)
                recyclerView.addItemDecoration(twoItemDecoration)
                recyclerView.layoutManager = layoutManager
            }
            else -> {
                val layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
                recyclerView.removeItemDecoration(threeItemDecoration)
                recyclerView.addItemDecoration(threeItemDecoration)
                recyclerView.layoutManager = layoutManager
            }
        }
    }
}
