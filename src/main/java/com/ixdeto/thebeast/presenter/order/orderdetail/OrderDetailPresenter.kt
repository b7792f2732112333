/*
 * Runs the order detail screen: it loads an order, deletes or cancels it after the user confirms,
 * fetches share content and plays a voice card. getDataOrderDetail should run first, because it
 * stores the orderCode that the confirmation dialogs and the cancel-reason callback use later.
 * When the detail stream completes, it also requests suggested products for that order. Every
 * result goes back through OrderCallBack. shareBean holds the latest share content, and
 * mediaPlayer and mp3Url are shared by getVoiceCardUrl and dealVoiceCard.
 */
package com.ixdeto.thebeast.presenter.order.orderdetail

import android.content.DialogInterface
import android.media.MediaPlayer
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.dialog.CustomJSDialog
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.OrderDetailBean
import com.ixdeto.thebeast.model.bean.OrderShareBean
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.presenter.base.ISuggestProduct
import com.ixdeto.thebeast.presenter.base.SuggestProductPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.DownLoadManager
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.order.orderdetail.dialog.OrderCancelReasonDialogFragment
import com.trello.rxlifecycle2.components.support.RxFragmentActivity
import java.io.IOException
import java.util.TreeMap
import okhttp3.MediaType
import okhttp3.RequestBody

// activity，ISuggestProduct对象，OrderCallBack对象
class OrderDetailPresenter(val activity: RxFragmentActivity, iSuggestProduct: ISuggestProduct, val mOrderCallBack: OrderCallBack) : SuggestProductPresenter(activity,iSuggestProduct) {

    /**
     * The dialog listener reads this when the user clicks, not when the dialog is built, so the
     * caller must set it before confirm is pressed. Any value other than "DELETE" or "CANCEL"
     * makes the confirm button only close the dialog.
     */
    var type_cancel_delete = "CANCEL"//设置取消和删除要执行哪个操作 取消为CANCEL，删除为DELETE
    // 分享订单内容
    var shareBean = OrderShareBean()

    /**
     * Stays empty until getDataOrderDetail receives a non-empty code, so a delete or cancel
     * started before that sends an empty code.
     */
    private var orderCode = ""

    private fun setOrderCode(orderCode: String) {
        this.orderCode = orderCode
    }

    // dialog按钮点击事件监听
    private val dialogButtonClickListener = DialogInterface.OnClickListener { dialog, which ->
        when (which) {
            // Delete and cancel both use this listener. Delete also records a tracking event, and
            // a cancel started here sends an empty reason.
            DialogInterface.BUTTON_POSITIVE -> {
                dialog.dismiss()
                if (type_cancel_delete == "DELETE") {
                    getDataDeleteOrder(orderCode)
                    BeastTrackUtils.onEvent(activity, UIUtils.getString(R.string.event_order_detail_delete))
                } else if (type_cancel_delete == "CANCEL") {
                    getDataCancelOrder(orderCode,"")
                }
            }
            DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
        }
    }

    // 创建删除Dialog
    fun createDeleteDialog() {
        val dialog = CustomJSDialog.getInstance(activity)
        dialog.setTitle("提醒")
        dialog.setContent("删除订单记录将无法查看物流等信息，记录不可恢复。确认要删除？")
        // Both buttons share one listener, which tells them apart by the value of which.
        dialog.setPositiveButton("确定", false, dialogButtonClickListener)
        dialog.setNegativeButton("取消", false, dialogButtonClickListener)
        dialog.showDialog()
    }

    // 创建取消Dialog
    fun createCancelDialog() {
        val dialog = CustomJSDialog.getInstance(activity)
        dialog.setTitle("提醒")
        dialog.setContent("确定要取消该订单吗？")
        dialog.setPositiveButton("确定", false, dialogButtonClickListener)
        dialog.setNegativeButton("取消", false, dialogButtonClickListener)
        dialog.showDialog()
    }

    /**
     * Cancels with a reason the user picks instead of the plain confirmation. The reason may be
     * null and is forwarded unchanged.
     */
    fun createCancelReasonDialog() {
        val cancelReasonFragment = OrderCancelReasonDialogFragment()
        cancelReasonFragment.clickCancelOrderCallBack = (
                object : OrderCancelReasonDialogFragment.ClickCancelOrderCallBack {
                    override fun onClickCancelOrder(cancelReason: String?) {
                        getDataCancelOrder(orderCode,cancelReason)
                    }
                }
        )
        cancelReasonFragment.show(activity.fragmentManager, "TAG_ORDER_CANCEL_REASON")
    }

    /**
     * One player is created with the presenter and reused for every voice card. dealVoiceCard
     * resets it before each new source.
     */
    var mediaPlayer = MediaPlayer()
    private var mp3Url: String? = null

    // 请求数据：订单详情
    fun getDataOrderDetail(orderCode: String) {
        // An empty code reports an error and leaves the stored orderCode unchanged.
        if (orderCode.isEmpty()) {
            mOrderCallBack.onError("订单号不能为空,请重试")
            return
        }

        // Stored before the request, so the delete and cancel actions target this order even if
        // loading fails.
        setOrderCode(orderCode)

        NetApi.getOrderDetail(orderCode)
                .compose(activity.bindToLifecycle())
                .compose(RxSchedulers.composeShowLoading(activity))
                .subscribe(object : BaseObserver<OrderDetailBean>(activity) {
                    override fun onHandleSuccess(t: BaseEntity<OrderDetailBean>) {
                        val tData=t.data
                        if (tData != null) {
                            mOrderCallBack.onGetOrderDetailSuccess(tData)
                        }
                    }

                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(activity)
                    }

                    override fun onHandleError(msg:String) {
                        mOrderCallBack.onError(msg)
                    }

                    // RxJava delivers no onComplete after onError, so suggested products are
                    // requested only when the detail stream ends normally.
                    override fun onComplete() {
                        super.onComplete()
                        getDataSuggestProductList(Constant.SUGGEST_TYPE.ORDER, orderCode)
                    }

                })
    }

    // 请求数据：删除
    private fun getDataDeleteOrder(orderCode: String) {
        NetApi.deleteOrder(orderCode)
                .compose(activity.bindToLifecycle())
                .compose(RxSchedulers.composeShowLoading(activity))
                .subscribe(object : BaseObserver<String>(activity) {
                    override fun onHandleSuccess(t: BaseEntity<String>) {
                        mOrderCallBack.onDeleteOrderSuccess()
                    }

                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(activity)
                    }

                    override fun onHandleError(msg: String) {
                        mOrderCallBack.onError(msg)
                    }

                })
    }

    // 请求数据：取消
    private fun getDataCancelOrder(orderCode: String,cancelReason:String?) {
        // The body always has a string reason. For example, a null reason is sent as
        // {"reason":""}.
        val map = TreeMap<String, String?>()
        map["reason"] = cancelReason ?: ""
        val dataInfo = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson(map))
        NetApi.cancelOrder(orderCode,dataInfo)
                .compose(activity.bindToLifecycle())
                .compose(RxSchedulers.composeShowLoading(activity))
                .subscribe(object : BaseObserver<String>(activity) {
                    override fun onHandleSuccess(t: BaseEntity<String>) {
                        // The response data may be null and is passed on as is.
                        mOrderCallBack.onCancelOrderSuccess(t.data)
                    }

                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(activity)
                    }

                    override fun onHandleError(msg: String) {
                        mOrderCallBack.onError(msg)
                    }

                })
    }

    // 请求数据：分享
    fun getDataShareOrder(orderCode: String) {
        NetApi.getShareOrderContent(orderCode)
                .compose(activity.bindToLifecycle())
                .compose(RxSchedulers.composeNoLoading())
                .subscribe(object : BaseObserver<OrderShareBean>(activity) {
                    override fun onHandleSuccess(t: BaseEntity<OrderShareBean>) {
                        val tData=t.data
                        if (tData!=null) {
                            // shareBean is replaced only when the data is non-null. Null data
                            // triggers neither the success nor the fail callback.
                            shareBean = tData
                            mOrderCallBack.onGetShareOrderSuccess()
                        }
                    }

                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(activity)
                    }

                    override fun onHandleError(msg: String) {
                        mOrderCallBack.onGetShareOrderFail()
                    }

                    // Stream errors also report failure, on top of the server-reported errors
                    // handled by onHandleError.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mOrderCallBack.onGetShareOrderFail()
                    }

                })
    }

    /**
     * Needs mp3Url, which getVoiceCardUrl sets. If a complete copy is already cached, the player
     * reads that file. Otherwise it streams from the URL and starts a download into the cache
     * directory, so a later call finds the file. prepareAsync only begins preparing and returns at
     * once; nothing here starts playback.
     */
    @Throws(IOException::class)
    fun dealVoiceCard() {
        val cacheDir = FileUtils.getDiskCacheDir(UIUtils.getContext(), Constant.CACHE_FILE_PATH.VOICE_CARD_CACHE)
        // mkdir creates only the last directory level.
        if (!cacheDir.exists()) {
            cacheDir.mkdir()
        }
        // The cache file name comes from the URL, so the same URL always maps to the same cached
        // file.
        val fileCachePath = cacheDir.absolutePath + "/" + FileUtils.getFileNameByUrl(mp3Url)
        val isFileExists = FileUtils.isFileExistsAndFull(UIUtils.getContext(), fileCachePath, FileUtils.getFileNameByUrl(mp3Url))
        // Resetting returns the player to idle so that setDataSource is allowed again after an
        // earlier voice card.
        mediaPlayer.reset()
        if (isFileExists) {
            mediaPlayer.setDataSource(fileCachePath)
        } else {
            mediaPlayer.setDataSource(mp3Url)
            val manager = DownLoadManager(cacheDir)
            // The download is skipped when mp3Url is null.
            mp3Url?.let {
                val fileName = FileUtils.getFileNameByUrl(it)
                manager.startAdTask(it, fileName)
            }
        }
        mediaPlayer.prepareAsync()
    }

    //获取音频卡地址
    fun getVoiceCardUrl(content: String) {
        NetApi.getVoiceCardUrl(content)
                .compose(activity.bindToLifecycle())
                .compose(RxSchedulers.composeNoLoading())
                .subscribe(object : BaseObserver<String>(activity) {
                    override fun onHandleSuccess(t: BaseEntity<String>) {
                        mp3Url=t.data
                        // Only a non-null URL is played. Any exception from setting up the player
                        // is caught here and does not reach the observer.
                        if (mp3Url!=null) {
                            try {
                                dealVoiceCard()
                            } catch (e: Exception) {
                            }
                        }
                    }

                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(activity)
                    }

                    override fun onHandleError(msg: String) {
                    }

                })
    }

    // 订单界面回调
    interface OrderCallBack {
        fun onGetOrderDetailSuccess(bean: OrderDetailBean)
        fun onDeleteOrderSuccess()//删除
        /**
         * Receives the cancel response data, which may be null.
         */
        fun onCancelOrderSuccess(message: String?)//取消订单
        fun onError(msg: String)
        fun onGetShareOrderSuccess()
        /**
         * Called both for server-reported errors and for stream errors during the share request.
         */
        fun onGetShareOrderFail()
    }
}
