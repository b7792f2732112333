/*
 * Shows the "ALL" tab of the user's message list in a pull-to-refresh recycler, paging 20 items at
 * a time from NetApi into mDataList, which the adapter reads directly. onResume, both pull
 * gestures and the retry button call getDataMessageList with an offset. Its observer either
 * replaces the list (offset 0) or appends to it, and it places a synthetic row with id "-1" first
 * when system notifications are off and a "nomore" footer row after the last page. Tapping a row
 * follows its link, and swiping deletes it through getDataDeleteMessage. Ids of rows scrolled into
 * view collect in readedMessageIdList, and runnable sends them one second after scrolling stops.
 */
package com.ixdeto.thebeast.view.my.message.fragment

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshSwipeXRecyclerView
import com.handmark.pulltorefresh.library.XSwipeMenuRecyclerView
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseFragment
import com.ixdeto.thebeast.base.BeastWebviewActivity
import com.ixdeto.thebeast.coustomview.ItemDecoration.ListViewDecoration
import com.ixdeto.thebeast.coustomview.listener.OnItemClickListener
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.BeastMessageBean
import com.ixdeto.thebeast.model.bean.BeastMessageListBean
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkHelper
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.GsonUtils
import com.ixdeto.thebeast.utils.NetWorkUtils
import com.ixdeto.thebeast.utils.NotificationsUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.ProgressDialogUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.my.message.MyMessageSlidingActivity
import com.ixdeto.thebeast.view.my.message.adapter.MessageListRecyclerViewAdapter
import com.yanzhenjie.recyclerview.swipe.Closeable
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener
import com.yanzhenjie.recyclerview.swipe.SwipeMenu
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem
import io.reactivex.disposables.Disposable
import java.util.LinkedList
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * 信息全部
 */
class MessageAllFragment : BaseFragment(), PullToRefreshBase.OnRefreshListener2<XSwipeMenuRecyclerView> {

    /**
     * Assigned in initView from the hosting activity; the adapter, the listeners and every request
     * use it, so initView must run before any of them.
     */
    private lateinit var mContext: Context
    /**
     * Offset of the next page to request, set to the current list size just before a load-more.
     */
    var mCurrCount: Int = 0
    /**
     * True while an appending (offset > 0) request is in flight and false for first-page loads;
     * the offline path in doOnSubscribe reads it to decide whether to swap in the retry layout.
     */
    var mLoadingFlag: Boolean = false
    var messageListRecyclerViewAdapter: MessageListRecyclerViewAdapter? = null
    /**
     * Sent as the tab argument of every list request.
     */
    private val tab = "ALL"
    /**
     * Page size sent with every list request.
     */
    private val mItemCount = 20
    /**
     * The adapter holds this same instance, so after initData the code only mutates it and never
     * reassigns it; otherwise the adapter would keep showing a stale list.
     */
    var mDataList: LinkedList<BeastMessageBean> = LinkedList()
    override fun refreshCartSize() {}

    /**
     * Reused analytics parameter map, cleared before each event so only the current index is sent.
     */
    private val ummap = HashMap<String, String>()
    /**
     * Re-read in onResume from NotificationsUtils. While it is false, index 0 holds the synthetic
     * settings row, so server offsets are shifted by one and taps and swipes on row 0 are handled
     * locally.
     */
    var isPushSettingOpen = true
    /**
     * A set, so rows seen over many scroll pauses are stored once. getDataMarkReadMessage strips
     * the synthetic ids "-1" and "nomore" from this same object in place.
     */
    val readedMessageIdList = HashSet<String>()
    /**
     * Stays true until the first successful load has dealt with any message id passed by the
     * hosting activity; while true, each successful page also schedules an initial mark-read pass.
     */
    var isFirstOpen = true
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment; both delayed mark-read tasks go through it.
     */
    val mHandler: Handler = Handler()

    override fun onDestroyView() {
        // Pending delayed tasks call requireView(), which would throw once the view is gone, so
        // they are dropped before the view is torn down.
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    /**
     * Pull-down always reloads from offset 0, which replaces the whole list on success.
     */
    override fun onPullDownToRefresh(refreshView: PullToRefreshBase<XSwipeMenuRecyclerView>?) {
        mLoadingFlag = false
        getDataMessageList(0)
    }

    override fun onPullUpToRefresh(refreshView: PullToRefreshBase<XSwipeMenuRecyclerView>?) {
        mLoadingFlag = true
        // The list size becomes the next offset; getDataMessageList subtracts one when the
        // synthetic row occupies index 0.
        mCurrCount = mDataList.size
        getDataMessageList(mCurrCount)
    }

    override fun initHeaderView() {

    }

    override fun initLayout(): Int {
        return R.layout.fragment_message_all
    }

    override fun initView(view: View) {
        // activity!! throws if the fragment is not attached when the view is built.
        mContext = activity!!
        // The retry button sits inside the error layout and reloads the first page.
        requireView().findViewById<View>(R.id.layout_retry).findViewById<View>(R.id.btnReload).setOnClickListener { v: View? ->
            mLoadingFlag = false
            getDataMessageList(0)
        }
    }

    override fun initData() {
        // A fresh list is created before the adapter below, so the adapter and this fragment share
        // one instance.
        mDataList = LinkedList()
        requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).setOnRefreshListener(this)
        val listView: PullToRefreshSwipeXRecyclerView = requireView().findViewById(R.id.listview_order_list)


        // BOTH enables pull-down (refresh from offset 0) and pull-up (load more from the list
        // size).
        listView.setMode(PullToRefreshBase.Mode.BOTH)
        val xrecyclerview=listView.refreshableView
        val layoutManager = LinearLayoutManager(mContext)
        xrecyclerview.layoutManager=layoutManager
        listView.refreshableView.addItemDecoration(ListViewDecoration())
        listView.refreshableView.setSwipeMenuCreator(swipeMenuCreator)
        messageListRecyclerViewAdapter = MessageListRecyclerViewAdapter(mContext, mDataList)
        messageListRecyclerViewAdapter!!.setOnItemClickListener(onItemClickListener)
        listView.refreshableView.setSwipeMenuItemClickListener(menuItemClickListener)
        xrecyclerview.adapter=messageListRecyclerViewAdapter

        listView.refreshableView.addOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Read ids are collected only once scrolling has settled, and never while a pull
                // refresh is running.
                if (newState == RecyclerView.SCROLL_STATE_IDLE&&!listView.isRefreshing){

                    when (val layoutManager = recyclerView.layoutManager) {
                        is LinearLayoutManager -> {
                            //获取最后一个显示的item position
                            val lastVisibleItem = layoutManager.findLastVisibleItemPosition()

                            // Every row from the top down to the last visible one is marked, not
                            // only the visible ones. When nothing is shown, lastVisibleItem is -1
                            // and 0..-1 is an empty range. Synthetic ids enter the set here and
                            // are removed before sending.
                            for (i in 0..lastVisibleItem) {
                                mDataList[i].id?.let { readedMessageIdList.add(it) }
                            }
                        }
                    }

                    // onScrolled cancels this task, so the ids are sent only after the list has
                    // stayed still for a full second.
                    mHandler.postDelayed(runnable, 1000)
                }


            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                mHandler.removeCallbacks(runnable)
            }
        })
    }

    /**
     * Gives every row a single red delete item on the right side, with its width taken from a
     * dimension resource; the left menu is left empty.
     */
    private val swipeMenuCreator: SwipeMenuCreator = SwipeMenuCreator { leftMenu: SwipeMenu?, rightMenu: SwipeMenu, position: Int ->
        val width = resources.getDimensionPixelSize(R.dimen.width_delete_swipe)
        // 1. MATCH_PARENT 自适应高度，保持和item一样高;
        // 2. 指定具体的高，比如80;
        // 3. WRAP_CONTENT，自身高度，不推荐;
        val swipeRightMenuItem = SwipeMenuItem(mContext)
                .setBackgroundDrawable(R.drawable.selector_red)
                .setText("删除")
                .setTextSize(16)
                .setTextColor(Color.WHITE)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        rightMenu.addMenuItem(swipeRightMenuItem) // 添加菜单到右侧。
    }

    /**
     * When notifications are off, position 0 is the synthetic row, so only that tap goes to the
     * settings chain; every other tap is logged with its index and follows the row's link.
     */
    private val onItemClickListener: OnItemClickListener = object : OnItemClickListener {
        override fun onItemClick(position: Int) {
            if (isPushSettingOpen || position != 0) {
                ummap.clear()
                ummap["index"] = position.toString()
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_message_click_result), ummap)

                val link = mDataList[position].link
                if (!link.isNullOrEmpty()) {
                    // Links with the app's own scheme go to the deep-link helper, and http/https
                    // links open in the in-app web view. Anything else is treated as a relative
                    // path appended to the static address from preferences; for example, "page/1"
                    // becomes that address followed by "page/1". A null or empty link does
                    // nothing.
                    if (link.startsWith(Constant.BEAST_APP)) {
                        BeastDeepLinkHelper.directToActivity(activity!!, link)
                    } else if (link.startsWith(Constant.SCHEME_HTTP) || link.startsWith(Constant.SCHEME_HTTPS)) {
                        startActivity(Intent(mContext, BeastWebviewActivity::class.java).putExtra(Constant.WEBVIEW_URL, link))

                    } else {
                        //同为非自己合法scheme的内嵌webview
                        startActivity(Intent(mContext, BeastWebviewActivity::class.java).putExtra(
                                Constant.WEBVIEW_URL, PreferenceUtils.getStaticAddress(mContext) + link))
                    }
                }
            } else {
                // Tapping the synthetic row logs an event and starts the chain of settings
                // screens.
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_message_push_setting))
                gotoMiuiPermission()
            }
        }
    }


    private val menuItemClickListener: OnSwipeMenuItemClickListener = object : OnSwipeMenuItemClickListener {
        override fun onItemClick(closeable: Closeable, adapterPosition: Int, menuPosition: Int, direction: Int) {
            // The swiped menu is closed before any deletion so the row does not stay open.
            closeable.smoothCloseMenu() // 关闭被点击的菜单。
            // A real row is deleted on the server by its id; id!! throws if that row has no id.
            if (isPushSettingOpen || adapterPosition != 0) {
                ummap.clear()
                ummap["index"] = adapterPosition.toString()
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_message_delete_message), ummap)

                getDataDeleteMessage(mDataList!![adapterPosition].id!!)
            } else {
                BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_message_delete_push))
                // The synthetic row exists only on the client, so it is dropped locally. Setting
                // the flag to true stops the offset shift until onResume checks notifications
                // again.
                isPushSettingOpen = true
                mDataList!!.removeAt(0)
                messageListRecyclerViewAdapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Public entry point that reloads the first page, replacing the current list.
     */
    fun refreshMessageList() {
        getDataMessageList(0)
    }


    /**
     * 开启小米手机设置页面
     */
    private fun gotoMiuiPermission() {
        // First step of a fallback chain: each step catches the exception thrown when no activity
        // can handle its intent and calls the next step, ending with the standard application
        // details screen.
        val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
        intent.component = ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity")
        intent.putExtra("extra_pkgname", mContext.packageName)
        try {
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            gotoMeizuPermission()
        }

    }


    /**
     * 开启魅族手机设置页面
     */
    private fun gotoMeizuPermission() {
        // Second step of the chain; it passes a hard-coded package name rather than
        // mContext.packageName.
        val intent = Intent("com.meizu.safe.security.SHOW_APPSEC")
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.putExtra("packageName", "com.ixdeto.thebeast")//包名
        try {
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            gotoHuaweiPermission()
        }

    }


    /**
     * 华为的权限管理页面
     */
    private fun gotoHuaweiPermission() {
        // Third step: it starts an explicit component in a new task and falls back to the
        // application details intent if that component cannot be started.
        try {
            val intent = Intent()
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val comp = ComponentName("com.huawei.systemmanager",
                    "com.huawei.permissionmanager.ui.MainActivity")//华为权限管理
            intent.component = comp
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            // Last step; nothing catches a failure here.
            startActivity(appDetailSettingIntent)
        }

    }

    /**
     * 获取应用详情页面intent
     */
    private val appDetailSettingIntent: Intent
        get() {
            // A new intent is built on every access. On API 9 and above it opens the system
            // application details screen for this package through a "package:" URI; the older
            // branch targets the settings app's details activity by class name.
            val localIntent = Intent()
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (Build.VERSION.SDK_INT >= 9) {
                localIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                localIntent.data = Uri.fromParts("package", mContext.packageName, null)
            } else if (Build.VERSION.SDK_INT <= 8) {
                localIntent.action = Intent.ACTION_VIEW
                localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails")
                localIntent.putExtra("com.android.settings.ApplicationPkgName", mContext.packageName)
            }
            return localIntent
        }

    override fun onResume() {
        super.onResume()
        mLoadingFlag = false
        // Notification status can change while the user is in system settings, so it is re-read on
        // every resume.
        isPushSettingOpen = NotificationsUtils.isNotificationEnabled(mContext)
        if (!isPushSettingOpen) {
            val beastMessageBean = BeastMessageBean()
            beastMessageBean.title = "打开系统推送提醒"
            beastMessageBean.content = "及时接收优惠信息"
            beastMessageBean.image = ""
            // The prepended row has no id; it shows while the request runs, and the first-page
            // success or error handler clears the list and re-adds the row with id "-1".
            mDataList.addFirst(beastMessageBean)
        }
        getDataMessageList(0)
    }


    /**
     * offset is the client-side list position where new items start; 0 means replace the list, and
     * anything larger means append.
     */
    fun getDataMessageList(offset: Int) {
        if (offset == 0) {
            mLoadingFlag = false
        }
        // Removes the synthetic row from the server offset. Example: with notifications off and 21
        // rows (1 synthetic + 20 real), offset 21 asks the server to start at 20.
        var pageSize_ = if (!isPushSettingOpen && offset > 0) { //没有开启系统通知，那么第一条是手动添加的，所以从人为加的第一条后面开始加载
            offset - 1
        } else {
            offset
        }
        // Arguments are the adjusted start offset, the page size and the tab; bindToLifecycle ties
        // the request to the fragment's lifecycle.
        NetApi.getBeastMessageList(pageSize_.toString(), mItemCount.toString(), tab)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.composeNormal())
                .doOnSubscribe { disposable: Disposable? ->
                    if (!NetWorkUtils.networkActive()) {
                        ProgressDialogUtils.dismiss()
                        requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).onRefreshComplete()
                        if (!mLoadingFlag && mDataList.size < 1) {
                            requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).setVisibility(View.GONE)
                            requireView().findViewById<TextView>(R.id.layout_message_list_empty).setVisibility(View.GONE)
                            requireView().findViewById<View>(R.id.layout_retry).setVisibility(View.VISIBLE)
                            messageListRecyclerViewAdapter!!.notifyDataSetChanged()
                        }
                        if (requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).isRefreshing) {
                            requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).onRefreshComplete()
                        }
                    } else {
                        // The progress dialog appears only when no pull refresh is running, since
                        // the pull view shows its own indicator.
                        if (!requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).isRefreshing) {
                            ProgressDialogUtils.show(activity)
                        }
                    }
                }
                .subscribe(object : BaseObserver<BeastMessageListBean>(mContext) {
                    override fun onNext(value: BaseEntity<BeastMessageListBean>) {
                        super.onNext(value)
                        // Stops the pull refresh animation after super.onNext has handled the
                        // response.
                        requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).onRefreshComplete()
                    }

                    override fun onHandleSuccess(messageBeans: BaseEntity<BeastMessageListBean>) {
                        // Recomputed from offset, so result handling does not depend on flag
                        // values left by other requests.
                        mLoadingFlag = offset != 0
                        val msgList: BeastMessageListBean? = messageBeans.data
                        // A first-page result replaces the list, re-adding the synthetic row with
                        // id "-1" so that read and delete handling can filter it out.
                        if (!mLoadingFlag) {
                            mDataList.clear()
                            if (!isPushSettingOpen) {
                                val beastMessageBean = BeastMessageBean()
                                beastMessageBean.id = "-1"
                                beastMessageBean.title = "打开系统推送提醒"
                                beastMessageBean.content = "及时接收优惠信息"
                                beastMessageBean.image = ""
                                mDataList.add(beastMessageBean)
                            }
                        }
                        // An empty or missing page goes to the else branch, which shows the empty
                        // layout only for a first-page load.
                        if ( msgList?.items != null && msgList.items!!.size > 0) {
                            // Appends only while the list is still short of the server total,
                            // allowing one extra row for the synthetic entry. Example: total 25,
                            // notifications on, 20 rows held, so the page is appended; with 25
                            // rows held, it is skipped.
                            if ((isPushSettingOpen && mDataList.size < msgList.total) || (!isPushSettingOpen && mDataList.size < msgList.total + 1)) {
                                requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).setVisibility(View.VISIBLE)
                                requireView().findViewById<TextView>(R.id.layout_message_list_empty).setVisibility(View.GONE)
                                requireView().findViewById<View>(R.id.layout_retry).setVisibility(View.GONE)
                                mDataList.addAll(msgList.items!!)

                                // The "nomore" footer is added only on a load-more that reaches
                                // the total. Example: total 25, 20 held, 5 arrive, 25 >= 25, so
                                // the footer is added; a first page never gets one.
                                if (mLoadingFlag && mDataList.size >= msgList.total) {
                                    val beastMessageBean = BeastMessageBean()
                                    beastMessageBean.id = "nomore"
                                    beastMessageBean.title = ""
                                    beastMessageBean.content = ""
                                    beastMessageBean.image = ""
                                    mDataList.add(beastMessageBean)

                                }
                                messageListRecyclerViewAdapter!!.notifyDataSetChanged()

                                try {
                                    if (isFirstOpen) {
                                        // On first open, after one second, every row from the top
                                        // to the last visible one is marked read and sent at once,
                                        // without waiting for a scroll.
                                        mHandler.postDelayed(object : Runnable {
                                            override fun run() {
                                                when (val layoutManager = requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).refreshableView.layoutManager) {
                                                    is LinearLayoutManager -> {
                                                        //获取最后一个显示的item position
                                                        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                                                        if (lastVisibleItem >= 0) {
                                                            for (i in 0..lastVisibleItem) {
                                                                mDataList[i].id?.let { readedMessageIdList.add(it) }
                                                            }
                                                        }
                                                        runnable.run()
                                                    }
                                                }
                                            }
                                        }, 1000)
                                    }
                                    // The hosting activity may carry a message id and an action to
                                    // jump to a specific message on first open.
                                    if (isFirstOpen) { //第一次进来判断有没有跳到消息列表的数据
                                        if (activity is MyMessageSlidingActivity) {
                                            val messageId = (activity as MyMessageSlidingActivity).message_id
                                            val messageAction = (activity as MyMessageSlidingActivity).message_action
                                            if (!messageId.isNullOrEmpty()) {//存在消息ID，则滚动到响应的位置
                                                val ids = ArrayList<String>()
                                                ids.clear()
                                                // Rows without an id are skipped, so indexes in ids
                                                // line up with mDataList only while every row before
                                                // the match has an id.
                                                for (i in 0 until mDataList.size) {
                                                    mDataList[i].id?.let { ids.add(it) }
                                                }
                                                if (ids.contains(messageId)) { //确定要跳转的元素在列表中
                                                    var positionMatch = -1
                                                    // The id match ignores case; a match combined with
                                                    // the scroll action puts that row at the top and
                                                    // ends first-open handling.
                                                    for (i in 0 until ids.size) {
                                                        if (messageId.equals(ids[i],true)) {
                                                            positionMatch = i
                                                        }
                                                        if (positionMatch != -1) {
                                                            if(!messageAction.isNullOrEmpty()) {
                                                                if (messageAction.equals(Constant.MESSAGE.MESSAGE_ACTION_SCROLL,true)) {//若Action是滚动，则滚动到指定位置
                                                                    val layoutManager = requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).refreshableView.layoutManager
                                                                    if (layoutManager != null && layoutManager is LinearLayoutManager) {
                                                                        layoutManager.scrollToPositionWithOffset(positionMatch, 0)
                                                                        layoutManager.stackFromEnd = true
                                                                    }
                                                                    isFirstOpen = false
                                                                }
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    //不存在要跳转的消息Id，则查找后续有没有数据可以请求
                                                    if (msgList.items != null && msgList.items!!.size > 0) {
                                                        if (mDataList.size < msgList.total) {
                                                            mCurrCount = mDataList.size
                                                            mLoadingFlag = true
                                                            getDataMessageList(mCurrCount)
                                                        }
                                                    }
                                                }
                                            } else {//不存在消息ID
                                                isFirstOpen = false
                                            }
                                        } else {
                                            isFirstOpen = false
                                        }
                                    }
                                } catch (e: Exception) {
                                }


                            }
                            // Cleared after any non-empty page, whether or not it was appended.
                            mLoadingFlag = false
                        } else {
                            // An empty page on a first-page load shows the empty layout above the
                            // list; an empty load-more page changes nothing visible.
                            if (!mLoadingFlag) {
                                requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).setVisibility(View.VISIBLE)
                                requireView().findViewById<TextView>(R.id.layout_message_list_empty).setVisibility(View.VISIBLE)
                                requireView().findViewById<View>(R.id.layout_retry).setVisibility(View.GONE)
                                messageListRecyclerViewAdapter!!.notifyDataSetChanged()
                            }
                            mLoadingFlag = false
                        }
                    }

                    override fun onHandleAuthentication() {
                        //弹出登录页面
                        UIUtils.alertDialogLogin(activity)
                    }

                    override fun onHandleError(message: String) {
                        // A server-side error on the first page resets the list to just the
                        // synthetic row, if notifications are off.
                        val loadingMore = offset != 0
                        mLoadingFlag = false
                        if (!loadingMore) {
                            mDataList.clear()
                            if (!isPushSettingOpen) {
                                val beastMessageBean = BeastMessageBean()
                                beastMessageBean.id = "-1"
                                beastMessageBean.title = "打开系统推送提醒"
                                beastMessageBean.content = "及时接收优惠信息"
                                beastMessageBean.image = ""
                                mDataList.add(beastMessageBean)
                            }
                        }
                        // With fewer than two rows, the list holds at most the synthetic row, so
                        // the retry layout replaces it.
                        if (mDataList.size < 2) {
                            requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).setVisibility(View.GONE)
                            requireView().findViewById<TextView>(R.id.layout_message_list_empty).setVisibility(View.GONE)
                            requireView().findViewById<View>(R.id.layout_retry).setVisibility(View.VISIBLE)
                            messageListRecyclerViewAdapter!!.notifyDataSetChanged()
                        }
                    }

                    override fun onComplete() {
                        super.onComplete()
                        // Any completed request clears the loading flag, including one that ended
                        // through an error callback of BaseObserver.
                        mLoadingFlag = false
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // A transport failure stops the refresh animation and applies the same
                        // fewer-than-two-rows rule for showing the retry layout.
                        requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).onRefreshComplete()
                        mLoadingFlag = false
                        if (mDataList.size < 2) {
                            requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).setVisibility(View.GONE)
                            requireView().findViewById<TextView>(R.id.layout_message_list_empty).setVisibility(View.GONE)
                            requireView().findViewById<View>(R.id.layout_retry).setVisibility(View.VISIBLE)
                            messageListRecyclerViewAdapter!!.notifyDataSetChanged()
                        }
                    }
                })
    }


    private fun getDataDeleteMessage(msgId: String) {
        // The footer row carries no server message, so a swipe on it sends no request.
        if(msgId.equals("nomore",true)) return
        NetApi.deleteBeastMessage(msgId)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.composeShowLoading(activity!!))
                .subscribe(object : BaseObserver<String>(mContext) {
                    override fun onHandleSuccess(listBaseEntity: BaseEntity<String>) {
                        ToastUtils.show("删除成功")
                        // The row is found by id rather than by swipe position, because the list
                        // may have been reloaded while the request was running.
                        val removeIndex = mDataList.indexOfFirst { it.id == msgId }
                        if (removeIndex >= 0) {
                            mDataList.removeAt(removeIndex)
                        }
                        messageListRecyclerViewAdapter!!.notifyDataSetChanged()
                        // Counts real messages by removing the synthetic ids from the set of all
                        // ids; if none remain, the empty layout is shown.
                        val set = HashSet<String>()
                        for (i in 0 until mDataList.size) {
                            mDataList[i].id?.let { set.add(it) }
                        }
                        if (set.size>0) {
                            set.remove("-1")
                            set.remove("nomore")
                        }

                        if (set.size == 0) { //删除之后一条消息都没有展示空
                            requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).setVisibility(View.VISIBLE)
                            requireView().findViewById<TextView>(R.id.layout_message_list_empty).setVisibility(View.VISIBLE)
                            requireView().findViewById<View>(R.id.layout_retry).setVisibility(View.GONE)
                        }
                    }

                    override fun onHandleAuthentication() {
                        //弹出登录页面
                        UIUtils.alertDialogLogin(activity)
                    }

                    override fun onHandleError(message: String) {
                        ToastUtils.show(message)
                    }

                    // After a completed delete, broadcasts ask other screens to refresh the
                    // message list and the unread count.
                    override fun onComplete() {
                        super.onComplete()
                        mContext.sendBroadcast(Intent(Constant.BEAST_BROADCAST.REFRESH_MESSAGE_LIST))
                        mContext.sendBroadcast(Intent(Constant.BEAST_BROADCAST.REFRESH_MESSAGE_COUNT_MYINDEX))
                    }
                })
    }

    /**
     * Sends the whole accumulated set; the handler posts it from scroll pauses and from the
     * first-open pass.
     */
    var runnable: Runnable = object : Runnable {
        override fun run() {
            if (readedMessageIdList.size > 0) {

                getDataMarkReadMessage(readedMessageIdList)
                println("current TIME=" + System.currentTimeMillis())
            }
        }
    }

    fun getDataMarkReadMessage(messageIds: MutableSet<String>?) {
        if (messageIds != null && messageIds.size > 0) {
            // Removes the synthetic ids from the caller's set in place, which here is
            // readedMessageIdList itself.
            messageIds.remove("-1")
            messageIds.remove("nomore")
        }
        // The id set is serialized with Gson as a JSON array and sent as the request body, using
        // the content type from the network header constants.
        val requestBody = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson(messageIds))
        NetApi.markReadMessage(requestBody)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.composeNoLoading())
                .subscribe(object : BaseObserver<String>(mContext) {
                    // Success and service errors are ignored, and the set is not cleared here, so
                    // each later run sends the earlier ids again along with new ones.
                    override fun onHandleSuccess(listBaseEntity: BaseEntity<String>) {

                    }

                    override fun onHandleAuthentication() {
                        //弹出登录页面
                        UIUtils.alertDialogLogin(activity)
                    }

                    override fun onHandleError(message: String) {

                    }
                })
    }


}
