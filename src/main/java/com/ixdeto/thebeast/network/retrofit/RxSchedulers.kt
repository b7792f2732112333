/*
 * Builds reusable ObservableTransformers for Observable.compose that run the upstream work on the
 * io scheduler and deliver results on the Android main thread. Most variants also run a block when
 * subscribed. The block checks NetWorkUtils.networkActive() and then either warns the user or
 * shows a progress dialog from ProgressDialogUtils or JSProgressDialogUtils.
 */
package com.ixdeto.thebeast.network.retrofit

import android.app.Activity

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.network.retrofit.Exception.BeastMessageException
import com.ixdeto.thebeast.utils.JSProgressDialogUtils
import com.ixdeto.thebeast.utils.NetWorkUtils
import com.ixdeto.thebeast.utils.ProgressDialogUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxSchedulers {
    fun <T> composeNormal(): ObservableTransformer<T, T> {
        return ObservableTransformer { observable ->
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * Because doOnSubscribe sits after subscribeOn, its block runs on the thread that calls
     * subscribe rather than on io. So the toast or dialog is shown from the subscriber's thread.
     */
    fun <T> composeShowLoading(context: Activity): ObservableTransformer<T, T> {
        return ObservableTransformer { observable ->
            observable.subscribeOn(Schedulers.io())
                    .doOnSubscribe {
                        // With no active network, only a toast is shown. The upstream is still
                        // subscribed, and the request still runs.
                        if (!NetWorkUtils.networkActive()) {
                            ToastUtils.show(UIUtils.getString(R.string.remind_network))
                        } else {
                            ProgressDialogUtils.show(context)
                        }
                    }
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * Unlike composeShowLoading, a missing network makes doOnSubscribe throw. This disposes the
     * upstream and sends a BeastMessageException to the subscriber's onError, so the request does
     * not run.
     */
    fun <T> composeShowLoadingWithThrowError(context: Activity): ObservableTransformer<T, T> {
        return ObservableTransformer { observable ->
            observable.subscribeOn(Schedulers.io())
                    .doOnSubscribe {
                        //report the missing network as an error to the subscriber
                        if (!NetWorkUtils.networkActive()) {
                            throw BeastMessageException("无网络链接")
                        } else {
                            ProgressDialogUtils.show(context)
                        }
                    }
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * Same flow as composeShowLoading, except that the loading dialog comes from
     * JSProgressDialogUtils.
     */
    fun <T> composeShowJSLoading(context: Activity): ObservableTransformer<T, T> {
        return ObservableTransformer { observable ->
            observable.subscribeOn(Schedulers.io())
                    .doOnSubscribe {
                        if (!NetWorkUtils.networkActive()) {
                            ToastUtils.show(UIUtils.getString(R.string.remind_network))
                        } else {
                            JSProgressDialogUtils.show(context)
                        }
                    }
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }

    fun <T> composeShowJSLoadingWithText(context: Activity, text: String): ObservableTransformer<T, T> {
        return ObservableTransformer { observable ->
            observable.subscribeOn(Schedulers.io())
                    .doOnSubscribe {
                        if (!NetWorkUtils.networkActive()) {
                            ToastUtils.show(UIUtils.getString(R.string.remind_network))
                        } else {
                            // An empty text picks the overload without a text argument; any other
                            // string is passed through to the dialog.
                            if (text.isEmpty())
                                JSProgressDialogUtils.show(context, 0)
                            else
                                JSProgressDialogUtils.show(context, text, 0)
                        }
                    }
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * The empty doOnSubscribe adds no side effect, so this behaves the same as composeNormal.
     */
    fun <T> composeNoLoading(): ObservableTransformer<T, T> {
        return ObservableTransformer { observable ->
            observable.subscribeOn(Schedulers.io())
                    .doOnSubscribe { }
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }

}
