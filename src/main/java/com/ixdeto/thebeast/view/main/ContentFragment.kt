/*
 * Shows a paged, pull-to-refresh feed of discover posts in a RecyclerView, with video items and an
 * optional remind row at the top. A full refresh first asks the presenter for the remind count
 * when the user is logged in, clears the list, may insert the remind row, and then requests page
 * 0. Pulling up requests the next page by offset. Presenter callbacks and broadcasts from other
 * screens edit mDiscoverBeanArrayList in place and then notify the adapter. Star and delete
 * results are matched back to rows through the remembered click position and id.
 */
package com.ixdeto.thebeast.view.main

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.MainTabHostFragmentActivity
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseFragment
import com.ixdeto.thebeast.coustomview.dialog.CustomJSDialog
import com.ixdeto.thebeast.model.DiscoverBean
import com.ixdeto.thebeast.model.DiscoverListBean
import com.ixdeto.thebeast.model.discover.DiscoverAuthorInfoBean
import com.ixdeto.thebeast.model.discover.DynamicRemindCountBean
import com.ixdeto.thebeast.presenter.main.DiscoverPagePresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.ShareUtils
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.discover.activity.DiscoverDetailActivity
import com.ixdeto.thebeast.view.discover.activity.DiscoverDynamicsRemindActivity
import com.ixdeto.thebeast.view.discover.activity.DiscoverPersonalHomePageActivity
import com.ixdeto.thebeast.view.main.adapter.ContentListAdapter
import com.ixdeto.thebeast.view.main.listener.VideoItemClickListener
import com.waynell.videolist.visibility.calculator.SingleListViewItemActiveCalculator
import com.waynell.videolist.visibility.scroll.RecyclerViewItemPositionGetter

/**
 * mDiscoverPagePresenter is created in initView and dereferenced with !! by the first request in
 * initData, so initView has to run before initData.
 */
class ContentFragment : BaseFragment(), DiscoverPagePresenter.DiscoverListCallback, DiscoverPagePresenter.DeleteDiscoverDetailCallBack, PullToRefreshBase.OnRefreshListener2<RecyclerView>, DiscoverPagePresenter.StarDiscoverCallBack {

    /**
     * Page size sent as the limit on every getDiscoverList call, for both page 0 and later pages.
     */
    private val limitCount = 20
    private var mDiscoverPagePresenter: DiscoverPagePresenter? = null
    /**
     * The adapter is given this same list, so each edit here must be followed by
     * notifyDataSetChanged. While hasNewRemind is true, index 0 holds the remind row rather than a
     * post.
     */
    internal val mDiscoverBeanArrayList = ArrayList<DiscoverBean>()
    /**
     * True while a pull-up append is pending and false for a full refresh. The callbacks use it to
     * choose between clearing the list, showing the empty or retry page, or only showing a toast.
     */
    private var mLoadingFlag: Boolean = false
    internal var mAdapter: ContentListAdapter? = null
    internal var mContext: Context? = null
    private var mLayoutManager: LinearLayoutManager? = null

    /**
     * Offset for the next page. It counts only posts, which is why the remind row is subtracted in
     * onPullUpToRefresh.
     */
    private var mCurrCount: Int = 0//当前返回的totalCount,便于下次请求

    /**
     * onStarDiscoverItemSuccess updates this row only if its id still equals the returned id,
     * because the list can change while the request is in flight.
     */
    private var currentStarClickPosition = -1//当前点击收藏的位置

    /**
     * Used together with currentDeleteClickId, so a delete result is applied only if the row at
     * this index is still the same post.
     */
    private var currentDeleteClickPosition = -1//当前点击删除的位置

    private var currentDeleteClickId: String? = null

    /**
     * Also shifts the size arithmetic: with a remind row, the list holds one more entry than the
     * number of posts loaded.
     */
    private var hasNewRemind: Boolean = false//是否有动态通知

    /**
     * Time window taken from the remind count response and passed unchanged to
     * DiscoverDynamicsRemindActivity.
     */
    private var tempStartTime: Long = 0
    private var tempEndTime: Long = 0

    /**
     * Start of the visible period; setUserVisibleHint reports the elapsed time as view_time when
     * the page is hidden.
     */
    private var pageStartTime: Long = 0

    /**
     * Keeps rows in step with changes made on other screens. Every branch looks rows up by post
     * id, not by position, because positions can shift.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (Constant.BEAST_BROADCAST.STAR_DISCOVER_ARTICLE == intent.action) {
                // A star chosen while logged out is stashed in FileUtils. This branch stars it and
                // then resets the slot, so a later broadcast does not star the same post again.
                val discover_article_id = FileUtils.discover_article_id
                if (discover_article_id.isNotEmpty()) {
                    starDiscoverItem(discover_article_id)
                }
                FileUtils.discover_article_id = ""
            } else if (Constant.DISCOVER_BROADCAST.SETUP_AUTHOR == intent.action) {
                val bundle = intent.extras
                val bean = bundle?.getParcelable<DiscoverAuthorInfoBean>(Constant.DISCOVER_KEY_EXTRA.AUTHOR_DATA)
                if (bean != null && mAdapter != null) {
                    // There is no break, so every post by this author gets the new avatar and
                    // nickname, and only when both values are present.
                    for (i in mDiscoverBeanArrayList.indices) {
                        val discoverBean = mDiscoverBeanArrayList[i]
                        if (bean.avatarUrl != null && bean.nickName != null && discoverBean.publisher != null && bean.authorId.toString() == discoverBean.publisher!!.id) {
                            discoverBean.publisher!!.avatarUrl = bean.avatarUrl
                            discoverBean.publisher!!.nickName = bean.nickName
                        }
                    }
                    mAdapter?.notifyDataSetChanged()
                }
            } else if (Constant.DISCOVER_BROADCAST.FAVORITE_DISCOVER == intent.action) {
                val discoverId = intent.getStringExtra(Constant.DISCOVER_KEY_EXTRA.DISCOVER_ID)
                val isFavorite = intent.getBooleanExtra(Constant.DISCOVER_KEY_EXTRA.DISCOVER_FAVORITE_FLAG, false)
                for (i in mDiscoverBeanArrayList.indices) {
                    val discoverBean = mDiscoverBeanArrayList[i]
                    // The count changes only when the state flips. For example, hasStar true with
                    // isFavorite false gives count minus 1, false with true gives plus 1, and an
                    // unchanged state leaves the count as it is.
                    if (discoverBean.star != null && discoverBean.id == discoverId) {
                        if (discoverBean.star!!.hasStar) {
                            if (!isFavorite) {
                                discoverBean.star!!.count = discoverBean.star!!.count - 1
                            }
                        } else {
                            if (isFavorite) {
                                discoverBean.star!!.count = discoverBean.star!!.count + 1
                            }
                        }
                        discoverBean.star!!.hasStar = isFavorite
                    }
                }
                mAdapter?.notifyDataSetChanged()
            } else if (Constant.DISCOVER_BROADCAST.DELETE_DISCOVER == intent.action) {// 删除文章
                val discoverId = intent.getStringExtra(Constant.DISCOVER_KEY_EXTRA.DISCOVER_ID)
                if (discoverId != null) {
                    // Only the first matching row is removed. The break right after the remove
                    // stops the loop from indexing the now shorter list.
                    for (i in mDiscoverBeanArrayList.indices) {
                        if (discoverId == mDiscoverBeanArrayList[i].id) {
                            mDiscoverBeanArrayList.remove(mDiscoverBeanArrayList[i])
                            break
                        }
                    }
                    mAdapter?.notifyDataSetChanged()
                }
            } else if (Constant.DISCOVER_BROADCAST.COMMIT_COMMENT == intent.action) {// 评论文章
                val discoverId = intent.getStringExtra(Constant.DISCOVER_KEY_EXTRA.DISCOVER_ID)
                if (discoverId != null) {
                    for (i in mDiscoverBeanArrayList.indices) {
                        // Only the first row with this id whose actionList contains DELETE and
                        // which has a comment block gets its comment count raised by one.
                        if (discoverId == mDiscoverBeanArrayList[i].id && mDiscoverBeanArrayList[i].actionList != null && mDiscoverBeanArrayList[i].actionList!!.contains("DELETE") && mDiscoverBeanArrayList[i].comment != null) {
                            mDiscoverBeanArrayList[i].comment!!.count = mDiscoverBeanArrayList[i].comment!!.count + 1
                            break
                        }
                    }
                    mAdapter?.notifyDataSetChanged()
                }
            } else if (Constant.DISCOVER_BROADCAST.DELETE_COMMENT == intent.action) {// 删除评论
                val discoverId = intent.getStringExtra(Constant.DISCOVER_KEY_EXTRA.DISCOVER_ID)
                val commentSelectFlag = intent.getBooleanExtra(Constant.DISCOVER_KEY_EXTRA.COMMENT_SELECT_FLAG, false)
                if (discoverId != null) {
                    for (i in mDiscoverBeanArrayList.indices) {
                        // Same match as the comment-commit branch, except that commentSelectFlag
                        // alone also allows the count to drop by one.
                        if (discoverId == mDiscoverBeanArrayList[i].id && (mDiscoverBeanArrayList[i].actionList != null && mDiscoverBeanArrayList[i].actionList!!.contains("DELETE") || commentSelectFlag) && mDiscoverBeanArrayList[i].comment != null) {
                            mDiscoverBeanArrayList[i].comment!!.count = mDiscoverBeanArrayList[i].comment!!.count - 1
                            break
                        }
                    }
                    mAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Last first-visible position that was reported, so each newly settled top row sends the
     * browse event once.
     */
    private var tempPosition = -1

    override fun initLayout(): Int {
        return R.layout.activity_content
    }

    override fun initHeaderView() {

    }

    override fun initData() {
        registerBroadcastReceiver()
        val pullToRefreshRecyclerView = requireView().findViewById<PullToRefreshRecyclerView>(R.id.listview_content_list)
        val refreshableView = pullToRefreshRecyclerView.refreshableView
        // Item clicks arrive here with adapter positions, which index straight into
        // mDiscoverBeanArrayList, remind row included.
        mAdapter = ContentListAdapter(refreshableView, mDiscoverBeanArrayList, object : VideoItemClickListener {

            override fun onStartClick(position: Int) {
                try {
                    val mAdapter = mAdapter
                    if (null != mAdapter) {
                        val recyclerView = requireView().findViewById<PullToRefreshRecyclerView>(R.id.listview_content_list)
                        val listView = recyclerView.refreshableView
                        // Starting one video pauses the others in the list; any exception is only
                        // printed.
                        mAdapter.pauseOtherVideo(listView)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFullScreenClick(position: Int) {
                // Remembered so onActivityResult knows which row's video state to restore. -1
                // means no row.
                currentVideoPlayingFullScreenPosition = position
            }

            override fun onShareClick(position: Int) {
                // Writes this post's id into the same FileUtils slot that the star broadcast
                // branch reads.
                FileUtils.discover_article_id = mDiscoverBeanArrayList[position].id ?: ""
                Constant.KEY_SHARE_FROM = Constant.SHARE_DIALOG_FROM.FROM_DISCOVER

                val shareBean = mDiscoverBeanArrayList[position].share
                if (shareBean != null) {
                    startActivity(ShareUtils.generateDiscoverDetailShareIntent(mContext!!, shareBean))
                    (mContext as MainTabHostFragmentActivity).overridePendingTransition(R.anim.activity_login_entry_anim, R.anim.activity_login_close_anim)
                }
            }

            // When logged in, the star goes straight to the presenter. Otherwise the id and a
            // deeplink tag are stashed and the login dialog is shown, and the
            // STAR_DISCOVER_ARTICLE branch of broadcastReceiver can later read that id back.
            override fun onStarClick(position: Int) {
                currentStarClickPosition = position
                val discoverId = mDiscoverBeanArrayList[position].id
                val isLogin = PreferenceUtils.isLogined(mContext!!)
                if (isLogin) {
                    if (discoverId != null) {
                        if (!discoverId.isNullOrEmpty()) {
                            starDiscoverItem(discoverId)
                        }
                    }
                } else {
                    FileUtils.discover_article_id = discoverId ?: ""
                    FileUtils.deeplink_after_login = Constant.DEEPLINK_AFTER_LOGIN.STRING_DISCOVER_STAR_ARTICLE
                    UIUtils.alertDialogLogin(activity, false)
                }
            }

            override fun onExpand(position: Int) {//点击全文
                val map = HashMap<String, String?>()
                map["id"] = mDiscoverBeanArrayList[position].id
                BeastTrackUtils.onEvent(activity, UIUtils.getString(R.string.event_discover_expand), map)
            }

            override fun onDeleteClick(position: Int) {
                currentDeleteClickPosition = position
                val discoverId = mDiscoverBeanArrayList[position].id
                currentDeleteClickId = discoverId
                if (discoverId != null) {
                    if (!discoverId.isNullOrEmpty()) {
                        // Deletion goes through a confirmation dialog first; the position and id
                        // saved above identify the row when the result comes back.
                        createDeleteDiscoverItemRemindDialog(discoverId)
                    }
                }
            }

            override fun onAuthorClick(position: Int) {
                //跳用户主页
                val authorPageIntent = Intent(mContext, DiscoverPersonalHomePageActivity::class.java)
                // The author page is opened even when there is no publisher id; the extra is
                // simply left out.
                if (mDiscoverBeanArrayList[position].publisher != null && mDiscoverBeanArrayList[position].publisher!!.id != null) {
                    authorPageIntent.putExtra("EXTRA_KEY_FOR_PUBLISHER_ID", mDiscoverBeanArrayList[position].publisher!!.id)
                }
                startActivity(authorPageIntent)
            }

            override fun onDetailClick(position: Int) {//查看详情
                val bundle = Bundle()
                bundle.putString("KEY_EXTRA_DISCOVER_ID", mDiscoverBeanArrayList[position].id)
                startActivityForResult(Intent(mContext, DiscoverDetailActivity::class.java).putExtras(bundle), Constant.BEAST_REQUEST_CODE.REQUEST_CODE_DISCOVER_DETAIL)
            }

            override fun onHasNotUnboxingClick(position: Int) {//查看开箱
            }
            override fun onProductLinkClick(position: Int) {//查看商品
            }

            override fun onDynamicRemindClick() {
                // The remind row is removed only when it has a positive count and at least one
                // other row follows it. hasNewRemind is cleared at the same time so later offsets
                // stop subtracting it.
                if (mDiscoverBeanArrayList.size > 1 && mDiscoverBeanArrayList[0].remindCount > 0) {//清除动态红点
                    mDiscoverBeanArrayList.remove(mDiscoverBeanArrayList[0])
                    hasNewRemind = false
                    mAdapter?.notifyDataSetChanged()
                }
                // This request code leads back to a full refresh in onActivityResult when the
                // remind screen returns RESULT_OK.
                startActivityForResult(Intent(mContext, DiscoverDynamicsRemindActivity::class.java).putExtra("KEY_EXTRA_REMIND_TYPE", "REMIND_TYPE_NEW").putExtra("KEY_EXTRA_START_TIME", tempStartTime).putExtra("KEY_EXTRA_END_TIME", tempEndTime), Constant.BEAST_REQUEST_CODE.REQUEST_CODE_DYNAMIC_NEW)//发现内容动态提醒
            }
        })

        mLayoutManager = LinearLayoutManager(mContext)
        mLayoutManager!!.orientation = LinearLayoutManager.VERTICAL
        val myListViewContent = requireView().findViewById<PullToRefreshRecyclerView>(R.id.listview_content_list)
        myListViewContent.mode = PullToRefreshBase.Mode.BOTH
        refreshableView.adapter = mAdapter
        refreshableView.layoutManager = mLayoutManager
        // The calculator uses the adapter and the layout manager positions to choose one active
        // item at a time as the list scrolls.
        mCalculator = SingleListViewItemActiveCalculator(mAdapter, RecyclerViewItemPositionGetter(mLayoutManager!!, refreshableView))

        refreshableView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Saved because onScrolled has no scroll state of its own and passes this stored
                // value to the calculator.
                mScrollState = refreshableView.scrollState
                if (refreshableView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The calculator is only told about idle scrolling when there are rows to pick
                    // from.
                    if (mAdapter!!.itemCount > 0) {
                        mCalculator!!.onScrollStateIdle()
                    }
                    val manager = recyclerView.layoutManager
                    if (manager is LinearLayoutManager){
                        val currentPosition = manager.findFirstVisibleItemPosition()
                        //保证同一个item不会被多次调用
                        if (currentPosition != tempPosition){
                            tempPosition = currentPosition;
                            // The bounds check guards the case where the list was cleared or
                            // shrank after the scroll started.
                            if (currentPosition >= 0 && mDiscoverBeanArrayList.size > currentPosition){
                                System.out.println("contentFragment currentPosition=$currentPosition")
                                val id = mDiscoverBeanArrayList[currentPosition].id
                                if (id != null){
                                    val map = HashMap<String, String?>()
                                    map["id"] = id
                                    BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_discover_browse_reviewList), map)
                                }
                            }
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Called on every scroll step, using the state recorded in the last
                // onScrollStateChanged.
                mCalculator!!.onScrolled(mScrollState)
            }
        })
        pullToRefreshRecyclerView.setOnRefreshListener(this)
        // First load, which goes through the same full-refresh path as pull-down and retry.
        getDiscoverDynamicRemindCount()
    }

    override fun onResume() {
        super.onResume()
        // Resets the visible-time start each time the fragment resumes.
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Page tracking runs only after the host activity's hasGossipUnboxingTabClicked is set.
        // Showing the page starts the page and its timer; hiding it ends them and reports the
        // duration since pageStartTime.
        if (activity is MainTabHostFragmentActivity && (activity as MainTabHostFragmentActivity).hasGossipUnboxingTabClicked) {
            if (isVisibleToUser) {
                pageStartTime = TimeUtils.getTimeMillis()
                BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_discover))
                BeastTrackUtils.onTimerResume(mContext)
            } else {
                BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_discover))
                Sensor.t("ViewScreenTime", mapOf(
                        "view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)
                ))
                BeastTrackUtils.onTimerPause(mContext)
            }
        }
    }

    override fun initView(view: View) {
        mContext = activity
        val emptyDesc = requireView().findViewById<TextView>(R.id.tvEmptyDesc)
        emptyDesc.text = "暂无八卦信息"
        // Retry is a full refresh: mLoadingFlag is reset so the callbacks clear the list instead
        // of appending.
        requireView().findViewById<Button>(R.id.error_btn_retry).setOnClickListener {
            mLoadingFlag = false
            getDiscoverDynamicRemindCount()
        }
        mDiscoverPagePresenter = DiscoverPagePresenter(activity!!)
        mDiscoverPagePresenter!!.setDiscoverListCallback(this)
        mDiscoverPagePresenter!!.setDeleteDiscoverDetailCallBack(this)
        mDiscoverPagePresenter!!.setStarDiscoverCallBack(this)
        // Both outcomes end in getContentList(0), so a failed remind count still loads the feed,
        // just without the remind row.
        mDiscoverPagePresenter!!.setDiscoverDynamicRemindCountCallBack(object : DiscoverPagePresenter.DiscoverDynamicRemindCountCallBack {
            override fun onGetDiscoverDynamicRemindCountFailed() {
                // The list is cleared only for a full refresh; during a pull-up the loaded rows
                // are kept.
                if (!mLoadingFlag) {
                    mDiscoverBeanArrayList.clear()
                    mAdapter?.notifyDataSetChanged()
                    hasNewRemind = false
                }
                getContentList(0)
            }

            override fun onGetDiscoverDynamicRemindCount(countBean: DynamicRemindCountBean) {
                // The list is cleared here, just before page 0 is requested, and not when the
                // refresh starts. The old rows therefore stay on screen until the remind count
                // arrives.
                if (!mLoadingFlag) {
                    mDiscoverBeanArrayList.clear()
                    mAdapter?.notifyDataSetChanged()
                    // A positive count puts the remind row at index 0, before any posts from page
                    // 0 are appended.
                    if (countBean.count > 0) {
                        val remindBean = DiscoverBean(null, null, null, null, null, null, null, false, DiscoverBean.ITEM_TYPE_DYNAMIC_REMIND)//第一个是动态提示
                        remindBean.remindCount = countBean.count
                        mDiscoverBeanArrayList.add(remindBean)
                        tempStartTime = countBean.startTime
                        tempEndTime = countBean.endTime
                        hasNewRemind = true
                    } else {
                        hasNewRemind = false
                    }
                }
                getContentList(0)
            }
        })
    }

    private fun registerBroadcastReceiver() {
        val filter = IntentFilter()
        filter.addAction(Constant.BEAST_BROADCAST.STAR_DISCOVER_ARTICLE)
        filter.addAction(Constant.DISCOVER_BROADCAST.SETUP_AUTHOR)
        filter.addAction(Constant.DISCOVER_BROADCAST.FAVORITE_DISCOVER)
        filter.addAction(Constant.DISCOVER_BROADCAST.DELETE_DISCOVER)
        filter.addAction(Constant.DISCOVER_BROADCAST.COMMIT_COMMENT)
        filter.addAction(Constant.DISCOVER_BROADCAST.DELETE_COMMENT)
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions. The matching
        // unregister happens in onDestroy.
        activity!!.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
    }

    private fun getContentList(currentCount: Int) {
        // Records, in the shared Constant field, when the latest list request was made.
        Constant.CONTENT_CURRENT_REFRESH_TIME_MILLS = System.currentTimeMillis()
        mDiscoverPagePresenter!!.getDiscoverList(bindToLifecycle(), currentCount, limitCount, null)
    }

    private fun starDiscoverItem(discoverId: String) {
        mDiscoverPagePresenter!!.starDiscoverItem(bindToLifecycle(), discoverId)
    }

    private fun deleteDiscoverItem(discoverId: String) {
        mDiscoverPagePresenter!!.deleteDiscoverItem(bindToLifecycle(), discoverId)
    }

    /**
     * Resets the views to show the list before loading. Logged-out users skip the remind count and
     * go straight to page 0.
     */
    private fun getDiscoverDynamicRemindCount() {
        requireView().findViewById<PullToRefreshRecyclerView>(R.id.listview_content_list).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.layoutEmpty).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.rly_retry).visibility = View.GONE
        val isLogin = PreferenceUtils.isLogined(mContext!!)
        if (isLogin) {
            mDiscoverPagePresenter!!.getDiscoverDynamicRemindCount(bindToLifecycle())
        } else {
            if (!mLoadingFlag) {
                mDiscoverBeanArrayList.clear()
                mAdapter?.notifyDataSetChanged()
                hasNewRemind = false
            }
            getContentList(0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registerReceiver call made in initData.
        activity!!.unregisterReceiver(broadcastReceiver)
    }

    private fun createDeleteDiscoverItemRemindDialog(discoverId: String) {
        val jsDialog = CustomJSDialog.getInstance(mContext)
        jsDialog.setTitle("要删除这条八卦吗？")
        // The presenter is asked to delete only after the user confirms; both buttons dismiss the
        // dialog themselves.
        jsDialog.setPositiveButton("删除", false) { di, i ->
            deleteDiscoverItem(discoverId)
            di!!.dismiss()
        }
        jsDialog.setNegativeButton("取消", false) { di, i -> di!!.dismiss() }
        jsDialog.setCancelable(false)
        jsDialog.showDialog()
    }

    override fun refreshCartSize() {
    }

    override fun onPullDownToRefresh(refreshView: PullToRefreshBase<RecyclerView>) {
        // Full refresh: callbacks will clear the list and reload from offset 0.
        mLoadingFlag = false
        getDiscoverDynamicRemindCount()
    }

    /**
     * For example, with a remind row and 21 rows loaded, mCurrCount becomes 20 and the next page
     * is requested from offset 20.
     */
    override fun onPullUpToRefresh(refreshView: PullToRefreshBase<RecyclerView>) {
        mLoadingFlag = true
        mCurrCount = mDiscoverBeanArrayList.size
        if (hasNewRemind) {
            mCurrCount = mCurrCount - 1
        }
        getContentList(mCurrCount)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constant.BEAST_REQUEST_CODE.CONTENT_VIDEO_CLICK_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            val isPlaying = data.getBooleanExtra("ExtraKeyForIsPlaying", false)
            // When the extra is missing, the silence flag defaults to true, so hasSound comes out
            // false.
            val hasSound = !data.getBooleanExtra("ExtraKeyForIsSlience", true)
            val currentVideoTime = data.getIntExtra(EXTRA_KEY_FOR_CONTENT_VIDEO_CURRENT_TIME, 0)
            // The returned play state, position and sound are written into the row's video model,
            // and the rebind shows them.
            if (currentVideoPlayingFullScreenPosition != -1 && mDiscoverBeanArrayList[currentVideoPlayingFullScreenPosition].annex != null && mDiscoverBeanArrayList[currentVideoPlayingFullScreenPosition].annex!!.video != null) {
                mDiscoverBeanArrayList[currentVideoPlayingFullScreenPosition].annex!!.video!!.isPause = !isPlaying
                mDiscoverBeanArrayList[currentVideoPlayingFullScreenPosition].annex!!.video!!.currentPosition = currentVideoTime
                mDiscoverBeanArrayList[currentVideoPlayingFullScreenPosition].annex!!.video!!.hasSound = hasSound
                mAdapter?.notifyDataSetChanged()
            }
        } else if (requestCode == Constant.BEAST_REQUEST_CODE.REQUEST_CODE_DYNAMIC_NEW && resultCode == Activity.RESULT_OK) {
            // The remind screen returned OK, so the whole feed is reloaded, including a fresh
            // remind count.
            mLoadingFlag = false
            getDiscoverDynamicRemindCount()
        }
    }

    override fun onGetDiscoverListSuccess(discoverListBean: DiscoverListBean) {
        // Stops the pull indicator whether or not anything is added.
        requireView().findViewById<PullToRefreshRecyclerView>(R.id.listview_content_list).onRefreshComplete()
        // Appends only while the loaded rows are fewer than the server total plus the remind row.
        // For example, total 45 with a remind row means 41 rows get the page and 46 rows do not.
        if (discoverListBean.items != null && discoverListBean.items!!.size > 0 && mDiscoverBeanArrayList.size < discoverListBean.total + if (hasNewRemind) 1 else 0) {
            mDiscoverBeanArrayList.addAll(discoverListBean.items!!)
            mAdapter?.notifyDataSetChanged()
        } else {
            // No new items during a pull-up only shows a toast. During a full refresh, the list is
            // hidden and the empty page is shown.
            if (mLoadingFlag) {
                ToastUtils.show("没有更多啦")
            } else {// 当没有数据时，展示空白页面。
                requireView().findViewById<PullToRefreshRecyclerView>(R.id.listview_content_list).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rly_retry).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.layoutEmpty).visibility = View.VISIBLE
            }
        }
    }

    override fun onGetDiscoverListFailed() {
        requireView().findViewById<PullToRefreshRecyclerView>(R.id.listview_content_list).onRefreshComplete()
        // The retry page appears only for a full refresh that has no posts. With a remind row, a
        // size of 1 means only that row is present, and it is cleared as well.
        if (!mLoadingFlag && mDiscoverBeanArrayList.size < if (hasNewRemind) 2 else 1) {
            mDiscoverBeanArrayList.clear()
            mAdapter?.notifyDataSetChanged()

            requireView().findViewById<PullToRefreshRecyclerView>(R.id.listview_content_list).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.layoutEmpty).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rly_retry).visibility = View.VISIBLE
        }
        // Reset on every failure, so the next request is treated as a full refresh.
        mLoadingFlag = false
    }

    override fun onStarDiscoverItemSuccess(discoverId: String, discoverStarBean: DiscoverBean.StarBean) {
        val count = discoverStarBean.count
        val isFavorite = discoverStarBean.hasStar
        // The favorite event records the new state as the string true or false.
        val discoverAction = if (isFavorite) "true" else "false"

        val map = HashMap<String, String?>()
        map["id"] = discoverId
        map["value"] = discoverAction
        BeastTrackUtils.onEvent(activity, UIUtils.getString(R.string.event_discover_favorite), map)

        // The row's model is updated only if the remembered position is still in range and still
        // holds the starred post.
        if (currentStarClickPosition != -1 && mDiscoverBeanArrayList.size > currentStarClickPosition && mDiscoverBeanArrayList[currentStarClickPosition].star != null && mDiscoverBeanArrayList[currentStarClickPosition].id == discoverId) {
            mDiscoverBeanArrayList[currentStarClickPosition].star!!.hasStar = isFavorite
            mDiscoverBeanArrayList[currentStarClickPosition].star!!.count = count
            try {
                if (mLayoutManager != null) {
                    // The visible row's views are patched directly instead of rebinding the whole
                    // list. findViewByPosition returns null for rows that are off screen, and
                    // those rows pick up the updated model when they are next bound.
                    val itemView = mLayoutManager!!.findViewByPosition(currentStarClickPosition)
                    if (itemView != null) {
                        val imageView = itemView.findViewById<ImageView>(R.id.img_content_favorite)
                        imageView?.setImageResource(if (isFavorite) R.drawable.ic_star_red else R.drawable.ic_star_white)
                    }
                }
                if (mLayoutManager != null) {
                    val itemView = mLayoutManager!!.findViewByPosition(currentStarClickPosition)
                    if (itemView != null) {
                        val tvFavoriteCount = itemView.findViewById<TextView>(R.id.tv_content_favorite_count)
                        tvFavoriteCount?.text = count.toString()
                    }
                }
                if (mLayoutManager != null) {
                    val itemView = mLayoutManager!!.findViewByPosition(currentStarClickPosition)
                    if (itemView != null) {
                        val tvFavoriteCount = itemView.findViewById<TextView>(R.id.tv_content_favorite_count)
                        tvFavoriteCount?.visibility = if (count <= 0) View.GONE else View.VISIBLE
                    }
                }
            } catch (e: Exception) {
                // If patching the views throws, a full rebind shows the updated model instead.
                mAdapter?.notifyDataSetChanged()//防止动态刷新报错
            }

        }
    }

    override fun onStarDiscoverAuthFailed(moduleId: String) {
        // Same deferred path as a logged-out star click: stash the id and deeplink tag, then ask
        // the user to log in.
        FileUtils.discover_article_id = moduleId
        FileUtils.deeplink_after_login = Constant.DEEPLINK_AFTER_LOGIN.STRING_DISCOVER_STAR_ARTICLE
        UIUtils.alertDialogLogin(activity, false)
    }

    override fun onDeleteDiscoverDetailCallBackSuccess(isSuccess: Boolean) {
        if (isSuccess) {
            // The row is removed only if the saved position still holds the saved id; otherwise
            // the list is left unchanged and no toast is shown.
            if (currentDeleteClickPosition != -1 && currentDeleteClickPosition < mDiscoverBeanArrayList.size && mDiscoverBeanArrayList[currentDeleteClickPosition].id == currentDeleteClickId) {
                mDiscoverBeanArrayList.remove(mDiscoverBeanArrayList[currentDeleteClickPosition])
                mAdapter?.notifyDataSetChanged()
                ToastUtils.show("删除成功")
            }
        } else {
            ToastUtils.show("删除失败")
        }
    }

    override fun onDeleteDiscoverDetailCallBackFailed(msg: String?) {
        // The presenter's message is shown as is, even when it is null.
        ToastUtils.show(msg)
    }

    /**
     * Written in onScrollStateChanged and read in onScrolled.
     */
    internal var mScrollState: Int = 0
    /**
     * Created in initData; the scroll listener dereferences it with !!, which relies on initData
     * having run first.
     */
    internal var mCalculator: SingleListViewItemActiveCalculator? = null

    private var currentVideoPlayingFullScreenPosition = -1

    companion object {
        /**
         * Intent extra that carries the full-screen video's current time, read in
         * onActivityResult.
         */
        const val EXTRA_KEY_FOR_CONTENT_VIDEO_CURRENT_TIME = "EXTRA_KEY_FOR_CONTENT_VIDEO_CURRENT_TIME"
    }
}
