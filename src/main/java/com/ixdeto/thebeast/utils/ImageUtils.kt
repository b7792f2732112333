/*
 * Re-encodes or downscales images as JPEG and writes them to disk. Each method encodes into a
 * ByteArrayOutputStream or a buffered file stream, then writes the target file. Failures are
 * printed and swallowed, so callers get no error signal beyond an unchanged or missing file.
 */
package com.ixdeto.thebeast.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object ImageUtils {
    /**
     * 图片压缩NO.1 读取图片到流 再进行压缩
     * @param originalFile 原始文件
     * @return 压缩完成的文件
     */
    fun compressImageFromFile(originalFile: File): File {
        val baos = ByteArrayOutputStream()
        val isBm: InputStream
        try {
            // 读取图片到流
            isBm = FileInputStream(originalFile)
        } catch (e: Exception) {
            e.printStackTrace()
            // 如果抛了异常，就返回原文件
            return originalFile
        }
        // use closes the input stream; if decoding fails, the original file is returned untouched.
        val bitmap = isBm.use { BitmapFactory.decodeStream(it) } ?: return originalFile
        // 流转换为bitmap再压缩（质量参数可调）
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos)
        // The quality-80 JPEG bytes overwrite the original file in place, so its content becomes
        // JPEG whatever its earlier format was; the same File object is returned either way.
        try {
            //写进原文件
            val fos = FileOutputStream(originalFile)
            fos.write(baos.toByteArray())
            fos.flush()
            fos.close()
            return originalFile
        } catch (e: Exception) {
            e.printStackTrace()
            //如果抛了异常，就返回原文件
            return originalFile
        }

    }


    //压缩方法NO.2 压缩bitmap到文件
    fun compressBitmapToFile(bmp: Bitmap, file: File) {
        //图片大小调整为原来的 1/2
        val newBitmap = Bitmap.createBitmap(bmp.width / 2, bmp.height / 2, Bitmap.Config.ARGB_8888)
        // The source must be at least 2x2, or createBitmap receives a zero dimension.
        val canvas = Canvas(newBitmap)
        // Draws the whole source scaled into the half-size rectangle; odd sizes round down, so
        // 1001x751 becomes 500x375.
        canvas.drawBitmap(bmp, null, Rect(0, 0, bmp.width / 2, bmp.height / 2), null)
        val baos = ByteArrayOutputStream()
        //这里100并不代表压缩比例，只是无压缩程度
        newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        try {
            val fos = FileOutputStream(file)
            fos.write(baos.toByteArray())
            fos.flush()
            fos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    //压缩方法NO.3 根据缩放比例直接从原图压缩并保存图片
    fun compressBitmap(filePath: String, file: File) {
        val options = BitmapFactory.Options()
        // A sample size of 2 makes the decoder return half the width and height (a quarter of the
        // pixels) without first loading the full-size image.
        options.inSampleSize = 2
        // If the file cannot be decoded, nothing is written.
        val bitmap = BitmapFactory.decodeFile(filePath, options) ?: return
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        try {
            val fos = FileOutputStream(file)
            fos.write(baos.toByteArray())
            fos.flush()
            fos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 保存bitmap到文件里
     * @param bitmap  图片
     * @param filepath 地址
     * @return 保存的文件
     */
    fun saveBitmapFile(bitmap: Bitmap, filepath: String): File {
        val file = File(filepath)//将要保存图片的路径
        try {
            // An existing file is deleted first, and FileOutputStream then creates it anew.
            if (file.exists()) {
                file.delete()
            }
            val bos = BufferedOutputStream(FileOutputStream(file))
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
            bos.flush()
            bos.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // The File is returned even when the write failed with an IOException.
        return file
    }


}
