/*
 * Shows a topic's posts, sorted by "New", in a two-column staggered grid, and reports an exposure
 * event when each post first becomes fully visible. initData reads the topic id and wraps the
 * adapter in LoadMoreWrapper, which shares the items list with it. It then attaches an
 * endless-scroll listener and requests the first page at offset 0. onPostItemsByTopicSuccess
 * either replaces or appends items, moves offSet to the new item count, and clears canLoadMore
 * once a page comes back short. refresh resets the offset, the tracking cursor and canLoadMore
 * before it fetches again. onActivityResult copies like state that a detail screen sends back into
 * the matching item.
 */
package com.ixdeto.thebeast.view.social

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.base.BaseFragment
import com.ixdeto.thebeast.model.PostItemsBean
import com.ixdeto.thebeast.model.bean.SocialTopicFunnyPostItemsBean
import com.ixdeto.thebeast.presenter.Scocial.PostItemsByTopicPresenter
import com.ixdeto.thebeast.recyclerview.EndlessRecyclerOnScrollListener
import com.ixdeto.thebeast.recyclerview.LoadMoreWrapper
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.ToastUtils
import com.ixdeto.thebeast.utils.UIUtils
import kotlinx.android.synthetic.main.fragment_social_topic_items.*

class SocialTopicDetailLatestFragment : BaseFragment(),
    PostItemsByTopicPresenter.PosttemsCallback {
    // Created in initData, so initData must run before any scroll-triggered load. Its success and
    // failure callbacks come back to this fragment.
    private var postItemsByTopicPresenter: PostItemsByTopicPresenter? = null
    private lateinit var mSocialTopicDetailAdapter: SocialTopicDetailAdapter
    private var mLayoutManager: StaggeredGridLayoutManager? = null
    private var loadMoreWrapper: LoadMoreWrapper? = null

    // The furthest fully visible adapter position found on the latest scroll-state change.
    private var lastPosition: Int = 0
    var inrefreshlayout: RefreshLayout? = null
    var mPostItemBean: SocialTopicFunnyPostItemsBean? = null
    var items: ArrayList<PostItemsBean>? = null
    // Equals the number of items loaded so far and is sent as the offset of the next request. A
    // value of 0 makes the next successful response replace the list instead of appending to it.
    var offSet: Int = 0
    var topicId: String = "1"
    var sort: String = "New"
    // Matches the literal 20 that onPostItemsByTopicSuccess uses to tell a full page from the last
    // one.
    var limit: String = "20"

    // The highest position already reported as exposed. -1 means nothing has been reported yet, so
    // the first pass starts at position 0.
    private var lastTrackingPosition = -1
    private var mContext: Context? = null

    override fun initHeaderView() {
    }

    override fun onPostItemsByTopicFailed(message: String?) {
        // On failure, the footer leaves its loading state and any pull-to-refresh spinner stops.
        loadMoreWrapper!!.loadState = loadMoreWrapper!!.LOADING_COMPLETE
        inrefreshlayout?.finishRefresh()
        ToastUtils.show(message)
    }

    override fun initView(view: View) {
        mContext = activity
    }

    override fun initData() {
        // Requires a "topicId" entry in the fragment arguments, because the `!!` throws when no
        // arguments were set.
        topicId = arguments!!.getString("topicId").toString()
        items = ArrayList()
        postItemsByTopicPresenter = PostItemsByTopicPresenter(this)
        // The adapter holds this same list instance, so changing items and then calling notify on
        // the wrapper is what updates the grid.
        mSocialTopicDetailAdapter = SocialTopicDetailAdapter(context!!, items!!, "Latest")
        loadMoreWrapper = LoadMoreWrapper(mSocialTopicDetailAdapter)
        mLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        rc_social_topic_items!!.layoutManager = mLayoutManager
        rc_social_topic_items.adapter = loadMoreWrapper
        rc_social_topic_items
            .addOnScrollListener(object : EndlessRecyclerOnScrollListener() {
                override fun onLoadMore() {
                    // canLoadMore becomes false after a page with fewer than 20 items and only
                    // turns true again in refresh.
                    if (canLoadMore) {
                        postItemsByTopicPresenter!!.getPostItemsByTopic(context as Activity, topicId, sort, offSet, limit)
                        loadMoreWrapper!!.loadState = loadMoreWrapper!!.LOADING
                    }
                }

                override fun onScrollStateChanged(
                    recyclerView: RecyclerView,
                    newState: Int
                ) {
                    super.onScrollStateChanged(recyclerView, newState)

                    // Exposure tracking runs on every scroll-state change, not only when the user
                    // loads more.
                    trackLatestItemBrowse(newState)
                }
            })
        postItemsByTopicPresenter!!.getPostItemsByTopic(context as Activity, topicId, sort, offSet, limit)
    }

    private fun trackLatestItemBrowse(newState: Int) {
        if (mLayoutManager == null) return
        // The two-column grid returns one position per span. The highest one is taken as the furthest
        // fully visible item.
        lastPosition = mLayoutManager!!.findLastCompletelyVisibleItemPositions(null).reduce { a, b -> maxOf(a, b) }
        // Returns early when no new position has appeared, so each position is reported at most
        // once until refresh resets the cursor.
        if (lastTrackingPosition >= lastPosition) return

        // For example, with lastTrackingPosition 3 and lastPosition 7, positions 4 through 7 are
        // reported.
        for (index in (lastTrackingPosition + 1)..lastPosition) {
            // Positions at or past items.size, such as the wrapper's footer row, are skipped.
            if (index < items!!.size) {
                //最新列表的100%曝光
                BeastTrackUtils.onEvent(
                    context,
                    UIUtils.getString(R.string.funny_index_list_browse),
                    HashMap<String, String>().apply {
                        if (items!![index].type == "FunnyPost") {
                            put("id", "${items!![index].funnyPost!!.id}")
                        } else if (items!![index].type == "ShareOrder") {
                            put(
                                "id",
                                "${items!![index].shareOrder!!.code}"
                            )
                        }
                        put(
                            "type",
                            items!![index].type ?: ""
                        )
                        // This parameter is always the constant "1" and does not carry the item's
                        // position.
                        put("index", "1")
                    }
                )

                if (items!![index].type == "FunnyPost") {
                    Sensor.t(
                        "TopicDetailExposure",
                        mapOf(
                            "post_type" to "话题帖",
                            "commodity_spu_id" to "",
                            "commodity_name" to "",
                            "original_price" to "",
                            "discount_price" to "",
                            "position_number" to "",
                            "praise_number" to (items!![index].funnyPost!!.star?.count ?: 0)
                        )
                    )
                } else if (items!![index].type == "ShareOrder") {
                    // Unlike the FunnyPost event, this event carries a 1-based position_number, so
                    // index 0 is sent as 1.
                    Sensor.t(
                        "TopicDetailExposure",
                        mapOf(
                            "post_type" to "晒单",
                            "commodity_spu_id" to (items!![index].shareOrder!!.productCode ?: ""),
                            "commodity_name" to "${items!![index].shareOrder?.spvName.orEmpty()}",
                            "original_price" to items!![index].shareOrder!!.price,
                            "discount_price" to "",
                            "position_number" to (index + 1),
                            "praise_number" to (items!![index].shareOrder!!.star?.count ?: 0)
                        )
                    )
                }
            }

        }
        // The cursor moves forward even past positions that were skipped, so those are not retried
        // later.
        lastTrackingPosition = lastPosition

    }

    override fun onPostItemsByTopicSuccess(postItemBean: SocialTopicFunnyPostItemsBean) {
        mPostItemBean = postItemBean
        // Offset 0 means this is the first load or a refresh, so the old items are dropped and the
        // refresh spinner stops.
        if (offSet == 0) {
            items!!.clear()
            inrefreshlayout?.finishRefresh()
        }
        items!!.addAll(mPostItemBean!!.items!!)
        // For example, after two full pages offSet becomes 40, and the next request asks for items
        // from 40 on.
        offSet = items!!.size

        // The toast appears only when an appended page came back empty while the list already had
        // items.
        if (mPostItemBean!!.items!!.size == 0 && items!!.size > 0)
            ToastUtils.show("没有更多了")

        if (tv_emptyNotice != null)
            if (items!!.size < 1)
                tv_emptyNotice.visibility = View.VISIBLE
            else
                tv_emptyNotice.visibility = View.GONE

        // With 40 items after a second page of 20, this notifies an insertion from position 20 with
        // a count of 20. Up to 20 items, the whole list is redrawn.
        if (items!!.size > 20) {
            loadMoreWrapper!!
                .notifyItemRangeInserted(
                    items!!.size -
                            mPostItemBean!!.items!!.size, mPostItemBean!!.items!!.size
                )
        } else {
            // At 20 items or fewer, which covers a first page or a refresh, the whole list is
            // redrawn.
            loadMoreWrapper!!.notifyDataSetChanged()
        }
        // Page size decides the footer state. A page of 12 gives LOADING_END, a page of 0 gives
        // LOADING_COMPLETE, and both stop further loading. A page of 20 gives LOADING_COMPLETE and
        // allows more loads.
        if (mPostItemBean!!.items!!.size < 20) {
            if (mPostItemBean!!.items!!.size > 0) {
                loadMoreWrapper!!.loadState = loadMoreWrapper!!.LOADING_END
            } else {
                loadMoreWrapper!!.loadState = loadMoreWrapper!!.LOADING_COMPLETE
            }
            canLoadMore = false
        } else {
            loadMoreWrapper!!.loadState = loadMoreWrapper!!.LOADING_COMPLETE
        }
    }

    override fun refreshCartSize() {

    }

    override fun initLayout(): Int {
        return R.layout.fragment_social_topic_items
    }

    // Read by the scroll listener that initData installs, and reset to true in refresh.
    var canLoadMore = true

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Reads the position, like state and list tag that the detail screen sends back. Only
            // results tagged "Latest" (any case), the tag this fragment gives its adapter, are
            // applied.
            val position: Int = data?.getIntExtra("position", -1) ?: -1
            val hasStar: Boolean? = data?.getBooleanExtra("hasStar", false)
            val type: String = data?.getStringExtra("type") ?: ""
            if (type.equals("Latest", true)) {
                if (items!![position].type == "ShareOrder") {
                    // The count changes only when the like state actually flipped. For example,
                    // false to true with a count of 5 gives 6.
                    if (items!![position].shareOrder!!.star!!.hasStar != hasStar) {
                        if (hasStar == true) {
                            items!![position].shareOrder!!.star!!.count =
                                items!![position].shareOrder!!.star!!.count?.plus(
                                    1
                                )
                        } else {
                            items!![position].shareOrder!!.star!!.count =
                                items!![position].shareOrder!!.star!!.count?.minus(
                                    1
                                )
                        }
                    }
                    // For ShareOrder items the returned hasStar is stored whether or not it
                    // changed.
                    items!![position].shareOrder!!.star!!.hasStar = hasStar

                    loadMoreWrapper!!.notifyItemChanged(position)
                } else if (items!![position].type == "FunnyPost") {
                    if (items!![position].funnyPost!!.star!!.hasStar != hasStar) {
                        if (hasStar == true) {
                            items!![position].funnyPost!!.star!!.count =
                                items!![position].funnyPost!!.star!!.count?.plus(
                                    1
                                )
                        } else {
                            items!![position].funnyPost!!.star!!.count =
                                items!![position].funnyPost!!.star!!.count?.minus(
                                    1
                                )
                        }
                        // For FunnyPost items hasStar is stored only inside the changed branch.
                        items!![position].funnyPost!!.star!!.hasStar = hasStar
                    }
                    loadMoreWrapper!!.notifyItemChanged(position)
                }
            }
        }
    }

    // Called with the refresh layout, which is kept so that the success or failure callback can
    // stop its spinner.
    fun refresh(refreshlayout: RefreshLayout) {
        this.inrefreshlayout = refreshlayout
        this.offSet = 0
        this.lastTrackingPosition = -1
        this.canLoadMore = true
        // Uses a new presenter instance, with offSet already 0, so the response replaces the list.
        PostItemsByTopicPresenter(this).getPostItemsByTopic(this.context as Activity, topicId, sort, offSet, limit)
    }
}
