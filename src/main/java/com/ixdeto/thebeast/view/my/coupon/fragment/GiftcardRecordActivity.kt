/*
 * Lists the user's gift card usage records in a single request for up to mItemCount entries from
 * offset "0", with no further paging. initData wires the RecyclerView to the adapter and starts
 * the load. The response then shows the list, the empty layout or a retry layout. The views come
 * from Kotlin synthetic properties of activity_giftcard_record, so they are read only after the
 * layout is set.
 */
package com.ixdeto.thebeast.view.my.coupon.fragment

import android.app.Activity
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.GiftCardRecordBean
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.my.coupon.adapter.GiftCardRecordAdapter

import kotlinx.android.synthetic.main.activity_giftcard_record.*

import java.util.TreeMap

class GiftcardRecordActivity: BaseSlidingActivity(){
    companion object {
        const val ADDRESS = "address"
    }

    private var mGiftCardRecordAdapter: GiftCardRecordAdapter? = null
    var mGiftCardRecordList : ArrayList<GiftCardRecordBean.GiftCardRecord> = ArrayList()
    private var mLoadingFlag: Boolean = false
    private var mDeleteAddressBean: GiftCardRecordBean? = null
    private var mCurrCount: Int = 0
    private var restart: Boolean = false
    private val eventMap = TreeMap<String, String>()
    /**
     * Passed as the limit string, so one request asks for up to 10000 records.
     */
    private val mItemCount = "10000"

    override fun initView() {
        setMContext(this)
    }

    override fun initHeaderView() {
        // The left image closes the screen, acting as the back button.
        beastHeaderView333.setLeftDrawable(R.mipmap.ic_back)
        beastHeaderView333.img_left_image.setOnClickListener {
            this.finish()
        }
    }

    override fun initData() {

        // The adapter keeps mGiftCardRecordList itself, so later loads refill that list in place.
        mGiftCardRecordAdapter = GiftCardRecordAdapter(
                listViewMyOrderComment333!!,
                mGiftCardRecordList)
        listViewMyOrderComment333!!.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        listViewMyOrderComment333!!.setPadding(UIUtils.dip2px(15.0), 0, UIUtils.dip2px(15.0), 0)
        listViewMyOrderComment333!!.itemAnimator = DefaultItemAnimator()
        listViewMyOrderComment333!!.adapter = mGiftCardRecordAdapter
        getUseRecord("0",mItemCount)
    }

    override fun initLayout(): Int {
        return R.layout.activity_giftcard_record
    }

    override fun refreshCartSize() {

    }

    fun getUseRecord(offset : String , limit : String){
        NetApi.getGiftCardUsageRecord(offset,limit).compose(mContext.bindToLifecycle())
                .compose(RxSchedulers.composeShowLoading(mContext as Activity))
                .subscribe(object : BaseObserver<GiftCardRecordBean>(mContext) {
                    // Hides any earlier retry layout first, so a successful retry returns to the
                    // list or the empty state.
                    override fun onHandleSuccess(mine: BaseEntity<GiftCardRecordBean>) {
                        layout_retry.visibility = View.GONE
                        // A null or empty items list shows the empty layout; otherwise the records
                        // replace the current contents.
                        if(!mine.data!!.items.isNullOrEmpty()){
                            listViewMyOrderComment333.visibility = View.VISIBLE
                            mGiftCardRecordList.clear()
                            mGiftCardRecordList.addAll(mine.data!!.items!!)
                            mGiftCardRecordAdapter?.notifyDataSetChanged()
                        }else {
                            layoutEmpty.visibility = View.VISIBLE
                            listViewMyOrderComment333.visibility = View.GONE
                        }
                    }
                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(mContext as Activity)
                    }

                    // Hides both the list and the empty layout so that only the retry layout
                    // shows, and always toasts the message.
                    override fun onHandleError(msg: String) {
                        layoutEmpty.visibility = View.GONE
                        listViewMyOrderComment333.visibility = View.GONE
                        layout_retry.visibility = View.VISIBLE
                        // The listener is set again on each error and repeats the same first-page
                        // request with the same limit.
                        error_btn_retry.setOnClickListener {
                            getUseRecord("0",mItemCount)
                        }
                        ToastUtils.show(msg)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }
                })
    }
}
