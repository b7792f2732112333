/*
 * Runs three independent requests (notification links, main page data and a floating buoy) and
 * reports their results through the Callback given at construction. Main page loading announces
 * its start first, then maps each outcome to a success, an authentication failure or an error code
 * from the companion object. The buoy request unwraps its data and downloads each image URL in
 * turn into a disk cache directory, decoding each file to a Drawable. It delivers the images only
 * when every one decoded, and clears the buoy on any error or null data. The main page and buoy
 * requests are tied to the caller's lifecycle, while the notification request is not.
 */
package com.ixdeto.thebeast.presenter.main

import android.app.Activity
import android.graphics.drawable.Drawable
import android.util.Log

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.model.MainIndexBuoyBean
import com.ixdeto.thebeast.model.MainPageDataBean
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxFilterException
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.DownLoadManager
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.trello.rxlifecycle2.LifecycleTransformer

import io.reactivex.functions.Consumer

import java.io.File

/**
 * MainPage
 */

class MainPagePresenter(private val mActivity: Activity, internal val callback: Callback) {

    /**
     * Only a non-empty link list reaches the callback; null or empty data is ignored, errors are
     * shown as a toast and authentication failures are ignored.
     */
    fun getNotifacation() {
        NetApi.getNotifactionLink()
                .compose(RxSchedulers.composeNoLoading())
                .subscribe(object : BaseObserver<ArrayList<String>>(mActivity) {
                    override fun onHandleSuccess(baseEntity: BaseEntity<ArrayList<String>>) {

                        if (baseEntity.data!=null&& baseEntity.data!!.isNotEmpty()) {
                            callback.onNotifactionTransfer(baseEntity.data!!)
                        }
                    }

                    override fun onHandleAuthentication() {

                    }

                    override fun onHandleError(msg: String) {
                        ToastUtils.show(msg)
                    }

                })
    }

    /**
     * The start callback fires synchronously before the request, because composeNoLoading shows no
     * dialog of its own. Null data is reported as RESPONSE_DATA_IS_NULL, observer errors as
     * INTER_ERROR.
     */
    fun requestMainPageDatasAsync(lifecycleTransformer: LifecycleTransformer<BaseEntity<MainPageDataBean>>) {

        callback.onStartLoadingMainPageData()

        NetApi.mainPageData
                .compose(lifecycleTransformer)
                .compose(RxSchedulers.composeNoLoading())
                .subscribe(object : BaseObserver<MainPageDataBean>(mActivity.applicationContext) {
                    override fun onHandleSuccess(baseEntity: BaseEntity<MainPageDataBean>) {
                        if (baseEntity.data == null) {
                            Log.e(javaClass.simpleName, "回传的data为空.")
                            callback.onMainPageDataLoadFailed(RESPONSE_DATA_IS_NULL, "服务器返回了空的数据")
                        } else {
                            callback.onMainPageDataLoadSuccess(baseEntity.data!!)
                        }
                    }

                    override fun onHandleAuthentication() {
                        callback.onUserAuthorationFailed()
                    }

                    override fun onHandleError(msg: String) {
                        callback.onMainPageDataLoadFailed(INTER_ERROR, msg)
                    }
                })
    }


    /**
     * Any failure, including one raised by the exception filter or a null data value under RxJava
     * 2's map, clears the buoy.
     */
    fun getMainIndexBuoy(lifecycleTransformer: LifecycleTransformer<BaseEntity<MainIndexBuoyBean>>) {
        NetApi.mainIndexBuoy
                .compose(lifecycleTransformer)
                .compose(RxSchedulers.composeNoLoading())
                .compose(RxFilterException.filterNormalException())
                .map { buoyBean: BaseEntity<MainIndexBuoyBean> -> buoyBean.data }
                .subscribe(Consumer { mainIndexBuoyBean ->
                    if (mainIndexBuoyBean != null) {
                        downLoadBuoyImage(mainIndexBuoyBean)
                    } else {
                        //清除浮标
                        callback.onClearBuoy()
                    }
                }, Consumer<Throwable> { throwable ->
                    //清除浮标
                    callback.onClearBuoy()
                })
    }


    private fun downLoadBuoyImage(mainIndexBuoyBean: MainIndexBuoyBean) {
        // A zero duration returns without downloading and without onClearBuoy, so whatever buoy is
        // already shown stays.
        if (mainIndexBuoyBean.duration == 0L) {
            return
        }
        val imgs = mainIndexBuoyBean.images
        // A null or empty image list also ends without any callback.
        if (imgs != null && imgs.size > 0) {
            val list = ArrayList<Drawable>()
            // Shared by the listener closure and the first start call below, and advanced once per
            // completed download.
            var tempIndex = 0
            val cache = FileUtils.getDiskCacheDir(UIUtils.getContext(), Constant.CACHE_FILE_PATH.MAININDEX_BUOY_CACHE)
            if (!cache.exists()) {
                cache.mkdirs()
            }
            val manager = DownLoadManager(cache)
            // Images are downloaded one after another; the callback fires once all of them decoded
            manager.setDownLoadCompleteListener(object : DownLoadManager.DownLoadCompleteListener {
                override fun onDownLoadComplete(file: File) {
                    // createFromPath returns null for a file it cannot decode, so that image is
                    // left out of the list.
                    val draw = Drawable.createFromPath(file.absolutePath)
                    draw?.let {
                        list.add(draw)
                    }
                    println("DownLoadManagerIndex=$tempIndex")
                    tempIndex++
                    if (tempIndex < imgs.size) {
                        manager.startTaskWithCheckFileFirst(imgs[tempIndex]!!, FileUtils.getFileNameByUrl(imgs[tempIndex]))
                    } else {
                        // If even one image failed to decode, for example two of three, neither
                        // onGetBuoySuccess nor onClearBuoy is called.
                        if (list.size == imgs.size) {
                            callback.onGetBuoySuccess(mainIndexBuoyBean, list)
                        }
                    }
                }
            })

            manager.startTaskWithCheckFileFirst(imgs[tempIndex]!!, FileUtils.getFileNameByUrl(imgs[tempIndex]))
        }

    }

    interface Callback {
        fun onStartLoadingMainPageData()
        fun onUserAuthorationFailed()
        fun onMainPageDataLoadSuccess(dataBean: MainPageDataBean)
        fun onMainPageDataLoadFailed(@RequestMainPageDataErrorCode errCode: Int, errMsg: String?)
        fun onNotifactionTransfer(deepLink:ArrayList<String>)
        /**
         * 获取浮标成功
         *
         * @param mainIndexBuoyBean 浮标信息
         */
        fun onGetBuoySuccess(mainIndexBuoyBean: MainIndexBuoyBean, drawableList: ArrayList<Drawable>)

        /**
         * 清除浮标
         */
        fun onClearBuoy()
    }

    /**
     * SOURCE retention drops the annotation at compile time, so it documents errCode but enforces
     * no value range at runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class RequestMainPageDataErrorCode

    companion object {
        const val LOAD_FAIELD = 0
        const val RESPONSE_DATA_IS_NULL = 1
        const val INTER_ERROR = 2
    }


}
