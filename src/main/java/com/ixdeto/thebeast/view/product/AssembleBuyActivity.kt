/*
 * Lists related products for the campaigns named in a deep link. initData parses campaignId values
 * into ids, sends the request, and binds the adapter to mRelateProductList. A successful response
 * replaces that list's contents. A request error swaps the list for a retry layout, and retry or a
 * pull-down repeats the request with the stored ids.
 */
package com.ixdeto.thebeast.view.product

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.RelativeLayout
import com.airbnb.deeplinkdispatch.DeepLink
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshListView
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.RelatedProductBean
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.product.adapter.AssembleBuyAdapter
import java.util.ArrayList

/**
 * 组合购列表
 */
@DeepLink("beastapp://campaign?")
class AssembleBuyActivity : BaseSlidingActivity(), PullToRefreshBase.OnRefreshListener2<ListView?> {

    /**
     * The adapter shares this list by reference, so it is changed in place and then followed by
     * notifyDataSetChanged.
     */
    private val mRelateProductList = ArrayList<RelatedProductBean.RelatedProduct>()
    private var mOrderAllAdapter: AssembleBuyAdapter? = null
    /**
     * Assigned only on the deep-link path of initData. retry and onPullDownToRefresh read it with
     * !!, so they need that path to have run.
     */
    var ids: ArrayList<Long>? = null
    private var emptyview: View? = null
    private var errorView: View? = null

    override fun refreshCartSize() {}

    override fun initView() {
        // mContext is cast back to AssembleBuyActivity in initData and is used for lifecycle
        // binding of the request.
        setMContext(this)
    }

    override fun initHeaderView() {
        val headerView = findViewById<BeastHeaderView>(R.id.header_view)
        headerView.setLeftDrawable(R.mipmap.ic_back)
        headerView.img_left_image.setOnClickListener { finish() }
    }

    override fun initData() {
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            val deepLinkUri = intent.getStringExtra("deep_link_uri")
            // Returning here for an empty URI also skips the adapter setup and the retry button
            // listener below.
            if (deepLinkUri == null || deepLinkUri.isEmpty()) {
                return
            }
            // Every query key starting with "campaignId" adds its value, e.g.
            // "...?campaignId=3&campaignId=5" gives [3, 5]. A non-numeric value is
            // skipped.
            val params = deepLinkUri.substringAfterLast("?")
            val split = params.split("&")
            ids = ArrayList()
            for (str in split) {
                if (str.startsWith("campaignId")) {
                    // An entry without '=' keeps the whole string, for example "campaignId", which
                    // toLongOrNull turns into null.
                    str.substringAfter("=").toLongOrNull()?.let { ids!!.add(it) }
                }
            }
            // The request starts before the adapter exists. onHandleSuccess relies on
            // mOrderAllAdapter, which is assigned just below.
            getAssembleBuyList(ids!!)
        }
        mOrderAllAdapter = AssembleBuyAdapter(mContext as AssembleBuyActivity, mRelateProductList)
        (findViewById<View>(R.id.listview_order_list) as PullToRefreshListView).setAdapter(mOrderAllAdapter)
        findViewById<Button>(R.id.error_btn_retry).setOnClickListener { retry() }
    }
    override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ListView?>?) {
        getAssembleBuyList(ids!!)
    }

    /**
     * There is no paging, so pulling up does nothing.
     */
    override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView?>?) {}

    /**
     * Reverses setErrorPage and repeats the request with the same ids.
     */
    fun retry() {
        findViewById<RelativeLayout>(R.id.rly_retry).visibility = View.GONE
        (findViewById<View>(R.id.listview_order_list) as PullToRefreshListView).visibility = View.VISIBLE
        getAssembleBuyList(ids!!)
    }

    fun getAssembleBuyList(campaignIds: List<Long>) {
        NetApi.getAssembleBuyList(campaignIds)
            .compose(mContext!!.bindToLifecycle())
            .compose(RxSchedulers.composeNormal<BaseEntity<RelatedProductBean>>())
            .subscribe(object : BaseObserver<RelatedProductBean>(mContext) {
                override fun onHandleError(msg: String) {
                    ToastUtils.show(msg)
                    setErrorPage()
                }

                override fun onHandleSuccess(body: BaseEntity<RelatedProductBean>) {
                    // Null data leaves the current rows in place and shows no error page.
                    if (body.data !== null) {
                        mRelateProductList.clear()
                        // Replaces the rows rather than appending, so a pull-down refresh does not
                        // duplicate rows.
                        mRelateProductList.addAll(body.data!!.relatedProducts!!)
                        mOrderAllAdapter!!.notifyDataSetChanged()
                    }
                }

                // An authentication failure opens a login dialog instead of the error page.
                override fun onHandleAuthentication() {
                    UIUtils.alertDialogLogin(this@AssembleBuyActivity.mContext as Activity)
                }
            })
    }

    private fun setErrorPage() {
        (findViewById<View>(R.id.listview_order_list) as PullToRefreshListView).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rly_retry).visibility = View.VISIBLE
    }

    override fun initLayout(): Int {
        return R.layout.activity_assemble_buy
    }
}
