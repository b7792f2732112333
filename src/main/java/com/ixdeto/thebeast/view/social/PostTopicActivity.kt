/*
 * Runs the screen for composing a post on a topic. It gathers media from picker, preview, camera
 * and crop results, or by downloading the media passed in the "mediaLinks" extra, plus a title and
 * a body. Confirming runs a chain of callbacks: compress, upload the files to OSS, let the
 * presenter save the media beans, build a JSON request from the saved beans, post it, then finish
 * with RESULT_OK. The mutable imageListToUpload is shared by reference with the adapter and the
 * drag callback. tvPostCommentConfirm is disabled while the chain runs and re-enabled by the
 * failure callbacks.
 */
package com.ixdeto.thebeast.view.social

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.google.gson.Gson
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.model.PostItemsBean
import com.ixdeto.thebeast.model.SocialTopicDetailTopAreaBean
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.discover.BaseMediaBeanUploaded
import com.ixdeto.thebeast.model.discover.BaseOSSMediaBean
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.presenter.Scocial.PostTopicPresenter
import com.ixdeto.thebeast.presenter.base.UploadOssMediaPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.JSProgressDialogUtils
import com.ixdeto.thebeast.utils.KeyboardChangeListener
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.StringUtils
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.discover.listener.ImageTouchCallback
import com.ixdeto.thebeast.view.picture.BeastOssUploadUtils
import com.ixdeto.thebeast.view.picture.activity.MediaListCropActivity
import com.ixdeto.thebeast.view.picture.utils.PictureSelector

import kotlinx.android.synthetic.main.activity_post_topic.*

import java.io.File
import java.util.TreeMap

/**
 * Implements every presenter callback interface, and passes itself for each of them, so each
 * pipeline stage reports back here and the handler starts the next stage.
 */
class PostTopicActivity : BaseSlidingActivity(), PostTopicPresenter.DownloadMediaCallBack, PostTopicPresenter.CompressOrderCommentMediaCallBack, PostTopicPresenter.PostOrderCommentCallBack, UploadOssMediaPresenter.UploadMediaBeanCallBack, UploadOssMediaPresenter.UploadMediaBeanListCallBack, UploadOssMediaPresenter.SaveMediaBeanAfterOSSCallBack {

    /**
     * Empty means no topic. It is set only from a non-empty extra and is later parsed to Int for
     * the request.
     */
    private var topicId: String = ""
    private var postId: String = ""
    /**
     * Set in onResume and read in onPause to report how long the page was visible.
     */
    private var pageStartTime: Long = 0

    override fun refreshCartSize() {}

    override fun initLayout(): Int {
        return R.layout.activity_post_topic
    }
    /**
     * Updated by KeyboardChangeListener. It decides what back and a header tap do.
     */
    private var isKeyBoardShow = false
    override fun initView() {
        // Assigned first because the listeners and initData cast mContext to Context or Activity.
        mContext = this@PostTopicActivity
        // widgets
        editOrderCommentContent.setCursorVisible(false)
        // The cursor stays hidden until the user taps the body field.
        editOrderCommentContent.setOnClickListener {
            editOrderCommentContent.setCursorVisible(true)
        }
        editOrderCommentContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Records whether the body currently has any text.
                hasSetContent = !(s.isNullOrEmpty())
            }
        })
        // Checks run in a fixed order: images, then title, then body. The first one that fails
        // shows its toast and returns, so the upload chain never starts.
        tvPostCommentConfirm.setOnClickListener {
            // 数据有效性检验
            if (imageListToUpload.isNullOrEmpty()) {
                ToastUtils.show("先上传一张图片吧～")
                return@setOnClickListener
            }
            if (inputTitle.text.isNullOrEmpty()) {
                ToastUtils.show("先添加一个抢眼的标题吧～")
                return@setOnClickListener
            }
            if (editOrderCommentContent.text.isNullOrEmpty()) {
                ToastUtils.show("添加正文能获得更多赞哦～")
                return@setOnClickListener
            }
            // After tracking, the button is disabled so a second tap cannot start a parallel
            // upload. Compression then reports to onCompressPictureComplete or
            // onCompressVideoComplete, which continue with uploadOssMedia.
            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_to_release_evaluate))

            // 可开始上传
            tvPostCommentConfirm.isEnabled = false
            // 开始上传
            // 1. 压缩图片
            postTopicPresenter?.compressOrderCommentMedia(mContext as Context, imageListToUpload)
        }

        // Keeps isKeyBoardShow in sync with the soft keyboard's visibility.
        KeyboardChangeListener.setListener(this, object : KeyboardChangeListener.OnSoftKeyBoardChangeListener {

            override fun keyBoardShow(height: Int) {
                isKeyBoardShow = true
            }

            override fun keyBoardHide(height: Int) {
                isKeyBoardShow = false
            }
        })
        // Reports page data with an empty page name and an empty page id.
        val params = mapOf("current_page_type" to "发布帖子", "current_page_name" to "", "current_page_id" to "")
        Sensor.upPData(params)
    }

    override fun initHeaderView() {
        // A tap on the header closes the keyboard, but only while it is showing.
        beastHeaderView.setOnClickListener {
            if (isKeyBoardShow) {
                hideSoftKeyBoard()
            }
        }
        // The left header button opens the presenter's reminder dialog instead of finishing
        // directly.
        beastHeaderView.getLeftView().setOnClickListener {
            postTopicPresenter?.createRemindDialog()
        }
    }

    /**
     * Extras are copied only when non-empty, so an empty extra keeps the field's empty default.
     */
    override fun initData() {
        (intent.getStringExtra("topicId"))?.let { if (it.isNotEmpty()) this.topicId = it }
        (intent.getStringExtra("postId"))?.let { if (it.isNotEmpty()) this.postId = it }
        // With a topic id, the topic detail is loaded behind a loading indicator tied to the
        // lifecycle. Its title replaces tv_tagText only when it is non-empty.
        if (this.topicId.isNotEmpty()) {
            NetApi.getSocialTopicDetail(this.topicId)
                    .compose(bindToLifecycle())
                    .compose(RxSchedulers.composeShowLoading(mContext))
                    .subscribe(object : BaseObserver<SocialTopicDetailTopAreaBean>(mContext as Context) {
                        override fun onHandleError(msg: String) {
                            ToastUtils.show(msg)
                        }

                        override fun onHandleSuccess(value: BaseEntity<SocialTopicDetailTopAreaBean>) {
                            val data = value.data!!
                            if (!data.title.isNullOrEmpty()) {
                                this@PostTopicActivity.tv_tagText.text = data.title
                            }
                        }

                        // An authentication failure here is ignored, unlike the post-detail
                        // request below, which prompts for login.
                        override fun onHandleAuthentication() {
                        }
                    })
        }
        // With a post id, the existing post's title and body are prefilled through setView.
        if (this.postId.isNotEmpty()) {
            // 先拿一下帖子详情
            NetApi.getPostDetail(postId).compose(bindToLifecycle()).compose(RxSchedulers.composeShowLoading(mContext as Activity))
                    .subscribe(object : BaseObserver<PostItemsBean.FunnyPost>(mContext as Activity) {
                        override fun onHandleAuthentication() {
                            UIUtils.alertDialogLogin(mContext as Activity, false)
                        }

                        override fun onHandleSuccess(value: BaseEntity<PostItemsBean.FunnyPost>) {
                            value.data?.let { setView(it) }
                        }

                        override fun onHandleError(msg: String) {
                            ToastUtils.show(msg)
                        }
                    })
        }

        // init presenter
        postTopicPresenter = PostTopicPresenter(this, this@PostTopicActivity, this@PostTopicActivity, this@PostTopicActivity, this@PostTopicActivity, this@PostTopicActivity, this@PostTopicActivity)
        // 取出跳转过来的参数
        val mediaLinks = intent.getStringExtra("mediaLinks")
        // 如果非空,下载
        if (!mediaLinks.isNullOrEmpty()) {
            // The presenter was created just above, so the !! holds. The downloaded media arrives
            // later in onDownladFinish.
            val funnyPostMedia: PostItemsBean.MainMedia = mGson.fromJson(mediaLinks, PostItemsBean.MainMedia::class.java)
            postTopicPresenter!!.downLoadMidea(mContext as Context, funnyPostMedia, this@PostTopicActivity)
        }
        // The selected media are shown in a single horizontal row.
        val linearLayoutManager = LinearLayoutManager(mContext as Context)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerViewOrderCommentList.layoutManager = linearLayoutManager
        // itemdecoration
        recyclerViewOrderCommentList.addItemDecoration(PostTopicItemDecoration())
        // adapter
        postUploadAdapter = PostTopicImageListToUploadAdapter(mContext as Context, imageListToUpload)

        // The adapter and ImageTouchCallback receive the same imageListToUpload instance. Every
        // change to that list must therefore be followed by notifyDataSetChanged, as the result
        // handlers do.
        postUploadAdapter?.let {
            recyclerViewOrderCommentList.adapter = it
            it.setDiscoverImageListItemClickListener(ImageListItemClickListener(this@PostTopicActivity))
            val callback = ImageTouchCallback(it, imageListToUpload)
            callback.apply {
                // The delete and drag-finished hooks do nothing here.
                setDragListener(object : ImageTouchCallback.DragListener {
                    override fun deleteItemByPos(position: Int) {
                    }

                    override fun dragFinished() {
                    }
                })
            }
            itemTouchHelper = ItemTouchHelper(callback)
            itemTouchHelper?.attachToRecyclerView(recyclerViewOrderCommentList)
            // ImageTouchListener is given the same RecyclerView for both of its first two
            // arguments, with this activity as the third.
            recyclerViewOrderCommentList.addOnItemTouchListener(ImageTouchListener(recyclerViewOrderCommentList, recyclerViewOrderCommentList, this@PostTopicActivity))
        }
    }

    /**
     * Null title or content becomes an empty string.
     */
    private fun setView(funnyPost: PostItemsBean.FunnyPost) {
        inputTitle.setText(funnyPost.title ?: "")
        editOrderCommentContent.setText(funnyPost.content ?: "")
    }

    private val mGson: Gson = GsonUtils.mGson
    private var postUploadAdapter: PostTopicImageListToUploadAdapter? = null
    private var hasSetContent = false
    var itemTouchHelper: ItemTouchHelper? = null


    /**
     * Only mutated in place (clear, addAll, add) and never reassigned, which keeps the adapter's
     * and the drag callback's references pointing at the live list.
     */
    var imageListToUpload: ArrayList<LocalMedia> = ArrayList()

    /**
     * Read by the 909 branch to trigger a media scan and to build the captured photo's LocalMedia.
     */
    var cameraPath: String = ""
    /**
     * Set by onCompressVideoComplete. In onUploadMediaBeanSuccess, a non-empty value moves a VIDEO
     * bean from "images" into "vedio" and makes the type 2.
     */
    private var videoRotation: String? = ""
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored. Most branches replace the list, but 909
        // appends to it.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // A non-empty selection replaces the whole list. A null or empty result keeps the
                // current list.
                188 -> {
                    // 图片选择结果回调
                    data?.let {
                        val selectList = PictureSelector.obtainMultipleResult(data)
                        if (!selectList.isNullOrEmpty()) {
                            imageListToUpload.clear()
                            imageListToUpload.addAll(selectList)
                            postUploadAdapter?.notifyDataSetChanged()
                            tvPostCommentConfirm.isEnabled = true
                        }
                    }
                }
                REQUSET_TO_PREVIEW -> {
                    // The list returned after deletions in the preview replaces the current one.
                    // The is List check guards the cast, so a missing extra changes nothing.
                    if (data != null && data.getSerializableExtra("previewSelectList") is List<*>) {
                        // 删了图片回来
                        imageListToUpload.clear()
                        imageListToUpload.addAll((data.getSerializableExtra("previewSelectList") as List<LocalMedia>))
                        postUploadAdapter?.notifyDataSetChanged()
                        tvPostCommentConfirm.isEnabled = true
                    }
                }
                // The captured file is broadcast to the media scanner. A LocalMedia with duration
                // 0 and mimeType 1 is appended, and the full list is sent to the crop screen,
                // whose result returns under REQUEST_TO_CAMERA_CROP.
                909 -> {
                    // 把图片路径写入到系统中去
                    val file = File(cameraPath)
                    sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
                    // important 因为本地查询到的图片集合没有拍摄的照片数据,所以直接建立一个对象传入展示
                    val toMedia = LocalMedia()
                    toMedia.path = cameraPath
                    toMedia.pictureType = PictureMimeType.createImageType(cameraPath)
                    toMedia.duration = 0
                    toMedia.mimeType = 1
                    imageListToUpload.add(toMedia)
                    // 去裁剪页面
                    startActivityForResult(Intent(mContext, MediaListCropActivity::class.java).putExtra("KEY_LIST_TO_CROP", imageListToUpload), PostTopicActivity.REQUEST_TO_CAMERA_CROP)
                }
                // The cropped list replaces the current one and re-enables confirm.
                REQUEST_TO_CAMERA_CROP -> {
                    // 裁剪后回调
                    if (data != null) {
                        val cropList = data.getSerializableExtra("KEY_LIST_AFTER_CROP") as List<LocalMedia>
                        imageListToUpload.clear()
                        imageListToUpload.addAll(cropList)
                        postUploadAdapter?.notifyDataSetChanged()
                        tvPostCommentConfirm.isEnabled = true
                    }
                }
                // Handled the same way as REQUEST_TO_CAMERA_CROP, reading the same
                // KEY_LIST_AFTER_CROP extra.
                910 -> {
                    // 裁剪后回调
                    if (data != null) {
                        val cropList = data.getSerializableExtra("KEY_LIST_AFTER_CROP") as List<LocalMedia>
                        imageListToUpload.clear()
                        imageListToUpload.addAll(cropList)
                        postUploadAdapter?.notifyDataSetChanged()
                        tvPostCommentConfirm.isEnabled = true
                    }
                }
            }
        }
    }

    /**
     * Only the first item is size-checked, and only when it is a video. For example, a first video
     * whose file length is 25000000 exceeds 20971520 bytes, so a toast is shown and no upload
     * happens. Images are uploaded without a size check.
     */
    private fun uploadOssMedia() {
        //  分离出文件对象
        val filesToUpload = BeastOssUploadUtils.getFileToUploadList(imageListToUpload)
        if (imageListToUpload.size > 0) {
            val firstMedia = imageListToUpload[0]
            if (PictureMimeType.isVideo(firstMedia.pictureType)) {
                if (filesToUpload.size > 0 && filesToUpload[0].length() > 20971520) {
                    ToastUtils.show("视频过大,请重新选择")
                    return
                }
            }
        }
        BeastOssUploadUtils.ossUpload(mContext, imageListToUpload, filesToUpload,
                object : BeastOssUploadUtils.OssUploadCallBack {
                    // A progress dialog is shown while OSS uploads the files.
                    override fun onOssUploading() {
                        JSProgressDialogUtils.show(mContext as Activity, 0)
                    }

                    // Passes the map of uploaded URLs, the files and the media to the presenter.
                    // Its save results come back through onSaveSingleBeanSuccess or
                    // onSaveListBeanSuccess.
                    override fun onOssUploadSuccess(mOSSUploadedUrlMap: HashMap<String, String>, imageListToUpload: ArrayList<LocalMedia>, filesToUpload: ArrayList<File>) {
                        // 回写媒体文件
                        uploadMediaBeanAfterOSS(mOSSUploadedUrlMap, filesToUpload, imageListToUpload)
                    }

                    // OssUploadFailedRunnable is posted to the UI thread. The client error is
                    // printed as a stack trace and the service error code is printed to stdout.
                    override fun onOssUploadFailed(clientException: ClientException?, serviceException: ServiceException?) {
                        runOnUiThread(OssUploadFailedRunnable())
                        if (clientException != null) {
                            // 本地异常如网络异常等
                            clientException.printStackTrace()
                        }
                        if (serviceException != null) {
                            // 服务异常
                            println("PutObject====ErrorCode: " + serviceException.errorCode + " RawMessage: " + serviceException.rawMessage)
                        }
                    }
                })
    }

    private fun uploadMediaBeanAfterOSS(mOSSUploadedUrlMap: HashMap<String, String>, filesToUpload: ArrayList<File>, imageListToUpload: ArrayList<LocalMedia>) {
        this.postTopicPresenter?.uploadMediaBeanAfterOSS(mOSSUploadedUrlMap, filesToUpload, imageListToUpload)
    }


    /**
     * The page start time recorded here is turned into the view_time duration in onPause.
     */
    override fun onResume() {
        super.onResume()
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_release_evaluate))
        BeastTrackUtils.onTimerResume(mContext)
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_release_evaluate))
        Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(this.pageStartTime)))
        BeastTrackUtils.onTimerPause(mContext)
    }

    override fun onBackPressed() {
        // With the keyboard hidden, back opens the reminder dialog. With the keyboard showing, the
        // default back handling runs.
        if (!isKeyBoardShow) {
            postTopicPresenter?.createRemindDialog()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDownladFinish(imageList: ArrayList<LocalMedia>) {
        // Wrapped in runOnUiThread because it touches the list, the adapter and the button.
        // Downloads are appended, and confirm is enabled only if at least one item arrived.
        runOnUiThread {
            imageListToUpload.addAll(imageList)
            if(imageList.size>0){
                tvPostCommentConfirm.isEnabled=true
            }
            postUploadAdapter?.notifyDataSetChanged()
        }
    }

    override fun onCompressPictureIng() {
        JSProgressDialogUtils.show(mContext as Activity, "压缩中...", 0)
    }

    /**
     * Upload continues whether or not compression succeeded. A failure is only printed.
     */
    override fun onCompressPictureComplete(isCompressSuccess: Boolean) {
        JSProgressDialogUtils.dismiss()
        if (!isCompressSuccess) {
            println("压缩失败,上传源文件")
        }
        // 压缩完成,上传 oss
        uploadOssMedia()
    }

    override fun onCompressVideoIng() {
        JSProgressDialogUtils.show(mContext as Activity, "压缩中...", 0)
    }

    /**
     * The rotation is stored before uploading so the request builder can decide between images and
     * vedio.
     */
    override fun onCompressVideoComplete(isCompressSuccess: Boolean, rotation: String?) {
        videoRotation = rotation
        JSProgressDialogUtils.dismiss()
        if (!isCompressSuccess) {
            println("压缩失败,上传源文件")
        }
        // 压缩完成,上传 oss
        uploadOssMedia()
    }

    /**
     * RESULT_OK tells the caller that the post was published before this screen closes.
     */
    override fun onPostCommentSuccess() {
        ToastUtils.show("发布成功！更多的点赞可以让帖子获得更多曝光哦")
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Re-enables confirm so the user can try again.
     */
    override fun onPostCommentFailed(msg: String?) {
        // 提示失败
        tvPostCommentConfirm.isEnabled = true
        ToastUtils.show(msg)
    }

    /**
     * Runs only when the bean has a size above 0 and a non-empty type. Otherwise nothing is
     * posted. An image, or a video with an empty rotation, gives images=[bean] and vedio={} with
     * type 1. A video with rotation "90" gives images=[] and vedio=bean with type 2.
     */
    override fun onUploadMediaBeanSuccess(beanUploaded: BaseMediaBeanUploaded) {
        // 回写图片	then post 评论 (图片,描述)
        if (beanUploaded.size > 0 && !(beanUploaded.type.isNullOrEmpty())) {
            val title = inputTitle.text.toString()
            // 正文
            val editString = StringUtils.deleteLineBreakFromStartAndEnd(StringUtils.trimFromStartAndEnd(editOrderCommentContent.text.toString()))
            // 痛点 : images 必须是数组,而且当有视频的时候,必须要有一个空数组 images,内容是 vedio
            // 分类
            val imgList = ArrayList<Map<String, Any?>>()
            // 视频专用
            var videoMap: TreeMap<String, Any?> = TreeMap<String, Any?>()
            // TreeMap keeps the keys sorted, so Gson writes them in alphabetical order: height,
            // imageId, src, width.
            val postCommentMap = TreeMap<String, Any?>()
            postCommentMap.run {
                put("imageId", beanUploaded.mediaId)
                put("width", beanUploaded.width)
                put("height", beanUploaded.height)
                // url is asserted non-null by !!.
                put("src", beanUploaded.url!!)
            }
            when {
                beanUploaded.type == "VIDEO" -> {
                    if (videoRotation.isNullOrEmpty()) {
                        imgList.add(postCommentMap)
                    } else {
                        videoMap = postCommentMap
                    }
                }
                else -> imgList.add(postCommentMap)
            }
            val commentMap = TreeMap<String, Any?>()
            when {
                // The type comes only from whether vedio was filled: an empty map gives 1,
                // anything else gives 2.
                videoMap.isEmpty() -> commentMap["type"] = 1
                else -> commentMap["type"] = 2
            }

            commentMap["images"] = imgList
            commentMap["vedio"] = videoMap
            // map
            val postRequestMap = TreeMap<String, Any?>()
            // A numeric id such as "123" becomes 123. An empty or non-numeric id throws, the
            // exception is swallowed, and the key is left out.
            try {
                postRequestMap["postId"] = postId.toInt()
            } catch (e: Exception) {

            }
            try {
                postRequestMap["topicId"] = topicId.toInt()
            } catch (e: Exception) {
            }
            postRequestMap.run {
                put("title", title)
                put("content", editString)
                put("annex", commentMap)
            }

            // The sorted map is serialized and handed to the presenter, which answers with
            // onPostCommentSuccess or onPostCommentFailed.
            val modelToPostApi = GsonUtils.mGson.toJson(postRequestMap)
            postTopic(modelToPostApi)
        }
    }


    /**
     * Only the first bean's type is checked. Every bean, video or not, goes into "images", so
     * videoMap stays empty and the type is always 1 on this path.
     */
    override fun onUploadMediaBeanListSuccess(listMediaBeanUploaded: ArrayList<BaseMediaBeanUploaded>) {
        // 回写图片	then post 评论 (图片,描述)
        if (listMediaBeanUploaded.size > 0 && !(listMediaBeanUploaded[0].type.isNullOrEmpty())) {
            val title = inputTitle.text.toString()
            val editString = StringUtils.deleteLineBreakFromStartAndEnd(StringUtils.trimFromStartAndEnd(editOrderCommentContent.text.toString()))
            // 痛点 : images 必须是数组,而且当有视频的时候,必须要有一个空数组 images,内容是 vedio
            // 分类
            val imgList = ArrayList<Map<String, Any?>>()
            // 视频专用
            val videoMap: TreeMap<String, Any?> = TreeMap<String, Any?>()
            // Beans are added in list order, so the request keeps the order that the presenter
            // returned.
            for (beanUploaded in listMediaBeanUploaded) {
                // 添加 json
                val postCommentMap = TreeMap<String, Any?>()
                postCommentMap.run {
                    put("imageId", beanUploaded.mediaId)
                    put("width", beanUploaded.width)
                    put("height", beanUploaded.height)
                    put("src", beanUploaded.url!!)
                }
                imgList.add(postCommentMap)
            }
            val commentMap = TreeMap<String, Any?>()

            when {
                videoMap.isEmpty() -> commentMap["type"] = 1
                else -> commentMap["type"] = 2
            }
            commentMap["images"] = imgList
            commentMap["vedio"] = videoMap
            // map
            val postRequestMap = TreeMap<String, Any?>()
            try {
                // Same rule as the single-bean path: an unparsable postId is dropped from the
                // request.
                postRequestMap["postId"] = postId.toInt()
            } catch (e: Exception) {

            }
            try {
                postRequestMap["topicId"] = topicId.toInt()
            } catch (e: Exception) {
            }
            postRequestMap.run {
                put("title", title)
                put("content", editString)
                put("annex", commentMap)
            }

            val modelToPostApi = GsonUtils.mGson.toJson(postRequestMap)
            postTopic(modelToPostApi)
        }
    }

    /**
     * An upload error re-enables confirm and shows the message.
     */
    override fun onUploadMediaError(msg: String) {
        tvPostCommentConfirm.isEnabled = true
        ToastUtils.show(msg)
    }

    /**
     * A single saved bean is sent to the presenter, which reports back through
     * onUploadMediaBeanSuccess.
     */
    override fun onSaveSingleBeanSuccess(bean: BaseOSSMediaBean) {
        //		调用接口
        postTopicPresenter?.uploadDiscoverMediaBean(bean)
    }


    /**
     * A saved list is sent to the presenter, which reports back through
     * onUploadMediaBeanListSuccess.
     */
    override fun onSaveListBeanSuccess(list: ArrayList<BaseOSSMediaBean>) {
        //		调用接口
        postTopicPresenter?.uploadDiscoverMediaBeanList(list)
    }

    private fun postTopic(modelToPostApi: String) {
        postTopicPresenter?.postTopic(modelToPostApi)
    }

    /**
     * Created in initData. Calls before that, such as back or the header button, are skipped by
     * the safe calls.
     */
    internal var postTopicPresenter: PostTopicPresenter? = null

    /**
     * 隐藏键盘
     */
    private fun hideSoftKeyBoard() {
        // Hides the keyboard only when a view has focus and is attached to a window. Any exception
        // is swallowed.
        try {
            val localView: View? = this@PostTopicActivity.currentFocus
            if (localView != null) {
                if (localView.windowToken != null) {
                    (this@PostTopicActivity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(localView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Named request codes used alongside the literal codes 188, 909 and 910 in onActivityResult.
     */
    companion object {
        const val REQUSET_TO_PREVIEW = 10
        const val REQUEST_TO_CAMERA_CROP = 11
    }

}
