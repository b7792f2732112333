/*
 * Binds a list of goods evaluations into a RecyclerView as cards, each showing the evaluator's
 * avatar and name, a star count and toggle, the comment text and one preview image.
 * onBindViewHolder fills the text and star views, then calls setImageContent to pick the preview,
 * and setContentLayoutParam to size the card. setImageContent calls setImageLayoutParam before
 * loading into the image, so the frame is sized first. Clicks on the card go to onDetailClick, and
 * clicks on the star icon or count go to onStarClick, both with the bound position.
 */
package com.ixdeto.thebeast.view.main.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.RoundImageView
import com.ixdeto.thebeast.model.base.ImageData
import com.ixdeto.thebeast.model.orderComment.GoodsEvaluateBean
import com.ixdeto.thebeast.utils.FontLoader
import com.ixdeto.thebeast.utils.ImageUrlHelper
import com.ixdeto.thebeast.utils.UIUtils

import java.util.LinkedList

/**
 * Reads items by index from the given LinkedList on each bind and never changes it, so a change to
 * that list is shown only after the adapter is notified.
 */
class UnboxingGridListAdapter(private val mContext: Context, private val mUnboxingBeanArrayList: LinkedList<GoodsEvaluateBean>, private val unboxingItemClickListener: UnboxingItemClickListener) : RecyclerView.Adapter<UnboxingGridListAdapter.UnboxingNormalViewHolder>() {

    /**
     * Both callbacks receive the position that was bound, and the caller looks the item up in its
     * own list.
     */
    interface UnboxingItemClickListener {
        fun onDetailClick(position: Int)
        fun onStarClick(position: Int)
    }

    /**
     * Looks up each child view once when the holder is created, so binds do not search the view
     * tree again.
     */
    class UnboxingNormalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        // comment content
        val layoutCommentContent: LinearLayout
        val layoutImage: FrameLayout
        val imgContentMainImg: ImageView
        val imgVideoStart: ImageView
        val imgImageList: ImageView
        val tvCommentDesc: TextView

        // creater
        var imgCreaterAvatar: RoundImageView
        var tvCreaterName: TextView
        var tvCommentFavoriteCount: TextView
        var imgCommentFavorite: ImageView

        // find id
        init {
            layoutCommentContent = itemView.findViewById(R.id.layoutCommentContent)
            layoutImage = itemView.findViewById(R.id.layoutImage)
            imgContentMainImg = itemView.findViewById(R.id.imgContentMainImg)
            imgVideoStart = itemView.findViewById(R.id.imgVideoStart)
            imgImageList = itemView.findViewById(R.id.imgImageList)
            tvCommentDesc = itemView.findViewById(R.id.tvCommentDesc)

            imgCreaterAvatar = itemView.findViewById(R.id.imgCreaterAvatar)
            tvCreaterName = itemView.findViewById(R.id.tvCreaterName)
            tvCommentFavoriteCount = itemView.findViewById(R.id.tvCommentFavoriteCount)
            imgCommentFavorite = itemView.findViewById(R.id.imgCommentFavorite)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UnboxingNormalViewHolder {
        // Passing the parent with attachToRoot false applies the parent's layout params without
        // adding the view, which RecyclerView does itself.
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_unboxing_normal, parent, false)
        return UnboxingNormalViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return mUnboxingBeanArrayList.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: UnboxingNormalViewHolder, position: Int) {
        holder.let {
            // The font is set again on every bind; FontLoader decides whether it is cached.
            it.tvCommentFavoriteCount.typeface = FontLoader.getFont("fonts/FGroteskDemi.otf")
            // The lambdas capture the position of this bind, so a later move of the item without a
            // rebind keeps the old index.
            it.itemView.setOnClickListener {
                unboxingItemClickListener.onDetailClick(position)
            }
            it.imgCommentFavorite.setOnClickListener {
                unboxingItemClickListener.onStarClick(position)
            }
            it.tvCommentFavoriteCount.setOnClickListener {
                unboxingItemClickListener.onStarClick(position)
            }

            // item
            val iItem = mUnboxingBeanArrayList[position]

            // Holders are recycled, so both branches write the avatar and the name; otherwise a
            // card without an evaluator would keep the previous user's data.
            iItem.evaluator?.let { evaluator ->
                Glide.with(UIUtils.getContext()).load(evaluator.avatarUrl ?: "")
                        .placeholder(R.drawable.img_round_avatar_default)
                        .into(it.imgCreaterAvatar)
                it.tvCreaterName.text = evaluator.nickName
            } ?: kotlin.run {
                Glide.with(UIUtils.getContext()).load("")
                        .placeholder(R.drawable.img_round_avatar_default)
                        .into(it.imgCreaterAvatar)
                it.tvCreaterName.text = ""
            }

            iItem.star?.let { stars ->
                it.tvCommentFavoriteCount.text = if (stars.count <= 0) "" else stars.count.toString() + ""
                // hasStar drives both the icon and the text colour, red icon with dark text or
                // grey icon with grey text.
                it.imgCommentFavorite.setImageResource(if (stars.hasStar) R.drawable.ic_star_red else R.drawable.ic_star_gray)
                it.tvCommentFavoriteCount.setTextColor(Color.parseColor(if (stars.hasStar) "#2B2B2B" else "#9A9A9A"))
            } ?: kotlin.run {
                it.tvCommentFavoriteCount.text = ""
                it.imgCommentFavorite.setImageResource(R.drawable.ic_star_gray)
                it.tvCommentFavoriteCount.setTextColor(Color.parseColor("#9A9A9A"))
            }

            // Null or empty content hides the text view so it takes no space in the card.
            if (iItem.content.isNullOrEmpty()) {
                it.tvCommentDesc.visibility = View.GONE
            } else {
                it.tvCommentDesc.visibility = View.VISIBLE
                it.tvCommentDesc.text = iItem.content
            }

            // image
            setImageContent(it, position, iItem)
            // Sets the content width on every bind so text and image share one column width.
            setContentLayoutParam(it)
        }
    }

    private fun setImageContent(holder: UnboxingNormalViewHolder, position: Int, iItem: GoodsEvaluateBean) {
        // With no annex, or no usable image, the whole image frame is hidden.
        iItem.annex?.let { imageContent ->
            var iImage: ImageData? = null
            // Matching is case-insensitive; only the first image is shown, and the list marker
            // appears only when there are two or more.
            if (imageContent.type.equals("IMAGE", true)) {
                holder.imgVideoStart.visibility = View.GONE
                imageContent.images?.let { listImage ->
                    if (listImage.isNotEmpty()) {
                        if (listImage.size > 1) {
                            holder.imgImageList.visibility = View.VISIBLE
                        } else {
                            holder.imgImageList.visibility = View.GONE
                        }
                        // get the first image
                        iImage = listImage[0];
                    } else {
                        holder.imgImageList.visibility = View.GONE
                    }
                } ?: kotlin.run {
                    holder.imgImageList.visibility = View.GONE
                }
            } else if (imageContent.type.equals("VIDEO", true)) {
                // A video shows its cover image with the play icon, and a missing cover leaves the
                // frame hidden.
                iImage = imageContent.video?.coverImage
                holder.imgVideoStart.visibility = View.VISIBLE
                holder.imgImageList.visibility = View.GONE
            } else {
                // Any other type hides both overlays; iImage stays null, so the frame is hidden
                // below.
                holder.imgImageList.visibility = View.GONE
                holder.imgVideoStart.visibility = View.GONE
            }

            iImage?.let {
                holder.layoutImage.visibility = View.VISIBLE
                // The frame is sized before the load so the cell height does not jump when the
                // image arrives.
                setImageLayoutParam(holder, it)

                if (it.src.isNullOrEmpty()) {
                    holder.layoutImage.visibility = View.GONE
                } else {
                    // URLs ending in "gif", in any case, are loaded unchanged as animations; the
                    // rest go through ImageUrlHelper first.
                    if (it.src!!.toLowerCase().endsWith("gif")) {
                        Glide.with(mContext)
                                .load(it.src)
                                .asGif()
                                .into(holder.imgContentMainImg)
                    } else {
                        Glide.with(mContext)
                                .load(ImageUrlHelper.getUnboxingItemUrl(it.src!!))
                                .into(holder.imgContentMainImg)
                    }
                }
            } ?: kotlin.run {
                holder.layoutImage.visibility = View.GONE
            }
        } ?: kotlin.run {
            holder.layoutImage.visibility = View.GONE
        }
    }

    // 设置图片元素布局
    private fun setImageLayoutParam(holder: UnboxingNormalViewHolder, imageBean: ImageData) {
        var layoutParams = holder.layoutImage.layoutParams
        // The cast throws if layoutImage's parent is not a LinearLayout.
        layoutParams as LinearLayout.LayoutParams

        // A missing size or an image no taller than wide gives a square cell. If the screen is
        // 1080 px and the dp terms give 96 and 48 px, the column is (1080 - 96 - 48) / 2 = 468, so
        // a landscape image gets 468x468.
        if (imageBean.width == 0 || imageBean.height == 0 || imageBean.height <= imageBean.width) {
            val columnWidth = (UIUtils.getScreenWidth(UIUtils.getContext()) - UIUtils.dp2px(16 * 2) - UIUtils.dp2px(16)) / 2
            layoutParams.width = columnWidth
            layoutParams.height = columnWidth
        } else {
            val columnWidth = (UIUtils.getScreenWidth(UIUtils.getContext()) - UIUtils.dp2px(16 * 2) - UIUtils.dp2px(16)) / 2
            layoutParams.width = columnWidth
            // image's proportion
            layoutParams.height = layoutParams.width * imageBean.height / imageBean.width
        }
        holder.layoutImage.layoutParams = layoutParams
    }

    // set content layout parameter
    private fun setContentLayoutParam(holder: UnboxingNormalViewHolder) {
        var layoutParams = holder.layoutCommentContent.layoutParams
        // Same two-column width as the image frame: screen width minus the side margins and the
        // gap between columns, halved.
        val columnWidth = (UIUtils.getScreenWidth(UIUtils.getContext()) - UIUtils.dp2px(16 * 2) - UIUtils.dp2px(16)) / 2
        layoutParams.width = columnWidth
        holder.layoutCommentContent.layoutParams = layoutParams
    }
}
