package com.ixdeto.thebeast.view.main.fragments.accountIndex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixdeto.thebeast.Constant
import com.ixdeto.thebeast.R
import com.ixdeto.thebeast.model.account.AccountIndexMenuBean
import com.ixdeto.thebeast.utils.PreferenceUtils
import com.sobot.chat.SobotApi

/**
 * The row of account shortcuts (orders, coupons, favourites, customer service). The items share
 * the list's width equally. A positive count shows a badge; the customer-service entry (the one
 * with an empty deep link) shows the unread customer-service message count instead.
 */
class AccountIndexMiddleHorizontalMenuAdapter(private val context: Context, private val menuList: ArrayList<AccountIndexMenuBean>) :
    RecyclerView.Adapter<AccountIndexMiddleHorizontalMenuAdapter.Companion.MenuViewHolder>() {

    private var menuItemClickListener: OnMenuItemClickListener? = null

    companion object {
        class MenuViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val imgMenuIcon: ImageView = view.findViewById(R.id.imgMenuIcon)
            val tvMenuTitle: TextView = view.findViewById(R.id.tvMenuTitle)
            val tvMenuBadge: TextView = view.findViewById(R.id.tvMenuBadge)
        }
    }

    fun setMenuItemClickListener(listener: OnMenuItemClickListener) {
        this.menuItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_account_index_middle_horizontal_menu, parent, false)
        val listWidth = if (parent.width > 0) parent.width else context.resources.displayMetrics.widthPixels
        view.layoutParams.width = listWidth / Math.max(menuList.size, 1)
        return MenuViewHolder(view)
    }

    override fun getItemCount(): Int = menuList.size

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        val menu = menuList[position]
        holder.imgMenuIcon.setImageResource(menu.image)
        holder.tvMenuTitle.text = menu.title

        val count = if (menu.deepLink.isEmpty()) {
            SobotApi.getUnreadMsg(context, Constant.SOBOT_UID + PreferenceUtils.getMemberId(context))
        } else {
            menu.count
        }
        if (count > 0) {
            holder.tvMenuBadge.visibility = View.VISIBLE
            holder.tvMenuBadge.text = if (count > 99) "99+" else count.toString()
        } else {
            holder.tvMenuBadge.visibility = View.GONE
        }

        holder.itemView.setOnClickListener {
            menuItemClickListener?.onItemClick(position, menu.deepLink, menu.shouldLogin)
        }
    }

    interface OnMenuItemClickListener {
        fun onItemClick(position: Int, deepLink: String, shouldLogin: Boolean)
    }
}
