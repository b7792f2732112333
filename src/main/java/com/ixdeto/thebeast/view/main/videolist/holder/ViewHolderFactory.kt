package com.ixdeto.thebeast.view.main.videolist.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.view.main.listener.VideoItemClickListener
import com.ixdeto.thebeast.view.main.videolist.model.BaseItem

class ViewHolderFactory {

  companion object {

    /**
     * Maps each integer view type to a layout and holder. Any value outside 0 to 11 yields null,
     * which the caller has to handle.
     */
    fun buildViewHolder(parent: ViewGroup, viewType: Int,
                        videoItemClickListener: VideoItemClickListener): BaseViewHolder<out BaseItem>? {
      // These numbers are the contract with whoever supplies viewType, so renumbering one changes
      // which layout every matching row gets.
      return when (viewType) {
        0 -> {
          //发现这个字
          val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_discover_title,
              parent, false)
          TitleViewHolder(view)
        }

        1 -> {
          val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_discover_one_image, parent,
              false)
          ImageViewHolder(view, videoItemClickListener)
        }

        2 -> {
          //多张图片
          val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_discover_image_list,
              parent, false)
          ImageListViewHolder(view, videoItemClickListener)
        }

        3 -> {
          //一个video
          val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_discover_video, parent,
              false)
          // The video and author holders also take the parent's context.
          VideoViewHolder(parent.context, view, videoItemClickListener)
        }

        4 -> {
          val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_discover_author_info_view,
              parent, false)
          // Types 0, 4, 5, 6, 7 and 10 get no click listener, so their rows cannot report clicks
          // back through it.
          AuthorInfoViewHolder(parent.context, view)
        }

        5 -> {
          //已经到底部了
          val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_discover_end, parent,
              false)
          EndViewHolder(view)
        }

        6 -> {
          //空的话
          val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_discover_empty, parent,
              false)
          EmptyViewHolder(view)
        }

        7 -> {
          val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_discover_homepage_title,
              parent, false)
          HomePageTitleViewHolder(view)
        }

        8 -> {
          //动态提示
          val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_dynamic_remind,
              parent, false)
          DynamicRemindViewHolder(view, videoItemClickListener)
        }

        9 -> {
          val view: View = LayoutInflater.from(parent.context).inflate(
              R.layout.layout_item_has_not_unboxing_remind, parent, false)
          HasNotUnboxingRemindViewHolder(view, videoItemClickListener)
        }

        // This is separate from type 6: it uses layout_integration_empty and
        // UnboxingEmptyViewHolder.
        10 -> {
          //空的开箱详情
          val view: View = LayoutInflater.from(parent.context).inflate(
              R.layout.layout_integration_empty, parent, false)
          UnboxingEmptyViewHolder(view)
        }

        11 -> {
          val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_media_none, parent, false)
          MediaNoneViewHolder(view, videoItemClickListener)
        }

        else -> {
          null
        }
      }
    }

  }
}
