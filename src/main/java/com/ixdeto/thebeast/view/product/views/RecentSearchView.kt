/*
 * Shows recent search keywords as clickable items in a flow layout, with a delete icon.
 * addFlowData inflates one item per keyword and keeps the list. Clicking an item passes its
 * keyword to the item listener. When the flow layout reports its spreading click, the view removes
 * its items and rebuilds them from the kept list. The delete icon only notifies its listener, so
 * clearing the list and calling removeFlowView is up to the caller.
 */
package com.ixdeto.thebeast.view.product.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.SearchResultFlowLayout

import java.util.LinkedList

class RecentSearchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {
    private var imgDeleteProductSearch: ImageView? = null
    private var flowLayoutRecentSearch: SearchResultFlowLayout? = null
    private var mClearHistoryClickListener: ClearHistoryClickListener? = null
    private var mRecentListItemClickListener: RecentListItemClickListener? = null
    /**
     * This holds the same list object last passed to addFlowData, so changes the caller makes to
     * that list show up in the next rebuild.
     */
    private var recentSearchList: LinkedList<String> = LinkedList()

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_recent_search_view, this)
        imgDeleteProductSearch = findViewById<View>(R.id.img_delete_product_search) as ImageView
        flowLayoutRecentSearch = findViewById<View>(R.id.flowlayout_recent_search) as SearchResultFlowLayout
        // This only notifies the listener and removes no items itself. Before a listener is set,
        // the click is ignored.
        imgDeleteProductSearch?.setOnClickListener { if (mClearHistoryClickListener != null) mClearHistoryClickListener!!.onClearHistoryClick() }
        flowLayoutRecentSearch?.setSpleadingClickListener(object: SearchResultFlowLayout.OnSpleadingClickListener {
            override fun onSpleadClick() {
                // Existing items are removed first because addFlowData appends, and without this
                // the keywords would be shown twice.
                flowLayoutRecentSearch?.removeAllViews()
                addFlowData(recentSearchList)
            }
        })
    }

    fun setClearHistoryClickListener(clearHistoryClickListener: ClearHistoryClickListener) {
        mClearHistoryClickListener = clearHistoryClickListener
    }

    interface ClearHistoryClickListener {
        fun onClearHistoryClick()
    }

    fun setRecentListItemClickListener(recentListItemClickListener: RecentListItemClickListener) {
        mRecentListItemClickListener = recentListItemClickListener
    }

    fun hide() {
        visibility = GONE
    }

    fun show() {
        visibility = VISIBLE
    }

    fun removeFlowView() {
        flowLayoutRecentSearch?.removeAllViews()
    }

    /**
     * Items are appended without clearing, so call removeFlowView first. For example, calling this
     * twice with a list of three keywords leaves six items.
     */
    fun addFlowData(tempRecentSearchList: LinkedList<String>) {
        recentSearchList = tempRecentSearchList
        val size = tempRecentSearchList.size
        for (i in 0 until size) {
            val view = LayoutInflater.from(context)
                    .inflate(R.layout.flow_layout_recent_search, flowLayoutRecentSearch, false)
            val tvSearchKeyword = view.findViewById<View>(R.id.tv_search_keywords) as TextView
            tvSearchKeyword.text = tempRecentSearchList[i]
            // The keyword is read again from the list by index when the item is clicked. An empty
            // keyword is shown but its click is ignored, and clicks before a listener is set do
            // nothing.
            tvSearchKeyword.setOnClickListener { view1 ->
                val keywords = tempRecentSearchList[i]
                if (!keywords.isEmpty()) {
                    mRecentListItemClickListener?.onItemClickListener(keywords)
                }
            }
            flowLayoutRecentSearch?.addView(view)
        }
    }

    interface RecentListItemClickListener {
        fun onItemClickListener(keyWords: String)
    }

}
