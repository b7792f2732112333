/*
 * Downloads a URL's body into a file under fileDir named by the caller, then reports the file to a
 * listener and records its size in preferences. Both start methods set downloadName first, and
 * getTempFile, saveFile and removeFile all build the path from that field, so the file used is the
 * one named by the last name set on this instance. startAdTask clears the old file, streams the
 * response to disk on a single-thread scheduler, and handles completion on the io scheduler,
 * deleting the file on error. startTaskWithCheckFileFirst skips the network when a non-empty file
 * already exists.
 */
package com.ixdeto.thebeast.utils

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.network.retrofit.Factory.StringConverterFactory
import com.ixdeto.thebeast.network.retrofit.RetrofitFactory
import com.ixdeto.thebeast.network.retrofit.RetrofitService
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.HashMap

class DownLoadManager(private val fileDir: File) {

    /**
     * Built once with its own OkHttpClient against RetrofitFactory.BASE_URL; each task passes its
     * url to service.download.
     */
    private val service: RetrofitService
    private var downloadName : String?= null

    init {
        val client = OkHttpClient.Builder().build()
        service = Retrofit.Builder()
                .baseUrl(RetrofitFactory.BASE_URL)
                .addConverterFactory(StringConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build()
                .create(RetrofitService::class.java)
    }

    private fun getTempFile(): File {
        // Creates an empty file when none exists, so callers get a path whose length can be
        // checked. A creation failure is only printed, and the still-missing file is returned.
        var mFile:File = File(fileDir.toString() + File.separator + downloadName)
        if (!mFile.exists()) {
            try {
                mFile.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return mFile
    }

    /**
     * 下载完成监听
     */
    interface DownLoadCompleteListener {
        /**
         * Called only when the file's length is above zero.
         */
        fun onDownLoadComplete(file: File)
    }

    private var mDownLoadCompleteListener: DownLoadCompleteListener? = null

    fun setDownLoadCompleteListener(downLoadCompleteListener: DownLoadManager.DownLoadCompleteListener) {
        this.mDownLoadCompleteListener = downLoadCompleteListener
    }

    fun startTaskWithCheckFileFirst(url:String, name:String){
        downloadName = name
        // A zero-length file, including the empty one getTempFile just created, counts as missing
        // and starts a fresh download.
        if(getTempFile().length()>0){
            println("DownLoadManager ${downloadName} 文件已存在")
            // Called synchronously on the caller's thread, with no download.
            mDownLoadCompleteListener?.onDownLoadComplete(getTempFile())
        }else{
            println("DownLoadManager ${downloadName} 新下载")
            startAdTask(url,name)
        }
    }

     fun startAdTask(url:String, name:String) {
        downloadName = name
        // Each download starts with no file under this name.
        removeFile()
        service.download(url)
                .subscribeOn(Schedulers.single())
                .map { it->
                    it.byteStream()
                }
                .doOnNext {
                    try {
                        saveFile(it)
                    }catch (e:Exception){
                        throw Exception(e.message,e)
                    }
                }
                .observeOn(Schedulers.io())
                .subscribe(object : Observer<InputStream>{
                    lateinit var mDisposable: Disposable

                    override fun onSubscribe(d: Disposable) {
                        mDisposable = d
                    }

                    override fun onNext(t: InputStream) {

                    }

                    // Also covers failures that happen before saveFile runs, such as a failed
                    // request, so no partial file is left behind.
                    override fun onError(e: Throwable) {
                        mDisposable.dispose()
                        removeFile()
                    }

                    override fun onComplete() {
                        mDisposable.dispose()
                        val infoObj = HashMap<String,String>()
                        val mFile = getTempFile()
                        if (!mFile.exists()) {
                            return
                        }
                        // Records the name and the size in bytes. Removing an equal map first
                        // keeps an identical entry from being stored twice.
                        infoObj.put(name, mFile.length().toString())
                        val obj = PreferenceUtils.getListMapInfo(UIUtils.getContext(), Constant.URL_CONTENT_LENGTH)
                        obj.remove(infoObj)
                        obj.add(infoObj)
                        PreferenceUtils.setListMapInfo(UIUtils.getContext(), Constant.URL_CONTENT_LENGTH, obj)
                        // An empty body produces no callback, although its size is still recorded.
                        if (mFile.length() > 0) {
                            mDownLoadCompleteListener?.onDownLoadComplete(mFile)
                        }
                    }

                })
    }

    private fun saveFile(input : InputStream?){
        var fos:FileOutputStream?= null
        try{
            val mFile = getTempFile()
            if (!mFile.exists()) {
                mFile.createNewFile()
            }
            fos = FileOutputStream(mFile)
            // Copies in 2048-byte chunks until read returns -1; a 5,000-byte body is written as
            // 2048, 2048 and 904 bytes.
            var temp = ByteArray(2048)
            var len = 0
            while ((input!!.read(temp).apply { len = this }) > 0) {
                fos.write(temp, 0, len)
            }
            fos.flush()
        }catch (e0:Exception){
            // A partly written file is deleted before the error is passed on.
            removeFile()
            throw e0
        }finally {
            // Both streams are closed in every case. Errors while closing are ignored, so they do
            // not replace the original exception.
            try {
                fos?.close()
            } catch (e1: IOException) {
            }
            try {
                input?.close()
            } catch (e1: IOException) {
            }
        }
    }

    private fun removeFile(){
        // Goes through getTempFile, which may create an empty file that is then deleted here.
        var mFile = getTempFile()
        if (mFile.exists()) {
            mFile.delete()
        }
    }
}
