/*
 * Sorts BaseArrayEntity results from an RxJava stream into three subclass hooks by their code.
 * "401" goes to authentication, and any code starting with "2" goes to success. Everything else,
 * null or empty codes included, goes to the error hook.
 */
package com.ixdeto.thebeast.network.retrofit

import android.content.Context

import com.ixdeto.thebeast.model.bean.BaseArrayEntity
import com.ixdeto.thebeast.utils.JSProgressDialogUtils
import com.ixdeto.thebeast.utils.ProgressDialogUtils

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class BaseArrayObserver<T>(context: Context) : Observer<BaseArrayEntity<T>> {


    private val mContext: Context = context.applicationContext

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(value: BaseArrayEntity<T>) {
        // The 401 test runs first and ignores case. A null message falls back to a fixed default
        // text.
        if (!value.code.isNullOrEmpty() && value.code.equals("401", true)) {
            onHandleAuthentication()
        } else if (!value.code.isNullOrEmpty() && value.code!!.startsWith("2")) {
            onHandleSuccess(value)
        } else {
            onHandleError(value.message ?: "服务器错误")
        }
    }

    /**
     * A failed stream never reaches onComplete, so the progress dialogs are closed here. The error
     * hook then gets the exception message, or the default text if there is none.
     */
    override fun onError(e: Throwable) {
        ProgressDialogUtils.dismiss()
        JSProgressDialogUtils.dismiss()
        onHandleError(e.message ?: "服务器错误")
    }

    override fun onComplete() {
        ProgressDialogUtils.dismiss()
        JSProgressDialogUtils.dismiss()
    }

    /**
     * 授权失败
     */
    protected abstract fun onHandleAuthentication()

    /**
     * 请求成功
     */
    protected abstract fun onHandleSuccess(value: BaseArrayEntity<T>)

    /**
     * 服务器请求结果错误显示的log
     */
    protected abstract fun onHandleError(msg: String)


    companion object {
        private val TAG = "BaseObserver"
    }

}
