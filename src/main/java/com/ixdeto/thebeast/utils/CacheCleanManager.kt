/*
 * Deletes the app's stored data on request. Each clean step passes one directory to
 * deleteFilesByDirectory, which deletes the files below it but keeps the directories themselves.
 * cleanInternalCache is the light option: it clears the internal cache, the external cache and the
 * WebView cache. cleanApplicationData also removes databases, shared preferences, private files
 * and any caller-given paths, so the app's data is lost.
 */
package com.ixdeto.thebeast.utils

import android.content.Context
import android.os.Environment

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.MainApplication

import java.io.File

object CacheCleanManager {


    fun cleanInternalCache(context: Context) {

        val file = context.getCacheDir()

        println(file)
        deleteFilesByDirectory(context.getCacheDir())
        // getExternalCacheDir returns null when shared storage is unavailable, so that directory
        // is skipped.
        if (context.getExternalCacheDir() != null) {
            deleteFilesByDirectory(context.getExternalCacheDir())
        }

        cleanWebViewCache(context)


    }


    private fun cleanDatabases(context: Context) {
        // The path is built from the app's own data directory as reported by ApplicationInfo.
        deleteFilesByDirectory(File(context.applicationInfo.dataDir, "databases"))
    }

    private fun cleanSharedPreference(context: Context) {
        deleteFilesByDirectory(File(context.applicationInfo.dataDir, "shared_prefs"))
    }



    /**
     * 按名字清除本应用数据库
     *
     * @param context
     * @param dbName
     */
    fun cleanDatabaseByName(context: Context, dbName: String) {
        // The Boolean result of deleteDatabase is ignored, so a missing database goes unreported.
        context.deleteDatabase(dbName)
    }


    private fun cleanFiles(context: Context) {
        deleteFilesByDirectory(context.getFilesDir())
    }


    private fun cleanExternalCache(context: Context) {
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            deleteFilesByDirectory(context.getExternalCacheDir())
        }
    }


    /**
     * 清除自定义路径下的文件，使用需小心，请不要误删。而且只支持目录下的文件删除
     *
     * @param filePath
     */
    private fun cleanCustomCache(filePath: String) {
        deleteFilesByDirectory(File(filePath))
    }


    private fun cleanWebViewCache(mContext: Context) {

        // Creating the directory first means the deletion below always has a directory to work on.
        // The directory itself is never removed.
        val webviewCacheDir = FileUtils.getDiskCacheDir(mContext, Constant.CACHE_FILE_PATH.WEBVIEW_CACHE)
        if (!webviewCacheDir.exists()) {
            webviewCacheDir.mkdirs()
        }
        // Also clears the in-memory cache held by MainApplication, so later reads cannot be served
        // from memory.
        if (MainApplication.mMemoryCache.size() > 0)
            MainApplication.mMemoryCache.evictAll()

        deleteFilesByDirectory(webviewCacheDir)
    }

    /**
     * 清除本应用所有的数据
     *
     * @param context
     * @param filepath
     */
    fun cleanApplicationData(context: Context, vararg filepath: String) {
        // cleanInternalCache already empties the external and WebView caches, so those steps run
        // again here. Repeating them only walks directories that are already empty.
        cleanInternalCache(context)
        cleanExternalCache(context)
        cleanDatabases(context)
        cleanWebViewCache(context)
        cleanSharedPreference(context)
        cleanFiles(context)
        for (filePath in filepath) {
            cleanCustomCache(filePath)
        }
    }

    /**
     * 删除方法 这里只会删除某个文件夹下的文件， 如果传入的directory是个文件， 将不做处理
     *
     * @param directory
     */
    private fun deleteFilesByDirectory(directory: File?) {
        try {
            if (directory != null && directory.exists() && directory.isDirectory()) {
                for (item in directory.listFiles()) {
                    // Recursion empties nested directories, but those empty directories stay in
                    // place.
                    if (item != null && item.exists() && item.isDirectory()) {
                        deleteFilesByDirectory(item)
                    } else {
                        item.delete()
                    }
                }
            }
        } catch (e: Exception) {
            // The first exception stops the walk. Files not yet reached stay, and the error is
            // only printed.
            println(e.message)

        }

    }
}
