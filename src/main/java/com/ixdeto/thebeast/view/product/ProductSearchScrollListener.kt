/*
 * Drives the product result grid's scroll behaviour: it records the scroll direction on the
 * activity and switches nested scrolling at the top and bottom edges according to
 * activity.fullExpandFlag. It also starts loading the next page when the user scrolls down near
 * the end. It reports an exposure event once per product index as rows become fully visible. All
 * state lives on the activity, so direction, loading flags and the tracked-index list are shared
 * with it.
 */
package com.ixdeto.thebeast.view.product

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.UIUtils

class ProductSearchScrollListener(private val listView: RecyclerView, private val activity: ProductSearchSlidingActivity) : RecyclerView.OnScrollListener() {


    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Nested scrolling is re-enabled on every scroll event, and the edge checks below may then
        // turn it off again.
        listView.isNestedScrollingEnabled = true
        if (!recyclerView.canScrollVertically(-1)) {
            onScrolledToTop()
        }
        if (!recyclerView.canScrollVertically(1)) {
            onScrolledToBottom()
        }
        // A dy of zero leaves the previous direction in place.
        if (dy < 0) {
            activity.scrollDirection = "UP"
        }
        if (dy > 0) {
            activity.scrollDirection = "DOWN"
        }

        try {
            // Any exception here, including a layout manager that is not a GridLayoutManager, is
            // swallowed, which silently skips tracking and paging for that event.
            val layoutManager = recyclerView.layoutManager as GridLayoutManager
            val total = layoutManager.itemCount
            val lastVisibleItems = layoutManager.findLastCompletelyVisibleItemPosition()
            trackBrowse(lastVisibleItems)
            // Example: with 40 items the threshold is 33, so a last fully visible position of 34
            // loads more, but only while scrolling down, not already loading and while more items
            // exist; mList.size serves as the offset.
            if (lastVisibleItems > total - 7 && !activity.isLoading && dy > 0 && activity.canGetMoreItems) {
                activity.mIsLoadingMoreFlag = true
                activity.getDataSearchProduct(activity.lastKeyWordBySearch, activity.mList.size)
            } else {
                // In every other case the load-more flag is cleared and the pull-to-refresh
                // spinner is stopped.
                activity.mIsLoadingMoreFlag = false
                activity.findViewById<PullToRefreshRecyclerView>(R.id.recyclerViewProductList).onRefreshComplete()
            }
        } catch (e: Exception) {

        }

    }

    /**
     * Walks every index from 0 to the last fully visible one, and trackedIndexList makes sure each
     * index is reported only once; -1 (nothing fully visible) skips the loop. Indices are read
     * straight from activity.mList, so grid positions must line up with that list.
     */
    fun trackBrowse(lastVisibleItems: Int) {
        if (lastVisibleItems >= 0) {
            if (lastVisibleItems >= 0) {
                for (i in 0..lastVisibleItems) {
                    if (!activity.trackedIndexList.contains(i)) {
                        activity.trackedIndexList.add(i)
                        val productId = activity.mList[i].id
                        if (productId != null) {
                            BeastTrackUtils.onEvent(activity.mContext, UIUtils.getString(R.string.event_product_list_browse_keyword_search), HashMap<String, String>().apply { put("productId", productId) })
                            val activityLabelList = ArrayList<String>()
                            // Each label contributes its type, and a null type becomes an empty
                            // string.
                            activity.mList[i].labels?.map {
                                activityLabelList.add(it?.type ?: "")
                            }
                            // position_number is one-based: index 0 is reported as 1.
                            Sensor.t("CommodityExposure", mapOf(
                                    "commodity_spu_id" to (activity.mList[i].id
                                            ?: "0"),
                                    "commodity_name" to (activity.mList[i].name
                                            ?: ""),
                                    "activity_type" to (activityLabelList),
                                    "original_price" to activity.mList[i].rawPrice,
                                    "discount_price" to activity.mList[i].price,
                                    "position_number" to i + 1))
                        }

                    }
                }
            }
        }
    }

    /**
     * At the top, nested scrolling is turned off only when the user is scrolling up and the panel
     * is fully expanded.
     */
    fun onScrolledToTop() {
        listView.isNestedScrollingEnabled = !("UP" == activity.scrollDirection && activity.fullExpandFlag == "FULL")
    }

    /**
     * At the bottom, nested scrolling is turned off only when the panel is not expanded and the
     * user is scrolling down.
     */
    fun onScrolledToBottom() {
        listView.isNestedScrollingEnabled = !("NONE" == activity.fullExpandFlag && "DOWN" == activity.scrollDirection)
    }

}
