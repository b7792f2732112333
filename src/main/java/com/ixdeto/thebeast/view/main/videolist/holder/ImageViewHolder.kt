/*
 * Binds one feed card in a list to either a DiscoverBean post or a GoodsEvaluateBean review, both
 * drawing on the same set of views looked up once in the constructor. onBind first sets fonts and
 * click listeners, which forward the bound position to VideoItemClickListener and then report the
 * click to SensorsData. It then hands off by the item's runtime type to onBindDiscover or
 * onBindUnboxing. Because a holder is reused for both kinds of item, each branch sets the
 * visibility of the views that differ between them: the comment icon, the comment count and the
 * product title line.
 */
package com.ixdeto.thebeast.view.main.videolist.holder

import android.graphics.Typeface
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.CustomExpandableTextView
import com.ixdeto.thebeast.coustomview.RoundImageView
import com.ixdeto.thebeast.model.DiscoverBean
import com.ixdeto.thebeast.model.orderComment.GoodsEvaluateBean
import com.ixdeto.thebeast.utils.FontLoader
import com.ixdeto.thebeast.utils.ImageUrlHelper
import com.ixdeto.thebeast.utils.LoadBitmapUtils
import com.ixdeto.thebeast.utils.PriceUtils
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.main.listener.VideoItemClickListener
import com.ixdeto.thebeast.view.main.videolist.model.BaseItem

/**
 * mVideoItemClickListener receives every user action from this card, always as the adapter
 * position that was passed to the most recent onBind.
 */
class ImageViewHolder(itemView: View, private val mVideoItemClickListener: VideoItemClickListener) : BaseViewHolder<BaseItem>(itemView) {

    private var viewTop = itemView.findViewById<View>(R.id.viewTop)
    private var imgContentMainImg: SimpleDraweeView = itemView.findViewById<View>(R.id.img_content_main_img) as SimpleDraweeView
    private var imgCreaterAvatar: RoundImageView = itemView.findViewById<View>(R.id.img_create_avatar) as RoundImageView
    private var tvCreaterName: TextView = itemView.findViewById<View>(R.id.tv_creater_name) as TextView
    private var imgContentShare: ImageView = itemView.findViewById<View>(R.id.img_content_share) as ImageView
    /**
     * Unlike the other view fields, this one and the favorite count below are public, so code
     * outside the holder can reach them directly.
     */
    var imgContentFavorite: ImageView = itemView.findViewById<View>(R.id.img_content_favorite) as ImageView
    var tvContentFavoriteCount: TextView = itemView.findViewById<View>(R.id.tv_content_favorite_count) as TextView
    private var tvContentDesc: CustomExpandableTextView = itemView.findViewById<View>(R.id.tv_content_desc) as CustomExpandableTextView
    private var tvContentCreateTime: TextView = itemView.findViewById<View>(R.id.tv_content_create_time) as TextView
    private var layoutImage: RelativeLayout = itemView.findViewById<View>(R.id.layoutImage) as RelativeLayout
    private var viewDiscoverItemBottom: LinearLayout = itemView.findViewById<View>(R.id.viewDiscoverItemBottom) as LinearLayout
    private var layoutTop: LinearLayout = itemView.findViewById<View>(R.id.layoutTop) as LinearLayout
    private var tvContentCommentCount: TextView = itemView.findViewById<View>(R.id.tv_content_comment_count) as TextView
    private var imgContentComment: ImageView = itemView.findViewById<View>(R.id.img_content_comment) as ImageView
    private var layoutTimeAndDelete: LinearLayout = itemView.findViewById<View>(R.id.layout_time_and_delete) as LinearLayout
    private var tvContentDot: TextView = itemView.findViewById<View>(R.id.tv_content_dot) as TextView
    private var tvContentDelete: TextView = itemView.findViewById<View>(R.id.tv_content_delete) as TextView
    private var tvUnboxingProductTitle: TextView = itemView.findViewById<View>(R.id.tvUnboxingProductTitle) as TextView

    override fun onBind(position: Int, iItem: BaseItem) {
        // The bold font is fetched on every bind and applied to the favorite count, the creator
        // name and the comment count.
        val typeface: Typeface = FontLoader.getFont("fonts/FunctionBold.ttf")
        tvContentFavoriteCount.typeface = typeface
        tvCreaterName.typeface = typeface
        tvContentCommentCount.typeface = typeface
        // Each listener captures the position given to this bind, so a click reports the position
        // the card had when it was last bound.
        imgContentFavorite.setOnClickListener { view ->
            mVideoItemClickListener.onStarClick(position)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        imgContentShare.setOnClickListener { view ->
            mVideoItemClickListener.onShareClick(position)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        tvContentDelete.setOnClickListener { view ->
            mVideoItemClickListener.onDeleteClick(position)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        imgCreaterAvatar.setOnClickListener { view ->
            mVideoItemClickListener.onAuthorClick(position)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        // Tapping the avatar or the name both lead to onAuthorClick, giving two touch targets for
        // the same action.
        tvCreaterName.setOnClickListener { view ->
            mVideoItemClickListener.onAuthorClick(position)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        imgContentComment.setOnClickListener { view ->
            mVideoItemClickListener.onDetailClick(position)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        tvUnboxingProductTitle.setOnClickListener { view ->
            mVideoItemClickListener.onProductLinkClick(position)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        // An item of any other type gets only the fonts and listeners above, so its views keep
        // whatever the previous bind left in them.
        if (iItem is DiscoverBean) {
            onBindDiscover(position, iItem)
        } else if (iItem is GoodsEvaluateBean) {
            onBindUnboxing(position, iItem)
        }
    }

    private fun onBindDiscover(position: Int, iItem: DiscoverBean) {
        iItem.annex?.let {
            // The type is compared ignoring case, and only a single-image annex is drawn; with
            // zero or several images the main image view is left as it was.
            if (DiscoverBean.DISCOVER_IMAGE.equals(it.type, true)) {
                //图片
                it.images?.let { images ->
                    if (images.size == 1) {
                            val image = images[0]
                            // The size is applied only when both dimensions are known, which also
                            // keeps the division below from dividing by zero.
                            if (image.width != 0 && image.height != 0) {
                                // This cast requires the image view's parent to be a
                                // RelativeLayout.
                                val params: RelativeLayout.LayoutParams = imgContentMainImg.layoutParams as RelativeLayout.LayoutParams
                                params.width = UIUtils.getScreenWidth(UIUtils.getContext())
                                // Scales the height to keep the image's aspect ratio at full
                                // screen width; multiplying before dividing limits integer
                                // truncation, e.g. width 1080 with an 800x600 image gives 1080 *
                                // 600 / 800 = 810.
                                params.height = params.width * image.height / image.width
                                imgContentMainImg.layoutParams = params
                            }
                            val src = image.src
                            if (src?.isNotEmpty() == true) {
                                // The suffix check runs on the lowercased source, so both "gif"
                                // and "GIF" endings take the animated path.
                                if (src.toLowerCase().endsWith("gif")) {
                                    // Animated images go through a Fresco controller with autoplay
                                    // turned on; all other images are loaded through
                                    // LoadBitmapUtils with a different URL helper.
                                    var controller = Fresco.newDraweeControllerBuilder()
                                            .setAutoPlayAnimations(true)
                                            .setUri(Uri.parse(ImageUrlHelper.getDailyGifUrl(src)))
                                            .build()
                                    imgContentMainImg.setController(controller)
                                } else {
                                    LoadBitmapUtils.loadBitmap(imgContentMainImg, ImageUrlHelper.getMainPageDailyImageUrl(src))
                                }
                            }
                    }
                }

            }
        }

        iItem.publisher?.let { publisher ->
            Glide.with(UIUtils.getContext()).load(publisher.avatarUrl ?: "").placeholder(R.drawable.img_round_avatar_default).into(imgCreaterAvatar)
            tvCreaterName.text = publisher.nickName
        }

        iItem.star?.let { star ->
            tvContentFavoriteCount.visibility = if (star.count <= 0) View.GONE else View.VISIBLE
            tvContentFavoriteCount.text = star.count.toString()
            // hasStar picks the red icon for a starred post and the white one otherwise.
            imgContentFavorite.setImageResource(if (star.hasStar) R.drawable.ic_star_red else R.drawable.ic_star_white)
        }

        iItem.comment?.let { comment ->
            tvContentCommentCount.visibility = if (comment.count <= 0) View.GONE else View.VISIBLE
            tvContentCommentCount.text = comment.count.toString()
        }
        if (iItem.content.isNullOrEmpty()) {
            tvContentDesc.visibility = View.GONE
        } else {
            tvContentDesc.visibility = View.VISIBLE
            // The text is laid out for the screen width minus 40dp, and the stored expand flag is
            // passed as 1 or 0 so a reused view shows this item's state rather than the previous
            // item's.
            tvContentDesc.updateForRecyclerView(iItem.content, UIUtils.getScreenWidth(UIUtils.getContext()) - UIUtils.dip2px(40.0), if (iItem.isContentExpanded) 1 else 0)
            tvContentDesc.setExpandListener(object : CustomExpandableTextView.OnExpandListener {
                override fun onExpand(view: CustomExpandableTextView) {
                    // The expanded state is kept on the item itself so it survives scrolling; only
                    // expanding also notifies the listener, while shrinking just clears the flag.
                    iItem.isContentExpanded = true
                    mVideoItemClickListener.onExpand(position)
                }

                override fun onShrink(view: CustomExpandableTextView) {
                    iItem.isContentExpanded = false
                }
            })
        }


        // The pinned-top block follows the item's top flag.
        layoutTop.visibility = if (iItem.top) View.VISIBLE else View.GONE

        // The delete button and its dot show only if actionList contains "DELETE"; a null
        // actionList hides both.
        iItem.actionList?.let { actionList ->
            tvContentDelete.visibility = if (actionList.contains("DELETE")) View.VISIBLE else View.GONE
            tvContentDot.visibility = if (actionList.contains("DELETE")) View.VISIBLE else View.GONE
        } ?: run {
            tvContentDelete.visibility = View.GONE
            tvContentDot.visibility = View.GONE
        }

        // A createTime of 0 counts as no time, which hides the label.
        if (iItem.createTime != 0L) {
            tvContentCreateTime.visibility = View.VISIBLE
            tvContentCreateTime.text = TimeUtils.formatnCustomDateByInterval(iItem.createTime)
        } else {
            tvContentCreateTime.visibility = View.GONE

        }
        // A discover post has no product line but does offer comments, the reverse of
        // onBindUnboxing.
        tvUnboxingProductTitle.visibility = View.GONE
        imgContentComment.visibility = View.VISIBLE
    }

    private fun onBindUnboxing(position: Int, iItem: GoodsEvaluateBean) {

        // The spacer above the card is hidden for the first item only.
        viewTop.visibility = if (position == 0) View.GONE else View.VISIBLE

        // Same single-image sizing and loading as in onBindDiscover, using the same image-type
        // constant to test the annex type.
        iItem.annex?.let {
            if (DiscoverBean.DISCOVER_IMAGE.equals(it.type, true)) {
                //图片
                it.apply {
                    images?.let { images ->
                        if (images.size == 1) {
                            val image = images[0]
                            if (image.width != 0 && image.height != 0) {
                                val params: RelativeLayout.LayoutParams = imgContentMainImg.layoutParams as RelativeLayout.LayoutParams
                                params.width = UIUtils.getScreenWidth(UIUtils.getContext())
                                // Same aspect-ratio arithmetic: at width 1080 an image of 600 by
                                // 900 gives 1080 * 900 / 600 = 1620.
                                params.height = params.width * image.height / image.width
                                imgContentMainImg.layoutParams = params
                            }
                            val src = image.src
                            if (src?.isNotEmpty() == true) {
                                if (src.toLowerCase().endsWith("gif")) {
                                    var controller = Fresco.newDraweeControllerBuilder()
                                            .setAutoPlayAnimations(true)
                                            .setUri(Uri.parse(ImageUrlHelper.getDailyGifUrl(src)))
                                            .build()
                                    imgContentMainImg.setController(controller)
                                } else {
                                    LoadBitmapUtils.loadBitmap(imgContentMainImg, ImageUrlHelper.getMainPageDailyImageUrl(src))
                                }
                            }

                        }
                    }
                }

            }
        }

        // The evaluator's avatar and nickname fill the same creator views that a post's publisher
        // uses.
        iItem.evaluator?.let {
            Glide.with(UIUtils.getContext()).load(it.avatarUrl ?: "").placeholder(R.drawable.img_round_avatar_default).into(imgCreaterAvatar)
            tvCreaterName.text = it.nickName
        }

        iItem.star?.let { star ->
            tvContentFavoriteCount.visibility = if (star.count <= 0) View.GONE else View.VISIBLE
            tvContentFavoriteCount.text = star.count.toString()
            imgContentFavorite.setImageResource(if (star.hasStar) R.drawable.ic_star_red else R.drawable.ic_star_white)
        }


        // The same stored expand flag and screen width minus 40dp layout as for discover posts
        // keep the review text's state across reuse.
        if (iItem.content.isNullOrEmpty()) {
            tvContentDesc.visibility = View.GONE
        } else {
            tvContentDesc.visibility = View.VISIBLE
            tvContentDesc.updateForRecyclerView(iItem.content, UIUtils.getScreenWidth(UIUtils.getContext()) - UIUtils.dip2px(40.0), if (iItem.isContentExpanded) 1 else 0)
            tvContentDesc.setExpandListener(object : CustomExpandableTextView.OnExpandListener {
                override fun onExpand(view: CustomExpandableTextView) {
                    iItem.isContentExpanded = true
                    mVideoItemClickListener.onExpand(position)
                }

                override fun onShrink(view: CustomExpandableTextView) {
                    iItem.isContentExpanded = false
                }
            })
        }

        iItem.actionList?.let { actionList ->
            tvContentDelete.visibility = if (actionList.contains("DELETE")) View.VISIBLE else View.GONE
            tvContentDot.visibility = if (actionList.contains("DELETE")) View.VISIBLE else View.GONE
        } ?: run {
            tvContentDelete.visibility = View.GONE
            tvContentDot.visibility = View.GONE
        }

        // As with posts, a zero createTime hides the time label.
        if (iItem.createTime != 0L) {
            tvContentCreateTime.visibility = View.VISIBLE
            tvContentCreateTime.text = TimeUtils.formatnCustomDateByInterval(iItem.createTime)
        } else {
            tvContentCreateTime.visibility = View.GONE
        }

        tvUnboxingProductTitle.visibility = View.VISIBLE

        // TextUtils.concat keeps the spans of the styled price, giving a leading space, then the
        // price text, then " | " and the spvName.
        tvUnboxingProductTitle.text = TextUtils.concat(" ", PriceUtils.getStyledText(UIUtils.getContext(),
                PriceUtils.setMoneyFormat(iItem.price), tvUnboxingProductTitle, 0, true), " | " + iItem.spvName)

        // A review card shows neither the comment count nor the comment icon, so the detail click
        // wired to that icon is out of reach here.
        tvContentCommentCount.visibility = View.GONE
        imgContentComment.visibility = View.GONE
    }
}
