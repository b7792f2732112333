/*
 * Fetches logistics tracking detail for a shipment code and type through NetApi, tying the request
 * to the activity's lifecycle and showing a loading indicator while it runs. A success with
 * non-null data goes to the GetLogisticDetailCallBack given at construction. An authentication
 * failure opens the login dialog, and other errors produce no callback. The class extends
 * SuggestProductPresenter, passing it the same activity and ISuggestProduct.
 */
package com.ixdeto.thebeast.presenter.order.logistic

import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.LogisticsDetailBean
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.presenter.base.ISuggestProduct
import com.ixdeto.thebeast.presenter.base.SuggestProductPresenter
import com.ixdeto.thebeast.utils.UIUtils
import com.trello.rxlifecycle2.components.support.RxFragmentActivity

class OrderLogisticDetailPresenter(private val activity: RxFragmentActivity, iSuggestProduct: ISuggestProduct,
									  private val mGetLogisticDetailCallBack: GetLogisticDetailCallBack) : SuggestProductPresenter(activity,iSuggestProduct) {

	fun getDataLogisticsDetail(logisticsCode: String, type: String) {
		NetApi.getLogisticsDetail(logisticsCode, type)
				.compose(activity.bindToLifecycle())
				.compose(RxSchedulers.composeShowLoading(activity))
				.subscribe(object : BaseObserver<LogisticsDetailBean>(activity) {
					override fun onHandleSuccess(t: BaseEntity<LogisticsDetailBean>) {
						val tData=t.data
						// A success whose data is null makes no callback, so the view keeps what
						// it already shows.
						if (tData != null) {
							mGetLogisticDetailCallBack.onGetLogisticDetailSuccess(tData)
						}
					}

					override fun onHandleAuthentication() {
						// The login dialog is posted to the UI thread instead of being shown
						// directly.
						activity.runOnUiThread { UIUtils.alertDialogLogin(activity) }
					}


					override fun onHandleError(msg: String) {

					}

				})
	}

	/**
	 * Implemented by the view; it is called only with non-null logistics data.
	 */
	interface GetLogisticDetailCallBack {
		fun onGetLogisticDetailSuccess(bean: LogisticsDetailBean)
	}

}
