/*
 * Shows one video post in a list row, either a discover post or an unboxing review, with its
 * cover, author, counts, description and an inline video. onBind clears what the recycled row
 * held, routes each click to the VideoItemClickListener by position, then fills the row for the
 * item's type. The video file is downloaded through Glide into progressTarget, which reports back
 * through the VideoLoadMvpView callbacks (videoResourceReady, videoBeginning, videoStopped). The
 * list's visibility logic calls setActive and deactivate as the row gains or loses focus, and
 * videoState records the last of these so a download that finishes later knows whether to start
 * playing. Playback position and sound state are saved into the shared videoBean on deactivate and
 * restored whenever playback starts again.
 */
package com.ixdeto.thebeast.view.main.videolist.holder

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.ViewPropertyAnimatorListener

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.MainTabHostFragmentActivity
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.CustomExpandableTextView
import com.ixdeto.thebeast.coustomview.RoundImageView
import com.ixdeto.thebeast.model.DiscoverBean
import com.ixdeto.thebeast.model.orderComment.GoodsEvaluateBean
import com.ixdeto.thebeast.utils.FontLoader
import com.ixdeto.thebeast.utils.NetWorkUtils
import com.ixdeto.thebeast.utils.PriceUtils
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.discover.activity.DiscoverPersonalHomePageActivity
import com.ixdeto.thebeast.view.main.activity.ContentVideoActivity
import com.ixdeto.thebeast.view.main.listener.VideoItemClickListener
import com.ixdeto.thebeast.view.main.videolist.VideoListGlideModule
import com.ixdeto.thebeast.view.main.videolist.model.BaseItem
import com.ixdeto.thebeast.view.main.videolist.model.VideoLoadMvpView
import com.ixdeto.thebeast.view.main.videolist.target.VideoLoadTarget
import com.ixdeto.thebeast.view.main.videolist.target.VideoProgressTarget
import com.ixdeto.thebeast.view.my.unboxing.UnboxingActivity
import com.views.wenhaoxia.beastvideoview.FullScreenButton
import com.views.wenhaoxia.beastvideoview.SilenceButton
import com.waynell.videolist.visibility.items.ListItem
import com.waynell.videolist.widget.ScaleType
import com.waynell.videolist.widget.TextureVideoView

import java.io.File
import java.io.InputStream

/**
 * The context is kept so the full-screen button can launch an activity for result from it, and the
 * listener receives every click together with the position captured at bind time.
 */
class VideoViewHolder(mContext: Context, itemView: View, mVideoItemClickListener: VideoItemClickListener) : BaseViewHolder<BaseItem>(itemView), VideoLoadMvpView, ViewPropertyAnimatorListener, ListItem {
    /**
     * Video model of the bound item, set in onBind. deactivate writes the playback position and
     * sound state back into it, and each start path reads them back.
     */
    private var videoBean: DiscoverBean.VideoBean? = null
    private val mContext: Context = mContext
    private val mVideoItemClickListener: VideoItemClickListener = mVideoItemClickListener
    /**
     * Local file of the downloaded video, set in videoResourceReady and cleared in reset. While it
     * is null, the start button and setActive do not touch the player.
     */
    private var videoLocalPath: String? = null
    private var viewTop: View? = null
    private lateinit var viewVideoView: TextureVideoView
    private lateinit var imgCoverImage: ImageView
    private lateinit var btnToStart: ImageButton
    private lateinit var btnFullScreen: FullScreenButton
    /**
     * Built in init and reused for every bind. Clearing it in reset cancels a download still
     * running for the previous item.
     */
    private val progressTarget: VideoProgressTarget
    private lateinit var imgCreaterAvatar: RoundImageView
    private lateinit var tvCreaterName: TextView
    private lateinit var imgContentShare: ImageView
    /**
     * Unlike the other views these two are public, so code holding the holder can change the star
     * icon and count without a full rebind.
     */
    lateinit var imgContentFavorite: ImageView
    lateinit var tvContentFavoriteCount: TextView
    private lateinit var tvContentDesc: CustomExpandableTextView
    private lateinit var tvContentCreateTime: TextView
    private lateinit var layoutTop: LinearLayout
    private lateinit var tvContentCommentCount: TextView
    private lateinit var imgContentComment: ImageView
    private lateinit var tvContentDot: TextView
    private lateinit var tvContentDelete: TextView
    private lateinit var tvUnboxingProductTitle: TextView
    /**
     * STATE_IDLE until the list first activates or deactivates the row; only videoResourceReady
     * reads it, to decide whether a finished download should start playing.
     */
    private var videoState = STATE_IDLE
    private lateinit var btnSilence: SilenceButton
    private lateinit var progressLoading: ProgressBar

    /**
     * Values for videoState.
     */
    companion object {
        const val STATE_IDLE = 0
        const val STATE_ACTIVED = 1
        const val STATE_DEACTIVED = 2
    }

    /**
     * Looks up every child view once per holder. The casts fail at once if the layout lacks an id
     * or uses another view type.
     */
    init {
        this.viewTop = itemView.findViewById(R.id.viewTop)
        this.viewVideoView = itemView.findViewById(R.id.view_videoView) as TextureVideoView
        this.imgCoverImage = itemView.findViewById(R.id.img_cover_image) as ImageView
        this.btnToStart = itemView.findViewById(R.id.btn_to_start) as ImageButton
        this.btnFullScreen = itemView.findViewById(R.id.button_FullScreen) as FullScreenButton
        this.btnSilence = itemView.findViewById(R.id.button_Silence) as SilenceButton
        this.progressLoading = itemView.findViewById(R.id.progress_loading) as ProgressBar
        this.imgCreaterAvatar = itemView.findViewById(R.id.img_create_avatar) as RoundImageView
        this.tvCreaterName = itemView.findViewById(R.id.tv_creater_name) as TextView
        this.imgContentShare = itemView.findViewById(R.id.img_content_share) as ImageView
        this.imgContentFavorite = itemView.findViewById(R.id.img_content_favorite) as ImageView
        this.tvContentFavoriteCount = itemView.findViewById(R.id.tv_content_favorite_count) as TextView
        this.tvContentDesc = itemView.findViewById(R.id.tv_content_desc) as CustomExpandableTextView
        this.tvContentCreateTime = itemView.findViewById(R.id.tv_content_create_time) as TextView
        this.layoutTop = itemView.findViewById(R.id.layoutTop) as LinearLayout
        this.tvContentCommentCount = itemView.findViewById(R.id.tv_content_comment_count) as TextView
        this.imgContentComment = itemView.findViewById(R.id.img_content_comment) as ImageView
        this.tvContentDot = itemView.findViewById(R.id.tv_content_dot) as TextView
        this.tvContentDelete = itemView.findViewById(R.id.tv_content_delete) as TextView
        this.tvUnboxingProductTitle = itemView.findViewById(R.id.tvUnboxingProductTitle) as TextView

        // The video view starts fully transparent so the cover shows through until videoBeginning
        // raises its alpha.
        viewVideoView.alpha = 0f
        viewVideoView.scaleType = ScaleType.FIT_CENTER

        // Downloads reach this holder through VideoLoadTarget, while VideoProgressTarget drives
        // progressLoading during the transfer.
        progressTarget = VideoProgressTarget(VideoLoadTarget(this), progressLoading)
    }

    /**
     * Returns a recycled row to its empty state: cancel the old download, hide the cover, stop
     * playback, forget the file and show the stopped controls. The cover stays hidden unless the
     * new item has a cover source.
     */
    private fun reset() {
        Glide.clear(progressTarget)
        imgCoverImage.visibility = View.GONE
        getVideoView().stop()
        videoLocalPath = null
        videoStopped()
    }

    /**
     * Every listener below captures the bind-time position, so clicks report the row's position as
     * of this bind.
     */
    override fun onBind(position: Int, iItem: BaseItem) {
        reset()//复用时reset
        val typeFace = FontLoader.getFont("fonts/FunctionBold.ttf")
        tvContentFavoriteCount.typeface = typeFace
        tvCreaterName.typeface = typeFace
        tvContentCommentCount.typeface = typeFace
        imgContentFavorite.setOnClickListener {
            mVideoItemClickListener.onStarClick(position)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        imgContentShare.setOnClickListener {
            mVideoItemClickListener.onShareClick(position)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        tvContentDelete.setOnClickListener {
            mVideoItemClickListener.onDeleteClick(position)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        imgCreaterAvatar.setOnClickListener {
            mVideoItemClickListener.onAuthorClick(position)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        tvCreaterName.setOnClickListener {
            mVideoItemClickListener.onAuthorClick(position)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        imgContentComment.setOnClickListener {
            mVideoItemClickListener.onDetailClick(position)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        tvUnboxingProductTitle.setOnClickListener {
            mVideoItemClickListener.onProductLinkClick(position)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // Returning early when there is no video skips the silence and start-button setup below,
        // since both read videoBean.
        if (iItem is DiscoverBean) {
            videoBean = iItem.annex?.video
            if (videoBean == null) {
                return
            }
            onBindDiscover(position, iItem)
        } else if (iItem is GoodsEvaluateBean) {
            videoBean = iItem.annex?.video
            if (videoBean == null) {
                return
            }
            onBindUnboxing(position, iItem)
        }

        // The silence button starts silent exactly when the model says the video has no sound.
        btnSilence.setIsSilence(!videoBean!!.hasSound)
        //设置静音按钮状态切换监听
        btnSilence.setOnSilenceStateChangeListener(object : SilenceButton.OnSilenceStateChangeListener {
            override fun onStateChange(silence: Boolean) {
                if (silence) {
                    viewVideoView.mute()
                } else {
                    viewVideoView.unMute()
                }
            }
        })
        // Does nothing until the file has downloaded. A currentPosition of -1 means no saved
        // position, so playback starts from the beginning. The listener hears of the start before
        // the player begins.
        btnToStart.setOnClickListener {
            if (videoLocalPath != null) {
                viewVideoView.setVideoPath(videoLocalPath)
                viewVideoView.setSoundMute(!videoBean!!.hasSound)
                if (videoBean!!.currentPosition != -1) {
                    viewVideoView.setCurrentPosition(videoBean?.currentPosition ?: 0)
                }
                mVideoItemClickListener.onStartClick(position)
                viewVideoView.start()
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    /**
     * Fills the row for a discover post: cover, video download, size, publisher, star and comment
     * counts, description, pinned badge, delete action, time and full-screen button.
     */
    private fun onBindDiscover(position: Int, iItem: DiscoverBean) {
        // The cover loads with a solid grey placeholder and is shown only when a source exists.
        // Otherwise it stays hidden from reset.
        if (videoBean!!.coverImage != null && videoBean!!.coverImage!!.src != null) {
            Glide.with(itemView.context)
                    .load(videoBean!!.coverImage?.src.orEmpty())
                    .placeholder(ColorDrawable(0xffdcdcdc.toInt()))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imgCoverImage)

            imgCoverImage.visibility = View.VISIBLE
        }

        if (videoBean!!.src != null) {
            // Fetches the video as a File through the OkHttp loader. The result arrives in
            // videoResourceReady, and progressLoading tracks the transfer.
            Glide.with(itemView.context)
                    .using(VideoListGlideModule.getOkHttpUrlLoader(), InputStream::class.java)
                    .load(GlideUrl(videoBean?.src ?: ""))
                    .`as`(File::class.java)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(progressTarget)
        }
        //适配尺寸
        val layoutParams: RelativeLayout.LayoutParams = viewVideoView.layoutParams as RelativeLayout.LayoutParams
        // Width is always the screen width. Height follows the video's ratio but is capped at 4:3
        // portrait, in integer arithmetic. On a 1080 px screen, a 720x1280 video exceeds 4*720/3 =
        // 960, so height is 1080*4/3 = 1440. A 1920x1080 video gives 1080*1080/1920 = 607. A zero
        // dimension gives a square of 1080.
        layoutParams.width = UIUtils.getScreenWidth(UIUtils.getContext())
        if (videoBean != null && videoBean?.width != 0 && videoBean?.height != 0) {
            if (videoBean!!.height > 4 * videoBean!!.width / 3) {
                layoutParams.height = layoutParams.width * 4 / 3
            } else {
                layoutParams.height = layoutParams.width * videoBean!!.height / videoBean!!.width
            }
        } else {
            layoutParams.height = layoutParams.width
        }
        // Both views get the same params object, so the cover and the video overlap exactly.
        imgCoverImage.layoutParams = layoutParams
        viewVideoView.layoutParams = layoutParams

        //创建者
        if (iItem.publisher != null) {
            // The avatar and name appear only when there is a publisher. Otherwise the recycled
            // row keeps its previous values.
            Glide.with(UIUtils.getContext())
                    .load(iItem.publisher?.avatarUrl.orEmpty())
                    .placeholder(R.drawable.img_round_avatar_default)
                    .into(imgCreaterAvatar)
            tvCreaterName.text = iItem.publisher?.nickName
        }

        //设置点赞,喜欢的状态
        if (iItem.star != null) {
            // A count of zero or less hides the number, but the icon still shows whether the
            // viewer has starred the post.
            tvContentFavoriteCount.visibility = if (iItem.star?.count!! <= 0) View.GONE else View.VISIBLE
            tvContentFavoriteCount.text = iItem.star?.count.toString()
            imgContentFavorite.setImageResource(if (iItem.star?.hasStar!!) R.drawable.ic_star_red else R.drawable.ic_star_white)
        }

        if (iItem.comment != null) {
            // Comment count follows the same rule as the star count.
            tvContentCommentCount.visibility = if (iItem.comment?.count!! <= 0) View.GONE else View.VISIBLE
            tvContentCommentCount.text = iItem.comment?.count.toString()
        }

        // 设置描述的内容
        if (iItem.content.isNullOrEmpty()) {
            tvContentDesc.visibility = View.GONE
        } else {
            tvContentDesc.visibility = View.VISIBLE
            // The text wraps to the screen width minus 40 dp. Expanded state is passed as 1 or 0
            // and written back to the item by the listener, so a recycled row restores it.
            // Expanding also notifies the click listener.
            tvContentDesc.updateForRecyclerView(iItem.content, UIUtils.getScreenWidth(UIUtils.getContext()) - UIUtils.dip2px(40), if (iItem.isContentExpanded) 1 else 0)
            tvContentDesc.setExpandListener(object : CustomExpandableTextView.OnExpandListener {
                override fun onShrink(view: CustomExpandableTextView) {
                    iItem.isContentExpanded = false
                }

                override fun onExpand(view: CustomExpandableTextView) {
                    iItem.isContentExpanded = true
                    mVideoItemClickListener.onExpand(position)
                }
            })
        }
        //设置置顶
        layoutTop.visibility = if (iItem.top) View.VISIBLE else View.GONE

        //操作
        if (iItem.actionList != null) {
            // The delete text and its dot separator appear only when the item's actions include
            // "DELETE".
            tvContentDelete.visibility = if (iItem.actionList!!.contains("DELETE")) View.VISIBLE else View.GONE
            tvContentDot.visibility = if (iItem.actionList!!.contains("DELETE")) View.VISIBLE else View.GONE
        } else {
            tvContentDelete.visibility = View.GONE
            tvContentDot.visibility = View.GONE
        }

        //设置发布的时间
        if (iItem.createTime != 0L) {
            tvContentCreateTime.visibility = View.VISIBLE
            tvContentCreateTime.text = TimeUtils.formatnCustomDateByInterval(iItem.createTime)
        } else {
            tvContentCreateTime.visibility = View.GONE
        }
        //全屏点击
        btnFullScreen.setOnClickListener {
            // Sends the model, cover URL, playing state, mute state and position to the
            // full-screen screen. These are read from the player before it is stopped, so they
            // describe the inline playback at the moment of the click.
            val intent: Intent = Intent(mContext, ContentVideoActivity::class.java)
            intent.putExtra("ExtraKeyForVideoModel", videoBean)
            if (videoBean!!.coverImage != null) {
                intent.putExtra("ExtraKeyForVideoCoverImageUrl", videoBean!!.coverImage!!.src)
            }
            intent.putExtra("ExtraKeyForIsPlaying", viewVideoView.isPlaying)
            intent.putExtra("ExtraKeyForIsSlience", viewVideoView.isSoundMute)
            intent.putExtra("ExtraKeyForInitCurrentPosition", viewVideoView.currentPosition)
            // Inline playback stops before launching so the row does not keep playing behind the
            // full-screen screen.
            viewVideoView.stop()
            videoStopped()
            // Only these three activity types launch the screen and notify the listener. In any
            // other context the click just stops playback.
            if (mContext is MainTabHostFragmentActivity) {
                mVideoItemClickListener.onFullScreenClick(position)
                mContext.startActivityForResult(intent, Constant.BEAST_REQUEST_CODE.CONTENT_VIDEO_CLICK_REQUEST)
            } else if (mContext is DiscoverPersonalHomePageActivity) {
                mVideoItemClickListener.onFullScreenClick(position)
                mContext.startActivityForResult(intent, Constant.BEAST_REQUEST_CODE.CONTENT_VIDEO_CLICK_REQUEST)
            } else if (mContext is UnboxingActivity) {
                mVideoItemClickListener.onFullScreenClick(position)
                mContext.startActivityForResult(intent, Constant.BEAST_REQUEST_CODE.CONTENT_VIDEO_CLICK_REQUEST)
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // Discover rows hide the product title and show the comment icon. The unboxing bind sets
        // both the other way, and rows are recycled between the two.
        tvUnboxingProductTitle.visibility = View.GONE
        imgContentComment.visibility = View.VISIBLE
    }

    /**
     * Same steps as onBindDiscover, but with the evaluator as author, no comment count or pinned
     * badge, a price-and-product title line, and a different request code.
     */
    private fun onBindUnboxing(position: Int, iItem: GoodsEvaluateBean) {
        // The spacer above the row is hidden only for the first position.
        viewTop!!.visibility = if (position == 0) View.GONE else View.VISIBLE
        // Cover handling matches the discover bind, with the same grey placeholder and
        // hidden-unless-present rule.
        if (videoBean!!.coverImage != null && videoBean!!.coverImage!!.src != null) {
            Glide.with(itemView.context)
                    .load(videoBean!!.coverImage?.src.orEmpty())
                    .placeholder(ColorDrawable(0xffdcdcdc.toInt()))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imgCoverImage)

            imgCoverImage.visibility = View.VISIBLE
        }

        if (videoBean!!.src != null) {
            // The video download goes into the same progressTarget, so videoResourceReady handles
            // both item types.
            Glide.with(itemView.context)
                    .using(VideoListGlideModule.getOkHttpUrlLoader(), InputStream::class.java)
                    .load(GlideUrl(videoBean?.src ?: ""))
                    .`as`(File::class.java)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(progressTarget)
        }
        //适配尺寸
        val layoutParams: RelativeLayout.LayoutParams = viewVideoView.layoutParams as RelativeLayout.LayoutParams
        // Same sizing as the discover bind: screen width, height capped at 4:3 portrait, and a
        // square when a dimension is zero.
        layoutParams.width = UIUtils.getScreenWidth(UIUtils.getContext())
        if (videoBean != null && videoBean?.width != 0 && videoBean?.height != 0) {
            if (videoBean!!.height > 4 * videoBean!!.width / 3) {
                layoutParams.height = layoutParams.width * 4 / 3
            } else {
                layoutParams.height = layoutParams.width * videoBean!!.height / videoBean!!.width
            }
        } else {
            layoutParams.height = layoutParams.width
        }
        imgCoverImage.layoutParams = layoutParams
        viewVideoView.layoutParams = layoutParams

        //创建者
        if (iItem.evaluator != null) {
            // The reviewer's avatar and nickname fill the author slot, so author clicks still
            // report onAuthorClick.
            Glide.with(UIUtils.getContext())
                    .load(iItem.evaluator?.avatarUrl.orEmpty())
                    .placeholder(R.drawable.img_round_avatar_default)
                    .into(imgCreaterAvatar)
            tvCreaterName.text = iItem.evaluator?.nickName
        }

        //设置点赞,喜欢的状态
        if (iItem.star != null) {
            tvContentFavoriteCount.visibility = if (iItem.star?.count!! <= 0) View.GONE else View.VISIBLE
            tvContentFavoriteCount.text = iItem.star?.count.toString()
            imgContentFavorite.setImageResource(if (iItem.star?.hasStar!!) R.drawable.ic_star_red else R.drawable.ic_star_white)
        }

        // 设置描述的内容
        if (iItem.content.isNullOrEmpty()) {
            tvContentDesc.visibility = View.GONE
        } else {
            tvContentDesc.visibility = View.VISIBLE
            // Expanded state is restored and saved the same way as for discover posts.
            tvContentDesc.updateForRecyclerView(iItem.content, UIUtils.getScreenWidth(UIUtils.getContext()) - UIUtils.dip2px(40), if (iItem.isContentExpanded) 1 else 0)
            tvContentDesc.setExpandListener(object : CustomExpandableTextView.OnExpandListener {
                override fun onShrink(view: CustomExpandableTextView) {
                    iItem.isContentExpanded = false
                }

                override fun onExpand(view: CustomExpandableTextView) {
                    iItem.isContentExpanded = true
                    mVideoItemClickListener.onExpand(position)
                }
            })
        }

        //操作
        if (iItem.actionList != null) {
            // The delete text and its dot separator show only when the actions include "DELETE".
            tvContentDelete.visibility = if (iItem.actionList!!.contains("DELETE")) View.VISIBLE else View.GONE
            tvContentDot.visibility = if (iItem.actionList!!.contains("DELETE")) View.VISIBLE else View.GONE
        } else {
            tvContentDelete.visibility = View.GONE
            tvContentDot.visibility = View.GONE
        }

        //设置发布的时间
        if (iItem.createTime != 0L) {
            tvContentCreateTime.visibility = View.VISIBLE
            tvContentCreateTime.text = TimeUtils.formatnCustomDateByInterval(iItem.createTime)
        } else {
            tvContentCreateTime.visibility = View.GONE
        }
        //全屏点击
        btnFullScreen.setOnClickListener {
            // Builds the same extras as the discover bind, again read before the player stops.
            val intent: Intent = Intent(mContext, ContentVideoActivity::class.java)
            intent.putExtra("ExtraKeyForVideoModel", videoBean)
            if (videoBean!!.coverImage != null) {
                intent.putExtra("ExtraKeyForVideoCoverImageUrl", videoBean!!.coverImage!!.src)
            }
            intent.putExtra("ExtraKeyForIsPlaying", viewVideoView.isPlaying)
            intent.putExtra("ExtraKeyForIsSlience", viewVideoView.isSoundMute)
            intent.putExtra("ExtraKeyForInitCurrentPosition", viewVideoView.currentPosition)
            viewVideoView.stop()
            videoStopped()
            // Only the main tab host and the unboxing screen launch here, both with the unboxing
            // request code.
            if (mContext is MainTabHostFragmentActivity) {
                mVideoItemClickListener.onFullScreenClick(position)
                mContext.startActivityForResult(intent, Constant.BEAST_REQUEST_CODE.UNBOXING_VIDEO_CLICK_REQUEST)
            } else if (mContext is UnboxingActivity) {
                mVideoItemClickListener.onFullScreenClick(position)
                mContext.startActivityForResult(intent, Constant.BEAST_REQUEST_CODE.UNBOXING_VIDEO_CLICK_REQUEST)
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        tvUnboxingProductTitle.visibility = View.VISIBLE
        // Title is a leading space, the price styled by PriceUtils, then " | " and the product
        // name, joined as styled text.
        tvUnboxingProductTitle.text = TextUtils.concat(" ", PriceUtils.getStyledText(UIUtils.getContext(), PriceUtils.setMoneyFormat(iItem.price), tvUnboxingProductTitle, 0, true), " | " + iItem.spvName)
        // Unboxing rows hide both comment views, reversing what the discover bind shows.
        tvContentCommentCount.visibility = View.GONE
        imgContentComment.visibility = View.GONE
    }

    /**
     * Also called in reset.
     */
    override fun getVideoView(): TextureVideoView {
        return viewVideoView
    }

    /** Hides the animated view once its animation has finished. */
    override fun onAnimationEnd(view: View?) {
        view?.visibility = View.GONE
    }

    override fun onAnimationCancel(view: View?) {}

    override fun onAnimationStart(view: View?) {}

    /**
     * Reverses videoStopped: the video becomes opaque, the cover transparent, and the full-screen
     * and silence buttons replace the start button. Alpha is used, so both views keep their
     * layout.
     */
    override fun videoBeginning() {
        viewVideoView.alpha = 1f
        imgCoverImage.alpha = 0f
        btnToStart.visibility = View.GONE
        btnFullScreen.visibility = View.VISIBLE
        btnSilence.visibility = View.VISIBLE
    }

    /**
     * Shows the cover and start button and hides the playback controls. reset, deactivate and the
     * full-screen click all call it after stopping the player.
     */
    override fun videoStopped() {
        viewVideoView.alpha = 0f
        imgCoverImage.alpha = 1f
        btnToStart.visibility = View.VISIBLE
        btnFullScreen.visibility = View.GONE
        btnSilence.visibility = View.GONE
    }

    /**
     * No-op; playback starts in videoResourceReady, setActive or the start button.
     */
    override fun videoPrepared(player: MediaPlayer) {}

    /**
     * The path is always stored, but playback starts only if the row is active. Without a model it
     * plays only on Wi-Fi. With one, it plays unless the model is paused on a network other than
     * Wi-Fi. For example, isPause true on mobile data leaves the cover and start button showing.
     */
    override fun videoResourceReady(videoPath: String) {
        videoLocalPath = videoPath
        if (videoLocalPath != null) {
            viewVideoView.setVideoPath(videoPath)
            if (videoState == STATE_ACTIVED) {
                if (videoBean == null) {
                    if (NetWorkUtils.isWIFIState()) viewVideoView.start()
                }else{
                    if (!videoBean!!.isPause || NetWorkUtils.isWIFIState()) {
                        viewVideoView.setSoundMute(!videoBean!!.hasSound)
                        if (videoBean!!.currentPosition != -1) {
                            viewVideoView.setCurrentPosition(videoBean!!.currentPosition)
                        }
                        viewVideoView.start()
                    }
                }
            }
        }
    }

    /**
     * Marks the row active. If the file is already downloaded, the saved sound and position are
     * restored and playback starts on Wi-Fi only, whatever isPause says. Otherwise
     * videoResourceReady starts playback when the download ends.
     */
    override fun setActive(newActiveView: View?, newActiveViewPosition: Int) {
        videoState = STATE_ACTIVED
        if (videoLocalPath != null) {
            viewVideoView.setVideoPath(videoLocalPath)
            viewVideoView.setSoundMute(!videoBean!!.hasSound)
            if (videoBean!!.currentPosition != -1) {
                viewVideoView.setCurrentPosition(videoBean!!.currentPosition)
            }
            if (NetWorkUtils.isWIFIState())viewVideoView.start()
        }
    }

    override fun deactivate(currentView: View?, position: Int) {
        // Position and sound are read before stop, so the saved values reflect the playback just
        // left. Any later start resumes from them.
        videoBean!!.currentPosition = viewVideoView.currentPosition
        videoBean!!.hasSound = !viewVideoView.isSoundMute
        videoState = STATE_DEACTIVED
        viewVideoView.stop()
        videoStopped()
    }
}
