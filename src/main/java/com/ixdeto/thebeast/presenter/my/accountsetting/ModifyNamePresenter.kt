/*
 * Handles the nickname screen: checkNameViable validates input locally and reports through
 * NameViableCallBack, while getDataModifyName sends the new nickname to the member update endpoint
 * and reports through ModifyNameCallBack. The stored account name changes only after the server
 * returns true.
 */
package com.ixdeto.thebeast.presenter.my.accountsetting

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.StringUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.my.accountsetting.ModifyNameActivity

import okhttp3.MediaType
import okhttp3.RequestBody

import java.util.TreeMap

/**
 * 修改名字的Presenter
 */
class ModifyNamePresenter(private var mModifyNameActivity: ModifyNameActivity, private var mModifyNameCallBack: ModifyNameCallBack,private val mNameViableCallBack: NameViableCallBack) {

    fun getDataModifyName(name: String) {

        val map = TreeMap<String, String>()
        // The body is {"nickName": name}; no check is applied here, since checkNameViable is the
        // separate validation step.
        map.put("nickName", name)

        val requestBody = RequestBody.create(MediaType.parse(Constant. NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson(map))
        NetApi.updateMemberInfo(requestBody)
                .compose(mModifyNameActivity.bindToLifecycle())
                .compose(RxSchedulers.composeShowLoading(mModifyNameActivity))
                .subscribe(object : BaseObserver<Boolean>(mModifyNameActivity) {
                    override fun onHandleError(msg: String) {
                        mModifyNameCallBack.onModifyNameError(msg)
                    }

                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(mModifyNameActivity)
                    }

                    override fun onHandleSuccess(value: BaseEntity<Boolean>) {
                        // A false or null data field goes to onModifyNameFailed, which, unlike
                        // onModifyNameError, carries no message.
                        if (value.data == true) {
                            // The local name is written before the success callback fires.
                            PreferenceUtils.setAccountName(UIUtils.getContext(), name)
                            mModifyNameCallBack.onModifyNameSuccess()
                        } else {
                            mModifyNameCallBack.onModifyNameFailed()
                        }
                    }
                })
    }

    /**
     * Exactly one of the three NameViableCallBack methods is called per invocation; null and empty
     * both count as empty.
     */
    fun checkNameViable(name :String?){
        /*名字不能为空*/
        if (name == null || name.length == 0) {
            mNameViableCallBack.isNameEmpty()
            /*名字格式是否正确*/
        } else {
            // A one-element array is handed to StringUtils.validateEdit; whatever slot 0 holds
            // afterwards is passed to isNameUnviable when validation fails.
            val msg = arrayOf("")
            val isValidate = StringUtils.validateEdit(name, msg)
            if (isValidate) {
                mNameViableCallBack.isNameViable()
            } else {
                mNameViableCallBack.isNameUnviable(msg[0])
            }
        }
    }

    interface ModifyNameCallBack {
        /**
         * 名字修改成功
         *
         */
        fun onModifyNameSuccess()

        /**
         * 修改失败
         *
         */
        fun onModifyNameFailed()

        /**
         * 修改错误
         *
         */
        fun onModifyNameError(msg: String)
    }

    interface NameViableCallBack{

        fun isNameEmpty()

        fun isNameViable()

        fun isNameUnviable(msg: String)

    }
}
