/*
 * Binds a list of topic posts into cards, where each item is either a "FunnyPost" or a
 * "ShareOrder" with an image or video cover, an author and a star count. onCreateViewHolder
 * inflates one layout for every row, and onBindViewHolder branches on item.type to fill the views,
 * size the cover and attach listeners. Tapping the cover or the text opens a detail activity for
 * result and sends tracking events. Tapping the star flips a per-binding flag, writes the new
 * count and state back into the shared values list, and then calls a SocialUtils helper. The
 * context must be an Activity, because every tap handler casts it.
 */
package com.ixdeto.thebeast.view.social

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.MainApplication
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.RoundImageView
import com.ixdeto.thebeast.model.PostItemsBean
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.ImageUrlHelper
import com.ixdeto.thebeast.utils.MyUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.SocialUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.unboxing.UnboxingDetailActivity

/**
 * The values list is read by position and changed in place by star taps, so the caller and the
 * adapter see the same star data. The type string is passed into every detail intent and picks the
 * tracking source label.
 */
class SocialTopicDetailAdapter(val context: Context, private val values: ArrayList<PostItemsBean>, private val type: String) : RecyclerView.Adapter<SocialTopicDetailAdapter.ViewHolder>() {

    /**
     * The viewType argument is ignored, so every row uses the same layout whatever its post type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_social_topic_detail_item, parent, false))

    /**
     * Every view a branch touches is set again here, because holders are recycled and would
     * otherwise keep the previous row's images, sizes and listeners.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Items whose type is neither "FunnyPost" nor "ShareOrder" fall through both branches.
        // Only the bottom spacer is set for them, so their views keep whatever the recycled holder
        // last showed.
        val item = values[position]

        if (item.type == "FunnyPost") {
            val funnyPost = item.funnyPost
            funnyPost?.let {
                when {
                    // This when has no else branch. If the media type is neither image nor video,
                    // or the image list is empty, the cover keeps its earlier picture and size.
                    // The !! calls throw if media or its type is absent.
                    funnyPost.media!!.type!!.equals("Image", ignoreCase = true) && funnyPost.media!!.images!!.size > 0 -> {
                        Glide.with(context).load(ImageUrlHelper.getCompressUrl(funnyPost.media!!.images!![0].src?:"")).into(holder.mainImg)

                        // The image-set icon shows only when there is more than one image. The
                        // video icon is hidden in both image cases.
                        if (funnyPost.media!!.images!!.size > 1) {
                            holder.imgImageListItem.visibility = View.VISIBLE
                            holder.imgVideoStart.visibility = View.GONE
                        } else {
                            holder.imgImageListItem.visibility = View.GONE
                            holder.imgVideoStart.visibility = View.GONE
                        }

                        val params = holder.mainImg.layoutParams
                        // Two cards share the screen width after 48dp of margins. On a 1080px-wide
                        // screen at density 3, dp2px(48) is 144, so the width is (1080 - 144) / 2
                        // = 468.
                        params.width = (UIUtils.getScreenWidth(UIUtils.getContext()) - UIUtils.dp2px(48)) / 2
                        // The height keeps the first image's aspect ratio. With width 468 and a
                        // 1000x1500 image, 468.0 / 1000 * 1500 = 702. The division is done in
                        // Double, and toInt truncates the result.
                        params.height = (params.width.toDouble() / funnyPost.media!!.images!![0].width * funnyPost.media!!.images!![0].height).toInt()
                        holder.mainImg.layoutParams = params
                    }
                    // The match is case-insensitive, so "video" and "Video" also take this branch.
                    funnyPost.media!!.type!!.equals("VIDEO", ignoreCase = true) -> {
                        if (funnyPost.media!!.video?.coverImage != null) { //需要判空，有些数据没有视频
                            Glide.with(context).load(ImageUrlHelper.getCompressUrl(funnyPost.media!!.video!!.coverImage!!.src?:"")).into(holder.mainImg)

                            holder.imgImageListItem.visibility = View.GONE
                            holder.imgVideoStart.visibility = View.VISIBLE

                            val params = holder.mainImg.layoutParams
                            // The width rule is the same as in the image branch, so image and
                            // video cards line up in the grid.
                            params.width = (UIUtils.getScreenWidth(UIUtils.getContext()) - UIUtils.dp2px(48)) / 2
                            params.height = (params.width.toDouble() / funnyPost.media!!.video!!.coverImage!!.width * funnyPost.media!!.video!!.coverImage!!.height).toInt()
                            holder.mainImg.layoutParams = params
                        } else {
                            // Clearing stops a recycled holder from showing another post's cover.
                            // The height is fixed at 160dp, and the width keeps whatever the
                            // holder last had.
                            Glide.clear(holder.mainImg)
                            holder.imgImageListItem.visibility = View.GONE
                            holder.imgVideoStart.visibility = View.GONE
                            val params = holder.mainImg.layoutParams
                            params.height = UIUtils.dp2px(160)
                            holder.mainImg.layoutParams = params
                        }
                    }
                }

                // The position and item are captured when the row is bound. The detail activity
                // gets them back, along with the adapter's type, and the request code lets the
                // host activity match the result.
                holder.mainImg.setOnClickListener {
                    val intent = Intent(context, SocialPostActivity::class.java)
                    intent.putExtra("postId", item.funnyPost!!.id.toString())
                    intent.putExtra("position", position)
                    intent.putExtra("type", type)
                    intent.putExtra("refer_page_type", "话题详情页")
                    (context as Activity).startActivityForResult(intent, Constant.BEAST_REQUEST_CODE.CONTENT_VIDEO_CLICK_REQUEST)
                    // This payload is sent to BeastTrackUtils. The second event, further down, is
                    // sent only from the cover tap.
                    val map = HashMap<String, String>()
                    map.put("id", item.funnyPost!!.id.toString())
                    // Any type other than exactly "Latest" is reported with the source "hottest".
                    if (type == "Latest") {
                        map.put("source", "latest");
                    } else {
                        map.put("source", "hottest");
                    }

                    map["type"] = "FunnyPost"
                    // The index is the fixed string "3" for every post and position.
                    map["index"] = "3"
                    BeastTrackUtils.onEvent(context, "topic-detail-post-click", map)

                    //“话题详情页帖子点击”-神策埋点
                    val map1 = mapOf(
                            "refer_page_type" to MainApplication.refer_page_type,
                            "refer_page_name" to MainApplication.refer_page_name,
                            "post_type" to "话题帖",
                            "commodity_spu_id" to "",
                            "commodity_name" to "",
                            "original_price" to "",
                            "discount_price" to "",
                            "position_number" to position + 1,
                            "praise_number" to ""
                    )
                    // position_number is one-based, so the first row reports 1. The referral
                    // fields come from static fields on MainApplication, not from this adapter.
                    Sensor.t("PostClick", map1)
                }
                // Tapping the text opens the same screen with the same request code and sends the
                // first event. It does not add the refer_page_type extra and does not send the
                // PostClick event.
                holder.tvCommentDesc.setOnClickListener {
                    val intent = Intent(context, SocialPostActivity::class.java)
                    intent.putExtra("postId", item.funnyPost!!.id.toString())
                    intent.putExtra("position", position)
                    intent.putExtra("type", type)
                    (context as Activity).startActivityForResult(intent, Constant.BEAST_REQUEST_CODE.CONTENT_VIDEO_CLICK_REQUEST)

                    val map = HashMap<String, String>()
                    map.put("id", item.funnyPost!!.id.toString())
                    if (type == "Latest") {
                        map.put("source", "latest")
                    } else {
                        map.put("source", "hottest")
                    }

                    map["type"] = "FunnyPost"
                    map["index"] = "3"
                    BeastTrackUtils.onEvent(context, "topic-detail-post-click", map)
                }
                holder.tvCommentDesc.text = funnyPost.title
                // The author is required here; a missing author throws.
                holder.tvCreaterName.text = funnyPost.author!!.nickName
                // The avatar loads only when the URL is non-empty. Otherwise the avatar view is
                // not touched.
                if (funnyPost.author!!.avatar != null && funnyPost.author!!.avatar!!.isNotEmpty()) {
                    Glide.with(context).load(ImageUrlHelper.getCompressUrl(funnyPost.author!!.avatar?:"")).into(holder.imgCreaterAvatar)
                }
                // A count of zero or less shows an empty label. The count itself must not be null.
                holder.tvStarQuantity.text = if (funnyPost.star!!.count!! <= 0) {
                    ""
                } else {
                    funnyPost.star!!.count.toString()
                }
                // Starred posts get the darker text color and unstarred posts the gray one; the
                // same two colors are used when the star is tapped.
                holder.tvStarQuantity.setTextColor(Color.parseColor(if (funnyPost.star!!.hasStar!!) "#2B2B2B" else "#9A9A9A"))
                // This local toggle state lives as long as this binding's listeners. Each tap also
                // updates the item, so rebinding shows the toggled count and star state.
                var starFlag = funnyPost.star!!.hasStar!!

                holder.imgCommentFavorite.setImageResource(if (funnyPost.star!!.hasStar!!) R.drawable.ic_star_red else R.drawable.ic_star_gray)

                // The listener toggles its own captured starFlag, so repeated taps on the same
                // binding alternate between starring and unstarring.
                holder.ll_GiveStar.setOnClickListener {
                    // Only logged-in users change any state; the else branch leaves the icon, the
                    // count and the item as they were.
                    if (PreferenceUtils.isLogined(context)) {
                        starFlag = !starFlag
                        holder.imgCommentFavorite.setImageResource(if (starFlag) R.drawable.ic_star_red else R.drawable.ic_star_gray)
                        holder.tvStarQuantity.setTextColor(Color.parseColor(if (starFlag) "#2B2B2B" else "#9A9A9A"))
                        // The item's count moves by the change of star state, and the item keeps
                        // the new state. With count 5 and hasStar true, unstarring gives 5 + 0 - 1
                        // = 4, and starring again gives 4 + 1 - 0 = 5. After a tap, a zero count
                        // shows "0" rather than blank.
                        item.funnyPost!!.star!!.count = item.funnyPost!!.star!!.count!! + MyUtils.BooleanToInt(starFlag) - MyUtils.BooleanToInt(item.funnyPost!!.star!!.hasStar!!)
                        item.funnyPost!!.star!!.hasStar = starFlag
                        holder.tvStarQuantity.text = item.funnyPost!!.star!!.count.toString()
                        // The icon, the count and the item are all updated before this call, so
                        // the display does not depend on what the helper does with the post id.
                        SocialUtils.postStarHelper(context, funnyPost.id.toString())

                    } else {
                        // A logged-out tap opens the login dialog and records a
                        // RegisterButtonClick event with its own button name.
                        UIUtils.alertDialogLogin(context as Activity, false)

                        Sensor.t("RegisterButtonClick", mapOf(
                                "button_name" to "帖子点赞"
                        ))
                    }
                }
            }
        } else if (item.type == "ShareOrder") {
            // A ShareOrder reads its media from annex rather than media. Its image branch compares
            // "IMAGE" case-sensitively, unlike the FunnyPost check.
            val shareOrder = item.shareOrder
            shareOrder?.let {
                when {
                    shareOrder.annex!!.type == "IMAGE" && shareOrder.annex!!.images!!.size > 0 -> {
                        // fitCenter scales the picture to fit inside the view, which is sized
                        // below to the image's own ratio.
                        Glide.with(context).load(ImageUrlHelper.getCompressUrl(shareOrder.annex!!.images!![0].src?:"")).fitCenter().into(holder.mainImg)

                        if (shareOrder.annex!!.images!!.size > 1) {
                            holder.imgImageListItem.visibility = View.VISIBLE
                            holder.imgVideoStart.visibility = View.GONE
                        } else {
                            holder.imgImageListItem.visibility = View.GONE
                            holder.imgVideoStart.visibility = View.GONE
                        }

                        val params = holder.mainImg.layoutParams
                        params.width = (UIUtils.getScreenWidth(UIUtils.getContext()) - UIUtils.dp2px(48)) / 2
                        // Here width and height are nullable and forced with !!, so an image
                        // without dimensions throws. The worked example at the FunnyPost sizing
                        // applies unchanged.
                        params.height = (params.width.toDouble() / shareOrder.annex!!.images!![0].width!! * shareOrder.annex!!.images!![0].height!!).toInt()
                        holder.mainImg.layoutParams = params
                    }
                    shareOrder.annex!!.type == "VIDEO" -> {
                        // Unlike the FunnyPost video case, there is no check for a missing cover;
                        // video and coverImage must both be present.
                        Glide.with(context).load(ImageUrlHelper.getCompressUrl(shareOrder.annex!!.video!!.coverImage!!.src?:"")).fitCenter().into(holder.mainImg)

                        holder.imgImageListItem.visibility = View.GONE
                        holder.imgVideoStart.visibility = View.VISIBLE

                        val params = holder.mainImg.layoutParams
                        params.width = (UIUtils.getScreenWidth(UIUtils.getContext()) - UIUtils.dp2px(48)) / 2
                        params.height = (params.width.toDouble() / shareOrder.annex!!.video!!.coverImage!!.width * shareOrder.annex!!.video!!.coverImage!!.height).toInt()
                        holder.mainImg.layoutParams = params
                    }
                }

                // The evaluate code is sent twice: raw under the KEY_ extra and as a string under
                // "shareOrder". The spv name and id are passed as the referral page.
                holder.mainImg.setOnClickListener {
                    val intent = Intent(context, UnboxingDetailActivity::class.java)
                    intent.putExtra("KEY_EXTRA_GOODS_EVALUATE_CODE", item.shareOrder!!.code)
                    intent.putExtra("shareOrder", item.shareOrder!!.code.toString())
                    intent.putExtra("position", position)
                    intent.putExtra("type", type)
                    intent.putExtra("refer_page_type", "话题详情页")
                    intent.putExtra("refer_page_name", item.shareOrder!!.spvName)
                    intent.putExtra("refer_page_id", item.shareOrder!!.spvId)
                    (context as Activity).startActivityForResult(intent, Constant.BEAST_REQUEST_CODE.CONTENT_VIDEO_CLICK_REQUEST)

                    val map = HashMap<String, String>()
                    // The tracking id is the share order's code, not a numeric post id as in the
                    // FunnyPost branch.
                    map.put("id", item.shareOrder!!.code.toString())
                    if (type == "Latest") {
                        map.put("source", "latest")
                    } else {
                        map.put("source", "hottest")
                    }

                    map["type"] = "ShareOrder"
                    map["index"] = "3"
                    BeastTrackUtils.onEvent(context, "topic-detail-post-click", map)

                    //“话题详情页帖子点击”-神策埋点
                    val map1 = mapOf(
                            "refer_page_type" to MainApplication.refer_page_type,
                            "refer_page_name" to MainApplication.refer_page_name,
                            "post_type" to "晒单",
                            "commodity_spu_id" to (item.shareOrder!!.spvId?:0),
                            "commodity_name" to (item.shareOrder!!.spvName?:""),
                            "original_price" to "",
                            "discount_price" to "",
                            "position_number" to position + 1,
                            "praise_number" to (item.shareOrder!!.star?.count?:0)
                    )
                    // Missing spvId, spvName or star count fall back to 0, an empty string and 0,
                    // so the event always carries these keys.
                    Sensor.t("PostClick", map1)
                }
                // This duplicates the cover tap, including the PostClick event, but leaves out the
                // three refer_page extras.
                holder.tvCommentDesc.setOnClickListener {
                    val intent = Intent(context, UnboxingDetailActivity::class.java)
                    intent.putExtra("KEY_EXTRA_GOODS_EVALUATE_CODE", item.shareOrder!!.code)
                    intent.putExtra("shareOrder", item.shareOrder!!.code.toString())
                    intent.putExtra("position", position)
                    intent.putExtra("type", type)
                    (context as Activity).startActivityForResult(intent, Constant.BEAST_REQUEST_CODE.CONTENT_VIDEO_CLICK_REQUEST)

                    val map = HashMap<String, String>()
                    map.put("id", item.shareOrder!!.code.toString())
                    if (type == "Latest") {
                        map.put("source", "latest")
                    } else {
                        map.put("source", "hottest")
                    }

                    map["type"] = "ShareOrder"
                    map["index"] = "3"
                    BeastTrackUtils.onEvent(context, "topic-detail-post-click", map)

                    //“话题详情页帖子点击”-神策埋点
                    val map1 = mapOf(
                            "refer_page_type" to MainApplication.refer_page_type,
                            "refer_page_name" to MainApplication.refer_page_name,
                            "post_type" to "晒单",
                            "commodity_spu_id" to (item.shareOrder!!.spvId?:0),
                            "commodity_name" to (item.shareOrder!!.spvName?:""),
                            "original_price" to "",
                            "discount_price" to "",
                            "position_number" to position + 1,
                            "praise_number" to (item.shareOrder!!.star?.count?:0)
                    )
                    Sensor.t("PostClick", map1)
                }
                // The content must be present; a null content throws instead of showing empty
                // text.
                holder.tvCommentDesc.text = shareOrder.content!!
                // Without an evaluator, the name and avatar views are cleared.
                if (shareOrder.evaluator != null) {
                    holder.tvCreaterName.text = shareOrder.evaluator!!.nickName!!
                    Glide.with(context).load(ImageUrlHelper.getCompressUrl(shareOrder.evaluator!!.avatarUrl!!)).fitCenter().into(holder.imgCreaterAvatar)
                } else {
                    holder.tvCreaterName.text = ""
                    Glide.clear(holder.imgCreaterAvatar)
                }
                // Unlike FunnyPost, a zero or negative count shows "0", so a ShareOrder label is
                // never blank.
                holder.tvStarQuantity.text = if (shareOrder.star!!.count!! <= 0) {
                    "0"
                } else {
                    shareOrder.star!!.count.toString()
                }
                holder.tvStarQuantity.setTextColor(Color.parseColor(if (shareOrder.star!!.hasStar!!) "#2B2B2B" else "#9A9A9A"))
                // This starFlag is separate from the FunnyPost one and follows the same
                // per-binding toggle rule.
                var starFlag = shareOrder.star!!.hasStar!!
                holder.imgCommentFavorite.setImageResource(if (shareOrder.star!!.hasStar!!) R.drawable.ic_star_red else R.drawable.ic_star_gray)

                holder.ll_GiveStar.setOnClickListener {
                    if (PreferenceUtils.isLogined(context)) {
                        starFlag = !starFlag
                        holder.imgCommentFavorite.setImageResource(if (starFlag) R.drawable.ic_star_red else R.drawable.ic_star_gray)
                        holder.tvStarQuantity.setTextColor(Color.parseColor(if (starFlag) "#2B2B2B" else "#9A9A9A"))
                        // The arithmetic is the same as in the FunnyPost branch: the count moves
                        // by the difference between the new flag and the stored hasStar.
                        item.shareOrder!!.star!!.count = item.shareOrder!!.star!!.count!! + MyUtils.BooleanToInt(starFlag) - MyUtils.BooleanToInt(item.shareOrder!!.star!!.hasStar!!)
                        item.shareOrder!!.star!!.hasStar = starFlag
                        holder.tvStarQuantity.text = item.shareOrder!!.star!!.count.toString()
                        // The helper runs only when the code is non-empty. The local count and
                        // state change even when it is skipped.
                        if (!item.shareOrder!!.code.isNullOrEmpty()) {
                            SocialUtils.starUnboxingHelper(context, item.shareOrder!!.code!!)
                        }
                    } else {
                        UIUtils.alertDialogLogin(context as Activity, false)

                        // The button name differs from the FunnyPost one, so the two kinds of star
                        // taps can be told apart in the event.
                        Sensor.t("RegisterButtonClick", mapOf(
                                "button_name" to "晒单点赞"
                        ))
                    }
                }
            }
        }

        // Only the last row shows the bottom spacer. Every row sets it explicitly, so a recycled
        // holder that was last does not keep it.
        if (position == values.size - 1) {
            holder.bottomWhite.visibility = View.VISIBLE
        } else {
            holder.bottomWhite.visibility = View.GONE
        }
    }

    override fun getItemCount() = values.size

    /**
     * The views are looked up once, when the holder is created. The casts throw if the layout
     * lacks an id or holds a different view type there.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvCommentDesc = itemView.findViewById(R.id.tvCommentDesc) as TextView // 晒评论描述
        val mainImg = itemView.findViewById(R.id.imgContentMainImg) as ImageView // 晒评论图片
        val imgCreaterAvatar = itemView.findViewById(R.id.imgCreaterAvatar) as RoundImageView // 作者头像
        val tvCreaterName = itemView.findViewById(R.id.tvCreaterName) as TextView // 作者名
        val tvStarQuantity = itemView.findViewById(R.id.tvStarQuantity) as TextView // 点赞数量
        val imgCommentFavorite = itemView.findViewById(R.id.imgCommentFavorite) as ImageView // 点赞icon
        /**
         * This view is only shown or hidden, never given content; onBindViewHolder makes it
         * visible for the final position.
         */
        val bottomWhite = view.findViewById(R.id.bottom_white) as View
        val ll_GiveStar = view.findViewById(R.id.ll_GiveStar) as LinearLayout //点赞的layout
        val imgVideoStart = view.findViewById(R.id.imgVideoStart) as ImageView // 视频icon
        val imgImageListItem = view.findViewById(R.id.imgImageListItem) as ImageView // 图片set集合icon
    }


}
