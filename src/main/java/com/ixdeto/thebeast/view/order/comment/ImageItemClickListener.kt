/*
 * Turns taps in the comment's image row into screens started for a result on
 * PostOrderCommentActivity, and reads and writes that activity's shared fields as it does. A
 * tapped item is looked up in activity.imageListToUpload and opened in the viewer for its media
 * kind. The add tile goes through the presenter's camera-or-album dialog. Before the camera
 * starts, the photo's target path is stored in activity.cameraPath so the result handler can find
 * the file. The album opens with the current list preselected.
 */
package com.ixdeto.thebeast.view.order.comment

import android.content.Intent
import android.provider.MediaStore

import com.luck.picture.lib.config.PictureMimeType
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.presenter.order.comment.PostOrderCommentPresenter
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.view.order.comment.adapter.OrderCommentImageListToUploadAdapter
import com.ixdeto.thebeast.view.picture.utils.PictureSelector

/**
 * Taps in the comment's image row: a picked item opens its preview, the "add" tile asks for
 * camera or album. The camera answers under 909 (then goes to cropping), the album under 188 and
 * the preview under REQUSET_TO_PREVIEW, all handled in PostOrderCommentActivity.onActivityResult.
 */
class ImageItemClickListener(private val activity: PostOrderCommentActivity) : OrderCommentImageListToUploadAdapter.DiscoverImageListItemClickListener {

    override fun onRealImageClick(position: Int) {
        val imageList = activity.imageListToUpload
        // Any index outside the picked list, negative or at or past its size, does nothing, so the
        // lookup below cannot throw.
        if (position < 0 || position >= imageList.size) {
            return
        }
        val media = imageList[position]
        // The library's pictureToVideo code picks the viewer. 1 opens the swipeable preview over
        // the whole list at the tapped index, 2 plays only this item and 3 plays its path as
        // audio. Any other value opens nothing.
        when (PictureMimeType.pictureToVideo(media.pictureType)) {
            1 -> PictureSelector.create(activity).themeStyle(R.style.picture_default_style)
                    .openExternalPreview(position, imageList, PostOrderCommentActivity.REQUSET_TO_PREVIEW)
            2 -> PictureSelector.create(activity).externalPictureVideo(media, PostOrderCommentActivity.REQUSET_TO_PREVIEW)
            3 -> PictureSelector.create(activity).externalPictureAudio(media.path, PostOrderCommentActivity.REQUSET_TO_PREVIEW)
        }
    }

    override fun onToAddImageClick(imageListSize: Int) {
        // The dialog exists only when the presenter does. With a null presenter the tap has no
        // effect, and imageListSize plays no part.
        activity.postOrderCommentPresenter?.createChooseCameraOrPhotoDialog(activity.fragmentManager,
                object : PostOrderCommentPresenter.ChooseCameraOrPhotoCallBack {
                    override fun onChooseCamera() {
                        openCamera()
                    }

                    override fun onChoosePhoto() {
                        openAlbum()
                    }
                })
    }

    private fun openCamera() {
        try {
            // The path is stored before the camera starts, because the camera returns no path of
            // its own.
            val cameraFile = FileUtils.createTempImageFile()
            activity.cameraPath = cameraFile.absolutePath
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // The camera writes into the Uri that parseUri builds for the file, and the two grant
            // flags let the camera app read and write it. A null presenter makes the !! throw,
            // which the catch below turns into the toast.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.postOrderCommentPresenter!!.parseUri(cameraFile))
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivityForResult(intent, 909)
        } catch (e: Exception) {
            // A failure while creating the file, building the Uri or starting the camera all end
            // here. cameraPath may already hold the new path at that point.
            e.printStackTrace()
            ToastUtils.show("打开相机失败")
        }
    }

    private fun openAlbum() {
        // Up to 6 pictures or a single video, as the image row shows them; the current picks come
        // back preselected and the result replaces the list.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofAll())
                .maxSelectNum(6)
                .minSelectNum(1)
                .imageSpanCount(3)
                .selectionMode(2)
                .previewImage(true)
                .previewVideo(true)
                .enablePreviewAudio(false)
                .isCamera(false)
                .isZoomAnim(false)
                .enableCrop(false)
                .compress(true)
                .synOrAsy(true)
                .glideOverride(160, 160)
                .isGif(true)
                .openClickSound(false)
                .videoMaxSecond(60)
                .videoMinSecond(0)
                .minimumCompressSize(100)
                .selectionMedia(activity.imageListToUpload)
                .forResult(188)
    }
}
