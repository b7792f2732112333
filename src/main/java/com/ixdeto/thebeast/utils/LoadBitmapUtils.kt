/*
 * Wraps Fresco so that Drawee views can show an image from a URL, from a file in the advertise
 * cache directory, from an in-memory Bitmap or from an app resource. It can also compose a
 * watermarked copy of a bitmap. The overloads that take a placeholder replace the view's hierarchy
 * before loading. The shorter overloads pass a null placeholder, which keeps whatever hierarchy
 * the view already has. Fresco has to be initialized before any controller builder here is called.
 */
package com.ixdeto.thebeast.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeController
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.view.DraweeView
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.ixdeto.thebeast.Constant

import java.io.File
import java.io.IOException

/**
 * 展示图片或者水印到图片上
 */
object LoadBitmapUtils {

    /**
     * Passes a null placeholder, so the view keeps its current hierarchy and only the request
     * changes.
     */
    fun loadBitmap(draweeView: SimpleDraweeView, url: String) {
        loadBitmap(draweeView, url, null)
    }

    /**
     * 直接对url下载
     */
    fun loadBitmap(draweeView: SimpleDraweeView, url: String, placeHolder: Drawable?) {
        //显示预览图
        if (placeHolder != null) {
            // The one drawable is used as the background, the placeholder and the failure image,
            // each stretched with FIT_XY and with a 300 ms fade. The view therefore looks the same
            // while loading and after a failed load.
            val hierarchy = GenericDraweeHierarchyBuilder(UIUtils.getResources())
                    .setFadeDuration(300)
                    .setBackground(placeHolder)
                    .setPlaceholderImage(placeHolder)
                    .setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                    .setFailureImage(placeHolder)
                    .setFailureImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                    .build()
            draweeView.hierarchy = hierarchy
        }

        //渐进式加载
        val imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(url))
                .setProgressiveRenderingEnabled(true)
                .build()
        // setOldController lets Fresco reuse the view's current controller instead of building a
        // new one for every call.
        val controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(draweeView.controller)
                .build() as PipelineDraweeController
        draweeView.controller = controller
    }

    /**
     * 对SD卡上的图片进行加载
     */
    fun loadSDCardBitmap(draweeView: SimpleDraweeView, fileName: String) {
        // FileUtils.getDiskCacheDir resolves the advertise cache folder, and mkdirs creates it and
        // any missing parents on first use.
        val path = FileUtils.getDiskCacheDir(UIUtils.getContext(), Constant.CACHE_FILE_PATH.ADVERTISE_CACHE)
        if (!path.exists()) {
            path.mkdirs()//如果文件夹不存在，先创建
        }
        val file = File(path.toString() + File.separator + fileName)
        // If the file is missing, an empty file is created so that the check below passes. If
        // createNewFile throws, the exception is only printed, the file stays missing and the view
        // is left unchanged.
        if (!file.exists()) try {
            file.createNewFile()//不存在就创建
        } catch (e: IOException) {
            e.printStackTrace()
        }

        //不存在就创建完了开始使用了
        if (file.exists()) {
            val uri = Uri.fromFile(file)
            // With autoplay on, an animated file such as a GIF starts playing without the caller
            // doing anything more.
            val controller = Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(true)//自动播放gif动画
                    .setUri(uri)
                    .build()
            draweeView.controller = controller
        }
    }


    /**
     * A null bitmap returns at once, leaving the view untouched.
     */
    fun loadBitmap(draweeView: DraweeView<*>, bitmap: Bitmap?) {
        if (bitmap != null) {
            loadBitmap(draweeView, bitmap, null)
        }
    }

    /**
     * 直接显示Bitmap
     */
    @Suppress("UNCHECKED_CAST")
    fun loadBitmap(draweeView: DraweeView<*>, bitmap: Bitmap, placeHolder: Drawable?) {
        //显示预览图
        if (placeHolder != null) {
            // The hierarchy setter can't be called through DraweeView<*>, so the view is cast,
            // which is why the unchecked-cast warning is suppressed.
            val hierarchy = GenericDraweeHierarchyBuilder(UIUtils.getResources())
                    .setFadeDuration(300)
                    .setBackground(placeHolder)
                    .setPlaceholderImage(placeHolder)
                    .setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                    .setFailureImage(placeHolder)
                    .setFailureImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                    .build()
            (draweeView as DraweeView<GenericDraweeHierarchy>).hierarchy = hierarchy
        }
        // The bitmap is set directly on the view, with no image request or controller involved.
        draweeView.setImageBitmap(bitmap)
    }

    /**
     * 给图片添加水印
     *
     * @param src       源图
     * @param watermark 水印
     * @param title     文字
     * @return 源图+水印
     */
    fun watermarkBitmap(src: Bitmap?, watermark: Bitmap?, title: String?): Bitmap? {
        // Only src is required; watermark and title are each drawn only when non-null.
        if (src == null) {
            return null
        }

        val w = src.width
        val h = src.height

        //需要处理图片太大造成的内存超过的问题,这里我的图片很小所以不写了
        val newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)//创建一个新的画布
        // Drawing happens on a new ARGB_8888 bitmap of src's size, so src itself is not modified
        // and anything drawn past w×h is clipped.
        val cv = Canvas(newb)
        // draw src into
        cv.drawBitmap(src, 0f, 0f, null)//在 0，0坐标开始画入原图片
        // draw watermark into
        val paint = Paint()

        if (watermark != null) {
            // 加入图片
            val ww = watermark.width
            val wh = watermark.height
            paint.alpha = 200
            // The watermark sits 10dp in from the left and its bottom edge 10dp above the image
            // bottom, at alpha 200 of 255. For example, with h=500, wh=80 and 10dp=30px, its top
            // is at y=390.
            cv.drawBitmap(watermark, UIUtils.dp2px(10f).toFloat(), (h - wh - UIUtils.dp2px(10f)).toFloat(), paint)//在src的左下角画入水印
        }

        // draw title into
        if (title != null) {
            // 加入文字
            val typeface = Typeface.create("宋体", Typeface.BOLD)
            // The title is drawn in red, bold, at a 22px text size.
            val textPaint = TextPaint()
            textPaint.color = Color.RED
            textPaint.typeface = typeface
            textPaint.textSize = 22f
            //这里是自动换行的
            val staticLayout = StaticLayout(title, textPaint, w, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true)
            staticLayout.draw(cv)
        }
        // save all clip
        cv.save()//保存所有图层
        cv.restore()//合并图层

        // The caller owns the returned bitmap; src is not recycled here.
        return newb
    }

    /*###########################.图片加载 android. 资源####################################*/
    fun loadResPic(context: Context, simpleDraweeView: SimpleDraweeView, id: Int) {
        val packageName = context.packageName
        simpleDraweeView.setImageURI(Uri.parse("res://$packageName/$id"), null)
    }
}
