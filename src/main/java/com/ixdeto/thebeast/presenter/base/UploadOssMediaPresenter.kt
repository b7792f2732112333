/*
 * Turns files already uploaded to OSS into media beans and posts such beans to the server as JSON.
 * uploadMediaBeanAfterOSS matches each file to its upload URL by absolute path and to its
 * LocalMedia by index. It fills in type, pixel size and size in KB, then hands one bean or a list
 * to SaveMediaBeanAfterOSSCallBack. uploadDiscoverMediaBean and uploadDiscoverMediaBeanList
 * serialize beans into sorted maps and send them through NetApi. Their results go to the matching
 * callback. Both posting calls are bound to the activity's lifecycle and dismiss the
 * JSProgressDialogUtils dialog on success and on error.
 */
package com.ixdeto.thebeast.presenter.base

import android.graphics.BitmapFactory
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.model.discover.BaseMediaBeanUploaded
import com.ixdeto.thebeast.model.discover.BaseOSSMediaBean
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxFilterException
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.JSProgressDialogUtils
import com.trello.rxlifecycle2.components.support.RxFragmentActivity
import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.File
import java.util.TreeMap

/**
 * 调用uploadMediaBeanAfterOSS 后由saveMediaBeanAfterOSSCallBack接收生成的bean
 */
open class UploadOssMediaPresenter(private val activity: RxFragmentActivity,
                              private val uploadMediaBeanCallBack: UploadMediaBeanCallBack,
                              private val uploadMediaBeanListCallBack: UploadMediaBeanListCallBack,
                              private val saveMediaBeanAfterOSSCallBack: SaveMediaBeanAfterOSSCallBack) {


    /**
     * The three arguments are read as parallel lists, where index i of filesToUpload and
     * imageListToUpload describe the same item.
     */
    fun uploadMediaBeanAfterOSS(mOSSUploadedUrlMap: HashMap<String, String>,
                                filesToUpload: ArrayList<File>,
                                imageListToUpload: ArrayList<LocalMedia>) {
        // If any size differs, nothing is built and no callback fires; for example, two files with
        // only one URL in the map end the call silently.
        if (mOSSUploadedUrlMap.size == filesToUpload.size &&
                filesToUpload.size == imageListToUpload.size) {

            // Empty inputs pass the size check and reach the list branch, so onSaveListBeanSuccess
            // receives an empty list.
            if (filesToUpload.size == 1) {
                val uploadedBean = BaseOSSMediaBean()
                // Upload URLs are looked up by file path, so two files with the same name keep
                // one entry each. A path with no entry gives an empty URL.
                uploadedBean.url = mOSSUploadedUrlMap[filesToUpload[0].absolutePath] ?: ""
                // The type comes from the LocalMedia's pictureType, not from the file on disk.
                uploadedBean.type = if (PictureMimeType.isVideo(imageListToUpload[0].pictureType)) {
                    "VIDEO"
                } else {
                    "IMAGE"
                }

                if (!PictureMimeType.isVideo(imageListToUpload[0].pictureType)) {
                    // With inJustDecodeBounds set, decodeFile reads only the header and allocates
                    // no bitmap, leaving the size in outWidth/outHeight; these are -1 when the
                    // file cannot be decoded.
                    val options = BitmapFactory.Options()
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(filesToUpload[0].absolutePath, options)
                    uploadedBean.width = options.outWidth
                    uploadedBean.height = options.outHeight
                } else {
                    // BitmapFactory cannot read video frames, so video dimensions come from the
                    // LocalMedia instead.
                    uploadedBean.width = imageListToUpload[0].width
                    uploadedBean.height = imageListToUpload[0].height
                }

                println("UploadDiscoverContentPresenter bean.width=${uploadedBean.width} bean.height=${uploadedBean.height}")
                // Size is in whole KB, truncated by integer division: 1500 bytes gives 1 and
                // anything under 1024 bytes gives 0.
                uploadedBean.size = filesToUpload[0].length() / 1024

                saveMediaBeanAfterOSSCallBack.onSaveSingleBeanSuccess(uploadedBean)
            } else {
                val uploadedBeanList = arrayListOf<BaseOSSMediaBean>()
                // Each index gets the same URL, type, dimension and size rules as the single-file
                // branch, and list order follows filesToUpload.
                for (i in filesToUpload.indices) {
                    val uploadedBean = BaseOSSMediaBean()
                    uploadedBean.url = mOSSUploadedUrlMap[filesToUpload[i].absolutePath] ?: ""
                    uploadedBean.type = if (PictureMimeType.isVideo(imageListToUpload[i].pictureType)) {
                        "VIDEO"
                    } else {
                        "IMAGE"
                    }

                    if (!PictureMimeType.isVideo(imageListToUpload[i].pictureType)) {
                        val options = BitmapFactory.Options()
                        options.inJustDecodeBounds = true
                        BitmapFactory.decodeFile(filesToUpload[i].absolutePath, options)
                        uploadedBean.width = options.outWidth
                        uploadedBean.height = options.outHeight
                    } else {
                        uploadedBean.width = imageListToUpload[i].width
                        uploadedBean.height = imageListToUpload[i].height
                    }

                    println("UploadDiscoverContentPresenter bean.width=${uploadedBean.width} bean.height=${uploadedBean.height}")
                    uploadedBean.size = filesToUpload[i].length() / 1024

                    uploadedBeanList.add(uploadedBean)
                }

                saveMediaBeanAfterOSSCallBack.onSaveListBeanSuccess(uploadedBeanList)
            }
        }
    }

    /**
     * Receives the result of uploadMediaBeanAfterOSS: exactly one bean for one file, otherwise a
     * list.
     */
    interface SaveMediaBeanAfterOSSCallBack {
        fun onSaveSingleBeanSuccess(bean: BaseOSSMediaBean)

        fun onSaveListBeanSuccess(list: ArrayList<BaseOSSMediaBean>)
    }


    fun uploadDiscoverMediaBean(bean: BaseOSSMediaBean) {
        // TreeMap orders keys, so the JSON fields come out as height, size, type, url, width; the
        // numbers are sent as strings.
        val mMapBody = TreeMap<String, Any>().apply {
            this["type"] = bean.type
            this["width"] = bean.width.toString()
            this["height"] = bean.height.toString()
            this["size"] = bean.size.toString()
            this["url"] = bean.url
        }

        val requestBody = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson(mMapBody))
        NetApi.uploadDiscoverMediaBean(requestBody)
                .compose(activity.bindToLifecycle())
                .compose(RxFilterException.filterNormalException())
                .map { t -> t.data }
                .subscribe({
                    // Only the dialog dismissal is posted to the UI thread; the success callback
                    // runs on whatever thread delivers the result.
                    activity.runOnUiThread { JSProgressDialogUtils.dismiss() }
                    if (it != null) {
                        uploadMediaBeanCallBack.onUploadMediaBeanSuccess(it)
                    }
                }, {
                    activity.runOnUiThread {
                        JSProgressDialogUtils.dismiss()
                        // An error with a null message still dismisses the dialog but reaches no
                        // callback.
                        if (it.message != null) {
                            uploadMediaBeanCallBack.onUploadMediaError(it.message!!)
                        }
                    }
                })
    }

    /**
     * Results of uploadDiscoverMediaBean; errors arrive as message text only.
     */
    interface UploadMediaBeanCallBack {
        fun onUploadMediaBeanSuccess(beanUploaded: BaseMediaBeanUploaded)

        fun onUploadMediaError(msg: String)
    }

    /**
     * Each bean becomes its own sorted map and the body is a JSON array of them; an empty list
     * posts an empty array.
     */
    fun uploadDiscoverMediaBeanList(beanList: ArrayList<BaseOSSMediaBean>) {
        val mMapBodyList = mutableListOf<TreeMap<String, Any?>>()
        for (mediaBean in beanList) {
            val mapBody = TreeMap<String, Any?>().apply {
                this["type"] = mediaBean.type
                this["width"] = mediaBean.width.toString()
                this["height"] = mediaBean.height.toString()
                this["size"] = mediaBean.size.toString()
                this["url"] = mediaBean.url
            }

            mMapBodyList.add(mapBody)
        }

        val requestBody = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson(mMapBodyList))
        NetApi.uploadDiscoverMediaBeanList(requestBody)
                .compose(activity.bindToLifecycle())
                .compose(RxFilterException.filterNormalExceptionWithArray())
                .map { t -> t.data }
                .subscribe({
                    // As with the single upload, the dialog is dismissed on the UI thread but the
                    // list callback is not.
                    activity.runOnUiThread { JSProgressDialogUtils.dismiss() }
                    if (it != null) {
                        uploadMediaBeanListCallBack.onUploadMediaBeanListSuccess(it)
                    }
                }, {
                    activity.runOnUiThread {
                        JSProgressDialogUtils.dismiss()
                        if (it.message != null) {
                            uploadMediaBeanListCallBack.onUploadMediaError(it.message!!)
                        }
                    }
                })
    }

    /**
     * Results of uploadDiscoverMediaBeanList, with the same message-only error contract as
     * UploadMediaBeanCallBack.
     */
    interface UploadMediaBeanListCallBack {
        fun onUploadMediaBeanListSuccess(listMediaBeanUploaded: ArrayList<BaseMediaBeanUploaded>)

        fun onUploadMediaError(msg: String)
    }
}
