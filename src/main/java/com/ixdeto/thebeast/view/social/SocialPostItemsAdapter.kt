/*
 * Binds a mixed social feed list into one card layout, and each entry is a post, an operation
 * banner, a share order or a review. onBindViewHolder reads each item's type string and passes the
 * row to a setter for that kind. The setter fills the image box, text, author and star row, wires
 * the click handlers and sets the visibility of every shared view, because holders are reused
 * across kinds. setImageParam sizes every image box to one column width, which it works out on the
 * first call and keeps in fields. Star taps change the bean's count and hasStar in place, and
 * clicks log through trackClickActivity and Sensor.t before opening a screen that needs mContext
 * to be an Activity.
 */
package com.ixdeto.thebeast.view.social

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
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.MainApplication
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.RoundImageView
import com.ixdeto.thebeast.model.PostItemsBean
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkBuilder
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.ImageUrlHelper
import com.ixdeto.thebeast.utils.MyUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.SocialUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.unboxing.UnboxingDetailActivity

/**
 * postItemsList is a var, so the whole list can be swapped, and getItemCount and the click
 * handlers read whatever list it holds at that moment.
 */
class SocialPostItemsAdapter(val mContext: Context,var postItemsList:ArrayList<PostItemsBean> ) : RecyclerView.Adapter<SocialPostItemsAdapter.FunnyPostViewHolder>() {

    /**
     * screenWidth, itemGap and itemWidth start at 0, which setImageParam takes to mean not yet
     * computed. Setting any of them to nonzero beforehand makes setImageParam use that value.
     */
    var screenWidth: Int = 0
    var itemGap: Int = 0
    var itemWidth: Int = 0
    /**
     * Holds the image picked in the last setFunnyPostViewHolder call that found one, so with many
     * rows bound it reflects only the most recent post.
     */
    var imageBean: PostItemsBean.FunnyImage? = null
    /**
     * Shared by every row: each star bind and tap overwrites it. The per-row state lives in the
     * rowHasStar copy that each click listener captures.
     */
    private var hasStar:Boolean = false
    var viewType :String=""

    /**
     * These two flags are read only by trackClickActivity, where they choose the logged index.
     */
    private var isBannerShow:Boolean = false
    private var isShareOrderNoticeShow:Boolean = false
    private var layoutInflater: LayoutInflater = LayoutInflater.from(mContext)

    override fun getItemCount(): Int {
        return postItemsList.size
    }

    /**
     * Every kind of item inflates the same layout. Together with getItemViewType returning 1, this
     * means any holder can be rebound to any kind, so each setter must reset the views it shares
     * with the others.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FunnyPostViewHolder {
        val view = layoutInflater.inflate(R.layout.item_funny_post, parent, false)
        return FunnyPostViewHolder(view)
    }

    override fun onBindViewHolder(holder: FunnyPostViewHolder, position: Int) {
        // An unknown type string matches no branch, so a reused holder keeps whatever the previous
        // item put in it.
        when(postItemsList[position].type){
            "FunnyPost" -> setFunnyPostViewHolder(holder,postItemsList[position],position)
            "FunnyOperate" -> setFunnyOperateViewHolder(holder, postItemsList[position],position)
            "ShareOrder"-> setShareOrderViewHolder(holder, postItemsList[position],position)
            "FunnyReview"-> setFunnyReviewViewHolder(holder, postItemsList[position],position)
        }
    }


    /**
     * Nothing is filled in when funnyPost is null, but the star, description and info rows are
     * still made visible after the let block.
     */
    private fun setFunnyPostViewHolder(holder: FunnyPostViewHolder, postItemBean: PostItemsBean, position: Int){
         postItemBean.funnyPost?.let {
             // The cast needs layoutImage to sit inside a LinearLayout, and it throws otherwise.
             val params = holder.layoutImage.layoutParams as LinearLayout.LayoutParams
             it.media!!.let {
                 // The first image sets the box size and the picture, and the stacked-images
                 // marker shows only when there is more than one image.
                 if (it.type == "IMAGE" && it.images!!.size > 0) {
                     val image = it.images!![0]
                     imageBean = image
                     holder.layoutImage.layoutParams = setImageParam(params, image.width, image.height)
                     Glide.with(mContext).load(ImageUrlHelper.getCompressUrl(it.images!![0].src.toString())).
                         into(holder.imgContentMainImg)
                     holder.imgContentMainImg.visibility = View.VISIBLE
                     holder.imgVideoStart.visibility = View.GONE
                     if (it.images!!.size > 1)
                         holder.imgImageList.visibility = View.VISIBLE
                     else
                         holder.imgImageList.visibility = View.GONE
                 }else if(it.type == "VIDEO" ) {
                     // A video without a cover source collapses the image box.
                     if (!it.video?.coverImage?.src.isNullOrEmpty()) {
                         // Here the video cover becomes imageBean, so its width and height size
                         // the box and the play marker is shown over it.
                         imageBean = it.video!!.coverImage!!
                         holder.layoutImage.layoutParams = setImageParam(params, imageBean!!.width, imageBean!!.height)
                         Glide.with(mContext).load(ImageUrlHelper.getCompressUrl(imageBean!!.src ?: "")).
                             into(holder.imgContentMainImg)
                         holder.imgContentMainImg.visibility = View.VISIBLE
                         holder.imgVideoStart.visibility = View.VISIBLE
                         holder.imgImageList.visibility = View.GONE
                     } else {
                         holder.layoutImage.layoutParams = setImageParam(params, 0,0)
                         holder.imgContentMainImg.visibility = View.GONE
                         holder.imgVideoStart.visibility = View.GONE
                         holder.imgImageList.visibility = View.GONE
                     }
                 } else {
                     // For any media type other than IMAGE or VIDEO, the box collapses to height 0
                     // and the main image is hidden.
                     holder.layoutImage.layoutParams = setImageParam(params, 0,0)
                     holder.imgContentMainImg.visibility = View.GONE
                 }
             }
             // Both the picture and the text area open the post detail screen by post id, with the
             // row's position passed for logging and the result.
             holder.imgContentMainImg.setOnClickListener { view ->
                 openActivity(postItemBean.funnyPost!!.id!!,position)
                 SensorsDataAutoTrackHelper.trackViewOnClick(view)
             }
             holder.ll_textArea.setOnClickListener { view ->
                 openActivity(postItemBean.funnyPost!!.id!!,position)
                 SensorsDataAutoTrackHelper.trackViewOnClick(view)
             }
             // The avatar is loaded with DiskCacheStrategy.SOURCE, so the source data is what goes
             // to the disk cache.
             Glide.with(mContext).load(ImageUrlHelper.getCompressUrl(it.author!!.avatar!!)).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                 .into(holder.imgCreaterAvatar)

             // A count of zero or less leaves the label blank, so a post with no stars shows only
             // the icon.
             holder.tvStarQuantity.text= if (it.star!!.count!! <= 0)  "" else  it.star!!.count.toString()
             hasStar = it.star!!.hasStar!!
             // This is a per-row copy captured by the click listener below, so repeated taps on
             // one row alternate even when other rows rewrite the shared hasStar field.
             var rowHasStar = hasStar
             // The icon and text colour follow the stored hasStar: red icon and dark text when
             // starred, grey when not.
             holder.imgCommentFavorite.setImageResource(if (it.star!!.hasStar!!) R.drawable.ic_star_red else R.drawable.ic_star_gray)
             holder.tvStarQuantity.setTextColor(Color.parseColor(if(it.star!!.hasStar!!) "#2B2B2B"
              else  "#9A9A9A") )
             // A user who is not logged in gets the login dialog and a register-click event, and
             // the star state is left unchanged.
             holder.ll_GiveStar.setOnClickListener { view ->
                 if (!PreferenceUtils.isLogined(mContext)) {
                     UIUtils.alertDialogLogin(mContext as Activity, false)//跳转登录
                     Sensor.t("RegisterButtonClick", mapOf("button_name" to "帖子点赞"))
                 }else{
                     rowHasStar = !rowHasStar
                     hasStar = rowHasStar
                     holder.imgCommentFavorite.setImageResource(if (hasStar) R.drawable.ic_star_red else R.drawable.ic_star_gray)
                     holder.tvStarQuantity.setTextColor(Color.parseColor(if(hasStar) "#2B2B2B"
                     else  "#9A9A9A") )
                     // The stored count moves by the difference between the current and stored
                     // star states, and the stored hasStar takes the current state, so a rebind
                     // shows what was tapped. If BooleanToInt gives 1 for true and 0 for false, a
                     // stored count of 5 with no star shows 6 after one tap and 5 after a second tap.
                     postItemBean.funnyPost!!.star!!.count = postItemBean.funnyPost!!.star!!.count!! + MyUtils.BooleanToInt( hasStar )- MyUtils.BooleanToInt(postItemBean.funnyPost!!.star!!.hasStar!!)
                     postItemBean.funnyPost!!.star!!.hasStar = hasStar
                     // After a tap the raw count is shown, so a count that drops to 0 shows "0"
                     // until the row is bound again, when it goes blank.
                     holder.tvStarQuantity.text = postItemBean.funnyPost!!.star!!.count.toString()
                     // The local state changes first, and then the post id goes to
                     // SocialUtils.postStarHelper.
                     SocialUtils.postStarHelper(mContext,postItemBean.funnyPost!!.id.toString())
                 }
                 SensorsDataAutoTrackHelper.trackViewOnClick(view)
                 }
             holder.tv_itemTitle.visibility = View.VISIBLE
             // The topic title is shown with a "# " prefix, and tapping it opens the topic detail
             // screen with the topic id as a string extra.
             holder.tv_itemTitle.text = "# ${it.topic!!.title!!}"
             holder.tv_itemTitle.setOnClickListener {v->
                 val intent = Intent(mContext, SocialTopicDetailActivity::class.java)
                 intent.putExtra("topicId", postItemBean.funnyPost!!.topic!!.id.toString())
                 mContext.startActivity(intent)
                 SensorsDataAutoTrackHelper.trackViewOnClick(v)
             }
             holder.tvCommentDesc.text = it.title!!

             // Zero or negative counts stay blank here as well.
             holder.tvStarQuantity.text = if (it.star!!.count!! <= 0)  "" else  it.star!!.count.toString()
             holder.tvStarQuantity.visibility = View.VISIBLE
             holder.tvCreaterName.text =it.author!!.nickName!!

         }
        // These run outside the let block, so they apply whether or not funnyPost was present.
        holder.ll_GiveStar.visibility = View.VISIBLE
        holder.tvCommentDesc.visibility = View.VISIBLE
        holder.rl_postInfo.visibility = View.VISIBLE
    }

    /**
     * An operation banner is image only: its title, description, author row and star row are
     * hidden below.
     */
    private fun setFunnyOperateViewHolder(holder: FunnyPostViewHolder, postItemBean: PostItemsBean,position: Int){
        postItemBean.funnyOperate?.let {
            val params = holder.layoutImage.layoutParams as LinearLayout.LayoutParams
            // The banner image's own width and height set the box ratio, and a zero in either
            // collapses the box.
            holder.layoutImage.layoutParams = setImageParam(params, it.image!!.width, it.image!!.height)
            // Picture and text clicks both go to openDeepLinkActivity with the banner's link type
            // and value, which are read at click time.
            holder.imgContentMainImg.setOnClickListener {view ->
                openDeepLinkActivity(postItemBean.funnyOperate!!.link!!.type, postItemBean.funnyOperate!!.link!!.value,position)
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
            holder.ll_textArea.setOnClickListener {
                    view ->
                openDeepLinkActivity(postItemBean.funnyOperate!!.link!!.type, postItemBean.funnyOperate!!.link!!.value,position)
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
            holder.imgContentMainImg.visibility = View.VISIBLE
            Glide.with(mContext).load(ImageUrlHelper.getCompressUrl(it.image!!.src ?: "")).into(holder.imgContentMainImg)
            holder.imgVideoStart.visibility = View.GONE
            holder.imgImageList.visibility = View.GONE
        }
        // These are set outside the let block, so a banner with a null funnyOperate still hides
        // its text and star rows.
        holder.tv_itemTitle.visibility = View.GONE
        holder.tvCommentDesc.visibility = View.GONE
        holder.rl_postInfo.visibility = View.GONE
        holder.ll_GiveStar.visibility = View.GONE
    }

    /**
     * Logs an empty id under type FunnyOperate and sends a PostClick event with a 1-based
     * position. It then builds a deep link from the type (null becomes "") and the value, and
     * opens it only when the builder returns non-null.
     */
    private fun openDeepLinkActivity(type:String?,value:String?,position:Int) {
        trackClickActivity("", "FunnyOperate")
         Sensor.t("PostClick",
                mapOf("refer_page_type" to MainApplication.refer_page_type,
                        "refer_page_name" to MainApplication.refer_page_name,
                        "post_type" to "运营banner",
                        "commodity_spu_id" to "",
                        "commodity_name" to "",
                        "original_price" to "",
                        "discount_price" to "",
                        "position_number" to position+1,
                        "praise_number" to ""
                ))
        val deepLink = BeastDeepLinkBuilder.buildByTypeAndCondition(type?:"", value)
        if (deepLink != null)
            BeastDeepLinkHelper.directToActivity(mContext as Activity, deepLink)
    }

    /**
     * Every position reports the same view type, so RecyclerView treats all holders as
     * interchangeable.
     */
    override fun getItemViewType(position: Int): Int {
        return 1
    }


    /**
     * Fills a share-order card. The text comes from content, the author from evaluator, and the
     * media from annex.
     */
    private fun setShareOrderViewHolder(holder: FunnyPostViewHolder, postItemBean: PostItemsBean,position: Int){
         postItemBean.shareOrder?.let {
             holder.tvCommentDesc.text = it.content!!
             // The name and avatar are only loaded when an evaluator is present. Otherwise they
             // are cleared.
             if(it.evaluator!=null) {
                 // avatarUrl is force-unwrapped, so an evaluator that is present must carry an
                 // avatar URL.
                 holder.tvCreaterName.text = it.evaluator?.nickName ?: ""
                 Glide.with(mContext).load(ImageUrlHelper.getCompressUrl(it.evaluator!!.avatarUrl!!)).fitCenter().into(holder.imgCreaterAvatar)
             } else {
                 holder.tvCreaterName.text = ""
                 // Clearing the Glide request and the drawable stops a reused holder from showing
                 // the previous row's avatar.
                 Glide.clear(holder.imgCreaterAvatar)
                 holder.imgCreaterAvatar.setImageDrawable(null)
             }
             val params = holder.layoutImage.layoutParams as LinearLayout.LayoutParams
             if (it.annex!!.type == "IMAGE" && it.annex!!.images!!.size > 0) {
                 val image = it.annex!!.images!![0]
                 val imageUrl = image.src.toString()
                 // Share-order image sizes are converted with toInt() before sizing, and both must
                 // be non-null.
                 holder.layoutImage.layoutParams = setImageParam(params, image.width!!.toInt(), image.height!!.toInt())
                 Glide.with(mContext).load(ImageUrlHelper.getCompressUrl(imageUrl)).into(holder.imgContentMainImg)
                 holder.imgContentMainImg.visibility = View.VISIBLE
                 holder.imgVideoStart.visibility = View.GONE
                 if (it.annex!!.images!!.size > 1)
                     holder.imgImageList.visibility = View.VISIBLE
                 else
                     holder.imgImageList.visibility = View.GONE
             }else if(it.annex!!.type == "VIDEO"){
                 // A VIDEO share order must carry a cover image with a source, because these
                 // force-unwraps throw otherwise.
                 val imageUrl = it.annex!!.video!!.coverImage!!.src.toString()
                 val imgW = it.annex!!.video!!.coverImage!!.width
                 val imgH = it.annex!!.video!!.coverImage!!.height
                 holder.layoutImage.layoutParams = setImageParam(params, imgW, imgH)
                 holder.imgContentMainImg.visibility = View.VISIBLE
                 Glide.with(mContext).load(ImageUrlHelper.getCompressUrl(imageUrl)).into(holder.imgContentMainImg)
                 holder.imgVideoStart.visibility = View.VISIBLE
                 holder.imgImageList.visibility = View.GONE
             }else{
                 holder.layoutImage.layoutParams = setImageParam(params,0 ,0)
                 holder.imgContentMainImg.visibility = View.GONE
                 holder.imgVideoStart.visibility = View.GONE
                 holder.imgImageList.visibility = View.GONE
             }
             holder.tvStarQuantity.text = if (it.star!!.count!! <= 0)  ""
             else  it.star!!.count.toString()
             // The star handling matches posts: the shared field takes the stored state, and the
             // listener keeps its own rowHasStar copy.
             hasStar = it.star!!.hasStar!!
             var rowHasStar = hasStar
             holder.imgCommentFavorite.setImageResource(if (it.star!!.hasStar!!) R.drawable.ic_star_red else R.drawable.ic_star_gray)
             holder.tvStarQuantity.setTextColor(Color.parseColor(if(it.star!!.hasStar!!) "#2B2B2B"
             else  "#9A9A9A") )
             // A logged-out tap brings up the login dialog with a share-order button name, and a
             // logged-in tap flips the star.
             holder.ll_GiveStar.setOnClickListener {
                 if (!PreferenceUtils.isLogined(mContext)) {
                     UIUtils.alertDialogLogin(mContext as Activity, false)//跳转登录
                     Sensor.t("RegisterButtonClick", mapOf("button_name" to "晒单点赞"))
                 }else{
                     rowHasStar = !rowHasStar
                     hasStar = rowHasStar
                     holder.imgCommentFavorite.setImageResource(if (hasStar) R.drawable.ic_star_red else R.drawable.ic_star_gray)
                     holder.tvStarQuantity.setTextColor(Color.parseColor(if(hasStar) "#2B2B2B"
                     else  "#9A9A9A") )
                     // Same rule as for posts: stored count + current state - stored state, and
                     // the stored state takes the current one.
                     postItemBean.shareOrder!!.star!!.count = postItemBean.shareOrder!!.star!!.count!! + MyUtils.BooleanToInt( hasStar
                     )- MyUtils.BooleanToInt(postItemBean.shareOrder!!.star!!.hasStar!!   )
                     postItemBean.shareOrder!!.star!!.hasStar = hasStar
                     holder.tvStarQuantity.text = postItemBean.shareOrder!!.star!!.count.toString()
                     // The local count and state change first, and then the share order's code
                     // goes to SocialUtils.starUnboxingHelper.
                     SocialUtils.starUnboxingHelper(mContext,postItemBean.shareOrder!!.code.toString())
                 }
                 SensorsDataAutoTrackHelper.trackViewOnClick(it)
             }
        }

        // These listeners are set outside the let block and force-unwrap shareOrder at click time,
        // so they throw on a row whose shareOrder is null.
        holder.imgContentMainImg.setOnClickListener {
            openUnboxingDetailActivity(postItemBean.shareOrder!!.code,position)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        holder.ll_textArea.setOnClickListener {
            openUnboxingDetailActivity(postItemBean.shareOrder!!.code,position)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // Unlike a post, a share order hides the topic title but keeps the description, author row
        // and star row visible.
        holder.ll_GiveStar.visibility = View.VISIBLE
        holder.tv_itemTitle.visibility = View.GONE
        holder.tvCommentDesc.visibility = View.VISIBLE
        holder.rl_postInfo.visibility = View.VISIBLE
    }

    /**
     * Logs under the share order's code (null becomes ""). It reads product code, name, price and
     * star count from postItemsList[position] at click time, so the list must still hold the same
     * item at that index.
     */
    private fun openUnboxingDetailActivity(code:String?,position:Int) {
        trackClickActivity(code?:"", "ShareOrder")
         Sensor.t("PostClick",
                mapOf("refer_page_type" to MainApplication.refer_page_type,
                        "refer_page_name" to MainApplication.refer_page_name,
                        "post_type" to "晒单",
                        "commodity_spu_id" to (postItemsList[position].shareOrder?.productCode ?:""),
                        "commodity_name" to (postItemsList[position].shareOrder?.spvName ?:""),
                        "original_price" to (postItemsList[position].shareOrder?.price ?:""),
                        "discount_price" to "",
                        "position_number" to position+1,
                        "praise_number" to (postItemsList[position].shareOrder?.star?.count ?:0)
                ))
        val intent = Intent(mContext, UnboxingDetailActivity::class.java)
        // The detail screen receives the evaluation code, the row position and a fixed refer page
        // type. It is started for a result with the content click request code, so the calling
        // Activity gets the outcome.
        intent.putExtra("KEY_EXTRA_GOODS_EVALUATE_CODE",code)
        intent.putExtra("position", position)
        intent.putExtra("refer_page_type","发现")
        (mContext as Activity).startActivityForResult(intent,Constant.BEAST_REQUEST_CODE.CONTENT_VIDEO_CLICK_REQUEST)
    }

    /**
     * A review shows only its image and a "# " title. Its star row, topic title and author row are
     * hidden below.
     */
    private fun setFunnyReviewViewHolder(holder: FunnyPostViewHolder, postItemBean: PostItemsBean,position: Int){
        postItemBean.funnyReview?.let {
            if (it.image != null) {
                holder.imgContentMainImg.visibility = View.VISIBLE
                Glide.with(mContext).load(ImageUrlHelper.getCompressUrl(it.image!!.src.toString())).into(holder.imgContentMainImg)
                val params = holder.layoutImage.layoutParams as LinearLayout.LayoutParams
                holder.layoutImage.layoutParams = setImageParam(params, it.image!!.width, it.image!!.height)
                // The story deep link is built from the review's shopId and id, and a null value
                // is written into the string as "null".
                val storyUrl = "beastapp://entry?name=shop-story&shopId=${it.shopId}&id=${it.id}"
                holder.imgContentMainImg.setOnClickListener {
                        view ->
                    BeastDeepLinkHelper.directToActivity(mContext as Activity, storyUrl)
                    // The click opens the link first and then logs with the review id under type
                    // FunnyReview and a 1-based position.
                    trackClickActivity(it.id.toString(), "FunnyReview")
                     Sensor.t("PostClick",
                            mapOf("refer_page_type" to MainApplication.refer_page_type,
                                    "refer_page_name" to MainApplication.refer_page_name,
                                    "post_type" to "封面故事",
                                    "commodity_spu_id" to "",
                                    "commodity_name" to "",
                                    "original_price" to "",
                                    "discount_price" to "",
                                    "position_number" to position+1,
                                    "praise_number" to ""
                            ))
                    SensorsDataAutoTrackHelper.trackViewOnClick(view)
                    }
                holder.ll_textArea.setOnClickListener {
                    view ->
                    BeastDeepLinkHelper.directToActivity(mContext as Activity, storyUrl)
                    trackClickActivity(it.id.toString(), "FunnyReview")
                     Sensor.t("PostClick",
                            mapOf("refer_page_type" to MainApplication.refer_page_type,
                                    "refer_page_name" to MainApplication.refer_page_name,
                                    "post_type" to "封面故事",
                                    "commodity_spu_id" to "",
                                    "commodity_name" to "",
                                    "original_price" to "",
                                    "discount_price" to "",
                                    "position_number" to position+1,
                                    "praise_number" to ""
                            ))
                    SensorsDataAutoTrackHelper.trackViewOnClick(view)}
            } else {
                // Without an image the box collapses, and both click listeners are cleared so a
                // reused holder does not keep the previous row's destination.
                holder.imgContentMainImg.visibility = View.GONE
                holder.imgVideoStart.visibility = View.GONE
                holder.imgImageList.visibility = View.GONE
                val params = holder.layoutImage.layoutParams as LinearLayout.LayoutParams
                holder.layoutImage.layoutParams = setImageParam(params, 0, 0)
                holder.imgContentMainImg.setOnClickListener(null)
                holder.ll_textArea.setOnClickListener(null)
            }
            holder.tvCommentDesc.text  = "# ${it.title.toString()}"
        }
        // These visibilities are set after the let block, so they hold even when funnyReview is
        // null.
        holder.ll_GiveStar.visibility = View.GONE
        holder.tv_itemTitle.visibility = View.GONE
        holder.tvCommentDesc.visibility = View.VISIBLE
        holder.rl_postInfo.visibility = View.GONE
    }

    /**
     * Logs the post id under type FunnyPost and a PostClick event with an empty post_type. It then
     * opens the post screen for a result with the id as a string and the row position.
     */
    private fun openActivity(postId:Int,position:Int) {
        trackClickActivity(postId.toString(), "FunnyPost")
         Sensor.t("PostClick",
                mapOf("refer_page_type" to MainApplication.refer_page_type,
                        "refer_page_name" to MainApplication.refer_page_name,
                        "post_type" to "",
                        "commodity_spu_id" to "",
                        "commodity_name" to "",
                        "original_price" to "",
                        "discount_price" to "",
                        "position_number" to position+1,
                        "praise_number" to ""
                ))
        val intent = Intent(mContext, SocialPostActivity::class.java)
        intent.putExtra("postId", postId.toString())
        intent.putExtra("position", position)
        intent.putExtra("refer_page_type","发现")
        (mContext as Activity).startActivityForResult(intent,Constant.BEAST_REQUEST_CODE.CONTENT_VIDEO_CLICK_REQUEST)
    }

    /**
     * Returns the same params object after setting its width to the column width and its height to
     * keep the image's aspect ratio. The column width is computed once as (screen width minus the
     * gap) / 2. For example, a 1080 px screen with a 144 px gap gives 468, and a 600x800 image
     * then gets height 468 * 800 / 600 = 624.
     */
    private fun setImageParam(params: LinearLayout.LayoutParams, width:Int, height:Int): LinearLayout.LayoutParams {
        if (itemWidth == 0) {
            if (screenWidth == 0) screenWidth = UIUtils.getScreenWidth(mContext)
            if (itemGap == 0) itemGap = UIUtils.dp2px(48)
            itemWidth = (screenWidth - itemGap) / 2
        }
        params.width = itemWidth
        // A zero width or height means the image is unknown, and the box is collapsed to height 0
        // instead of dividing by zero.
        if (width != 0 && height != 0) {
            // Multiplying before dividing keeps integer precision, and the result is truncated
            // toward zero.
            params.height = itemWidth * height / width
        }else{
            params.height = 0
        }
        return params
    }

    /**
     * Sets whether a banner shows above the list, which trackClickActivity counts when it picks
     * the logged index.
     */
    fun isBannerShow(isBShow:Boolean) {
        this.isBannerShow = isBShow
    }
    /**
     * Sets whether the share-order notice shows, and this feeds the same index choice as the
     * banner flag.
     */
    fun isShareOrderNoticeShow(isSOrderNoticeShow:Boolean) {
        this.isShareOrderNoticeShow = isSOrderNoticeShow
    }

    /**
     * Sends the click event with id, type and an index. The index is 4 when both the banner and
     * the notice show, 3 when one of them shows and 2 when neither does, and it is the same for
     * every row.
     */
    internal fun trackClickActivity(id: String, type: String) {
        val actionId = UIUtils.getString(R.string.funny_index_list_click)

        val params = HashMap<String, String>()
        params.put("id", id)
        params.put("type", type)
        //获取第几位
        if (isBannerShow && isShareOrderNoticeShow)
            params.put("index", "4")
        else if (isBannerShow || isShareOrderNoticeShow)
            params.put("index", "3")
        else
            params.put("index", "2")

        BeastTrackUtils.onEvent(mContext, actionId, params)
    }

    /**
     * Looks up every child view of the item layout once when the holder is created. The casts
     * throw if the inflated layout lacks an id or uses a different view class.
     */
    class FunnyPostViewHolder(view: View):RecyclerView.ViewHolder(view){

        var tv_itemTitle: TextView = view.findViewById(R.id.tv_itemTitle) as TextView
        var tvCommentDesc: TextView = view.findViewById(R.id.tvCommentDesc) as TextView

        var imgContentMainImg: ImageView = view.findViewById(R.id.imgContentMainImg) as ImageView
        var imgVideoStart: ImageView = view.findViewById(R.id.imgVideoStart) as ImageView
        var imgImageList: ImageView = view.findViewById(R.id.imgImageList) as ImageView
        /**
         * The avatar must be a RoundImageView in the layout, because the cast fails otherwise.
         */
        var imgCreaterAvatar:RoundImageView = view.findViewById(R.id.imgCreaterAvatar) as RoundImageView
        var tvCreaterName: TextView = view.findViewById(R.id.tvCreaterName) as TextView
        var tvStarQuantity: TextView = view.findViewById(R.id.tvStarQuantity) as TextView
        var imgCommentFavorite:ImageView = view.findViewById(R.id.imgCommentFavorite) as ImageView
        var ll_GiveStar: LinearLayout = view.findViewById(R.id.ll_GiveStar) as LinearLayout
        val layoutImage: FrameLayout = view.findViewById(R.id.layoutImage) as FrameLayout
        val layoutCommentContent:LinearLayout = itemView.findViewById(R.id.layoutCommentContent) as LinearLayout

        var rl_postInfo : RelativeLayout = itemView.findViewById(R.id.rl_postInfo) as RelativeLayout
        var ll_textArea: LinearLayout = itemView.findViewById(R.id.ll_textArea) as LinearLayout
    }

}
