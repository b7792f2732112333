/*
 * Builds a vertical, non-scrolling list of menu entries from a list of
 * MemberCenterInfo.AccountIndexVerticalBean and reports taps on them. The init block inflates the
 * layout and looks up its RecyclerView. setBeastBuList installs a layout manager and an adapter.
 * Each tap is passed to the OnBuItemClickListener together with that entry's link, login flag and
 * title, and is also sent to Sensor.
 */
package com.ixdeto.thebeast.view.main.fragments.accountIndex.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.account.MemberCenterInfo
import com.ixdeto.thebeast.model.base.LinkData
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.view.main.fragments.accountIndex.adapter.AccountIndexVerticalMenuAdapter

class AccountIndexBuListView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {
    /**
     * Assigned in init, so it can be used as soon as the constructor returns.
     */
    lateinit var recyclerViewBeastBuList: RecyclerView

    private var buItemClickListener: OnBuItemClickListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_account_index_bu_list_layout, this)
        recyclerViewBeastBuList = findViewById(R.id.recyclerViewBeastBuList)
    }

    fun setBuItemClickListener(listener: OnBuItemClickListener) {
        this.buItemClickListener = listener
    }

    fun setBeastBuList(beastBuList: ArrayList<MemberCenterInfo.AccountIndexVerticalBean>?) {
        // A null or empty list returns without touching the RecyclerView, so any adapter set by an
        // earlier call stays in place.
        if (beastBuList != null && beastBuList.isNotEmpty()) {
            recyclerViewBeastBuList.isNestedScrollingEnabled = true
            recyclerViewBeastBuList.isFocusable = false
            // The list is shown inside a scrolling parent, so it never scrolls itself
            recyclerViewBeastBuList.layoutManager = object : LinearLayoutManager(recyclerViewBeastBuList.context, RecyclerView.VERTICAL, false) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            val adapter = AccountIndexVerticalMenuAdapter(recyclerViewBeastBuList.context, beastBuList, 0)
            adapter.setMenuItemClickListener(object : AccountIndexVerticalMenuAdapter.OnMenuItemClickListener {
                override fun onItemClick(position: Int) {
                    // The listener is read when the tap happens, so it may be set after the list.
                    // If no listener is set, only the Sensor event fires.
                    buItemClickListener?.onClick(
                        beastBuList[position].link,
                        beastBuList[position].login,
                        beastBuList[position].title
                    )
                    // A null title is sent as an empty string.
                    Sensor.t("PersonalCenter", mapOf("button_name" to beastBuList[position].title.orEmpty()))
                }
            })
            recyclerViewBeastBuList.adapter = adapter
        }
    }

    interface OnBuItemClickListener{
        fun onClick(deepLinkBean: LinkData?, shouldLogin:Boolean, titleString:String?)
    }
}
