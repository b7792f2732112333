/*
 * Sorts BaseEntity results by code like the other observers here: "401" goes to authentication,
 * codes starting with "2" to success, and the rest to the error hook. Unlike them, it takes no
 * Context and never touches progress dialogs.
 */
package com.ixdeto.thebeast.network.retrofit

import com.ixdeto.thebeast.model.bean.BaseEntity

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class BaseObserverByCartSize<T> : Observer<BaseEntity<T>> {

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(value: BaseEntity<T>) {
        if (!value.code.isNullOrEmpty() && value.code.equals("401", true)) {
            onHandleAuthentication()
        } else if (!value.code.isNullOrEmpty() && value.code!!.startsWith("2")) {
            onHandleSuccess(value)
        } else {
            onHandleError(value.message ?: "服务器错误")
        }
    }

    /**
     * Transport failures print their stack trace and reach the same error hook as bad codes. A
     * default text is used when the exception has no message.
     */
    override fun onError(e: Throwable) {
        e.printStackTrace()

        onHandleError(e.message ?: "服务器错误")
    }

    override fun onComplete() {

    }

    /**
     * 授权失败
     */
    protected abstract fun onHandleAuthentication()

    /**
     * 请求成功
     */
    protected abstract fun onHandleSuccess(value: BaseEntity<T>)

    /**
     * 服务器请求结果错误显示的log
     */
    protected abstract fun onHandleError(msg: String)


    companion object {
        private val TAG = "BaseObserverByCartSize"
    }

}
