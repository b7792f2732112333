/*
 * Runs an ID-card upload screen. It shows a bottom action sheet that offers the camera or the
 * album, and it turns a chosen photo path into a File or a Bitmap. It then stamps a watermark onto
 * the image, writes the image back to disk and uploads it as multipart. Last, it sends the
 * holder's name, card number and image values as JSON to a commit or an update endpoint. Outcomes
 * reach the owning screen through three optional listener interfaces set by the setters, and every
 * network call is bound to the given activity's lifecycle.
 */
package com.ixdeto.thebeast.presenter.order.idcard

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.dialog.ActionSheetDialog
import com.ixdeto.thebeast.model.JSPopoverBean
import com.ixdeto.thebeast.model.JSPopoverBean.Option
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.CertificationBean
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.Factory.StringConverterFactory
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RetrofitFactory
import com.ixdeto.thebeast.network.retrofit.RetrofitService
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.LoadBitmapUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.utils.downloadapk.listener.UploadProgressListener
import com.ixdeto.thebeast.utils.downloadapk.model.ProgressRequestBody
import com.ixdeto.thebeast.view.order.idcard.UploadIDCardActivity
import com.ixdeto.thebeast.view.order.idcard.adapter.JSPopoverAdapter
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.ArrayList
import java.util.TreeMap
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * mContext hosts the action sheet and is also the context passed to BaseObserver, to event
 * tracking and to the login alert.
 */
class UploadIdCardPresenter(private val mContext: Activity) {
    var mIsCommit = false
    var mSelectedFront = false
    /**
     * Holds the last watermarked bitmap from getDataImageUpload. It stays null until an upload
     * decodes a photo, and each later upload replaces it.
     */
    var mWaterBitmap: Bitmap? = null
    /**
     * Each listener is optional. Every call site checks for null, so events fired while a listener
     * is unset are dropped, and calling a setter again replaces the earlier listener.
     */
    private var mSelectDialogCallBack: SelectDialogCallBack? = null
    private var mCommitDataCallBack: CommitDataCallBack? = null
    private var mUploadIDCardCallBack: UploadIDCardCallBack? = null

    fun setSelectDialogCallBack(selectDialogCallBack: SelectDialogCallBack) {
        mSelectDialogCallBack = selectDialogCallBack
    }

    fun setCommitDataCallBack(commitDataCallBack: CommitDataCallBack) {
        mCommitDataCallBack = commitDataCallBack
    }

    fun setUploadIDCardCallBack(uploadIDCardCallBack: UploadIDCardCallBack) {
        mUploadIDCardCallBack = uploadIDCardCallBack
    }

    /**
     * Receives the action-sheet choice. Each tap fires at most one of the two methods, and the
     * sheet closes after it.
     */
    interface SelectDialogCallBack {
        fun onSelectCamera()
        fun onSelectPhoto()
    }

    /**
     * Shared by getDataCommit and getDataUpdate, so a listener cannot tell from the callback which
     * request produced it. onCommitFail carries a server or parse message, and onCommitError
     * signals a transport-level failure.
     */
    interface CommitDataCallBack {
        fun onCommitSuccess(certificationBean: CertificationBean?)
        fun onCommitFail(msg: String)
        fun onCommitError()
    }

    /**
     * Follows one upload: onPre first, then onUploading for each progress report, then exactly one
     * of onUploaded or onUploadError. Early exits in getDataImageUpload can skip all of these
     * except onPre.
     */
    interface UploadIDCardCallBack {
        fun onPre()
        fun onUploading(percent: Int)
        fun onUploaded(value: String, file: File)
        fun onUploadError()
    }

    /**
     * Returns null for a null or empty path. Otherwise it returns the decoded bitmap, and any
     * exception on the way also ends in null.
     */
    fun getBitmap(photo_path: String?): Bitmap? {
        return if (photo_path.isNullOrEmpty()) {
            null
        } else try {
            val file = File(photo_path)
            // A missing path is created as an empty file instead of being reported. Decoding an
            // empty file gives no bitmap, so the compress call below throws and the catch returns
            // null.
            if (!file.exists()) {
                file.createNewFile()
            }
            val bos = ByteArrayOutputStream()
            val `is` = FileInputStream(file)
            val mBitmap = `is`.use { BitmapFactory.decodeStream(it) }
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos)
            mBitmap
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    }

    /**
     * Only resolves the path to an existing File and uploads nothing. A missing path is created
     * empty, so null comes back only for a null or empty path or an IOException from file
     * creation.
     */
    fun checkPhotoAndUpload(photo_path: String?): File? {
        return if (photo_path.isNullOrEmpty()) {
            null
        } else try {
            val file = File(photo_path)
            if (!file.exists()) {
                file.createNewFile()
            }
            if (file.exists()) file else null
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }

    }

    /**
     * Builds the two-option sheet and shows it at the bottom of the screen. The sheet is styled
     * inside onSetParams, which ActionSheetDialog invokes.
     */
    fun showDialog() {
        val bean = JSPopoverBean()
        bean.title = "上传身份证"
        bean.closeButtonText = "返回"
        val options = ArrayList<Option>()
        val option1: Option
        option1 = Option()
        option1.text = "拍照"
        val option2 = Option()
        option2.text = "从相册选取"
        options.add(option1)
        options.add(option2)
        bean.options = options
        val dialog = ActionSheetDialog(mContext)
        dialog.setOnSetParamsListener(object : ActionSheetDialog.OnSetParamsListener {
            override fun onSetParams() {
                dialog.setRecyclerViewLayout(LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false))
                dialog.setTitleCenter()
                dialog.setDialogMargin(20, 0, 20, 20)
                dialog.setButtonLineHide()
                val button: Button = dialog.button
                button.text = bean.closeButtonText
                button.setTextColor(UIUtils.getColor(R.color.text_color_selected))
                button.setBackgroundResource(R.drawable.action_sheet_popover_button)
                button.setOnClickListener(View.OnClickListener { dialog.dismiss() })
                // The close button is 48dp tall, converted to pixels. The 20 in setMargins is raw
                // pixels.
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dip2px(48.0))
                params.setMargins(0, 20, 0, 0)
                button.layoutParams = params

                val recyclerView = dialog.recyclerView
                recyclerView.setBackgroundResource(R.drawable.action_sheet_popover_recycleview)
                val adapter = JSPopoverAdapter(recyclerView, bean.options!!)
                adapter.setLoadingComplete()
                // Marks the last option as current, which is index 1 with the two options built
                // above.
                adapter.currentPosition = bean.options!!.size - 1
                adapter.setOnItemClickListener(object : JSPopoverAdapter.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        // Positions follow the order in which the options were added: 0 is the
                        // camera entry and 1 the album entry. Any other position only dismisses
                        // the sheet.
                        when (position) {
                            0 -> if (mSelectDialogCallBack != null) {
                                mSelectDialogCallBack!!.onSelectCamera()
                            }
                            1 -> if (mSelectDialogCallBack != null) {
                                mSelectDialogCallBack!!.onSelectPhoto()
                            }
                        }
                        dialog.dismiss()
                    }
                })
                dialog.setRecyclerViewAdapter(adapter)
                dialog.setTitleBack(R.drawable.action_sheet_popover_title)
                dialog.setTitle(bean.title)
            }

            override fun onDismiss() {

            }
        })
        val window = dialog.window
        val params = window!!.attributes

        window!!.setGravity(Gravity.BOTTOM)

        dialog.show()

        // Width and height are applied after show(), starting from a copy of the window's current
        // attributes. The sheet then spans the full width, wraps its content height and stays at
        // the bottom gravity set earlier.
        params.copyFrom(window!!.attributes)
        params.width = ViewGroup.LayoutParams.MATCH_PARENT

        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes = params
    }

    /**
     * Takes the photo file through decode, watermark and overwrite on disk, then uploads it.
     * Results go to mUploadIDCardCallBack, with the activity used only to bind the request's
     * lifecycle.
     */
    fun getDataImageUpload(file: File?, mUploadIDCardActivity: UploadIDCardActivity) {
        // A null file returns before onPre, so the listener receives nothing at all.
        if (file == null) return
        if (mUploadIDCardCallBack != null) {
            mUploadIDCardCallBack!!.onPre()
        }
        val out = ByteArrayOutputStream()
        var `is`: InputStream?
        try {
            `is` = FileInputStream(file)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return
        }

        val mBitmap = `is`.use { BitmapFactory.decodeStream(it) }
        // An undecodable file reports onUploadError and stops before anything is written or sent.
        if (mBitmap == null) {
            if (mUploadIDCardCallBack != null) {
                mUploadIDCardCallBack!!.onUploadError()
            }
            return
        }
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
        val resources = UIUtils.getResources()
        // The watermark resource is decoded downsampled through inSampleSize, so it is combined
        // with the photo at a reduced size, not at its full resolution.
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = false
        options.inSampleSize = 6//压缩为原图1/6
        val bmpWaterMark = BitmapFactory.decodeResource(resources, R.mipmap.ic_idcard_clearance, options)
        mWaterBitmap = LoadBitmapUtils.watermarkBitmap(mBitmap, bmpWaterMark, "")
        try {
            // The watermarked JPEG overwrites the user's original file, so the upload below sends
            // the stamped image. A write failure is only logged, and the upload still goes ahead
            // with whatever the file then holds.
            val bos = BufferedOutputStream(FileOutputStream(file))
            mWaterBitmap!!.compress(Bitmap.CompressFormat.JPEG, 90, bos)
            bos.close()
            out.flush()
            out.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // The progress listener forwards currentBytesCount unchanged to onUploading, whatever unit
        // ProgressRequestBody reports in.
        val progressRequestBody = ProgressRequestBody(file, "/image", object : UploadProgressListener {
            override fun onProgress(currentBytesCount: Int) {
                if (mUploadIDCardCallBack != null) {
                    mUploadIDCardCallBack!!.onUploading(currentBytesCount)
                }
            }
        })
        // The multipart field is named "image" and carries the file's own name as its filename.
        val parts = MultipartBody.Part.createFormData("image", file.name, progressRequestBody)

        val description = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_FORM_DATA), file.name)
        // A separate Retrofit instance with the string converter is built on each call, so the
        // response arrives as a raw String. It still shares RetrofitFactory's base URL and HTTP
        // client.
        val retrofit = Retrofit.Builder()
                .baseUrl(RetrofitFactory.BASE_URL)
                .addConverterFactory(StringConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(RetrofitFactory.getClient())
                .build()
        val mNetApi = retrofit.create(RetrofitService::class.java)
        mNetApi.getIdcardImageUpload(description, parts)
                .compose<String>(mUploadIDCardActivity.bindToLifecycle())
                .compose(RxSchedulers.composeNormal<String>())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    // The raw response string is handed over together with the uploaded file,
                    // which by now holds the watermarked image.
                    override fun onNext(value: String) {
                        if (mUploadIDCardCallBack != null) {
                            mUploadIDCardCallBack!!.onUploaded(value, file)
                        }
                    }

                    override fun onError(e: Throwable) {
                        if (mUploadIDCardCallBack != null) {
                            mUploadIDCardCallBack!!.onUploadError()
                        }
                    }
                })
    }

    /**
     * Sends a new certification as JSON. Success with data calls onCommitSuccess, and every other
     * outcome calls onCommitFail or onCommitError, apart from the authentication case, which shows
     * a login alert.
     */
    fun getDataCommit(mOrderid: String?, name: String, idcard: String, image1: String?, image2: String?, mUploadIDCardActivity: UploadIDCardActivity) {
        // TreeMap sorts the keys, so the JSON always lists them alphabetically, for example
        // {"idcardImg1":…,"idcardImg2":…,"idcardName":…,"idcardNo":…,"orderId":…}.
        val map = TreeMap<String, String>()
        if (!mOrderid.isNullOrEmpty()) {
            map["orderId"] = mOrderid!!
        }
        map["idcardName"] = name
        map["idcardNo"] = idcard
        // The images are left out only when null, so an empty string is still sent. orderId, by
        // contrast, is dropped when null or empty.
        if (image1 != null) {
            map["idcardImg1"] = image1
        }
        if (image2 != null) {
            map["idcardImg2"] = image2
        }
        val mRequestBody = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson(map))
        NetApi.getIdCardCommit(mRequestBody)
                .compose(mUploadIDCardActivity.bindToLifecycle<BaseEntity<CertificationBean>>())
                .compose(RxSchedulers.composeShowJSLoading<BaseEntity<CertificationBean>>(mUploadIDCardActivity))
                .subscribe(object : BaseObserver<CertificationBean>(mContext) {
                    // A successful response without data counts as a parse failure and goes to
                    // onCommitFail, not onCommitSuccess.
                    override fun onHandleSuccess(value: BaseEntity<CertificationBean>) {
                        val mData = value.data
                        if (mData != null) {
                            if (mCommitDataCallBack != null) {
                                mCommitDataCallBack!!.onCommitSuccess(mData)
                            }
                        } else {
                            if (mCommitDataCallBack != null) {
                                mCommitDataCallBack!!.onCommitFail("数据解析失败")
                            }
                        }
                    }

                    // For an authentication failure, the login alert is the only reaction, and
                    // neither commit callback fires.
                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(mContext)
                    }

                    // Records a tracking event with the server's message before passing that same
                    // message to onCommitFail.
                    override fun onHandleError(msg: String) {
                        val eventMap = TreeMap<String, String>()
                        eventMap["message"] = msg
                        BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_upload_idcard_failed), eventMap)
                        if (mCommitDataCallBack != null) {
                            mCommitDataCallBack!!.onCommitFail(msg)
                        }
                    }

                    // super.onError runs first so BaseObserver's own error handling still happens.
                    // Tracking then records the generic server-reminder text, because the
                    // throwable carries no server message.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        val eventMap = TreeMap<String, String>()
                        eventMap["message"] = UIUtils.getString(R.string.remind_server)
                        BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_upload_idcard_failed), eventMap)
                        if (mCommitDataCallBack != null) {
                            mCommitDataCallBack!!.onCommitError()
                        }
                    }
                })
    }

    /**
     * Builds the same payload as getDataCommit but sends it to the update endpoint, with identical
     * success, failure and tracking paths through the same CommitDataCallBack.
     */
    fun getDataUpdate(mOrderid: String?, name: String, idcard: String, image1: String?, image2: String?, mUploadIDCardActivity: UploadIDCardActivity) {
        val map = TreeMap<String, String>()
        if (!mOrderid.isNullOrEmpty()) {
            map["orderId"] = mOrderid!!
        }
        map["idcardName"] = name
        map["idcardNo"] = idcard
        // As in getDataCommit, a null image is omitted while an empty one is sent.
        if (image1 != null) {
            map["idcardImg1"] = image1
        }
        if (image2 != null) {
            map["idcardImg2"] = image2
        }
        val mRequestBody = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson(map))
        NetApi.getIdCardUpdate(mRequestBody)
                .compose(mUploadIDCardActivity.bindToLifecycle<BaseEntity<CertificationBean>>())
                .compose(RxSchedulers.composeShowJSLoading<BaseEntity<CertificationBean>>(mUploadIDCardActivity))
                .subscribe(object : BaseObserver<CertificationBean>(mContext) {
                    // As with a commit, missing data counts as a parse failure and goes to
                    // onCommitFail.
                    override fun onHandleSuccess(value: BaseEntity<CertificationBean>) {
                        val mData = value.data
                        if (mData != null) {
                            if (mCommitDataCallBack != null) {
                                mCommitDataCallBack!!.onCommitSuccess(mData)
                            }
                        } else {
                            if (mCommitDataCallBack != null) {
                                mCommitDataCallBack!!.onCommitFail("数据解析失败")
                            }
                        }
                    }

                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(mContext)
                    }

                    override fun onHandleError(msg: String) {
                        val eventMap = TreeMap<String, String>()
                        eventMap["message"] = msg
                        BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_upload_idcard_failed), eventMap)
                        if (mCommitDataCallBack != null) {
                            mCommitDataCallBack!!.onCommitFail(msg)
                        }
                    }

                    // Runs super.onError first, then tracks the failure under the same
                    // upload-failure event name that commit uses.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        val eventMap = TreeMap<String, String>()
                        eventMap["message"] = UIUtils.getString(R.string.remind_server)
                        BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_upload_idcard_failed), eventMap)
                        if (mCommitDataCallBack != null) {
                            mCommitDataCallBack!!.onCommitError()
                        }
                    }
                })
    }
}
