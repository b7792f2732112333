/*
 * Handles the find-password screen for FindPasswordActivity. It fetches an image verification
 * resource and submits principal, credential and auth type to the login endpoint along with the
 * stored cookie. Results go back through a FindPassWordCallBack, which must be set first;
 * otherwise every safe-call notification is dropped. Both requests are bound to the activity's
 * lifecycle.
 */
package com.ixdeto.thebeast.presenter.register

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.MemberBean
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.Factory.StringConverterFactory
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RetrofitFactory
import com.ixdeto.thebeast.network.retrofit.RetrofitService
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.register.FindPasswordActivity

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.TreeMap

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class FindPasswordPresenter(private val mFindPasswordActivity: FindPasswordActivity) {

    private var mFindPassWordCallBack : FindPassWordCallBack? = null

    var mLoginType:String? = null

    companion object {
        const val TYPE_MOBILE = "MOBILE"
        const val TYPE_EMAIL = "EMAIL"
    }

    /**
     * Separates four outcomes: a verification body arrived, the server accepted the credentials,
     * the request threw, or the server rejected it with a message passed to onAuthFail.
     */
    interface FindPassWordCallBack{
        fun onGetImageVerifySuccess(value: ResponseBody)

        fun onAuthSuccess()

        fun onAuthError()

        fun onAuthFail(msg: String?)
    }


    fun setFindPassWordCallBack(findPassWordCallBack: FindPassWordCallBack){
        mFindPassWordCallBack = findPassWordCallBack
    }

    fun getDataIvVerify(){
        // Builds its own Retrofit with a string converter, reusing the shared base URL and client,
        // so the verification response reaches the callback as a raw ResponseBody.
        val retrofit = Retrofit.Builder()
                .baseUrl(RetrofitFactory.BASE_URL)
                .addConverterFactory(StringConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(RetrofitFactory.getClient())
                .build()
        val api = retrofit.create(RetrofitService::class.java)
        // Passes the current time in milliseconds, so successive requests carry different
        // arguments.
        api.getIvVerify((System.currentTimeMillis().toString())).compose(mFindPasswordActivity.bindToLifecycle())
                .compose(RxSchedulers.composeNoLoading())
                .subscribe(object : Observer<ResponseBody>{
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(value: ResponseBody) {
                       mFindPassWordCallBack?.onGetImageVerifySuccess(value)
                    }

                    override fun onError(e: Throwable) {

                    }
                })

    }

    /**
     * 请求服务器,验证，输出验证结果
     */
    fun getDataAuth(tel:String,verify:String,type:String) {
        // A TreeMap sorts keys, so the JSON body always lists authType, credential and principal
        // in that order.
        val params = TreeMap<String,String>()
        params.put("principal",tel)
        params.put("credential",verify)
        params.put("authType",type)

        val cookie = PreferenceUtils.getCookie(UIUtils.getContext())
        val requestBody: RequestBody
        requestBody = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson(params))

        // A missing stored cookie is sent as an empty string instead of null.
        NetApi.getLoginWithCookie(requestBody, cookie?:"")
                .compose(mFindPasswordActivity.bindToLifecycle())
                .compose(RxSchedulers.composeShowJSLoadingWithText(mFindPasswordActivity, UIUtils.getString(R.string.loging)))
                .subscribe(object :BaseObserver<MemberBean>(mFindPasswordActivity){
                    override fun onHandleSuccess(value: BaseEntity<MemberBean>) {
                       mFindPassWordCallBack?.onAuthSuccess()
                    }

                    // Authentication problems open the login dialog instead of going to the
                    // callback.
                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(mFindPasswordActivity)
                    }

                    override fun onHandleError(msg: String) {
                        mFindPassWordCallBack?.onAuthFail(msg)
                    }

                    // Calls super first so BaseObserver's own error handling runs, then tells the
                    // callback the request failed.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mFindPassWordCallBack?.onAuthError()
                    }
                })
    }
}
