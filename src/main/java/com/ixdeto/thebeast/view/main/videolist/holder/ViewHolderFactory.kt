/*
 * Maps a view type code from BaseItem to a freshly inflated layout wrapped in the matching holder.
 * Each branch inflates from the parent's context with attachToRoot false, because RecyclerView
 * attaches item views itself while the parent still supplies layout params. Holders that report
 * taps receive the shared VideoItemClickListener. The video and author-info holders also take the
 * context. An unknown view type yields null, so the calling code has to handle that case.
 */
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
     * The out projection lets holders bound to different BaseItem subtypes share one return type.
     */
    fun buildViewHolder(parent: ViewGroup, viewType: Int,
                        videoItemClickListener: VideoItemClickListener): BaseViewHolder<out BaseItem>? {
      return when (viewType) {
        BaseItem.VIEW_TYPE_MAIN_TITLE -> {
          //发现这个字
          val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_discover_title,
              parent, false)
          TitleViewHolder(view)
        }

        BaseItem.VIEW_TYPE_ONE_IMAGE -> {
          val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_discover_one_image, parent,
              false)
          // The single-image and image-list holders both receive the listener so their taps reach
          // the same callbacks.
          ImageViewHolder(view, videoItemClickListener)
        }

        BaseItem.VIEW_TYPE_IMAGE_LIST -> {
          //多张图片
          val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_discover_image_list,
              parent, false)
          ImageListViewHolder(view, videoItemClickListener)
        }

        BaseItem.VIEW_TYPE_VIDEO -> {
          //一个video
          val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_discover_video, parent,
              false)
          // The video holder is the only one given both the parent's context and the listener.
          VideoViewHolder(parent.context, view, videoItemClickListener)
        }

        BaseItem.VIEW_TYPE_AUTH_INFO -> {
          val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_discover_author_info_view,
              parent, false)
          // The author-info holder takes the context but no listener, so it cannot report taps
          // through it.
          AuthorInfoViewHolder(parent.context, view)
        }

        BaseItem.VIEW_TYPE_END -> {
          //已经到底部了
          val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_discover_end, parent,
              false)
          EndViewHolder(view)
        }

        BaseItem.VIEW_TYPE_EMPTY -> {
          //空的话
          val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_discover_empty, parent,
              false)
          EmptyViewHolder(view)
        }

        BaseItem.VIEW_TYPE_HOMEPAGETITLE -> {
          val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_discover_homepage_title,
              parent, false)
          HomePageTitleViewHolder(view)
        }

        BaseItem.VIEW_TYPE_DYNAMIC_REMIND -> {
          //动态提示
          val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_dynamic_remind,
              parent, false)
          DynamicRemindViewHolder(view, videoItemClickListener)
        }

        BaseItem.VIEW_TYPE_HAS_NOT_UNBOXING_REMIND -> {
          val view: View = LayoutInflater.from(parent.context).inflate(
              R.layout.layout_item_has_not_unboxing_remind, parent, false)
          HasNotUnboxingRemindViewHolder(view, videoItemClickListener)
        }

        BaseItem.VIEW_TYPE_UNBOXING_EMPTY -> {
          //空的开箱详情
          val view: View = LayoutInflater.from(parent.context).inflate(
              R.layout.layout_integration_empty, parent, false)
          // This layout's text view is the one UnboxingEmptyViewHolder fills with its fixed
          // message.
          UnboxingEmptyViewHolder(view)
        }

        BaseItem.VIEW_TYPE_MEDIA_NONE -> {
          val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_media_none, parent, false)
          // This holder needs the listener for its star, share, delete, author and comment taps.
          MediaNoneViewHolder(view, videoItemClickListener)
        }

        else -> {
          // Any view type not listed above returns null instead of throwing.
          null
        }
      }
    }

  }
}
