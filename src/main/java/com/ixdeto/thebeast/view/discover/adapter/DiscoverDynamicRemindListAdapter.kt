/*
 * Builds the rows of a reminder list for the discover reminders screen, backed by a list of
 * reminder beans. Position 0 always becomes a header row, and every later position becomes a
 * reminder row whose text colours show read state and deleted targets. getView fetches each bean
 * through getItem and picks the row kind from getItemViewType. Row clicks go through the optional
 * DynamicItemClickListener, which the activity registers with setDynamicItemClickListener; until
 * one is registered, clicks do nothing.
 */
package com.ixdeto.thebeast.view.discover.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.discover.DiscoverDynamicRemindListBean
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.ixdeto.thebeast.view.discover.activity.DiscoverDynamicsRemindActivity

/**
 * The list is held by reference, not copied, and its element at index 0 stands for the header row,
 * so it is counted by getCount but its fields are not shown.
 */
class DiscoverDynamicRemindListAdapter(private val mActivity: DiscoverDynamicsRemindActivity, private val dynamicRemindList: ArrayList<DiscoverDynamicRemindListBean.DiscoverDynamicRemindBean>) :
    BaseAdapter() {

    /**
     * Stays null until setDynamicItemClickListener is called; the safe calls in the click handler
     * skip dispatch while it is null.
     */
    private var dynamicItemClickListener: DynamicItemClickListener? = null

    /**
     * 设置动态提醒点击监听器
     */
    fun setDynamicItemClickListener(listener: DynamicItemClickListener) {
        // Replaces any listener set earlier; only one is held at a time.
        this.dynamicItemClickListener = listener
    }

    /**
     * 动态提醒点击监听器接口
     */
    interface DynamicItemClickListener {
        //点击普通动态提醒
        fun onDynamicItemClickListener(position: Int)

        //点击评论已删除的动态提醒
        fun onClickDeletedCommentItem(position: Int)
        
        //点击文章已删除的动态提醒
        fun onClickDeletedDiscoverItem(position: Int, desc: String?)
    }

    @SuppressLint("SetTextI18n", "CutPasteId")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        // The cast holds because getItem returns an element of the typed list.
        val dynamicRemindBean = getItem(position) as DiscoverDynamicRemindListBean.DiscoverDynamicRemindBean

        val viewHolderTitle : TitleViewHolder
        val viewHolderContent : ContentViewHolder
        // getItemViewType returns only TYPE_TITLE or TYPE_CONTENT, so one of the branches always
        // assigns convertView, which keeps the non-null assertion at the end from failing.
        when (getItemViewType(position)) {
            TYPE_TITLE -> {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_item_discover_dynamic_title, parent, false)
                viewHolderTitle = TitleViewHolder()
                viewHolderTitle.tvTitle = convertView.findViewById(R.id.tvTitle)
                
                //标题
                if (mActivity.remindType == "REMIND_TYPE_NORMAL") {
                    viewHolderTitle.tvTitle.text = mActivity.getString(R.string.string_discover_dynamic_remind)
                } else if(mActivity.remindType == "REMIND_TYPE_NEW") {
                    viewHolderTitle.tvTitle.text = mActivity.getString(R.string.string_discover_new_remind)
                } else {
                    viewHolderTitle.tvTitle.text = mActivity.getString(R.string.string_discover_dynamic_remind)
                }
            }

            TYPE_CONTENT -> {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_item_discover_dynamic_list, parent, false)
                viewHolderContent = ContentViewHolder()
                viewHolderContent.tvRemindTitle = convertView.findViewById(R.id.tvRemindTitle)
                viewHolderContent.tvRemindContent = convertView.findViewById(R.id.tvRemindContent)
                viewHolderContent.tvRemindTime = convertView.findViewById(R.id.tvRemindTime)
                viewHolderContent.imgRemindImage = convertView.findViewById(R.id.imgRemindImage)
                viewHolderContent.layoutDynamicRemind = convertView.findViewById(R.id.layoutDynamicRemind)
                // Caps the title width to the screen minus 158dp; for example, a 1080px screen at
                // density 3 loses 474px, leaving 606px.
                viewHolderContent.tvRemindTitle.maxWidth = UIUtils.getScreenWidth(mActivity) - UIUtils.dp2px(158)
                //标题
                viewHolderContent.tvRemindTitle.text = dynamicRemindBean.title
                //内容
                viewHolderContent.tvRemindContent.text = dynamicRemindBean.content
                //时间
                viewHolderContent.tvRemindTime.text = TimeUtils.formatnCustomDateByInterval(dynamicRemindBean.createTime)
                //图片
                if(dynamicRemindBean.thumbnail != null){
                    Glide.with(mActivity)
                            .load(dynamicRemindBean.thumbnail)
                            .into(viewHolderContent.imgRemindImage)
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // letterSpacing is measured in ems, so dividing 0.5 by the text size in pixels
                    // gives about half a pixel of spacing; at 42px text this is about 0.0119.
                    viewHolderContent.tvRemindContent.letterSpacing = (0.5/viewHolderContent.tvRemindContent.textSize).toFloat()
                }

                // Read rows are all grey; unread rows darken the title and content, while the time
                // stays grey in both cases.
                if (dynamicRemindBean.hasRead) {
                    viewHolderContent.tvRemindTitle.setTextColor(Color.parseColor("#838383"))
                    viewHolderContent.tvRemindTime.setTextColor(Color.parseColor("#838383"))
                    viewHolderContent.tvRemindContent.setTextColor(Color.parseColor("#838383"))
                }else if(!dynamicRemindBean.hasRead){
                    viewHolderContent.tvRemindTitle.setTextColor(Color.parseColor("#2B2B2B"))
                    viewHolderContent.tvRemindTime.setTextColor(Color.parseColor("#838383"))
                    viewHolderContent.tvRemindContent.setTextColor(Color.parseColor("#2B2B2B"))
                }
                
                // Runs after the read-state colours so that a deleted article or comment always
                // shows its content in the lighter grey, whether read or not.
                dynamicRemindBean.state?.run {
                    if (dynamicRemindBean.state!!.type == "ARTICLE_DELETED" || dynamicRemindBean.state!!.type == "COMMENT_DELETED") {
                        viewHolderContent.tvRemindContent.setTextColor(Color.parseColor("#9A9A9A"))
                    }
                }
                

                // When state is null, tapping the row dispatches nothing. Otherwise
                // ARTICLE_DELETED passes the state's desc, COMMENT_DELETED passes only the
                // position, and any other type is treated as a normal reminder.
                viewHolderContent.layoutDynamicRemind.setOnClickListener {
                    dynamicRemindBean.state?.run {
                        if (dynamicRemindBean.state!!.type == "ARTICLE_DELETED") {
                            dynamicItemClickListener?.onClickDeletedDiscoverItem(position, dynamicRemindBean.state!!.desc)
                        }else if(dynamicRemindBean.state!!.type == "COMMENT_DELETED"){
                            dynamicItemClickListener?.onClickDeletedCommentItem(position)
                        }else{
                            dynamicItemClickListener?.onDynamicItemClickListener(position)
                        }
                    }
                }
            }
        }

        return convertView!!
    }

    override fun getItem(position: Int): Any {
        return dynamicRemindList[position]
    }

    override fun getCount(): Int {
        return dynamicRemindList.size
    }

    override fun getItemId(position: Int): Long {
        // The id is just the position, so ids are not stable when the list changes.
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // Only the first position is the header row.
        return if (position == 0) TYPE_TITLE else TYPE_CONTENT
    }

    companion object {
        const val TYPE_TITLE = 0
        const val TYPE_CONTENT = 1

        /**
         * Holds the header text view found in getView for one header row.
         */
        class TitleViewHolder{
            lateinit var tvTitle : TextView
        }

        /**
         * Holds the views found in getView for one reminder row; each lateinit field is assigned
         * right after inflation and before any use.
         */
        class ContentViewHolder{
            lateinit var tvRemindTitle : TextView
            lateinit var tvRemindContent : TextView
            lateinit var tvRemindTime : TextView
            lateinit var imgRemindImage : ImageView
            lateinit var layoutDynamicRemind : RelativeLayout
        }
    }
}
