/*
 * Feeds a RecyclerView of home-page modules: each module's type string picks a view type,
 * MainViewHolderFactory builds the holder, and the holder binds the module. Each bind stores the
 * holder as its item view's tag and records the holder's last position in mHolderHelper. Later
 * lookups walk the RecyclerView's children through those tags, or walk the map. Attach and detach
 * callbacks start and stop banner auto-scroll and release the video managers of
 * NewImageViewHolder, and the ItemsProvider methods expose the video holders by position.
 */
package com.ixdeto.thebeast.view.main.fragments.mainIndex.adapter

import android.util.ArrayMap
import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.model.MainPageDataBean
import com.ixdeto.thebeast.view.main.fragments.mainIndex.listener.MainItemClickListener
import com.ixdeto.thebeast.view.main.fragments.mainIndex.model.BaseMainItem
import com.ixdeto.thebeast.view.main.fragments.mainIndex.viewHolder.BaseMainViewHolder
import com.ixdeto.thebeast.view.main.fragments.mainIndex.viewHolder.MainImageListViewHolder
import com.ixdeto.thebeast.view.main.fragments.mainIndex.viewHolder.MainVideoViewHolder
import com.ixdeto.thebeast.view.main.fragments.mainIndex.viewHolder.MainViewHolderFactory
import com.ixdeto.thebeast.view.main.fragments.mainIndex.viewHolder.NewBannerViewHolder
import com.ixdeto.thebeast.view.main.fragments.mainIndex.viewHolder.NewImageViewHolder
import com.waynell.videolist.visibility.items.ListItem
import com.waynell.videolist.visibility.scroll.ItemsProvider

/**
 * 首页Adapter
 */
class MainIndexAdapter(private val activity: FragmentActivity, private val recyclerView: RecyclerView, private val mainModelList: ArrayList<MainPageDataBean.ModuleData>, private val mainItemClickListener: MainItemClickListener): RecyclerView.Adapter<BaseMainViewHolder<BaseMainItem>>(), ItemsProvider {
    companion object {
        const val TAG = "MainIndexAdapter"
    }

    override fun getItemCount(): Int = this.mainModelList.size

    override fun getItemViewType(position: Int): Int {
        val moduleData: MainPageDataBean.ModuleData = this.mainModelList.get(position)
        // Matches the exact type string, e.g. "video" gives VIEW_VIDEO. Any unlisted type,
        // including "", gives -1, which is then handed to the factory as the view type.
        return when(moduleData.type) {
            "image-banner" -> BaseMainItem.VIEW_IMAGE_LIST
            "new" -> BaseMainItem.VIEW_NEW_ARRIVAL
            "image-index" -> BaseMainItem.VIEW_ONE_IMAGE
            "video" -> BaseMainItem.VIEW_VIDEO
            "image" -> BaseMainItem.VIEW_IMAGE_NORMAL
            "new-image" -> BaseMainItem.VIEW_NEW_IMAGE
            "new-banner" -> BaseMainItem.VIEW_NEW_BANNER
            "new-line" -> BaseMainItem.VIEW_NEW_LINE
            "new-list" -> BaseMainItem.VIEW_NEW_LIST
            "new-time" -> BaseMainItem.VIEW_NEW_TIME
            else -> -1
        }
    }

    /**
     * The factory result is cast unchecked to the BaseMainItem-typed holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseMainViewHolder<BaseMainItem> = MainViewHolderFactory.buildViewHolder(activity, parent, viewType, mainItemClickListener) as BaseMainViewHolder<BaseMainItem>

    override fun onBindViewHolder(holder: BaseMainViewHolder<BaseMainItem>, position: Int) {
        holder.itemView?.run {
            // The tag lets the child-view scans below get back from a plain View to its holder.
            setTag(holder)
        }
        // A ModuleData is bound directly as a BaseMainItem.
        val dataModel: BaseMainItem = this.mainModelList[position]
        holder.onBind(position, dataModel)
        // A recycled holder keeps a single key here, and rebinding overwrites its position with
        // the newest one.
        mHolderHelper.put(holder, position)
    }

    /**
     * Created lazily on the first bind. Keys are holder instances, and nothing shown removes them.
     */
    private val mHolderHelper: ArrayMap<BaseMainViewHolder<*>, Int> by lazy {
        ArrayMap<BaseMainViewHolder<*>, Int>()
    }

    /**
     * Looks only at children attached right now, so it returns null for an off-screen position or
     * a non-video module. A MainVideoViewHolder matches when its last recorded bind position
     * equals position.
     */
    override fun getListItem(position: Int): ListItem? {
        for (i in 0 until recyclerView.childCount) {
            val view: View? = recyclerView.getChildAt(i)
            view?.let { childView ->
                childView.tag?.let {listItem ->
                    if (listItem is MainVideoViewHolder) {
                        val viewHolderPos = mHolderHelper.get(listItem)
                        if (viewHolderPos == position) {
                            return listItem
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Reports the full adapter count, not the number of visible children.
     */
    override fun listItemSize(): Int = itemCount

    /**
     * 停用所有的video-Holder
     */
    fun pauseOtherVideo(recyclerView: RecyclerView) {
        // Scans the RecyclerView passed in, not the field. The i handed to deactivate is the child
        // index, not the adapter position.
        for (i in 0 until recyclerView.childCount) {
            val view = recyclerView.getChildAt(i)
            view?.tag?.let {
                if (it is MainVideoViewHolder) {
                    it.deactivate(view, i)
                }
            }
        }
    }

    fun scrollBannerToNextItem() {
        // Walks every holder bound so far, detached ones included, not only the visible children.
        mHolderHelper.entries.forEach {
            if (it.key is MainImageListViewHolder) {
                (it.key as MainImageListViewHolder).scrollToNextItem()
            }
        }
    }

    override fun onViewAttachedToWindow(holder: BaseMainViewHolder<BaseMainItem>) {
        super.onViewAttachedToWindow(holder)
        // Auto-scroll runs only while the banner is attached. Detach stops it again.
        if (holder is NewBannerViewHolder) {
            holder.startAutoScroll()
        }
        if (holder is NewImageViewHolder) {
            // NewImageViewHolder is logged by class name only; other holders use their toString.
            Log.i(TAG, "onViewAttachedToWindow holder="+NewImageViewHolder::class.java.simpleName)
        } else {
            Log.i(TAG, "onViewAttachedToWindow holder=$holder")
        }
    }

    override fun onViewDetachedFromWindow(holder: BaseMainViewHolder<BaseMainItem>) {
        super.onViewDetachedFromWindow(holder)
        if (holder is NewBannerViewHolder) {
            holder.stopAutoScroll()
        } else if (holder is NewImageViewHolder) {
            // The else means this release only runs for holders that are not banners.
            holder.releaseAllVideoManager()
        }
        if (holder is NewImageViewHolder) {
            Log.i(TAG, "onViewDetachedFromWindow holder="+NewImageViewHolder::class.java.simpleName)
        } else {
            Log.i(TAG, "onViewDetachedFromWindow holder=$holder")
        }
    }

    fun pauseVideoInNewImage() {
        // Releases video managers only in NewImageViewHolder items whose views are attached now.
        // Detached ones were already released in onViewDetachedFromWindow.
        for (i in 0 until recyclerView.childCount) {
            val view: View? = recyclerView.getChildAt(i)
            view?.let { childView ->
                childView.tag?.let {listItem ->
                    if (listItem is NewImageViewHolder) {
                        listItem.releaseAllVideoManager()
                    }
                }
            }
        }
    }
}
