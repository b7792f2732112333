/*
 * Drives the screen that edits a discover author's avatar and nickname. Loading the current author
 * info, uploading an image file and committing an avatar id with a nickname are three independent
 * network calls. Each reports through its own callback interface given to the constructor, and
 * each is bound to the activity's lifecycle. The presenter keeps no state between calls. The
 * upload returns its reply as a raw string, while the other two calls unwrap a typed data field.
 */
package com.ixdeto.thebeast.presenter.discover

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.model.discover.DiscoverAuthorInfoBean
import com.ixdeto.thebeast.network.retrofit.Factory.StringConverterFactory
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RetrofitFactory
import com.ixdeto.thebeast.network.retrofit.RetrofitService
import com.ixdeto.thebeast.network.retrofit.RxFilterException
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.JSProgressDialogUtils
import com.ixdeto.thebeast.view.discover.activity.UploadDiscoverAvatarActivity

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class UploadDiscoverAvatarPresenter(private val activity: UploadDiscoverAvatarActivity, private val getDiscoverAuthorInfoCallBack: GetDiscoverAuthorInfoCallBack, private val uploadDiscoverAvatarCallBack: UploadDiscoverAvatarCallBack, private val commitDiscoverInfoCallBack: CommitDiscoverInfoCallBack) {

    /**
     * 提交头像和昵称
     */
    fun commitAvatarUrlAndNickname(avatarMediaId:Int,nickName:String) {
        // A TreeMap keeps its keys sorted, so Gson writes the JSON fields alphabetically. For
        // example, avatarMediaId 12 and nickName "abc" give {"avatarId":"12","nickName":"abc"}.
        var map = java.util.TreeMap<String, String>()
        // Zero means no avatar was chosen, so the field is left out and only the nickname is sent.
        if(avatarMediaId!=0) {
            map.put("avatarId", avatarMediaId.toString())
        }
        map.put("nickName",nickName)
        val stringBody = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON),
                GsonUtils.mGson.toJson(map))

        // The transformers apply in order: lifecycle binding, then scheduling with loading text,
        // then the exception filter. After them, the response's data field is unwrapped.
        NetApi.updateDiscoverAuthorInfo(stringBody).compose(activity.bindToLifecycle())
                .compose(RxSchedulers.composeShowJSLoadingWithText(activity,""))
                .compose(RxFilterException.filterNormalException())
                .map {
                    it.data
                }
                .subscribe({
                    JSProgressDialogUtils.dismiss()
                    // Null data gives no callback at all, so the screen hears neither success nor
                    // failure.
                    if(it!=null)
                        commitDiscoverInfoCallBack.onCommitDiscoverInfoSuccess(it)
                },{
                    JSProgressDialogUtils.dismiss()
                    // An error with a null message is dropped silently after the dialog is
                    // dismissed.
                    it?.message?.let { it1 -> commitDiscoverInfoCallBack.onCommitDiscoverInfoFailed(it1) }
                })
    }

    /**
     * 上传头像
     */
    fun uploadAvatar(file: File) {
        val fileRequestBody = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_FORM_DATA),file)
        // The file goes in as one form part named "file" that carries its own file name.
        val part = MultipartBody.Part.createFormData("file", file.name, fileRequestBody)
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addPart(part)
        val body = builder.build()

        // A separate Retrofit instance with a string converter is built on each call, so the reply
        // arrives as an unparsed String. It shares the base URL and client from RetrofitFactory.
        val discoverService = Retrofit.Builder()
                .baseUrl(RetrofitFactory.BASE_URL)
                .addConverterFactory(StringConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(RetrofitFactory.getClient())
                .build()
                .create(RetrofitService::class.java)

        discoverService.uploadDiscoverMedia(body).compose(activity.bindToLifecycle())
                .compose(RxSchedulers.composeNormal())
                .doOnSubscribe{
                    // Fires on subscription, before any reply arrives.
                    uploadDiscoverAvatarCallBack.onUploading()
                }
                .subscribe(object :Observer<String> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: String) {
                        // The raw reply is passed on as is, and parsing is left to the callback.
                        uploadDiscoverAvatarCallBack.onUploadDiscoverAvatarSuccess(t)
                    }
                    override fun onError(e: Throwable) {
                        // No error detail is forwarded.
                        uploadDiscoverAvatarCallBack.onUploadDiscoverAvatarError()
                    }

                })
    }

    fun getDiscoverAuthorInfo() {
        // Uses the no-loading transformer, so there is no dialog to dismiss. Null data or an error
        // without a message gives no callback.
        NetApi.getDiscoverAuthorInfo("").compose(activity.bindToLifecycle())
                .compose(RxSchedulers.composeNoLoading())
                .compose(RxFilterException.filterNormalException())
                .map {
                    it.data
                }
                .subscribe({
                    if(it!=null)
                        getDiscoverAuthorInfoCallBack.onGetDiscoverAuthorInfoSuccess(it)
                },{
                    it?.message?.let { it1 -> getDiscoverAuthorInfoCallBack.onGetDiscoverAuthorInfoFailed(it1) }
                })
    }

    interface CommitDiscoverInfoCallBack
    {
        fun onCommitDiscoverInfoSuccess(discoverAuthorInfoBean: DiscoverAuthorInfoBean)

        fun onCommitDiscoverInfoFailed(msg: String)
    }

    interface UploadDiscoverAvatarCallBack
    {
        fun onUploadDiscoverAvatarSuccess(value: String)

        fun onUploadDiscoverAvatarError()

        fun onUploading()
    }

    interface GetDiscoverAuthorInfoCallBack
    {
        fun onGetDiscoverAuthorInfoSuccess(discoverAuthorInfoBean: DiscoverAuthorInfoBean)

        fun onGetDiscoverAuthorInfoFailed(msg: String)
    }

}
