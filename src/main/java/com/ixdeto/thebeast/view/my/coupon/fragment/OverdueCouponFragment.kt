/*
 * Shows one tab of the coupon list. It fetches coupons with NetApi.getCouponList, passing "true"
 * as the second of its three string flags, and renders them in the rcv_coupon RecyclerView through
 * a CouponAdapter built with "OVERDUE". initView wires the retry button, and initData sets up the
 * list and fires the first request. Every response ends in one of three states: a filled list, the
 * empty page or the retry page. isShowing, fed by setUserVisibleHint, only decides whether error
 * messages are also toasted.
 */
package com.ixdeto.thebeast.view.my.coupon.fragment

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseFragment
import com.ixdeto.thebeast.model.bean.BaseArrayEntity
import com.ixdeto.thebeast.model.bean.CouponBean
import com.ixdeto.thebeast.network.retrofit.BaseArrayObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.my.coupon.adapter.CouponAdapter

/**
 * 功能描述: 优惠券中的已过期优惠券列表
 */
class OverdueCouponFragment :BaseFragment() {

    /**
     * Created in initData and null before that, which is why the success path checks it before
     * notifying.
     */
    private var mCouponAdapter: CouponAdapter? = null    //优惠券适配器
    /**
     * Only ever cleared and refilled, never reassigned, so the object handed to CouponAdapter
     * stays the one being updated.
     */
    private val mCouponList = ArrayList<CouponBean>()   //优惠券列表

    /**
     * Last value given to setUserVisibleHint; it starts false, so if the hint never arrives,
     * errors show the retry page without a toast.
     */
    private var isShowing = false


    override fun initView(view: View) {

        // The retry button sits inside rly_retry; a tap hides that panel before refetching, so
        // only the new response decides whether it comes back.
        requireView().findViewById<Button>(R.id.error_btn_retry)
            .setOnClickListener(object:View.OnClickListener{
                @SensorsDataInstrumented
                override fun onClick(v:View?) {
                    requireView().findViewById<RelativeLayout>(R.id.rly_retry).visibility = View.GONE
                    getDataCouponList()
                    // Reports the click to the Sensors Data SDK after the request has been
                    // started.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }

            })
    }



    override fun initData() {
        // Uses requireView(), so this must run once the fragment's view exists; the "OVERDUE" tag
        // is handed to the adapter for this list.
        mCouponAdapter = CouponAdapter(requireView().findViewById(R.id.rcv_coupon), mCouponList, "OVERDUE")
        requireView().findViewById<RecyclerView>(R.id.rcv_coupon).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // Left and right padding of dip2px(20.0) each, top and bottom 0.
        requireView().findViewById<RecyclerView>(R.id.rcv_coupon).setPadding(UIUtils.dip2px(20.0),0,UIUtils.dip2px(20.0),0)
        requireView().findViewById<RecyclerView>(R.id.rcv_coupon).itemAnimator = DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.rcv_coupon).adapter = mCouponAdapter

        // First load, issued only after the adapter is attached so that a success can notify it.
        getDataCouponList()
    }



    override fun refreshCartSize() {

    }

    override fun initHeaderView() {
    }

    override fun initLayout():Int {
        // Shares its layout with the other coupon tabs, which is why the same view ids are looked
        // up in every one of them.
        return R.layout.fragment_untapped_coupon
    }

    override fun setUserVisibleHint(isVisibleToUser:Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isShowing = isVisibleToUser
    }

    //网络请求
    private fun getDataCouponList() {
        // bindToLifecycle ties the subscription to this fragment's lifecycle; the callbacks below
        // call requireView() and requireActivity(), which throw if there is no view or activity.
        NetApi.getCouponList("false","true","false")
                .compose(this.bindToLifecycle<BaseArrayEntity<CouponBean>>())
                .compose(RxSchedulers.composeNoLoading<BaseArrayEntity<CouponBean>>())
                .subscribe(object : BaseArrayObserver<CouponBean>(requireActivity()) {
                    override fun onHandleSuccess(value:BaseArrayEntity<CouponBean>) {
                        // Null data is handled like a failure and shows the retry page, while a
                        // list is split by size: 0 coupons gives setEmptyPage, and 3 coupons
                        // replace the old contents and make the list visible.
                        if (value.data != null) {
                            if (value.data!!.size > 0) {
                                requireView().findViewById<RecyclerView>(R.id.rcv_coupon).visibility = View.VISIBLE
                                requireView().findViewById<LinearLayout>(R.id.layout_no_coupon).visibility = View.GONE
                                mCouponList.clear()
                                mCouponList.addAll(value.data!!)
                                if (mCouponAdapter != null) {
                                    mCouponAdapter!!.notifyDataSetChanged()
                                }
                            } else {
                                setEmptyPage()
                            }
                        } else {
                            setErrorPage()
                        }
                    }

                    override fun onHandleAuthentication() {
                        // Prompts login through UIUtils.alertDialogLogin; neither the retry page
                        // nor the empty page is set in this case.
                        UIUtils.alertDialogLogin(activity, false)
                    }

                    override fun onHandleError(msg:String) {
                        // The message is toasted only while this tab is visible, but the retry
                        // page is set either way.
                        if (isShowing) {
                            ToastUtils.show(msg)
                        }
                        setErrorPage()
                    }
                })
    }

    //加载空数据
    private fun setEmptyPage() {
        // rly_retry is left as it is here; a retry tap has already hidden it before the request
        // went out.
        requireView().findViewById<RecyclerView>(R.id.rcv_coupon).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.layout_no_coupon).visibility = View.VISIBLE

        requireView().findViewById<TextView>(R.id.tv_no_coupon_desc).text = UIUtils.getString(R.string.no_overdue_coupon)
    }

    /**
     * Hides the list and reveals the retry panel; layout_no_coupon keeps whatever visibility it
     * had.
     */
    private fun setErrorPage() {
        requireView().findViewById<RecyclerView>(R.id.rcv_coupon).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.rly_retry).visibility = View.VISIBLE
    }

}
