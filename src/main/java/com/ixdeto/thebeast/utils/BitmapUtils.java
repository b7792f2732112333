/*
 * Shrinks bitmaps toward a size limit in kilobytes, measured from their encoded bytes. The
 * size-based getZoomImage keeps scaling both sides until the PNG encoding fits. getRightSizeIMAGE
 * lowers JPEG quality in steps of two and switches to a 500 by 400 copy after four rounds.
 */
package com.ixdeto.thebeast.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

public class BitmapUtils   {

    public static Bitmap getZoomImage(Bitmap bitmap, double size) {
        if (bitmap == null) {
            return null;
        }
        if (bitmap.isRecycled()) {
            return null;
        }
        // Integer division cuts the size to whole kilobytes. For example, 4000 KB against a 1000
        // KB limit gives a ratio of 4, so each side is halved and the area drops to a quarter.
        double currentSize = bmpToByteArray(bitmap, false).length / 1024;
        while (currentSize > size) {
            double ratio2 = currentSize / size;
            bitmap = getZoomImage(bitmap, bitmap.getWidth() / Math.sqrt(ratio2), bitmap.getHeight() / Math.sqrt(ratio2));
            currentSize = bmpToByteArray(bitmap, false).length / 1024;
        }
        return bitmap;
    }

    public static Bitmap getZoomImage(Bitmap src, double newWidth, double newHeight) {
        if (src == null) {
            return null;
        }
        if (src.isRecycled()) {
            return null;
        }
        if (newWidth <= 0.0 || newHeight <= 0.0) {
            return null;
        }
        float width = src.getWidth();
        float height = src.getHeight();
        Matrix matrix = new Matrix();
        // The x and y factors are separate, so the aspect ratio is not kept. For example, 1000x800
        // to 500x400 scales both sides by 0.5.
        matrix.postScale((float) newWidth / width, (float) newHeight / height);
        return Bitmap.createBitmap(src, 0, 0, (int) width, (int) height, matrix, true);
    }

    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG ignores the quality value, so 0 still gives lossless output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, output);
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Recycling happens after encoding, so the returned bytes stay valid, but the bitmap
            // can no longer be used.
            if (needRecycle) {
                bitmap.recycle();
            }
        }
        return result;
    }

    /**
     * 将图片编码为 PNG 后重新解码
     */
    public static Bitmap compressBitmap(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, output);
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (needRecycle) {
                bitmap.recycle();
            }
        }
        return BitmapFactory.decodeByteArray(result, 0, result.length);
    }


    /**
     * 压缩图片（质量压缩）
     *
     * @param bitmap 原图
     * @param size   目标大小 (kb)
     * @return 经过压缩后的字节数组
     */
    public static byte[] getRightSizeIMAGE(Bitmap bitmap, double size) {
        if (bitmap == null) {
            return null;
        }
        if (bitmap.isRecycled()) {
            return null;
        }
        //最大的宽 和 高
        int maxWidth = 500;
        int maxHeight = 400;

        double currentSize;

        // This scaled copy is made up front, even when lowering quality alone reaches the target.
        Bitmap zoomBitmap = getZoomImage(bitmap,maxWidth,maxHeight);
        int options = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int times = 0;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        currentSize = baos.toByteArray().length/1024;
        // Quality falls 100, 98, 96 and so on, so at most 50 more encodings run. If quality 0
        // still misses the limit, the last bytes are returned anyway.
        while (currentSize>size && options > 0) {
            baos.reset();//重置baos, 清理缓冲区,让它可以存放数据

            options -= 2;//每次都减少2
            // 多次压缩后改用缩小后的图片
            if(times >3){
                zoomBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            }
            currentSize = baos.toByteArray().length/1024;
            times++;
        }
        return baos.toByteArray();
    }



}
