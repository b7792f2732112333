/*
 * Shows a RecyclerView list of benefits, each with a title and an icon that can change while it is
 * pressed. When both icon URLs are present, binding loads the pressed image first and then loads
 * the normal one inside that load's callback. Only then does it set a StateListDrawable on the
 * row. A tap reports the position, the name and an index of the form "0-<position>" to a listener
 * that the host assigns.
 */
package com.ixdeto.thebeast.view.main.fragments.accountIndex.adapter

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.benefit.SimpleBenefitBean

class PrivilegeListAdapter(private val context: Context, private val list: ArrayList<SimpleBenefitBean>) :
    RecyclerView.Adapter<PrivilegeListAdapter.Companion.PrivilegeListTypeShowViewHolder>() {

    companion object {

        class PrivilegeListTypeShowViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            val imgPrivilege: ImageView = view.findViewById(R.id.imgPrivilege) as ImageView
            val tvTitle: TextView = view.findViewById(R.id.tvTitle) as TextView
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrivilegeListTypeShowViewHolder {
        return PrivilegeListTypeShowViewHolder(
            LayoutInflater.from(context).inflate(R.layout.view_item_privilege_list_type_show, parent
                , false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: PrivilegeListTypeShowViewHolder, position: Int) {
        holder.tvTitle.text = list[position].name

        // The pressed effect needs both URLs. If only icon is present, the plain image is loaded.
        // If icon is missing, the ImageView is not touched during this bind.
        val iconNormal = list[position].icon
        val iconPressed = list[position].pressedIcon
        if (!iconNormal.isNullOrEmpty() && !iconPressed.isNullOrEmpty()) {
            // The loads are nested so that both drawables exist when the StateListDrawable is
            // built. The pressed drawable reaches the inner callback through the closure.
            Glide.with(context).load(list[position].pressedIcon).into(object : SimpleTarget<GlideDrawable>() {
                override fun onResourceReady(resourcePressed: GlideDrawable?, glideAnimation: GlideAnimation<in GlideDrawable>?) {
                    Glide.with(context).load(list[position].icon).into(object : SimpleTarget<GlideDrawable>() {
                        override fun onResourceReady(resource: GlideDrawable?, glideAnimation: GlideAnimation<in GlideDrawable>?) {
                            // Skip if the holder has since been bound to another row.
                            if (holder.adapterPosition != position) return
                            val drawable = StateListDrawable()
                            //设置pressed状态
                            drawable.addState(intArrayOf(android.R.attr.state_pressed), resourcePressed)
                            //设置正常状态
                            drawable.addState(intArrayOf(-android.R.attr.state_pressed), resource)
                            holder.imgPrivilege.setImageDrawable(drawable)
                        }
                    })
                }
            })

        } else if (!list[position].icon.isNullOrEmpty()){
            // Without a pressed icon, Glide loads the normal icon straight into the view, so the
            // image does not change when pressed.
            Glide.with(context).load(list[position].icon).into(holder.imgPrivilege)
        }


        // For position 2 the index is "0-2". Its prefix is 0, where BenefitListToReceiveAdapter
        // uses 1.
        holder.itemView.setOnClickListener {
            mOnItemClickListener?.onItemClick(position, list[position].name, "" + 0 + "-"
                    + position.toString())
        }
    }
    /**
     * This is null until the host sets it, and while it is null taps do nothing.
     */
    var mOnItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener{
        fun onItemClick(position: Int, title: String?, index: String?)
    }
}
