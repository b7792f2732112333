/*
 * Maps a list view-type constant to an inflated layout and the matching main-page view holder.
 * Each branch inflates its own layout against the parent and then passes the view to a holder. The
 * constructors differ: some take the activity, some the click listener, some both, and some only
 * the view. Any view type without a branch produces null, so the adapter that calls this must
 * handle a missing holder.
 */
package com.ixdeto.thebeast.view.main.fragments.mainIndex.viewHolder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.view.main.fragments.mainIndex.listener.MainItemClickListener
import com.ixdeto.thebeast.view.main.fragments.mainIndex.model.BaseMainItem

class MainViewHolderFactory {
    companion object {
        /**
         * activity and mainItemClickListener are passed only to the holders whose constructors
         * take them. The video, line, list and arrival holders never receive the activity.
         */
        fun buildViewHolder(
            activity: FragmentActivity,
            parent: ViewGroup,
            viewType: Int,
            mainItemClickListener: MainItemClickListener
        ): BaseMainViewHolder<out BaseMainItem>? {
            // Declared without a value and assigned exactly once in whichever branch matches. Each
            // branch returns immediately after that assignment.
            val itemView: View
            when(viewType) {
                BaseMainItem.VIEW_IMAGE_LIST -> {
                    // Passing parent lets the layout's root parameters resolve against the list,
                    // while false leaves attaching the view to the list itself.
                    itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_main_item_banner, parent, false)
                    return MainImageListViewHolder(
                        activity,
                        itemView,
                        mainItemClickListener
                    )
                }
                // The video holder gets only the view and the listener. It sets up its own Glide
                // loads and playback from itemView's context.
                BaseMainItem.VIEW_VIDEO -> {
                    itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_main_video, parent, false)
                    return MainVideoViewHolder(
                        itemView,
                        mainItemClickListener
                    )
                }
                BaseMainItem.VIEW_ONE_IMAGE -> {
                    itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_main_item_one_image, parent, false)
                    return MainOneImageViewHolder(
                        activity,
                        itemView,
                        mainItemClickListener
                    )
                }
                BaseMainItem.VIEW_IMAGE_NORMAL -> {
                    itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_main_item_image_cutting, parent, false)
                    return MainImageCuttingViewHolder(
                        activity,
                        itemView,
                        mainItemClickListener
                    )
                }
                BaseMainItem.VIEW_NEW_IMAGE -> {
                    itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_main_item_new_image, parent, false)
                    return NewImageViewHolder(
                        activity,
                        itemView,
                        mainItemClickListener
                    )
                }
                BaseMainItem.VIEW_NEW_BANNER -> {
                    itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_main_item_new_banner, parent, false)
                    return NewBannerViewHolder(
                        activity,
                        itemView,
                        mainItemClickListener
                    )
                }
                // The line holder gets only the view, so no clicks from this row reach
                // mainItemClickListener.
                BaseMainItem.VIEW_NEW_LINE -> {
                    itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_main_item_new_line, parent, false)
                    return NewLineViewHolder(
                        itemView
                    )
                }
                BaseMainItem.VIEW_NEW_LIST -> {
                    itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_main_item_new_list, parent, false)
                    return NewListViewHolder(
                        itemView,
                        mainItemClickListener
                    )
                }
                // The time holder takes the activity but not the click listener.
                BaseMainItem.VIEW_NEW_TIME -> {
                    itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_main_item_new_time, parent, false)
                    return NewTimeViewHolder(
                        activity,
                        itemView
                    )
                }
                BaseMainItem.VIEW_NEW_ARRIVAL -> {
                    itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_main_new_arrival, parent, false)
                    return NewArrivalViewHolder(
                        itemView,
                        mainItemClickListener
                    )
                }

            }
            // Reached for any viewType not covered by a branch above. The caller receives null
            // instead of a holder.
            return null
        }
    }
}
