/*
 * Shows the coupon list tagged "UNTAPPED". Unlike the other tabs, it hands fetching to
 * UntappedCouponPresenter and gets results back through its Callback methods. initView caches the
 * list view, the empty layout and the description text, and initData builds the presenter and
 * adapter and asks for the first load. The presenter answers through onGetDataCouponListSuccess or
 * onGetDataCouponListFailed, which switch between the filled list, the empty page and the retry
 * page. retry and updatePage both request the list again.
 */
package com.ixdeto.thebeast.view.my.coupon.fragment

import android.content.Intent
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
import com.ixdeto.thebeast.model.bean.CouponBean
import com.ixdeto.thebeast.presenter.my.coupon.UntappedCouponPresenter
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.my.coupon.adapter.CouponAdapter

/**
 * 功能描述: 优惠券中的未使用优惠券列表
 */
class UntappedCouponFragment:BaseFragment(), UntappedCouponPresenter.Callback {
    /**
     * Null until initData, so it is checked before notifying.
     */
    private var mCouponAdapter:CouponAdapter? = null //优惠券适配器
    private val mCouponLists = ArrayList<CouponBean>() //优惠券列表
    /**
     * Created in initData with this fragment as its callback; retry and updatePage dereference it
     * with !!, so calling them before initData throws.
     */
    private var untappedCouponPresenter: UntappedCouponPresenter? = null

    /**
     * Cached in initView so the callbacks need not search the view tree; they stay null before
     * that, hence the safe calls in the page helpers.
     */
    private var rcvCoupon: RecyclerView? = null
    private var layoutNoCoupon: LinearLayout? = null
    private var tvNoCouponDesc: TextView? = null

    /**
     * Mirrors the last setUserVisibleHint value and starts false; it only gates the failure toast.
     */
    private var isShowing = false

    override fun initView(view:View) {
        requireView().findViewById<Button>(R.id.error_btn_retry)
                .setOnClickListener(object:View.OnClickListener{
                    @SensorsDataInstrumented
                    override fun onClick(v:View?) {
                       retry()
                       SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    }

                })

        // initData later dereferences rcvCoupon with !!, so this assignment must happen first.
        rcvCoupon = view.findViewById<RecyclerView>(R.id.rcv_coupon)

        layoutNoCoupon = view.findViewById<LinearLayout>(R.id.layout_no_coupon)

        tvNoCouponDesc = view.findViewById<TextView>(R.id.tv_no_coupon_desc)
    }

    override fun initData() {
        untappedCouponPresenter = UntappedCouponPresenter( requireActivity(),this)
        // "UNTAPPED" is handed to the adapter, followed by the same vertical layout manager and
        // dip2px(20.0) side padding as the other tabs.
        mCouponAdapter = CouponAdapter(rcvCoupon!!, mCouponLists, "UNTAPPED")
        rcvCoupon!!.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        rcvCoupon!!.setPadding(UIUtils.dip2px(20.0),0,UIUtils.dip2px(20.0),0)
        rcvCoupon!!.itemAnimator = DefaultItemAnimator()
        rcvCoupon!!.adapter = mCouponAdapter

        untappedCouponPresenter!!.getDataCouponList()
    }

    fun retry(){
        // Hide the retry panel first; onGetDataCouponListFailed shows it again if the new request
        // fails.
        requireView().findViewById<RelativeLayout>(R.id.rly_retry).visibility = View.GONE
        untappedCouponPresenter!!.getDataCouponList()
    }


    override fun initLayout():Int {
        return R.layout.fragment_untapped_coupon
    }

    override fun refreshCartSize() {

    }

    override fun initHeaderView() {
        //不需要
    }

    override fun setUserVisibleHint(isVisibleToUser:Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isShowing = isVisibleToUser
    }

    override fun onActivityResult(requestCode:Int, resultCode:Int, data:Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    /**
     * dataBean is non-null here, so the only split is by size: 0 items gives the empty page, and
     * any other count replaces the cached list in place and refreshes the adapter.
     */
    override fun onGetDataCouponListSuccess(dataBean:ArrayList<CouponBean>) {
        if (dataBean.size > 0) {
            if (rcvCoupon != null) {
                rcvCoupon!!.visibility = View.VISIBLE
            }
            if (layoutNoCoupon != null) {
                layoutNoCoupon!!.visibility = View.GONE
            }

            mCouponLists.clear()
            mCouponLists.addAll(dataBean)
            if (mCouponAdapter != null) {
                mCouponAdapter!!.notifyDataSetChanged()
            }
        } else {
            setEmptyPage()
        }
    }

    /**
     * The message is toasted only while this tab is visible; the retry page appears regardless.
     */
    override fun onGetDataCouponListFailed(mst:String) {
        if (isShowing) {
            ToastUtils.show(mst)
        }
        setErrorPage()
    }

    //加载空数据
    private fun setEmptyPage() {
        // Safe calls let this run before initView has cached the views, in which case nothing
        // changes.
        rcvCoupon?.let {
            it.visibility = View.GONE
        }

        layoutNoCoupon?.let {
            it.visibility = View.VISIBLE
        }
        tvNoCouponDesc?.let {
            it.text = UIUtils.getString(R.string.no_untapped_coupon)
        }

    }

    private fun setErrorPage() {
        rcvCoupon?.let {
            it.visibility = View.GONE
        }
        // rly_retry is not cached, so it is looked up each time, and requireView() throws if the
        // view is gone.
        requireView().findViewById<RelativeLayout>(R.id.rly_retry)?.let {
            it.visibility = View.VISIBLE
        }
    }

    /**
     * A public refetch that changes no views itself; the result is applied by the same callbacks
     * as the first load.
     */
    fun updatePage() {
        untappedCouponPresenter!!.getDataCouponList()
    }


}
