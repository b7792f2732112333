/*
 * Shows a paged list of discover reminders for the time window passed in the launching intent,
 * loaded through DiscoverDynamicsRemindPresenter, which reports back through the two callback
 * interfaces. initData reads the extras, builds the presenter and an adapter that shares
 * dynamicRemindBeanList, then requests the first page and, when both times are nonzero, marks the
 * window as read. Pull-down reloads from index 0, while pull-up sets mLoadingFlag and asks for the
 * entries after those already held. The success callback either rebuilds the list behind a
 * placeholder entry or appends to it, depending on that flag, and both callbacks clear the flag
 * when done.
 */
package com.ixdeto.thebeast.view.discover.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.ListView

import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.model.discover.DiscoverDynamicRemindListBean
import com.ixdeto.thebeast.model.discover.DiscoverDynamicRemindListBean.DiscoverDynamicRemindBean
import com.ixdeto.thebeast.presenter.discover.DiscoverDynamicsRemindPresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.ProgressDialogUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.discover.adapter.DiscoverDynamicRemindListAdapter
import kotlinx.android.synthetic.main.activity_discover_dynamic_remind.*

class DiscoverDynamicsRemindActivity : BaseSlidingActivity(),
    PullToRefreshBase.OnRefreshListener2<ListView>,
    DiscoverDynamicsRemindPresenter.DiscoverDynamicRemindCallBack,
    DiscoverDynamicsRemindPresenter.ReadDiscoverDynamicRemindCallBack {


    // Overwritten from the intent in initData, so it becomes null when the extra is missing; only
    // REMIND_TYPE_NEW changes behaviour, limiting pulls to the end and choosing the header title.
    var remindType: String? = REMIND_TYPE_NORMAL
    private var discoverDynamicRemindListAdapter: DiscoverDynamicRemindListAdapter? = null
    private var discoverDynamicsRemindPresenter: DiscoverDynamicsRemindPresenter? = null
    // Both times default to 0 when absent, and the read request is only sent when both are
    // nonzero.
    private var startTime:Long = 0
    private var endTime:Long = 0
    // True only between a pull-up and the next presenter callback; it tells the success callback
    // to append instead of replacing.
    private var mLoadingFlag = false
    // The adapter holds this same list, so it is changed in place and then notifyDataSetChanged is
    // called; click positions index straight into it, placeholder included.
    private var dynamicRemindBeanList: ArrayList<DiscoverDynamicRemindBean> = ArrayList()
    private var pageStartTime:Long = 0

    override fun initLayout(): Int {
        return R.layout.activity_discover_dynamic_remind
    }

    override fun initView() {
        mContext = this

        tvEmptyDesc.text = "暂无动态信息"
        // Retry always restarts from the first page, discarding any append state.
        error_btn_retry.setOnClickListener {
            mLoadingFlag = false
            getDynamicRemindList(0)
        }
    }


    override fun initHeaderView() {
        beastHeaderView.leftView.setOnClickListener {
            // Both the header back arrow and the system back button return RESULT_OK to the
            // caller.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    override fun initData() {
        remindType = intent?.getStringExtra(KEY_EXTRA_REMIND_TYPE)
        startTime = intent?.getLongExtra(KEY_EXTRA_START_TIME,0)?: 0
        endTime = intent?.getLongExtra(KEY_EXTRA_END_TIME,0)?: 0
        discoverDynamicsRemindPresenter = DiscoverDynamicsRemindPresenter(this, this, this)
        discoverDynamicRemindListAdapter = DiscoverDynamicRemindListAdapter(this, dynamicRemindBeanList)
        // Each click handler marks the entry read only in the local list and redraws it, with no
        // server request from here.
        discoverDynamicRemindListAdapter?.setDynamicItemClickListener(object:DiscoverDynamicRemindListAdapter.DynamicItemClickListener{
            override fun onDynamicItemClickListener(position: Int) {
                startActivity(Intent(mContext, DiscoverDetailActivity::class.java).apply {
                    putExtras(Bundle().apply {
                        putString("KEY_EXTRA_DISCOVER_ID", dynamicRemindBeanList[position].discoverId.toString())
                        putInt("KEY_EXTRA_COMMENT_ID", dynamicRemindBeanList[position].commentId)
                    })
                })
                dynamicRemindBeanList[position].hasRead = true
                discoverDynamicRemindListAdapter?.notifyDataSetChanged()
            }

            // A deleted discover opens nothing; it only shows the supplied description when there
            // is one.
            override fun onClickDeletedDiscoverItem(position : Int, desc:String?) {
                if (desc != null) {
                    ToastUtils.show(desc)
                }
                dynamicRemindBeanList[position].hasRead = true
                discoverDynamicRemindListAdapter?.notifyDataSetChanged()
            }

            // A deleted comment still opens the discover detail, but without a comment id to jump
            // to.
            override fun onClickDeletedCommentItem(position : Int) {
                startActivity(Intent(mContext, DiscoverDetailActivity::class.java).apply {
                    putExtras(Bundle().apply {
                        putString("KEY_EXTRA_DISCOVER_ID", dynamicRemindBeanList[position].discoverId.toString())
                    })
                })
                dynamicRemindBeanList[position].hasRead = true
                discoverDynamicRemindListAdapter?.notifyDataSetChanged()
            }


        })
        listViewDynamic.setAdapter(discoverDynamicRemindListAdapter)
        listViewDynamic.setDivideHeight(0)
        // New reminders can only be paged from the end, while other types also allow pull-down
        // reloads.
        listViewDynamic.mode = if(remindType == REMIND_TYPE_NEW) PullToRefreshBase.Mode.PULL_FROM_END else PullToRefreshBase.Mode.BOTH
        listViewDynamic.setOnRefreshListener(this)

        listViewDynamic.refreshableView.setOnScrollListener(object: AbsListView.OnScrollListener{

            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
            }

            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                // The title appears only once the list has scrolled past its first two rows and is
                // blank otherwise.
                if (firstVisibleItem > 1) {
                    beastHeaderView.setMiddleText(getString(if(remindType == REMIND_TYPE_NEW) R.string.string_discover_new_remind else R.string.string_discover_dynamic_remind))
                } else {
                    beastHeaderView.setMiddleText("")
                }

            }
        })

        // The list request goes out before the read request, so the first page is fetched before
        // the window is marked read.
        getDynamicRemindList(0)
        if(startTime!=0L && endTime!=0L) {
            readDiscoverDynamicRemind()
        }
    }

    override fun onResume() {
        super.onResume()
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_discover_dynamic))
        BeastTrackUtils.onTimerResume(mContext)
        // Start time of this visit, turned into the view_time duration in onPause.
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_discover_dynamic))
        Sensor.t("ViewScreenTime", mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
        BeastTrackUtils.onTimerPause(mContext)
    }

    private fun getDynamicRemindList(startIndex: Int) {
        listViewDynamic.visibility = View.VISIBLE
        layoutEmpty!!.visibility = View.GONE
        rly_retry.visibility = View.GONE
        // A request from index 0 always replaces the list, even if a pull-up had set the flag.
        if (startIndex == 0) {
            mLoadingFlag = false
        }
        // No progress dialog during a pull, since the pull indicator is already visible.
        if (!listViewDynamic.isRefreshing) {
            ProgressDialogUtils.show(mContext)
        }
        discoverDynamicsRemindPresenter?.getDiscoverDynamicRemindList(startIndex,startTime,endTime)
    }

    private fun readDiscoverDynamicRemind(){
        discoverDynamicsRemindPresenter?.readDiscoverDynamicRemind(startTime,endTime)
    }

    override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ListView>?) {
        mLoadingFlag = false
        getDynamicRemindList(0)
    }

    override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>?) {
        // Set before the request so the success callback appends rather than clears; with the
        // placeholder and 20 entries held, the start index is 20.
        mLoadingFlag = true
        // The number of entries already held, placeholder excluded, is passed as the start index.
        getDynamicRemindList((dynamicRemindBeanList.size - 1).coerceAtLeast(0))
    }

    override fun onGetDynamicRemindListSuccess(listBean: DiscoverDynamicRemindListBean) {
        ProgressDialogUtils.dismiss()
        listViewDynamic.onRefreshComplete()
        // First page or reload: clear the list and put the placeholder back at index 0.
        if (!mLoadingFlag) {
            dynamicRemindBeanList.clear()
            // first entry is a placeholder item for the list header
            dynamicRemindBeanList.add(DiscoverDynamicRemindBean())
        }
        // The size is compared with total + 1 to account for the placeholder; for example, with
        // total 25 and 21 held the items are appended, but with 26 held the else branch runs.
        if (listBean.items != null && listBean.items!!.size > 0 && dynamicRemindBeanList.size < listBean.total + 1) {
            dynamicRemindBeanList.addAll(listBean.items!!)
            // The adapter is normally created in initData; this branch only rebuilds it if it is
            // null.
            if (discoverDynamicRemindListAdapter == null) {
                discoverDynamicRemindListAdapter = DiscoverDynamicRemindListAdapter(this, dynamicRemindBeanList)
                listViewDynamic.setAdapter(discoverDynamicRemindListAdapter)
                mLoadingFlag = false
            } else {
                discoverDynamicRemindListAdapter!!.notifyDataSetChanged()
                mLoadingFlag = false
            }
        } else {
            // An empty page while appending only shows a toast and keeps the current rows; an
            // empty first page swaps the list for the empty layout.
            if (mLoadingFlag) {
                ToastUtils.show("没有更多啦")
            } else {
                beastHeaderView.setMiddleText(getString(if(remindType == REMIND_TYPE_NEW) R.string.string_discover_new_remind else R.string.string_discover_dynamic_remind))

                listViewDynamic.visibility = View.GONE
                layoutEmpty!!.visibility = View.VISIBLE
            }
        }
        // Cleared on every path so the next request defaults to replace mode.
        mLoadingFlag = false
    }

    override fun onGetDynamicRemindListFailed() {
        ProgressDialogUtils.dismiss()
        listViewDynamic.onRefreshComplete()
        // The retry screen appears only when a reload fails and at most the placeholder is held; a
        // failed pull-up leaves the rows on screen.
        if (!mLoadingFlag && dynamicRemindBeanList.size < 2) {
            beastHeaderView.setMiddleText(getString(if(remindType == REMIND_TYPE_NEW) R.string.string_discover_new_remind else R.string.string_discover_dynamic_remind))

            listViewDynamic.visibility = View.GONE
            rly_retry!!.visibility = View.VISIBLE
        }
        mLoadingFlag = false
    }

    // The read result is only printed and does not change the list.
    override fun onReadState(state: Boolean) {
        println(state)
    }

    override fun refreshCartSize() {

    }

    // Intent extra keys and the two remind type values compared with remindType.
    companion object {
        const val KEY_EXTRA_REMIND_TYPE = "KEY_EXTRA_REMIND_TYPE"
        const val KEY_EXTRA_START_TIME = "KEY_EXTRA_START_TIME"
        const val KEY_EXTRA_END_TIME = "KEY_EXTRA_END_TIME"
        const val REMIND_TYPE_NORMAL = "REMIND_TYPE_NORMAL"
        const val REMIND_TYPE_NEW = "REMIND_TYPE_NEW"
    }
}
