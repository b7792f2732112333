/*
 * Binds a main-page module of type "video" into a list row that shows a poster cover and plays a
 * downloaded video file. onBind converts the module payload into a VideoData bean, sets up the
 * click handling, sizes the cover and video to the screen width, and starts a Glide download of
 * the video as a File. When the download finishes, progressTarget calls videoResourceReady with a
 * local path. The list drives playback through setActive and deactivate. Those store the playback
 * position in the bean and read it back later. Download and activation can happen in either order,
 * and whichever comes second starts playback. The videoState and videoLocalPath fields coordinate
 * that.
 */
package com.ixdeto.thebeast.view.main.fragments.mainIndex.viewHolder

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.core.view.ViewPropertyAnimatorListener

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.target.Target
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.MainPageDataBean
import com.ixdeto.thebeast.model.base.SensorLinkType
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkBuilder
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.main.fragments.mainIndex.listener.MainItemClickListener
import com.ixdeto.thebeast.view.main.fragments.mainIndex.model.BaseMainItem
import com.ixdeto.thebeast.view.main.videolist.VideoListGlideModule
import com.ixdeto.thebeast.view.main.videolist.model.VideoLoadMvpView
import com.ixdeto.thebeast.view.main.videolist.target.VideoLoadTarget
import com.ixdeto.thebeast.view.main.videolist.target.VideoProgressTarget
import com.waynell.videolist.visibility.items.ListItem
import com.waynell.videolist.widget.ScaleType
import com.waynell.videolist.widget.TextureVideoView

import java.io.File
import java.io.InputStream
import java.util.HashMap

class MainVideoViewHolder(itemView: View, private val mainItemClickListener: MainItemClickListener): BaseMainViewHolder<BaseMainItem>(itemView), VideoLoadMvpView, ViewPropertyAnimatorListener,
    ListItem {

    /**
     * Only STATE_ACTIVED is ever tested. STATE_IDLE is the starting value, and deactivate sets
     * STATE_DEACTIVED.
     */
    companion object {
        const val STATE_ACTIVED = 1
        const val STATE_DEACTIVED = 2
        const val STATE_IDLE = 0
    }

    /**
     * Written only by setActive and deactivate. reset() does not touch it, so a recycled holder
     * keeps the state it last had.
     */
    private var videoState = STATE_IDLE
    private var videoBean: MainPageDataBean.VideoData? = null
    /**
     * Non-null only after the video file for the current bind has downloaded. It is cleared in
     * reset so that setActive cannot replay the previous row's file.
     */
    private var videoLocalPath: String? = null

    private val layoutVideoView: RelativeLayout = itemView.findViewById(R.id.layoutVideoView)
    private val viewVideoView: TextureVideoView = itemView.findViewById(R.id.viewVideoView)
    private val imgCoverImage: ImageView = itemView.findViewById(R.id.imgCoverImage)
    private var progressLoading: ProgressBar =itemView.findViewById(R.id.progressLoading)
    /**
     * Created once per holder and reused for every bind. It wraps VideoLoadTarget(this), so
     * download results come back to this holder, and it drives progressLoading.
     */
    private val progressTarget: VideoProgressTarget


    init {
        // The video starts fully transparent, so the cover shows until videoBeginning swaps the
        // alphas.
        viewVideoView.alpha = 0f
        viewVideoView.setScaleType(ScaleType.FIT_CENTER)
        progressTarget = VideoProgressTarget(VideoLoadTarget(this), progressLoading)
    }

    /**
     * Clears the previous row's playback before rebinding. videoStopped makes the cover opaque
     * again.
     */
    private fun reset() {
        imgCoverImage.visibility = View.GONE
        viewVideoView.stop()
        videoLocalPath = null
        videoStopped()
    }


    override fun onBind(position: Int, iItem: BaseMainItem) {
        if (iItem !is MainPageDataBean.ModuleData) {
            return
        }
        val moduleData = iItem
        if (moduleData.type != "video") {
            return
        }
        reset()
        // Serialising moduleData.data and parsing it back turns the untyped payload into a
        // VideoData. If this yields null, the bind stops after reset.
        videoBean = GsonUtils.mGson.fromJson(GsonUtils.mGson.toJson(moduleData.data), MainPageDataBean.VideoData::class.java)
        val videoBean = videoBean ?: return
        if (videoBean.link != null) {
            // The listener is attached only when the bean has a link. The else branch removes it,
            // so a recycled row does not keep an old target.
            layoutVideoView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // reads the current bean at click time, not the one captured at bind time
                    val linkBean =
                        BeastDeepLinkBuilder.buildByTypeAndCondition(this@MainVideoViewHolder.videoBean!!.link!!.type
                            ?: "", this@MainVideoViewHolder.videoBean!!.link!!.value)
                    // If no deep link can be built, the click does nothing: no navigation and no
                    // tracking.
                    if (null != linkBean) {
                        val title = this@MainVideoViewHolder.videoBean!!.title
                        if (!title.isNullOrEmpty()) {
                            linkBean.addQuery("title", title)
                        }
                        mainItemClickListener.onItemClickListener(linkBean)
                        BeastTrackUtils.onEvent(UIUtils.getContext(), UIUtils.getString(R.string.event_index_video), HashMap<String, String>().apply {
                            // Example: a row at position 3 is reported as "3-0".
                            put("index", "$position-0")
                            put("title", this@MainVideoViewHolder.videoBean?.trackTitle?: "")
                        })

                        //神策埋点 运营位点击
                        val link_type = this@MainVideoViewHolder.videoBean?.link?.type ?: ""
                        val link_value = this@MainVideoViewHolder.videoBean?.link?.value ?: ""
                        // operation_module_number is one-based. Position 3 is sent as 4.
                        Sensor.t("OperationClick", mapOf(
                            "operation_module" to "视频",
                            "operation_module_number" to (position+1),
                            "operation_name" to (this@MainVideoViewHolder.videoBean!!.trackTitle ?: ""),
                            "module_number" to 1,
                            "skip_page_type" to SensorLinkType().get_page_type(link_type,link_value),
                            "skip_page_name" to "",
                            "skip_page_id" to SensorLinkType().get_page_id(link_type,link_value)
                        ))
                    }
                }
            })
        } else {
            layoutVideoView.setOnClickListener(null)
        }

        // The cover and the size calculation run only when the poster has a source.
        if (videoBean.poster != null && videoBean.poster!!.src != null) {
            Glide.with(itemView.context)
                .load(videoBean.poster!!.src ?: "")
                .placeholder(ColorDrawable(Color.parseColor("#000000")))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imgCoverImage)

            imgCoverImage.visibility = View.VISIBLE

            // The same LayoutParams object is given to both the cover and the video view, so they
            // always end up the same size.
            val layoutParam = viewVideoView.layoutParams as RelativeLayout.LayoutParams
            layoutParam.width = UIUtils.getScreenWidth(UIUtils.getContext())
            if (videoBean.poster!!.width == 0 || videoBean.poster!!.height == 0) {
                layoutParam.height = layoutParam.width
            } else {
                // This uses integer arithmetic. A 1080-wide screen with a 1920x1080 poster gives
                // 1080*1080/1920 = 607.
                layoutParam.height = layoutParam.width * videoBean.poster!!.height / videoBean.poster!!.width
            }
            imgCoverImage.layoutParams = layoutParam
            viewVideoView.layoutParams = layoutParam

        }
        // If src is null or empty, no download starts and videoLocalPath stays null. setActive
        // then never plays anything for this row.
        if (!videoBean.src.isNullOrEmpty()) {
            Glide.with(itemView.context)
                .using(VideoListGlideModule.getOkHttpUrlLoader(), InputStream::class.java)
                .load(GlideUrl(videoBean.src!!))
                .`as`(File::class.java)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(progressTarget as Target<File>)
        }
    }

    override fun getVideoView(): TextureVideoView {
        return viewVideoView
    }

    /**
     * Only the alpha values are swapped. Both views stay laid out, so the sizes set in onBind
     * still apply.
     */
    override fun videoBeginning() {
        viewVideoView.alpha = 1.0f
        imgCoverImage.alpha = 0.0f

    }

    override fun videoStopped() {
        viewVideoView.alpha = 0.0f
        imgCoverImage.alpha = 1.0f
    }

    /**
     * Called when the download completes. The path is always loaded, but playback starts only if
     * the list has already activated this row. Otherwise setActive will start it later.
     */
    override fun videoResourceReady(videoPath: String) {
        videoLocalPath = videoPath
        if (videoLocalPath != null) {
            viewVideoView.setVideoPath(videoPath)
            if (videoState == STATE_ACTIVED) {
                if (videoBean == null) {
                    viewVideoView.start()
                }
                else{
                    val videoBean = videoBean ?: return
                    // A value of -1 means no position has been saved, so playback starts from the
                    // beginning.
                    if (videoBean.currentPosition != -1) {
                        viewVideoView.currentPosition = videoBean.currentPosition
                    }
                    viewVideoView.start()
                }
            }
        }
    }

    override fun videoPrepared(player: MediaPlayer) {
    }

    /**
     * If the file is already downloaded, playback starts here at the saved position. Otherwise
     * only the state is recorded, and videoResourceReady starts playback when the file arrives.
     */
    override fun setActive(newActiveView: View?, newActiveViewPosition: Int) {
        videoState = STATE_ACTIVED
        if (videoLocalPath != null) {
            viewVideoView.setVideoPath(videoLocalPath)
            val videoBean = videoBean!!
            if (videoBean.currentPosition != -1) {
                viewVideoView.currentPosition = videoBean.currentPosition
            }
            viewVideoView.start()
        }
    }

    override fun deactivate(currentView: View?, position: Int) {
        val videoBean = videoBean!!
        // The position is saved into the bean before stopping. A later setActive or
        // videoResourceReady then resumes from that point.
        videoBean.currentPosition = viewVideoView.currentPosition
        videoState = STATE_DEACTIVED
        viewVideoView.stop()
        videoStopped()
    }

    /**
     * Hides whichever view finished animating. Animation start and cancel do nothing.
     */
    override fun onAnimationEnd(view: View?) {
        view?.visibility = View.GONE
    }

    override fun onAnimationCancel(view: View?) {

    }

    override fun onAnimationStart(view: View?) {

    }
}
