/*
 * Shows a grid of picked media thumbnails for cropping. Each image is loaded with Glide at a fixed
 * 180×180 size. An overlay is shown on items whose isSelectedWhenCrop flag is true. Image taps
 * pass the bound position to the listener set through setOnItemClickListener. The adapter keeps a
 * reference to the caller's list and reads it on each bind.
 */
package com.ixdeto.thebeast.view.discover.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.luck.picture.lib.entity.LocalMedia
import com.ixdeto.thebeast.R

class DiscoverContentImageListToCropAdapter(private val context: Context,
                                            private val imageList: ArrayList<LocalMedia>) :
    RecyclerView.Adapter<DiscoverContentImageListToCropAdapter.Companion.ImageViewHolder>() {

    /**
     * Stays null until setOnItemClickListener is called, so taps before that are ignored by the
     * safe call.
     */
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.onItemClickListener = listener
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_discover_img_list_to_crop, parent, false)
        return ImageViewHolder(view)
    }

    override fun getItemCount(): Int {
        return imageList.size
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        Glide.with(context)
            .load(imageList[position].path)
            .override(180, 180)
            .into(holder.imgRealImage)

        // Visibility is set both ways on every bind, so a recycled holder never keeps the overlay
        // of an item it showed before.
        holder.img_selected_cover_image.setVisibility(if (imageList[position].isSelectedWhenCrop) View.VISIBLE else View.GONE)

        // The lambda captures the position from this bind, so the listener gets the index as of
        // the last bind of this holder.
        holder.imgRealImage.setOnClickListener({ view: View ->
            onItemClickListener?.onItemClick(position)
        })
    }

    companion object {
        class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var imgRealImage: ImageView = view.findViewById(R.id.img_real_image)
            var img_selected_cover_image: ImageView = view.findViewById(R.id.img_selected_cover_image)
        }
    }
}
