/*
 * Shows one tab of the user's order list as a pull-to-refresh list. Pages are loaded through
 * OrderListPresenter and drawn by OrderAllAdapter. A load starts at offset 0 and replaces the list
 * on resume, pull-down or retry, and starts at the current list size and appends on pull-up.
 * mLoadingFlag tells the presenter callbacks which of the two is in progress. The callbacks fill
 * mOrderBeanList, which the adapter shares, and switch the list's empty view between the retry
 * layout and the empty-orders layout. Row clicks from the adapter are passed to an outside
 * OrderItemClickListener as OrderSimpleBean values, along with tracking events.
 */
package com.ixdeto.thebeast.view.order.orderlist.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ListView
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshListView
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseFragment
import com.ixdeto.thebeast.model.bean.OrderListBean
import com.ixdeto.thebeast.model.bean.OrderSimpleBean
import com.ixdeto.thebeast.presenter.order.orderlist.OrderListPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.NetWorkUtils
import com.ixdeto.thebeast.utils.ProgressDialogUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.order.orderlist.activity.OrderListSlidingActivity
import com.ixdeto.thebeast.view.order.orderlist.adapter.OrderAllAdapter
import java.util.ArrayList
import java.util.HashMap

/**
 * Acts as both the pull-to-refresh listener of its list and the presenter's callback, so every
 * load request and every result passes through this class.
 */
class OrderAllFragment : BaseFragment(), PullToRefreshBase.OnRefreshListener2<ListView?>, OrderListPresenter.GetOrderListCallBack {
    /**
     * Tab key sent to the presenter with every request; onCreate makes sure it is non-null,
     * falling back to "ALL".
     */
    private var tab: String? = null
    private var mContext: Context? = null
    /**
     * The same list instance is handed to the adapter, so changes made here show up once
     * notifyDataSetChanged runs; click positions from the adapter index into this list.
     */
    private val mOrderBeanList: ArrayList<OrderSimpleBean> = ArrayList()
    /**
     * True while a pull-up page is being appended, false for a full reload; it decides whether a
     * result clears the list and whether errors go to the footer or to the empty view.
     */
    private var mLoadingFlag = false
    /**
     * Offset of the last pull-up request, equal to the number of orders already shown at that
     * moment.
     */
    private var mCurrCount = 0
    private var orderItemClickListener: OrderItemClickListener? = null

    /**
     * 错误重试view
     */
    private var errorView: View? = null

    /**
     * 空页面
     */
    private var emptyview: View? = null
    private var mPresenter: OrderListPresenter? = null
    private var mOrderAllAdapter: OrderAllAdapter? = null
    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setOnOrderItemClickListener(listener: OrderItemClickListener) {
        orderItemClickListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A saved tab wins over the arguments; without saved state the fragment must have been
        // created with arguments, as newInstance does, or the !! throws.
        tab = if (savedInstanceState != null) savedInstanceState.getString(ORDER_LIST_TYPE_TAB) else arguments!!.getString(
            ORDER_LIST_TYPE_TAB
        )
        // A null tab and an empty tab both become "ALL".
        if (tab == null || tab?.isEmpty()!!) tab = "ALL"
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(ORDER_LIST_TYPE_TAB, tab)
    }

    override fun initLayout(): Int {
        return R.layout.fragment_order_all
    }

    /**
     * Both views are inflated without a parent and are only attached later through setEmptyView.
     */
    override fun initView(view: View) {
        mContext = activity
        errorView = LayoutInflater.from(mContext).inflate(R.layout.layout_retry, null)
        emptyview = LayoutInflater.from(mContext).inflate(R.layout.layout_order_empty, null)
        // Retry always reloads the first page as a full reload, not the page that failed.
        errorView!!.findViewById<View>(R.id.tv_try_again).setOnClickListener {
            mLoadingFlag = false
            getDataOrderList(0)
        }
    }

    /**
     * Offset 0 forces replace mode, whatever mode the caller set before.
     */
    fun getDataOrderList(offset: Int) {
        if (offset == 0) {
            mLoadingFlag = false
        }

        // Until initData creates the presenter, calls here are silently ignored, so a load
        // requested earlier does nothing.
        if (null != mPresenter) {
            mPresenter?.getDataOrderList(offset, tab!!);
        }
    }

    override fun initData() {
        // The cast requires the host activity to be OrderListSlidingActivity; any other host
        // throws here.
        mPresenter = OrderListPresenter(activity as OrderListSlidingActivity, this)
        mOrderAllAdapter = OrderAllAdapter(activity!!, mOrderBeanList)
        // Each handler maps the row position back to its order and forwards it only if a listener
        // is set; tracking events are sent even when no listener is registered.
        mOrderAllAdapter?.setOnOrderListClickListener(object:OrderAllAdapter.OrderListClickListener{
            override fun onClickToUpdateIdCard(position: Int) {
                if (orderItemClickListener != null) {
                    orderItemClickListener!!.onClickToUpdateIdCard(mOrderBeanList[position])
                }
            }

            override fun onClickToMyCommentList(position: Int) {
                if (orderItemClickListener != null) {
                    orderItemClickListener!!.onClickToMyCommentList(mOrderBeanList[position])
                }
                //神策埋点
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_to_order_evaluate))
            }

            override fun onClickToPostComment(position: Int) {
                if (orderItemClickListener != null) {
                    orderItemClickListener!!.onClickToPostComment(mOrderBeanList[position])
                }
                //神策埋点
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_to_order_evaluate))

            }

            override fun onClickToCommentDetail(position: Int) {
                if (orderItemClickListener != null) {
                    orderItemClickListener!!.onClickToCommentDetail(mOrderBeanList[position])
                }
                //神策埋点
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_to_order_evaluate))

            }

            override fun onClickToGroupon(position: Int) {
                if (orderItemClickListener != null) {
                    orderItemClickListener!!.onClickToGroupon(mOrderBeanList[position])
                }
            }

            override fun onClickToDetail(position: Int) {
                if (orderItemClickListener != null) {
                    orderItemClickListener!!.onClickToDetail(mOrderBeanList[position])
                }
                // The tracked "index" is the row position as text, for example "3" for the fourth
                // row.
                val map: MutableMap<String, String> = HashMap()
                map["index"] = position.toString()
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_order_list_detail), map)
            }

            override fun onClickToPay(position: Int) {
                if (orderItemClickListener != null) {
                    orderItemClickListener!!.onClickToPay(mOrderBeanList[position])
                }
                val map: MutableMap<String, String> = HashMap()
                map["index"] = position.toString()
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_order_list_pay), map)
            }

            override fun onClickToCheckOut(position: Int) {
                if (orderItemClickListener != null) {
                    orderItemClickListener!!.onClickToCheckOut(mOrderBeanList[position])
                }
                val map: MutableMap<String, String> = HashMap()
                map["index"] = position.toString()
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_order_list_pay), map)
            }

        })


        requireView()
            .findViewById<PullToRefreshListView>(R.id.listview_order_list)
            .apply {
                setAdapter(mOrderAllAdapter)
                setDivideHeight(0)
                // BOTH enables pull-down, which calls onPullDownToRefresh, and pull-up, which
                // calls onPullUpToRefresh.
                mode = PullToRefreshBase.Mode.BOTH
                setOnRefreshListener(this@OrderAllFragment)
            }
    }

    override fun initHeaderView() {}

    /**
     * Every resume reloads the first page, so returning from another screen shows fresh orders.
     */
    override fun onResume() {
        super.onResume()
        getDataOrderList(0)
        ProgressDialogUtils.show(activity)
    }

    /**
     * Cancels each entry of the adapter's timeDownerList and then empties it, so none keep running
     * while the fragment is paused.
     */
    override fun onPause() {
        super.onPause()
        mOrderAllAdapter?.let {
            var i = 0
            val size: Int = it.timeDownerList.size
            while (i < size) {
                it.timeDownerList[i].cancel()
                i++
            }
            it.timeDownerList.clear()
        }
    }

    override fun refreshCartSize() {}
    override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ListView?>?) {
        mLoadingFlag = false
        getDataOrderList(0)
    }

    /**
     * Example: with 20 orders shown, the next request asks for offset 20 in append mode.
     */
    override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView?>?) {
        mLoadingFlag = true
        mCurrCount = mOrderBeanList.size
        getDataOrderList(mCurrCount)
    }

    /**
     * Called before a request with its offset; with no network it reports the problem at once
     * instead of waiting for the load.
     */
    override fun onPreGetOrderList(offset: Int) {
        if (!NetWorkUtils.networkActive()) {
            ProgressDialogUtils.dismiss()
            // On a full reload with nothing shown, the retry view appears; if orders are already
            // shown, they stay and nothing else changes.
            if (!mLoadingFlag) {
                if (mOrderBeanList.size < 1) {
                    emptyview!!.visibility = View.GONE
                    requireView().findViewById<PullToRefreshListView>(R.id.listview_order_list).setEmptyView(errorView)
                    mOrderAllAdapter!!.notifyDataSetChanged()
                }
            } else {
                // In append mode the footer becomes a tappable network-error message, and tapping
                // it retries the same offset as another append.
                requireView().findViewById<PullToRefreshListView>(R.id.listview_order_list).mFooterLoadingView.visibility =
                    View.VISIBLE
                requireView().findViewById<PullToRefreshListView>(R.id.listview_order_list).mFooterLoadingView.mHeaderImage.setImageDrawable(
                    null
                )
                requireView().findViewById<PullToRefreshListView>(R.id.listview_order_list).mFooterLoadingView.mHeaderImage.visibility =
                    View.INVISIBLE
                requireView().findViewById<PullToRefreshListView>(R.id.listview_order_list).mFooterLoadingView.pull_to_refresh_textview.visibility =
                    View.VISIBLE
                requireView().findViewById<PullToRefreshListView>(R.id.listview_order_list).mFooterLoadingView.pull_to_refresh_textview.text =
                    "网络错误，点击重新加载"
                requireView().findViewById<PullToRefreshListView>(R.id.listview_order_list).mFooterLoadingView.setOnClickListener {
                    mLoadingFlag = true
                    getDataOrderList(offset)
                }
            }
            // Ends the pull gesture spinner so the list does not stay in the refreshing state
            // after the early return.
            if (requireView().findViewById<PullToRefreshListView>(R.id.listview_order_list).isRefreshing) {
                requireView().findViewById<PullToRefreshListView>(R.id.listview_order_list).onRefreshComplete()
            }
        } else {
            // A pull gesture already shows its own indicator, so the progress dialog is only shown
            // for loads not started by pulling.
            if (!requireView().findViewById<PullToRefreshListView>(R.id.listview_order_list).isRefreshing) {
                ProgressDialogUtils.show(activity)
            }
            // The network is up, so any footer message left by an earlier failure or end of list
            // is hidden and cleared.
            requireView().findViewById<PullToRefreshListView>(R.id.listview_order_list).mFooterLoadingView.visibility =
                View.GONE
            requireView().findViewById<PullToRefreshListView>(R.id.listview_order_list).mFooterLoadingView.pull_to_refresh_textview.text =
                ""
        }
    }

    /**
     * Ends the pull-to-refresh animation once a result has arrived.
     */
    override fun onGotOrderList() {
        requireView().findViewById<PullToRefreshListView>(R.id.listview_order_list).onRefreshComplete()
    }

    /**
     * A null bean is treated like an error: the retry view is shown and the fragment drops back to
     * replace mode.
     */
    override fun onGetOrderListSuccess(orderListBean: OrderListBean?) {
        if (null != orderListBean) {
            // A full reload discards the old rows before the new page is added; append mode keeps
            // them.
            if (!mLoadingFlag) {
                mOrderBeanList.clear()
            }

            // Items are added only if the page is non-empty and fewer orders are shown than the
            // total. Example: total 25, 20 shown, 5 items arrive; since 20 < 25 the list grows to
            // 25. The next pull-up at offset 25 gets no items and takes the else branch.
            if (null != orderListBean.items && orderListBean.items!!.size > 0 && mOrderBeanList.size < orderListBean.total) {
                emptyview!!.visibility = View.GONE
                errorView!!.visibility = View.GONE
                mOrderBeanList.addAll(orderListBean.items!!)
                // The adapter is normally created in initData; this path covers a result arriving
                // while it is still null.
                if (mOrderAllAdapter == null) {
                    mOrderAllAdapter = OrderAllAdapter(mContext!!, mOrderBeanList)
                    requireView().findViewById<PullToRefreshListView>(R.id.listview_order_list)
                        .setAdapter(mOrderAllAdapter)
                } else {
                    mOrderAllAdapter!!.notifyDataSetChanged()
                }
            } else {
                // When data runs out while appending, the footer shows the no-more message in
                // place of a spinner.
                if (mLoadingFlag) {
                    requireView().findViewById<PullToRefreshListView>(R.id.listview_order_list).mFooterLoadingView.visibility =
                        View.VISIBLE
                    requireView().findViewById<PullToRefreshListView>(R.id.listview_order_list).mFooterLoadingView.mHeaderImage.setImageDrawable(
                        null
                    )
                    requireView().findViewById<PullToRefreshListView>(R.id.listview_order_list).mFooterLoadingView.mHeaderImage.visibility =
                        View.INVISIBLE
                    requireView().findViewById<PullToRefreshListView>(R.id.listview_order_list).mFooterLoadingView.pull_to_refresh_textview.visibility =
                        View.VISIBLE
                    requireView().findViewById<PullToRefreshListView>(R.id.listview_order_list).mFooterLoadingView.pull_to_refresh_textview.text =
                        "没有更多啦"
                } else {
                    // A full reload with no items makes the empty-orders layout the list's empty
                    // view.
                    errorView!!.visibility = View.GONE
                    requireView().findViewById<PullToRefreshListView>(R.id.listview_order_list).setEmptyView(emptyview)
                    mOrderAllAdapter!!.notifyDataSetChanged()
                }
            }
        } else {
            mLoadingFlag = false
            emptyview!!.visibility = View.GONE
            requireView().findViewById<PullToRefreshListView>(R.id.listview_order_list).setEmptyView(errorView)
            mOrderAllAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * The retry view is shown only when a full reload fails with nothing on screen. The toast
     * appears only while the activity's toastFlag is false, and the flag is then set, so later
     * failures reported here stay silent while it remains set.
     */
    override fun onGetOrderListFailed(msg: String) {
        if (!mLoadingFlag) {
            if (mOrderBeanList.size < 1) {
                emptyview!!.visibility = View.GONE
                requireView().findViewById<PullToRefreshListView>(R.id.listview_order_list).setEmptyView(errorView)
                mOrderAllAdapter!!.notifyDataSetChanged()
            }
        }
        if (activity is OrderListSlidingActivity) {
            val activity = activity as OrderListSlidingActivity?
            if (!activity!!.toastFlag) {
                ToastUtils.show(msg)
                activity.toastFlag = true
            }
        }
    }

    /**
     * Resets to replace mode once a request has finished, so the next load defaults to a full
     * reload.
     */
    override fun onGetOrderListComplete() {
        mLoadingFlag = false
    }

    /**
     * Ends the refresh gesture, shows the retry view if a full reload left the list empty, and
     * drops back to replace mode.
     */
    override fun onGetOrderListError() {
        requireView().findViewById<PullToRefreshListView>(R.id.listview_order_list).onRefreshComplete()
        if (!mLoadingFlag) {
            if (mOrderBeanList.size < 1) {
                emptyview!!.visibility = View.GONE
                requireView().findViewById<PullToRefreshListView>(R.id.listview_order_list).setEmptyView(errorView)
                mOrderAllAdapter!!.notifyDataSetChanged()
            }
        }
        mLoadingFlag = false
    }

    /**
     * Implemented by the host to act on a tapped order; each method receives the order at the
     * clicked row.
     */
    interface OrderItemClickListener {
        fun onClickToDetail(orderBean: OrderSimpleBean)
        fun onClickToPay(orderBean: OrderSimpleBean)
        fun onClickToCheckOut(orderBean: OrderSimpleBean)
        fun onClickToGroupon(orderBean: OrderSimpleBean)
        fun onClickToPostComment(orderBean: OrderSimpleBean)
        fun onClickToCommentDetail(orderBean: OrderSimpleBean)
        fun onClickToMyCommentList(orderBean: OrderSimpleBean)
        fun onClickToUpdateIdCard(orderBean: OrderSimpleBean)
    }

    companion object {
        const val ORDER_LIST_TYPE_TAB = "ORDER_LIST_TYPE_TAB"
        /**
         * Stores the tab in the arguments so that onCreate can read it, including after the system
         * recreates the fragment.
         */
        fun newInstance(tab: String): OrderAllFragment {
            val bundle = Bundle()
            bundle.putString(ORDER_LIST_TYPE_TAB, tab)
            val orderAllFragment = OrderAllFragment()
            orderAllFragment.arguments = bundle
            return orderAllFragment
        }
    }
}
