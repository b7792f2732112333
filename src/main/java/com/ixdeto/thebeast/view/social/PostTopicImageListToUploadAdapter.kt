/*
 * Shows the picked media as a grid of thumbnails followed by one trailing "add" cell. getItemCount
 * reports one row more than the list, and getItemViewType marks only the last row as the add cell.
 * onCreateViewHolder inflates a layout for that type, and onBindViewHolder dispatches on the
 * holder's class to the matching bind method. Taps on either kind of cell go to an optional
 * listener set through setDiscoverImageListItemClickListener; while none is set, taps do nothing.
 */
package com.ixdeto.thebeast.view.social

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

class PostTopicImageListToUploadAdapter (
        private val context: Context,
        private val imageList: ArrayList<LocalMedia>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set once in init from the constructor context; onCreateViewHolder force-unwraps it, so it
     * must not be cleared.
     */
    private var layoutInflater: LayoutInflater? = null

    /**
     * Null until the setter is called; both click handlers check it on every tap rather than at
     * bind time, so a listener set later still takes effect.
     */
    private var discoverImageListItemClickListener: DiscoverImageListItemClickListener? = null

    init {
        layoutInflater = LayoutInflater.from(context)
    }

    companion object {
        /**
         * Values returned by getItemViewType and passed back to onCreateViewHolder as viewType.
         */
        private const val ITEM_TYPE_REAL_IMAGE = 1
        private const val ITEM_TYPE_IMAGE_TO_ADD = 2

        /**
         * Thumbnail, clickable container, and the play icon and duration label that only video
         * items show.
         */
        class ImageViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
            var imgRealImage1: ImageView = view.findViewById(R.id.img_real_image1)
            var layoutRealImage1: RelativeLayout = view.findViewById(R.id.layout_real_image1)

            var imgVideoStart1: ImageView = view.findViewById(R.id.img_video_start1)
            var tvVideoTime1: TextView = view.findViewById(R.id.tv_video_time1)

        }

        class ImageToAddViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
            var imgToAddImage1: ImageView = view.findViewById(R.id.img_to_add_image1)
        }
    }

    //添加点击事件回调设置
    fun setDiscoverImageListItemClickListener(listener: DiscoverImageListItemClickListener) {
        this.discoverImageListItemClickListener = listener
    }

    /**
     * onToAddImageClick receives the current item count, e.g. 2 when two items are picked;
     * onRealImageClick receives the tapped item's index in imageList.
     */
    interface DiscoverImageListItemClickListener {
        fun onToAddImageClick(imageListSize: Int)
        fun onRealImageClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // Any viewType other than ITEM_TYPE_REAL_IMAGE builds the add cell.
        when (viewType) {
            ITEM_TYPE_REAL_IMAGE -> {
                val view = layoutInflater!!.inflate(R.layout.item_post_topic_image_list_to_upload_real_image, parent, false)
                holder = ImageViewHolder(view)
            }
            else -> {
                val view = layoutInflater!!.inflate(R.layout.item_post_topic_image_list_to_upload_to_add_image, parent, false)
                holder = ImageToAddViewHolder(view)
            }
        }
        return holder

    }

    override fun getItemCount(): Int {
        // One extra row for the add cell: 3 items give 4 rows, with positions 0 to 2 as media and
        // 3 as the add cell; an empty list gives a single add row.
        return imageList.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ImageViewHolder) {
            bindImageViewHolder(holder, position)
        } else if (holder is ImageToAddViewHolder) {
            bindImageToAddViewHolder(holder)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // With itemCount equal to size + 1, this matches only position == imageList.size, so every
        // real-image position indexes inside imageList.
        return if (position + 1 == itemCount) {
            ITEM_TYPE_IMAGE_TO_ADD
        } else {
            ITEM_TYPE_REAL_IMAGE
        }
    }

    private fun bindImageViewHolder(holder: ImageViewHolder, position: Int) {
        val media = imageList[position]
        // Picks the file to show: the crop path when cut but not compressed, the compress path
        // whenever compressed, otherwise the original path.
        val path: String? = when {
            media.isCut && !media.isCompressed -> media.cutPath// 裁剪过
            media.isCompressed || media.isCut && media.isCompressed -> media.compressPath// 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
            else -> media.path
        }

        // With a null path no load is started for this bind.
        if (path != null) {
            Glide.with(context).load(path).centerCrop().into(holder.imgRealImage1)
        }

        // Visibility is set in both branches because holders are recycled between video and still
        // items.
        if (PictureMimeType.isVideo(media.pictureType)) {
            holder.imgVideoStart1.visibility = View.VISIBLE
            holder.tvVideoTime1.visibility = View.VISIBLE
            holder.tvVideoTime1.text = DateUtils.timeParse(media.duration)
        } else {
            holder.imgVideoStart1.visibility = View.GONE
            holder.tvVideoTime1.visibility = View.GONE
        }

        // The position captured at bind time is what the listener receives.
        holder.layoutRealImage1.setOnClickListener { v ->
            if (discoverImageListItemClickListener != null) {
                discoverImageListItemClickListener!!.onRealImageClick(position)
            }
        }
    }

    private fun bindImageToAddViewHolder(holder: ImageToAddViewHolder) {
        // With a video as the first item the add button is hidden whatever the count. For still
        // images it is hidden at 6 or more: 5 items show it, 6 hide it. An empty list always shows
        // it.
        if (imageList.size > 0) {
            val media = imageList[0]
            if (PictureMimeType.isVideo(media.pictureType)) {
                //如果是视频，就不能显示添加按钮
                holder.imgToAddImage1.visibility = View.GONE
            } else {
                if (imageList.size >= 6) {
                    //已经添加到了 6 张图片，就不能显示添加按钮
                    holder.imgToAddImage1.visibility = View.GONE
                } else {
                    //其他情况就显示了
                    holder.imgToAddImage1.visibility = View.VISIBLE
                }
            }
        } else {
            holder.imgToAddImage1.visibility = View.VISIBLE
        }

        // Attached in every case; while the button is GONE it takes no taps.
        holder.imgToAddImage1.setOnClickListener {
            if (discoverImageListItemClickListener != null) {
                discoverImageListItemClickListener!!.onToAddImageClick(imageList.size)
            }
        }
    }
}
