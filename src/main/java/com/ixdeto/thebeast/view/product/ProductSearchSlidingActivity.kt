/*
 * Runs the product search screen: a header search box, recent, hot and association suggestion
 * panels, and a two-column product grid with sort tabs, recommended filter tags and paged loading.
 * Every way of picking a keyword (typed text, default hint, history, hot or association chip) ends
 * in addRecentSearchListAndGetData or a deeplink jump, and searches go through
 * getDataSearchProduct to ProductSearchPresenter. The presenter answers through the IProductList
 * and IFilterList callbacks, and onProductListComplete then requests the filter list that refills
 * the tag bar. mList is shared by reference with the grid adapter, and paging depends on
 * mIsLoadingMoreFlag, canGetMoreItems and lastKeyWordBySearch. hideAllView plus one show* helper
 * decides which panel is visible at any moment, and initData must create mPresenter before any
 * presenter-backed action does anything.
 */
package com.ixdeto.thebeast.view.product

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.SpannableString
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.MainApplication
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.model.base.BannerBean
import com.ixdeto.thebeast.model.bean.AssociationRecommendSearchBean
import com.ixdeto.thebeast.model.bean.FilterBaseBean
import com.ixdeto.thebeast.model.bean.FilterMainBean
import com.ixdeto.thebeast.model.bean.HotSearchBean
import com.ixdeto.thebeast.model.bean.SortProductBean
import com.ixdeto.thebeast.model.bean.SortProductBeanNew
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkBuilder
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper
import com.ixdeto.thebeast.presenter.product.IFilterList
import com.ixdeto.thebeast.presenter.product.IProductList
import com.ixdeto.thebeast.presenter.product.ProductSearchPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.NetWorkUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.ProgressDialogUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.product.adapter.SortProductRecyclerViewAdapter
import com.ixdeto.thebeast.view.product.filter.FilterMainActivity
import com.ixdeto.thebeast.view.product.views.AssociationRecommendSearchView
import com.ixdeto.thebeast.view.product.views.HotSearchView
import com.ixdeto.thebeast.view.product.views.ListDiscountSortFilterView
import com.ixdeto.thebeast.view.product.views.ProductSearchHeaderView
import com.ixdeto.thebeast.view.product.views.RecentSearchView
import com.ixdeto.thebeast.view.product.views.RecommendTagListView

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_product_search.*

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList
import java.util.TreeMap

/**
 * Acts as its own click listener, as the pull-to-refresh listener for both pull directions, and as
 * the product-list and filter-list callback target handed to the presenter.
 */
class ProductSearchSlidingActivity : BaseSlidingActivity(),
        View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<RecyclerView>, IProductList, IFilterList {

    /**
     * Fallback used by onConfirmSearchClick when the box is empty. It is reset to null when the
     * hot-search request fails, which makes an empty confirm show the "enter a keyword" toast.
     */
    var defaultSearchBean: HotSearchBean? = null
    private var sortProductRecyclerViewAdapter: SortProductRecyclerViewAdapter? = null
    /**
     * The adapter holds this same list, so every change here is followed by notifyDataSetChanged.
     * Its size is also the paging offset for load-more, and a fresh search clears it.
     */
    internal val mList = ArrayList<SortProductBean.Item>()
    /**
     * Page size sent with every product request.
     */
    private val mItemCount = 20
    /**
     * Set in onResume and read in onPause to report how long the page was visible.
     */
    private var pageStartTime: Long = 0
    /**
     * Set true in onPreProductList and back to false on complete, on error, or once all items are
     * loaded.
     */
    internal var isLoading = false
    /**
     * True only while a pull-up load-more is running. A fresh result replaces mList while a
     * load-more result appends to it, and an offline or failed load-more shows a toast instead of
     * the error layout.
     */
    internal var mIsLoadingMoreFlag = false
    private var mPresenter: ProductSearchPresenter? = null
    private var searchNothingGoToOthers: TextView? = null
    /**
     * Link from the search result's suggest block, stored only when a fresh search returns
     * nothing. The "go to others" button in the empty layout uses it.
     */
    private var suggestDeeplinkUrl: String? = null
    /**
     * Search history, newest first, capped at 20 entries and saved through PreferenceUtils. It is
     * reloaded from preferences each time the search box gains focus.
     */
    private var recentSearchList = LinkedList<String>()
    internal var hotSearchList = ArrayList<HotSearchBean>()
    internal var banners = ArrayList<BannerBean>()
    private val mFilterMainBeanArrayList = ArrayList<FilterMainBean>()
    /**
     * The same list instance is given to layout_recommend_tag_list in initRecommendTagList, so it
     * is refilled in place and followed by notifyDataChanged.
     */
    private val recommendTagList = LinkedList<FilterBaseBean>()

    /**
     * Raw, unencoded keyword of the last search. Retry, the sort tabs, filters and paging all
     * reuse it. A result that carries a suggested keyword replaces it, so later pages and sorts
     * query the suggested word.
     */
    internal var lastKeyWordBySearch: String? = ""
    private var currentKeyWordBySearch: String? = "" //切回app时输入框输入的内容
    /**
     * Holds the URL-encoded keyword after getDataSearchProduct runs, and the product-click event
     * decodes it again. onConfirmSearchClick briefly stores the raw text here first.
     */
    private var searchKeyWord = ""

    var scrollDirection = ""//滚动方向
    /**
     * One of "FULL", "OTHER" or "NONE", set by the app bar offset listener in initView.
     */
    var fullExpandFlag = "FULL" //初始展开
    /**
     * Cleared whenever a search starts at offset 0.
     */
    internal var trackedIndexList = ArrayList<Int>()

    internal var canGetMoreItems = true //可上拉获取更多item

    /**
     * Baseline for every show* helper: it hides the sort bar, tags, grid, suggestion panels, ads,
     * shop button and both the empty and retry layouts, and the helper then turns back on only
     * what it needs.
     */
    private fun hideAllView() {
        layout_list_discount_sort_filter_view.hideSort()
        layout_recommend_tag_list.visibility = View.GONE
        recyclerViewProductList.visibility = View.GONE
        layout_recent_search_view.hide()
        layout_hot_search_view.hide()
        llSearchAds.visibility = View.GONE
        rly_shop.visibility = View.GONE
        layout_search_nothing.visibility = View.GONE
        rly_retry.visibility = View.GONE
        layout_association_recommend_view.visibility = View.GONE
    }

    /**
     * True whenever the app bar is not fully expanded, meaning fully collapsed or partly scrolled.
     */
    private var shouldExpand = false

    override fun getDataCartSize() {}
    override fun refreshCartSize() {}

    override fun initLayout(): Int = R.layout.activity_product_search

    override fun initHeaderView() {}

    /**
     * Wires the header, suggestion panels, app bar, sort bar and history views to their handlers.
     * The handlers call mPresenter through ?. or run after data arrives, so nothing here needs the
     * presenter yet.
     */
    override fun initView() {
        setMContext(this)
        val map = mapOf(
                Pair("current_page_type", "搜索页"),
                Pair("current_page_name", ""),
                Pair("current_page_id", "")
        )

        Sensor.upPData(map)

        // Starts the shop button two 56dp heights below its place and slides it back to 0 with an
        // overshoot after a 300 ms delay, over 500 ms. For example, if dp2px(56) returns 168, it
        // starts 336 px down.
        rly_shop.translationY = (UIUtils.dp2px(56) * 2).toFloat()
        rly_shop.animate().translationY(0f).setInterpolator(OvershootInterpolator(1f)).setStartDelay(300).setDuration(500).start()
        fab_normal.setOnClickListener(this)
        // Retry repeats the last keyword from offset 0, which also resets paging state.
        error_btn_retry.setOnClickListener { getDataSearchProduct(lastKeyWordBySearch, 0) }

        layout_product_search_headerview.setSearchListener(object : ProductSearchHeaderView.SearchListener {
            // With text, it searches that text. With an empty box it falls back to
            // defaultSearchBean: a KEYWORD bean searches its name, a DEEPLINK bean opens its link,
            // and a missing bean or missing type shows a toast.
            override fun onConfirmSearchClick(hintText: String, searchText: String) {
                if (searchText.isEmpty()) {
                    if (defaultSearchBean != null) {
                        // With no type to act on, it stops any running pull-refresh so the spinner
                        // does not stay up.
                        if (defaultSearchBean?.type.isNullOrEmpty()) {
                            ToastUtils.show("请输入搜索关键字")
                            if (recyclerViewProductList.isRefreshing) {
                                recyclerViewProductList.onRefreshComplete()
                            }
                            return
                        }

                        // No return follows this branch, but the DEEPLINK checks below compare the
                        // type again, so a KEYWORD bean never reaches them.
                        if (defaultSearchBean?.type!! == "KEYWORD" && !defaultSearchBean?.name.isNullOrEmpty()) {
                            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_default_search), getTrackBySearchMap(defaultSearchBean?.name, defaultSearchBean?.linkType))
                            addRecentSearchListAndGetData(defaultSearchBean?.name)
                        }

                        // A DEEPLINK bean with no link, or with a link outside Constant.BEAST_APP,
                        // is ignored without feedback.
                        if (defaultSearchBean?.type!! == "DEEPLINK" && defaultSearchBean?.deeplink.isNullOrEmpty()) {
                            return
                        }

                        if (defaultSearchBean?.type!! == "DEEPLINK" && !defaultSearchBean?.deeplink!!.startsWith(Constant.BEAST_APP)) {
                            return
                        }

                        // Only links that start with Constant.BEAST_APP open, after the
                        // default-search event and the SearchClick map with if_directional_skip
                        // set to true.
                        if (defaultSearchBean?.type!! == "DEEPLINK" && defaultSearchBean?.deeplink!!.startsWith(Constant.BEAST_APP)) {
                            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_default_search), getTrackBySearchMap(defaultSearchBean?.name, defaultSearchBean?.linkType))
                            Sensor.t("SearchClick", mapOf(
                                    "refer_page_type" to MainApplication.refer_page_type,
                                    "refer_page_name" to MainApplication.refer_page_name,
                                    "refer_page_id" to MainApplication.refer_page_id,
                                    "search_type" to "默认词",
                                    "search_word" to (defaultSearchBean!!.name ?: ""),
                                    "if_directional_skip" to true
                            ))
                            BeastDeepLinkHelper.directToActivity(this@ProductSearchSlidingActivity, defaultSearchBean?.deeplink!!)
                        }
                    } else {
                        ToastUtils.show("请输入搜索关键字")
                        if (recyclerViewProductList.isRefreshing) {
                            recyclerViewProductList.onRefreshComplete()
                        }
                        return
                    }
                } else {
                    Sensor.t("SearchClick", mapOf(
                            "refer_page_type" to MainApplication.refer_page_type,
                            "refer_page_name" to MainApplication.refer_page_name,
                            "refer_page_id" to MainApplication.refer_page_id,
                            "search_type" to "搜索词",
                            "search_word" to searchText,
                            "if_directional_skip" to false
                    ))
                    // Stored raw here; getDataSearchProduct replaces it with the encoded form
                    // moments later.
                    searchKeyWord = searchText
                    BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_search), getTrackBySearchMap(searchText, null))
                    addRecentSearchListAndGetData(searchText)
                }
            }

            override fun onCancelSearchClick() {
                backAndFinish()
            }
        })

        // On focus it reloads history from preferences and rebuilds both flow layouts. When either
        // list is non-empty this brings up the history and hot panel, and the association request
        // uses the text already in the box.
        layout_product_search_headerview.setSearchGetFocusListener(object : ProductSearchHeaderView.SearchGetFocusListener {
            override fun onSearchGetFocus(keyword: String) {
                recentSearchList.clear()
                recentSearchList = PreferenceUtils.getProductSearchHistory(mContext)
                setRecentSearchFlowLayout(recentSearchList)
                setHotSearchFlowLayout(hotSearchList)
                getAssociateSearchList(keyword)
            }
        })

        layout_product_search_headerview.setSearchTextChangedListener(object : ProductSearchHeaderView.SearchTextChangedListener {
            override fun onTextChanged(sequence: CharSequence) {
                // Associations are requested only while the header reports isInput().
                // addRecentSearchListAndGetData and onResume call setInput(false) before they set
                // the text themselves.
                if (layout_product_search_headerview.isInput()) {
                    getAssociateSearchList(sequence.toString())
                }
            }
        })

        // Both association handlers hide the panel first, before a keyword search or a deeplink
        // jump.
        layout_association_recommend_view.setRecommendListItemClickListener(object : AssociationRecommendSearchView.RecommendListItemClickListener {
            override fun onKeyWordClick(keyWords: String, linkType: String?) {
                layout_association_recommend_view.visibility = View.GONE
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_associate_search), getTrackBySearchMap(keyWords, linkType))
                Sensor.t("SearchClick", mapOf(
                        "refer_page_type" to MainApplication.refer_page_type,
                        "refer_page_name" to MainApplication.refer_page_name,
                        "refer_page_id" to MainApplication.refer_page_id,
                        "search_type" to "联想词",
                        "search_word" to keyWords,
                        "if_directional_skip" to false
                ))
                addRecentSearchListAndGetData(keyWords)
            }

            override fun onDeepLinkClick(keyWords: String?, deeplink: String, linkType: String?) {
                layout_association_recommend_view.visibility = View.GONE
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_associate_search), getTrackBySearchMap(keyWords, linkType))
                Sensor.t("SearchClick", mapOf(
                        "refer_page_type" to MainApplication.refer_page_type,
                        "refer_page_name" to MainApplication.refer_page_name,
                        "refer_page_id" to MainApplication.refer_page_id,
                        "search_type" to "联想词",
                        "search_word" to (keyWords
                                ?: ""),
                        "if_directional_skip" to true
                ))
                BeastDeepLinkHelper.directToActivity(this@ProductSearchSlidingActivity, deeplink)
            }
        })

        // An offset of 0 means fully expanded. An offset whose absolute value reaches
        // totalScrollRange means fully collapsed, and anything in between disables pulling. For
        // example, with totalScrollRange 200, an offset of -80 gives OTHER and DISABLED, while
        // -200 gives NONE and PULL_FROM_END.
        appbarlayout_product_list_header.addOnOffsetChangedListener (object : AppBarLayout.OnOffsetChangedListener{
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                when {
                    verticalOffset == 0 -> {
                        fullExpandFlag = "FULL"
                        shouldExpand = false
                        recyclerViewProductList.mode = PullToRefreshBase.Mode.PULL_FROM_END
                    }
                    kotlin.math.abs(verticalOffset) >= appbarlayout_product_list_header.totalScrollRange -> {
                        fullExpandFlag = "NONE"
                        shouldExpand = true
                        recyclerViewProductList.mode = PullToRefreshBase.Mode.PULL_FROM_END
                    }
                    else -> {
                        fullExpandFlag = "OTHER"
                        shouldExpand = true
                        recyclerViewProductList.mode = PullToRefreshBase.Mode.DISABLED
                    }
                }

            }
        })

        // Tabs 0, 1 and 2 are synthesis, newest and price. Each one sends the tab index as an
        // event, switches the presenter's sort, then empties the grid and searches again from
        // offset 0.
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

            // Opens the filter screen with the current keyword query and the presenter's selected
            // filter string, if any. The result returns through onActivityResult with
            // PRODUCT_FILTER_REQUEST.
            override fun onFilterClick() {
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_filter))
                val intent = Intent(mContext, FilterMainActivity::class.java)
                if (!lastKeyWordBySearch.isNullOrEmpty()) intent.putExtra(Constant.PRODUCT_CATEGORY_QUERY, "keyword=$lastKeyWordBySearch")
                if (!mPresenter?.selectedFilterString.isNullOrEmpty()) {
                    intent.putExtra(Constant.PAGE_INTENT_LIST_FILTER.FILTER_SELECTED_LIST_TO_FILTER, mPresenter?.selectedFilterString)
                }
                intent.putExtra(Constant.FILTER_FROM_FLAG, Constant.FILTER_FROM_PRODUCT)
                startActivityForResult(intent, Constant.BEAST_REQUEST_CODE.PRODUCT_FILTER_REQUEST)
            }

            private fun trackClickPosition(position: Int) {
                val map = HashMap<String, String>()
                map["index"] = position.toString()
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_list_sort), map)
            }

            // Clears and notifies before fetching so the old order disappears at once. Offset 0
            // resets paging and tracked indices.
            private fun refreshDataByChaneMode() {
                mList.clear()
                sortProductRecyclerViewAdapter?.notifyDataSetChanged()
                getDataSearchProduct(lastKeyWordBySearch, 0)
            }
        })

        layout_recent_search_view.setClearHistoryClickListener(object : RecentSearchView.ClearHistoryClickListener {
            override fun onClearHistoryClick() {
                // The presenter shows a confirmation dialog, and the ClearSearchHistoryCallBack
                // set in initData does the actual clearing.
                mPresenter?.createDialog()
            }
        })

        layout_recent_search_view.setRecentListItemClickListener(object : RecentSearchView.RecentListItemClickListener {
            override fun onItemClickListener(keyWords: String) {
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_history_search), getTrackBySearchMap(keyWords, null))
                Sensor.t("SearchClick", mapOf(
                        "refer_page_type" to MainApplication.refer_page_type,
                        "refer_page_name" to MainApplication.refer_page_name,
                        "refer_page_id" to MainApplication.refer_page_id,
                        "search_type" to "历史词",
                        "search_word" to keyWords,
                        "if_directional_skip" to false
                ))
                // Remembers the chosen history word so onResume can put it back into the box.
                currentKeyWordBySearch = keyWords
                addRecentSearchListAndGetData(keyWords)
            }
        })

        layout_hot_search_view.setHotListItemClickListener(object: HotSearchView.HotListItemClickListener {
            override fun onKeyWordClick(keyWords: String, linkType: String?) {
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_hot_search), getTrackBySearchMap(keyWords, linkType))
                Sensor.t("SearchClick", mapOf(
                        "refer_page_type" to MainApplication.refer_page_type,
                        "refer_page_name" to MainApplication.refer_page_name,
                        "refer_page_id" to MainApplication.refer_page_id,
                        "search_type" to "热门搜索",
                        "search_word" to keyWords,
                        "if_directional_skip" to false
                ))
                addRecentSearchListAndGetData(keyWords)
            }

            // Navigates first, then builds the SearchClick map with if_directional_skip true and
            // an empty word when keyWords is null.
            override fun onDeepLinkClick(keyWords: String?, deeplink: String, linkType: String?) {
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_hot_search), getTrackBySearchMap(keyWords, linkType))
                BeastDeepLinkHelper.directToActivity(this@ProductSearchSlidingActivity, deeplink)
                Sensor.t("SearchClick", mapOf(
                        "refer_page_type" to MainApplication.refer_page_type,
                        "refer_page_name" to MainApplication.refer_page_name,
                        "refer_page_id" to MainApplication.refer_page_id,
                        "search_type" to "热门搜索",
                        "search_word" to (keyWords
                                ?: ""),
                        "if_directional_skip" to true
                ))
            }
        })
    }

    /**
     * A non-empty keyword asks the presenter for associations. A reply is shown only if the
     * keyword still equals the header text, which drops replies for text the user has since
     * changed. An error or an empty keyword hides the panel.
     */
    fun getAssociateSearchList(keyword: String?) {
        if (!keyword.isNullOrEmpty()) {
            mPresenter?.getDataAssociationRecommendList(keyword!!)?.subscribe(Consumer<AssociationRecommendSearchBean> { bean ->
                if (keyword == layout_product_search_headerview.searchText) {
                    layout_association_recommend_view.visibility = View.VISIBLE
                    layout_association_recommend_view.notifyRecommendAdapter(bean)
                }
            }, Consumer<Throwable> {
                layout_association_recommend_view.visibility = View.GONE
            })
        } else {
            layout_association_recommend_view.visibility = View.GONE
        }
    }

    /**
     * Creates the presenter with this activity for all three constructor arguments, then sets the
     * default sort order and price mode "0" before any search runs.
     */
    override fun initData() {
        mPresenter = ProductSearchPresenter(this, this, this)
        mPresenter!!.mCurSortOrder = Constant.SORT_ORDER_DEFAULT
        mPresenter!!.mPriceMode = "0"
        // After the dialog is confirmed, it hides the history panel and saves the now empty list,
        // so the next focus reload finds nothing.
        mPresenter!!.setClearSearchHistoryCallBack(object : ProductSearchPresenter.ClearSearchHistoryCallBack {
            override fun onClear() {
                layout_recent_search_view.hide()
                // save to sp
                recentSearchList.clear()
                PreferenceUtils.setProductSearchHistory(mContext, recentSearchList)
            }
        })

        initRecommendTagList()

        // Pulling from the end triggers load-more. The app bar listener switches this mode later
        // as the header scrolls.
        recyclerViewProductList.mode = PullToRefreshBase.Mode.PULL_FROM_END
        recyclerViewProductList.refreshableView.apply {
            scrollBarSize = UIUtils.dp2px(4)
            isScrollbarFadingEnabled = true
            scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
            isNestedScrollingEnabled = true
            layoutManager = GridLayoutManager(mContext, 2)
            // The adapter receives mList itself, which is why later code edits mList and then
            // notifies.
            val productAdapter = SortProductRecyclerViewAdapter(mContext, mList, false, 0)
            productAdapter.setOnItemClickListener(object : SortProductRecyclerViewAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int, type: String) {
                    val map = HashMap<String, String>()
                    map["index"] = position.toString()
                    map["cell"] = type
                    BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_search_click), map)
                    // Acts only when results exist and the tapped item has an id, and it reads
                    // mList at the adapter's position.
                    if (mList.size > 0 && !mList[position].id.isNullOrEmpty()) {
                        val productId = mList[position].id
                        val detailIntent = Intent(mContext, ProductDetailSlidingActivity::class.java)
                        // Collects each label's type for the click event, using "" for a null
                        // label.
                        var labelsList=ArrayList<String>()
                        if(mList[position].labels!=null){
                            for( i in mList[position].labels!!){
                                labelsList.add( i?.type ?:"")
                            }
                        }
                        // searchKeyWord is encoded at this point, so it is decoded for the event.
                        // position_number is 1-based, so the first cell (position 0) reports 1.
                        Sensor.t("SearchResultClick", mapOf(
                                "search_word" to URLDecoder.decode(searchKeyWord),
                                "position_number" to position+1, // 点击商品位置编号
                                "commodity_spu_id" to ( mList [position].id ?:""),
                                "commodity_name" to ( mList [position].name ?:""),
                                "hot_label" to labelsList,
                                "original_price" to mList [position].rawPrice,
                                "discount_price" to mList [position].price
                        )
                        )

                        // The detail screen receives the product id, an empty channel, and the
                        // scan flag set to false.
                        val bundle = Bundle()
                        bundle.putString(Constant.PRODUCT_ID, productId)
                        bundle.putString(Constant.PRODUCT_CHANNEL, "")
                        bundle.putBoolean(Constant.PRODUCT_SCAN, false)
                        detailIntent.putExtras(bundle)
                        startActivity(detailIntent)
                    }
                }
            })

            sortProductRecyclerViewAdapter = productAdapter

            adapter = sortProductRecyclerViewAdapter
            // The scroll listener receives both the RecyclerView and this activity.
            addOnScrollListener(ProductSearchScrollListener(this, this@ProductSearchSlidingActivity))
        }

        recyclerViewProductList.setOnRefreshListener(this)
        // Focusing the search box at start lets the focus listener load history and hot words.
        layout_product_search_headerview.requestSearchFocus()

        // 图片旋转角度
        val img_search_nothing = layout_search_nothing.findViewById<View>(R.id.img_search_nothing) as ImageView
        val drawable = img_search_nothing.drawable
        // Assumes the layout gives this ImageView a BitmapDrawable. Any other drawable type makes
        // this cast throw ClassCastException.
        val bitmap = (drawable as BitmapDrawable).bitmap
        img_search_nothing.setImageBitmap(mPresenter!!.rotate(bitmap, 5f))
        searchNothingGoToOthers = layout_search_nothing.findViewById<TextView>(R.id.search_nothing_gotoothers)
        // Does nothing until a suggest link is stored, and finishes this screen after jumping.
        searchNothingGoToOthers!!.setOnClickListener{
            if (!suggestDeeplinkUrl.isNullOrEmpty()) {
                BeastDeepLinkHelper.directToActivity(this@ProductSearchSlidingActivity, suggestDeeplinkUrl!!)
                finish()
            }
        }

        // Synthesis is the starting sort, and hot words are requested once per creation.
        setTabSelected(0)

        getDataHotSearchList()
    }

    /**
     * HotSearchListConsumer handles success. On failure both lists are cleared and the hot panel
     * hides through the empty-list path, the header hint resets, and the default bean is dropped.
     */
    private fun getDataHotSearchList() {
        mPresenter?.getDataHotSearchList()?.subscribe(HotSearchListConsumer(this), Consumer<Throwable> {
            hotSearchList.clear()
            banners.clear()
            setHotSearchFlowLayout(hotSearchList)
            layout_product_search_headerview.setDefaultHint()
            defaultSearchBean = null
        })
    }

    /**
     * Indexes 0 to 2 change the presenter's sort and the matching tab. Any other index, such as
     * the 3 passed after filter changes, leaves the sort alone and only redraws the filter state
     * from selectedFilterString.
     */
    private fun setTabSelected(index: Int) {
        when (index) {
            0 -> {
                mPresenter?.chooseSynthesis()
                layout_list_discount_sort_filter_view.setSynthesisSort()
            }
            1 -> {
                mPresenter?.chooseTime()
                layout_list_discount_sort_filter_view.setNewSort()
            }
            2 -> {
                mPresenter?.choosePrice()
                // choosePrice runs first, so the tab shows the order it has just set in
                // mCurSortOrder.
                layout_list_discount_sort_filter_view.setPriceSortState(mPresenter?.mCurSortOrder)
            }
            else -> {
            }
        }

        layout_list_discount_sort_filter_view.setSortFilterLayout(mPresenter?.selectedFilterString)
    }


    /**
     * Always removes the old chips first. A null or empty list hides the history panel, and a
     * non-empty one switches the whole screen to the hot and history view before adding the chips.
     */
    private fun setRecentSearchFlowLayout(temp_recent_search_list: LinkedList<String>?) {
        layout_recent_search_view.removeFlowView()
        if (temp_recent_search_list == null) {
            layout_recent_search_view.hide()
            return
        }
        if (temp_recent_search_list.size == 0) {
            layout_recent_search_view.hide()
        } else {
            showHotAndHistoryList()
            layout_recent_search_view.addFlowData(temp_recent_search_list)
        }
    }

    /**
     * Same pattern as the history layout, but for hot words. A non-empty list also hides the
     * product grid.
     */
    internal fun setHotSearchFlowLayout(temp_hot_search_list: ArrayList<HotSearchBean>?) {
        layout_hot_search_view.removeFlowView()
        if (temp_hot_search_list == null) {
            layout_hot_search_view.hide()
            return
        }
        if (temp_hot_search_list.size == 0) {
            layout_hot_search_view.hide()
        } else {
            showHotAndHistoryList()
            layout_hot_search_view.addFlowData(temp_hot_search_list)
        }
    }

    /**
     * Starts a keyword search from offset 0. The grid goes INVISIBLE, keeping its space, until a
     * result arrives, it scrolls to the top, and the sort resets to synthesis.
     */
    fun addRecentSearchListAndGetData(keyWords: String?) {
        recyclerViewProductList.visibility = View.INVISIBLE
        recyclerViewProductList.refreshableView.smoothScrollToPosition(0)
        setTabSelected(0)
        try {
            // Removing and then adding to the front moves a repeated word to the top instead of
            // duplicating it.
            recentSearchList.remove(keyWords)
        } catch (e: Exception) {
        }

        recentSearchList.addFirst(keyWords)
        // For example, 20 saved words plus a new one gives 21, so the oldest is dropped. A word
        // already in the list is removed first, which leaves 20 and drops nothing.
        if (recentSearchList.size > 20) {
            recentSearchList.removeLast()
        }
        PreferenceUtils.setProductSearchHistory(mContext, recentSearchList)
        // setInput(false) comes before setSearchText, so the text-change listener does not start
        // an association request.
        layout_product_search_headerview.setInput(false)
        layout_product_search_headerview.setSearchText(keyWords)
        // Moves focus to edit_temp and away from the search box.
        edit_temp.requestFocus()
        getDataSearchProduct(keyWords)
    }

    /**
     * Tag selection toggles an id in the presenter's selected filter string, and each toggle
     * searches again from offset 0 with the same keyword.
     */
    private fun initRecommendTagList() {
        layout_recommend_tag_list.setData(mContext, recommendTagList)
        layout_recommend_tag_list.setOnRecommendClickListener(object : RecommendTagListView.OnRecommendClickListener {
            override fun onMoreRecommendClick() {
                //更多筛选页面
                val intent = Intent(mContext, FilterMainActivity::class.java)
                if (!lastKeyWordBySearch.isNullOrEmpty()) intent.putExtra(Constant.PRODUCT_CATEGORY_QUERY, "keyword=$lastKeyWordBySearch")
                if (!mPresenter?.selectedFilterString.isNullOrEmpty()) {
                    intent.putExtra(Constant.PAGE_INTENT_LIST_FILTER.FILTER_SELECTED_LIST_TO_FILTER, mPresenter?.selectedFilterString)
                }
                intent.putExtra(Constant.FILTER_FROM_FLAG,Constant.FILTER_FROM_PRODUCT)
                startActivityForResult(intent, Constant.BEAST_REQUEST_CODE.PRODUCT_FILTER_REQUEST)

            }

            override fun onRecommendItemClick(position: Int) {
                // The flag on the shared bean is flipped and redrawn before the presenter's string
                // is updated to match it.
                recommendTagList[position].isSelected = !recommendTagList[position].isSelected
                layout_recommend_tag_list.notifyDataChanged()


                if (recommendTagList[position].isSelected) {
                    mPresenter?.insertIdToSelectedString(recommendTagList[position].id ?: "")
                } else {
                    mPresenter?.removeIdFromSelectedString(recommendTagList[position].id ?: "")
                }
                // Index 3 redraws only the filter state. The unchanged keyword keeps the selection
                // inside getDataSearchProduct, because only a different keyword clears it.
                setTabSelected(3)
                getDataSearchProduct(lastKeyWordBySearch, 0)
            }
        })
    }

    /**
     * Acts only when the filter screen returns PRODUCT_FILTER_RESULT. The returned selection
     * replaces the presenter's string, or becomes null if no data came back, and the grid is
     * cleared and reloaded from offset 0.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            Constant.BEAST_REQUEST_CODE.PRODUCT_FILTER_REQUEST -> if (resultCode == Constant.BEAST_RESULT_CODE.PRODUCT_FILTER_RESULT) {
                mList.clear()
                sortProductRecyclerViewAdapter?.notifyDataSetChanged()
                mPresenter?.let {
                    it.selectedFilterString = data?.let { it1 -> it1.getStringExtra(Constant.PAGE_INTENT_LIST_FILTER.FILTER_SELECTED_FILTER_TO_LIST) }
                }
                getDataSearchProduct(lastKeyWordBySearch, 0)
                setTabSelected(3)
            }
        }
    }

    /**
     * Puts back the text saved in onPause, because onStop clears the box, and restarts the page
     * timers.
     */
    override fun onResume() {
        super.onResume()
        if (!currentKeyWordBySearch.isNullOrEmpty()) {
            layout_product_search_headerview.setInput(false)
            layout_product_search_headerview.setSearchText(currentKeyWordBySearch)
        }
        edit_temp.requestFocus()
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_search))
        BeastTrackUtils.onTimerResume(mContext)
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        // Saved here because onStop, which runs after onPause, clears the header text.
        currentKeyWordBySearch = layout_product_search_headerview.searchText
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_search))
        Sensor.t("ViewScreenTime", mapOf(
                "view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)
        ))
        BeastTrackUtils.onTimerPause(mContext)
    }

    override fun onRestart() {
        super.onRestart()
        // Redraws the grid when returning from another screen.
        sortProductRecyclerViewAdapter?.notifyDataSetChanged()
    }

    override fun onStop() {
        layout_product_search_headerview.cleanSearchText()
        super.onStop()
    }

    override fun onDestroy() {
        mList.clear()
        super.onDestroy()
    }

    /**
     * The cart button opens ShopCartActivity with a URL built by joining the stored static address
     * and the cart entry path.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fab_normal -> {
                mContext.startActivity(Intent(mContext, ShopCartActivity::class.java)
                        .putExtra(Constant.WEBVIEW_URL, PreferenceUtils.getStaticAddress(mContext) + PreferenceUtils.get_ENTRY_CART(mContext)))
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_cart))
            }
        }
    }

    // 返回键
    override fun onBackPressed() { backAndFinish() }

    /**
     * Closes the screen if no search has run or no results are loaded. If results exist but the
     * history, hot or association panel covers them, back returns to the grid. Otherwise it
     * closes.
     */
    fun backAndFinish() {
        mPresenter?.hideKeyboard()
        if (mPresenter == null || !mPresenter!!.isHasSearched) {
            finish()
        } else {
            if (mList.size <= 0) {
                finish()
            } else if (layout_recent_search_view.visibility == View.VISIBLE) {
                showProductList()
                recyclerViewProductList.requestFocus()
            } else if (layout_hot_search_view.visibility == View.VISIBLE) {
                showProductList()
                recyclerViewProductList.requestFocus()
            } else if (layout_association_recommend_view.visibility == View.VISIBLE) {
                showProductList()
                recyclerViewProductList.requestFocus()
            } else {
                finish()
            }
        }
    }

    /**
     * Offset 0 marks a new result set, so tracked indices and the more-items flag are reset. It
     * marks the presenter as having searched even when the keyword turns out to be empty.
     */
    internal fun getDataSearchProduct(keyword: String?, offset: Int) {
        if(offset == 0) trackedIndexList.clear()
        if(offset == 0) canGetMoreItems = true
        mPresenter?.isHasSearched = true

        if (keyword.isNullOrEmpty()) {
            ToastUtils.show("请输入搜索关键字")
            if (recyclerViewProductList.isRefreshing) {
                recyclerViewProductList.onRefreshComplete()
            }
            return
        }
        mPresenter?.hideKeyboard()
        try {
            // The keyword is URL-encoded before it goes into the "keyword=" query. For example,
            // "red shoes" becomes "red+shoes".
            searchKeyWord = URLEncoder.encode(keyword, Constant.UTF_8)
        } catch (e: UnsupportedEncodingException) {
            searchKeyWord = ""
            e.printStackTrace()
        }

        if (searchKeyWord.isEmpty()) {
            return
        }

        // The comparison ignores case, so "Shoes" after "shoes" keeps the current tab and filters.
        // A truly new keyword resets the sort to synthesis, hides the suggestion banner and clears
        // the selected filters.
        if (!lastKeyWordBySearch.equals(keyword,true)) {
            setTabSelected(0)
            val tv_search_nothing_recommend_keywords = findViewById<View>(R.id.tv_search_nothing_recommend_keywords) as TextView
            tv_search_nothing_recommend_keywords.visibility = View.GONE
            mPresenter?.selectedFilterString = ""
        }

        lastKeyWordBySearch = keyword
        // lastKeyWordBySearch is updated before the request, so paging and retry use this keyword.
        // Filters travel separately from the keyword query.
        mPresenter?.getSearchSortProduct(offset, mItemCount, "keyword=$searchKeyWord", mPresenter?.selectedFilterString)
    }

    private fun getDataSearchProduct(keyword: String?) {
        getDataSearchProduct(keyword, 0)
    }


    /**
     * Pull-down is a fresh load: the flag is cleared so the result replaces mList.
     */
    override fun onPullDownToRefresh(refreshView: PullToRefreshBase<RecyclerView>?) {
        mIsLoadingMoreFlag = false
        getDataSearchProduct(lastKeyWordBySearch)
    }

    /**
     * Load-more uses the current count as its offset. For example, with 40 items loaded it asks
     * for 20 starting at 40. When nothing is left, it only ends the pull animation.
     */
    override fun onPullUpToRefresh(refreshView: PullToRefreshBase<RecyclerView>?) {
        if (!canGetMoreItems) {
            mIsLoadingMoreFlag = false
            recyclerViewProductList.onRefreshComplete()
            return
        }
        mIsLoadingMoreFlag = true
        getDataSearchProduct(lastKeyWordBySearch, mList.size)
    }
    /**
     * Runs before each product request. Offline, it dismisses the dialog, shows the error layout
     * for a fresh load with nothing loaded or a toast for load-more, and stops refreshing. Online,
     * the progress dialog appears only for a first load that is not a pull.
     */
    override fun onPreProductList() {
        isLoading = true
        if (!NetWorkUtils.networkActive()) {
            ProgressDialogUtils.dismiss()
            if (!mIsLoadingMoreFlag) {
                if (mList.size < 1) {
                    showErrorLayout()
                    sortProductRecyclerViewAdapter?.notifyDataSetChanged()
                }
            } else {
                ToastUtils.show("网络错误")
            }
            if (recyclerViewProductList.isRefreshing) {
                recyclerViewProductList.onRefreshComplete()
            }
        } else {
            if (!recyclerViewProductList.isRefreshing && mList.size == 0) {
                ProgressDialogUtils.show(mContext)
            }
        }
    }

    /**
     * A jump in the response replaces the list: a deeplink is built from its type and value and
     * opened. Otherwise a fresh load replaces mList, a load-more appends to it, and the empty
     * layout appears only for a fresh load with no results.
     */
    override fun onGetProductListSuccess(value: SortProductBeanNew) {
        recyclerViewProductList.onRefreshComplete()
        if (value.jump != null) {
            val link = BeastDeepLinkBuilder.buildByTypeAndCondition(value.jump!!.type!!, value.jump!!.value!!)
            BeastDeepLinkHelper.directToActivity(mContext, link!!)
        } else {
            if (mList.size == 0) {
                // Expands the header without animation when nothing is loaded yet, so a new result
                // set starts from the top.
                appbarlayout_product_list_header.setExpanded(true, false)
            }
            showProductList()
            llSearchAds.visibility = View.GONE
            val sortProductBean =  value.list
            if (sortProductBean != null) {
                if (!mIsLoadingMoreFlag) {
                    mList.clear()
                }
                // Treated as "no new items" when the page is null or empty, or when loaded items
                // already reach total. For example, with total 45 and 40 loaded, a page of 5 is
                // appended and reaches 45.
                if (sortProductBean.items == null || sortProductBean.items!!.size <= 0 || mList.size >= sortProductBean.total ) {
                    if (!mIsLoadingMoreFlag && mList.size < 1) {
                        if (value.suggest != null) {
                            // Keeps the suggested link for the empty layout's button. Without a
                            // suggest block the button is hidden.
                            suggestDeeplinkUrl = value.suggest!!.link
                        } else {
                            if(searchNothingGoToOthers != null) {
                                searchNothingGoToOthers!!.visibility = View.GONE
                            }
                        }
                        showEmptyLayout()
                        sortProductRecyclerViewAdapter?.notifyDataSetChanged()
                    }

                } else {
                    layout_search_nothing.visibility = View.GONE
                    rly_retry.visibility = View.GONE
                    // Only on a fresh load, a suggested keyword shows the "not found, showing
                    // suggestion" banner, and lastKeyWordBySearch becomes the suggested word for
                    // later paging, sorting and filters.
                    if (value.suggest != null && !value.suggest!!.keyword.isNullOrEmpty() && !mIsLoadingMoreFlag) {
                        val tv_search_nothing_recommend_keywords = findViewById<View>(R.id.tv_search_nothing_recommend_keywords) as TextView
                        tv_search_nothing_recommend_keywords.visibility = View.VISIBLE
                        val msg = "没找到“$lastKeyWordBySearch”的搜索结果\n为你推荐“${value.suggest!!.keyword}”的相关商品。"
                        val contentSs = SpannableString(msg)
                        tv_search_nothing_recommend_keywords.text = contentSs
                        lastKeyWordBySearch = value.suggest!!.keyword
                    }
                    mList.addAll(sortProductBean.items!!)
                    sortProductRecyclerViewAdapter?.notifyDataSetChanged()
                }

                // Once the loaded count reaches total, further pull-ups only end the animation.
                if (mList.size >= sortProductBean.total) {
                    canGetMoreItems = false
                    isLoading = false
                }
            }
        }
    }

    /**
     * Shows the server message, collapses the header and switches to the grid. The error layout
     * replaces it only for a fresh load with nothing loaded.
     */
    override fun onGetProductListFailed(msg: String) {
        ToastUtils.show(msg)
        recyclerViewProductList.onRefreshComplete()
        appbarlayout_product_list_header.setExpanded(false, false)
        showProductList()
        edit_temp.requestFocus()
        if (!mIsLoadingMoreFlag && mList.size < 1) {
            showErrorLayout()
            sortProductRecyclerViewAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Clears the loading flags, then requests the filter list for the same keyword and selection,
     * so the tag bar is refreshed after every product request.
     */
    override fun onProductListComplete() {
        isLoading = false
        mIsLoadingMoreFlag = false
        mPresenter?.getDataFilterList("keyword=$searchKeyWord",mPresenter?.selectedFilterString)
    }

    /**
     * Same layout rules as a failed request, but without a toast, and it resets the loading flags
     * itself.
     */
    override fun onProductListError() {
        recyclerViewProductList.onRefreshComplete()
        edit_temp.requestFocus()
        if (!mIsLoadingMoreFlag && mList.size < 1) {
            showErrorLayout()
            sortProductRecyclerViewAdapter?.notifyDataSetChanged()
        }
        isLoading = false
        mIsLoadingMoreFlag = false
    }

    /**
     * Replaces the filter groups. With no selection and more than one group, the selection string
     * becomes one comma fewer than the number of groups. For example, 4 groups give ",,,", four
     * empty positions.
     */
    override fun onGetFilterListSuccess(value: ArrayList<FilterMainBean>) {
        mFilterMainBeanArrayList.clear()
        recommendTagList.clear()
        mFilterMainBeanArrayList.addAll(value)
        val selectedString = mPresenter?.selectedFilterString
        if (selectedString.isNullOrEmpty() && value.size > 1) {

            for (i in 0 until value.size - 1) {
                mPresenter?.selectedFilterString = mPresenter?.selectedFilterString + ","
            }
        }

        // Only the group at index 2 supplies recommended tags. With fewer than three groups, the
        // tag bar stays empty.
        for (i in 0 until mFilterMainBeanArrayList.size) {
            if (i == 2) {
                val items = mFilterMainBeanArrayList[i].items ?: ArrayList()
                recommendTagList.addAll(items )
            }
        }
        // Marks each tag whose id appears among the ids the presenter parses from the selection
        // string.
        val selectedIdArray = mPresenter?.findIdBySelectedString() ?: arrayListOf()
        for (i in selectedIdArray.indices) {
            for (j in 0 until recommendTagList.size) {
                if (recommendTagList[j].id == selectedIdArray[i]) {
                    recommendTagList[j].isSelected = true
                }
            }
        }
        layout_recommend_tag_list.notifyDataChanged()
    }

    /**
     * Failure empties both filter lists and hides the tag bar.
     */
    override fun onGetFilterListFailed(msg: String) {
        mFilterMainBeanArrayList.clear()
        recommendTagList.clear()
        layout_recommend_tag_list.notifyDataChanged()
        layout_recommend_tag_list.visibility = View.GONE
    }

    /**
     * Handled the same way as onGetFilterListFailed.
     */
    override fun onFilterListError() {
        mFilterMainBeanArrayList.clear()
        recommendTagList.clear()
        layout_recommend_tag_list.notifyDataChanged()
        layout_recommend_tag_list.visibility = View.GONE
    }

    override fun onFilterListComplete() {}

    /**
     * Shows each suggestion panel only if its list has entries, hides the suggested-keyword
     * banner, and always shows the ads area.
     */
    private fun showHotAndHistoryList() {
        hideAllView()
        val tv_search_nothing_recommend_keywords = findViewById<View>(R.id.tv_search_nothing_recommend_keywords) as TextView
        tv_search_nothing_recommend_keywords.visibility = View.GONE

        if (recentSearchList.size > 0) {
            layout_recent_search_view.show()
        } else {
            layout_recent_search_view.hide()
        }

        if (hotSearchList.size > 0) {
            layout_hot_search_view.show()
        } else {
            layout_hot_search_view.hide()
        }
        llSearchAds.visibility = View.VISIBLE
    }

    /**
     * Result view: it shows the sort bar, shop button and grid, and moves focus off the search
     * box.
     */
    private fun showProductList() {
        hideAllView()
        edit_temp.requestFocus()
        layout_list_discount_sort_filter_view.showSort()
        rly_shop.visibility = View.VISIBLE
        recyclerViewProductList.visibility = View.VISIBLE
    }

    /**
     * Network or request failure with nothing to show: the shop button stays and the retry layout
     * appears.
     */
    private fun showErrorLayout() {
        hideAllView()
        val tv_search_nothing_recommend_keywords = findViewById<View>(R.id.tv_search_nothing_recommend_keywords) as TextView
        tv_search_nothing_recommend_keywords.visibility = View.GONE
        edit_temp.requestFocus()
        layout_list_discount_sort_filter_view.setErrorBackground()
        rly_shop.visibility = View.VISIBLE
        rly_retry.visibility = View.VISIBLE
    }

    /**
     * The search returned no items: the empty-results layout appears, with its "go to others"
     * button driven by suggestDeeplinkUrl.
     */
    private fun showEmptyLayout() {
        hideAllView()
        val tv_search_nothing_recommend_keywords = findViewById<View>(R.id.tv_search_nothing_recommend_keywords) as TextView
        tv_search_nothing_recommend_keywords.visibility = View.GONE
        edit_temp.requestFocus()
        layout_list_discount_sort_filter_view.setEmptyBackground()
        rly_shop.visibility = View.VISIBLE
        layout_search_nothing.visibility = View.VISIBLE
    }

    /**
     * Builds the event map in TreeMap key order and leaves out null or empty values. For example,
     * ("dress", null) gives {keyword=dress}.
     */
    fun getTrackBySearchMap(keywords: String?, type: String?): TreeMap<String, String> {
        val map = TreeMap<String, String>()
        if (!keywords.isNullOrEmpty()) {
            map["keyword"] = keywords!!
        }

        if (!type.isNullOrEmpty()) {
            map["type"] = type!!
        }
        return map
    }
}
