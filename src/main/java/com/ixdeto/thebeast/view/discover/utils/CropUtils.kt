package com.ixdeto.thebeast.view.discover.utils

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper

import com.luck.picture.lib.entity.LocalMedia
import com.ixdeto.thebeast.view.discover.listener.CropCompleteListener
import com.ixdeto.thebeast.view.discover.view.BeastCropView

import java.io.File
import java.io.FileOutputStream

/**
 * Cuts the region the crop view shows out of its bitmap, writes it as a JPEG into the cache and
 * records it on the LocalMedia as its cut file. The listener is called on the main thread.
 */
class CropUtils(private val cropView: BeastCropView,
                private val localMedia: LocalMedia,
                private val cropCompleteListener: CropCompleteListener) {

    private val mainHandler = Handler(Looper.getMainLooper())

    fun cropImage() {
        val cropped: Bitmap? = try {
            cropView.saveCrop()
        } catch (e: OutOfMemoryError) {
            null
        } catch (e: Exception) {
            null
        }
        if (cropped == null) {
            cropCompleteListener.onError()
            return
        }
        val dir = File(cropView.context.cacheDir, "crop")
        Thread {
            try {
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                // a file of its own: pictures cropped within one millisecond must not share one (an upload keys them by path)
                val file = File.createTempFile("crop_", ".jpg", dir)
                FileOutputStream(file).use { cropped.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                mainHandler.post {
                    localMedia.cutPath = file.absolutePath
                    localMedia.isCut = true
                    cropCompleteListener.onCropComplete()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                mainHandler.post { cropCompleteListener.onError() }
            }
        }.start()
    }
}
