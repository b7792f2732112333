/*
 * Binds a list of profile posts, each a "FunnyPost" or a "ShareOrder", into cards with a cover
 * image, author row, description and a star toggle. onBindViewHolder branches on the item's type
 * string and sizes the image frame through setImageParam from the media's reported width and
 * height. It also wires click listeners that route to funnyPostClick or openShareOrderActivity.
 * Those start a detail screen for result with request code 101 and send tracking events, so the
 * adapter's context must be an Activity (a FragmentActivity for the dialog path). The
 * constructor's type string is forwarded to the detail screen and picks which tracking event name
 * is sent.
 */
package com.ixdeto.thebeast.view.my.homepage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ixdeto.thebeast.MainApplication
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.RoundImageView
import com.ixdeto.thebeast.coustomview.dialog.SimpleNoticeDialog
import com.ixdeto.thebeast.model.PostItemsBean
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.ImageUrlHelper
import com.ixdeto.thebeast.utils.MyUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.SocialUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.social.SocialPostActivity
import com.ixdeto.thebeast.view.unboxing.UnboxingDetailActivity
import java.io.Serializable

class HomePagePostAdapter(val context: Context, private val values: ArrayList<PostItemsBean>,
                          private val type: String) : RecyclerView.Adapter<HomePagePostAdapter.ViewHolder>() {

    override fun getItemCount() = values.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_homepage_post, parent, false)
        return ViewHolder(view)
    }

    /**
     * Items whose type matches neither string, or whose matching payload is null, get no branch,
     * so a recycled holder keeps whatever its previous binding set.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = values[position]
        // The cast requires the image frame to sit inside a LinearLayout; the same params object
        // is mutated by setImageParam and reassigned in every branch.
        val layoutParams = holder.layoutImage.layoutParams as LinearLayout.LayoutParams
        if (item.type == "FunnyPost") {
            val itemData = item.funnyPost
            if (itemData != null) {
                holder.tv_itemTitle.visibility = View.VISIBLE
                // topic is force-unwrapped, so a FunnyPost without a topic throws during binding.
                holder.tv_itemTitle.text = itemData.topic!!.title

                when {
                    // Matches "Image" case-insensitively and needs at least one image; only the
                    // first image is shown, and the multi-image badge appears when there are two
                    // or more.
                    itemData.media!!.type!!.equals("Image", ignoreCase = true) && itemData.media!!.images!!.isNotEmpty() -> {
                        Glide.with(context).load(ImageUrlHelper.getCompressUrl(itemData.media?.images!![0]?.src ?: ""))
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.mainImg)
                        // Example: a 1080x1440 image on a 1080px-wide screen where 42dp is 126px
                        // gives a frame width of (1080-126)/2 = 477 and a height of 477*1440/1080
                        // = 636.
                        holder.layoutImage.layoutParams = setImageParam(layoutParams, itemData.media?.images!![0].width,
                                itemData.media?.images!![0].height)
                        holder.mainImg.visibility = View.VISIBLE
                        holder.imgVideoStart.visibility = View.GONE
                        if (itemData.media?.images!!.size > 1) holder.imgImageList.visibility = View.VISIBLE else holder.imgImageList.visibility = View.GONE
                    }
                    // A video without a cover image falls through to the else branch, which
                    // collapses the frame instead of showing a play icon.
                    itemData.media!!.type!!.equals("VIDEO", ignoreCase = true) && itemData.media?.video?.coverImage != null -> {
                        holder.layoutImage.layoutParams = setImageParam(layoutParams, itemData.media?.video!!.coverImage!!.width, itemData.media?.video!!.coverImage!!.height)
                        holder.mainImg.visibility = View.VISIBLE
                        Glide.with(context).load(ImageUrlHelper.getCompressUrl(itemData.media?.video!!.coverImage!!.src ?: ""))
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.mainImg)
                        holder.imgVideoStart.visibility = View.VISIBLE
                        holder.imgImageList.visibility = View.GONE
                    }
                    else -> {
                        // Zero dimensions keep the half-screen width but set height 0, so the
                        // image area takes no vertical space.
                        holder.layoutImage.layoutParams = setImageParam(layoutParams, 0, 0)
                        holder.mainImg.visibility = View.GONE
                        holder.imgVideoStart.visibility = View.GONE
                        holder.imgImageList.visibility = View.GONE
                    }
                }
                // Listeners are set again on every bind, replacing those left on a recycled
                // holder; position is captured as it was at bind time.
                holder.mainImg.setOnClickListener {
                    funnyPostClick(item, position)
                }
                holder.ll_textArea.setOnClickListener {
                    funnyPostClick(item, position)
                }
                holder.tvCommentDesc.text = itemData.title
                holder.tvCreaterName.text = itemData.author!!.nickName
                // For an empty avatar, clearing the Glide target cancels any pending load so a
                // recycled view does not later receive the previous author's picture.
                if (!itemData.author!!.avatar.isNullOrEmpty()) {
                    Glide.with(context).load(ImageUrlHelper.getCompressUrl(itemData.author?.avatar ?: "")).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.imgCreaterAvatar)
                } else {
                    Glide.clear(holder.imgCreaterAvatar)
                    holder.imgCreaterAvatar.setImageDrawable(null)
                }
                // A count of zero or below shows as blank text.
                holder.tvStarQuantity.text = if (itemData.star!!.count!! <= 0) "" else itemData.star!!.count.toString()
                holder.tvStarQuantity.setTextColor(if (itemData.star!!.hasStar!!) Color.parseColor("#2B2B2B") else Color.parseColor("#9A9A9A"))
                // starSelect is a local captured by the click lambda, so the toggle state lives
                // only for this binding and starts from the server's hasStar.
                var starSelect: Boolean = itemData.star!!.hasStar!!
                holder.imgCommentFavorite.setImageResource(if (itemData.star!!.hasStar!!) R.drawable.ic_star_red else R.drawable.ic_star_gray)

                holder.ll_GiveStar.setOnClickListener {
                    if (PreferenceUtils.isLogined(context)) {
                        starSelect = !starSelect
                        holder.imgCommentFavorite.setImageResource(if (starSelect) R.drawable.ic_star_red else R.drawable.ic_star_gray)
                        holder.tvStarQuantity.setTextColor(if (starSelect) Color.parseColor("#2B2B2B") else Color.parseColor("#9A9A9A"))
                        // Server count adjusted by the local toggle relative to the original star state
                        val countPeople: Int = item.funnyPost!!.star!!.count!! + MyUtils.BooleanToInt(starSelect) - MyUtils.BooleanToInt(item.funnyPost!!.star!!.hasStar!!)
                        // Example: count 5 with hasStar true; the first tap sets starSelect false,
                        // so 5+0-1 = 4; a second tap gives 5+1-1 = 5. The result is always
                        // computed from the item's unchanged server values, not from the last
                        // displayed number.
                        if (countPeople > 0) holder.tvStarQuantity.text = countPeople.toString() else holder.tvStarQuantity.text = ""
                        // The icon and count are updated locally before this request is made, one
                        // call per tap.
                        SocialUtils.postStarHelper(context, item.funnyPost!!.id.toString())
                    } else {
                        // Logged-out taps leave starSelect untouched and only show the login
                        // prompt, which needs the context to be an Activity.
                        UIUtils.alertDialogLogin(context as Activity, false)
                    }
                }
            }
        } else if (item.type == "ShareOrder") {
            val itemData = item.shareOrder
            if (itemData != null) {
                // Share orders have no topic title, so the title row is hidden.
                holder.tv_itemTitle.visibility = View.GONE
                when {
                    // Unlike the FunnyPost branch, this check is case-sensitive, and the image
                    // dimensions are converted with toInt before sizing.
                    itemData!!.annex!!.type == "IMAGE" && itemData!!.annex!!.images!!.isNotEmpty() -> {
                        holder.layoutImage.layoutParams = setImageParam(layoutParams, itemData!!.annex!!.images!![0].width!!.toInt(), itemData!!.annex!!.images!![0].height!!.toInt())
                        holder.mainImg.visibility = View.VISIBLE
                        Glide.with(context).load(ImageUrlHelper.getCompressUrl(itemData!!.annex!!.images!![0].src ?: ""))
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE).fitCenter().into(holder.mainImg)
                        if (itemData!!.annex!!.images!!.size > 1) holder.imgImageList.visibility = View.VISIBLE else holder.imgImageList.visibility = View.GONE
                        holder.imgVideoStart.visibility = View.GONE
                    }
                    // Any annex typed "VIDEO" takes this branch, and video and coverImage are
                    // force-unwrapped, so a video annex without a cover throws here.
                    itemData!!.annex!!.type == "VIDEO" -> {
                        holder.layoutImage.layoutParams = setImageParam(layoutParams, itemData!!.annex!!.video!!.coverImage!!.width, itemData!!.annex!!.video!!.coverImage!!.height)
                        holder.mainImg.visibility = View.VISIBLE
                        Glide.with(context).load(ImageUrlHelper.getCompressUrl(itemData!!.annex!!.video!!.coverImage!!.src ?: ""))
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE).fitCenter().into(holder.mainImg)
                        holder.imgVideoStart.visibility = View.VISIBLE
                        holder.imgImageList.visibility = View.GONE
                    }
                    else -> {
                        holder.layoutImage.layoutParams = setImageParam(layoutParams, 0, 0)
                        holder.mainImg.visibility = View.GONE
                        holder.imgVideoStart.visibility = View.GONE
                        holder.imgImageList.visibility = View.GONE
                    }
                }

                holder.mainImg.setOnClickListener {
                    // Clicks do nothing when the share order has no code.
                    item.shareOrder!!.code?.let { openShareOrderActivity(it, position) }
                }
                holder.ll_textArea.setOnClickListener {
                    item.shareOrder!!.code?.let { openShareOrderActivity(it, position) }
                }
                holder.tvCommentDesc.text = itemData.content!!
                holder.tvCreaterName.text = itemData.evaluator!!.nickName!!
                // The avatar is loaded unconditionally; a null avatarUrl or nickName throws
                // through the force-unwraps above.
                Glide.with(context).load(ImageUrlHelper.getCompressUrl(itemData.evaluator!!.avatarUrl!!)).fitCenter().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.imgCreaterAvatar)

                // At bind time a count of zero or below is shown as "0", while the toggle handler
                // below shows blank text for a non-positive result.
                holder.tvStarQuantity.text = if (itemData!!.star!!.count!! <= 0) "0" else itemData!!.star!!.count.toString()
                holder.tvStarQuantity.setTextColor(if (itemData!!.star!!.hasStar!!) Color.parseColor("#2B2B2B") else Color.parseColor("#9A9A9A"))
                var starSelect: Boolean = itemData!!.star!!.hasStar!!
                holder.imgCommentFavorite.setImageResource(if (itemData!!.star!!.hasStar!!) R.drawable.ic_star_red else R.drawable.ic_star_gray)

                holder.ll_GiveStar.setOnClickListener {
                    val isLogined = PreferenceUtils.isLogined(context)
                    if (isLogined) {
                        starSelect = !starSelect
                        holder.imgCommentFavorite.setImageResource(if (starSelect) R.drawable.ic_star_red else R.drawable.ic_star_gray)
                        holder.tvStarQuantity.setTextColor(if (starSelect) Color.parseColor("#2B2B2B") else Color.parseColor("#9A9A9A"))
                        // Same arithmetic as the FunnyPost toggle: original count plus the new
                        // state minus the original hasStar.
                        val countPeople: Int = item.shareOrder!!.star!!.count!! + MyUtils.BooleanToInt(starSelect) - MyUtils.BooleanToInt(item.shareOrder!!.star!!.hasStar!!)
                        if (countPeople > 0) holder.tvStarQuantity.text = countPeople.toString() else holder.tvStarQuantity.text = ""
                        // The UI toggles even when the code is empty; only the star request is
                        // skipped.
                        if (!item.shareOrder!!.code.isNullOrEmpty()) {
                            SocialUtils.starUnboxingHelper(context, item.shareOrder!!.code!!)
                        }
                    } else {
                        UIUtils.alertDialogLogin(context as Activity, false)
                    }
                }
            }
        }
    }

    /**
     * Width is half of the screen width after subtracting 42dp; height keeps the source aspect
     * ratio, multiplying before dividing so integer division truncates only once. The passed
     * params object itself is modified and returned.
     */
    private fun setImageParam(layoutParams: LinearLayout.LayoutParams, width: Int, height: Int): LinearLayout.LayoutParams {
        layoutParams.width = (UIUtils.getScreenWidth(context) - UIUtils.dp2px(42)) / 2
        if (width != 0 && height != 0) {
            layoutParams.height = layoutParams.width * height / width
        } else {
            layoutParams.height = 0
        }
        return layoutParams
    }

    /**
     * Passes the share order code, list position and the adapter's type to the detail screen; the
     * result for request code 101 returns to the hosting Activity.
     */
    fun openShareOrderActivity(orderCode: String, position: Int) {
        val intent = Intent(context, UnboxingDetailActivity::class.java)
        intent.putExtra("KEY_EXTRA_GOODS_EVALUATE_CODE", orderCode)
        intent.putExtra("position", position)
        intent.putExtra("type", type)
        intent.putExtra("refer_page_type", "个人主页")
        ActivityCompat.startActivityForResult(context as Activity, intent, 101, null)
        val mapTrack = HashMap<String, String>()
        mapTrack["id"] = orderCode
        mapTrack["type"] = "ShareOrder"

        // Only the exact type "ItemPost" sends the post click event; any other adapter type sends
        // the star click event.
        if (type == "ItemPost") {
            BeastTrackUtils.onEvent(context, "my-homepage-post-item-click", mapTrack)
        } else {
            BeastTrackUtils.onEvent(context, "my-homepage-star-item-click", mapTrack)
        }

        // position_number is 1-based, so the first card (position 0) reports 1.
        Sensor.t("PostClick", mapOf("refer_page_type" to MainApplication.refer_page_type
                , "refer_page_name" to MainApplication.refer_page_name
                , "post_type" to "晒单"
                , "commodity_spu_id" to ""
                , "commodity_name" to ""
                , "original_price" to ""
                , "discount_price" to ""
                , "position_number" to position + 1
                , "praise_number" to ""))
    }

    /**
     * The post's show flag picks the route: when true, the post detail screen opens and the click
     * is tracked; when false, a notice dialog is shown instead and nothing is tracked. show is
     * force-unwrapped, so a null flag throws.
     */
    fun funnyPostClick(item: PostItemsBean, position: Int) {
        val itemData = item.funnyPost!!
        if (itemData!!.show!!) {
            val intent = Intent(context, SocialPostActivity::class.java)
            intent.putExtra("postId", itemData!!.id.toString())
            // Casting to Serializable? selects the Serializable putExtra overload, which also
            // accepts a null editable value.
            intent.putExtra("editAble", itemData!!.editable as Serializable?)
            intent.putExtra("position", position)
            intent.putExtra("type", type)
            intent.putExtra("refer_page_type","个人主页")
            ActivityCompat.startActivityForResult(context as Activity, intent, 101, null)
            val mapTrack = HashMap<String, String>()
            mapTrack["id"] = itemData.id.toString()
            mapTrack["type"] = "FunnyPost"

            if (type == "ItemPost") {
                BeastTrackUtils.onEvent(context, "my-homepage-post-item-click", mapTrack)
            } else {
                BeastTrackUtils.onEvent(context, "my-homepage-star-item-click", mapTrack)
            }

            Sensor.t("PostClick", mapOf("refer_page_type" to MainApplication.refer_page_type
                    , "refer_page_name" to MainApplication.refer_page_name
                    , "post_type" to "话题帖"
                    , "commodity_spu_id" to ""
                    , "commodity_name" to ""
                    , "original_price" to ""
                    , "discount_price" to ""
                    , "position_number" to position + 1
                    , "praise_number" to ""))
        } else {
            // The dialog path requires the context to be a FragmentActivity, a stricter
            // requirement than the Activity cast used elsewhere.
            val supportFragmentManager = (context as FragmentActivity).supportFragmentManager
            // The dialog receives the topic id, post id and media; topic and media are
            // force-unwrapped.
            val dialog =  SimpleNoticeDialog(context, itemData.topic!!.id.toString(), itemData.id.toString(), itemData.media!!)
            dialog.show(supportFragmentManager, "")

        }
    }

    /**
     * Looks up every child view once per inflated row so that repeated binds reuse the references
     * without further findViewById calls.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val tv_itemTitle: TextView = view.findViewById(R.id.tv_itemTitle)
        val tvCommentDesc: TextView = view.findViewById(R.id.tvCommentDesc)
        val mainImg: ImageView = view.findViewById(R.id.imgContentMainImg)
        val imgCreaterAvatar: RoundImageView = view.findViewById(R.id.imgCreaterAvatar)
        val tvCreaterName: TextView = view.findViewById(R.id.tvCreaterName)
        val tvStarQuantity: TextView = view.findViewById(R.id.tvStarQuantity)
        val imgCommentFavorite: ImageView = view.findViewById(R.id.imgCommentFavorite)
        val ll_GiveStar: LinearLayout = view.findViewById(R.id.ll_GiveStar)
        val imgVideoStart: ImageView = view.findViewById(R.id.imgVideoStart)
        val imgImageList: ImageView = view.findViewById(R.id.imgImageList)
        val layoutImage: FrameLayout = view.findViewById(R.id.layoutImage)
        val ll_textArea: LinearLayout = view.findViewById(R.id.ll_textArea)


    }
}
