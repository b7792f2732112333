/*
 * Saves a post's share image to the device gallery. It first asks NetApi.getPostShareImage for the
 * image URL, then builds a one-off Retrofit client for a host chosen by the debug flag. It
 * downloads the image, decodes it to a bitmap and inserts it into MediaStore, then reports through
 * SavePostCallback. A progress dialog is shown before the download and dismissed on both the
 * success and the error path, and the passed Context must be an Activity for that dialog.
 */
package com.ixdeto.thebeast.presenter.Scocial

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.provider.MediaStore
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.Factory.StringConverterFactory
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RetrofitService
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.JSProgressDialogUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class SavePostPresenter(private val mCallback: SavePostCallback) {
    //  保存图片
    fun savePost(mContext: Context, id :String ,shareImgTitle :String ) {
        NetApi.getPostShareImage(id)
                .compose(RxSchedulers.composeNoLoading<BaseEntity<String>>())
                .subscribe(object : BaseObserver<String>(mContext) {
                    override fun onHandleSuccess(value: BaseEntity<String>) {
                        // When the server returns null data nothing further happens, and neither
                        // callback is invoked.
                        if (value.data != null) {
                            // Only the exact stored string "true" selects the test image host; any
                            // other value, including null, selects the production host.
                            val baseUrl = if (PreferenceUtils.getDebugFlag(mContext) == "true")
                                "https://img-test.shop.example/"
                            else
                                "https://img.shop.example/"
                            // The cast throws ClassCastException if the caller passes a
                            // non-Activity Context such as the application context.
                            JSProgressDialogUtils.show(mContext as Activity)
                            // This client is built anew on each call with the chosen host as base
                            // URL, a string converter and a default OkHttpClient.
                            val retrofit = Retrofit.Builder()
                                    .baseUrl(baseUrl)
                                    .addConverterFactory(StringConverterFactory.create())
                                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                                    .client(OkHttpClient.Builder()
                                            .build())
                                    .build()
                            val retrofitService = retrofit.create(RetrofitService::class.java)
                            // Strips the host prefix so the download path is relative to the base
                            // URL, for example "<host>a/b.png" becomes "a/b.png"; if the returned
                            // URL does not contain the host, substringAfter returns it unchanged.
                            val url = value.data.toString().substringAfter(baseUrl)
                            // The request is subscribed on the single scheduler, and both result
                            // handlers run on an io scheduler thread, not the main thread.
                            retrofitService.download(url)
                                    .subscribeOn(Schedulers.single())
                                    .map { it.byteStream() }
                                    .observeOn(Schedulers.io())
                                    .subscribe({ it ->
                                        val bitmap = it.use { stream -> BitmapFactory.decodeStream(stream) }
                                        JSProgressDialogUtils.dismiss()
                                        // The shareImgTitle becomes the gallery title, with an
                                        // empty description.
                                        MediaStore.Images.Media.insertImage(mContext.contentResolver, bitmap, shareImgTitle, "")
                                        mCallback.onSavePostSuccess()
                                    }, {
                                        // A download error closes the dialog and reports
                                        // through onSavePostFailed.
                                        JSProgressDialogUtils.dismiss()
                                        mCallback.onSavePostFailed(it.message ?: "")
                                    })
                        }
                    }

                    // Errors from the URL request go straight to onSavePostFailed without touching
                    // the dialog, which has not been shown yet at that point.
                    override fun onHandleError(msg: String) {
                        mCallback.onSavePostFailed(msg)
                    }

                    // Authentication failures are ignored and produce no callback.
                    override fun onHandleAuthentication() {}
                })
    }

    /**
     * Implemented by the view, which receives exactly one of these calls when the download step
     * succeeds or fails.
     */
    interface SavePostCallback {
        fun onSavePostSuccess()

        fun onSavePostFailed(msg: String)
    }


}
