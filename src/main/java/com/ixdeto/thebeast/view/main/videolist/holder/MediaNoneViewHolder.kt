/*
 * Binds a feed entry whose layout holds author info, star controls, expandable text, a delete
 * option and a post time, but no media views. Each tap is routed to the shared
 * VideoItemClickListener, keyed by adapter position. onBind applies fonts and click handlers for
 * any BaseItem, then fills in data only when the item is a GoodsEvaluateBean. The text's expanded
 * state is stored on the bean, so a recycled holder restores it on the next bind.
 */
package com.ixdeto.thebeast.view.main.videolist.holder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.CustomExpandableTextView
import com.ixdeto.thebeast.coustomview.RoundImageView
import com.ixdeto.thebeast.model.orderComment.GoodsEvaluateBean
import com.ixdeto.thebeast.utils.FontLoader
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.main.listener.VideoItemClickListener
import com.ixdeto.thebeast.view.main.videolist.model.BaseItem

class MediaNoneViewHolder(
  itemView: View,
  private val mVideoItemClickListener: VideoItemClickListener
) : BaseViewHolder<BaseItem>(itemView) {

  private var imgCreaterAvatar: RoundImageView = itemView.findViewById(R.id.img_create_avatar)

  private var tvCreaterName: TextView = itemView.findViewById(R.id.tv_creater_name)

  private var imgContentShare: ImageView = itemView.findViewById(R.id.img_content_share)

  var imgContentFavorite: ImageView = itemView.findViewById(R.id.img_content_favorite)

  var tvContentFavoriteCount: TextView = itemView.findViewById(R.id.tv_content_favorite_count)

  private var tvContentDesc: CustomExpandableTextView = itemView.findViewById(R.id.tv_content_desc)

  private var tvContentCreateTime: TextView = itemView.findViewById(R.id.tv_content_create_time)

  private var tvContentCommentCount: TextView = itemView.findViewById(R.id.tv_content_comment_count)

  private var imgContentComment: ImageView = itemView.findViewById(R.id.img_content_comment)

  private var layoutTimeAndDelete: LinearLayout = itemView.findViewById(R.id.layout_time_and_delete)

  private var tvContentDot: TextView = itemView.findViewById(R.id.tv_content_dot)

  private var tvContentDelete: TextView = itemView.findViewById(R.id.tv_content_delete)

  /**
   * Click handlers are replaced on every bind, so each one reports the position passed to the most
   * recent bind of this holder.
   */
  override fun onBind(position: Int, iItem: BaseItem) {
    val fontFace = FontLoader.getFont("fonts/FunctionBold.ttf")
    tvContentFavoriteCount.typeface = fontFace
    tvCreaterName.typeface = fontFace
    tvContentCommentCount.typeface = fontFace

    imgContentFavorite.setOnClickListener {
      mVideoItemClickListener.onStarClick(position)
    }

    imgContentShare.setOnClickListener {
      mVideoItemClickListener.onShareClick(position)
    }

    tvContentDelete.setOnClickListener {
      mVideoItemClickListener.onDeleteClick(position)
    }

    imgCreaterAvatar.setOnClickListener {
      mVideoItemClickListener.onAuthorClick(position)
    }

    tvCreaterName.setOnClickListener {
      mVideoItemClickListener.onAuthorClick(position)
    }

    imgContentComment.setOnClickListener {
      mVideoItemClickListener.onDetailClick(position)
    }

    // Other BaseItem types get only the fonts and click handlers set above.
    if (iItem is GoodsEvaluateBean){
      onBindUnboxing(position, iItem)
    }
  }

  private fun onBindUnboxing(position: Int, iItem: GoodsEvaluateBean) {
    // A null evaluator leaves the avatar and name as they are. A null avatarUrl is passed to Glide
    // as an empty string rather than null.
    if (iItem.evaluator != null) {
      Glide.with(UIUtils.getContext())
          .load(iItem.evaluator!!.avatarUrl ?: "")
          .placeholder(R.drawable.img_round_avatar_default)
          .into(imgCreaterAvatar)

      tvCreaterName.text = iItem.evaluator!!.nickName
    }

    // A null star leaves these views as they are. A count of zero or less hides the counter; a
    // count of 3 shows "3". hasStar chooses the red or white icon.
    if (iItem.star != null) {
      tvContentFavoriteCount.visibility =
        if (iItem.star!!.count <= 0) View.GONE else View.VISIBLE
      tvContentFavoriteCount.text = iItem.star!!.count.toString()

      imgContentFavorite.setImageResource(
        if (iItem.star!!.hasStar) R.drawable.ic_star_red
        else R.drawable.ic_star_white
      )
    }

    if (iItem.content.isNullOrEmpty()) {
      tvContentDesc.visibility = View.GONE
    } else {
      tvContentDesc.visibility = View.VISIBLE
      // The width is the screen width minus 40dp in pixels. For example, a 1080px screen at 3x
      // density gives 1080 − 120 = 960. The last argument is 1 when the bean is marked expanded
      // and 0 otherwise.
      tvContentDesc.updateForRecyclerView(
        iItem.content, UIUtils.getScreenWidth(UIUtils.getContext()) - UIUtils.dip2px(40.0),
        if (iItem.isContentExpanded) 1 else 0)
      // The listener writes the state back to the bean so it survives recycling. Only expanding
      // notifies mVideoItemClickListener.
      tvContentDesc.setExpandListener(object : CustomExpandableTextView.OnExpandListener {
        override fun onExpand(view: CustomExpandableTextView) {
          iItem.isContentExpanded = true
          mVideoItemClickListener.onExpand(position)
        }

        // Shrinking sets isContentExpanded back to false.
        override fun onShrink(view: CustomExpandableTextView) {
          iItem.isContentExpanded = false
        }
      })
    }

    // A null actionList hides the delete button and dot.
    if (iItem.actionList != null) {
      // The delete button and its dot separator appear only when actionList contains the exact
      // string DELETE.
      tvContentDelete.visibility = if (iItem.actionList!!.contains("DELETE")) View.VISIBLE else View.GONE
      tvContentDot.visibility = if (iItem.actionList!!.contains("DELETE")) View.VISIBLE else View.GONE
    } else {
      tvContentDelete.visibility = View.GONE
      tvContentDot.visibility = View.GONE
    }

    // A createTime of 0 is treated as unset and hides the time view.
    if (iItem.createTime != 0L) {
      tvContentCreateTime.visibility = View.VISIBLE
      tvContentCreateTime.text = TimeUtils.formatnCustomDateByInterval(iItem.createTime)
    } else {
      tvContentCreateTime.visibility = View.GONE
    }

    // The comment count and comment icon are always hidden for this item type, so the
    // onDetailClick handler set in onBind cannot be tapped while they stay hidden.
    tvContentCommentCount.visibility = View.GONE
    imgContentComment.visibility = View.GONE
  }
}
