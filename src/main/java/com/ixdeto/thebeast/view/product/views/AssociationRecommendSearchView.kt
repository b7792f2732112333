/*
 * Shows a list of search suggestions and turns a tap on one into a callback.
 * notifyRecommendAdapter builds a new adapter from the bean on each call and installs a click
 * handler over that same list. The handler reads the tapped item's type. KEYWORD items go to
 * onKeyWordClick with their name, and DEEPLINK items go to onDeepLinkClick with their deeplink.
 * The listener field is read at tap time, so it can be set before or after binding. Every tap is
 * reported to analytics whether or not a callback fires.
 */
package com.ixdeto.thebeast.view.product.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.AssociationRecommendSearchBean
import com.ixdeto.thebeast.view.product.adapter.AssociationRecommendListAdapter

class AssociationRecommendSearchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    private var listViewAssociationRecommendList: ListView? = null

    private var mAdapter: AssociationRecommendListAdapter? = null

    private var mRecommendListItemClickListener: RecommendListItemClickListener? = null

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_association_recommend_view, this)

        listViewAssociationRecommendList = findViewById(R.id.listview_association_recommend_list)

        // A divider height of zero means no separator lines are drawn between suggestion rows.
        listViewAssociationRecommendList!!.dividerHeight = 0
    }

    /**
     * 设置联想点击监听
     * @param recommendListItemClickListener RecommendListItemClickListener
     */
    fun setRecommendListItemClickListener(recommendListItemClickListener: RecommendListItemClickListener) {
        mRecommendListItemClickListener = recommendListItemClickListener
    }

    /**
     * 绑定数据
     * @param associationRecommendSearchBean AssociationRecommendSearchBean
     */
    fun notifyRecommendAdapter(associationRecommendSearchBean: AssociationRecommendSearchBean) {
        val recommendList = associationRecommendSearchBean.recommendList
        if (recommendList != null){
            // An empty list hides this whole view. A null list changes nothing and keeps any
            // earlier adapter and click handler.
            if (recommendList.size == 0){
                this.visibility = View.GONE
            } else {
                // A fresh adapter is made on each call and gets the whole bean, not just the list.
                mAdapter = AssociationRecommendListAdapter(context, associationRecommendSearchBean)
                listViewAssociationRecommendList?.adapter = mAdapter
                // The lambda captures this call's recommendList, so position indexes the list the
                // adapter was built from. This relies on the adapter showing items in list order.
                listViewAssociationRecommendList?.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                    if (recommendList[position].type != null){
                        if (!recommendList[position].type.isNullOrEmpty()){
                            val linkType = recommendList[position].linkType
                            val name = recommendList[position].name
                            // The type match is exact and case-sensitive, and any other type fires
                            // no callback. A keyword needs a non-empty name, while a deep link
                            // needs only a non-empty deeplink, so its name may be null.
                            if (recommendList[position].type == "KEYWORD"){
                                if (!name.isNullOrEmpty()){
                                    mRecommendListItemClickListener?.onKeyWordClick(name, linkType)
                                }
                            } else if (recommendList[position].type == "DEEPLINK"){
                                val deeplink = recommendList[position].deeplink

                                if (!deeplink.isNullOrEmpty()){
                                    mRecommendListItemClickListener?.onDeepLinkClick(name, deeplink, linkType)
                                }
                            }
                        }
                    }
                    // Runs after any callback, for every tap, including taps that fire no
                    // callback.
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position)
                }
            }
        }
    }

    /**
     * The host receives a suggestion tap here, with its linkType passed through unchanged.
     */
    interface RecommendListItemClickListener {
        fun onKeyWordClick(keyWords: String, linkType: String?)
        fun onDeepLinkClick(keyWords: String?, deeplink: String, linkType: String?)
    }
}
