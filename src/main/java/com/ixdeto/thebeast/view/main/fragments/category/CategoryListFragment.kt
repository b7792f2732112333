/*
 * Shows a two-pane category browser: a narrow left list of group titles and a two-column staggered
 * grid of sub-categories for the selected group. CategoryPagePresenter loads the data and calls
 * back to this fragment, which flattens recommends and "category2" modules into one group list and
 * fills the grid from the selected module's sub-categories. Clicks on recommend entries and
 * sub-category cells build a link and open a web view or a deep-linked screen, while clicks on
 * module entries only switch the grid's content. Both adapters hold the same two lists owned here,
 * so every change to them is followed by a notify call.
 */
package com.ixdeto.thebeast.view.main.fragments.category

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.MainTabHostFragmentActivity
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseFragment
import com.ixdeto.thebeast.base.BeastWebviewActivity
import com.ixdeto.thebeast.model.base.LinkData
import com.ixdeto.thebeast.model.bean.ClassifyDataBean
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkBuilder
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper
import com.ixdeto.thebeast.presenter.main.CategoryPagePresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.base.LoadingView
import com.ixdeto.thebeast.view.main.fragments.category.adapter.CategoryChildItemClickListener
import com.ixdeto.thebeast.view.main.fragments.category.adapter.CategoryChildMainRecyclerAdapter
import com.ixdeto.thebeast.view.main.fragments.category.adapter.CategoryGroupTextAdapter
import com.ixdeto.thebeast.view.product.ProductSearchSlidingActivity
import com.ixdeto.thebeast.view.product.ShopCartActivity
import kotlinx.android.synthetic.main.layout_category_fragment.*
import java.net.URLEncoder

class CategoryListFragment : BaseFragment(), CategoryPagePresenter.GetCategoryListCallback {

    /**
     * Time of the last accepted or rejected tap on the search header, used to drop taps that come
     * within 300 ms of the previous one.
     */
    var lastClickSearchTime: Long = 0
    private var categoryChildMainRecyclerAdapter: CategoryChildMainRecyclerAdapter? = null
    private var mCategoryGroupTextAdapter: CategoryGroupTextAdapter? = null
    /**
     * Absolute index into classifyDataItemBeanList, recommends included; it only ever moves to a
     * module entry, so it stays at or above recommendListCount after data arrives.
     */
    private var selectedGroupPosition = 0
    /**
     * Number of leading recommend entries in classifyDataItemBeanList; module entries start at
     * this index.
     */
    private var recommendListCount = 0
    /**
     * Shared with CategoryGroupTextAdapter: recommend entries first, then module entries, rebuilt
     * on each successful load.
     */
    private val classifyDataItemBeanList = ArrayList<ClassifyDataBean.ClassifyDataItemBean>()
    /**
     * Shared with CategoryChildMainRecyclerAdapter: the visible sub-categories of the selected
     * module, with hideImage entries removed.
     */
    private val classifyChildItemBeanList = ArrayList<ClassifyDataBean.MoudleDataBean>()
    private var mGroupLayoutManager: LinearLayoutManager? = null
    /**
     * Index of the selected module counted among modules only, e.g. 2 recommends and selected
     * position 3 give 1.
     */
    private var currentChildPagePosition = 0
    private var mPresenter: CategoryPagePresenter? = null
    private lateinit var mContext: Context
    /**
     * Mirrors setUserVisibleHint so a load failure only toasts while the user can see this page.
     */
    private var isFragmentShow = false
    private var mLoadingView: LoadingView? = null

    override fun initLayout(): Int {
        return R.layout.layout_category_fragment
    }

    override fun initView(view: View) {
        // Needs the fragment to be attached; mContext is used by every later method, including the
        // adapters and the loading view.
        mContext = activity!!
        setRecyclerViewLayoutParams()
        // Shortens the change animation that plays when notifyItemChanged toggles the selected
        // group highlight.
        recyclerViewGroupTextCategory.getItemAnimator()!!.changeDuration = 100
        mGroupLayoutManager = LinearLayoutManager(mContext)
        mGroupLayoutManager!!.orientation = LinearLayoutManager.VERTICAL
        recyclerViewGroupTextCategory.layoutManager = mGroupLayoutManager
        mCategoryGroupTextAdapter = CategoryGroupTextAdapter(mContext, classifyDataItemBeanList)
        mCategoryGroupTextAdapter!!.setCategoryGroupItemClickListener(object :
            CategoryGroupTextAdapter.CategoryGroupItemClickListener {
            override fun onRecommendItemClick(position: Int, linkData: LinkData?, targetTitle: String?, categoryGroupTitle: String?) {
                // The title and index are added only when categoryGroupTitle is non-null, so the
                // event may carry an empty map.
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_classify_recommend), HashMap<String, String>().apply {
                    categoryGroupTitle?.let {
                        put("title", it)
                        put("index", position.toString())
                    }
                })
                // A recommend entry navigates straight away and does not change the selected group
                // or the grid.
                checkLinkAndSkip(linkData, targetTitle, categoryGroupTitle, null)
                val title = classifyDataItemBeanList[position].run {
                    (moudleBean?.data?.title ?: "")
                }
                // firstly_number here is the raw position in the combined list, recommends
                // included, and 0-based.
                Sensor.t("ChooseClassify", mapOf(
                        "click_type" to "一级分类",
                        "firstly_name" to title,
                        "firstly_number" to position,
                        "secondary_name" to  "",
                        "secondary_number" to "") )
            }

            // Module entries switch the grid; the tracking below still reports the 0-based
            // combined position.
            override fun onNormalItemClick(position: Int) {
                onGroupItemClick(position)
                val title = classifyDataItemBeanList[position].run {
                    (moudleBean?.data?.title ?: "")
                }
                Sensor.t("ChooseClassify", mapOf(
                        "click_type" to "一级分类",
                        "firstly_name" to title,
                        "firstly_number" to position,
                        "secondary_name" to  "",
                        "secondary_number" to "") )
            }
        })
        recyclerViewGroupTextCategory.adapter = mCategoryGroupTextAdapter

        val staggeredGridLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recyclerViewCategoryMainChild.layoutManager = staggeredGridLayoutManager
        // spacing around each child category cell
        recyclerViewCategoryMainChild.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // 5 dp converted to pixels, e.g. density 3.0 gives 15 px on every side, so
                // adjacent cells end up 30 px apart.
                val space = (5 * view.resources.displayMetrics.density).toInt()
                outRect.set(space, space, space, space)
            }
        })
        categoryChildMainRecyclerAdapter = CategoryChildMainRecyclerAdapter(mContext, classifyChildItemBeanList)
        categoryChildMainRecyclerAdapter!!.setCategoryChildItemClickListener(object : CategoryChildItemClickListener {
            override fun onClick(position: Int, link: LinkData?, targetTitle: String?, categoryChildTitle: String?) {
                // The group title is read from the currently selected module, since a sub-category
                // cell always belongs to it.
                val title = classifyDataItemBeanList[selectedGroupPosition].moudleBean?.data?.title
                checkLinkAndSkip(link, targetTitle, title, categoryChildTitle)
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_classify_sub), HashMap<String, String>().apply {
                    // Index is "module-cell", both 0-based, e.g. second module and fifth cell give
                    // "1-4".
                    put("index", "$currentChildPagePosition-$position")
                    put("title", title?:"")
                    put("subTitle", categoryChildTitle?:"")
                })
                // Unlike the group clicks, both numbers here are reported 1-based.
                Sensor.t("ChooseClassify", mapOf(
                        "click_type" to "二级分类",
                        "firstly_name" to (title?:""),
                        "firstly_number" to currentChildPagePosition + 1,
                        "secondary_name" to  (categoryChildTitle?:""),
                        "secondary_number" to position + 1) )
            }
        })
        recyclerViewCategoryMainChild.adapter = categoryChildMainRecyclerAdapter
    }

    // 设置两个列表的宽度
    private fun setRecyclerViewLayoutParams() {
        // Widths are scaled from a 375-wide design: 115/375 and 52/75 (260/375), so at 375 they
        // fill 115 + 260 = 375. Integer division rounds down, e.g. a 1080 px screen gives 331 and
        // 748.
        var layoutParams = recyclerViewGroupTextCategory.layoutParams as LinearLayout.LayoutParams
        layoutParams.width = UIUtils.getScreenWidth(mContext) * 115 / 375
        recyclerViewGroupTextCategory.layoutParams = layoutParams
        layoutParams = recyclerViewCategoryMainChild.layoutParams as LinearLayout.LayoutParams
        layoutParams.width = UIUtils.getScreenWidth(mContext) * 52 / 75
        recyclerViewCategoryMainChild.layoutParams = layoutParams
    }

    /**
     * Tracks every click, but only changes selection when position differs from the current one
     * and points at a module entry; a recommend position leaves everything unchanged.
     */
    private fun onGroupItemClick(position: Int) {
        BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_classify_group), HashMap<String, String>().apply {
            // Reported index counts modules only, e.g. 2 recommends and position 3 give "1".
            put("index", (position - recommendListCount).toString())
            val title = classifyDataItemBeanList[position].moudleBean?.data?.title ?: ""
            put("title", title)
        })
        if (selectedGroupPosition != position) {
            // The old selection is cleared only if it was a module entry; before data arrives it
            // is 0, which may be a recommend and is then skipped.
            if (selectedGroupPosition >= recommendListCount && selectedGroupPosition < classifyDataItemBeanList.size) {
                classifyDataItemBeanList[selectedGroupPosition].let {
                    it.moudleBean?.data?.selected = false
                }
                mCategoryGroupTextAdapter?.notifyItemChanged(selectedGroupPosition)
            }
            if (position >= recommendListCount && position < classifyDataItemBeanList.size) {
                classifyDataItemBeanList[position].let {
                    it.moudleBean?.data?.selected = true
                }
                currentChildPagePosition = position - recommendListCount
                selectedGroupPosition = position
                mCategoryGroupTextAdapter?.notifyItemChanged(selectedGroupPosition)
                // Scrolls the grid back to the top so the new group's cells start from the first
                // one.
                recyclerViewCategoryMainChild.smoothScrollToPosition(0)
                val subCategoryDataBeanList = classifyDataItemBeanList[selectedGroupPosition].moudleBean?.data?.subCategory
                // If the new module has no subCategory list, the grid keeps its previous contents
                // but is still refreshed.
                if (subCategoryDataBeanList != null) {
                    classifyChildItemBeanList.clear()
                    classifyChildItemBeanList.addAll(subCategoryDataBeanList.filter {!it.hideImage })
                }
                categoryChildMainRecyclerAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun initHeaderView() {
        // Debounce: the timestamp is updated even on a rejected tap, so steady tapping faster than
        // every 300 ms never opens search; the first tap always passes because the field starts at
        // 0.
        layoutCategoryHeaderToSearch.setOnClickListener{
            val currentClickTime = System.currentTimeMillis()
            val intervalDetla = currentClickTime - lastClickSearchTime
            lastClickSearchTime = currentClickTime
            if (intervalDetla > 300) {
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_classify_to_search))
                startActivity(Intent(mContext, ProductSearchSlidingActivity::class.java).apply {
                    putExtra("refer_page_type", "商品列表页")
                })
            }
        }
        layout_shopping_car.setOnClickListener {
            BeastTrackUtils.onEvent(context, UIUtils.getString(R.string.event_cart))
            // The cart page URL is the stored static address with the cart entry path appended.
            mContext.startActivity(
                    Intent(mContext, ShopCartActivity::class.java)
                            .putExtra(Constant.WEBVIEW_URL, PreferenceUtils.getStaticAddress(mContext) + PreferenceUtils.get_ENTRY_CART(mContext)))
        }
    }

    override fun initData() {
        mPresenter = CategoryPagePresenter(this)
        // The request is tied to this fragment's lifecycle; results arrive through the
        // GetCategoryListCallback methods below.
        mPresenter!!.getCategoryListData(bindToLifecycle())
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isFragmentShow = isVisibleToUser
    }

    override fun refreshCartSize() {
        // The synthetic view can be null when this runs before the layout exists or after it is
        // gone.
        if (tv_cart_size !=null) {
            if (FileUtils.mCartSize < 1) {
                // INVISIBLE keeps the badge's layout space, so the header does not shift when the
                // count drops to zero.
                tv_cart_size.visibility = View.INVISIBLE
            } else {
                tv_cart_size.visibility = View.VISIBLE
                tv_cart_size.text = FileUtils.mCartSize.toString()
            }
        }
    }

    // 获取链接直接跳转
    private fun checkLinkAndSkip(linkData: LinkData?, targetTitle: String?, categoryGroupTitle: String?, categoryChildTitle: String?) {
        if (linkData == null) return
        if (linkData.type.isNullOrEmpty()) return
        BeastDeepLinkBuilder.buildByTypeAndCondition(linkData.type!!, linkData.value)?.let {
            if (!targetTitle.isNullOrEmpty()) {
                // Only the target title is URL-encoded here; cateTitle, subTitle and pageName are
                // passed to addQuery as given.
                val title = URLEncoder.encode(targetTitle, "UTF-8")
                it.addQuery("title", title)
            }
            // Links of type "brand" never get the category titles or pageName, only the optional
            // title.
            if (!categoryGroupTitle.isNullOrEmpty() && !linkData.type.equals("brand")) {
                it.addQuery("cateTitle", categoryGroupTitle)
            }
            if (!categoryChildTitle.isNullOrEmpty() && !linkData.type.equals("brand")) {
                it.addQuery("subTitle", categoryChildTitle)
            }

            // pageName repeats the sub-category title, so it is only present for clicks on grid
            // cells.
            if (!categoryChildTitle.isNullOrEmpty() && !linkData.type.equals("brand")) {
                it.addQuery("pageName", categoryChildTitle)
            }
            it.uri.toString().let { url ->
                when {
                    // http and https links open in the in-app web view; any other scheme is handed
                    // to the deep-link helper.
                    url.startsWith(Constant.SCHEME_HTTP) || url.startsWith(Constant.SCHEME_HTTPS) -> {
                        startActivity(Intent(mContext, BeastWebviewActivity::class.java).putExtra(Constant.WEBVIEW_URL, url))
                    }
                    else -> {
                        BeastDeepLinkHelper.directToActivity(activity!!, it)
                    }
                }
            }
        }
    }

    override fun onGetRecommendSearch(recommendSearchString: String) {
        // Fills the search header text with the suggestion from getDataHotSearchList.
        tvSearchEditText.text = recommendSearchString
    }

    /**
     * Builds the loading view once and reuses it, so its state and retry listener survive repeated
     * loads and failures.
     */
    private fun getLoadingView(): LoadingView {
        if (mLoadingView == null) {
            mLoadingView = LoadingView.Companion.Builder(mContext.applicationContext)
                    .setLoadingMsg("分类数据加载中...")
                    .setErrMsg("分类数据加载失败，点击重试")
                    .setOnErrorClickListener(View.OnClickListener {
                        // Retry reloads through the host activity's lifecycle and reaches the same
                        // callbacks as the first load.
                        mPresenter!!.getCategoryListData((activity as MainTabHostFragmentActivity).bindToLifecycle())
                    }).build()
            mLoadingView!!.setBackgroundResource(android.R.color.white)
            val lpm = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            // Placed below the header and stretched to the bottom, so the search bar stays usable
            // while loading or after an error.
            lpm.addRule(RelativeLayout.BELOW, R.id.header)
            lpm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            mLoadingView!!.layoutParams = lpm
        }
        return mLoadingView!!
    }

    override fun onStartLoadingCategoryListData() {
        getLoadingView().state = LoadingView.STATE_LOADING
        // Adds the view only when it has no parent, so a retry after an error, with the view still
        // attached, does not add it twice.
        if (getLoadingView().parent == null) {
            contentView.addView(getLoadingView())
        }
    }

    /**
     * Rebuilds the group list from scratch: recommends first, then only modules whose type is
     * "category2"; any other module type is dropped.
     */
    override fun onGetCategoryDataSuccess(classifyDataBean: ClassifyDataBean) {
        getLoadingView().state = LoadingView.STATE_COMPLITE
        contentView.removeView(getLoadingView())
        classifyDataItemBeanList.clear()
        classifyDataBean.recommends?.let {
            for (recommendDataBean in it) {
                val recommend = ClassifyDataBean.ClassifyDataItemBean()
                recommend.recommendBean = recommendDataBean
                recommend.type = "RECOMMEND"
                classifyDataItemBeanList.add(recommend)
            }
        }

        // Taken before modules are appended, so it equals the number of recommends, e.g. 2
        // recommends and 3 modules give 2 with modules at 2, 3 and 4.
        recommendListCount = classifyDataItemBeanList.size
        classifyDataBean.modules?.let {
            it.filter { "category2" == it.type }.forEach { module ->
                val moduleDataBean = ClassifyDataBean.ClassifyDataItemBean()
                moduleDataBean.moudleBean = module
                moduleDataBean.type = "MOUDLE"
                classifyDataItemBeanList.add(moduleDataBean)
            }
        }

        // Selects the first module by default; with no modules the selection index and the child
        // list keep their earlier values.
        if (classifyDataItemBeanList.size > recommendListCount) {
            classifyDataItemBeanList[recommendListCount].moudleBean?.data?.selected = true
            selectedGroupPosition = recommendListCount
            val subCategoryDataBeanList = classifyDataItemBeanList[recommendListCount].moudleBean?.data?.subCategory
            if (subCategoryDataBeanList != null) {
                classifyChildItemBeanList.clear()
                classifyChildItemBeanList.addAll(subCategoryDataBeanList.filter {!it.hideImage })
            }
        }

        mCategoryGroupTextAdapter?.notifyDataSetChanged()
        categoryChildMainRecyclerAdapter?.notifyDataSetChanged()
        // The hot search request is only made after category data succeeds, and its result goes to
        // onGetRecommendSearch.
        mPresenter?.getDataHotSearchList(bindToLifecycle())
    }

    override fun onGetCategoryDataFailed(message: String?) {
        // The loading view stays attached in its error state so that tapping it retries the load.
        getLoadingView().state = LoadingView.STATE_ERROR

        if (isFragmentShow) {
            ToastUtils.show(message)
        }
    }
}
