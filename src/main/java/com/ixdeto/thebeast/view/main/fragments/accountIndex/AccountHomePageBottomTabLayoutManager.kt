/*
 * Lays out a tab RecyclerView as a LinearLayoutManager that holds the host fragment and tab list
 * and never scrolls vertically.
 */
package com.ixdeto.thebeast.view.main.fragments.accountIndex

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import java.util.ArrayList

/**
 * tabRecyclerView布局管理器
 */
class AccountHomePageBottomTabLayoutManager : LinearLayoutManager {

    private val fragment: AccountHomePageFragment

    val tabList:ArrayList<*>

    constructor(context: Context, orientation: Int, reverseLayout: Boolean, fragment: AccountHomePageFragment, tabList: ArrayList<*>) : super(context, orientation, reverseLayout) {
        this.fragment = fragment
        this.tabList = tabList
    }

    /**
     * Always false, so vertical drags never scroll this list, even when a vertical orientation is
     * passed in.
     */
    override fun canScrollVertically(): Boolean {
        return false
    }
}
