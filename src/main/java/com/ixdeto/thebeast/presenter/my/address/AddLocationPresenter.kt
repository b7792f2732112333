/*
 * Sends a new or edited delivery address, deletes an address, and checks the address form, all for
 * AddLocationActivity. Each network method builds its request, ties it to the activity's
 * lifecycle, shows a loading indicator, and turns the outcome of a BaseObserver into a call on one
 * of the callback interfaces given to the constructor. Authentication failures from all three
 * requests go to the single AuthFailedCallBack, while success and error go to the callback for
 * that operation. checkAddressContent does no networking: it reports the first problem it finds
 * and returns true when a check fails.
 */
package com.ixdeto.thebeast.presenter.my.address

import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.AddressBean
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.presenter.base.GetLocationPresenter
import com.ixdeto.thebeast.presenter.base.IGetLocation
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.StringUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.my.address.activity.AddLocationActivity

import java.util.TreeMap

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * The activity and iGetLocation are handed to GetLocationPresenter; the activity is also kept here
 * for lifecycle binding and the loading display of each request.
 */
class AddLocationPresenter(
    private val mAddLocationActivity: AddLocationActivity,
    iGetLocation: IGetLocation,
    private val mUpdateAddressCallBack: UpdateAddressCallBack,
    private val mAddAddressCallBack: AddAddressCallBack,
    private val mAuthFailedCallBack: AuthFailedCallBack,
    private var mDeleteAddressCallBack: DeleteAddressCallBack,
    private val mCheckAddressContentCallBack: CheckAddressContentCallBack
) : GetLocationPresenter(mAddLocationActivity, iGetLocation) {
    fun getDataAddAddress(
        name: String, tel: String, area: String, code: String,
        location: String, mDistrictId: Long, mRingId: Long, mIsDefault: Boolean
    ) {
        // A TreeMap keeps its keys sorted, so Gson writes the JSON fields in the order asDefault,
        // districtId, location, receiverName, receiverPhone, ringId.
        val map = TreeMap<String, Any>()
        map["receiverName"] = name
        map["receiverPhone"] = tel
        map["asDefault"] = mIsDefault
        map["location"] = location
        // The ids are sent as JSON strings while asDefault stays a JSON boolean; for example
        // district 305 goes out as "305".
        map["districtId"] = mDistrictId.toString()
        map["ringId"] = mRingId.toString()
        val body = RequestBody.create(
            MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON),
            GsonUtils.mGson.toJson(map)
        )
        // The request is bound to the activity's lifecycle, so the subscription is disposed along
        // with the activity rather than calling back into it afterwards.
        NetApi.addAddress(body)
                .compose(mAddLocationActivity.bindToLifecycle())
                .compose(RxSchedulers.composeShowLoading(mAddLocationActivity))
                .subscribe(object :
                    BaseObserver<AddressBean>(mAddLocationActivity) {
                    override fun onHandleSuccess(entity: BaseEntity<AddressBean>) {
                        val bean = entity.data
                        // A success whose data is null calls no callback at all, so the screen
                        // hears neither success nor error.
                        if (bean != null) {
                            mAddAddressCallBack.onAddAddressSuccess(bean)
                        }
                    }

                    override fun onHandleAuthentication() {
                        mAuthFailedCallBack.onAuthFailed()
                    }

                    override fun onHandleError(msg: String) {
                        mAddAddressCallBack.onAddAddressError(msg)
                    }
                })
    }

    /**
     * Builds the same JSON body as getDataAddAddress; the address being changed is identified only
     * by mAddressId, passed as a string path argument and not included in the body.
     */
    fun getDataUpdateAddress(
        name: String, tel: String, area: String, code: String,
        location: String, mDistrictId: Long, mRingId: Long, mIsDefault: Boolean, mAddressId: Long
    ) {
        val map = TreeMap<String, Any>()
        map["receiverName"] = name
        map["receiverPhone"] = tel
        map["asDefault"] = mIsDefault
        map["location"] = location
        map["districtId"] = mDistrictId.toString()
        map["ringId"] = mRingId.toString()
        val body = RequestBody.create(
            MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON),
            GsonUtils.mGson.toJson(map)
        )
        NetApi.updateAddress(mAddressId.toString(), body)
                .compose(mAddLocationActivity.bindToLifecycle())
                .compose(RxSchedulers.composeShowLoading(mAddLocationActivity))
                .subscribe(object :
                    BaseObserver<AddressBean>(mAddLocationActivity) {
                    override fun onHandleSuccess(entity: BaseEntity<AddressBean>) {
                        val bean = entity.data
                        if (bean != null) {
                            mUpdateAddressCallBack.onUpdateAddressSuccess(bean)
                        }
                    }

                    override fun onHandleAuthentication() {
                        mAuthFailedCallBack.onAuthFailed()
                    }

                    override fun onHandleError(msg: String) {
                        mUpdateAddressCallBack.onUpdateAddressError(msg)
                    }
                })
    }

    /**
     * Returns true when a check fails, meaning the form must not be sent, and false when all pass.
     * The checks run in this order: name, phone, area, district, location, then illegal characters
     * in each field. Only the first failure is passed to checkFailed.
     */
    fun checkAddressContent(
        name: String, tel: String, area: String,
        location: String, mDistrictId: Long
    ): Boolean {
        if (name.length == 0) {
            mCheckAddressContentCallBack.checkFailed(UIUtils.getString(R.string.remind_receive_name))
            return true
        }
        if (tel.length == 0) {
            mCheckAddressContentCallBack.checkFailed(UIUtils.getString(R.string.remind_tel))
            return true
        }
        // Only the length is checked here: "1381234567" (10 characters) fails, while any 11
        // characters pass on to the later checks.
        if (tel.length != 11) {
            mCheckAddressContentCallBack.checkFailed("请输入正确的手机号")
            return true
        }
        if (area.length == 0) {
            mCheckAddressContentCallBack.checkFailed(UIUtils.getString(R.string.remind_receive_area))
            return true
        }
        // A district id of -1 means no district has been chosen
        if (mDistrictId.toDouble() < -0.99 && mDistrictId.toDouble() > -1.01) {
            mCheckAddressContentCallBack.checkFailed(UIUtils.getString(R.string.remind_receive_area))
            return true
        }
        if (location.length == 0) {
            mCheckAddressContentCallBack.checkFailed(
                UIUtils.getString(
                    R.string.remind_receive_location
                )
            )
            return true
        }
        // One-slot array shared by the four validateEdit calls below; slot 0 starts as an empty
        // string, and whatever text it holds is appended to the failure message.
        val errorMsg = arrayOfNulls<String>(1)
        for (i in 0..0) {
            errorMsg[i] = ""
        }
        if (!StringUtils.validateEdit(name, errorMsg)) {
            mCheckAddressContentCallBack.checkFailed("姓名不能包含非法字符" + errorMsg[0])
            return true
        }
        if (!StringUtils.validateEdit(tel, errorMsg)) {
            mCheckAddressContentCallBack.checkFailed("手机不能包含非法字符" + errorMsg[0])
            return true
        }
        if (!StringUtils.validateEdit(area, errorMsg)) {
            mCheckAddressContentCallBack.checkFailed("地区不能包含非法字符" + errorMsg[0])
            return true
        }
        if (!StringUtils.validateEdit(location, errorMsg)) {
            mCheckAddressContentCallBack.checkFailed("地址不能包含非法字符" + errorMsg[0])
            return true
        }
        return false
    }

    /**
     * Sends only the id; the String payload of a success is ignored, and loading is shown through
     * composeShowJSLoading rather than composeShowLoading.
     */
    fun getDataDeleteAddress(addressId: Long) {
        NetApi.deleteAddress(addressId.toString())
                .compose(mAddLocationActivity.bindToLifecycle())
                .compose(RxSchedulers.composeShowJSLoading(mAddLocationActivity))
                .subscribe(object :
                    BaseObserver<String>(mAddLocationActivity) {
                    override fun onHandleSuccess(entity: BaseEntity<String>) {
                        mDeleteAddressCallBack.onDeleteSuccess()
                    }

                    override fun onHandleAuthentication() {
                        mAuthFailedCallBack.onAuthFailed()
                    }

                    override fun onHandleError(msg: String) {
                        mDeleteAddressCallBack.onDeleteFailed(msg)
                    }
                })
    }

    /**
     * 修改地址结果回调
     */
    interface UpdateAddressCallBack {
        fun onUpdateAddressError(msg: String)
        fun onUpdateAddressSuccess(bean: AddressBean)
    }

    /**
     * 添加地址结果回调
     */
    interface AddAddressCallBack {
        fun onAddAddressError(msg: String)
        fun onAddAddressSuccess(bean: AddressBean)
    }

    /**
     * Shared by add, update and delete, so an authentication failure from any of the three
     * requests ends here.
     */
    interface AuthFailedCallBack {
        fun onAuthFailed()
    }

    interface DeleteAddressCallBack {
        fun onDeleteSuccess()
        fun onDeleteFailed(msg: String)
    }

    /**
     * Receives the text for the first failed check in checkAddressContent, either a string
     * resource or a fixed message with validateEdit's text appended.
     */
    interface CheckAddressContentCallBack {
        fun checkFailed(msg: String)
    }
}
