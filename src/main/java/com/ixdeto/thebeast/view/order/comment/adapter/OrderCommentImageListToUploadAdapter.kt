/*
 * Shows the picked media in a RecyclerView, with one extra "add" cell after the last item. Each
 * media cell loads the cropped, compressed or original file with Glide. Video cells also show a
 * play icon and the video length. The add cell shows its plus button unless the first item is a
 * video or six items are already picked. Taps go to the listener set by
 * setDiscoverImageListItemClickListener. Nothing happens on a tap if no listener has been set.
 */
package com.ixdeto.thebeast.view.order.comment.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.DateUtils
import com.ixdeto.thebeast.R

import java.util.ArrayList

/**
 * @function: 发布(订单)评论页面 图片列表显示adapter
 */

class OrderCommentImageListToUploadAdapter(private val context: Context, private val imageList: ArrayList<LocalMedia>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set once in init from the constructor's context, so the non-null assertions in
     * onCreateViewHolder always succeed.
     */
    private var layoutInflater: LayoutInflater? = null
    private var discoverImageListItemClickListener: DiscoverImageListItemClickListener? = null

    fun setDiscoverImageListItemClickListener(listener: DiscoverImageListItemClickListener) {
        this.discoverImageListItemClickListener = listener
    }

    init {
        layoutInflater = LayoutInflater.from(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than the media type gets the add cell layout.
        return if (viewType != ITEM_TYPE_REAL_IMAGE) {
            val view = layoutInflater!!.inflate(R.layout.item_order_comment_image_list_to_upload_to_add_image, parent, false)
            ImageToAddViewHolder(view)
        } else {
            val view = layoutInflater!!.inflate(R.layout.item_order_comment_image_list_to_upload_real_image, parent, false)
            ImageViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        // The extra one is the add cell, so an empty list still shows one cell, the add cell.
        return imageList.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ImageViewHolder -> bindImageViewHolder(holder, position)
            is ImageToAddViewHolder -> bindImageToAddViewHolder(holder)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Only the last position is the add cell. For example, with 3 media itemCount is 4,
        // position 3 is the add cell and positions 0 to 2 are media.
        return if (position + 1 == itemCount) ITEM_TYPE_IMAGE_TO_ADD else ITEM_TYPE_REAL_IMAGE
    }

    private fun bindImageViewHolder(holder: ImageViewHolder, position: Int) {
        val localMedia = imageList[position]
        val path: String?
        if (localMedia.isCut && !localMedia.isCompressed) {
            path = localMedia.cutPath
        } else if (localMedia.isCompressed || (localMedia.isCut && localMedia.isCompressed)) {
            path = localMedia.compressPath
        } else {
            path = localMedia.path
        }

        // When the chosen path is null, no Glide load is started.
        if (path != null) {
            Glide.with(context).load(path).centerCrop().into(holder.imgRealImage)
        }

        // 视频
        if (PictureMimeType.isVideo(localMedia.pictureType)) {
            // Both branches set visibility because ViewHolders are reused between positions.
            holder.imgVideoStart.visibility = View.VISIBLE
            holder.tvVideoTime.visibility = View.VISIBLE
            holder.tvVideoTime.text = DateUtils.timeParse(localMedia.duration)
        } else {
            holder.imgVideoStart.visibility = View.GONE
            holder.tvVideoTime.visibility = View.GONE
        }

        // The listener is looked up when the tap happens, but the position is the one captured
        // when the cell was bound.
        holder.layoutRealImage.setOnClickListener {
            if (discoverImageListItemClickListener != null) {
                discoverImageListItemClickListener!!.onRealImageClick(position)
            }
        }
    }

    private fun bindImageToAddViewHolder(holder: ImageToAddViewHolder) {
        // 如果有 视频是没有 加号的。 图片最多6张
        if (imageList.size > 0) {
            val localMedia = imageList[0]
            if (PictureMimeType.isVideo(localMedia.pictureType)) {
                holder.imgToAddImage.visibility = View.GONE
            } else if (imageList.size >= 6) {
                holder.imgToAddImage.visibility = View.GONE
            } else {
                holder.imgToAddImage.visibility = View.VISIBLE
            }
        } else {
            holder.imgToAddImage.visibility = View.VISIBLE
        }


        holder.imgToAddImage.setOnClickListener {
            if (discoverImageListItemClickListener != null) {
                // Passes the list size at tap time. For example, with 2 images picked it passes 2.
                discoverImageListItemClickListener!!.onToAddImageClick(imageList.size)
            }
        }
    }

    companion object {
        /**
         * These values are returned by getItemViewType and read back in onCreateViewHolder to pick
         * the layout.
         */
        private const val ITEM_TYPE_REAL_IMAGE = 1
        private const val ITEM_TYPE_IMAGE_TO_ADD = 2

        class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var imgRealImage: ImageView
            var layoutRealImage: RelativeLayout
            var imgVideoStart: ImageView
            var tvVideoTime: TextView

            init {
                imgRealImage = view.findViewById<View>(R.id.img_real_image) as ImageView
                layoutRealImage = view.findViewById<View>(R.id.layout_real_image) as RelativeLayout
                imgVideoStart = view.findViewById<View>(R.id.img_video_start) as ImageView
                tvVideoTime = view.findViewById<View>(R.id.tv_video_time) as TextView
            }

        }

        class ImageToAddViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var imgToAddImage: ImageView

            init {
                imgToAddImage = view.findViewById<View>(R.id.img_to_add_image) as ImageView
            }
        }
    }

    /**
     * Implemented by the screen that hosts this list. The real-image callback receives the media
     * index, and the add callback receives how many items are already picked.
     */
    interface DiscoverImageListItemClickListener {
        fun onRealImageClick(position: Int)
        fun onToAddImageClick(imageListSize: Int)
    }

}
