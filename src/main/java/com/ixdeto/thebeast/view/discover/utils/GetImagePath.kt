/*
 * getPath tries a direct path first and falls back to copyToCache whenever no readable path is
 * found. It returns null only when the stream cannot be opened or copied. getDataColumn is the
 * shared MediaStore lookup, and it accepts only a path whose file exists.
 */
package com.ixdeto.thebeast.view.discover.utils

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

import java.io.File
import java.io.FileOutputStream

/**
 * Turns the Uri a gallery pick returns into a file path the crop screen can read: file:// Uris
 * directly, media and document Uris through the MediaStore _data column, and any other content
 * Uri by copying its stream into the cache.
 */
object GetImagePath {

    @JvmStatic
    fun getPath(context: Context, uri: Uri): String? {
        if ("file".equals(uri.scheme, ignoreCase = true)) {
            return uri.path
        }
        // A document Uri from an authority not listed below skips the _data lookup and goes
        // straight to the copy.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            when (uri.authority) {
                "com.android.externalstorage.documents" -> {
                    // "primary:DCIM/a.jpg" splits into "primary" and "DCIM/a.jpg" and becomes the
                    // external storage directory plus "/DCIM/a.jpg". Other volumes fall through to
                    // the copy.
                    val split = docId.split(":")
                    if ("primary".equals(split[0], ignoreCase = true) && split.size > 1) {
                        return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                    }
                }
                "com.android.providers.downloads.documents" -> {
                    // Only numeric ids can be appended to the downloads Uri. Other ids fall
                    // through to the copy.
                    val id = docId.toLongOrNull()
                    if (id != null) {
                        val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id)
                        getDataColumn(context, contentUri, null, null)?.let { return it }
                    }
                }
                "com.android.providers.media.documents" -> {
                    val split = docId.split(":")
                    // "image:42" picks the images table, which is then queried with _id=42. An
                    // unknown prefix yields null and falls through.
                    val contentUri = when (split[0]) {
                        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> null
                    }
                    if (contentUri != null && split.size > 1) {
                        getDataColumn(context, contentUri, "_id=?", arrayOf(split[1]))?.let { return it }
                    }
                }
            }
        } else if ("content".equals(uri.scheme, ignoreCase = true)) {
            // A plain content Uri is queried as it stands.
            getDataColumn(context, uri, null, null)?.let { return it }
        }
        return copyToCache(context, uri)
    }

    private fun getDataColumn(context: Context, uri: Uri, selection: String?, selectionArgs: Array<String>?): String? {
        try {
            // query may return null, which skips the block. use closes the cursor on every path,
            // including the early return.
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), selection, selectionArgs, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                    if (index >= 0) {
                        val path = cursor.getString(index)
                        // A stored path whose file is gone counts as not found, so the caller
                        // copies the stream instead.
                        if (!path.isNullOrEmpty() && File(path).exists()) {
                            return path
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Provider failures, such as a refused query, become null so that getPath falls back.
            e.printStackTrace()
        }
        return null
    }

    private fun copyToCache(context: Context, uri: Uri): String? {
        return try {
            val input = context.contentResolver.openInputStream(uri) ?: return null
            // Each call writes a new file in cacheDir, named by the current time in milliseconds.
            val file = File(context.cacheDir, "picked_" + System.currentTimeMillis())
            // Both streams are closed, even when the copy fails.
            input.use { i -> FileOutputStream(file).use { o -> i.copyTo(o) } }
            file.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
