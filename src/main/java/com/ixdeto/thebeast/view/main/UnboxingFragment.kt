/*
 * Shows goods evaluations ("unboxing" items) in a paged two-column staggered grid with
 * pull-to-refresh, and receives every result from UnboxingPresenter through the callback
 * interfaces it implements. initView creates the presenter and registers the callbacks, and
 * initData builds the adapter and asks for the first page at offset 0. A pull-down reloads from 0,
 * while a pull-up appends from the current list size, and mLoadingMoreFlag tells the success and
 * failure callbacks whether to replace rows or append them. Star taps go through the presenter.
 * When the user is not logged in, the item id is kept in FileUtils and a login dialog opens; a
 * broadcast receiver later resumes that star, or copies star changes made on the detail screen.
 * The adapter holds the same list instance, so each change to the list is followed by a notify
 * call.
 */
package com.ixdeto.thebeast.view.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.android.material.appbar.AppBarLayout
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.MainTabHostFragmentActivity
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseFragment
import com.ixdeto.thebeast.model.DiscoverBean
import com.ixdeto.thebeast.model.orderComment.CommentRemindBean
import com.ixdeto.thebeast.model.orderComment.GoodsEvaluateBean
import com.ixdeto.thebeast.model.orderComment.GoodsEvaluateListBean
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper
import com.ixdeto.thebeast.presenter.main.UnboxingPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.main.adapter.UnboxingGridListAdapter
import com.ixdeto.thebeast.view.main.views.HasNotUnboxingRemindView
import com.ixdeto.thebeast.view.unboxing.UnboxingDetailActivity

import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList

/**
 * Registers itself with the presenter for list, star, delete and remind results, so all of them
 * come back to this instance and act on the same list and flags.
 */
class   UnboxingFragment : BaseFragment(), PullToRefreshBase.OnRefreshListener2<RecyclerView?>, UnboxingPresenter.GetUnboxingListCallback, UnboxingPresenter.StarUnboxingCallBack, UnboxingPresenter.DeleteUnboxingCallBack, UnboxingPresenter.GetUnboxingRemindCallBack{


    /**
     * Set to the activity in initView and null before that; onDetailClick checks it before it
     * starts the detail screen.
     */
    var mContext: Context? = null
    private var mUnboxingPresenter: UnboxingPresenter? = null

    /**
     * Page size for every request. For example, after two full pages a pull-up asks for up to 20
     * items starting at offset 40.
     */
    private val limitCount = 20
    /**
     * Passed by reference to the adapter. Every clear, add or remove here must be followed by a
     * notify call, or the grid will show stale rows.
     */
    val mUnboxingBeanArrayList = LinkedList<GoodsEvaluateBean>()
    private var mAdapter: UnboxingGridListAdapter? = null
    var mLayoutManager: StaggeredGridLayoutManager? = null
    /**
     * True only while a pull-up (append) request is pending. Every path of the success and failure
     * callbacks sets it back to false.
     */
    var mLoadingMoreFlag = false
    //正在请求晒货列表
    var isLoadingUnboxingList = false

    //判读当前Fragment是否可见
    private var isFragmentShow = false

    /**
     * Set in onResume and read when the fragment becomes hidden, to work out how long the page was
     * on screen.
     */
    private var pageStartTime: Long = 0

    /**
     * Row of the last tapped star, with -1 meaning none. The star success callback finds the row
     * by this position, not by the returned id.
     */
    private var currentStarClickPosition = -1
    /**
     * The value -1 means no row; the delete success path removes an item only when this lies
     * inside the list.
     */
    private var currentDeleteClickPosition = -1

    //appbar 展开项，记录当前展开项 (非展开状态时不能下拉刷新)
    var fullExpandFlag = "FULL"

    var scrollDirection = ""
    /**
     * Cleared each time the fragment becomes visible while the host tab flag is set.
     */
    var trackedIndexList = ArrayList<Int>()

    //注册广播Receiver
    private val broadcastReceiver: BroadcastReceiver = object: BroadcastReceiver() {
        // Handles two actions: it resumes a star that was held until login, or it copies a star
        // change from the detail screen into the matching rows.
        override fun onReceive(context: Context, intent: Intent) {
            if (Constant.BEAST_BROADCAST.STAR_UNBOXING_LIST_ITEM == intent.action) {
                //开箱点赞，登录后继续进行点赞操作
                val unboxingItemId = FileUtils.unboxing_item_id
                // An empty id means no star is waiting. The id is cleared in either case, so a
                // repeated broadcast does not star the same item twice.
                if (unboxingItemId.isNotEmpty()) {
                    starUnboxingItem(unboxingItemId)
                }
                FileUtils.unboxing_item_id = ""

            } else if (Constant.BEAST_BROADCAST.REFRESH_UNBOXING_LIST_ITEM_STAR == intent.action) {
                //详情页面点赞，更新Fragment RecyclerView
                val unboxingCode = intent.getStringExtra(Constant.UNBOXING_KEY_EXTAR.UNBOXING_CODE)
                val starFlag = intent.getBooleanExtra(Constant.UNBOXING_KEY_EXTAR.UNBOXING_STAR_FLAG, false)
                // Scans the whole list by code, because the matching row position is not stored.
                for (i in 0 until mUnboxingBeanArrayList.size) {
                    val goodsEvaluateBean = mUnboxingBeanArrayList[i]
                    if (goodsEvaluateBean.star != null) {
                        if (goodsEvaluateBean.code == unboxingCode) {
                            val star = goodsEvaluateBean.star
                            // The count changes only when the state really flips. Example: hasStar
                            // false, count 5, starFlag true gives 6; hasStar true with starFlag
                            // true leaves 5.
                            if (star!!.hasStar) {
                                if (!starFlag) {
                                    star.count = star.count - 1
                                }
                            } else {
                                if (starFlag) {
                                    star.count = star.count + 1
                                }
                            }
                            // Set after the count is adjusted, because the adjustment depends on
                            // the old flag.
                            star.hasStar = starFlag
                        }
                    }
                }
                if(mAdapter != null){
                    // The whole list is redrawn, since the rows that matched are not tracked.
                    mAdapter!!.notifyDataSetChanged()
                }
            }
        }
    }


    override fun initLayout(): Int {
        return R.layout.layout_unboxing_fragment
    }

    override fun initView(rootView: View) {
        mContext = activity
        // Retry clears the load-more flag, so the result replaces the list as a fresh first page.
        requireView().findViewById<Button>(R.id.error_btn_retry).setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View?) {
                mLoadingMoreFlag = false
                getUnboxingList(0)
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })

        // getUnboxingList and starUnboxingItem use this presenter with !!, so it must exist before
        // any request or star call.
        mUnboxingPresenter = UnboxingPresenter(activity!!)
        mUnboxingPresenter!!.setGetUnboxingListCallback(this)
        mUnboxingPresenter!!.setStarUnboxingCallBack(this)
        mUnboxingPresenter!!.setDeleteUnboxingCallBack(this)
        mUnboxingPresenter!!.setGetUnboxingRemindCallBack(this)

        requireView().findViewById<HasNotUnboxingRemindView>(R.id.viewHasNotUnboxingRemindView).setClickListener(object : HasNotUnboxingRemindView.RemindClickListener {
            override fun onCloseUnboxingRemind() {
                requireView().findViewById<HasNotUnboxingRemindView>(R.id.viewHasNotUnboxingRemindView).visibility = View.GONE
                // Stored so that later first-page loads in onGetUnboxingListSuccess stop asking
                // for the remind.
                PreferenceUtils.setShouldRequestUnboxingRemind(activity!!, false)
            }

            override fun onClickGoToUnboxing() {
                BeastDeepLinkHelper.directToActivity(activity!!, "beastapp://order-list")
            }
        })

        requireView().findViewById<AppBarLayout>(R.id.appBarLayoutUnboxingHeader).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // Offset 0 means the header is fully expanded, so both pulls are allowed. Example
                // with a totalScrollRange of 300: offset -300 allows only pull-up, and offset -120
                // disables pulling.
                if (verticalOffset == 0) {
                    fullExpandFlag = "FULL"
                    requireView().findViewById<PullToRefreshRecyclerView>(R.id.recyclerViewUnboxing).mode = PullToRefreshBase.Mode.BOTH
                } else {
                    if (Math.abs(verticalOffset) >= requireView().findViewById<AppBarLayout>(R.id.appBarLayoutUnboxingHeader).totalScrollRange) {
                        fullExpandFlag = "NONE"
                        requireView().findViewById<PullToRefreshRecyclerView>(R.id.recyclerViewUnboxing).mode = PullToRefreshBase.Mode.PULL_FROM_END
                    } else {
                        fullExpandFlag = "OTHER"
                        requireView().findViewById<PullToRefreshRecyclerView>(R.id.recyclerViewUnboxing).mode = PullToRefreshBase.Mode.DISABLED
                    }
                }
            }

        })
    }

    override fun initHeaderView() {
    }

    override fun initData() {
        mLoadingMoreFlag = false
        //注册调用
        registerBroadcastReceiver()
        mAdapter = UnboxingGridListAdapter(activity!!, mUnboxingBeanArrayList, object : UnboxingGridListAdapter.UnboxingItemClickListener {
            override fun onStarClick(position: Int) {
                //开箱点赞
                currentStarClickPosition = position
                val unboxingItemId = mUnboxingBeanArrayList[position].code
                //如果未登陆，转入登录
                if (!PreferenceUtils.isLogined(activity!!)) {
                    FileUtils.unboxing_item_id = unboxingItemId?:""
                    FileUtils.deeplink_after_login = Constant.DEEPLINK_AFTER_LOGIN.STRING_UNBOXING_ITEM_STAR
                    UIUtils.alertDialogLogin(activity, false)
                } else {
                    if (unboxingItemId != null && !unboxingItemId.isEmpty()) {
                        starUnboxingItem(unboxingItemId)
                    }
                }
            }

            override fun onDetailClick(position: Int) {
                //查看详情
                if (mContext != null) {
                    val intent = Intent(mContext, UnboxingDetailActivity::class.java)
                    intent.putExtra("KEY_EXTRA_GOODS_EVALUATE_CODE", mUnboxingBeanArrayList[position].code)
                    mContext!!.startActivity(intent)
                }
            }
        })
        // Two vertical columns. The anonymous subclass adds no behaviour.
        mLayoutManager = object : StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL) {}
        requireView().findViewById<PullToRefreshRecyclerView>(R.id.recyclerViewUnboxing).mode = PullToRefreshBase.Mode.BOTH
        val recyclerView = requireView().findViewById<PullToRefreshRecyclerView>(R.id.recyclerViewUnboxing).refreshableView as RecyclerView
        // GAP_HANDLING_NONE stops the layout manager from moving items between columns to fill
        // gaps.
        mLayoutManager?.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        recyclerView.layoutManager = mLayoutManager
        recyclerView.adapter = mAdapter
        recyclerView.isNestedScrollingEnabled = true
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {})
        requireView().findViewById<PullToRefreshRecyclerView>(R.id.recyclerViewUnboxing).setOnRefreshListener(this)
        // First page request. mLoadingMoreFlag was set to false above, so the result replaces the
        // list.
        getUnboxingList(0)
    }



    override fun onResume() {
        super.onResume()
        //标记开始
        pageStartTime = TimeUtils.getTimeMillis()
    }



    override fun refreshCartSize() {}

    //设置该Fragment是否可见
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Tracking runs only when the host is MainTabHostFragmentActivity and its
        // hasGossipUnboxingTabClicked flag is set. Becoming visible starts page timing; being
        // hidden ends it and reports the time elapsed since pageStartTime.
        super.setUserVisibleHint(isVisibleToUser)
        isFragmentShow = isVisibleToUser
        if (activity is MainTabHostFragmentActivity) {
            if ((activity as MainTabHostFragmentActivity).hasGossipUnboxingTabClicked) {
                if (isVisibleToUser) {
                    trackedIndexList.clear()
                    BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_unboxing))
                    BeastTrackUtils.onTimerResume(mContext)
                } else {
                    BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_unboxing))
                    Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
                    BeastTrackUtils.onTimerPause(mContext)
                }
            }
        }
    }

    //注册广播接收器
    private fun registerBroadcastReceiver() {
        // Registered on the activity here and unregistered in onDestroy, so the two calls must
        // stay paired.
        val myIntentFilter = IntentFilter()
        myIntentFilter.addAction(Constant.BEAST_BROADCAST.STAR_UNBOXING_LIST_ITEM)
        myIntentFilter.addAction(Constant.BEAST_BROADCAST.REFRESH_UNBOXING_LIST_ITEM_STAR)
        //注册广播
        activity!!.registerReceiver(broadcastReceiver, myIntentFilter)
    }

    //获取晒货列表
    fun getUnboxingList(currentCount: Int) {
        // currentCount is the offset of the first item wanted, and limitCount is the page size.
        mUnboxingPresenter!!.getUnboxingList(bindToLifecycle(), currentCount, limitCount)
    }

    private fun starUnboxingItem(unboxingItemId: String) {
        mUnboxingPresenter!!.starUnboxingItem(bindToLifecycle(), unboxingItemId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in registerBroadcastReceiver, which runs from initData.
        activity!!.unregisterReceiver(broadcastReceiver)
    }

    override fun onPullDownToRefresh(refreshView: PullToRefreshBase<RecyclerView?>?) {
        mLoadingMoreFlag = false
        getUnboxingList(0)
    }

    override fun onPullUpToRefresh(refreshView: PullToRefreshBase<RecyclerView?>?) {
        mLoadingMoreFlag = true
        // The offset is the number of rows already held; for example, 40 rows request items from
        // 40 on.
        getUnboxingList(mUnboxingBeanArrayList.size)
    }

    //晒货列表请求回调
    override fun onPreGetUnboxingList() {
        // Every success and failure path sets this back to false.
        isLoadingUnboxingList = true
    }

    override fun onGetUnboxingListSuccess(goodsEvaluateListBean: GoodsEvaluateListBean) {
        requireView().findViewById<PullToRefreshRecyclerView>(R.id.recyclerViewUnboxing).onRefreshComplete()
        requireView().findViewById<PullToRefreshRecyclerView>(R.id.recyclerViewUnboxing).visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.rly_retry).visibility = View.GONE
        // A first-page load replaces the list; a load-more keeps it and appends.
        if (!mLoadingMoreFlag) {
            mUnboxingBeanArrayList.clear()
        }
        // A non-empty page is appended in every case, and only first-page loads go on to the
        // remind check.
        if (goodsEvaluateListBean.items != null && !goodsEvaluateListBean.items!!.isEmpty()) {
            mUnboxingBeanArrayList.addAll(goodsEvaluateListBean.items!!)
            if (!mLoadingMoreFlag) {
                //第一次加载，获取是否有未开箱提醒
                if (PreferenceUtils.isLogined(activity!!) && PreferenceUtils.getShouldRequestUnboxingRemind(activity!!)) {
                    if (mUnboxingPresenter != null) {
                        mUnboxingPresenter!!.getUnboxingRemind(bindToLifecycle())
                    }
                    // Returning here skips the code below, so the adapter is notified here first.
                    // Both flags are still reset first, so the next pull is not taken for a
                    // load-more.
                    mAdapter?.notifyDataSetChanged()
                    mLoadingMoreFlag = false
                    isLoadingUnboxingList = false
                    return
                }
            }

            // A logged-out user never sees the remind view.
            if (!PreferenceUtils.isLogined(activity!!)) {
                requireView().findViewById<HasNotUnboxingRemindView>(R.id.viewHasNotUnboxingRemindView).visibility = View.GONE
            }
            mAdapter?.notifyDataSetChanged()
            mLoadingMoreFlag = false
            isLoadingUnboxingList = false
            return
        } else {
            // An empty first page leaves a single placeholder bean typed ITEM_TYPE_UNBOXING_EMPTY.
            // An empty load-more page leaves the list and the adapter as they were.
            if (!mLoadingMoreFlag) {
                mUnboxingBeanArrayList.add(GoodsEvaluateBean("ITEM_TYPE_UNBOXING_EMPTY", ""))
                mAdapter?.notifyDataSetChanged()
            }
            mLoadingMoreFlag = false
            isLoadingUnboxingList = false
        }

    }

    override fun onGetUnboxingListFailed(errMsg: String?) {
        // The refresh indicator is stopped on every failure, whether it came from a pull-down or a
        // pull-up.
        requireView().findViewById<PullToRefreshRecyclerView>(R.id.recyclerViewUnboxing).onRefreshComplete()
        if (!mLoadingMoreFlag) {
            // The retry layout takes the place of the grid only when a first-page load fails with
            // no rows held. Rows already loaded stay visible, and only the toast reports the
            // error.
            if (mUnboxingBeanArrayList.size < 1) {
                mUnboxingBeanArrayList.clear()
                mAdapter?.notifyDataSetChanged()

                requireView().findViewById<PullToRefreshRecyclerView>(R.id.recyclerViewUnboxing).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rly_retry).visibility = View.VISIBLE
            }
        }
        mLoadingMoreFlag = false
        isLoadingUnboxingList = false
        // The error toast appears only while the fragment is visible to the user.
        if (isFragmentShow) { //Toast提示当前Fragment可见时
            ToastUtils.show(errMsg)
        }
    }

    //点赞回调
    override fun onStarUnboxingItemSuccess(unboxingItemId: String, starBean: DiscoverBean.StarBean) {
        // The server's returned state is used as the source of truth, not a local toggle.
        val count = starBean.count
        val hasStar = starBean.hasStar
        //开箱列表点赞埋点
        val trackProperties: MutableMap<String, String> = HashMap()
        trackProperties["id"] = unboxingItemId
        // Sent as the text "true" or "false".
        trackProperties["value"] = hasStar.toString()
        BeastTrackUtils.onEvent(activity, UIUtils.getString(R.string.event_discover_favorite_review_list), trackProperties)
        // Guards against no tap (-1), a list that shrank since the tap, and a row without star
        // data.
        if (currentStarClickPosition != -1 && mUnboxingBeanArrayList.size > currentStarClickPosition && mUnboxingBeanArrayList[currentStarClickPosition].star != null) {
            mUnboxingBeanArrayList[currentStarClickPosition].star!!.hasStar = hasStar
            mUnboxingBeanArrayList[currentStarClickPosition].star!!.count = count
            // Updates the visible row's views directly instead of rebinding it. findViewByPosition
            // returns null for off-screen rows; then only the data changes, and the row shows it
            // when next bound. Any exception falls back to notifyItemChanged.
            try {
                if (mLayoutManager != null) {
                    val view = mLayoutManager!!.findViewByPosition(currentStarClickPosition)
                    if (view != null) {
                        val ivStar = view.findViewById<ImageView>(R.id.imgCommentFavorite)
                        ivStar?.setImageResource(if (hasStar) R.drawable.ic_star_red else R.drawable.ic_star_gray)
                    }
                }
                if (mLayoutManager != null) {
                    val view = mLayoutManager!!.findViewByPosition(currentStarClickPosition)
                    if (view != null) {
                        val tvCount = view.findViewById<TextView>(R.id.tvCommentFavoriteCount)
                        // A count of zero or below shows blank text; for example 0 shows nothing
                        // and 3 shows "3".
                        tvCount?.text = if (count <= 0) "" else count.toString()
                    }
                }
                if (mLayoutManager != null) {
                    val view = mLayoutManager!!.findViewByPosition(currentStarClickPosition)
                    if (view != null) {
                        val tvCount = view.findViewById<TextView>(R.id.tvCommentFavoriteCount)
                        tvCount?.setTextColor(Color.parseColor(if (hasStar) "#2B2B2B" else "#9A9A9A"))
                    }
                }

            } catch (e: Exception) {
                mAdapter?.notifyItemChanged(currentStarClickPosition)
            }
        }
    }

    //点赞失败，转入登录页面
    override fun onStarUnboxingAuthFailed(unboxingItemId: String) {
        // Uses the same FileUtils fields as a logged-out tap, which the receiver reads when it
        // gets STAR_UNBOXING_LIST_ITEM.
        FileUtils.unboxing_item_id = unboxingItemId
        FileUtils.deeplink_after_login = Constant.DEEPLINK_AFTER_LOGIN.STRING_UNBOXING_ITEM_STAR
        UIUtils.alertDialogLogin(activity, false)
    }

    override fun onDeleteUnboxingCallBackSuccess(isSuccess: Boolean) {
        if (isSuccess) {
            // The position must lie inside the list; a failed delete only shows a toast and leaves
            // the list as it was.
            if (currentDeleteClickPosition != -1 && currentDeleteClickPosition < mUnboxingBeanArrayList.size) {
                mUnboxingBeanArrayList.remove(mUnboxingBeanArrayList[currentDeleteClickPosition])
                mAdapter?.notifyDataSetChanged()
                ToastUtils.show("删除成功")
            }
        } else {
            ToastUtils.show("删除失败")
        }
    }

    override fun onDeleteUnboxingCallBackFailed(msg: String?) {
        ToastUtils.show(msg)
    }

    override fun onGetUnboxingRemindSuccess(remindBean: CommentRemindBean) {
        // The remind view appears only when hasNotEvaluate is true. A null tip keeps the
        // description the view already had.
        if (remindBean.hasNotEvaluate) {
            requireView().findViewById<HasNotUnboxingRemindView>(R.id.viewHasNotUnboxingRemindView).visibility = View.VISIBLE
            val tip = remindBean.tip
            if (tip != null) {
                requireView().findViewById<HasNotUnboxingRemindView>(R.id.viewHasNotUnboxingRemindView).setRemindDesc(tip)
            }
        }else{
            requireView().findViewById<HasNotUnboxingRemindView>(R.id.viewHasNotUnboxingRemindView).visibility = View.GONE
        }

    }

    override fun onGetUnboxingRemindFailed() {
        // The list was already filled before the remind request, so a failure only redraws it,
        // without changing the remind view.
        mAdapter?.notifyDataSetChanged()
    }
}
