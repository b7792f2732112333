/*
 * Compresses picked media before upload, choosing the path from the first item's type. A picture
 * list goes through Luban on an IO thread, and the results are written back into each LocalMedia
 * on the main thread. For a video, only the first item is transcoded to a 720p file in the disk
 * cache. The caller hears through CompressMediaCallBack: an Ing call once work has started, then a
 * Complete call with a success flag.
 */
package com.ixdeto.thebeast.view.picture.utils

import android.content.Context
import android.text.TextUtils
import com.luck.picture.lib.compress.Luban
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.UIUtils
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.concurrent.Future
import net.ypresto.androidtranscoder.MediaTranscoder
import net.ypresto.androidtranscoder.format.MediaFormatStrategyPresets

object BeastMediaCompressUtils {

    /** 压缩视频 */
    private var mFuture: Future<Void>? = null
    /**
     * Set by onTranscodeGetRotation and sent with every video Complete call. It lives in the
     * singleton, so it keeps an earlier compression's value until the current transcode reports
     * its own.
     */
    private var videoRotation: String? = ""

    /**
     * Requires a non-empty list, because index 0 picks the branch. A mixed list is handled
     * entirely by the first item's type.
     */
    fun compressMedia(mContext: Context, imageListToUpload: java.util.ArrayList<LocalMedia>, mCompressMediaCallBack: CompressMediaCallBack) {
        val firstLocalMedia: LocalMedia = imageListToUpload[0]
        if (!PictureMimeType.isVideo(firstLocalMedia.pictureType)) {
            mCompressMediaCallBack.onCompressPictureIng()
            Flowable.just(imageListToUpload)
                .observeOn(Schedulers.io())
                .map(object : Function<List<LocalMedia>, List<File>> {
                    @Throws(IOException::class)
                    override fun apply(list: List<LocalMedia>): List<File> {
                        return Luban.with(mContext)
                            .setTargetDir("")
                            .ignoreBy(200)
                            .loadLocalMedia(list).get() ?: arrayListOf()
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer { list: List<File>? ->
                        if (list != null) {
                            // Paths are written back before the caller is told, so
                            // onCompressPictureComplete can read them from the same list.
                            handleCompressCallBack(imageListToUpload, list)
                            mCompressMediaCallBack.onCompressPictureComplete(true)
                        }
                    },
                    Consumer<Throwable> { mCompressMediaCallBack.onCompressPictureComplete(false) }
                )
        } else {
            var inputStream: FileInputStream? = null
            try {
                val diskCacheDir = FileUtils.getDiskCacheDir(UIUtils.getContext(), Constant.CACHE_FILE_PATH.DISCOVER_CACHE)
                if (!diskCacheDir.exists()) {
                    diskCacheDir.mkdirs()
                }
                // The output file keeps the input's file name but sits in the cache directory
                // created above.
                val outVideo = File(diskCacheDir.path + File.separator + FileUtils.getFileNameByUrl(imageListToUpload[0].path))
                val videoInput = FileInputStream(File(imageListToUpload[0].path))
                inputStream = videoInput
                // The transcoder reads through this descriptor, so the stream stays open here.
                // Each terminal listener callback closes it instead.
                val fileDescriptor = videoInput.fd
                // The preset's bitrates are 8000 * 1000 = 8,000,000 bit/s for video and 128 * 1000
                // = 128,000 bit/s for audio, with 1 audio channel.
                mFuture = MediaTranscoder.getInstance().transcodeVideo(
                    fileDescriptor,
                    outVideo.absolutePath, MediaFormatStrategyPresets.createAndroid720pStrategy(8000 * 1000, 128 * 1000, 1),
                    object : MediaTranscoder.Listener {

                        override fun onTranscodeProgress(progress: Double) {
                        }

                        override fun onTranscodeCompleted() {
                            closeQuietly(videoInput)
                            imageListToUpload[0].setCompressed(true)
                            imageListToUpload[0].setCompressPath(outVideo.absolutePath)
                            mCompressMediaCallBack.onCompressVideoComplete(true, videoRotation)
                        }

                        // Cancel and failure both report false and leave the item's compress
                        // fields untouched.
                        override fun onTranscodeCanceled() {
                            closeQuietly(videoInput)
                            mCompressMediaCallBack.onCompressVideoComplete(false, videoRotation)
                        }

                        override fun onTranscodeFailed(exception: Exception?) {
                            closeQuietly(videoInput)
                            mCompressMediaCallBack.onCompressVideoComplete(false, videoRotation)
                        }


                        override fun onTranscodeGetRotation(rotation: String?) {
                            videoRotation = rotation
                        }

                    })
                // This runs only after transcodeVideo has returned. An IOException before this
                // point skips it and goes straight to a false Complete.
                mCompressMediaCallBack.onCompressVideoIng()
            } catch (e: IOException) {
                // inputStream is null if opening the file failed, which closeQuietly accepts.
                closeQuietly(inputStream)
                mCompressMediaCallBack.onCompressVideoComplete(false, videoRotation)
            }
        }
    }

    /**
     * Ignores close errors, so closing never changes which result is reported.
     */
    private fun closeQuietly(stream: FileInputStream?) {
        try {
            stream?.close()
        } catch (e: IOException) {
        }
    }

    /**
     * 输出最终压缩后的图片地址
     */
    fun handleCompressCallBack(imageListToUpload: java.util.ArrayList<LocalMedia>, files: List<File>) {
        // Files are matched to media by index. On a size mismatch, nothing is written.
        if (files.size == imageListToUpload.size) {
            for (i in imageListToUpload.indices) {
                val path = files[i].path
                val media = imageListToUpload[i]
                val http = PictureMimeType.isHttp(path)
                // For example, a local path that is not http gives flag false, so the item is
                // marked compressed with that path. A non-empty http path clears compressPath and
                // marks the item uncompressed.
                val flag = !TextUtils.isEmpty(path) && http
                media.setCompressed(!flag)
                media.setCompressPath(if (flag) "" else path)
            }
        }
    }

    /** 压缩回调接口 */
    interface CompressMediaCallBack {
        /**
         * The Ing methods signal a start and the Complete methods carry the outcome. The video
         * Complete also passes the transcoder's rotation string, which may be null.
         */
        fun onCompressPictureIng()
        fun onCompressPictureComplete(isCompressSuccess: Boolean)
        fun onCompressVideoIng()
        fun onCompressVideoComplete(isCompressSuccess: Boolean, rotation: String?)
    }

}
