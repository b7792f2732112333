/*
 * Each bind tags the row with its benefit and clears what the row showed before. It then loads the
 * icons with Glide, either nesting both into a StateListDrawable or putting just the normal icon
 * straight into the ImageView. The asynchronous callbacks check the tag to tell whether the row
 * still shows that benefit.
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

/**
 * The VIP privileges in the account page's top view: icon and name per privilege. A tap reports
 * the privilege id with the type "TYPE_MY_PRIVILEGE", its name and the index "0-position".
 */
class AccountIndexTopViewMenuAdapter(private val context: Context, private val benefitList: ArrayList<SimpleBenefitBean>) :
    RecyclerView.Adapter<AccountIndexTopViewMenuAdapter.Companion.TopViewMenuViewHolder>() {

    private var menuItemClickListener: OnMenuItemClickListener? = null

    companion object {
        const val TYPE_MY_PRIVILEGE = "TYPE_MY_PRIVILEGE"

        class TopViewMenuViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val imgPrivilege: ImageView = view.findViewById(R.id.imgPrivilege) as ImageView
            val tvTitle: TextView = view.findViewById(R.id.tvTitle) as TextView
        }
    }

    fun setMenuItemClickListener(listener: OnMenuItemClickListener) {
        this.menuItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopViewMenuViewHolder =
        TopViewMenuViewHolder(LayoutInflater.from(context).inflate(R.layout.view_item_privilege_list_type_show, parent, false))

    override fun getItemCount(): Int = benefitList.size

    override fun onBindViewHolder(holder: TopViewMenuViewHolder, position: Int) {
        val benefit = benefitList[position]
        holder.tvTitle.text = benefit.name
        // The callbacks compare this tag by identity (!==). A recycled row bound to another
        // benefit drops late results.
        holder.itemView.tag = benefit
        // Glide.clear cancels a pending load aimed at the ImageView, but the SimpleTarget loads
        // are not tied to the view, hence the tag check. The null drawable keeps a recycled row
        // from showing the previous icon meanwhile.
        Glide.clear(holder.imgPrivilege)
        holder.imgPrivilege.setImageDrawable(null)

        val iconNormal = benefit.icon
        val iconPressed = benefit.pressedIcon
        // A pressed icon without a normal one, or no icons at all, leaves the icon empty.
        if (!iconNormal.isNullOrEmpty() && !iconPressed.isNullOrEmpty()) {
            // Both icons are loaded before the pressed/normal drawable is put together.
            Glide.with(context).load(iconPressed).into(object : SimpleTarget<GlideDrawable>() {
                override fun onResourceReady(resourcePressed: GlideDrawable?, glideAnimation: GlideAnimation<in GlideDrawable>?) {
                    if (holder.itemView.tag !== benefit) return
                    Glide.with(context).load(iconNormal).into(object : SimpleTarget<GlideDrawable>() {
                        override fun onResourceReady(resource: GlideDrawable?, glideAnimation: GlideAnimation<in GlideDrawable>?) {
                            if (holder.itemView.tag !== benefit) return
                            val drawable = StateListDrawable()
                            // The pressed state goes in first because StateListDrawable uses the
                            // first matching state, and -state_pressed matches whenever the view
                            // is not pressed.
                            drawable.addState(intArrayOf(android.R.attr.state_pressed), resourcePressed)
                            drawable.addState(intArrayOf(-android.R.attr.state_pressed), resource)
                            holder.imgPrivilege.setImageDrawable(drawable)
                        }
                    })
                }
            })
        } else if (!iconNormal.isNullOrEmpty()) {
            // Only the normal icon: no pressed look.
            Glide.with(context).load(iconNormal).into(holder.imgPrivilege)
        }

        holder.itemView.setOnClickListener {
            // Position 2 sends the index "0-2". The title may be null.
            menuItemClickListener?.onItemClick(benefit.id, TYPE_MY_PRIVILEGE, benefit.name, "0-$position")
        }
    }

    interface OnMenuItemClickListener {
        fun onItemClick(benefitId: Int, type: String, title: String?, index: String?)
    }
}
