/*
 * Runs on every scroll of the product list. On each pass it resets nested scrolling, lets the edge
 * checks turn it off, and stores the direction in the activity. The edge checks read that
 * direction on the next pass. Exposure tracking and paging read and write the activity's mList,
 * trackedIndexList and loading fields.
 */
package com.ixdeto.thebeast.view.product

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.utils.Sensor

/**
 * Product list scrolling: toggles nested scrolling at the list edges against the header state,
 * records the scroll direction, reports each item's exposure once and loads the next page near
 * the end.
 */
class ProductListScrollListener(private val listView: RecyclerView, private val activity: ProductListSlidingActivity) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Turned back on at every scroll, so the edge checks below only need to decide when to
        // switch it off.
        listView.isNestedScrollingEnabled = true
        // canScrollVertically(-1) is false only at the very top. The bottom check uses 1.
        if (!recyclerView.canScrollVertically(-1)) {
            onScrolledToTop()
        }
        if (!recyclerView.canScrollVertically(1)) {
            onScrolledToBottom()
        }
        if (dy < 0) {
            activity.scrollDirection = "UP"
        }
        if (dy > 0) {
            activity.scrollDirection = "DOWN"
        }
        try {
            // A layout manager other than GridLayoutManager throws here. The empty catch below
            // swallows that and any tracking error, so neither tracking nor paging happens.
            val layoutManager = recyclerView.layoutManager as GridLayoutManager
            val total = layoutManager.itemCount
            val lastVisibleItems = layoutManager.findLastCompletelyVisibleItemPosition()
            trackBrowse(lastVisibleItems)
            // The next page starts at the current list size, once the last fully visible item is
            // within the final six positions while scrolling down.
            if (lastVisibleItems > total - 7 && !activity.isLoading && dy > 0) {
                activity.mIsLoadingMoreFlag = true
                activity.requsetProductList(activity.mList.size, activity.mItemCount,
                        activity.mPresenter?.mStringQuery, activity.mPresenter?.selectedFilterString)
            }
        } catch (e: Exception) {

        }
    }

    private fun trackBrowse(lastVisibleItems: Int) {
        // -1 means no item is fully visible, so nothing is tracked.
        if (lastVisibleItems < 0) {
            return
        }
        // Every index up to the last fully visible one is checked. trackedIndexList makes each
        // index report only once, and position_number is 1-based.
        for (i in 0..lastVisibleItems) {
            if (i >= activity.mList.size || activity.trackedIndexList.contains(i)) {
                continue
            }
            activity.trackedIndexList.add(i)
            val item = activity.mList[i]
            val activityLabelList = ArrayList<String>()
            item.labels?.forEach { activityLabelList.add(it?.type ?: "") }
            Sensor.t("CommodityExposure", mapOf(
                    "commodity_spu_id" to (item.id ?: "0"),
                    "commodity_name" to (item.name ?: ""),
                    "activity_type" to activityLabelList,
                    "original_price" to item.rawPrice,
                    "discount_price" to item.price,
                    "position_number" to i + 1))
        }
    }

    private fun onScrolledToTop() {
        // At the top, nested scrolling is off only while moving up with the header state "FULL".
        listView.isNestedScrollingEnabled = !("UP" == activity.scrollDirection && activity.fullExpandFlag == "FULL")
    }

    private fun onScrolledToBottom() {
        // At the bottom, it is off only when the header state is "NONE" and the list is moving
        // down.
        listView.isNestedScrollingEnabled = !("NONE" == activity.fullExpandFlag && "DOWN" == activity.scrollDirection)
    }
}
