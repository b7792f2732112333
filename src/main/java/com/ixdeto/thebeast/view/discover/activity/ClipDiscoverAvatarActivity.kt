/*
 * Runs as a screen started for a result. initView sets the crop view to a 1:1 ratio and wires the
 * confirm button. initData reads the two paths from the intent and hands the original to the crop
 * view. saveCrop cuts and writes the picture. The result carries no data, so the caller finds the
 * cropped picture at the path it passed in.
 */
package com.ixdeto.thebeast.view.discover.activity

import android.app.Activity
import android.graphics.Bitmap
import android.widget.TextView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.view.discover.view.BeastCropView

import java.io.File
import java.io.FileOutputStream

/**
 * Square crop of a picked avatar: shows the picture at "image_path_original" under a 1:1 crop
 * frame the user can pan and zoom; confirming writes the cut as JPEG to "image_path_after_crop"
 * and answers RESULT_OK. Leaving without confirming answers RESULT_CANCELED.
 */
class ClipDiscoverAvatarActivity : BaseSlidingActivity() {

    private var originalPath: String? = null
    private var afterCropPath: String? = null
    private var cropView: BeastCropView? = null

    override fun initLayout(): Int = R.layout.activity_clip_discover_avatar

    override fun refreshCartSize() {
    }

    override fun initView() {
        mContext = this
        cropView = findViewById(R.id.cropViewAvatar)
        cropView?.setCropRatio(1f)
        findViewById<TextView>(R.id.tvClipAvatarConfirm).setOnClickListener {
            saveCrop()
        }
    }

    override fun initHeaderView() {
        val headerView = findViewById<BeastHeaderView>(R.id.header_view)
        headerView.setLeftDrawable(R.mipmap.ic_back)
        headerView.setMiddleText("裁剪头像")
        headerView.leftView.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun initData() {
        originalPath = intent.getStringExtra(KEY_IMAGE_PATH_ORIGINAL)
        afterCropPath = intent.getStringExtra(KEY_IMAGE_PATH_AFTER_CROP)
        // Both paths must be present and the source file must exist. Any failure ends the screen
        // as canceled, and the return keeps setImagePath from running on a closing screen.
        if (originalPath.isNullOrEmpty() || afterCropPath.isNullOrEmpty() || !File(originalPath!!).exists()) {
            ToastUtils.show("照片获取失败")
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        // cropView is set in initView. If it is still null, the safe call loads nothing.
        cropView?.setImagePath(originalPath)
    }

    private fun saveCrop() {
        // OutOfMemoryError is an Error, not an Exception, so it needs its own catch. Both errors,
        // and a null cropView, end up as null here.
        val cropped: Bitmap? = try {
            cropView?.saveCrop()
        } catch (e: OutOfMemoryError) {
            null
        } catch (e: Exception) {
            null
        }
        if (cropped == null) {
            ToastUtils.show("剪裁失败，请重试")
            // Returning without setting a result keeps the screen open so the user can try again.
            return
        }
        try {
            // The !! holds because initData finishes the screen whenever this path is missing.
            val target = File(afterCropPath!!)
            // Creates any missing folders. A bare file name has no parent and skips this.
            target.parentFile?.mkdirs()
            // use closes the stream even when compress throws. 90 is the JPEG quality, on a scale
            // of 0 to 100.
            FileOutputStream(target).use { cropped.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.show("剪裁失败，请重试")
            return
        }
        // RESULT_OK is set only after the file has been written.
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        const val KEY_IMAGE_PATH_ORIGINAL = "image_path_original"
        const val KEY_IMAGE_PATH_AFTER_CROP = "image_path_after_crop"
    }
}
