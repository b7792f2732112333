/*
 * Shows hot topics in a RecyclerView, followed by one extra trailing card that leads to the full
 * topic list. getItemCount reports one more than the list size. onBindViewHolder uses position <
 * values.size to choose between a topic card and the trailing card. It does this by toggling two
 * CardViews inside the same inflated layout rather than by using view types. Tapping a topic opens
 * SocialTopicDetailActivity with its id and reports the click, and tapping the trailing card opens
 * AllSocialTopicActivity.
 */
package com.ixdeto.thebeast.view.social

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.FunnyBean
import com.ixdeto.thebeast.utils.BeastTrackUtils
import com.ixdeto.thebeast.utils.Sensor
import com.ixdeto.thebeast.utils.UIUtils

class HotTopicRecyclerViewAdapter(
    private val context1: Context,
    private val values: MutableList<FunnyBean.HotTopic>
) :
    RecyclerView.Adapter<HotTopicRecyclerViewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // Inflates with the parent's context, while Glide loading and startActivity use context1.
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_hot_topic, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // With 3 topics the count is 4: positions 0 to 2 are topics and position 3 is the trailing
        // card. An empty list shows only the trailing card.
        if (position < values.size) {
            // Both cards get a visibility on every bind, because one holder can be recycled
            // between the two roles.
            holder.mainCardView.visibility = View.VISIBLE
            holder.mainCardViewLast.visibility = View.GONE
            var item = values[position]
            holder.tvHotTopic.text = "# " + item.title
            Glide.with(context1).load(item.mainPic).centerCrop().into(holder.iv_mainImage)
            // A null recommend and a false recommend both hide the hot icon. Only true shows it.
            if (item.recommend != null) {
                if (item.recommend!!) {
                    holder.iv_hotIcon.visibility = View.VISIBLE
                } else {
                    holder.iv_hotIcon.visibility = View.GONE
                }
            } else {
                holder.iv_hotIcon.visibility = View.GONE
            }
            // Only the image is clickable. item and position are captured at bind time.
            holder.iv_mainImage.setOnClickListener(object : View.OnClickListener { //热门话题点击事件
                override fun onClick(v: View) {
                    val intent = Intent(context1, SocialTopicDetailActivity::class.java)
                    intent.putExtra("topicId", item.id.toString())
                    context1.startActivity(intent)
                    //埋点
                    val map = HashMap<String, String>()
                    // A null title is reported as an empty string.
                    map.put("title", item.title ?: "")
                    // Position 1 is reported as "2-1". The event name comes from a string
                    // resource.
                    map.put("index", "2-" + position)
                    BeastTrackUtils.onEvent(context1, UIUtils.getString(R.string.funny_index_topic_click), map)
                    //神策埋点
                    Sensor.t(
                        "TopicClick",
                        mapOf(
                            "position_number" to (position + 1),
                            "topic_id" to (item.id ?: ""),
                            "topic_name" to (item.title ?: "")
                        )
                    )
                }
            })
        } else {
            holder.mainCardView.visibility = View.GONE
            holder.mainCardViewLast.visibility = View.VISIBLE
            // Hidden here so that a holder recycled from a recommended topic does not show the
            // icon on the trailing card.
            holder.iv_hotIcon.visibility = View.GONE
            // Opens the full topic list with no extras.
            holder.mainCardViewLast.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    //跳转到全部话题页面
                    val intent = Intent(context1, AllSocialTopicActivity::class.java)
                    context1.startActivity(intent)
                }
            })
        }

    }

    /**
     * The extra 1 is the trailing card.
     */
    override fun getItemCount(): Int = values.size + 1

    /**
     * Caches the views of both card variants. toString adds the current title text in quotes.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvHotTopic: TextView = view.findViewById(R.id.tvHotTopic)
        val iv_hotIcon: ImageView = view.findViewById(R.id.iv_hotIcon)
        val mainCardView: CardView = view.findViewById(R.id.mainCardView)
        val iv_mainImage: ImageView = view.findViewById(R.id.iv_mainImage)
        val mainCardViewLast: CardView = view.findViewById(R.id.mainCardViewLast)
        val iv_mainImageLast: ImageView = view.findViewById(R.id.iv_mainImageLast)
        override fun toString(): String {
            return super.toString() + " '" + tvHotTopic.text + "'"
        }
    }


}
