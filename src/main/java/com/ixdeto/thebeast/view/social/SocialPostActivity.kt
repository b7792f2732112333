/*
 * Shows one social post's detail screen: it reads the post id from the launching intent, loads the
 * post with getPostDetail, and setView fills in the author, the media (an inline video player or
 * an image banner), the text, the liker avatars and counts, and the like, share, save-poster and
 * edit actions. Recommended products load separately through SuggestProductPresenter, whose
 * ISuggestProduct callbacks fill mList and show or hide the grid. The like state is held locally
 * in hasStar and alreadyGiveStar and handed back to the caller on exit with the list position and
 * type, unless isEdited is set, in which case result code 101 is returned instead.
 * onActivityResult sets isEdited and reloads both the post and the recommendations, and onResume
 * and onPause bracket page-time analytics.
 */
package com.ixdeto.thebeast.view.social

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.MainApplication
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.coustomview.PostVideoView
import com.ixdeto.thebeast.coustomview.RoundImageView
import com.ixdeto.thebeast.coustomview.dialog.CustomJSDialog
import com.ixdeto.thebeast.coustomview.dialog.SocialPostDetailGiveStarsDialog
import com.ixdeto.thebeast.coustomview.dialog.SocialTopicDetailShareDialogFragment
import com.ixdeto.thebeast.coustomview.dialog.SocialTopicEditDialog
import com.ixdeto.thebeast.coustomview.dialog.TopicDetailPostDialog
import com.ixdeto.thebeast.model.DiscoverBean
import com.ixdeto.thebeast.model.PostItemsBean
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.PostStarsBean
import com.ixdeto.thebeast.model.bean.SortProductBean
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.Factory.StringConverterFactory
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RetrofitFactory
import com.ixdeto.thebeast.network.retrofit.RetrofitService
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.presenter.Scocial.SavePostPresenter
import com.ixdeto.thebeast.presenter.base.ISuggestProduct
import com.ixdeto.thebeast.presenter.base.SuggestProductPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.FontLoader
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.JSProgressDialogUtils
import com.ixdeto.thebeast.utils.MyUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.ShareUtil
import com.ixdeto.thebeast.utils.SocialUtils
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.main.activity.ContentVideoActivity
import com.ixdeto.thebeast.view.product.ProductDetailSlidingActivity
import com.ixdeto.thebeast.view.product.views.RecommendProductRecyclerViewWithGridLayoutManager
import com.trello.rxlifecycle2.components.support.RxFragmentActivity
import com.youth.banner.Banner

import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.TreeMap

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * Also acts as the callback target for SuggestProductPresenter, SavePostPresenter, the edit dialog
 * and the poster dialog, so those objects call back into the override methods below.
 */
class SocialPostActivity : BaseSlidingActivity(), ISuggestProduct,
    SavePostPresenter.SavePostCallback, SocialTopicEditDialog.SocialTopicEditDialogCallBack,
    TopicDetailPostDialog.TopicDetailPostcallBack {
    private var mPresenter: SuggestProductPresenter? = null
    private var sPresenter: SavePostPresenter? = null
    /**
     * Filled from the post's topic in setView and empty until the first load finishes, so an
     * onResume before then tracks "poster-detail/" with no suffix.
     */
    var topicId: String = ""
    /**
     * Taken from the intent and used by every request here (post detail, liked users, delete);
     * stays empty when the intent has no postId.
     */
    var postId: String = ""
    /**
     * Read only in getPostData's error path, to choose between the explanatory dialog and a plain
     * toast.
     */
    internal var editAble: Boolean = false
    var isShowing: Boolean = false
    /**
     * Set in setView to the video cover or the first banner image, then passed to the poster
     * dialog in showDialog.
     */
    private var shareImage: PostItemsBean.FunnyImage? = null
    private var funnyAuthor: PostItemsBean.FunnyAuthor? = null
    private var shareImgTitle: String = ""
    /**
     * Backing list for the recommendation grid; the click handler indexes into it, so it is
     * replaced as a whole on each successful load.
     */
    private val mList = ArrayList<SortProductBean.Item>()
    /**
     * Reused for every recommendation click and cleared before each event so that no keys from an
     * earlier click remain.
     */
    private val eventMap = TreeMap<String, String>()
    /**
     * The post's row in the caller's list, -1 when not supplied; returned unchanged in the result
     * intent.
     */
    private var recyclerPosition: Int = -1
    private var type: String = ""
    private var refer_page_type:String = ""

    //贴子详情上的点赞
    private var hasStar: Boolean = false
    //点赞用户列表请求的偏移量
    private var giveStarOffSet = 0
    /**
     * Once true, leaving the screen returns result code 101 with no extras instead of the position
     * and like state.
     */
    private var isEdited: Boolean = false
    //是否点过赞
    private var alreadyGiveStar = false
    //保存海报
    private var topicDetailPostDialog : TopicDetailPostDialog? = null
    /**
     * 页面进入时间,为了Sensor埋点做记录
     */
    private var pageStartTime: Long = 0

    /**
     * Sets up the inline video: the full-screen button opens ContentVideoActivity, and scrolling
     * pauses or resumes playback depending on whether the player is on screen.
     */
    override fun initView() {
        val view = findViewById<PostVideoView>(R.id.video_view)
        view.postVideoFullScreenClickCallBack = (object : PostVideoView.PostVideoFullScreenClickCallBack{
            override fun onFullScreenClick(videoBean: PostItemsBean.FunnyVideo) {
                val intent = Intent(mContext, ContentVideoActivity::class.java)
                // Converts FunnyVideo into DiscoverBean.VideoBean by serializing to JSON with Gson
                // and parsing it back, so only the fields whose JSON names match are carried over.
                intent.putExtra("ExtraKeyForVideoModel", GsonUtils.mGson.fromJson(GsonUtils.mGson.toJson(videoBean), DiscoverBean.VideoBean::class.java))
                if (videoBean.coverImage != null) {
                    intent.putExtra("ExtraKeyForVideoCoverImageUrl", videoBean.coverImage!!.src)
                }
                // The playing state, mute state and current position are passed so the full-screen
                // player can start from the same point.
                intent.putExtra("ExtraKeyForIsPlaying", view.viewVideoView.isPlaying)
                intent.putExtra("ExtraKeyForIsSlience", view.viewVideoView.isSoundMute)
                intent.putExtra("ExtraKeyForInitCurrentPosition", view.viewVideoView.currentPosition)
                // Started for a result, so coming back lands in onActivityResult, which sets
                // isEdited and reloads the page.
                mContext.startActivityForResult(intent, Constant.BEAST_REQUEST_CODE.UNBOXING_VIDEO_CLICK_REQUEST)
                view.pauseVideo()
            }
        })
        val scrollView = findViewById<NestedScrollView>(R.id.scroll_view)
        // getHitRect fills scrollBounds, then getLocalVisibleRect overwrites it and reports
        // whether any part of the player is visible; isInScreenVisible makes playback resume only
        // on the change from hidden to visible, while every scroll with the player hidden pauses
        // it again.
        scrollView.setOnScrollChangeListener { _, _, _, _, _ ->
            val scrollBounds = Rect()
            findViewById<NestedScrollView>(R.id.scroll_view).getHitRect(scrollBounds)
            if (findViewById<PostVideoView>(R.id.video_view).getLocalVisibleRect(scrollBounds)) {
                if(!findViewById<PostVideoView>(R.id.video_view).isInScreenVisible){
                    findViewById<PostVideoView>(R.id.video_view).resumeVideo()
                }
                findViewById<PostVideoView>(R.id.video_view).isInScreenVisible = true
            } else {
                findViewById<PostVideoView>(R.id.video_view).isInScreenVisible = false
                findViewById<PostVideoView>(R.id.video_view).pauseVideo()
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_social_post
    }

    /**
     * Shows the cart icon in the header; the left button returns the same result as onBackPressed.
     */
    override fun initHeaderView() {
        findViewById<BeastHeaderView>(R.id.header_view).layout_shopping_car.visibility = View.VISIBLE
        findViewById<BeastHeaderView>(R.id.header_view).getLeftView().setOnClickListener {
            // 101 tells the caller the post changed; otherwise RESULT_OK carries position, hasStar
            // and type so the caller can update that row's like state.
            if (isEdited) {
                setResult(101)
                finish()
            } else {
                val intent = Intent()
                intent.putExtra("position", recyclerPosition)
                intent.putExtra("hasStar", hasStar)
                intent.putExtra("type",type)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    /**
     * Sets the same result as the header's back button before closing.
     */
    override fun onBackPressed() {
        if (isEdited) {
            setResult(101)
            finish()
        } else {
            val intent = Intent()
            intent.putExtra("position", recyclerPosition)
            intent.putExtra("hasStar", hasStar)
            intent.putExtra("type",type)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        super.onBackPressed()
    }

    /**
     * Refreshes the header's cart badge.
     */
    override fun refreshCartSize() {
        findViewById<BeastHeaderView>(R.id.header_view).setCartSize()
    }

    /**
     * Extras are read only when postId is present; otherwise postId stays empty, editAble false
     * and recyclerPosition -1.
     */
    override fun initData() {
        if (intent.getStringExtra("postId") != null) {
            postId = intent.getStringExtra("postId")
            editAble = intent.getBooleanExtra("editAble", false)
            recyclerPosition = intent.getIntExtra("position", -1)
            type = intent.getStringExtra("type")?:""
        }
        refer_page_type = intent.getStringExtra("refer_page_type")?:""
        // Both presenters are created before the loads start, because getRecommendData does
        // nothing while mPresenter is null.
        sPresenter = SavePostPresenter(this)
        mPresenter = SuggestProductPresenter(mContext as RxFragmentActivity, this)
        // The post and the recommendations are requested independently, so either may arrive
        // first.
        getPostData()
        getRecommendData()
        findViewById<RecommendProductRecyclerViewWithGridLayoutManager>(R.id.socialpostlistViewRecommend)
            .setRecommendItemClickListener(object : RecommendProductRecyclerViewWithGridLayoutManager.RecommendItemClickListener {
                override fun onRecommendItemClick(position: Int) {
                    // Bounds check on the index, because mList can be replaced by a shorter list
                    // while the grid still holds the old items.
                    if (mList.size > position) {
                        val productId = mList[position].id
                        if (!productId.isNullOrEmpty()) {
                            eventMap.clear()
                            eventMap[UIUtils.getString(R.string.event_pay_success_index)] =
                                position.toString()
                            BeastTrackUtils.onEvent(
                                UIUtils.getContext(),
                                UIUtils.getString(R.string.event_click_result_suggest),
                                eventMap
                            )
                            // position_number is one-based: tapping the first item (position 0)
                            // sends 1.
                            Sensor.t("CommodityClick", mapOf(
                                "position_number" to position + 1,
                                "commodity_spu_id" to productId,
                                "commodity_name" to (mList[position].name ?: ""),
                                "hot_label" to (mList[position].labels ?: ""),
                                "original_price" to mList[position].rawPrice,
                                "discount_price" to mList[position].price,
                                "commodity_need_point" to 0
                            ))
                            val intent = Intent(mContext, ProductDetailSlidingActivity::class.java)
                            val bundle = Bundle()
                            bundle.putString(Constant.PRODUCT_ID, productId)
                            // Opens the product with an empty channel and the scan flag off.
                            bundle.putString(Constant.PRODUCT_CHANNEL, "")
                            bundle.putBoolean(Constant.PRODUCT_SCAN, false)
                            intent.putExtras(bundle)
                            startActivity(intent)
                        }
                    }
                }
            })
    }

    override fun onGotSuggestProduct() {}

    /**
     * Replaces the list, then shows the grid with the new data or hides it when the list is empty.
     */
    override fun onGetSuggestProductSuccess(value: ArrayList<SortProductBean.Item>) {
        mList.clear()
        mList.addAll(value)
        if (mList.size > 0) {
            findViewById<RecommendProductRecyclerViewWithGridLayoutManager>(R.id.socialpostlistViewRecommend).show()
            findViewById<RecommendProductRecyclerViewWithGridLayoutManager>(R.id.socialpostlistViewRecommend).setRecommendData(mList)
        } else {
            findViewById<RecommendProductRecyclerViewWithGridLayoutManager>(R.id.socialpostlistViewRecommend).hide()
        }
    }

    override fun onGetSuggestProductFailed(msg: String) {
        findViewById<RecommendProductRecyclerViewWithGridLayoutManager>(R.id.socialpostlistViewRecommend).hide()
    }

    /**
     * On completion the grid is hidden only if no items were ever loaded, so an earlier successful
     * list stays visible.
     */
    override fun onSuggestProductComplete() {
        if (mList.size < 1) {
            findViewById<RecommendProductRecyclerViewWithGridLayoutManager>(R.id.socialpostlistViewRecommend).hide()
        }
    }

    override fun onSuggestProductError() {
        findViewById<RecommendProductRecyclerViewWithGridLayoutManager>(R.id.socialpostlistViewRecommend).hide()
    }

    /**
     * Pairs with onPause: pageStartTime set here is what the ViewScreenTime duration is measured
     * from.
     */
    override fun onResume() {
        super.onResume()
        BeastTrackUtils.onPageStart("poster-detail/" + topicId)
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd("poster-detail/" + topicId)
        Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
    }

    /**
     * Stops the inline player when the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<PostVideoView>(R.id.video_view).stopVideo()
    }

    /**
     * Called from the edit dialog; the screen closes with result 101 only when the server returns
     * true, and a false result gives no feedback.
     */
    override fun onDeletePost() {
        NetApi.deletePost(postId)
            .compose(bindToLifecycle<BaseEntity<Boolean>>())
            .compose(RxSchedulers.composeShowJSLoading<BaseEntity<Boolean>>(mContext as Activity))
            .subscribe(object : BaseObserver<Boolean>(mContext) {
                override fun onHandleSuccess(value: BaseEntity<Boolean>) {
                    if (value.data == true) {
                        ToastUtils.show("帖子已成功删除")
                        setResult(101)
                        finish()
                    }
                }

                override fun onHandleAuthentication() {

                }

                override fun onHandleError(msg: String) {
                    ToastUtils.show(msg)
                }
            })
    }

    /**
     * Renders a loaded post and wires all of its actions. Most fields are dereferenced with !!, so
     * author, editable, media, topic, createTime, postStars, star and its count and hasStar, and
     * title must be non-null or a NullPointerException is thrown.
     */
    @SuppressLint("SetTextI18n")
    fun setView(funnyPost: PostItemsBean.FunnyPost) {
        // Falls back to an empty topic id when the topic has no id.
        topicId = (funnyPost.topic!!.id ?: "").toString()
        Glide.with(mContext as FragmentActivity)
            .load(funnyPost.author!!.avatar)
            .into(findViewById<RoundImageView>(R.id.riv_posterHeade))
        findViewById<TextView>(R.id.tw_posterName).text = funnyPost.author!!.nickName
        funnyAuthor = funnyPost.author!!
        // The more-actions menu (edit or delete) is shown only when the server marks the post
        // editable.
        if (funnyPost.editable!!) {
            findViewById<ImageView>(R.id.iv_checkMore).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_checkMore).setOnClickListener {
                SocialTopicEditDialog(mContext, topicId, postId, funnyPost.media!!,this)
                    .show(supportFragmentManager, "this is tag")
            }
        } else {
            findViewById<ImageView>(R.id.iv_checkMore).visibility = View.GONE
        }

        // Video is chosen when the media type is "video" in any letter case and a video object
        // exists; otherwise "image" selects the banner, and any other type leaves both views as
        // the layout sets them.
        if (funnyPost.media!!.type.equals("video", true) && funnyPost.media!!.video != null) {
            findViewById<PostVideoView>(R.id.video_view).visibility = View.VISIBLE
            findViewById<Banner<*, *>>(R.id.banner).visibility = View.GONE

            findViewById<PostVideoView>(R.id.video_view).setAnnexData(funnyPost.media!!)
            shareImage = funnyPost.media!!.video!!.coverImage

        } else if (funnyPost.media!!.type!!.equals("image", true)) {
            findViewById<PostVideoView>(R.id.video_view).visibility = View.GONE
            findViewById<Banner<*, *>>(R.id.banner).visibility = View.VISIBLE

            val screenWidth = UIUtils.getScreenWidth(mContext)
            // Banner height keeps the first image's aspect ratio at full screen width: a screen
            // 1080 wide and an image 800 by 600 give 1080 × 600 / 800 = 810.
            val imageHeight = (screenWidth * funnyPost.media!!.images!![0].height / funnyPost.media!!.images!![0].width).toInt()
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight)
            layoutParams.setMargins(0, UIUtils.dip2px(12.0), 0, 0)
            findViewById<Banner<*, *>>(R.id.banner).layoutParams = layoutParams
            // The banner attaches to this activity's lifecycle, does not auto-scroll and has no
            // page indicator.
            findViewById<Banner<PostItemsBean.FunnyImage, SocialPostBannerAdapter>>(R.id.banner).addBannerLifecycleObserver(this)
                .setAdapter(SocialPostBannerAdapter(mContext, funnyPost.media!!.images!!))
                .isAutoLoop(false)
                .removeIndicator()
            // The first image also serves as the poster and share image.
            shareImage = funnyPost.media!!.images!![0]
        }

        findViewById<TextView>(R.id.tv_postName).text = funnyPost.title
        findViewById<TextView>(R.id.tv_postDesc).text = funnyPost.content
        findViewById<TextView>(R.id.tv_tagText).text = funnyPost.topic!!.title
        findViewById<LinearLayout>(R.id.ll_tag).setOnClickListener {
            val intent = Intent(mContext, SocialTopicDetailActivity::class.java)
            intent.putExtra("topicId", funnyPost.topic!!.id.toString())
            mContext.startActivity(intent)
        }
        // Kept for savePost, which passes it to SavePostPresenter.
        shareImgTitle = funnyPost.title!!

        val typeface = FontLoader.getFont("fonts/FGroteskBook.otf")
        findViewById<TextView>(R.id.tv_createTime).typeface = typeface
        findViewById<TextView>(R.id.tv_createTime).text = TimeUtils.getStringDateByLong(funnyPost.createTime!!)
        // At most four liker avatars are shown: the when covers indices 0 to 3 and ignores the
        // rest, and slots with no liker keep their layout visibility.
        if (funnyPost.postStars!!.isNotEmpty()) {
            for (i in funnyPost.postStars!!.indices) {
                when (i) {
                    0 -> {
                        findViewById<RoundImageView>(R.id.riv_giveStarAccount1).visibility = View.VISIBLE
                        Glide.with(mContext as FragmentActivity)
                            .load(funnyPost.postStars!![i].author!!.avatar)
                            .into(findViewById<RoundImageView>(R.id.riv_giveStarAccount1))
                    }
                    1 -> {
                        findViewById<RoundImageView>(R.id.riv_giveStarAccount2).visibility = View.VISIBLE
                        Glide.with(mContext as FragmentActivity)
                            .load(funnyPost.postStars!![i].author!!.avatar)
                            .into(findViewById<RoundImageView>(R.id.riv_giveStarAccount2))
                    }
                    2 -> {
                        findViewById<RoundImageView>(R.id.riv_giveStarAccount3).visibility = View.VISIBLE
                        Glide.with(mContext as FragmentActivity)
                            .load(funnyPost.postStars!![i].author!!.avatar)
                            .into(findViewById<RoundImageView>(R.id.riv_giveStarAccount3))
                    }
                    3 -> {
                        findViewById<RoundImageView>(R.id.riv_giveStarAccount4).visibility = View.VISIBLE
                        Glide.with(mContext as FragmentActivity)
                            .load(funnyPost.postStars!![i].author!!.avatar)
                            .into(findViewById<RoundImageView>(R.id.riv_giveStarAccount4))
                    }
                }
            }
        }
        findViewById<TextView>(R.id.tv_starQuantity).text = funnyPost.star!!.count.toString() + "人点赞"
        findViewById<LinearLayout>(R.id.ll_staredPeople).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                getLikedUserAndShowDialog()
            }
        })

        // Shows the count when it is positive and "0" otherwise.
        findViewById<TextView>(R.id.tv_bottomStarQuantity).text =
            if (funnyPost.star!!.count!! > 0) funnyPost.star!!.count.toString() + "次赞" else "0次赞"
        findViewById<TextView>(R.id.tv_bottomStarQuantity).setTextColor(Color.parseColor(if (funnyPost.star!!.hasStar!!) "#2B2B2B" else "#757575"))
        findViewById<ImageView>(R.id.iv_bottomStar).setImageResource(if (funnyPost.star!!.hasStar!!) R.drawable.share_star_red else R.drawable.share_star)

        // Both flags start from the server's hasStar and are toggled together on each tap.
        alreadyGiveStar = funnyPost.star!!.hasStar!!
        hasStar = funnyPost.star!!.hasStar!!
        findViewById<LinearLayout>(R.id.ll_social_post_star).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!PreferenceUtils.isLogined(mContext)) {
                    UIUtils.alertDialogLogin(mContext, false)
                    Sensor.t("RegisterButtonClick", mapOf("button_name" to "帖子点赞"))
                } else {
                    //切换点赞状态，并在本地刷新点赞数
                    hasStar = !hasStar
                    alreadyGiveStar = !alreadyGiveStar
                    findViewById<ImageView>(R.id.iv_bottomStar).setImageResource(if (alreadyGiveStar) R.drawable.share_star_red else R.drawable.share_star)
                    findViewById<TextView>(R.id.tv_bottomStarQuantity).setTextColor(Color.parseColor(if (alreadyGiveStar) "#2B2B2B" else "#757575"))
                    // The server count is adjusted by the difference between the local and server
                    // like state: count 5 with hasStar true gives 5+0−1=4 after one tap and 5
                    // after a second tap; count 5 with hasStar false gives 6 after one tap.
                    findViewById<TextView>(R.id.tv_bottomStarQuantity).text = (funnyPost.star!!.count!! + MyUtils.BooleanToInt(alreadyGiveStar) - MyUtils.BooleanToInt(funnyPost.star!!.hasStar!!)).toString() + "次赞"
                    // Both branches give the same number as the bottom counter, written as two
                    // cases.
                    if (funnyPost.star!!.hasStar!!) {
                        findViewById<TextView>(R.id.tv_starQuantity).text = (funnyPost.star!!.count!! - 1 + MyUtils.BooleanToInt(alreadyGiveStar)).toString() + "人点赞"
                    } else {
                        findViewById<TextView>(R.id.tv_starQuantity).text = (funnyPost.star!!.count!! + MyUtils.BooleanToInt(alreadyGiveStar)).toString() + "人点赞"
                    }
                    // Reports the tap with the post id; the counts shown above are computed
                    // locally and are not reread from any response here.
                    SocialUtils.postStarHelper(mContext, funnyPost.id.toString())
                }
            }
        })
        findViewById<LinearLayout>(R.id.ll_social_post_share).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Logs the share click, then opens the share sheet, whose two choices lead to the
                // WeChat mini-program share and the poster dialog.
                Sensor.t("ShareClick", mapOf(
                    "share_type" to "话题详情页 - 分享话题",
                    "commodity_spu_id" to "",
                    "commodity_name" to "",
                    "original_price" to "",
                    "discount_price" to ""))
                val dialogFragment = SocialTopicDetailShareDialogFragment()
                dialogFragment.shareItemListener = (object : SocialTopicDetailShareDialogFragment.ShareItemListener {
                    override fun onShareWeChat() {
                        getImageAndWechatShare(mContext, funnyPost.share!!.image!!,funnyPost)
                    }

                    override fun onSavePost() {
                        showDialog(funnyPost)
                    }
                })
                dialogFragment.show(supportFragmentManager, "this is tag")
            }
        })

        // Registers this page's type, title and topic id for later analytics events, then logs the
        // post view with the referring page taken from MainApplication.
        Sensor.upPData(mapOf(
            "current_page_type" to "帖子详情页",
            "current_page_name" to funnyPost.title!!,
            "current_page_id" to topicId
        ))
        Sensor.t("PostDetail", mapOf(
            "refer_page_type" to MainApplication.refer_page_type,
            "refer_page_name" to MainApplication.refer_page_name,
            "refer_page_id" to MainApplication.refer_page_id,
            "post_type" to "帖子详情",
            "commodity_spu_id" to "",
            "commodity_name" to "",
            "original_price" to "",
            "discount_price" to "",
            "praise_number" to funnyPost.star!!.count.toString()))
    }

    /**
     * 显示再保存海报的Dialog
     */
    private fun showDialog(funnyPost: PostItemsBean.FunnyPost) {
        topicDetailPostDialog = TopicDetailPostDialog(
            mContext,
            this,
            funnyPost.share!!,
            funnyPost.id.toString(),
            funnyPost.content!!,
            shareImage!!,
            funnyAuthor!!.avatar!!,
            funnyAuthor!!.nickName!!
        )
        topicDetailPostDialog?.show(supportFragmentManager,"")
    }

    /**
     * Shares the post to WeChat as a mini-program card. It checks that WeChat is installed,
     * downloads the share image through its own Retrofit instance with a string converter and a
     * plain OkHttpClient, decodes it into a bitmap and passes it to ShareUtil with the post's
     * link, path, title and content.
     */
    internal fun getImageAndWechatShare(mContext: Context, url: String, value: PostItemsBean.FunnyPost) {
        val wxApi = WXAPIFactory.createWXAPI(mContext, Constant.WX_APP_ID)
        if (wxApi != null && wxApi.isWXAppInstalled) {
            JSProgressDialogUtils.show((mContext as Activity))
            val retrofit = Retrofit.Builder()
                .baseUrl(RetrofitFactory.BASE_URL)
                .addConverterFactory(StringConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(OkHttpClient.Builder().build())
                .build()
            // The download is subscribed on the single scheduler and the result is delivered on
            // the io scheduler; use closes the stream once decoding finishes.
            retrofit.create(RetrofitService::class.java).download(url)
                .subscribeOn(Schedulers.single())
                .map { it.byteStream() }
                .observeOn(Schedulers.io())
                .subscribe({  inputStream ->
                    val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
                    ShareUtil.weixinShareByMiniProgram(
                        mContext,
                        value.share!!.link!!,
                        value.share!!.path!!,
                        value.share!!.title!!,
                        value.share!!.content!!,
                        bitmap
                    )
                    JSProgressDialogUtils.dismiss()
                },{
                    JSProgressDialogUtils.dismiss()
                    // The failure toast is posted to the UI thread because this callback runs on
                    // an io thread.
                    mContext.runOnUiThread { ToastUtils.show("分享失败") }
                })

        } else {
            // When WeChat is missing, a toast is shown and no download is attempted.
            ToastUtils.show("APP没有找到去微信小程序的路！")
        }
    }

    /**
     * Loads the post and renders it with setView. Every error closes the screen, so it never stays
     * open without data.
     */
    private fun getPostData() {
        NetApi.getPostDetail(postId)
            .compose(bindToLifecycle<BaseEntity<PostItemsBean.FunnyPost>>())
            .compose(RxSchedulers.composeShowLoading(mContext as Activity))
            .subscribe(object : BaseObserver<PostItemsBean.FunnyPost>(mContext) {
                override fun onHandleSuccess(value: BaseEntity<PostItemsBean.FunnyPost>) {
                    if (value.data != null) setView(value.data!!)
                }

                override fun onHandleAuthentication() {
                    UIUtils.alertDialogLogin(mContext, false)
                }

                override fun onHandleError(msg: String) {
                    // A "data does not exist" error shows an editable post's owner an explanatory
                    // dialog that closes the screen when confirmed; other viewers get a short
                    // toast and the screen closes at once.
                    if (msg == "数据不存在") {
                        if (editAble) {
                            val customJSDialog = CustomJSDialog.getInstance(mContext)
                            customJSDialog.setTitle("该帖子违反了国家要求的社区规范，已被要求不能显示，去发布更多新帖吧")
                            customJSDialog.setContent("")
                            customJSDialog.setPositiveButton("确定", false, DialogInterface.OnClickListener { di, _ ->
                                di.dismiss()
                                finish()
                            })
                            customJSDialog.showDialog()
                        } else {
                            ToastUtils.show("帖子已删除")
                            finish()
                        }
                    } else {
                        // Any other error is shown as a toast before closing.
                        ToastUtils.show(msg)
                        finish()
                    }
                }
            })
    }

    /**
     * Requests the users who liked the post, 20 at a time from giveStarOffSet, which this class
     * never changes, so it is always the first page. The dialog opens only when the list is
     * non-empty, and an empty or missing list shows nothing.
     */
    private fun getLikedUserAndShowDialog() {

        NetApi.getLikedUser(postId, giveStarOffSet.toString(), "20")
            .compose(bindToLifecycle<BaseEntity<PostStarsBean>>())
            .compose(RxSchedulers.composeShowLoading(mContext as Activity))
            .subscribe(object : BaseObserver<PostStarsBean>(mContext) {
                override fun onHandleSuccess(value: BaseEntity<PostStarsBean>) {
                    if (value.data != null
                        && value.data!!.items != null
                        && !value.data!!.items!!.isEmpty()
                        && value.data!!.items!!.size > 0
                    ) {
                        val postStarsBeanItemsBeans = value.data!!.items
                        if (postStarsBeanItemsBeans != null) {
                            val dialog = SocialPostDetailGiveStarsDialog(mContext, postStarsBeanItemsBeans)
                            dialog.show(supportFragmentManager, "this is tag")
                        }
                    }
                }

                override fun onHandleAuthentication() {
                    UIUtils.alertDialogLogin(mContext, false)
                }

                override fun onHandleError(msg: String) {
                    ToastUtils.show(msg)
                }
            })
    }

    /**
     * Results come back through the ISuggestProduct callbacks above.
     */
    private fun getRecommendData() {
        if (mPresenter != null) {
            mPresenter!!.getDataSuggestProductListForPost()
        }
    }

    /**
     * Called by the poster dialog; saves the poster with the given id and the post title recorded
     * in setView.
     */
    override fun savePost(id: String) {
        sPresenter?.savePost(mContext, id, shareImgTitle)
    }

    override fun onSavePostFailed(msg: String) {
        ToastUtils.show(msg)
    }

    /**
     * Closes the poster dialog and confirms the save with a toast on the UI thread.
     */
    override fun onSavePostSuccess() {
        topicDetailPostDialog?.dismiss()
        Thread(Runnable {  runOnUiThread {
            Toast.makeText(
                baseContext,
                "海报已保存到你的相册，快去发朋友圈吧",
                Toast.LENGTH_SHORT
            ).show()
        } }).start()
    }

    /**
     * Any returning activity, whatever its request or result code (including the full-screen
     * video), sets isEdited and reloads, so leaving afterwards returns 101.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        isEdited = true
        getPostData()
        getRecommendData()
    }
}
