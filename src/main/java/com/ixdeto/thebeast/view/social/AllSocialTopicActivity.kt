/*
 * Shows a paged list of social topics and reports what the user browses. initData requests the
 * first page, puts the adapter inside a load-more wrapper and adds an endless-scroll listener that
 * fetches the next page only while canLoadMore is true and isLoading is false. getSocialTopicData
 * appends each page to socialTopicList, moves offset forward and ends paging after a short page.
 * Scroll-state changes report each newly fully visible topic once, while nested-scroll offsets set
 * the header's opacity, title and status bar. onResume and onPause mark the page start and end and
 * send the time spent.
 */
package com.ixdeto.thebeast.view.social

import android.app.Activity
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.barlibrary.ImmersionBar
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseSlidingActivity
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.model.bean.SocialTopicsBean
import com.ixdeto.thebeast.network.retrofit.BaseObserver
import com.ixdeto.thebeast.network.retrofit.NetApi
import com.ixdeto.thebeast.network.retrofit.RxSchedulers
import com.ixdeto.thebeast.recyclerview.LinearLayoutEndlessRecyclerOnScrollListener
import com.ixdeto.thebeast.recyclerview.LinearLayoutLoadMoreWrapper
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import kotlinx.android.synthetic.main.activity_all_social_topic.*

class AllSocialTopicActivity : BaseSlidingActivity() {
    var allSocialTopicAdapter: AllSocialTopicAdapter? = null
    var socialTopicsData: SocialTopicsBean? = null
    var socialTopicList = ArrayList<SocialTopicsBean.Item>()
    var limit = "20"
    // Count of topics received so far, used as the offset of the next request; after two full
    // pages it is 40.
    var offset = 0
    // Set to false once a page returns fewer than 20 items, which stops further load-more
    // requests.
    private var canLoadMore = true
    // True while a request is in flight, so repeated onLoadMore calls do not send duplicate
    // requests.
    private var isLoading = false

    private lateinit var recyclerView: RecyclerView
    private lateinit var viewManager: RecyclerView.LayoutManager
    private var loadMoreWrapper: LinearLayoutLoadMoreWrapper? = null
    var lastPosition: Int = 0
    // Starts at -1, so the first browse report begins at position 0.
    var lastTrackingPosition: Int = -1


    override fun initView() {
        Sensor.upPData(mapOf(
                "current_page_type" to "全部话题列表页",
                "current_page_name" to "",
                "current_page_id" to ""))
    }

    override fun initHeaderView() {
        headerView_social_topic.relativeLayout_header.background.alpha = 0
        headerView_social_topic.img_left_image.setOnClickListener {
            finish()
        }

    }

    override fun initData() {
        // The adapter below wraps this same socialTopicList, so items the request appends appear
        // once notifyDataSetChanged runs.
        getSocialTopicData(mContext as AllSocialTopicActivity, offset, "20")
        viewManager = LinearLayoutManager(this)
        allSocialTopicAdapter = AllSocialTopicAdapter(mContext, socialTopicList)
        loadMoreWrapper = LinearLayoutLoadMoreWrapper(allSocialTopicAdapter)

        recyclerView = findViewById<RecyclerView>(R.id.rv_all_topics)

        recyclerView.apply {
            layoutManager = viewManager
            adapter = loadMoreWrapper
        }

        recyclerView.addOnScrollListener(object : LinearLayoutEndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                if (canLoadMore && !isLoading) {
                    loadMoreWrapper!!.setLoadState(loadMoreWrapper!!.LOADING)
                    // Uses the current offset, so each call asks for the items after those already
                    // shown.
                    getSocialTopicData(mContext as AllSocialTopicActivity, offset, "20")

                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Runs on every scroll-state change; trackAllSocialItemBrowse reads positions from
                // the layout manager, not from the state value.
                trackAllSocialItemBrowse(newState)
            }

        })

        // Fade the header in (with title) as the page scrolls past the thresholds
        nsv_social_topic.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->

            if (scrollY > HEIGHT_SCROLL_TO_CHANGE_HEADERVIEW_ALPHA) {

                // Above 50dp the title is shown as well as the opaque background.
                headerView_social_topic.setMiddleText("全部话题")

                headerView_social_topic.relativeLayout_header.background.alpha = 255

                ImmersionBar.with(mContext as Activity)
                        .statusBarColor(R.color.white)
                        .statusBarAlpha(0f)
                        .init()
            } else if (scrollY > UIUtils.dip2px(10)) {

                // Between 10dp and 50dp only the background turns opaque, and the title is left as
                // it was.
                headerView_social_topic.relativeLayout_header.background.alpha = 255

                ImmersionBar.with(mContext as Activity)
                        .statusBarColor(R.color.white)
                        .statusBarAlpha(0f)
                        .init()
            } else {
                // Within 10dp of the top the header is transparent again and its title is cleared.
                headerView_social_topic.setMiddleText("")

                headerView_social_topic.relativeLayout_header.background.alpha = 0

                ImmersionBar.with(mContext as Activity)
                        .statusBarColor(R.color.status_bar_text_color_certification)
                        .init()
            }


        })
    }

    // Reports each position once, in scroll order: with lastTrackingPosition 4 and position 9 the
    // last fully visible, positions 5 to 9 are sent and 9 is stored. Scrolling back up sends
    // nothing, because the stored position only grows.
    private fun trackAllSocialItemBrowse(index: Int) {
        if (viewManager != null) {
            lastPosition = (viewManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
            if (lastTrackingPosition < lastPosition) {
                // The range covers the positions after lastTrackingPosition through lastPosition.
                for (i in (lastTrackingPosition + 1)..lastPosition) {
                    // Skips positions past the data, such as the wrapper's load-more footer row.
                    if (i < socialTopicList.size) {
                        BeastTrackUtils.onEvent(mContext, UIUtils.getString(R.string.funny_index_list_browse), HashMap<String, String>().apply {
                            this["id"] = socialTopicList[i].id.toString()
                            this["title"] = socialTopicList[i].title
                        })
                    }
                }
                lastTrackingPosition = lastPosition
            }

        }
    }

    override fun initLayout(): Int = R.layout.activity_all_social_topic

    override fun onResume() {
        super.onResume()
        ImmersionBar.with(mContext as Activity).transparentStatusBar().init()
        BeastTrackUtils.onPageStart("all-topic-list")
        // Start time that onPause turns into the view_time duration.
        pageStartTime = TimeUtils.getTimeMillis()
    }

    private var pageStartTime: Long = 0

    override fun onPause() {
        super.onPause()
        BeastTrackUtils.onPageEnd("all-topic-list")

        Sensor.t("ViewScreenTime",
                mapOf("view_time" to TimeUtils.getVisitTimeDuration(pageStartTime)))
    }

    override fun refreshCartSize() {

    }

    // The offset and limit are sent to the API as strings, and the result is appended to
    // socialTopicList.
    fun getSocialTopicData(mActivity: AllSocialTopicActivity, offset: Int, limit: String) {
        isLoading = true
        NetApi.getTopicList(offset.toString(), limit)
                .compose(mActivity.bindToLifecycle())
                .compose(RxSchedulers.composeNoLoading())
                .subscribe(object : BaseObserver<SocialTopicsBean>(mActivity) {
                    // Clears the loading state so a later scroll can retry; offset is unchanged,
                    // so the retry asks for the same page.
                    override fun onHandleError(msg: String) {
                        loadMoreWrapper!!.setLoadState(loadMoreWrapper!!.LOADING_COMPLETE)
                        isLoading = false
                        ToastUtils.show(msg)
                    }

                    // Only clears isLoading before delegating; the wrapper's load state is not
                    // changed on this path.
                    override fun onError(e: Throwable) {
                        isLoading = false
                        super.onError(e)
                    }

                    override fun onHandleAuthentication() {

                    }

                    override fun onHandleSuccess(value: BaseEntity<SocialTopicsBean>) {
                        loadMoreWrapper!!.setLoadState(loadMoreWrapper!!.LOADING_COMPLETE)
                        isLoading = false
                        socialTopicsData = value.data
                        socialTopicList.addAll(socialTopicsData!!.items!!)
                        // Moves forward by the count actually received: pages of 20 and then 13
                        // give offset 33.
                        this@AllSocialTopicActivity.offset += socialTopicsData!!.items!!.size
                        // A page shorter than the requested 20, an empty one included, is treated
                        // as the last, and the footer shows the end state.
                        if (socialTopicsData!!.items!!.size < 20) {
                            canLoadMore = false
                            loadMoreWrapper!!.setLoadState(loadMoreWrapper!!.LOADING_END)
                        } else {
                            canLoadMore = true
                        }
                        allSocialTopicAdapter!!.notifyDataSetChanged()
                    }
                })
    }

    companion object {
        /**
         * The 50dp threshold is converted to pixels once and compared with the NestedScrollView's
         * scrollY.
         */
        val HEIGHT_SCROLL_TO_CHANGE_HEADERVIEW_ALPHA = UIUtils.dip2px(50)
    }
}
