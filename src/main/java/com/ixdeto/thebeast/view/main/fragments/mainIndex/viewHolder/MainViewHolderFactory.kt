package com.ixdeto.thebeast.view.main.fragments.mainIndex.viewHolder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.view.main.fragments.mainIndex.listener.MainItemClickListener
import com.ixdeto.thebeast.view.main.fragments.mainIndex.model.BaseMainItem

/**
 * Maps the main page's integer view types to a layout and its holder.
 */
class MainViewHolderFactory {
    companion object {
        fun buildViewHolder(
            activity: FragmentActivity,
            parent: ViewGroup,
            viewType: Int,
            mainItemClickListener: MainItemClickListener
        ): BaseMainViewHolder<out BaseMainItem>? {
            val itemView: View
            // Cases are not in numeric order; 3 is the video module.
            when(viewType) {
                0 -> {
                    // The parent is passed only for layout params; attachToRoot is false because
                    // the list adds the item view itself.
                    itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_main_item_banner, parent, false)
                    return MainImageListViewHolder(
                        activity,
                        itemView,
                        mainItemClickListener
                    )
                }
                3 -> {
                    itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_main_video, parent, false)
                    return MainVideoViewHolder(
                        itemView,
                        mainItemClickListener
                    )
                }
                2 -> {
                    itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_main_item_one_image, parent, false)
                    return MainOneImageViewHolder(
                        activity,
                        itemView,
                        mainItemClickListener
                    )
                }
                4 -> {
                    itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_main_item_image_cutting, parent, false)
                    return MainImageCuttingViewHolder(
                        activity,
                        itemView,
                        mainItemClickListener
                    )
                }
                5 -> {
                    itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_main_item_new_image, parent, false)
                    return NewImageViewHolder(
                        activity,
                        itemView,
                        mainItemClickListener
                    )
                }
                6 -> {
                    itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_main_item_new_banner, parent, false)
                    return NewBannerViewHolder(
                        activity,
                        itemView,
                        mainItemClickListener
                    )
                }
                7 -> {
                    // Only this holder takes neither the activity nor the click listener.
                    itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_main_item_new_line, parent, false)
                    return NewLineViewHolder(
                        itemView
                    )
                }
                8 -> {
                    itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_main_item_new_list, parent, false)
                    return NewListViewHolder(
                        itemView,
                        mainItemClickListener
                    )
                }
                9 -> {
                    // Gets the activity but no click listener.
                    itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_main_item_new_time, parent, false)
                    return NewTimeViewHolder(
                        activity,
                        itemView
                    )
                }
                1 -> {
                    itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_main_new_arrival, parent, false)
                    return NewArrivalViewHolder(
                        itemView,
                        mainItemClickListener
                    )
                }

            }
            // Any view type not listed yields null, which the caller has to handle.
            return null
        }
    }
}
