/*
 * Shows one author's discover page as a single list: an author row at index 0, a title row holding
 * the post total at index 1, then that author's posts, loaded 20 at a time by pulling up from the
 * end. initData reads the publisher id, registers the broadcast receiver, builds the presenter and
 * list, then requests author info; that callback resets the list to the author row and requests
 * the first page, and the list callbacks append the title row and posts or an empty-state row.
 * Broadcasts from other pages keep stars, comment counts, deletions and author edits in sync with
 * the same list. Async results are matched to rows through the remembered click positions or by
 * post id.
 */
package com.ixdeto.thebeast.view.discover.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.coustomview.BeastHeaderView
import com.ixdeto.thebeast.coustomview.dialog.CustomJSDialog
import com.ixdeto.thebeast.model.DiscoverBean
import com.ixdeto.thebeast.model.DiscoverListBean
import com.ixdeto.thebeast.model.discover.DiscoverAuthorInfoBean
import com.ixdeto.thebeast.presenter.main.DiscoverPagePresenter
import com.ixdeto.thebeast.presenter.main.GossipUnboxingPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.ShareUtils
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.main.adapter.ContentListAdapter
import com.ixdeto.thebeast.view.main.listener.VideoItemClickListener
import com.waynell.videolist.visibility.calculator.SingleListViewItemActiveCalculator
import com.waynell.videolist.visibility.scroll.ItemsProvider
import com.waynell.videolist.visibility.scroll.RecyclerViewItemPositionGetter

/**
 *
 * @Description:    发现个人中心
 */
class DiscoverPersonalHomePageActivity : BaseSlidingActivity(), PullToRefreshBase.OnRefreshListener2<RecyclerView>, DiscoverPagePresenter.DiscoverListCallback, GossipUnboxingPresenter.DiscoverAuthorInfoCallBack, DiscoverPagePresenter.DeleteDiscoverDetailCallBack, DiscoverPagePresenter.StarDiscoverCallBack {
    /**
     * Set once the end of the data has been handled, so that later empty responses do not add a
     * second empty-state row; each first-page list response resets it to false.
     */
    private var addFooterViewFlag = false
    /**
     * Shown as the round image in the middle of the header once the list has scrolled more than
     * 76dp, and cleared back to "" above that point.
     */
    private var authorAvatarUrl: String? = null
    /**
     * Starts as the publisher id from the intent ("" when absent) and is replaced by the server's
     * authorId string once author info loads; every list request sends it.
     */
    private var authorId: String? = null
    /**
     * Last author info received from the presenter or from a SETUP_AUTHOR broadcast; it is sent to
     * the edit-profile page and used to check that an edit broadcast concerns this author.
     */
    private var discoverAuthorInfoBean: DiscoverAuthorInfoBean? = null
    /**
     * Created in initListView; every list change below reaches the screen only through a notify
     * call on this adapter.
     */
    private var mAdapter: ContentListAdapter? = null
    /**
     * The same list object is handed to ContentListAdapter, so the adapter reads these rows
     * directly. Row order is author row, title row, then posts, and an empty-state row when there
     * is nothing to show.
     */
    private val mDiscoverBeanArrayList = ArrayList<DiscoverBean>()
    /**
     * Picks the single active list item from scroll events; it is fed by onScrolled with the last
     * scroll state and by onScrollStateIdle when the list stops with items in it.
     */
    private var mCalculator: SingleListViewItemActiveCalculator? = null
    // 发现文章页presenter
    private var mDiscoverPagePresenter: DiscoverPagePresenter? = null
    // 数据是否加载中
    private var mLoadingFlag = false
    /**
     * Latest RecyclerView scroll state from onScrollStateChanged, passed to the calculator on each
     * onScrolled.
     */
    private var mScrollState: Int = 0
    /**
     * Reset on every onResume, so the view_time sent in onPause covers only the most recent
     * resumed span.
     */
    private var pageStartTime: Long = 0
    /**
     * Height of row 0, captured only while row 0 is the first visible row; getScrollYDistance uses
     * it as the height of every row, and it stays 0 until captured.
     */
    private var tempItemHeight = 0
    private var mCurrentFirstVisibleItem = -1
    //当前视频点击全屏状态的index
    private var currentVideoPlayingFullScreenPosition = -1
    //当前视频点击点赞状态的index
    private var currentStarClickPosition = -1
    //当前视频点击列表进入详情的index
    private var currentDetailClickPosition = -1
    //当前点击删除文章的index
    private var currentDeleteClickPosition = -1
    /**
     * First visible position for which a browse event was last sent, so stopping again on the same
     * row does not send a second event.
     */
    private var tempPosition = -1

    companion object {
        // 个人中心页作者信息
        const val EXTRA_KEY_FOR_PARCELABLE_DISCOVER_AUTHOR_INFO = "EXTRA_KEY_FOR_PARCELABLE_DISCOVER_AUTHOR_INFO"
        // 跳转个人中心页带PublisherId
        const val EXTRA_KEY_FOR_PUBLISHER_ID = "EXTRA_KEY_FOR_PUBLISHER_ID"
        //点击全屏获取当前进度
        const val EXTRA_KEY_FOR_CONTENT_VIDEO_CURRENT_TIME = "EXTRA_KEY_FOR_CONTENT_VIDEO_CURRENT_TIME"
    }

    /**
     * The header's left view closes this activity.
     */
    override fun initHeaderView() {
        (findViewById(R.id.beastHeaderView) as BeastHeaderView).leftView.setOnClickListener {
            finish()
        }
    }

    /**
     * Only called when the loaded author is the current user: the search icon becomes the
     * edit-profile button and the cart becomes the dynamic-reminder entry, with its count badge
     * restyled but left hidden.
     */
    private fun initHeaderViewRight() {
        val beastHeaderView = findViewById(R.id.beastHeaderView) as BeastHeaderView
        beastHeaderView.img_search.visibility = View.VISIBLE
        beastHeaderView.layout_shopping_car.visibility = View.VISIBLE
        beastHeaderView.img_search.setImageResource(R.drawable.icon_discover_edit_profile)
        beastHeaderView.img_search.setOnClickListener{
            goToEditProfile()
        }
        beastHeaderView.img_shopping_car.setImageResource(R.drawable.icon_discover_dynamic_remind)
        beastHeaderView.tv_cart_size.visibility = View.GONE
        beastHeaderView.tv_cart_size.background = beastHeaderView.resources.getDrawable(R.drawable.icon_bg_discover_dynamic_remind_count)
        // The cast assumes the badge sits in a RelativeLayout and throws otherwise; the edited
        // params are set back below so the new right margin applies.
        val layoutParams = beastHeaderView.tv_cart_size.layoutParams as RelativeLayout.LayoutParams
        beastHeaderView.tv_cart_size.height = UIUtils.dp2px(16)
        beastHeaderView.tv_cart_size.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10F)
        beastHeaderView.tv_cart_size.setPadding(UIUtils.dp2px(5F), 0, UIUtils.dp2px(5F), 0)
        layoutParams.setMargins(0, 0,UIUtils.dp2px(8), 0)
        beastHeaderView.tv_cart_size.layoutParams = layoutParams
        beastHeaderView.layout_shopping_car.setOnClickListener { v ->
            val intent = Intent(beastHeaderView.mContext, DiscoverDynamicsRemindActivity::class.java)
            //其他地方进入动态提醒列表
            intent.putExtra("KEY_EXTRA_REMIND_TYPE", "REMIND_TYPE_NORMAL")
            startActivity(intent)
        }
    }

    /**
     * If author info has not loaded yet the bundle stays empty and the edit page is opened without
     * author data.
     */
    private fun goToEditProfile() {
        val intent = Intent(mContext, DiscoverEditProfileActivity::class.java)
        val bundle = Bundle()
        discoverAuthorInfoBean?.let {
            bundle.putParcelable(EXTRA_KEY_FOR_PARCELABLE_DISCOVER_AUTHOR_INFO, it)
        }
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * A missing intent or extra gives an author id of "". The order matters: initListView creates
     * the presenter, and getDiscoverAuthInfo dereferences it with !!, so it must run after
     * initListView.
     */
    override fun initData() {
        authorId = if (intent == null || intent.getStringExtra(EXTRA_KEY_FOR_PUBLISHER_ID) == null) ""
        else intent.getStringExtra(EXTRA_KEY_FOR_PUBLISHER_ID)
        registerBroadcastReceiver()
        initListView()
        getDiscoverAuthInfo()
    }

    override fun initLayout(): Int {
        return R.layout.activity_discover_personal_homepage
    }

    /**
     * Sets mContext, which initListView uses for the layout manager and the adapter's click
     * handlers. Retry hides the error layout, shows the list again and repeats the author-info
     * request, whose success rebuilds the list from scratch.
     */
    override fun initView() {
        mContext = this
        findViewById<Button>(R.id.error_btn_retry).setOnClickListener {
            findViewById<RelativeLayout>(R.id.rly_retry).visibility = View.GONE
            findViewById<PullToRefreshRecyclerView>(R.id.listViewDiscoverContent).visibility = View.VISIBLE
            getDiscoverAuthInfo()
        }
    }


    /**
     * Registers this activity for all four presenter callbacks. The mode PULL_FROM_END means only
     * the pull-up gesture loads data; onPullDownToRefresh does nothing.
     */
    private fun initListView() {
        mDiscoverPagePresenter = DiscoverPagePresenter(this)
        mDiscoverPagePresenter!!.run {
            setDiscoverListCallback(this@DiscoverPersonalHomePageActivity)
            setDiscoverAuthorInfoCallBack(this@DiscoverPersonalHomePageActivity)
            setDeleteDiscoverDetailCallBack(this@DiscoverPersonalHomePageActivity)
            setStarDiscoverCallBack(this@DiscoverPersonalHomePageActivity)
        }
        findViewById<PullToRefreshRecyclerView>(R.id.listViewDiscoverContent).setOnRefreshListener(this)
        val mLayoutManager = LinearLayoutManager(mContext)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<PullToRefreshRecyclerView>(R.id.listViewDiscoverContent).apply {
            refreshableView.layoutManager = mLayoutManager
            mode = PullToRefreshBase.Mode.PULL_FROM_END
            mAdapter = ContentListAdapter(refreshableView, mDiscoverBeanArrayList, object : VideoItemClickListener {
                // Remembers the row and opens the detail page for a result, but onActivityResult
                // does not act on this request code; changes made there reach this list through
                // the registered broadcasts.
                override fun onDetailClick(position: Int) {
                    currentDetailClickPosition = position
                    val intentdiscoverContentDetail = Intent(mContext, DiscoverDetailActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString("KEY_EXTRA_DISCOVER_ID", mDiscoverBeanArrayList[position].id)
                    intentdiscoverContentDetail.putExtras(bundle)
                    startActivityForResult(intentdiscoverContentDetail, Constant.BEAST_REQUEST_CODE.REQUEST_CODE_DISCOVER_DETAIL)
                }


                // Pauses videos in the other rows when one starts; any exception is printed and
                // swallowed so the tap itself is not interrupted.
                override fun onStartClick(position: Int) {
                    try {
                        mAdapter!!.pauseOtherVideo(findViewById<PullToRefreshRecyclerView>(R.id.listViewDiscoverContent).refreshableView)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // When logged in, a row with a null id is starred not at all. When logged out, the
                // id and a deep-link tag are kept in FileUtils so that the
                // STAR_DISCOVER_ARTICLE_HOMEPAGE broadcast after login can star the same post.
                override fun onStarClick(position: Int) {
                    currentStarClickPosition = position
                    val discoverId = mDiscoverBeanArrayList[position].id
                    if (PreferenceUtils.isLogined(mContext)) {//登录态进行点赞
                        discoverId?.let { starDiscoverItem(it) }
                    } else {//跳转登录，登录后定位原始文章点赞
                        FileUtils.discover_article_id = discoverId ?: ""
                        FileUtils.deeplink_after_login = Constant.DEEPLINK_AFTER_LOGIN.STRING_DISCOVER_STAR_ARTICLE_HOMEPAGE
                        UIUtils.alertDialogLogin(mContext, false)
                    }
                }

                // Only recorded here; onActivityResult later writes the fullscreen player's state
                // back to this row.
                override fun onFullScreenClick(position: Int) {
                    currentVideoPlayingFullScreenPosition = position
                }

                // The id is kept in FileUtils before sharing; the share screen opens only when the
                // row has share data.
                override fun onShareClick(position: Int) {
                    //点击分享将discover_article_id放到内存
                    FileUtils.discover_article_id = mDiscoverBeanArrayList[position].id ?: ""
                    Constant.KEY_SHARE_FROM = Constant.SHARE_DIALOG_FROM.FROM_DISCOVER

                    mDiscoverBeanArrayList[position].share?.let {
                        startActivity(ShareUtils.generateDiscoverDetailShareIntent(mContext, it))
                        overridePendingTransition(R.anim.activity_login_entry_anim, R.anim.activity_login_close_anim)
                    }
                }

                override fun onAuthorClick(position: Int) {
                }

                // The position is recorded before the id check, so a row with no id still updates
                // currentDeleteClickPosition but opens no dialog.
                override fun onDeleteClick(position: Int) {
                    currentDeleteClickPosition = position
                    val discoverId = mDiscoverBeanArrayList[position].id
                    if (discoverId.isNullOrEmpty()) return
                    createDeleteDiscoverItemRemindDialog(discoverId!!)
                }

                override fun onHasNotUnboxingClick(position: Int) {
                }

                override fun onProductLinkClick(position: Int) {
                }

                override fun onExpand(clickPosition: Int) {
                }

                override fun onDynamicRemindClick() {
                    val intent = Intent(mContext, DiscoverDynamicsRemindActivity::class.java)
                    intent.putExtra("KEY_EXTRA_REMIND_TYPE", "REMIND_TYPE_NEW")
                    startActivity(intent)
                }
            })
            // The adapter is cast to ItemsProvider, which throws if ContentListAdapter does not
            // implement it; the position getter reads visible rows from the same layout manager.
            mCalculator = SingleListViewItemActiveCalculator(mAdapter as ItemsProvider, RecyclerViewItemPositionGetter(mLayoutManager, refreshableView))
            refreshableView.adapter = mAdapter
            // Asks the parent not to intercept touch events that start on the list, so the parent
            // does not take those gestures; returning false leaves the event to normal handling.
            setOnTouchListener { v, event ->
                findViewById<PullToRefreshRecyclerView>(R.id.listViewDiscoverContent).parent.requestDisallowInterceptTouchEvent(true)
                false
            }
            refreshableView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Stored so that onScrolled can pass the current state to the calculator.
                    mScrollState = newState
                    when (newState) {
                        RecyclerView.SCROLL_STATE_IDLE -> {
                            // The calculator is only told about idle when the adapter has items.
                            if (mAdapter!!.itemCount > 0) {
                                mCalculator!!.onScrollStateIdle()
                            }
                            val layoutManager = recyclerView.layoutManager
                            if (layoutManager is LinearLayoutManager) {
                                val currentPosition = layoutManager.findFirstVisibleItemPosition()
                                // A browse event is sent only when the first visible row changed
                                // since the last idle. For example, stopping at row 5 after row 3
                                // sends row 5's id, and stopping at row 5 again sends nothing;
                                // author, title and empty rows have no id, so they send nothing.
                                if (currentPosition != tempPosition) {
                                    tempPosition = currentPosition
                                    if (currentPosition >= 0 && mDiscoverBeanArrayList.size > currentPosition) {
                                        println("discoverPersonalHomePageActivity currentPosition=$currentPosition")
                                        val id = mDiscoverBeanArrayList[currentPosition].id
                                        if (null != id) {
                                            val map = HashMap<String, String>()
                                            map["id"] = id
                                            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_discover_browse), map)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Runs on every scroll step, so the header avatar toggles as soon as the estimated
                // offset crosses 76dp.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    mCalculator!!.onScrolled(mScrollState)
                    val layoutManager = recyclerView.layoutManager
                    if (layoutManager is LinearLayoutManager) {
                        (this@DiscoverPersonalHomePageActivity.findViewById(R.id.beastHeaderView) as BeastHeaderView).setMiddleRoundImage(if (getScrollYDistance(layoutManager) > UIUtils.dp2px(76)) authorAvatarUrl else "")
                    }
                }
            })
        }
    }

    /**
     * Estimates the vertical scroll offset as position times the height of row 0, minus the top of
     * the first visible row. For example, with row 0 at 300px and row 2 first visible at top -50,
     * the result is 2*300+50=650. It is exact only while rows match row 0's height.
     */
    private fun getScrollYDistance(layoutManager: LinearLayoutManager): Int {
        val position = layoutManager.findFirstVisibleItemPosition()
        val firstVisiableChildView = layoutManager.findViewByPosition(position)
        if (position == 0) {
            tempItemHeight = firstVisiableChildView?.height ?: 0
        }
        return position * tempItemHeight - (firstVisiableChildView?.top ?: 0)
    }

    /**
     * Six actions are handled by broadcastReceiver; the receiver is registered here from initData
     * and unregistered in onDestroy.
     */
    private fun registerBroadcastReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Constant.BEAST_BROADCAST.STAR_DISCOVER_ARTICLE_HOMEPAGE)
        intentFilter.addAction(Constant.DISCOVER_BROADCAST.SETUP_AUTHOR)
        intentFilter.addAction(Constant.DISCOVER_BROADCAST.FAVORITE_DISCOVER)
        intentFilter.addAction(Constant.DISCOVER_BROADCAST.DELETE_DISCOVER)
        intentFilter.addAction(Constant.DISCOVER_BROADCAST.COMMIT_COMMENT)
        intentFilter.addAction(Constant.DISCOVER_BROADCAST.DELETE_COMMENT)
        registerReceiver(broadcastReceiver, intentFilter)
    }

    /**
     * Runs on the main thread and branches on the action; each branch edits mDiscoverBeanArrayList
     * in place and then refreshes the adapter.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The stored id is cleared in every case, so a pending post is starred at most once
            // after login.
            if (intent.action == Constant.BEAST_BROADCAST.STAR_DISCOVER_ARTICLE_HOMEPAGE) {//登录后自动点赞
                val discoverArticleId = FileUtils.discover_article_id
                if (!discoverArticleId.isNullOrEmpty()) {
                    starDiscoverItem(discoverArticleId)
                }
                FileUtils.discover_article_id = ""
            } else if (intent.action == Constant.DISCOVER_BROADCAST.SETUP_AUTHOR) {
                //编辑信息返回刷新头像，昵称，信息
                intent.extras?.run {
                    val authorInfo = getParcelable<DiscoverAuthorInfoBean>(Constant.DISCOVER_KEY_EXTRA.AUTHOR_DATA)
                    authorInfo?.let {
                        // Applies only when the edited author matches the loaded one; if no author
                        // info has loaded, the comparison is made against -1.
                        if (it.authorId == (discoverAuthorInfoBean?.authorId ?: -1)) {
                            authorAvatarUrl = it.avatarUrl
                            discoverAuthorInfoBean = it
                            // This overwrites index 0 on the assumption that it is the author row.
                            if (mDiscoverBeanArrayList.size > 0) {
                                mDiscoverBeanArrayList[0].mAuthorInfoBean = authorInfo
                                mAdapter?.notifyDataSetChanged()
                            } else if (mDiscoverBeanArrayList.size == 0) {
                                // With an empty list, the author row is rebuilt and the first page
                                // requested, just as after loading author info.
                                DiscoverBean(null, null, null, null, null,
                                        null, null, false,
                                        DiscoverBean.ITEM_TYPE_AUTHOR).apply {
                                    mAuthorInfoBean = authorInfo
                                    mDiscoverBeanArrayList.add(this)
                                    mAdapter?.notifyDataSetChanged()
                                    getContentList(0)
                                }
                            }
                        }
                        // This runs even when the id check above failed, updating the avatar and
                        // nickname on every post whose publisher id matches the edited author.
                        for (bean in mDiscoverBeanArrayList) {
                            if (bean.publisher?.id == it.authorId.toString()) {
                                bean.publisher?.avatarUrl = it.avatarUrl
                                bean.publisher?.nickName = it.nickName
                                mAdapter?.notifyDataSetChanged()
                            }
                        }

                    }
                }
            } else if (intent.action == Constant.DISCOVER_BROADCAST.FAVORITE_DISCOVER) {
                val id = intent.getStringExtra(Constant.DISCOVER_KEY_EXTRA.DISCOVER_ID)
                val favoriteFlag = intent.getBooleanExtra(Constant.DISCOVER_KEY_EXTRA.DISCOVER_FAVORITE_FLAG, false)
                // The count changes only when the star state actually flips. For example,
                // hasStar=true, count=10 and flag false gives count 9 and hasStar false. A flag
                // equal to the current state leaves the count alone, so this page's own broadcast
                // from onStarDiscoverItemSuccess does not count twice.
                mDiscoverBeanArrayList.forEach { discoverBean ->
                    discoverBean.star?.run {
                        if (discoverBean.id == id) {
                            if (hasStar) {//已经点赞，需要取消赞
                                if (!favoriteFlag) count--
                            } else {//没有点赞，需要设置赞
                                if (favoriteFlag) count++
                            }
                            hasStar = favoriteFlag
                        }
                    }
                }
                mAdapter?.notifyDataSetChanged()
            } else if (intent.action == Constant.DISCOVER_BROADCAST.DELETE_DISCOVER) {
                val discoverId = intent.getStringExtra(Constant.DISCOVER_KEY_EXTRA.DISCOVER_ID)
                discoverId?.run {
                    // Only the first row with that id is removed, and the loop breaks at once so
                    // the removal does not disturb the iteration.
                    for (discoverBean in mDiscoverBeanArrayList) {
                        if (discoverBean.id == discoverId) {
                            mDiscoverBeanArrayList.remove(discoverBean)
                            break
                        }
                    }
                    // The title row at index 1 holds the total, and it is decremented only while
                    // it is above 0.
                    if (mDiscoverBeanArrayList.size > 1) {//2代表标题和footer
                        if (mDiscoverBeanArrayList[1].totalCount > 0) {
                            mDiscoverBeanArrayList[1].totalCount = mDiscoverBeanArrayList[1].totalCount - 1
                        }
                    }
                    mAdapter?.notifyDataSetChanged()
                }
            } else if (intent.action == Constant.DISCOVER_BROADCAST.COMMIT_COMMENT) {//详情页面发布评论
                val discoverId = intent.getStringExtra(Constant.DISCOVER_KEY_EXTRA.DISCOVER_ID)
                discoverId?.run {
                    // Only the first row with that id that offers a "DELETE" action and has
                    // comment data is incremented; if none qualifies, the counts are unchanged but
                    // the adapter is still refreshed.
                    for (discoverBean in mDiscoverBeanArrayList) {
                        if (discoverId == discoverBean.id) {//id相等
                            if (discoverBean.actionList?.contains("DELETE") == true
                                    && discoverBean.comment != null) {//可以删除
                                discoverBean.comment!!.count = discoverBean.comment!!.count + 1
                                break
                            }
                        }
                    }
                    mAdapter?.notifyDataSetChanged()
                }
            } else if (intent.action == Constant.DISCOVER_BROADCAST.DELETE_COMMENT) {//详情页面删除评论
                val discoverId = intent.getStringExtra(Constant.DISCOVER_KEY_EXTRA.DISCOVER_ID)
                val isSelfComment = intent.getBooleanExtra(Constant.DISCOVER_KEY_EXTRA.COMMENT_SELECT_FLAG, false)
                discoverId?.run {
                    for (discoverBean in mDiscoverBeanArrayList) {
                        if (discoverId == discoverBean.id) {//id相等
                            // Unlike the commit branch, a decrement is also allowed when the
                            // broadcast flags the comment as the user's own, even without a
                            // "DELETE" action.
                            if ((discoverBean.actionList?.contains("DELETE") == true
                                            || isSelfComment) && discoverBean.comment != null) {//详情页面有删除权限或者自己评论
                                discoverBean.comment!!.count = discoverBean.comment!!.count - 1
                                break
                            }
                        }
                    }
                    mAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * This method and the wrappers below dereference the presenter with !!, so they must not run
     * before initListView.
     */
    private fun getDiscoverAuthInfo() {
        mDiscoverPagePresenter!!.getDiscoverAuthorInfo(bindToLifecycle(), authorId ?: "")
    }

    private fun getContentList(currentCounts: Int) {
        // The offset is the number of posts already loaded, and each page requests 20.
        mDiscoverPagePresenter!!.getDiscoverList(bindToLifecycle(), currentCounts, 20, authorId)
    }

    private fun starDiscoverItem(discoverId: String) {
        mDiscoverPagePresenter!!.starDiscoverItem(bindToLifecycle(), discoverId)
    }

    private fun getDiscoverDynamicRemindCount() {
        mDiscoverPagePresenter!!.getDiscoverDynamicRemindCount(bindToLifecycle())
    }

    private fun deleteDiscoverItem(discoverId: String) {
        mDiscoverPagePresenter!!.deleteDiscoverItem(bindToLifecycle(), discoverId)
    }

    /**
     * Deletion is requested only from the positive button, and both buttons dismiss the dialog
     * themselves.
     */
    private fun createDeleteDiscoverItemRemindDialog(discoverId: String) {
        CustomJSDialog.getInstance(mContext).run {
            setTitle("要删除这条八卦吗？")

            setPositiveButton("删除", false, DialogInterface.OnClickListener { dialog, which ->
                deleteDiscoverItem(discoverId)
                dialog?.dismiss()
            })

            setNegativeButton("取消", false, DialogInterface.OnClickListener { dialog, which ->
                dialog?.dismiss()
            })
            this.showDialog()
        }
    }

    override fun refreshCartSize() {
    }

    /**
     * Only the fullscreen-video result is handled, and it is written to the row saved by
     * onFullScreenClick. For example, playing=true, silence=false and time 12000 give
     * isPause=false, hasSound=true and currentPosition=12000; a missing silence extra defaults to
     * silent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK &&
                requestCode == Constant.BEAST_REQUEST_CODE.CONTENT_VIDEO_CLICK_REQUEST && data != null) {
            val isPlaying = data.getBooleanExtra("ExtraKeyForIsPlaying", false)
            val hasSound = !data.getBooleanExtra("ExtraKeyForIsSlience", true)
            val intentCurrentTime = data.getIntExtra(EXTRA_KEY_FOR_CONTENT_VIDEO_CURRENT_TIME, 0)
            // 只更新点击全屏视频的状态
            if (currentVideoPlayingFullScreenPosition != -1 && mDiscoverBeanArrayList[currentVideoPlayingFullScreenPosition].annex != null && mDiscoverBeanArrayList[currentVideoPlayingFullScreenPosition].annex!!.video != null) {
                mDiscoverBeanArrayList[currentVideoPlayingFullScreenPosition].annex!!.video!!.isPause = !isPlaying
                mDiscoverBeanArrayList[currentVideoPlayingFullScreenPosition].annex!!.video!!.currentPosition = intentCurrentTime
                mDiscoverBeanArrayList[currentVideoPlayingFullScreenPosition].annex!!.video!!.hasSound = hasSound
                if (null != mAdapter) {
                    mAdapter!!.notifyDataSetChanged()
                }
            }
        }
    }



    /**
     * Page tracking starts here and is ended in onPause, so each resume and pause pair forms one
     * timed visit.
     */
    override fun onResume() {
        super.onResume()
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_discover_homepage))
        BeastTrackUtils.onTimerResume(mContext)
        //进入起始时间
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_discover_homepage))
        Sensor.t("ViewScreenTime", mapOf(Pair("view_time", TimeUtils.getVisitTimeDuration(pageStartTime))))
        BeastTrackUtils.onTimerPause(mContext)
    }

    /**
     * Matches the registerReceiver call made from initData.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(broadcastReceiver)
    }

    override fun onPullDownToRefresh(refreshView: PullToRefreshBase<RecyclerView>?) {
    }

    /**
     * The offset skips the author and title rows. For example, author, title and 20 posts make 22
     * rows and give offset 20. With fewer than two rows nothing is requested.
     */
    override fun onPullUpToRefresh(refreshView: PullToRefreshBase<RecyclerView>?) {
        if (mDiscoverBeanArrayList.size >= 2) {//2代表标题和footer
            mLoadingFlag = true
            getContentList(mDiscoverBeanArrayList.size - 2)//2代表标题和footer
        }
    }

    /**
     * The refresh indicator is stopped first in both the first-page and the load-more case.
     */
    override fun onGetDiscoverListSuccess(discoverListBean: DiscoverListBean) {
        findViewById<PullToRefreshRecyclerView>(R.id.listViewDiscoverContent).onRefreshComplete()
        // A first page adds the title row with the server total and clears the end-of-data flag.
        if (!mLoadingFlag) {//不是继续加载
            addFooterViewFlag = false
            DiscoverBean(null, null, null, null,
                    null, null, null, false,
                    DiscoverBean.ITEM_TYPE_HOMEPAGE_TITLE).apply {
                this.totalCount = discoverListBean.total
                this@DiscoverPersonalHomePageActivity.mDiscoverBeanArrayList.add(this)
            }
        }
        // Posts are appended while the list is shorter than total + 2. For example, with total 25:
        // 2 rows < 27 leads to 22 rows, a pull-up then reaches 27, and the next, empty response
        // falls to the else branch.
        if (discoverListBean.items != null && discoverListBean.items!!.size > 0
                && mDiscoverBeanArrayList.size < discoverListBean.total + 2) {//还有数据更新，2表示标题和footer
            mDiscoverBeanArrayList.addAll(discoverListBean.items!!)
        } else if (!addFooterViewFlag) {//没有更多数据,footer默认已经添加完成标志addFooter
            // Fewer than three rows means only the author and title rows exist, so the empty-state
            // row is added; with posts already shown, only the flag is set.
            if (mDiscoverBeanArrayList.size < 3) {//2表示标题和footer
                DiscoverBean(null, null, null, null,
                        null, null, null, false,
                        DiscoverBean.ITEM_TYPE_EMPTY).apply {
                    mDiscoverBeanArrayList.add(this)
                }
            }
            addFooterViewFlag = true//添加footer标志变量
        }
        mAdapter?.notifyDataSetChanged()
        // Cleared after the update so that the next response is treated as a first page unless
        // another pull-up sets it.
        mLoadingFlag = false
    }

    /**
     * On a failed pull-up, nothing is added; only the refresh indicator stops.
     */
    override fun onGetDiscoverListFailed() {
        findViewById<PullToRefreshRecyclerView>(R.id.listViewDiscoverContent).onRefreshComplete()
        // A failed first load adds a title row with a total of 0, plus an empty-state row if none
        // was added yet.
        if (!mLoadingFlag) {
            DiscoverBean(null, null, null, null,
                    null, null, null, false,
                    DiscoverBean.ITEM_TYPE_HOMEPAGE_TITLE).apply {
                this.totalCount = 0
                mDiscoverBeanArrayList.add(this)
            }
        }
        if (!mLoadingFlag && !addFooterViewFlag) {
            DiscoverBean(null, null, null, null,
                    null, null, null, false,
                    DiscoverBean.ITEM_TYPE_EMPTY).apply {
                mDiscoverBeanArrayList.add(this)
                addFooterViewFlag = true//添加footer标志变量
            }
        }
        mAdapter?.notifyDataSetChanged()
        mLoadingFlag = false
    }

    /**
     * Sends a tracking event with the post id and its new star state before updating the row.
     */
    override fun onStarDiscoverItemSuccess(discoverId: String, discoverStarBean: DiscoverBean.StarBean) {
        val hasStar = discoverStarBean.hasStar
        val count = discoverStarBean.count
        val map = HashMap<String, String>()
        map["id"] = discoverId
        map["value"] = hasStar.toString()
        BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_discover_favorite), map)
        // The result is written to the row whose id matches the response, then broadcast so other
        // pages sync their star state.
        val starPosition = mDiscoverBeanArrayList.indexOfFirst { it.id == discoverId }
        if (starPosition != -1) {
            // The row is assumed to carry star data, and it is dereferenced with !!.
            mDiscoverBeanArrayList[starPosition].star!!.hasStar = hasStar
            mDiscoverBeanArrayList[starPosition].star!!.count = count
            if (null != mAdapter) {
                mAdapter!!.updateSingleRow(findViewById<PullToRefreshRecyclerView>(R.id.listViewDiscoverContent).refreshableView,
                        starPosition, 0)
            }
            // The broadcast tells other pages the new state; this page's own receiver also gets
            // it, but the state already matches, so the count is not changed again.
            val intent = Intent(Constant.DISCOVER_BROADCAST.FAVORITE_DISCOVER)
            intent.putExtra(Constant.DISCOVER_KEY_EXTRA.DISCOVER_ID, mDiscoverBeanArrayList[starPosition].id)
            intent.putExtra(Constant.DISCOVER_KEY_EXTRA.DISCOVER_FAVORITE_FLAG, mDiscoverBeanArrayList[starPosition].star!!.hasStar)
            sendBroadcast(intent)
        }
    }

    /**
     * The presenter reports an auth failure, so the same login deferral as an unauthenticated tap
     * is set up and the login dialog is shown.
     */
    override fun onStarDiscoverAuthFailed(moduleId: String) {
        FileUtils.discover_article_id = moduleId
        FileUtils.deeplink_after_login = Constant.DEEPLINK_AFTER_LOGIN.STRING_DISCOVER_STAR_ARTICLE_HOMEPAGE
        UIUtils.alertDialogLogin(mContext, false)
    }

    /**
     * The header's right-hand icons appear only for the user's own profile. authorId is replaced
     * with the server's id so that later list requests use it.
     */
    override fun onGetDiscoverAuthorInfoSuccess(infoBean: DiscoverAuthorInfoBean) {
        if (infoBean.self) {
            initHeaderViewRight()
        }
        discoverAuthorInfoBean = infoBean
        authorId = infoBean.authorId.toString()
        authorAvatarUrl = infoBean.avatarUrl
        // Both branches reset the list to a single author row and request the first page. A
        // missing avatar or nickname also notifies the adapter at once and opens edit profile;
        // otherwise, the screen refreshes when the list result arrives.
        if (infoBean.avatarUrl.isNullOrEmpty() || infoBean.nickName.isNullOrEmpty()) {
            mDiscoverBeanArrayList.clear()
            mDiscoverBeanArrayList.add(DiscoverBean(null, null, null, null,
                    null, null, null, false,
                    DiscoverBean.ITEM_TYPE_AUTHOR).apply {
                mAuthorInfoBean = infoBean
            })
            mAdapter?.notifyDataSetChanged()
            getContentList(0)
            goToEditProfile()
        } else {
            mDiscoverBeanArrayList.clear()
            mDiscoverBeanArrayList.add(DiscoverBean(null, null, null, null,
                    null, null, null, false,
                    DiscoverBean.ITEM_TYPE_AUTHOR).apply {
                mAuthorInfoBean = infoBean
            })
            getContentList(0)
        }
    }

    /**
     * Hides the list and shows the retry layout, whose button repeats the request from initView.
     */
    override fun onGetDiscoverAuthorInfoFailed() {
        findViewById<PullToRefreshRecyclerView>(R.id.listViewDiscoverContent).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rly_retry).visibility = View.VISIBLE
    }

    override fun onDeleteDiscoverDetailCallBackSuccess(isSuccess: Boolean) {
        if (isSuccess) {
            // sendBroadcast is delivered after this callback returns, so the row is already
            // removed by index below when the receiver runs; there, the broadcast mainly lowers
            // the total on the title row.
            val intent = Intent(Constant.DISCOVER_BROADCAST.DELETE_DISCOVER)
            intent.putExtra(Constant.DISCOVER_KEY_EXTRA.DISCOVER_ID, mDiscoverBeanArrayList[currentDeleteClickPosition].id)
            sendBroadcast(intent) //当前页面也需要更新记录数

            if (currentDeleteClickPosition != -1 && currentDeleteClickPosition < mDiscoverBeanArrayList.size) {
                mDiscoverBeanArrayList.remove(mDiscoverBeanArrayList[currentDeleteClickPosition])
                mAdapter?.notifyDataSetChanged()
            }
        } else {
            ToastUtils.show("删除失败")
        }
    }

    /**
     * Shows the presenter's message as a toast; the list is left unchanged.
     */
    override fun onDeleteDiscoverDetailCallBackFailed(msg: String?) {
        ToastUtils.show(msg)
    }
}
