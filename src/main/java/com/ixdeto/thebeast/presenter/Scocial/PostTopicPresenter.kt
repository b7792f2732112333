/*
 * Runs the screen for writing a topic post: it shows a leave-confirmation dialog, lets the user
 * pick camera or album after a permission check, builds a shareable URI for camera output, relays
 * media compression progress, submits the post as a JSON request body, and downloads an existing
 * post's media into local files. Compression events go to the constructor's compression callback
 * and the submit result goes to postOrderCommentCallBack. Download results go to the callback
 * passed into each download call. The three upload callbacks are handed straight to
 * UploadOssMediaPresenter.
 */
package com.ixdeto.thebeast.presenter.Scocial

import android.Manifest
import android.app.FragmentManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings

import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.luck.picture.lib.entity.LocalMedia
import com.qw.soul.permission.SoulPermission
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.bean.Permissions
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.coustomview.dialog.CustomJSDialog
import com.ixdeto.thebeast.model.PostItemsBean
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxFilterException
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.presenter.base.UploadOssMediaPresenter
import com.ixdeto.thebeast.utils.JSProgressDialogUtils
import com.ixdeto.thebeast.view.discover.view.SelectHandleListDialogFragment
import com.ixdeto.thebeast.view.picture.utils.BeastMediaCompressUtils
import com.ixdeto.thebeast.view.social.PostTopicActivity

import io.reactivex.functions.Consumer

import java.io.File

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Holds the activity both as this presenter's context and as the lifecycle owner that the submit
 * request is bound to.
 */
class PostTopicPresenter(val mActivity: PostTopicActivity, downloadMediaCallBack: DownloadMediaCallBack, uploadMediaBeanCallBack: UploadOssMediaPresenter.UploadMediaBeanCallBack, uploadMediaBeanListCallBack: UploadOssMediaPresenter.UploadMediaBeanListCallBack, saveMediaBeanAfterOSSCallBack: UploadOssMediaPresenter.SaveMediaBeanAfterOSSCallBack, private val mCompressOrderCommentMediaCallBack: CompressOrderCommentMediaCallBack, val postOrderCommentCallBack: PostTopicPresenter.PostOrderCommentCallBack) : UploadOssMediaPresenter(mActivity, uploadMediaBeanCallBack, uploadMediaBeanListCallBack, saveMediaBeanAfterOSSCallBack) {
    /**
     * Success fires only when the server's data field is true. Failure carries "发布失败" when that
     * field is false or null, or the error's own message when the request throws.
     */
    interface PostOrderCommentCallBack {
        fun onPostCommentSuccess()
        fun onPostCommentFailed(msg: String?)
    }

    /**
     * Called on the download worker thread, and only with a non-empty list of local files.
     */
    interface DownloadMediaCallBack {
        fun onDownladFinish(imageListToUpload: ArrayList<LocalMedia>)
    }

    //创建返回提醒弹框
    fun createRemindDialog() {
        // The negative button leaves the screen and the positive button keeps the user editing, so
        // the unsaved post is dropped only on "离开".
        var alertDialog = CustomJSDialog.getInstance(mActivity)
        alertDialog.setTitle("你的帖子还未提交，确定要现在离开吗？")

        alertDialog.setNegativeButton("离开", false, DialogInterface.OnClickListener { dialog, which ->
            dialog?.dismiss()
            // Finishes without submitting, so anything typed is lost.
            mActivity.finish()

            // Tracking runs after the dismiss and the finish, so it records the click even though
            // the dialog is already closing.
            SensorsDataAutoTrackHelper.trackDialog(dialog, which)
        })

        alertDialog.setPositiveButton("留下", false, DialogInterface.OnClickListener { dialog, which ->
            dialog?.dismiss()

            SensorsDataAutoTrackHelper.trackDialog(dialog, which)
        })
        alertDialog.showDialog()
    }

    interface ChooseCameraOrPhotoCallBack {
        fun onChooseCamera()
        fun onChoosePhoto()
    }

    /**
     * The order of the option list matters, because the click handler below maps index 0 to the
     * camera and index 1 to the album.
     */
    fun createChooseCameraOrPhotoDialog(fragmentManager: FragmentManager, chooseCameraOrPhotoCallBack: ChooseCameraOrPhotoCallBack) {

        val mSelectHandleListDialog = SelectHandleListDialogFragment()
        val extraBundle = Bundle()
        extraBundle.putString("KEY_EXTRA_TEXT_CANCEL", "取消")
        extraBundle.putStringArrayList("KEY_EXTRA_LIST_HANDEL", arrayListOf("拍照", "从相册选取"))
        extraBundle.putString("KEY_EXTRA_HANDEL_LIST_COLOR", "#007AFF")
        mSelectHandleListDialog.arguments = extraBundle
        mSelectHandleListDialog.setHandleItemClickListener(object : SelectHandleListDialogFragment.HandleItemClickListener {
            override fun onHandleItemClickListener(position: Int) {
                // Positions are indexes into the option list; any other position is ignored and
                // nothing happens.
                when (position) {
                    0 -> {
                        //拍照
                        requestCameraPermission(chooseCameraOrPhotoCallBack)
                    }
                    1 -> {
                        //从相册选取
                        requestPhotoPermission(chooseCameraOrPhotoCallBack)
                    }
                    else -> {
                    }
                }
            }
        })
        mSelectHandleListDialog.show(fragmentManager, "TAG_SELECT_HANDLE_LIST")
    }

    //从相册选取所需权限
    private fun requestPhotoPermission(chooseCameraOrPhotoCallBack: ChooseCameraOrPhotoCallBack) {
        // Album access needs both storage permissions. onChoosePhoto fires only when every one is
        // granted, and any refusal shows the settings dialog instead.
        SoulPermission.getInstance().checkAndRequestPermissions(Permissions.build(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), object : CheckRequestPermissionsListener {
            override fun onAllPermissionOk(allPermissions: Array<out Permission>) {
                chooseCameraOrPhotoCallBack.onChoosePhoto()
            }

            override fun onPermissionDenied(refusedPermissions: Array<out Permission>) {
                showHasNotPermissionDialog("PHOTO")
            }
        })
    }

    //拍照需要权限判断
    private fun requestCameraPermission(chooseCameraOrPhotoCallBack: ChooseCameraOrPhotoCallBack) {
        // The camera path asks for CAMERA plus READ_EXTERNAL_STORAGE; it reports through the same
        // callback object as the album path, but by calling onChooseCamera.
        SoulPermission.getInstance().checkAndRequestPermissions(Permissions.build(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE), object : CheckRequestPermissionsListener {
            override fun onAllPermissionOk(allPermissions: Array<out Permission>) {
                chooseCameraOrPhotoCallBack.onChooseCamera()
            }

            override fun onPermissionDenied(refusedPermissions: Array<out Permission>) {
                showHasNotPermissionDialog("CAMERA")
            }
        })
    }

    //永久拒绝权限后的弹框
    private fun showHasNotPermissionDialog(type: String) {
        var alertDialog = CustomJSDialog.getInstance(mActivity)
        // Only the exact string "PHOTO" selects the album wording; any other value, such as
        // "CAMERA", gets the camera wording.
        alertDialog.setTitle("为保证正常使用此功能，需要获取你的" + (if (type == "PHOTO") "相册" else "相机") + "访问权限，请允许。")

        alertDialog.setPositiveButton("去允许", false, DialogInterface.OnClickListener { dialog, which ->
            var sIntent = Intent(Settings.ACTION_SETTINGS)
            mActivity.startActivity(sIntent)
            dialog.dismiss()

            SensorsDataAutoTrackHelper.trackDialog(dialog, which)
        })
        alertDialog.setNegativeButton("拒绝", false, DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()

            SensorsDataAutoTrackHelper.trackDialog(dialog, which)
        })
        // Not cancelable, so the user must tap one of the two buttons to close it.
        alertDialog.setCancelable(false)
        alertDialog.showDialog()
    }


    fun parseUri(cameraFile: File): Uri {

        var capturePhotoOutputUri: Uri

        val authorities = mActivity.getPackageName() + ".provider"
        if (Build.VERSION.SDK_INT > 23) {
            capturePhotoOutputUri = FileProvider.getUriForFile(mActivity, authorities, cameraFile)
        } else {
            capturePhotoOutputUri = Uri.fromFile(cameraFile)
        }
        return capturePhotoOutputUri
    }

    /**
     * Mirrors BeastMediaCompressUtils.CompressMediaCallBack one method for one method, so the
     * activity is not tied to the utility's own interface.
     */
    interface CompressOrderCommentMediaCallBack {
        fun onCompressPictureIng()
        fun onCompressPictureComplete(isCompressSuccess: Boolean)
        fun onCompressVideoIng()
        fun onCompressVideoComplete(isCompressSuccess: Boolean, rotation: String?)
    }

    /**
     * 压缩评价的媒体
     */
    fun compressOrderCommentMedia(context: Context, imageListToUpload: ArrayList<LocalMedia>) {
        // Pure relay: each compression event is forwarded unchanged to the constructor's callback,
        // with the success flag and video rotation passed through as given.
        BeastMediaCompressUtils.compressMedia(context, imageListToUpload, object : BeastMediaCompressUtils.CompressMediaCallBack {
            override fun onCompressPictureIng() {
                mCompressOrderCommentMediaCallBack.onCompressPictureIng()
            }

            override fun onCompressPictureComplete(isCompressSuccess: Boolean) {
                mCompressOrderCommentMediaCallBack.onCompressPictureComplete(isCompressSuccess)
            }

            override fun onCompressVideoIng() {
                mCompressOrderCommentMediaCallBack.onCompressVideoIng()
            }

            override fun onCompressVideoComplete(isCompressSuccess: Boolean, rotation: String?) {
                mCompressOrderCommentMediaCallBack.onCompressVideoComplete(isCompressSuccess, rotation)
            }
        })
    }

    fun postTopic(body: String) {
        // The caller must pass an already serialized body; it is sent as-is with the media type
        // from Constant.NETWORK_HEADER.HEADER_GSON.
        var postContentSubmit = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), body)

        // The chain ties the request to the activity lifecycle, shows a loading dialog, filters
        // errors through RxFilterException, then reduces the response to its Boolean data field.
        NetApi.uploadPostContent(postContentSubmit)
                .compose(mActivity.bindToLifecycle())
                .compose(RxSchedulers.composeShowJSLoadingWithText(mActivity, ""))
                .compose(RxFilterException.filterNormalException())
                .map { booleanBean: BaseEntity<Boolean> -> booleanBean.data }
                .subscribe(Consumer { isSuccess: Boolean? ->
                    mActivity.runOnUiThread {
                        // Only the dismiss is posted to the UI thread; the result callbacks below
                        // run on whichever thread delivers the value.
                        JSProgressDialogUtils.dismiss()
                    }
                    // A null data field counts as failure, the same as false.
                    if (isSuccess != null) {
                        if (isSuccess) {
                            postOrderCommentCallBack.onPostCommentSuccess()
                        } else {
                            postOrderCommentCallBack.onPostCommentFailed("发布失败")
                        }
                    } else {
                        postOrderCommentCallBack.onPostCommentFailed("发布失败")
                    }
                }, Consumer { throwable: Throwable? ->
                    mActivity.runOnUiThread {
                        JSProgressDialogUtils.dismiss()

                        // When the throwable or its message is null, no failure callback fires at
                        // all; only the loading dialog is closed.
                        if (throwable != null) {
                            val message = throwable.message
                            if (message != null) {
                                postOrderCommentCallBack.onPostCommentFailed(message)
                            }
                        }
                    }
                })
    }

    /**
     * 下载评价的媒体
     */
    fun downLoadMidea(context: Context, bean: PostItemsBean.MainMedia, downloadMediaCallBack: DownloadMediaCallBack) {
        // This try only guards creating and starting the thread; exceptions thrown inside run are
        // handled by the inner try.
        try {
            object : Thread() {
                override fun run() {
                    var imageListToUpload = ArrayList<LocalMedia>()
                    try {
                    // The type is matched without regard to case. Any type other than video or
                    // image leaves the list empty, so no callback follows.
                    if (bean.type.equals("video", true)) {

                        //视频
                        if (bean.video != null) {
                            // Drops the query string before downloading, e.g. "a.mp4?t=1" becomes
                            // "a.mp4". The get call blocks until the file is on disk, which is why
                            // this runs on its own thread. A null src throws and is caught below.
                            var videoFile = Glide.with(context).load(bean.video!!.src!!.substringBefore("?")).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get()
                            val videoMedia = LocalMedia()
                            videoMedia.path = videoFile.absolutePath
                            imageListToUpload.add(videoMedia)
                        }
                    } else if (bean.type.equals("image", true)) {
                        //图片
                        for (image in bean.images!!) {
                            // Images are fetched one after another in list order, so the local
                            // list keeps the post's image order.
                            val imageFile = Glide.with(context).load(image.src!!.substringBefore("?")).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get()
                            val imageMedia = LocalMedia()
                            imageMedia.path = imageFile.absolutePath
                            imageListToUpload.add(imageMedia)
                        }
                    }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Any failure, including a single image out of several, returns here
                        // without a callback, so files fetched so far are not reported.
                        return
                    }

                    // An empty result gives the caller no signal of any kind; a non-empty one is
                    // delivered on this worker thread, so UI work must be posted by the receiver.
                    if (!imageListToUpload.isEmpty()) {
                        downloadMediaCallBack.onDownladFinish(imageListToUpload)
                    }
                }
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
