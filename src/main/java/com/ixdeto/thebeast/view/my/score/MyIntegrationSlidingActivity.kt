/*
 * Shows the member's point balance, the amount about to expire and a paged list of point records,
 * and can be opened through the score deep link. initData wires a pull-to-refresh RecyclerView to
 * an adapter over integrationList and builds a ScorePresenter with this activity as its callbacks.
 * onResume requests the first page and the member info each time the screen returns to the
 * foreground. A pull-up sets mLoadingFlag and requests from the current list size, and the record
 * callbacks read that flag to decide between clearing, appending, a toast, the empty view or the
 * retry view. Three private helpers each make one of the list, empty and retry layouts visible and
 * hide the other two.
 */
package com.ixdeto.thebeast.view.my.score

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.deeplinkdispatch.DeepLink
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.base.BeastWebviewActivity
import com.ixdeto.thebeast.model.bean.MemberPointBean
import com.ixdeto.thebeast.model.bean.ScoreListBean
import com.ixdeto.thebeast.presenter.my.score.ScorePresenter
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.FileUtils
import com.ixdeto.thebeast.utils.NetWorkUtils
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.ixdeto.thebeast.utils.PriceUtils
import com.ixdeto.thebeast.utils.ProgressDialogUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.my.score.adapter.IntegrationRecordAdapter
import kotlinx.android.synthetic.main.fragment_my_integration.*

@DeepLink("beastapp://score")
class MyIntegrationSlidingActivity : BaseSlidingActivity(), PullToRefreshBase.OnRefreshListener2<RecyclerView>, ScorePresenter.GetMemberScoreCallback, ScorePresenter.GetScoreRecordCallback {

    // 积分数据的请求类
    private var mScorePresenter: ScorePresenter? = null
    //对应的积分列表
    private val integrationList = ArrayList<MemberPointBean>()
    //适配器
    private var integrationRecordAdapter: IntegrationRecordAdapter? = null
    //请求第一页显示的条目
    private val mItemCount = 10
    //请求的起始位置
    private var mCurrCount = 0
    //加载更多的标识
    private var mLoadingFlag = false
    // Set in onResume and read in onPause to compute the visit duration sent as ViewScreenTime.
    private var pageStartTime: Long = 0

    override fun initView() {
        mContext = this@MyIntegrationSlidingActivity
        tv_integration_raw.setOnClickListener {
            val intent = Intent(mContext, BeastWebviewActivity::class.java)
            // The URL is the static address followed directly by the score entry path, with no
            // separator added here.
            intent.putExtra(Constant.WEBVIEW_URL, "${PreferenceUtils.getStaticAddress(mContext)}${PreferenceUtils.get_entry_score(mContext)}")
            startActivity(intent)
            Sensor.upPData(mapOf("current_page_type" to "积分规则",
                    "current_page_name" to "",
                    "current_page_id" to ""))
        }
        error_btn_retry.setOnClickListener {
            // Clearing the flag makes the reply count as a fresh first page, so a successful
            // result clears the list before filling it.
            mLoadingFlag = false
            mScorePresenter?.getDataIntegrationRecord(0, mItemCount)
        }
    }

    override fun initHeaderView() {
        beast_header_view.setLeftDrawable(R.mipmap.ic_back)
        beast_header_view.img_left_image.setOnClickListener { finish() }
    }

    override fun initLayout(): Int {
        return R.layout.fragment_my_integration
    }

    override fun initData() {
        // A deep-link launch without login stores the score link in
        // FileUtils.deeplink_after_login, closes this screen and shows the login dialog. Returning
        // here leaves the adapter and presenter unset.
        if (null != intent && intent.getBooleanExtra("is_deep_link_flag", false) && !PreferenceUtils.isLogined(mContext)) {
            FileUtils.deeplink_after_login = "beastapp://score"
            finish()
            UIUtils.alertDialogLogin(this, false)
            return
        }

        // Shows the locally stored balance at once, or a formatted 0.0 when none is stored, until
        // onGetMemberScoreSuccess replaces it.
        tv_current_integration.text = PriceUtils.formatToDouble(PreferenceUtils.getAccountPoint(mContext)?.toDouble() ?: 0.0)
        integrationRecordAdapter = IntegrationRecordAdapter(integrationList, mContext)
        recyclerViewIntegrationRecord.refreshableView.layoutManager = object : LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false) {}
        recyclerViewIntegrationRecord.refreshableView.adapter = integrationRecordAdapter
        recyclerViewIntegrationRecord.isFocusable = false
        // Only the pull-from-end gesture is enabled, so the pull-up load-more path is the one this
        // list offers.
        recyclerViewIntegrationRecord.mode = PullToRefreshBase.Mode.PULL_FROM_END
        recyclerViewIntegrationRecord.setOnRefreshListener(this)

        // The activity is passed for all three constructor parameters.
        mScorePresenter = ScorePresenter(this, this, this)
        Sensor.upPData(mapOf("current_page_type" to "我的积分",
                "current_page_name" to "",
                "current_page_id" to ""))
    }

    override fun onResume() {
        super.onResume()
        BeastTrackUtils.onPageStart(UIUtils.getString(R.string.page_score))
        BeastTrackUtils.onTimerResume(mContext)
        mScorePresenter?.getDataIntegrationRecord(0, mItemCount)
        mScorePresenter?.getDataMemberInfo()
        pageStartTime = TimeUtils.getTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd(UIUtils.getString(R.string.page_score))
        val visitTimeDuration = TimeUtils.getVisitTimeDuration(pageStartTime)
        Sensor.t("ViewScreenTime", mapOf("view_time" to visitTimeDuration))
        BeastTrackUtils.onTimerPause(mContext)
    }

    override fun refreshCartSize() {
    }

    override fun onPullDownToRefresh(refreshView: PullToRefreshBase<RecyclerView>?) {
        mLoadingFlag = false
        mScorePresenter?.getDataIntegrationRecord(0, mItemCount)
    }

    override fun onPullUpToRefresh(refreshView: PullToRefreshBase<RecyclerView>?) {
        mLoadingFlag = true
        // The offset is the number of records already held: with 20 loaded, this asks for 10 more
        // starting at 20.
        mCurrCount = integrationList.size
        mScorePresenter?.getDataIntegrationRecord(mCurrCount, mItemCount)
    }

    override fun onPreGetScoreRecord(offset: Int) {
        // When offline, the dialog is closed and the refresh spinner stopped, and the retry view
        // appears only for a first-page request with an empty list. When online and no pull is in
        // progress, a progress dialog is shown.
        if (!NetWorkUtils.networkActive()) {
            ProgressDialogUtils.dismiss()
            if (!mLoadingFlag) {
                if (integrationList.size < 1) {
                    showErrorView()
                    integrationRecordAdapter?.notifyDataSetChanged()
                }
            }
            if (recyclerViewIntegrationRecord.isRefreshing) {
                recyclerViewIntegrationRecord.onRefreshComplete()
            }
        } else if (!recyclerViewIntegrationRecord.isRefreshing) {
            ProgressDialogUtils.show(mContext)
        }
    }

    override fun onGetScoreRecordSuccess(bean: ScoreListBean) {
        // A first-page reply replaces the list, and a load-more reply is appended to it.
        if (!mLoadingFlag) {
            integrationList.clear()
        }

        val items = bean.items
        if (null != items && items.size > 0) {
            // The count is checked before adding. With total 20 and 20 held on a load-more, the
            // reply falls through to the toast, while with 10 held the page is appended even if
            // that takes the list past total.
            if (integrationList.size < bean.total) {
                showListView()
                integrationList.addAll(items)
                integrationRecordAdapter!!.notifyDataSetChanged()
                return
            }
        }
        // An empty or exhausted load-more shows a toast, and an empty first page shows the empty
        // layout.
        if (mLoadingFlag) {
            ToastUtils.show("没有更多啦")
        } else {
            showEmptyView()
        }
    }

    override fun onGetScoreRecordFailed(msg: String) {
        // A failed load-more leaves the current list on screen.
        if (!mLoadingFlag) {

            //第一次跑,请求失败,显示网络重试
            if (integrationList.size < 1) {
                showErrorView()
            }
        }
    }

    override fun onGotScoreRecord() {
        recyclerViewIntegrationRecord.onRefreshComplete()
    }

    override fun onScoreRecordComplete() {
        // The flag is cleared so the next request counts as a first page unless a pull-up sets it
        // again.
        mLoadingFlag = false
    }

    override fun onScoreRecordError() {
        recyclerViewIntegrationRecord.onRefreshComplete()

        if (!mLoadingFlag) {

            //第一次跑,网络错误,显示网络重试
            if (integrationList.size < 1) {
                showErrorView()
            }
        }
        // Cleared after the check above so that a failed load-more never shows the retry view.
        mLoadingFlag = false
    }

    override fun onGetMemberScoreSuccess(point: String) {
        tv_current_integration.text = point
    }

    /**
     * 根据不同的情况展示不同的界面布局
     */

    private fun showErrorView() {
        recyclerViewIntegrationRecord.visibility = View.GONE
        layoutEmpty.visibility = View.GONE
        rly_retry.visibility = View.VISIBLE
    }

    private fun showEmptyView() {
        recyclerViewIntegrationRecord.visibility = View.GONE
        rly_retry.visibility = View.GONE
        layoutEmpty.visibility = View.VISIBLE
    }

    private fun showListView() {
        rly_retry.visibility = View.GONE
        layoutEmpty.visibility = View.GONE
        recyclerViewIntegrationRecord.visibility = View.VISIBLE
    }

    override fun onGetMemberQuePoint(duePoint: String) {
        tvOverdueScore.text = "${PriceUtils.formatToDouble(duePoint.toDouble())}积分"
        // The expiry date is the current year with a fixed day of December 31.
        tvOverdueDesc.text = " 将于${TimeUtils.getCurrentYear()}-12-31过期，过期积分归零"
    }

}
