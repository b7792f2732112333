/*
 * Builds a social feed screen with a header (avatar, notice dot, cart), a top banner with tappable
 * areas, a horizontal hot-topic list, a share-order prompt banner and a two-column staggered list
 * of mixed post items that loads page by page. initData creates the presenter, layout manager and
 * adapters, and calls refreshLayout. refreshLayout resets the paging state and starts three
 * requests: getFunny for the banner and topics, getFunnyShareImages for the prompt, and the
 * presenter for posts. The presenter reports back through onGetScocialPostItemsSuccess or
 * onGetScocialPostItemsFailed, which fill localPostItemsBean, the list the adapter reads. Scroll
 * callbacks load further pages, guarded by canLoadMore, and report item exposure once per refresh,
 * using lastTrackingPosition as a high-water mark.
 */
package com.ixdeto.thebeast.view.social

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.material.appbar.AppBarLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseFragment
import com.ixdeto.thebeast.coustomview.BasicBanner
import com.ixdeto.thebeast.coustomview.GetClickPositionBanner
import com.ixdeto.thebeast.coustomview.ScocialHeadView
import com.ixdeto.thebeast.model.FunnyBean
import com.ixdeto.thebeast.model.PostItemsBean
import com.ixdeto.thebeast.model.bean.BaseArrayEntity
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkBuilder
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper
import com.ixdeto.thebeast.network.deeplink.links.BeastDeepLink
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxFilterException
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.presenter.Scocial.ScocialPostItemsPresenter
import com.ixdeto.thebeast.recyclerview.EndlessRecyclerOnScrollListener
import com.ixdeto.thebeast.recyclerview.LoadMoreWrapper
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.my.homepage.MyHomePageActivity
import com.ixdeto.thebeast.view.order.orderlist.activity.OrderListSlidingActivity
import com.trello.rxlifecycle2.LifecycleTransformer
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.listener.OnPageChangeListener

/**
 * Acts as the presenter's callback target, so post results arrive through the two overridden
 * callback methods rather than through a return value.
 */
class SocialFragment : BaseFragment(), ScocialPostItemsPresenter.ScocialPostItemsCallback{
    /**
     * Latest touch point on the top banner, read from the banner when a page is clicked and
     * compared against each clickable area in view pixels.
     */
    var clickPositionX: Float = 0F
    var clickPositionY: Float = 0F
    /**
     * Set once in initView; setFunnyHead uses it for the banner width and for the vertical offset
     * of click areas.
     */
    var screenWidth: Int = 0

    private var scocialPostItemsPresenter: ScocialPostItemsPresenter? = null
    private var mImageAdapter: ImageAdapter? = null
    private var postImages: List<String>? = null
    /**
     * Stays null until setFunnyHead runs; trackHotTopicBrowse reads it only from a listener that
     * setFunnyHead attaches after assigning it.
     */
    private var hotTopicItems: List<FunnyBean.HotTopic>? = null
    private var mShareOrderBannerAdapter: ShareOrderBannerAdapter? = null
    /**
     * Two vertical columns; trackListItemBrowse relies on it to find the furthest fully visible
     * item.
     */
    private var mLayoutManager: StaggeredGridLayoutManager? = null
    private var mHotTopicRecyclerViewAdapter: HotTopicRecyclerViewAdapter? = null
    private var mSocialPostItemsAdapter: SocialPostItemsAdapter ? = null
    private var loadMoreWrapper: LoadMoreWrapper? = null
    /**
     * This is the same list instance handed to SocialPostItemsAdapter, so it is cleared and
     * extended in place and must not be reassigned after initData.
     */
    private var localPostItemsBean: ArrayList<PostItemsBean>? = null

    /**
     * Per-type counts of items received since the last refresh, sent with every page request and
     * reset to zero by refreshLayout.
     */
    private var offsetPost: Int = 0
    private var offsetReview: Int = 0
    private var offsetShareOrder: Int = 0
    private var lastPosition: Int = 0
    /**
     * Exposure high-water mark: items below it were already reported. It only grows until
     * refreshLayout sets it back to 0.
     */
    private var lastTrackingPosition: Int = 0
    /**
     * A value of 1 marks the next successful response as a first page that replaces the list; each
     * non-empty page increments it.
     */
    private var currentPage: Int = 1
    private var canLoadMore: Boolean = true

    /**
     * Set in onResume; onPause reports the time elapsed since then.
     */
    private var pageStartTime: Long = 0

    lateinit var mContext: Context

    /**
     * requireView throws when the fragment has no view, so every helper below may only run while
     * the view exists, which is why reset and refresh check view first.
     */
    private val rootView: View
        get() = requireView()

    /**
     * Stores the host activity as mContext, reads the screen width and wires the share-order
     * prompt, the retry button and pull-to-refresh. The retry button and pull-to-refresh share one
     * reload path.
     */
    override fun initView(view: View) {
        mContext = activity!!
        screenWidth = UIUtils.getScreenWidth(context)
        rootView.findViewById<LinearLayout>(R.id.ll_shareOrder).setOnClickListener {
            shareOrder()
        }

        rootView.findViewById<Button>(R.id.error_btn_retry).setOnClickListener {
            refreshLayout()
        }

        rootView.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            refreshLayout()
        }

        rootView.findViewById<AppBarLayout>(R.id.appbar).addOnOffsetChangedListener( object: AppBarLayout.OnOffsetChangedListener{
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                val noticeBtnVisibility: Int = rootView.findViewById<ImageView>(R.id.btn_notice).visibility
                // The offset is zero when expanded and negative while collapsing, so abs gives the
                // scroll distance. Past 500 px the notice is hidden, and nothing here shows it
                // again; only initHeaderView can.
                if(noticeBtnVisibility == View.VISIBLE && Math.abs(verticalOffset) > 500){
                    rootView.findViewById<ImageView>(R.id.btn_notice).visibility = View.GONE
                }
            }
        })
    }

    /**
     * Shows the avatar only for a logged-in user and shows the notice dot only when neither
     * preference flag is set. It then stores the notice-shown flag as true, so the dot appears at
     * most once. Example: on the first call after login with both flags false, the dot becomes
     * visible and the flag is saved; on the next call isAvatarNoticeShow is true and the dot is
     * hidden.
     */
    override fun initHeaderView() {
        val isAvatarNoticeShow: Boolean = PreferenceUtils.getAvatarNoticeShow(rootView.findViewById<ScocialHeadView>(R.id.headerView).mContext)
        val isAvatarUrlSet: Boolean = PreferenceUtils.getAvatarUrlSet(rootView.findViewById<ScocialHeadView>(R.id.headerView).mContext)

        rootView.findViewById<ScocialHeadView>(R.id.headerView).layout_shopping_car.visibility = View.VISIBLE

        if (PreferenceUtils.isLogined(rootView.findViewById<ScocialHeadView>(R.id.headerView).mContext)) {
            rootView.findViewById<ScocialHeadView>(R.id.headerView).leftView.visibility = View.VISIBLE
            rootView.findViewById<ScocialHeadView>(R.id.headerView).setLeftDrawable(rootView.findViewById<ScocialHeadView>(R.id.headerView).context, PreferenceUtils.getAvatarUrl(rootView.findViewById<ScocialHeadView>(R.id.headerView).mContext))
            if(isAvatarNoticeShow || isAvatarUrlSet){
                rootView.findViewById<ImageView>(R.id.btn_notice).visibility = View.GONE
            }else{
                rootView.findViewById<ImageView>(R.id.btn_notice).visibility = View.VISIBLE
            }
            PreferenceUtils.setAvatarNoticeShow(rootView.findViewById<ScocialHeadView>(R.id.headerView).mContext, true)
        } else {
            rootView.findViewById<ScocialHeadView>(R.id.headerView).leftView.visibility = View.GONE
            rootView.findViewById<ImageView>(R.id.btn_notice).visibility = View.GONE
        }

        // Login is checked again at click time, so the listener stays correct if the login state
        // changes after the header was built.
        rootView.findViewById<ScocialHeadView>(R.id.headerView).leftView.setOnClickListener {
            if (PreferenceUtils.isLogined(rootView.findViewById<ScocialHeadView>(R.id.headerView).mContext)) {
                startActivity(Intent(rootView.findViewById<ScocialHeadView>(R.id.headerView).mContext, MyHomePageActivity::class.java))
            } else {
                UIUtils.alertDialogLogin(activity, false)
            }
        }
    }

    override fun refreshCartSize() {
        // Guards the cart refresh on the header view being found before calling setCartSize.
        if (rootView.findViewById<ScocialHeadView>(R.id.headerView) != null){
            rootView.findViewById<ScocialHeadView>(R.id.headerView).setCartSize()
        }
    }

    /**
     * Order matters: the list, layout manager and presenter must exist before refreshLayout,
     * because refreshLayout calls the presenter through !!. The adapter and wrapper are created
     * afterwards and attached to the RecyclerView.
     */
    override fun initData() {
        localPostItemsBean = arrayListOf()
        mLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        scocialPostItemsPresenter = ScocialPostItemsPresenter(this)
        refreshLayout()

        rootView.findViewById<TextView>(R.id.tw_checkAllTopic).setOnClickListener {
            goToAllTopic()
        }

        // Replaces the paint flags outright with hinting plus underline, so any flags set earlier
        // on this TextView's paint are dropped.
        rootView.findViewById<TextView>(R.id.tw_checkAllTopic).paint.flags = Paint.HINTING_ON or Paint.UNDERLINE_TEXT_FLAG

        mSocialPostItemsAdapter = SocialPostItemsAdapter(context as Activity, localPostItemsBean!!)
        // The wrapper, not the inner adapter, is set on the RecyclerView, so insert and change
        // notifications below go through loadMoreWrapper.
        loadMoreWrapper = LoadMoreWrapper(mSocialPostItemsAdapter)

        rootView.findViewById<RecyclerView>(R.id.rv_socialPostItems)!!.layoutManager = mLayoutManager
        rootView.findViewById<RecyclerView>(R.id.rv_socialPostItems)!!.adapter = loadMoreWrapper
        rootView.findViewById<RecyclerView>(R.id.rv_socialPostItems)!!.addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                // canLoadMore is cleared before the request so that repeated scroll callbacks do
                // not start a second request while one is in flight. It is set back to true by a
                // full page in the success handler, by a failed request or by refreshLayout.
                if (canLoadMore) {
                    canLoadMore = false
                    loadMoreWrapper!!.loadState = loadMoreWrapper!!.LOADING
                    scocialPostItemsPresenter!!.getScocialPostItems(context as Activity, offsetPost, offsetShareOrder, offsetReview, currentPage)
                }
            }
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Exposure is recomputed on every scroll state change; the new state value is what
                // trackListItemBrowse receives as index.
                trackListItemBrowse(index = newState)
            }
        })
    }

    /**
     * Paired with onPause: the page start is reported under the name "funny" and the timestamp is
     * kept for the duration event.
     */
    override fun onResume() {
        super.onResume()
        BeastTrackUtils.onPageStart("funny")
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd("funny")

        // Sends a ViewScreenTime event whose view_time is computed by TimeUtils from the stored
        // pageStartTime.
        Sensor.t(
            "ViewScreenTime",
            mapOf(
                "view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)
            ))
    }

    /**
     * For each newly passed item, sends up to two events: a TopicDetailExposure event shaped by
     * the item type, and a list-browse event with the item id. Example: with lastTrackingPosition
     * 0 and last fully visible positions [3, 5], lastPosition is 5, items 0–4 are reported and the
     * mark moves to 5; a later scroll reaching 8 reports 5–7, and scrolling back up reports
     * nothing.
     */
    private fun trackListItemBrowse(index: Int) {
        if (mLayoutManager != null) {
            // With two spans this returns one position per column, and the highest one is taken
            // as the furthest. Items from lastTrackingPosition up to this position minus one are
            // reported.
            lastPosition = mLayoutManager!!.findLastCompletelyVisibleItemPositions(null).reduce { a, b -> maxOf(a, b) }
            if (lastTrackingPosition < lastPosition) {
                for (i in lastTrackingPosition..(lastPosition - 1)) {
                    if (index < localPostItemsBean!!.size) {
                        if (localPostItemsBean!![i].type == "ShareOrder"){
                            // ShareOrder exposure carries product code, name, price, a 1-based
                            // position (i + 1) and the star count, which defaults to 0 when star
                            // or count is null.
                            val params: Array<Pair<String, Any>> = arrayOf(
                                "post_type" to "晒单",
                                "commodity_spu_id" to ( localPostItemsBean!![i].shareOrder!!.productCode ?: "") ,   //商品Spuid
                                "commodity_name" to ( localPostItemsBean!![i].shareOrder?.spvName ?: ""),  //商品名称
                                "original_price" to  localPostItemsBean!![i].shareOrder!!.price,  //原价
                                "discount_price" to "",              //折扣价
                                "position_number" to (i + 1),           //第几排
                                "praise_number" to ( localPostItemsBean!![i].shareOrder!!.star?.count?:0)
                            )
                            Sensor.t("TopicDetailExposure", params.toMap())
                        }
                        else if (localPostItemsBean!![i].type == "FunnyPost"){
                            // FunnyPost exposure leaves the product fields and position_number
                            // empty and only fills the star count.
                            val params: Array<Pair<String, Any>> = arrayOf(
                                "post_type" to "话题帖",
                                "commodity_spu_id" to "" ,   //商品Spuid
                                "commodity_name" to "",  //商品名称
                                "original_price" to  "",  //原价
                                "discount_price" to "",              //折扣价
                                "position_number" to "",           //第几排
                                "praise_number" to ( localPostItemsBean!![i].funnyPost!!.star?.count?:0)
                            )
                            Sensor.t("TopicDetailExposure", params.toMap())
                        }
                        else if (localPostItemsBean!![i].type == "FunnyReview"){
                            // FunnyReview exposure has a position but no star count.
                            val params: Array<Pair<String, Any>> = arrayOf(
                                "post_type" to "封面故事",
                                "commodity_spu_id" to "" ,   //商品Spuid
                                "commodity_name" to "",  //商品名称
                                "original_price" to  "",  //原价
                                "discount_price" to "",              //折扣价
                                "position_number" to (i + 1),           //第几排
                                "praise_number" to ""
                            )
                            Sensor.t("TopicDetailExposure", params.toMap())
                        }
                        else if (localPostItemsBean!![i].type == "FunnyOperate"){
                            // FunnyOperate exposure has only a position. Items of any other type
                            // get no exposure event but still get the browse event below.
                            val params: Array<Pair<String, Any>> = arrayOf(
                                "post_type" to "运营banner",
                                "commodity_spu_id" to "" ,   //商品Spuid
                                "commodity_name" to "",  //商品名称
                                "original_price" to "",  //原价
                                "discount_price" to "",              //折扣价
                                "position_number" to (i + 1),           //第几排
                                "praise_number" to ""
                            )
                            Sensor.t("TopicDetailExposure", params.toMap())
                        }

                        // The browse event always carries the type (empty if null) and index "4".
                        // An id is added per known type, empty for FunnyOperate; other types get
                        // no id key.
                        BeastTrackUtils.onEvent(context, UIUtils.getString(R.string.funny_index_list_browse),
                            hashMapOf(
                                "type" to (localPostItemsBean!![i].type ?: ""),
                                "index" to "4"
                            ).apply {
                                if (localPostItemsBean!![i].type == "ShareOrder") {
                                    this.put("id", localPostItemsBean!![i].shareOrder!!.code.toString())
                                } else if (localPostItemsBean!![i].type == "FunnyPost") {
                                    this.put("id", localPostItemsBean!![i].funnyPost!!.id.toString())
                                } else if (localPostItemsBean!![i].type == "FunnyReview") {
                                    this.put("id", localPostItemsBean!![i].funnyReview!!.id.toString())
                                } else if (localPostItemsBean!![i].type == "FunnyOperate") {
                                    this.put("id", "")
                                }
                            })
                    }
                }
                // Raising the mark after the loop means each position is reported at most once
                // until the next refresh.
                lastTrackingPosition = lastPosition
            }
        }
    }


    /**
     * Handles a page of posts: a first page replaces the list, later pages append, and the
     * per-type offsets advance. The int overload of finishRefresh takes a delay and ends the
     * pull-to-refresh animation either way.
     */
    override fun onGetScocialPostItemsSuccess(postItemBean: BaseArrayEntity<PostItemsBean>) {
        rootView.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh(8)
        // On an empty or null page the list and currentPage are left as they are, so a refresh
        // that returns nothing keeps showing the previous items.
        if (postItemBean.data == null || postItemBean.data!!.isEmpty()) {
            ToastUtils.show("没有更多了\u0012")
        } else {
            if (currentPage == 1) {
                // Clearing and notifying before addAll keeps the adapter from holding positions of
                // the old first page.
                localPostItemsBean!!.clear()
                mSocialPostItemsAdapter!!.notifyDataSetChanged()
            }
            localPostItemsBean!!.addAll(postItemBean.data!!)
            currentPage++
            for (bean in postItemBean.data!!) {
                // Items with a null type are skipped, and types other than these three add to no
                // offset. Example: a page with 12 FunnyPost, 5 ShareOrder, 2 FunnyReview and 1
                // FunnyOperate adds 12, 5 and 2 to the offsets.
                when (bean.type ?: continue) {
                    "FunnyPost" -> offsetPost++
                    "ShareOrder" -> offsetShareOrder++
                    "FunnyReview" -> offsetReview++
                    else -> {}
                }
            }
            // currentPage is 2 only right after a first page has replaced the list, which needs a
            // full notify. Otherwise the new items sit at the end. Example: 20 existing items plus
            // 20 new gives size 40, so the insert starts at 20 with count 20.
            if (currentPage == 2) {
                loadMoreWrapper!!.notifyDataSetChanged()
            }else {
                loadMoreWrapper!!.notifyItemRangeInserted(localPostItemsBean!!.size - postItemBean.data!!.size, postItemBean.data!!.size)
            }
        }
        // A page shorter than 20 is treated as the last one and disables loading until
        // refreshLayout; exactly 20 items re-enable it.
        if (postItemBean.data.isNullOrEmpty() || postItemBean.data!!.size < 20) {
            loadMoreWrapper!!.loadState = loadMoreWrapper!!.LOADING_END
            canLoadMore = false
        } else {
            loadMoreWrapper!!.loadState = loadMoreWrapper!!.LOADING_COMPLETE
            canLoadMore = true
        }
    }


    /**
     * currentPage and the offsets are not touched on failure, so the next load-more retries the
     * same page with the same arguments.
     */
    override fun onGetScocialPostItemsFailed(message: String?) {
        ToastUtils.show(message)
        rootView.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
        canLoadMore = true
        loadMoreWrapper?.let { it.loadState = it.LOADING_COMPLETE }
    }

    /**
     * Syncs the star state of the item at the returned position with any request code, as long as
     * the result is OK. The count moves by one only when the state changed. Example: count 10,
     * hasStar false, result true gives 11; the reverse gives 9. A null count stays null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            val position = data?.getIntExtra("position", -1) ?: -1
            val hasStar = data?.getBooleanExtra("hasStar", false)
            when (localPostItemsBean!![position].type) {
                "ShareOrder" -> {
                    if (localPostItemsBean!![position].shareOrder!!.star!!.hasStar != hasStar) {
                        val count = localPostItemsBean!![position].shareOrder!!.star!!.count
                        localPostItemsBean!![position].shareOrder!!.star!!.count = if (hasStar == true) count?.plus(1) else count?.minus(1)
                    }
                    // For ShareOrder the star flag is written even when unchanged; FunnyPost
                    // writes it only inside the changed branch. Both end in the same state.
                    localPostItemsBean!![position].shareOrder!!.star!!.hasStar = hasStar
                    loadMoreWrapper!!.notifyItemChanged(position)
                }
                "FunnyPost" -> {
                    if (localPostItemsBean!![position].funnyPost!!.star!!.hasStar != hasStar) {
                        val count = localPostItemsBean!![position].funnyPost!!.star!!.count
                        localPostItemsBean!![position].funnyPost!!.star!!.count = if (hasStar == true) count?.plus(1) else count?.minus(1)
                        localPostItemsBean!![position].funnyPost!!.star!!.hasStar = hasStar
                    }
                    loadMoreWrapper!!.notifyItemChanged(position)
                }
            }
        }
    }

    /**
     * Swaps the header area for the retry panel. Only getFunny's error path calls it, and
     * refreshLayout undoes it.
     */
    private fun handleRequestError() {
        rootView.findViewById<RelativeLayout>(R.id.rly_retry).visibility = View.VISIBLE
        rootView.findViewById<Button>(R.id.error_btn_retry).visibility = View.VISIBLE
        rootView.findViewById<LinearLayout>(R.id.topArea).visibility = View.GONE
    }

    /**
     * Rebuilds the header and reloads everything, but only while the view exists, because both
     * calls go through rootView.
     */
    fun reset() {
        if (view != null) {
            initHeaderView()
            refreshLayout()
        }
    }

    fun refresh() {
        if (view != null) refreshLayout()
    }

    /**
     * The click is tracked whether the user is logged in or sent to the login dialog.
     */
    private fun shareOrder() {
        if (PreferenceUtils.isLogined(mContext)) {
            mContext.startActivity(Intent(mContext, OrderListSlidingActivity::class.java))
        } else {
            UIUtils.alertDialogLogin(activity, false)
        }

        val hashMap: HashMap<String, String> = HashMap()
        hashMap["title"] = "晒单提醒"
        hashMap["index"] = "3"
        BeastTrackUtils.onEvent(context, UIUtils.getString(R.string.funny_index_shareOrder_click), hashMap)
    }

    private fun goToAllTopic() {
        val hashMap: HashMap<String, String> = HashMap()
        hashMap["title"] = "全部话题"
        hashMap["index"] = "1"
        BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.funny_index_all_topic), hashMap)
        startActivity(Intent(context, AllSocialTopicActivity::class.java))
    }

    /**
     * Shows the share-order prompt only when the image list is non-empty. It also sets a flag on
     * the post adapter and shows a vertical banner that the user cannot swipe. On error it only
     * shows a toast; unlike getFunny, it does not open the retry panel.
     */
    private fun getFunnyShareImages(bindToLifecycle: LifecycleTransformer<BaseArrayEntity<String>>) {
        NetApi.getFunnyShareImages()
            .compose(RxSchedulers.composeNoLoading())
            .compose(bindToLifecycle)
            .subscribe({
                if (it != null) {
                    postImages = it.data
                    if (postImages.isNullOrEmpty() || postImages!!.isEmpty()) {
                        rootView.findViewById<LinearLayout>(R.id.ll_shareOrder).visibility = View.GONE
                    } else {
                        rootView.findViewById<LinearLayout>(R.id.ll_shareOrder).visibility = View.VISIBLE

                        mSocialPostItemsAdapter?.isShareOrderNoticeShow(true)

                        val hashMap: HashMap<String, String> = HashMap()
                        hashMap["title"] = "晒单提醒"
                        hashMap["index"] = "3"
                        BeastTrackUtils.onEvent(context, UIUtils.getString(R.string.funny_index_shareOrder_browse), hashMap)

                        // A new adapter is built on each call, so every refresh replaces the
                        // prompt banner's content.
                        mShareOrderBannerAdapter = ShareOrderBannerAdapter(context, postImages)
                        rootView.findViewById<BasicBanner>(R.id.bn_shareOrder).apply {
                            setAdapter(mShareOrderBannerAdapter)
                            addBannerLifecycleObserver(this@SocialFragment) // 生命周期感知
                            setOrientation(Banner.VERTICAL)
                            setUserInputEnabled(false)
                        }
                    }
                }
            }) {
                ToastUtils.show(it.toString())
            }
    }

    /**
     * Resets the offsets, page and exposure mark before calling the presenter, so the request
     * always starts at offsets 0/0/0 and page 1. The header and prompt requests are bound to the
     * fragment lifecycle through bindToLifecycle.
     */
    fun refreshLayout() {
        rootView.findViewById<Button>(R.id.error_btn_retry).visibility = View.GONE
        getFunny(bindToLifecycle())
        getFunnyShareImages(bindToLifecycle())

        offsetPost = 0
        offsetShareOrder = 0
        offsetReview = 0
        currentPage = 1
        lastTrackingPosition = 0
        scocialPostItemsPresenter!!.getScocialPostItems(context as Activity, offsetPost, offsetShareOrder, offsetReview, currentPage)
        rootView.findViewById<RelativeLayout>(R.id.rly_retry).visibility = View.GONE
        rootView.findViewById<LinearLayout>(R.id.topArea).visibility = View.VISIBLE
        // Re-enables load-more, which may have been disabled by a short last page or an in-flight
        // request from the previous feed.
        canLoadMore = true
    }

    /**
     * Loads the data for the banner and hot topics. Its error path is the only one that switches
     * the screen to the retry panel.
     */
    private fun getFunny(bindToLifecycle: LifecycleTransformer<BaseEntity<FunnyBean>>) {
        NetApi.getFunny()
            .compose(RxSchedulers.composeNoLoading())
            .compose(bindToLifecycle)
            .compose(RxFilterException.filterNormalException<FunnyBean>())
            .subscribe({
                if (it != null) {
                    setFunnyHead(it)
                }
            }, {
                ToastUtils.show(it.toString())
                handleRequestError()
            })
    }

    /**
     * Sizes the top banner from the tallest image aspect ratio and turns taps into deep links by
     * hit-testing each image's areas. It also fills the hot-topic list. A null data field leaves
     * everything unchanged; a null config, banner list or image size fails on !!.
     */
    private fun setFunnyHead(entity: BaseEntity<FunnyBean>) {
        if (entity.data != null) {
            rootView.findViewById<GetClickPositionBanner>(R.id.topbanner).visibility = View.VISIBLE
            rootView.findViewById<RecyclerView>(R.id.rw_hotTopic).visibility = View.VISIBLE
            mImageAdapter = ImageAdapter(context, entity.data!!.config!!.banners)
            if (!entity.data!!.config!!.banners.isNullOrEmpty()) {
                mSocialPostItemsAdapter?.isBannerShow(true)
            }
            // banner 操作
            var ratio = 0.01
            for (banner in entity.data!!.config!!.banners!!) {
                var bannerRatio: Double = (banner.image?.height!!.toDouble()/banner.image?.width!!.toDouble())
                if(bannerRatio > ratio){
                    ratio = bannerRatio
                }
            }
            // Example: with screenWidth 1080, dp2px(32F) returning 96 and banners of 750×300 (0.4)
            // and 750×375 (0.5), ratio is 0.5, so the banner is 984×492 with a 16dp left margin.
            var maxWidth = screenWidth - UIUtils.dp2px(32F)
            var maxHeight = (maxWidth*ratio).toInt()

            var layoutParams = LinearLayout.LayoutParams(maxWidth,maxHeight)
            layoutParams.setMargins(UIUtils.dp2px(16F),0,0,0)
            rootView.findViewById<GetClickPositionBanner>(R.id.topbanner).layoutParams = layoutParams

            rootView.findViewById<GetClickPositionBanner>(R.id.topbanner).apply {
                setAdapter(mImageAdapter)
                setIntercept(false)
                addBannerLifecycleObserver(this@SocialFragment) // 生命周期感知
                setOnBannerListener(object : OnBannerListener<Any> {
                    override fun OnBannerClick(data: Any?, position: Int) {
                        if (!entity.data!!.config!!.banners!![position].areas.isNullOrEmpty()){
                            for (area in entity.data!!.config!!.banners!![position].areas!!){
                                // location is a vertical shift added to both the top and bottom
                                // bounds: half of (banner ratio minus area height/width) times
                                // screenWidth.
                                var location = (((ratio.toDouble()) - (area.height!!.toDouble() / area.width!!.toDouble()))*screenWidth)/2
                                // rate scales image-pixel coordinates to view pixels. Example:
                                // maxWidth 984 and an image width of 750 give 1.312, so an area
                                // with left 100 and width 200 accepts x between 131.2 and 393.6.
                                var rate: Double = (maxWidth.toDouble()/entity.data!!.config!!.banners!![position].image!!.width!!.toDouble())
                                clickPositionX = this@SocialFragment.rootView.findViewById<GetClickPositionBanner>(R.id.topbanner).getmStartX()
                                clickPositionY = this@SocialFragment.rootView.findViewById<GetClickPositionBanner>(R.id.topbanner).getmStartY()
                                // The loop does not stop at the first match, so overlapping areas
                                // that contain the tap each navigate and each send a click event.
                                if(clickPositionX > (area.left!! * rate)
                                    && clickPositionX < (area.left!! + area.width!!) * rate
                                    && clickPositionY > (area.top!! * rate  + location)
                                    && clickPositionY < (area.top!! + area.height!!) * rate  + location
                                ){
                                    // "selfdefine" areas carry a ready deep link string. Other
                                    // types are built from type and value; when the builder
                                    // returns null nothing opens, but the click event below is
                                    // still sent.
                                    if (area.link!!.type == "selfdefine") {
                                        val deepLink = BeastDeepLink(area.link!!.deeplink!!)
                                        BeastDeepLinkHelper.directToActivity(this@SocialFragment.mContext as Activity, deepLink)
                                    } else {
                                        val link = BeastDeepLinkBuilder.buildByTypeAndCondition(area.link!!.type ?: "", area.link!!.value)
                                        if (link != null) {
                                            BeastDeepLinkHelper.directToActivity(this@SocialFragment.mContext as Activity, link)
                                        }
                                    }
                                    val hashMap: HashMap<String, String> = HashMap()
                                    hashMap["title"] = "banner轮播图"
                                    hashMap["index"] = "0-$position"
                                    BeastTrackUtils.onEvent(this@SocialFragment.mContext, UIUtils.getString(R.string.funny_index_banner_click), hashMap)
                                }
                            }

                        }
                    }
                })
                addOnPageChangeListener(object : OnPageChangeListener {
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                    }

                    override fun onPageScrollStateChanged(state: Int) {

                    }

                    // Each page selection sends a browse event whose index is "0-" followed by the
                    // page position.
                    override fun onPageSelected(position: Int) {
                        if (!entity.data!!.config!!.banners!!.isNullOrEmpty()) {
                            val hashMap: HashMap<String, String> = HashMap()
                            hashMap["title"] = "banner轮播图"
                            hashMap["index"] = "0-$position"
                            BeastTrackUtils.onEvent(this@SocialFragment.mContext, UIUtils.getString(R.string.funny_index_banner_browse), hashMap)
                        }
                    }

                })
            }

            // 热门话题列表
            val hotTopicLayoutManager = LinearLayoutManager(context)
            // The hot-topic list scrolls horizontally, with a layout manager created anew on each
            // setFunnyHead call.
            hotTopicLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            rootView.findViewById<RecyclerView>(R.id.rw_hotTopic)!!.layoutManager = hotTopicLayoutManager
            // Assigned before the empty check so the tracker sees the current list even when it is
            // empty.
            hotTopicItems = entity.data!!.hotTopics!!
            if (!entity.data!!.hotTopics!!.isEmpty()) {
                rootView.findViewById<LinearLayout>(R.id.ll_hottopic).visibility = View.VISIBLE
                rootView.findViewById<RecyclerView>(R.id.rw_hotTopic).visibility = View.VISIBLE
                mHotTopicRecyclerViewAdapter = HotTopicRecyclerViewAdapter(context!!, entity.data!!.hotTopics!!)
                rootView.findViewById<RecyclerView>(R.id.rw_hotTopic).adapter = mHotTopicRecyclerViewAdapter
                // Clearing first keeps repeated refreshes from stacking several tracking listeners
                // on the same RecyclerView.
                rootView.findViewById<RecyclerView>(R.id.rw_hotTopic).clearOnScrollListeners()

                rootView.findViewById<RecyclerView>(R.id.rw_hotTopic).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        // Every scroll state change reports the last visible topic, so the same
                        // topic can be reported more than once.
                        trackHotTopicBrowse(index = hotTopicLayoutManager.findLastVisibleItemPosition())
                    }
                })
            } else {
                rootView.findViewById<LinearLayout>(R.id.ll_hottopic).visibility = View.GONE
                rootView.findViewById<RecyclerView>(R.id.rw_hotTopic).visibility = View.GONE
            }
        }
    }

    /**
     * index is the last visible position passed from the hot-topic list. An event is sent only when it
     * falls within the topic list.
     */
    private fun trackHotTopicBrowse(index: Int) {
        if (index >= 0 && index < hotTopicItems!!.size) {
            BeastTrackUtils.onEvent(context, UIUtils.getString(R.string.funny_index_topic_browse),
                hashMapOf(
                    "title" to (hotTopicItems!![index].title ?: ""),
                    "index" to "2-$index"
                ))
        }
    }

    /**
     * Supplies the layout resource that BaseFragment inflates; the view ids looked up throughout
     * the class come from it.
     */
    override fun initLayout(): Int {
        return R.layout.fragment_scocial_list
    }


}
