/*
 * Loads the user's list of addresses for MyLocationSlidingActivity. getDataAddressList fetches the
 * list bound to that activity's lifecycle with a loading indicator. It passes a non-empty list to
 * GetAddressListCallBack, an empty one to that callback's failure method with a fixed message, and
 * an authentication failure to CheckAuthCallBack.
 */
package com.ixdeto.thebeast.presenter.my.address

import com.ixdeto.thebeast.model.bean.AddressBean
import com.ixdeto.thebeast.model.bean.BaseArrayEntity
import com.ixdeto.thebeast.network.retrofit.BaseArrayObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.view.my.address.activity.MyLocationSlidingActivity

import java.util.ArrayList

class MyLocationPresenter(private val mMyLocationSlidingActivity : MyLocationSlidingActivity, private var mGetAddressListCallBack: GetAddressListCallBack, private var mCheckAuthCallBack: CheckAuthCallBack) {
    fun getDataAddressList() {
        NetApi.getMyAddress()
                .compose(mMyLocationSlidingActivity.bindToLifecycle())
                .compose(RxSchedulers.composeShowLoading(mMyLocationSlidingActivity))
                .subscribe(object : BaseArrayObserver<AddressBean>(mMyLocationSlidingActivity) {


                    override fun onHandleSuccess(entity: BaseArrayEntity<AddressBean>) {
                        val bean = entity.data
                        // When data is null neither callback runs; an empty list is reported as a
                        // failure, so size 0 reaches onGetAddressListFailed and size 1 or more
                        // reaches onGetAddressListSuccess.
                        if (bean != null) {
                            if (bean.size > 0) {
                                mGetAddressListCallBack.onGetAddressListSuccess(bean)
                            } else {
                                mGetAddressListCallBack.onGetAddressListFailed("地址列表为空")
                            }
                        }
                    }

                    override fun onHandleAuthentication() {
                        mCheckAuthCallBack.onAuthFail()
                    }

                    override fun onHandleError(msg: String) {
                        mGetAddressListCallBack.onGetAddressListFailed(msg)
                    }
                })
    }

    interface GetAddressListCallBack {
        /**
         * Receives both server error text and the fixed empty-list message, so callers cannot tell
         * the two apart by the method alone.
         */
        fun onGetAddressListFailed(msg: String)
        fun onGetAddressListSuccess(addressList: ArrayList<AddressBean>)
    }

    interface CheckAuthCallBack {
        fun onAuthFail()
    }

}
