/*
 * Shows hot search words as clickable tags in a FlowLayout and passes clicks on to a
 * HotListItemClickListener. addFlowData inflates one tag per entry, colours highlighted ones, and
 * wires each tag to report either a keyword search or a deeplink, based on the entry's type.
 */
package com.ixdeto.thebeast.view.product.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.FlowLayout
import com.ixdeto.thebeast.model.bean.HotSearchBean

/**
 * @Comment     热搜
 */
class HotSearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var flowLayoutHotSearch: FlowLayout? = null
    private var mHotListItemClickListener: HotListItemClickListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_hot_search_view, this)
        flowLayoutHotSearch = findViewById<View>(R.id.flowlayout_hot_search) as FlowLayout
    }

    fun setHotListItemClickListener(hotListItemClickListener: HotListItemClickListener) {
        this.mHotListItemClickListener = hotListItemClickListener
    }

    fun hide() {
        visibility = View.GONE
    }

    fun show() {
        visibility = View.VISIBLE
    }

    /**
     * addFlowData only appends, so calling this first keeps the list from showing twice.
     */
    fun removeFlowView() {
        flowLayoutHotSearch?.removeAllViews()
    }

    fun addFlowData(temp_hot_search_list: ArrayList<HotSearchBean>) {
        val searchNum = temp_hot_search_list.size
        for (i in 0 until searchNum) {
            // Inflated with the FlowLayout as parent but not attached, so the tag gets the
            // parent's layout params before addView.
            val searchView: View = LayoutInflater.from(context)
                    .inflate(R.layout.flow_layout_hot_search, flowLayoutHotSearch, false)
            val tv = searchView.findViewById<View>(R.id.tv_search_hotwords) as TextView
            tv.text = temp_hot_search_list[i].name
            // highlight true only changes the text colour and keeps any compound drawables; false
            // or null clears all compound drawables.
            if (temp_hot_search_list[i].highlight != null) {
                if (temp_hot_search_list[i].highlight!!) {
                    tv.setTextColor(Color.parseColor("#DD4F14"))
                } else {
                    tv.setCompoundDrawables(null, null, null, null)
                }
            } else {
                tv.setCompoundDrawables(null, null, null, null)
            }
            flowLayoutHotSearch?.addView(searchView)
            tv.setOnClickListener {
                // The listener is read at click time, so setting it after addFlowData still works.
                // A null or empty type makes the click do nothing.
                if (mHotListItemClickListener != null && !temp_hot_search_list[i].type.isNullOrEmpty()) {
                    val linkType = temp_hot_search_list[i].linkType
                    val name = temp_hot_search_list[i].name
                    // KEYWORD needs a non-empty name. DEEPLINK needs a non-empty deeplink but
                    // passes the name even when it is null. Any other type does nothing.
                    if (temp_hot_search_list[i].type == "KEYWORD") {  //搜索
                        if (!name.isNullOrEmpty()) {
                            mHotListItemClickListener!!.onKeyWordClick(name!!, linkType)
                        }
                    } else if (temp_hot_search_list[i].type == "DEEPLINK") { //deeplink
                        val deeplink = temp_hot_search_list[i].deeplink
                        if (!deeplink.isNullOrEmpty()) {
                            mHotListItemClickListener!!.onDeepLinkClick(name, deeplink!!, linkType)
                        }
                    }
                }
            }
        }
    }

    interface HotListItemClickListener {
        fun onKeyWordClick(keyWords: String, linkType: String?) //关键字
        fun onDeepLinkClick(keyWords: String?, deeplink: String, linkType: String?)
    }
}
