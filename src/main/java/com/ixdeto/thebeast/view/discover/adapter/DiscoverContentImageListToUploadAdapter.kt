/*
 * Shows the picked images or video as square tiles, with an extra "add" tile at the end.
 * getItemCount reports one more than the list size. getItemViewType marks the last position as the
 * add tile, onCreateViewHolder inflates a layout for each type, and onBindViewHolder picks a
 * binder by holder class. Real tiles choose a cropped, compressed or original path and show a play
 * icon and duration for video. The add tile is hidden when the first item is a video or nine items
 * are picked. Taps on either kind go to a listener that may be unset.
 */
package com.ixdeto.thebeast.view.discover.adapter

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
import com.ixdeto.thebeast.utils.UIUtils

class DiscoverContentImageListToUploadAdapter(private val context: Context, private val imageList: ArrayList<LocalMedia>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    interface DiscoverImageListItemClickListener {
        fun onRealImageClick(position: Int)
        fun onToAddImageClick(imageListSize: Int)
    }

    companion object {
        private val ITEM_TYPE_REAL_IMAGE = 1
        private val ITEM_TYPE_IMAGE_TO_ADD = 2

        class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view){
            var imgRealImage: ImageView = view.findViewById(R.id.img_real_image)
            var layoutRealImage: RelativeLayout = view.findViewById(R.id.layout_real_image)
            var imgVideoStart: ImageView = view.findViewById(R.id.img_video_start)
            var tvVideoTime: TextView = view.findViewById(R.id.tv_video_time)
        }

        class ImageToAddViewHolder(view: View) : RecyclerView.ViewHolder(view){
            var imgToAddImage: ImageView = view.findViewById(R.id.img_to_add_image)
        }
    }

    /**
     * Nullable, but it is always assigned in init, which the `!!` in onCreateViewHolder relies on.
     */
    private var layoutInflater : LayoutInflater?
    private var discoverImageListItemClickListener : DiscoverImageListItemClickListener? = null

    init {
        layoutInflater = LayoutInflater.from(context)
    }

    fun setDiscoverImageListItemClickListener(listener: DiscoverImageListItemClickListener) {
        this.discoverImageListItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // Any view type other than ITEM_TYPE_REAL_IMAGE gets the add-tile layout.
        if (viewType != ITEM_TYPE_REAL_IMAGE) {
            val view = layoutInflater!!.inflate(R.layout.item_discover_content_image_list_to_add_image, parent, false)
            holder = ImageToAddViewHolder(view)
        } else {
            val view = layoutInflater!!.inflate(R.layout.item_discover_content_image_list_real_image, parent, false)
            holder = ImageViewHolder(view)
        }

        return holder
    }

    override fun getItemCount(): Int {
        // The extra slot is the trailing add tile, so an empty list still yields one item: the add
        // tile alone.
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
        // With 3 images, itemCount is 4, so position 3 is the add tile and positions 0 to 2 are
        // real images.
        return if (position + 1 == itemCount) ITEM_TYPE_IMAGE_TO_ADD else ITEM_TYPE_REAL_IMAGE
    }

    private fun bindImageViewHolder(holder: ImageViewHolder, position: Int) {
        val media = imageList[position]
        var path : String? = null
        // Cut only gives cutPath. Compressed, whether cut or not, gives compressPath. Otherwise
        // the original path is used. For example, isCut=true and isCompressed=true fails this
        // test, passes the next one, and loads compressPath.
        if (media.isCut && !media.isCompressed) {
            // 裁剪过
            path = media.cutPath
        } else if (media.isCompressed || (media.isCut && media.isCompressed)) {
            // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
            path = media.compressPath
        } else {
            // 原图
            path = media.path
        }
        // A null path skips loading, so the view keeps whatever a recycled holder last showed.
        if(path!=null){
            Glide.with(context)
                .load(path)
                .centerCrop()
                .into(holder.imgRealImage)
        }

        // 视频显示播放图标和时长
        if(PictureMimeType.isVideo(media.pictureType)){
            // The icon and duration are set in both branches, so recycled holders never keep the
            // video overlay.
            holder.imgVideoStart.visibility = View.VISIBLE
            holder.tvVideoTime.visibility = View.VISIBLE
            holder.tvVideoTime.setText(DateUtils.timeParse(media.duration))
        }else{
            holder.imgVideoStart.visibility = View.GONE
            holder.tvVideoTime.visibility = View.GONE
        }

        // 动态计算宽度,显示图片按照屏宽3等分
        val layoutParams = holder.layoutRealImage.layoutParams
        // Integer division truncates. If the screen is 1080px wide and dp2px(74) returns 222, each
        // tile is (1080-222)/3 = 286px.
        layoutParams.width = (UIUtils.getScreenWidth(context) - UIUtils.dp2px(74)) / 3
        // Using the same value for height makes every tile square.
        layoutParams.height = layoutParams.width
        holder.layoutRealImage.layoutParams = layoutParams

        holder.layoutRealImage.setOnClickListener {
            discoverImageListItemClickListener?.onRealImageClick(position)
        }
    }

    private fun bindImageToAddViewHolder(holder: ImageToAddViewHolder){

        val layoutParams = holder.imgToAddImage.layoutParams
        // The add tile uses the same formula as the real tiles, so it lines up with them in the
        // grid.
        layoutParams.width = (UIUtils.getScreenWidth(context) - UIUtils.dp2px(74)) / 3
        layoutParams.height = layoutParams.width
        holder.imgToAddImage.layoutParams = layoutParams

        // With an empty list, the add tile is always visible.
        if(imageList.size>0){
            val first = imageList.get(0)
            // Only the first item is checked. A leading video hides the add tile whatever the
            // count.
            if(PictureMimeType.isVideo(first.pictureType)){
                // 如果当前选中的图片列表中有Video App就不允许再选择Image了 同时也不支持选择多个Video
                holder.imgToAddImage.visibility = View.GONE
            }else{
                // 最多9张图片
                if(imageList.size>=9){
                    // At 9 or more items the add tile hides; at 8 it is still shown.
                    holder.imgToAddImage.visibility = View.GONE
                }else{
                    holder.imgToAddImage.visibility = View.VISIBLE
                }
            }
        }else{
            holder.imgToAddImage.visibility = View.VISIBLE
        }

        holder.imgToAddImage.setOnClickListener {
            // The list size is read when the tap happens, not when the tile was bound.
            discoverImageListItemClickListener?.onToAddImageClick(imageList.size)
        }
    }
}
