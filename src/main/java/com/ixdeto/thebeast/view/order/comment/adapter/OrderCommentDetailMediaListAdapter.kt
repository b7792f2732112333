/*
 * Binds a RecyclerView of review media thumbnails, one per UnboxingTempMediaBean. The type string
 * chooses the source: IMAGE loads image.src, and VIDEO loads the video's cover image and shows a
 * play overlay. A tap on a thumbnail reports its adapter position to the one optional listener,
 * which is how the caller learns which media was picked.
 */
package com.ixdeto.thebeast.view.order.comment.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.orderComment.UnboxingTempMediaBean
import com.ixdeto.thebeast.utils.UIUtils

class OrderCommentDetailMediaListAdapter(private val context: Context, private val imageList: ArrayList<UnboxingTempMediaBean>) : RecyclerView.Adapter<OrderCommentDetailMediaListAdapter.Companion.ImageViewHolder>() {
    companion object {
        /**
         * Looks up the three child views once when the holder is created, so binding only sets
         * their content.
         */
        class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var imgRealImage: ImageView = view.findViewById(R.id.imgRealImage)
            var imgVideoStart: ImageView = view.findViewById(R.id.imgVideoStart)
            var tvVideoTime: TextView = view.findViewById(R.id.tvVideoTime)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * Null until setOnItemClickListener is called; taps before then are dropped by the ?. call.
     */
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        return ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_order_comment_detail_img_list, parent, false))
    }

    override fun getItemCount(): Int {
        return imageList.size
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        val imageInfoBean = imageList[position]

        // Types other than IMAGE and VIDEO change neither the overlay nor the image, so a recycled
        // holder keeps what its previous item set.
        if (imageInfoBean.type == "IMAGE") {
            holder.imgVideoStart.visibility = View.GONE
            imageInfoBean.image?.src?.let {
                // override asks Glide to decode at a 63dp square, converted to pixels by
                // UIUtils.dp2px.
                Glide.with(context).load(it).override(UIUtils.dp2px(63f), UIUtils.dp2px(63f)).placeholder(R.mipmap.img_the_beast_default_130_136).into(holder.imgRealImage)
            }
        } else if (imageInfoBean.type == "VIDEO") {
            holder.imgVideoStart.visibility = View.VISIBLE
            // A null video, cover image or src along this chain skips the load and leaves the
            // current drawable in place.
            imageInfoBean.video?.coverImage?.src?.let {
                Glide.with(context).load(it).override(UIUtils.dp2px(63f), UIUtils.dp2px(63f)).placeholder(R.mipmap.img_the_beast_default_130_136).into(holder.imgRealImage)
            }
        }

        // The listener gets the position captured when this bind ran.
        holder.imgRealImage.setOnClickListener {
            onItemClickListener?.onItemClick(position)
        }
    }
}
