/*
 * Lets the user replace a profile avatar and nickname. On start it asks the presenter for the
 * current author info and fills the nickname field and avatar image. Tapping the avatar requests
 * storage permission, opens the gallery, passes the picked path to a crop screen and uploads a
 * file made from the crop output. A successful upload stores the returned media id and url; the
 * save button then sends that id with the trimmed, validated nickname, and a successful commit
 * closes the screen. The fields originalAvatarUrl, hasAvatarSetted and hasNicknameModified are
 * shared between callbacks to enable saving and to decide whether leaving needs a discard prompt.
 */
package com.ixdeto.thebeast.view.discover.activity

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.bumptech.glide.Glide
import com.qw.soul.permission.SoulPermission
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.coustomview.RoundImageView
import com.ixdeto.thebeast.coustomview.dialog.CustomJSDialog
import com.ixdeto.thebeast.model.ObjectDataBean
import com.ixdeto.thebeast.model.discover.BaseMediaBeanUploaded
import com.ixdeto.thebeast.model.discover.DiscoverAuthorInfoBean
import com.ixdeto.thebeast.presenter.discover.UploadDiscoverAvatarPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.ImageUtils
import com.ixdeto.thebeast.utils.JSProgressDialogUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.StringUtils
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.discover.utils.GetImagePath

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream

/**
 * Implements the three presenter callback interfaces; initData passes this activity for each of
 * them, so the presenter's results come back to the on...Success, Failed and Error methods below.
 */
class UploadDiscoverAvatarActivity : BaseSlidingActivity() ,UploadDiscoverAvatarPresenter.GetDiscoverAuthorInfoCallBack,
    UploadDiscoverAvatarPresenter.UploadDiscoverAvatarCallBack,UploadDiscoverAvatarPresenter.CommitDiscoverInfoCallBack {

    // 页面开始时间
    private var pageStartTime: Long = 0
    /**
     * 原发现用户昵称
     * */
    private var originalNickName = ""
    /**
     * 是否修改了用户昵称
     * */
    private var hasNicknameModified: Boolean = false
    /**
     * 原图地址
     * */
    private var originalAvatarUrl: String? = null
    /**
     * 是否替换了发现用户头像
     * */
    private var hasAvatarSetted: Boolean = false

    override fun refreshCartSize() {
    }

    override fun initLayout(): Int {
        return R.layout.activity_upload_discover_avatar
    }

    override fun initView() {
        mContext = this
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // letterSpacing is measured in ems, so dividing 0.46 by the text size in pixels gives
            // a fixed gap of about 0.46 px; for example, a 46 px text size gives 0.01 em. The
            // setter needs API 21, hence the version check.
            findViewById<TextView>(R.id.tv_remind).letterSpacing = (0.46 / findViewById<TextView>(R.id.tv_remind).textSize).toFloat()//设置字间距
        }

        findViewById<TextView>(R.id.tv_remind).text = ""
        // 我的头像
        findViewById<RoundImageView>(R.id.img_discover_avatar).setOnClickListener {
            // The gallery opens only after the permission is granted; a denial just shows a
            // message in tv_remind.
            SoulPermission.getInstance().checkAndRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                object : CheckRequestPermissionListener {
                    override fun onPermissionOk(permission: Permission) {
                        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        startActivityForResult(intent, REQUEST_AVATAR)
                    }

                    override fun onPermissionDenied(permission: Permission) {
                        findViewById<TextView>(R.id.tv_remind).text = "很抱歉，未能获取相册权限。"
                    }
                })
        }
        // 我的昵称
        findViewById<EditText>(R.id.edit_discover_nickname).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    findViewById<TextView>(R.id.tv_remind).text = ""

                    // Saving needs a known avatar url (loaded or uploaded) and non-empty text; if
                    // the author info had no avatarUrl and nothing was uploaded, the button stays
                    // disabled whatever is typed.
                    findViewById<Button>(R.id.btn_save_avatar).isEnabled = !originalAvatarUrl.isNullOrEmpty() && !s.isNullOrEmpty()

                    // Typing the original name back clears the flag, so leaving then needs no
                    // discard prompt for the nickname.
                    hasNicknameModified = originalNickName != s.toString()
                }

                override fun afterTextChanged(s: Editable?) {

                }

            })
        // 保存按钮
        findViewById<Button>(R.id.btn_save_avatar).setOnClickListener {
            var text: String = findViewById<EditText>(R.id.edit_discover_nickname).text.toString()

            val remind = arrayOf("")
            // The nickname is trimmed and stripped of edge line breaks before validation, so the
            // committed value can differ from the field text.
            text = StringUtils.trimFromStartAndEnd(text)
            text = StringUtils.deleteLineBreakFromStartAndEnd(text)
            if (!StringUtils.validateEditByNickname(text,remind)) {// 防止输入非法字符
                findViewById<TextView>(R.id.tv_remind).text = "请输入正确格式。"
                return@setOnClickListener
            }

            // discoverAvatarId stays 0 until an upload succeeds, so saving with only a new
            // nickname sends 0 as the id.
            commitAvatarUrlAndNickname(discoverAvatarId,text)
        }
    }


    override fun initHeaderView() {
        findViewById<BeastHeaderView>(R.id.header_view).getLeftView().setOnClickListener {
            // The discard dialog appears only after an avatar upload with a returned url or a
            // nickname change; otherwise back closes the screen directly.
            if (hasAvatarSetted || hasNicknameModified) {
                createDialog()
            } else{
                this@UploadDiscoverAvatarActivity.finish()
            }
        }
    }

    override fun initData() {
        // The button starts disabled; the text watcher and the upload success handler enable it
        // later.
        findViewById<Button>(R.id.btn_save_avatar).isEnabled = false
        mUploadDiscoverAvatarPresenter = UploadDiscoverAvatarPresenter(this,
            this@UploadDiscoverAvatarActivity,this@UploadDiscoverAvatarActivity,
            this@UploadDiscoverAvatarActivity)
        // This must come after the presenter is created, because the helper methods dereference it
        // with !!.
        getDiscoverAuthorInfo()
    }

    private val discardChangesDialogButtonClickListener = object : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {

            // The negative button ("留下") only closes the dialog. The positive button ("放弃") also
            // finishes the activity, dropping unsaved changes. Other button values are ignored.
            when (which) {
                DialogInterface.BUTTON_NEGATIVE
                -> dialog.dismiss()
                DialogInterface.BUTTON_POSITIVE
                -> {
                    dialog.dismiss()
                    this@UploadDiscoverAvatarActivity.finish()
                }

            }

        }
    }

    private fun createDialog() {
        // One listener serves both buttons and tells them apart by the which argument.
        val customDialog = CustomJSDialog.getInstance(mContext)
        customDialog.setTitle("要放弃保存头像和昵称吗？")
        customDialog.setContent("你还没有保存修改后的头像和昵称哦!")
        customDialog.setNegativeButton("留下", true,
            discardChangesDialogButtonClickListener)
        customDialog.setPositiveButton("放弃", false,
            discardChangesDialogButtonClickListener)
        customDialog.showDialog()
    }

    // 上传相关===============================================================
    private var mImageFile: File? = null
    /**
     * 头像上传ID
     * */
    private var discoverAvatarId: Int = 0
    private var mUploadDiscoverAvatarPresenter: UploadDiscoverAvatarPresenter? = null

    /**
     * 获取发现用户信息
     * */
    private fun getDiscoverAuthorInfo() {
        mUploadDiscoverAvatarPresenter!!.getDiscoverAuthorInfo()
    }

    /**
     * 上传头像
     * */
    private fun uploadAvatar(file: File) {
        mUploadDiscoverAvatarPresenter!!.uploadAvatar(file)
    }

    /**
     * 提交头像地址和昵称
     * */
    private fun commitAvatarUrlAndNickname(avatarId: Int,stringNickName: String) {
        mUploadDiscoverAvatarPresenter!!.commitAvatarUrlAndNickname(avatarId,stringNickName)
    }

    private fun clipAvatar(filePath: String) {
        val intent = Intent(mContext, ClipDiscoverAvatarActivity::class.java)
        intent.putExtra("image_path_original", filePath)
        // The crop screen gets the source image path and a destination path. mImageFile must
        // already be set, which onActivityResult does just before calling this.
        intent.putExtra("image_path_after_crop", mImageFile!!.absolutePath)
        startActivityForResult(intent, REQUEST_IMAGE_CROP)
    }

    override fun onGetDiscoverAuthorInfoSuccess(discoverAuthorInfoBean: DiscoverAuthorInfoBean) {

        val name = discoverAuthorInfoBean.nickName
        // Null fields keep the defaults: originalNickName stays empty and originalAvatarUrl stays
        // null, which keeps saving disabled until an upload supplies a url.
        if (name != null) {
            // This is assigned before setText, so when the text watcher fires it sees an equal
            // string and hasNicknameModified stays false.
            originalNickName = name
            findViewById<EditText>(R.id.edit_discover_nickname).setText(name)
        }
        val avatarUrl = discoverAuthorInfoBean.avatarUrl
        if (avatarUrl != null) {
            originalAvatarUrl = avatarUrl
            Glide.with(mContext)
                .load(avatarUrl)
                .placeholder(R.drawable.icon_upload_avatar_normal)
                .into(findViewById<RoundImageView>(R.id.img_discover_avatar))
        }
    }

    override fun onGetDiscoverAuthorInfoFailed(msg: String) {
        findViewById<TextView>(R.id.tv_remind).text = msg
    }

    override fun onUploading() {
        // The progress dialog is dismissed on both the success path and the error path.
        JSProgressDialogUtils.show(mContext, 0)
    }

    override fun onUploadDiscoverAvatarSuccess(value: String) {
        JSProgressDialogUtils.dismiss()
        /*解析图片*/
        val bean = GsonUtils.mGson.fromJson(value, ObjectDataBean::class.java)

        // Only a code that starts with the OK status counts as success. Anything else, including
        // an unparsed or codeless body, falls through to restoring the old avatar and showing the
        // bean message.
        if (bean?.code != null) {
            if (bean.code!!.startsWith(Constant.HTTP_STATUS_CODE.STATUS_OK)) {
                // bean.data is untyped, so it is written back to JSON and parsed again as
                // BaseMediaBeanUploaded.
                val uploadedMediaBean = GsonUtils.mGson
                    .fromJson(GsonUtils.mGson.toJson(bean.data),
                        BaseMediaBeanUploaded::class.java)

                // The save button later sends this media id with the nickname.
                discoverAvatarId = uploadedMediaBean.mediaId

                val bitmapByBG: Bitmap
                val baos = ByteArrayOutputStream()
                // The crop output file is decoded and loaded as PNG bytes for an immediate
                // preview. PNG is lossless, so the quality value 80 has no effect.
                bitmapByBG = FileInputStream(mImageFile).use { BitmapFactory.decodeStream(it) }
                bitmapByBG.compress(Bitmap.CompressFormat.PNG, 80, baos)

                Glide.with(mContext)
                    .load(baos.toByteArray())
                    .into(findViewById<RoundImageView>(R.id.img_discover_avatar))

                val url = uploadedMediaBean.url
                if (url != null) {
                    // A returned url replaces the local preview in the same view and becomes the
                    // url that enables saving.
                    Glide.with(mContext)
                        .load(url)
                        .into(findViewById<RoundImageView>(R.id.img_discover_avatar))
                    originalAvatarUrl = url
                    // This is set only when the server returns a url. An upload without one leaves
                    // the discard prompt and the save button depending on the earlier url.
                    hasAvatarSetted = true
                }

                ToastUtils.show("上传成功")

                // ValidateButton
                findViewById<Button>(R.id.btn_save_avatar).isEnabled = !originalAvatarUrl.isNullOrEmpty()
                        && !findViewById<EditText>(R.id.edit_discover_nickname).text.isNullOrEmpty()

                // Returning here skips the failure handling below.
                return
            }
        }

        // On a rejected upload, the previous avatar is reloaded over any placeholder. A null
        // message leaves tv_remind with empty text.
        if (originalAvatarUrl != null) {
            Glide.with(mContext)
                .load(originalAvatarUrl)
                .into(findViewById<RoundImageView>(R.id.img_discover_avatar))
        }

        val errorMsg = bean?.message
        findViewById<TextView>(R.id.tv_remind).text = errorMsg
    }

    override fun onUploadDiscoverAvatarError() {
        // On a transport error, the previous avatar is restored, the progress dialog is closed and
        // a generic server message is shown.
        if (originalAvatarUrl != null) {
            Glide.with(mContext)
                .load(originalAvatarUrl)
                .into(findViewById<RoundImageView>(R.id.img_discover_avatar))
        }

        JSProgressDialogUtils.dismiss()
        findViewById<TextView>(R.id.tv_remind).text = getString(R.string.remind_server)
    }

    override fun onCommitDiscoverInfoSuccess(discoverAuthorInfoBean: DiscoverAuthorInfoBean) {
        // handle success
        val name = discoverAuthorInfoBean.nickName
        if (name != null) {
            findViewById<EditText>(R.id.edit_discover_nickname).setText(name)
        }
        val avatarUrl = discoverAuthorInfoBean.avatarUrl
        if (avatarUrl != null) {
            Glide.with(mContext)
                .load(avatarUrl)
                .into(findViewById<RoundImageView>(R.id.img_discover_avatar))
        }
        ToastUtils.show("设置成功")
        // Finishing here bypasses the back-button check, so no discard prompt appears after a
        // successful save.
        finish()
    }

    override fun onCommitDiscoverInfoFailed(msg: String) {
        findViewById<TextView>(R.id.tv_remind).text = msg
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled picker or crop results are ignored, and the current avatar stays as it is.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_AVATAR
                -> if (data != null) {

                    // If the Uri is missing or cannot be resolved, the path stays empty or null
                    // and no crop starts, though a temp file is still created.
                    var photoPath: String? = ""
                    val selectedImage = data.data
                    if (selectedImage != null) {
                        photoPath = GetImagePath.getPath(this@UploadDiscoverAvatarActivity, selectedImage)
                    }

                    mImageFile = FileUtils.createTempImageFile()
                    if (!photoPath.isNullOrEmpty()) {
                        clipAvatar(photoPath!!)
                    }
                }

                REQUEST_IMAGE_CROP
                -> if (mImageFile != null) {
                    // The upload uses the file returned by ImageUtils.compressImageFromFile for
                    // the crop output. The success handler decodes mImageFile again for its
                    // preview.
                    uploadAvatar(ImageUtils.compressImageFromFile(mImageFile!!))
                }
            }
        }
    }



    protected override fun onResume() {
        super.onResume()
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_set_nickname_avatar))// 统计页面
        BeastTrackUtils.onTimerResume(mContext)

        // The start time is reset on every resume, so view_time reported in onPause covers only
        // the latest resume-to-pause span.
        pageStartTime = TimeUtils.getTimeMillis()
    }

    protected override fun onPause() {
        super.onPause()

        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_set_nickname_avatar))
        // The duration is computed from pageStartTime before the tracking timer is paused.
        Sensor.t("ViewScreenTime",
            mapOf<String, Any?>(
                "view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)
            ))
        BeastTrackUtils.onTimerPause(mContext)
    }

    companion object {

        /**
         * These request codes tell the gallery result (12) apart from the crop result (13) in
         * onActivityResult.
         */
        const val REQUEST_AVATAR = 12
        const val REQUEST_IMAGE_CROP = 13
    }


}
