/*
 * Runs the screen for commenting on an order. It asks for confirmation before leaving, offers
 * camera or gallery once runtime permissions are granted, and compresses the chosen media. It also
 * looks up the comment record for an order and submits the finished comment as a JSON body. The
 * three upload callbacks are handed straight to UploadOssMediaPresenter, while the two callbacks
 * kept here receive compression progress and the post result. A camera or gallery choice reaches
 * the caller through ChooseCameraOrPhotoCallBack only after every requested permission is granted;
 * any refusal opens a dialog that leads to system settings instead.
 */
package com.ixdeto.thebeast.presenter.order.comment

import android.Manifest
import android.app.FragmentManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings

import androidx.core.content.FileProvider

import com.luck.picture.lib.entity.LocalMedia
import com.qw.soul.permission.SoulPermission
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.bean.Permissions
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.coustomview.dialog.CustomJSDialog
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.orderComment.UnboxingOrderBean
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxFilterException
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.presenter.base.UploadOssMediaPresenter
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.JSProgressDialogUtils
import com.ixdeto.thebeast.view.discover.view.SelectHandleListDialogFragment
import com.ixdeto.thebeast.view.order.comment.PostOrderCommentActivity
import com.ixdeto.thebeast.view.picture.utils.BeastMediaCompressUtils
import com.trello.rxlifecycle2.LifecycleTransformer

import io.reactivex.functions.Consumer

import java.io.File
import java.util.ArrayList
import java.util.TreeMap

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Adds comment-specific dialogs, permission handling, compression forwarding and comment
 * submission on top of the inherited media upload.
 */
class PostOrderCommentPresenter:
        UploadOssMediaPresenter {

    /**
     * The activity serves as context for dialogs, FileProvider and settings launches, is finished
     * by the leave dialog, and supplies the lifecycle binding for the post request.
     */
    private val mActivity: PostOrderCommentActivity

    /**
     * Receives every compression event from compressOrderCommentMedia unchanged.
     */
    private val mCompressOrderCommentMediaCallBack: CompressOrderCommentMediaCallBack

    /**
     * Receives the outcome of postOrderComment; failures carry a possibly null message.
     */
    private val postOrderCommentCallBack: PostOrderCommentCallBack

    /**
     * The activity is passed to the superclass as well as stored, so both layers work on the same
     * screen.
     */
    constructor(mActivity: PostOrderCommentActivity,
                uploadMediaBeanCallBack: UploadOssMediaPresenter.UploadMediaBeanCallBack,
                uploadMediaBeanListCallBack: UploadOssMediaPresenter.UploadMediaBeanListCallBack,
                saveMediaBeanAfterOSSCallBack: UploadOssMediaPresenter.SaveMediaBeanAfterOSSCallBack,
                mCompressOrderCommentMediaCallBack: CompressOrderCommentMediaCallBack,
                postOrderCommentCallBack: PostOrderCommentCallBack):
            super(mActivity,
                    uploadMediaBeanCallBack,
                    uploadMediaBeanListCallBack,
                    saveMediaBeanAfterOSSCallBack) {
        this.mActivity = mActivity
        this.mCompressOrderCommentMediaCallBack = mCompressOrderCommentMediaCallBack
        this.postOrderCommentCallBack = postOrderCommentCallBack
    }

    /**
     * Only the negative button closes the screen, by dismissing the dialog and then finishing the
     * activity; the positive button just dismisses, so the user stays with the draft.
     */
    fun createRemindDialog() {
        val dialog = CustomJSDialog.getInstance(this.mActivity)
        dialog.setTitle("你的评价还未提交，确定要现在离开吗？")
        dialog.setNegativeButton("离开", false) { dialog, which ->
            dialog?.dismiss()
            mActivity.finish()
        }
        dialog.setPositiveButton("留下", false) { dialog, which ->
            dialog?.dismiss()
        }
        dialog.showDialog()
    }

    /**
     * Item order in the list decides the action: position 0 requests camera access and position 1
     * requests gallery access, so reordering the list means updating the when branches too. Any
     * other position does nothing.
     */
    fun createChooseCameraOrPhotoDialog(fragmentManager: FragmentManager,
                                        chooseCameraOrPhotoCallBack: ChooseCameraOrPhotoCallBack) {
        var dialog = SelectHandleListDialogFragment()
        val bundle = Bundle()
        val list = arrayListOf<String>("拍照", "从相册选取")

        // The cancel label, item list and item colour travel to the fragment only as arguments, so
        // they must be set before show is called.
        bundle.putString("KEY_EXTRA_TEXT_CANCEL", "取消")
        bundle.putStringArrayList("KEY_EXTRA_LIST_HANDEL", list)
        bundle.putString("KEY_EXTRA_HANDEL_LIST_COLOR", "#007AFF")

        dialog.arguments = bundle
        dialog.setHandleItemClickListener(object : SelectHandleListDialogFragment.HandleItemClickListener {
            override fun onHandleItemClickListener(position: Int) {
                when(position) {
                    0 -> {
                        requestCameraPermission(chooseCameraOrPhotoCallBack)
                    }
                    1 -> {
                        requestPhotoPermission(chooseCameraOrPhotoCallBack)
                    }
                }

            }

        })
        dialog.show(fragmentManager, "TAG_SELECT_HANDLE_LIST")
    }

    /**
     * Both storage permissions must be granted for onAllPermissionOk to run; if either is refused,
     * the gallery-worded settings dialog appears and onChoosePhoto is not called.
     */
    private fun requestPhotoPermission(chooseCameraOrPhotoCallBack: ChooseCameraOrPhotoCallBack) {
        SoulPermission.getInstance().checkAndRequestPermissions(
                Permissions.build(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE),
                object : CheckRequestPermissionsListener {
                    override fun onAllPermissionOk(allPermissions: Array<out Permission>) {
                        chooseCameraOrPhotoCallBack.onChoosePhoto()
                    }
                    override fun onPermissionDenied(refusedPermissions: Array<out Permission>) {
                        showHasNotPermissionDialog("PHOTO")
                    }
                }
        )
    }

    /**
     * The camera path also asks for READ_EXTERNAL_STORAGE, so refusing storage alone still blocks
     * onChooseCamera and shows the camera-worded dialog.
     */
    private fun requestCameraPermission(chooseCameraOrPhotoCallBack: ChooseCameraOrPhotoCallBack) {
        SoulPermission.getInstance().checkAndRequestPermissions(
                Permissions.build(Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE),
                object : CheckRequestPermissionsListener {
                    override fun onAllPermissionOk(allPermissions: Array<out Permission>) {
                        chooseCameraOrPhotoCallBack.onChooseCamera()
                    }
                    override fun onPermissionDenied(refusedPermissions: Array<out Permission>) {
                        showHasNotPermissionDialog("CAMERA")
                    }
                }
        )
    }

    /**
     * Only the exact string "PHOTO" selects the gallery wording; any other value, including
     * "CAMERA", gets the camera wording.
     */
    private fun showHasNotPermissionDialog(type: String) {
        val dialog = CustomJSDialog.getInstance(mActivity)
        dialog.setTitle("为保证正常使用此功能，需要获取你的${if (type == "PHOTO") "相册" else "相机"}访问权限，请允许。")
        // ACTION_SETTINGS opens the general system settings screen, not this app's permission
        // page, so the user has to find the app there.
        dialog.setPositiveButton("去允许", false) { dialog, which ->
            mActivity.startActivity(Intent(Settings.ACTION_SETTINGS))
            dialog.dismiss()
        }
        dialog.setNegativeButton("拒绝", false) { dialog, which ->
            dialog.dismiss()
        }
        // Because the dialog is not cancelable, the user must press one of the two buttons to
        // close it.
        dialog.setCancelable(false)
        dialog.showDialog()
    }

    fun parseUri(cameraFile: File): Uri {
        val authority = "${mActivity.packageName}.provider"
        // Newer SDKs need a content:// Uri from the FileProvider instead of a file:// Uri
        val imageUri: Uri = if (Build.VERSION.SDK_INT > 23) FileProvider.getUriForFile(mActivity, authority, cameraFile) else Uri.fromFile(cameraFile)
        return imageUri
    }

    /**
     * Each of the four compression events is relayed one-to-one to
     * mCompressOrderCommentMediaCallBack, including a video rotation that may be null.
     */
    fun compressOrderCommentMedia(context: Context, imageListToUpload: ArrayList<LocalMedia>) {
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

    /**
     * A response whose data is null counts as a failure with a fixed message. A network or
     * filtered error passes on its own message, which may be null.
     */
    fun getOrderCommentCodeByOrderCode(orderCode: String, lifecycleTransformer: LifecycleTransformer<BaseEntity<UnboxingOrderBean>>, callback: OrderCommentDetailPresenter.GetOrderCommentCodeByOrderCodeCallBack) {
        NetApi.getProductCommentListByOrderCode(orderCode)
                .compose(lifecycleTransformer)
                .compose(RxSchedulers.composeNoLoading())
                .compose(RxFilterException.filterNormalException())
                .subscribe(Consumer {
                    val data = it.data
                    if (data != null) {
                        callback.onGetOrderCommentCodeByOrderCodeSuccess(data)
                    } else {
                        callback.onOrderCommentCodeByOrderCodeFailed("获取数据为空")
                    }
                }, Consumer {
                    callback.onOrderCommentCodeByOrderCodeFailed(it?.message)
                })
    }

    /**
     * Attachments are added only when they match annexType. For example, with annexType "VIDEO",
     * videoId "v1", rotationDegree "" and content null, the body holds annexType, anonymous, code,
     * recommendStar and videoId, with no imageIds, rotationDegree or content.
     */
    fun postOrderComment(unboxingId: String, annexType: String, imageIds: ArrayList<String>?, videoId: String?, rotationDegree: String?, content: String?, recommendStar: Int, anonymous: Boolean) {
        // A TreeMap writes the JSON keys in sorted order.
        val map = TreeMap<String, Any>()
        map["code"] = unboxingId
        map["annexType"] = annexType
        if (annexType == "IMAGE" && imageIds != null) {
            map["imageIds"] = imageIds
        }
        if (annexType == "VIDEO" && videoId != null) {
            map["videoId"] = videoId
            if (!rotationDegree.isNullOrEmpty()) {
                map["rotationDegree"] = rotationDegree
            }
        }
        if (content != null) {
            map["content"] = content
        }
        // Star rating and anonymity are sent as strings, so 5 becomes "5" and true becomes "true".
        map["recommendStar"] = recommendStar.toString()
        map["anonymous"] = anonymous.toString()
        val strCommentInfo = GsonUtils.mGson.toJson(map)
        // The body's media type comes from Constant.NETWORK_HEADER.HEADER_GSON; the map is
        // serialized with the shared GsonUtils instance.
        val requestBody = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), strCommentInfo)
        // unboxingId is sent both as the call argument and as the "code" field in the body.
        NetApi.postProductCommentContent(unboxingId, requestBody)
                .compose(mActivity.bindToLifecycle())
                .compose(RxSchedulers.composeShowJSLoadingWithText(this.mActivity, ""))
                .compose(RxFilterException.filterNormalException())
                .subscribe(
                        { result->
                            JSProgressDialogUtils.dismiss()
                            // Comparing with true makes a null result count as failure, the same
                            // as false.
                            if (result.data == true) {
                                postOrderCommentCallBack.onPostCommentSuccess()
                            } else {
                                postOrderCommentCallBack.onPostCommentFailed("发布失败")
                            }

                        },
                        { throwable ->
                            JSProgressDialogUtils.dismiss()
                            if (throwable != null) {
                                // A throwable with no message is reported with a null message.
                                postOrderCommentCallBack.onPostCommentFailed(throwable.message)
                            }
                        })
    }

    /**
     * The methods mirror BeastMediaCompressUtils.CompressMediaCallBack one for one, so a change
     * there needs a matching change here.
     */
    interface CompressOrderCommentMediaCallBack {
        fun onCompressPictureIng()
        fun onCompressPictureComplete(isCompressSuccess: Boolean)
        fun onCompressVideoIng()
        fun onCompressVideoComplete(isCompressSuccess: Boolean, rotation: String?)
    }

    /**
     * Called only after the matching permission request succeeds.
     */
    interface ChooseCameraOrPhotoCallBack {
        fun onChooseCamera()
        fun onChoosePhoto()
    }

    /**
     * Exactly one of these is called per successful subscription result.
     */
    interface PostOrderCommentCallBack {
        fun onPostCommentSuccess()
        fun onPostCommentFailed(msg: String?)
    }
}
