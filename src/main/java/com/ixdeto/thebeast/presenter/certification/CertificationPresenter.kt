/*
 * Wraps three server requests on certification records and a delete confirmation dialog, and
 * reports each outcome through the optional listener fields below. Every request passes through
 * the same chain: a loading indicator tied to the activity, the caller's lifecycle transformer, an
 * exception filter, and then unwrapping of the response's data. Callers assign the listener fields
 * before starting a request. If a field is null, the safe calls skip the result without notice.
 * Positions passed in are not sent to the server; they are handed back on success so the caller
 * can update that row.
 */
package com.ixdeto.thebeast.presenter.certification

import android.content.DialogInterface
import com.ixdeto.thebeast.coustomview.dialog.CustomJSDialog
import com.ixdeto.thebeast.model.bean.BaseArrayEntity
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.CertificationBean
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxFilterException
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.components.support.RxFragmentActivity
import io.reactivex.functions.Consumer

/**
 * The activity drives the loading indicator for every request and is the host for the delete
 * dialog.
 */
class CertificationPresenter(private val activity: RxFragmentActivity) {
    var mGetCertificationListCallBack: GetCertificationListCallBack?=null
    var mDeleteCertificationCallBack: DeleteCertificationCallBack?=null
    var mSetDefaultCertificationCallBack: SetDefaultCertificationCallBack?=null

    /**
     * If the unwrapped data is null, the failure callback gets a fixed parse-error message. Stream
     * errors pass their localized message to the same failure callback.
     */
    fun getCertificationList(lifecycleTransformer: LifecycleTransformer<BaseArrayEntity<CertificationBean>>){
        NetApi.getIdCardInfosByMemberCode()
                .compose(RxSchedulers.composeShowLoading(activity))
                .compose(lifecycleTransformer)
                .compose(RxFilterException.filterNormalExceptionWithArray())
                .map{it.data}
                .subscribe({ it?.let { mGetCertificationListCallBack?.onGetCertificationListSuccess(it) } ?:let {
                    mGetCertificationListCallBack?.onGetCertificationListFailed("数据解析失败") } },
                    { mGetCertificationListCallBack?.onGetCertificationListFailed(it.localizedMessage) })
    }

    /**
     * Three outcomes: data true calls success with the given position, false sends a fixed
     * delete-failed message, and null sends the parse-error message.
     */
    fun deleteCertificationItem(position:Int,id:String,lifecycleTransformer: LifecycleTransformer<BaseEntity<Boolean>>){
        NetApi.deleteCertificationItemById(id)
                .compose(RxSchedulers.composeShowLoading(activity))
                .compose(lifecycleTransformer)
                .compose(RxFilterException.filterNormalException())
                .map{it.data}
                .subscribe(Consumer<Boolean?> { it?.let { if (it){mDeleteCertificationCallBack?.onDeleteCertificationSuccess(position)}else{mDeleteCertificationCallBack?.onDeleteCertificationFailed("删除失败")} } ?:let {
                    mDeleteCertificationCallBack?.onDeleteCertificationFailed("数据解析失败") }
                    }, Consumer<Throwable> { mDeleteCertificationCallBack?.onDeleteCertificationFailed(it.localizedMessage) })
    }

    fun setDefaultCertification(position:Int, id:String, lifecycleTransformer: LifecycleTransformer<BaseEntity<Boolean>>){
        // The second argument is always true here, so this path only ever marks an item as
        // default.
        NetApi.setDefaultCertification(id,true)
                .compose(RxSchedulers.composeShowLoading(activity))
                .compose(lifecycleTransformer)
                .compose(RxFilterException.filterNormalException())
                .map{it.data}
                .subscribe(Consumer<Boolean?> { it?.let { if (it){mSetDefaultCertificationCallBack?.setDefaultCertificationSuccess(position)}else{mSetDefaultCertificationCallBack?.setDefaultCertificationFailed("设置失败")} } ?:let {
                    mSetDefaultCertificationCallBack?.setDefaultCertificationFailed("数据解析失败") }
                }, Consumer<Throwable> { mSetDefaultCertificationCallBack?.setDefaultCertificationFailed(it.localizedMessage) })
    }

    /**
     * Only the positive button runs the callback; both buttons close the dialog themselves.
     */
    fun createDeleteDialog(callBack: DeleteConfirmClickCallBack){
        val dialog=CustomJSDialog.getInstance(activity)
        dialog.setTitle("要删除该条实名认证吗？")
        dialog.setPositiveButton("删除",false,DialogInterface.OnClickListener { dialog, which ->
            callBack.onClickDelete()
            dialog.dismiss()
        })
        dialog.setNegativeButton("取消",false,DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
        })
        dialog.showDialog()
    }

    /**
     * Implemented by the caller to start the actual deletion once the user confirms.
     */
    interface DeleteConfirmClickCallBack{
        fun onClickDelete()
    }

    interface GetCertificationListCallBack{
        fun onGetCertificationListSuccess(list:ArrayList<CertificationBean>)
        fun onGetCertificationListFailed(msg:String)
    }

    /**
     * The success position is the same value passed to deleteCertificationItem.
     */
    interface DeleteCertificationCallBack{
        fun onDeleteCertificationSuccess(position:Int)
        fun onDeleteCertificationFailed(msg:String)
    }

    /**
     * The success position is the same value passed to setDefaultCertification.
     */
    interface SetDefaultCertificationCallBack{
        fun setDefaultCertificationSuccess(position:Int)
        fun setDefaultCertificationFailed(msg:String)
    }
}
