/*
 * Binds a list of GoodsEvaluateBean records to RecyclerView rows, picking a layout for each record
 * and letting a scroll-visibility helper find video rows by position. When a holder is bound, it
 * is stored as its item view's tag and its position is recorded in mHolderHelper. getListItem
 * scans the visible children, reads each tag and matches the recorded position to return a
 * VideoViewHolder. pauseOtherVideo uses the same tags to deactivate every visible video holder.
 */
package com.ixdeto.thebeast.view.main.adapter

import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.model.orderComment.GoodsEvaluateBean
import com.ixdeto.thebeast.view.main.listener.VideoItemClickListener
import com.ixdeto.thebeast.view.main.videolist.holder.BaseViewHolder
import com.ixdeto.thebeast.view.main.videolist.holder.VideoViewHolder
import com.ixdeto.thebeast.view.main.videolist.holder.ViewHolderFactory
import com.ixdeto.thebeast.view.main.videolist.model.BaseItem
import com.waynell.videolist.visibility.items.ListItem
import com.waynell.videolist.visibility.scroll.ItemsProvider

import java.util.LinkedList

class UnboxingListAdapter(private val recyclerView: RecyclerView, private val mUnboxingBeanArrayList: LinkedList<GoodsEvaluateBean>,
                          private val mVideoItemClickListener: VideoItemClickListener) : RecyclerView.Adapter<BaseViewHolder<BaseItem>>(), ItemsProvider {
    // 缓存ViewHolder绑定的位置，用于查找可播放视频的条目
    private val mHolderHelper: ArrayMap<BaseViewHolder<out BaseItem>, Int> = ArrayMap<BaseViewHolder<out BaseItem>, Int>()

    override fun getItemCount(): Int {
        return mUnboxingBeanArrayList.size
    }

    /**
     * Records without itemType are placed by attachment type: IMAGE with one image gives
     * VIEW_TYPE_ONE_IMAGE, and two or more give VIEW_TYPE_IMAGE_LIST. Any other case returns -1,
     * and that value is passed on to ViewHolderFactory. Examples are IMAGE with no images, a null
     * annex, an unknown type string or an unknown itemType.
     */
    override fun getItemViewType(position: Int): Int {
        val bean = mUnboxingBeanArrayList.get(position)
        if (TextUtils.isEmpty(bean.itemType)) {
            val annex = bean.annex
            if (annex != null) {
                // 根据类型和图片张数决定布局
                if (annex.type.equals("IMAGE", true)) {
                    val images = annex.images
                    if (images != null && images.size > 0) {
                        return if (images.size == 1) {
                            BaseItem.VIEW_TYPE_ONE_IMAGE
                        } else {
                            BaseItem.VIEW_TYPE_IMAGE_LIST
                        }
                    }
                } else if (annex.type.equals("VIDEO", true)) {
                    return BaseItem.VIEW_TYPE_VIDEO
                } else if (annex.type.equals("NONE", true)) {
                    return BaseItem.VIEW_TYPE_MEDIA_NONE
                }
            }
        } else {
            // The !! holds because isEmpty returned false, which means itemType is not null here.
            val itemType = bean.itemType!!
            when (itemType) {
                "ITEM_TYPE_HAS_NOT_UNBOXING_REMIND" -> {
                    return BaseItem.VIEW_TYPE_HAS_NOT_UNBOXING_REMIND
                }
                "ITEM_TYPE_UNBOXING_EMPTY" -> {
                    // 空状态视图
                    return BaseItem.VIEW_TYPE_UNBOXING_EMPTY
                }
                "ITEM_TYPE_END" -> {
                    return BaseItem.VIEW_TYPE_END
                }
            }
        }
        return -1
    }

    /**
     * Returns null when no visible child holds a video holder last bound to this position, for
     * example an image row or an off-screen position.
     */
    override fun getListItem(position: Int): ListItem? {
        for (i in 0 until recyclerView.childCount) {
            val view: View? = recyclerView.getChildAt(i)
            if (view != null) {
                val holder = view.tag
                // The map lookup is needed because a recycled holder keeps its tag while its
                // adapter position changes.
                if (holder != null && holder is VideoViewHolder && mHolderHelper[holder] != null && mHolderHelper[holder] == position) {
                    return holder
                }
            }
        }
        return null
    }

    override fun listItemSize(): Int {
        return itemCount
    }

    /**
     * 停用当前可见的所有视频条目
     *
     * @param recyclerView recyclerView
     */
    fun pauseOtherVideo(recyclerView: RecyclerView) {
        for (i in 0 until recyclerView.childCount) {
            val view: View? = recyclerView.getChildAt(i)
            if (view != null) {
                val holder = view.tag
                if (holder != null && holder is VideoViewHolder) {
                    // Here i is the child index on screen, not the adapter position.
                    holder.deactivate(view, i)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<BaseItem> {
        return ViewHolderFactory.buildViewHolder(parent, viewType, mVideoItemClickListener) as BaseViewHolder<BaseItem>
    }

    override fun onBindViewHolder(holder: BaseViewHolder<BaseItem>, position: Int) {
        // Without this tag, getListItem and pauseOtherVideo could not reach the holder from its
        // view.
        holder.itemView?.tag = holder
        val bean: GoodsEvaluateBean = mUnboxingBeanArrayList.get(position)
        holder.onBind(position, bean)

        // Rebinding overwrites a recycled holder's old entry, so the map keeps exactly one
        // position per holder.
        mHolderHelper[holder] = position
    }
}
