/*
 * Uploads local files to Alibaba Cloud OSS using temporary credentials that the SDK fetches from
 * an STS address built from stored preferences. Callers turn picker results into files with
 * getFileToUploadList, then pass them to ossUpload, or pass one file to ossUploadSingleFile. Each
 * upload call builds a new client, picks a bucket, gives every file a random object key and starts
 * asynchronous puts whose results come back through the callback interfaces. Started tasks sit in
 * the shared asyncTaskList, so clearTask can cancel the unfinished ones.
 */
package com.ixdeto.thebeast.view.picture

import android.content.Context

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.PreferenceUtils

import java.io.File
import java.util.UUID

object BeastOssUploadUtils {
    /**
     * Shared by both upload methods and clearTask; each upload call empties it without cancelling
     * what it held, so only tasks from the latest call stay reachable.
     */
    private val asyncTaskList = ArrayList<OSSAsyncTask<PutObjectResult>>()


    /**
     * For batch uploads; onOssUploading fires once, on the calling thread, before any put is
     * started.
     */
    interface OssUploadCallBack {
        fun onOssUploading()
        fun onOssUploadSuccess(
            mOSSUploadedUrlMap: HashMap<String, String>,
            imageListToUpload: ArrayList<LocalMedia>,
            filesToUpload: ArrayList<File>
        )

        fun onOssUploadFailed(clientException: ClientException?, serviceException: ServiceException?)
    }

    interface OssUploadSingleFileCallBack {
        fun onOssUploading()
        fun onOssUploadSuccess(mOSSUploadedUrl: String, fileToUpload: File)
        fun onOssUploadFailed(clientException: ClientException?, serviceException: ServiceException?)
    }

    /**
     * Returns one File per item, in input order, and an empty list for empty input. Any compressed
     * item uses compressPath, whether cut or not. A cut but uncompressed item uses cutPath. All
     * other items use path. For example, isCut true and isCompressed false gives cutPath, and both
     * true gives compressPath.
     */
    fun getFileToUploadList(imageListToUpload: ArrayList<LocalMedia>): ArrayList<File> {
        //获取需要上传的文件的list
        val fileToUploadList = ArrayList<File>()
        fileToUploadList.clear()
        for (file in imageListToUpload) {
            val uri = when {
                file.isCut and !file.isCompressed -> {
                    file.cutPath
                }
                (!file.isCompressed) and !(file.isCut and file.isCompressed) -> {
                    file.path
                }

                else -> {
                    file.compressPath
                }
            }

            fileToUploadList.add(File(uri))


            // Integer division rounds down, so a 1,500,000-byte file gives 1464 KB and then prints
            // 1mb, and anything under 1 MB prints 0mb.
            println("uploaddiscovercontentactivity file.size=${File(uri).length() / 1024 / 1024}mb")
        }
        return fileToUploadList
    }

    private fun getStsServer(context: Context): String {
        // Plain concatenation with no separators added, so any slashes or colons must already be
        // in the stored values or the constant.
        return PreferenceUtils.getBaseScheme(context) + PreferenceUtils.getBaseUrl(context) + PreferenceUtils.getBasePort(context) + Constant.OSS_KEY.STRING_STSSERVER
    }

    /**
     * The provider fetches STS credentials from stsServer when the client needs them; the
     * application context keeps the client from holding the caller's Context.
     */
    private fun initOSSClient(context: Context, stsServer: String): OSSClient {
        val endPoint = PreferenceUtils.getOssEndpoint(context)

// 设置请求和访问超时
        val conf = ClientConfiguration()
        // 连接超时，15秒。
        conf.connectionTimeout = 15 * 1000
        // Socket超时，15秒。
        conf.socketTimeout = 15 * 1000
        // 每次请求并发数
        conf.maxConcurrentRequest = 9
        // 失败后重试次数,2次
        conf.maxErrorRetry = 2
        // Turns on SDK logging each time a client is built.
        OSSLog.enableLog()


        // 从STS服务获取临时凭证
        val provider = OSSAuthCredentialsProvider(stsServer)

        return OSSClient(context.applicationContext, endPoint, provider, conf)
    }

    fun ossUpload(
        context: Context,
        imageListToUpload: ArrayList<LocalMedia>,
        filesToUpload: ArrayList<File>,
        mOssUploadCallBack: OssUploadCallBack
    ) {
        // Everything below runs with a client built fresh for this call.
        val stsServer = getStsServer(context)
        val ossClient = initOSSClient(context, stsServer)
        asyncTaskList.clear()

        val mOSSUploadedUrlMap = HashMap<String, String>()

        mOssUploadCallBack.onOssUploading()
        for (file in filesToUpload) {
            // The test bucket is chosen when "test" appears anywhere in the STS address, host name
            // included; the result is the same for every file.
            val bucketName = if (stsServer.contains("test")) {
                Constant.OSS_KEY.STRING_BUCKET_NAME_BEAST_TEST
            } else {
                Constant.OSS_KEY.STRING_BUCKET_NAME_BEAST
            }
            // The media type is read from the first item only, so one video makes every file use
            // the video prefix. An empty imageListToUpload throws here as soon as filesToUpload
            // has a file. The key is the prefix, then the UUID's 32 hex digits with dashes
            // removed, then FileUtils' extension.
            var objectKey = if (PictureMimeType.isVideo(imageListToUpload[0].pictureType)) {
                Constant.OSS_KEY.STRING_FILE_VIDEO + UUID.randomUUID().toString()
                    .replace("-", "") + FileUtils.getExtensionName(file.name)
            } else {
                Constant.OSS_KEY.STRING_FILE_IMAGE + UUID.randomUUID().toString()
                    .replace("-", "") + FileUtils.getExtensionName(file.name)
            }
            val uploadFilePath = file.absolutePath

            val put = PutObjectRequest(bucketName, objectKey, uploadFilePath)

            // 您可以通过PutObjectRequest设置上传过程中的进度回调。
            put.progressCallback =
                OSSProgressCallback<PutObjectRequest> { _, currentSize, totalSize ->
                    println("PutObject====currentSize: $currentSize totalSize: $totalSize")
                }
            // The put runs asynchronously, so this loop and the method return before any upload
            // finishes.
            val task = ossClient.asyncPutObject(
                put,
                object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    override fun onSuccess(request: PutObjectRequest?, p1: PutObjectResult?) {
                        println("PutObject====success file.url=${request?.objectKey}")
                        // Fires once per finished file, passing the same growing map; all uploads
                        // are done only when its size reaches the number of files. Keys are file
                        // paths, so files sharing a name keep one entry each. The uploads finish on
                        // the SDK's threads: one at a time, so only the last one sees them all.
                        synchronized(mOSSUploadedUrlMap) {
                            if (request != null) {
                                mOSSUploadedUrlMap[file.absolutePath] = request.objectKey
                            }
                            mOssUploadCallBack.onOssUploadSuccess(mOSSUploadedUrlMap, imageListToUpload, filesToUpload)
                        }
                    }

                    override fun onFailure(
                        p0: PutObjectRequest?,
                        clientException: ClientException?,
                        serviceException: ServiceException?
                    ) {
                        // Runs once for each failed file, so it may be called several times, and
                        // success calls for other files can still arrive after it.
                        mOssUploadCallBack.onOssUploadFailed(clientException, serviceException)
                    }
                })

            asyncTaskList.add(task)
        }
    }

    /**
     * 单独上传图片方法
     */
    fun ossUploadSingleFile(
        context: Context,
        fileToUpload: File,
        mOssUploadCallBack: OssUploadSingleFileCallBack
    ) {
        val stsServer = getStsServer(context)
        val ossClient = initOSSClient(context, stsServer)
        // Tasks from an earlier upload call drop out of the list here and clearTask can no longer
        // cancel them.
        asyncTaskList.clear()

        mOssUploadCallBack.onOssUploading()

        val bucketName = if (stsServer.contains("test")) {
            Constant.OSS_KEY.STRING_BUCKET_NAME_BEAST_TEST
        } else {
            Constant.OSS_KEY.STRING_BUCKET_NAME_BEAST
        }
        // Always uses the image prefix, whatever kind of file is given.
        val objectKey = Constant.OSS_KEY.STRING_FILE_IMAGE + UUID.randomUUID().toString()
            .replace("-", "") + FileUtils.getExtensionName(fileToUpload.name)
        val uploadFilePath = fileToUpload.absolutePath

        val put = PutObjectRequest(bucketName, objectKey, uploadFilePath)

        // 您可以通过PutObjectRequest设置上传过程中的进度回调。
        put.progressCallback =
            OSSProgressCallback<PutObjectRequest> { _, currentSize, totalSize ->
                println("PutObject====currentSize: $currentSize totalSize: $totalSize")
            }
        val task = ossClient.asyncPutObject(
            put,
            object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest?, p1: PutObjectResult?) {
                    println("PutObject====success file.url=${request?.objectKey}")
                    // Passes back the generated object key, not a full address.
                    mOssUploadCallBack.onOssUploadSuccess(request?.objectKey!!, fileToUpload)
                }

                override fun onFailure(
                    p0: PutObjectRequest?,
                    clientException: ClientException?,
                    serviceException: ServiceException?
                ) {
                    mOssUploadCallBack.onOssUploadFailed(clientException, serviceException)
                }
            })

        asyncTaskList.add(task)

    }

    /**
     * Cancels only unfinished tasks from the most recent upload call. Cancelled tasks stay in the
     * list, and an empty list does nothing.
     */
    fun clearTask() {
        for (task in asyncTaskList) {
            if (!task.isCompleted) {
                task.cancel()
            }
        }
    }
}
