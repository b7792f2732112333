/*
 * Shows a topic's posts sorted by "Hot" in a two-column staggered grid, loading them page by page
 * through a presenter and reporting item exposure to two tracking utilities. initData requests the
 * first page and wires the adapter, the load-more wrapper and a scroll listener. The presenter
 * answers through onPostItemsByTopicSuccess or onPostItemsByTopicFailed, which fill the shared
 * items list and move offSet and the wrapper's load state. Scrolling asks for the next page while
 * canLoadMore holds, and reports newly visible items starting after lastTrackingPosition. refresh
 * resets offSet, tracking and canLoadMore before asking again, and onActivityResult updates one
 * item's star state from the returned Intent.
 */
package com.ixdeto.thebeast.view.social

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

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

class SocialTopicDetailHotFragment : BaseFragment(), PostItemsByTopicPresenter.PosttemsCallback {

    /**
     * Latest page returned by the presenter; replaced on every successful response.
     */
    var mPostItemBean: SocialTopicFunnyPostItemsBean? = null
    var postItemsByTopicPresenter: PostItemsByTopicPresenter? = null
    /**
     * Overwritten in initData from the "topicId" argument before any request is made.
     */
    var topicId = "1"
    private lateinit var mContext: Context
    private lateinit var mSocialTopicDetailAdapter: SocialTopicDetailAdapter
    var sort = "Hot"
    /**
     * Page size, sent as a string; the success handler compares page sizes with the literal 20, so
     * changing this alone changes when loading is judged finished.
     */
    var limit = "20"
    /**
     * Number of items already held, sent as the offset of the next request; zero marks a first
     * page or a refresh.
     */
    var offSet = 0
    private var mLayoutManager: StaggeredGridLayoutManager? = null
    private var loadMoreWrapper: LoadMoreWrapper?= null
    public var inrefreshlayout: RefreshLayout? = null
    private var lastPosition: Int = 0
    /**
     * Highest position already reported for exposure; -1 means nothing has been reported, so the
     * first pass starts at position 0.
     */
    private var lastTrackingPosition: Int = -1

    /**
     * Shared list: the adapter reads it, the success callback fills it, and the tracking and
     * result handlers index into it.
     */
    public var items : ArrayList<PostItemsBean>? = null

    override fun initLayout(): Int {
        return R.layout.fragment_social_topic_items
    }

    override fun initView(view: View) {
        // Requires the fragment to be attached; the non-null assertion throws otherwise.
        mContext = activity!!
    }

    override fun initData() {
        // Expects a "topicId" argument, which must be set before this runs.
        topicId = arguments!!.getString("topicId").toString()
        items = ArrayList()
        mLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        postItemsByTopicPresenter = PostItemsByTopicPresenter(this)
        // The first page is requested here, with offSet still 0, before the adapter and wrapper
        // below are created.
        postItemsByTopicPresenter!!.getPostItemsByTopic(context as Activity,topicId,"Hot",offSet,limit)
        // The adapter holds the same items list, so later changes to items appear once the wrapper
        // is notified.
        mSocialTopicDetailAdapter = SocialTopicDetailAdapter(context!!,items!!,"Hot")
        // The wrapper, not the adapter, is set on the RecyclerView, so every data change is
        // notified through it.
        loadMoreWrapper = LoadMoreWrapper(mSocialTopicDetailAdapter)
        view!!.findViewById<RecyclerView>(R.id.rc_social_topic_items).layoutManager = mLayoutManager
        view!!.findViewById<RecyclerView>(R.id.rc_social_topic_items).adapter = loadMoreWrapper


        view!!.findViewById<RecyclerView>(R.id.rc_social_topic_items).addOnScrollListener(
            object : EndlessRecyclerOnScrollListener() {
                override fun onLoadMore()
                {
                    // Blocks requests once a short page has marked the end of the list.
                    if (canLoadMore) {
                        // offSet equals the number of items already loaded, so this asks for the
                        // next page.
                        postItemsByTopicPresenter!!.getPostItemsByTopic(context as Activity,topicId,"Hot",offSet,limit)
                        loadMoreWrapper!!.loadState = loadMoreWrapper!!.LOADING

                    }
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView,  newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Every scroll state change starts an exposure pass.
                    trackHotItemBrowse(newState)
                }
            }
        )
    }

    // Reports exposure of the items that became completely visible since the last tracking pass
    private fun trackHotItemBrowse(newState: Int) {
        if (mLayoutManager != null) {
            // The grid has two columns and this returns one position per column; the highest
            // one is kept.
            lastPosition = mLayoutManager!!.findLastCompletelyVisibleItemPositions(null).reduce { a, b -> maxOf(a, b) }
            // Runs only when the visible edge moved past what was already reported, so scrolling
            // back up reports nothing again.
            if (lastTrackingPosition < lastPosition) {
                // Example: with lastTrackingPosition 3 and lastPosition 7, positions 4 to 7 are
                // each reported once.
                for (i in (lastTrackingPosition + 1)..lastPosition) {
                    // Skips positions that have no entry in items.
                    if (i < items!!.size) {
                        val map = HashMap<String, String>()
                        // An item of any other type gets no "id" key but is still reported with
                        // its type.
                        if ("FunnyPost" == items!![i].type) {
                            map["id"] = items!![i].funnyPost!!.id.toString()
                        } else if ("ShareOrder" == items!![i].type) {
                            map["id"] = items!![i].shareOrder!!.code.toString()
                        }
                        // A null type is sent as an empty string.
                        map["type"] = items!![i].type ?: ""
                        map["index"] = "2"
                        BeastTrackUtils.onEvent(context, UIUtils.getString(R.string.funny_index_list_browse), map)

                        if ("FunnyPost" == items!![i].type) {
                            // Funny posts send empty commodity and position fields and only the
                            // praise count, which is 0 when star or its count is null.
                            Sensor.t(
                                "TopicDetailExposure", mapOf(
                                    "post_type" to "话题帖",
                                    "commodity_spu_id" to "",
                                    "commodity_name" to "",
                                    "original_price" to "",
                                    "discount_price" to "",
                                    "position_number" to "",
                                    "praise_number" to (items!![i].funnyPost!!.star?.count ?: 0)
                                )
                            )

                        } else if ("ShareOrder" == items!![i].type) {
                            Sensor.t(
                                "TopicDetailExposure", mapOf(
                                    "post_type" to "晒单",
                                    "commodity_spu_id" to (items!![i].shareOrder!!.productCode ?: ""),
                                    "commodity_name" to (items!![i].shareOrder?.spvName ?: ""),
                                    "original_price" to items!![i].shareOrder!!.price,
                                    "discount_price" to "",
                                    "position_number" to  (i + 1),
                                    "praise_number" to (items!![i].shareOrder!!.star?.count ?: 0)
                                )
                            )

                        }
                    }
                }
                // Set after the loop so the next pass starts right after the highest position
                // seen, including positions skipped as out of range.
                lastTrackingPosition = lastPosition
            }
        }
    }

    override fun onPostItemsByTopicFailed(message: String?) {
        // offSet and canLoadMore stay unchanged, so the next load-more call requests the same page
        // again.
        loadMoreWrapper!!.loadState = loadMoreWrapper!!.LOADING_COMPLETE
        inrefreshlayout?.finishRefresh()
        ToastUtils.show(message)
    }

    override fun onPostItemsByTopicSuccess(postItemBean: SocialTopicFunnyPostItemsBean) {
        mPostItemBean = postItemBean
        // offSet 0 means a first load or a refresh, so earlier items are dropped and the refresh
        // indicator is stopped.
        if (offSet == 0)
        {
            items!!.clear()
            inrefreshlayout?.finishRefresh()
        }
        items!!.addAll(mPostItemBean!!.items!!)
        // Example: after two pages of 20, offSet becomes 40, the offset of the third request.
        offSet = items!!.size

        // An empty page after earlier items means the end was reached.
        if (mPostItemBean!!.items!!.size == 0 && items!!.size > 0) {
            ToastUtils.show("没有更多了")
        }
        // The empty notice is shown only when no items at all have been loaded.
        if (view!!.findViewById<TextView>(R.id.tv_emptyNotice) != null)
        {
            if (items!!.size < 1)
            {
                view!!.findViewById<TextView>(R.id.tv_emptyNotice).visibility = View.VISIBLE
            }else
            {
                view!!.findViewById<TextView>(R.id.tv_emptyNotice).visibility = View.GONE
            }
        }


        // Lists of up to 20 items, which covers any first page, are redrawn in full; larger lists
        // are notified only of the inserted range.
        if (items!!.size > 20  )
        {
            // Example: after a second page of 20, offSet is 40, so this notifies an insertion at
            // position 20 with an item count of 20.
            loadMoreWrapper?.notifyItemRangeInserted(offSet - postItemBean.items!!.size, postItemBean.items!!.size)
        }
        else
        {
            loadMoreWrapper?.notifyDataSetChanged()
        }



        // A page shorter than 20 is treated as the last one: a non-empty page shows the end state,
        // an empty page only the completed state, and either one stops further loading.
        if (mPostItemBean!!.items!!.size < 20)
        {
            if (mPostItemBean!!.items!!.size > 0)
            {
                loadMoreWrapper!!.loadState = loadMoreWrapper!!.LOADING_END
            }
            else
            {
                loadMoreWrapper!!.loadState = loadMoreWrapper!!.LOADING_COMPLETE
            }
            canLoadMore = false
        }
        else
        {
            loadMoreWrapper!!.loadState = loadMoreWrapper!!.LOADING_COMPLETE
        }
    }

    override fun refreshCartSize() {
    }

    override fun initHeaderView() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK leave items untouched.
        if (resultCode == Activity.RESULT_OK) {
            var position = -1
            if (data!=null)
            {
                position = data.getIntExtra("position", -1)
            }

            var hasStar: Boolean? = null
            if (data!=null)
            {
                hasStar = data.getBooleanExtra("hasStar", false)
            }

            var type: String? = ""
            if (data!=null)
            {
                type = data.getStringExtra("type") ?: ""
            }

            // Only results whose "type" extra equals "Hot", ignoring case, are applied to this
            // fragment's items.
            if (type!=null && type.equals("Hot",true) )
            {
                // position serves both as the index into items and as the wrapper position to
                // notify.
                if ("ShareOrder" == items!![position].type) {
                    // The count changes only when the returned state differs; for example, going
                    // from not starred to starred with a count of 5 gives 6, and a null count
                    // stays null.
                    if (items!![position].shareOrder!!.star!!.hasStar != hasStar) {
                        if (hasStar == true) {
                            items!![position].shareOrder!!.star!!.count = items!![position].shareOrder!!.star!!.count?.plus(1)
                        } else {
                            items!![position].shareOrder!!.star!!.count = items!![position].shareOrder!!.star!!.count?.minus(1)
                        }
                    }
                    // For share orders, hasStar is written even when it is unchanged; for funny
                    // posts, it is written only on a change.
                    items!![position].shareOrder!!.star!!.hasStar = hasStar
                    loadMoreWrapper!!.notifyItemChanged(position)
                } else if ("FunnyPost" == items!![position].type) {
                    if (items!![position].funnyPost!!.star!!.hasStar != hasStar) {
                        if (hasStar == true) {
                            items!![position].funnyPost!!.star!!.count = items!![position].funnyPost!!.star!!.count?.plus(1)
                        } else {
                            items!![position].funnyPost!!.star!!.count = items!![position].funnyPost!!.star!!.count?.minus(1)
                        }
                        items!![position].funnyPost!!.star!!.hasStar = hasStar
                    }
                    loadMoreWrapper!!.notifyItemChanged(position)
                }
            }
        }
    }

    /**
     * Read by the scroll listener before each load-more request; cleared by a short page and set
     * back only by refresh.
     */
    var canLoadMore = true
    fun refresh(refreshlayout: RefreshLayout) {
        // finishRefresh is later called on this layout, either when a first page succeeds or when
        // the request fails.
        this.inrefreshlayout = refreshlayout
        offSet = 0
        // Resetting to -1 makes exposure tracking report items from position 0 again after the
        // reload.
        lastTrackingPosition = -1
        canLoadMore = true
        // A new presenter instance is used here rather than postItemsByTopicPresenter; its
        // callbacks still come back to this fragment.
        PostItemsByTopicPresenter(this).getPostItemsByTopic((context as Activity),topicId, "Hot",offSet,limit)

    }
}
