/*
 * Sends edits to the author profile and uploads a new avatar image, reporting results through the
 * two callbacks given at construction. A profile edit maps one displayed field title to its server
 * key, posts it as JSON and returns the updated author info. The avatar upload builds a multipart
 * body and sends it through a separately built Retrofit whose response is read as a plain string.
 * The two operations share no state.
 */
package com.ixdeto.thebeast.presenter.discover

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.discover.DiscoverAuthorInfoBean
import com.ixdeto.thebeast.network.retrofit.Factory.StringConverterFactory
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RetrofitFactory
import com.ixdeto.thebeast.network.retrofit.RetrofitService
import com.ixdeto.thebeast.network.retrofit.RxFilterException
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.JSProgressDialogUtils
import com.ixdeto.thebeast.view.discover.activity.DiscoverEditProfileActivity

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.File
import java.util.TreeMap

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class DiscoverEditProfilePresenter(private val activity: DiscoverEditProfileActivity, private val uploadDiscoverAvatarCallBack: UploadDiscoverAvatarCallBack, private val commitDiscoverInfoCallBack: CommitDiscoverInfoCallBack) {

    /**
     * Sends one field per call. The title is compared with localized string resources and only the
     * first match is put in the map. For example, the age title with value "25" posts
     * {"age":"25"}. A title that matches none leaves the map empty, so Gson posts {}.
     */
    fun updateDiscoverAuthorInfo(titleName: String, value: String) {
        val param = TreeMap<String, String>()
        if (titleName == activity!!.getString(R.string.string_discover_avatar)) {
            param.put("avatarId", value)
        } else if (titleName == activity!!.getString(R.string.string_discover_nickname)) {
            param.put("nickName", value)
        } else if (titleName == activity!!.getString(R.string.string_discover_age)) {
            param.put("age", value)
        } else if (titleName == activity!!.getString(R.string.string_discover_sex)) {
            param.put("gender", value)
        } else if (titleName == activity!!.getString(R.string.string_discover_constellation)) {
            param.put("constellation", value)
        } else if (titleName == activity!!.getString(R.string.string_discover_status)) {
            param.put("personalStatus", value)
        } else if (titleName == activity!!.getString(R.string.string_discover_job)) {
            param.put("career", value)
        } else if (titleName == activity!!.getString(R.string.string_discover_interest)) {
            param.put("interest", value)
        } else if (titleName == activity!!.getString(R.string.string_discover_resume)) {
            param.put("profile", value)
        }
        val requestBody = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson(param))
        NetApi.updateDiscoverAuthorInfo(requestBody).compose(activity.bindToLifecycle())
                .compose(RxSchedulers.composeShowJSLoadingWithText<BaseEntity<DiscoverAuthorInfoBean>>(activity, ""))
                .compose(RxFilterException.filterNormalException<DiscoverAuthorInfoBean>())
                .map { it.data }
                .subscribe({ infoBean ->
                    JSProgressDialogUtils.dismiss()
                    // Null data becomes an error in RxJava 2's map, so this null branch does not
                    // deliver that case; it arrives in the error handler instead.
                    if (infoBean != null) {
                        commitDiscoverInfoCallBack.onCommitDiscoverInfoSuccess(infoBean)
                    }
                }, { error ->
                    JSProgressDialogUtils.dismiss()
                    // Failure is reported only when the throwable has a message; otherwise no
                    // callback is made.
                    if (error != null && error.message != null) {
                        commitDiscoverInfoCallBack.onCommitDiscoverInfoFailed(error.message!!)
                    }
                })
    }

    /**
     * The multipart body holds a single part named "file", whose filename is the file's own name
     * and whose media type is HEADER_FORM_DATA.
     */
    fun uploadAvatar(file: File) {
        val requestFile = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_FORM_DATA), file)
        val filePart = MultipartBody.Part.createFormData("file", file.name, requestFile)
        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        builder.addPart(filePart)
        val body = builder.build()
        // Own Retrofit instance so the upload response is read as a plain string
        val retrofit = Retrofit.Builder()
                .baseUrl(RetrofitFactory.BASE_URL)
                .addConverterFactory(StringConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(RetrofitFactory.getClient())
                .build()
        // A new Retrofit is built on every call. It reuses RetrofitFactory's base URL and client
        // and differs only in the string converter.
        val service = retrofit.create(RetrofitService::class.java)
        service.uploadDiscoverMedia(body).compose(activity.bindToLifecycle())
                .compose(RxSchedulers.composeNormal<String>())
                .doOnSubscribe { disposable -> uploadDiscoverAvatarCallBack.onUploading() }
                .subscribe(object : Observer<String> {
                    // The Disposable is not kept; ending the request is left to bindToLifecycle.
                    override fun onSubscribe(d: Disposable) {

                    }

                    // The whole response body arrives as one string and is passed on unchanged.
                    override fun onNext(uploadUrl: String) {
                        uploadDiscoverAvatarCallBack.onUploadDiscoverAvatarSuccess(uploadUrl)
                    }

                    override fun onError(e: Throwable) {
                        uploadDiscoverAvatarCallBack.onUploadDiscoverAvatarError()
                    }

                    override fun onComplete() {

                    }
                })
    }

    /**
     * Call order for an upload is onUploading first, then onUploadDiscoverAvatarSuccess or
     * onUploadDiscoverAvatarError.
     */
    interface UploadDiscoverAvatarCallBack {
        fun onUploading()

        fun onUploadDiscoverAvatarSuccess(value: String)

        fun onUploadDiscoverAvatarError()
    }

    interface CommitDiscoverInfoCallBack {
        fun onCommitDiscoverInfoSuccess(discoverAuthorInfoBean: DiscoverAuthorInfoBean)

        fun onCommitDiscoverInfoFailed(msg: String)
    }

    interface GetDiscoverAuthorInfoCallBack {
        fun onGetDiscoverAuthorInfoSuccess(discoverAuthorInfoBean: DiscoverAuthorInfoBean)

        fun onGetDiscoverAuthorInfoFailed(msg: String)
    }
}
