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
import com.ixdeto.thebeast.model.account.MemberCenterInfo

/**
 * A vertical list of account entries (icon and title per row). A row whose bean has a non-zero
 * `bottom` ends a group: it gets a gap of groupGapDp below it.
 */
class AccountIndexVerticalMenuAdapter(
    private val context: Context,
    private val menuList: ArrayList<MemberCenterInfo.AccountIndexVerticalBean>,
    private val groupGapDp: Int
) : RecyclerView.Adapter<AccountIndexVerticalMenuAdapter.Companion.VerticalMenuViewHolder>() {

    private var menuItemClickListener: OnMenuItemClickListener? = null

    companion object {
        class VerticalMenuViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val imgMenuIcon: ImageView = view.findViewById(R.id.imgMenuIcon)
            val tvMenuTitle: TextView = view.findViewById(R.id.tvMenuTitle)
            val layoutMenuRow: View = view.findViewById(R.id.layoutMenuRow)
            val viewGroupGap: View = view.findViewById(R.id.viewGroupGap)
        }
    }

    fun setMenuItemClickListener(listener: OnMenuItemClickListener) {
        this.menuItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VerticalMenuViewHolder =
        VerticalMenuViewHolder(LayoutInflater.from(context).inflate(R.layout.item_account_index_vertical_menu, parent, false))

    override fun getItemCount(): Int = menuList.size

    override fun onBindViewHolder(holder: VerticalMenuViewHolder, position: Int) {
        val menu = menuList[position]
        holder.tvMenuTitle.text = menu.title ?: ""
        val src = menu.image?.src
        if (src.isNullOrEmpty()) {
            holder.imgMenuIcon.visibility = View.GONE
        } else {
            holder.imgMenuIcon.visibility = View.VISIBLE
            Glide.with(context).load(src).into(holder.imgMenuIcon)
        }

        val gap = (groupGapDp * context.resources.displayMetrics.density).toInt()
        if (menu.bottom != 0 && gap > 0) {
            holder.viewGroupGap.visibility = View.VISIBLE
            holder.viewGroupGap.layoutParams.height = gap
            holder.viewGroupGap.requestLayout()
        } else {
            holder.viewGroupGap.visibility = View.GONE
        }

        holder.layoutMenuRow.setOnClickListener {
            menuItemClickListener?.onItemClick(position)
        }
    }

    interface OnMenuItemClickListener {
        fun onItemClick(position: Int)
    }
}
