/*
 * Shows one brand's products in a two-column grid, reached through a brand deep link, with an
 * optional web header above it, sort tabs, a filter screen and paged loading. initData reads the
 * brand id, title, web URL and query from the deep link, then schedules the first request.
 * getDataSortProduct builds the query from the current sort and filter and fills the shared mList,
 * which the adapter renders. The flags mIsLoadingMoreFlag and isLoading decide whether results
 * replace or extend mList and block overlapping scroll loads. The app bar's collapse state picks
 * which pull gesture the list accepts.
 */
package com.ixdeto.thebeast.view.product

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.webkit.WebView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.deeplinkdispatch.DeepLink
import com.google.android.material.appbar.AppBarLayout
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.ixdeto.thebeast.Constant.BEAST_REQUEST_CODE
import com.ixdeto.thebeast.Constant.BEAST_RESULT_CODE
import com.ixdeto.thebeast.Constant.FILTER_FROM_BRAND
import com.ixdeto.thebeast.Constant.FILTER_FROM_FLAG
import com.ixdeto.thebeast.Constant.PAGE_INTENT_LIST_FILTER
import com.ixdeto.thebeast.Constant.PRICE
import com.ixdeto.thebeast.Constant.PRODUCT_CATEGORY_QUERY
import com.ixdeto.thebeast.Constant.PRODUCT_CHANNEL
import com.ixdeto.thebeast.Constant.PRODUCT_ID
import com.ixdeto.thebeast.Constant.PRODUCT_SCAN
import com.ixdeto.thebeast.Constant.PUT_TIME
import com.ixdeto.thebeast.Constant.SORT_ORDER_ASC
import com.ixdeto.thebeast.Constant.SORT_ORDER_DESC
import com.ixdeto.thebeast.Constant.SYNTHESIS
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.jsbridge.BeastBridgeWebView
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.SortProductBean
import com.ixdeto.thebeast.model.bean.SortProductBeanNew
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RetrofitFactory
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.NetWorkUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.ProgressDialogUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.utils.UriUtil
import com.ixdeto.thebeast.view.product.adapter.SortProductRecyclerViewAdapter
import com.ixdeto.thebeast.view.product.filter.FilterMainActivity
import com.ixdeto.thebeast.view.product.views.ListDiscountSortFilterView

import kotlinx.android.synthetic.main.activity_brand_product_list.*

@DeepLink("beastapp://brand/{brandId}")
class BrandProductListSlidingActivity : BaseSlidingActivity(), PullToRefreshBase.OnRefreshListener2<RecyclerView> {
    override fun initLayout(): Int {
        return R.layout.activity_brand_product_list
    }

    private val TAG = "BrandProductList"
    private var sortProductRecyclerViewAdapter: SortProductRecyclerViewAdapter? = null
    // Both sort defaults are overwritten by setTabSelected(0) in initData, so the first request
    // sorts by SYNTHESIS, descending.
    private var mCurSortOrder: String = SORT_ORDER_DESC
    private var mCurSortMode: String = PUT_TIME
    private var mStringQuery = ""
    private var mBrandId: String? = null
    private val mList = ArrayList<SortProductBean.Item>()
    private var webviewUrl = ""
    private var pageStartTime = 0L
    // Only a "0" offset starts a fresh page; the shown code never changes it, and later pages pass
    // mList.size as the offset.
    internal var offset = "0"
    internal var limit = "20"
    // True while a request should append to mList instead of replacing it; onComplete and onError
    // reset it to false.
    private var mIsLoadingMoreFlag = false
    // Set in doOnSubscribe and cleared when the request ends; it keeps the scroll listener from
    // starting a second load while one is running.
    private var isLoading = false
    var selectedFilterString: String? = ""
    private var scrollDirection: String = ""
    private var fullExpandFlag: String = "FULL" // ["NONE", "FULL", "OTHER"]
    // Positions already reported as browsed, so each product is reported once per list; cleared
    // when a request starts at offset "0".
    private var trackedIndexList = arrayListOf<Int>()

    override fun initView() {
        setMContext(this)
        Sensor.upPData(mapOf(
                "current_page_type" to "品牌列表页",
                "current_page_name" to "",
                "current_page_id" to ""
        ))
        // Each sort tab logs its index, updates the sort fields and reloads from the first page.
        layout_list_discount_sort_filter_view.setClickLevelAndDiscountListener(object : ListDiscountSortFilterView.ClickLevelDiscountSortListener {
            override fun onSynthesisClick() {
                trackClickPosition(0)
                setTabSelected(0)
                refreshDataByChaneMode()
            }

            override fun onNewClick() {
                trackClickPosition(1)
                setTabSelected(1)
                refreshDataByChaneMode()
            }

            override fun onPriceClick() {
                trackClickPosition(2)
                setTabSelected(2)
                refreshDataByChaneMode()
            }

            // Passes the brand query and any current selection to the filter screen; the chosen
            // filter comes back through onActivityResult.
            override fun onFilterClick() {
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_filter))

                val intent = Intent(mContext, FilterMainActivity::class.java)
                intent.apply {
                    if (mStringQuery != null) {
                        putExtra(PRODUCT_CATEGORY_QUERY, mStringQuery)
                    }
                    if (!selectedFilterString.isNullOrEmpty()) {
                        putExtra(PAGE_INTENT_LIST_FILTER.FILTER_SELECTED_LIST_TO_FILTER, selectedFilterString)
                    }

                    putExtra(FILTER_FROM_FLAG, FILTER_FROM_BRAND)
                }
                mContext.startActivityForResult(intent, BEAST_REQUEST_CODE.BRAND_PRODUCT_FILTER_REQUEST)
            }

            private fun trackClickPosition(position: Int) {
                val map = HashMap<String, String>()
                map["index"] = position.toString()
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_list_sort), map)
            }

            // Clears the list and redraws it before the request, so items in the old order are not
            // shown while the new order loads.
            private fun refreshDataByChaneMode() {
                mIsLoadingMoreFlag = false
                mList.clear()
                this@BrandProductListSlidingActivity.sortProductRecyclerViewAdapter?.notifyDataSetChanged()
                ProgressDialogUtils.show(mContext)
                this@BrandProductListSlidingActivity.getDataSortProduct(offset, limit, mStringQuery, selectedFilterString)
            }

        })
        // Stops parent views from taking the web view's gestures; returning false still lets the
        // web view handle the touch itself.
        beast_web_view.setOnTouchListener { view, motionEvent ->
            (view as WebView).requestDisallowInterceptTouchEvent(true)
            false
        }
        // Any script error in the header page hides the whole web container.
        beast_web_view.setOnJsErrorListener(object : BeastBridgeWebView.OnJsErrorListener {
            override fun onJsError(message: String?, lineNumber: Int) {
                layout_webivew.visibility = View.GONE
            }
        })

        // Fully expanded (offset 0) allows only pull-down refresh, fully collapsed allows only
        // pull-up loading, and any state in between disables pulling. Example: totalScrollRange
        // 300 and offset -120 give a range of 120, which is below 300, so the flag is "OTHER" and
        // pulling is DISABLED.
        appbarlayout_brand_product_header.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                if (verticalOffset == 0) {
                    fullExpandFlag = "FULL"
                    recyclerViewProductList.setMode(PullToRefreshBase.Mode.PULL_FROM_START)
                } else {
                    val range = Math.abs(verticalOffset)
                    if (range >= appbarlayout_brand_product_header.totalScrollRange) {
                        fullExpandFlag = "NONE"
                        recyclerViewProductList.setMode(PullToRefreshBase.Mode.PULL_FROM_END)
                    } else {
                        fullExpandFlag = "OTHER"
                        recyclerViewProductList.setMode(PullToRefreshBase.Mode.DISABLED)
                    }
                }
            }
        })
    }

    override fun initHeaderView() {
        header_view.img_left_image.setOnClickListener {
            finish()
        }
        header_view.img_search.visibility = View.VISIBLE
        header_view.layout_shopping_car.visibility = View.VISIBLE
    }

    // Brand id, title, web URL and query are filled only when the intent has the deep-link flag
    // and extras; otherwise the query stays empty and the web view stays hidden.
    override fun initData() {
        val intent = intent
        val extras = intent?.run { this.extras }
        var titleValue: String? = ""
        intent?.let {
            if (it.getBooleanExtra("is_deep_link_flag", false) && extras != null) {
                val deepLinkUrl = getIntent().getStringExtra("deep_link_uri")
                mBrandId = extras.getString("brandId")
                titleValue = UriUtil.decode(UriUtil.getTitle(deepLinkUrl))
                webviewUrl = PreferenceUtils.getStaticAddress(mContext) + PreferenceUtils.get_entry_brand(mContext) + "?brandId=" + mBrandId
                // The brand query from the deep link is appended as-is to every product request.
                mStringQuery = UriUtil.getBrandLink(deepLinkUrl, false)
            }
        }
        header_view.img_left_image.visibility = View.VISIBLE
        // Falls back to the generic product-list title when the link carries no title.
        header_view.setMiddleText(if (titleValue.isNullOrEmpty()) getString(R.string.product_list) else titleValue)
        UIUtils.setBrandTitleSize(header_view.tv_middle_title)

        if (!webviewUrl.isNullOrEmpty()) {
            println("webviewUrl=" + webviewUrl)
            beast_web_view.visibility = View.VISIBLE
            beast_web_view.initBridge(webviewUrl, mContext, header_view)
        }
        // Starts in BOTH; the app bar listener narrows the mode as soon as the header moves.
        recyclerViewProductList.setMode(PullToRefreshBase.Mode.BOTH)
        val mRefreshableView = recyclerViewProductList.getRefreshableView()
        mRefreshableView.setScrollBarSize(UIUtils.dp2px(4))
        mRefreshableView.isScrollbarFadingEnabled = true
        mRefreshableView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
        mRefreshableView.isNestedScrollingEnabled = true
        // The scroll listener below casts to GridLayoutManager, so this manager type must stay.
        mRefreshableView.layoutManager = GridLayoutManager(mContext, 2)
        sortProductRecyclerViewAdapter = SortProductRecyclerViewAdapter(mContext, mList, false, 0)
        sortProductRecyclerViewAdapter?.setOnItemClickListener(object : SortProductRecyclerViewAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, type: String) {
                val map = HashMap<String, String>()
                map["index"] = position.toString()
                map["cell"] = type
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_click_result), map)
                // The click position indexes mList directly, so the adapter's items must match
                // mList one to one.
                if (mList.size > 0) {
                    val productId = mList[position].id
                    if (!productId.isNullOrEmpty()) {
                        val intent = Intent(mContext, ProductDetailSlidingActivity::class.java)
                        val mBundle = Bundle()
                        mBundle.putString(PRODUCT_ID, productId)
                        mBundle.putString(PRODUCT_CHANNEL, "")
                        mBundle.putBoolean(PRODUCT_SCAN, false)
                        intent.putExtras(mBundle)
                        startActivity(intent)

                    }
                }
            }
        })
        mRefreshableView.adapter = sortProductRecyclerViewAdapter
        mRefreshableView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Nested scrolling is switched back on at every scroll event; the edge checks
                // below may turn it off again for this event.
                mRefreshableView.isNestedScrollingEnabled = true
                // canScrollVertically(-1) is false only when the list is at its top; (1) is false
                // only at its bottom.
                if (!recyclerView.canScrollVertically(-1)) {
                    onScrolledToTop()
                }
                if (!recyclerView.canScrollVertically(1)) {
                    onScrolledToBottom()
                }
                if (dy < 0) scrollDirection = "UP"
                if (dy > 0) scrollDirection = "DOWN"
                // Any exception from the cast, the browse tracking or starting the load is caught
                // and dropped, so scrolling goes on.
                try {
                    val layoutManager = (recyclerView.layoutManager as GridLayoutManager)
                    val totalItemCount = layoutManager.itemCount
                    val lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                    trackBrowse(lastVisibleItemPosition)
                    // Loads the next page early, once the last fully visible item is within the
                    // last six and the user is scrolling down. Example: 20 items and last visible
                    // 14 gives 14 > 13, so the request uses offset "20".
                    if ((lastVisibleItemPosition > (totalItemCount - 7)) && isLoading != true && dy > 0) {
                        mIsLoadingMoreFlag = true
                        getDataSortProduct(mList.size.toString(), limit, mStringQuery, selectedFilterString)
                    }
                } catch (e: Exception) {

                }

            }

            // Reports every position from 0 to the last visible one, skipping those already in
            // trackedIndexList. Items scrolled past quickly are still counted.
            fun trackBrowse(lastVisiblePositions: Int) {
                if (lastVisiblePositions < 0) return
                if (lastVisiblePositions >= 0) {
                    (0..lastVisiblePositions).forEach {
                        if (!trackedIndexList.contains(it)) {
                            trackedIndexList.add(it)
                            mList[it].apply {

                                id?.also {
                                    BeastTrackUtils.onEvent(mContext,
                                            UIUtils.getString(R.string.event_product_list_browse_brand),
                                            HashMap<String, String>().apply { put("productId", it) })
                                }


                                val labelList = ArrayList<String>()
                                labels?.forEach { label ->
                                    labelList.add(label?.type ?: "")
                                }
                                // The exposure event uses a 1-based position and falls back to "0"
                                // for a missing id and "" for a missing name.
                                Sensor.t("CommodityExposure", mapOf(
                                        "commodity_spu_id" to (id ?: "0"),
                                        "commodity_name" to (name ?: ""),
                                        "activity_type" to labelList,
                                        "original_price" to rawPrice,
                                        "discount_price" to price,
                                        "position_number" to it + 1
                                ))
                            }
                        }
                    }
                }

            }

            // Hands the scroll to the parent only when the list is at its top, the user scrolls up
            // and the app bar is not yet fully expanded.
            fun onScrolledToTop() {
                mRefreshableView.isNestedScrollingEnabled = !(scrollDirection == "UP" && fullExpandFlag == "FULL")
            }

            // At the bottom, nested scrolling stays off only while the header is fully collapsed
            // and the user keeps scrolling down.
            fun onScrolledToBottom() {
                mRefreshableView.isNestedScrollingEnabled = !(fullExpandFlag == "NONE" && scrollDirection == "DOWN")
            }
        })
        recyclerViewProductList.setOnRefreshListener(this)
        setTabSelected(0)
        // The first load runs 200 ms after setup, with the list cleared and a progress dialog
        // shown.
        Handler().postDelayed({
            mList.clear()
            ProgressDialogUtils.show(mContext)
            sortProductRecyclerViewAdapter?.notifyDataSetChanged()
            getDataSortProduct(offset, limit, mStringQuery, selectedFilterString)
        }, 200)
    }

    override fun refreshCartSize() {
        header_view.setCartSize()
    }

    // Index 2 flips the price order on each tap. After tab 0 or 1 set DESC, the first price tap
    // gives ASC and the next gives DESC. Any other index, such as the 3 passed from
    // onActivityResult, leaves the sort unchanged and only refreshes the filter display.
    private fun setTabSelected(index: Int) {
        when (index) {
            0 -> {
                mCurSortOrder = SORT_ORDER_DESC
                mCurSortMode = SYNTHESIS
                layout_list_discount_sort_filter_view.setSynthesisSort()
            }
            1 -> {
                mCurSortOrder = SORT_ORDER_DESC
                mCurSortMode = PUT_TIME
                layout_list_discount_sort_filter_view.setNewSort()
            }
            2 -> {
                mCurSortOrder = if (mCurSortOrder == SORT_ORDER_DESC) SORT_ORDER_ASC else SORT_ORDER_DESC
                mCurSortMode = PRICE
                layout_list_discount_sort_filter_view.setPriceSortState(mCurSortOrder)
            }
        }
        layout_list_discount_sort_filter_view.setSortFilterLayout(selectedFilterString)
    }

    // Only a matching filter result replaces the selection and reloads from the first page. Every
    // result is still forwarded to the web view so its bridge can handle its own requests.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == BEAST_REQUEST_CODE.BRAND_PRODUCT_FILTER_REQUEST && resultCode == BEAST_RESULT_CODE.BRAND_PRODUCT_FILTER_RESULT) {
            mList.clear()
            sortProductRecyclerViewAdapter?.notifyDataSetChanged()
            selectedFilterString = data!!.getStringExtra(PAGE_INTENT_LIST_FILTER.FILTER_SELECTED_FILTER_TO_LIST)
            ProgressDialogUtils.show(mContext)
            getDataSortProduct(offset, limit, mStringQuery, selectedFilterString)
            setTabSelected(3)
        }
        beast_web_view.onWebViewActivityResult(requestCode, resultCode, data)
    }


    // pageStartTime is taken here so onPause can report how long the page was visible.
    override fun onResume() {
        super.onResume()
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_brand) + "/" + mBrandId)
        BeastTrackUtils.onTimerResume(mContext)
        Sensor.upPData(mapOf(
                "current_page_type" to "商品列表页-品牌列表",
                "current_page_name" to title,
                "current_page_id" to (mBrandId ?: "")
        ))
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_brand) + "/" + mBrandId)
        Sensor.t("ViewScreenTime", mapOf(
                "view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)
        ))
        BeastTrackUtils.onTimerPause(mContext)
    }

    // Redraws items on return from another screen, for example after opening product details.
    override fun onRestart() {
        super.onRestart()
        sortProductRecyclerViewAdapter?.notifyDataSetChanged()
    }


    override fun onDestroy() {
        super.onDestroy()
        beast_web_view.destroy()
    }

    // Pull-down reloads from offset "0", replacing the list.
    override fun onPullDownToRefresh(refreshView: PullToRefreshBase<RecyclerView>?) {
        mIsLoadingMoreFlag = false
        getDataSortProduct(offset, limit, mStringQuery, selectedFilterString)
    }

    // Pull-up appends the next page, using the current item count as the offset.
    override fun onPullUpToRefresh(refreshView: PullToRefreshBase<RecyclerView>?) {
        mIsLoadingMoreFlag = true
        getDataSortProduct(mList.size.toString(), limit, mStringQuery, selectedFilterString)
    }

    // These three helpers switch between the empty view, the error view and neither; showListView
    // hides both so the list shows through.
    private fun showEmptyView() {
        rly_error?.visibility = View.GONE
        layout_search_nothing?.visibility = View.VISIBLE
    }

    private fun showErrorView(msg: String) {
        ToastUtils.show(msg)
        layout_search_nothing?.visibility = View.GONE
        rly_error?.visibility = View.VISIBLE
    }

    private fun showListView() {
        layout_search_nothing?.visibility = View.GONE
        rly_error?.visibility = View.GONE
    }


    /**
     * 按当前排序和筛选条件获取商品列表
     */
    fun getDataSortProduct(offset: String, limit: String, queryString: String?, selectedFilterString: String?) {
        // A first-page request resets browse tracking so exposure events start again from position
        // 0.
        if (offset == "0") {
            trackedIndexList.clear()
        }
        // With an empty query and no filter this gives
        // "offset=0&limit=20&sortField=<mode>&sortOrder=<order>". Query and selection are added
        // only when non-empty, and the string is passed through UriUtil.sortSearchLink before use.
        val paramsString = StringBuilder()
                .append("offset=")
                .append(offset)
                .append("&limit=")
                .append(limit)
                .append(if (queryString.isNullOrEmpty()) "" else ("&" + queryString))
                .append("&sortField=")
                .append(mCurSortMode)
                .append("&sortOrder=")
                .append(mCurSortOrder)
                .append(if (selectedFilterString.isNullOrEmpty()) "" else ("&selected=" + selectedFilterString))

        val sortSearchLink = UriUtil.sortSearchLink(paramsString.toString())
        val searchPath = "app/search/product?"
        NetApi.getProductList(RetrofitFactory.BASE_URL + searchPath + sortSearchLink)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.composeNormal())
                .doOnSubscribe {
                    isLoading = true
                    if (!NetWorkUtils.networkActive()) {
                        ProgressDialogUtils.dismiss()
                        if (mIsLoadingMoreFlag) {
                            ToastUtils.show("没有更多啦")
                        } else {
                            if (mList.size < 1) {
                                showErrorView("")
                            }
                        }
                        if (!recyclerViewProductList.isRefreshing) {
                            recyclerViewProductList.onRefreshComplete()
                        }
                    } else {
                        showListView()
                        if (!recyclerViewProductList.isRefreshing) {
                            // A progress dialog is shown only when no pull refresh is running and
                            // the list is empty, so an existing list is not covered.
                            if (mList.size == 0) {
                                ProgressDialogUtils.show(mContext)
                            }
                        }
                    }
                }
                .subscribe(object : BaseObserver<SortProductBeanNew>(mContext) {
                    // Ends the pull indicator on every response, before the success or error
                    // handling runs.
                    override fun onNext(value: BaseEntity<SortProductBeanNew>) {
                        super.onNext(value)
                        recyclerViewProductList.onRefreshComplete()
                    }

                    // A first-page response clears mList, and items are appended only while
                    // mList.size is below total. Example: total 45 and 40 items held, so 5 more
                    // are appended; once 45 are held, later pages are not added.
                    override fun onHandleSuccess(value: BaseEntity<SortProductBeanNew>) {
                        val data = value.data!!
                        val itemList = data.list
                        if (itemList != null) {
                            if (!mIsLoadingMoreFlag) {
                                mList.clear()
                                sortProductRecyclerViewAdapter?.notifyDataSetChanged()
                            }
                            if (null != itemList.items && itemList.items!!.size > 0) {
                                if (mList.size < itemList.total) {
                                    showListView()
                                    mList.addAll(itemList.items ?: ArrayList())
                                    sortProductRecyclerViewAdapter?.notifyDataSetChanged()
                                    return
                                }
                            }

                            // The empty view shows only for a first-page request that left the
                            // list empty; an empty extra page changes nothing.
                            if (!mIsLoadingMoreFlag && mList.size < 1) {
                                showEmptyView()
                            }
                        }
                    }

                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(mContext, false)
                    }

                    // Server errors replace the screen only when the list is still empty on a
                    // first load; otherwise the current items stay.
                    override fun onHandleError(msg: String) {
                        if (!mIsLoadingMoreFlag && mList.size < 1) {
                            showErrorView(msg)
                        }
                    }

                    // Clearing both flags here lets the next scroll or pull start a new load.
                    override fun onComplete() {
                        super.onComplete()
                        isLoading = false
                        mIsLoadingMoreFlag = false
                    }

                    // A failed request ends the pull indicator and clears both flags as onComplete
                    // would, since onComplete is not called after an error.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        recyclerViewProductList.onRefreshComplete()
                        if (!mIsLoadingMoreFlag && mList.size < 1) {
                            showErrorView("")
                        }
                        isLoading = false
                        mIsLoadingMoreFlag = false
                    }
                })
    }


}
