/*
 * Turns a list of message beans into rows of a swipe-menu list. The item layout is inflated in
 * onCreateContentView, its views are looked up once into a DefaultViewHolder, and onBindViewHolder
 * fills them from the bean at each position. The bean id picks the row kind: "nomore" shows only a
 * footer text, "-1" shows a fixed push-settings row, and any other id shows a normal message. Taps
 * on a row are passed by position to the listener set through setOnItemClickListener.
 */
package com.ixdeto.thebeast.view.my.message.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.coustomview.listener.OnItemClickListener
import com.ixdeto.thebeast.model.bean.BeastMessageBean
import com.ixdeto.thebeast.utils.TimeUtils
import com.ixdeto.thebeast.utils.UIUtils
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter

/**
 * Reads messageList on every bind and count, so changes to the list appear only after the adapter
 * is notified.
 */
class MessageListRecyclerViewAdapter(private val context: Context, private val messageList: MutableList<BeastMessageBean>) : SwipeMenuAdapter<MessageListRecyclerViewAdapter.Companion.DefaultViewHolder>() {

    /**
     * Stays null until set; taps are then ignored.
     */
    private var mOnItemClickListener: OnItemClickListener?=null

    fun setOnItemClickListener(listen:OnItemClickListener){
        mOnItemClickListener=listen;
    }
    override fun onCreateContentView(parent: ViewGroup?, viewType: Int): View {
        return LayoutInflater.from(context).inflate(R.layout.item_message_list, parent, false);
    }

    override fun getItemCount(): Int {
        return messageList.size
    }

    /**
     * Fills every lateinit field of the holder, which onBindViewHolder relies on.
     */
    override fun onCompatCreateViewHolder(realContentView: View, viewType: Int): DefaultViewHolder {
        val viewHolder: DefaultViewHolder = DefaultViewHolder(realContentView)

        viewHolder.layout_message_item = realContentView.findViewById<View>(R.id.layout_message_item) as LinearLayout
        viewHolder.tv_title = realContentView.findViewById<View>(R.id.tv_title) as TextView
        viewHolder.tv_desc = realContentView.findViewById<View>(R.id.tv_desc) as TextView
        viewHolder.tv_time = realContentView.findViewById<View>(R.id.tv_time) as TextView
        viewHolder.img_message_icon = realContentView.findViewById<View>(R.id.img_message_icon) as ImageView
        viewHolder.layout_message_no_more = realContentView.findViewById<View>(R.id.layout_message_no_more) as TextView

        return viewHolder
    }

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        // Holders are not reused, so visibility, the trailing arrow and the settings label set for
        // one row never carry over to another.
        holder.setIsRecyclable(false);
        val bean = messageList.get(position)

        if (bean.id.isNullOrEmpty()) {
            // Items without an id are left untouched and get no click handling
            return
        } else if (!bean.id!!.equals("nomore", true)) {
            holder.layout_message_item.visibility = View.VISIBLE
            holder.layout_message_no_more.visibility = View.GONE

            holder.tv_title.setText(bean.title)
            holder.tv_desc.setText(bean.content)

            try {
                // Shows hour and minute for messages created today and the short date otherwise;
                // if the date helpers throw, it falls back to the short date.
                if (TimeUtils.IsToday(TimeUtils.getStringDateShortByLong(bean.createTime))) {
                    holder.tv_time.setText(TimeUtils.getStringTimeWithMinute(bean.createTime))
                } else {

                    holder.tv_time.setText(TimeUtils.getStringDateShortByLong(bean.createTime))
                }

            } catch (e: Exception) {
                holder.tv_time.setText(TimeUtils.getStringDateShortByLong(bean.createTime))
            }

            // Unread rows get a white background and read rows a light grey.
            holder.layout_message_item.setBackgroundColor(bean.unread.run {
                if (bean.unread)
                    Color.parseColor("#FFFFFF")
                else
                    Color.parseColor("#F8F8F8")
            })


            // With no image URL the icon view keeps whatever the layout gives it.
            if (!bean.image.isNullOrEmpty())
                Glide.with(context)
                        .load(bean.image)
                        .placeholder(R.mipmap.img_the_beast_default_100_104)
                        .error(R.mipmap.img_the_beast_default_100_104)
                        .into(holder.img_message_icon)

            // The "-1" row replaces any loaded image with the push icon and shows a settings label
            // with an arrow in place of the time.
            if (bean.id!!.equals("-1", true)) {
                Glide.with(context)
                        .load(R.mipmap.icon_message_open_push)
                        .into(holder.img_message_icon)

                val drawable: Drawable? = UIUtils.getResources().getDrawable(R.mipmap.ic_goto_gray)
                // setCompoundDrawables draws only within these bounds, so the arrow is 5 by 9 dp.
                drawable?.setBounds(0, 0, UIUtils.dip2px(5.0), UIUtils.dip2px(9.0))

                holder.tv_time.setText("前往设置")
                holder.tv_time.setCompoundDrawablePadding(UIUtils.dip2px(2.0));
                holder.tv_time.setCompoundDrawables(null, null, drawable, null);


            }


        } else {
            holder.layout_message_item.visibility = View.GONE
            holder.layout_message_no_more.visibility = View.VISIBLE
        }

        // Captures the position at bind time; the footer row also gets this listener, although its
        // layout is hidden.
        holder.layout_message_item.setOnClickListener({
            mOnItemClickListener?.onItemClick(position)
        })
    }

    companion object {

        /**
         * Holds the row's views; fields throw if read before onCompatCreateViewHolder assigns
         * them.
         */
        class DefaultViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            lateinit var layout_message_item: LinearLayout
            lateinit var tv_desc: TextView
            lateinit var tv_time: TextView
            lateinit var tv_title: TextView
            lateinit var img_message_icon: ImageView
            lateinit var layout_message_no_more: TextView

        }
    }

}
