/*
 * Drives the QR code screen's two network calls: fetching a token, and checking whether a scanned
 * token has been processed. Both calls show a loading indicator tied to the activity. Each call
 * reports its outcome only through its own callback interface, so the view must supply both
 * listeners when it builds the presenter. The status check takes a token string, such as the one
 * delivered by onGetQrcodeTokenSuccess.
 */
package com.ixdeto.thebeast.presenter.my.qrcode

import androidx.fragment.app.FragmentActivity
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.QRCodeProcessingStatusBean
import com.ixdeto.thebeast.model.bean.QRCodeTokenBean
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.BaseObserverWithOtherFailCode
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers

/**
 * @文件名：QrCodePresenter
 * @module: 我的 -> 二维码扫码  -> MVP中的Presenter
 */
class QrCodePresenter(private val mActivity: FragmentActivity, private var mGetQrCodeTokenCallBack: GetQrCodeTokenCallBack, private var mCheckQrCodeStatusCallBack: CheckQrCodeStatusCallBack) {

	// 获取token
	fun getQrCodeToken() {
		NetApi.getQrCodeToken()
				.compose(RxSchedulers.composeShowJSLoading(mActivity))
				.subscribe(object : BaseObserver<QRCodeTokenBean>(mActivity) {
					override fun onHandleSuccess(value: BaseEntity<QRCodeTokenBean>) {

						// A missing data object and a null or empty token both end in the same
						// failure message, so the success callback only ever receives a non-empty
						// token.
						if (value.data != null) {
							if (value.data!!.token != null && value.data!!.token!!.isNotEmpty()) {
								mGetQrCodeTokenCallBack.onGetQrcodeTokenSuccess(value.data!!.token!!)
							} else {
								mGetQrCodeTokenCallBack.onGetQrcodeTokenFailed("获取二维码为空")
							}
						} else {
							mGetQrCodeTokenCallBack.onGetQrcodeTokenFailed("获取二维码为空")
						}
					}

					// An authentication failure goes to its own callback, not to the generic
					// failure path.
					override fun onHandleAuthentication() {
						mGetQrCodeTokenCallBack.onAuthFailed()
					}

					override fun onHandleError(msg: String) {
						mGetQrCodeTokenCallBack.onGetQrcodeTokenFailed(msg)
					}
				})
	}

	// 检查扫码是否已经处理
	fun checkQrCodeTokenStatus(token: String) {
		NetApi.checkQRCodeProcessingStatus(token)
				.compose(RxSchedulers.composeShowJSLoading(mActivity))
				.subscribe(object : BaseObserverWithOtherFailCode<QRCodeProcessingStatusBean>(mActivity) {
					override fun onHandleSuccess(value: BaseEntity<QRCodeProcessingStatusBean>) {

						// A response without data or without a status triggers no callback, so the
						// view gets no signal in that case.
						if (value.data != null && value.data!!.status != null) {
							mCheckQrCodeStatusCallBack.onQrCodeStatusSuccess(value.data!!.status!!)
						}
					}

					override fun onHandleAuthentication() {
						mCheckQrCodeStatusCallBack.onQrCodeStatusFailed()
					}

					// Only a response code equal to 403, compared ignoring case, is reported, and
					// it is reported as expiry. Any other failure code produces no callback here.
					override fun onHandleError(value: BaseEntity<QRCodeProcessingStatusBean>) {
						if ("403".equals(value.code, true)) {
							mCheckQrCodeStatusCallBack.onQrCodeStatusExpired()
						}
					}

					// Stream errors run the base handling first, then call the same failure
					// callback used for authentication problems.
					override fun onError(e: Throwable) {
						super.onError(e)
						mCheckQrCodeStatusCallBack.onQrCodeStatusFailed()
					}

				})
	}

	interface CheckQrCodeStatusCallBack {
		fun onQrCodeStatusSuccess(status: String)

		fun onQrCodeStatusFailed()

		fun onQrCodeStatusExpired()
	}

	interface GetQrCodeTokenCallBack {
		fun onGetQrcodeTokenSuccess(token: String)

		fun onAuthFailed()

		fun onGetQrcodeTokenFailed(msg : String)
	}
}
