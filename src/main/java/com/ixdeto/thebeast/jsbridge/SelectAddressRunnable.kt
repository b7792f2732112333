/*
 * Fetches the user's saved addresses and opens the address picker if at least one exists,
 * otherwise the add-address page. The request goes through a transformer that shows the JS loading
 * indicator for bji.context. Both pages are started through bji.webView.startActivityForResult
 * with the bridge callback and the callback id from data, so the result returns to the page under
 * that id. Separate request codes tell the select and add flows apart.
 */
package com.ixdeto.thebeast.jsbridge

import android.content.Intent

import com.ixdeto.thebeast.model.CurrentAddressIDBean
import com.ixdeto.thebeast.model.bean.AddressBean
import com.ixdeto.thebeast.model.bean.BaseArrayEntity
import com.ixdeto.thebeast.network.retrofit.BaseArrayObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.my.address.activity.AddLocationActivity
import com.ixdeto.thebeast.view.my.address.activity.MyLocationActivity

/**
 * 获取地址列表后跳转到选择地址或新增地址页面
 */
internal class SelectAddressRunnable(private val bji: BeastJsInterface, private val data: String) : Runnable {

    override fun run() {

        NetApi.getMyAddress()
                .compose(RxSchedulers.composeShowJSLoading(bji.context))
                .subscribe(object : BaseArrayObserver<AddressBean>(bji.context) {

                    override fun onHandleSuccess(entity: BaseArrayEntity<AddressBean>) {
                        // A null list and an empty list both lead to the add-address page.
                        if (null != entity.data && entity.data!!.size > 0) {//已有收货地址
                            // data is parsed only in this branch, and its addressId becomes the
                            // currentID extra; Gson throws if data is malformed JSON.
                            val bean = GsonUtils.mGson.fromJson(data, CurrentAddressIDBean::class.java)
                            val intent = Intent(bji.context, MyLocationActivity::class.java)
                            intent.putExtra("js", true)
                            intent.putExtra("currentID", bean.addressId)
                            bji.webView.startActivityForResult(bji.context, intent, BeastBridgeWebView.REQUESTCODE_SELECT_ADDRESS, bji.mBeastJsCallback, bji.getMessageObject(data).callbackId)
                        } else {//没有收货地址
                            val intent = Intent(bji.context, AddLocationActivity::class.java)
                            intent.putExtra("js", true)
                            intent.putExtra("is_add", true)
                            bji.webView.startActivityForResult(bji.context, intent, BeastBridgeWebView.REQUESTCODE_ADD_ADDRESS, bji.mBeastJsCallback, bji.getMessageObject(data).callbackId)
                        }
                    }

                    // Neither failure handler sends anything back to the page; they only prompt
                    // login or show the error text.
                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(bji.context)
                    }

                    override fun onHandleError(msg: String) {
                        ToastUtils.show(msg)
                    }
                })

    }
}
