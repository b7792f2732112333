/*
 * Collects a receiver's name and ID-card number, can upload front and back photos of the card, and
 * submits everything through UploadIdCardPresenter as a new or an updated certification. A tap on
 * either card area first checks the name and number. It then opens the presenter's picker dialog,
 * retries a failed upload, or opens UploadIDCardAgainActivity for a side that is already uploaded.
 * The presenter's mSelectedFront flag decides which side every later activity result and upload
 * callback applies to. Camera and gallery images are cropped and the cropped file is uploaded; the
 * upload callbacks update that side's cover, spinner and message and store the returned image key.
 * A successful commit sets a result, in JS form when launched from JS, and finishes.
 */
package com.ixdeto.thebeast.view.order.idcard

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout

import com.qw.soul.permission.SoulPermission
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.bean.Permissions
import com.qw.soul.permission.callbcak.CheckRequestPermissionListener
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.model.JSCardAuthenticationCallBackBean
import com.ixdeto.thebeast.model.bean.CertificationBean
import com.ixdeto.thebeast.presenter.order.idcard.UploadIdCardPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.IDCardCheckUtils
import com.ixdeto.thebeast.utils.LoadBitmapUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils

import kotlinx.android.synthetic.main.activity_upload_idcard.*

import java.io.File
import java.io.IOException
import java.util.TreeMap

/**
 * desc   : 提交实名认证界面
 */
class UploadIDCardActivity : BaseSlidingActivity(), UploadIdCardPresenter.CommitDataCallBack, UploadIdCardPresenter.UploadIDCardCallBack {

    /**
     * Gives the layout whose views the synthetic import references; onPre and refreshCartSize are
     * base-class hooks with empty bodies here.
     */
    override fun initLayout(): Int = R.layout.activity_upload_idcard
    override fun onPre() {}
    override fun refreshCartSize() {}

    /**
     * mContext is assigned first because the listeners and setIDCardFrontBackParam below all use
     * it.
     */
    override fun initView() {
        mContext = this
        layoutFront.setOnClickListener(View.OnClickListener {
            // checkNameAndIDCard returns true when the input is invalid and has already shown a
            // reminder, so the tap does nothing until both fields pass.
            if (checkNameAndIDCard()) {
                return@OnClickListener
            }
            // Must be set before any dialog or upload, because onActivityResult, onUploading,
            // onUploaded and onUploadError read this flag to choose the side.
            mPresenter!!.mSelectedFront = true
            if (!isUploadFrontSuccess) {
                // mClickRetry is true only after a failed upload, so this tap re-sends the same
                // fileFront instead of opening the picker. Clearing it afterwards makes the next
                // tap open the dialog again unless another failure sets it.
                if (mClickRetry) {
                    mPresenter!!.getDataImageUpload(fileFront, this@UploadIDCardActivity)
                } else {
                    mPresenter!!.showDialog()
                }
                mClickRetry = false
            } else {
                // After a successful upload the tap opens the re-upload screen with the stored
                // file's path. Its result comes back as REQUEST_UPLOAD_FRONT in onActivityResult.
                if (fileFront != null) {
                    val intent = Intent(mContext, UploadIDCardAgainActivity::class.java)
                    intent.putExtra("direction", "FRONT")
                    intent.putExtra("photo_path", fileFront!!.absolutePath)
                    startActivityForResult(intent, REQUEST_UPLOAD_FRONT)
                } else {
                    mPresenter!!.showDialog()
                    mClickRetry = false
                }
            }
            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_upload_idcard_front))
        })

        // Mirrors the front listener, using fileBack, isUploadBackSuccess and REQUEST_UPLOAD_BACK,
        // and sets mSelectedFront to false.
        layoutBack.setOnClickListener(View.OnClickListener {
            if (checkNameAndIDCard()) {
                return@OnClickListener
            }
            mPresenter!!.mSelectedFront = false
            if (!isUploadBackSuccess) {
                if (mClickRetry) {
                    mPresenter!!.getDataImageUpload(fileBack, this@UploadIDCardActivity)
                } else {
                    mPresenter!!.showDialog()
                }
                mClickRetry = false
            } else {
                if (fileBack != null) {
                    val intent = Intent(mContext, UploadIDCardAgainActivity::class.java)
                    intent.putExtra("direction", "BACK")
                    intent.putExtra("photo_path", fileBack!!.absolutePath)
                    startActivityForResult(intent, REQUEST_UPLOAD_BACK)
                } else {
                    mPresenter!!.showDialog()
                    mClickRetry = false
                }
            }

            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_upload_idcard_back))
        })

        btn_commit.setOnClickListener(View.OnClickListener {
            if (needPicture) {//需要上传照片去判断照片是否上传
                // mIsCommit becomes true only in checkCanCommit, which runs after each successful
                // upload and needs both image keys, so with photos required a commit is impossible
                // until both sides are uploaded.
                if (mPresenter!!.mIsCommit) {
                    commitInfo()
                    BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_upload_idcard_upload))
                    tv_remind.text = ""
                } else {
                    tv_remind.text = "信息不完整"
                    val param = TreeMap<String, String>()
                    param["message"] = "信息不完整"
                    BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_upload_idcard_failed), param)

                }
            } else {//只需要判断姓名和身份证是不是在正确判断中
                if (!checkNameAndIDCard()) {
                    commitInfo()
                    BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_upload_idcard_upload))
                    tv_remind.text = ""
                }
            }
        })

        // Only edits to the ID field recompute the button state here. Changing the name alone does
        // not re-run this check.
        edt_id_card.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                tv_remind.text = ""
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Example: with an empty name the button stays disabled whatever number is typed;
                // with a name, it enables only once IDCardCheckUtils accepts the full number.
                btn_commit.isEnabled = !edt_name.text.isNullOrEmpty() && IDCardCheckUtils.getInstance().isValidatedAllIdcard(s?.toString() ?: "")
            }

        })
        //设置正反面上传照片区域的高度
        setIDCardFrontBackParam()

        // Reports the page type to Sensor; the page name and id are sent as empty strings.
        Sensor.upPData(mapOf("current_page_type" to "新增实名认证页",
                "current_page_name" to "",
                "current_page_id" to ""))
    }

    private fun setIDCardFrontBackParam() {
        val params = layoutFront.layoutParams as LinearLayout.LayoutParams
        //设计稿的宽度是160,高度是104
        params.width = (UIUtils.getScreenWidth(mContext) - UIUtils.dp2px(55)) / 2
        params.height = params.width * 104 / 160
        // Both areas receive the same LayoutParams instance, so they always share one size.
        layoutFront.layoutParams = params
        layoutBack.layoutParams = params
    }

    override fun initHeaderView() {
        // Setting the result before finish means the caller gets RESULT_OK even when nothing was
        // submitted.
        header_view.leftView.setOnClickListener { it ->
            //事先返回一个null表示没有操作也可以返回数据
            callBack(null)
            finish()
        }
    }

    /**
     * Always reports RESULT_OK. For a JS caller the bean is serialized with GsonUtils.mGson and
     * sent with callBackId, which came from the start intent, so the JS side can match the reply
     * to its request. Other callers get an empty intent.
     */
    private fun callBack(o: JSCardAuthenticationCallBackBean?) {
        //如果mIsJs为true则需要返回数据给JS
        if (mIsJs) {
            val intent = Intent()
            intent.putExtra("ResultIntentStringExtraJSCallbackParam", GsonUtils.mGson.toJson(o))
            intent.putExtra("ResultIntentStringExtraJSCallbackId", callBackId)
            setResult(Activity.RESULT_OK, intent)
        } else {
            setResult(Activity.RESULT_OK, Intent())
        }
    }

    override fun onBackPressed() {
        //事先返回一个null表示没有操作也可以返回数据
        callBack(null)
        super.onBackPressed()
    }

    /**
     * mIsJs and callBackId come from the launching intent and shape callBack. mOrderId is passed
     * to both commit paths. needPicture switches between photo-based and field-only submission.
     */
    private var mIsJs = false
    private var mOrderId: String? = null
    private var mIdCardName: String? = null
    private var mIdCardNum: String? = null
    private var needPicture = false
    /**
     * Defaults to STRING_ADD; only an extra exactly equal to STRING_UPDATE selects the update path
     * in commitInfo.
     */
    private var isAddOrUpdate: String = STRING_ADD
    private var callBackId: String? = ""
    override fun initData() {
        // The presenter is created and its callbacks are registered before the extras are read.
        // Every listener dereferences mPresenter with !!, so it must exist before any tap.
        mPresenter = UploadIdCardPresenter(mContext as Activity)
        mPresenter!!.setCommitDataCallBack(this)
        mPresenter!!.setUploadIDCardCallBack(this)
        mPresenter!!.setSelectDialogCallBack(object : UploadIdCardPresenter.SelectDialogCallBack {
            override fun onSelectCamera() {
                // Both CAMERA and WRITE_EXTERNAL_STORAGE must be granted before takePhoto runs; if
                // either is refused, a toast is shown and no capture starts.
                SoulPermission.getInstance().checkAndRequestPermissions(
                        Permissions.build(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        object : CheckRequestPermissionsListener {
                            override fun onAllPermissionOk(allPermissions: Array<Permission>?) {
                                takePhoto()
                            }

                            override fun onPermissionDenied(refusedPermissions: Array<Permission>?) {
                                ToastUtils.show("很抱歉，未能获取相机权限。")
                            }
                        })
            }

            override fun onSelectPhoto() {
                SoulPermission.getInstance().checkAndRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, object : CheckRequestPermissionListener {
                    override fun onPermissionOk(permission: Permission?) {
                        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        intent.type = "image/*"
                        // Request code 1 is handled as the gallery branch in onActivityResult.
                        startActivityForResult(intent, 1)
                    }

                    override fun onPermissionDenied(permission: Permission?) {
                        ToastUtils.show("很抱歉，未能获取相册权限。")
                    }
                })
            }
        })

        //是否是JS调取过来的
        mIsJs = (intent.getBooleanExtra("js", false))
        callBackId = (intent.getStringExtra("StartIntentStringExtraJSCallbackId"))
        mOrderId = intent.getStringExtra(Constant.ORDER_CODE)
        mIdCardName = intent.getStringExtra(Constant.RECEIVER_NAME)
        mIdCardNum = intent.getStringExtra(Constant.KEY_EXTRA_ID_CARD)
        // A missing extra falls back to STRING_ADD.
        isAddOrUpdate = intent.getStringExtra(KEY_EXTRA_ADD_OR_UPDATE) ?: STRING_ADD
        needPicture = intent.getBooleanExtra(NEED_UPLOAD_ID_CARD, false)
        // When no photos are needed, the whole upload section is hidden and only the name and
        // number are submitted.
        layoutUploadIDCard.visibility = if (needPicture) View.VISIBLE else View.GONE
        //名字不为空时不可编辑
        if (!mIdCardName.isNullOrEmpty()) {
            edt_name.setText(mIdCardName)
            edt_name.isFocusable = false
            edt_name.setFocusableInTouchMode(false)
        } else {
            edt_name.setFocusableInTouchMode(true)
            edt_name.isFocusable = true
            edt_name.requestFocus()
        }

        // A prefilled ID number is locked like the name. When absent, the field keeps its layout
        // focus settings, since there is no else branch.
        if (!mIdCardNum.isNullOrEmpty()) {
            edt_id_card.setText(mIdCardNum)
            edt_id_card.isFocusable = false
            edt_id_card.setFocusableInTouchMode(false)
        }

        // Sets the starting state: enabled when no photos are needed, otherwise disabled until
        // checkCanCommit enables it after both uploads.
        btn_commit.isEnabled = !needPicture
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        UIUtils.printLog("onActivityResult")
        // Results other than RESULT_OK, such as a cancelled camera, picker or crop, are ignored.
        // Request codes 0 and 1 match the camera and gallery launches; 13 to 15 are the companion
        // constants.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                0 -> { //相机
                    try {
                        // The new temp file becomes the crop output and is read back under
                        // REQUEST_IMAGE_CROP. If it cannot be created, the camera branch returns
                        // without cropping.
                        mImageFile = FileUtils.createTempImageFile()
                    } catch (e: IOException) {
                        e.printStackTrace()
                        return
                    }
                    // tempCameraFile is the companion field that takePhoto filled with the capture
                    // target.
                    FileUtils.cropImage(this, tempCameraFile, mImageFile, REQUEST_IMAGE_CROP)
                }
                1 -> { //相册
                    try {
                        mImageFile = FileUtils.createTempImageFile()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                    FileUtils.cropImage(this, data?.data, mImageFile, REQUEST_IMAGE_CROP)
                }
                REQUEST_IMAGE_CROP -> {
                    // mImageFile was set just before the crop was launched.
                    mCurrFile = mImageFile!!.getPath()
                    UIUtils.printLog("REQUEST_IMAGE_CROP")
                    // The cropped file is stored for the side chosen at tap time, so a failed
                    // upload can be re-sent from fileFront or fileBack.
                    if (mPresenter!!.mSelectedFront) fileFront = mImageFile else fileBack = mImageFile
                    //上传裁剪后的图片
                    try {
                        mPresenter!!.getDataImageUpload(mImageFile, this@UploadIDCardActivity)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                REQUEST_UPLOAD_FRONT -> {
                    // The fields are validated again because they may have changed while the
                    // re-upload screen was open. The retry flag is cleared because a new file is
                    // being sent.
                    if (checkNameAndIDCard()) {
                        return
                    }
                    mPresenter!!.mSelectedFront = true
                    mClickRetry = false
                    // Relies on a RESULT_OK reply from the re-upload screen always carrying an
                    // intent with photo_path.
                    var photoPath = data!!.getStringExtra("photo_path")
                    // checkPhotoAndUpload returns a file to send, or null, in which case nothing
                    // is uploaded.
                    var compressImg = mPresenter!!.checkPhotoAndUpload(photoPath)

                    if (compressImg != null) {
                        mPresenter!!.getDataImageUpload(compressImg, this@UploadIDCardActivity)
                    }
                }
                REQUEST_UPLOAD_BACK -> {
                    if (checkNameAndIDCard()) {
                        return
                    }
                    mPresenter!!.mSelectedFront = false
                    mClickRetry = false
                    var photoPath = data!!.getStringExtra("photo_path")
                    var compressImg = mPresenter!!.checkPhotoAndUpload(photoPath)

                    if (compressImg != null) {
                        mPresenter!!.getDataImageUpload(compressImg, this@UploadIDCardActivity)
                    }
                }
            }
        }
    }

    /**
     * mImageFile links launching the crop to handling its result. mCurrFile keeps that file's
     * path. mPresenter is created in initData.
     */
    private var mImageFile: File? = null
    private var mCurrFile: String? = null
    private var mPresenter: UploadIdCardPresenter? = null

    /**
     * Both branches send the same trimmed name and number plus both image keys, which stay null
     * when no photos were uploaded. Results arrive through onCommitSuccess, onCommitFail or
     * onCommitError, because this activity is passed as the callback.
     */
    private fun commitInfo() {
        if (isAddOrUpdate == STRING_UPDATE) {
            val receiverName = edt_name.text.toString().trim()
            val receiverIdCardNo = edt_id_card.text.toString().trim()
            mPresenter!!.getDataUpdate(mOrderId, receiverName, receiverIdCardNo, idcardImg1, idcardImg2, this)
        } else {
            val receiverName = edt_name.text.toString().trim()
            val receiverIdCardNo = edt_id_card.text.toString().trim()
            mPresenter!!.getDataCommit(mOrderId, receiverName, receiverIdCardNo, idcardImg1, idcardImg2, this)
        }
    }

    /**
     * Creates the capture target and keeps it in the companion's tempCameraFile so that the camera
     * branch of onActivityResult can crop it. Request code 0 marks the camera result.
     */
    fun takePhoto() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        var file: File? = null //照片由相机拍摄
        try {
            file = FileUtils.createTempImageFile()
            tempCameraFile = file //给静态变量file赋值，用于重新拍摄
        } catch (e: IOException) {
            e.printStackTrace()
            return
        }

        if (file != null) {
            sFilePath = file.absolutePath
        }
        //file--->uri换手机中已拍摄的图片转换为Uri，以便发送给裁剪照片的应用
        sFileUri = Uri.fromFile(file)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0以上对file ---》uri进行了封装
            val values = ContentValues(1)
            values.put(MediaStore.Images.Media.DATA, sFilePath)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values))
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, sFileUri)
        }
        startActivityForResult(intent, 0)
        UIUtils.printLog("takePhoto")
    }

    /**
     * Resets mIsCommit, then checks the name, the number, the front key and the back key in that
     * order. The first one missing shows its reminder and returns, leaving mIsCommit false.
     * Example: after only the front upload succeeds, it stops at the back-key check. Only
     * emptiness is tested here, not the number's format.
     */
    private fun checkCanCommit() {
        tv_remind.text = ""
        mPresenter!!.mIsCommit = false
        val receiverName = edt_name.text.toString()
        if (receiverName.trim().isEmpty()) {
            tv_remind.text = "请输入姓名"
            return
        }
        val receiverIdCardNo = edt_id_card.text.toString()
        if (receiverIdCardNo.trim().isEmpty()) {
            tv_remind.text = "请输入身份证号"
            return
        }
        if (idcardImg1.isNullOrEmpty()) {
            tv_remind.text = "请上传正面身份证"
            return
        }
        if (idcardImg2.isNullOrEmpty()) {
            tv_remind.text = "请上传反面身份证"
            return
        }
        btn_commit.isEnabled = true
        mPresenter!!.mIsCommit = true
    }

    /**
     * Returns true when something is invalid, the reverse of a usual check, after showing the
     * matching reminder. It returns false and clears the reminder only when the name is non-blank
     * and IDCardCheckUtils accepts the trimmed number.
     */
    private fun checkNameAndIDCard(): Boolean {
        if (edt_name.text.toString().trim().isEmpty()) {
            tv_remind.text = UIUtils.getString(R.string.remind_receive_name)
            return true
        }

        if (!IDCardCheckUtils.getInstance().isValidatedAllIdcard(edt_id_card.text.toString().trim())) {
            tv_remind.text = UIUtils.getString(R.string.please_input_correct_card)
            return true
        }

        tv_remind.text = ""
        return false
    }

    /**
     * Reset on every resume and read on the next pause, so each resume-to-pause span is reported
     * to Sensor as its own view time.
     */
    private var pageStartTime: Long = 0
    override fun onResume() {
        super.onResume()
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_uploadCard))
        BeastTrackUtils.onTimerResume(mContext)
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {//停留该页面的时间
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_uploadCard))
        Sensor.t("ViewScreenTime",
                mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
        BeastTrackUtils.onTimerPause(mContext)
    }

    override fun onStop() {
        UIUtils.printLog("onStop")
        super.onStop()
    }

    override fun onDestroy() {
        UIUtils.printLog("onDestroy")
        super.onDestroy()
    }

    /**
     * The bean carries certificationId from the companion, the trimmed number and name, and, when
     * photos were required, both image keys with null turned into empty strings. callBack sets the
     * result before finish so the caller receives it.
     */
    override fun onCommitSuccess(certificationBean: CertificationBean?) {
        ToastUtils.show("实名信息提交成功！")
        var obj: JSCardAuthenticationCallBackBean? = null
        if (needPicture) {
            obj = JSCardAuthenticationCallBackBean(certificationId,
                    edt_id_card.text.toString().trim(),
                    edt_name.text.toString().trim(),
                    idcardImg1 ?: "",
                    idcardImg2 ?: "")
        } else {
            obj = JSCardAuthenticationCallBackBean(certificationId,
                    edt_id_card.text.toString().trim(),
                    edt_name.text.toString().trim())
        }
        callBack(obj)
        BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_upload_idcard_success))
        finish()
    }

    override fun onCommitFail(msg: String) {
        // Shows the presenter's message; the activity stays open so the user can correct the input
        // and commit again.
        tv_remind.text = msg
    }

    override fun onCommitError() {
        tv_remind.text = getString(R.string.remind_server)
    }

    /**
     * The updates are wrapped in runOnUiThread so they run on the main thread whichever thread
     * reports progress. Each call sets the cover and restarts the spinner on the side chosen by
     * mSelectedFront at that moment.
     */
    override fun onUploading(percent: Int) {
        if (mPresenter!!.mSelectedFront) {
            runOnUiThread {
                textview_message.text = "正在上传 $percent%"
                imgCoverFront.visibility = View.VISIBLE
                imgCoverFront.setImageDrawable(ColorDrawable(Color.parseColor("#c9c9c9")))
                startUploadingAnim(imageview_progress_spinner)
            }
        } else {
            runOnUiThread {
                textview_back_message.text = "正在上传 $percent%"
                imgCoverBack.visibility = View.VISIBLE
                imgCoverBack.setImageDrawable(ColorDrawable(Color.parseColor("#c9c9c9")))
                startUploadingAnim(imageview_back_progress_spinner)
            }
        }
    }

    /**
     * Loads a fresh rotating animation on every call, sets it to a linear interpolator and shows
     * the spinner. clearUploadingAnim is the matching undo used by both the success and failure
     * UI.
     */
    private fun startUploadingAnim(imageview_progress_spinner: ImageView) {
        val anim = AnimationUtils.loadAnimation(mContext, R.anim.always_rotating_anim)
        val interpolator = LinearInterpolator()
        anim!!.interpolator = interpolator
        imageview_progress_spinner.visibility = View.VISIBLE
        imageview_progress_spinner.startAnimation(anim)
    }

    private fun clearUploadingAnim(imageview_progress_spinner: ImageView) {
        imageview_progress_spinner.clearAnimation()
        imageview_progress_spinner.visibility = View.GONE
    }

    /**
     * fileFront and fileBack hold the last file for each side, used for retries and for the
     * re-upload screen. idcardImg1 and idcardImg2 are the server keys sent on commit. mClickRetry
     * is shared by both sides. The two success flags choose between the picker and the re-upload
     * screen when a side is tapped.
     */
    private var fileFront: File? = null
    private var fileBack: File? = null
    private var idcardImg1: String? = null
    private var idcardImg2: String? = null
    private var mClickRetry = false
    private var isUploadFrontSuccess = false
    private var isUploadBackSuccess = false

    /**
     * Parses the upload response with Gson into StringBean and applies it to the side chosen by
     * mSelectedFront. Success stores the key and the file, then calls checkCanCommit. Failure
     * shows the failed UI, logs the server message and arms mClickRetry.
     */
    override fun onUploaded(value: String, file: File) {
        try {
            val stringBean = GsonUtils.mGson.fromJson(value, StringBean::class.java)
            // Only a code starting with STATUS_OK counts as success; anything else, including a
            // null code, takes the failure branch. A parse exception is handled as an upload
            // error.
            if (stringBean?.code != null && stringBean!!.code!!.startsWith(Constant.HTTP_STATUS_CODE.STATUS_OK)) {//接口请求成功;其他是为业务失败
                if (mPresenter!!.mSelectedFront) {
                    setFrontUploadedSuccessUi()
                    // Double quotes are stripped from the returned data, so a value of "\"k1\"" is
                    // stored as k1.
                    idcardImg1 = stringBean.data?.replace("\"", "")
                    isUploadFrontSuccess = true
                    // The file is also stored when the upload starts, so a failure can be retried.
                    // After success, a later tap on this side opens the re-upload screen instead of the picker.
                    fileFront = file
                } else {
                    setBackUploadedSuccessUi()
                    idcardImg2 = stringBean.data?.replace("\"", "")
                    isUploadBackSuccess = true
                    fileBack = file
                }
                // Running after every success is what enables commit once the second side has
                // finished.
                checkCanCommit()
            } else {
                val params = TreeMap<String, String>()
                // A null server message is tracked as an empty string.
                params["message"] = stringBean!!.message ?: ""
                if (mPresenter!!.mSelectedFront) {
                    setFrontUploadedFailedUi()
                    isUploadFrontSuccess = false
                    BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_upload_idcard_front_failed), params)
                } else {
                    setBackUploadedFailedUi()
                    isUploadBackSuccess = false
                    BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_upload_idcard_back_failed), params)
                }
                mClickRetry = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            onUploadError()
        }
    }


    /**
     * Gson target for the upload response; any key missing from the JSON leaves its field null.
     */
    class StringBean {
        var data: String? = null
        var code: String? = null
        var message: String? = null
    }

    /**
     * Gives the same failure handling as a business failure, but logs the generic server reminder.
     * It also runs when parsing in onUploaded throws.
     */
    override fun onUploadError() {
        val params = TreeMap<String, String>()
        params["message"] = UIUtils.getString(R.string.remind_server)
        if (mPresenter!!.mSelectedFront) {
            setFrontUploadedFailedUi()
            isUploadFrontSuccess = false
            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_upload_idcard_front_failed), params)
        } else {
            setBackUploadedFailedUi()
            isUploadBackSuccess = false
            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_upload_idcard_back_failed), params)
        }
        mClickRetry = true
    }

    /**
     * Stops the spinner, hides the grey cover and shows the preview view with the presenter's
     * mWaterBitmap. The reverse-side version below does the same for the back views.
     */
    private fun setFrontUploadedSuccessUi() {
        clearUploadingAnim(imageview_progress_spinner)
        imgCoverFront.visibility = View.GONE
        dvw_front.visibility = View.VISIBLE
        LoadBitmapUtils.loadBitmap(dvw_front, mPresenter!!.mWaterBitmap)
        textview_message.text = "上传成功！"
    }

    /**
     * The cover, made visible in onUploading, stays visible with the placeholder image, and the
     * preview is hidden.
     */
    private fun setFrontUploadedFailedUi() {
        clearUploadingAnim(imageview_progress_spinner)
        dvw_front.visibility = View.GONE
        imgCoverFront.setImageResource(R.drawable.ic_upload_id_card_front_placeholder)
        textview_message.text = "上传失败,点击重新上传"
    }

    private fun setBackUploadedSuccessUi() {
        clearUploadingAnim(imageview_back_progress_spinner)
        imgCoverBack.visibility = View.GONE
        dvw_reverse_side.visibility = View.VISIBLE
        LoadBitmapUtils.loadBitmap(dvw_reverse_side, mPresenter!!.mWaterBitmap)
        textview_back_message.text = "上传成功！"
    }

    private fun setBackUploadedFailedUi() {
        clearUploadingAnim(imageview_back_progress_spinner)
        dvw_reverse_side.visibility = View.GONE
        imgCoverBack.setImageResource(R.drawable.ic_upload_id_card_back_placeholder)
        textview_back_message.text = "上传失败,点击重新上传"
    }

    /**
     * These members are shared by every instance. Request codes 13 to 15 are distinct from the 0
     * and 1 used for the camera and the gallery, so each result reaches its own branch.
     */
    companion object {

        var sFilePath: String? = null //照片的路径
        var sFileUri: Uri? = null //照片的uri地址
        var tempCameraFile: File? = null //临时缓存文件 ，用于存放拍照的原始图片
        const val REQUEST_IMAGE_CROP = 13
        const val REQUEST_UPLOAD_FRONT = 14
        const val REQUEST_UPLOAD_BACK = 15
        const val KEY_EXTRA_CERTIFICATION_ID = "KEY_EXTRA_CERTIFICATION_ID"
        private val certificationId: String? = null
        /**
         * 是否需要上传身份证照片
         */
        const val NEED_UPLOAD_ID_CARD = "NEED_UPLOAD_ID_CARD"
        /**
         * 是否是新增还是编辑
         */
        const val KEY_EXTRA_ADD_OR_UPDATE = "KEY_EXTRA_ADD_OR_UPDATE"
        /**
         * The add/update extra is compared with == against these values, so the match is exact and
         * case-sensitive.
         */
        const val STRING_ADD = "ADD"
        const val STRING_UPDATE = "UPDATE"
    }
}
