/*
 * Splits BaseEntity results by code into authentication ("401"), success (codes starting with "2")
 * and failure. The failure hook receives the whole entity, so a subclass can act on its particular
 * code. Both stream termination paths close the two progress dialogs.
 */
package com.ixdeto.thebeast.network.retrofit

import android.content.Context

import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.utils.JSProgressDialogUtils
import com.ixdeto.thebeast.utils.ProgressDialogUtils

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 请求返回结果中含有非2开头的code的解析
 */
abstract class BaseObserverWithOtherFailCode<T>(context: Context)
    : Observer<BaseEntity<T>> {


    private val mContext: Context = context.applicationContext

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(value: BaseEntity<T>) {
        if (!value.code.isNullOrEmpty() && value.code.equals("401", true)) {
            onHandleAuthentication()
        } else if (!value.code.isNullOrEmpty() && value.code!!.startsWith("2")) {
            onHandleSuccess(value)
        } else {
            // Null, empty and non-"2" codes other than 401 all land here with the full entity
            // rather than only its message.
            onHandleError(value)
        }
    }

    /**
     * This only prints the trace and closes the dialogs; no subclass hook hears of a transport
     * failure.
     */
    override fun onError(e: Throwable) {
        e.printStackTrace()

        ProgressDialogUtils.dismiss()
        JSProgressDialogUtils.dismiss()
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
    protected abstract fun onHandleError(value: BaseEntity<T>)


    companion object {
        private val TAG = "BaseObserver"
    }

}
