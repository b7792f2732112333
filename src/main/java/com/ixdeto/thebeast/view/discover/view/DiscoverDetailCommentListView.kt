/*
 * Shows a titled list of comments, or an empty-state message when there are none, inside a
 * FrameLayout. Each row shows either a comment or a "load more" placeholder. Callers call
 * initCommentList once to attach the adapter, then call notifyDataSetChanged with each new list.
 * Taps are only passed to CommentItemClickCallBack with the row position, so the caller must
 * change the list and call notifyDataSetChanged again. While binding rows, getView records each
 * row's height, and getScrollYByPosition adds those heights up to give a vertical offset.
 */
package com.ixdeto.thebeast.view.discover.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.MeasuredListView
import com.ixdeto.thebeast.model.discover.DiscoverCommentListBean
import com.ixdeto.thebeast.utils.ListViewUtils
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.UIUtils

import java.util.LinkedList

class DiscoverDetailCommentListView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0): FrameLayout(context, attributeSet, defStyleAttr) {
    companion object {
        /**
         * These three view types must stay in the range 0 to 2, because getViewTypeCount reports
         * 3.
         */
        const val ITEM_COMMENT_OTHER = 0
        const val ITEM_COMMENT_NORMAL = 1
        const val ITEM_COMMENT_MORE = 2

        /**
         * Holds the views found in one row so they are looked up only once. The holder is stored
         * in the row's tag and read back when ListView hands the row in again as convertView.
         */
        class CommentViewHolder{
            lateinit var tvCommentNickName:TextView
            lateinit var tvCommentContent:TextView
            lateinit var tvCommentTime:TextView
            lateinit var tvReplyCommentContent:TextView
            lateinit var tvCommentDelete:TextView
            lateinit var tvDot:TextView
            lateinit var layoutItemComment:RelativeLayout
            lateinit var layoutComment:RelativeLayout
            lateinit var layoutReplyComment:LinearLayout
            lateinit var imgCommentSelectState:ImageView
            lateinit var viewSpace:View
            lateinit var tvCommentMore:TextView
        }
    }

    /**
     * Every position passed to these methods is an index into the list currently shown. Start and
     * end come from the comment's more field and default to 0 when it is absent.
     */
    interface CommentItemClickCallBack {
        fun onReplyComment(position:Int, replyContent: String)
        fun onDeleteComment(position: Int)
        fun onDeleteReplyComment(position: Int)
        fun onHideComment(position: Int)
        fun onSelectComment(position: Int)
        fun onCancelSelectComment(position: Int)
        fun onClickMoreComment(position: Int,start:Int,end:Int)
    }

    private lateinit var listViewComment:MeasuredListView
    private lateinit var tvCommentTitle:TextView
    private lateinit var tvCommentEmpty:TextView
    private var commentItemClickCallBack:CommentItemClickCallBack?=null
    private var commentListAdapter:BaseAdapter?=null
    private var dataList: LinkedList<DiscoverCommentListBean.DiscoverCommentBean> = LinkedList() //本地当前需要显示的list

    /**
     * One height is stored per row at that row's position on each getView call; getScrollYByPosition
     * treats index i as the height of row i. It is cleared only in initCommentList.
     */
    private var itemHeightList:ArrayList<Int> = ArrayList()

    /**
     * Pads the list with zeros so that each index matches its row. For example, setting position 3
     * on an empty list adds four zeros and then replaces index 3. Rows never bound keep a height
     * of 0.
     */
    private fun setItemHeight(position: Int, height: Int){
        while(itemHeightList.size<=position) itemHeightList.add(0)
        itemHeightList[position] = height
    }

    init {
        // Because this view is passed as the root, the layout is attached to this FrameLayout, and
        // the returned view is this view itself.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_view_discover_detail_comment_list, this)
        listViewComment = view.findViewById(R.id.listViewComment)
        tvCommentTitle = view.findViewById(R.id.tvCommentTitle)
        tvCommentEmpty = view.findViewById(R.id.tvCommentEmpty)
    }

    fun setCommentItemClickCallBack(callback:CommentItemClickCallBack){
        commentItemClickCallBack = callback
    }

    /**
     * Call this before notifyDataSetChanged. Until it runs, commentListAdapter is null and updates
     * to the data do not refresh any rows.
     */
    fun initCommentList(){
        itemHeightList.clear()
        listViewComment.let {listView->
            listView.isFocusable = false
            listView.dividerHeight = 0
            ListViewUtils.setListViewHeightBasedOnChildren(listView)
            commentListAdapter = object :BaseAdapter(){
                // All view types share one layout, so a reused row may still show state from a row
                // of another type. That is why each branch sets visibility and listeners
                // explicitly instead of relying on the defaults from inflation.
                override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                    val commentBean = dataList[position]
                    val itemViewType = getItemViewType(position)
                    val itemView:View
                    val viewHolder:CommentViewHolder
                    if(convertView==null){
                        itemView = LayoutInflater.from(listView.context).inflate(R.layout.item_discover_normal_comment_list,parent,false)
                        viewHolder = CommentViewHolder().apply {
                            layoutItemComment = itemView.findViewById(R.id.layoutItemComment)
                            layoutComment = itemView.findViewById(R.id.layoutComment)
                            tvCommentNickName = itemView.findViewById(R.id.tvCommentNickName)
                            tvCommentContent = itemView.findViewById(R.id.tvCommentContent)
                            tvCommentTime = itemView.findViewById(R.id.tvCommentTime)
                            tvCommentDelete = itemView.findViewById(R.id.tvCommentDelete)
                            tvDot = itemView.findViewById(R.id.tvDot)
                            layoutReplyComment = itemView.findViewById(R.id.layoutReplyComment)
                            tvReplyCommentContent = itemView.findViewById(R.id.tvReplyCommentContent)
                            imgCommentSelectState = itemView.findViewById(R.id.imgCommentSelectState)
                            viewSpace = itemView.findViewById(R.id.viewSpace)
                            tvCommentMore = itemView.findViewById(R.id.tvCommentMore)
                        }
                        itemView.tag = viewHolder
                    }else{
                        itemView = convertView
                        viewHolder = itemView.tag as CommentViewHolder
                    }
                    when(itemViewType){
                        ITEM_COMMENT_NORMAL->{ //普通评论
                            viewHolder.tvCommentMore.visibility = View.GONE
                            viewHolder.layoutComment.visibility = View.VISIBLE
                            // This is the live layout params object of the content text. It is
                            // changed below and assigned back at the end so the new margins take
                            // effect.
                            val margin = viewHolder.tvCommentContent.layoutParams as RelativeLayout.LayoutParams
                            viewHolder.tvCommentNickName.text = commentBean.commentator?.nickName?:""
                            viewHolder.tvCommentContent.text = commentBean.content
                            viewHolder.tvCommentTime.text = TimeUtils.formatnCustomDateByInterval(commentBean.createTime)
                            // The reply block is shown only when the reply has content, and hidden
                            // otherwise.
                            commentBean.reply?.content?.let { content ->
                                viewHolder.layoutReplyComment.visibility = View.VISIBLE
                                viewHolder.tvReplyCommentContent.text = content
                            }
                            if(commentBean.reply?.content==null){
                                viewHolder.layoutReplyComment.visibility = View.GONE
                            }
                            // The listener is cleared first because the holder is reused.
                            // Otherwise a reply with no DELETE action could keep the delete
                            // handler of a row bound earlier.
                            viewHolder.layoutReplyComment.setOnClickListener(null)
                            viewHolder.layoutReplyComment.isClickable = false
                            if(commentBean.reply?.actionList!=null){
                                if(commentBean.reply?.actionList!!.contains("DELETE")){
                                    viewHolder.layoutReplyComment.setOnClickListener{
                                        commentItemClickCallBack?.onDeleteReplyComment(position)
                                    }
                                }
                            }
                            // This is also cleared so that only rows whose action list contains
                            // REPLY respond to a tap on the whole row.
                            viewHolder.layoutItemComment.setOnClickListener(null)
                            val actionList = commentBean.actionList
                            if(actionList!=null){
                                if(actionList.contains("DELETE")||actionList.contains("HIDDEN")){
                                    viewHolder.tvCommentDelete.visibility = View.VISIBLE
                                    viewHolder.tvDot.visibility = View.VISIBLE

                                    // When both actions are present, DELETE wins over HIDDEN, and
                                    // the same button triggers only onDeleteComment.
                                    if(actionList.contains("DELETE")){
                                        viewHolder.tvCommentDelete.setOnClickListener{
                                            commentItemClickCallBack?.onDeleteComment(position)
                                        }
                                    }else if(actionList.contains("HIDDEN")){
                                        viewHolder.tvCommentDelete.setOnClickListener{
                                            commentItemClickCallBack?.onHideComment(position)
                                        }
                                    }
                                }else{
                                    viewHolder.tvDot.visibility = View.GONE
                                    viewHolder.tvCommentDelete.visibility = View.GONE
                                }

                                if(actionList.contains("SELECTED")){
                                    // The 39dp right margin applies only while the select icon is
                                    // visible. Every other case resets the margins to 4dp top
                                    // only.
                                    margin.setMargins(0, UIUtils.dp2px(4),UIUtils.dp2px(39),0)
                                    viewHolder.imgCommentSelectState.visibility = View.VISIBLE
                                    if(commentBean.selected){
                                        viewHolder.imgCommentSelectState.setImageResource(R.drawable.icon_comment_selected)
                                    }else{
                                        viewHolder.imgCommentSelectState.setImageResource(R.drawable.icon_comment_unselected)
                                    }
                                    viewHolder.imgCommentSelectState.setOnClickListener {
                                        // The selected flag is read when the tap happens, but the
                                        // icon image changes only when the row is bound again. The
                                        // caller must update the flag and refresh the list.
                                        if(commentBean.selected){
                                            commentItemClickCallBack?.onCancelSelectComment(position)
                                        }else{
                                            commentItemClickCallBack?.onSelectComment(position)
                                        }
                                    }
                                }else{
                                    margin.setMargins(0,UIUtils.dp2px(4),0,0)
                                    viewHolder.imgCommentSelectState.visibility = View.GONE
                                }
                                if(actionList.contains("REPLY")){
                                    viewHolder.layoutItemComment.setOnClickListener {
                                        commentItemClickCallBack?.onReplyComment(position, commentBean.reply?.content?:"")
                                    }
                                }
                            }else{
                                viewHolder.tvDot.visibility = View.GONE
                                viewHolder.tvCommentDelete.visibility = View.GONE
                                margin.setMargins(0,UIUtils.dp2px(4),0,0)
                                viewHolder.imgCommentSelectState.visibility = View.GONE
                            }
                            // The spacer appears only under the last row. For example, with 5 rows
                            // it shows only at position 4.
                            viewHolder.viewSpace.visibility = if(dataList.size-1==position) View.VISIBLE else View.GONE
                            // The row is highlighted and then returns to the normal background
                            // after 1500 ms. The flag is not cleared here, so every rebind while
                            // it stays true highlights the row again.
                            if(commentBean.isScrollSelected){
                                println("isScrollSelectedPosition=$position")
                                viewHolder.layoutItemComment.background = ColorDrawable(UIUtils.getColor(R.color.color_discover_comment_scroll_selected))
                                viewHolder.layoutItemComment.postDelayed({
                                    viewHolder.layoutItemComment.background = UIUtils.getDrawable(R.drawable.selector_bg_category_list_child)
                                },1500)
                            }else{
                                viewHolder.layoutItemComment.background = UIUtils.getDrawable(R.drawable.selector_bg_category_list_child)
                            }
                            viewHolder.tvCommentContent.layoutParams = margin
                            // A measure spec of 0 means UNSPECIFIED with size 0, so both parts
                            // report their natural size without any width limit.
                            viewHolder.layoutComment.measure(0,0)
                            viewHolder.layoutReplyComment.measure(0,0)
                            val layoutHeight = viewHolder.layoutComment.measuredHeight+if(viewHolder.layoutReplyComment.visibility==View.VISIBLE) viewHolder.layoutReplyComment.measuredHeight else 0
                            println("layoutHeight=$layoutHeight")
                            // The stored height covers the comment block, plus the reply block
                            // only when that block is visible. For example, a 90 px comment with a
                            // visible 40 px reply stores 130.
                            setItemHeight(position, viewHolder.layoutComment.measuredHeight+if(viewHolder.layoutReplyComment.visibility==View.VISIBLE) viewHolder.layoutReplyComment.measuredHeight else 0)
                        }
                        ITEM_COMMENT_MORE->{
                            //加载更多
                            viewHolder.layoutComment.visibility = View.GONE
                            viewHolder.layoutReplyComment.visibility = View.GONE
                            viewHolder.viewSpace.visibility = View.GONE
                            viewHolder.tvCommentMore.visibility = View.VISIBLE
                            if(commentBean.isMoreFailed){
                                // This text means "Load failed, tap to retry".
                                viewHolder.tvCommentMore.text = "加载失败，点击重试"
                            }else{
                                // This text asks the user to tap to load the N comments in
                                // between, where N is more.count or 0 when it is absent.
                                viewHolder.tvCommentMore.text = "点击加载中间${commentBean.more?.count?:0}条评论"
                            }
                            viewHolder.layoutItemComment.setOnClickListener {
                                commentItemClickCallBack?.onClickMoreComment(position,commentBean.more?.start?:0,commentBean.more?.end?:0)
                            }
                            // Placeholder rows always record a fixed height of 68dp, not a
                            // measured value.
                            setItemHeight(position, UIUtils.dp2px(68))
                        }
                    }
                    return itemView
                }

                override fun getItem(position: Int): Any {
                    return dataList[position]
                }

                override fun getItemViewType(position: Int): Int {
                    val commentBean = getItem(position)
                    return when(commentBean){
                        is DiscoverCommentListBean.DiscoverCommentBean->{
                            // A row is a "load more" placeholder when isMoreItem is set. Every
                            // other comment is bound as a normal comment.
                            if(commentBean.isMoreItem){
                                ITEM_COMMENT_MORE
                            }else{
                                ITEM_COMMENT_NORMAL
                            }
                        }
                        else->{
                            ITEM_COMMENT_OTHER
                        }
                    }
                }

                override fun getViewTypeCount(): Int {
                    return 3
                }

                override fun getItemId(position: Int): Long {
                    // The id is simply the position, so ids change whenever rows are inserted or
                    // removed.
                    return position.toLong()
                }

                override fun getCount(): Int {
                    return dataList.size
                }

            }

            listView.adapter = commentListAdapter
        }
    }

    /**
     * total is shown in the title as given, independently of list.size. For example, a 10-row list
     * with total 37 shows 37 in the title.
     */
    fun notifyDataSetChanged(list: LinkedList<DiscoverCommentListBean.DiscoverCommentBean>, total:Long, isAuthor:Boolean){
        ListViewUtils.setListViewHeightBasedOnChildren(listViewComment)
        // The caller's list is kept by reference, not copied. The adapter reads dataList on every
        // call, so it sees the new rows.
        dataList = list
        // An empty list hides both the title and the list and shows the empty message instead.
        if(list.size>0){
            tvCommentTitle.visibility = View.VISIBLE
            listViewComment.visibility = View.VISIBLE
            tvCommentEmpty.visibility = View.GONE
        }else{
            tvCommentTitle.visibility = View.GONE
            listViewComment.visibility = View.GONE
            tvCommentEmpty.visibility = View.VISIBLE
        }
        // When isAuthor is true, the empty text says no one has commented on this post yet.
        // Otherwise it says the post has no featured comments yet.
        tvCommentEmpty.text = if(isAuthor)"该八卦还没有人来评论" else "该八卦还没有精选评论"
        // The title reads "All comments (total)" for the author and "Featured comments (total)"
        // for everyone else, using full-width brackets.
        tvCommentTitle.text = "${if(isAuthor)"所有评论（" else "精选评论（"}${total}）"
        commentListAdapter?.notifyDataSetChanged()
    }

    /**
     * Adds up the recorded heights of all rows above the given position, then adds the title's
     * measured height.
     */
    fun getScrollYByPosition(position: Int): Int {
        var scrollY = 0
        // When position is inside the recorded range, only rows 0 to position-1 are added. For
        // example, with heights [100, 68, 120], position 2 gives 168 plus the title height.
        if(itemHeightList.size>position){
            for (i in 0 until position){
                scrollY+=itemHeightList[i]
            }
        }else{
            // When position is past the recorded range, all recorded heights are added instead.
            // For example, position 5 with the same heights gives 288 plus the title height.
            for(i in itemHeightList.indices){
                scrollY+=itemHeightList[i]
            }
        }
        // The title's measured height is 0 until the title has been measured, and also while it is
        // hidden before any layout pass.
        return scrollY+tvCommentTitle.measuredHeight
    }
}
