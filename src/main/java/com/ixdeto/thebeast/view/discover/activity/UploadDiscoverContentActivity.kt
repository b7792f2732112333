/*
 * Lets the user pick up to nine photos or videos, shows them in a three-column grid that can be
 * reordered by long-press drag, and posts them with the typed text. Every gallery, preview and
 * crop result goes through onActivityResult, which refills imageListToUpload in place. The adapter
 * and ImageTouchCallback hold that same list. Commit runs as a chain of callbacks: doUpload sends
 * the files to OSS, the presenter saves the uploaded media and reports back, then it uploads the
 * media bean or list and reports back again, and commitDiscoverContent finally publishes the post.
 * onCommitDiscoverContentSuccess broadcasts a refresh and closes the page.
 */
package com.ixdeto.thebeast.view.discover.activity

import android.content.Intent
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.model.discover.BaseMediaBeanUploaded
import com.ixdeto.thebeast.model.discover.BaseOSSMediaBean
import com.ixdeto.thebeast.presenter.base.UploadOssMediaPresenter
import com.ixdeto.thebeast.presenter.discover.UploadDiscoverContentPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.JSProgressDialogUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.StringUtils
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.discover.adapter.DiscoverContentImageListToUploadAdapter
import com.ixdeto.thebeast.view.discover.listener.ImageTouchCallback
import com.ixdeto.thebeast.view.picture.BeastOssUploadUtils
import com.ixdeto.thebeast.view.picture.utils.PictureSelector

import java.io.File
import java.util.ArrayList
import java.util.HashMap

/**
 * Implements the presenters' callback interfaces so each stage of the upload chain reports back to
 * this activity, which then starts the next stage.
 */
class UploadDiscoverContentActivity : BaseSlidingActivity(),
        UploadOssMediaPresenter.UploadMediaBeanCallBack,
        UploadOssMediaPresenter.UploadMediaBeanListCallBack,
        UploadOssMediaPresenter.SaveMediaBeanAfterOSSCallBack,
        UploadDiscoverContentPresenter.CommitDiscoverContentCallBack {
    /**
     * Created in initDiscoverImageVideoListAdapter; the result handlers call it with ?. so they do
     * nothing before it exists.
     */
    private var discoverContentImageListToUploadAdapter: DiscoverContentImageListToUploadAdapter? = null
    private var uploadDiscoverContentPresenter: UploadDiscoverContentPresenter? = null
    private var itemTouchHelper: ItemTouchHelper? = null
    /**
     * The one selection list shared with the adapter and ImageTouchCallback; it is changed only
     * through clear/addAll and never reassigned, so every holder sees the current order after a
     * drag or a new pick.
     */
    private var imageListToUpload = ArrayList<LocalMedia>()
    /**
     * Sent as the rotation only when the first uploaded media has type "VIDEO" and this value is
     * non-empty; otherwise an empty string goes to the commit call.
     */
    private var videoRotation: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a launch tagged CONTENT_FRAGMENT opens the gallery at once; any other launch shows
        // the page with an empty grid and a disabled commit button.
        val from = intent.getStringExtra(ACTIVITY_FROM)
        if (CONTENT_FRAGMENT == from) {
            // Multi-select of any media type, 1 to 9 items, compression on, no crop, videos up to
            // 60 s, with nothing preselected; the result arrives under
            // REQUSET_FROM_CONTENT_FRAGMENT, and a cancel or empty pick there closes the page.
            PictureSelector.create(this@UploadDiscoverContentActivity)
                    .openGallery(PictureMimeType.ofAll())
                    .maxSelectNum(9)
                    .minSelectNum(1)// 最小选择数量
                    .imageSpanCount(3)// 每行显示个数
                    .selectionMode(2)// 多选模式
                    .previewImage(true)// 是否可预览图片
                    .previewVideo(true)// 是否可预览视频
                    .enablePreviewAudio(false)
                    .isCamera(false)// 是否显示拍照按钮
                    .isZoomAnim(false)// 图片列表点击
                    .enableCrop(false)// 是否裁剪
                    .compress(true)// 是否压缩
                    .synOrAsy(true)//同步true或异步false 压缩
                    .glideOverride(160, 160)// 大图压缩 glid加载分辨率
                    .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                    .hideBottomControls(true)// 是否显示uCrop工具栏
                    .isGif(true)// 是否显示gif图片
                    .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                    .circleDimmedLayer(false)// 是否圆形裁剪
                    .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                    .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                    .openClickSound(false)// 是否开启点击声音
                    .videoMaxSecond(60)
                    .videoMinSecond(0)
                    .cropCompressQuality(90)// 裁剪压缩质量
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .scaleEnabled(true)// 裁剪是否可放大缩小图片
                    .selectionMedia(ArrayList<LocalMedia>())
                    .forResult(REQUSET_FROM_CONTENT_FRAGMENT)
        }
    }

    override fun initView() {
        mContext = this@UploadDiscoverContentActivity
        // The button stays disabled until onActivityResult delivers a non-empty selection.
        findViewById<TextView>(R.id.tv_discover_content_commit).isEnabled = false
        findViewById<TextView>(R.id.tv_discover_content_commit)
                .setOnClickListener { doUpload() }
    }

    /**
     * Uploads the current selection in its present (possibly dragged) order; the real work
     * continues asynchronously through the OSS callbacks and the presenter.
     */
    fun doUpload() {
        //原始的文件列表
        val filesToUpload = BeastOssUploadUtils.getFileToUploadList(imageListToUpload)
        if (imageListToUpload.size > 0) {
            val bean = imageListToUpload[0]
            // The size limit applies only when the first item is a video, and only that first file
            // is checked; 20*1024*1024 = 20,971,520 bytes, so a 25,000,000-byte video shows the
            // toast and nothing is uploaded, while images skip this check entirely.
            if (PictureMimeType.isVideo(bean.pictureType)) {
                if (filesToUpload.isNotEmpty()) {
                    if (filesToUpload[0].length()>20*1024*1024) {
                        ToastUtils.show("视频过大,请重新选择")
                        return
                    }
                }
            }
        }
        BeastOssUploadUtils.ossUpload(mContext, imageListToUpload, filesToUpload, object : BeastOssUploadUtils.OssUploadCallBack {
            override fun onOssUploading() {
                // Opens the progress dialog; this method never dismisses it, and only the failure
                // path below closes it.
                JSProgressDialogUtils.show(mContext, 0)
            }

            override fun onOssUploadSuccess(mOSSUploadedUrlMap: HashMap<String, String>, imageListToUpload: ArrayList<LocalMedia>, filesToUpload: ArrayList<File>) {
                // Passes the uploaded-URL map and both lists to the presenter, which saves the
                // media and answers through onSaveSingleBeanSuccess or onSaveListBeanSuccess; the
                // !! requires that initData has already created the presenter.
                uploadDiscoverContentPresenter!!.uploadMediaBeanAfterOSS(mOSSUploadedUrlMap, filesToUpload, imageListToUpload)
            }

            override fun onOssUploadFailed(clientException: ClientException?, serviceException: ServiceException?) {
                // Wrapped in runOnUiThread so the dialog is dismissed on the main thread, whatever
                // thread delivers the failure; the errors are only logged, and no toast is shown.
                runOnUiThread { JSProgressDialogUtils.dismiss() }

                clientException?.printStackTrace()
                serviceException?.let {
                    System.out.println("PutObject====ErrorCode: " + serviceException.errorCode + " RawMessage: " + serviceException.rawMessage)
                }
            }
        })
    }

    override fun initHeaderView() {
        findViewById<BeastHeaderView>(R.id.header_view).leftView.setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        // The activity itself is passed for every argument; it implements all the callback
        // interfaces the presenter reports to.
        uploadDiscoverContentPresenter = UploadDiscoverContentPresenter(this, this, this, this, this)
        // Builds the grid on imageListToUpload, which is still empty here until a picker result
        // fills it.
        initDiscoverImageVideoListAdapter()
    }

    private fun initDiscoverImageVideoListAdapter() {
        findViewById<RecyclerView>(R.id.recycler_view_discover_image_video_list).apply {
            // 列表嵌套在页面中，自身不滚动
            layoutManager = object : StaggeredGridLayoutManager(3, RecyclerView.VERTICAL) {
                override fun canScrollVertically(): Boolean = false
            }
            isNestedScrollingEnabled = false
            // An empty decoration adds no offsets or drawing.
            addItemDecoration(object : RecyclerView.ItemDecoration() {})
            discoverContentImageListToUploadAdapter = DiscoverContentImageListToUploadAdapter(mContext, imageListToUpload).apply {
                setDiscoverImageListItemClickListener(object : DiscoverContentImageListToUploadAdapter.DiscoverImageListItemClickListener {
                    // Reopens the picker with the current list preselected, so the user edits the
                    // existing pick rather than adding to it; request code 188 then replaces the
                    // list, and an empty result leaves it as it was.
                    override fun onToAddImageClick(imageListSize: Int) {
                        BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_discover_release_add))

                        PictureSelector.create(this@UploadDiscoverContentActivity)
                                .openGallery(PictureMimeType.ofAll())
                                .maxSelectNum(9)
                                .minSelectNum(1)// 最小选择数量
                                .imageSpanCount(3)// 每行显示个数
                                .selectionMode(2)// 多选模式
                                .previewImage(true)// 是否可预览图片
                                .previewVideo(true)// 是否可预览视频
                                .enablePreviewAudio(false)
                                .isCamera(false)// 是否显示拍照按钮
                                .isZoomAnim(false)// 图片列表点击
                                .enableCrop(false)// 是否裁剪
                                .compress(true)// 是否压缩
                                .synOrAsy(true)//同步true或异步false 压缩
                                .glideOverride(160, 160)// 大图压缩 glid加载分辨率
                                .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                                .hideBottomControls(true)// 是否显示uCrop工具栏
                                .isGif(true)// 是否显示gif图片
                                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                                .circleDimmedLayer(false)// 是否圆形裁剪
                                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                                .openClickSound(false)// 是否开启点击声音
                                .videoMaxSecond(60)
                                .videoMinSecond(0)
                                .cropCompressQuality(90)// 裁剪压缩质量
                                .minimumCompressSize(100)// 小于100kb的图片不压缩
                                .scaleEnabled(true)// 裁剪是否可放大缩小图片
                                .selectionMedia(imageListToUpload)
                                .forResult(188)

                    }

                    // Opens the matching previewer for the tapped item; the image preview gets the
                    // whole list and the position so it can hand back an edited list as
                    // "previewSelectList" under REQUSET_TO_PREVIEW.
                    override fun onRealImageClick(position: Int) {
                        BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_discover_release_preview))

                        // Only emptiness is checked; the adapter must report a position inside the
                        // list, or get() throws.
                        if (imageListToUpload.size > 0) {
                            val media = imageListToUpload.get(position)
                            val pictureType = media.pictureType
                            // The when branches treat 1 as image, 2 as video and 3 as audio; any
                            // other value opens nothing.
                            val pictureToVideo = PictureMimeType.pictureToVideo(pictureType)

                            // 预览
                            when (pictureToVideo) {
                                1 ->

                                    // 预览图片
                                    PictureSelector.create(this@UploadDiscoverContentActivity).themeStyle(R.style.picture_default_style).openExternalPreview(position, imageListToUpload, REQUSET_TO_PREVIEW)
                                2 ->

                                    // 预览视频
                                    PictureSelector.create(this@UploadDiscoverContentActivity).externalPictureVideo(media, REQUSET_TO_PREVIEW)
                                3 ->

                                    // 预览音频
                                    PictureSelector.create(this@UploadDiscoverContentActivity).externalPictureAudio(media.path, REQUSET_TO_PREVIEW)
                            }
                        }
                    }
                })
            }
            adapter = discoverContentImageListToUploadAdapter
            // The callback gets the adapter and the shared list so a drag can move entries in the
            // same list that doUpload later uploads.
            itemTouchHelper = ItemTouchHelper(ImageTouchCallback(discoverContentImageListToUploadAdapter!!,imageListToUpload).apply {
                setDragListener(object : ImageTouchCallback.DragListener {})
            })
            itemTouchHelper!!.attachToRecyclerView(this)//关联ItemTouchHelper,给RecyclerView设置的事件监听(item的触摸事件)
            // Every touch is passed to the gesture detector only to catch long presses; returning
            // false leaves the event to ItemTouchHelper and the item clicks.
            addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
                private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                    override fun onLongPress(e: MotionEvent) {
                        // 长按已选的图片时开始拖拽排序
                        val child = findChildViewUnder(e.x, e.y) ?: return
                        val holder = getChildViewHolder(child)
                        // Only positions inside imageListToUpload may start a drag, so any cell
                        // the adapter shows past the list's end is never dragged.
                        if (holder.layoutPosition < imageListToUpload.size) {
                            itemTouchHelper?.startDrag(holder)
                        }
                    }
                })

                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    gestureDetector.onTouchEvent(e)
                    return false
                }
            })
        }
    }

    /**
     * Each accepted result replaces the whole list in place, notifies the adapter and re-checks
     * the commit button; a result without RESULT_OK changes nothing, apart from the close case
     * below.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //如果为空
        if (requestCode == REQUSET_FROM_CONTENT_FRAGMENT && data == null) {
            finish()
        }

        if (RESULT_OK == resultCode) {
            when (requestCode) {
                REQUSET_FROM_CONTENT_FRAGMENT -> data?.let {
                    val fromDataSelects = PictureSelector.obtainMultipleResult(it)
                    if (fromDataSelects.isNotEmpty()) {
                        // clear plus addAll keeps the list instance the adapter and
                        // ImageTouchCallback hold.
                        imageListToUpload.clear()
                        imageListToUpload.addAll(fromDataSelects)
                        discoverContentImageListToUploadAdapter?.notifyDataSetChanged()
                        findViewById<TextView>(R.id.tv_discover_content_commit).isEnabled = imageListToUpload.size > 0
                    }else{
                        // An OK result that selected nothing also closes the page, unlike request
                        // 188, which keeps the previous selection.
                        finish()
                    }
                }
                188 -> data?.let {
                    val fromDataSelects = PictureSelector.obtainMultipleResult(it)
                    if (fromDataSelects.isNotEmpty()) {
                        imageListToUpload.clear()
                        imageListToUpload.addAll(fromDataSelects)
                        discoverContentImageListToUploadAdapter?.notifyDataSetChanged()
                        findViewById<TextView>(R.id.tv_discover_content_commit).isEnabled = imageListToUpload.size > 0
                    }
                }
                REQUSET_TO_PREVIEW -> data?.let {
                    // The list is replaced only when the preview returns a List extra; the button
                    // state is re-evaluated either way.
                    if (it.getSerializableExtra("previewSelectList") is List<*>) {
                        imageListToUpload.clear()
                        val previewSelectList = it.getSerializableExtra("previewSelectList") as List<LocalMedia>
                        imageListToUpload.addAll(previewSelectList)
                        discoverContentImageListToUploadAdapter?.notifyDataSetChanged()
                    }
                    findViewById<TextView>(R.id.tv_discover_content_commit).isEnabled = imageListToUpload.size > 0
                }
                910 -> data?.let {
                    // The list returned under request code 910 is read from "KEY_LIST_AFTER_CROP"
                    // and replaces the selection, the same way as a picker result.
                    val croppedList = it.getSerializableExtra("KEY_LIST_AFTER_CROP") as List<LocalMedia>
                    imageListToUpload.clear()
                    imageListToUpload.addAll(croppedList)
                    discoverContentImageListToUploadAdapter?.notifyDataSetChanged()
                    findViewById<TextView>(R.id.tv_discover_content_commit).isEnabled = imageListToUpload.size > 0
                }
            }
        }
    }

    /**
     * Set in each onResume and read in onPause, so each "ViewScreenTime" event covers one
     * resume-to-pause visit.
     */
    private var pageStartTime: Long = 0;
    override fun onResume() {
        super.onResume()

        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_discover_release));
        BeastTrackUtils.onTimerResume(mContext);

        pageStartTime = TimeUtils.getTimeMillis();
    }

    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_discover_release));
        // Reports the time since the last onResume under "view_time", computed by TimeUtils from
        // pageStartTime.
        Sensor.t("ViewScreenTime", mapOf(
                "view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)
        ))
        BeastTrackUtils.onTimerPause(mContext);
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears BeastOssUploadUtils' upload task when the page is destroyed.
        BeastOssUploadUtils.clearTask()
    }

    override fun initLayout(): Int {
        return R.layout.activity_upload_discover_content
    }

    override fun refreshCartSize() {
    }

    /**
     * Single-media path: the same mediaId fills both the media list and the tag id; nothing is
     * committed when the type is null or empty, so a missing type ends the chain without a
     * message.
     */
    override fun onUploadMediaBeanSuccess(beanUploaded: BaseMediaBeanUploaded) {
        if (!beanUploaded.type.isNullOrEmpty()) {
            val discoverStr = findViewById<EditText>(R.id.edittext_discover_content).text.toString()
            val mediaIdArray = ArrayList<String>().apply { add(beanUploaded.mediaId.toString()) }
            val tagId = beanUploaded.mediaId.toString()
            // The text is trimmed first, then stripped of line breaks at both ends.
            val content = StringUtils.deleteLineBreakFromStartAndEnd(StringUtils.trimFromStartAndEnd(discoverStr))
            val title = "示例商城八卦"
            val type = beanUploaded.type
            val rotation = if (type == "VIDEO" && !videoRotation.isNullOrEmpty()) {
                videoRotation!!
            } else {
                ""
            }
           commitDiscoverContent(type!!, mediaIdArray, tagId, content, title, rotation)
        }
    }

    /**
     * Multi-media path: ids keep the order of the presenter's list, while the type and tag id come
     * from the first entry; with ids 11, 12, 13 the call gets ["11","12","13"] and videoId "11".
     */
    override fun onUploadMediaBeanListSuccess(listMediaBeanUploaded: ArrayList<BaseMediaBeanUploaded>) {
        if (listMediaBeanUploaded.size > 0) {
            if (!listMediaBeanUploaded[0].type.isNullOrEmpty()) {
                val discoverStr = findViewById<EditText>(R.id.edittext_discover_content).text.toString()
                val mediaIdArray = ArrayList<String>().apply {
                    listMediaBeanUploaded.forEach {
                        add(it.mediaId.toString())
                    }
                }
                val tagId = listMediaBeanUploaded[0].mediaId.toString()
                val content = StringUtils.deleteLineBreakFromStartAndEnd(StringUtils.trimFromStartAndEnd(discoverStr))
                val title = "示例商城八卦"
                val type = listMediaBeanUploaded[0].type
                val rotation = if (type == "VIDEO" && !videoRotation.isNullOrEmpty()) {
                    videoRotation!!
                } else {
                    ""
                }
                commitDiscoverContent(type!!, mediaIdArray, tagId, content, title, rotation)
            }
        }
    }

    override fun onUploadMediaError(msg: String) {
        ToastUtils.show(msg)
    }

    /**
     * Second stage of the chain: once the saved media comes back, the presenter uploads the
     * discover media bean, and the result returns through onUploadMediaBeanSuccess.
     */
    override fun onSaveSingleBeanSuccess(bean: BaseOSSMediaBean) {
        uploadDiscoverContentPresenter?.uploadDiscoverMediaBean(bean)
    }

    /**
     * List version of the second stage; its result returns through onUploadMediaBeanListSuccess.
     */
    override fun onSaveListBeanSuccess(list: ArrayList<BaseOSSMediaBean>) {
        uploadDiscoverContentPresenter?.uploadDiscoverMediaBeanList(list)
    }

    /**
     * Last step of the chain; the videoId parameter receives the first media id, whatever the
     * media type.
     */
    private fun commitDiscoverContent(annexType: String,
                                      mediaList: ArrayList<String>,
                                      videoId: String,
                                      content: String,
                                      title: String,
                                      rotationDegree: String) {
        uploadDiscoverContentPresenter?.commitDiscoverContent(annexType, mediaList, videoId, content, title, rotationDegree)
    }

    override fun onCommitDiscoverContentSuccess(success: Boolean) {
        // A false result does nothing, so the page stays open with no message.
        if (success) {
            ToastUtils.show("发布成功")
            // Broadcasts REFRESH_DISCOVER before finishing so receivers can reload the discover
            // content.
            mContext.sendBroadcast(Intent(Constant.BEAST_BROADCAST.REFRESH_DISCOVER))
            finish()
        }
    }

    override fun onCommitDiscoverContentFailed(msg: String) {
        ToastUtils.show(msg)
    }

    /**
     * Request codes 1 and 10 are named here, while the add-picker (188) and crop (910) codes
     * appear only as literals in the calls and in onActivityResult.
     */
    companion object {
        const val REQUSET_FROM_CONTENT_FRAGMENT = 1
        const val ACTIVITY_FROM = "ACTIVITY_FROM"
        const val CONTENT_FRAGMENT = "CONTENT_FRAGMENT"
        const val REQUSET_TO_PREVIEW = 10
    }


}
