/*
 * A FrameLayout that shows a list of comment beans in a MeasuredListView, one row per bean with
 * nickname, content, formatted time and an optional delete action. Callers run initMyCommentList
 * once to attach the adapter, then pass data through notifyMyCommentListData, which swaps the
 * backing list and refreshes the rows. Taps on delete are not handled here; the row position goes
 * to the registered MyCommentDeleteCallBack.
 */
package com.ixdeto.thebeast.view.discover.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.MeasuredListView
import com.ixdeto.thebeast.model.discover.DiscoverCommentListBean
import com.ixdeto.thebeast.utils.ListViewUtils
import com.ixdeto.thebeast.utils.TimeUtils

import java.util.LinkedList

class DiscoverMyCommentListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private var listViewMyComment: MeasuredListView
    private var commentListAdapter: BaseAdapter?=null
    private var myCommentDeleteCallBack: MyCommentDeleteCallBack? = null
    /**
     * The adapter reads this field on every call instead of capturing it, so swapping the
     * reference is enough for the next refresh to show the new items.
     */
    private var dataList = LinkedList<DiscoverCommentListBean.DiscoverCommentBean>()
    fun setMyCommentDeleteCallBack(callback: MyCommentDeleteCallBack) {

        this.myCommentDeleteCallBack = callback
    }

    /**
     * Gets the adapter position of the row whose delete view was tapped; the receiver must map
     * that position into its own copy of the data.
     */
    interface MyCommentDeleteCallBack {
        fun onClickMyCommentDelete(position: Int);
    }


    /**
     * The layout is inflated into this view first, so the findViewById lookup that follows can
     * find the list.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_view_discover_my_comment_list, this)
        listViewMyComment = findViewById(R.id.listViewMyComment)
    }

    /**
     * Must run before notifyMyCommentListData; until then commentListAdapter is null, the safe
     * call there does nothing and the list stays empty. Each call builds and attaches a new
     * adapter.
     */
    fun initMyCommentList(){
        var listViewMyComment  = listViewMyComment
        listViewMyComment.dividerHeight =0
        ListViewUtils.setListViewHeightBasedOnChildren(listViewMyComment)
        commentListAdapter =  object : BaseAdapter() {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                var bean = dataList[position]
                var holder: MyCommentViewHolder
                var view:View?= convertView
                // A new row is inflated only when there is no recycled view, and its holder is
                // stored in the tag; recycled rows reuse that holder.
                if (view == null) {
                    view = LayoutInflater.from(listViewMyComment.context)
                            .inflate(R.layout.item_discover_my_comment_list, parent, false)
                    holder = MyCommentViewHolder()
                    holder.layoutItemMyComment = view.findViewById<RelativeLayout>(R.id.layoutItemMyComment)
                    holder.tvCommentNickName = view.findViewById<TextView>(R.id.tvCommentNickName)
                    holder.tvCommentContent= view.findViewById<TextView>(R.id.tvCommentContent)
                    holder.tvCommentTime= view.findViewById<TextView>(R.id.tvCommentTime)
                    holder.tvDot= view.findViewById<TextView>(R.id.tvDot)
                    holder.tvCommentDelete= view.findViewById<TextView>(R.id.tvCommentDelete)
                    view.tag = holder
                } else {
                    holder = view.tag as MyCommentViewHolder
                }
                //bind data
                holder.tvCommentNickName.text = bean.commentator?.nickName ?:""
                holder.tvCommentContent.text = bean.content
                holder.tvCommentTime.text =  TimeUtils.formatnCustomDateByInterval(bean.createTime)
                var actionList =  bean.actionList
            // The dot and delete view show only when actionList contains "DELETE"; every other
            // case, including a null list, hides both, so a recycled row never keeps visibility
            // left over from an earlier bean.
            if (actionList!=null){
                if (actionList.contains("DELETE")){
                    holder.tvDot.visibility =View.VISIBLE
                    holder.tvCommentDelete.visibility =View.VISIBLE
                    // The listener is set again on each bind, so it always carries the position of
                    // the bean now shown.
                    holder.tvCommentDelete.setOnClickListener(object :View.OnClickListener{
                        override fun onClick(clickedView: View?) {
                            myCommentDeleteCallBack?.onClickMyCommentDelete(position)
                        }
                    })
                }else{
                    holder.tvDot.visibility =View.GONE
                    holder.tvCommentDelete.visibility =View.GONE
                }
            } else {
                holder.tvDot.visibility =View.GONE
                holder.tvCommentDelete.visibility =View.GONE
            }
                return view!!
            }
            override fun getItem(position: Int): Any {
                return dataList[position]
            }

            override fun getItemId(position: Int): Long {
                return position.toLong()
            }

            override fun getCount(): Int {
                return dataList.size
            }
        }
        listViewMyComment.adapter = commentListAdapter
    }

    /**
     * Keeps the caller's list object itself, so any later change the caller makes to it shows up
     * at the next refresh.
     */
    fun notifyMyCommentListData(list: LinkedList<DiscoverCommentListBean.DiscoverCommentBean>){
        dataList = list
        commentListAdapter?.notifyDataSetChanged()
    }
    companion object {
        /**
         * Caches the row's child views so that getView does not look them up on every bind.
         */
        class MyCommentViewHolder {
            lateinit var layoutItemMyComment: RelativeLayout
            lateinit var tvCommentNickName:TextView
            lateinit var tvCommentContent: TextView
            lateinit var tvCommentTime: TextView
            lateinit var tvCommentDelete: TextView
            lateinit var tvDot:TextView
        }
    }
}
