/*
 * Turns a string into a QR code bitmap. ZXing encodes the text at error correction level H with a
 * one-module margin into a square of 220 dp converted to pixels. The set modules are painted black
 * into a row-major pixel array, which is copied into an ARGB_8888 bitmap.
 */
package com.ixdeto.thebeast.utils

import android.graphics.Bitmap
import android.graphics.Color

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

import java.util.Hashtable

object QrCodeUtils {

    /**
     * 创建二维码; null when the text cannot be encoded.
     */
    fun create2DCode(str: String): Bitmap? {
        val hints = Hashtable<EncodeHintType, Any>()
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H)  //设置纠错级别
        hints.put(EncodeHintType.MARGIN, 1)

        var matrix: BitMatrix? = null
        try {
            // The requested size is 220 dp converted to pixels, but the bitmap below is sized from
            // the matrix's own width and height.
            matrix = MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, UIUtils.dp2px(220f), UIUtils.dp2px(220f), hints)
        } catch (e: WriterException) {
            e.printStackTrace()
            // Only WriterException is caught; the caller gets null and must handle it.
            return null
        }

        val width = matrix!!.width
        val height = matrix.height

        // Unset entries stay 0, which in ARGB_8888 is fully transparent, so only the black modules
        // are drawn.
        val pixels = IntArray(width * height)   //一黑一白来标志图形，一维数组（颜色）
        for (y in 0 until height) {   //高度
            for (x in 0 until width) {   //宽度
                if (matrix.get(x, y)) {   //如果纵横坐标内有值，改变颜色
                    // Stored in row-major order at y * width + x.
                    pixels[y * width + x] = Color.BLACK
                }
            }
        }

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap

    }
}
