/*
 * Shows the member tab of the message list, paged from the server 20 rows at a time, with
 * pull-down refresh, pull-up load-more, swipe-to-delete and delayed read reporting. onResume,
 * pull-down, the retry button and refreshMessageList all request offset 0 and replace the list. A
 * pull-up requests from the current row count with mLoadingFlag set, so the reply is appended.
 * mDataList is the one list the adapter draws, and every handler edits it in place. Scrolling that
 * comes to rest collects row ids into readedMessageIdList, and runnable reports them after one
 * quiet second.
 */
package com.ixdeto.thebeast.view.my.message.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2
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
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.ProgressDialogUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.my.message.adapter.MessageListRecyclerViewAdapter
import com.yanzhenjie.recyclerview.swipe.Closeable
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener
import com.yanzhenjie.recyclerview.swipe.SwipeMenu
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * 用户消息
 */
class MessageMemberFragment : BaseFragment(), OnRefreshListener2<XSwipeMenuRecyclerView> {
    /**
     * Assigned in initView from the host activity; initData, the listeners and every observer read
     * it, so it must be set before any of them run.
     */
    private lateinit var mContext: Context
    /**
     * Sent as the third argument of every list request, so only this tab's messages are fetched.
     */
    private val tab = "MEMBER"
    private var messageListRecyclerViewAdapter: MessageListRecyclerViewAdapter? = null
    /**
     * True only from a pull-up until its reply is handled. onHandleSuccess reads it to choose
     * between appending and replacing, and every response path sets it back to false.
     */
    private var mLoadingFlag: Boolean = false//是否是上拉加载的标记
    /**
     * Page size of each request; with 40 rows held, a pull-up asks for offset 40 and count 20.
     */
    private val mItemCount = 20 // 要请求的item条数
    /**
     * Set only in onPullUpToRefresh, from the list size at that moment, which includes a "nomore"
     * footer row if one is present.
     */
    private var mCurrCount: Int = 0
    /**
     * The adapter is built over this exact instance in initData, so it sees changes only because
     * the list is cleared, appended to and removed from in place rather than replaced afterwards.
     */
    internal var mDataList = ArrayList<BeastMessageBean>()
    /**
     * Adapter position of the last swipe-delete; it only picks the id to send, and the local
     * removal later matches by id.
     */
    private var deletePosition: Int = 0
    /**
     * Reused for every tracking event and cleared before each one, so no key from an earlier event
     * is carried over.
     */
    private val ummap = HashMap<String, String>()
    /**
     * getDataMarkReadMessage receives this set itself, so its removal of "-1" and "nomore" changes
     * this set in place.
     */
    internal val readedMessageIdList: HashSet<String> = HashSet<String>()
    /**
     * Handler() binds to the looper of the thread that constructs the fragment; runnable is posted
     * and cancelled through this one instance.
     */
    internal val mHandler = Handler()


    // 延迟上报已读的消息
    var runnable: Runnable = object : Runnable {
        override fun run() {
            if (readedMessageIdList.size > 0) {
                getDataMarkReadMessage(readedMessageIdList)
                System.out.println("current TIME=" + System.currentTimeMillis())
            }
        }
    }


    override fun initHeaderView() {

    }

    override fun refreshCartSize() {

    }

    override fun initLayout(): Int {
        return R.layout.fragment_message_all
    }

    /**
     * Wires the retry page's button to reload the first page.
     */
    override fun initView(view: View) {
        mContext = activity!!
        val layoutView = requireView().findViewById<View>(R.id.layout_retry)
        val tvTimeOut = layoutView.findViewById<View>(R.id.time_out_retry_tv_btn)
        tvTimeOut.setOnClickListener {
            // Clears the append flag so that a successful reply replaces the list instead of
            // adding to it.
            mLoadingFlag = false
            this.getDataMessageList(0)
        }
    }

    override fun initData() {
        // A fresh list is created before the adapter below is built, so the adapter and mDataList
        // share this instance.
        mDataList = ArrayList()

        //msg list
        val mListView = requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list)
        mListView.setOnRefreshListener(this)
        // BOTH enables both gestures, routing them to onPullDownToRefresh and onPullUpToRefresh.
        mListView.setMode(PullToRefreshBase.Mode.BOTH)
        mListView.getRefreshableView().setLayoutManager(LinearLayoutManager(mContext))
        requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).getRefreshableView().addItemDecoration(ListViewDecoration())
        mListView.getRefreshableView().setSwipeMenuCreator(swipeMenuCreator)
        messageListRecyclerViewAdapter = MessageListRecyclerViewAdapter(mContext, mDataList)
        messageListRecyclerViewAdapter!!.setOnItemClickListener(onItemClickListener)
        mListView.getRefreshableView().setSwipeMenuItemClickListener(menuItemClickListener)
        mListView.getRefreshableView().setAdapter(messageListRecyclerViewAdapter)
        mListView.getRefreshableView().addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Any movement cancels a pending report, which restarts the one-second wait.
                mHandler.removeCallbacks(runnable)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Rows are collected only when scrolling has stopped and no pull refresh is
                // running.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !mListView.isRefreshing) {
                    // 获取最后一个屏幕显示的item的位置
                    val layoutManager = recyclerView.layoutManager
                    if (layoutManager is LinearLayoutManager) {
                        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                        // 最后可见位置之前的item
                        for (i in 0..lastVisibleItemPosition) {
                            val messageId = mDataList[i].id
                            if (messageId != null) {
                                // 记录为已读，稍后统一上报
                                readedMessageIdList.add(messageId)
                            }
                        }
                    }
                    // Posted on every idle state, even when no id was added; runnable sends
                    // nothing while the set is empty.
                    mHandler.postDelayed(runnable, 1000)
                }
            }
        })
    }

    /**
     * Builds one delete button on the right side of every row, with its width taken from the
     * width_delete_swipe dimension.
     */
    private val swipeMenuCreator = SwipeMenuCreator { _, rightMenu, _ ->
        val width =
                resources.getDimensionPixelSize(R.dimen.width_delete_swipe)
        val deleteItem = SwipeMenuItem(mContext)
                .setBackgroundDrawable(R.drawable.selector_red)
                .setText("删除")
                .setTextSize(16)
                .setTextColor(Color.WHITE)
                .setWidth(width)
                .setHeight(-1)
        rightMenu.addMenuItem(deleteItem)
    }

    /**
     * Logs the clicked index, then routes the row's link. A link that starts with the app scheme
     * goes to the deep-link helper, and an http or https link opens in the web view as it is. Any
     * other link is treated as a path and appended to the stored static address, so "/a.html"
     * opens that address plus "/a.html". A null or empty link does nothing.
     */
    private val onItemClickListener = object : OnItemClickListener {
        override fun onItemClick(position: Int) {
            ummap.clear()
            ummap["index"] = position.toString()
            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_message_click_result), ummap)
            val url = mDataList[position].link
            if (url != null && url.isNotEmpty()) {
                if (url.startsWith(Constant.BEAST_APP)) {
                    BeastDeepLinkHelper.directToActivity(activity!!, url)
                } else if (url.startsWith(Constant.SCHEME_HTTP) || url.startsWith(Constant.SCHEME_HTTPS)) {
                    startActivity(Intent(mContext, BeastWebviewActivity::class.java).putExtra(Constant.WEBVIEW_URL, url))
                } else {
                    startActivity(Intent(mContext, BeastWebviewActivity::class.java).putExtra(Constant.WEBVIEW_URL, PreferenceUtils.getStaticAddress(mContext) + url))
                }
            }
        }
    }

    /**
     * Swipe-delete handler. It closes the menu first, logs the index, then sends a delete request
     * for the id of the row at that position; the row leaves the list only after the server
     * confirms.
     */
    private val menuItemClickListener = OnSwipeMenuItemClickListener { closeable, adapterPosition, _, _ ->
        closeable.smoothCloseMenu()// 关闭被点击的菜单。
        // 这里只有一个删除按钮
        this.deletePosition = adapterPosition
        ummap.clear()
        ummap["index"] = adapterPosition.toString()
        BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_message_delete_message), ummap)
        getDataDeleteMessage(mDataList[deletePosition].id!!)
    }

    /**
     * Removes any pending read report so that runnable cannot fire after the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        mHandler.removeCallbacks(runnable)
        super.onDestroy()
    }

    /**
     * Public entry that reloads the first page; passing 0 also clears the append flag inside
     * getDataMessageList.
     */
    fun refreshMessageList() {
        getDataMessageList(0)
    }

    override fun onPullDownToRefresh(refreshView: PullToRefreshBase<XSwipeMenuRecyclerView>?) {
        mLoadingFlag = false
        this.getDataMessageList(0)
    }

    /**
     * Uses the current row count as the offset, so the server returns the rows that follow those
     * already shown.
     */
    override fun onPullUpToRefresh(refreshView: PullToRefreshBase<XSwipeMenuRecyclerView>?) {
        mLoadingFlag = true
        mCurrCount = mDataList.size
        getDataMessageList(mCurrCount)
    }

    override fun onResume() {
        super.onResume()
        // Every resume reloads the first page, replacing whatever was loaded before.
        mLoadingFlag = false
        getDataMessageList(0)
    }

    /**
     * currCount is the row offset, and 0 forces replace mode. Before the request runs,
     * doOnSubscribe checks the network. When offline, it closes the dialog and stops the pull
     * spinner, and it swaps in the retry page if this is a first-page load with no rows held. When
     * online, it shows the progress dialog unless a pull spinner is already showing.
     */
    fun getDataMessageList(currCount: Int) {
        if (currCount == 0) {
            mLoadingFlag = false
        }
        NetApi.getBeastMessageList(currCount.toString(), mItemCount.toString(), tab).compose(bindToLifecycle()).compose(RxSchedulers.composeNormal<BaseEntity<BeastMessageListBean>>())
                .doOnSubscribe { disposable ->
                    if (!NetWorkUtils.networkActive()) {
                        ProgressDialogUtils.dismiss()
                        if (!mLoadingFlag && mDataList.size < 1) {
                            val mListView = requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list)
                            mListView.visibility = View.GONE
                            val layoutMessageListEmpty = requireView().findViewById<View>(R.id.layout_message_list_empty)
                            layoutMessageListEmpty.visibility = View.GONE
                            val layoutNoNetwork = requireView().findViewById<View>(R.id.layout_retry)
                            layoutNoNetwork.visibility = View.VISIBLE
                            messageListRecyclerViewAdapter!!.notifyDataSetChanged()
                        }
                        val mListView = requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list)
                        if (mListView.isRefreshing) {
                            requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).onRefreshComplete()
                        }
                    } else {
                        val mListView = requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list)
                        if (!mListView.isRefreshing) {
                            ProgressDialogUtils.show(activity)
                        }
                    }
                }.subscribe(object : BaseObserver<BeastMessageListBean>(mContext) {
                    // Stops the pull spinner for each response that arrives.
                    override fun onNext(value: BaseEntity<BeastMessageListBean>) {
                        super.onNext(value)
                        requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).onRefreshComplete()
                    }

                    // In replace mode the list is cleared first. An empty reply, or a list already
                    // at the server's total, shows the empty page only in replace mode, and a
                    // pull-up in that case adds nothing. Otherwise the items are appended. When a
                    // pull-up reaches the total, a footer row is appended. Example: total 45 with
                    // 40 rows held, a pull-up returns 5, which makes 45 rows, so the footer is
                    // added. The next pull-up sends offset 46, finds 46 ≥ 45 and changes nothing.
                    override fun onHandleSuccess(baseEntity: BaseEntity<BeastMessageListBean>) {
                        val beastMessageListBean = baseEntity.data
                        if (!mLoadingFlag) {
                            mDataList.clear()
                        }
                        if (beastMessageListBean == null || beastMessageListBean.items == null || beastMessageListBean.items!!.size <= 0 || mDataList.size >= beastMessageListBean.total) {
                            if (!mLoadingFlag) {
                                requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).visibility = View.VISIBLE
                                requireView().findViewById<View>(R.id.layout_message_list_empty).visibility = View.VISIBLE
                                requireView().findViewById<View>(R.id.layout_retry).visibility = View.GONE
                                messageListRecyclerViewAdapter!!.notifyDataSetChanged()
                            }
                            mLoadingFlag = false
                        } else {
                            requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).visibility = View.VISIBLE
                            requireView().findViewById<View>(R.id.layout_message_list_empty).visibility = View.GONE
                            requireView().findViewById<View>(R.id.layout_retry).visibility = View.GONE
                            mDataList.addAll(beastMessageListBean.items!!)
                            if (mLoadingFlag && mDataList.size >= beastMessageListBean.total) {
                                // Footer row with id "nomore"; deletion ignores it and the read
                                // report strips it out.
                                val stub = BeastMessageBean()
                                stub.id = "nomore"
                                stub.title = ""
                                stub.content = ""
                                stub.image = ""
                                mDataList.add(stub)
                            }
                            messageListRecyclerViewAdapter!!.notifyDataSetChanged()
                            mLoadingFlag = false
                        }
                    }

                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(activity)
                    }

                    override fun onHandleError(msg: String) {
                        // A refresh clears the list and ends on the retry page; a pull-up keeps the
                        // rows already shown.
                        if (!mLoadingFlag) {
                            mDataList.clear()
                        }
                        mLoadingFlag = false
                        if (mDataList.size < 1) {
                            requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).visibility = View.GONE
                            requireView().findViewById<View>(R.id.layout_message_list_empty).visibility = View.GONE
                            requireView().findViewById<View>(R.id.layout_retry).visibility = View.VISIBLE
                            messageListRecyclerViewAdapter!!.notifyDataSetChanged()
                        }
                    }

                    // Clears the append flag once the stream finishes, whichever handler ran.
                    override fun onComplete() {
                        super.onComplete()
                        mLoadingFlag = false
                    }

                    // A transport or parse failure shows the retry page only when no rows are held.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // The spinner is stopped here as well, since a failed stream never reaches
                        // onNext.
                        requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).onRefreshComplete()
                        mLoadingFlag = false
                        if (mDataList.size < 1) {
                            requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).visibility = View.GONE
                            requireView().findViewById<View>(R.id.layout_message_list_empty).visibility = View.GONE
                            requireView().findViewById<View>(R.id.layout_retry).visibility = View.VISIBLE
                            messageListRecyclerViewAdapter!!.notifyDataSetChanged()
                        }
                    }
                })
    }


    /**
     * A "nomore" id, matched ignoring case, returns before any request, so the footer row cannot
     * be deleted. On success, the first row whose id matches is removed, and the remaining ids are
     * gathered apart from "-1" and "nomore". If none are left, the empty page is shown while the
     * list view stays visible. onComplete broadcasts two refresh intents when the stream
     * completes.
     */
    private fun getDataDeleteMessage(messageId: String) {
        if (messageId.equals("nomore", ignoreCase = true)) return
        NetApi.deleteBeastMessage(messageId).compose(bindToLifecycle()).compose(RxSchedulers.composeShowLoading<BaseEntity<String>>(activity!!)).subscribe(object : BaseObserver<String>(mContext) {
            override fun onHandleSuccess(baseEntity: BaseEntity<String>) {
                ToastUtils.show("删除成功")
                // Looks the row up by id instead of using deletePosition, so the right row is
                // removed even if the list changed while the request was running; a missing id
                // removes nothing.
                val removeIndex = mDataList.indexOfFirst { it.id == messageId }
                if (removeIndex >= 0) {
                    mDataList.removeAt(removeIndex)
                }
                messageListRecyclerViewAdapter!!.notifyDataSetChanged()
                val idSet = HashSet<String>()
                for (i in mDataList.indices) {
                    val id = mDataList[i].id
                    if (id != null) {
                        idSet.add(id)
                    }
                }
                // Removing from an empty set would change nothing anyway; the check only skips
                // those calls.
                if (idSet.size > 0) {
                    idSet.remove("-1")
                    idSet.remove("nomore")
                }
                if (idSet.size == 0) {
                    requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.layout_message_list_empty).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.layout_retry).visibility = View.GONE
                }
            }

            override fun onHandleAuthentication() {
                UIUtils.alertDialogLogin(activity)
            }

            override fun onHandleError(msg: String) {
                ToastUtils.show(msg)
            }

            override fun onComplete() {
                super.onComplete()
                mContext.sendBroadcast(Intent(Constant.BEAST_BROADCAST.REFRESH_MESSAGE_LIST))
                mContext.sendBroadcast(Intent(Constant.BEAST_BROADCAST.REFRESH_MESSAGE_COUNT_MYINDEX))
            }
        })
    }


    /**
     * Strips "-1" and "nomore" from the given set in place, then sends the set as a JSON array
     * body without a loading dialog. Gson writes a null set as "null". Success and error replies
     * are both ignored; only an authentication failure shows the login dialog.
     */
    fun getDataMarkReadMessage(messageIdList: MutableSet<String>?) {
        var idList = messageIdList;
        if (idList != null && idList.size > 0) {
            idList.remove("-1")
            idList.remove("nomore")
        }
        val body = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON),
                GsonUtils.mGson.toJson(idList))
        NetApi.markReadMessage(body).compose(bindToLifecycle()).compose(RxSchedulers.composeNoLoading<BaseEntity<String>>()).subscribe(object : BaseObserver<String>(mContext) {
            override fun onHandleSuccess(baseEntity: BaseEntity<String>) {

            }

            override fun onHandleAuthentication() {
                UIUtils.alertDialogLogin(activity)
            }

            override fun onHandleError(msg: String) {

            }
        })
    }
}
