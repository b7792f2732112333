/*
 * Shows the coupon list tagged "USED". It requests coupons from NetApi.getCouponList with "true"
 * as the third of its three string flags, where the overdue tab sets the second. initView installs
 * the retry handler, and initData configures rcv_coupon with a CouponAdapter and starts the first
 * request. The observer turns each answer into a filled list, the empty page with the
 * no_used_coupon text, the retry page, or a login prompt. The visibility hint stored in isShowing
 * decides only whether failures are also toasted.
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
 * 功能描述: 优惠券中的已使用優惠券列表
 */
class UsedCouponFragment :BaseFragment() {

    /**
     * Null until initData builds it; the success branch checks this before calling
     * notifyDataSetChanged.
     */
    private var mCouponAdapter: CouponAdapter? = null //优惠券适配器
    /**
     * The list object given to the adapter; responses clear and refill it rather than assigning a
     * new one.
     */
    private val mCouponLists = ArrayList<CouponBean>() //优惠券列表

    /**
     * Set from setUserVisibleHint and false by default, so with no hint a failure shows the retry
     * page silently.
     */
    private var isShowing = false

    override fun initView(view: View) {
        // A tap hides rly_retry and repeats the same request; the outcome then decides which page
        // is visible.
        requireView().findViewById<Button>(R.id.error_btn_retry)
            .setOnClickListener(object:View.OnClickListener{
                @SensorsDataInstrumented
                override fun onClick(v:View?) {
                    requireView().findViewById<RelativeLayout>(R.id.rly_retry).visibility = View.GONE
                    getDataCouponList()
                    // Click tracking for the Sensors Data SDK, run after the request has been
                    // issued.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }

            })
    }



    override fun initData() {
        // requireView() means this needs the fragment's view to exist already; the adapter
        // receives the "USED" tag.
        mCouponAdapter = CouponAdapter(requireView().findViewById<RecyclerView>(R.id.rcv_coupon), mCouponLists, "USED")
        requireView().findViewById<RecyclerView>(R.id.rcv_coupon).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // dip2px(20.0) on the left and right, no vertical padding.
        requireView().findViewById<RecyclerView>(R.id.rcv_coupon).setPadding(UIUtils.dip2px(20.0),0,UIUtils.dip2px(20.0),0)
        requireView().findViewById<RecyclerView>(R.id.rcv_coupon).itemAnimator = DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.rcv_coupon).adapter = mCouponAdapter

        // The first request starts after the adapter is set, so a quick success still has an
        // adapter to notify.
        getDataCouponList()
    }


    override fun refreshCartSize() {

    }

    override fun initHeaderView() {


    }

    override fun initLayout():Int {
        // This layout is shared by all three coupon tabs, so the ids used below are the same in
        // each.
        return R.layout.fragment_untapped_coupon
    }

    override fun setUserVisibleHint(isVisibleToUser:Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isShowing = isVisibleToUser
    }

    //网络请求
    private fun getDataCouponList() {
        // The subscription is bound to the fragment lifecycle; callbacks use requireView() and
        // requireActivity(), which throw without a view or activity.
        NetApi.getCouponList("false","false","true")
                .compose(this.bindToLifecycle<BaseArrayEntity<CouponBean>>())
                .compose(RxSchedulers.composeNoLoading<BaseArrayEntity<CouponBean>>())
                .subscribe(object : BaseArrayObserver<CouponBean>(requireActivity()) {
                    override fun onHandleSuccess(value:BaseArrayEntity<CouponBean>) {
                        // A null payload goes to the retry page and an empty one to the empty
                        // page; for example, 5 coupons clear the old entries, add the 5 and reveal
                        // the list.
                        if (value.data != null) {
                            if (value.data!!.size > 0) {
                                requireView().findViewById<RecyclerView>(R.id.rcv_coupon).visibility = View.VISIBLE
                                requireView().findViewById<LinearLayout>(R.id.layout_no_coupon).visibility = View.GONE
                                mCouponLists.clear()
                                mCouponLists.addAll(value.data!!)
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
                        // Asks the user to log in via UIUtils.alertDialogLogin and changes no
                        // page.
                        UIUtils.alertDialogLogin(activity, false)
                    }

                    override fun onHandleError(msg:String) {
                        // Toast only when this tab is the visible one; the retry page is shown in
                        // every error case.
                        if (isShowing) {
                            ToastUtils.show(msg)
                        }
                        setErrorPage()
                    }
                })
    }

    //加载空数据
    private fun setEmptyPage() {
        // Swaps the list for the empty layout and sets its text; rly_retry is not touched here.
        requireView().findViewById<RecyclerView>(R.id.rcv_coupon).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.layout_no_coupon).visibility = View.VISIBLE

        requireView().findViewById<TextView>(R.id.tv_no_coupon_desc).text = UIUtils.getString(R.string.no_used_coupon)
    }

    /**
     * The list is hidden and the retry panel shown, with layout_no_coupon left as it was.
     */
    private fun setErrorPage() {
        requireView().findViewById<RecyclerView>(R.id.rcv_coupon).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.rly_retry).visibility = View.VISIBLE
    }
}
