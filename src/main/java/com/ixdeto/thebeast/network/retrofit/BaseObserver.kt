/*
 * Dispatches BaseEntity results from an RxJava stream by their code field. "401" calls the
 * authentication hook and codes beginning with "2" call the success hook. Every other value, null
 * or empty included, calls the error hook with the server message or a default text.
 */
package com.ixdeto.thebeast.network.retrofit

import android.content.Context

import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.utils.JSProgressDialogUtils
import com.ixdeto.thebeast.utils.ProgressDialogUtils

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Keeps the generic BaseEntity type free of wildcards in this observer's JVM signature.
 */
@JvmSuppressWildcards
abstract class BaseObserver<T>(context: Context) : Observer<@JvmSuppressWildcards BaseEntity<T>> {


    private val mContext: Context = context.applicationContext

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(value: BaseEntity<T>) {
        // Order matters: 401 is matched before the "2" prefix check, and the match ignores case.
        if (!value.code.isNullOrEmpty() && value.code.equals("401", true)) {
            onHandleAuthentication()
        } else if (!value.code.isNullOrEmpty() && value.code!!.startsWith("2")) {
            onHandleSuccess(value)
        } else {
            onHandleError(value.message ?: "服务器错误")
        }
    }

    /**
     * onComplete is not called after an error, so both progress dialogs are closed here. The stack
     * trace is printed before the message is forwarded.
     */
    override fun onError(e: Throwable) {
        ProgressDialogUtils.dismiss()
        JSProgressDialogUtils.dismiss()
        e.printStackTrace()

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
    protected abstract fun onHandleSuccess(value: BaseEntity<T>)

    /**
     * 服务器请求结果错误显示的log
     */
    protected abstract fun onHandleError(msg: String)


    companion object {
        private val TAG = "BaseObserver"
    }

}
