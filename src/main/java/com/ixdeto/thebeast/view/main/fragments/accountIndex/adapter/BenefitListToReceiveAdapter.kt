/*
 * Shows a RecyclerView list of benefit reminders and turns taps into calls on a listener that the
 * host sets. Each row shows the reminder's name, tip text and button text, plus an icon when one
 * is given. The reminder's type decides what a tap does. Taps pass the reminder's name and an
 * index string of the form "1-<position>" to the listener.
 */
package com.ixdeto.thebeast.view.main.fragments.accountIndex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.benefit.BenefitReminderBean
import com.ixdeto.thebeast.network.deeplink.BeastDeepLinkBuilder
import com.ixdeto.thebeast.network.deeplink.links.BeastDeepLink

/**
 * The adapter reads reminderList directly, so after changing that list the caller must notify the
 * adapter before the rows refresh.
 */
class BenefitListToReceiveAdapter(private val context: Context, private val reminderList: ArrayList<BenefitReminderBean>) :
    RecyclerView.Adapter<BenefitListToReceiveAdapter.Companion.PrivilegeListTypeHandleViewHolder>() {

    /**
     * This is null until the host assigns it, and while it is null every tap is ignored because
     * each call goes through the safe-call operator.
     */
    var mBenefitListToReceiveClickListener: BenefitListToReceiveClickListener? = null

    companion object {

        /**
         * The four row views are looked up once for each inflated layout, and later binds reuse
         * those references.
         */
        class PrivilegeListTypeHandleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tvPrivilegeTitle: TextView = view.findViewById(R.id.tvPrivilegeTitle) as TextView
            val tvTips: TextView = view.findViewById(R.id.tvTips) as TextView
            val tvBenefitReceive: TextView = view.findViewById(R.id.tvBenefitReceive) as TextView
            val imIcon: ImageView = view.findViewById(R.id.imIcon) as ImageView
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrivilegeListTypeHandleViewHolder {
        return PrivilegeListTypeHandleViewHolder(
            LayoutInflater.from(context).inflate(R.layout.view_item_benefit_list_to_receive, parent
                , false))
    }

    override fun getItemCount(): Int {
        return reminderList.size
    }

    override fun onBindViewHolder(holder: PrivilegeListTypeHandleViewHolder, position: Int) {
        reminderList[position].apply {
            holder.tvPrivilegeTitle.text = name
            // A null or empty tipIcon hides the icon with GONE, so it takes no space. Otherwise
            // the icon is set back to VISIBLE first, because a recycled row may still be hidden
            // from an earlier bind.
            tipIcon.let {
                if (it == null || it.isEmpty()) {
                    holder.imIcon.visibility = View.GONE
                } else {
                    holder.imIcon.visibility = View.VISIBLE
                    // skipMemoryCache(true) makes Glide skip its in-memory cache for this icon.
                    Glide.with(context).load(tipIcon).skipMemoryCache(true).into(holder.imIcon)
                }
            }
            holder.tvTips.text = nameTip
            holder.tvBenefitReceive.text = btnText
            // Only VIP_BENEFIT rows react to a tap on the whole row. For position 3 the index sent
            // is "1-3".
            holder.itemView.setOnClickListener {
                if (type == "VIP_BENEFIT") {
                    mBenefitListToReceiveClickListener?.onBenefitListItemClick(position, name,
                        "" + 1 + "-"
                                + position.toString())
                }
            }
            // The button acts by type. VIP_BENEFIT also passes btnText. DEEPLINK builds a link
            // from linkType, using an empty string when it is null, and calls the listener only if
            // the builder returns non-null. Any other type does nothing.
            holder.tvBenefitReceive.setOnClickListener {
                if (type == "VIP_BENEFIT") {
                    mBenefitListToReceiveClickListener?.onClickReceive(position, name,  "" + 1 + "-"
                            + position.toString(), btnText)
                } else if (type == "DEEPLINK") {
                    //点立即跳转
                    val deepLink = BeastDeepLinkBuilder.buildByTypeAndCondition(linkType ?: "", "")
                    deepLink?.let {
                        mBenefitListToReceiveClickListener?.onClickDeepLink(it, name, "" + 1 + "-"
                                + position.toString())
                    }
                }
            }
        }
    }

    /**
     * Each callback gets the position captured when the row was bound, the reminder's name and the
     * "1-<position>" index.
     */
    interface BenefitListToReceiveClickListener {
        fun onClickReceive(
            position: Int,
            title: String?,
            index: String?,
            btnText: String?
        )
        fun onClickDeepLink(deeplink: BeastDeepLink, title: String?, index: String?)
        fun onBenefitListItemClick(position: Int, title: String?, index: String?)
    }
}
