/*
 * Loads the coupon list for a coupon fragment and gives the fragment either the list or an error
 * message. The request passes the flags "true", "false", "false" to the coupon list endpoint. It
 * applies the no-loading transformer and then the show-loading transformer, in that order.
 */
package com.ixdeto.thebeast.presenter.my.coupon

import android.app.Activity

import com.ixdeto.thebeast.model.bean.BaseArrayEntity
import com.ixdeto.thebeast.model.bean.CouponBean
import com.ixdeto.thebeast.network.retrofit.BaseArrayObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.my.coupon.fragment.UntappedCouponFragment

import java.util.ArrayList

class UntappedCouponPresenter(private val mActivity: Activity, private val callback: UntappedCouponFragment) {

    fun getDataCouponList() {
        NetApi.getCouponList("true", "false", "false")
                .compose(RxSchedulers.composeNoLoading())
                .compose(RxSchedulers.composeShowLoading(mActivity))
                .subscribe(object : BaseArrayObserver<CouponBean>(mActivity) {
                    override fun onHandleSuccess(value: BaseArrayEntity<CouponBean>) {
                        // value.data!! throws if the response carries no list.
                        callback.onGetDataCouponListSuccess(value.data!!)
                    }

                    override fun onHandleAuthentication() {
                        // An authentication failure opens the login dialog on the activity instead
                        // of notifying the fragment.
                        UIUtils.alertDialogLogin(mActivity, false)
                    }

                    override fun onHandleError(msg: String) {
                        callback.onGetDataCouponListFailed(msg)
                    }
                })
    }

    /**
     * Contract for receiving the coupon list or a failure message.
     */
    interface Callback {
        fun onGetDataCouponListSuccess(dataBean: ArrayList<CouponBean>)
        fun onGetDataCouponListFailed(mst: String)
    }
}
