/*
 * Adapts a list of DiscoverBean entries into a RecyclerView of mixed rows and also serves as the
 * ItemsProvider that a video-visibility tracker queries by position. getItemViewType picks a row
 * type from each bean, onCreateViewHolder delegates holder creation to ViewHolderFactory, and
 * onBindViewHolder binds the bean. Binding also records which position each holder last showed, in
 * mHolderHelper and in the row view's tag. getListItem relies on that state, so a video row can
 * only be found after it has been bound and while it is attached.
 */
package com.ixdeto.thebeast.view.main.adapter

import android.view.ViewGroup
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.RecyclerView
import com.ixdeto.thebeast.model.DiscoverBean
import com.ixdeto.thebeast.view.main.listener.VideoItemClickListener
import com.ixdeto.thebeast.view.main.videolist.holder.BaseViewHolder
import com.ixdeto.thebeast.view.main.videolist.holder.VideoViewHolder
import com.ixdeto.thebeast.view.main.videolist.holder.ViewHolderFactory
import com.ixdeto.thebeast.view.main.videolist.model.BaseItem
import com.waynell.videolist.visibility.items.ListItem
import com.waynell.videolist.visibility.scroll.ItemsProvider
import java.util.ArrayList

class ContentListAdapter(private val recyclerView: RecyclerView,
                         private val mDiscoverBeanArrayList: ArrayList<DiscoverBean>,
                         private val mVideoItemClickListener: VideoItemClickListener): RecyclerView.Adapter<BaseViewHolder<BaseItem>>(),
    ItemsProvider {

    /**
     * Maps each holder to the adapter position it was last bound to. A rebound holder overwrites
     * its own entry, and no entry is ever removed.
     */
    private val mHolderHelper = ArrayMap<BaseViewHolder<*>, Int>()

    override fun getItemCount(): Int {
        return mDiscoverBeanArrayList.size
    }

    override fun getItemViewType(position: Int): Int {

        val discoverBean = mDiscoverBeanArrayList.get(position)

        // A non-empty itemType decides the row type before the attachment is looked at. An
        // itemType that matches none of these constants falls through to the title fallback at the
        // end.
        if (discoverBean.itemType != null && discoverBean.itemType!!.isNotEmpty()) {
            if (discoverBean.itemType == DiscoverBean.ITEM_TYPE_TITLE) {
                return BaseItem.VIEW_TYPE_MAIN_TITLE;
            } else if (discoverBean.itemType == DiscoverBean.ITEM_TYPE_END) {
                return BaseItem.VIEW_TYPE_END
            } else if (discoverBean.itemType == DiscoverBean.ITEM_TYPE_AUTHOR) {
                return BaseItem.VIEW_TYPE_AUTH_INFO
            } else if (discoverBean.itemType == DiscoverBean.ITEM_TYPE_HOMEPAGE_TITLE) {
                return BaseItem.VIEW_TYPE_HOMEPAGETITLE
            } else if (discoverBean.itemType == DiscoverBean.ITEM_TYPE_EMPTY) {
                return BaseItem.VIEW_TYPE_EMPTY
            } else if (discoverBean.itemType == DiscoverBean.ITEM_TYPE_DYNAMIC_REMIND) {
                return BaseItem.VIEW_TYPE_DYNAMIC_REMIND
            }
        } else if (discoverBean.annex != null) {
            // The attachment type is compared ignoring case, so "Image" and "IMAGE" both count as
            // images.
            if (DiscoverBean.DISCOVER_IMAGE.equals(discoverBean.annex!!.type, true)) {
                // An image attachment with a null or empty image list gets no image row and ends
                // at the title fallback.
                if (discoverBean.annex!!.images != null && discoverBean.annex!!.images!!.size > 0) {
                    if (discoverBean.annex!!.images!!.size == 1) {
                        //显示一张图
                        return BaseItem.VIEW_TYPE_ONE_IMAGE
                    } else {
                        //显示viewpager
                        return BaseItem.VIEW_TYPE_IMAGE_LIST
                    }
                }
            } else if (DiscoverBean.DISCOVER_VIDEO.equals(discoverBean.annex!!.type, true)) {
                //显示 video
                return BaseItem.VIEW_TYPE_VIDEO
            }
        }

        // Reached for unknown item types, image attachments without images, attachments of any
        // other type, and beans with neither itemType nor annex.
        return BaseItem.VIEW_TYPE_MAIN_TITLE;
    }

    /**
     * Only scans the children currently attached to the RecyclerView and matches by recorded bound
     * position. It returns null when the requested position is not a video row or is scrolled off
     * screen.
     */
    override fun getListItem(position: Int): ListItem? {
        val childCount = recyclerView.childCount
        for (i in 0..childCount -1) {
            val view = recyclerView.getChildAt(i)
            if (view != null && view.tag != null && view.tag is VideoViewHolder) {
                val videoViewHolder = view.tag as VideoViewHolder
                val videoItemPosition = mHolderHelper.get(videoViewHolder)
                if (videoItemPosition != null && videoItemPosition == position) {

                    return videoViewHolder
                }
            }
        }

        return null
    }

    override fun listItemSize(): Int {
        return itemCount
    }

    /**
     * Deactivates every attached video holder, passing the child index within the RecyclerView
     * rather than the adapter position.
     */
    fun pauseOtherVideo(recyclerView: RecyclerView) {
        val childCount = recyclerView.childCount
        for (i in 0..childCount - 1) {
            val view = recyclerView.getChildAt(i)
            if (view != null && view.tag != null && view.tag is VideoViewHolder) {
                val videoViewHolder = view.tag as VideoViewHolder
                videoViewHolder.deactivate(view, i)
            }
        }
    }

    /**
     * Ignores position and offset and rebinds the whole list.
     */
    fun updateSingleRow(recyclerView: RecyclerView, position: Int, offset: Int) {
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<BaseItem> {
        // Unchecked cast: the factory's holder for each view type is treated as accepting any
        // BaseItem.
        return ViewHolderFactory.buildViewHolder(parent, viewType, mVideoItemClickListener) as BaseViewHolder<BaseItem>
    }

    override fun onBindViewHolder(holder: BaseViewHolder<BaseItem>, position: Int) {
        // The tag is how getListItem and pauseOtherVideo get from a child view back to its holder.
        holder.itemView.tag = holder
        holder.onBind(position, mDiscoverBeanArrayList.get(position))
        // Recorded after onBind, so getListItem sees the position this holder now displays.
        mHolderHelper.put(holder, position)
    }
}
