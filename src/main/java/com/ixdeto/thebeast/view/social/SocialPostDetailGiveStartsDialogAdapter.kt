/*
 * Lists the stars given to a post. Each row shows the giver's avatar, nickname and the star's
 * time, taken from one PostItemsBean.FunnyPostStar. There is one row per list entry, and rows have
 * no click handling.
 */
package com.ixdeto.thebeast.view.social

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.PostItemsBean
import com.ixdeto.thebeast.utils.TimeUtils

class SocialPostDetailGiveStartsDialogAdapter(private val context1: Context, private val values: ArrayList<PostItemsBean.FunnyPostStar>) : RecyclerView.Adapter<SocialPostDetailGiveStartsDialogAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_star_given, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = values[position]
        // Each star needs a non-null author and createTime; the !! operators throw
        // NullPointerException during binding otherwise.
        Glide.with(context1).load(item.author!!.avatar).centerCrop().into(holder.riv_avatar)
        holder.tv_name.text = item.author!!.nickName
        // createTime is passed to TimeUtils.getStringDateByLong to produce the date text.
        holder.tv_date.text = TimeUtils.getStringDateByLong(item.createTime!!)
    }

    override fun getItemCount(): Int {
        return values.size
    }

    /**
     * The three views are looked up once when the holder is created, so binding only sets their
     * contents.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val riv_avatar: ImageView
        val tv_name: TextView
        val tv_date: TextView

        init {
            riv_avatar = view.findViewById(R.id.riv_avatar)
            tv_name = view.findViewById(R.id.tv_name)
            tv_date = view.findViewById(R.id.tv_date)
        }
    }

}
