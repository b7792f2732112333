/*
 * Shows a paged list of transaction messages with pull-down refresh, pull-up loading,
 * swipe-to-delete and delayed mark-as-read. getDataMessageList fetches a page by offset, and
 * mLoadingFlag tells its callbacks whether to append (pull-up) or replace the list, and which of
 * the list, empty and retry layouts to show. A scroll listener collects the ids of rows seen into
 * readedMessageIdList and posts runnable; any further scroll cancels it, so ids go to the server
 * only after the list stays idle for a second. Deleting asks the server first and removes the row
 * locally only on success. mDataList is the one list shared by the adapter and every handler, and
 * changes to it are followed by notifyDataSetChanged.
 */
package com.ixdeto.thebeast.view.my.message.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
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
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.ProgressDialogUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.my.message.adapter.MessageListRecyclerViewAdapter
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem
import io.reactivex.functions.Consumer
import okhttp3.MediaType
import okhttp3.RequestBody

class MessageOrderFragment : BaseFragment(), PullToRefreshBase.OnRefreshListener2<XSwipeMenuRecyclerView> {
    private lateinit var mContext: Context
    /**
     * Sent as the category argument of every list request.
     */
    private val tab = "TRANSACTION"  //TRANSACTION：交易消息
    /**
     * Page size, sent as the count of every list request and never changed.
     */
    private val mItemCount = 20
    /**
     * True only while a pull-up load is in flight: the response callbacks then append to mDataList
     * instead of clearing it. Each callback path resets it to false once a response or error is
     * handled.
     */
    private var mLoadingFlag = false
    /**
     * Offset used by the latest pull-up, taken from mDataList.size at the moment of the pull.
     */
    private var mCurrCount = 0
    private var mDataList: ArrayList<BeastMessageBean> = ArrayList()

    private var messageListRecyclerViewAdapter: MessageListRecyclerViewAdapter? = null
    /**
     * Reused by every tracking event, so it is cleared before each use.
     */
    private val ummap = HashMap<String, String>()
    /**
     * A set, so a row scrolled past many times is held once. It is handed to
     * getDataMarkReadMessage itself, which strips the placeholder ids from it. Ids already sent
     * are not removed and go out again with later requests.
     */
    private val readedMessageIdList = HashSet<String>()  //已经读过的消息
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment;
     * runnable is posted and removed through it.
     */
    private val mHandler = Handler()
    /**
     * Posted one second after scrolling settles; an empty set sends no request.
     */
    var runnable: Runnable = object : Runnable {
        override fun run() {
            if (readedMessageIdList.size > 0) {
                getDataMarkReadMessage(readedMessageIdList)
                println("current TIME=" + System.currentTimeMillis() )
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

    override fun initView(view: View) {
        // initData, the adapter and the listeners all read mContext, and a lateinit read before
        // this assignment throws. The !! throws if the fragment has no activity here.
        mContext = activity!!
        // Retry clears mLoadingFlag so the reload replaces the list from offset 0 instead of
        // appending.
        this.requireView().findViewById<View>(R.id.layout_retry).findViewById<View>(R.id.tv_retry_press).setOnClickListener {
            mLoadingFlag = false
            getDataMessageList(0)
        }
    }

    override fun initData() {
        // The adapter is built below on this exact instance; later code only mutates it, so the
        // adapter and the handlers keep seeing the same rows.
        mDataList = ArrayList()
        this.requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).onRefreshListener = this
        // BOTH turns on the pull-down and the pull-up gestures, which call onPullDownToRefresh and
        // onPullUpToRefresh on this fragment.
        this.requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).mode = PullToRefreshBase.Mode.BOTH
        this.requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).refreshableView.layoutManager = LinearLayoutManager(mContext)
        val decoration = ListViewDecoration()
        this.requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).refreshableView.addItemDecoration(decoration)
        // The creator runs per row and gives each row its right-side delete item; taps on it
        // arrive at menuItemClickListener.
        this.requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).refreshableView.setSwipeMenuCreator(swipeMenuCreator)
        messageListRecyclerViewAdapter = MessageListRecyclerViewAdapter(mContext, mDataList)
        messageListRecyclerViewAdapter!!.setOnItemClickListener(onItemClickListener)
        this.requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).refreshableView.setSwipeMenuItemClickListener(menuItemClickListener)
        this.requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).refreshableView.adapter = messageListRecyclerViewAdapter
        this.requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).refreshableView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Rows are marked as read only once the list has stopped moving and no refresh is
                // running, so rows passed during a fling or a reload are not counted.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).isRefreshing()) {
                        val visibleItemCount: Int
                        val layoutManager = recyclerView.layoutManager
                        if (layoutManager is LinearLayoutManager) {
                            visibleItemCount = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                            // Marks rows 0 up to and including the last visible position as
                            // read. If nothing is visible, the position is -1 and the loop runs
                            // zero times. Ids stay in the set across scrolls.
                            for (i in 0..visibleItemCount) {
                                val message = mDataList[i]
                                message.id?.let {
                                    readedMessageIdList.add(it)
                                }
                            }
                        }

                        // Posted even when no id was added; the runnable itself skips an empty
                        // set.
                        mHandler.postDelayed(runnable, 1000)
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Any movement cancels the pending mark-read, so the one-second timer restarts
                // from the next idle state.
                mHandler.removeCallbacks(runnable)
            }
        })

    }


    /**
     * Every row gets the same single right-hand delete item whatever its viewType; its width comes
     * from a dimension resource and its height matches the row.
     */
    private val swipeMenuCreator = SwipeMenuCreator { leftMenu, rightMenu, viewType ->
        // MATCH_PARENT 自适应高度，保持和内容一样高；也可以指定菜单具体高度，也可以用WRAP_CONTENT。
        val width = resources.getDimensionPixelSize(R.dimen.width_delete_swipe)
        // 添加右侧的，如果不添加，则右侧不会出现菜单。
        val deleteItem = SwipeMenuItem(mContext)
                .setBackgroundDrawable(R.drawable.selector_red)
                .setText("删除") // 文字。
                .setTextSize(16) // 文字大小。
                .setTextColor(Color.WHITE) // 文字颜色。
                .setWidth(width) // 宽度。
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT) // 高度。

        rightMenu.addMenuItem(deleteItem)

    }

    /**
     * Sends a tracking event with the tapped position, then routes by the link's prefix.
     * App-scheme links go to the deep-link helper, and http or https links open the web view
     * unchanged. Any other non-empty link is treated as relative: for example "/a/b" opens the web
     * view with the stored static address plus "/a/b", joined as plain text with no separator
     * check.
     */
    private val onItemClickListener = object : OnItemClickListener {
        override fun onItemClick(position: Int) {
            ummap.clear()
            ummap.put("index", position.toString())
            BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_message_click_result), ummap)
            val link = mDataList[position].link
            // A null or empty link leaves only the tracking event.
            if (link.isNullOrEmpty()) {
                return
            }
            when {
                link.startsWith(Constant.BEAST_APP) -> {
                    BeastDeepLinkHelper.directToActivity(activity!!, link)
                }
                link.startsWith(Constant.SCHEME_HTTP) || link.startsWith(Constant.SCHEME_HTTPS) -> {
                    startActivity(Intent(mContext, BeastWebviewActivity::class.java)
                            .putExtra(Constant.WEBVIEW_URL, link)
                    )
                }
                else -> {

                    startActivity(Intent(mContext, BeastWebviewActivity::class.java)
                            .putExtra(Constant.WEBVIEW_URL, PreferenceUtils.getStaticAddress(mContext) + link)
                    )
                }
            }
        }
    }

    /**
     * Closes the open menu, tracks the position and then asks the server to delete that row's id.
     * Rows with a null id are ignored, and the "nomore" placeholder is filtered in
     * getDataDeleteMessage.
     */
    private val menuItemClickListener = OnSwipeMenuItemClickListener { closeable, position, menuPosition, direction ->
        closeable.smoothCloseMenu()// 关闭被点击的菜单。
        ummap.clear()
        ummap.put("index", position.toString())
        BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.event_message_delete_message), ummap)
        val messageId = mDataList[position].id
        messageId?.let {
            getDataDeleteMessage(messageId)
        }
    }


    /**
     * Every resume reloads the first page and replaces the held rows.
     */
    override fun onResume() {
        super.onResume()
        mLoadingFlag = false
        getDataMessageList(0)
    }

    override fun onDestroy() {
        // Drops a pending mark-read so it cannot run after the fragment is destroyed.
        mHandler.removeCallbacks(runnable)
        super.onDestroy()
    }

    fun refreshMessageList() {
        // Offset 0 makes getDataMessageList clear mLoadingFlag itself, so this always replaces the
        // list.
        getDataMessageList(0)
    }

    override fun onPullDownToRefresh(refreshView: PullToRefreshBase<XSwipeMenuRecyclerView>?) {
        mLoadingFlag = false
        getDataMessageList(0)
    }


    /**
     * The next offset is the count already held: with 20 rows the request asks for offset 20 and
     * count 20. A "nomore" row, if present, counts toward that size.
     */
    override fun onPullUpToRefresh(refreshView: PullToRefreshBase<XSwipeMenuRecyclerView>?) {
        mLoadingFlag = true
        mCurrCount = mDataList.size
        getDataMessageList(mCurrCount)
    }

    //获取消息列表
    fun getDataMessageList(offset: Int) {
        if (offset == 0) {
            mLoadingFlag = false
        }

        val observable = NetApi.getBeastMessageList(offset.toString(), mItemCount.toString(), tab)

        observable.compose(this.bindToLifecycle())
                .compose(RxSchedulers.composeNormal())
                .doOnSubscribe(Consumer {
                    if (!NetWorkUtils.networkActive()) {
                        ProgressDialogUtils.dismiss()
                        if (!mLoadingFlag) {
                            if (mDataList.size < 1) {
                                this.requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).visibility = View.GONE
                                this.requireView().findViewById<TextView>(R.id.layout_message_list_empty).visibility = View.GONE
                                this.requireView().findViewById<View>(R.id.layout_retry).visibility = View.VISIBLE
                                messageListRecyclerViewAdapter!!.notifyDataSetChanged()
                            }
                        }
                        if (this.requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).isRefreshing) {
                            this.requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).onRefreshComplete()
                        }

                    } else {
                        if (!this.requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).isRefreshing) {
                            ProgressDialogUtils.show(activity)
                        }
                    }
                }).subscribe(object : BaseObserver<BeastMessageListBean>(mContext) {
                    override fun onNext(value: BaseEntity<BeastMessageListBean>) {
                        super.onNext(value)
                        // Ends the pull animation as soon as a response value arrives.
                        this@MessageOrderFragment.requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).onRefreshComplete()
                    }

                    // Worked example with total 45 and page size 20. The first load holds 20 rows.
                    // A pull-up at offset 20 gives 40. A pull-up at offset 40 adds 5, giving 45,
                    // which reaches total, so the "nomore" row is added and 46 rows are held. A
                    // later pull-up returning no items falls to the end without changing the rows.
                    override fun onHandleSuccess(t: BaseEntity<BeastMessageListBean>) {
                        val beastOrderListBean = t.data
                        // A reload clears the old rows before the new page is checked, so an empty
                        // reply leaves an empty list.
                        if (!mLoadingFlag) { //下拉刷新，清除UI
                            mDataList.clear()
                        }
                        if (beastOrderListBean != null && beastOrderListBean.items != null && beastOrderListBean.items!!.size > 0) {
                            // Compares the size before this page is added; once the held rows
                            // reach total, further pages are not appended.
                            if (mDataList.size < beastOrderListBean.total) {
                                this@MessageOrderFragment.requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).visibility = View.VISIBLE
                                this@MessageOrderFragment.requireView().findViewById<TextView>(R.id.layout_message_list_empty).visibility = View.GONE
                                this@MessageOrderFragment.requireView().findViewById<View>(R.id.layout_retry).visibility = View.GONE

                                mDataList.addAll(beastOrderListBean.items!!)

                                // The end marker is added only by a pull-up that reaches total,
                                // never by a first page, even one that holds everything. Its fixed
                                // id lets delete and mark-read skip it.
                                if (mLoadingFlag && mDataList.size >= beastOrderListBean.total) {
                                    val nomoreItem = BeastMessageBean()
                                    nomoreItem.id = "nomore" //显示到底
                                    nomoreItem.title = ""
                                    nomoreItem.content = ""
                                    nomoreItem.image = ""
                                    mDataList.add(nomoreItem)
                                }
                                messageListRecyclerViewAdapter!!.notifyDataSetChanged()
                                mLoadingFlag = false
                                return
                            }
                        }

                        // Reached when the reply has no items or the rows already reach total. A
                        // reload then shows the empty view; a pull-up leaves the list as it was.
                        if (!mLoadingFlag) {
                            this@MessageOrderFragment.requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).visibility = View.VISIBLE
                            this@MessageOrderFragment.requireView().findViewById<TextView>(R.id.layout_message_list_empty).visibility = View.VISIBLE
                            this@MessageOrderFragment.requireView().findViewById<View>(R.id.layout_retry).visibility = View.GONE
                            messageListRecyclerViewAdapter!!.notifyDataSetChanged()
                        }
                        mLoadingFlag = false
                    }

                    override fun onHandleAuthentication() {
                        // An authentication failure opens the login dialog instead of changing the
                        // list.
                        UIUtils.alertDialogLogin(activity)
                    }

                    override fun onHandleError(msg: String) {
                        // A reload error clears the rows and so always ends on the retry layout. A
                        // pull-up error keeps the rows already shown.
                        if (!mLoadingFlag) { //下拉刷新，清除UI
                            mDataList.clear()
                        }
                        mLoadingFlag = false
                        if (mDataList.size < 1) {
                            this@MessageOrderFragment.requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).visibility = View.GONE
                            this@MessageOrderFragment.requireView().findViewById<TextView>(R.id.layout_message_list_empty).visibility = View.GONE
                            this@MessageOrderFragment.requireView().findViewById<View>(R.id.layout_retry).visibility = View.VISIBLE
                            messageListRecyclerViewAdapter!!.notifyDataSetChanged()
                        }
                    }

                    override fun onComplete() {
                        super.onComplete()
                        // The stream finishes here after a normal response, so replace mode is
                        // restored for the next request.
                        mLoadingFlag = false
                    }

                    // A stream error switches to the retry layout only when no rows are held.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // onNext is not reached on a stream error, so the pull animation is ended
                        // here.
                        this@MessageOrderFragment.requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).onRefreshComplete()
                        mLoadingFlag = false
                        if (mDataList.size < 1) {
                            this@MessageOrderFragment.requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).visibility = View.GONE
                            this@MessageOrderFragment.requireView().findViewById<TextView>(R.id.layout_message_list_empty).visibility = View.GONE
                            this@MessageOrderFragment.requireView().findViewById<View>(R.id.layout_retry).visibility = View.VISIBLE
                            messageListRecyclerViewAdapter!!.notifyDataSetChanged()
                        }
                    }
                })
    }

    private fun getDataDeleteMessage(messageId: String) {
        // The end-of-list placeholder has no server record, so deleting it is skipped.
        if (messageId.equals("nomore", ignoreCase = true)) {
            return
        }
        NetApi.deleteBeastMessage(messageId)
                .compose(this.bindToLifecycle<BaseEntity<String>>())
                .compose(RxSchedulers.composeShowLoading<BaseEntity<String>>(activity!!))
                .subscribe(object : BaseObserver<String>(mContext) {

                    override fun onHandleSuccess(t: BaseEntity<String>) {
                        ToastUtils.show("删除成功")
                        // Removes the first row with the deleted id; if a reload has already
                        // dropped it, only the adapter refresh runs.
                        val removeIndex = mDataList.indexOfFirst { it.id == messageId }
                        if (removeIndex >= 0) {
                            mDataList.removeAt(removeIndex)
                        }
                        messageListRecyclerViewAdapter!!.notifyDataSetChanged()

                        // Counts the remaining real ids. For example, rows with one real id and
                        // "nomore" leave one id, so the list stays; "nomore" alone leaves none, so
                        // the empty view is shown.
                        val cachedMessageIdList = HashSet<String>()
                        for (i in mDataList.indices) {
                            val cloudMessage = mDataList[i]
                            cloudMessage.id?.let {
                                cachedMessageIdList.add(it)
                            }
                        }
                        if (cachedMessageIdList.size > 0) {
                            // "-1" and "nomore" are placeholder ids and do not count as messages.
                            cachedMessageIdList.remove("-1");
                            cachedMessageIdList.remove("nomore");
                        }

                        if (cachedMessageIdList.size == 0) {
                            this@MessageOrderFragment.requireView().findViewById<PullToRefreshSwipeXRecyclerView>(R.id.listview_order_list).visibility = View.VISIBLE
                            this@MessageOrderFragment.requireView().findViewById<TextView>(R.id.layout_message_list_empty).visibility = View.VISIBLE
                            this@MessageOrderFragment.requireView().findViewById<View>(R.id.layout_retry).visibility = View.GONE
                        }

                    }

                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(activity)
                    }

                    override fun onHandleError(msg: String) {
                        ToastUtils.show(msg)
                    }

                    // Sent when the delete stream completes, not only from onHandleSuccess, to
                    // tell receivers to refresh the message list and the unread count.
                    override fun onComplete() {
                        super.onComplete()
                        mContext.sendBroadcast(Intent(Constant.BEAST_BROADCAST.REFRESH_MESSAGE_LIST))
                        mContext.sendBroadcast(Intent(Constant.BEAST_BROADCAST.REFRESH_MESSAGE_COUNT_MYINDEX))
                    }
                })

    }

    /**
     * Removes the placeholder ids from the given set in place, so the caller's set changes too. It
     * then posts the rest as a JSON array: ids a and b become ["a","b"]. Success and error replies
     * are ignored; only an authentication failure shows the login dialog.
     */
    fun getDataMarkReadMessage(messageIdList: MutableSet<String>?) {
        if (messageIdList != null && messageIdList.size > 0) {
            //把已经添加的无效data去掉, nomore是占位数据固定id；
            messageIdList.remove("-1");
            messageIdList.remove("nomore");
        }

        // The body is sent with the media type from the shared header constant, and Gson
        // serializes the whole set as an array of strings.
        val body = RequestBody.create(MediaType.parse(Constant.NETWORK_HEADER.HEADER_GSON), GsonUtils.mGson.toJson(messageIdList))
        val observable = NetApi.markReadMessage(body)
        observable.compose(this.bindToLifecycle<BaseEntity<String>>())
                .compose(RxSchedulers.composeNoLoading<BaseEntity<String>>())
                .subscribe(object : BaseObserver<String>(mContext) {

                    override fun onHandleSuccess(response: BaseEntity<String>) {

                    }

                    override fun onHandleAuthentication() {
                        UIUtils.alertDialogLogin(activity)
                    }

                    override fun onHandleError(msg: String) {
                    }

                })
    }

}
