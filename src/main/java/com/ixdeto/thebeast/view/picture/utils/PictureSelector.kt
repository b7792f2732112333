/*
 * A builder over one calling activity. create makes a fresh instance, and the option calls only
 * store values: list options go into a Bundle, the theme into an Int and the preselection into a
 * copied list. A terminal call builds an explicit intent and starts it for a result. Only
 * forResult sends the stored options and the preselection. The theme is added by forResult and
 * openExternalPreview but not by the video or audio starters. obtainMultipleResult reads the
 * gallery's answer back.
 */
package com.ixdeto.thebeast.view.picture.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

import com.luck.picture.lib.entity.LocalMedia
import com.ixdeto.thebeast.view.picture.activity.PictureVideoPlayActivity

import java.io.Serializable
import java.util.ArrayList

/**
 * The app's entry point to the picture library: collects the gallery options and starts the
 * library's screens by intent, for a result under the given request code.
 *
 * Intent contract with the com.luck.picture.lib screens:
 * - gallery [GALLERY_ACTIVITY]: every option below as an extra under its builder name
 *   (e.g. "maxSelectNum"), the mime filter under [EXTRA_CHOOSE_MODE], the current selection as a
 *   Serializable ArrayList<LocalMedia> under [EXTRA_SELECTION_MEDIA]; it answers RESULT_OK with the
 *   chosen media as a Serializable ArrayList<LocalMedia> under [EXTRA_RESULT_SELECTION].
 * - external preview [PREVIEW_ACTIVITY]: [EXTRA_POSITION] and the list under
 *   [EXTRA_PREVIEW_SELECT_LIST]; it answers with what is left of the list under the same key.
 * - audio [AUDIO_ACTIVITY]: the file path under [EXTRA_AUDIO_PATH].
 * - video: the app's own PictureVideoPlayActivity, the LocalMedia under [EXTRA_PREVIEW_SELECT_LIST].
 * [EXTRA_THEME_STYLE] carries the style set with themeStyle, when there is one.
 */
class PictureSelector private constructor(private val activity: Activity) {

    /**
     * Its keys are plain strings that must match the names the gallery screen reads. Calling an
     * option twice overwrites the earlier value.
     */
    private val options = Bundle()
    /**
     * 0 means no theme, and putTheme then leaves the extra out.
     */
    private var themeStyleId = 0
    private var selectionMedia: ArrayList<LocalMedia> = ArrayList()

    /**
     * Like every option method, it returns this same instance so calls can be chained.
     */
    fun themeStyle(styleId: Int): PictureSelector = apply { themeStyleId = styleId }

    /**
     * Only the mode is stored here, and nothing opens until forResult.
     */
    fun openGallery(chooseMode: Int): PictureSelector = apply { options.putInt(EXTRA_CHOOSE_MODE, chooseMode) }

    fun maxSelectNum(value: Int): PictureSelector = apply { options.putInt("maxSelectNum", value) }
    fun minSelectNum(value: Int): PictureSelector = apply { options.putInt("minSelectNum", value) }
    fun imageSpanCount(value: Int): PictureSelector = apply { options.putInt("imageSpanCount", value) }
    fun selectionMode(value: Int): PictureSelector = apply { options.putInt("selectionMode", value) }
    fun previewImage(value: Boolean): PictureSelector = apply { options.putBoolean("previewImage", value) }
    fun previewVideo(value: Boolean): PictureSelector = apply { options.putBoolean("previewVideo", value) }
    fun enablePreviewAudio(value: Boolean): PictureSelector = apply { options.putBoolean("enablePreviewAudio", value) }
    fun isCamera(value: Boolean): PictureSelector = apply { options.putBoolean("isCamera", value) }
    fun isZoomAnim(value: Boolean): PictureSelector = apply { options.putBoolean("isZoomAnim", value) }
    fun enableCrop(value: Boolean): PictureSelector = apply { options.putBoolean("enableCrop", value) }
    fun compress(value: Boolean): PictureSelector = apply { options.putBoolean("compress", value) }
    fun synOrAsy(value: Boolean): PictureSelector = apply { options.putBoolean("synOrAsy", value) }
    /**
     * One call stores two keys.
     */
    fun glideOverride(width: Int, height: Int): PictureSelector = apply {
        options.putInt("glideOverrideWidth", width)
        options.putInt("glideOverrideHeight", height)
    }
    /**
     * Stored like the other options and sent only by forResult.
     */
    fun withAspectRatio(x: Int, y: Int): PictureSelector = apply {
        options.putInt("aspectRatioX", x)
        options.putInt("aspectRatioY", y)
    }
    fun hideBottomControls(value: Boolean): PictureSelector = apply { options.putBoolean("hideBottomControls", value) }
    fun isGif(value: Boolean): PictureSelector = apply { options.putBoolean("isGif", value) }
    fun freeStyleCropEnabled(value: Boolean): PictureSelector = apply { options.putBoolean("freeStyleCropEnabled", value) }
    fun circleDimmedLayer(value: Boolean): PictureSelector = apply { options.putBoolean("circleDimmedLayer", value) }
    fun showCropFrame(value: Boolean): PictureSelector = apply { options.putBoolean("showCropFrame", value) }
    fun showCropGrid(value: Boolean): PictureSelector = apply { options.putBoolean("showCropGrid", value) }
    fun openClickSound(value: Boolean): PictureSelector = apply { options.putBoolean("openClickSound", value) }
    fun videoMaxSecond(value: Int): PictureSelector = apply { options.putInt("videoMaxSecond", value) }
    fun videoMinSecond(value: Int): PictureSelector = apply { options.putInt("videoMinSecond", value) }
    fun cropCompressQuality(value: Int): PictureSelector = apply { options.putInt("cropCompressQuality", value) }
    fun minimumCompressSize(value: Int): PictureSelector = apply { options.putInt("minimumCompressSize", value) }
    fun scaleEnabled(value: Boolean): PictureSelector = apply { options.putBoolean("scaleEnabled", value) }

    fun selectionMedia(list: List<LocalMedia>?): PictureSelector = apply {
        // The list is copied, so later changes to the caller's list do not reach the intent. Null
        // becomes an empty list, so the extra is always present.
        selectionMedia = if (list == null) ArrayList() else ArrayList(list)
    }

    fun forResult(requestCode: Int) {
        // setClassName(Context, String) uses the calling app's package, so the library screen must
        // be an activity declared in this app's merged manifest.
        val intent = Intent().setClassName(activity, GALLERY_ACTIVITY)
        intent.putExtras(options)
        // The cast selects the Serializable overload of putExtra, so the receiver reads the list
        // with getSerializableExtra.
        intent.putExtra(EXTRA_SELECTION_MEDIA, selectionMedia as Serializable)
        putTheme(intent)
        activity.startActivityForResult(intent, requestCode)
    }

    fun openExternalPreview(position: Int, list: List<LocalMedia>, requestCode: Int) {
        val intent = Intent().setClassName(activity, PREVIEW_ACTIVITY)
        intent.putExtra(EXTRA_POSITION, position)
        // The list is copied and sent as Serializable. The position is not checked against its
        // size here.
        intent.putExtra(EXTRA_PREVIEW_SELECT_LIST, ArrayList(list) as Serializable)
        putTheme(intent)
        activity.startActivityForResult(intent, requestCode)
    }

    fun externalPictureVideo(media: LocalMedia, requestCode: Int) {
        // An explicit class is used here, and neither the stored options nor the theme are sent.
        val intent = Intent(activity, PictureVideoPlayActivity::class.java)
        // The same key that carries a list for the preview carries a single Parcelable here.
        intent.putExtra(EXTRA_PREVIEW_SELECT_LIST, media as Parcelable)
        activity.startActivityForResult(intent, requestCode)
    }

    fun externalPictureAudio(path: String?, requestCode: Int) {
        val intent = Intent().setClassName(activity, AUDIO_ACTIVITY)
        // The path is sent as given, even when it is null.
        intent.putExtra(EXTRA_AUDIO_PATH, path)
        activity.startActivityForResult(intent, requestCode)
    }

    private fun putTheme(intent: Intent) {
        // A theme of 0 is treated as unset.
        if (themeStyleId != 0) {
            intent.putExtra(EXTRA_THEME_STYLE, themeStyleId)
        }
    }

    companion object {
        const val GALLERY_ACTIVITY = "com.luck.picture.lib.PictureSelectorActivity"
        const val PREVIEW_ACTIVITY = "com.luck.picture.lib.PictureExternalPreviewActivity"
        const val AUDIO_ACTIVITY = "com.luck.picture.lib.PicturePlayAudioActivity"

        const val EXTRA_CHOOSE_MODE = "chooseMode"
        const val EXTRA_SELECTION_MEDIA = "selectionMedia"
        const val EXTRA_RESULT_SELECTION = "extra_result_media"
        const val EXTRA_PREVIEW_SELECT_LIST = "previewSelectList"
        const val EXTRA_POSITION = "position"
        const val EXTRA_AUDIO_PATH = "audio_path"
        const val EXTRA_THEME_STYLE = "themeStyle"

        @JvmStatic
        fun create(activity: Activity): PictureSelector = PictureSelector(activity)

        /**
         * The media the gallery returned; empty when the result carries none.
         */
        @JvmStatic
        fun obtainMultipleResult(data: Intent?): List<LocalMedia> {
            // A null intent or a missing extra gives null, and the method then returns an empty
            // list.
            val result = data?.getSerializableExtra(EXTRA_RESULT_SELECTION)
            val list = ArrayList<LocalMedia>()
            // Elements that are not LocalMedia are skipped. The result is always a new ArrayList
            // owned by the caller.
            if (result is List<*>) {
                result.forEach { if (it is LocalMedia) list.add(it) }
            }
            return list
        }
    }
}
