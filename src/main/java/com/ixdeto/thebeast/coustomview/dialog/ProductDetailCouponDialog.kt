/*
 * Shows the coupons for one product in a cancelable dialog, listed in a vertical RecyclerView
 * whose adapter is built from the same list reference the dialog keeps. A tap on a row passes its
 * group position to GetCouponClickListener.onClickMore. A caller can then hand a result to
 * gotCoupon, which swaps that entry and redraws the list. Each call to dismiss, including the one
 * from the sure button, reports onDismiss first.
 */
package com.ixdeto.thebeast.coustomview.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.CouponBean
import com.ixdeto.thebeast.view.product.adapter.CouponListDetailRecyclerViewAdapter

class ProductDetailCouponDialog(
    context: Context,
    private val couponBeans: ArrayList<CouponBean>?,
    private val productId: String?
) : Dialog(context) {
    /**
     * Set in onCreate to the constructor's list reference. gotCoupon writes into it, and the
     * adapter was given this same reference.
     */
    var couponBeansLocal: ArrayList<CouponBean>? = null
    var productId1: String? = null
    var adapter: CouponListDetailRecyclerViewAdapter? = null

    interface GetCouponClickListener {
        fun onClickMore(groupPosition: Int)
        fun onDismiss()
    }

    private var couponClickListener: GetCouponClickListener?=null

    fun setcouponClickListener(listener: GetCouponClickListener) {
        this.couponClickListener=listener

    }
    private var mHandler: Handler? = null


    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_product_detail_coupon)
        setCancelable(true)

        // couponBeans must be non-null here, because the !! when building the adapter throws
        // NullPointerException otherwise.
        couponBeansLocal = couponBeans
        productId1 = productId
        mHandler = Handler()

        adapter = CouponListDetailRecyclerViewAdapter(context, couponBeansLocal!!)

        adapter!!.setProductCommentMediaItemClickListener(object : CouponListDetailRecyclerViewAdapter.ProductCommentMediaItemClickListener {
            override fun onItemClick(groupPosition: Int, childPosition: Int) {
                // Taps are ignored until setcouponClickListener is called, and childPosition is
                // not passed on.
                if (couponClickListener!=null){
                    couponClickListener?.onClickMore(groupPosition)
                }

            }
        })

        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL

        val mListView = findViewById<View>(R.id.listview_dialog_detail) as RecyclerView
        mListView.setLayoutManager(layoutManager)
        mListView.adapter = adapter
        findViewById<View>(R.id.btn_sure).setOnClickListener { dismiss() }
    }

    /**
     * The listener hears onDismiss before the window is torn down.
     */
    override fun dismiss() {
        if (couponClickListener!=null){
            couponClickListener?.onDismiss()
        }
        super.dismiss()
    }

    /**
     * Replaces the entry at groupPosition with value.data. For example, 2 in a five-item list
     * swaps the third coupon. A position outside 0 until size throws IndexOutOfBoundsException,
     * and null data throws NullPointerException. Before onCreate, both list and adapter are null,
     * so nothing happens.
     */
    fun gotCoupon(groupPosition: Int, value: BaseEntity<CouponBean>) {
        if (couponBeansLocal != null) {
            couponBeansLocal!!.set(groupPosition, value.data!!)
        }
        if (adapter!=null){
            adapter!!.notifyDataSetChanged()
        }

    }


}
