/*
 * Shows topic items as RecyclerView rows and opens SocialTopicDetailActivity when a row is tapped.
 * Each row shows the topic's picture, its title with a "# " prefix, its post count and, when
 * present, its content. The adapter reads the caller's ArrayList directly at bind time. Each tap
 * also passes the title and a fixed index to BeastTrackUtils.onEvent, and passes the 1-based
 * position, id and title to Sensor.t.
 */
package com.ixdeto.thebeast.view.social

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.bean.SocialTopicsBean
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.UIUtils

class AllSocialTopicAdapter(
    var context: Context,
    var list: ArrayList<SocialTopicsBean.Item>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Built once from the constructor context and reused by onCreateViewHolder for every row.
     */
    private var layoutInflater: LayoutInflater? = LayoutInflater.from(context)

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    companion object {
        /**
         * Looks up five child views once, when the holder is created. onBindViewHolder below finds
         * the same views again through itemView and does not read these fields.
         */
        class AllSocialTopicViewHolder(view: View) :
            RecyclerView.ViewHolder(view) {
            var imageView: ImageView = view.findViewById(R.id.imageView)
            var tv_title: TextView = view.findViewById<View>(R.id.tv_title) as TextView
            var tv_content_quantity: TextView = view.findViewById<View>(R.id.tv_content_quantity) as TextView
            var tv_content: TextView = view.findViewById<View>(R.id.tv_content) as TextView
            var ll_topic_item: LinearLayout = view.findViewById<View>(R.id.ll_topic_item) as LinearLayout
        }
    }

    /**
     * viewType is ignored, so every row inflates the same item_all_social_topic layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater!!.inflate(R.layout.item_all_social_topic, parent, false)
        return AllSocialTopicViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        //利用Glide给imageView赋图
        Glide.with(UIUtils.getContext()).load(list[position].listPic).into(holder.itemView.findViewById<ImageView>(R.id.imageView))
        // A title of "Spring" is shown as "# Spring".
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = "# " + list[position].title
        // A postCount of 12 is shown as "12" followed by the fixed suffix string.
        holder.itemView.findViewById<TextView>(R.id.tv_content_quantity).text =
            list[position].postCount.toString() + "条内容"
        // Null or empty content sets GONE, so the view takes no space. Both branches set
        // visibility because a recycled holder may still carry GONE from an earlier row.
        if (!(list[position].content.isNullOrEmpty())) {
            holder.itemView.findViewById<TextView>(R.id.tv_content).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_content).text = list[position].content
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_content).visibility = View.GONE
        }
        // The listener is replaced on every bind, so a recycled row refers to the position it was
        // last bound to.
        holder.itemView.findViewById<LinearLayout>(R.id.ll_topic_item).setOnClickListener(
            object :
                View.OnClickListener {
                override fun onClick(v: View) {//跳转到话题详情页
                    val intent = Intent(context, SocialTopicDetailActivity::class.java)
                    // The id is sent as a string under "topicId". A null id becomes the text
                    // "null" through Kotlin's nullable toString.
                    intent.putExtra("topicId", list[position].id.toString())
                    context.startActivity(intent)
                    val title = list[position].title
                    var map: HashMap<String, String> = HashMap<String, String>()
                    // title!! throws if the title is null, and this runs after the detail activity
                    // has already been started.
                    map.put("title", title!!)
                    // This list always reports index "0", while the hot topic adapter reports "2-"
                    // plus the position.
                    map.put("index", "0")
                    BeastTrackUtils.onEvent(context, "all-topic-item-click", map)
                    //神策埋点
                    Sensor.t(
                        "TopicClick",
                        mapOf(
                            "position_number" to (position + 1),
                            "topic_id" to list[position].id!!,
                            "topic_name" to list[position].title!!
                        )
                    )
                }
            })
    }
}
