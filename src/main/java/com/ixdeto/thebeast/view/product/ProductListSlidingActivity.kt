package com.ixdeto.thebeast.view.product

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.deeplinkdispatch.DeepLink
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.model.JSDeepLinkEntryBean
import com.ixdeto.thebeast.model.base.BannerBean
import com.ixdeto.thebeast.model.bean.ClassifyDataBean
import com.ixdeto.thebeast.model.bean.FilterBaseBean
import com.ixdeto.thebeast.model.bean.FilterMainBean
import com.ixdeto.thebeast.model.bean.ProductVariantBean
import com.ixdeto.thebeast.model.bean.SortProductBean
import com.ixdeto.thebeast.model.bean.SortProductBeanNew
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkBuilder
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper
import com.ixdeto.thebeast.network.deeplink.DeepLinkInfo
import com.ixdeto.thebeast.presenter.product.IFilterList
import com.ixdeto.thebeast.presenter.product.IProductList
import com.ixdeto.thebeast.presenter.product.ProductListPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.NetWorkUtils
import com.ixdeto.thebeast.utils.ProgressDialogUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.utils.UriUtil
import com.ixdeto.thebeast.view.product.adapter.CategoryListRecyclerViewAdapter
import com.ixdeto.thebeast.view.product.adapter.SortProductRecyclerViewAdapter
import com.ixdeto.thebeast.view.product.customview.SpecificationSelectDialogFragment
import com.ixdeto.thebeast.view.product.filter.FilterMainActivity
import com.ixdeto.thebeast.view.product.views.ListDiscountSortFilterView
import com.ixdeto.thebeast.view.product.views.RecommendTagListView
import kotlinx.android.synthetic.main.activity_product_sort_list.*
import java.util.HashMap
import java.util.LinkedList

/**
 * Serves as its own pull-to-refresh listener and as the presenter's view for product, filter,
 * variant and category-by-title results, so every presenter reply arrives in one of the override
 * methods below.
 */
@DeepLink("beastapp://search")
class ProductListSlidingActivity : BaseSlidingActivity(), PullToRefreshBase.OnRefreshListener2<RecyclerView>, IProductList, IFilterList, ProductListPresenter.GetSpvCallBack, ProductListPresenter.GetCategoryByTitleCallBack {

    /**
     * Log tag used when a variant response has no spvs to add to the cart.
     */
    private val TAG = ProductListSlidingActivity::class.java.name
    var fromCategoryMainType: Boolean = false//是否是从category或优惠专区过来的
    var categoryChildTitle: String? = null//category或优惠专区的二级目录名称
    private var categoryGroupTitle: String? = null//category或优惠专区的组合名称
    private var normalTitle: String? = ""//来自其他页面的标题
    private val ummap: MutableMap<String, String> = HashMap()//用来携带埋点参数
    /**
     * Read from the deep link or extras in initQueryParam; the value 1 also hides the header cart
     * and search icons in initData.
     */
    var mCanAdd2Cart: Int = 0//是否能加购（0--不能）
    private var mCanAdd2CartPosition: Int = 0//点击加购的index
    /**
     * Created in initData before initQueryParam, which writes mStringQuery into it; the presenter
     * holds the query, filter string and sort state that every request reads.
     */
    internal var mPresenter: ProductListPresenter? = null
    /**
     * Set in onPreProductList and cleared in onProductListComplete or onProductListError; while it
     * is true, a pull-up does not start another page.
     */
    var isLoading: Boolean = false
    private var isNew: Boolean = false//是否是最新上架（默认按综合排序）
    private var sortProductRecyclerViewAdapter: SortProductRecyclerViewAdapter? = null
    /**
     * Set only for a pull-up page. onGetProductListSuccess appends when it is set and replaces
     * mList when it is not, and both end callbacks reset it.
     */
    var mIsLoadingMoreFlag = false//是否是上拉加载
    /**
     * Page size: with 20 items per page, a pull-up after 40 loaded items asks for offset 40, limit
     * 20.
     */
    val mItemCount = 20//一次获取的商品数量
    /**
     * Passed to the product adapter and read by the span lookup, so every change here is followed
     * by notifyDataSetChanged.
     */
    val mList: ArrayList<SortProductBean.Item> = ArrayList()
    /**
     * Set by the app bar offset listener to FULL when fully expanded, NONE when fully collapsed
     * and OTHER in between.
     */
    var fullExpandFlag = "FULL"
    private val mFilterMainBeanArrayList = ArrayList<FilterMainBean>()
    /**
     * Tags from the filter group at index 2, shown by the recommend tag view; their isSelected
     * flags mirror ids found in the presenter's selected filter string.
     */
    private val recommendTagList = LinkedList<FilterBaseBean>()
    private var special: Boolean = true
    var mPageName: String? = null
    var scrollDirection = ""
    /**
     * True only while the app bar is fully collapsed on a category page, which is when the child
     * title is shown in the header.
     */
    var scrollDirectionToShowTiTle = false
    /**
     * Emptied whenever a request starts from offset 0.
     */
    var trackedIndexList = ArrayList<Int>()
    private var pageStartTime: Long = 0//页面停留开始时间
    private var isDiscountSelected: Boolean = false//筛选页优惠选项的选中状态
    var categoryList = ArrayList<ClassifyDataBean.MoudleDataBean>()//分类列表数据
    var categoryListRecyclerViewAdapter: CategoryListRecyclerViewAdapter? = null
    var categorySelectPosition: Int = 0
    /**
     * Together with previousBigPicIndex, carries the big-picture layout state across appended
     * pages; both are reset when a fresh first page replaces mList.
     */
    private var continueBigPicCount: Int = 0//大图连续为大图的数量
    private var previousBigPicIndex = -1//前一个大图的index
    /**
     * Raw deep link URI, also passed to DeepLinkInfo to get the page type sent to Sensor.
     */
    private var deeplinkExtra: String = ""
    /**
     * When true, no filter list is ever requested, so the recommend tag row is not filled.
     */
    internal var hideRecommend = false

    override fun initLayout(): Int {
        return R.layout.activity_product_sort_list
    }

    /**
     * Wires the retry button, the app bar offset listener and the sort/filter bar; the presenter
     * and data setup happen later in initData.
     */
    override fun initView() {
        mContext = this
        Sensor.upPData(mapOf("current_page_type" to "商品列表页", "current_page_name" to "", "current_page_id" to ""))
        tv_describe.text = "暂无本类商品"
        // Retry drops any partial list and reloads the first page with the current query and
        // filters.
        error_btn_retry.setOnClickListener(View.OnClickListener {
            mIsLoadingMoreFlag = false
            mList.clear()
            sortProductRecyclerViewAdapter?.notifyDataSetChanged()
            requsetProductList(0, mItemCount, mPresenter?.mStringQuery, mPresenter?.selectedFilterString)
        })
        appbarlayout_product_list_header.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            // Maps the app bar position to the pull mode. Fully expanded allows pulling both ways,
            // and fully collapsed allows only pull-up for more pages. Any partial offset turns
            // pulling off, so a pull gesture does not compete with the app bar scroll.
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                if (verticalOffset == 0) {
                    fullExpandFlag = "FULL"
                    recyclerViewProductList.setMode(PullToRefreshBase.Mode.BOTH)
                    scrollDirectionToShowTiTle = false
                    if (!fromCategoryMainType) {
                        header_view.setMiddleText(if (normalTitle.isNullOrEmpty()) "" else normalTitle)
                    } else {
                        header_view.setMiddleText("")
                    }

                } else if (Math.abs(verticalOffset) >= appbarlayout_product_list_header.getTotalScrollRange()) {
                    // verticalOffset is zero or negative, so its absolute value is compared with
                    // the total scroll range to detect full collapse. Only category pages switch
                    // to the child title here; other pages keep normalTitle in every state.
                    fullExpandFlag = "NONE"
                    recyclerViewProductList.setMode(PullToRefreshBase.Mode.PULL_FROM_END)
                    if (!fromCategoryMainType) {
                        header_view.setMiddleText(if (normalTitle.isNullOrEmpty()) "" else normalTitle)
                    } else {
                        scrollDirectionToShowTiTle = true
                        header_view.setMiddleText(categoryChildTitle)
                    }
                    if (fromCategoryMainType) {
                        layout_list_discount_sort_filter_view.showShadowLine()
                    }
                } else {
                    fullExpandFlag = "OTHER"
                    recyclerViewProductList.setMode(PullToRefreshBase.Mode.DISABLED)
                    scrollDirectionToShowTiTle = false
                    if (!fromCategoryMainType) {
                        header_view.setMiddleText(if (normalTitle.isNullOrEmpty()) "" else normalTitle)
                    } else {
                        header_view.setMiddleText("")
                    }
                    layout_list_discount_sort_filter_view.hideShadowLine()
                }
            }
        })
        // Each sort tab tracks its index, switches the presenter's sort through setTabSelected and
        // reloads from offset 0; the filter button opens FilterMainActivity instead.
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

            override fun onFilterClick() {
                BeastTrackUtils.onEvent(getMContext() as Context, UIUtils.getString(R.string.event_filter))
                val intent = Intent(getMContext() as Context, FilterMainActivity::class.java)
                // The current query, selected filters and discount flag are passed so the filter
                // screen opens with the present selection; its answer comes back in
                // onActivityResult.
                if (!mPresenter?.mStringQuery.isNullOrEmpty()) {
                    intent.putExtra(Constant.PRODUCT_CATEGORY_QUERY, mPresenter?.mStringQuery)
                }
                if (!mPresenter?.selectedFilterString.isNullOrEmpty()) {
                    intent.putExtra(Constant.PAGE_INTENT_LIST_FILTER.FILTER_SELECTED_LIST_TO_FILTER, mPresenter?.selectedFilterString)
                }
                intent.putExtra(Constant.PAGE_INTENT_LIST_FILTER.FILTER_SELECTED_DISCOUNT, isDiscountSelected)
                intent.putExtra(Constant.FILTER_FROM_FLAG, Constant.FILTER_FROM_PRODUCT)
                startActivityForResult(intent, Constant.BEAST_REQUEST_CODE.PRODUCT_FILTER_REQUEST)
            }

            private fun trackClickPosition(position: Int) {
                val map: MutableMap<String, String> = HashMap()
                map["index"] = position.toString()
                BeastTrackUtils.onEvent(getMContext() as Context, UIUtils.getString(R.string.event_list_sort), map)
            }

            // Clears mList before the request so results in the new order are never appended after
            // the old ones.
            private fun refreshDataByChaneMode() {
                mList.clear()
                sortProductRecyclerViewAdapter?.notifyDataSetChanged()
                requsetProductList(0, mItemCount, mPresenter?.mStringQuery, mPresenter?.selectedFilterString)
            }
        })
    }

    /**
     * Both header variants get the same buttons because initQueryParam shows only one of them,
     * depending on fromCategoryMainType.
     */
    override fun initHeaderView() {
        header_view.img_left_image.visibility = View.VISIBLE
        header_view.img_left_image.setOnClickListener { finish() }
        header_view.img_search.visibility = View.VISIBLE
        header_view.layout_shopping_car.visibility = View.VISIBLE

        header_view_with_banner.img_left_image.visibility = View.VISIBLE
        header_view_with_banner.img_left_image.setOnClickListener { finish() }
        header_view_with_banner.img_search.visibility = View.VISIBLE
        header_view_with_banner.layout_shopping_car.visibility = View.VISIBLE
    }

    /**
     * Updates the cart count on both headers, since either one may be the visible one.
     */
    override fun refreshCartSize() {
        header_view.setCartSize()
        header_view_with_banner.setCartSize()
    }

    /**
     * Order matters here. The presenter is built first because initQueryParam writes the query
     * into it. The product adapter is built after initQueryParam so that it receives the parsed
     * fromCategoryMainType and mCanAdd2Cart.
     */
    override fun initData() {
        mPresenter = ProductListPresenter(this, this, this)
        mPresenter?.mCurSortOrder = Constant.SORT_ORDER_DESC
        mPresenter?.mCurSortMode = Constant.SYNTHESIS
        // Cart results from the presenter: success broadcasts a cart-size refresh and a cart
        // change, and an auth failure shows the login dialog.
        mPresenter?.setAddToCartCallBack(object : ProductListPresenter.AddToCartCallBack {
            override fun onAddSuccess() {
                //refresh cart size
                getMContext().sendBroadcast(Intent(Constant.BEAST_BROADCAST.REFRESH_CART_SIZE))
                sendBroadcast(Intent(Constant.BEAST_BROADCAST.CART_CHANGE))
                ToastUtils.show(UIUtils.getString(R.string.add2cart_success))
            }

            override fun onAddFail(msg: String?) {
                ToastUtils.show(msg)
            }

            override fun onAuthFail() {
                UIUtils.alertDialogLogin(getMContext() as Activity, false)
            }
        })
        mPresenter?.setGetSpvCallBack(this)
        mPresenter?.setGetCategoryByTitleCallBack(this)
        initQueryParam()
        initRecommendTagList()

        recyclerViewProductList.setMode(PullToRefreshBase.Mode.BOTH)
        recyclerViewProductList.refreshableView.scrollBarSize = UIUtils.dp2px(4)
        recyclerViewProductList.refreshableView.isScrollbarFadingEnabled = true
        recyclerViewProductList.refreshableView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        recyclerViewProductList.refreshableView.isNestedScrollingEnabled = true
        val gridLayoutManager = GridLayoutManager(getMContext() as Context, 2)
        // Uses a two-column grid. An item marked shouldBeBig by checkBigPic takes the full row,
        // and so does the position equal to mList.size, one past the last product; with 10
        // products, position 10 spans 2.
        gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if ((position < mList.size && mList[position].shouldBeBig || position == mList.size)) {
                    2//全跨
                } else {
                    1
                }
            }
        })
        recyclerViewProductList.refreshableView.layoutManager = gridLayoutManager
        sortProductRecyclerViewAdapter = SortProductRecyclerViewAdapter(getMContext() as Context, this.mList, fromCategoryMainType, mCanAdd2Cart)
        sortProductRecyclerViewAdapter?.setOnItemClickListener(object : SortProductRecyclerViewAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, type: String) {
                // ummap is reused, so it is cleared before each click's tracking values are put
                // in.
                ummap.clear()
                ummap["index"] = position.toString()
                ummap["cell"] = type
                BeastTrackUtils.onEvent(getMContext() as Context, UIUtils.getString(R.string.event_click_result),ummap)

                // Opens the product detail only when the item has a non-empty id; the Sensor click
                // event below is sent either way.
                if (mList.size > 0) {
                    val id = mList[position].id
                    if (!id.isNullOrEmpty()) {
                        val intent = Intent(getMContext() as Context, ProductDetailSlidingActivity::class.java)
                        val bundle = Bundle()
                        bundle.putString(Constant.PRODUCT_ID, id)
                        bundle.putString(Constant.PRODUCT_CHANNEL, "")
                        bundle.putBoolean(Constant.PRODUCT_SCAN, false)
                        intent.putExtras(bundle)
                        startActivity(intent)
                    }
                }
                mList[position].let { item ->
                    Sensor.t("CommodityClick", mapOf(
                            "position_number" to position + 1,
                            "commodity_spu_id" to (item.id ?: ""),
                            "commodity_name" to (item.name ?: ""),
                            "hot_label" to (item.labels ?: ""),
                            "original_price" to item.rawPrice,
                            "discount_price" to item.price,
                            "commodity_need_point" to 0))

                }

            }
        })
        sortProductRecyclerViewAdapter?.setOnItemAdd2CartListener(object : SortProductRecyclerViewAdapter.OnItemAdd2CartListener {
            // Saves the tapped position so that onGetSpvSuccess can build its dialog from the same
            // item once the variants arrive.
            override fun onItemAdd2Cart(view: View, position: Int) {
                if (mList.size > 0) {
                    mCanAdd2CartPosition = position
                    mPresenter?.getDataProductSpvs(mList[position].id)
                }
            }
        })

        recyclerViewProductList.refreshableView.adapter = sortProductRecyclerViewAdapter
        recyclerViewProductList.refreshableView.addOnScrollListener(ProductListScrollListener(recyclerViewProductList.refreshableView, this))
        recyclerViewProductList.setOnRefreshListener(this)
        // Runs after a 100 ms delay, once the current setup pass is done. The back button stays,
        // while cart and search become INVISIBLE and so keep their space.
        if (mCanAdd2Cart == 1) {//可加购时隐藏头部的购物车和搜索
            UIUtils.getMainHandler().postDelayed({
                header_view.img_left_image.visibility = View.VISIBLE
                header_view.layout_shopping_car.visibility = View.INVISIBLE
                header_view.img_search.visibility = View.INVISIBLE
                header_view_with_banner.img_left_image.visibility = View.VISIBLE
                header_view_with_banner.layout_shopping_car.visibility = View.INVISIBLE
                header_view_with_banner.img_search.visibility = View.INVISIBLE
            }, 100)
        }

        //货的选择的适配器
        recyclerViewCategoryList.layoutManager = LinearLayoutManager(getMContext() as Context, LinearLayoutManager.HORIZONTAL,
                false)
        // Horizontal category strip backed by categoryList, which is filled in
        // onGetCategoryByTitleSuccess.
        recyclerViewCategoryList.addItemDecoration(CategoryItemDecoration())
        categoryListRecyclerViewAdapter = CategoryListRecyclerViewAdapter(getMContext() as Context, categoryList)
        categoryListRecyclerViewAdapter!!.setCategoryListItemClickListener(CategoryItemClickListener(this@ProductListSlidingActivity))
        recyclerViewCategoryList.adapter = categoryListRecyclerViewAdapter

        // Applies the starting sort tab before the first request, so that request already uses it.
        if (isNew) {
            setTabSelected(1)
        } else {
            setTabSelected(0)
        }

        // Picks the first load. A query containing param=discount goes to getDiscountList. A
        // category page with a group title asks for its categories, and the product request then
        // follows in onGetCategoryByTitleSuccess or onGetCategoryByTitleFailed. Every other case
        // requests the first page directly.
        if (fromCategoryMainType) {
            if (categoryGroupTitle.isNullOrEmpty().not()) {
                if (!mPresenter?.mStringQuery.isNullOrEmpty() && mPresenter?.mStringQuery?.contains("param=discount") == true) {
                    mPresenter?.getDiscountList()
                } else {
                    mPresenter?.getCategoryListByTitle(categoryGroupTitle!!)
                }
            } else {
                if (!mPresenter?.mStringQuery.isNullOrEmpty() && mPresenter?.mStringQuery?.contains("param=discount") == true) {
                    mPresenter?.getDiscountList()
                } else {
                    requsetProductList(0, mItemCount, mPresenter?.mStringQuery, mPresenter?.selectedFilterString)
                }
            }
        } else {
            if (!mPresenter?.mStringQuery.isNullOrEmpty() && mPresenter?.mStringQuery?.contains("param=discount") == true) {
                mPresenter?.getDiscountList()
            } else {
                requsetProductList(0, mItemCount, mPresenter?.mStringQuery, mPresenter?.selectedFilterString)
            }
        }
    }

    /**
     * Centers the chosen category on screen. getChildAt takes an index among the laid-out
     * children, so the first visible position is subtracted first. For a child from left 500 to
     * right 700 on a 1080 px screen, it scrolls by 600 - 540 = 60 px. If the item is not laid out,
     * nothing scrolls.
     */
    internal fun recyclerViewCategoryListScrollToSelectPosition(selectedPosition: Int) {
        val linearLayoutManager = recyclerViewCategoryList.layoutManager as LinearLayoutManager
        val currentVisibleFirstPosition = linearLayoutManager.findFirstVisibleItemPosition()
        if (recyclerViewCategoryList.getChildAt(selectedPosition - currentVisibleFirstPosition) != null) {
            val leftPosition = recyclerViewCategoryList.getChildAt(selectedPosition - currentVisibleFirstPosition).left
            val rightPosition = recyclerViewCategoryList.getChildAt(selectedPosition - currentVisibleFirstPosition).right
            recyclerViewCategoryList.smoothScrollBy((leftPosition + rightPosition) / 2 - UIUtils.getScreenWidth(getMContext() as Context) / 2, 0, DecelerateInterpolator())
        }
    }

    /**
     * Single entry point for product requests, where offset 0 means a fresh first page; the
     * discount flag from the filter screen is always sent along.
     */
    internal fun requsetProductList(offset: Int, limit: Int, mStringQuery: String?, selectedFilterString: String?) {

        if (offset == 0) {
            trackedIndexList.clear()
        }
        mPresenter?.getDataSortProduct(offset, limit, mStringQuery, selectedFilterString, isDiscountSelected)

    }

    /**
     * Indexes 0, 1 and 2 select combined, newest and price sorting in both the presenter and the
     * bar. Any other index, such as the 3 used after filter changes, changes no sort. The filter
     * highlight at the end is refreshed for every index.
     */
    internal fun setTabSelected(index: Int) {
        when (index) {
            0 -> {
                mPresenter?.chooseSynthesis()
                layout_list_discount_sort_filter_view?.setSynthesisSort()
            }

            1 -> {
                mPresenter?.chooseTime()
                layout_list_discount_sort_filter_view.setNewSort()
            }

            2 -> {
                mPresenter?.choosePrice()
                layout_list_discount_sort_filter_view.setPriceSortState(mPresenter?.mCurSortOrder)
            }
        }//set filter background if has filter item
        layout_list_discount_sort_filter_view.setSortFilterLayout(mPresenter?.selectedFilterString, isDiscountSelected)
    }

    /**
     * Fills the page parameters from either a deep link or plain extras, then picks which header
     * to show; it must run after mPresenter exists because it sets mStringQuery.
     */
    private fun initQueryParam() {
        var showLeft = false
        val intent = intent
        if (intent != null && intent.getBooleanExtra(DeepLink.IS_DEEP_LINK, false)) {
            deeplinkExtra = intent.getStringExtra(DeepLink.URI)
            // The deep link query is converted to JSON and read as JSDeepLinkEntryBean. On a parse
            // error, fields set before the failing line keep their new values and the rest keep
            // their defaults.
            if (deeplinkExtra.isNotEmpty()) {
                try {
                    val bean = GsonUtils.mGson.fromJson(UriUtil.jsonDeepLink(deeplinkExtra), JSDeepLinkEntryBean::class.java)
                    normalTitle = bean.title
                    showLeft = true
                    special = bean.special
                    mCanAdd2Cart = bean.canAdd2Cart
                    isNew = bean._new?.toString() == "1"
                    // Any of the three link types category, all or list makes this a
                    // category-style page.
                    fromCategoryMainType =
                            bean.fromCategoryMainType == "category" || bean.fromCategoryMainType == "all" || bean.fromCategoryMainType == "list"
                    categoryGroupTitle = bean.cateTitle
                    categoryChildTitle = bean.subTitle
                    mPageName = bean.pageName
                    hideRecommend = bean.isFromProductDetailLabelProperty

                    // The query without its name part becomes the presenter's query for all later
                    // requests.
                    val queryWithoutName = UriUtil.getQueryWithoutName(deeplinkExtra)
                    mPresenter?.mStringQuery = queryWithoutName
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            Sensor.upPData(mapOf(
                    "current_page_type" to DeepLinkInfo().getPageType(deeplinkExtra),
                    "current_page_name" to (mPageName ?: ""),
                    "current_page_id" to ""))
        } else {
            // Without extras, the title, query and flags all keep their defaults.
            val extras = intent?.extras
            extras?.let {
                normalTitle = it.getString(Constant.PAGE_TITLE)
                // Missing keys leave the back button shown and special true; getInt returns 0 for
                // a missing key, so mCanAdd2Cart falls back to 0.
                showLeft = it.getBoolean(Constant.PRODUCT_LIST_HAS_BACK, true)
                special = it.getBoolean(Constant.PRODUCT_LIST_SPECIAL, true)
                hideRecommend = it.getBoolean(Constant.IS_FROM_PRODUCT_DETAIL_LABEL_PROPERTY, false)
                mCanAdd2Cart = it.getInt(Constant.PRODUCT_LIST_HAS_CART)
                mPresenter?.mStringQuery = it.getString(Constant.PRODUCT_CATEGORY_QUERY)
            }
        }
        // Non-category pages use the collapsing header with banner and scroll flags. Category
        // pages use the fixed header with an empty title and no image banner, and the child title
        // appears only when the app bar collapses.
        if (!fromCategoryMainType) {
            setScrollFlags()
            header_view_with_banner.visibility = View.VISIBLE
            header_view_with_banner.setMiddleText(if (normalTitle.isNullOrEmpty()) "" else normalTitle)
            if (mPresenter?.mStringQuery?.contains("param=return_gift") == true) {
                header_view_with_banner.setMiddleText("购物返礼")
            }
            header_view.visibility = View.GONE
            header_view.setMiddleText(if (normalTitle.isNullOrEmpty()) "" else normalTitle)
        } else {
            hideImageBanner()//隐藏图片banner
            header_view.visibility = View.VISIBLE
            header_view.setMiddleText("")
            header_view_with_banner.visibility = View.GONE
        }
        header_view.img_left_image.visibility = if (showLeft) View.VISIBLE else View.GONE
        header_view_with_banner.img_left_image.visibility = if (showLeft) View.VISIBLE else View.GONE
        sortProductRecyclerViewAdapter?.canAdd2Cart = mCanAdd2Cart
    }

    /**
     * SCROLL with EXIT_UNTIL_COLLAPSED lets the child scroll away until it reaches its minimum
     * height, and that is the full collapse the offset listener detects.
     */
    private fun setScrollFlags() {
        val params = layout_scroll_child?.layoutParams
        params as AppBarLayout.LayoutParams
        params.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
        layout_scroll_child?.layoutParams = params
    }

    /**
     * The tag view is given recommendTagList itself, so the list is changed in place and the view
     * is then told through notifyDataChanged.
     */
    private fun initRecommendTagList() {
        layout_recommend_tag_list.setData(getMContext() as Context, recommendTagList)
        layout_recommend_tag_list.setOnRecommendClickListener(object : RecommendTagListView.OnRecommendClickListener {
            override fun onMoreRecommendClick() {
                val intent = Intent(getMContext() as Context, FilterMainActivity::class.java)
                if (!mPresenter?.mStringQuery.isNullOrEmpty()) {
                    intent.putExtra(Constant.PRODUCT_CATEGORY_QUERY, mPresenter?.mStringQuery)
                }
                if (!mPresenter?.selectedFilterString.isNullOrEmpty()) {
                    intent.putExtra(Constant.PAGE_INTENT_LIST_FILTER.FILTER_SELECTED_LIST_TO_FILTER, mPresenter?.selectedFilterString)
                }

                intent.putExtra(Constant.FILTER_FROM_FLAG, Constant.FILTER_FROM_PRODUCT)
                startActivityForResult(intent, Constant.BEAST_REQUEST_CODE.PRODUCT_FILTER_REQUEST)
            }

            override fun onRecommendItemClick(position: Int) {
                // Toggles the tag and adds or removes its id in the presenter's selected filter
                // string. It then refreshes the filter highlight through index 3 and reloads page
                // one. mIsLoadingMoreFlag is not set, so the reply replaces mList.
                recommendTagList[position].isSelected = !recommendTagList[position].isSelected
                layout_recommend_tag_list.notifyDataChanged()
                if (recommendTagList[position].isSelected) {
                    mPresenter?.insertIdToSelectedString(recommendTagList[position].id ?: "")
                } else {
                    mPresenter?.removeIdFromSelectedString(recommendTagList[position].id ?: "")
                }
                setTabSelected(3)
                requsetProductList(0, mItemCount, mPresenter?.mStringQuery, mPresenter?.selectedFilterString)
            }
        })
    }

    /**
     * Handles only a filter result from FilterMainActivity: the list is cleared, the returned
     * filter string and discount flag replace the current ones, and the first page is reloaded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constant.BEAST_REQUEST_CODE.PRODUCT_FILTER_REQUEST && resultCode == Constant.BEAST_RESULT_CODE.PRODUCT_FILTER_RESULT) {
            mList.clear()
            sortProductRecyclerViewAdapter?.notifyDataSetChanged()
            mPresenter?.selectedFilterString = data!!.getStringExtra(Constant.PAGE_INTENT_LIST_FILTER.FILTER_SELECTED_FILTER_TO_LIST)
            isDiscountSelected = data!!.getBooleanExtra(Constant.PAGE_INTENT_LIST_FILTER.FILTER_SELECTED_DISCOUNT, false)
            requsetProductList(0, mItemCount, mPresenter?.mStringQuery, mPresenter?.selectedFilterString)
            // Refreshes the recommend tags against the new filter selection unless hideRecommend
            // is set.
            if (!hideRecommend) {
                mPresenter?.getDataFilterList(mPresenter?.mStringQuery, mPresenter?.selectedFilterString)
            }
            setTabSelected(3)
        }
    }

    /**
     * The pageStartTime set here is what onPause turns into the ViewScreenTime duration.
     */
    override fun onResume() {
        super.onResume()
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_productList))
        BeastTrackUtils.onTimerResume(getMContext() as Context)
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_productList))
        Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
        BeastTrackUtils.onTimerPause(getMContext() as Context)
    }

    /**
     * Redraws the rows on return from another screen without reloading any data.
     */
    override fun onRestart() {
        super.onRestart()
        sortProductRecyclerViewAdapter?.notifyDataSetChanged()
    }

    /**
     * Pull-down always restarts from offset 0, and clearing mIsLoadingMoreFlag makes the reply
     * replace mList.
     */
    override fun onPullDownToRefresh(refreshView: PullToRefreshBase<RecyclerView>?) {
        mIsLoadingMoreFlag = false
        requsetProductList(0, mItemCount, mPresenter?.mStringQuery, mPresenter?.selectedFilterString)
    }

    /**
     * The offset is the number of items already held, so 40 loaded items request items 40 to 59;
     * this is skipped while a request is running.
     */
    override fun onPullUpToRefresh(refreshView: PullToRefreshBase<RecyclerView>?) {
        if (!isLoading) {
            mIsLoadingMoreFlag = true
            requsetProductList(mList.size, mItemCount, mPresenter?.mStringQuery, mPresenter?.selectedFilterString)
        }
    }

    /**
     * These three methods keep exactly one of the list, the empty layout and the retry layout
     * visible.
     */
    private fun showEmptyView() {
        scrollViewEmptyErrorView?.visibility = View.VISIBLE
        rly_retry?.visibility = View.GONE
        recyclerViewProductList?.visibility = View.GONE
        layoutEmpty?.visibility = View.VISIBLE
    }

    private fun showErrorView() {
        scrollViewEmptyErrorView?.visibility = View.VISIBLE
        layoutEmpty?.visibility = View.GONE
        recyclerViewProductList?.visibility = View.GONE
        rly_retry?.visibility = View.VISIBLE
    }

    private fun showNormalView() {
        scrollViewEmptyErrorView?.visibility = View.GONE
        layoutEmpty?.visibility = View.GONE
        rly_retry?.visibility = View.GONE
        recyclerViewProductList?.visibility = View.VISIBLE
    }

    /**
     * Called when a request starts. With no network, a first load with nothing shown gets the
     * error view and a pull-up gets a toast; the refresh spinner is stopped in both cases. With a
     * network, the list is shown, and a blocking progress dialog appears only for a non-pull load
     * into an empty list.
     */
    override fun onPreProductList() {
        isLoading = true
        if (!NetWorkUtils.networkActive()) {
            ProgressDialogUtils.dismiss()
            if (!mIsLoadingMoreFlag) {
                if (mList.size < 1) {
                    showErrorView()
                }
            } else {
                ToastUtils.show("网络错误")
            }
            if (recyclerViewProductList.isRefreshing) {
                recyclerViewProductList?.onRefreshComplete()
            }
        } else {
            showNormalView()
            if (!recyclerViewProductList.isRefreshing && mList.size == 0) {
                ProgressDialogUtils.show(getMContext() as Activity)
            }
        }
    }

    /**
     * Marks bigPic items in a page, appended after beforeSize items, as shouldBeBig so they span
     * both columns. An item is marked only when the count of items since the last marked one is
     * even, so the single-span items between fill whole rows, and at most three marked items run
     * in a row. From a fresh list, big items at 0, 1 and 2 are marked; 3 is not; 4 has a gap of 1
     * and resets the count; 5, with a gap of 2, is marked.
     */
    private fun checkBigPic(shouldCheckPicList: ArrayList<SortProductBean.Item>) {
        val beforeSize = mList.size
        shouldCheckPicList.forEachIndexed { index, item ->
            val bigPic = item.bigPic
            if (bigPic != null && bigPic.isBigPic) {
                val listCurrentIndex = beforeSize + index
                if ((listCurrentIndex - previousBigPicIndex - 1) % 2 == 0) {
                    if (continueBigPicCount < 3) {
                        previousBigPicIndex = listCurrentIndex
                        continueBigPicCount++
                        item.shouldBeBig = true
                    }
                } else if (listCurrentIndex - previousBigPicIndex - 1 == 0) {
                    if (continueBigPicCount < 3) {
                        previousBigPicIndex = listCurrentIndex
                        continueBigPicCount++
                        item.shouldBeBig = true
                    } else {
                        continueBigPicCount = 0
                    }
                } else {
                    continueBigPicCount = 0
                }
            } else {
                // A non-big item ends the current run of big pictures.
                continueBigPicCount = 0
            }
        }
    }

    /**
     * Handles one page: sets or hides the top banner, replaces or appends items, then updates the
     * tips and the linked-activity label.
     */
    override fun onGetProductListSuccess(value: SortProductBeanNew) {
        recyclerViewProductList?.onRefreshComplete()
        value.banner?.let {
            // The banner needs a source and a positive size, since setImageBanner divides by the
            // width.
            if (!it.src.isNullOrEmpty() && it.height > 0 && it.width > 0) {
                setImageBanner(it)
            } else {
                hideImageBanner()
            }
        } ?: hideImageBanner()
        value.list?.let { list ->
            if (!mIsLoadingMoreFlag) {
                // A fresh page clears mList and the big-picture run state, so checkBigPic counts
                // again from index 0 with previousBigPicIndex at -1.
                mList.clear()
                previousBigPicIndex = -1
                continueBigPicCount = 0
            }
            // Items are appended only while fewer than total are held: with total 45 and 40 held,
            // the next 5 are accepted. A page with no items shows the empty view only on a fresh
            // load with nothing held.
            if (list.items != null && list.items!!.size > 0 && mList.size < list.total) {
                showNormalView()
                // Big-picture layout applies only to category pages; checkBigPic runs before
                // addAll because it uses mList.size as the starting index.
                if (fromCategoryMainType) {
                    checkBigPic(list.items!!)
                    mList.addAll(list.items as ArrayList<SortProductBean.Item>)
                } else {
                    mList.addAll(list.items as ArrayList<SortProductBean.Item>)
                }

                // The adapter gets the server total, or 0 when it is absent.
                sortProductRecyclerViewAdapter?.setTotalNormalItemCount(value.list?.total?:0)
                sortProductRecyclerViewAdapter?.notifyDataSetChanged()

            } else if (!mIsLoadingMoreFlag && mList.size < 1) {
                showEmptyView()
            }
            // Tips and label are updated even when no items were added.
            val tips = value.tips
            if (tips.isNullOrEmpty()) {
                ll_tips.visibility = View.GONE
            } else {
                ll_tips.visibility = View.VISIBLE
                tw_tips.text = tips
            }

            val label = value.label
            // The label row shows only when a label with a type exists, and its colors are parsed
            // from the label's color strings.
            if (label != null) {
                if (label.type != null) {
                    ll_linked_activity.visibility = View.VISIBLE
                    tv_linked_activity_type.text = label.type
                    tv_linked_activity_type.setTextColor(Color.parseColor(label.typeColor))
                    tv_linked_activity_type.setBackgroundColor(Color.parseColor(label.typeBgColor))
                    tv_linked_activity_summary.text = label.summary
                    tv_linked_activity_summary.setTextColor(Color.parseColor(label.summaryColor))
                    // Link text, arrow and click are set only for a non-empty link with jump true.
                    // The click builds a deeplink-type link, adds linkDesc as its title and opens
                    // it.
                    if (label.link != null) {
                        if (label.link != "" && label.jump!!) {
                            tv_linked_activity_linkDesc.text = label.linkDesc
                            tv_linked_activity_linkDesc.visibility = View.VISIBLE
                            img_linked_activity_arrow.visibility = View.VISIBLE
                            ll_linked_activity.setOnClickListener {
                                val link = BeastDeepLinkBuilder.buildByTypeAndCondition("deeplink", label.link!!)
                                if (!label.linkDesc.isNullOrEmpty() && link != null) {
                                    link.addQuery("title", label.linkDesc!!)
                                }
                                link?.let { it1 -> BeastDeepLinkHelper.directToActivity(this@ProductListSlidingActivity, it1) }
                            }
                        } else {
                            tv_linked_activity_linkDesc.visibility = View.GONE
                            img_linked_activity_arrow.visibility = View.GONE
                        }
                    } else {
                        tv_linked_activity_linkDesc.visibility = View.GONE
                        img_linked_activity_arrow.visibility = View.GONE
                    }
                } else {
                    ll_linked_activity.visibility = View.GONE
                }
            } else {
                ll_linked_activity.visibility = View.GONE
            }
        }
    }

    /**
     * Scales the banner to screen width while keeping the image ratio in integer math: a 750x300
     * image on a 1080 px screen gets 1080 * 300 / 750 = 432 px of height. A click opens the banner
     * link only when its type and value are both present.
     */
    private fun setImageBanner(imageData: BannerBean) {
        imgBanner?.visibility = View.VISIBLE
        val layoutParams = imgBanner.layoutParams as LinearLayout.LayoutParams
        layoutParams.width = UIUtils.getScreenWidth(getMContext() as Context)
        layoutParams.height = layoutParams.width * imageData.height / imageData.width
        imgBanner.layoutParams = layoutParams
        Glide.with(getMContext() as FragmentActivity).load(imageData.src).placeholder(R.mipmap.img_the_beast_default_130_136).into(imgBanner)
        imgBanner.setOnClickListener {
            if (imageData.link != null && imageData.link?.value != null) {
                with(imageData.link!!) {
                    if (type != null) {
                        val linkBuild = BeastDeepLinkBuilder.buildByTypeAndCondition(type!!, value!!)
                        linkBuild?.let { BeastDeepLinkHelper.directToActivity(this@ProductListSlidingActivity, it) }
                    }
                }
            }
        }
    }

    private fun hideImageBanner() {
        imgBanner?.visibility = View.GONE
    }



    /**
     * Shows the error view only on a first load with nothing shown; otherwise the toast is the
     * only sign and the current items stay.
     */
    override fun onGetProductListFailed(msg: String) {
        ToastUtils.show(msg)
        recyclerViewProductList.onRefreshComplete()
        if (!mIsLoadingMoreFlag && mList.size < 1) {
            showErrorView()
        }
    }


    /**
     * Keeps all filter groups, takes recommend tags only from the group at index 2, and marks each
     * tag whose id appears in the presenter's selected filter string.
     */
    override fun onGetFilterListSuccess(value: ArrayList<FilterMainBean>) {
        mFilterMainBeanArrayList.clear()
        recommendTagList.clear()
        mFilterMainBeanArrayList.addAll(value)
        // An empty selection string is seeded with value.size - 1 commas: three groups give ",,",
        // that is, three empty comma-separated slots.
        if (mPresenter?.selectedFilterString.isNullOrEmpty()) {
            for (x in 0 until value.size - 1) {
                mPresenter?.selectedFilterString = mPresenter?.selectedFilterString!! + ","
            }
        }
        (0 until mFilterMainBeanArrayList.size)
                .filter { it == 2 }
                .forEach { recommendTagList.addAll(mFilterMainBeanArrayList[it].items ?: ArrayList()) }
        // The nested loop compares each selected id with each tag, and a repeated id just sets
        // isSelected again.
        val allId = mPresenter?.findIdBySelectedString() ?: ArrayList()
        (0 until allId.size).forEach { x ->
            (0 until recommendTagList.size).forEach { y ->
                if (recommendTagList[y].id == allId[x]) {
                    recommendTagList[y].isSelected = true
                }
            }
        }
        layout_recommend_tag_list.notifyDataChanged()
        layout_recommend_tag_list.visibility = View.VISIBLE
    }

    /**
     * On failure the tag row is emptied and hidden.
     */
    override fun onGetFilterListFailed(msg: String) {
        mFilterMainBeanArrayList.clear()
        recommendTagList.clear()
        layout_recommend_tag_list.notifyDataChanged()
        layout_recommend_tag_list.visibility = View.GONE
    }

    /**
     * Runs at the end of each successful request. It unlocks pull-up and, unless hideRecommend is
     * set, refreshes the recommend tags for the current query and filters.
     */
    override fun onProductListComplete() {
        isLoading = false
        mIsLoadingMoreFlag = false
        if (!hideRecommend) {
            mPresenter?.getDataFilterList(mPresenter?.mStringQuery, mPresenter?.selectedFilterString)
        }
        recyclerViewProductList?.onRefreshComplete()
    }

    /**
     * Unlocks pull-up as onProductListComplete does, but requests no filter list.
     */
    override fun onProductListError() {
        recyclerViewProductList?.onRefreshComplete()
        if (!mIsLoadingMoreFlag && mList.size < 1) {
            showErrorView()
        }
        isLoading = false
        mIsLoadingMoreFlag = false
    }

    override fun onFilterListComplete() {
    }

    /**
     * Empties and hides the tag row, as onGetFilterListFailed does.
     */
    override fun onFilterListError() {
        mFilterMainBeanArrayList.clear()
        recommendTagList.clear()
        layout_recommend_tag_list.notifyDataChanged()
        layout_recommend_tag_list.visibility = View.GONE
    }

    /**
     * Decides how to add the tapped item, read at mCanAdd2CartPosition, to the cart. A non-empty
     * dimensions list, or no spvs at all, needs the selection dialog. With spvs but no dimensions,
     * the dialog is still used when the first spv has minAmount above 1 or a quota. One spv with
     * minAmount 1 and quota null is added directly with amount 1.
     */
    override fun onGetSpvSuccess(response: ProductVariantBean.Variant) {
        if (mList.size > 0) {
            val item = mList[mCanAdd2CartPosition]
            val needSpecificationSelect = if (response.dimensions != null && response.dimensions!!.size >= 1) {//多规格
                true
            } else if (response.spvs != null && response.spvs!!.size > 0) {//无规格
                if (response.spvs!![0].minAmount > 1 || response.spvs!![0].quota != null) {
                    true
                } else {
                    false
                }
            } else {
                true
            }
            if (needSpecificationSelect) {//多规格
                // Builds a ProductVariantBean for the dialog from the list item, copying brand,
                // name and labels and skipping null labels. It sets count 1 and variant "0", and
                // turns on amount selection.
                val bean = ProductVariantBean()
                val pack = ProductVariantBean.Pack()
                val product = ProductVariantBean.Product()
                val brand = ProductVariantBean.Brand()
                brand.name = item.brand?.name
                product.name = item.name
                product.brand = brand
                pack.product = product
                pack.count = 1
                val labels = ArrayList<ProductVariantBean.Label>()
                item.labels?.forEach { item ->
                    val label = ProductVariantBean.Label()
                    if (item == null) return@forEach
                    label.type = item.type
                    label.typeColor = item.typeColor
                    label.typeBgColor = item.typeBgColor
                    label.summary = item.summary
                    label.summaryColor = item.summaryColor
                    label.link = item.link
                    label.valid = item.valid
                    labels.add(label)
                }
                pack.labels = labels
                pack.variant = "0"
                bean.pack = pack
                bean.variant = response
                bean.selectAmount = true
                val mSpecificationSelectDialogFragment = SpecificationSelectDialogFragment(getMContext() as Context, bean)
                mSpecificationSelectDialogFragment.setOnAllSelectedListener(object : SpecificationSelectDialogFragment.OnAllSelectedListener {
                    // The chosen spv id and amount are sent to the presenter together with mList.
                    override fun onCompleteSelected(spv: ProductVariantBean.Available, spvAmount: Int) {
                        mPresenter?.getDataAdd2Cart(spv.id.toString(), spvAmount.toString(), true, mList)
                    }
                })
                mSpecificationSelectDialogFragment.show(supportFragmentManager, "TAG_SPECIFICATION_SELECT")
            } else {//无规格
                if (response.spvs != null && response.spvs!!.size > 0) {
                    mPresenter?.getDataAdd2Cart(response.spvs!![0].id.toString(), "1", mList)
                } else {
                    Log.e(TAG, "商品列表点击加入购物车，spvs 没有数据！")
                }
            }
        }
    }

    override fun onGetSpvFail(msg: String?) {
        ToastUtils.show(msg)
    }

    /**
     * Replaces the strip with the subcategories, selects the one titled categoryChildTitle or else
     * the first, and rebuilds the query for it before loading page one.
     */
    override fun onGetCategoryByTitleSuccess(moudleDataBean: ClassifyDataBean.MoudleDataBean) {
        recyclerViewCategoryList.visibility = View.VISIBLE
        moudleDataBean.subCategory?.let {
            categoryList.clear()
            categoryList.addAll(it)
        }

        val index = categoryList.indexOfFirst { it.title == categoryChildTitle }
        // With index -1 and a non-empty list, position 0 is used; with an empty list nothing is
        // selected and the query stays unchanged.
        if (index >= 0 || categoryList.size > 0) {
            val position = if (index >= 0) index else 0
            categoryList[position].selected = true
            // Only a param=discount marker carries over from the old query; the rest is rebuilt
            // from the selected link. Type category with value 12 and pageName p gives
            // categoryId=12&pageName=p. A null link value leaves just the marker, or an empty
            // query.
            val queryString = if (!mPresenter?.mStringQuery.isNullOrEmpty() && mPresenter?.mStringQuery?.contains("param=discount") == true) {
                "param=discount&"
            } else {
                ""
            }
            mPresenter?.mStringQuery = queryString
            categoryList[position].link?.value?.let {
                when (categoryList[position].link?.type) {
                    "category" -> {
                        mPresenter?.mStringQuery = mPresenter?.mStringQuery + "categoryId=" + it + (if (!mPageName.isNullOrEmpty()) "&pageName=" + mPageName else "")
                    }
                    "list" -> {
                        mPresenter?.mStringQuery = mPresenter?.mStringQuery + "listId=" + it + (if (!mPageName.isNullOrEmpty()) "&pageName=" + mPageName else "")
                    }
                    "all" -> {
                        mPresenter?.mStringQuery = mPresenter?.mStringQuery + "" + (if (!mPageName.isNullOrEmpty()) "pageName=" + mPageName else "")
                    }
                }
            }
            categorySelectPosition = position
        }
        categoryListRecyclerViewAdapter?.notifyDataSetChanged()
        // First a plain jump to the position after 200 ms, then after 2000 ms a smooth scroll that
        // centers it once its child is laid out.
        recyclerViewCategoryList.postDelayed({
            recyclerViewCategoryList.scrollToPosition(categorySelectPosition)
        }, 200)
        recyclerViewCategoryList.postDelayed({
            recyclerViewCategoryListScrollToSelectPosition(categorySelectPosition)
        }, 2000)
        requsetProductList(0, mItemCount, mPresenter?.mStringQuery, mPresenter?.selectedFilterString)
    }

    /**
     * Hides the strip and still loads the list with the query taken from initQueryParam.
     */
    override fun onGetCategoryByTitleFailed() {
        recyclerViewCategoryList.visibility = View.GONE
        requsetProductList(0, mItemCount, mPresenter?.mStringQuery, mPresenter?.selectedFilterString)
    }
}
