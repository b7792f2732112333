/*
 * Decides whether a cached advertisement video can be played. If a complete file exists in the ad
 * cache directory, it reads the video's dimensions to report the orientation and then reports the
 * local path. Otherwise it starts a download only on Wi-Fi and reports the file as missing. Any
 * exception during these steps also ends in onFileUnexist.
 */
package com.ixdeto.thebeast.presenter.advertise

import android.media.MediaMetadataRetriever
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.utils.DownLoadManager
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.NetWorkUtils
import com.ixdeto.thebeast.utils.UIUtils

class VideoPresenter(private val checkVideoCallBack: CheckVideoCallBack) {
    fun checkIsDeepLink(deepLink: String): Boolean {
        return deepLink.isNotEmpty() && deepLink.startsWith(Constant.BEAST_APP)
    }

    private fun getFileName(advertisementImageUrl: String): String {
        return FileUtils.getFileNameByUrl(advertisementImageUrl)
    }

    fun checkVideo(advertisementImageUrl: String) {
        val fileNameByUrl = getFileName(advertisementImageUrl)
        val file = FileUtils.getDiskCacheDir(UIUtils.getContext(), Constant.CACHE_FILE_PATH.ADVERTISE_CACHE)
        if (!file.exists()) {
            // mkdir creates only the last directory level, unlike the mkdirs call in
            // AdvertisementPresenter.
            file.mkdir()
        }
        val path = file.absolutePath + "/" + fileNameByUrl
        val fileExistsAndFull = FileUtils.isFileExistsAndFull(UIUtils.getContext(), path, fileNameByUrl)
        try {
            if (fileExistsAndFull) {
                val retriever = MediaMetadataRetriever()
                try {
                    retriever.setDataSource(path)
                    // Landscape only when width is strictly greater than height, so a square
                    // 1080x1080 video counts as portrait. Missing metadata makes parseInt throw,
                    // which the outer catch turns into onFileUnexist.
                    if (Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)) > Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT))) {
                        checkVideoCallBack.onScreenLandScape()
                    } else {
                        checkVideoCallBack.onScreenProtrait()
                    }
                } finally {
                    // The retriever is released even when reading the metadata throws.
                    retriever.release()
                }
                // The orientation callback always comes before the local path.
                checkVideoCallBack.onFileExistLocal(path)
            } else {
                // Without Wi-Fi no download starts; onFileUnexist is reported either way.
                if(NetWorkUtils.isWIFIState()) {
                    val downLoadManager = DownLoadManager(file)
                    downLoadManager.startAdTask(advertisementImageUrl, getFileName(advertisementImageUrl))
                }
                checkVideoCallBack.onFileUnexist()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // An exception after an orientation callback still ends in onFileUnexist, so the view
            // can get both calls.
            checkVideoCallBack.onFileUnexist()
        }

    }

    interface CheckVideoCallBack {
        fun onFileExistLocal(filePath: String)
        fun onFileUnexist()
        fun onScreenLandScape()
        fun onScreenProtrait()
    }
}
