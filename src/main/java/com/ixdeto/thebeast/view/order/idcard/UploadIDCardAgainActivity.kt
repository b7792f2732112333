/*
 * Displays an ID card photo passed in through the "photo_path" extra and lets the user replace it.
 * The commit button opens the presenter's selection dialog, whose callback asks for permissions
 * and then starts either the camera (request 0) or the gallery picker (request 1). Each result is
 * cropped into a new temp file held in mImageFile, and the crop result (request 13) returns that
 * file's path to the caller under "photo_path" before finishing. Camera capture state is shared
 * through static fields on UploadIDCardActivity, which onActivityResult reads back as the crop
 * source.
 */
package com.ixdeto.thebeast.view.order.idcard

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.widget.RelativeLayout
import com.gyf.barlibrary.ImmersionBar
import com.qw.soul.permission.SoulPermission
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.bean.Permissions
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.presenter.order.idcard.UploadIdCardPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils.onEvent
import com.ixdeto.thebeast.utils.BeastTrackUtils.onPageEnd
import com.ixdeto.thebeast.utils.BeastTrackUtils.onPageStart
import com.ixdeto.thebeast.utils.BeastTrackUtils.onTimerPause
import com.ixdeto.thebeast.utils.BeastTrackUtils.onTimerResume
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.LoadBitmapUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import kotlinx.android.synthetic.main.layout_upload_idcard_again.*
import java.io.File
import java.io.IOException

class UploadIDCardAgainActivity : BaseSlidingActivity() {

    /**
     * Set on every resume and read in onPause to report how long the screen was visible.
     */
    private var pageStartTime: Long = 0
    /**
     * Crop destination, created when a camera or gallery result arrives and read when the crop
     * result returns.
     */
    private var mImageFile: File? = null
    private var mPresenter: UploadIdCardPresenter? = null
    /**
     * Absolute path of the camera's temp file, written into the MediaStore entry on API 24 and
     * above.
     */
    private var sFilePath: String? = null
    private var photo_path:String? = null

    override fun initView() {
        mContext = this

        val layoutParams = img_photo.layoutParams as RelativeLayout.LayoutParams
        layoutParams.width = UIUtils.getScreenWidth(mContext!!)
        // Keeps a 375:234 aspect ratio with integer division, so a 1080-pixel-wide screen gives
        // 1080 * 234 / 375 = 673 pixels high.
        layoutParams.height = layoutParams.width * 234 / 375
        img_photo.layoutParams = layoutParams

        btn_commit.setOnClickListener {
            onEvent(mContext!!, UIUtils.getString(R.string.event_upload_idcard_upload))
            // Relies on initData having created mPresenter, and the dialog's choice comes back
            // through the callback registered there.
            mPresenter!!.showDialog()
        }
    }

    override fun initHeaderView() {
        header_view.relativeLayout_header.setBackgroundColor(UIUtils.getColor(R.color.black))
        header_view.tv_middle_title.setTextColor(UIUtils.getColor(R.color.white))

        header_view.leftView.setOnClickListener { finish() }
    }

    override fun initData() {
        mPresenter = UploadIdCardPresenter(mContext as Activity)
        mPresenter!!.setSelectDialogCallBack(object : UploadIdCardPresenter.SelectDialogCallBack {
            override fun onSelectCamera() {
                // The camera needs both camera and storage permission. If either is refused, a
                // toast is shown and no capture starts.
                SoulPermission.getInstance()
                        .checkAndRequestPermissions(Permissions.build(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), object :
                                CheckRequestPermissionsListener {
                            override fun onAllPermissionOk(allPermissions: Array<Permission>) {
                                takePhoto()
                            }

                            override fun onPermissionDenied(refusedPermissions: Array<Permission>) {
                                ToastUtils.show("很抱歉，未能获取相机权限。")
                            }
                        })
            }

            override fun onSelectPhoto() {
                SoulPermission.getInstance()
                        .checkAndRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, object : CheckRequestPermissionListener {
                            override fun onPermissionOk(permission: Permission) {
                                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                                // Request code 1 routes the picked image's content Uri to the
                                // gallery branch of onActivityResult.
                                startActivityForResult(intent, 1)
                            }

                            override fun onPermissionDenied(permission: Permission) {
                                ToastUtils.show("很抱歉，未能获取存储权限。")
                            }

                        })
            }
        })
        photo_path = intent.getStringExtra("photo_path")
        // The presenter turns the passed path into the bitmap shown in the preview.
        LoadBitmapUtils.loadBitmap(img_photo, mPresenter!!.getBitmap(photo_path))
        // Only "FRONT" and "BACK" change the title. Any other or missing value leaves the header
        // title as it is.
        when(intent.getStringExtra("direction")){
            "FRONT" -> header_view.setMiddleText("身份证人像面")
            "BACK" -> header_view.setMiddleText("身份证国徽面")
        }
    }

    override fun refreshCartSize() {
        header_view.setCartSize()
    }

    override fun onResume() {
        super.onResume()
        ImmersionBar.with(this)
                .statusBarColor(R.color.black)
                .navigationBarColor(R.color.white)
                .fullScreen(true)
                .statusBarDarkFont(true)
                .init()
        onPageStart(UIUtils.getString(R.string.page_uploadCardAgain))
        onTimerResume(mContext!!)
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        ImmersionBar.with(this).destroy()
        onPageEnd(UIUtils.getString(R.string.page_uploadCardAgain))

        // The duration is measured from the timestamp taken in the latest onResume, so each
        // visible span is reported separately.
        val properties = mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime))
        Sensor.t("ViewScreenTime", properties)
        onTimerPause(mContext!!)
    }

    override fun initLayout(): Int {
        return R.layout.layout_upload_idcard_again
    }


    //调用相机方法
    internal fun takePhoto() {
        val intent = Intent("android.media.action.IMAGE_CAPTURE")
        var file: File? = null
        try {
            // If the temp file can't be created, a toast is shown and no camera intent is sent.
            file = FileUtils.createTempImageFile()
        } catch (e: IOException) {
            e.printStackTrace()
            ToastUtils.show("很抱歉，无法创建图片文件。")
            return
        }

        if (file != null) {
            sFilePath = file.absolutePath
        }

        // Stored statically on UploadIDCardActivity so that the request 0 branch in
        // onActivityResult can find the captured file as the crop source.
        UploadIDCardActivity.sFileUri = Uri.fromFile(file)
        UploadIDCardActivity.tempCameraFile = file
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val contentValues = ContentValues(1)
            contentValues.put(MediaStore.Images.Media.DATA, sFilePath)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues))
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, UploadIDCardActivity.sFileUri)
        }

        // Request code 0 sends the capture result to the camera branch of onActivityResult.
        startActivityForResult(intent, 0)
        UIUtils.printLog("takePhoto")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        UIUtils.printLog("onActivityResult")

        // Cancelled or failed results are ignored, leaving the screen and the current photo
        // unchanged.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQUEST_IMAGE_CROP -> {
                    val intent = Intent()
                    // The cropped file's path goes back to the caller under the same "photo_path"
                    // key that this screen received.
                    intent.putExtra("photo_path", mImageFile!!.absolutePath)
                    setResult(RESULT_OK,intent)
                    finish()
                }
                // result of the camera capture started in takePhoto()
                0 -> {
                    // A fresh temp file is the crop destination. If creating it fails, nothing is
                    // cropped.
                    try {
                        mImageFile = FileUtils.createTempImageFile()
                    } catch (e: IOException) {
                        e.printStackTrace()
                        return
                    }

                    FileUtils.cropImage(this, UploadIDCardActivity.tempCameraFile, mImageFile, REQUEST_IMAGE_CROP)
                }
                // result of the gallery pick started in onSelectPhoto()
                1 -> {
                    try {
                        mImageFile = FileUtils.createTempImageFile()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                    // The gallery's content Uri from the result intent is the crop source. The
                    // safe call is needed because the result intent may be null.
                    FileUtils.cropImage(this, data?.data, mImageFile, REQUEST_IMAGE_CROP)
                }
            }
        }
    }

    companion object {

        /**
         * Crop request code, distinct from 0 (camera) and 1 (gallery) so that onActivityResult can
         * tell the three results apart.
         */
        const val REQUEST_IMAGE_CROP = 13
    }
}
