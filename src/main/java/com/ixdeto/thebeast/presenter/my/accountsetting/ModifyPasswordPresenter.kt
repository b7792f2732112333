/*
 * Sends a password change request and reports the outcome to a callback. getDataModified
 * serializes the old and new passwords as JSON and posts them through NetApi, with the request
 * tied to the activity's lifecycle. The anonymous BaseObserver then passes a success to
 * onModifyPasswdSuccess and an error message to onModifyPasswdFail; an authentication problem
 * opens a login dialog on the activity instead.
 */
package com.ixdeto.thebeast.presenter.my.accountsetting

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.my.accountsetting.ModifyPasswordActivity

import java.util.TreeMap

import okhttp3.MediaType
import okhttp3.RequestBody

class ModifyPasswordPresenter(private var mModifyPasswordActivity: ModifyPasswordActivity, private var mModifyPasswordCallBack: ModifyPasswordCallBack) {

    interface ModifyPasswordCallBack {
        fun onModifyPasswdSuccess()
        fun onModifyPasswdFail(msg: String)
    }

    fun getDataModified(passwordOld: String, passwordNew: String) {
        // The TreeMap sorts its keys, so the body always serializes as {"from":old,"to":new} in
        // that order.
        val map = TreeMap<String, String>()
        map["from"] = passwordOld
        map["to"] = passwordNew
        val body = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson(map))
        NetApi.getModifyPassword(body)
                .compose(mModifyPasswordActivity.bindToLifecycle<BaseEntity<String>>())
                .compose(RxSchedulers.composeShowLoading(mModifyPasswordActivity))
                .subscribe(object: BaseObserver<String>(mModifyPasswordActivity){
                    // The response payload is ignored; reaching this handler alone counts as
                    // success.
                    override fun onHandleSuccess(value: BaseEntity<String>) {
                        mModifyPasswordCallBack.onModifyPasswdSuccess()
                    }

                    override fun onHandleError(msg: String) {
                        mModifyPasswordCallBack.onModifyPasswdFail(msg)
                    }

                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(mModifyPasswordActivity)
                    }
                })
    }

}
